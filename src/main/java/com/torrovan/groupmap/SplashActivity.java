/*
 * Splash screen that sets orientation by device type, installs the crash handler, and on first
 * window focus loads shared state. After a logo fade on tablets, it waits two seconds before
 * requesting the mobile settings. A URL given to successMobileSettingURL is stored without a
 * trailing slash and opens the tablet or phone main screen. An unusable URL shows a non-cancelable
 * dialog whose OK closes the splash.
 */
package com.torrovan.groupmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.service.InfradarServiceFactory;
import com.torrovan.groupmap.service.listener.GetMobileSettingListener;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.system.ErrorHandler;
import com.torrovan.util.ECDialog;

public class SplashActivity extends InfradarActivity{
	private final String TAG = SplashActivity.class.getName();
	private SplashActivity instance;
	private boolean isPlayAnimation = false;
	private LinearLayout logo_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// requestWindowFeature has to run before setContentView, so the title is removed here
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getSupportActionBar() != null) getSupportActionBar().hide();
		if (getActionBar() != null) getActionBar().hide();
		
		if(UnitUtil.isTablet(instance)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.scr_splash);
		// Registers this activity as the shared instance whose resources the inherited locale code
		// rewrites.
		Shared.INFRADAR = this;
		
		try {
			Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(instance));
			ErrorHandler.setEmailCC("dev.one@studio.example");
			ErrorHandler.enableEmailReports("reports@app.example", "Error Report Infradar Version "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		init();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Only the first focus loads Shared and sends the delayed request; a later regain of
			// focus sends no second one.
			if(!isPlayAnimation){
				isPlayAnimation = true;
				Shared.load(instance);
				if(UnitUtil.isTablet(instance)){
					logo_layout.setVisibility(View.INVISIBLE);
					// On tablets the logo is hidden, then faded in over 800 ms and kept visible by
					// fillAfter. The settings request waits for the fade plus 2000 ms, about 2.8 s
					// in all, while phones wait only the 2000 ms.
					AlphaAnimation animationLogo = new AlphaAnimation(0, 1);
					animationLogo.setRepeatCount(0);
					animationLogo.setDuration(800);
					animationLogo.setFillAfter(true);
					animationLogo.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								Handler handler = new Handler();
								 Runnable r = new Runnable() {
								  public void run() {
									  // The posted runnable already runs on the UI looper, so
									  // runOnUiThread executes the request at once.
									  instance.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												new GetMobileSettingListener(SplashActivity.this.instance).doRequest();
											}
									  });
								  }
								 };
								 
								 handler.postDelayed(r, 2000);
							}
							@Override
							public void onAnimationRepeat(Animation animation) {}});
					logo_layout.setAnimation(animationLogo);
					logo_layout.startAnimation(animationLogo);
				}else{
					Handler handler = new Handler();
					 Runnable r = new Runnable() {
					  public void run() {
						  instance.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new GetMobileSettingListener(SplashActivity.this.instance).doRequest();
								}
						  });
					  }
					 };
					 
					 handler.postDelayed(r, 2000);
				}
			}
		}
	}
	
	private void init(){
		logo_layout = (LinearLayout) findViewById(R.id.logo_layout);
	}
	
	@Override
	public void onBackPressed() {
		// Back terminates the whole process at once, not just this screen.
		System.runFinalizersOnExit(true);
		System.exit(0);
		super.onBackPressed();
	}
	
	public void successMobileSettingURL(String url){
		if((url != null) && !(url.equalsIgnoreCase("")) && (url.contains("http://") || url.contains("https://"))){
			InfradarServiceFactory.WEB_SERVICE = (url.endsWith("/")?url.substring(0, (url.length()-1)):url);
			if(UnitUtil.isTablet(instance)){
				startActivity(new Intent(instance, MainTabletActivity.class));
			}else{
				startActivity(new Intent(instance, MainActivity.class));
			}
			// The splash is finished so that back from the main screen does not return to it.
			finish();
		}else{
			ECDialog dialog = new ECDialog(instance, R.style.Window_Dialog);
			dialog.setMessage(instance.getString(R.string.message_please_check_internet));
			dialog.getDialog().setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							instance.finish();
						}});
			dialog.getDialog().setCancelable(false);
			dialog.setEnableButton(false);
			dialog.setDialogType(ECDialog.DialogType.DIALOG);
			dialog.show();
		}
	}
}

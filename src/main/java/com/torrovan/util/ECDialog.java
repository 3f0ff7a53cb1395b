/*
 * Collects a title, message, icon, theme and type, then builds a new dialog on each call to show.
 * The PROGRESS type uses a custom layout with an optional icon and a text view. The DIALOG type
 * builds an AlertDialog from the shared builder, with an optional OK button and custom title. The
 * message and icon setters also update a dialog that is already showing. Cancelling any dialog
 * disconnects Shared.connection when it is set. setDialogType must be called before show.
 */
package com.torrovan.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;

public class ECDialog {
	
    private ImageView icon;
    private AlertDialog.Builder alert;
    private DialogInterface.OnClickListener onPositiveButtonClickListener;
    private Context context;
    private String text;
    private String title;
    private TextView textMsg;
    private Dialog dialog;
    private int theme;
    private int iconRes;
    private DialogType dialogType;
    /**
     * Defaults to true, so a DIALOG gets an OK button unless setEnableButton(false) is called.
     */
    private boolean enableButton = true;
    
    public ECDialog(Context context) {
    
    	this.context = context;
    	theme = R.style.Window_Dialog;
    	alert = new AlertDialog.Builder(context);
    }
    
    /**
     * A theme of 0 makes show use the plain Dialog(context) constructor.
     */
    public ECDialog(Context context, int theme) {
        
    	this.context = context;
    	this.theme = theme;
    	alert = new AlertDialog.Builder(context);
    }
    
    public void setDialogType(DialogType dialogType) {
    	this.dialogType = dialogType;
    }
    
    public void setTitle(String title){
    	this.title = title;
	}
    
    public void setMessage(String message){
        this.text = message;
        // Only a showing dialog is updated live; otherwise the text is kept for the next show.
        // PROGRESS dialogs update the textMsg view found in show.
        if(dialog != null && dialog.isShowing()){
        	if (dialog instanceof AlertDialog) {
        		((AlertDialog)dialog).setMessage(message);
        	} else {
        		textMsg.setText(message);
        	}
        }
    }
    
    public void setMessage(int res){
        // The resource is resolved now and stored as a string for show.
        this.text = context.getString(res);
        if(dialog != null && dialog.isShowing()){
        	if (dialog instanceof AlertDialog) {
        		((AlertDialog)dialog).setMessage(text);
        	} else {
        		textMsg.setText(text);
        	}
        }
    }
    
    public void setIcon(int res){
        this.iconRes = res;
        // icon is looked up only in show, for PROGRESS with a nonzero iconRes. Before that, only
        // iconRes is stored.
        if(icon != null){
        	icon.setImageResource(res);
        	icon.setVisibility(View.VISIBLE);
        }
    }
    
    public void startAnimationIcon() {
    	if (icon != null) {
    		Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
    		// The animation repeats forever, so the icon keeps spinning while the dialog is up.
    		anim.setRepeatCount(Animation.INFINITE);
    		icon.setAnimation(anim);
    		icon.startAnimation(anim);
    	}
    }

	@SuppressLint("NewApi")
	public void show(){
		// A new Dialog is made on every show, replacing the earlier reference.
		switch (theme) {
		case 0:
			dialog = new Dialog(context);
			break;
		default:
			dialog = new Dialog(context, theme);
			break;
		}
		
		// Switching on a null dialogType throws NullPointerException, so the type must be set
		// first.
		switch(dialogType){
			case PROGRESS:
				
				dialog.setContentView(R.layout.dialog_progress);
				
				// With iconRes 0 the icon view is not looked up here.
				if(iconRes != 0){
					icon = (ImageView)dialog.findViewById(R.id.dialog_icon);
					icon.setImageResource(iconRes);
				}
				
				textMsg = (TextView)dialog.findViewById(R.id.dialog_text);
				textMsg.setText(text);
				
				break;
			case DIALOG:
				// This is the builder made in the constructor, so anything set through getDialog
				// also applies.
				alert.setMessage(text);
				if(enableButton){
					alert.setPositiveButton(android.R.string.ok,onPositiveButtonClickListener);
				}
					
				if (title != null) {
					View titleView = LayoutInflater.from(context).inflate(R.layout.item_title_dialog, null);
					((TextView)titleView.findViewById(R.id.dialog_title_text)).setText(title);
					titleView.findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This reads the dialog field when clicked, which by then holds the
							// AlertDialog created below.
							dialog.dismiss();
						}
					});
					alert.setCustomTitle(titleView);
				}
				
				// This replaces the themed Dialog made above, so the theme has no effect for
				// DIALOG.
				dialog = alert.create();
				
				break;
		}
		
		// Runs on cancel, such as back or an outside touch, but not on the OK button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(Shared.connection != null){
					Shared.connection.disconnect();
				}
			}
		});
		
		// Keeps the screen on while the dialog is shown.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A failure to show is printed and swallowed, so the caller carries on and the icon
		// animation still starts.
		try{
	        dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
        startAnimationIcon();
	}
	
	public boolean isShowing(){
		// Calling this before show throws, because dialog stays null until then.
		if(dialog == null) // Throw Exception
			throw new RuntimeException("Dialog is not declare");
		return dialog.isShowing();	
	}
	
	public void dismiss(){
		if(dialog != null){
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setCustomTitleFeatureInt(int value){
		try{
			// Finds the platform-internal id title_container by reflection, clears that container,
			// then sets the custom-title feature. Any failure along the way is printed.
			Class classToInvestigate = Class.forName("com.android.internal.R$id");
			int id = (Integer) classToInvestigate.getField("title_container").get(null);
			((ViewGroup)dialog.getWindow().findViewById(id)).removeAllViews();
			dialog.getWindow().findViewById(id);
			dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, value);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setOnPositiveButtonClick(DialogInterface.OnClickListener onClickListener){
		onPositiveButtonClickListener = onClickListener;
	}
	
	/**
	 * Returns the builder so callers can adjust a DIALOG before show creates it.
	 */
	public AlertDialog.Builder getDialog(){
		return alert;
	}
	
	public void setEnableButton(boolean enable) {
		enableButton = enable;
	}
	
	public enum DialogType{
		PROGRESS,DIALOG;
	}

}

/*
 * Shows one point of interest in a screen with a header (image, name, and distance or mall floor),
 * a small static map with a pin, and three embedded tabs (info, contact, review) hosted through a
 * LocalActivityManager. The point comes from the "POI_INFO" intent extra and is mirrored in
 * Shared.poiInfoSelect, which onResume reads back, so the two must stay in step. Tapping the map
 * or header animates the map between its normal and expanded sizes, with separate phone and tablet
 * layouts chosen by UnitUtil.isTablet. The share menu posts to Facebook, email or SMS, and
 * onActivityResult routes picked or captured photos through a crop step into either a POI picture
 * upload or the review tab's image view.
 */
package com.torrovan.groupmap;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obledor.android.util.UnitUtil;
import com.obledor.util.Serializer;
import com.torrovan.groupmap.service.listener.GetPoiPictureListener;
import com.torrovan.groupmap.service.listener.SavePoiPictureListener;
import com.torrovan.groupmap.service.model.GroupMapCategory;
import com.torrovan.groupmap.service.model.MallPoiInfo;
import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tab.ContactTabActivity;
import com.torrovan.groupmap.tab.InfoTabActivity;
import com.torrovan.groupmap.tab.ReviewTabActivity;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.groupmap.tablet.ReviewTabTabletActivity;
import com.torrovan.sam.activities.MapActivity;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.sam.system.UnitUtils;
import com.torrovan.sam.views.AnimateDraggingMapThread;
import com.torrovan.sam.views.SamMapTileView;
import com.torrovan.util.CustomAlertDialog;
import com.torrovan.util.CustomScrollView;
import com.torrovan.util.DoCropImage;
import com.torrovan.util.ECDialog;
import com.torrovan.util.GeoUtil;
import com.torrovan.widget.FBLoginButton;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookEvents;
import com.nostra13.socialsharing.facebook.FacebookFacade;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.osmand.data.LatLon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle calls to the tabs' LocalActivityManager and to the Facebook UiLifecycleHelper are
 * forwarded by hand, so mlam and uiHelper must exist before onResume, onPause and onDestroy run.
 */
public class PointInfoActivity extends MapActivity implements View.OnClickListener,TabHost.OnTabChangeListener {
		/**
		 * Set to true in onCreate whenever the activity is rebuilt from saved state, after Shared
		 * state has been reloaded.
		 */
		public static boolean isKilled = false;
		public SamMapView sMapView;
		private PointInfoActivity instance;
		private TabHost tabhost;
		private TextView poiName;
		private TextView poiDistance;
		private ImageView poiImage;
		private PoiInfo poiInfo;
		private ScrollView mainScroll;
		private LocalActivityManager mlam;
		private LinearLayout contentLayout;
		private RelativeLayout headerLayout;
		private ViewGroup mapLayout;
		private View mapLayoutDummy;
		private TabWidget tw;
		private ImageButton expamMapBtnTablet;
		/**
		 * Map height measured just before the phone or tablet expand animation, and the target
		 * that the phone collapse animation shrinks back to.
		 */
		private int mapViewHeight;
		/**
		 * Unscaled header bitmap, kept so the header image click can show it at full size even
		 * though the header shows a copy capped at 150 pixels.
		 */
		private Bitmap imagelogo;
		private MenuItem mnShare;
		
		/**
		 * Created in code and never placed in this screen's layout; onSessionStateChange and the
		 * publish error dialog call performClick on it to start a Facebook login that asks for
		 * publish permissions.
		 */
		private FBLoginButton fbAccessLogin;
		
		/**
		 * Request codes 1, 2 and 4 belong to the POI picture flow, which ends in an upload.
		 */
		private final int ACTIVITY_SELECT_IMAGE = 1;
		private final int ACTIVITY_CAMERA = 2;
		
		private final int CROP_FROM_CAMERA = 4;
		
		/**
		 * Request codes 11, 12 and 14 belong to the add-review flow, which ends in the review
		 * tab's image view instead of an upload.
		 */
		private final int ACTIVITY_ADDREVIEW_SELECT_IMAGE = 11;
		private final int ACTIVITY_ADDREVIEW_CAMERA = 12;
		
		private final int ADDREVIEW_CROP_FROM_CAMERA = 14;
		
		/**
		 * Uri of the image passed to the crop step; after a crop finishes, the file at its path is
		 * deleted, so the gallery branches clear it before the crop result comes back.
		 */
		private Uri selectedImage;
		/**
		 * Static, so it outlives any one instance; each branch recycles the previous bitmap before
		 * storing a new one, and onCreate resets it to null.
		 */
		private static Bitmap imageBmp = null;
	       
		private final String TAB_INFO = "TAB_INFO";
		private final String TAB_CONTACT = "TAB_CONTACT";
		private final String TAB_REVIEW = "TAB_REVIEW";
		/**
		 * Flipped as soon as a resize animation starts, not when it ends, so it records the state
		 * the map is moving towards.
		 */
		private boolean isMapExpand = false;
	    
		
		/**
		 * Permissions that publishStory checks for before posting; if any is missing it asks for
		 * them instead of posting.
		 */
		private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	    /**
	     * Set when a publish has to wait for login or new permissions; onSessionStateChange clears
	     * it and posts once the session opens, and it is kept across recreation through
	     * PENDING_PUBLISH_KEY.
	     */
	    private boolean pendingPublishReauthorization = false;
	    private UiLifecycleHelper uiHelper;
	    
	    /**
	     * Created afresh each time the user confirms a Facebook share from the share menu, so it
	     * is null until that first confirmation.
	     */
	    private FacebookFacade facebook;
		
		/**
		 * Receives the result of FacebookFacade.publishMessage, which can arrive off the UI
		 * thread; it closes the progress shown by publishMessage and shows the outcome through
		 * showDialogOnUIThread.
		 */
		private PostListener postListener = new PostListener() {
			@Override
			public void onPostPublished() {
				Shared.dismissECProgress();
				String txt = String.format(getResources().getString(R.string.facebook_post_success), poiInfo.name);
				showDialogOnUIThread(txt);
			}

			@Override
			public void onPostPublishingFailed() {
				Shared.dismissECProgress();
				String txt = String.format(getResources().getString(R.string.facebook_post_error), poiInfo.name);
				showDialogOnUIThread(txt);
			}
		};
		
		
		/**
		 * Shared by uiHelper and fbAccessLogin, so every session state change from either one ends
		 * in onSessionStateChange.
		 */
		private Session.StatusCallback callback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
		
	      /**
	       * checkAvalableInfo runs first so poiInfo is reloaded from Shared.poiInfoSelect before
	       * the embedded tab activities are resumed.
	       */
	      @Override
		  protected void onResume() {
	    	  Log.e("POP","Logged : onResume()");
				checkAvalableInfo();		
				mlam.dispatchResume();
				uiHelper.onResume();
				super.onResume();
		  }
	    
		@Override
		protected void onPause() {					
			Log.e("POP","Logged : onPause()");
			// Passing isFinishing lets the tab activities know whether they are only paused or
			// also about to be finished.
			mlam.dispatchPause(isFinishing());
			uiHelper.onPause();
			super.onPause();
		}
		
		@Override
		protected void onDestroy() {		 
			Log.e("POP","Logged : onDestroy()");
			mlam.dispatchDestroy(isFinishing());
			uiHelper.onDestroy();
			super.onDestroy();
		}
		
		/**
		 * init reads poiInfo.name and the layout, so it needs the POI_INFO extra to be present,
		 * the content view to be set and mlam to exist before it runs.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {	
			super.onCreate(savedInstanceState);
			instance = this;	
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
			
			 // Tablets are locked to landscape, which the side-by-side tablet layout and the
			 // vertical tab widget are built around.
			 if(UnitUtil.isTablet(instance)){
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			  }
			
			// The intent's point also becomes the global selection, since onResume takes poiInfo
			// back from Shared.poiInfoSelect.
			if (getIntent().hasExtra("POI_INFO")){
				poiInfo = (PoiInfo)getIntent().getSerializableExtra("POI_INFO");
				Shared.poiInfoSelect = poiInfo;
			}
			
			// After the process was killed, static Shared state is rebuilt from storage and a
			// fresh InfradarActivity is placed in Shared.INFRADAR before any view code runs.
			if(savedInstanceState!=null){
				Shared.load(instance);
				Shared.resetVisualHint(instance);
				Shared.INFRADAR= new InfradarActivity();
				isKilled = true;		
			}	
			
			setContentView(R.layout.scr_point_info);
			
			// The manager must exist and receive dispatchCreate before init calls
			// tabhost.setup(mlam); otherwise the intent-based tab contents cannot be started.
			mlam = new LocalActivityManager(this, false);
			mlam.dispatchCreate(savedInstanceState);
		
			init();
			
			// Only a fresh start closes a progress dialog left open by the screen that launched
			// this one.
			if(savedInstanceState==null)
				Shared.dismissECProgress();

			// handle the pending publish action
			uiHelper = new UiLifecycleHelper(this, callback);		
			if(savedInstanceState!=null){	
				try{
					uiHelper.onCreate(savedInstanceState);
				}catch(Exception e){
					e.getMessage();		
				}
			
				        
		    }
			// Restores the pending-publish flag so a publish that was waiting for login before
			// recreation still happens once the session opens.
			if (savedInstanceState != null) {
		        pendingPublishReauthorization = 
		            savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		    }
			
			// Clears any bitmap left in the static field by an earlier instance so the photo
			// branches do not recycle one that another screen may still use.
			imageBmp = null;
		}
		
		/**
		 * Besides the publish flag and the Facebook helper state, the whole Shared.poiPoints list
		 * is serialized into the bundle under the key "test".
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);	
			outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
			outState.putByteArray("test",Serializer.serializeObject(Shared.poiPoints));
			uiHelper.onSaveInstanceState(outState);
		}
		 
		/**
		 * The share item is kept so onOptionsItemSelected can recognise it by identity, since it
		 * is added without an explicit id.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			mnShare = menu.add(R.string.menu_share);
			mnShare.setIcon(R.drawable.icon_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		/**
		 * Always returns true so the panel is shown whatever the superclass decides.
		 */
		@Override
		public boolean onPreparePanel(int featureId, View view, Menu menu) {		
			super.onPreparePanel(featureId, view, menu);
			return true;
		}    
		
		/**
		 * Builds the action bar, the three tabs, the header and the map, then prepares the hidden
		 * Facebook login button; it depends on poiInfo being set and on the tab host having been
		 * given mlam.
		 */
		private void init(){
			 getSupportActionBar().setDisplayShowHomeEnabled(false); 
			 getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
			 getSupportActionBar().setTitle(poiInfo.name);
			 
			  //Tab
			 tabhost = (TabHost) findViewById(android.R.id.tabhost);	 
			 // setup(mlam) is what lets each tab's content be an Intent started as an embedded
			 // activity.
			 tabhost.setup(mlam);
			 
			 // Tablets get inflated indicators in a vertical widget, the tablet review tab class
			 // and a tab change listener; phones get plain buttons and no listener, so
			 // onTabChanged only ever runs on tablets.
			 if(UnitUtil.isTablet(instance)){
			  tw = tabhost.getTabWidget();
			  tw.setOrientation(LinearLayout.VERTICAL);
			  
			  tabhost.addTab(tabhost.newTabSpec(TAB_INFO).setIndicator(createIndicatorView(tabhost,"INFO")).setContent(new Intent().putExtra("POI_INFO", poiInfo).setClass(this,InfoTabActivity.class)));
			  tabhost.addTab(tabhost.newTabSpec(TAB_CONTACT).setIndicator(createIndicatorView(tabhost,"CONTACT")).setContent(new Intent().putExtra("POI_INFO", poiInfo).setClass(this,ContactTabActivity.class)));
			  tabhost.addTab(tabhost.newTabSpec(TAB_REVIEW).setIndicator(createIndicatorView(tabhost,"REVIEW")).setContent(new Intent().putExtra("POI_INFO", poiInfo).setClass(this,ReviewTabTabletActivity.class)));
			  tabhost.setOnTabChangedListener(instance);
			  // The INFO tab starts highlighted because it is the first tab added and so is
			  // selected at start.
			  tabhost.getTabWidget().getChildAt(0).setBackgroundResource(R.color.IFD_LIGHT_BLUE);
			 }else{  
			  // On phones each tab gets an 18 sp centred Button as its indicator, and every tab
			  // intent carries the same poiInfo under "POI_INFO".
			  Button tabIndicator = new Button(instance);
			  tabIndicator.setGravity(Gravity.CENTER);
			  tabIndicator.setTextSize(18);	    
			  tabIndicator.setText("INFO");
			  tabIndicator.setBackgroundResource(R.drawable.tab_indicator);
			  TabHost.TabSpec tab = tabhost.newTabSpec(TAB_INFO);
			  tab.setIndicator(tabIndicator);
			  Intent i = new Intent();
			  i.putExtra("POI_INFO", poiInfo);
			  i.setClass(this,InfoTabActivity.class);
			  tab.setContent(i);
			  tabhost.addTab(tab);
			  tabIndicator = new Button(instance);
			  tabIndicator.setGravity(Gravity.CENTER);
			  tabIndicator.setTextSize(18);	    
			  tabIndicator.setText("CONTACT");
			  tabIndicator.setBackgroundResource(R.drawable.tab_indicator);
			  tab = tabhost.newTabSpec(TAB_CONTACT);
			  tab.setIndicator(tabIndicator);
			  i = new Intent();
			  i.putExtra("POI_INFO", poiInfo);
			  i.setClass(this,ContactTabActivity.class);
			  tab.setContent(i);
			  tabhost.addTab(tab);
			  tabIndicator = new Button(instance);
			  tabIndicator.setGravity(Gravity.CENTER);
			  tabIndicator.setTextSize(18);	    
			  tabIndicator.setText("REVIEW");
			  tabIndicator.setBackgroundResource(R.drawable.tab_indicator);
			  tab = tabhost.newTabSpec(TAB_REVIEW);
			  tab.setIndicator(tabIndicator);
			  i = new Intent();
			  i.putExtra("POI_INFO", poiInfo);
			  i.setClass(this,ReviewTabActivity.class);
			  tab.setContent(i);
			  tabhost.addTab(tab);
			 }
			 
			 //Header
			  poiImage = (ImageView) findViewById(R.id.headerPoiImage);
	 		  poiName = (TextView) findViewById(R.id.headerPoiText);
	 		  poiDistance = (TextView) findViewById(R.id.headerPoiDistance);
	 		  
		 	  // Mall points prefer the picture and fall back to the logo; other points prefer the
		 	  // logo and fall back to the picture.
		 	  Bitmap bmp = null;
			  if(poiInfo instanceof MallPoiInfo){
		    	bmp = Shared.imageManager.getBitmap(poiInfo.picture);
		    	if(bmp==null)
		    		bmp = Shared.imageManager.getBitmap(poiInfo.logo);
		      }else{
		    	bmp = Shared.imageManager.getBitmap(poiInfo.logo);
		    	if(bmp==null)
		    		bmp = Shared.imageManager.getBitmap(poiInfo.picture);
		    	  
		      }
		      
		       if(bmp!=null){
		    	   imagelogo = bmp;
		    	   
		    	   int w = bmp.getWidth();
		      		
		      		// Only width is checked: a bitmap 300 wide by 100 high still becomes 150 by
		      		// 150, while one 150 or narrower is shown as it is.
		      		if(w>150){
		      			bmp = Bitmap.createScaledBitmap(bmp,150,150,true);
		      		}
		    	  poiImage.setImageBitmap(bmp);
		    	  // The enlarge-on-click listener is attached only when there is a bitmap, so the
		    	  // noimage placeholder cannot be clicked.
		    	  poiImage.setOnClickListener(this);
		       }else{
		    	  poiImage.setImageResource(R.drawable.noimage);
		       }   
		       poiName.setText(poiInfo.name);
		       // Mall points show their floor name and the selected mall's name instead of a
		       // distance; other points show the distance from the current InfradarLocation to the
		       // point, followed by the "away" text.
		       if(poiInfo instanceof MallPoiInfo)
		    	   poiDistance.setText(((MallPoiInfo)poiInfo).floorName+" Floor "+Shared.mallSelect.name);
		       else if(poiInfo instanceof PoiInfo){	
		    		   poiDistance.setText(GeoUtil.calculateDistance(instance, poiInfo.lat, poiInfo.lon,InfradarLocation.getLatitude(), InfradarLocation.getLongitude())+" "+getString(R.string.away));
		       }
		       // initMapView needs the header views and poiInfo, and it is also where the header
		       // and map click listeners are set.
		       initMapView();
		       
		    // The button is set up with publish permissions and the shared callback, so a click on
		    // it leads straight into onSessionStateChange.
		    fbAccessLogin = new FBLoginButton(instance);
			fbAccessLogin.setApplicationId("YOUR_FACEBOOK_APP_ID");
			fbAccessLogin.setDefaultAudience(SessionDefaultAudience.EVERYONE);
			fbAccessLogin.setPublishPermissions(Arrays.asList("email","user_about_me","publish_actions"));
			fbAccessLogin.setSessionStatusCallback(callback);
			fbAccessLogin.setClickForShared(true);	
		}
		
		/**
		 * Inflates the tablet tab indicator layout with the tab widget as parent for layout params
		 * but without attaching it, because addTab attaches it.
		 */
		private View createIndicatorView(TabHost tabHost, CharSequence label) {
		  final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      final View tabIndicator = inflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
	      final TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
	       tv.setText(label);
	      return tabIndicator;
	   }
		
		/**
		 * Map and header taps both toggle the map size; the dummy view over the map only exists on
		 * phones, and the header tap does nothing on tablets, which use the arrow button instead.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			  case R.id.mapLayoutDummy :
				    if(UnitUtil.isTablet(instance)){
				    	resizeMapOnTabletView();	
				    }	
				    else{
				    	resizeMapView();
				    }
			  break;
			  case R.id.headerLayout : 
				  if(!UnitUtil.isTablet(instance))
					  resizeMapView();		    
			  break;
			  // Opens the full-size header bitmap in a dialog.
			  case R.id.headerPoiImage : 
				  if(imagelogo != null){
					  CustomAlertDialog imageDialog = new CustomAlertDialog(instance,imagelogo);
					  imageDialog.show();
				  }
			  break;    
			}
		}
		
		@Override
    	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	   
    	    if (item.getItemId() == android.R.id.home) {
    	         finish();
    	         overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
              }else if(item == mnShare){
            	// Opens the share chooser; home finishes with the reverse of the opening
            	// transition.
            	initialShareMenuPopup();  
              }
    	        
    	    return super.onOptionsItemSelected(item);
    	}
		
		/**
		 * Back collapses an expanded map first, and only leaves the screen when the map is already
		 * at its normal size.
		 */
		@Override
		public void onBackPressed() {
			if (isMapExpand) {
				if(UnitUtil.isTablet(instance)) {
					resizeMapOnTabletView();
				} else {
		    	    resizeMapView();
				}
			}else{
				   super.onBackPressed();
				   overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
		    }

		}
		
		/**
		 * Finds the layout parts, wires the resize controls, sets up a stripped-down map fixed on
		 * the point, and adds a single pin for it.
		 */
		private void initMapView(){
			contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
			
			headerLayout= (RelativeLayout)findViewById(R.id.headerLayout);
			headerLayout.setOnClickListener(this);
			
			mapLayout = (ViewGroup) findViewById(R.id.mapLayout);
			 
			// Phones use a transparent dummy view over the map to catch taps, since the map itself
			// is made non-clickable below.
			if(!(UnitUtils.isTablet(instance))){
				mapLayoutDummy =findViewById(R.id.mapLayoutDummy);
				mapLayoutDummy.setOnClickListener(this);			       
			}

			mainScroll = (ScrollView) findViewById(R.id.main_scroll);
	    	// The custom scroll view can have scrolling switched off; it is switched on here and
	    	// only switched off while the map is expanded.
	    	if(mainScroll instanceof CustomScrollView){
	    		((CustomScrollView)mainScroll).setScrollable(true);
	    	}
			
	    	// Tablets resize the map with a dedicated arrow button.
	    	if(UnitUtil.isTablet(instance)){
	    		
			   expamMapBtnTablet = (ImageButton)findViewById(R.id.map_unexpand_button);
			   expamMapBtnTablet.setOnClickListener(new View.OnClickListener() {	
				   @Override
				   public void onClick(View v) {
					   resizeMapOnTabletView();
					}
				});
	    	}
	    	sMapView = (SamMapView)findViewById(R.id.mapView);
	    	setMapView(sMapView);
	    	sMapView.initMap();
	    	
	    	sMapView.getTileView().setWillNotDraw(false); //set true ตัว Overlay ที่็วาดเพิ่มบนจอจะไม่แสดงผล
			
		     // The controls can only be switched off once the map configuration is ready, so the
		     // same setup either runs now or is deferred to the config change listener: every
		     // overlay control, traffic layer and position marker is off, and the map sits at zoom
		     // 16 on the point.
		     if (!sMapView.isConfigurationUpdated()) {
		        sMapView.setSamConfigChangedListener(new SamMapView.OnSamConfigChangedListener() {
					@Override
					public void onChanged(boolean changed) {
						
						sMapView.enableCompass(false);
				    	sMapView.enableCurrentLocation(false);
				    	sMapView.enableMenuSelectMap(false);
				    	sMapView.enableZoomController(false);
				    	sMapView.enableRulerScale(false);
				    	sMapView.enableMenuSetting(false);
				    	sMapView.enableTrafficGoogle(false);
				    	sMapView.enableTraffic1681(false);
				    	sMapView.enableTraffic1681BW(false);
				    	sMapView.getTileView().setShowMapPosition(false);
				    	sMapView.setZoom(16);
				    	sMapView.moveToLocation(poiInfo.lat,poiInfo.lon,null);
					}
				});
		     } else {
		    	sMapView.enableCompass(false);
		       	sMapView.enableCurrentLocation(false);
		       	sMapView.enableMenuSelectMap(false);
		       	sMapView.enableZoomController(false);
		       	sMapView.enableRulerScale(false);
		       	sMapView.enableMenuSetting(false);
		       	sMapView.enableTrafficGoogle(false);
		       	sMapView.enableTraffic1681(false);
		       	sMapView.enableTraffic1681BW(false);
		 	    sMapView.getTileView().setShowMapPosition(false);
				sMapView.setZoom(16);
				sMapView.moveToLocation(poiInfo.lat,poiInfo.lon,null);
		     }
		       // Starts non-clickable so taps reach the dummy view or scroll view; the expand
		       // animations make it clickable and the collapse animations turn that off again.
		       sMapView.setMapClickable(false);
			//show pin 
			String urlIcon = null;
			
			// The pin icon is the image of the first group category whose id equals the point's
			// groupCategoryID as text, ignoring case, taken from the tablet or phone main
			// activity's static list; any exception leaves it null.
			try{
				if(UnitUtils.isTablet(instance)){	
				        if(MainTabletActivity.groupCategorySelect!=null){
				        	for (GroupMapCategory groupCate : MainTabletActivity.groupCategorySelect) {
					          if(groupCate.id.equalsIgnoreCase(String.valueOf(poiInfo.groupCategoryID))){
						        	 urlIcon = groupCate.image;
						        	 break;
					            }
	        			     }
				         }
				}else{
					   if(MainActivity.groupCategorySelect!=null){
				          for (GroupMapCategory groupCate : MainActivity.groupCategorySelect) {
					          if(groupCate.id.equalsIgnoreCase(String.valueOf(poiInfo.groupCategoryID))){
						        	 urlIcon = groupCate.image;
						        	 break;
					             }
	        			      }
				        }
			     }
		    }catch(Exception ioe){
			   urlIcon= null;
		    }
			
			// With no matching category or no cached bitmap, the bundled pin drawable is used
			// instead.
			Bitmap bitmapMarkerFromUrl = getIconMapbyResize(urlIcon);
			Bitmap bitmap=null;
			if(bitmapMarkerFromUrl!=null){
				bitmap = bitmapMarkerFromUrl;
			}else{
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
			}
			   
		    sMapView.getOverlayManager().add(new Marker(bitmap, new LatLon(poiInfo.lat, poiInfo.lon), null, null));
			// Consumes every marker tap and does nothing with it.
			sMapView.setOnMarkerClickListener(new SamMapTileView.OnMarkerClickListener() {
				@Override
				public boolean onClick(Marker marker) {
					return true;
				}
		    });
		}
		   
		 /**
		  * Reloads poiInfo from the shared selection; if it is null, a dialog with no cancel
		  * option is the only way out, and its button finishes the screen.
		  */
		 private void checkAvalableInfo(){
	    	 poiInfo = Shared.poiInfoSelect;
	    	 if(poiInfo==null){
		    	  new AlertDialog.Builder(instance)
				    .setTitle("Sorry :(")
				    .setMessage("No point info selected!")
				    .setCancelable(false)
					.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							 finish();
							 overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
						 }
					}).show();
		    }
	    }


		 /**
		  * Picker, camera and crop results run the image flows below, while unknown request codes
		  * go to the Facebook UiLifecycleHelper; a cancelled result is not handled at all.
		  */
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode != RESULT_CANCELED){
				switch(requestCode){
				  // Gallery pick: the chosen image Uri goes straight to the crop step under
				  // CROP_FROM_CAMERA, so gallery and camera images end in the same upload branch.
				  case ACTIVITY_SELECT_IMAGE:
		      		
		                selectedImage = data.getData();
		                String[] filePathColumn = { MediaStore.Images.Media.DATA };
		                Cursor cursor = getContentResolver().query(selectedImage,
		                        filePathColumn, null, null, null);
		                // A provider may answer with no cursor, no row or no file path column.
		                if (cursor != null) {
		                	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		                	if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex);
		                	cursor.close();
		                }
		                BitmapFactory.Options options = new BitmapFactory.Options();
		                options.inTempStorage = new byte[16 * 1024];
		                
		           new DoCropImage(instance,selectedImage,CROP_FROM_CAMERA).doCrop();
		           // The picked file is the user's own photo: the crop result must not delete it.
		           selectedImage = null;
		           
		       break;  
			 // Camera: the "data" extra holds the camera's bitmap; if the camera also returned a
			 // Uri it is cropped first, otherwise that bitmap is uploaded as the point's picture
			 // at once.
			 case ACTIVITY_CAMERA:
		           if (imageBmp != null) {
		          	imageBmp.recycle();
		          	imageBmp = null;
		            }
		              imageBmp = (Bitmap)data.getParcelableExtra("data");
		                   
		                  selectedImage = data.getData();
		                  if(selectedImage != null){   
		                	  new DoCropImage(instance,selectedImage,CROP_FROM_CAMERA).doCrop();
		                  }else{
		                	  new SavePoiPictureListener(instance,poiInfo.id,imageBmp).doRequest();
		                  }
		       break;
			  // The crop result arrives in the "data" extra and is uploaded. The camera's file
			  // behind selectedImage is then deleted if it exists on disk.
			  case CROP_FROM_CAMERA:		       		
		       	       	  // If the crop returns no extras, nothing is uploaded, but the camera
		       	       	  // file is still deleted.
		       	       	  Bundle extras = data.getExtras();	        
		       	            if (imageBmp != null) {
		          	        imageBmp.recycle();
		          	        imageBmp = null;
		        	        }
		        	        if (extras != null) {
		        	        	imageBmp = (Bitmap)extras.getParcelable("data");
		        	        	new SavePoiPictureListener(instance,poiInfo.id,imageBmp).doRequest();
		        	        			       
		        	        }
		        	        
		        	        if (selectedImage != null) {
		        	        	File f = new File(selectedImage.getPath());
		        	        	if (f.exists()) {
		        	            	 f.delete();
		        	        	}
		        	        }
		      break;
			
			
			//Add ADdReview Image 
			case ACTIVITY_ADDREVIEW_SELECT_IMAGE:

			
	                selectedImage = data.getData();
	                String[] filePathColumn1 = { MediaStore.Images.Media.DATA };
	                Cursor cursor1 = instance.getContentResolver().query(selectedImage,
	                        filePathColumn1, null, null, null);
	                // A provider may answer with no cursor, no row or no file path column.
	                if (cursor1 != null) {
	                	int columnIndex1 = cursor1.getColumnIndex(filePathColumn1[0]);
	                	if (cursor1.moveToFirst() && columnIndex1 >= 0) cursor1.getString(columnIndex1);
	                	cursor1.close();
	                }
	                BitmapFactory.Options options1 = new BitmapFactory.Options();
	                options1.inTempStorage = new byte[16 * 1024];
	                
	           // Review gallery pick: cropped under ADDREVIEW_CROP_FROM_CAMERA so the result goes
	           // to the review image view, not to an upload.
	           new DoCropImage(instance,selectedImage,ADDREVIEW_CROP_FROM_CAMERA).doCrop();
	           // The picked file is the user's own photo: the crop result must not delete it.
	           selectedImage = null;
	           
	       break;  
		 // Review camera: same as the POI camera branch, except that an uncropped bitmap is shown
		 // in the tablet review tab instead of being uploaded.
		 case ACTIVITY_ADDREVIEW_CAMERA:
	           if (imageBmp != null) {
	          	imageBmp.recycle();
	          	imageBmp = null;
	            }
	              imageBmp = (Bitmap)data.getParcelableExtra("data");
	                   
	                  selectedImage = data.getData();
	                  if(selectedImage != null){   
	                	  new DoCropImage(instance,selectedImage,ADDREVIEW_CROP_FROM_CAMERA).doCrop();
	                  }else{
	                      ReviewTabTabletActivity.setReviewImageView(imageBmp);
	                  }
	       break;
		  // Review crop result: the cropped bitmap is handed to the tablet review tab, and the
		  // camera file is then deleted as in the POI crop branch.
		  case ADDREVIEW_CROP_FROM_CAMERA:		       		
	       	       	  Bundle extras1 = data.getExtras();	        
	       	            if (imageBmp != null) {
	          	        imageBmp.recycle();
	          	        imageBmp = null;
	        	        }
	        	        if (extras1 != null) {
	        	        	imageBmp = (Bitmap)extras1.getParcelable("data");
	        	        	ReviewTabTabletActivity.setReviewImageView(imageBmp);
	        	        			       
	        	        }
	        	        
	        	        if (selectedImage != null) {
	        	        	File f = new File(selectedImage.getPath());
	        	        	if (f.exists()) {
	        	            	 f.delete();
	        	        	}
	        	        }
	      break;
			default: uiHelper.onActivityResult(requestCode, resultCode, data);
				    break;
			
				}        
		   }
		}
		 
		/**
		 * Shows an upload success message, then requests the point's pictures again by id and
		 * type.
		 */
		public void successAddImageGallery() {
			Toast.makeText(instance,R.string.message_uploaded_picture_success,Toast.LENGTH_SHORT).show();
			new GetPoiPictureListener(instance,poiInfo.id,poiInfo.type).doRequest();    
		} 
		
		/**
		 * Offers three share targets by list position: 0 is Facebook through FacebookFacade, 1 is
		 * email and 2 is SMS.
		 */
		protected void initialShareMenuPopup() {
			final CharSequence[] items = { 
					getString(R.string.facebook), 
					getString(R.string.send_mail), 
					getString(R.string.share_messasge) 
					
					};

			ECDialog ecDialog = new ECDialog(instance, R.style.Window_Dialog);
			ecDialog.setTitle(getString(R.string.share));
			ecDialog.getDialog().setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
	            	case 0:
	            		PointInfoActivity.this.instance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(PointInfoActivity.this.instance).setMessage(PointInfoActivity.this.instance.getResources().getString(R.string.confirm_share_facebook) + " " + poiInfo.name + " " + PointInfoActivity.this.instance.getResources().getString(R.string.to_facebook)).setPositiveButton(PointInfoActivity.this.instance.getString(R.string.share), new DialogInterface.OnClickListener() {
			    				public void onClick(DialogInterface dialog, int which) {
				    					// Authorizes first if needed and posts only after a
				    					// successful authorization; a failed authorization does
				    					// nothing and gives the user no message.
				    					facebook = new FacebookFacade(instance,"YOUR_FACEBOOK_APP_ID");
				    		    		if(!facebook.isAuthorized()){                                 							  
					                			facebook.authorize(new AuthListener(){
									              	@Override
									           		public void onAuthSucceed() {                                 			                     
									           		  publishMessage();
									            	}
									              	@Override
									            	public void onAuthFail(String error) {
									                }	
					                			});
				                 		  }else{
				                 			 publishMessage();
				                 		  }
				    					}
			    			  }).setNegativeButton(PointInfoActivity.this.instance.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				    				public void onClick(DialogInterface dialog, int which) {
			
				    				}
			    			  }).show();
							}
						});
	            		
					   break;	
					   case 1:
						   doSendMail();	
					   break;
					   case 2:
						   doSendMessage();	
					   break;		
					}
				}
		      });
			ecDialog.setEnableButton(false);
			ecDialog.setDialogType(ECDialog.DialogType.DIALOG);
			ecDialog.show();
		}
		
		/**
		 * Shows a progress dialog that postListener closes when the post succeeds or fails, then
		 * posts the point's name, description and social link with one image Url.
		 */
		private void publishMessage() {
            Shared.showECProgress(instance, R.string.message_please_wait);
    	    String picture = null;
    	    // The image follows the header's order (picture first for malls, logo first for
    	    // others), with null or empty strings skipped; if both are empty the post goes out
    	    // with a null picture.
    	    if(poiInfo instanceof MallPoiInfo){
                if(poiInfo.picture != null && !poiInfo.picture.equalsIgnoreCase("")){
                     picture = poiInfo.picture;
                }else{
	                	   if(poiInfo.logo!=null && !poiInfo.logo.equalsIgnoreCase(""))
	                		    picture = poiInfo.logo;
                }
            }else{
                if(poiInfo.logo!=null && !poiInfo.logo.equalsIgnoreCase(""))
            	    picture = poiInfo.logo;
                else{
	            	  if (poiInfo.picture != null && !poiInfo.picture.equalsIgnoreCase(""))
	     			    picture = poiInfo.picture;	     			    	   			  
               }
    	    }
    	    facebook.publishMessage("", poiInfo.socialLink, poiInfo.name, poiInfo.desc, picture);
		}
		
		/**
		 * postListener is registered only while the activity is started, so a post that finishes
		 * after onStop gets no dialog.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			FacebookEvents.addPostListener(postListener);
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			FacebookEvents.removePostListener(postListener);
		}
		
		/**
		 * Does nothing if instance is null; otherwise the dialog is built on the UI thread because
		 * Facebook callbacks may arrive on another thread.
		 */
		private void showDialogOnUIThread(final String textRes) {
			if (instance != null) {
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(instance).setMessage(textRes).setNegativeButton(android.R.string.ok, null).show();
					}
				});
			}
		}
		
		/**
		 * An opened session completes a waiting publish; a closed one marks the publish as waiting
		 * and starts login, so the next opened state posts; an error in any other state clears the
		 * stored token.
		 */
		private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	        if (state.isOpened()) {	            
	            if (pendingPublishReauthorization) {
	                pendingPublishReauthorization = false;
	                publishStory();
	            }

	        } else if (state.isClosed()) {
	        	pendingPublishReauthorization = true;
	        	fbAccessLogin.performClick();
	        } else if (exception!=null) {
	        	session.closeAndClearTokenInformation();
	        }
	        
	    }
	   
		/**
		 * Posts to the user's feed through the Facebook SDK session, after making sure
		 * publish_actions has been granted; it does nothing without an active session.
		 */
		private void publishStory() {
		     Session session = Session.getActiveSession();
		     if (session != null){
		    	    PointInfoActivity.this.instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Shared.showECProgress(instance, R.string.message_please_wait);
					}
		        });
		        // Without publish_actions the method asks for it and returns; the post happens
		        // later in onSessionStateChange when the session reopens with the new permission.
		        List<String> permissions = session.getPermissions();
		        if (!isSubsetOf(PERMISSIONS, permissions)) {
		            pendingPublishReauthorization = true;
		            Session.NewPermissionsRequest newPermissionsRequest = new Session
		                    .NewPermissionsRequest(this, PERMISSIONS);
		            session.requestNewPublishPermissions(newPermissionsRequest);
		            
		            return;
		      }
		        
		    // The user confirms first; the progress shown above is closed either by the cancel
		    // button or by the request callback.
		    PointInfoActivity.this.instance.runOnUiThread(new Runnable() {      	
					@Override
					public void run() {
							new AlertDialog.Builder(PointInfoActivity.this.instance).setMessage(instance.getResources().getString(R.string.confirm_share_facebook) + " " + poiInfo.name + " " + instance.getResources().getString(R.string.to_facebook)).setPositiveButton(instance.getString(R.string.share), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
									     // Same name, description, link and image order as
									     // publishMessage, except that no "picture" key is added
									     // when both images are empty.
									     Bundle postParams = new Bundle();
									     postParams.putString("name", poiInfo.name);
									     postParams.putString("description", poiInfo.desc);
									     postParams.putString("link", poiInfo.socialLink);
									     
									     if (poiInfo instanceof MallPoiInfo) {
									    	 if(poiInfo.picture != null && !poiInfo.picture.equalsIgnoreCase(""))
									    		 postParams.putString("picture",  poiInfo.picture);
									    	 else if(poiInfo.logo != null && !poiInfo.logo.equalsIgnoreCase(""))
									    		 postParams.putString("picture",  poiInfo.logo); 
									     } else {
									    	  if (poiInfo.logo != null && !poiInfo.logo.equalsIgnoreCase("")) {
									    		  postParams.putString("picture",  poiInfo.logo);
									          } else if (poiInfo.picture != null && !poiInfo.picture.equalsIgnoreCase("")) {
									        	  postParams.putString("picture",  poiInfo.picture);	
									        }
									     }		
									     		     
									     // Runs when the async POST finishes: it closes the
									     // progress, then shows the Facebook error with a retry
									     // that restarts login, or a success dialog.
									     Request.Callback callback= new Request.Callback() {	    	
									         public void onCompleted(Response response) {		 
									        	  Shared.dismissECProgress();
									        	  if(response.getError() != null) {	        		
									        		  FacebookRequestError error = response.getError();
									        		  new AlertDialog.Builder(PointInfoActivity.this.instance).setTitle(error.getErrorType() != null ? error.getErrorType() : "Error").
									        		  setMessage(error.getErrorMessage()).setPositiveButton("Try agian", new DialogInterface.OnClickListener() {	
									        		  public void onClick(DialogInterface dialog, int which) {
									        			  fbAccessLogin.performClick();		            		             
									        	   }
									               }).setNegativeButton(android.R.string.ok, null).show();
									        	  }
									        	  else {
									        		  // Reading "id" only checks that the reply holds a
									        		  // post id; a missing id is printed and the success
									        		  // dialog is still shown.
									        		  JSONObject innerJSONObject=response.getGraphObject().getInnerJSONObject();
									        		  try {
									        			  innerJSONObject.getString("id");
									        		  } catch (JSONException e) {
									        			  System.out.println("Facebook JSON error "+ e.getMessage()); 
									            	  }
									        		  FacebookRequestError error = response.getError();
									        		  
									        		  if (error != null)
									        		  {
									        			  Toast.makeText(instance, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
									        		  } else {
									        			  String txt = String.format(getResources().getString(R.string.facebook_post_success), poiInfo.name);
									    				  new AlertDialog.Builder(instance).setMessage(txt).setNegativeButton(android.R.string.ok, null).show();
									        		  }
									        	  }	        	 
									          }
									        };
									     // The POST goes to the current user's feed and runs on an
									     // AsyncTask, so the dialog is dismissed without waiting
									     // for the reply.
									     Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
									     RequestAsyncTask task = new RequestAsyncTask(request);
									     task.execute();	        
									     dialog.dismiss();
								    }
							 }).setNegativeButton(PointInfoActivity.this.instance.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										  Shared.dismissECProgress();
									      dialog.dismiss();
									}
							 }).show();
					}
		    	 });
		    }
		}
		/**
		 * Returns true when every item of subset is in superset, so an empty subset is always
		 * true; for example ["publish_actions"] against ["email", "user_about_me"] is false.
		 */
		private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		        for (String string : subset) {
		            if (!superset.contains(string)) {
		                return false;
		            }
		        }
		        return true;
		}
		
	    /**
	     * Builds an HTML share intent whose subject and body come from format strings filled with
	     * "I", the point's name, its social link for the body, and the app name; no mail app leads
	     * to a toast.
	     */
	    private void doSendMail(){
	    	Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/html");
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, instance.getString(R.string.email_subject,"I",poiInfo.name,getString(com.obledor.android.views.R.string.app_name)));
			i.putExtra(android.content.Intent.EXTRA_TEXT, instance.getString(R.string.email_content,"I",poiInfo.name,poiInfo.socialLink,getString(com.obledor.android.views.R.string.app_name)));
			// NEW_TASK lets the chooser start even from contexts outside an activity task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				instance.startActivity(Intent.createChooser(i, instance.getString(R.string.sending_to)));
			} catch (android.content.ActivityNotFoundException ex) {
				ex.printStackTrace();
				Toast.makeText(instance, instance.getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
			}
	    }
	    
	    /**
	     * Opens the SMS app on an empty "sms:" address with the point's name, link and app name as
	     * the body; any failure is shown as a toast with the exception message.
	     */
	    private void doSendMessage(){
	    	try
		    	{
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		intent.setData(Uri.parse("sms:"));
		    		intent.putExtra("sms_body", poiInfo.name+" "+poiInfo.socialLink+" via "+getString(com.obledor.android.views.R.string.app_name));
		    		instance.startActivity(intent);
		    	}
		    	catch (Exception e)
		    	{
		    		Toast.makeText(instance, e.getMessage(), Toast.LENGTH_SHORT).show();
		    	}
	    }
	    
		 /**
		  * Phone toggle: the expand branch grows the map to fill the screen below the header and
		  * hides the content, and the collapse branch does the reverse; the flag flips at the end
		  * either way.
		  */
		 private void resizeMapView(){
			 // Collapse: the content comes back before the animation so the layout has room, and
			 // at the end the map is re-centred on the point with rotation reset.
			 if (isMapExpand){
			        contentLayout.setVisibility(View.VISIBLE);
			        ResizeMapViewAnimation r = new ResizeMapViewAnimation(mapLayout,mapViewHeight);
			        r.setAnimationListener(new Animation.AnimationListener()  {
			                @Override
			                public void onAnimationStart(Animation animation) {
			                }
			                @Override
			                public void onAnimationRepeat(Animation animation) {
			                }
			                @Override
			                public void onAnimationEnd(Animation animation) {
			                	sMapView.setMapClickable(false);
			                	sMapView.moveToLocation(poiInfo.lat, poiInfo.lon, new AnimateDraggingMapThread.OnFinishMoveListener() {
									@Override
									public void onFinish() {
										sMapView.setRotationDegree(0);
									}
								});
			                	
			    				if (mainScroll instanceof CustomScrollView)
			    				{
			    					((CustomScrollView)mainScroll).setScrollable(true);
			    				}
			                }           
			            });
			            mapLayout.setAnimation(r);
			            mapLayout.startAnimation(r);
			  } else{
				 // The current height is saved so the collapse can return to it exactly.
				 mapViewHeight = mapLayout.getMeasuredHeight();
				 int locationMap[] = new int[2];
				 mapLayout.getLocationOnScreen(locationMap);
				 // Target is window height minus header height minus the map's top on screen, for
				 // example 1280 - 200 - 600 = 480 pixels.
				 int mapHeight = UnitUtil.getWindowSize(instance)[1] - (headerLayout.getMeasuredHeight()) - locationMap[1];				 	        	        
		         ResizeMapViewAnimation r = new ResizeMapViewAnimation(mapLayout,mapHeight);
		         r.setAnimationListener(new Animation.AnimationListener()  {
		                @Override
		                public void onAnimationStart(Animation animation) {
		                }
		                @Override
		                public void onAnimationRepeat(Animation animation) {
		                }
		                @Override
		                public void onAnimationEnd(Animation animation) {
		                	 contentLayout.setVisibility(View.GONE);
		                	 sMapView.setMapClickable(true);
		                	 if (mainScroll instanceof CustomScrollView)
		 					 {
		        				((CustomScrollView)mainScroll).setScrollable(false);
		 					 }
		               }           
		            });
		            mapLayout.setAnimation(r);
		            mapLayout.startAnimation(r);
			  }
			  // Same as isMapExpand = !isMapExpand.
			  isMapExpand = !isMapExpand?true:false;
		}
		 
		 /**
		  * Tablet toggle: expanding hides the header, tab widget and scroll view once the map has
		  * grown, while collapsing shows them again first and then shrinks the map; tw is only set
		  * on tablets, so this must only run there.
		  */
		 private void resizeMapOnTabletView(){
			 if(isMapExpand){
					headerLayout.setVisibility(View.VISIBLE);
					tw.setVisibility(View.VISIBLE);
					mainScroll.setVisibility(View.VISIBLE);
					
					// The MATCH_PARENT targets make the map grow back to fill its parent rather
					// than to the stored mapViewHeight.
					ResizeMapViewTabletAnimation r = new ResizeMapViewTabletAnimation(mapLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				    r.setAnimationListener(new Animation.AnimationListener()  {
				               @Override
				               public void onAnimationStart(Animation animation) {
				               }
				               @Override
				               public void onAnimationRepeat(Animation animation) {
				               }
				               @Override
				               public void onAnimationEnd(Animation animation) {
				            	   sMapView.setMapClickable(false);
				            	   sMapView.moveToLocation(poiInfo.lat,poiInfo.lon,new AnimateDraggingMapThread.OnFinishMoveListener() {
									@Override
									public void onFinish() {
										sMapView.setRotationDegree(0);
									}
								});
				            	   expamMapBtnTablet.setImageResource(R.drawable.arrow_custom);
				            	   
				            		if (mainScroll instanceof CustomScrollView)
				    				{
				    					((CustomScrollView)mainScroll).setScrollable(true);
				    				}
				            }           
				    });
				    mapLayout.setAnimation(r);
				    mapLayout.startAnimation(r);
					 
			   }else{
					 
					 // Saved for the collapse path, which here targets MATCH_PARENT instead of
					 // this height.
					 mapViewHeight = mapLayout.getMeasuredHeight();
					 int locationMap	[] = new int	[2];
					 headerLayout.getLocationOnScreen(locationMap);
					 // The map grows from its own top to the bottom of the window measured from
					 // the header's top, for example 800 - 100 = 700 pixels.
					 int mapHeight = UnitUtil.getWindowSize(instance)[1] - locationMap[1];
					        	        
		             ResizeMapViewAnimation r = new ResizeMapViewAnimation(mapLayout,mapHeight);
		                 r.setAnimationListener(new Animation.AnimationListener() {
		               @Override
		               public void onAnimationStart(Animation animation) {
		               }
		               @Override
		               public void onAnimationRepeat(Animation animation) {
		               }
		               @Override
		               public void onAnimationEnd(Animation animation) {
		            	   		headerLayout.setVisibility(View.GONE);
		            	   		tw.setVisibility(View.GONE);
		            	   		mainScroll.setVisibility(View.GONE);
		            	   		
		            	   		sMapView.setMapClickable(true);
		            	   		expamMapBtnTablet.setImageResource(R.drawable.arrow_custom_left);
		            	   if(mainScroll instanceof CustomScrollView){
		            		  ((CustomScrollView)mainScroll).setScrollable(false);
		            	  }
		               }           
		        });
		        mapLayout.setAnimation(r);
		        mapLayout.startAnimation(r);	
			 }
			     // Same as isMapExpand = !isMapExpand.
			     isMapExpand = !isMapExpand?true:false;
		 }
		 
		/**
		 * Animates a view's layout height from its measured height at construction time to a fixed
		 * target over 300 ms, so it must be created after the view has been laid out.
		 */
		private class ResizeMapViewAnimation extends Animation {

	        private float mToHeight;
	        private float mFromHeight;
	        private View mView;
	        

	         public ResizeMapViewAnimation(View v, float toHeight) {   
	                 mToHeight = toHeight;
	                 mFromHeight = v.getMeasuredHeight();
	                 mView = v;
	                 setDuration(300);
	         }

	         @Override
	         protected void applyTransformation(float interpolatedTime, Transformation t) {
	                 // Straight interpolation: from 400 to 900 at interpolatedTime 0.5 gives 650,
	                 // cut down to an int for the layout params.
	                 float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
	                 
	                 ViewGroup.LayoutParams p = mView.getLayoutParams();
	                 p.height = (int) height;
	                 mView.requestLayout();
	         }
		 }
		
		 /**
		  * Only registered on tablets, so it relies on the three tablet indicators existing.
		  */
		 @Override
		 public void onTabChanged(String tab) {
			   // Both indicators are reset before the selected one is highlighted. This assumes
			   // the tabs in the order INFO, CONTACT, REVIEW.
			   tabhost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.bg_listcat_info);
			   tabhost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.bg_listcat_info);
			   tabhost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.bg_listcat_info);
				// Tags are matched ignoring case against the three tab tags; any other tag leaves
				// all three indicators unhighlighted.
				if(tab.equalsIgnoreCase(TAB_INFO)){
					 tabhost.getTabWidget().getChildAt(0).setBackgroundResource(R.color.IFD_LIGHT_BLUE);
				 } else if(tab.equalsIgnoreCase(TAB_CONTACT)){
					 tabhost.getTabWidget().getChildAt(1).setBackgroundResource(R.color.IFD_LIGHT_BLUE);
				 } else if(tab.equalsIgnoreCase(TAB_REVIEW)){
					 tabhost.getTabWidget().getChildAt(2).setBackgroundResource(R.color.IFD_LIGHT_BLUE);
				 }
		}
		
		/**
		 * Does no resizing itself: it returns whatever the image manager has for the Url, or null
		 * when the lookup throws.
		 */
		private Bitmap getIconMapbyResize(String url) {
			Bitmap bmp = null;
			try{
				bmp = Shared.imageManager.getBitmap(url);
			}catch(Exception e){
				
			}
			return bmp;
		}
		
		/**
		 * Like ResizeMapViewAnimation but interpolates both width and height from their measured
		 * values at construction to the given targets over 300 ms.
		 */
		public class ResizeMapViewTabletAnimation extends Animation {

		        private float mToHeight;
		        private float mFromHeight;
		        private View mView;
		        private float mToWidth;
		        private float mFromWidth;
		        

		         public ResizeMapViewTabletAnimation(View v, float toWidth,float toHeight) {   
		                 mToHeight = toHeight;
		                 mToWidth = toWidth;
		                 mFromHeight = v.getMeasuredHeight();
		                 mFromWidth = v.getMeasuredWidth();
		                 mView = v;
		                 setDuration(300);
		         }

		         @Override
		         protected void applyTransformation(float interpolatedTime, Transformation t) {
		                 // Each dimension moves on its own from its start to its target; a target
		                 // of MATCH_PARENT is used here as the number it stands for.
		                 float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;                 
		                 float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth; 
		                 
		                 ViewGroup.LayoutParams p = mView.getLayoutParams();
		                 p.height = (int) height;
		                 p.width = (int) width;
		                 mView.requestLayout();
		         }
			 }
		
}

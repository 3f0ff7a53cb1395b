/*
 * Tracks the device's location and feeds it into the shared location store and the map, and is the
 * base that SplashActivity extends. startGPSLocator first requests an address for the saved last
 * position through GoogleRequestTask. It then picks a coarse and a fine provider and subscribes to
 * both after a five-second delay. Each fix reaching InfradarLocationListener is stored in
 * InfradarLocation, may redraw the current-location pin on the shared map fragment, and starts a
 * new address request. When a location has no bearing, an orientation sensor listener is
 * registered so the pin is redrawn on accuracy changes, and onDestroy removes it.
 */
package com.torrovan.groupmap;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obledor.android.views.R;
import com.torrovan.groupmap.service.GoogleRequestListener;
import com.torrovan.groupmap.service.GoogleRequestTask;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.sam.activities.MapActivity;
import com.torrovan.system.ErrorHandler;
import com.torrovan.system.ErrorRestartHandler;
import com.torrovan.util.LanguageSupport;
import com.torrovan.util.MapUtil;

import java.util.List;
import java.util.Locale;

public class InfradarActivity extends MapActivity implements GoogleRequestListener{

	protected InfradarActivity instance;
	protected LocationManager locationManager;
	protected LocationProvider locationProviderLow;
	protected LocationProvider locationProviderHigh;
	protected InfradarLocationListener locationListener;
	protected GoogleRequestTask requester;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Set true on the first GPS fix; on satellite-status events it is true only while the latest
	 * address response is under 5000 ms old.
	 */
	private Boolean isGPSFix;
	private Location location_last;
	private Location location_gps;
	private Location location_network;
    /**
     * Elapsed-realtime stamp of the latest address response, written on the UI thread by
     * onResponse and read by the GPS status listener.
     */
    private long mLastLocationMillis;
    public boolean isInfoPromotionTab = true;
    /**
     * Only onAccuracyChanged acts: it removes and re-pins the current-location marker, and does
     * nothing while no map fragment is shared.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
		  public void onSensorChanged(SensorEvent event) {}
		  public void onAccuracyChanged(Sensor sensor, int accuracy) { 
			  // Redraw the current location pin
			  if (Shared.MAP_FLAGMENT != null) {
				  MapUtil.removeCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
				  MapUtil.pinCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
			  }
		  }
	};
	
	/**
	 * If reading the package version throws, the crash handler and CC are already set but email
	 * reports stay off; the exception is printed and the locale is still applied.
	 */
	public void initInfradarActivity(){
		Shared.load(this);
		startGPSLocator();
		try {
			Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(this));
			ErrorHandler.setEmailCC("\"Dev One\" <dev.one@studio.example>; \"Dev Two\" <dev.two@studio.example>");
			ErrorHandler.enableEmailReports("reports@app.example", "Error Report Infradar Version "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		doSetDeviceLocaleLanguage();
	}
	
	/**
	 * Variant for screens without location tracking: it only installs the restarting crash
	 * handler.
	 */
	public void initInfradarActivityNotGPS(){
		try {
			Thread.setDefaultUncaughtExceptionHandler(new ErrorRestartHandler(this));
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	 /**
     * Minimal milliseconds between locations update as per {@link android.location.LocationManager#requestLocationUpdates}.
     */
    public static final long LOCATION_UPDATE_INTERVAL = 5000;

    /**
     * Minimal meters between locations update as per {@link android.location.LocationManager#requestLocationUpdates}.
     */
    public static final float LOCAIOTN_UPDATE_DISTANCE = 50.0f; 
	
    /**
     * Coarse, medium-power criteria used to pick the network-side provider, asking for altitude,
     * bearing and speed with cost allowed.
     */
    public static Criteria createCoarseCriteria() {

        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_COARSE);
        c.setAltitudeRequired(true);
        c.setBearingRequired(true);
        c.setSpeedRequired(true);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_MEDIUM);
        return c;

    }
    
    /**
     * Fine, high-power counterpart used to pick the GPS-side provider.
     */
    public static Criteria createFineCriteria() {

		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_FINE);
		c.setAltitudeRequired(true);
		c.setBearingRequired(true);
		c.setSpeedRequired(true);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.POWER_HIGH);
		return c;
	}
    
    /**
     * Start Location and Googlenearby post receiver
     */
    public  void startGPSLocator() {
    	// The saved position is loaded before its latitude and longitude are read for the first
    	// address request.
    	InfradarLocation.getLastLocationPref();
		Object[] paramsstart = {this,InfradarLocation.getLatitude(), InfradarLocation.getLongitude()};
		requester = new GoogleRequestTask();
		// The activity itself is passed first, followed by latitude and longitude.
		requester.execute(paramsstart);
		
    	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
    	locationListener = new InfradarLocationListener();
    	// When no enabled provider matches, the fixed network provider name is used instead; the
    	// next line does the same with the GPS provider name.
    	String netProvider = locationManager.getBestProvider(this.createCoarseCriteria(), true) == null ? LocationManager.NETWORK_PROVIDER : locationManager.getBestProvider(this.createCoarseCriteria(), true);
    	String gpsProvider = locationManager.getBestProvider(this.createFineCriteria(), true) == null ? LocationManager.GPS_PROVIDER : locationManager.getBestProvider(this.createFineCriteria(), true);
    	// getProvider returns null for a name the device lacks; the delayed request skips that one.
    	locationProviderLow = locationManager.getProvider(netProvider); 
    	locationProviderHigh = locationManager.getProvider(gpsProvider); 
    	
    	// Request location updates after a delay
    	Handler handlerT = new Handler();
    	// Both subscriptions share one listener and the 5000 ms and 50 m limits; the Handler runs
    	// the requests on this thread's looper five seconds after startGPSLocator has returned.
    	handlerT.postDelayed(new Runnable() {
    		public void run() {
    			// These checks run when the runnable fires, not when it is posted.
    			if (locationManager != null) {
    				if (locationProviderLow != null) locationManager.requestLocationUpdates(
    						locationProviderLow.getName(), LOCATION_UPDATE_INTERVAL,LOCAIOTN_UPDATE_DISTANCE, locationListener);
    				if (locationProviderHigh != null) locationManager.requestLocationUpdates(
    						locationProviderHigh.getName(), LOCATION_UPDATE_INTERVAL,LOCAIOTN_UPDATE_DISTANCE, locationListener);
    			}
    		}
    	}, 5000);
    	
		 // When both a GPS and a network fix are held, the later one wins; for example, a GPS time
		 // of 2000 against a network time of 1500 picks the GPS fix.
		 if (location_network != null && location_gps != null) {
			 location_last = (location_gps.getTime() > location_network.getTime()) ? location_gps : location_network;
			 InfradarLocation.setLocation(location_last);
		 }
		
		 // The orientation sensor is registered when no location is stored or the stored one
		 // reports bearing 0; only the first orientation sensor listed is used.
		 if ((InfradarLocation.getLocation() == null) || (InfradarLocation.getLocation() != null && InfradarLocation.getLocation().getBearing() == 0)) {
			//Shared sensor current pin 
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION); 
			if(sensors.size()>0){ 
				sensor = sensors.get(0); 
				sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL); 
			}
		 }
    }
	
	@Override
	protected void onDestroy() {
		// The orientation listener registered for the current-location pin ends with the screen.
		if (sensorManager != null) sensorManager.unregisterListener(sensorEventListener);
		super.onDestroy();
	}

	/**
	 * Stores the address text on the calling thread, then stamps mLastLocationMillis on the UI
	 * thread, where the GPS status listener compares it with the current time.
	 */
	public void onResponse(String data) {
		InfradarLocation.setLocatonAddress(data);
		runOnUiThread(new Runnable() {
			public void run() {
	    		mLastLocationMillis = SystemClock.elapsedRealtime();
			}
		});
	}
	
	
	/**
	 * Do translate locale language only in Thai and English.
	 */
	protected void doSetDeviceLocaleLanguage() {
		// Rewrites the locale of Shared.INFRADAR's resources, so that shared instance must be set
		// before a Thai or English id reaches here; any other language leaves the configuration
		// untouched.
		if (Shared.LANGUAGE_ID.equalsIgnoreCase(LanguageSupport.CONFIG_THAI.getLanguageCode())) {
			Resources res = Shared.INFRADAR.getResources();
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			// Changing the existing Configuration and passing it to updateConfiguration makes
			// later lookups through these resources use Thai.
			conf.locale = new Locale("th", "TH");
			res.updateConfiguration(conf, dm);
		} else if (Shared.LANGUAGE_ID.equalsIgnoreCase(LanguageSupport.CONFIG_ENGLISH_US.getLanguageCode())) {
			Resources res = Shared.INFRADAR.getResources();
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			conf.locale = new Locale("en", "US");
			res.updateConfiguration(conf, dm);
		}
	}
	
	

	
	/**
	 * Returns true when either the GPS or the network provider is enabled; any exception during
	 * the check yields false.
	 */
	public boolean isOpenedGPS() {
        boolean bool = false;

        try {
            LocationManager checklocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (checklocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            		|| checklocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
        }
        return bool;
    }
	
	/**
	 * Builds a per-satellite text dump from the current GPS status and updates isGPSFix; if the
	 * manager does not exist yet, the locator is started first.
	 */
	class InfradarGPSListener implements GpsStatus.Listener  {
		public void onGpsStatusChanged(int event) {
		        if (locationManager == null) startGPSLocator();
		        GpsStatus gpsStatus = InfradarActivity.this.locationManager.getGpsStatus(null);
		        String strGpsStatus="";
		        int i=0;
		        if(gpsStatus != null){
		        	for( GpsSatellite satellite : gpsStatus.getSatellites()){
		        		// Example: two satellites give blocks headed 0 and 1, each followed by
		        		// PRN, used-in-fix, SNR, azimuth and elevation, separated by commas.
		        		strGpsStatus += i++ +":\n\n"+
		        		satellite.getPrn()+","+
		        		satellite.usedInFix()+","+
		        		satellite.getSnr()+","+
		        		satellite.getAzimuth()+","+
		        		satellite.getElevation()+
		        		"\n\n";
		        	}
		        }
		        switch( event ){
		        case GpsStatus.GPS_EVENT_FIRST_FIX :
		        	isGPSFix = true;
		        	break;
		        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
		        	if(InfradarActivity.this.location_last != null){
		        		// Runs only when location_last is set; for example, an address response
		        		// from 6 s ago sets isGPSFix to false.
		        		isGPSFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 5000;
		        		if (isGPSFix) { // A fix has been acquired.
		        			
		        		} else { // The fix has been lost.
		        					        			
		        		}
		        	}
		        	break;
		
		        }
		}
	}
	
	/**
	 * Receives updates from both subscribed providers; the provider status callbacks do nothing.
	 */
	public class InfradarLocationListener implements LocationListener {
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}


		public void onProviderEnabled(String provider)
		{
		}


		public void onProviderDisabled(String provider)
		{
		}
		
		
		InfradarLocationListener() {
			
		}
		public void onLocationChanged(Location location) {
				// Each fix is stored first, whatever the mode or map state.
				InfradarLocation.setLocation(location);
				
				// The pin is redrawn only in CURRENT mode with a shared map fragment that allows
				// relocating; a fix without bearing also registers the orientation listener.
				if (InfradarLocation.getMode() == InfradarLocation.LocationMode.CURRENT && Shared.MAP_FLAGMENT != null
						&& Shared.MAP_FLAGMENT.isRelocate()) {
							MapUtil.removeCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
							MapUtil.pinCurrentLocation(Shared.MAP_FLAGMENT.getMapView());
							if (location.getBearing() == 0) {
								//Shared sensor current pin 
								sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
								List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION); 
								if(sensors.size()>0){ 
									sensor = sensors.get(0); 
									sensorManager.registerListener(sensorEventListener, 
											  sensor, SensorManager.SENSOR_DELAY_NORMAL); 
								}
							}
				}else{
					// Otherwise the orientation listener is removed; the catch also covers
					// sensorManager still being null, printing the message instead of throwing.
					try{
						sensorManager.unregisterListener(sensorEventListener); 
					}catch(Exception ex){
						System.out.println("ERROR:sensorManager.unregisterListener>>"+ex.getMessage());
					}
				}
				
				// Request the address for the new location
				Object[] paramsUpdate = {InfradarActivity.this,InfradarLocation.getLatitude(), InfradarLocation.getLongitude()};
				// Each fix starts a fresh address task for the stored coordinates and replaces the
				// requester reference.
				InfradarActivity.this.requester = new GoogleRequestTask();
				InfradarActivity.this.requester.execute(paramsUpdate);
		}
	}
	
	/**
	 * On ACTION_DOWN the dark tint goes on a TextView's background, on an ImageView and its
	 * background, or on a LinearLayout's background; move or up resets it to the clear tint. Other
	 * view types and other actions are left alone, and returning false lets click handling
	 * continue.
	 */
	public View.OnTouchListener allItemTouchBehaveListenner = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			TextView button = null;
			ImageView imageview = null;
			LinearLayout linearView = null;
			if (v instanceof TextView) {
				button = (TextView)v;
			}else if (v instanceof ImageView) {
				imageview = (ImageView)v;
			}else if (v instanceof LinearLayout){
				linearView = (LinearLayout)v;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int darkColor = getResources().getColor(R.color.dark_tint);
				PorterDuff.Mode darkMode = android.graphics.PorterDuff.Mode.SRC_ATOP;
				if (v instanceof TextView) {
					if(button.getBackground() != null)button.getBackground().setColorFilter(darkColor, darkMode);
				}else if (v instanceof ImageView) {
					imageview.setColorFilter(darkColor, darkMode);
					if(imageview.getBackground() != null)imageview.getBackground().setColorFilter(darkColor, darkMode);
				}else if (v instanceof LinearLayout) {
					if(linearView.getBackground() != null)linearView.getBackground().setColorFilter(darkColor, darkMode);
				}
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Any movement clears the tint, just as release does.
				int clearColor = getResources().getColor(R.color.clear_tint);
				PorterDuff.Mode clearMode = android.graphics.PorterDuff.Mode.SRC_ATOP;
				if (v instanceof TextView) {
					if(button.getBackground() != null)button.getBackground().setColorFilter(clearColor, clearMode);
				}else if (v instanceof ImageView) {
					imageview.setColorFilter(clearColor, clearMode);
					if(imageview.getBackground() != null)imageview.getBackground().setColorFilter(clearColor, clearMode);
				}else if (v instanceof LinearLayout) {
					if(linearView.getBackground() != null)linearView.getBackground().setColorFilter(clearColor, clearMode);
				}
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				int clearColor = getResources().getColor(R.color.clear_tint);
				PorterDuff.Mode clearMode = android.graphics.PorterDuff.Mode.SRC_ATOP;
				if (v instanceof TextView) {
					if(button.getBackground() != null)button.getBackground().setColorFilter(clearColor, clearMode);
				}else if (v instanceof ImageView) {
					imageview.setColorFilter(clearColor, clearMode);
					if(imageview.getBackground() != null)imageview.getBackground().setColorFilter(clearColor, clearMode);
				}else if (v instanceof LinearLayout) {
					if(linearView.getBackground() != null)linearView.getBackground().setColorFilter(clearColor, clearMode);
				}
			}
			
			return false;
		}
	};
	
}

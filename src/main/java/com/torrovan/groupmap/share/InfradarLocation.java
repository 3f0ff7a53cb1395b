/*
 * Keeps app-wide location state in static fields: a device position with its accuracy and last
 * fix, a separately chosen position, a last-sent position and an address string. The mode decides
 * which pair setLatitude, setLongitude, getLatitude and getLongitude use. In CURRENT mode a stored
 * zero falls back to fixed default coordinates. In FLY mode the chosen value is returned as is.
 * The device pair can be saved to and reloaded from shared preferences as strings.
 */
package com.torrovan.groupmap.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class InfradarLocation 
{
	/**
	 * Fallback coordinates returned in CURRENT mode while the device latitude or longitude is
	 * still zero.
	 */
	private static double DEF_LATTITUDE = 13.76497973180701;
	private static double DEF_LONGITUDE = 100.53820610046387;

	/**
	 * LATTITUDE and LONGITUDE hold the device position, and LOCATION_* hold the FLY-mode position;
	 * Java starts static doubles at 0.
	 */
	private static double LATTITUDE = 0, 
			  LONGITUDE = 0,
			  LOCATION_LATITUDE,
			  LOCATION_LONGITUDE;
	
	private static float ACCURACY = 0;
	
	private static LocationMode locationMode = LocationMode.CURRENT;

	private static Location currentLocation;
	
	private static String ADDRESS = "";
	
	private static double SENT_LATITUDE = 0,
						  SENT_LONGITUDE = 0;
	
	public enum LocationMode
	{
		CURRENT,
		FLY
	}
	
	public static void setCurrentLatitude(double lat)
	{
		LATTITUDE = lat;
	}
	
	public static void setCurrentLongitude(double lon)
	{
		LONGITUDE = lon;
	}
	
	public static double getCurrentLatitude()
	{		
		return LATTITUDE;
	}
	
	public static double getCurrentLongitude()
	{
		return LONGITUDE;
	}
	
	public static void setLocationLatitude(double lat)
	{
		LOCATION_LATITUDE = lat;
	}
	
	public static void setLocationLongitude(double lon)
	{
		LOCATION_LONGITUDE = lon;
	}
	
	public static double getLocationLatitude()
	{		
		return LOCATION_LATITUDE;
	}
	
	public static double getLocationLongitude()
	{
		return LOCATION_LONGITUDE;
	}
	
	/**
	 * In CURRENT mode the value becomes the device latitude, and in FLY mode the chosen location
	 * latitude.
	 */
	public static void setLatitude(double lat)
	{
		switch(locationMode)
		{
			case CURRENT:
				setCurrentLatitude(lat);
				break;
			case FLY:
				setLocationLatitude(lat);
				break;
		}
	}
	
	public static void setLongitude(double lon)
	{
		switch(locationMode)
		{
			case CURRENT:
				setCurrentLongitude(lon);
				break;
			case FLY:
				setLocationLongitude(lon);
				break;
		}
	}
	
	/**
	 * Zero counts as unset in CURRENT mode, so a stored latitude of exactly 0 returns
	 * DEF_LATTITUDE instead. FLY mode returns LOCATION_LATITUDE with no fallback, so it is 0 until
	 * set.
	 */
	public static double getLatitude()
	{
		double latitude = DEF_LATTITUDE;

		switch(locationMode)
		{
			case CURRENT:
				if(LATTITUDE == 0)
					latitude = DEF_LATTITUDE;
				else
					latitude = LATTITUDE;
				break;
			case FLY:
				latitude = LOCATION_LATITUDE;
				break;
		}
		
		return latitude;
	}
	
	public static double getLongitude()
	{
		double longitude = DEF_LONGITUDE;

		switch(locationMode)
		{
			case CURRENT:
				if(LONGITUDE == 0)
					longitude = DEF_LONGITUDE;
				else
					longitude = LONGITUDE;
				break;
			case FLY:
				longitude =  LOCATION_LONGITUDE;
				break;
		}
		
		return longitude;
	}
	
	public static void setMode(LocationMode locationMode)
	{
		InfradarLocation.locationMode = locationMode;
	}
	
	public static LocationMode getMode()
	{
		return InfradarLocation.locationMode;
	}
	
	public static void setAccuracy(float accuracy)
	{
		ACCURACY = accuracy;
	}
	
	public static float getAccuracy()
	{
		return ACCURACY;
	}
	
	/**
	 * Always writes the device fields whatever the mode; a null location throws
	 * NullPointerException.
	 */
	public static void setLocation(Location location)
	{
		currentLocation = location;
		LATTITUDE = location.getLatitude();
		LONGITUDE = location.getLongitude();
		ACCURACY = location.getAccuracy();
	}
	
	public static Location getLocation()
	{
		return currentLocation;
	}
	
	public static String getLocationAddress()
	{
		return ADDRESS;
	}
	
	public static void setLocatonAddress(String address)
	{
		ADDRESS = address;
	}
	
	public static void setLastLocationPref()
	{
		SharedPreferences pref = Shared.INFRADAR.getSharedPreferences("com.iplus.infradar.Shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// Values are saved as decimal strings by concatenation, and getLastLocationPref parses
		// them back with Double.parseDouble.
		editor.putString("com.iplus.infradar.Shared.LAST_LATT", LATTITUDE+"");
		editor.putString("com.iplus.infradar.Shared.LAST_LONG", LONGITUDE+"");		
		editor.commit();
	}
	
	public static void getLastLocationPref()
	{
		SharedPreferences pref = Shared.INFRADAR.getSharedPreferences("com.iplus.infradar.Shared", Context.MODE_PRIVATE);
		
		// Missing keys read as "0", which the CURRENT-mode getters then replace with the default
		// coordinates.
		LATTITUDE = Double.parseDouble(pref.getString("com.iplus.infradar.Shared.LAST_LATT", "0"));
		LONGITUDE = Double.parseDouble(pref.getString("com.iplus.infradar.Shared.LAST_LONG", "0"));
	}

	public static void setSentLatitude(double latitude)
	{
		SENT_LATITUDE = latitude;
	}
	
	public static void setSentLongitude(double longitude)
	{
		SENT_LONGITUDE = longitude;
	}
	
	/**
	 * A sent latitude of 0 means none was recorded, so the mode-dependent getLatitude value is
	 * returned instead.
	 */
	public static double getSentLatitude()
	{
		return SENT_LATITUDE == 0 ? getLatitude() : SENT_LATITUDE;
	}
	
	public static double getSentLongitude()
	{
		return SENT_LONGITUDE == 0 ? getLongitude() : SENT_LONGITUDE;
	}

	public static double getDEF_LATTITUDE() {
		return DEF_LATTITUDE;
	}

	public static double getDEF_LONGITUDE() {
		return DEF_LONGITUDE;
	}
}

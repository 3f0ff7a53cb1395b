/*
 * Keeps one own-position pin on a SamMapView. pinCurrentLocation builds a Marker at
 * InfradarLocation's latitude and longitude, with the green pin icon and a balloon in
 * current-location mode, adds it to the overlay manager and records it in a static field.
 * removeCurrentLocation takes the recorded marker off the map and clears the field.
 * pinCurrentLocation overwrites the field without removing what it held, so remove must come
 * first.
 */
package com.torrovan.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrovan.groupmap.map.BalloonSamOverlayView;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;

import net.osmand.data.LatLon;

/**
 * The own-position pin: one Marker at InfradarLocation whose balloon shows "current location" and
 * the address.
 */
public class MapUtil {

	/**
	 * The marker removeCurrentLocation takes off; null before the first pin and after each
	 * removal.
	 */
	private static Marker currentLocationMarker;

	/**
	 * Adds the pin at the current InfradarLocation; callers remove the previous one first.
	 */
	public static void pinCurrentLocation(SamMapView mapView) {
		Activity activity = (Activity) mapView.getContext();
		LatLon latLon = new LatLon(InfradarLocation.getLatitude(), InfradarLocation.getLongitude());
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), com.torrovan.sam.R.drawable.pin_green);
		String name = activity.getString(R.string.current_location);

		BalloonSamOverlayView balloon = new BalloonSamOverlayView(latLon, name, activity, null, false);
		balloon.MODE = BalloonSamOverlayView.MODE_CURRENT_LOCATION;
		balloon.setCurrentLocationData(false);

		Marker marker = new Marker(icon, latLon, name, null);
		marker.setPopupView(balloon, icon.getHeight());
		mapView.getOverlayManager().add(marker);
		currentLocationMarker = marker;
	}

	public static void removeCurrentLocation(SamMapView mapView) {
		if (currentLocationMarker != null) {
			mapView.getOverlayManager().remove(currentLocationMarker);
			currentLocationMarker = null;
		}
	}
}

package com.torrovan.sam.activities;

import com.torrovan.sam.views.SamMapTileView;

import net.osmand.Location;

/**
 * Moves the map to the device's location.
 */
public class MapViewTrackingUtilities {

	private final MapActivity activity;

	public MapViewTrackingUtilities(MapActivity activity) {
		this.activity = activity;
	}

	/**
	 * Animates the map to the last known location at the current zoom. With no location known
	 * yet, location updates are started so that a later call can succeed.
	 */
	public void backToLocationImpl() {
		SamMapTileView mapView = activity.getMapView();
		// With no map view registered in the process, nothing happens.
		if (mapView == null) {
			return;
		}
		Location location = activity.getMyApplication().getLocationProvider().getLastKnownLocation();
		if (location != null) {
			mapView.getAnimatedDraggingThread().startMoving(location.getLatitude(), location.getLongitude(),
					mapView.getZoom(), false);
		} else {
			// Updates are started so that a fix arrives for a later call; this call does not move
			// the map.
			activity.getMyApplication().getLocationProvider().resumeAllUpdates();
		}
	}
}

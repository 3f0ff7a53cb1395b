/*
 * Tracks the smallest latitude and longitude box that holds every point passed to include, and
 * reports its limits and midpoint.
 */
package com.torrovan.sam.engine.models;

import net.osmand.data.LatLon;

public class LatLonBound {
	private double minLat;
	private double minLon;
	private double maxLat;
	private double maxLon;
	/**
	 * Stays true until the first include, so that point sets all four limits instead of being
	 * compared with the default zeros.
	 */
	private boolean isEmpty = true;
	
	/**
	 * The first point sets all four limits; each later point widens them, whatever the sign of
	 * its coordinates.
	 */
	public void include(LatLon latlon) {
	    double lat = latlon.getLatitude();
	    double lon = latlon.getLongitude();
	    minLat =  !isEmpty ? Math.min(minLat, lat) :lat;
	    minLon =  !isEmpty ? Math.min(minLon, lon) :lon;
	    maxLat =  !isEmpty ? Math.max(maxLat, lat) : lat;
	    maxLon =  !isEmpty ? Math.max(maxLon, lon) : lon;
	    isEmpty = false;
	}
	
	public void include(double lat,double lon) {
	    minLat =  !isEmpty ? Math.min(minLat, lat) :lat;
	    minLon =  !isEmpty ? Math.min(minLon, lon) :lon;
	    maxLat =  !isEmpty ? Math.max(maxLat, lat) : lat;
	    maxLon =  !isEmpty ? Math.max(maxLon, lon) : lon;
	    isEmpty = false;
	}
	
	public double getMinLat() {
		return minLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	/**
	 * Midpoint on each axis. After include(10, 100) and include(20, 120) it returns (15, 110);
	 * before any include it returns (0, 0).
	 */
	public LatLon getCenter(){
	    return new LatLon((minLat + maxLat) / 2, (minLon + maxLon) / 2);
	}


}

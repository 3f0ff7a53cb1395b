package com.torrovan.sam.engine.models;

import net.osmand.data.LatLon;

/**
 * Bounding box built by including points one at a time; all limits start at 0.
 */
public class LatLonBound {
	private double minLat;
	private double minLon;
	private double maxLat;
	private double maxLon;
	
	/**
	 * A limit counts as unset while it is not positive, so any point replaces it then; a bound
	 * with zero or negative coordinates never keeps its minimum or maximum.
	 */
	public void include(LatLon latlon) {
	    double lat = latlon.getLatitude();
	    double lon = latlon.getLongitude();
	    // Example: include (13.7, 100.5) then (13.9, 100.4) gives minLat 13.7, maxLat 13.9, minLon
	    // 100.4, maxLon 100.5.
	    minLat =  minLat > 0 ? Math.min(minLat, lat) :lat;
	    minLon =  minLon > 0 ? Math.min(minLon, lon) :lon;
	    maxLat =  (maxLat > 0) ? Math.max(maxLat, lat) : lat;
	    maxLon =  (maxLon > 0) ? Math.max(maxLon, lon) : lon;
	}
	
	/**
	 * Same rule as include(LatLon) for raw coordinates.
	 */
	public void include(double lat,double lon) {
	    minLat =  minLat > 0 ? Math.min(minLat, lat) :lat;
	    minLon =  minLon > 0 ? Math.min(minLon, lon) :lon;
	    maxLat =  (maxLat > 0) ? Math.max(maxLat, lat) : lat;
	    maxLon =  (maxLon > 0) ? Math.max(maxLon, lon) : lon;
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
	 * Midpoint of the box; with the example above the centre is (13.8, 100.45). Before any include
	 * it is (0, 0).
	 */
	public LatLon getCenter(){
	    return new LatLon((minLat + maxLat) / 2, (minLon + maxLon) / 2);
	}


}

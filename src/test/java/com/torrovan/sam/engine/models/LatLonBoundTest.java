/*
 * Checks that LatLonBound.include keeps the smallest and largest latitude and longitude of the
 * given points when every coordinate is negative.
 */
package com.torrovan.sam.engine.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The box that zoomToSpanBound fits on the map. */
public class LatLonBoundTest {

	@Test
	public void pointsSouthAndWestOfZeroWidenTheBox() {
		LatLonBound bound = new LatLonBound();
		// The first point sets the minimum longitude, -35.0. The third sets the minimum latitude,
		// -6.3.
		bound.include(-6.2, -35.0);
		bound.include(-6.1, -34.8);
		bound.include(-6.3, -34.9);
		assertEquals(-6.3, bound.getMinLat(), 0);
		assertEquals(-6.1, bound.getMaxLat(), 0);
		assertEquals(-35.0, bound.getMinLon(), 0);
		assertEquals(-34.8, bound.getMaxLon(), 0);
	}
}

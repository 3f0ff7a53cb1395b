/*
 * Checks two map engine features with the location mode set to current and the first-open flag
 * set. At zoom 18 over a building, the floorplan lookup must name Victory Tower, select Floor 1
 * and put the building into the floorplan URL template. With traffic info switched on at zoom 16,
 * a tap at the map's centre must leave the traffic layer empty at first and later fill it with the
 * road name and speed.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.engine.models.TrafficDetail;
import com.torrovan.sam.views.TrafficDetailLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 13: the floorplan building lookup on camera change, and the traffic detail on tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class MapExtrasJobTest {

	@Before
	public void reset() {
		InfradarLocation.setMode(InfradarLocation.LocationMode.CURRENT);
		Application.isFirstOpenApp = true; // no nearby search (job 3) moving the map meanwhile
	}

	@Test
	public void cameraOnBuildingAtFloorplanZoomLooksUpItsFloorplan() throws Exception {
		Activity main = AppHost.launch();
		final SamMapView map = AppHost.mapOf(main);
		map.setZoom(18);
		map.setCenter(13.7658, 100.5388);
		assertTrue(AppHost.runUntil(() -> map.getCurrentFloor() != null, 10000));
		assertEquals("Victory Tower", map.getBuildingMall().get(0).nameEN);
		assertEquals("Floor 1", map.getCurrentFloor().floorName);
		// %20 is the URL encoding of the space in the building name, so the match shows the name
		// went into the template encoded.
		assertTrue(map.getTileView().getFloorplanWidget().getFloorplanTemplate().getUrlTemplate().contains("filter=Victory%20Tower&"));
	}

	/** Nothing in the app turns the traffic detail on: the engine's own switch does it here. */
	@Test
	public void tapOnRoadShowsTrafficDetail() throws Exception {
		Activity main = AppHost.launch();
		final SamMapView map = AppHost.mapOf(main);
		map.enableTrafficInfo(true);
		map.setZoom(16);
		map.setCenter(13.77, 100.5388);
		AppHost.run(500);
		// The centre of the view is the point just set as the map centre, 13.77, 100.5388.
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up event 50 ms apart at the same point make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		final TrafficDetailLayer layer = map.getMapActivityLayers().getTrafficDetailLayer();
		assertNull(layer.getCurrentTrafficDetails()); // the tap returns without waiting for the server
		assertTrue(AppHost.runUntil(() -> layer.getCurrentTrafficDetails() != null, 10000));
		TrafficDetail detail = layer.getCurrentTrafficDetails();
		assertEquals("Phahonyothin Road", detail.getRoadNameEN());
		assertEquals(32, detail.getSpeed());
	}
}

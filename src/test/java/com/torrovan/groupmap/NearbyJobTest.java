package com.torrovan.groupmap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;

import net.osmand.data.LatLon;

/** Job 3: the nearby POIs at the first location fix, and "search this area" (phone and tablet). */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobTest {

	@Before
	public void reset() {
		AppHost.newProcess();
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phoneFirstFixPinsNearbyAndSearchThisAreaPinsTheBox() throws Exception {
		nearbyThenSearchThisArea();
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletFirstFixPinsNearbyAndSearchThisAreaPinsTheBox() throws Exception {
		nearbyThenSearchThisArea();
	}

	private void nearbyThenSearchThisArea() throws Exception {
		Activity main = AppHost.launch();
		assertTrue("no fix yet: no POI pins", pins(main).isEmpty());

		// first run: a fix arrives, the user leaves with back (the last location is saved)
		AppHost.fix(main, 13.7600, 100.5345);
		AppHost.run(500);
		main.onBackPressed();
		// finish runs the activity's teardown before the process state is dropped.
		main.finish();
		// a new process: only the saved last location is left
		AppHost.newProcess();

		final Activity second = AppHost.launch();
		// The second launch searches near the saved location; wait up to 20 s for pins.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !pins(second).isEmpty();
			}
		}, 20000);
		SamMapView map = AppHost.mapOf(second);
		assertTrue(pins(second).toString(), pins(second).contains("Ratchathewi Robotics Lab"));
		// Every POI pin must lie within the visible box.
		assertAllInBox(second, map);

		// the user zooms in on Sanam Pao and presses "search this area"
		map.setZoom(18);
		map.setCenter(13.7728, 100.5402);
		// Lets the map settle at the new view so the search uses its box.
		AppHost.run(300);
		ShadowToast.reset();
		second.findViewById(R.id.search_this_area).performClick();
		// This waits for the old pin to go, not for new pins, because the old set is already
		// non-empty.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !pins(second).contains("Ratchathewi Robotics Lab");
			}
		}, 20000);
		List<String> found = pins(second);
		assertTrue(found.toString(), found.contains("Sanam Pao Tea House"));
		assertFalse(found.toString(), found.contains("Ratchathewi Robotics Lab"));
		assertAllInBox(second, map);
	}

	/** Error path: "search this area" where there is no POI tells the user so and leaves no pin. */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void searchThisAreaWithNoResultSaysNotFound() throws Exception {
		final Activity main = AppHost.launch();
		// A spot with no POI in the server data.
		AppHost.mapOf(main).setCenter(13.90, 100.70);
		AppHost.run(300);
		ShadowToast.reset();
		main.findViewById(R.id.search_this_area).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The not-found toast is the only sign that the search has finished.
				return ShadowToast.getLatestToast() != null;
			}
		}, 20000);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.message_not_found_this_area)));
		assertTrue(pins(main).isEmpty());
	}

	/**
	 * Bounds are inclusive. The longitude check takes bottom-left as the smaller value, which
	 * holds while the view does not cross the 180° meridian.
	 */
	private static void assertAllInBox(Activity main, SamMapView map) {
		LatLon bl = map.getLocationBottomLeft(), tr = map.getLocationTopRight();
		for (int i = 0; i < map.getOverlayManager().size(); i++) {
			Marker m = (Marker) map.getOverlayManager().get(i);
			// The current-location pin may lie outside the box and is not checked.
			if (m.getName().equals(main.getString(R.string.current_location))) continue;
			LatLon p = m.getLatLon();
			assertTrue(p.toString(), p.getLatitude() >= bl.getLatitude() && p.getLatitude() <= tr.getLatitude()
					&& p.getLongitude() >= bl.getLongitude() && p.getLongitude() <= tr.getLongitude());
		}
	}

	/** The names of the POI pins on the map (the current-location pin left out). */
	private static List<String> pins(Activity main) {
		List<String> names = new ArrayList<String>();
		SamMapView map = AppHost.mapOf(main);
		for (int i = 0; i < map.getOverlayManager().size(); i++) {
			// Non-marker overlays are skipped.
			if (map.getOverlayManager().get(i) instanceof Marker) {
				names.add(((Marker) map.getOverlayManager().get(i)).getName());
			}
		}
		// remove(Object) drops only the first current-location entry.
		names.remove(main.getString(R.string.current_location));
		return names;
	}
}

/*
 * Opens the filter drawer on the phone layout and checks that its group list offers the category
 * names plus the all-categories row. It then clicks the Cafes row and waits up to 20 s for POI
 * pins. Afterwards the drawer must be closed, and once the current-location pin is left out, every
 * pin must be one of three cafe names, Monument Coffee among them.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;

/** Job 4: the category filter pins the POIs of the picked group category only (phone). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class FilterJobTest {

	@Before
	public void reset() {
		AppHost.newProcess();
	}

	@Test
	public void pickingACategoryPinsThatCategoryOnly() throws Exception {
		final MainActivity main = (MainActivity) AppHost.launch();
		final SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.filter_sliding);

		main.onOptionsItemSelected(main.mnFilter);
		AppHost.run(1000);
		assertTrue(drawer.isOpened());
		ListView list = (ListView) main.findViewById(R.id.filter_group);
		List<String> rows = AppHost.texts(list);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Developers", "Training", "Cafes",
				main.getString(R.string.all_categories))));

		for (int i = 0; i < list.getChildCount(); i++) {
			// Clicks every child row whose texts include Cafes; getChildCount covers only the rows
			// the ListView has currently laid out.
			if (AppHost.texts(list.getChildAt(i)).contains("Cafes")) list.getChildAt(i).performClick();
		}
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !pins(main).isEmpty();
			}
		}, 20000);
		AppHost.run(500);
		assertFalse(drawer.isOpened());
		List<String> pins = pins(main);
		assertTrue(pins.toString(), pins.contains("Monument Coffee"));
		// Removing the allowed names must leave an empty list; any pin from another category stays
		// behind and shows up in the failure message.
		pins.removeAll(Arrays.asList("Monument Coffee", "Victory Noodles", "Sanam Pao Tea House"));
		assertEquals("only cafes are pinned", new ArrayList<String>(), pins);
	}

	private static List<String> pins(MainActivity main) {
		List<String> names = new ArrayList<String>();
		SamMapView map = AppHost.mapOf(main);
		for (int i = 0; i < map.getOverlayManager().size(); i++) {
			names.add(((Marker) map.getOverlayManager().get(i)).getName());
		}
		// List.remove(Object) drops only the first entry with the current-location name, so a
		// second pin with that name would be reported as a non-cafe pin.
		names.remove(main.getString(R.string.current_location));
		return names;
	}
}

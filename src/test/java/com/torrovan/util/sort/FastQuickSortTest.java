/*
 * Checks that FastQuickSort.doSortPOI reorders 40 PoiInfo objects in place, nearest first, while
 * the current-location mode is set to 13.7, 100.5. Afterwards the list must hold the same objects.
 * Distances from GeoUtil.calculateDistance must also never decrease along it.
 */
package com.torrovan.util.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.util.GeoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search results come nearest first (jobs 3 and 4). */
@RunWith(RobolectricTestRunner.class)
public class FastQuickSortTest {

	@Test
	public void sortsInPlaceByDistanceFromTheCurrentLocation() {
		InfradarLocation.setMode(InfradarLocation.LocationMode.CURRENT);
		InfradarLocation.setCurrentLatitude(13.7);
		InfradarLocation.setCurrentLongitude(100.5);

		ArrayList<PoiInfo> pois = new ArrayList<PoiInfo>();
		// Points on both sides of the current location, some at equal distance.
		for (int i = 0; i < 40; i++) {
			PoiInfo poi = new PoiInfo();
			// Even i steps north and odd i steps south by 0.001 degrees per i/2. For example, i=4
			// gives 13.702 and i=5 gives 13.698, so the points come in pairs at nearly equal
			// distances.
			poi.lat = 13.7 + ((i % 2 == 0) ? 1 : -1) * 0.001 * (i / 2);
			// (i % 3) - 1 is -1, 0 or 1, so some points keep longitude 100.5. For example, i=6
			// gives (0 - 1) * 0.0005 * 6 = -0.003.
			poi.lon = 100.5 + ((i % 3) - 1) * 0.0005 * (i % 7);
			pois.add(poi);
		}
		// The fixed seed 7 gives the same shuffled input on every run.
		Collections.shuffle(pois, new Random(7));
		HashSet<PoiInfo> before = new HashSet<PoiInfo>(pois);

		FastQuickSort.doSortPOI(pois);

		assertEquals(before, new HashSet<PoiInfo>(pois));
		assertEquals(40, pois.size());
		for (int i = 1; i < pois.size(); i++) {
			double previous = GeoUtil.calculateDistance(pois.get(i - 1).lat, pois.get(i - 1).lon);
			double current = GeoUtil.calculateDistance(pois.get(i).lat, pois.get(i).lon);
			assertTrue("position " + i, previous <= current);
		}
	}
}

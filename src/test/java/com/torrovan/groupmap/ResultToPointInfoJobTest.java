/*
 * Opens a POI's point info from both entry points on the phone main screen: a map pin's balloon
 * and a row of the result list. After a search fills Shared.poiPoints, the test finds the named
 * marker and turns its coordinates into screen pixels through the tile view's current rotated tile
 * box. It then dispatches a down and up touch at that spot. The balloon's more-info button and the
 * list row each start an intent, which assertOpens checks and follows.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.concurrent.Callable;

import net.osmand.data.RotatedTileBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;
import com.torrovan.sam.views.SamMapTileView;

/** Job 6: a map balloon or a result list row opens the POI's point info (phone). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class ResultToPointInfoJobTest {

	@Before
	public void reset() {
		AppHost.newProcess();
	}

	@Test
	public void balloonAndListRowOpenPointInfo() throws Exception {
		final Activity main = AppHost.launch();
		main.findViewById(R.id.search_this_area).performClick();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Shared.poiPoints != null && !Shared.poiPoints.isEmpty();
			}
		}, 20000);
		AppHost.run(500);

		// the user taps the pin of Acme Soft, then its balloon
		SamMapView map = AppHost.mapOf(main);
		Marker acme = null;
		for (int i = 0; i < map.getOverlayManager().size(); i++) {
			if ("Acme Soft".equals(((Marker) map.getOverlayManager().get(i)).getName())) acme = (Marker) map.getOverlayManager().get(i);
		}
		assertNotNull(acme);
		SamMapTileView tiles = map.getTileView();
		RotatedTileBox box = tiles.getCurrentRotatedTileBox();
		float x = box.getPixXFromLatLon(acme.getLatLon().getLatitude(), acme.getLatLon().getLongitude());
		// The tap is raised by half the icon's height to land on the pin's body above its anchor;
		// a 48 px icon moves it 24 px up.
		float y = box.getPixYFromLatLon(acme.getLatLon().getLatitude(), acme.getLatLon().getLongitude())
				- acme.getMarkerIcon().getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 50 apart, make a tap.
		tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		tiles.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.run(500);
		View balloon = tiles.getCurrentBalloonView();
		assertNotNull("a balloon shows", balloon);
		assertTrue(AppHost.texts(balloon).toString(), AppHost.texts(balloon).contains("Acme Soft"));
		balloon.findViewById(R.id.more_info_button).performClick();
		assertOpens(main, "Acme Soft");

		// the user opens the list and taps a row
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("list");
		AppHost.run(500);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		View row = null;
		// Only laid-out children are searched, so the row must be on screen without scrolling.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains("Monument Coffee")) row = list.getChildAt(i);
		}
		assertNotNull("the row shows", row);
		row.performClick();
		assertOpens(main, "Monument Coffee");
	}

	private static void assertOpens(Activity main, String name) throws Exception {
		// peek reads the intent without consuming it, so follow can still start it below.
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertNotNull("point info started", next);
		// The POI travels as a PoiInfo in the POI_INFO serializable extra.
		assertEquals(name, ((PoiInfo) next.getSerializableExtra("POI_INFO")).name);
		Activity info = AppHost.follow(main);
		assertTrue(String.valueOf(info), info instanceof PointInfoActivity);
		AppHost.run(500);
		assertTrue(AppHost.texts(info.findViewById(R.id.headerLayout)).contains(name));
	}
}

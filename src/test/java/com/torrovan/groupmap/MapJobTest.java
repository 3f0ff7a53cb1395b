/*
 * Tests map setup on the phone layout with native graphics, so drawn pixels can be read. The first
 * test waits for an opaque tile pixel, then opens the map type, map source and traffic dialogs in
 * turn. In it, choose clicks a named item and returns the adapter, items joins its entries, and
 * mainSource reports the main layer's name and tile URL. The second test points the HTTP proxy at
 * a server that answers with non-JSON and checks that the map stays unconfigured and that the map
 * source button opens no dialog.
 */
package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.views.MapTileLayer;
import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the map configured from Configs, tiles drawn, and the map source / type / traffic choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class MapJobTest {

	@Test
	public void configuredMapDrawsTilesAndChoicesChangeSourceTypeAndTraffic() throws Exception {
		Activity main = AppHost.launch();
		final SamMapView map = AppHost.mapOf(main);
		assertTrue(map.isConfigurationUpdated());
		final SamMapTileView tiles = map.getTileView();
		// tiles are fetched from the server when the map draws, and drawn once they arrive
		assertTrue(AppHost.runUntil(() -> draw(tiles).getPixel(tiles.getWidth() / 3, tiles.getHeight() / 3) >>> 24 == 0xff, 20000));

		main.findViewById(R.id.map_mode_button).performClick();
		AppHost.run(500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.map_type_button).getVisibility()); // the menu shows
		main.findViewById(R.id.map_type_button).performClick();
		// The trailing spaces are part of the item texts and must match exactly.
		assertEquals("Road ,Satellite ", items(choose("Satellite ")));
		assertTrue(mainSource(tiles).contains("Satellite"));

		main.findViewById(R.id.map_source_button).performClick();
		assertEquals("Torrovan,Google", items(choose("Torrovan")));
		assertEquals("Torrovan", map.getMapSourceSelected());
		assertTrue(mainSource(tiles).contains("street-en"));

		main.findViewById(R.id.map_traffic_button).performClick();
		choose(main.getString(R.string.traffic_google));
		assertTrue(map.isEnableTrafficGoogle());
		boolean trafficLayer = false;
		for (SamMapLayer l : tiles.getLayers()) {
			// Any layer counts whose map builds a URL containing overlay-traffic-google for the
			// arguments 1, 1, 12.
			trafficLayer |= l instanceof MapTileLayer && ((MapTileLayer) l).getMap() != null
					&& ((MapTileLayer) l).getMap().getUrlToLoad(1, 1, 12).contains("overlay-traffic-google");
		}
		assertTrue(trafficLayer);
	}

	/** A configuration reply that is no JSON: the map stays unconfigured and offers no map source choice. */
	@Test
	public void failedConfigurationLeavesMapUnconfigured() throws Exception {
		// AppHost.server is called before http.proxyPort is read, so the value restored in the
		// finally block is the one in effect after that call.
		AppHost.server();
		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbage.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Only paths ending in mobilesetting.txt get a plain-text line; every other request
			// gets an HTML body.
			byte[] body = (path.endsWith("mobilesetting.txt") ? "http://www.mapservice.example\n" : "<html>oops</html>")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		garbage.start();
		String port = System.getProperty("http.proxyPort");
		// Redirects the JVM HTTP proxy to this server so the app's requests receive these bodies;
		// the finally block restores the old port even when an assertion fails.
		System.setProperty("http.proxyPort", String.valueOf(garbage.getAddress().getPort()));
		try {
			final Activity splash = AppHost.start(SplashActivity.class, null);
			AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
			Activity main = AppHost.follow(splash);
			final SamMapView map = AppHost.mapOf(main);
			// the engine tells the app's listener onChanged(false); the app then caps the zoom (default 21)
			assertTrue(AppHost.runUntil(() -> map.getMaxZoom() != 21, 20000));
			assertFalse(map.isConfigurationUpdated());
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(); // the web service's own error dialog
			main.findViewById(R.id.map_source_button).performClick();
			// Finding the same latest dialog before and after the click shows that the map source
			// button opened no new dialog.
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			System.setProperty("http.proxyPort", port);
			garbage.stop(0);
		}
	}

	private static Bitmap draw(View view) {
		// A fresh ARGB_8888 bitmap starts transparent, so an alpha byte of 0xff at a sampled
		// pixel, the top eight bits, shows something opaque was drawn there.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Runs pending work after drawing, so tiles requested by this draw can arrive before the
		// next poll draws again.
		AppHost.run(200);
		return bitmap;
	}

	/** Picks the item with the given text in the open single-choice dialog; returns the dialog's items. */
	private static ListAdapter choose(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Every item whose text equals the argument is clicked; if none matches, no click
			// happens and the isShowing check below fails.
			if (items.getItem(i).toString().equals(text)) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		AppHost.run(300);
		assertFalse(dialog.isShowing());
		return items;
	}

	private static String items(ListAdapter items) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			// Joins with commas and no spaces, e.g. Torrovan,Google for two items.
			s.append(i > 0 ? "," : "").append(items.getItem(i));
		}
		return s.toString();
	}

	private static String mainSource(SamMapTileView tiles) {
		// Fails the calling test if the main layer has no map yet.
		assertNotEquals(null, tiles.getMainLayer().getMap());
		return tiles.getMainLayer().getMap().getName() + " " + tiles.getMainLayer().getMap().getUrlToLoad(1, 1, 12);
	}
}

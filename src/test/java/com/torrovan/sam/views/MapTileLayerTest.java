/*
 * Runs a MapTileLayer as the main layer of a 200 by 200 px SamMapTileView. Tiles come from a local
 * HttpServer that answers every path with the same red 256 px PNG and records each requested path.
 * Tiles arrive in the background, so tests redraw the view into a bitmap until all four corners
 * are red. They then compare the recorded paths with the tiles that cover the view's box. tearDown
 * turns the static offline mode off and stops the server, so one test's state does not carry into
 * the next.
 */
package com.torrovan.sam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torrovan.sam.SamApplication;
import com.torrovan.sam.activities.MapActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.osmand.map.TileSourceManager.TileSourceTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Which tiles the main layer asks for, when it may download, and the cache's expiry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTileLayerTest {
	/**
	 * View width and height in pixels. This is less than one 256 px tile, yet at the chosen centre
	 * the box crosses a tile border in each direction.
	 */
	private static final int SIZE = 200;

	/**
	 * Synchronized because the server's threads add paths while the test thread reads and clears
	 * the list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private MapActivity activity;
	private SamMapTileView view;

	@Before
	public void setUp() throws IOException {
		// One solid red tile, encoded once and sent as the body of every response.
		Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();

		// Port 0 lets the system pick a free port; source reads it back to build the tile URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				requests.add(ex.getRequestURI().getPath());
				ex.getResponseHeaders().set("Content-Type", "image/png");
				// no kept-alive connections: the client never silently repeats a request on a stale one
				ex.getResponseHeaders().set("Connection", "close");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();

		activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		view = new SamMapTileView(activity);
		// setWillNotDraw(false) makes draw run the view's onDraw, which is where the layers are
		// painted.
		view.setWillNotDraw(false);
		view.setShowMapPosition(false);
		view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, SIZE, SIZE);
		// centre at tile (4.25, 4.75) of zoom 3: the 200 px box spans x 3.86-4.64, y 4.36-5.14
		view.setIntZoom(3);
		// Zoom 3 has 8 tiles across, so the longitude is 4.25 / 8 * 360 - 180 = 11.25. latOfTileY
		// turns row 4.75 into the matching latitude, so tiles x 3-4 and y 4-5 fall inside the box.
		view.setLatLon(latOfTileY(4.75, 3), 4.25 / 8 * 360 - 180);
	}

	@After
	public void tearDown() {
		// Offline mode is static on SamMapTileView, so it is reset here even when a test fails.
		SamMapTileView.setOfflineMode(false);
		server.stop(0);
	}

	private TileSourceTemplate source(String name) {
		// The placeholders {0}/{1}/{2} become zoom, x and y. That is why the expected paths read
		// /3/3/4.png for zoom 3, x 3, y 4.
		return new TileSourceTemplate(name, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name
				+ "/{0}/{1}/{2}.png", ".png", 18, 1, 256, 32, 18000, "xyz");
	}

	private MapTileLayer mainLayer(TileSourceTemplate source) {
		// The layer is added at z 0 and only then given its tile source.
		MapTileLayer layer = new MapTileLayer(true);
		view.addLayer(layer, 0f);
		layer.setMap(source);
		return layer;
	}

	/** Draws the map and returns one pixel inside each of the four tiles, or 0 where none is. */
	private int cornerPixels() {
		Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		// Each probe sits 5 px in from a corner. Because the box crosses tile borders in x and y,
		// each corner lies in a different tile.
		int[] corners = { b.getPixel(5, 5), b.getPixel(SIZE - 5, 5), b.getPixel(5, SIZE - 5), b.getPixel(SIZE - 5, SIZE - 5) };
		for (int c : corners) {
			// Any corner that differs from the first means some tile is still missing. In that
			// case 0 is returned instead of a partial colour.
			if (c != corners[0]) {
				return 0;
			}
		}
		return corners[0];
	}

	/** Draws until all four tiles show (they arrive in the background), at most 30 s. */
	private int drawUntilShown() throws InterruptedException {
		int pixel = cornerPixels();
		long end = System.currentTimeMillis() + 30000;
		// A partly drawn map gives 0 and keeps the loop going. After 30 s the last value is
		// returned anyway, for the caller to assert.
		while (pixel != Color.RED && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			pixel = cornerPixels();
		}
		return pixel;
	}

	@Test
	public void fetchesExactlyTheTilesCoveringTheBoxAndDrawsThem() throws Exception {
		mainLayer(source("cover"));

		assertEquals(Color.RED, drawUntilShown());
		// A set comparison ignores the request order, which the background threads decide. The
		// size check next catches any duplicates.
		assertEquals(new HashSet<String>(Arrays.asList("/cover/3/3/4.png", "/cover/3/3/5.png", "/cover/3/4/4.png",
				"/cover/3/4/5.png")), new HashSet<String>(requests));
		assertEquals(4, requests.size());
	}

	@Test
	public void downloadsNothingInOfflineMode() throws Exception {
		// Set before the layer is added, so no download can begin.
		SamMapTileView.setOfflineMode(true);
		mainLayer(source("offline"));

		// This first draw is where tiles would be requested. The half-second sleep gives any
		// background work time to reach the server before the checks.
		cornerPixels();
		Thread.sleep(500);

		assertEquals(0, cornerPixels());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void fetchesAnExpiredCachedTileAgain() throws Exception {
		TileSourceTemplate source = source("expiry");
		// Expiry of one minute: tiles backdated by two minutes count as expired, while freshly
		// written ones do not.
		source.setExpirationTimeMinutes(1);
		MapTileLayer layer = mainLayer(source);
		assertEquals(Color.RED, drawUntilShown());
		// The four paths of the first download, kept to compare with the re-download later.
		HashSet<String> tiles = new HashSet<String>(requests);
		assertEquals(4, tiles.size());

		// a fresh tile comes from the disk cache
		requests.clear();
		// setMap with the same source before each redraw makes the layer look its tiles up again.
		layer.setMap(source);
		assertEquals(Color.RED, drawUntilShown());
		assertTrue(requests.toString(), requests.isEmpty());

		// two minutes old: drawn, and downloaded again
		File dir = SamApplication.getInstance(activity).getAppPath("tiles/expiry/");
		// Backdates the cached tile files, and the folders holding them, to two minutes ago, past
		// the one-minute expiry.
		age(dir, System.currentTimeMillis() - 2 * 60 * 1000);
		layer.setMap(source);
		// drawUntilShown returns as soon as the stale copies are drawn. The loop below therefore
		// waits separately, up to 30 s, for all four requests to arrive.
		assertEquals(Color.RED, drawUntilShown());
		long end = System.currentTimeMillis() + 30000;
		while (!new HashSet<String>(requests).equals(tiles) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(tiles, new HashSet<String>(requests));
	}

	/**
	 * Walks the tree depth-first, setting each child's time before its parent's. listFiles returns
	 * null for a plain file, which ends the recursion there.
	 */
	private static void age(File f, long time) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				age(c, time);
			}
		}
		f.setLastModified(time);
	}

	/**
	 * Inverse Web Mercator: turns tile row y of 2^zoom rows into a latitude in degrees. Row 4.75
	 * of 8 gives about -31.95 degrees.
	 */
	private static double latOfTileY(double y, int zoom) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (1 << zoom)))));
	}
}

/*
 * Runs WebImageCache against an HttpServer on a free loopback port. The server sends fixed image
 * bytes for /logo.png, counts those requests and answers 404 for any other path. One test checks
 * that a second cache on the same folder reads the file instead of fetching it, and that a policy
 * returning true empties the folder once a cache is built. The other checks that a view whose
 * fetch fails keeps the placeholder while a view requested later gets a BitmapDrawable.
 */
package com.obledor.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.commonsware.cwac.bus.SimpleBus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/** The image cache behind every image the screens show, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class WebImageCacheTest {
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	/**
	 * Counts only /logo.png requests; a count that stays put shows the image came from memory or
	 * disk.
	 */
	private final AtomicInteger logoFetches = new AtomicInteger();
	private String base;
	private final Drawable placeholder = new ColorDrawable(Color.GRAY);

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/logo.png")) {
				logoFetches.incrementAndGet();
				exchange.sendResponseHeaders(200, PNG.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(PNG);
				}
			} else {
				// Length -1 sends headers with no body, and closing the exchange ends the
				// response.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void diskFilesAreKeptOrEjectedByThePolicy() throws Exception {
		File root = tmp.newFolder();
		// Returning false for every file keeps all of them on disk.
		CacheBase.DiskCachePolicy keep = file -> false;
		assertNotNull(new WebImageCache(root, new SimpleBus(), keep, 101, placeholder).getBitmap(base + "/logo.png"));
		assertEquals(1, logoFetches.get());

		// A new cache (empty memory) reads the file from disk.
		assertNotNull(new WebImageCache(root, new SimpleBus(), keep, 101, placeholder).getBitmap(base + "/logo.png"));
		assertEquals(1, logoFetches.get());

		// A policy ejecting everything empties the disk, so the image is fetched again.
		WebImageCache ejecting = new WebImageCache(root, new SimpleBus(), file -> true, 101, placeholder);
		// Only the constructor has run at this point, so building the cache with the ejecting
		// policy is what emptied the folder.
		assertEquals(0, countFiles(root));
		assertNotNull(ejecting.getBitmap(base + "/logo.png"));
		assertEquals(2, logoFetches.get());
	}

	@Test
	public void failedFetchLeavesThePlaceholder() throws Exception {
		WebImageCache cache = new WebImageCache(tmp.newFolder(), new SimpleBus(), null, 101, placeholder);
		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		ImageView found = new ImageView(RuntimeEnvironment.getApplication());
		cache.handleImageView(missing, base + "/missing.png", "missing");
		cache.handleImageView(found, base + "/logo.png", "found");
		// handleImageView shows the placeholder at once, before any fetch completes.
		assertSame(placeholder, found.getDrawable());

		// Loads run in request order: when the second image shows, the first has finished.
		long end = System.currentTimeMillis() + 10000;
		// Sleeping lets the background loads progress, and idling the main looper delivers their
		// results; the loop stops at the first non-placeholder drawable or after ten seconds of
		// real time.
		while (found.getDrawable() == placeholder && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(found.getDrawable() instanceof BitmapDrawable);
		assertSame(placeholder, missing.getDrawable());
		// Even after the failed fetch, a lookup of the missing URL yields null.
		assertNull(cache.getBitmap(base + "/missing.png"));
	}

	private static int countFiles(File dir) {
		int n = 0;
		// Recurses into subfolders, so files the cache nests under root are counted too.
		for (File f : dir.listFiles()) {
			n += f.isDirectory() ? countFiles(f) : 1;
		}
		return n;
	}
}

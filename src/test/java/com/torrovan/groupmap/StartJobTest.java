package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrovan.groupmap.tablet.MainTabletActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the splash fetches the mobile setting and opens the main screen of the device's size. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	/**
	 * The phone qualifiers must lead the splash to MainActivity, whose layout shows the "Search
	 * this area" text.
	 */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phoneReachesMainActivity() throws Exception {
		Activity main = AppHost.launch();
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Search this area"));
	}

	/**
	 * Tablet qualifiers (xlarge, landscape) must lead the same launch to MainTabletActivity
	 * instead.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletReachesMainTabletActivity() throws Exception {
		Activity main = AppHost.launch();
		assertEquals(MainTabletActivity.class, main.getClass());
	}

	/** The splash loses and regains the focus before the setting arrives: the main screen opens once. */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void focusRegainedBeforeTheSettingOpensTheMainScreenOnce() throws Exception {
		AppHost.server();
		Activity splash = AppHost.start(SplashActivity.class, null);
		// The focus is lost and regained while the setting request is still pending.
		AppHost.leaveAndReturn(splash);
		assertTrue(AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
		// Keeps running 3 s past the first start, so that a second start would have time to be
		// recorded.
		AppHost.run(3000);
		// getNextStartedActivity removes the intent that peek only looked at, so the next call
		// sees only a later start.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** An https:// base URL is a valid setting: the main screen opens. */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void httpsSettingOpensTheMainScreen() throws Exception {
		// The trailing newline is part of the body; the splash must still accept the URL.
		withSetting("https://service.example/\n", () -> {
			Activity splash = AppHost.start(SplashActivity.class, null);
			assertTrue(AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
			return null;
		});
	}

	/** A mobile setting that is no http:// URL shows the "check internet" dialog and opens nothing. */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void badSettingShowsCheckInternetDialog() throws Exception {
		withSetting("under maintenance\n", () -> {
			final Activity splash = AppHost.start(SplashActivity.class, null);
			assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(splash.getString(com.torrovan.groupmap.sipa.R.string.message_please_check_internet),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			// A bad setting leaves the splash where it is: nothing is started.
			assertNull(shadowOf(splash).getNextStartedActivity());
			return null;
		});
	}

	/** Runs the check against a server that answers every request with the given mobile setting. */
	private static void withSetting(String setting, Callable<Void> check) throws Exception {
		AppHost.server();
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			byte[] body = setting.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bad.start();
		// Requests reach this server because the http proxy port now points at it; the old value
		// is put back in finally.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
		try {
			check.call();
		} finally {
			System.setProperty("http.proxyPort", port);
			bad.stop(0);
		}
	}
}

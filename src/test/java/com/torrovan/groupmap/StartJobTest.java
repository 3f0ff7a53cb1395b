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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the splash fetches the mobile setting and opens the main screen of the device's size. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phoneReachesMainActivity() throws Exception {
		Activity main = AppHost.launch();
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Search this area"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tabletReachesMainTabletActivity() throws Exception {
		Activity main = AppHost.launch();
		assertEquals(MainTabletActivity.class, main.getClass());
	}

	/** A mobile setting that is no http:// URL shows the "check internet" dialog and opens nothing. */
	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void badSettingShowsCheckInternetDialog() throws Exception {
		AppHost.server();
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			byte[] body = "under maintenance\n".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bad.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
		try {
			final Activity splash = AppHost.start(SplashActivity.class, null);
			assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(splash.getString(com.torrovan.groupmap.sipa.R.string.message_please_check_internet),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			System.setProperty("http.proxyPort", port);
			bad.stop(0);
		}
	}
}

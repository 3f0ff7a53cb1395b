package com.torrovan.groupmap;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.sam.engine.SamMapView;

/**
 * The start (not a test): starts the replacement server and launches the app under Robolectric from its
 * launcher activity, SplashActivity, with the JVM proxy setting pointing at the server. It follows the
 * activities the app starts, prints what each screen shows and saves a screenshot of each under
 * target/screens/. Run: mvn test-compile exec:exec [-Dscreen=tablet]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		String screen = args.length > 0 ? args[0] : "phone";
		Result result = new JUnitCore().run(Request.method(Launcher.class, screen));
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
	public void phone() throws Exception {
		launch("phone");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
	public void tablet() throws Exception {
		launch("tablet");
	}

	private void launch(String screen) throws Exception {
		System.out.println("Replacement server on 127.0.0.1:" + AppHost.server().getPort());
		Activity activity = AppHost.start(SplashActivity.class, null);
		int n = 1;
		show(activity, screen, n++);
		final Activity splash = activity;
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null;
			}
		}, 20000);
		activity = AppHost.follow(splash);
		if (activity == null) {
			System.out.println("The splash started no screen.");
			show(splash, screen, n);
			return;
		}
		final SamMapView map = mapOf(activity);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map != null && map.isConfigurationUpdated();
			}
		}, 20000);
		AppHost.run(6000);
		AppHost.fix(13.76498, 100.53821);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Shared.poiPoints != null && !Shared.poiPoints.isEmpty();
			}
		}, 20000);
		AppHost.run(3000);
		show(activity, screen, n);
	}

	private static SamMapView mapOf(Activity activity) {
		if (Shared.MAP_FLAGMENT != null) return Shared.MAP_FLAGMENT.getMapView();
		if (Shared.MAP_FLAGMENT_TABLET != null) return Shared.MAP_FLAGMENT_TABLET.getMapView();
		return null;
	}

	private static void show(Activity activity, String screen, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + screen + ")");
		System.out.println("texts: " + AppHost.texts(root));
		SamMapView map = mapOf(activity);
		if (map != null) {
			System.out.println("map: centre " + map.getCenter().getLatitude() + ", " + map.getCenter().getLongitude()
					+ " zoom " + map.getZoom() + ", configured " + map.isConfigurationUpdated()
					+ ", overlays " + map.getOverlay_2().size());
		}
		if (Shared.poiPoints != null) {
			for (PoiInfo p : Shared.poiPoints) {
				System.out.println("pin: " + p.name + " (" + p.lat + ", " + p.lon + ")");
			}
		}
		File png = AppHost.screenshot(root, new File("target/screens/" + screen + "-" + n + "-" + activity.getClass().getSimpleName() + ".png"));
		System.out.println("screenshot: " + png.getPath());
	}
}

/*
 * main picks the phone or tablet test method by the name given as an argument, runs it through
 * JUnitCore and exits with 0 on success, 1 otherwise. Both methods call launch, which logs the
 * server port and shows the splash and main screens. It then feeds a location fix, presses back
 * twice, relaunches, waits for Shared.poiPoints and shows the third screen. show prints each
 * screen's texts, map state and POI list and saves a numbered screenshot.
 */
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
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.torrovan.groupmap.service.model.PoiInfo;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;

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
		// With no argument the phone layout runs; otherwise the argument must be phone or tablet,
		// the names of the two test methods.
		String screen = args.length > 0 ? args[0] : "phone";
		Result result = new JUnitCore().run(Request.method(Launcher.class, screen));
		// Prints each failure's stack trace, the only failure output this entry point gives before
		// exiting.
		for (Failure f : result.getFailures()) {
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
		Activity main = AppHost.launch();
		show(AppHost.lastSplash, screen, 1);
		// If launch returns the splash itself, no later screen was reached, so only the splash is
		// shown.
		if (main instanceof SplashActivity) return;
		show(main, screen, 2);

		System.out.println("(the device gets a location fix; the user presses back twice to leave the app)");
		AppHost.fix(main, 13.7620, 100.5385);
		AppHost.run(500);
		SamMapView map = AppHost.mapOf(main);
		if (map != null) {
			for (Marker pin : AppHost.pins(map, main.getString(R.string.current_location))) {
				System.out.println("current-location pin (" + pin.getLatLon().getLatitude() + ", " + pin.getLatLon().getLongitude()
						+ "), its balloon: " + AppHost.texts(pin.getPopupView()));
			}
		}
		main.onBackPressed();
		// The second press reaches the exit path; on a JVM without runFinalizersOnExit it throws
		// NoSuchMethodError, which is caught so the walk-through can continue.
		try {
			main.onBackPressed();
		} catch (NoSuchMethodError e) {
			System.out.println("(exit: this host's JVM lacks System.runFinalizersOnExit, so the process goes on)");
		}
		// finish is called directly because the exit path did not end the process here.
		main.finish();

		System.out.println("(the user starts the app again)");
		main = AppHost.launch();
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Shared.poiPoints != null && !Shared.poiPoints.isEmpty();
			}
		}, 20000);
		AppHost.run(3000);
		show(main, screen, 3);
	}

	private static void show(Activity activity, String screen, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The map fetches its tiles when it is drawn: draw once and let them arrive before the screenshot.
		AppHost.screenshot(root, File.createTempFile("screen", ".png"));
		AppHost.run(2000);
		System.out.println();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + screen + ")");
		System.out.println("texts: " + AppHost.texts(root));
		SamMapView map = AppHost.mapOf(activity);
		if (map != null) {
			System.out.println("map: centre " + map.getCenter().getLatitude() + ", " + map.getCenter().getLongitude()
					+ " zoom " + map.getZoom() + ", configured " + map.isConfigurationUpdated()
					+ ", overlays " + map.getOverlayManager().size());
		}
		if (Shared.poiPoints != null) {
			for (PoiInfo p : Shared.poiPoints) {
				System.out.println("pin: " + p.name + " (" + p.lat + ", " + p.lon + ")");
			}
		}
		// The name orders the files by step, e.g. phone-2-MainActivity.png for the main screen in
		// the phone run.
		File png = AppHost.screenshot(root, new File("target/screens/" + screen + "-" + n + "-" + activity.getClass().getSimpleName() + ".png"));
		System.out.println("screenshot: " + png.getPath());
		System.out.println();
	}
}

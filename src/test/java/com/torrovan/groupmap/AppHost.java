package com.torrovan.groupmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;

import stubserver.StubServer;

/**
 * The host's part of a device, for the launcher and the job tests: the replacement server reached through
 * the JVM proxy setting, a device id and location fixes, the main looper run while the app's background
 * work completes, and the activities that the app starts followed.
 */
public final class AppHost {
	/**
	 * One server per sandbox; the proxy properties set with it stay for the JVM's lifetime.
	 */
	private static StubServer server;
	/** The splash screen of the last launch. */
	public static Activity lastSplash;

	private AppHost() {}

	/** Starts the replacement server once per sandbox and points the JVM's proxy setting at it. */
	public static StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			// HttpURLConnection honours these properties, so the app's plain HTTP requests go to
			// the stub server instead of the real hosts.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// Set on every call, since each test starts with a fresh application and its own settings.
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Delivers a location fix from both providers, as the device's location service would. */
	public static void fix(Context screen, double lat, double lon) {
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the update, so the app receives it whichever provider it listens to.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(10);
			// Current wall and elapsed times stamp the update as just taken.
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		// Delivers the listener callbacks queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for the given time of the app's clock, letting background threads finish. */
	public static void run(long millis) {
		// Each 50ms of looper time is followed by 5ms of real sleep so background threads can post
		// results; run(6000) takes 120 steps, 600ms of sleep.
		long step = 50;
		for (long t = 0; t < millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
			pause(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (real time bounded by the timeout). */
	public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			try {
				// An exception from the condition counts as not yet true, e.g. a screen or map
				// that does not exist yet.
				if (Boolean.TRUE.equals(condition.call())) return true;
			} catch (Exception e) {
				// not yet
			}
			// Looper time advances 100ms per round, real time only 20ms.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			pause(20);
		}
		return false;
	}

	/**
	 * close and leaveAndReturn find their activity here, so it must have been started through
	 * start().
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Starts and shows an activity, and gives its window the focus, as the device would. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The screen is closed and destroyed. */
	public static void close(Activity activity) {
		activity.finish();
		// finish() first, so isFinishing() is true during the pause, stop and destroy callbacks.
		controllers.get(activity).pause().stop().destroy();
	}

	/** The user leaves the screen and comes back to it. */
	public static void leaveAndReturn(Activity activity) {
		// The lifecycle a device runs when the user leaves and comes back, ending with the window
		// focused again.
		controllers.get(activity).pause().stop().restart().start().resume().windowFocusChanged(true);
	}

	/**
	 * The app statics a new process starts with that launch() leaves alone: the once-per-process nearby
	 * search flag and the in-memory location (the saved last location stays in the preferences).
	 */
	public static void newProcess() {
		// Reset as a freshly started process would have them, so a test can launch again as after
		// a restart.
		Application.isFirstOpenApp = false;
		InfradarLocation.setMode(InfradarLocation.LocationMode.CURRENT);
		InfradarLocation.setCurrentLatitude(0);
		InfradarLocation.setCurrentLongitude(0);
	}

	/**
	 * Starts the app from its launcher activity and follows it to the main screen, waiting until the map
	 * has its configuration. Returns the main screen, or the splash if it started none.
	 */
	public static Activity launch() throws Exception {
		server();
		// a new process: nothing fetched or shown yet
		Shared.poiPoints = null;
		// The map fragments too, so mapOf waits for the ones this launch creates.
		Shared.MAP_FLAGMENT = null;
		Shared.MAP_FLAGMENT_TABLET = null;
		final Activity splash = start(SplashActivity.class, null);
		lastSplash = splash;
		// Waits up to 20s for the splash to start its next activity.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		}, 20000);
		// Only that one activity is started; screens it starts in turn are not followed.
		final Activity main = follow(splash);
		if (main == null) return splash;
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// mapOf returns null until the map fragment exists; the exception then counts as
				// not yet.
				return mapOf(main).isConfigurationUpdated();
			}
		}, 20000);
		// Another 6s of looper time for the background work started once the map is configured.
		run(6000);
		return main;
	}

	/** The main screen's map (phone or tablet). */
	public static SamMapView mapOf(Activity main) {
		// Null until the map fragment exists, and for any other activity.
		if (main instanceof MainActivity && Shared.MAP_FLAGMENT != null) return Shared.MAP_FLAGMENT.getMapView();
		if (main instanceof MainTabletActivity && Shared.MAP_FLAGMENT_TABLET != null) return Shared.MAP_FLAGMENT_TABLET.getMapView();
		return null;
	}

	/** The activity that {@code from} started last, started in its turn (null if it started none). */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) return null;
		// The intent must name an explicit component, or getComponent() is null.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(type, next);
	}

	/** The map's markers with the given name. */
	public static List<Marker> pins(SamMapView map, String name) {
		List<Marker> out = new ArrayList<Marker>();
		for (int i = 0; i < map.getOverlayManager().size(); i++) {
			// Only Markers are compared; other overlays are skipped.
			if (map.getOverlayManager().get(i) instanceof Marker && name.equals(((Marker) map.getOverlayManager().get(i)).getName())) {
				out.add((Marker) map.getOverlayManager().get(i));
			}
		}
		return out;
	}

	/** The texts a user sees on the screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view is skipped with all its children, as on screen.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			// Whitespace-only texts are left out; the rest are trimmed.
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Draws the view into a PNG file (Robolectric's native graphics mode draws real pixels). */
	public static File screenshot(View view, File file) throws Exception {
		// At least 1 × 1, since createBitmap rejects a zero size, as for a view not laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}

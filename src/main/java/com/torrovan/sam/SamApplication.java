/*
 * Holds the shared engine services (settings, location provider, routing helper and renderer
 * registry) in one static instance tied to one application context. It implements ClientContext by
 * forwarding to that context and to a Handler on the main looper. getInstance(Context) builds or
 * replaces the instance, and getInstance() only reads it, so it returns null until the first such
 * call. Toasts are posted to the UI thread, so any thread may show them. The SQLite, settings,
 * to-do and external-service getters return null.
 */
package com.torrovan.sam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.torrovan.sam.api.ExternalServiceAPI;
import com.torrovan.sam.api.InternalOsmAndAPI;
import com.torrovan.sam.api.InternalToDoAPI;
import com.torrovan.sam.api.SQLiteAPI;
import com.torrovan.sam.api.SettingsAPI;
import com.torrovan.sam.render.RendererRegistry;
import com.torrovan.sam.routing.RoutingHelper;

import java.io.File;

import net.osmand.Location;

/**
 * The engine's services, one instance bound to the application context. The app's own
 * android.app.Application stays the manifest's application class, so this is a plain singleton
 * that MapActivity creates (getInstance(Context)).
 */
public class SamApplication implements ClientContext {

	private static SamApplication instance;

	private final Context ctx;
	private final Handler uiHandler;
	private final SamSettings settings;
	private final SamLocationProvider locationProvider;
	private final RoutingHelper routingHelper = new RoutingHelper();
	private final RendererRegistry rendererRegistry = new RendererRegistry();

	private final InternalOsmAndAPI internalAPI = new InternalOsmAndAPI() {
		@Override
		public boolean accessibilityEnabled() {
			AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
			return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
		}
	};

	private SamApplication(Context appContext) {
		this.ctx = appContext;
		this.uiHandler = new Handler(Looper.getMainLooper());
		// ctx and uiHandler are assigned first, so they are already set when SamSettings and
		// SamLocationProvider receive this instance from inside its constructor.
		this.settings = new SamSettings(this);
		this.locationProvider = new SamLocationProvider(this);
	}

	/**
	 * The instance made by the last getInstance(Context), or null before any.
	 */
	public static SamApplication getInstance() {
		return instance;
	}

	/**
	 * Creates the instance on first use, and again only if the application context changed.
	 */
	public static synchronized SamApplication getInstance(Context context) {
		// Reduced to the application context, so calls made with different activities of one app
		// resolve to the same context and share one instance. A context whose
		// getApplicationContext is null is used as given.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity: a different context object replaces the whole instance along with
		// its settings, location provider, routing helper and registry.
		if (instance == null || instance.ctx != appContext) {
			instance = new SamApplication(appContext);
		}
		return instance;
	}

	public SamLocationProvider getLocationProvider() {
		return locationProvider;
	}

	@Override
	public void runInUIThread(Runnable run, long delay) {
		// The delay is in milliseconds and is handed to Handler.postDelayed unchanged.
		uiHandler.postDelayed(run, delay);
	}

	@Override
	public void runInUIThread(Runnable run) {
		uiHandler.post(run);
	}

	@Override
	public Context getApplicationContext() {
		return ctx;
	}

	/**
	 * A path under the app's external files folder (internal files folder when there is no
	 * external storage).
	 */
	@Override
	public File getAppPath(String path) {
		File base = ctx.getExternalFilesDir(null);
		if (base == null) {
			base = ctx.getFilesDir();
		}
		// A null path gives the base folder itself; otherwise the path is resolved under it.
		return path == null ? base : new File(base, path);
	}

	@Override
	public Location getLastKnownLocation() {
		return locationProvider.getLastKnownLocation();
	}

	@Override
	public void showToastMessage(final String msg) {
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void showToastMessage(int msgId, Object... args) {
		// Formatting happens on the calling thread; only the toast itself is posted to the UI
		// thread.
		showToastMessage(getString(msgId, args));
	}

	@Override
	public void showShortToastMessage(int msgId, Object... args) {
		// Formatted before posting, so the runnable only shows a finished string.
		final String msg = getString(msgId, args);
		runInUIThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public RendererRegistry getRendererRegistry() {
		return rendererRegistry;
	}

	@Override
	public RoutingHelper getRoutingHelper() {
		return routingHelper;
	}

	@Override
	public InternalOsmAndAPI getInternalAPI() {
		return internalAPI;
	}

	@Override
	public SQLiteAPI getSQLiteAPI() {
		// These four getters always return null, so any caller of them has to check for null.
		return null;
	}

	@Override
	public SettingsAPI getSettingsAPI() {
		return null;
	}

	@Override
	public InternalToDoAPI getTodoAPI() {
		return null;
	}

	@Override
	public ExternalServiceAPI getExternalServiceAPI() {
		return null;
	}

	@Override
	public String getString(int msgId, Object... args) {
		// Formats with Context.getString, which applies String.format rules to the resource's
		// pattern and the given arguments.
		return ctx.getString(msgId, args);
	}

	@Override
	public SamSettings getSettings() {
		return settings;
	}
}

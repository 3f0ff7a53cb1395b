/*
 * Registers one Android LocationListener with the GPS and network providers between
 * resumeAllUpdates and pauseAllUpdates. It keeps the latest fix and hands each fix, converted to
 * net.osmand.Location, to the registered listeners. The running flag makes repeated resume or
 * pause calls do nothing, and the lock on this instance guards that flag, lastFix and the listener
 * list. getLastKnownLocation merges the stored fix with the providers' cached ones, whether or not
 * updates are running.
 */
package com.torrovan.sam;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.osmand.Location;

/**
 * The engine's own location updates from Android's GPS and network providers.
 */
public class SamLocationProvider {

	/** Told of every new fix while updates run. */
	public static interface SamLocationListener {
		public void updateLocation(Location location);
	}

	/**
	 * One second and zero metres, so a fix may arrive every second even while the device stands
	 * still.
	 */
	private static final long MIN_TIME_MS = 1000;
	private static final float MIN_DISTANCE_M = 0;

	private final ClientContext app;
	private final List<SamLocationListener> listeners = new ArrayList<SamLocationListener>();
	private android.location.Location lastFix;
	private boolean running = false;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location location) {
			setLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public SamLocationProvider(ClientContext app) {
		this.app = app;
	}

	private LocationManager getLocationManager() {
		return (LocationManager) app.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts GPS and network updates on the main looper; a provider that is missing or not
	 * permitted is skipped.
	 */
	public synchronized void resumeAllUpdates() {
		if (running) {
			return;
		}
		LocationManager lm = getLocationManager();
		if (lm == null) {
			return;
		}
		// Set before requesting, so even when both providers throw, the provider counts as running
		// and a later resume does nothing until pause is called.
		running = true;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// Delivered on the main looper, so setLocation and the listeners run on the UI
				// thread whichever thread called resume.
				lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, androidListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				System.out.println("SamLocationProvider>" + e.getMessage());
			} catch (IllegalArgumentException e) {
				System.out.println("SamLocationProvider>" + e.getMessage());
			}
		}
	}

	public synchronized void pauseAllUpdates() {
		if (!running) {
			return;
		}
		running = false;
		LocationManager lm = getLocationManager();
		if (lm != null) {
			// One removeUpdates call detaches the listener from both providers.
			lm.removeUpdates(androidListener);
		}
	}

	/**
	 * The newest of the last fix received and the GPS and network providers' last known
	 * locations; null when none is known.
	 */
	public Location getLastKnownLocation() {
		android.location.Location best;
		// Only the read of lastFix is locked; the provider queries below run outside the lock.
		synchronized (this) {
			best = lastFix;
		}
		LocationManager lm = getLocationManager();
		if (lm != null) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				try {
					android.location.Location l = lm.getLastKnownLocation(provider);
					// Picked by fix time in milliseconds, not by accuracy: a network fix one
					// second newer wins over an older GPS fix.
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				} catch (SecurityException e) {
					System.out.println("SamLocationProvider>" + e.getMessage());
				} catch (IllegalArgumentException e) {
					System.out.println("SamLocationProvider>" + e.getMessage());
				}
			}
		}
		// Only provider, latitude and longitude are passed to the returned Location.
		return best == null ? null : new Location(best.getProvider(), best.getLatitude(), best.getLongitude());
	}

	public synchronized void addLocationListener(SamLocationListener listener) {
		// Duplicates are found with equals, so a listener added twice is still told only once per
		// fix.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeLocationListener(SamLocationListener listener) {
		listeners.remove(listener);
	}

	private void setLocation(android.location.Location location) {
		List<SamLocationListener> toTell;
		synchronized (this) {
			lastFix = location;
			// Copied under the lock, so listeners are called outside it and may add or remove
			// themselves during updateLocation without breaking the loop.
			toTell = new ArrayList<SamLocationListener>(listeners);
		}
		// One converted Location object is shared by all listeners of this fix.
		Location l = new Location(location.getProvider(), location.getLatitude(), location.getLongitude());
		for (SamLocationListener listener : toTell) {
			listener.updateLocation(l);
		}
	}
}

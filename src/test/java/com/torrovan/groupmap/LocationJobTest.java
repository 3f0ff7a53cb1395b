package com.torrovan.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.overlay.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** Job 12: location fixes move the current-location pin and give its address; the location button recentres the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-normal-port-xxhdpi")
public class LocationJobTest {

	@Before
	public void reset() {
		InfradarLocation.setMode(InfradarLocation.LocationMode.CURRENT);
		Application.isFirstOpenApp = true; // no nearby search (job 3) moving the map meanwhile
	}

	@Test
	public void fixMovesPinAndLocationButtonRecentres() throws Exception {
		Activity main = AppHost.launch();
		final SamMapView map = AppHost.mapOf(main);
		String name = main.getString(R.string.current_location);

		AppHost.fix(main, 13.7466, 100.5393);
		AppHost.run(500);
		List<Marker> pins = AppHost.pins(map, name);
		// Exactly one current-location pin: a fix moves the pin instead of adding another.
		assertEquals(1, pins.size());
		assertEquals(13.7466, pins.get(0).getLatLon().getLatitude(), 1e-6);

		AppHost.run(6000);
		AppHost.fix(main, 13.7563, 100.5018);
		AppHost.run(500);
		pins = AppHost.pins(map, name);
		assertEquals(1, pins.size());
		assertEquals(13.7563, pins.get(0).getLatLon().getLatitude(), 1e-6);
		assertEquals(100.5018, pins.get(0).getLatLon().getLongitude(), 1e-6);
		// its balloon shows the address the geocoder gave for the fix: the nearest place in stubs/server/data.json
		String balloon = AppHost.texts(pins.get(0).getPopupView()).toString();
		assertTrue(balloon, balloon.contains("8 Si Ayutthaya Rd, Ratchathewi, Bangkok"));

		// Moved away first so that the recentring below shows up as a change back to the last fix.
		map.setCenter(13.70, 100.60);
		main.findViewById(R.id.current_location_button).performClick();
		// The tolerance of 1e-4 degrees is about 11 m of latitude. The wait allows the move to
		// take time.
		assertTrue(AppHost.runUntil(() -> Math.abs(map.getCenter().getLatitude() - 13.7563) < 1e-4
				&& Math.abs(map.getCenter().getLongitude() - 100.5018) < 1e-4, 10000));
	}

	/** A device with a compass and no GPS, its location off: the app listens to the network location, and closing it releases the compass. */
	@Test
	public void deviceWithoutGpsWithCompass() throws Exception {
		LocationManager device = (LocationManager) AppHost.context().getSystemService(Context.LOCATION_SERVICE);
		// With GPS removed and passive and network disabled, the network provider is the only one
		// left, and it is off.
		shadowOf(device).removeProvider(LocationManager.GPS_PROVIDER);
		shadowOf(device).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false); // location is off
		SensorManager sensors = (SensorManager) AppHost.context().getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION stands in as the compass. Exactly one listener is expected on it below.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Activity main = AppHost.launch();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// A listener is registered even though the network provider is disabled.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// Closing must unregister the sensor listener, leaving none.
		AppHost.close(main);
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}
}

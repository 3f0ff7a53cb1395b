package com.torrovan.sam.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.torrovan.groupmap.sipa.R;
import com.torrovan.sam.engine.SamMapView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The host of the app's map layout: its tile view and the current-location move. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapActivityTest {

	@Test
	public void initMapRegistersTheTileViewAndBackToLocationCentresOnTheLastFix() {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		View root = LayoutInflater.from(activity).inflate(R.layout.map, null);
		activity.setContentView(root);
		SamMapView map = (SamMapView) root.findViewById(R.id.map);

		map.initMap();
		assertSame(map.getTileView(), activity.getMapView());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.7563);
		fix.setLongitude(100.5018);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		activity.getMapViewTrackingUtilities().backToLocationImpl();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals(13.7563, activity.getMapView().getLatitude(), 1e-6);
		assertEquals(100.5018, activity.getMapView().getLongitude(), 1e-6);
	}
}

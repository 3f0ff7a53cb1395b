package com.torrovan.sam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torrovan.sam.R;

import net.osmand.Location;

/**
 * Actions the map view offers its host.
 */
public class MapActivityActions {

	private final MapActivity mapActivity;

	public MapActivityActions(MapActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	/**
	 * For accessibility users: tells the last known location in a dialog whose OK button moves
	 * the map there. With no location known the map is asked to go back to the location at once.
	 */
	public void whereAmIDialog() {
		Location location = mapActivity.getMyApplication().getLocationProvider().getLastKnownLocation();
		// backToLocationImpl starts location updates when no location is known, so a later request
		// can succeed.
		if (location == null) {
			mapActivity.getMapViewTrackingUtilities().backToLocationImpl();
			return;
		}
		// The message gives the coordinates through the point_on_map string; Cancel only closes
		// the dialog.
		new AlertDialog.Builder(mapActivity)
				.setMessage(mapActivity.getString(R.string.point_on_map, location.getLatitude(), location.getLongitude()))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The location is read again on OK, so the map goes to the newest fix,
						// which may differ from the one shown.
						mapActivity.getMapViewTrackingUtilities().backToLocationImpl();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}

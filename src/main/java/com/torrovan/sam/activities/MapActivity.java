package com.torrovan.sam.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torrovan.sam.SamApplication;
import com.torrovan.sam.engine.SamMapView;
import com.torrovan.sam.views.SamMapTileView;

/**
 * Base of every screen that holds a SamMapView. It sets no content view: the host inflates its
 * layout and registers the map view with setMapView (SamMapView.initMap does so too).
 */
public class MapActivity extends SherlockFragmentActivity {

	private SamMapView mapView;
	/**
	 * Shared by every instance in the process, so a new activity can answer getMapView before its
	 * own map view exists.
	 */
	private static SamMapView lastMapView;
	private MapActivityActions mapActions;
	private MapActivityLayers mapLayers;
	private MapViewTrackingUtilities mapViewTrackingUtilities;
	/**
	 * Records whether updates were turned on here, so onResume and onPause touch them only in that
	 * case.
	 */
	private boolean defaultGPSEnabled = false;

	public MapActivity() {
	}

	/** Registers the map view; registering the same view again changes nothing. */
	public void setMapView(SamMapView mapView) {
		this.mapView = mapView;
		lastMapView = mapView;
	}

	/**
	 * The registered map view's tile view. Before this activity registers one (its map fragment makes its
	 * view after onCreate), the last one registered in the process; null if none was.
	 */
	public SamMapTileView getMapView() {
		SamMapView view = mapView != null ? mapView : lastMapView;
		return view == null ? null : view.getTileView();
	}

	public SamApplication getMyApplication() {
		return SamApplication.getInstance(this);
	}

	/**
	 * Created on first use; each of these getters then returns the same object for this activity.
	 */
	public MapActivityActions getMapActions() {
		if (mapActions == null) {
			mapActions = new MapActivityActions(this);
		}
		return mapActions;
	}

	public MapActivityLayers getMapLayers() {
		if (mapLayers == null) {
			mapLayers = new MapActivityLayers(this);
		}
		return mapLayers;
	}

	public MapViewTrackingUtilities getMapViewTrackingUtilities() {
		if (mapViewTrackingUtilities == null) {
			mapViewTrackingUtilities = new MapViewTrackingUtilities(this);
		}
		return mapViewTrackingUtilities;
	}

	/**
	 * Starts or stops the engine's location updates; while on they pause with the activity and
	 * resume with it.
	 */
	public void enableDefaultGPS(boolean enable) {
		defaultGPSEnabled = enable;
		if (enable) {
			// Takes effect at once, not only at the next onResume.
			getMyApplication().getLocationProvider().resumeAllUpdates();
		} else {
			getMyApplication().getLocationProvider().pauseAllUpdates();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (defaultGPSEnabled) {
			getMyApplication().getLocationProvider().resumeAllUpdates();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (defaultGPSEnabled) {
			getMyApplication().getLocationProvider().pauseAllUpdates();
		}
	}
}

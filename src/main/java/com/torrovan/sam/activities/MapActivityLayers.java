package com.torrovan.sam.activities;

import com.torrovan.sam.SamSettings;
import com.torrovan.sam.views.BalloonLocationLayer;
import com.torrovan.sam.views.MapTileLayer;
import com.torrovan.sam.views.SamMapTileView;
import com.torrovan.sam.views.TrafficDetailLayer;

import net.osmand.map.ITileSource;
import net.osmand.util.Algorithms;

/**
 * Creates the engine's own layers on a map view and keeps its main tile layer on the chosen map
 * source.
 */
public class MapActivityLayers {

	/** TrafficDetailLayer answers taps from this zoom on. */
	private static final int TRAFFIC_DETAIL_ZOOM = 14;

	private final MapActivity activity;
	private SamMapTileView mapView;

	private MapTileLayer mapTileLayer;
	private PointLocationLayer locationLayer;
	private ContextMenuLayer contextMenuLayer;
	private TrafficDetailLayer trafficDetailLayer;
	private BalloonLocationLayer balloonLocationLayer;

	public MapActivityLayers(MapActivity activity) {
		this.activity = activity;
	}

	/**
	 * Adds the main tile layer (z 0), the location layer, the long-press popup, the traffic
	 * detail layer and the balloon placer, once per map view.
	 */
	public void createLayers(SamMapTileView mapView) {
		// A repeated call with the same view adds nothing; a different view gets new layers, and
		// the getters then return those.
		if (this.mapView == mapView) {
			return;
		}
		this.mapView = mapView;

		mapTileLayer = new MapTileLayer(true);
		// Layers get rising order values in this sequence: tiles 0, location 5, popup 6, traffic
		// 7, balloon 8.
		mapView.addLayer(mapTileLayer, 0.0f);

		locationLayer = new PointLocationLayer(activity);
		mapView.addLayer(locationLayer, 5.0f);

		contextMenuLayer = new ContextMenuLayer(activity);
		mapView.addLayer(contextMenuLayer, 6.0f);

		trafficDetailLayer = new TrafficDetailLayer(activity, TRAFFIC_DETAIL_ZOOM);
		mapView.addLayer(trafficDetailLayer, 7.0f);

		balloonLocationLayer = new BalloonLocationLayer();
		mapView.addLayer(balloonLocationLayer, 8.0f);
	}

	/** Puts the main layer on the source saved in MAP_TILE_SOURCES, when one is saved. */
	public void updateLayers(SamMapTileView mapView) {
		SamSettings settings = activity.getMyApplication().getSettings();
		String source = settings.MAP_TILE_SOURCES.get();
		// An empty name, the default of MAP_TILE_SOURCES, means none is saved; the map is then
		// only redrawn.
		if (source != null && source.length() > 0) {
			updateMapSource(mapView, settings.MAP_TILE_SOURCES);
		} else {
			mapView.refreshMap();
		}
	}

	/** Sets the source named by the preference on the main layer and redraws. */
	public void updateMapSource(SamMapTileView mapView, SamSettings.SamPreference<String> mapSourcePreference) {
		ITileSource newSource = activity.getMyApplication().getSettings()
				.getTileSourceByName(mapSourcePreference.get(), true);
		// Before createLayers there is no tile layer, and only a redraw happens. The source is set
		// only when it differs; an unknown name gives null, which is set as well.
		if (mapTileLayer != null && !Algorithms.objectEquals(newSource, mapTileLayer.getMap())) {
			mapTileLayer.setMap(newSource);
		}
		// Redraws even when the source stayed the same.
		mapView.refreshMap();
	}

	public PointLocationLayer getLocationLayer() {
		return locationLayer;
	}

	public ContextMenuLayer getContextMenuLayer() {
		return contextMenuLayer;
	}

	public TrafficDetailLayer getTrafficDetailLayer() {
		return trafficDetailLayer;
	}
}

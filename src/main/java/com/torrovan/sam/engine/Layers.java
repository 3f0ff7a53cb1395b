/*
 * Builds the tile source templates the map can draw and registers them with TileSourceManager.
 * initSourceMap turns the nested layer configuration from Configs into templates, or uses four
 * built-in sources when there is none, and keeps the list for getMapSourceList. Separate getters
 * build templates for the expressway, traffic and custom layers from Configs, and each returns
 * null when its layer is not configured. getMapSchema turns a request type string into the scheme
 * every template is given. setMapOverlay adds a source chosen by settings to the map view as a new
 * layer.
 */
package com.torrovan.sam.engine;

import com.torrovan.sam.SamApplication;
import com.torrovan.sam.activities.MapActivity;
import com.torrovan.sam.enums.MapType;
import com.torrovan.sam.views.MapTileLayer;
import com.torrovan.sam.views.SamMapTileView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.osmand.map.ITileSource;
import net.osmand.map.TileSourceManager;
import net.osmand.map.TileSourceManager.TileSourceTemplate;
import net.osmand.util.Algorithms;

class Layers {
	/**
	 * Shared object returned by getInstance; the constructor also assigns it, so each new Layers
	 * replaces it.
	 */
	private static Layers instance = null;
	/**
	 * Expiry for templates built from configuration and custom layers; the traffic and overlay
	 * sources set their own shorter values.
	 */
	private final int mapExpirationTimeMinutes = 10000;
	private MapActivity activity;
	private SamMapTileView mapView;
	private List<TileSourceTemplate> mapSourceList;

	public Layers(MapActivity activity, SamMapTileView mapView){
		this.mapView = mapView;
		this.activity = activity;
		instance = this;
	}

	/**
	 * Double-checked creation under the class lock; once an instance exists, the arguments are
	 * ignored and the existing object is returned with its original activity and map view.
	 */
	public static Layers getInstance(MapActivity activity, SamMapTileView mapView){
		if(instance == null){
			synchronized (Layers.class) {
				if(instance == null){
					instance = new Layers(activity, mapView);
				}
			}
		}
		return instance;
	}

	/**
	 * Fills mapSourceList and registers it with TileSourceManager; call this before
	 * getMapSourceList. Only a null result from the configuration triggers the built-in fallback,
	 * so an empty list is registered as it is.
	 */
	public void initSourceMap() {
		mapSourceList = getTileConfigSourceList();
		if(mapSourceList != null){
			TileSourceManager.setSourceTemplates(mapSourceList);
		}else{
			// Built-in fallback, added and registered in this order.
			mapSourceList = new ArrayList<>();
			mapSourceList.add(getEcartMapSource());
			mapSourceList.add(getGoogleStandardMapSource());
			mapSourceList.add(getTestWMSEcart());
			mapSourceList.add(getTestWMSTraffic());
			TileSourceManager.setSourceTemplates(mapSourceList);
		}
	}

	public void setMapOverlay(MapType mapType){
		MapTileLayer layer = new MapTileLayer(false);
		// The settings lookup must return a TileSourceTemplate, because the result is cast to one
		// to set a one-minute expiry.
		ITileSource mapSource = SamApplication.getInstance().getSettings()
				.getTileSourceByName(mapType.name(), false);
		((TileSourceTemplate) mapSource).setExpirationTimeMinutes(1);
		if (!Algorithms.objectEquals(mapSource, layer)) {
			mapView.addLayer(layer, 0.6f);
			layer.setMap(mapSource);
			mapView.refreshMap();
		}
	}

	private TileSourceTemplate getEcartMapSource(){
		return new TileSourceTemplate(MapType.Torrovan, 
		"http://tiles.mapvendor.example/proxy/proxyLayer.php?s=3&url=Basemap2013/BasemapEN/?z={0}&x={1}&y={2}", ".png",
		22, 1, 256, 32, 18000, "tms");
	}

	private TileSourceTemplate getGoogleStandardMapSource(){ 
		return new TileSourceTemplate(MapType.GoogleSatellite, 
		"http://mt.google.com/vt/lyrs=y&z={0}&x={1}&y={2}&hl=th", ".png",
		18, 5, 256, 8, 18000, "xyz");
	}

	private TileSourceTemplate getTestWMSEcart(){
		return new TileSourceTemplate(MapType.TorrovanWMS,
		"http://tiles.mapvendor.example/proxy/?", 
		"Hobbit:BKK_CCM", 
		"image/png"
		, 20, 10, 256, 8, 18000, "xyz", null);
	}

	private TileSourceTemplate getTestWMSTraffic(){
		return new TileSourceTemplate("EcartWMSTraffic",
				"http://tiles.mapvendor.example/proxy/?",
				"Traffic",
				"image/png"
				, 20, 10, 256, 8, 18000, "xyz", null);
	}
	
	/**
	 * Walks the configuration nested as map name, then type, then language, down to a list of
	 * layers. It makes one template per layer, named by the three keys joined by spaces, so keys
	 * A, B and C give "A B C". Any exception, such as an unexpected value type in the nesting, is
	 * printed, and the templates built so far are returned.
	 */
	private List<TileSourceTemplate> getTileConfigSourceList(){
		List<TileSourceTemplate> layerConfigList = new ArrayList<TileSourceTemplate>();
		HashMap<String, HashMap<String, HashMap<String, ArrayList<LayerModel>>>> layerHash = Configs.getInstance().getFixLayersHash();
		// Returning null rather than an empty list is what makes initSourceMap fall back to the
		// built-in sources.
		if(layerHash == null || layerHash.size() == 0) return  null;
		try {
			Iterator<?> itMap = layerHash.entrySet().iterator();
			while (itMap.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry enMap = (Map.Entry) itMap.next();
				String keyMapName = (String) enMap.getKey();
				Object valueMap = enMap.getValue();

				// Layers Hash Type
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Iterator itType = ((HashMap) valueMap).entrySet().iterator();
				while (itType.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry enType = (Map.Entry) itType.next();
					String keyType = (String) enType.getKey();
					Object valueType = enType.getValue();

					// Layers Hash Language
					@SuppressWarnings({ "unchecked", "rawtypes" })
					Iterator itLang = ((HashMap) valueType).entrySet().iterator();
					while (itLang.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry enLang = (Map.Entry) itLang.next();
						String keyLang = (String) enLang.getKey();
						@SuppressWarnings("unchecked")
						ArrayList<LayerModel> layerList = (ArrayList<LayerModel>) enLang.getValue();

						// Every template from one list gets the list's highest maxZoom, never less
						// than 18: layers with 16 and 20 both get 20, and layers with 12 and 14
						// both get 18.
						int maxZoom = 18;
						for (LayerModel layer : layerList) {
							maxZoom = Math.max(maxZoom, layer.maxZoom);
						}

						for (LayerModel layer : layerList) {
							TileSourceTemplate template = new TileSourceTemplate(
									keyMapName + " " + keyType + " " + keyLang, layer.URL, 
									layer.format, maxZoom, layer.minZoom, 256, 8, 18000, getMapSchema(layer.requestType));
							template.setZIndex(layer.zIndex);
							template.setEnable(layer.enable);
							template.setShow(layer.show);
							template.setTransparent(layer.transparent);
							template.setExpirationTimeMinutes(mapExpirationTimeMinutes);
							layerConfigList.add(template);
						}

					}
				}

			}
		} catch (Exception e) {
			System.out.println("[ERROR]getTileConfigSourceList>>" + e.getMessage());
		}

		return layerConfigList;
	}
	
	public TileSourceTemplate getExpresswaySource(Locale local) {
		LayerModel expressway;
		// Picks the Thai layer when the upper-cased locale text contains TH, e.g. th_TH or en_TH.
		// It picks the English one for en_US or a null locale.
		if(local != null && local.toString().toUpperCase().contains("TH")){
			expressway = Configs.getInstance().getLayerExpresswayTH();
		}else{
			expressway = Configs.getInstance().getLayerExpresswayEN();
		}
		
		TileSourceTemplate template = null;
		if (expressway != null) {
			template = new TileSourceTemplate(expressway.title, 
					expressway.URL, expressway.format, 
					expressway.maxZoom, expressway.minZoom, 256, 8, 18000, getMapSchema(expressway.requestType));
		}
		return template;
	}

	/**
	 * The template's minimum zoom is the larger of the layer's and the configured traffic zoom,
	 * e.g. 10 and 12 give 12. Its three-minute expiry is shorter than that of the configured
	 * layers.
	 */
	public TileSourceTemplate getTrafficGoogleSource() {
		LayerModel trafficGoogle = Configs.getInstance().getLayerTrafficGoogle();
		int zoomEnableTraffic = Configs.getInstance().getZoomEnableTraffic();
		
		TileSourceTemplate template = null;
		if (trafficGoogle != null) {
			template = new TileSourceTemplate(trafficGoogle.title,
					trafficGoogle.URL, trafficGoogle.format,
					trafficGoogle.maxZoom,
					trafficGoogle.minZoom > zoomEnableTraffic ? trafficGoogle.minZoom : zoomEnableTraffic, 
					256, 8, 18000, getMapSchema(trafficGoogle.requestType));
			
			template.setExpirationTimeMinutes(3);
		}
		return template;
	}
	
	/**
	 * Same zoom rule and expiry as getTrafficGoogleSource, but it uses the constructor that takes
	 * a layer name, here fixed as Traffic, plus a trailing empty string.
	 */
	public TileSourceTemplate getTraffic1681Source() {
		LayerModel traffic1681 = Configs.getInstance().getLayerTraffic();
		int zoomEnableTraffic = Configs.getInstance().getZoomEnableTraffic();
		
		TileSourceTemplate template = null;
		if (traffic1681 != null) {
			template = new TileSourceTemplate(traffic1681.title,
					traffic1681.URL, "Traffic", traffic1681.format,
					traffic1681.maxZoom, 
					traffic1681.minZoom > zoomEnableTraffic ? traffic1681.minZoom : zoomEnableTraffic, 
					256, 8, 18000, getMapSchema(traffic1681.requestType), "");
			
			template.setExpirationTimeMinutes(3);
		}
		return template;
	}

	/**
	 * Identical to getTraffic1681Source except that it reads the BW traffic layer from Configs.
	 */
	public TileSourceTemplate getTraffic1681BWSource() {
		LayerModel traffic1681BW = Configs.getInstance().getLayerTrafficBW();
		int zoomEnableTraffic = Configs.getInstance().getZoomEnableTraffic();
		
		TileSourceTemplate template = null;
		if (traffic1681BW != null) {
			template = new TileSourceTemplate(traffic1681BW.title,
					traffic1681BW.URL, "Traffic", traffic1681BW.format,
					traffic1681BW.maxZoom, 
					traffic1681BW.minZoom > zoomEnableTraffic ? traffic1681BW.minZoom : zoomEnableTraffic, 
					256, 8, 18000, getMapSchema(traffic1681BW.requestType), "");
			
			template.setExpirationTimeMinutes(3);
		}
		return template;
	}
	
	/**
	 * Groups one template per custom layer under its title, in the key order of the HashMap from
	 * Configs. Layers whose request type contains WMS use the constructor that also takes the
	 * layer name. Every layer's requestType must be non-null, because it is upper-cased here and
	 * in getMapSchema.
	 */
	public HashMap<String, ArrayList<TileSourceTemplate>> getCustomLayerSources() {
		HashMap<String, ArrayList<LayerModel>> customLayers = Configs.getInstance().getCustomLayers();
		if(customLayers != null){
			HashMap<String, ArrayList<TileSourceTemplate>> map = new LinkedHashMap<>();
			for (String title : customLayers.keySet()) {
				ArrayList<TileSourceTemplate> templates = new ArrayList<>();
				for (LayerModel layer : customLayers.get(title)) {
					TileSourceTemplate template;
					if(layer.requestType.toUpperCase().contains("WMS")){
						template = new TileSourceTemplate(title,
								layer.URL, layer.layerName, layer.format, layer.maxZoom, layer.minZoom,
								256, 8, 18000, getMapSchema(layer.requestType), "");
						template.setZIndex(layer.zIndex);
						template.setEnable(layer.enable);
						template.setShow(layer.show);
						template.setTransparent(layer.transparent);
						template.setExpirationTimeMinutes(mapExpirationTimeMinutes);
					}else {
						template = new TileSourceTemplate(title,
								layer.URL,layer.format, layer.maxZoom, layer.minZoom,
								256, 8, 18000, getMapSchema(layer.requestType));
						template.setZIndex(layer.zIndex);
						template.setEnable(layer.enable);
						template.setShow(layer.show);
						template.setTransparent(layer.transparent);
						template.setExpirationTimeMinutes(mapExpirationTimeMinutes);
					}
					templates.add(template);
				}
				map.put(title, templates);
			}
			return map;
		}
		return null;
	}
	
	/**
	 * Checks the upper-cased type in the order XYZ, EC, TMS, WMS; only the TMS branch returns tms,
	 * and everything else gives xyz. The order matters: WMTS contains TMS and yields tms, while
	 * ECTMS hits the EC branch first and yields xyz. A null type throws NullPointerException.
	 */
	public String getMapSchema(String requestType){
		if(requestType.toUpperCase().contains("XYZ")){
			return "xyz";
		}else if (requestType.toUpperCase().contains("EC")){
			return "xyz";
		}else if(requestType.toUpperCase().contains("TMS")){
			return "tms";
		}else if(requestType.toUpperCase().contains("WMS")){
			return "xyz";
		}else{
			return "xyz";
		}
	}

	/**
	 * Null until initSourceMap has run.
	 */
	public List<TileSourceTemplate> getMapSourceList() {
		return this.mapSourceList;
	}
}

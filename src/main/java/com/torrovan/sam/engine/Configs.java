/*
 * Loads the map configuration from a server for one device and holds it in a single shared
 * instance. requestConfig makes a blocking GET with the device id appended and parses the JSON
 * reply into local variables. It assigns all fields only after every part has parsed, so a failure
 * leaves the previous values in place. Until the first successful request, the getters return the
 * field initializers: zooms 1, 18 and 15, empty name and language lists, and null for the layer
 * maps, the API map and every single layer. parseLayer and parseLayers build each LayerModel, and
 * keys() lets loops over a missing object run zero times.
 */
package com.torrovan.sam.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map configuration, requested for the device id from CONFIG_URL and kept for the getters.
 * The reply is one JSON object (every key optional; a missing layer gives null):
 * {"minZoom":int, "maxZoom":int, "defaultZoom":int, "defaultLatitude":double, "defaultLongitude":double,
 *  "defaultMap":index into maps, "defaultMapType":str, "zoomEnableTraffic":int, "zoomEnableFloorplan":int,
 *  "ui":{"enable","zoomControl","scale","floorplan","menuControl","menuMapSource","menuMapType": bool},
 *  "languages":["en","th_TH",...],
 *  "maps":[{"name":str, "icon":png url, "types":{type:{"EN":[layer,...], "TH":[...]}}}],
 *  "customLayers":{title:[layer,...]},
 *  "expresswayTH"|"expresswayEN"|"trafficGoogle"|"traffic"|"trafficBW"|"floor": layer,
 *  "dataAPIs":[{"title":str, "url":str, "enable":bool}]}
 * layer = {"title","url","layerName","format","requestType": str, "show","enable","transparent": bool,
 *  "minZoom","maxZoom","zIndex": int, "opacity": float, "mapAssociation":[index into maps,...]}
 */
public class Configs {
	/**
	 * The device id is URL-encoded as UTF-8 and appended after "id=".
	 */
	private static final String CONFIG_URL = "http://proxy.maps-service.example/getdata/config.php?id=";
	/**
	 * In milliseconds, used for both the connect and the read timeout, so each may wait up to 30
	 * s.
	 */
	private static final int HTTP_TIMEOUT = 30000;
	private static Configs instance = null;

	private int minZoom = 1;
	private int maxZoom = 18;
	private int defaultZoom = 15;
	private double defaultLattitude;
	private double defaultLongitude;
	private int defaultMaps;
	private String defaultMapsType = "";
	private int zoomEnableTraffic;
	private int zoomEnableFloorplan;
	private boolean uiEnable;
	private boolean zoomControl;
	private boolean scaleEnable;
	private boolean floorplan;
	private boolean menuControl;
	private boolean menuMapSource;
	private boolean menuMapType;
	private ArrayList<String> mapNameList = new ArrayList<String>();
	private ArrayList<Locale> mapLanguagesLocale = new ArrayList<Locale>();
	/**
	 * Map name, then type, then upper-cased language, to layers, held in LinkedHashMaps in the
	 * order keys() yields them.
	 */
	private HashMap<String, HashMap<String, HashMap<String, ArrayList<LayerModel>>>> fixLayersHash;
	/**
	 * Set back to null when a later reply has no "customLayers" object.
	 */
	private HashMap<String, ArrayList<LayerModel>> customLayers;
	/**
	 * Keyed by title, so of two APIs with the same title only the later one is kept.
	 */
	private HashMap<String, APIDataModel> dataAPIHash;
	/**
	 * Holds only maps whose icon downloaded and decoded.
	 */
	private Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	private LayerModel layerExpresswayTH;
	private LayerModel layerExpresswayEN;
	private LayerModel layerTrafficGoogle;
	private LayerModel layerTraffic;
	private LayerModel layerTrafficBW;
	private LayerModel layerFloor;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Configs getInstance() {
		if (instance == null) {
			instance = new Configs();
		}
		return instance;
	}

	/**
	 * Blocking: requests the configuration for the device and keeps it. Returns false, keeping the
	 * values held before, on any failure (network, HTTP status, JSON).
	 */
	public boolean requestConfig(Context context, String deviceId) {
		try {
			// Runs on the calling thread; any network or parse exception falls through to the
			// catch below.
			JSONObject json = new JSONObject(request(CONFIG_URL + URLEncoder.encode(deviceId, "UTF-8")));

			JSONObject ui = json.optJSONObject("ui");
			if (ui == null) {
				// An empty object makes every ui flag below fall back to its default.
				ui = new JSONObject();
			}
			ArrayList<Locale> locales = new ArrayList<Locale>();
			JSONArray languages = json.optJSONArray("languages");
			for (int i = 0; languages != null && i < languages.length(); i++) {
				// "th_TH" splits into "th" and "TH" and gives Locale("th", "TH"); "en" gives
				// Locale("en"); parts after the second are ignored.
				String[] parts = languages.getString(i).split("_");
				locales.add(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
			}

			ArrayList<String> names = new ArrayList<String>();
			HashMap<String, HashMap<String, HashMap<String, ArrayList<LayerModel>>>> fixLayers =
					new LinkedHashMap<String, HashMap<String, HashMap<String, ArrayList<LayerModel>>>>();
			Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
			JSONArray maps = json.optJSONArray("maps");
			for (int i = 0; maps != null && i < maps.length(); i++) {
				JSONObject map = maps.getJSONObject(i);
				// getString throws when "name" is missing, which fails the whole request.
				String name = map.getString("name");
				names.add(name);
				HashMap<String, HashMap<String, ArrayList<LayerModel>>> types =
						new LinkedHashMap<String, HashMap<String, ArrayList<LayerModel>>>();
				JSONObject typesJson = map.optJSONObject("types");
				for (Iterator<String> t = keys(typesJson); t.hasNext();) {
					String type = t.next();
					JSONObject langsJson = typesJson.getJSONObject(type);
					HashMap<String, ArrayList<LayerModel>> langs = new LinkedHashMap<String, ArrayList<LayerModel>>();
					for (Iterator<String> l = keys(langsJson); l.hasNext();) {
						String lang = l.next();
						// Upper-casing with Locale.US puts "en" and "EN" under the same key "EN",
						// where the later one overwrites the earlier.
						langs.put(lang.toUpperCase(Locale.US), parseLayers(langsJson.getJSONArray(lang)));
					}
					types.put(type, langs);
				}
				fixLayers.put(name, types);
				if (map.has("icon")) {
					// Downloaded during the request; a network error here fails the whole request,
					// while data that does not decode gives null and is skipped.
					Bitmap icon = BitmapFactory.decodeStream(new URL(map.getString("icon")).openStream());
					if (icon != null) {
						icons.put(name, icon);
					}
				}
			}

			HashMap<String, ArrayList<LayerModel>> custom = null;
			JSONObject customJson = json.optJSONObject("customLayers");
			if (customJson != null) {
				custom = new LinkedHashMap<String, ArrayList<LayerModel>>();
				for (Iterator<String> c = keys(customJson); c.hasNext();) {
					String title = c.next();
					custom.put(title, parseLayers(customJson.getJSONArray(title)));
				}
			}

			HashMap<String, APIDataModel> apis = new HashMap<String, APIDataModel>();
			JSONArray apisJson = json.optJSONArray("dataAPIs");
			for (int i = 0; apisJson != null && i < apisJson.length(); i++) {
				JSONObject apiJson = apisJson.getJSONObject(i);
				APIDataModel api = new APIDataModel();
				api.title = apiJson.getString("title");
				api.URL = apiJson.getString("url");
				// An API without "enable" counts as enabled.
				api.isEnable = apiJson.optBoolean("enable", true);
				apis.put(api.title, api);
			}

			// A missing key gives null from optJSONObject, and parseLayer returns null for it.
			LayerModel expresswayTH = parseLayer(json.optJSONObject("expresswayTH"));
			LayerModel expresswayEN = parseLayer(json.optJSONObject("expresswayEN"));
			LayerModel trafficGoogle = parseLayer(json.optJSONObject("trafficGoogle"));
			LayerModel traffic = parseLayer(json.optJSONObject("traffic"));
			LayerModel trafficBW = parseLayer(json.optJSONObject("trafficBW"));
			LayerModel floor = parseLayer(json.optJSONObject("floor"));

			// Everything parsed: only now are the held values replaced.
			minZoom = json.optInt("minZoom", 1);
			// A key missing from the reply resets the field to this default rather than keeping
			// the earlier value.
			maxZoom = json.optInt("maxZoom", 18);
			defaultZoom = json.optInt("defaultZoom", 15);
			// Missing coordinates become 0.
			defaultLattitude = json.optDouble("defaultLatitude", 0);
			defaultLongitude = json.optDouble("defaultLongitude", 0);
			defaultMaps = json.optInt("defaultMap", 0);
			defaultMapsType = json.optString("defaultMapType", "");
			zoomEnableTraffic = json.optInt("zoomEnableTraffic", 0);
			zoomEnableFloorplan = json.optInt("zoomEnableFloorplan", 0);
			// Each ui flag defaults to true except floorplan, which defaults to false.
			uiEnable = ui.optBoolean("enable", true);
			zoomControl = ui.optBoolean("zoomControl", true);
			scaleEnable = ui.optBoolean("scale", true);
			floorplan = ui.optBoolean("floorplan", false);
			menuControl = ui.optBoolean("menuControl", true);
			menuMapSource = ui.optBoolean("menuMapSource", true);
			menuMapType = ui.optBoolean("menuMapType", true);
			mapLanguagesLocale = locales;
			mapNameList = names;
			fixLayersHash = fixLayers;
			iconMap = icons;
			customLayers = custom;
			dataAPIHash = apis;
			layerExpresswayTH = expresswayTH;
			layerExpresswayEN = expresswayEN;
			layerTrafficGoogle = trafficGoogle;
			layerTraffic = traffic;
			layerTrafficBW = trafficBW;
			layerFloor = floor;
			return true;
		} catch (Exception e) {
			// Only the message is printed; the caller sees just false.
			System.out.println("[ERROR] requestConfig>" + e.getMessage());
			return false;
		}
	}

	private static String request(String url) throws Exception {
		HttpURLConnection urlConn = (HttpURLConnection) new URL(url).openConnection();
		urlConn.setRequestMethod("GET");
		urlConn.setUseCaches(false);
		urlConn.setConnectTimeout(HTTP_TIMEOUT);
		urlConn.setReadTimeout(HTTP_TIMEOUT);
		try {
			// A status of 400 or more makes getInputStream throw.
			InputStream is = urlConn.getInputStream();
			// readLine drops the line breaks, so the reply is joined into one string before JSON
			// parsing.
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();
			return result.toString();
		} finally {
			// Runs after both success and an exception.
			urlConn.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private static Iterator<String> keys(JSONObject json) {
		// A null object yields an empty iterator, so loops over a missing "types" or
		// "customLayers" object run zero times.
		return json == null ? new ArrayList<String>().iterator() : (Iterator<String>) json.keys();
	}

	private static ArrayList<LayerModel> parseLayers(JSONArray array) throws Exception {
		ArrayList<LayerModel> layers = new ArrayList<LayerModel>();
		// Each element must be a JSON object; getJSONObject throws otherwise and fails the
		// request.
		for (int i = 0; i < array.length(); i++) {
			layers.add(parseLayer(array.getJSONObject(i)));
		}
		return layers;
	}

	private static LayerModel parseLayer(JSONObject json) throws Exception {
		if (json == null) {
			return null;
		}
		LayerModel layer = new LayerModel();
		layer.title = json.optString("title", "");
		// "url" is the only required key; without it the layer and the whole request fail.
		layer.URL = json.getString("url");
		layer.layerName = json.optString("layerName", "");
		// Defaults apply per key: format ".png", request type "XYZ", shown and enabled, opaque,
		// zoom 1 to 18, z-index 0, opacity 1.
		layer.format = json.optString("format", ".png");
		layer.requestType = json.optString("requestType", "XYZ");
		layer.show = json.optBoolean("show", true);
		layer.enable = json.optBoolean("enable", true);
		layer.transparent = json.optBoolean("transparent", false);
		layer.minZoom = json.optInt("minZoom", 1);
		layer.maxZoom = json.optInt("maxZoom", 18);
		layer.zIndex = json.optInt("zIndex", 0);
		// The JSON number is read as a double and narrowed to float.
		layer.opacity = (float) json.optDouble("opacity", 1);
		layer.mapAssociation = new ArrayList<Integer>();
		JSONArray association = json.optJSONArray("mapAssociation");
		for (int i = 0; association != null && i < association.length(); i++) {
			// A non-numeric entry makes getInt throw, failing the request.
			layer.mapAssociation.add(association.getInt(i));
		}
		return layer;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public int getDefaultZoom() {
		return defaultZoom;
	}

	public double getDefaultLattitude() {
		return defaultLattitude;
	}

	public double getDefaultLongitude() {
		return defaultLongitude;
	}

	public int getDefaultMaps() {
		return defaultMaps;
	}

	public String getDefaultMapsType() {
		return defaultMapsType;
	}

	public int getZoomEnableTraffic() {
		return zoomEnableTraffic;
	}

	public int getZoomEnableFloorplan() {
		return zoomEnableFloorplan;
	}

	public boolean isUIEnable() {
		return uiEnable;
	}

	public boolean isZoomControl() {
		return zoomControl;
	}

	public boolean isScaleEnable() {
		return scaleEnable;
	}

	public boolean isFloorplan() {
		return floorplan;
	}

	public boolean isMenuControl() {
		return menuControl;
	}

	public boolean isMenuMapSource() {
		return menuMapSource;
	}

	public boolean isMenuMapType() {
		return menuMapType;
	}

	/**
	 * Returns the held list itself, so a change by the caller changes what later calls see.
	 */
	public ArrayList<String> getMapNameList() {
		return mapNameList;
	}

	public ArrayList<Locale> getMapLanguagesLocale() {
		return mapLanguagesLocale;
	}

	/**
	 * Null until the first successful request.
	 */
	public HashMap<String, HashMap<String, HashMap<String, ArrayList<LayerModel>>>> getFixLayersHash() {
		return fixLayersHash;
	}

	/**
	 * Null until a successful reply that contains "customLayers".
	 */
	public HashMap<String, ArrayList<LayerModel>> getCustomLayers() {
		return customLayers;
	}

	public HashMap<String, APIDataModel> getDataAPIHash() {
		return dataAPIHash;
	}

	public Map<String, Bitmap> getIconMap() {
		return iconMap;
	}

	public LayerModel getLayerExpresswayTH() {
		return layerExpresswayTH;
	}

	public LayerModel getLayerExpresswayEN() {
		return layerExpresswayEN;
	}

	public LayerModel getLayerTrafficGoogle() {
		return layerTrafficGoogle;
	}

	public LayerModel getLayerTraffic() {
		return layerTraffic;
	}

	public LayerModel getLayerTrafficBW() {
		return layerTrafficBW;
	}

	public LayerModel getLayerFloor() {
		return layerFloor;
	}
}

/*
 * Looks up place details and floor-plan buildings for the area shown in a MapActivity's map view,
 * using HTTP GET services, and turns the JSON replies into InfoPlace and Building models.
 * getInfoPlaceOnMap and getMallBuilding read the visible bounding box from the current
 * RotatedTileBox and build a request URL. They then run it through ServiceRequestTask, whose
 * background step calls HttpRequest.request, and wait on get() for the reply string. That string
 * goes to parseInfoPlace or parseMallBuilding. The list of enabled API titles is cached in a
 * static field by getMallBuilding and is only loaded while it is still null.
 */
package com.torrovan.sam.engine;

import android.os.AsyncTask;

import com.torrovan.sam.activities.MapActivity;
import com.torrovan.sam.engine.models.Building;
import com.torrovan.sam.engine.models.Floor;
import com.torrovan.sam.engine.models.InfoPlace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import net.osmand.data.RotatedTileBox;

import org.json.JSONArray;
import org.json.JSONObject;

public class SAMServiceAPI {

	/**
	 * Titles of enabled APIs, null until getMallBuilding loads them. It stays null while the
	 * config hash is null or empty, so the load is retried on the next call.
	 */
	private static ArrayList<String> avaliableAPIName;

	/**
	 * Gives null when the config hash is null or empty. Gives an empty list when entries exist but
	 * none has isEnable set; that empty list gets cached.
	 */
	private static ArrayList<String> getAvaliableAPIList() {

		ArrayList<String> result = new ArrayList<String>();

		HashMap<String, APIDataModel> APIHash = Configs.getInstance().getDataAPIHash();

		if (APIHash != null && APIHash.size() > 0) {

			for (APIDataModel api : APIHash.values()) {

				if (api.isEnable) {

					result.add(api.title);

				}

			}

			return result;

		}

		return null;

	}

	public static InfoPlace getInfoPlaceOnMap(MapActivity mActivity, float x, float y, String floor) {

		RotatedTileBox tileBox = mActivity.getMapView().getCurrentRotatedTileBox();
		// The bottom-left pixel (0, height) gives the minimum latitude and longitude, and the
		// top-right pixel (width, 0) gives the maximum. The bbox parameter is sent as
		// minLon,minLat,maxLon,maxLat.
		double minLat = tileBox.getLatFromPixel(0, mActivity.getMapView().getHeight());
		double minLon = tileBox.getLonFromPixel(0, mActivity.getMapView().getHeight());
		double maxLat = tileBox.getLatFromPixel(mActivity.getMapView().getWidth(), 0);
		double maxLon = tileBox.getLonFromPixel(mActivity.getMapView().getWidth(), 0);

		StringBuilder requestURL = new StringBuilder();

		requestURL.append("http://proxy.maps-service.example/getdata/info.php?");
		requestURL.append("id=&");
		requestURL.append("bbox=");

		requestURL.append(minLon).append(",");
		requestURL.append(minLat).append(",");

		requestURL.append(maxLon).append(",");
		requestURL.append(maxLat);

		requestURL.append("&width=");
		requestURL.append(mActivity.getMapView().getWidth());
		requestURL.append("&height=");
		requestURL.append(mActivity.getMapView().getHeight());

		requestURL.append("&x=");
		// Pixel coordinates are truncated to int, so an x of 12.9 is sent as 12.
		requestURL.append((int) x);
		requestURL.append("&y=");
		requestURL.append((int) y);

		// The floor parameter is left out entirely when floor is null.
		requestURL.append((floor != null ? "&floor=" + floor : ""));

		requestURL.append("&lang=").append(mActivity.getResources().getConfiguration().locale.getLanguage());

		String result = "";

		try {
			// get() blocks the calling thread until the background request finishes. If it is
			// interrupted or fails, result stays "", which parseInfoPlace cannot parse, so null is
			// returned.
			result = new ServiceRequestTask().execute(requestURL.toString()).get();
		} catch (InterruptedException e) {

			e.printStackTrace();
		} catch (ExecutionException e) {

			e.printStackTrace();
		}

		return parseInfoPlace(result);

	}

	/**
	 * Each section is read in its own try, so a missing key leaves only that section's fields
	 * unset. For example, if "house" has "number" but no "name", only the house number is set.
	 * Null is returned only when the text is not JSON or lacks an "info" object.
	 */
	public static InfoPlace parseInfoPlace(String json) {
		InfoPlace infoModel = new InfoPlace();
		try {
			JSONObject infoObj = new JSONObject(json).getJSONObject("info");

			try {
				JSONObject houseObj = infoObj.getJSONObject("house");
				infoModel.setHouseNo(houseObj.getString("number"));
				infoModel.setHouseName(houseObj.getString("name"));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
			try {
				JSONObject addressObj = infoObj.getJSONObject("address");
				infoModel.setAddrSubDistr(addressObj.getString("subDistrict"));
				infoModel.setAddrDistr(addressObj.getString("district"));
				infoModel.setAddrPovince(addressObj.getString("province"));
				infoModel.setAddrPostCode(addressObj.getString("postalCode"));

				// Built only after all four address parts were read, joined by single spaces.
				infoModel.setAddrConcat(infoModel.getAddrSubDistr() + " " + infoModel.getAddrDistr() + " "
						+ infoModel.getAddrPovince() + " " + infoModel.getAddrPostCode());
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			try {
				infoModel.setAreaPolice(infoObj.getString("areaPolice"));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			try {
				infoModel.setSeaLevel(infoObj.getString("seaLevel"));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			try {
				JSONObject poiBuidingObj = infoObj.getJSONObject("poi_inBuilding");
				infoModel.setPoiBuildingName(poiBuidingObj.getString("buildingName"));
				infoModel.setPoiName(poiBuidingObj.getString("poiName"));
				infoModel.setPoiBlock(poiBuidingObj.getString("block"));
				infoModel.setPoiZone(poiBuidingObj.getString("zone"));

			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			try {
				infoModel.setRoadName(infoObj.getString("road"));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

			try {
				infoModel.setRiverName(infoObj.getString("river"));
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}

		} catch (Exception ex) {
			System.out.println("[ERROR] parseInfoPlaceJSON" + ex.getMessage());
			infoModel = null;
		}
		return infoModel;
	}

	public static ArrayList<Building> getMallBuilding(MapActivity mActivity) {

		// The same string is used both to check the enabled titles and as the key into the config
		// hash.
		String apiName = "Floor Plan Name";
		ArrayList<Building> list = null;

		if (avaliableAPIName == null) {
			avaliableAPIName = getAvaliableAPIList();
		}

		// The result stays null when no API list could be loaded, or when this API is not among
		// the enabled titles.
		if (avaliableAPIName != null) {

			boolean isEnable = containAPIWithName(apiName);

			if (isEnable) {

				RotatedTileBox tileBox = mActivity.getMapView().getCurrentRotatedTileBox();

				double minLat = tileBox.getLatFromPixel(0, mActivity.getMapView().getHeight());
				double minLon = tileBox.getLonFromPixel(0, mActivity.getMapView().getHeight());
				double maxLat = tileBox.getLatFromPixel(mActivity.getMapView().getWidth(), 0);
				double maxLon = tileBox.getLonFromPixel(mActivity.getMapView().getWidth(), 0);

				APIDataModel apiToLoad = Configs.getInstance().getDataAPIHash().get(apiName);

				StringBuilder requestURL = new StringBuilder();
				requestURL.append(apiToLoad.URL);
				requestURL.append("?");
				requestURL.append("lat=").append(mActivity.getMapView().getLatitude()).append("&lng=")
						.append(mActivity.getMapView().getLongitude());
				// closed polygon around the visible map area
				requestURL.append("&b=");
				// Each point is written as longitude "X" latitude. The ring has five points, with
				// the first repeated at the end to close it. For example, minLon 100.5 and minLat
				// 13.7 give "100.5X13.7" as both the first and last point.
				requestURL.append(minLon).append("X").append(minLat).append(",");
				requestURL.append(maxLon).append("X").append(minLat).append(",");
				requestURL.append(maxLon).append("X").append(maxLat).append(",");
				requestURL.append(minLon).append("X").append(maxLat).append(",");
				requestURL.append(minLon).append("X").append(minLat);
				// The d, callback and _ parameters are the same fixed values on every call.
				requestURL.append("&d=10&callback=jsonCallback_0&_=1380794909300");


				String result = null;

				try {
					result = new ServiceRequestTask().execute(requestURL.toString()).get();
				} catch (InterruptedException e) {

					e.printStackTrace();
				} catch (ExecutionException e) {

					e.printStackTrace();
				}

				// result is still null if the wait was interrupted or failed, and
				// parseMallBuilding turns that into a null list.
				list = parseMallBuilding(result);

			}

		}

		return list;
	}

	private static ArrayList<Building> parseMallBuilding(String json) {

		ArrayList<Building> result = null;

		// Null or empty input gives null. Otherwise a list is returned, and it may be partial: if
		// a building lacks nameTH, nameEN, latitude or longitude, the outer catch stops the loop
		// but keeps the buildings already added.
		if (json != null && (!json.equalsIgnoreCase(""))) {

			result = new ArrayList<Building>();

			try {

				// The reply answers the request's callback=jsonCallback_0 as jsonCallback_0({...}):
				// only the object between the outer braces is parsed, so a plain JSON reply reads too.
				JSONObject obj = new JSONObject(json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1));
				JSONArray buildindArry = obj.getJSONArray("data");

				for (int i = 0; i < buildindArry.length(); i++) {
					JSONObject building = buildindArry.getJSONObject(i).getJSONObject("building");

					Building boifloorplan = new Building();

					boifloorplan.nameTH = building.getString("nameTH");
					boifloorplan.nameEN = building.getString("nameEN");
					boifloorplan.lattitude = building.getDouble("latitude");
					boifloorplan.longitude = building.getDouble("longitude");

					// groupMapID is optional; when it is absent, the field keeps its default.
					try {
						boifloorplan.groupmapID = building.getInt("groupMapID");
					} catch (Exception ex) {
					}

					// floorList stays null when "floors" is missing or is an empty array. A floor
					// entry whose fields cannot be read is still added, with those fields unset.
					ArrayList<Floor> floorList = null;
					try {
						JSONArray floorArry = building.getJSONArray("floors");

						for (int x = 0; x < floorArry.length(); x++) {
							Floor floor = new Floor();
							try {
								floor.floorName = floorArry.getJSONObject(x).getString("boiFloorName");

							} catch (Exception ex) {
							}

							try {
								floor.floorID = floorArry.getJSONObject(x).getString("boiFloorID");

							} catch (Exception ex) {
							}

							try {
								floor.floorLayerName = floorArry.getJSONObject(x).getString("boiFloorLayerName");

							} catch (Exception ex) {
							}

							if (floorList == null) {
								floorList = new ArrayList<Floor>();
							}

							floorList.add(floor);
						}

					} catch (Exception ex) {

					}

					boifloorplan.floorList = floorList;

					result.add(boifloorplan);

				}

			} catch (Exception ex) {
				System.out.println("[ERROR]parseMallBuilding>" + ex.getMessage());
			}

		}

		return result;
	}

	/**
	 * Requires avaliableAPIName to be non-null, since it is iterated directly. The match is exact
	 * and case-sensitive.
	 */
	private static boolean containAPIWithName(String name) {

		for (String nameStr : avaliableAPIName) {

			if (nameStr.equals(name)) {
				return true;
			}

		}

		return false;

	}

	private static class HttpRequest {

		/**
		 * In milliseconds, and applied only to connecting; no read timeout is set.
		 */
		private static final int HTTP_TIMEOUT = 3000;

		/**
		 * The flag is static, so calling useTimeout on any instance changes it for every request.
		 */
		private static boolean useTimeout = true;

		/**
		 * Holds the most recently opened connection and is overwritten by each request. disconnect
		 * acts on its argument, not on this field.
		 */
		public static HttpURLConnection connection;

		public void disconnect(HttpURLConnection connection) {
			if (connection != null) {
				connection.disconnect();
			}
		}

		public void useTimeout(boolean use) {
			useTimeout = use;
		}

		/**
		 * Lines are appended without separators, so a multi-line body becomes one string. Any
		 * exception, such as an error status that makes getInputStream throw, returns whatever was
		 * read so far, or "" if nothing was read.
		 */
		public static String request(String url) {

			StringBuilder result = new StringBuilder();

			try {
				URL myURL = new URL(url);

				HttpURLConnection urlConn = (HttpURLConnection) myURL.openConnection();

				urlConn.setRequestMethod("GET");

				urlConn.setUseCaches(false);
				if (useTimeout) {
					urlConn.setConnectTimeout(HTTP_TIMEOUT);
				}
				urlConn.connect();

				connection = urlConn;

				InputStream is = urlConn.getInputStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line;

				while (true) {

					line = br.readLine();

					if (line == null) {
						break;
					}

					result.append(line);
				}

				is.close();
				br.close();

			} catch (Exception ex) {

				System.out.println("[DEBUG] Disconnected >" + ex.getMessage());

				ex.printStackTrace();

			}

			return result.toString();

		}

	}

	private static class ServiceRequestTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {

			// The first parameter must be the URL as a String, otherwise the cast throws.
			String url = (String) params[0];

			return HttpRequest.request(url);

		}

	}

}

/*
 * Shows floor-plan map tiles over a SamMapTileView, plus a small menu with a building name and a
 * floor spinner placed beside the map. Each camera move goes to updatefloorplanLocation. When the
 * layer is on and the map is zoomed in far enough, it waits briefly, then getMallforFloorplan
 * queries the building service for the visible box on a worker thread. A response that differs
 * from the last one is parsed by updateFloorplan on the UI thread into Building objects, and the
 * menu is rebuilt from the first building. Picking a floor swaps in a tile template filtered by
 * that building and notifies the FloorplanListener. The map view must already sit inside a parent
 * ViewGroup when the widget is built, because the menu is added to that parent.
 */
package com.torrovan.sam.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrovan.sam.R;
import com.torrovan.sam.engine.models.Building;
import com.torrovan.sam.engine.models.Floor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.osmand.data.RotatedTileBox;
import net.osmand.map.TileSourceManager;
import net.osmand.map.TileSourceManager.TileSourceTemplate;
import net.osmand.util.Algorithms;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for FloorplanLayerwidget
 * 
 */
public class FloorplanLayerWidget {

	/**
	 * This flag is static, so enableFloorplan on one widget turns the layer on or off for every
	 * instance's updatefloorplanLocation check.
	 */
	private static boolean isEnableFloorplan = false;
	private SamMapTileView mapView;
	private Activity activity;
	private TileSourceManager.TileSourceTemplate floorplanTileSource;
	/**
	 * getMallforFloorplan appends the center and bounding-box query string to this endpoint.
	 */
	private final String MALL_URL = "http://floorplan-dev.example/getdata/building.php";
	private MapTileLayer floorplanLayer;
	/**
	 * Base tile URL; a floor selection appends "filter=<building name>&" to it.
	 */
	private String domainURL = "http://floorplan.example/?";
	/**
	 * The lower zoom limit for lookups; setMinZoom can only raise it.
	 */
	private int minZoom = 18;// default
	private int maxZoom = 23;
	/**
	 * This value becomes the template's minimum zoom only when it exceeds minZoom; with the
	 * defaults 16 and 18, 18 is used.
	 */
	private int zoomEnableFloorPlan = 16;
	private Timer timer;
	private LinearLayout floorplanMenuLayout;
	/**
	 * Holds pixels once the constructor has multiplied it by scaleCoefficient.
	 */
	private int MENU_WIDTH = 100;
	private DisplayMetrics dm;
	private float scaleCoefficient = 1.0f;
	private boolean isEnableDefaultMenu = true;

	/**
	 * Last raw server response; an identical response is not parsed again, and resetting it to ""
	 * forces the next one through.
	 */
	private String floorplanresult = "";
	private ArrayList<Building> building;
	private ArrayAdapter adapter;
	/**
	 * nameEN of the building whose menu is shown; the menu is rebuilt only when the first
	 * building's name differs from this.
	 */
	private String mallNameSelected = "";
	private TextView mallNameTextView;
	private Spinner spinnerFloor;
	private Floor currentFloor;
	public FloorplanListener floorplanListener;

	/**
	 * Initail FloorplanLayerWidget by <code>SamMapTileView</code> and
	 * <code>Activity</code>
	 * 
	 * @param activity
	 *            <code>Acitvity</code> of using application.
	 * @param mMapView
	 *            <code>SamMapTileView</code> of using application.
	 */
	public FloorplanLayerWidget(Activity activity, SamMapTileView mMapView) {
		this.activity = activity;
		this.mapView = mMapView;

		dm = new DisplayMetrics();
		WindowManager wmgr = (WindowManager) mapView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wmgr.getDefaultDisplay().getMetrics(dm);
		scaleCoefficient = dm.density;
		// Pixels divided by density give dp, and 160 dp make an inch, so these are screen sizes in
		// inches. For example, 1080x1920 at density 3 gives 2.25 by 4.0, which does not pass 2.5,
		// so MENU_WIDTH becomes 300.
		float dpHeight = dm.heightPixels / (dm.density * 160);
		float dpWidth = dm.widthPixels / (dm.density * 160);
		float smallerW = Math.min(dpWidth, dpHeight);
		if (smallerW > 2.5) {
			scaleCoefficient *= 1.5;
		}
		// The compound assignment truncates back to int; at density 1.33 the width becomes 133.
		MENU_WIDTH *= scaleCoefficient;

		// Must run after MENU_WIDTH is scaled, because the menu layout params read it.
		initial();
	}

	public interface FloorplanListener {
		void onActive(Building buiding);

		void onDisActive();

		void onFloorSelected(Floor currentFloor);
	}

	public void setFloorplanListener(FloorplanListener floorplanListener) {
		this.floorplanListener = floorplanListener;
	}

	/**
	 * Initial floorplan layer and menu layout
	 * 
	 */
	private void initial() {
		// init layer
		floorplanTileSource = new TileSourceTemplate("Hobbit%3ABOI_1",
				domainURL, "Hobbit%3ABOI_1", "image/png", maxZoom,
				zoomEnableFloorPlan > minZoom ? zoomEnableFloorPlan : minZoom,
				256, 32, 18 * 1000, "xyz", null);
		floorplanTileSource.setExpirationTimeMinutes(10 * 1000);

		floorplanLayer = new MapTileLayer(false);
		// The template was just built, so it is non-null here, and the layer is added at 0.7
		// opacity and given the template.
		if (!Algorithms.objectEquals(floorplanTileSource, floorplanLayer)) {
			if (floorplanTileSource == null) {
				mapView.removeLayer(floorplanLayer);
			} else {
				mapView.addLayer(floorplanLayer, 0.7f);
			}
			floorplanLayer.setMap(floorplanTileSource);
		}

		// init layout
		RelativeLayout.LayoutParams paramsParent = new RelativeLayout.LayoutParams(
				MENU_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsParent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The parent must be a RelativeLayout holding the compass button for these rules to take
		// effect.
		paramsParent.addRule(RelativeLayout.BELOW, R.id.sam_compass_button);
		paramsParent.setMargins(0, 5, 0, 5);
		floorplanMenuLayout = new LinearLayout(activity);
		floorplanMenuLayout.setOrientation(LinearLayout.VERTICAL);
		floorplanMenuLayout.setLayoutParams(paramsParent);

		// A map view with no parent would throw here.
		ViewGroup samRelativeLayout = (ViewGroup) mapView.getParent();
		samRelativeLayout.addView(floorplanMenuLayout);

		floorplanMenuLayout.setVisibility(isEnableDefaultMenu() ? View.VISIBLE
				: View.INVISIBLE);
		mapView.addCameraChangeListener(new SamMapTileView.OnCameraChangeListener() {

			@Override
			public void OnCameraChanged(double lattitude, double longitude) {

				updatefloorplanLocation(lattitude, longitude);
			}
		});
	}

	/**
	 * update floorplan by latlon center screen
	 * 
	 * @param lat
	 *            <code>double</code> of location latitude.
	 * @param lon
	 *            <code>double</code> of location longitude.
	 */
	protected void updatefloorplanLocation(double lat, double lon) {

		// Lookups happen only while enabled and at or above minZoom, which is 18 by default.
		if (isEnableFloorplan && mapView.getZoom() >= minZoom) {
			try {
				// Cancelling the pending timer means that only the last camera change within 300
				// ms starts a lookup.
				if (timer != null) {
					timer.cancel();
				}

				timer = new Timer();
				// The posted runnable cancels the timer after its first run, so the 2-second
				// repeat normally never fires.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Runs on the UI thread, but it only builds a URL and starts a
								// thread.
								getMallforFloorplan();
								timer.cancel();
							}
						});
					}
				}, 300, 2 * 1000);
			} catch (Exception ex) {

			}
		} else {

			// When the layer is off or zoomed out, the menu and state are cleared so the next
			// valid lookup rebuilds, even for the same response.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The listener hears onDisActive only if a building menu was actually showing.
					if (floorplanMenuLayout.getChildCount() > 0
							&& floorplanListener != null) {
						floorplanListener.onDisActive();
					}
					floorplanMenuLayout.removeAllViews();
					floorplanresult = "";
					mallNameSelected = "";
				}
			});
		}
	}

	/**
	 * Expects {"data":[{"building":{...}}]}. Returns null for a null or empty message, and
	 * otherwise a list that may be empty.
	 */
	private ArrayList<Building> updateFloorplan(String floorplanMessage) {
		ArrayList<Building> tmpBuilding = null;

		if (floorplanMessage != null
				&& !floorplanMessage.equalsIgnoreCase("")) {
			tmpBuilding = new ArrayList<Building>();
			try {
				JSONObject jObject = new JSONObject(floorplanMessage);
				JSONArray buildingJsonArray = jObject.getJSONArray("data");

				// A building missing nameTH, nameEN, latitude or longitude throws to the outer
				// catch, which ends the loop; buildings parsed before it are kept.
				for (int i = 0; i < buildingJsonArray.length(); i++) {
					JSONObject j = buildingJsonArray.getJSONObject(i);
					j = j.getJSONObject("building");
					Building boifloorplan = new Building();
					boifloorplan.nameTH = j.getString("nameTH");
					boifloorplan.nameEN = j.getString("nameEN");
					boifloorplan.lattitude = j.getDouble("latitude");
					boifloorplan.longitude = j.getDouble("longitude");
					try {
						// groupMapID is optional and keeps its default when absent.
						boifloorplan.groupmapID = j.getInt("groupMapID");
					} catch (Exception e) {
					}
					// floorList stays null when "floors" is missing or empty; each floor's three
					// fields are optional.
					ArrayList<Floor> floorList = null;
					try {
						JSONArray floorJarr = j.getJSONArray("floors");
						for (int k = 0; k < floorJarr.length(); k++) {
							Floor floor = new Floor();
							try {
								floor.floorName = floorJarr.getJSONObject(k)
										.getString("boiFloorName");
							} catch (Exception e) {
							}
							try {
								floor.floorID = floorJarr.getJSONObject(k)
										.getString("boiFloorID");
							} catch (Exception e) {
							}

							try {
								floor.floorLayerName = floorJarr.getJSONObject(k)
										.getString("boiFloorLayerName");
							} catch (Exception e) {
							}
							if (floorList == null) {
								floorList = new ArrayList<Floor>();
							}
							floorList.add(floor);
						}
					} catch (Exception e) {
					}
					boifloorplan.floorList = floorList;

					tmpBuilding.add(boifloorplan);
				}

			} catch (Exception ex) {
				System.out.println("[ERROR]>" + ex.getMessage());
			}

			// Only the first building drives the menu, and it is rebuilt only when its nameEN
			// changes.
			if (tmpBuilding != null && tmpBuilding.size() > 0
					&& !mallNameSelected.equals(tmpBuilding.get(0).nameEN)) {
				mallNameSelected = tmpBuilding.get(0).nameEN;

				// #Spinner
				final ArrayList<String> namelist = new ArrayList<String>();
				if (tmpBuilding.get(0).floorList != null) {
					for (Floor floor : tmpBuilding.get(0).floorList) {
						namelist.add(floor.floorName);
					}
				}
				// For a building without floors, the menu is cleared and mallNameSelected reset,
				// but onDisActive is not sent.
				if (namelist == null || namelist.size() <= 0) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mallNameSelected = "";
							floorplanMenuLayout.removeAllViews();
						}
					});
					return tmpBuilding;
				} else {

					// The spinner is reused across buildings; only its adapter and listener are
					// replaced.
					if (spinnerFloor == null) {
						spinnerFloor = new Spinner(activity);
					}
					spinnerFloor
							.setLayoutParams(new ViewGroup.LayoutParams(
									MENU_WIDTH,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					adapter = new ArrayAdapter<String>(activity,
							android.R.layout.simple_spinner_item, namelist);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerFloor.setAdapter(adapter);
					// Captured so the listener reads this response's buildings, not a later one.
					final ArrayList<Building> list = tmpBuilding;
					spinnerFloor
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Becomes the template name; nameEN "Central Hall" with layer
									// "L2" gives "Central Hall_L2".
									String floorName = list.get(0).nameEN
											+ "_"
											+ list.get(0).floorList
													.get(position).floorLayerName;

									String floorLayerName = list.get(0).floorList
											.get(position).floorLayerName;
									String urlwithfilter = domainURL
											+ "filter="
											+ list.get(0).nameEN.replace(" ",
													"%20") + "&";
									// A new template is built only when the name or URL differs
									// from the current template.
									if (!floorplanTileSource.getName().equals(
											floorLayerName)
											|| !floorplanTileSource
													.getUrlTemplate().equals(
															urlwithfilter)) {

										floorplanTileSource = new TileSourceManager.TileSourceTemplate(
												floorName,
												urlwithfilter,
												floorLayerName,
												"image/png",
												maxZoom,
												zoomEnableFloorPlan > minZoom ? zoomEnableFloorPlan
														: minZoom, 256, 8,
												18 * 1000, "xyz", null);
										floorplanTileSource
												.setExpirationTimeMinutes(10 * 1000);

										// Swapping the layer's source and then refreshing redraws
										// the tiles; currentFloor and the listener update only in
										// this branch.
										floorplanLayer
												.setMap(floorplanTileSource);
										mapView.refreshMap();
										currentFloor = list.get(0).floorList
												.get(position);
										if (floorplanListener != null) {
											floorplanListener
													.onFloorSelected(currentFloor);
										}
									}

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}

							});
					// #TextView
					if (mallNameTextView == null) {
						mallNameTextView = new TextView(activity);
						mallNameTextView.setTextColor(Color.WHITE);
						mallNameTextView.setTypeface(null, Typeface.BOLD);
						mallNameTextView.setGravity(Gravity.CENTER);
						mallNameTextView
								.setTextSize(
										TypedValue.COMPLEX_UNIT_SP,
										10);
						mallNameTextView.setBackgroundColor(0xFF00080B);
					}
					// Devices whose language code contains "TH" get nameTH; all others get nameEN.
					String devicelang = activity.getResources()
							.getConfiguration().locale
							.getLanguage().toUpperCase();
					if (devicelang.contains("TH")) {
						mallNameTextView.setText(tmpBuilding.get(0).nameTH);
					} else {
						mallNameTextView.setText(tmpBuilding.get(0).nameEN);
					}
					if (mallNameTextView.getText().equals("")) {
						mallNameTextView.setText(tmpBuilding.get(0).nameEN);
					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The menu is cleared first so that name and spinner are added in that
							// order without duplicates.
							floorplanMenuLayout.removeAllViews();
							floorplanMenuLayout.addView(mallNameTextView);
							floorplanMenuLayout.addView(spinnerFloor);
						}
					});
				}
			} else if (tmpBuilding == null || tmpBuilding.size() < 1) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mallNameSelected = "";
						floorplanMenuLayout.removeAllViews();
						if (floorplanListener != null) {
							floorplanListener.onDisActive();
						}
					}
				});
			}
		} else {
			// A null or empty response also resets floorplanresult, so any later non-empty
			// response is parsed.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (floorplanListener != null) {
						floorplanListener.onDisActive();
					}
					floorplanresult = "";
					mallNameSelected = "";
					floorplanMenuLayout.removeAllViews();
				}
			});
		}
		return tmpBuilding;
	}

	/**
	 * Always returns null; the result arrives asynchronously through updateFloorplan.
	 */
	private String getMallforFloorplan() {

		double centerLat = mapView.getLatitude();
		double centerLon = mapView.getLongitude();

		RotatedTileBox tilebox = mapView.getCurrentRotatedTileBox();
		// The bottom-left pixel gives the minimum corner and the top-right pixel the maximum, as
		// on an unrotated map.
		double minLat = tilebox.getLatFromPixel(0, tilebox.getPixHeight());
		double minLon = tilebox.getLonFromPixel(0, tilebox.getPixHeight());
		double maxLat = tilebox.getLatFromPixel(tilebox.getPixWidth(), 0);
		double maxLon = tilebox.getLonFromPixel(tilebox.getPixWidth(), 0);

		// Produces "...building.php?lat=<c>&lng=<c>&bbox=minLon,minLat,maxLon,maxLat".
		final StringBuilder requesturl = new StringBuilder();
		requesturl.append(MALL_URL);
		requesturl.append("?");
		requesturl.append("lat=");
		requesturl.append(centerLat);
		requesturl.append("&lng=");
		requesturl.append(centerLon);
		requesturl.append("&bbox=");
		requesturl.append(minLon);
		requesturl.append(",");
		requesturl.append(minLat);
		requesturl.append(",");
		requesturl.append(maxLon);
		requesturl.append(",");
		requesturl.append(maxLat);

		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Blocking network call, kept off the UI thread; it yields "" on failure.
				String result = HttpUtils.getHttpUtilsSimple(requesturl
						.toString());

				// A failure after a successful lookup changes the result to "", which leads
				// updateFloorplan to clear the menu and send onDisActive.
				if (!floorplanresult.equalsIgnoreCase(result)) {
					floorplanresult = result;
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							building = updateFloorplan(floorplanresult);

							// onActive receives the first building each time a changed response
							// parses at least one.
							if (building != null && building.size() > 0
									&& floorplanListener != null) {
								floorplanListener.onActive(building.get(0));
							}
						}
					});

				}
			}
		};

		new Thread(run).start();
		return null;
	}

	/**
	 * Get Floorplan Tile Source Template this value.
	 * 
	 * @return <code>TileSourceTemplate</code> of floorplan Layer.
	 */
	public TileSourceTemplate getFloorplanTemplate() {
		return floorplanTileSource;
	}

	/**
	 * Enable the Floorplan Layer
	 * 
	 * @param isEnable
	 *            boolean value to enable or disable.
	 */
	public void enableFloorplan(boolean isEnable) {
		isEnableFloorplan = isEnable;
		if (isEnable) {

			// Removing before adding keeps the layer from being added twice.
			mapView.removeLayer(floorplanLayer);
			mapView.addLayer(floorplanLayer, 0.7f);
			// Looks up the current center right away rather than waiting for a camera move.
			updatefloorplanLocation(mapView.getLatitude(),
					mapView.getLongitude());
		} else {
			// Clearing floorplanresult and mallNameSelected makes re-enabling fetch and rebuild
			// afresh.
			mapView.removeLayer(floorplanLayer);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					floorplanMenuLayout.removeAllViews();
					floorplanresult = "";
					mallNameSelected = "";
				}
			});
		}

		mapView.refreshMap();
	}

	/**
	 * Get Floorplan Min Zoom this value.
	 * 
	 * @return <code>int</code> of floorplan minimum Zoom.
	 */
	public int getMinZoom() {
		return minZoom;
	}

	/**
	 * Set Floorplan min zoom by <code>int</code> value
	 * 
	 * @param minZoom
	 *            <code>int</code> of value for minimum zoom of Floorplan layer.
	 */
	public void setMinZoom(int minZoom) {

		// Only raises the limit: with 18 set, passing 16 keeps 18, while passing 20 gives 20.
		this.minZoom = minZoom <= this.minZoom ? this.minZoom : minZoom;

		if (floorplanTileSource != null) {
			floorplanTileSource.setMinZoom(this.minZoom);
		}
	}

	/**
	 * Get Floorplan Max Zoom this value.
	 * 
	 * @return <code>int</code> of floorplan maximum Zoom.
	 */
	public int getMaxZoom() {
		return maxZoom;
	}

	/**
	 * Set Floorplan max zoom by <code>int</code> value.
	 * 
	 * @param maxZoom
	 *            <code>int</code> value of maximum zoom for Floorplan layer.
	 */
	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
		if (floorplanTileSource != null) {
			floorplanTileSource.setMaxZoom(this.maxZoom);
		}
	}

	/**
	 * Get Floorplan zoom start enable this value.
	 * 
	 * @return <code>int</code> of floorplan zoom start enable.
	 */
	public int getZoomEnableFloorPlan() {
		return zoomEnableFloorPlan;
	}

	/**
	 * Set Floorplan zoom start enable by <code>int</code> value.
	 * 
	 * @param zoomEnableFloorPlan
	 *            <code>int</code> value of floorplan zoom start enable.
	 */
	public void setZoomEnableFloorPlan(int zoomEnableFloorPlan) {
		// Values at or below minZoom are raised to minZoom; the existing template's zoom is not
		// changed.
		this.zoomEnableFloorPlan = zoomEnableFloorPlan <= minZoom ? minZoom
				: zoomEnableFloorPlan;
	}

	/**
	 * Get Floorplan domain url this value.
	 * 
	 * @return <code>String</code> of url format.
	 */
	public String getDomainURL() {
		return domainURL;
	}

	/**
	 * Set Floorplan domain url.
	 * 
	 * @param url
	 *            <code>String</code> url format.
	 */
	public void setDomainURL(String url) {
		domainURL = url;
		if (floorplanTileSource != null) {
			// The next floor selection builds its filter URL from this new domain.
			floorplanTileSource.setUrlTemplate(domainURL);
		}
	}

	/**
	 * Get Floorplan Building nearly user. (array list)
	 * 
	 * @return <code>ArrayList&lt;Building&gt;</code> around { user that is
	 *         inside the area which the initialized layer could update the
	 *         layer by itself. }.
	 */
	public ArrayList<Building> getBuilding() {
		return building;
	}

	/**
	 * set floor to select by String floor name.
	 * 
	 * @param floorname
	 *            <code>String</code> floor name.
	 */
	public boolean setFloorSelect(String floorname) {
		// Returns false when no building, floor list or spinner exists yet.
		if (building != null && !building.isEmpty()
				&& building.get(0).floorList != null && spinnerFloor != null) {
			int index = 0;
			for (Floor floor : building.get(0).floorList) {
				// Names must match exactly. Positions line up because the spinner was filled in
				// floorList order, and setSelection leads to onItemSelected, which switches the
				// layer.
				if (floor.floorName.equals(floorname)) {
					spinnerFloor.setSelection(index);
					return true;
				}
				index++;
			}
		}
		return false;
	}

	/**
	 * get current selected floor.
	 * 
	 * @return <code>Floor</code> current floor.
	 */
	public Floor getCurrentFloor() {
		return currentFloor;
	}

	/**
	 * Is Enable Default Menu for Floorplan layer.
	 * 
	 * @return <code>true</code> default menu is enable.
	 */
	public boolean isEnableDefaultMenu() {
		return isEnableDefaultMenu;
	}

	/**
	 * set <code>true</code> to use default menu.
	 * 
	 * @param isEnableDefaultMenu
	 *            <code>boolean</code> is use default menu.
	 */
	public void setEnableDefaultMenu(boolean isEnableDefaultMenu) {
		this.isEnableDefaultMenu = isEnableDefaultMenu;
		// INVISIBLE hides the menu but keeps its space in the layout.
		floorplanMenuLayout.setVisibility(isEnableDefaultMenu ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Performs a plain GET and returns the body with its line breaks removed.
	 */
	private static class HttpUtils {
		private static final int HTTP_TIMEOUT = 3000;
		private static boolean useTimeout = true;
		/**
		 * Static, so it holds the connection most recently opened by any caller.
		 */
		public static HttpURLConnection connection;

		public void disconnect(HttpURLConnection connection) {
			if (connection != null)
				connection.disconnect();
		}

		public void useTimeout(boolean use) {
			useTimeout = use;
		}

		public static String getHttpUtilsSimple(String url) {
			StringBuilder result = new StringBuilder();
			InputStream is = null;
			BufferedReader br = null;
			HttpURLConnection urlConn = null;
			try {
				URL myURL = new URL(url);
				urlConn = (HttpURLConnection) myURL
						.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setUseCaches(false);
				// Only the connect timeout of 3000 ms is set; reads have none.
				if (useTimeout)
					urlConn.setConnectTimeout(HTTP_TIMEOUT);

				urlConn.connect();
				connection = urlConn;
				is = urlConn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				String line = null;

				while ((line = br.readLine()) != null) {
					result.append(line);
				}

				is.close();
				br.close();
			} catch (Exception ex) {
				System.out.println("[DEBUG] Disconnected Floorplan");
				ex.printStackTrace();

			} finally {
				// On every path the connection is let go, and its stream with it.
				if (urlConn != null)
					urlConn.disconnect();
			}
			return result.toString();

		}
	}

}

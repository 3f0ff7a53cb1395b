/*
 * Searches group points around the current map center, with the filters given at construction, and
 * publishes the sorted results. doRequest reads the center from the tablet or phone map fragment,
 * records it in InfradarLocation and sends it with the filters, bounds and language.
 * onProcessFinish sorts the returned points into Shared.poiPoints. From the splash screen it opens
 * MainActivity; otherwise it stores the active filter on the main screen and redraws the pins on
 * the UI thread.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.content.Intent;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.MainActivity;
import com.torrovan.groupmap.SplashActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.GetPOIInfoOfflineResponse;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.InfradarLocation;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tablet.MainTabletActivity;
import com.torrovan.util.LanguageSupport;
import com.torrovan.util.sort.FastQuickSort;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupPointListener extends APIListener {

	private Activity context;
	private String distance;
	private String keyword;
	private String provinceId;
	private String districtId;
	private String subdistrictId;
	private String gmID;
	private String categoryID;
	private String latmin;
	private String latmax;
	private String lonmin;
	private String lonmax;
	/**
	 * Chooses whether gmID and categoryID are stored as the active activity search or the active
	 * group search once results arrive.
	 */
	private boolean isActivityMode = false;

	public SearchGroupPointListener(Activity context, String distance, String keyword, String provinceId, String districtId,
			String subdistrictId, String gmID, String categoryID, String latmin,String latmax, String lonmin,String lonmax,  boolean isActivityMode) {
		super(context);
		this.context = context;
		this.distance = distance;
		this.keyword = keyword;
		this.provinceId = provinceId;
		this.districtId = districtId;
		this.subdistrictId = subdistrictId;
		this.gmID = gmID;
		this.categoryID = categoryID;
		this.latmin = latmin;
		this.latmax = latmax;
		this.lonmin = lonmin;
		this.lonmax = lonmax;
		this.isActivityMode = isActivityMode;

	}

	@Override
	public APIListener newInstance(Activity activity) {
		return null;
	}

	@Override
	public void doRequest() {

		double lat;
		double lon;
		// The map fragment used depends on the device type, and the matching Shared map fragment
		// must exist before this call.
		if (UnitUtil.isTablet(context)) {
			lat = Shared.MAP_FLAGMENT_TABLET.getMapView().getCenter()
					.getLatitude();
			lon = Shared.MAP_FLAGMENT_TABLET.getMapView().getCenter()
					.getLongitude();
		} else {
			lat = Shared.MAP_FLAGMENT.getMapView().getCenter().getLatitude();
			lon = Shared.MAP_FLAGMENT.getMapView().getCenter().getLongitude();
		}

		// The center actually sent is recorded so later code can tell where this search was made.
		InfradarLocation.setSentLatitude(lat);
		InfradarLocation.setSentLongitude(lon);

		// Create JSON
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("category", categoryID);
			// lat and lon go as JSON numbers; all the other filters and bounds go as the strings
			// passed in.
			json.put("lat", lat);
			json.put("lon", lon);
			json.put("distance", distance);
			json.put("keyword", keyword);
			json.put("provinceid", provinceId);
			json.put("districtid", districtId);
			json.put("subdistrictid", subdistrictId);
			json.put("gmID", gmID);
			json.put("latmin", latmin);
			// Longitude bounds are sent under the "longmin" and "longmax" keys.
			json.put("longmin", lonmin);
			json.put("latmax", latmax);
			json.put("longmax", lonmax);
			json.put("langId", LanguageSupport
					.getECLanguageCode(context.getApplicationContext()
							.getResources().getConfiguration().locale
							.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Service params
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(
				Service.SEARCH_GROUP_POINTS, maps);
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Search Group Point execute...");
		context.runOnUiThread(new Runnable() {
			public void run() {
				Shared.showECProgress(context, R.string.message_please_wait);
			}
		});

	}

	@Override
	public void onProcessFinish(Response response) {

		if (response.success) {
			if (response instanceof GetPOIInfoOfflineResponse) {
				final GetPOIInfoOfflineResponse groupPointResponse = (GetPOIInfoOfflineResponse) response;
				// The sort is skipped for an empty list; the list is still stored, so an empty
				// result replaces the previous points.
				if (groupPointResponse.pois.size() > 0) {
					FastQuickSort.doSortPOI(groupPointResponse.pois);
				}
				// Results are published before any screen reacts, so the code below works on the
				// new list.
				Shared.poiPoints = groupPointResponse.pois;
				// From the splash screen the main screen is opened and the splash finished, with
				// no filter state stored.
				if (context instanceof SplashActivity) {
					context.startActivity(new Intent(context,
							MainActivity.class));
					Shared.dismissECProgress();
					context.finish();
				} else {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (UnitUtil.isTablet(context)) {
								// Only one pair of active fields is updated; the other pair keeps
								// its earlier value.
								if (isActivityMode) {
									MainTabletActivity.instance.searchActivityIDActive = gmID;
									MainTabletActivity.instance.searchActivityCatIDActive = categoryID;
								}
								else{
									MainTabletActivity.instance.searchGroupIDActive = gmID;
									MainTabletActivity.instance.searchGroupCatIDActive = categoryID;
								}
								// Enables the "search this area" option, then places the pins on
								// the map.
								MainTabletActivity.instance.isEnableSearchThisArea = true;
								MainTabletActivity.instance
										.setPinLocationOnMap();
							} else {
								if (isActivityMode) {
									MainActivity.instance.searchActivityIDActive = gmID;
									MainActivity.instance.searchActivityCatIDActive = categoryID;
								}
								else{
									MainActivity.instance.searchGroupIDActive = gmID;
									MainActivity.instance.searchGroupCatIDActive = categoryID;
								}

								MainActivity.instance.isEnableSearchThisArea = true;
								MainActivity.instance.setPinLocationOnMap();
							}
							Shared.dismissECProgress();
						}
					});
				}
			}
		} else {
			System.out.println("Other Response : "
					+ response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(context, response.errMessage);
		}

	}

	@Override
	public void onProgressUpdate(Integer... progress) {
	}

}

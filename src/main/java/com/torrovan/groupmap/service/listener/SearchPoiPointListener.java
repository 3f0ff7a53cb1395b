/*
 * Sends a point-of-interest search to the service and applies the result to the app. The
 * constructor stores the search filters. doRequest reads the current map center from the phone or
 * tablet map fragment and records it in InfradarLocation. It then packs the center with the
 * filters, session id and language into one JSON string, hands it to infradarFactory and shows a
 * wait dialog. onProcessFinish sorts the returned points, stores them in Shared.poiPoints, and
 * either leaves the splash screen for MainActivity or tells the running main screen to pin them.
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

public class SearchPoiPointListener extends APIListener {
    private Activity context;
    private String categoryId;
    private String distance;
    private String keyword;
    private String provinceId;
    private String districtId;
    private String subdistrictId;
    private String latmin;
    private String latmax;
    private String lonmin;
    private String lonmax;

    /**
     * Every value is stored as given, with no checks; categoryId is later also written into the
     * main screen's searchCategoryActive.
     */
    public SearchPoiPointListener(Activity context, String categoryId, String distance, String keyword,
                                  String provinceId, String districtId, String subdistrictId, String latmin,
                                  String latmax, String lonmin, String lonmax) {
        super(context);
        this.context = context;
        this.categoryId = categoryId;
        this.distance = distance;
        this.keyword = keyword;
        this.provinceId = provinceId;
        this.districtId = districtId;
        this.subdistrictId = subdistrictId;
        this.latmin = latmin;
        this.latmax = latmax;
        this.lonmin = lonmin;
        this.lonmax = lonmax;
    }

    @Override
    public void doRequest() {
        double lat;
        double lon;

        // isTablet chooses which shared map fragment to read, and that fragment and its map view
        // must already exist, since getMapView and getCenter are called without null checks.
        if (UnitUtil.isTablet(context)) {
            lat = Shared.MAP_FLAGMENT_TABLET.getMapView().getCenter().getLatitude();
            lon = Shared.MAP_FLAGMENT_TABLET.getMapView().getCenter().getLongitude();
        } else {
            lat = Shared.MAP_FLAGMENT.getMapView().getCenter().getLatitude();
            lon = Shared.MAP_FLAGMENT.getMapView().getCenter().getLongitude();
        }

        // remember the location sent with this request
        InfradarLocation.setSentLatitude(lat);
        InfradarLocation.setSentLongitude(lon);

        JSONObject json = new JSONObject();
        try {
            json.put("sessionid", Shared.SESSION_ID); // session id
            json.put("category", categoryId); // category id
            // lat and lon go in as numbers, while distance and the bounds go in as the caller's
            // strings.
            json.put("lat", lat);
            json.put("lon", lon);
            json.put("distance", distance);
            json.put("keyword", keyword); // search keyword
            json.put("provinceid", provinceId); // id for province
            json.put("districtid", districtId); // id for district
            json.put("subdistrictid", subdistrictId); // id for sub district
            json.put("latmin", latmin); // latitude minimum or empty
            json.put("longmin", lonmin); // longitude minimum or empty
            json.put("latmax", latmax); // latitude maximum or empty
            json.put("longmax", lonmax); // longitude maximum or empty

            // The application locale's string form is passed to LanguageSupport to get the langId
            // value.
            json.put("langId", LanguageSupport.getECLanguageCode(context
                    .getApplicationContext().getResources().getConfiguration().locale
                    .toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole payload travels as a single parameter under the key "JSON".
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("JSON", json.toString());

        ServiceParams serviceParam = new ServiceParams(Service.SEARCH_POI_POINTS, maps);
        // infradarFactory comes from APIListener and is given the service id together with this
        // parameter map.
        infradarFactory.execute(serviceParam);

        System.out.println("[DEBUG] process Search Poi Point execute...");

        // runOnUiThread lets doRequest be called from any thread while the dialog is still shown
        // on the UI thread.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Shared.showECProgress(context, R.string.message_please_wait);
            }
        });
    }

    @Override
    public void onProcessFinish(Response response) {
        // Only a successful GetPOIInfoOfflineResponse is handled; a successful response of any
        // other type does nothing here.
        if (response.success) {
            if (response instanceof GetPOIInfoOfflineResponse) {
                final GetPOIInfoOfflineResponse poiPointResponse = (GetPOIInfoOfflineResponse) response;

                // An empty list skips the sort; the order itself is decided by
                // FastQuickSort.doSortPOI.
                if (poiPointResponse.pois.size() > 0) {
                    FastQuickSort.doSortPOI(poiPointResponse.pois);
                }

                // The result replaces whatever list the shared static field held before.
                Shared.poiPoints = poiPointResponse.pois;


                // From the splash screen the app opens MainActivity and finishes the splash so it
                // leaves the back stack.
                if (context instanceof SplashActivity) {
                    context.startActivity(new Intent(context, MainActivity.class));
                    context.finish();
                } else {
                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The static instance of the matching main screen must be non-null
                            // here; the category is marked active and search-this-area enabled
                            // before the pins are placed.
                            if (UnitUtil.isTablet(context)) {
                                MainTabletActivity.instance.searchCategoryActive = categoryId;
                                MainTabletActivity.instance.isEnableSearchThisArea = true;
                                MainTabletActivity.instance.setPinLocationOnMap();

                            } else {
                                MainActivity.instance.searchCategoryActive = categoryId;
                                MainActivity.instance.isEnableSearchThisArea = true;
                                MainActivity.instance.setPinLocationOnMap();
                            }

                        }
                    });
                }



                // The dialog is closed right after the Runnable is posted, so it can close before
                // the pins are drawn.
                Shared.dismissECProgress();
            }
        } else {
            // On failure the response class is logged, the dialog closed and the response's
            // errMessage shown.
            System.out.println("Other Response : " + response.getClass().getName());
            Shared.dismissECProgress();
            Shared.showECDialog(context, response.errMessage);
        }
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onProgressUpdate(Integer... progress) {

    }

    /**
     * No listener is built for the given activity; callers get null.
     */
    @Override
    public APIListener newInstance(Activity activity) {
        return null;
    }
}

/*
 * Requests the reviews of one point from the service and feeds them into the review tab. doRequest
 * shortens the point type, packs the session, point id, type and language code into one JSON
 * string under the "JSON" key, starts the call through infradarFactory and then shows a progress
 * dialog on the UI thread. onProcessFinish receives the service's Response. On success it stores
 * the comments on Shared.poiInfoSelect and hands each one to the phone or tablet review activity.
 * On failure it closes the progress, shows the error text and switches the review tab to offline.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.model.Comment;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.service.response.ReviewResponse;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.groupmap.tab.ReviewTabActivity;
import com.torrovan.groupmap.tablet.ReviewTabTabletActivity;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReviewPointListener extends APIListener {
	
	/**
	 * Same activity that was given to super; used here to post UI work and to read the current
	 * locale.
	 */
	private Activity context;
	private String poi_id;
	/**
	 * Raw type string; doRequest overwrites it with a one-letter form before it is sent.
	 */
	private String poi_type;
	
	public GetReviewPointListener(Activity c, String poi_id, String poi_type) {
		super(c);
		context = c;
		this.poi_id = poi_id;
		this.poi_type = poi_type;
	}
	
	@Override
	public void doRequest() {
		
		// A type containing "S" becomes "S", else one containing "B" becomes "B"; "S" is tested
		// first, so "SB" sends "S". Any other value is sent unchanged.
		if(poi_type.contains("S")){
			poi_type = "S";
		}else if(poi_type.contains("B")){
			poi_type = "B";
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);
			json.put("pid", poi_id);
			json.put("type", poi_type);
			json.put("langId", LanguageSupport.getECLanguageCode(context.getApplicationContext().getResources().getConfiguration().locale.toString()));
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	    
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());

		ServiceParams serviceParam = new ServiceParams(Service.GET_REVIEW_POINT, maps);
		infradarFactory.execute(serviceParam);
		
		System.out.println("[DEBUG] process Get Review execute...");
		// The progress dialog opens after the call has been started; onProcessFinish closes it.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Shared.showECProgress(context, R.string.message_please_wait);
			}
		});
	}

	@Override
	public void onProgressUpdate(Integer... values) {}
	
	@Override
	public void onProcessFinish(final Response response) {
		if(response.success) {
			if(response instanceof ReviewResponse) {
				 context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Storing the comments and updating the review views both happen inside
						// the posted runnable, so all view changes run on the main thread.
						ReviewResponse reviewResponse = (ReviewResponse) response;
						System.out.println("[DEBUG] Process GetReviewPointListener success");
						
						// The response's list replaces the stored one as a whole, while each
						// comment is added to the tab one at a time for the current device type.
						Shared.poiInfoSelect.comments = reviewResponse.comments;
						for (Comment comm : reviewResponse.comments) {
							if (UnitUtil.isTablet(context)) {
								ReviewTabTabletActivity.updateNewItemReview(context, comm);
							} else {
								ReviewTabActivity.updateNewItemReview(context, comm);
							}
						}
						Shared.dismissECProgress();
					}
				});			
			}
		} else {
			System.out.println("Other Response : " + response.getClass().getName());
			
			// On failure the progress is closed before the error dialog opens, and the static
			// instance of the matching review activity is set offline.
			Shared.dismissECProgress();
			Shared.showECDialog(context, response.errMessage);
			
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (UnitUtil.isTablet(context)) ReviewTabTabletActivity.instance.setReviewOffline();
					else ReviewTabActivity.instance.setReviewOffline();
				}
			});
		}
	}

	@Override
	public APIListener newInstance(Activity context) {
		return null;
	}

}

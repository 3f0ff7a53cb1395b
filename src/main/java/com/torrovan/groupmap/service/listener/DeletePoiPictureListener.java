/*
 * Sends a request that deletes one picture from a point, identified by point id and picture id,
 * and shows a wait dialog while it runs. On success it refreshes the GalleryActivity that hosts
 * it. On failure it closes the dialog and shows the server's error message.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.torrovan.groupmap.GalleryActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.LanguageSupport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePoiPictureListener extends APIListener{

	/**
	 * This field hides APIListener's protected activity field; both hold the same object.
	 */
	private Activity activity;
	
	private String poi_id;
	private String picture_id;
	
	public DeletePoiPictureListener(Activity activity, String poi_id, String picture_id ){
		super(activity);
		
		this.activity = activity;
		
		this.poi_id = poi_id;
		this.picture_id = picture_id;
	}
	
	@Override
	public void doRequest() {		
		JSONObject json = new JSONObject();
		try {
			// The body carries the session id, point id, picture id and language code, with no
			// image data.
			json.put("sessionid", Shared.SESSION_ID);			
			json.put("pid", poi_id);
			json.put("pictureid", picture_id);
			
			json.put("langId", LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString()));
			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(Service.DELETE_POI_PICTURE, maps);		
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Delete Poi Picture execute...");	
		
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Shared.showECProgress(activity, R.string.message_please_wait);
			}
		});		
	}

	@Override
	public void onProcessFinish(Response response) {
		if(response.success){
			// The activity is cast to GalleryActivity with no type check, so this listener must
			// only be built with a GalleryActivity.
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					((GalleryActivity)activity).successChangeImageGallery();
				}
			});	
			// Dismissal runs on the calling thread, separately from the UI-thread gallery refresh
			// posted above.
			Shared.dismissECProgress();			
		}
		else{			
			System.out.println("Other Response : " + response.getClass().getName());
			Shared.dismissECProgress();
			Shared.showECDialog(activity, response.errMessage);					
		}
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		
	}

	@Override
	public APIListener newInstance(Activity activity) {
		// Returns null, so this listener cannot be re-created through newInstance.
		return null;
	}	
}

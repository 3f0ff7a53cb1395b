/*
 * Sends a request that replaces a picture of a point, optionally with a new bitmap. doRequest
 * builds a JSON body, sends it through the inherited factory and shows a wait dialog.
 * onProcessFinish closes that dialog, then tells a GalleryActivity on success or shows the
 * server's error message on failure.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;
import android.graphics.Bitmap;

import com.torrovan.groupmap.GalleryActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.Response;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.groupmap.sipa.R;
import com.torrovan.util.Base64;
import com.torrovan.util.LanguageSupport;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePoiPictureListener extends APIListener{	

	/**
	 * This private field hides the protected activity field in APIListener, though the constructor
	 * sets both to the same object.
	 */
	private Activity activity;
	
	private String poi_id;
	private String picture_id;	
	private Bitmap gallery_image;
		
	public ChangePoiPictureListener(Activity activity, String poi_id, String picture_id, Bitmap gallery_image){
		super(activity);
		
		this.activity = activity;		
		
		this.poi_id = poi_id;
		this.picture_id = picture_id;		
		this.gallery_image = gallery_image;	
	}

	@Override
	public void doRequest() {
		String imageBase64Str = "";
		// When no bitmap is given, the string stays empty and the "image" key is left out of the
		// request.
		if(gallery_image != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();			
			// The bitmap is compressed as JPEG at quality 50 in memory, and those bytes are
			// Base64-encoded to travel inside the JSON text.
			gallery_image.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			imageBase64Str = Base64.encodeBytes(bos.toByteArray());
		}		
		
		JSONObject json = new JSONObject();
		try {
			json.put("sessionid", Shared.SESSION_ID);		
			json.put("pid", poi_id);			
			json.put("pictureid", picture_id);
			
			// The device locale string, such as "en_US", is turned into the server's language
			// code.
			json.put("langId", LanguageSupport.getECLanguageCode(activity.getApplicationContext().getResources().getConfiguration().locale.toString()));
			
			if(!imageBase64Str.equalsIgnoreCase("")){				
				json.put("image", imageBase64Str);
			}			
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("JSON", json.toString());
		ServiceParams serviceParam = new ServiceParams(Service.CHANGE_POI_PICTURE, maps);		
		infradarFactory.execute(serviceParam);
		System.out.println("[DEBUG] process Change Poi Picture execute...");	
		
		// The wait dialog is posted to the UI thread because doRequest may be called off it;
		// onProcessFinish dismisses it on both outcomes.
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
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// The success callback is made only when the hosting activity is a
					// GalleryActivity; for any other activity, success just closes the dialog.
					if(activity instanceof GalleryActivity){
						((GalleryActivity)activity).successChangeImageGallery();
					}					
				}
			});			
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
		// Returns null, so callers cannot use newInstance to get a copy of this listener.
		return null;
	}
}

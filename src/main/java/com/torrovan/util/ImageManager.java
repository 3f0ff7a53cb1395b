package com.torrovan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torrovan.groupmap.Application;

/**
 * Images by URL through the application-wide WebImageCache (memory, disk, then network).
 */
public class ImageManager {
	private final Context context;

	public ImageManager(Context context) {
		// The application context doesn't hold an activity, and it is the object cast to
		// Application below.
		this.context = context.getApplicationContext();
	}

	/**
	 * Loads the image before returning; null for a null url or when it cannot be loaded.
	 */
	public Bitmap getBitmap(String url) {
		// Blocks until loaded and may go to the network.
		return ((Application) context).getCache().getBitmap(url);
	}

	/**
	 * Shows the placeholder in the view until the image has been loaded in the background.
	 */
	public void displayImage(String url, Activity activity, ImageView imageView) {
		ImageUtil.getCache(activity).handleImageView(imageView, url, url);
	}
}

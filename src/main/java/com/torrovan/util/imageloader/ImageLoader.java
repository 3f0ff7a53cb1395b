package com.torrovan.util.imageloader;

import android.app.Activity;
import android.widget.ImageView;

import com.obledor.util.cache.WebImageCache;
import com.torrovan.util.ImageUtil;

/**
 * Lazy image loading for list rows, served by the application-wide WebImageCache.
 */
public class ImageLoader {
	private final WebImageCache cache;

	public ImageLoader(Activity activity) {
		// Uses the cache ImageUtil hands out for this activity rather than building one per
		// loader.
		this.cache = ImageUtil.getCache(activity);
	}

	/**
	 * Shows the placeholder in the view until the image has been loaded in the background.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		cache.handleImageView(imageView, url, url);
	}
}

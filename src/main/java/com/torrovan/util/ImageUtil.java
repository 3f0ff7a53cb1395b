/*
 * Returns the shared WebImageCache held by the app's Application object; the cast fails for any
 * other Application class.
 */
package com.torrovan.util;

import android.app.Activity;

import com.obledor.util.cache.WebImageCache;
import com.torrovan.groupmap.Application;

/**
 * Reaches the application-wide image cache.
 */
public class ImageUtil {

	public static WebImageCache getCache(Activity act) {
		return ((Application) act.getApplication()).getCache();
	}
}

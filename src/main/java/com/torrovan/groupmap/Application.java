/*
 * Application-wide holder for a lazily built web image cache, its message bus and its fallback
 * image. getCache builds the cache on first call with the app cache directory, the bus, a
 * seven-day expiry policy and the placeholder that isPlaceholder later compares against.
 */
package com.torrovan.groupmap;

import android.graphics.drawable.Drawable;

import com.obledor.util.cache.CacheBase;
import com.obledor.util.cache.WebImageCache;
import com.commonsware.cwac.bus.SimpleBus;
import com.torrovan.groupmap.sipa.R;

import java.io.File;

public class Application extends android.app.Application {
	private static String TAG = "CacheApplication";
	public static boolean isFirstOpenApp = false;

	private WebImageCache cache = null;
	private SimpleBus bus = new SimpleBus();
	private Drawable placeholder = null;
	/**
	 * Files untouched for more than 7 days (24*60*60*1000*7 = 604,800,000 ms, which still fits in
	 * an int) may be ejected from the disk cache.
	 */
	private CacheBase.DiskCachePolicy policy = new CacheBase.DiskCachePolicy() {
		public boolean eject(File file) {
			return (System.currentTimeMillis() - file.lastModified() > (24 * 60 * 60 * 1000 * 7));// 7days
		}
	};

	/**
	 * Synchronized so concurrent first calls build only one cache; placeholder is set at the same
	 * moment.
	 */
	public synchronized WebImageCache getCache() {
		if (cache == null) {
			placeholder = getResources().getDrawable(R.drawable.noimage);

			cache = new WebImageCache(getCacheDir(), // root directory of disk
														// cache
					bus,
					policy, // ejection policy
					101, // version
					placeholder);// placeholder image for failed fetch
		}

		return (cache);
	}

	/**
	 * Compares by identity, so only the exact Drawable handed to the cache matches, and nothing
	 * matches before getCache has run.
	 */
	boolean isPlaceholder(Drawable d) {
		return (d == placeholder);
	}

	SimpleBus getBus() {
		return (bus);
	}
}

package com.obledor.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.commonsware.cwac.bus.SimpleBus;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Images by URL from memory, then disk, then the network. Views are filled in the background
 * (one loader thread, requests in order); a synchronous getBitmap serves callers on the UI
 * thread. A fetch that fails leaves the placeholder in the view and caches nothing.
 */
public class WebImageCache extends CacheBase {
	private static final String TAG = "WebImageCache";

	private final SimpleBus bus;
	private final Drawable placeholder;
	/**
	 * The memory cache is capped at an eighth of the heap, counted in bitmap bytes: a 64 MB heap
	 * allows 8 MB. The min keeps the cast to int from overflowing.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// This must be in bytes, the same unit as the cap above.
			return value.getByteCount();
		}
	};
	/** The tag last asked for each view: an older request that finishes late is dropped. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	/**
	 * A single thread, so view requests run in the order they were asked for.
	 */
	private final ExecutorService viewLoader = Executors.newSingleThreadExecutor();
	/**
	 * A separate pool, so a synchronous getBitmap does not wait behind queued view loads.
	 */
	private final ExecutorService syncLoader = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WebImageCache(File root, SimpleBus bus, DiskCachePolicy policy, int version,
			Drawable placeholder) {
		super(root, policy, version);
		this.bus = bus;
		this.placeholder = placeholder;
	}

	/**
	 * Shows the image of the url in the view: at once when it is in memory, otherwise the
	 * placeholder until it has been loaded. The tag names the request.
	 */
	public void handleImageView(final ImageView image, final String url, final String tag) {
		Bitmap bitmap = url == null ? null : memory.get(url);
		if (bitmap != null) {
			// The entry is cleared so that a load still queued for this view is dropped and cannot
			// replace this image.
			synchronized (pending) {
				pending.remove(image);
			}
			image.setImageBitmap(bitmap);
			return;
		}
		image.setImageDrawable(placeholder);
		if (url == null || url.length() == 0) {
			return;
		}
		// Without a tag the url names the request; two requests with the same key for one view are
		// not told apart.
		final String key = tag != null ? tag : url;
		synchronized (pending) {
			pending.put(image, key);
		}
		viewLoader.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				mainHandler.post(new Runnable() {
					public void run() {
						synchronized (pending) {
							// A newer request, or a memory hit, replaced or removed this view's
							// key, so this result is dropped.
							if (!key.equals(pending.get(image))) {
								return;
							}
							pending.remove(image);
						}
						if (loaded != null) {
							image.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * The image of the url, loaded now; null when the url is null or the image cannot be had.
	 * The network is used from another thread, so the UI thread may call this.
	 */
	public Bitmap getBitmap(final String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			return syncLoader.submit(new Callable<Bitmap>() {
				public Bitmap call() {
					return load(url);
				}
			}).get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.w(TAG, "cannot load " + url, e);
			return null;
		}
	}

	private Bitmap load(String url) {
		// Checked again on the loader thread, because an earlier request may have filled it
		// meanwhile.
		Bitmap bitmap = memory.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			File file = getDiskFile(url);
			if (file == null) {
				file = download(url);
			}
			if (file == null) {
				return null;
			}
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				// Not an image: dropped so that the next request fetches it again.
				file.delete();
				return null;
			}
			memory.put(url, bitmap);
			return bitmap;
		} catch (Throwable e) {
			// OutOfMemoryError included: the caller shows its placeholder.
			Log.w(TAG, "cannot load " + url, e);
			return null;
		}
	}

	private File download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 30 s between reads; a slow but steady transfer is not cut off.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setInstanceFollowRedirects(true);
		try {
			// Any code but 200 counts as failure, and nothing is written to disk.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, url + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// Keyed by the url, the same key getDiskFile looks up.
				return putDiskFile(url, in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}

/*
 * Decodes drawable resources without density scaling where the platform level allows it. One
 * loader is chosen once, when the class loads, and every loadFromResource call goes through it.
 */
package com.torrovan.sam.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.util.DisplayMetrics;

public abstract class UnscaledBitmapLoader {

	public static Bitmap loadFromResource(Resources res, int id,
			Options options, DisplayMetrics metrics) {
		return instance.load(res, id, options, metrics);
	}

	private static class Old extends UnscaledBitmapLoader {
		Bitmap load(Resources res, int id, Options options,
				DisplayMetrics metrics) {
			return BitmapFactory.decodeResource(res, id, options);
		}
	}

	private static class New extends UnscaledBitmapLoader {
		Bitmap load(Resources res, int id, Options options,
				DisplayMetrics metrics) {
			final Options op = new Options();

			op.inScaled = false;
			// Equal source and target density, with inScaled false, keeps the bitmap at its stored
			// pixel size; the caller's options are not passed on.
			op.inTargetDensity = metrics.densityDpi;
			op.inDensity = metrics.densityDpi;

			return BitmapFactory.decodeResource(res, id, op);
		}
	}

	abstract Bitmap load(Resources res, int id, Options options,
			DisplayMetrics metrics);

	/**
	 * Build.VERSION.SDK is a string, so it is parsed; levels below DONUT decode with the caller's
	 * options.
	 */
	public static final UnscaledBitmapLoader instance = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT ? new Old()
			: new New();

}

/*
 * A single-method callback through which a Bitmap is handed to whoever implements it.
 */
package com.torrovan.util;

import android.graphics.Bitmap;

public interface BitmapFromUrlCallback {
	public void bitmapFromUrlCallback(Bitmap bitmap);
}

/*
 * Single-method callback that receives a Bitmap; implementers decide what happens with it.
 */
package com.obledor.util;

import android.graphics.Bitmap;

public interface BitmapFromUrlCallback {

	void bitmapFromUrlCallback(Bitmap bitmap);

}

/*
 * Static helpers that convert dimension units to pixels using the context's display metrics, read
 * the default display's size, scale a percentage, test the screen size class, join two string
 * arrays and read a device identifier. The methods share no state; the two int constants are only
 * the indices into the array that getWindowSize returns.
 */
package com.torrovan.sam.system;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class UnitUtils {
	public static final int SCREEN_WIDTH  = 0;
	public static final int SCREEN_HEIGHT = 1;

	/**
	 * applyDimension gives a float and the cast truncates it, so 1 dip at density 1.5 gives 1.5
	 * and returns 1.
	 */
	public static int dipToPixel(Context c, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				c.getResources().getDisplayMetrics());
	}

	/**
	 * typedValue is one of the TypedValue COMPLEX_UNIT constants; the result is truncated the same
	 * way as in dipToPixel.
	 */
	public static int UnitToPixel(Context c, int typedValue, float value) {
		return (int) TypedValue.applyDimension(typedValue, value, c.getResources()
				.getDisplayMetrics());
	}

	public static int[] getWindowSize(Context context) {
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		int[] windowSize = new int[2];

		windowSize[SCREEN_WIDTH] = display.getWidth();
		windowSize[SCREEN_HEIGHT] = display.getHeight();

		return windowSize;
	}

	/**
	 * Takes oldRatio as a percent of windowSize, so 25 and 800 give 200.0.
	 */
	public static float getNewRatio(int oldRatio, float windowSize) {
		return (oldRatio * windowSize) / 100;
	}

	public static boolean isTablet(Context context) {
		// Both large and xlarge count as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		return (xlarge || large);
	}

	/**
	 * Elements of array1 come first, then those of array2; a null argument throws
	 * NullPointerException.
	 */
	public static String[] arrayMerge(String[] array1, String[] array2) {
		String[] mergeArray = new String[array1.length + array2.length];
		
		System.out.println("[DBEUG] Array Merge Size : " + mergeArray.length);
		
		System.arraycopy(array1, 0, mergeArray, 0, array1.length);    
		System.arraycopy(array2, 0, mergeArray, array1.length, array2.length);
		
		return mergeArray;
	}
	
	public static String getIMEI(Context context) {
		String IMEI = null;

		try {
			IMEI = ((TelephonyManager) context.getSystemService(
					Context.TELEPHONY_SERVICE)).getDeviceId();

			// Falls back to ANDROID_ID when getDeviceId gives null; an Exception from either
			// lookup is only printed, so the result can still be null.
			if (IMEI == null)
				IMEI = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			System.out.println("[DEBUG] get IMEI [ERROR]>>" + e.getMessage());
		}

		return IMEI;
	}
}

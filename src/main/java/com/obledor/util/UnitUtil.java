/*
 * Static helpers for screen measurements, unit conversion, tablet detection and joining string
 * arrays.
 */
package com.obledor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class UnitUtil
{
    /**
     * Indexes into the array that getWindowSize returns.
     */
    public static final int SCREEN_WIDTH  = 0;
    public static final int SCREEN_HEIGHT = 1;
    
    // return size in pixel units
    public static int dipToPixel(Context context, float dipSize)
    {
        // The cast truncates: 10 dip at density 1.5 gives 15 px, but 1 dip gives 1.5 and becomes
        // 1.
        return (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipSize,
            context.getResources().getDisplayMetrics());
    }

    public static int[] getWindowSize(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return new int[]{ display.getWidth(), display.getHeight() };
    }
    
    public static float getNewRatio(int percent , float dpi){
    	// Computes percent times dpi divided by 100 in float, so nothing is truncated: 25 and 160
    	// give 40.0.
    	return (percent*dpi)/100;
    }
    
    public static boolean isTablet(Context context) {
        final boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        final boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        // Large and xlarge screen size classes both count as tablets; small and normal do not.
        return (xlarge || large);
    }
    
    public static String[] arrayMerge(String[] one , String[] two){
    	String[] mergeArray = new String[(one.length + two.length)];
        System.out.println("[DBEUG] Array Merge Size : "+mergeArray.length);
        // Elements of one come first, then those of two from index one.length: lengths 2 and 3
        // give a 5-slot array.
        System.arraycopy(one, 0, mergeArray, 0, one.length);
        System.arraycopy(two, 0, mergeArray, one.length, two.length);
        return mergeArray;
    }
}

/*
 * Static Android helpers that convert dp to whole pixels, read the default display's size, scale a
 * value by a percentage, classify the screen as tablet-sized by its physical diagonal, and join
 * two string arrays. Each method stands alone and no state is kept.
 */
package com.obledor.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class UnitUtil {
	
	/**
	 * Positions of width and height in the array returned by getWindowSize.
	 */
	final public static int SCREEN_WIDTH = 0;
	final public static int SCREEN_HEIGHT = 1;
	
	public UnitUtil(){}
	
	/**
	 * The float from applyDimension is truncated, so 5 dp at density 1.5 gives 7.5 and returns 7.
	 */
	public static int dipToPixel(Context context, float dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public static int[] getWindowSize(Context context){
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		return new int[] { display.getWidth(),display.getHeight()};
	}
	
	/**
	 * Treats ratio as a percent: ratio 50 and val 200 give 100.
	 */
	public static float getNewRatio(int ratio, float val){
		return ((val*ratio)/100);
	}
	
	public static boolean isTablet(Context context) {
	    boolean tabletSize = false;   
	    try {
	        // Compute screen size
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        // Pixels divided by dots per inch give inches; any exception leaves the result false.
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
	        // Tablet devices have a screen diagonal of at least 6 inches
	        tabletSize = size >= 6;
	    } catch(Throwable t) {
	        Log.e("IS TABLET", "Failed to compute screen size", t);
	    }
	    return tabletSize;
	} 
	
	/**
	 * Copies first, then second right after it, into a new array of the combined length.
	 */
	public static String[] arrayMerge(String[] first, String[] second){
		String[] mergeArray = new String[(first.length+second.length)];
		
		System.out.println("[DBEUG] Array Merge Size : "+mergeArray.length);
		System.arraycopy(first, 0, mergeArray, 0, first.length);
		System.arraycopy(second, 0, mergeArray, first.length, second.length);
		
		return mergeArray;
	}
}

package com.torrovan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the engine's ViewPager whose touch paging can be turned off.
 */
public class ECViewPager extends com.torrovan.sam.engine.ECViewPager {

	/**
	 * Only the layout constructor exists, so this pager is created from XML.
	 */
	public ECViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While off, touches go to the pages' views and no swipe changes the page.
	 */
	public void setPagingEnabled(boolean enabled) {
		enableTouchSlide(enabled);
	}
}

/*
 * A ViewPager whose swiping can be switched off: enableTouchSlide sets a flag that both touch
 * handlers check before passing the event to ViewPager.
 */
package com.torrovan.sam.engine;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ECViewPager extends ViewPager {
	private Context context;
	private boolean enableSlide = true;
	public ECViewPager(Context context) {
		super(context);
		this.context = context;
	}
	public ECViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void enableTouchSlide(boolean isEnable){
		this.enableSlide = isEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Short-circuit evaluation means ViewPager never sees the event while sliding is disabled.
		return enableSlide && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enableSlide && super.onTouchEvent(event);
	}
}

/*
 * Image button that darkens its image while pressed and clears the tint on other touch actions,
 * then passes every event on to normal button handling.
 */
package com.torrovan.sam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TintButton extends android.widget.ImageButton {

	/**
	 * Half-alpha black applied with SRC_ATOP darkens only the image's drawn pixels; CLEAR_TINT is
	 * fully transparent, leaving the image unchanged.
	 */
	protected static final int DARK_TINT = Color.parseColor("#80000000");
	protected static final int CLEAR_TINT = Color.parseColor("#00000000");

	protected Context context;

	protected TypedArray typeArray;

	public TintButton(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
	}

	public TintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Index 0 is android.R.attr.background; without that attribute getResourceId returns 0,
		// which removes the background.
		this.typeArray = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.background });
		this.setBackgroundResource(typeArray.getResourceId(0, 0));
	}

	public TintButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.typeArray = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.background });
		this.setBackgroundResource(typeArray.getResourceId(0, 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		// Only down and ACTION_MASK darken; every other action clears the tint.
		case MotionEvent.ACTION_MASK: {
			setColorFilter(DARK_TINT, PorterDuff.Mode.SRC_ATOP);
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		default: {
			setColorFilter(CLEAR_TINT, PorterDuff.Mode.SRC_ATOP);
			break;
		}
		}

		// The tint is visual only; super still handles clicks and pressed state.
		return super.onTouchEvent(event);
	}
}

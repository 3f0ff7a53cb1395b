package com.torrovan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the engine's press-tinted image button. Being a subclass, one layout tag
 * serves casts to either class.
 */
public class TintButton extends com.torrovan.sam.widget.TintButton {

	/**
	 * The constructors mirror the superclass's: from code, from a layout, and with a style.
	 */
	public TintButton(Context context) {
		super(context);
	}

	public TintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

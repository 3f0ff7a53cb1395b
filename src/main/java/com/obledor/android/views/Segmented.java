/*
 * Vertical LinearLayout that styles its children as a stacked segment group. After inflation, the
 * first, middle and last children get top, center and bottom border backgrounds, taken from XML
 * attributes or from built-in drawables. Each layout pass can also give every child equal padding.
 * The styled attributes are read once in init and kept for both steps.
 */
package com.obledor.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Segmented extends LinearLayout {

	/**
	 * Built from code with no attributes, it holds the theme's defaults, so onLayout and
	 * changeLayoutStyle read it without a check.
	 */
	private TypedArray attributes;
	
	public Segmented(Context context) {
		super(context);
		init(null);
	}

	public Segmented(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Segmented(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	protected void init(AttributeSet attrs)
	{	
		attributes = getContext().obtainStyledAttributes(attrs, R.styleable.Segment);
				
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Width and orientation are forced on every layout pass, overriding any XML values.
		getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
		setOrientation(LinearLayout.VERTICAL);
		
		if(attributes.hasValue(R.styleable.Segment_padding)) {
			setDefaultSpace();
		}
		
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onFinishInflate() {
		changeLayoutStyle();
		super.onFinishInflate();
	}

	private void setDefaultSpace() {
		Resources resource = getResources();
		
		int padding;
		try {
			if(attributes.hasValue(R.styleable.Segment_padding)) {
				padding = resource.getDimensionPixelSize(R.styleable.Segment_padding);
			}
			else {
				padding = 5;
			}
		} catch (Exception e) {
			// If the resource lookup throws, the padding is read from the styled attribute
			// instead, with a default of 5 pixels.
			padding = attributes.getDimensionPixelSize(R.styleable.Segment_padding, 5);
		}
		
		for(int i=0; i<super.getChildCount(); i++) {
			super.getChildAt(i).setPadding(padding, padding, padding, padding);
		}
	}
	
	private void changeLayoutStyle(){
		int count = super.getChildCount();

		// With three children, child 0 gets the top border, child 1 the center and child 2 the
		// bottom; with two children the middle loop does not run.
		if(count > 1){

			super.getChildAt(0).setBackgroundResource(attributes.getResourceId(R.styleable.Segment_top_border, R.drawable.segment_top));

			for(int i=1; i<count-1; i++) {
				super.getChildAt(i).setBackgroundResource(attributes.getResourceId(R.styleable.Segment_center_border, R.drawable.segment_middle));
			}

			super.getChildAt(count-1).setBackgroundResource(attributes.getResourceId(R.styleable.Segment_bottom_border, R.drawable.segment_bottom));

		}else if(count == 1) {
			// A single child always gets segment_all, and the border attributes are ignored.
			super.getChildAt(0).setBackgroundResource(R.drawable.segment_all);
		}
	}
}

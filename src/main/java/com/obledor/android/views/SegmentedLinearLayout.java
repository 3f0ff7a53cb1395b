/*
 * LinearLayout that gives its children segment-style backgrounds once inflation finishes, choosing
 * top/bottom or left/right end drawables by orientation. On every layout pass it also re-applies 5
 * dp padding to each child, unless the usePadding attribute turns that off. init reads the
 * attributes into useDefaultPadding and attributes, which onLayout and changeLayoutStyle then use.
 */
package com.obledor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obledor.android.util.UnitUtil;

public class SegmentedLinearLayout extends LinearLayout {

	private boolean useDefaultPadding = true;
	/**
	 * Stays null when the layout is built without an AttributeSet; the single-child branch of
	 * changeLayoutStyle reads it without a check.
	 */
	private TypedArray attributes;
	private AttributeSet attrs;

	public SegmentedLinearLayout(Context context) {
		super(context);
		init(null);
	}

	public SegmentedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		init(attrs);
	}

	public SegmentedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		init(attrs);
	}

	protected void init(AttributeSet attrs)
	{
		if(attrs != null) {
			attributes = getContext().obtainStyledAttributes(attrs, R.styleable.SegmentLinear);

			if(attributes.hasValue(R.styleable.SegmentLinear_usePadding)) {
				// A value of 0 turns padding off and 1 keeps it on; any other value leaves the
				// default of true.
				int type = attributes.getInt(R.styleable.SegmentLinear_usePadding, 1);
				switch (type) {
				case 0:
					useDefaultPadding = false;
					break;
				case 1:
					useDefaultPadding = true;
					break;


				}
			}
		}
		else {
			useDefaultPadding = true;
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;

		if(useDefaultPadding)
			setDefaultSpace();

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Backgrounds are assigned only here, so children added after inflation keep their own.
		changeLayoutStyle();
	}

	private void setDefaultSpace() {

		// At density 2.0 this is 10 pixels, applied to all four sides of each child.
		int padding = UnitUtil.dipToPixel(getContext(),5);

		for(int i=0; i<super.getChildCount(); i++) {
			super.getChildAt(i).setPadding(padding, padding, padding, padding);
		}
	}

	private void changeLayoutStyle(){
		int count = super.getChildCount();

		if(count > 1){
			// Orientation picks the end drawables; middle children share segment_linear_middle in
			// both directions.
			if(super.getOrientation() == SegmentedLinearLayout.VERTICAL)
			{
				super.getChildAt(0).setBackgroundResource(R.drawable.segment_linear_top);
				for(int i=1; i<count-1; i++) {
					super.getChildAt(i).setBackgroundResource(R.drawable.segment_linear_middle);
				}

				super.getChildAt(count-1).setBackgroundResource(R.drawable.segment_linear_bottom);
			}
			else if(super.getOrientation() == SegmentedLinearLayout.HORIZONTAL)
			{
				super.getChildAt(0).setBackgroundResource(R.drawable.segment_linear_left);
				for(int i=1; i<count-1; i++) {
					super.getChildAt(i).setBackgroundResource(R.drawable.segment_linear_middle);
				}

				super.getChildAt(count-1).setBackgroundResource(R.drawable.segment_linear_right);
			}
		}else if(count == 1) {
			// With one child, useBackground true gives the grey drawable, while false or unset
			// gives the plain one.
			if(attributes.hasValue(R.styleable.SegmentLinear_useBackground))
			{
				if(attributes.getBoolean(R.styleable.SegmentLinear_useBackground, true))
					super.getChildAt(0).setBackgroundResource(R.drawable.segment_linear_all_grey);
				else
					super.getChildAt(0).setBackgroundResource(R.drawable.segment_linear_all);
			}
			else {
				super.getChildAt(0).setBackgroundResource(R.drawable.segment_linear_all);
			}
		}
	}
}

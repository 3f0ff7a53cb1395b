/*
 * LinearLayout that builds its own content in code: a FrameLayout holding a horizontal row with an
 * on label and an off label, each taking half the row. The background comes from
 * android:background when that is given, and otherwise from toggle_button_background.
 */
package com.obledor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToggleButton extends LinearLayout {
	
	private TextView onText, offText;
	private LinearLayout switches;
	
	private FrameLayout contentArea;
	private LinearLayout symbolArea;

	public ToggleButton(Context context) {
		super(context);
		init(null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		
		// Padding is 5 raw pixels, not converted from dp.
		this.setPadding(5, 5, 5, 5);
		onText = new TextView(getContext());
		offText = new TextView(getContext());
		
		// One params object is shared by both labels and the row, so changing it affects all
		// three; weight 1 with fill width splits the row equally between the two labels.
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		params.gravity =  Gravity.CENTER;
		onText.setLayoutParams(params);
		onText.setText(R.string.on);

		offText.setLayoutParams(params);
		offText.setText(R.string.off);
		
		symbolArea = new LinearLayout(getContext());
		symbolArea.setLayoutParams(params);
		symbolArea.setOrientation(LinearLayout.HORIZONTAL);
		symbolArea.addView(onText);
		symbolArea.addView(offText);
		
		contentArea = new FrameLayout(getContext());
		contentArea.addView(symbolArea);
		if(attrs != null){
			TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ToggleButton);
			
			
			if(attributes.hasValue(R.styleable.ToggleButton_android_background)) {
				Drawable background = attributes.getDrawable(R.styleable.ToggleButton_android_background);
				
				// When getDrawable yields null, the value is read as a colour instead, with black
				// as the default.
				if(background != null)
					setBackgroundDrawable(background);
				else
					setBackgroundColor(attributes.getColor(R.styleable.ToggleButton_android_background, Color.BLACK));				
			}
			else {
				setBackgroundResource(R.drawable.toggle_button_background);
			}
		}
		else {
			setBackgroundResource(R.drawable.toggle_button_background);
		}
		
		// contentArea is this layout's only child.
		addView(contentArea);
		
	}
}

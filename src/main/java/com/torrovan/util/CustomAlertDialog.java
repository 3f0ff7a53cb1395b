/*
 * Shows a caller's view, or a bitmap wrapped in a white ImageView, inside a full-screen
 * translucent dialog that has a close cross. The constructors only store the view. onCreate
 * inflates the layout, wires the cross, adds the view, and sizes the wrapper from the view's
 * measured size plus the cross's size. A static flag shared by all instances stops show from
 * opening a second one until dismiss clears it.
 */
package com.torrovan.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obledor.android.util.UnitUtil;
import com.torrovan.groupmap.sipa.R;

public class CustomAlertDialog extends Dialog {

	private ImageView mCrossImage;

	private View mView;

	private RelativeLayout mContent;
	
	/**
	 * Static, so one showing instance blocks show on every other until dismiss resets it.
	 */
	private static boolean isShowing = false;

	static final ViewGroup.LayoutParams FILL = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

	public CustomAlertDialog( final Activity activity, final View myview ) {

		super( activity, android.R.style.Theme_Translucent_NoTitleBar );

		mView = myview;
	}

	public CustomAlertDialog( final Activity activity, Bitmap bmp ) {

		super( activity, android.R.style.Theme_Translucent_NoTitleBar );

		ImageView imv = new ImageView( activity );

		// A bitmap at least as wide as the screen is scaled to a square of screen width minus 50.
		// For example, on a 720-pixel screen an 800x600 bitmap becomes 670x670.
		if( bmp.getWidth( ) >= UnitUtil.getWindowSize( activity )[ UnitUtil.SCREEN_WIDTH ] ) {
			int imageSize = UnitUtil.getWindowSize( activity )[ UnitUtil.SCREEN_WIDTH ] - 50;
			bmp = Bitmap.createScaledBitmap( bmp, imageSize, imageSize, true );
		}

		imv.setImageBitmap( bmp );
		imv.setBackgroundColor( Color.WHITE );

		mView = imv;
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		setContentView( R.layout.custom_dialog );

		mContent = ( RelativeLayout ) findViewById( R.id.bg_layout );

		// This must run before setView, which reads mCrossImage's drawable for the padding and the
		// wrapper size.
		createCrossImage( );
		
		setView( );
	}

	private void createCrossImage( ) {

		mCrossImage = ( ImageView ) findViewById( R.id.close_btn );

		// Clicking the cross image dismisses the dialog
		mCrossImage.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick( final View v ) {

				dismiss( );
			}
		} );
	}

	private void setView( ) {

		// Set the content to be displayed inside the fullscreen "wrapper"
		LinearLayout viewContainer = ( LinearLayout ) findViewById( R.id.container_layout );
		viewContainer.addView( mView );

		// Set indent
		final int indent = mCrossImage.getDrawable( ).getIntrinsicWidth( ) / 2;
		// The padding is half the cross width on every side; a 48-pixel cross gives 24 pixels.
		viewContainer.setPadding( indent, indent, indent, indent );

		// Adjusts the size of the containing RelativeLayout so that we don't
		// have any "dead" (unclickable) areas behind the cross button (which would happen if the image
		// would be bigger than the device screen).
		mView.measure( 0, 0 );
		// measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size. The
		// wrapper is that size plus one full cross; a 600x400 view with a 48x48 cross gives
		// 648x448.
		mContent.getLayoutParams( ).width = mView.getMeasuredWidth( ) + mCrossImage.getDrawable( ).getIntrinsicWidth( );
		mContent.getLayoutParams( ).height = mView.getMeasuredHeight( ) + mCrossImage.getDrawable( ).getIntrinsicHeight( );
	}
	
	@Override
	public void show() {
		if(!isShowing) {
			isShowing = true;
			super.show();
		}
	}
	
	@Override
	public void dismiss() {
		isShowing = false;
		super.dismiss();
	}
}

/*
 * Places the map view's current balloon above its geographic point on each draw, by converting its
 * LatLon to tile-box pixels and writing them into its AbsoluteLayout parameters. initLayer must
 * run first, since it stores the map view. maxWidth is kept across draws and reset to 0 when no
 * balloon is shown or on a single tap, which also clears the balloon.
 */
package com.torrovan.sam.views;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.torrovan.sam.overlay.BalloonOverlayView;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

public class BalloonLocationLayer extends SamMapLayer {
	private SamMapTileView mapView;
	private BalloonOverlayView balloon;

	private int maxWidth = 0;

	public BalloonLocationLayer() {
	}

	@Override
	public void initLayer(SamMapTileView view) {
		mapView = view;
		
	}
	
	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox,
			DrawSettings settings) {
		balloon = mapView.getCurrentBalloonView();
		if (balloon != null) {

			LatLon latlon = balloon.getLatlon();

			int x = (int) tileBox.getPixXFromLatLon(latlon.getLatitude(),
					latlon.getLongitude());
			int y = (int) tileBox.getPixYFromLatLon(latlon.getLatitude(),
					latlon.getLongitude());

			// Move Balloon to marker offset
			AbsoluteLayout.LayoutParams paramsBalloon = (AbsoluteLayout.LayoutParams) balloon.getLayoutParams();
			// Centres the balloon horizontally and sets its bottom edge getBalloonBottomOffset
			// pixels above the point: point y 500, height 120 and offset 10 give 370.
			paramsBalloon.x = x - balloon.getWidth()/2;
			paramsBalloon.y = y - balloon.getHeight() - balloon.getBalloonBottomOffset();
			
			// maxWidth only grows, but once past the tile width minus 20 it drops by 20 on that
			// draw: tile width 480 and balloon width 470 give 450.
			maxWidth = balloon.getWidth() > maxWidth ? balloon.getWidth() : maxWidth;
			maxWidth = maxWidth > tileBox.getPixWidth() - 20 ? maxWidth - 20 : maxWidth;
			
			paramsBalloon.width = maxWidth;
			balloon.setLayoutParams(paramsBalloon);
			// A balloon not yet laid out has width 0 and stays invisible until it has one.
			balloon.setVisibility(balloon.getWidth() > 0 ? View.VISIBLE : View.INVISIBLE);
			
		} else {
			maxWidth = 0;
		}
		
	}

	@Override
	public void destroyLayer() {

	}

	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {

		mapView.clearBalloon();
		maxWidth = 0;
		return false;
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
		
	}

}

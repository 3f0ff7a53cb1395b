package com.torrovan.sam.views;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.torrovan.sam.ContextMenuAdapter;

import net.osmand.data.RotatedTileBox;

/**
 * A layer drawn by SamMapTileView in z order. Layers that don't draw in screen pixels get a canvas
 * already rotated by the map rotation about the centre pixel, and draw at NoRot positions.
 */
public abstract class SamMapLayer {

	/** Called once by SamMapTileView.addLayer. */
	public abstract void initLayer(SamMapTileView view);

	public abstract void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings);

	public abstract void destroyLayer();

	/** false: the view pre-rotates the canvas before onDraw. */
	public abstract boolean drawInScreenPixels();

	/** Taps go to the layers from the top down until one returns true. */
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		return false;
	}

	public boolean onLongPressEvent(PointF point, RotatedTileBox tileBox) {
		return false;
	}

	/** Every touch event of the view; true consumes it. */
	public boolean onTouchEvent(MotionEvent event, RotatedTileBox tileBox) {
		return false;
	}

	public void populateObjectContextMenu(Object o, ContextMenuAdapter adapter) {
	}

	/** Settings of one draw pass. */
	public static class DrawSettings {
	}
}

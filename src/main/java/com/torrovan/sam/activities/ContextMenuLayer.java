/*
 * While enabled, a long press stores the pressed point's latitude and longitude and formats them
 * into a label. Each redraw draws the label as a rounded box above that point, with a dot on it. A
 * tap clears the point. latLon links these steps: it is set by a long press and cleared by a tap
 * or by disabling. labelRect holds the bounds of the last drawn label so a tap can be tested
 * against it. initLayer must run before any event, because the handlers use the view it stores.
 */
package com.torrovan.sam.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.torrovan.sam.R;
import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

/**
 * The long-press popup: while enabled, a long press shows the pressed point's coordinates in a
 * label above it; the next tap closes the label.
 */
public class ContextMenuLayer extends SamMapLayer {

	private final MapActivity activity;
	private SamMapTileView view;
	private boolean enable = false;
	/**
	 * Null means no label is shown; any non-null value is drawn on the next redraw while enabled.
	 */
	private LatLon latLon;
	private String text;
	private float density = 1f;
	/**
	 * Written by onDraw and read by onSingleTap, so it holds the label's bounds as of the last
	 * draw, not the current frame.
	 */
	private final RectF labelRect = new RectF();
	private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContextMenuLayer(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void initLayer(SamMapTileView view) {
		this.view = view;
		// Sizes below are given in dp and multiplied by density, so at density 2 the text is 28
		// px.
		density = view.getResources().getDisplayMetrics().density;
		boxPaint.setColor(Color.argb(220, 40, 40, 40));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		if (!enable) {
			latLon = null;
		}
		if (view != null) {
			view.refreshMap();
		}
	}

	@Override
	public boolean onLongPressEvent(PointF point, RotatedTileBox tileBox) {
		if (!enable) {
			return false;
		}
		// Converts the pressed screen pixel to a map position through the current tile box.
		latLon = tileBox.getLatLonFromPixel(point.x, point.y);
		text = activity.getString(R.string.point_on_map, latLon.getLatitude(), latLon.getLongitude());
		view.refreshMap();
		return true;
	}

	/** Closes an open label; a tap on the label itself is consumed. */
	@Override
	public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
		if (latLon == null) {
			return false;
		}
		// Tested before latLon is cleared, while labelRect still holds the bounds of the open
		// label.
		boolean onLabel = labelRect.contains(point.x, point.y);
		latLon = null;
		view.refreshMap();
		// True only for a tap on the label; a tap elsewhere still closes the label but is passed
		// on to other handlers.
		return onLabel;
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		// Read once so the null check and the uses below see the same value.
		LatLon l = latLon;
		if (!enable || l == null) {
			return;
		}
		float x = tileBox.getPixXFromLatLon(l.getLatitude(), l.getLongitude());
		float y = tileBox.getPixYFromLatLon(l.getLatitude(), l.getLongitude());
		// At density 2 with text 100 px wide: pad 12, w 124, h 52, so the label spans x-62 to x+62
		// and y-64 to y-12, floating pad pixels above the point.
		float pad = 6 * density;
		float w = textPaint.measureText(text) + 2 * pad;
		float h = textPaint.getTextSize() + 2 * pad;
		labelRect.set(x - w / 2, y - h - pad, x + w / 2, y - pad);
		canvas.drawRoundRect(labelRect, pad, pad, boxPaint);
		// The baseline is raised by the font's descent so descenders stay inside the bottom
		// padding.
		canvas.drawText(text, labelRect.left + pad, labelRect.bottom - pad - textPaint.descent(), textPaint);
		canvas.drawCircle(x, y, 3 * density, boxPaint);
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean drawInScreenPixels() {
		// onDraw positions everything with getPixXFromLatLon and getPixYFromLatLon, in screen
		// pixels.
		return true;
	}
}

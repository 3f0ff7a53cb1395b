/*
 * Shows the device's position as a dot while enabled, following updates from SamLocationProvider.
 * Enabling seeds the position from the provider's last known location and registers this layer as
 * a listener. Each updateLocation stores the fix and requests a redraw, and onDraw draws the
 * stored fix. Disabling or destroying the layer unregisters it. initLayer sets the radius and
 * paints and must run before drawing.
 */
package com.torrovan.sam.activities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torrovan.sam.SamLocationProvider;
import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import net.osmand.Location;
import net.osmand.data.RotatedTileBox;

/**
 * Draws the device's location as a blue dot while enabled, and redraws the map on each new fix.
 */
public class PointLocationLayer extends SamMapLayer implements SamLocationProvider.SamLocationListener {

	private final MapActivity activity;
	private SamMapTileView view;
	private boolean enable = false;
	/**
	 * Written by setEnable and updateLocation and read once per onDraw; volatile makes each write
	 * visible to a reader on another thread.
	 */
	private volatile Location lastLocation;
	private float radius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointLocationLayer(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void initLayer(SamMapTileView view) {
		this.view = view;
		float density = view.getResources().getDisplayMetrics().density;
		// 7 dp: at density 2 the radius is 14 px, with a 4 px border centred on the circle's edge.
		radius = 7 * density;
		fillPaint.setColor(Color.rgb(0, 120, 230));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		SamLocationProvider provider = activity.getMyApplication().getLocationProvider();
		if (enable) {
			// Seeding from the last known fix lets the dot show at once instead of waiting for the
			// first update.
			lastLocation = provider.getLastKnownLocation();
			provider.addLocationListener(this);
		} else {
			// lastLocation is kept, but enabling again replaces it with the provider's current
			// last known fix.
			provider.removeLocationListener(this);
		}
		if (view != null) {
			view.refreshMap();
		}
	}

	@Override
	public void updateLocation(Location location) {
		lastLocation = location;
		if (view != null) {
			view.refreshMap();
		}
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		Location location = lastLocation;
		if (!enable || location == null) {
			return;
		}
		// Uses the unrotated pixel conversions; this layer reports drawInScreenPixels as false.
		int x = tileBox.getPixXFromLonNoRot(location.getLongitude());
		int y = tileBox.getPixYFromLatNoRot(location.getLatitude());
		canvas.drawCircle(x, y, radius, fillPaint);
		// Drawn after the fill so the white ring sits on top of the blue edge.
		canvas.drawCircle(x, y, radius, borderPaint);
	}

	@Override
	public void destroyLayer() {
		// Stops updates reaching this layer once it is taken off the map.
		activity.getMyApplication().getLocationProvider().removeLocationListener(this);
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
	}
}

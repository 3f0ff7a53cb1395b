package com.torrovan.sam.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import net.osmand.data.RotatedTileBox;

/**
 * Scale bar at the bottom left of the screen: the longest round distance (1, 2 or 5 times a power
 * of ten metres) that fits in a quarter of the view's width, measured along its middle line.
 */
public class RulerScaleLayer extends SamMapLayer {

	private float density = 1f;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	@Override
	public void initLayer(SamMapTileView view) {
		density = view.getResources().getDisplayMetrics().density;

		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		haloPaint.set(linePaint);
		haloPaint.setColor(Color.WHITE);
		haloPaint.setStrokeWidth(5 * density);

		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(13 * density);
		textHaloPaint.set(textPaint);
		textHaloPaint.setColor(Color.WHITE);
		textHaloPaint.setStyle(Paint.Style.STROKE);
		textHaloPaint.setStrokeWidth(3 * density);
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox, DrawSettings settings) {
		int w = tileBox.getPixWidth();
		int h = tileBox.getPixHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		double metresPerPixel = tileBox.getDistance(0, h / 2, w, h / 2) / w;
		if (!(metresPerPixel > 0)) {
			return;
		}
		double metres = roundDistance(metresPerPixel * w / 4);
		float barWidth = (float) (metres / metresPerPixel);

		float left = 10 * density;
		float bottom = h - 10 * density;
		float tick = 6 * density;
		path.reset();
		path.moveTo(left, bottom - tick);
		path.lineTo(left, bottom);
		path.lineTo(left + barWidth, bottom);
		path.lineTo(left + barWidth, bottom - tick);
		canvas.drawPath(path, haloPaint);
		canvas.drawPath(path, linePaint);

		String text = formatDistance(metres);
		float textY = bottom - tick - 3 * density;
		canvas.drawText(text, left + 3 * density, textY, textHaloPaint);
		canvas.drawText(text, left + 3 * density, textY, textPaint);
	}

	/** The largest of 1, 2 and 5 times a power of ten not above the distance. */
	static double roundDistance(double metres) {
		double pow = Math.pow(10, Math.floor(Math.log10(metres)));
		double f = metres / pow;
		return (f >= 5 ? 5 : (f >= 2 ? 2 : 1)) * pow;
	}

	static String formatDistance(double metres) {
		if (metres >= 1000) {
			return ((long) (metres / 1000)) + " km";
		}
		if (metres >= 1) {
			return ((long) metres) + " m";
		}
		return String.valueOf(metres) + " m";
	}

	@Override
	public void destroyLayer() {
	}

	@Override
	public boolean drawInScreenPixels() {
		return true;
	}
}

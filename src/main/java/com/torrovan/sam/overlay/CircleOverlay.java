package com.torrovan.sam.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

/**
 * Draws a circle shaped overlay
 * at a given point on the map with a given color.
 */

public class CircleOverlay extends Overlay {

    private DisplayMetrics dm;
    private Paint sPaint, fPaint;
    private double dist;
    private int mradius;
    private SamMapTileView view;
    private int radius, opacity;
    private int color, strokecolor;
    private LatLon latlon;

    /**
     * Create a circle overlay
     * <p>&nbsp;
     *
     * @param latlon      center of the circle
     * @param radius      radius of the circle to draw
     * @param color       color to fill the circle
     * @param strokecolor color for the outline of the circle
     * @param opacity     alpha of the fill
     */
    public CircleOverlay(LatLon latlon, int radius, int color, int strokecolor, int opacity) {
        this.latlon = latlon;
        this.radius = radius;
        this.color = color;
        this.strokecolor = strokecolor;
        this.opacity = opacity;
    }

    @Override
    public void initLayer(SamMapTileView view) {
        this.view = view;
        dm = new DisplayMetrics();
        WindowManager wmgr = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wmgr.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public void onDraw(Canvas canvas, RotatedTileBox tileBox, SamMapLayer.DrawSettings settings) {
        // Paints are rebuilt on every draw, so colour and opacity fields only take effect at the
        // next frame.
        sPaint = new Paint();
        sPaint.setDither(true);
        sPaint.setAntiAlias(true);
        sPaint.setColor(strokecolor);
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStrokeCap(Paint.Cap.ROUND);
        sPaint.setStrokeWidth(5);
        fPaint = new Paint();
        fPaint.setStyle(Paint.Style.FILL);
        fPaint.setColor(color);
        fPaint.setAlpha(opacity);

        // The distance is taken along the horizontal centre line, so the scale is the one at
        // mid-height of the view.
        dist = tileBox.getDistance(0, tileBox.getPixHeight() / 2, tileBox.getPixWidth(),
                tileBox.getPixHeight() / 2);
        // The pixel radius scales the metric radius by pixels per metre across the screen middle.
        // For example, 1080 px over 2000 m with radius 500 gives 270 px.
        mradius = (int) ((tileBox.getPixWidth() / dist) * radius);
        // The stroke is drawn before the fill, so the translucent fill covers the inner half of
        // the 5 px outline.
        canvas.drawCircle(tileBox.getPixXFromLonNoRot(latlon.getLongitude()), tileBox.getPixYFromLatNoRot(latlon.getLatitude()), mradius, sPaint);
        canvas.drawCircle(tileBox.getPixXFromLonNoRot(latlon.getLongitude()), tileBox.getPixYFromLatNoRot(latlon.getLatitude()), mradius, fPaint);
    }

    @Override
    public void destroyLayer() {
    }

    @Override
    public boolean drawInScreenPixels() {
        return false;
    }

}

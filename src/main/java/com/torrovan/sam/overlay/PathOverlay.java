package com.torrovan.sam.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import java.util.ArrayList;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

/**
 * Draws a simple open-ended path of line segments on a map.
 */
public class PathOverlay extends Overlay {

    private ArrayList<LatLon> coordinates;
    private SamMapTileView view;
    private int linecolor;
    private int alpha;
    private Path path;
    private Paint sPaint;

    /**
     * Create an overlay to show a path between multiple points
     * <p>&nbsp;
     *
     * @param coordinates route coordinates
     * @param linecolor   color for the line of the path
     * @param alpha       alpha of the line, 255 if not positive
     */
    public PathOverlay(ArrayList<LatLon> coordinates, int linecolor, int alpha) {
        this.linecolor = linecolor;
        this.coordinates = coordinates;
        this.alpha = alpha;
    }

    @Override
    public void initLayer(SamMapTileView view) {
        this.view = view;
    }

    @Override
    public void onDraw(Canvas canvas, RotatedTileBox tileBox, SamMapLayer.DrawSettings settings) {
        // An empty list draws nothing. Past this point, the first point is needed for moveTo.
        if (coordinates.isEmpty())
            return;
        sPaint = new Paint();
        sPaint.setDither(true);
        sPaint.setAntiAlias(true);
        sPaint.setColor(linecolor);
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStrokeCap(Paint.Cap.ROUND);
        // Non-positive alpha means fully opaque, so 0 cannot be used to hide the line.
        sPaint.setAlpha(alpha > 0 ? alpha : 255);
        sPaint.setStrokeWidth(5);

        path = new Path();
        // The path is rebuilt in unrotated pixels on every draw, so it follows the current pan and
        // zoom.
        path.moveTo(tileBox.getPixXFromLonNoRot(coordinates.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(coordinates.get(0).getLatitude()));
        // The loop starts again at the first point, so the first segment has zero length. This
        // does not change the drawn result.
        for (LatLon latlon : coordinates) {
            path.lineTo(tileBox.getPixXFromLonNoRot(latlon.getLongitude()), tileBox.getPixYFromLatNoRot(latlon.getLatitude()));
        }
        canvas.drawPath(path, sPaint);
    }

    @Override
    public void destroyLayer() {
    }

    @Override
    public boolean drawInScreenPixels() {
        return false;
    }
}

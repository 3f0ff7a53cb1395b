/*
 * Draws a filled, outlined polygon from a list of latitude/longitude points onto the map canvas.
 * The constructor stores the points and colours. Each onDraw call rebuilds both paints and the
 * path, projecting every point to unrotated tile-box pixels, then strokes the outline before
 * filling it.
 */
package com.torrovan.sam.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.torrovan.sam.views.SamMapLayer;
import com.torrovan.sam.views.SamMapTileView;

import java.util.ArrayList;

import net.osmand.data.LatLon;
import net.osmand.data.RotatedTileBox;

public class PolygonOverlay extends Overlay {

    private ArrayList<LatLon> coordinates;
    private int color;
    private int strokecolor;
    private int opacity;


    private Path path;
    private Paint sPaint;
    private Paint fPaint;


    private SamMapTileView view;

    public PolygonOverlay(ArrayList<LatLon> coordinates, int color,int strokecolor,int opacity) {

        this.coordinates = coordinates;
            this.color = color;
            this.strokecolor = strokecolor;
            this.opacity = opacity;

    }

    @Override
	public void initLayer(SamMapTileView view) {
        this.view = view;
		
	}

	@Override
	public void onDraw(Canvas canvas, RotatedTileBox tileBox,
			SamMapLayer.DrawSettings drawSettings) {

        sPaint=new Paint();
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
        // A positive opacity replaces the alpha that setColor took from color; zero or a negative
        // value gives full opacity 255.
        fPaint.setAlpha((opacity>0)?opacity:255);

        path = new Path();
        // Starts at the first point, so the list must hold at least one entry. The loop then
        // repeats that point as a zero-length segment, and the closing lineTo returns to it:
        // points A, B, C trace A→A→B→C→A.
        path.moveTo(tileBox.getPixXFromLonNoRot(coordinates.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(coordinates.get(0).getLatitude()));
        for(LatLon coo:coordinates)
            path.lineTo(tileBox.getPixXFromLonNoRot(coo.getLongitude()), tileBox.getPixYFromLatNoRot(coo.getLatitude()));
        path.lineTo(tileBox.getPixXFromLonNoRot(coordinates.get(0).getLongitude()), tileBox.getPixYFromLatNoRot(coordinates.get(0).getLatitude()));

        canvas.drawPath(path, sPaint);
        // The fill is drawn after the 5-pixel stroke, so it covers the inner half of the outline.
        canvas.drawPath(path, fPaint);
		
	}

	@Override
	public void destroyLayer() {
		
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
	}

	
}

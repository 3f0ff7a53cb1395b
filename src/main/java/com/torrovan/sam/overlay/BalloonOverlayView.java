/*
 * Holds a popup balloon: a layout around one content view, with the map position the popup belongs
 * to and a bottom offset in pixels. Only the four-argument constructor sets the position and
 * offset and adds the content view. The getters and setters just store or return those two values.
 * Marker passes its icon height as the offset and ImageOverlay passes half its bitmap height.
 */
package com.torrovan.sam.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.osmand.data.LatLon;

public class BalloonOverlayView extends LinearLayout {

    private LatLon latlon;
    private int balloonBottomOffset = 0;

    public BalloonOverlayView(Context context) {
        super(context);
    }

    public BalloonOverlayView(Context context, AttributeSet pAttrs) {
        super(context, pAttrs);
    }

    public BalloonOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The three other constructors leave latlon null, the offset at 0 and the layout empty.
     */
    public BalloonOverlayView(Context context, LatLon latlon, int pBalloonBottomOffset, View view) {
        super(context);
        this.latlon = latlon;
        this.balloonBottomOffset = pBalloonBottomOffset;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        addView(view, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Bottom offset of the balloon, in pixels.
     * If no value is set, default is 0.
     */
    public int getBalloonBottomOffset() {
        return balloonBottomOffset;
    }

    /**
     * No range check is made, so negative offsets are stored as given.
     */
    public void setBalloonBottomOffset(int balloonBottomOffset) {
        this.balloonBottomOffset = balloonBottomOffset;
    }

    public LatLon getLatlon() {
        return latlon;
    }

    public void setLatlon(LatLon latlon) {
        this.latlon = latlon;
    }

}

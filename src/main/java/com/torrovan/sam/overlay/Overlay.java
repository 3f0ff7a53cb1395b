package com.torrovan.sam.overlay;

import android.graphics.PointF;

import com.torrovan.sam.views.SamMapLayer;

import net.osmand.data.RotatedTileBox;

/**
 * This is the representation of a layer shown on the map view.
 */
public abstract class Overlay extends SamMapLayer {

    /**
     * The constructor is package-private, so only overlay types in this package can subclass this.
     */
    Overlay() {
    }

    @Override
    public boolean onSingleTap(PointF point, RotatedTileBox tileBox) {
        return super.onSingleTap(point, tileBox);
    }
}

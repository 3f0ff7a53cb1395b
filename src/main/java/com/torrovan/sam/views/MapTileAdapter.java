/*
 * Base for tile drawers: subclasses implement init, clear and draw, reading the layer and view
 * that initLayerAdapter stores in protected fields.
 */
package com.torrovan.sam.views;

import android.graphics.Canvas;

import net.osmand.data.RotatedTileBox;

public abstract class MapTileAdapter {

    protected MapTileLayer layer;
    protected SamMapTileView view;

    public abstract void onInit();

    public abstract void onClear();

    public abstract void onDraw(Canvas canvas, RotatedTileBox tileBox, SamMapLayer.DrawSettings settings);

    public void initLayerAdapter(MapTileLayer layer, SamMapTileView view) {
        this.layer = layer;
        this.view = view;
    }
}

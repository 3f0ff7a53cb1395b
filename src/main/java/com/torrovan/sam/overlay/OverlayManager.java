package com.torrovan.sam.overlay;

import com.torrovan.sam.views.SamMapTileView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * OverlayManager class manage all the layers (see {@link com.torrovan.sam.views.SamMapLayer} ) in the list.
 */
public class OverlayManager {

    /**
     * Markers draw above image overlays' base layers by type: general 3.0, images 3.05, pins 3.1.
     */
    private static float zOrder = 3.0f;
    private static float zOrderPin = 3.1f;
    private static float zOrderImage = 3.05f;
    /**
     * The copy-on-write list lets clear() iterate while taps remove and re-add overlays.
     */
    private final CopyOnWriteArrayList<Overlay> mOverlayList;
    private SamMapTileView mapView;

    public OverlayManager(SamMapTileView samMapTileView) {
        mapView = samMapTileView;
        this.mOverlayList = new CopyOnWriteArrayList<Overlay>();
    }

    /**
     * Add a Overlay to the overlay class with a z-order chosen by its type
     *
     * @param pElement Overlay to be added to the overlay class
     */
    public void add(Overlay pElement) {
        mOverlayList.add(pElement);

        if (pElement instanceof Marker)
            mapView.addLayer(pElement, zOrderPin);
        else if (pElement instanceof ImageOverlay)
            mapView.addLayer(pElement, zOrderImage);
        else
            mapView.addLayer(pElement, zOrder);
    }

    /**
     * Add a Overlay to the overlay class using the given index
     *
     * @param index    Index to insert the overlay in the list
     * @param pElement Overlay to be added to the overlay class
     */
    public void add(int index, Overlay pElement) {
        mOverlayList.add(index, pElement);

        // The list index is passed as the z-order, so an index such as 0 or 1 places the overlay
        // below the type-based orders near 3.
        mapView.addLayer(pElement, index);
    }

    /**
     * Remove the given Overlay from the overlay class
     *
     * @param pElement Overlay to be removed from the overlay class
     */
    public void remove(Overlay pElement) {
        mOverlayList.remove(pElement);
        mapView.removeLayer(pElement);
    }

    /**
     * Remove all overlay element
     */
    public void clear() {
        // Every layer is detached from the map before the list is emptied, and any open balloon is
        // then closed.
        for (Overlay pElement : mOverlayList) {
            mapView.removeLayer(pElement);
        }
        mOverlayList.clear();
        mapView.clearBalloon();
    }

    /**
     * Get the Overlay item stored by the overlay class at the given index into
     * the list.
     *
     * @param index position in the list
     * @return the Overlay item
     */
    public Overlay get(int index) {
        return mOverlayList.get(index);
    }

    /**
     * Get the number of items in the list
     *
     * @return integer number of items in the list
     */
    public int size() {
        return mOverlayList.size();
    }
}

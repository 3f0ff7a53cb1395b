package com.torrovan.sam;

/**
 * Items a layer offers for an object in its context menu (SamMapLayer.populateObjectContextMenu);
 * no layer adds any.
 */
public class ContextMenuAdapter {
}

/*
 * Serializable description of one map layer: source URL, layer name, format, zoom range, stacking
 * index, opacity, visibility flags and a request type string.
 */
package com.torrovan.sam.engine;

import java.io.Serializable;
import java.util.ArrayList;

class LayerModel implements Serializable{
	private static final long serialVersionUID = 8298138918276111022L;
	String title;
	String URL;
	String layerName;
	boolean show;
	boolean enable;
	String format;

	int minZoom;
	int maxZoom;
	int zIndex;
	float opacity;
	boolean transparent;
	String requestType;

	ArrayList<Integer> mapAssociation;
	
}

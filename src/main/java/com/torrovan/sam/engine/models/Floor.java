/*
 * Holds a floor's name, id and layer name, all as strings.
 */
package com.torrovan.sam.engine.models;

public class Floor {

	public String floorName;
	public String floorID;
	public String floorLayerName;
}

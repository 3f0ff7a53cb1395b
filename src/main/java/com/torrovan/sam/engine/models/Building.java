/*
 * Holds a building's names, group map id, coordinates and list of floors.
 */
package com.torrovan.sam.engine.models;

import java.util.ArrayList;

public class Building {

	public String nameEN;
	public int    groupmapID;
	public ArrayList<Floor> floorList;
	public double longitude;
	public double lattitude;
	public String nameTH;
}

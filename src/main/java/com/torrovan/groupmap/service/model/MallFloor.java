/*
 * Pairs a floor's integer id with its display name.
 */
package com.torrovan.groupmap.service.model;

public class MallFloor {

	public int floorId;
	public String floorName;
}

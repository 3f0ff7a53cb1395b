/*
 * Serializable holder of boolean enable flags and a URL string. The fixed serialVersionUID lets
 * Java serialization match stored instances to this class.
 */
package com.torrovan.sam.engine.models;

import java.io.Serializable;

public class InfoConfig implements Serializable {
	private static final long serialVersionUID = -7956331657759395983L;

	public boolean isEnableRiver;
	public boolean isEnablePoi;
	public boolean isEnableRoad;
	public boolean isEnableAoi;
	public boolean isEnableAreaPolice;
	public boolean isEnableSeaLevel;
	public boolean isEnablePoiInMall;

	public boolean isEnableHouse;

	public boolean isEnableAddress;
	
	public String URL;
}

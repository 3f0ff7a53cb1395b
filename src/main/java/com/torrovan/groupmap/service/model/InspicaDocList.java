/*
 * One search entry with integer ids, poi type, name, address parts, double coordinates, category
 * and fadingColor.
 */
package com.torrovan.groupmap.service.model;

public class InspicaDocList {
	
	public int id;
	public int dataId;
	public String poiType;
	public int poiId;
	public String name;
	public String road;
	public String subdistrict;
	public String district;
	public String province;
	public double lon;
	public double lat;
	public int catId;
	public String catName;
	public int fadingColor;

}

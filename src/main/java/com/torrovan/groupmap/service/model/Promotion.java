/*
 * Serializable promotion with int id and poi_id, plus image, text, poi, brand, validity and redeem
 * strings that default to empty.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Promotion implements Serializable {

	private static final long serialVersionUID = 7094661324121689352L;
	public int id;
	public String image = "";
	public String thumbnail = "";
	public String shortdesc = "";
	public String desc = "";
	public String poi_name = "";
	public String poi_logo = "";
	public String address = "";
	public String brand = "";
	public String validdate = "";
	public String redeem = "";
	public int poi_id;

}

/*
 * Serializable base point with string id, name, address and description, and double lat and lon.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class POI implements Serializable {

	private static final long serialVersionUID = -4335811350571729262L;
	public String id;
	public String name;
	public String address;

	public String desc;

	public double lat;
	public double lon;
}

/*
 * Serializable mall record: int id, name, description, icon, floor plan URL, banner, and
 * coordinates as doubles.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Mall implements Serializable {

	private static final long serialVersionUID = -8814718735213523476L;
	public int   id;
	public String name;
	public String desc;
	public String icon;
	public String viewfloorplanURL;
	public String banner;
	public double lattitude;
	public double logitude;

}

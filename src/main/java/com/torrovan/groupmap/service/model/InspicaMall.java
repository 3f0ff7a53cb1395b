/*
 * Same grouping as Inspica, but its list holds mall entries.
 */
package com.torrovan.groupmap.service.model;

import java.util.ArrayList;

public class InspicaMall {

	public int groupID;
	public String groupValue;
	public int numFound;
	
	public ArrayList<InspicaMallDocList> pois;
	
}

/*
 * One result group: its id, value, found count and list of entries.
 */
package com.torrovan.groupmap.service.model;

import java.util.ArrayList;

public class Inspica {

	public int groupID;
	public String groupValue;
	public int numFound;
	
	public ArrayList<InspicaDocList> pois;

}

/*
 * Extends InspicaDocList with the ids and names of the main, sub and parent group maps.
 */
package com.torrovan.groupmap.service.model;

public class InspicaMallDocList extends InspicaDocList {

	public int mainGmId;
	public String mainGmName;
	public int subGmId;
	public String subGmName;
	public int groupMapId;
	public String groupMapName;
}

/*
 * Carries a list of GroupMap items and an image path, both null until set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.GroupMap;

import java.util.ArrayList;

public class GetGroupMapsResponse extends Response {
	public ArrayList<GroupMap> groupMaps ;
	public String image_path ;
}

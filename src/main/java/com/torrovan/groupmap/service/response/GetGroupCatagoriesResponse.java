/*
 * Carries a list of GroupMapCategory items and an image path, both null until assigned.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.GroupMapCategory;

import java.util.ArrayList;

public class GetGroupCatagoriesResponse extends Response{
	public ArrayList<GroupMapCategory> groupMapCategories ;
	public String image_path ;
}

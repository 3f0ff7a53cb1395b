/*
 * Carries a list of MainCategory items with an image path and a last-update string, all null until
 * set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.MainCategory;

import java.util.ArrayList;

public class GetCatagoriesResponse extends Response{
	public ArrayList<MainCategory> categories ;
	public String image_path ;
	public String last_update ;
}

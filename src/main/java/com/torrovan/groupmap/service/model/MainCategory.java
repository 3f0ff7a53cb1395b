/*
 * Top category with id, name, image, sync id and its list of SubCategory entries.
 */
package com.torrovan.groupmap.service.model;

import java.util.ArrayList;

public class MainCategory {
	public String id, name;
	public String image;
	public String sync_cat_id;
	public ArrayList<SubCategory> subCategories;
}

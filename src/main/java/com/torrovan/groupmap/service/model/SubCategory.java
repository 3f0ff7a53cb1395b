/*
 * Category entry with id, name, image and sync category id.
 */
package com.torrovan.groupmap.service.model;

public class SubCategory {
	public String id, name;
	public String image;
	public String sync_category_id;
}

/*
 * Category record with id, name, image and a sync category id.
 */
package com.torrovan.groupmap.service.model;

public class GroupMapCategory {

	public String id, name;
	public String image;
	public String sync_category_id;

}

/*
 * Serializable holder for one comment's text, picture, owner details, dates and poi id, all
 * strings.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 3452033248687203946L;

	/**
	 * Each field starts as an empty string, so unset values read as empty, not null.
	 */
	public String comment_id = "";
	public String sp_link_id = "";
	public String description = "";
	public String picture = "";
	public String thumbnail = "";
	public String is_owner = "";
	public String owner_name = "";
	public String owner_picture = "";
	public String create_date = "";
	public String post_date = "";
	public String poi_id = "";

}

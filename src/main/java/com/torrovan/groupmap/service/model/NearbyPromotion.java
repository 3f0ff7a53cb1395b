/*
 * A Promotion extended with details of its poi, kept as strings, plus lists of links, comments and
 * phone numbers.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NearbyPromotion extends Promotion implements Serializable {

	private static final long serialVersionUID = -1386655812701359692L;

	/**
	 * This String poi_id hides Promotion's int poi_id, so the field that is read depends on the
	 * declared type of the reference.
	 */
	public String poi_id = "";
	public String poi_name = "";
	public String poi_lat = "";
	public String poi_lon = "";
	public String poi_addr = "";
	public String category = "";
	public String poi_image = "";
	public String poi_type = "";
	public String poi_desc = "";
	public String is_promotion = "";
	/**
	 * Every string field here defaults to empty, so a missing value reads as "" instead of null.
	 */
	public String lastupdate = "";

	public String srurl = "";
	public String social_link = "";
	public String extraname = "";
	public String extraurl = "";
	public String count_comment = "";

	/**
	 * The lists have no initializer and start null, unlike the string fields.
	 */
	public ArrayList<Link> links;
	public ArrayList<Comment> comments;
	public ArrayList<Telephone> tels;
}

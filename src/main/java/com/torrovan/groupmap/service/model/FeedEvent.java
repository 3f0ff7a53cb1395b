/*
 * Event record with id, title, banners, link and gm_id, each defaulting to an empty string.
 */
package com.torrovan.groupmap.service.model;

public class FeedEvent {

	public String event_id = "";
	public String title = "";
	public String banner_top = "";
	public String banner_bottom = "";
	public String url = "";
	public String gm_id = "";
}

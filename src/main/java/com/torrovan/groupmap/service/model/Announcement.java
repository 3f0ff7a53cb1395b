/*
 * Serializable announcement with title, two banner images, link, and integer event and group map
 * ids.
 */
package com.torrovan.groupmap.service.model;

import java.io.Serializable;

public class Announcement implements Serializable {

	private static final long serialVersionUID = 7076881001276260298L;
	public String title;
	public String banner_top_image;
	public String banner_bottom_image;
	public String url;
	public int event_id;
	public int groupmapID;

}

/*
 * Carries a list of Announcement items and an image path, both null until set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.Announcement;

import java.util.ArrayList;

public class GetAnnouncementResponse extends Response {
	public ArrayList<Announcement> announcements ;
	public String image_path ;
}

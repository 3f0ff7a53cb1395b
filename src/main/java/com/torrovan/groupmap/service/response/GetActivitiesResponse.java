/*
 * Carries a list of ActivityEvent items and an image path; neither is initialized.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.ActivityEvent;

import java.util.ArrayList;

public class GetActivitiesResponse extends Response{
	public ArrayList<ActivityEvent> activityEvents ; 
	public String image_path ;
}

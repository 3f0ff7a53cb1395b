/*
 * Holds one event's id, title, banner images, link and group id as strings.
 */
package com.torrovan.groupmap.service.model;

public class ActivityEvent {

    public String event_id, title, banner_top_image, banner_bottom_image, url;

    public String group_id;
}

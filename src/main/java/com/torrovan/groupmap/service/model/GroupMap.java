/*
 * Holds one group map's id, name, icon, description and coordinates, with the coordinates kept as
 * strings.
 */
package com.torrovan.groupmap.service.model;

public class GroupMap {
    public String groupmap_id;
    public String groupmap_name;
    public String groupmap_icon;
    public String latitude;
    public String Longitude;
    public String groupmap_desc;

}

/*
 * Carries PoiInfo items, an image path, a groupmapID string and an integer resultView that starts
 * at 0.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.PoiInfo;

import java.util.ArrayList;

public class GetPOIInfoOfflineResponse extends Response{
	public ArrayList<PoiInfo> pois ;
	public String imagePath ;
	public String groupmapID;
	public int resultView = 0;
}

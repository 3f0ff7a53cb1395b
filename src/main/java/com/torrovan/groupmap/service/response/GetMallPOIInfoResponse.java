/*
 * Carries MallPoiInfo items, an image path and an integer resultView that starts at 0.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.MallPoiInfo;

import java.util.ArrayList;

public class GetMallPOIInfoResponse extends Response{
	public ArrayList<MallPoiInfo> mallPois ;
	public String imagePath ;
	public int resultView = 0;	
}

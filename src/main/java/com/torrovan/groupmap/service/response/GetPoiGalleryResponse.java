/*
 * Carries a list of Gallery items and an image path.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.Gallery;

import java.util.ArrayList;

public class GetPoiGalleryResponse extends Response{
	public ArrayList<Gallery> galleries ; 
	public String imagePath ;
}

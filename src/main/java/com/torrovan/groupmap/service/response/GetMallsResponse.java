/*
 * Carries a list of Mall items and an image path.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.Mall;

import java.util.ArrayList;

public class GetMallsResponse extends Response{
	public ArrayList<Mall> malls ;
	public String image_path ;
}

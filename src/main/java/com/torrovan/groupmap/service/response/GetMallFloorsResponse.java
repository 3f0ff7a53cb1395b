/*
 * Carries a list of MallFloor items and an image path.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.MallFloor;

import java.util.ArrayList;

public class GetMallFloorsResponse extends Response{
	public ArrayList<MallFloor> floors ;
	public String image_path ;
}

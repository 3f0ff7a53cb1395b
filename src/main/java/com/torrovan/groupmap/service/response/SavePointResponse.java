/*
 * Carries a single integer poi_id, which is 0 until set.
 */
package com.torrovan.groupmap.service.response;

public class SavePointResponse extends Response{
	public int poi_id ;
}

/*
 * One tutorial page: header, detail text and an int image id.
 */
package com.torrovan.groupmap.service.model;

public class Tutorial {
	public String header = "";
	public String detail = "";
	public int imageId;

}

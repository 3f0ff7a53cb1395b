/*
 * Holds a redemption code and an image, both empty strings by default.
 */
package com.torrovan.groupmap.service.response;

public class CheckIMEIResponse extends Response {
	public String redemptionCode = "" ;
	public String image = "" ;
}

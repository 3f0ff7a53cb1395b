/*
 * Carries session and app ids, which start empty, a roleId of 0, a message and two flags that
 * default to false.
 */
package com.torrovan.groupmap.service.response;

public class RegisterResponse extends Response {
	public String sessionId = "" ;
	public String appId = "";
	public int roleId = 0;
	public String message ;
	public boolean profUpdate;
	public boolean catUpdate;
}

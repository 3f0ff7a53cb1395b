/*
 * Base of every other response class here, holding a success flag, an error message, a json string
 * and a session-expire flag.
 */
package com.torrovan.groupmap.service.response;

public class Response {
	public boolean success ;
	public String errMessage ;
	public String json ;
	public boolean sessionExpire ;
}

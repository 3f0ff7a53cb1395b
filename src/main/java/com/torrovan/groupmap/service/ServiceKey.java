/*
 * String key constants for success and error-message values.
 */
package com.torrovan.groupmap.service;

public class ServiceKey {
	public static final String SUCCESS = "SUCCESS";
	public static final String ERRORMSG = "ERRORMSG";
}

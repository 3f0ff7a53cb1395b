/*
 * Callback that receives the address text produced by GoogleRequestTask.
 */
package com.torrovan.groupmap.service;

public interface GoogleRequestListener {
	public void onResponse(String result);
}

/*
 * Callback contract through which service tasks report parsed results and progress.
 */
package com.torrovan.groupmap.service;

import com.torrovan.groupmap.service.response.Response;

public interface InfradarServiceListener {
	/**
	 * Receives the Response parsed for the finished request's service type.
	 */
	public void onProcessFinish(Response response);
	public void onProgressUpdate(Integer... progress);
}

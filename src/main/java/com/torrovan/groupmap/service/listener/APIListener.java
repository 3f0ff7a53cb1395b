/*
 * Base for listeners that each send one request and handle its reply, with every instance owning
 * its own service factory.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.torrovan.groupmap.service.InfradarServiceFactory;
import com.torrovan.groupmap.service.InfradarServiceListener;
import com.torrovan.groupmap.service.response.Response;

public abstract class APIListener implements InfradarServiceListener{
	
	protected InfradarServiceFactory infradarFactory;	
	
	protected Activity activity;
		
	/**
	 * Creates a fresh factory and registers this listener on it, so replies to requests made
	 * through infradarFactory come back to this instance's callbacks.
	 */
	public APIListener(Activity activity){
		this.activity = activity;
		this.infradarFactory = new InfradarServiceFactory();
		this.infradarFactory.setOnServiceListener(this);
	}
	
	public abstract APIListener newInstance(Activity activity);
	public abstract void doRequest();

	@Override
	public abstract void onProcessFinish(Response response);

	@Override
	public abstract void onProgressUpdate(Integer... progress);
}

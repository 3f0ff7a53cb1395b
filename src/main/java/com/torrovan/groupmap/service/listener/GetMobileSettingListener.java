/*
 * Fetches the mobile setting with no parameters and, when the caller is a SplashActivity, hands
 * the response's raw JSON to its successMobileSettingURL on the UI thread. response.success is not
 * checked, so failed responses are forwarded as well, and no progress or dialog is shown.
 */
package com.torrovan.groupmap.service.listener;

import android.app.Activity;

import com.torrovan.groupmap.SplashActivity;
import com.torrovan.groupmap.service.Service;
import com.torrovan.groupmap.service.ServiceParams;
import com.torrovan.groupmap.service.response.Response;

public class GetMobileSettingListener extends APIListener {
	private Activity context;

	public GetMobileSettingListener(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public void doRequest() {
		// A null parameter map means no session id or language is sent.
		ServiceParams serviceParam = new ServiceParams(Service.GET_MOBILE_SETTING, null);
		infradarFactory.execute(serviceParam);
	}

	@Override
	public void onProcessFinish(final Response response) {
		// Callers of any other activity type get no callback.
		if(context instanceof SplashActivity)
		{
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((SplashActivity)context).successMobileSettingURL(response.json);
				}
			});
		}
	}

	@Override
	public void onProgressUpdate(Integer... values) {

	}

	@Override
	public APIListener newInstance(Activity activity) {
		return new GetMobileSettingListener(activity);
	}

}

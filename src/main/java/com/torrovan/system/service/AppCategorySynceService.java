/*
 * Runs under the wake lock of WakefulIntentService. It copies the saved session id from
 * preferences into Shared.SESSION_ID, then requests categories for English (US) and then Thai.
 */
package com.torrovan.system.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torrovan.groupmap.service.listener.GetCategoriesListener;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.util.LanguageSupport;

public class AppCategorySynceService extends WakefulIntentService {

    public AppCategorySynceService() {
        super("AppService");
    }

    @Override
    protected void doWakefulWork(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("com.iplus.infradar.Shared",
                Context.MODE_PRIVATE);

        // Set before the requests are built; a missing key leaves an empty string.
        Shared.SESSION_ID = preferences.getString("com.iplus.infradar.Shared.SESSION_ID", "");

        new GetCategoriesListener(null, context, LanguageSupport.CONFIG_ENGLISH_US.getECLanguageCode()).doRequest(true);
        new GetCategoriesListener(null, context, LanguageSupport.CONFIG_THAI.getECLanguageCode()).doRequest(true);

    }

}

/*
 * Bound service that hands the sync framework the binder of a sync adapter, which runs each sync
 * on the adapter's own thread. onPerformSync calls performSync, which loads the saved session id
 * into Shared and requests categories in English (US) and Thai. It then saves
 * Shared.CATEGORY_JSON_EN and CATEGORY_JSON_TH back to the same preferences file. The adapter
 * lives in a static field, so every instance of the service in the process binds the same one.
 */
package com.torrovan.system.service;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.torrovan.groupmap.service.listener.GetCategoriesListener;
import com.torrovan.groupmap.share.Shared;
import com.torrovan.util.LanguageSupport;

public class CategorySyncService extends Service {
    private static final String TAG = "CategroySync";

    private static CategorySyncAdapter syncAdapter = null;

    private static ContentResolver mContentResolver = null;

    @Override
    public void onCreate() {
        // Creates the adapter only on the first onCreate, passing autoInitialize true to the
        // framework.
        synchronized (this) {
            if (syncAdapter == null) {
                syncAdapter = new CategorySyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having filled syncAdapter; the framework calls onCreate before
        // onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    private CategorySyncAdapter getSyncAdapter() {
        if (syncAdapter == null) {
            syncAdapter = new CategorySyncAdapter(getApplicationContext(), true);
        }
        return syncAdapter;
    }

    private class CategorySyncAdapter extends AbstractThreadedSyncAdapter {
        private Context context;

        public CategorySyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
            this.context = context;
        }

        public CategorySyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
            super(context, autoInitialize, allowParallelSyncs);
            this.context = context;
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                SyncResult syncResult) {
            // A cancellation is only printed; syncResult is never filled in, so the framework sees
            // the run as finished normally.
            try {

                performSync(context, account, extras, authority, provider, syncResult);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Context getContext() {
            return context;
        }

    }

    private static void performSync(Context context, Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) throws OperationCanceledException {
        mContentResolver = context.getContentResolver();
        Log.i(TAG, "performSync: " + account.toString());
        SharedPreferences preferences = context.getSharedPreferences("com.iplus.infradar.Shared",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        Shared.SESSION_ID = preferences.getString("com.iplus.infradar.Shared.SESSION_ID", "");
        new GetCategoriesListener(null, context, LanguageSupport.CONFIG_ENGLISH_US.getECLanguageCode()).doRequest(true);
        new GetCategoriesListener(null, context, LanguageSupport.CONFIG_THAI.getECLanguageCode()).doRequest(true);
        // Stores whatever the two Shared fields hold once both doRequest calls have returned.
        preferencesEditor.putString("com.iplus.infradar.Shared.CATEGORY_JSON_EN", Shared.CATEGORY_JSON_EN);
        preferencesEditor.putString("com.iplus.infradar.Shared.CATEGORY_JSON_TH", Shared.CATEGORY_JSON_TH);
        // commit writes synchronously; its success result is not checked.
        preferencesEditor.commit();

    }
}

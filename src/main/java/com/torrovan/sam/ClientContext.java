/*
 * Declares the services a client application hands to map code: running work on the UI thread, at
 * once or after a delay, showing toasts from text or from a message id with arguments, including a
 * short variant, resolving strings and app file paths, the last known location, and access to the
 * renderer registry, routing helper, settings and the internal, to-do, SQLite and external-service
 * API objects.
 */
package com.torrovan.sam;

import android.content.Context;

import com.torrovan.sam.api.ExternalServiceAPI;
import com.torrovan.sam.api.InternalOsmAndAPI;
import com.torrovan.sam.api.InternalToDoAPI;
import com.torrovan.sam.api.SQLiteAPI;
import com.torrovan.sam.api.SettingsAPI;
import com.torrovan.sam.render.RendererRegistry;
import com.torrovan.sam.routing.RoutingHelper;

import java.io.File;

import net.osmand.Location;

public interface ClientContext {

    void runInUIThread(Runnable run, long delay);

    void runInUIThread(Runnable run);

    Context getApplicationContext();

    File getAppPath(String path);

    Location getLastKnownLocation();

    void showToastMessage(String msg);

    void showToastMessage(int msgId, Object ... args);

    RendererRegistry getRendererRegistry();

    void showShortToastMessage(int msgId, Object ... args);

    RoutingHelper getRoutingHelper();

    InternalOsmAndAPI getInternalAPI();

    SQLiteAPI getSQLiteAPI();

    SettingsAPI getSettingsAPI();

    InternalToDoAPI getTodoAPI();

    ExternalServiceAPI getExternalServiceAPI();

    String getString(int msgId, Object ... args);

    SamSettings getSettings();
}

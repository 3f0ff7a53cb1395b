package com.torrovan.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;

/**
 * Registry of the app's windows for the view-hierarchy debugging tools. Those tools only attach to
 * debuggable builds, and this build is not debuggable, so the server keeps the windows it is given
 * and opens no socket.
 */
public class ViewServer {

	private static ViewServer sServer;

	private final HashMap<View, String> mWindows = new HashMap<View, String>();
	private View mFocusedWindow;

	private ViewServer() {
	}

	/**
	 * One instance per process; the context is neither used nor kept.
	 */
	public static synchronized ViewServer get(Context context) {
		if (sServer == null) {
			sServer = new ViewServer();
		}
		return sServer;
	}

	public synchronized void addWindow(Activity activity) {
		// Keyed by decor view, so adding the same activity again only replaces its "class/title"
		// label.
		mWindows.put(activity.getWindow().getDecorView(),
				activity.getClass().getName() + "/" + activity.getTitle());
	}

	public synchronized void removeWindow(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		mWindows.remove(decorView);
		// Clears the focus only if it was this window, so another window's focus survives.
		if (mFocusedWindow == decorView) {
			mFocusedWindow = null;
		}
	}

	public synchronized void setFocusedWindow(Activity activity) {
		mFocusedWindow = activity.getWindow().getDecorView();
	}
}

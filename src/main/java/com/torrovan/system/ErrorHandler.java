package com.torrovan.system;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The app's crash reporter: the engine's handler (its nested ErrorListInfo, ErrorListHolder and
 * ErrorList are inherited), showing the report with this package's ErrorListAdapter.
 */
public class ErrorHandler extends com.torrovan.sam.system.ErrorHandler {

	public ErrorHandler(Activity activity) {
		super(activity);
	}

	@Override
	protected ListAdapter createAdapter(Context context, ListView listView, ArrayList<ErrorListInfo> infos) {
		return new ErrorListAdapter(context, listView, infos);
	}
}

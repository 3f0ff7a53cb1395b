package com.torrovan.sam.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovan.sam.widget.TintButton;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Default uncaught-exception handler: shows the crash (error, device, stack trace) in a list and
 * offers to send it by e-mail to the addresses set with enableEmailReports / setEmailCC, then ends
 * the process.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ErrorHandler";

	/** Kind of a report row; STACK_TRACE rows start collapsed behind a button. */
	public enum ErrorList {
		MESSAGE,
		DEVICE,
		STACK_TRACE
	}

	public static class ErrorListInfo {
		private ErrorList errorType;
		private String title;
		private String detail;

		public ErrorListInfo(ErrorList errorType, String title, String detail) {
			this.errorType = errorType;
			this.title = title;
			this.detail = detail;
		}

		public ErrorList getErrorType() {
			return errorType;
		}

		public String getTitle() {
			return title;
		}

		public String getDetail() {
			return detail;
		}
	}

	public static class ErrorListHolder {
		public TextView textViewHeader;
		public TextView textViewDetail;
		public TintButton button;
	}

	private static String emailTo;
	private static String emailSubject;
	private static String emailCC;

	protected Activity activity;

	public ErrorHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param cc one address, or several separated by ";"
	 */
	public static void setEmailCC(String cc) {
		emailCC = cc;
	}

	public static void enableEmailReports(String to, String subject) {
		emailTo = to;
		emailSubject = subject;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName(), ex);
		final ArrayList<ErrorListInfo> infos = getErrorInfos(ex);
		Runnable show = new Runnable() {
			@Override
			public void run() {
				showReport(infos);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
			// The exception ended the main loop; run it again so the dialog can be answered.
			Looper.loop();
		} else {
			activity.runOnUiThread(show);
		}
	}

	protected ArrayList<ErrorListInfo> getErrorInfos(Throwable ex) {
		ArrayList<ErrorListInfo> infos = new ArrayList<ErrorListInfo>();
		infos.add(new ErrorListInfo(ErrorList.MESSAGE, "Error", ex.toString()));

		String version = "";
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			// the report is still sent without the version
		}
		infos.add(new ErrorListInfo(ErrorList.DEVICE, "Device",
				"Manufacturer: " + Build.MANUFACTURER
				+ "\nModel: " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
				+ "\nApplication: " + activity.getPackageName() + " " + version));

		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		infos.add(new ErrorListInfo(ErrorList.STACK_TRACE, "Stack trace", trace.toString()));
		return infos;
	}

	/** The adapter of the report list; the app's handler uses its own rows. */
	protected ListAdapter createAdapter(Context context, ListView listView, ArrayList<ErrorListInfo> infos) {
		return new ErrorListAdapter(context, listView, infos);
	}

	private void showReport(final ArrayList<ErrorListInfo> infos) {
		if (activity.isFinishing()) {
			// No window to show the list in: go straight to the e-mail choice.
			sendReport(infos);
			return;
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(createAdapter(activity, listView, infos));
		new AlertDialog.Builder(activity)
				.setTitle("Error report")
				.setView(listView)
				.setCancelable(false)
				.setPositiveButton("Send e-mail", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReport(infos);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Process.killProcess(Process.myPid());
					}
				})
				.show();
	}

	private void sendReport(ArrayList<ErrorListInfo> infos) {
		StringBuilder text = new StringBuilder();
		for (ErrorListInfo info : infos) {
			text.append(info.getTitle()).append('\n').append(info.getDetail()).append("\n\n");
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (emailTo != null) {
			send.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
		}
		if (emailCC != null) {
			String[] cc = emailCC.split(";");
			for (int i = 0; i < cc.length; i++) {
				cc[i] = cc[i].trim();
			}
			send.putExtra(Intent.EXTRA_CC, cc);
		}
		send.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		send.putExtra(Intent.EXTRA_TEXT, text.toString());

		Intent chooser = Intent.createChooser(send, "Send error report");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(chooser);
		Process.killProcess(Process.myPid());
	}
}

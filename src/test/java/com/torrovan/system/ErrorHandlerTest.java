/*
 * Checks crash reporting. After SplashActivity starts, an exception that nothing catches on
 * another thread makes the app show a dialog listing the error. The dialog's positive button opens
 * a chooser for an e-mail carrying the stack trace. A second test checks that ErrorListAdapter's
 * detail toggle still works on a row whose view was rebound by scrolling. The default
 * uncaught-exception handler is saved when the test instance is made and restored after each test,
 * because starting the app installs its own.
 */
package com.torrovan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.torrovan.groupmap.AppHost;
import com.torrovan.groupmap.SplashActivity;
import com.torrovan.groupmap.sipa.R;

/** Crash report: the handler the app installs at start offers the report by e-mail (job 15). */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {
	/**
	 * Read when JUnit creates the instance, before the test starts the app, so it is the handler
	 * that was in place before the app's own.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void uncaughtExceptionAfterTheStartOffersTheStackTraceByEmail() throws Exception {
		Activity splash = AppHost.start(SplashActivity.class, null);

		// An exception nothing catches, on a thread of the app.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		worker.start();
		// join returns after the worker thread has died, so its uncaught exception has been
		// handled. Idling the main looper then runs any work that handling queued there, such as
		// showing the dialog.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) shadowOf(dialog).getView();
		// The stack trace entry is expected to be last in the dialog's list.
		ErrorHandler.ErrorListInfo last = (ErrorHandler.ErrorListInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals(ErrorHandler.ErrorList.STACK_TRACE, last.getErrorType());

		// Tapping the positive button is what starts the chooser; idling lets that start complete.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The recipient list and the copy list each hold exactly one address.
		assertEquals(Arrays.asList("reports@app.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals(Arrays.asList("dev.one@studio.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_CC)));
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT), email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Error Report Infradar Version"));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		// The trace must include this test's frame, since the throw happens in run of an anonymous
		// class whose name begins with ErrorHandlerTest.
		assertTrue(text, text.contains("at " + ErrorHandlerTest.class.getName()));
	}

	@Test
	public void aStackTraceRowScrolledIntoViewOpensItsDetail() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<ErrorHandler.ErrorListInfo> infos = new ArrayList<ErrorHandler.ErrorListInfo>();
		// Thirty MESSAGE rows, then one STACK_TRACE row at position 30, which needs scrolling to
		// come into view.
		for (int i = 0; i < 30; i++) {
			infos.add(new ErrorHandler.ErrorListInfo(ErrorHandler.ErrorList.MESSAGE, "Error " + i, "boom " + i));
		}
		infos.add(new ErrorHandler.ErrorListInfo(ErrorHandler.ErrorList.STACK_TRACE, "Stack trace", "at Worker.run"));
		ListView list = new ListView(activity);
		activity.setContentView(list);
		list.setAdapter(new ErrorListAdapter(activity, list, infos));
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling down to the last row rebinds the views of the rows that left the screen.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < 30; i++) {
			list.scrollListBy(50);
		}

		// getChildAt counts only visible children, so position 30 is offset by the first visible
		// position.
		View row = list.getChildAt(30 - list.getFirstVisiblePosition());
		row.findViewById(R.id.errorMore).performClick();

		// Clicking errorMore must show errorDetail on this rebound row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.errorDetail).getVisibility());
	}
}

package com.torrovan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Crash report: the default handler offers the report by e-mail (job 15). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorHandlerTest {

	@Test
	public void uncaughtExceptionOffersTheStackTraceByEmail() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// As SplashActivity / InfradarActivity install it.
		final ErrorHandler handler = new ErrorHandler(activity);
		ErrorHandler.setEmailCC("\"Dev One\" <dev.one@studio.example>; \"Dev Two\" <dev.two@studio.example>");
		ErrorHandler.enableEmailReports("reports@app.example", "Error Report Infradar Version 1.0");

		final IllegalStateException crash = new IllegalStateException("boom");
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.uncaughtException(Thread.currentThread(), crash);
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) shadowOf(dialog).getView();
		ErrorHandler.ErrorListInfo last = (ErrorHandler.ErrorListInfo) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals(ErrorHandler.ErrorList.STACK_TRACE, last.getErrorType());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("reports@app.example"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals(2, email.getStringArrayExtra(Intent.EXTRA_CC).length);
		assertEquals("Error Report Infradar Version 1.0", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		assertTrue(text, text.contains("at " + ErrorHandlerTest.class.getName()));
	}
}

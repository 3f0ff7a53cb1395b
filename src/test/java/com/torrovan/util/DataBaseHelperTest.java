/*
 * Before each test, builds a one-row poi.db in the app's private dbs directory. It then checks
 * that DataBaseHelper, given the file name and that directory's path with a trailing slash,
 * exposes SELECT results through getResult() and num_rows(). It also checks that the helper
 * reopens the database when queried after close().
 */
package com.torrovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
	private DataBaseHelper helper;

	@Before
	public void createDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		File dir = context.getDir("dbs", Context.MODE_PRIVATE);
		// Deleting the file first keeps rows from an earlier run out of the table, so the single
		// INSERT leaves exactly one row.
		SQLiteDatabase.deleteDatabase(new File(dir, "poi.db"));
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "poi.db"), null);
		db.execSQL("CREATE TABLE poi (name TEXT)");
		db.execSQL("INSERT INTO poi VALUES ('Monument Coffee')");
		db.close();
		helper = new DataBaseHelper(context, "poi.db", dir.getPath() + "/");
	}

	@After
	public void closeDatabase() {
		helper.close();
	}

	@Test
	public void theResultOfASelectCanBeRead() throws Exception {
		helper.query("SELECT name FROM poi", null);
		Cursor rows = helper.getResult();
		assertTrue(rows.moveToFirst());
		assertEquals("Monument Coffee", rows.getString(0));
	}

	@Test
	public void aQueryAfterCloseOpensTheDatabaseAgain() throws Exception {
		helper.query("SELECT name FROM poi", null);
		helper.close();
		helper.query("SELECT name FROM poi", null);
		assertEquals(1, helper.num_rows());
	}
}

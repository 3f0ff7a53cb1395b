package com.torrovan.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * DB_NAME and DB_PATH are static, so constructing any instance changes the file every instance and
 * the static methods use.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public static String DB_PATH = "/data/data/com.torrovan.infradar/databases/";
	public static String DB_NAME = "";
	public static String DB_INFRADAR = "infradar.db";
	public static String DB_ZONE = "zone-n.db";
	private static int DB_VERSION = 1;
	
	/**
	 * Static, so all instances share one open connection; opening again replaces it.
	 */
	protected static SQLiteDatabase myDataBase;
	protected final Context myContext;

	public  SQLiteException errors;
	protected Cursor result;
	protected String sql_statement;
	public Cursor row;
	protected String statement;
	
	public DataBaseHelper(Context context) {
		super(context, DB_INFRADAR, null, DB_VERSION);
		myContext = context;
		// The other constructor overwrites DB_NAME and DB_PATH, so this resets only the name and
		// keeps any earlier path.
		DB_NAME = DB_INFRADAR;
	}
	
	public DataBaseHelper(Context context, String dbName, String dbPath) {

		super(context, dbName, null, DB_VERSION);
		myContext = context;
		DB_NAME = dbName;
		DB_PATH = dbPath;
		
	} 
	
	public boolean isOpen(){
		return myDataBase != null;
	}
	
	public void openDataBase() throws SQLException{
		 //Open the database
	    String myPath = DB_PATH + DB_NAME;
	    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
	
	public SQLiteDatabase open() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
	    myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	    return myDataBase;
	}
	
	/*************************************************************************
	 * Runs an SQL statement on the database.
	 *
	 * A SELECT statement keeps its cursor for getResult, fetch_row, num_rows and num_fields.
	 * @param String SQL statement, String[] params
	 * @success return true
	 * @failure throws SQLiteException
	 * @note Use null for params when the statement has no parameters.
	 * *************************************************************************/

	public boolean query(String sql, String[] params) throws Exception {
		// Opens lazily on first query; openDatabase throws if the file is missing.
		if(myDataBase == null){
			openDataBase();
		}
		sql_statement = sql;
		result = null;
		
		if(myDataBase == null) throw new Exception("No resource");
			Log.i("Start query","Start Query Function Analyst");
			try {
				if (params == null) {
					// Only statements starting with uppercase "SELECT" at index 0 keep a cursor;
					// anything else runs through execSQL with no result.
					if (sql.indexOf("SELECT") == 0) {
						Log.i("Query", sql);
						result = myDataBase.rawQuery(sql, null);
					} else {
						Log.i("Execute", sql);
						myDataBase.execSQL(sql);
					}
				} else {
					// Logs the array identity, not its contents.
					Log.i("Have Params SQL", params.toString());
					if (sql.indexOf("SELECT") == 0) {
						result = myDataBase.rawQuery(sql, params);
					} else {
						myDataBase.execSQL(sql, params);
					}
				}
				return true;
			} catch (SQLiteException e) {
				errors = e;
				// Keeps the original in errors so error and error_code can read it after the
				// rethrow.
				throw new SQLiteException(error());
			}
		}

	/*
	 * Returns the cursor of the last query, open, with its position restored; the caller closes it.
	 */
	public Cursor getResult() {
	    // Needs a prior SELECT; result is null otherwise.
	    int pos = result.getPosition();
		result.moveToFirst();
		Cursor tmp = result;

	    result.moveToPosition(pos);
		return tmp;
	}
	    
	public boolean fetch_row(){
		// Advances the shared cursor; row is that same cursor, not a copy.
		if(result.moveToNext()){
			row = result;
			return true;
		} else {
			return false;
		}	
	}
	
	public int num_rows() {
	    return result.getCount();
	}

	public int num_fields() {
	    return result.getColumnCount();
	}
	
	public String error() {
	    return errors.getMessage();
	}

	public Throwable error_code() {
	    return errors.getCause();
	}

	public String getSqlStatement() {
		return sql_statement;
	}
	/*
	 * Make udate,Insert,Delete to sqlite data base in androids.
	 * You MUST call these function while you are doing transaction.
	 *
	 */
	public void beginTransaction() {
		myDataBase.beginTransaction();
	}

	/**
	 * Marks success before ending so the changes are kept; rollback only ends, which discards
	 * them.
	 */
	public void commit() {
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
	}

	public void rollback() {
		myDataBase.endTransaction();
	}


	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDataBase() throws IOException{
 
		boolean dbExist = checkDataBase();
 
		if(dbExist){
			//do nothing - database already exist
		}else{
			// By calling this method and empty database will be created into the default system path
			// of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase();
 
			try {
 
				File f = new File(DB_PATH);
				
				// mkdirs returns false when the directory already exists, hence the exists check.
				if (f.mkdirs() || f.exists()) {
					//invoke the copying method
					copyDataBase(null);	
				}
 
			} catch (IOException e) {
				// Turns the IOException into an unchecked Error.
				throw new Error("Error copying database");
			}
		}
 
	}
 
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	public static boolean checkDataBase(){
 
		SQLiteDatabase checkDB = null;
 
		try{
			String myPath =  DB_PATH + DB_NAME;
			// A missing or unreadable file throws and is logged, so the method returns false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
		}catch(SQLiteException e){
			Log.e("SQLiteException", e.getMessage());
		}
 
		if(checkDB != null){
 			checkDB.close();
		}
 
		return checkDB != null ? true : false;
	}
 
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * * system folder, from where it can be accessed and handled.
	 * * This is done by transfering bytestream.
	 * */
	public void copyDataBase(String filePath) throws IOException{
 
		//Open your local db as the input stream
		
		InputStream myInput = null;
		if(filePath == null){
			
			// With no path the asset named DB_NAME is copied over the database file.
			myInput = myContext.getAssets().open(DB_NAME);
			
		} else {
			
			myInput = new FileInputStream(filePath);
			
		}
		
		
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
 
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
 
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks until read returns -1.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
 
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
 
	}
	
	public static boolean exportDatabase() throws IOException {
		
		InputStream myInput = new FileInputStream(DB_PATH + DB_NAME);
		
		File f = new File(DB_PATH + "backup");
		if (f.mkdirs() || f.exists()) {
			//Timestamp the database file
			 Date tNow = new Date();
			 
			 // Fields are not zero-padded, so names can collide, e.g. 2024-1-11 and 2024-11-1 both
			 // give 2024111.
			 String outFileName = DB_PATH + "backup/" + "backupDatabase_" + convertDateTimeToString(tNow,false) +  "_" + convertDateTimeToString(tNow,true) + ".db";
			 
			 //Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);
			
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			
			//Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			
			return true;
		}
		return false;
	}
	
	private static String convertDateTimeToString(Date date, boolean isTime){
		// Date getters are zero-based for month and count years from 1900, hence +1 and +1900.
		if (isTime) return String.valueOf(date.getHours()) + String.valueOf(date.getMinutes()) + String.valueOf(date.getSeconds());	
		return String.valueOf(date.getYear()+1900) + String.valueOf(date.getMonth()+1) +String.valueOf(date.getDate());
	}
	
	@Override
	public synchronized void close() {
 
	    // Closes the shared static connection, so other instances lose it too; the next query
	    // opens it again.
	    if(myDataBase != null) {
		    myDataBase.close();
		    myDataBase = null;
	    }
 
	    super.close();
 
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
	}
}

/*
 * Opens, creates and upgrades the app's SQLite database through a nested SQLiteOpenHelper that
 * builds the lbult, replacement and shoppingcart tables. A caller constructs the adapter, calls
 * open, takes the writable handle from getDb and calls close when done; getDb returns null before
 * open. A static check tries to open the database file read-only at a fixed path to report whether
 * it already exists.
 */
package com.tellaza.ecohatchery.databasemanager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	private static final String DATABASE_NAME = "ecohatchery";
	/**
	 * Raising this makes the helper call onUpgrade on the next open, which drops and rebuilds all
	 * three tables.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_CREATE_REPLACEMENT = "CREATE TABLE replacement (i integer PRIMARY KEY AUTOINCREMENT,"
			+ "ID Varchar,description Varchar,type text,"
			+ "bulbtype Varchar,wattage float,"
			+ "heatindex integer,"
			+ "basetype Varchar,dimmeable Varchar,way Varchar,"
			+ "mol float,price float,"
			+ "lifetime integer,energystar Varchar,"
			+ "oldlifetime integer,oldprice float,"
			+ "specbrand text,specbulbtype Varchar,specincandequiv Varchar,speclumens Varchar,specvolts float,specmol Varchar,"
			+ "image Varchar);";
	
	private static final String DATABASE_CREATE_LBULT = "CREATE TABLE lbult (i integer PRIMARY KEY AUTOINCREMENT,ftype Varchar,"
			+ "bulbstyle Varchar,bulbtype Varchar,basetype Varchar,min_watt float,"
			+ "max_watt float,brightness Varchar,dimmeable Varchar,way Varchar,replacement Varchar,comments text);";



public static  final String DATABASE_CREATE_SHOPPINGCART="CREATE TABLE shoppingcart (i integer PRIMARY KEY AUTOINCREMENT,"
															+ "ID Varchar,fixturetype Varchar,bulbstyle Varchar,"
															+ "basetype Varchar,features text,wattage float,"
															+ "usage integer,bulbquantity int,"
															+ "location Varchar,investmentvalue float,totalbulbcost float,"
															+ "lifetimesavings integer,energysaving integer,"
															+ "co2saving integer);";
	/**
	 * Used only by checkDataBase; the helper opens DATABASE_NAME in the context's default database
	 * location.
	 */
	public static String DB_PATH = "/data/data/"+"com.tellaza.ecohatchery"+"/databases/";
	private Context context = null;
	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		// Runs before any open, so it reports false until a first open has created the file; the
		// result is only logged.
		boolean isDbFound = checkDataBase();
		Log.e("EcoHatchery", "Database Exists:" + isDbFound);
		DBHelper = new DatabaseHelper(context);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		// On the first call this creates the file and runs onCreate; it throws if the database
		// can't be opened for writing.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
		this.context = null;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_LBULT);
			db.execSQL(DATABASE_CREATE_REPLACEMENT);
			db.execSQL(DATABASE_CREATE_SHOPPINGCART);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DBADAPTER", "Upgrading database from version " + oldVersion
					+ " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS lbult");
			db.execSQL("DROP TABLE IF EXISTS replacement");
			db.execSQL("DROP TABLE IF EXISTS shoppingcart");
			onCreate(db);
		}
	}

	/**
	 * Method to check if the Database Exists
	 * 
	 * @return true if the database file can be opened
	 */
	public static boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DATABASE_NAME;
			// A missing or unreadable file makes openDatabase throw and leaves checkDB null; an
			// opened handle is closed at once because only the success matters.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
}

/*
 * Reads, inserts and deletes rows of the postalcode table on an SQLiteDatabase handed in by the
 * caller, which keeps ownership of it. Each method works directly on that handle, so the caller
 * opens and closes the database and any transaction.
 */
package com.tellaza.ecohatchery.databasemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PostalCodeDatabase {

	private SQLiteDatabase db;

	public final String TABLE_POSTALCODE = "postalcode";

	private final String KEY_POSTALCODEDATAID = "postalid";
	private final String KEY_ZIP_CODE = "zipcode";
	private final String KEY_STATE = "state";
	private final String KEY_EH_DATABASE_ABBREVIATION = "ehdatabaseabbreviation";
	private final String KEY_$_KWH = "kwh";
	private final String KEY_LB_KWH = "lbkwh";

	public PostalCodeDatabase(SQLiteDatabase db) {
		this.db = db;
	}

	public Cursor getAllData() {

		return db.query(TABLE_POSTALCODE, new String[] { KEY_POSTALCODEDATAID,
				KEY_ZIP_CODE, KEY_STATE, KEY_EH_DATABASE_ABBREVIATION,
				KEY_$_KWH, KEY_LB_KWH }, null, null, null, null, null);
	}

	public boolean deleteData(long rowId) {

		// Returns true when at least one row matched; the id is joined into the where clause as a
		// number.
		return db
				.delete(TABLE_POSTALCODE, KEY_POSTALCODEDATAID + "=" + rowId, null) > 0;
	}

	public void createRow(String zipcode, String state,
			String ehdatabaseabbriviation, float kwh, float lb_lwh) {
		ContentValues initialValues = new ContentValues();
		
		Log.e("zip code" + zipcode + " :state " + state,"abb : " + ehdatabaseabbriviation + " :kwh "+ kwh + " :lbkwh " + lb_lwh);
		initialValues.put(KEY_ZIP_CODE, zipcode);
		initialValues.put(KEY_STATE, state);
		initialValues.put(KEY_EH_DATABASE_ABBREVIATION, ehdatabaseabbriviation);
		initialValues.put(KEY_$_KWH, kwh);
		initialValues.put(KEY_LB_KWH, lb_lwh);
		Log.e("initialValues", ":" + initialValues);
		
		// No postalid is supplied, so that column gets whatever the table assigns.
		db.insert(TABLE_POSTALCODE, null, initialValues);
	}

	public Cursor getDataInfo(String id) throws SQLException {
		// A distinct query on zipcode with the id bound as an argument, so identical matching rows
		// come back only once.
		Cursor mCursor = db.query(true, TABLE_POSTALCODE, new String[] { KEY_ZIP_CODE,
				KEY_STATE, KEY_EH_DATABASE_ABBREVIATION, KEY_$_KWH, KEY_LB_KWH },
				KEY_ZIP_CODE + "=?", new String[] { id }, null, null, null, null);

		// moveToFirst leaves the cursor on its first row when one matched, so a caller can read it
		// without moving; the caller must close it.
		if (mCursor != null && mCursor.moveToFirst()) {
			String kwh = mCursor.getString(mCursor
					.getColumnIndex(KEY_$_KWH));
			Log.e("firstName ", ":" + kwh);
		}

		return mCursor;

	}
}

/*
 * Stores cart entries in one SQLite table through a database handle passed in by the caller. Each
 * row carries a bulb id and a separate row key in column i. Reads and bulk deletes go by bulb id,
 * while updates, quantity changes and single deletes go by row key. Lookups by bulb id can return
 * several distinct rows, sorted either by location or by investment value from highest down. The
 * row key is the last column, so callers can target one row afterwards.
 */
package com.tellaza.ecohatchery.databasemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ShoppingList {

    /**
     * Public so other code can name the table; KEY_ROWID names column i, the per-row key, while
     * KEY_BULBID names column id.
     */
    public final String TABLE_SHOPPINGCART = "shoppingcart";
    private final String KEY_ROWID = "i";
    private final String KEY_BULBID = "id";
    private final String KEY_FIXTURE_TYPE = "fixturetype";
    private final String KEY_BULB_STYLE = "bulbstyle";
    private final String KEY_BASE_TYPE = "basetype";
    private final String KEY_FEATURES = "features";
    private final String KEY_WATT = "wattage";
    private final String KEY_USAGE = "usage";
    private final String KEY_BULBQUANTITY = "bulbquantity";
    private final String KEY_LOCATION = "location";
    private final String KEY_INVESTMENTVALUE = "investmentvalue";
    private final String KEY_TOTALBULBCOST = "totalbulbcost";
    private final String KEY_LIFETIMESAVING = "lifetimesavings";
    private final String KEY_ENERGYSAVING = "energysaving";
    private final String KEY_CO2SAVING = "co2saving";

    private SQLiteDatabase db;
    int rowtblid = 0;

    public ShoppingList(SQLiteDatabase db) {

        this.db = db;
    }

    public Cursor getAllData() {

        // KEY_ROWID is not in this projection, so rows from this cursor give no key for the
        // row-key methods; column 0 is the bulb id.
        return db.query(TABLE_SHOPPINGCART, new String[]{
                        KEY_BULBID, KEY_FIXTURE_TYPE, KEY_BULB_STYLE,
                        KEY_BASE_TYPE, KEY_FEATURES, KEY_WATT, KEY_USAGE,
                        KEY_BULBQUANTITY, KEY_LOCATION, KEY_INVESTMENTVALUE,
                        KEY_TOTALBULBCOST, KEY_LIFETIMESAVING,
                        KEY_ENERGYSAVING, KEY_CO2SAVING}, null, null, null,
                null, null);
    }

    /**
     * Deletes all data based on bulb Id
     */
    public int deleteData(String id) {

        // Removes every row carrying this bulb id, bound as an argument, and returns how many
        // went.
        return db.delete(TABLE_SHOPPINGCART, KEY_BULBID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the data by rowid
     */
    public int deleteRowData(int rowId) {

        // The int row key is widened to long text for binding; the result is 0 when no row has
        // that key.
        return db.delete(TABLE_SHOPPINGCART, KEY_ROWID + "=?",
                new String[]{Long.toString(rowId)});

    }

    /**
     * Delete empty rows
     */
    public int deleteEmptyData() {

        // Removes rows whose quantity is exactly 0, so after updateQtydata(0, 5) this call drops
        // the row with key 5.
        return db.delete(TABLE_SHOPPINGCART, KEY_BULBQUANTITY
                + "=" + Integer.toString(0), null);
    }

    /**
     * Deletes all rows
     */
    public int deleteAllData() {
        return db.delete(TABLE_SHOPPINGCART, null, null);

    }

    /**
     * Creating Table row
     */
    public void createRow(String kEY_BULBID, String kEY_FIXTURE_TYPE,
                          String kEY_BULB_STYLE, String kEY_BASE_TYPE,
                          String kEY_FEATURES, float kEY_WATT, float kEY_USAGE,
                          int kEY_BULBQUANTITY, String kEY_LOCATION,
                          float kEY_INVESTMENTVALUE, float kEY_TOTALBULBCOST,
                          float kEY_LIFETIMESAVING, float kEY_ENERGYSAVING,
                          float kEY_CO2SAVING) {

        // Row key i is not put, so its value comes from the table definition; wattage, usage and
        // the money and savings figures are stored as floats, quantity as an int.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_BULBID, kEY_BULBID);
        initialValues.put(KEY_FIXTURE_TYPE, kEY_FIXTURE_TYPE);
        initialValues.put(KEY_BULB_STYLE, kEY_BULB_STYLE);
        initialValues.put(KEY_BASE_TYPE, kEY_BASE_TYPE);
        initialValues.put(KEY_FEATURES, kEY_FEATURES);
        initialValues.put(KEY_WATT, kEY_WATT);
        initialValues.put(KEY_USAGE, kEY_USAGE);
        initialValues.put(KEY_BULBQUANTITY, kEY_BULBQUANTITY);
        initialValues.put(KEY_LOCATION, kEY_LOCATION);
        initialValues.put(KEY_INVESTMENTVALUE, kEY_INVESTMENTVALUE);
        initialValues.put(KEY_TOTALBULBCOST, kEY_TOTALBULBCOST);
        initialValues.put(KEY_LIFETIMESAVING, kEY_LIFETIMESAVING);
        initialValues.put(KEY_ENERGYSAVING, kEY_ENERGYSAVING);
        initialValues.put(KEY_CO2SAVING, kEY_CO2SAVING);

        // Logs the full set of values at error level before each insert.
        Log.e("Renovation data initialValues ", ":" + initialValues);

        db.insert(TABLE_SHOPPINGCART, null, initialValues);

    }

    /**
     * Update Table row
     */
    public int updateRow(String kEY_BULBID, String kEY_FIXTURE_TYPE,
                         String kEY_BULB_STYLE, String kEY_BASE_TYPE,
                         String kEY_FEATURES, float kEY_WATT, float kEY_USAGE,
                         int kEY_BULBQUANTITY, String kEY_LOCATION,
                         float kEY_INVESTMENTVALUE, float kEY_TOTALBULBCOST,
                         float kEY_LIFETIMESAVING, float kEY_ENERGYSAVING,
                         float kEY_CO2SAVING, int rowid) {

        // Every column, bulb id included, is overwritten on the row whose key i equals rowid; the
        // return is the number of rows changed, 0 when the key is absent.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_BULBID, kEY_BULBID);
        initialValues.put(KEY_FIXTURE_TYPE, kEY_FIXTURE_TYPE);
        initialValues.put(KEY_BULB_STYLE, kEY_BULB_STYLE);
        initialValues.put(KEY_BASE_TYPE, kEY_BASE_TYPE);
        initialValues.put(KEY_FEATURES, kEY_FEATURES);
        initialValues.put(KEY_WATT, kEY_WATT);
        initialValues.put(KEY_USAGE, kEY_USAGE);
        initialValues.put(KEY_BULBQUANTITY, kEY_BULBQUANTITY);
        initialValues.put(KEY_LOCATION, kEY_LOCATION);
        initialValues.put(KEY_INVESTMENTVALUE, kEY_INVESTMENTVALUE);
        initialValues.put(KEY_TOTALBULBCOST, kEY_TOTALBULBCOST);
        initialValues.put(KEY_LIFETIMESAVING, kEY_LIFETIMESAVING);
        initialValues.put(KEY_ENERGYSAVING, kEY_ENERGYSAVING);
        initialValues.put(KEY_CO2SAVING, kEY_CO2SAVING);

        Log.e("Update data initialValues ", ":" + initialValues);
        // Despite its tag, this logs the bulb id, not rowid.
        Log.e("rowid ", ":" + kEY_BULBID);

        return db.update(TABLE_SHOPPINGCART, initialValues,
                KEY_ROWID + "=?", new String[]{Long.toString(rowid)});

    }

    /**
     * Updates the quantity
     */
    public int updateQtydata(int iQty, int id) {

        // Changes only the quantity of the row with key id, leaving other columns, stored totals
        // included, as they were; 0 rows changed means no such key.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_BULBQUANTITY, iQty);

        return db.update(TABLE_SHOPPINGCART, initialValues,
                KEY_ROWID + "=?", new String[]{Long.toString(id)});

    }

    /**
     * Get row data based on bulb id
     */
    public Cursor getDataInfo(String id) throws SQLException {

        String mWhere = null;
        Cursor mCursor = null;

        // Same projection as getDescDataInfo, with the row key at index 14. The query is distinct
        // and sorted by location ascending, and the cursor is moved to its first row so a hit can
        // be read at once; no hit gives an empty cursor.
        mWhere = KEY_BULBID + "=?";

        mCursor = db.query(true, TABLE_SHOPPINGCART,
                new String[]{KEY_BULBID, KEY_FIXTURE_TYPE, KEY_BULB_STYLE,
                        KEY_BASE_TYPE, KEY_FEATURES, KEY_WATT, KEY_USAGE,
                        KEY_BULBQUANTITY, KEY_LOCATION, KEY_INVESTMENTVALUE,
                        KEY_TOTALBULBCOST, KEY_LIFETIMESAVING, KEY_ENERGYSAVING,
                        KEY_CO2SAVING, KEY_ROWID}, mWhere,
                new String[]{String.valueOf(id)}, null, null,
                KEY_LOCATION, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Get sorted data based on Investment value
     */
    public Cursor getDescDataInfo(String id) {

        String mWhere = null;
        Cursor mCursor = null;

        mWhere = KEY_BULBID + "=?";

        // Same filter and columns as getDataInfo; only the order differs, highest investment value
        // first, so the row after moveToFirst has the largest value.
        mCursor = db.query(true, TABLE_SHOPPINGCART,
                new String[]{KEY_BULBID, KEY_FIXTURE_TYPE, KEY_BULB_STYLE,
                        KEY_BASE_TYPE, KEY_FEATURES, KEY_WATT, KEY_USAGE,
                        KEY_BULBQUANTITY, KEY_LOCATION, KEY_INVESTMENTVALUE,
                        KEY_TOTALBULBCOST, KEY_LIFETIMESAVING, KEY_ENERGYSAVING,
                        KEY_CO2SAVING, KEY_ROWID}, mWhere,
                new String[]{String.valueOf(id)}, null, null,
                KEY_INVESTMENTVALUE + " DESC", null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

}

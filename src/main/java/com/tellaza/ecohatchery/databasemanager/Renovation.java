/*
 * Wraps one SQLite table of lighting rows behind insert, read and delete calls on a database
 * handle the caller passes in, which is the only state kept. The lookup reads the current
 * selection from GlobalDataStore.summeryDataSet and turns the feature choice into yes/no flags. It
 * then queries rows that match the selection and have bulb type Incandescent and brightness Soft,
 * and walks the cursor to the first row whose wattage range holds the entered wattage.
 */
package com.tellaza.ecohatchery.databasemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tellaza.ecohatchery.GlobalDataStore;

public class Renovation {

    /**
     * Public so other code can name this table; the KEY_ constants below are its column names, and
     * KEY_3_WAY maps to the column called way.
     */
    public final String TABLE_LBULT = "lbult";
    private final String KEY_RENOVATIONID = "id";
    private final String KEY_FIXTURE_TYPE = "ftype";
    private final String KEY_BULB_STYLE = "bulbstyle";
    private final String KEY_BULB_TYPE = "bulbtype";
    private final String KEY_BASE_TYPE = "basetype";
    private final String KEY_MIN_WATTS = "min_watt";
    private final String KEY_MAX_WATTS = "max_watt";
    private final String KEY_BRIGHTNESS = "brightness";
    private final String KEY_DIMMEABLE = "dimmeable";
    private final String KEY_3_WAY = "way";
    private final String KEY_REPLACEMENT = "replacement";
    private final String KEY_COMMENTS = "comments";

    private SQLiteDatabase db;

    public Renovation(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns an unpositioned cursor over every row, id first, with no filter or sort.
     */
    public Cursor getAllData() {
        return db.query(TABLE_LBULT, new String[]{KEY_RENOVATIONID,
                        KEY_FIXTURE_TYPE, KEY_BULB_STYLE, KEY_BULB_TYPE,
                        KEY_BASE_TYPE, KEY_MIN_WATTS, KEY_MAX_WATTS,
                        KEY_BRIGHTNESS, KEY_DIMMEABLE, KEY_3_WAY,
                        KEY_REPLACEMENT, KEY_COMMENTS}, null, null,
                null, null, null);
    }

    /**
     * True when at least one row had this id and was deleted, false when none did.
     */
    public boolean deleteData(long rowId) {
        return db.delete(TABLE_LBULT, KEY_RENOVATIONID + "="
                + rowId, null) > 0;
    }

    public int deleteRows() {
        return db.delete(TABLE_LBULT, null, null);

    }

    /**
     * Puts one value per column except id, so the new row's id is left to the table definition;
     * both wattage bounds are stored as floats.
     */
    public void createRow(String kEY_FIXTURE_TYPE,
                          String kEY_BULB_STYLE, String kEY_BULB_TYPE,
                          String kEY_BASE_TYPE, float kEY_MIN_WATTS, float kEY_MAX_WATTS,
                          String kEY_BRIGHTNESS, String kEY_DIMMEABLE,
                          String kEY_3_WAY, String kEY_REPLACEMENT,
                          String kEY_COMMENTS) {

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_FIXTURE_TYPE, kEY_FIXTURE_TYPE);
        initialValues.put(KEY_BULB_STYLE, kEY_BULB_STYLE);
        initialValues.put(KEY_BULB_TYPE, kEY_BULB_TYPE);
        initialValues.put(KEY_BASE_TYPE, kEY_BASE_TYPE);
        initialValues.put(KEY_MIN_WATTS, kEY_MIN_WATTS);
        initialValues.put(KEY_MAX_WATTS, kEY_MAX_WATTS);
        initialValues.put(KEY_BRIGHTNESS, kEY_BRIGHTNESS);
        initialValues.put(KEY_DIMMEABLE, kEY_DIMMEABLE);
        initialValues.put(KEY_3_WAY, kEY_3_WAY);
        initialValues.put(KEY_REPLACEMENT, kEY_REPLACEMENT);
        initialValues.put(KEY_COMMENTS, kEY_COMMENTS);

        db.insert(TABLE_LBULT, null, initialValues);

    }

    public Cursor getDataInfo() throws SQLException {

        String mWhere = null;

        float iInputWatt = 0;
        String sInputDimmeable = "no";
        String sInput3WayF = "no";

        Cursor mCursor = null;

        String temp = "Dimmable";
        String temp1 = "3-way";

        // Compares ignoring case: Dimmable gives dimmable yes and three-way no, 3-way gives the
        // reverse, and any other or null text sets both to no.
        if (temp.equalsIgnoreCase(GlobalDataStore.summeryDataSet
                .getInputFeatures())) {
            sInputDimmeable = "yes";
            sInput3WayF = "no";
        } else if (temp1
                .equalsIgnoreCase(GlobalDataStore.summeryDataSet
                        .getInputFeatures())) {
            sInputDimmeable = "no";
            sInput3WayF = "yes";
        } else {
            sInputDimmeable = "no";
            sInput3WayF = "no";
        }

        try {
            // A wattage text that is null or not a number throws here before the query runs; the
            // catch prints it and the method returns null.
            iInputWatt = Float.parseFloat(GlobalDataStore.summeryDataSet
                    .getInputWatt());

            // Three values are bound as arguments, while bulb type, brightness and both flags are
            // written into the clause itself.
            mWhere = KEY_FIXTURE_TYPE + "=? AND " + KEY_BULB_STYLE
                    + "=? AND " + KEY_BULB_TYPE + "=\"Incandescent\" AND "
                    + KEY_BASE_TYPE + "=? AND " + KEY_BRIGHTNESS
                    + "=\"Soft\" AND " + KEY_DIMMEABLE + "=\""
                    + sInputDimmeable + "\" AND " + KEY_3_WAY + "=\""
                    + sInput3WayF + "\"";
            String[] mWhereArgs = new String[]{
                    String.valueOf(GlobalDataStore.summeryDataSet.getInputFixturetype()),
                    String.valueOf(GlobalDataStore.summeryDataSet.getInputBulb_Style()),
                    String.valueOf(GlobalDataStore.summeryDataSet.getInputBase_type())};
            // Distinct query; the id column is not selected, so column 4 is min_watt and column 5
            // is max_watt in the loop below.
            mCursor = db.query(true, TABLE_LBULT, new String[]{
                            KEY_FIXTURE_TYPE, KEY_BULB_STYLE, KEY_BULB_TYPE,
                            KEY_BASE_TYPE, KEY_MIN_WATTS, KEY_MAX_WATTS,
                            KEY_BRIGHTNESS, KEY_DIMMEABLE, KEY_3_WAY,
                            KEY_REPLACEMENT, KEY_COMMENTS}, mWhere, mWhereArgs,
                    null, null, null, null);

        } catch (Exception e) {

            e.printStackTrace();
        }

        float iMinWatt = 0;
        float iMaxWatt = 0;

        if (mCursor != null) {
            mCursor.moveToFirst();

            int len = mCursor.getCount();

            // Stop on the first row whose wattage range covers the input wattage
            for (int i = 0; i < len; i++) {

                // Bounds are inclusive. For an input of 60 with rows 40–50 then 51–75, the first
                // row fails, moveToNext steps on, and the second matches with the cursor left on
                // it. If no row covers the input, the cursor ends past the last row.
                iMinWatt = Float.parseFloat(mCursor
                        .getString(4));
                iMaxWatt = Float.parseFloat(mCursor
                        .getString(5));

                if (iMinWatt <= iInputWatt && iMaxWatt >= iInputWatt) {
                    break;
                } else {
                    mCursor.moveToNext();
                }

            }
        }
        return mCursor;

    }

}

/*
 * Wraps the SQLite table of replacement bulbs behind insert, read and delete calls on a database
 * handle supplied by the caller. Each row carries a description, type, bulb type, wattage, heat
 * index, base, dimmable and three-way text, price and lifetime figures, spec fields and an image
 * value. Rows are written with an id given by the caller and read back either all at once or by
 * that id. Both reads select the same twenty-two columns in the same order, so column indexes
 * agree between them.
 */
package com.tellaza.ecohatchery.databasemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Replacement {

    /**
     * Public so other code can name the table; each KEY_ constant is the column name its createRow
     * value is stored under.
     */
    public final String TABLE_REPLACEMENT = "replacement";
    private final String KEY_REPLACEMENTID = "id";
    private final String KEY_DISCRIPTION = "description";
    private final String KEY_TYPE = "type";
    private final String KEY_BULB_TYPE = "bulbtype";
    private final String KEY_WATTAGE = "wattage";
    private final String KEY_HEATINDEX = "heatindex";
    private final String KEY_BASE_TYPE = "basetype";
    private final String KEY_DIMMEABLE = "dimmeable";
    private final String KEY_3_WAY = "way";
    private final String KEY_MOL = "mol";
    private final String KEY_PRICE = "price";
    private final String KEY_LIFETIME = "lifetime";
    private final String KEY_ENERGYSTAR = "energystar";
    private final String KEY_OLDLIFETIME = "oldlifetime";
    private final String KEY_OLDPRICE = "oldprice";
    private final String KEY_SPECBRAND = "specbrand";
    private final String KEY_SPECBULBTYPE = "specbulbtype";
    private final String KEY_SPEC_INCAND_EQUIV = "specincandequiv";
    private final String KEY_SPEC_LUMENS = "speclumens";
    private final String KEY_SPEC_VOLTS = "specvolts";
    private final String KEY_SPEC_MOL = "specmol";
    private final String KEY_IMAGE = "image";

    private SQLiteDatabase db;

    public Replacement(SQLiteDatabase db) {

        this.db = db;
    }

    public Cursor getAllData() {

        // Returns an unpositioned cursor over all rows, with id at index 0 and image at index 21,
        // unfiltered and unsorted.
        return db.query(TABLE_REPLACEMENT, new String[]{
                        KEY_REPLACEMENTID, KEY_DISCRIPTION, KEY_TYPE,
                        KEY_BULB_TYPE, KEY_WATTAGE, KEY_HEATINDEX,
                        KEY_BASE_TYPE, KEY_DIMMEABLE, KEY_3_WAY, KEY_MOL,
                        KEY_PRICE, KEY_LIFETIME, KEY_ENERGYSTAR,
                        KEY_OLDLIFETIME, KEY_OLDPRICE, KEY_SPECBRAND,
                        KEY_SPECBULBTYPE, KEY_SPEC_INCAND_EQUIV,
                        KEY_SPEC_LUMENS, KEY_SPEC_VOLTS, KEY_SPEC_MOL,
                        KEY_IMAGE}, null, null, null,
                null, null);
    }

    public boolean deleteData(long rowId) {

        // True means at least one row with that id was deleted.
        return db.delete(TABLE_REPLACEMENT, KEY_REPLACEMENTID
                + "=" + rowId, null) > 0;
    }

    public int deleteRows() {
        return db.delete(TABLE_REPLACEMENT, null, null);

    }

    /**
     * The id is part of the insert, so callers choose it. Floats, ints and strings keep their Java
     * types in the ContentValues, with heat index and both lifetimes stored as ints.
     */
    public void createRow(String kEY_REPLACEMENTID, String kEY_DISCRIPTION,
                          String kEY_TYPE, String kEY_BULB_TYPE,
                          float kEY_WATTAGE, int kEY_HEATINDEX,
                          String kEY_BASE_TYPE, String kEY_DIMMEABLE,
                          String kEY_3_WAY, float kEY_MOL, float kEY_PRICE,
                          int kEY_LIFETIME, String kEY_ENERGYSTAR,
                          int kEY_OLDLIFETIME, float kEY_OLDPRICE,
                          String kEY_SPECBRAND, String kEY_SPECBULBTYPE,
                          String kEY_SPECINCANDEQUIV, String kEY_SPECLUMENS,
                          float kEY_SPECVOLTS, String kEY_SPECMOL,
                          String kEY_IMAGE) {

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_REPLACEMENTID, kEY_REPLACEMENTID);
        initialValues.put(KEY_DISCRIPTION, kEY_DISCRIPTION);
        initialValues.put(KEY_TYPE, kEY_TYPE);
        initialValues.put(KEY_BULB_TYPE, kEY_BULB_TYPE);
        initialValues.put(KEY_WATTAGE, kEY_WATTAGE);
        initialValues.put(KEY_HEATINDEX, kEY_HEATINDEX);
        initialValues.put(KEY_BASE_TYPE, kEY_BASE_TYPE);
        initialValues.put(KEY_DIMMEABLE, kEY_DIMMEABLE);
        initialValues.put(KEY_3_WAY, kEY_3_WAY);
        initialValues.put(KEY_MOL, kEY_MOL);
        initialValues.put(KEY_PRICE, kEY_PRICE);
        initialValues.put(KEY_LIFETIME, kEY_LIFETIME);
        initialValues.put(KEY_ENERGYSTAR, kEY_ENERGYSTAR);
        initialValues.put(KEY_OLDLIFETIME, kEY_OLDLIFETIME);
        initialValues.put(KEY_OLDPRICE, kEY_OLDPRICE);
        initialValues.put(KEY_SPECBRAND, kEY_SPECBRAND);
        initialValues.put(KEY_SPECBULBTYPE, kEY_SPECBULBTYPE);
        initialValues.put(KEY_SPEC_INCAND_EQUIV, kEY_SPECINCANDEQUIV);
        initialValues.put(KEY_SPEC_LUMENS, kEY_SPECLUMENS);
        initialValues.put(KEY_SPEC_VOLTS, kEY_SPECVOLTS);
        initialValues.put(KEY_SPEC_MOL, kEY_SPECMOL);
        initialValues.put(KEY_IMAGE, kEY_IMAGE);

        db.insert(TABLE_REPLACEMENT, null, initialValues);

    }

    /**
     * Looks up by id with the value bound as an argument, so no quoting is needed. The query is
     * distinct, and the cursor is moved to its first row before return so a match can be read at
     * once.
     */
    public Cursor getDataInfo(String id) throws SQLException {

        String mWhere = null;

        Cursor mCursor = null;

        try {

            mWhere = KEY_REPLACEMENTID + "=?";

            mCursor = db.query(true, TABLE_REPLACEMENT,
                    new String[]{KEY_REPLACEMENTID, KEY_DISCRIPTION,
                            KEY_TYPE, KEY_BULB_TYPE, KEY_WATTAGE,
                            KEY_HEATINDEX, KEY_BASE_TYPE, KEY_DIMMEABLE,
                            KEY_3_WAY, KEY_MOL, KEY_PRICE, KEY_LIFETIME,
                            KEY_ENERGYSTAR, KEY_OLDLIFETIME, KEY_OLDPRICE,
                            KEY_SPECBRAND, KEY_SPECBULBTYPE,
                            KEY_SPEC_INCAND_EQUIV, KEY_SPEC_LUMENS,
                            KEY_SPEC_VOLTS, KEY_SPEC_MOL, KEY_IMAGE},
                    mWhere, new String[]{String.valueOf(id)}, null, null, null, null);
        } catch (Exception e) {

            // An exception from the query is printed and leaves the result null, which the caller
            // receives.
            e.printStackTrace();
        }

        if (mCursor != null) {
            // With no matching id the cursor is empty and getCount is 0.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

}

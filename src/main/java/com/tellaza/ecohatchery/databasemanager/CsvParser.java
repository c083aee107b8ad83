package com.tellaza.ecohatchery.databasemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellaza.ecohatchery.GlobalDataStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Loads a comma separated file into the lbult or replacement table, chosen by flags in
 * GlobalDataStore.
 */
public class CsvParser {

	/**
	 * All rows go in one transaction. The sub parsers catch their own exceptions, so a bad line
	 * ends the import there and rows before it are still committed.
	 */
	public static void parseCsvToDb(Context mContext, File csvFile) {
		DBAdapter dbAdapter = null;
		SQLiteDatabase db = null;

		try {
			dbAdapter = new DBAdapter(mContext);
			dbAdapter.open();
			db = dbAdapter.getDb();
			db.beginTransaction();
			

			// The lbult flag wins if both flags are set; with neither set, an empty transaction is
			// committed.
			if (GlobalDataStore.lbultFilereader) {
				parseLbultCsvToDb(mContext, csvFile, db);
			} else if (GlobalDataStore.replacementFileReader) {
				parseReplacementCsvToDb(mContext, csvFile, db);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null) {
				// The transaction must end before the helper closes; without
				// setTransactionSuccessful it rolls back.
				db.endTransaction();
			}
			if (dbAdapter != null) {
				dbAdapter.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	private static void parseLbultCsvToDb(Context mContext, File csvFile,
			SQLiteDatabase db) {
		FileReader reader = null;
		try {
			String strLine;
			int rowCount = 0;
			Renovation mRenovation = new Renovation(db);

			// Open the file
			reader = new FileReader(csvFile);
			BufferedReader br = new BufferedReader(reader);

			// Code to read title from the csv file
			br.readLine();

			while ((strLine = br.readLine()) != null) {
				// Splits on every comma, so a quoted field holding a comma shifts later columns.
				// The limit -1 keeps trailing empty fields, so empty last columns are still read.
				String[] tokens = strLine.split(",", -1);
				Log.e("parseLbultCsvToDb", "Row Count:" + rowCount++
						+ "...Token Len:" + tokens.length);
				// The length check keeps a row without a comments column valid.
				String comments = tokens.length > 10 && tokens[10] != null ? tokens[10]
						: "";
				// Columns 4 and 5 must be integers; a NumberFormatException ends the import at
				// this row.
				mRenovation.createRow(tokens[0], tokens[1], tokens[2], tokens[3],
						Integer.parseInt(tokens[4]),
						Integer.parseInt(tokens[5]), tokens[6], tokens[7],
						tokens[8], tokens[9], comments);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing the file reader frees the file the buffered reader reads through.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void parseReplacementCsvToDb(Context mContext, File csvFile,SQLiteDatabase db) {
		FileReader reader = null;
		try {
			String strLine;
			int rowCount = 0;
			Replacement mReplacement = new Replacement(db);

			// Open the file
			reader = new FileReader(csvFile);
			BufferedReader br = new BufferedReader(reader);

			// Code to read title from the csv file
			br.readLine();

			while ((strLine = br.readLine()) != null) {
				// Each row needs at least 22 columns; a shorter row throws on the logging below
				// and ends the import.
				String[] tokens = strLine.split(",");
				Log.e("parseReplacementCsvToDb", "Row Count:" + rowCount++
						+ "...Token Len:" + tokens.length);
				Log.e("---","ID :"+tokens[0]+" , Desc :"+tokens[1]);
				Log.e("---","Bulbtype :"+tokens[2]+" , wattage :"+tokens[3]);
				Log.e("---","heatindex :"+tokens[4]+" , basetype :"+tokens[5]);
				Log.e("---","dimmable :"+tokens[6]+", 3way :"+tokens[7]);
				Log.e("---","MOL :"+tokens[8]+" , price :"+tokens[9]);
				Log.e("---","lifetime :"+tokens[10]+" , energystar :"+tokens[11]);
				Log.e("---","old_lifetime :"+tokens[12]+" , old_price :"+tokens[13]);
				Log.e("---","type :"+tokens[14]+" , Spec_Brand :"+tokens[15]);
				Log.e("---","Spec_Bulb :"+tokens[16]+" , Spec_Incand :"+tokens[17]);
				Log.e("---","Spec_Lumens :"+tokens[18]+" , Spec_Volts :"+tokens[19]);
				Log.e("---","Spec_MOL :"+tokens[20]+" , Image :"+tokens[21]);
				
				// The file order differs from the argument order: column 14 goes third, floats are
				// read from columns 3, 8, 9, 13 and 19, and integers from 4, 10 and 12.
				mReplacement.createRow(tokens[0],tokens[1],tokens[14],tokens[2],Float.parseFloat(tokens[3]),Integer.parseInt(tokens[4]),tokens[5],tokens[6],
						tokens[7],Float.parseFloat(tokens[8]),Float.parseFloat(tokens[9]),Integer.parseInt(tokens[10]),tokens[11],Integer.parseInt(tokens[12]),
						Float.parseFloat(tokens[13]),tokens[15],tokens[16],tokens[17],tokens[18],Float.parseFloat(tokens[19]),tokens[20],tokens[21]);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closing the file reader frees the file the buffered reader reads through.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

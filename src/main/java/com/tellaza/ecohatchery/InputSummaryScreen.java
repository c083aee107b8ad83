/*
 * Shows every answer gathered in the shared summary dataset, and each field opens its input screen
 * tagged with "bkscreenid" INPUT_SUMMARY so that screen returns here. The find button starts a
 * chain. First a processing dialog appears and an app-usage report is started, then a worker
 * thread requests the "replacementbulb" lookup table. If a CSV comes back, the file is saved and a
 * message 0 on MyHandler starts a second thread to parse it, which then posts message 1. Any other
 * outcome posts 1 directly, and message 1 queries the database to open either RecommendedBulb or
 * NoReplacementBulb. The progress dialogs 1 and 2 share the dialog field, and back asks for
 * confirmation before leaving.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.appusage.UpdateAppUsageTask;
import com.tellaza.ecohatchery.databasemanager.CsvParser;
import com.tellaza.ecohatchery.databasemanager.Renovation;
import com.tellaza.ecohatchery.databasemanager.SummaryDataset;
import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class InputSummaryScreen extends Activity implements
		View.OnClickListener {
	private TextView fixtureText;
	private TextView bulbText;
	private TextView baseText;
	private TextView featureText;
	private TextView wattText;
	private TextView usageText;
	private TextView bulbQuantityText;
	private TextView loationText;
	private TextView title_text;
	private ImageButton find_bulb;
	private ImageButton back_tab;
	private ImageButton home_tab;
	private ImageButton question_tab;
	/**
	 * Set by databaseQuery from the first query result and passed as extras by moveNextScreen.
	 */
	private String idBulb;
	private String comments;
	/**
	 * Holds whichever progress dialog onCreateDialog built last; building a new one dismisses and
	 * drops the previous one first.
	 */
	private ProgressDialog dialog;

	/**
	 * Created with the activity, so its messages run on the main thread; the worker threads post
	 * here so that dialogs and activity starts happen on the UI thread.
	 */
	private Handler mHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// property added for disabling the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputsummary);

		/* All the necessary initialization is done in this portion */
		fixtureText = (TextView) findViewById(R.id.fixturetext);
		bulbText = (TextView) findViewById(R.id.bulbtext);
		baseText = (TextView) findViewById(R.id.basetext);
		featureText = (TextView) findViewById(R.id.featurestext);
		wattText = (TextView) findViewById(R.id.wattstext);
		usageText = (TextView) findViewById(R.id.hrstext);
		bulbQuantityText = (TextView) findViewById(R.id.no_bulbstext);
		loationText = (TextView) findViewById(R.id.locationtext);
		title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_input_summary);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);

		// The text views are filled only here, from the dataset the input screens write to, and
		// the dataset is dereferenced without a null check.
		SummaryDataset summaryDS = GlobalDataStore.summeryDataSet;

		fixtureText.setText(summaryDS.getInputFixturetype());
		bulbText.setText(summaryDS.getInputBulb_Style());
		baseText.setText(summaryDS.getInputBase_type());
		featureText.setText(summaryDS.getInputFeatures());
		wattText.setText(summaryDS.getInputWatt());
		usageText.setText(summaryDS.getInputUsage());
		bulbQuantityText.setText(summaryDS.getInputBulbQuantity());
		loationText.setText(summaryDS.getInputLocation());

		fixtureText.setOnClickListener(this);
		bulbText.setOnClickListener(this);
		baseText.setOnClickListener(this);
		featureText.setOnClickListener(this);
		wattText.setOnClickListener(this);
		usageText.setOnClickListener(this);
		bulbQuantityText.setOnClickListener(this);
		loationText.setOnClickListener(this);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		home_tab = (ImageButton) findViewById(R.id.home_tab);
		find_bulb = (ImageButton) findViewById(R.id.next_btn);

		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		home_tab.setOnClickListener(this);
		find_bulb.setOnClickListener(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(find_bulb);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
		// Close any progress dialog when leaving, so it is not left showing after navigation, and
		// forget both ids, so the next Find builds its dialogs anew and the field points at them.
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
		removeDialog(1);
		removeDialog(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and turned into the exit confirmation; all other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		exitAppConfirmation();

	}

	/**
	 * Fetches the lookup table on a worker thread and reports the outcome to mHandler: 0 when a
	 * CSV arrived, 1 for every other result including exceptions.
	 */
	private void downloadLookupIfAvailable() {

		Thread th = new Thread() {
			public void run() {
				try {
					Preferences prefs = Preferences
							.getInstance(getBaseContext());
					String tempDate = prefs
							.getString("datelbult");

					String postURL = null;
					
					// With no stored date the request asks for the whole table as
					// "?name=replacementbulb"; with a stored date d it becomes
					// "?name=replacementbulb&date=d".
					if (tempDate == null || tempDate.length() == 0) {
						postURL = new StringBuilder(EcoUtil.URL_LOOKUP_TBL)
								.append("?name=replacementbulb").toString();
					} else {
						postURL = new StringBuilder(EcoUtil.URL_LOOKUP_TBL)
								.append("?name=replacementbulb")
								.append("&date=").append(tempDate).toString();
					}
					HttpEntity resEntity = EcoUtil.sendRquest(getBaseContext(),
							postURL, null);
					// A null entity is treated the same as a non-CSV reply, so the existing table
					// is queried unchanged.
					if (resEntity != null) {
						Header cont_type = resEntity.getContentType();
						// Only the content type "application/csv", in any letter case, counts as
						// new data. A reply with no content type throws here and ends in the
						// catch, which sends 1.
						if (cont_type.getValue().equalsIgnoreCase(
								"application/csv")) {
							// Saved as "replacement.csv", the name parseLookupTables opens.
							EcoUtil.writeFile(getBaseContext(),
									"replacement.csv",
									EntityUtils.toString(resEntity));
							SQLiteDatabase sd = openOrCreateDatabase(
									"ecohatchery",
									Context.MODE_PRIVATE, null);
							// Rows are deleted through Renovation and the count is logged; the
							// database is closed before the parse is requested.
							Renovation rn = new Renovation(sd);
							int i = rn.deleteRows();
							Log.e("deleted rows ", "deleted rows : " + i);

							sd.close();

							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}

					} else {
						mHandler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A failure also goes on to the result, using the table as it is.
					mHandler.sendEmptyMessage(1);
				}
			}
		};
		th.start();
		// Started after the thread. onClick has already shown dialog 2, so this call shows the
		// same instance again.
		showDialog(2);

	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Case 0 starts parsing and records the current date time. Because the date is saved
			// when parsing starts, the next request already carries it.
			switch (msg.what) {
			case 0:
				parseLookupTables();
				Preferences prefs = Preferences
						.getInstance(getBaseContext());
				prefs.addOrUpdateString("datelbult",
						EcoUtil.getDateTime());
				break;
			default:
				// Every other code, including the 1 posted when parsing ends, moves on to the
				// database query.
				moveNextScreen();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Parses the saved CSV into the database on a worker thread, with lbultFilereader set true
	 * only while parseCsvToDb runs. It then posts 1 so the query runs on the UI thread.
	 */
	private void parseLookupTables() {

		Thread th = new Thread() {
			public void run() {
				GlobalDataStore.replacementFileReader = false;
				GlobalDataStore.lbultFilereader = false;
				File lbultcsvFile = new File(getFilesDir(), "replacement.csv");
				GlobalDataStore.lbultFilereader = true;
				CsvParser.parseCsvToDb(InputSummaryScreen.this, lbultcsvFile);
				GlobalDataStore.lbultFilereader = false;

				mHandler.sendEmptyMessage(1);
			}
		};
		th.start();
		// showDialog calls onCreateDialog only the first time each id is shown since onPause
		// removed it. Later calls reuse that dialog.
		showDialog(1);

	}

	/**
	 * The usage report runs asynchronously and does not block the lookup download that starts
	 * right after it.
	 */
	void getReplacementBulbDetails() {
		updateAppUsage();
		downloadLookupIfAvailable();
	}

	/**
	 * Neither branch finishes this screen, so returning from the result lands back here.
	 * NoReplacementBulb gets only the comments.
	 */
	private void moveNextScreen() {
		if (databaseQuery()) {
			Intent main_intent = new Intent(this, RecommendedBulb.class);

			main_intent.putExtra("bulbid", idBulb);
			main_intent.putExtra("comments", comments);
			startActivity(main_intent);
		} else {
			Intent main_intent = new Intent(this, NoReplacementBulb.class);

			main_intent.putExtra("comments", comments);
			startActivity(main_intent);
		}

	}

	/**
	 * Field taps start the edit screen without finishing this one. The back tab instead opens the
	 * location screen and finishes, matching the location screen's back route.
	 */
	public void onClick(View v) {
		if (v == fixtureText) {
			Intent main_intent = new Intent(this, FixtureScreen.class);
			main_intent.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent);

		} else if (v == bulbText) {
			Intent main_intent = new Intent(this, BulbStyleScreen.class);
			main_intent.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent);

		} else if (v == baseText) {
			Intent main_intent = new Intent(this, BaseTypeScreen.class);
			main_intent.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent);

		} else if (v == featureText) {
			Intent main_intent = new Intent(this, SelectFeatureScreen.class);
			main_intent.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent);
		} else if (v == wattText) {
			Intent main_intent = new Intent(this, InputWattsScreen.class);
			main_intent.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent);

		} else if (v == usageText) {
			Intent main_intent2 = new Intent(this, InputBulbUsageScreen.class);
			main_intent2.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent2);

		} else if (v == bulbQuantityText) {
			Intent main_intent3 = new Intent(this, InputQuantityScreen.class);
			main_intent3.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent3);

		} else if (v == loationText) {
			Intent main_intent4 = new Intent(this, InputLocationScreen.class);
			main_intent4.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent4);

		} else if (v == back_tab) {
			Intent main_intent4 = new Intent(this, InputLocationScreen.class);
			main_intent4.putExtra("bkscreenid", EcoConstants.INPUT_SUMMARY);
			startActivity(main_intent4);
			finish();

		} else if (v == question_tab) {
			EcoUtil.showInfo(this, EcoConstants.INPUT_SUMMARY);

		} else if (v == home_tab) {

			EcoUtil.handleHomeTab(this, this);
		} else if (v == find_bulb) {
			// The processing dialog is shown before any work starts, so it is up during the usage
			// check and the download thread.
			showDialog(2);
			getReplacementBulbDetails();
		}
	}

	/**
	 * Reads the bulb id and comments from columns 9 and 10 of the cursor. An id of "na" in any
	 * case, e.g. "NA", gives false and leads to NoReplacementBulb. A null or empty cursor returns
	 * false and leaves both fields as they were. A null id throws inside the try and also yields
	 * false. The cursor and the database are closed on every path.
	 */
	private boolean databaseQuery() {
		boolean returnStatus = false;
		SQLiteDatabase sd = this.openOrCreateDatabase("ecohatchery",
				Context.MODE_PRIVATE, null);
		Renovation rn = new Renovation(sd);
		Cursor c = rn.getDataInfo();
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			sd.close();
			return returnStatus;
		}

		try {
			idBulb = c.getString(9);
			comments = c.getString(10);

			if (!idBulb.equalsIgnoreCase("na")) {
				returnStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			sd.close();
		}
		return returnStatus;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
		switch (id) {
		case 1:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(
					R.string.msg_update_lookup));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		case 2:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(
					R.string.msg_processing));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}
	/**
	 * The report task runs only when a network is available and the stored "APP_USAGE_CODE" is not
	 * DEVICE_EXIST_FAIL.
	 */
	private void updateAppUsage() {
		Preferences appPrefs = Preferences.getInstance(this);
		int status = appPrefs.getInt("APP_USAGE_CODE");
		if (EcoUtil.isNetworkAvailable(this)
				&& status != EcoConstants.DEVICE_EXIST_FAIL) {
			UpdateAppUsageTask task = new UpdateAppUsageTask(this);
			task.execute();
		}
	}

	/**
	 * "Yes" dismisses the dialog and calls gotoHome with true; "No" only dismisses it and leaves
	 * this screen as it was.
	 */
	private void exitAppConfirmation() {

		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle(R.string.app_name);
		altDiaBuild.setMessage(getResources()
				.getString(R.string.msg_app_close));
		altDiaBuild.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						EcoUtil.gotoHome(InputSummaryScreen.this,
								InputSummaryScreen.this, true);

					}
				});
		altDiaBuild.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		altDiaBuild.show();
	}
}

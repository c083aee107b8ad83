/*
 * Shows a zip code field and an electricity cost field. The user either accepts them with Next,
 * which saves "zipcode" and "kwh" to Preferences and opens FixtureScreen, or edits the zip to
 * trigger a new lookup. The cost comes from the average values when SettingScreen sent
 * "use_avg_cost", and otherwise from the last result in GlobalDataStore.zipcodeDataArray. Editing
 * the zip and pressing the keyboard's Next action or Enter runs XMLParser on the UI thread and
 * refreshes the cost field and Preferences. Back, from the tab or the key, opens a new
 * SettingScreen and closes this one.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.XMLParser;

import java.util.ArrayList;

public class ZipCodeInputScreen extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private EditText zipcode_edit_text, cost_edit_text;
	/**
	 * Fetched once in onCreate and shared by onClick and onEditorAction.
	 */
	private Preferences Prefs;
	private ImageButton next_btn, back_tab, question_tab, home_tab;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zipcodeinputscreen);
        
        //Setting the font to the this layout screen title and description.
		TextView title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_settings);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);
		
		EcoUtil.setFont(this, (TextView) findViewById(R.id.zipcode_description), EcoUtil.FONT_ARIAL);
		
		Prefs = Preferences.getInstance(this);
		zipcode_edit_text = (EditText) findViewById(R.id.zipcode_edit_text);
		cost_edit_text = (EditText) findViewById(R.id.cost_edit_text);
		next_btn = (ImageButton) findViewById(R.id.next_btn);
		home_tab = (ImageButton) findViewById(R.id.home_tab);
		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		home_tab.setOnClickListener(this);
		cost_edit_text.setBackgroundColor(Color.TRANSPARENT);
		zipcode_edit_text.setText(GlobalDataStore.postalCode);
		// Set by SettingScreen when its lookup failed. The shared list is rebuilt with the average
		// cost at index 0 and the average lb/kWh at index 1, the same layout a lookup produces, so
		// later get(0) and get(1) calls still work.
		if (getIntent().getBooleanExtra("use_avg_cost", false)) {
			cost_edit_text.setText(GlobalDataStore.avgElectricityCost);

			GlobalDataStore.zipcodeDataArray = null;
			GlobalDataStore.zipcodeDataArray = new ArrayList<String>();
			GlobalDataStore.zipcodeDataArray.add(0, GlobalDataStore.avgElectricityCost);
			GlobalDataStore.zipcodeDataArray.add(1, GlobalDataStore.avgCO2SavingLbKwh);
			
		} else if (GlobalDataStore.zipcodeDataArray != null && !GlobalDataStore.zipcodeDataArray.isEmpty()) {
			// Without the extra, the cost comes from the last lookup result. After a failed lookup
			// there is none, and the field keeps what it held (restored on rotation).
			cost_edit_text.setText("" + GlobalDataStore.zipcodeDataArray.get(0));
		}
		next_btn.setOnClickListener(this);
		// In landscape the zip field offers Done, which onEditorAction answers only by hiding the
		// keyboard, so a lookup there needs the Enter key. In portrait it offers Next, which runs
		// the lookup.
		if (EcoUtil.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE )
		{
			zipcode_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			zipcode_edit_text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		
		zipcode_edit_text.setOnEditorActionListener(this); 
		cost_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		cost_edit_text.setOnEditorActionListener(this);
	}

	protected void onPause() {
        super.onPause();
        // Release the Memory used by Views.
        EcoUtil.releaseBgMemory(this);
        EcoUtil.releaseImgBtnMemory(next_btn); 
        EcoUtil.releaseImgBtnMemory(back_tab);
        EcoUtil.releaseImgBtnMemory(question_tab);
        EcoUtil.releaseImgBtnMemory(home_tab);
        EcoUtil.releaseViewMemory(zipcode_edit_text);
        EcoUtil.releaseViewMemory(cost_edit_text);
    }

	public void onClick(View v) {
		if (v == next_btn) {
			// Both fields must be non-empty, otherwise err_zipcode_unavailable is shown. A zip of
			// 1–4 characters is rejected just as in SettingScreen.
			if ((cost_edit_text.getText().toString().length() > 0)
					&& (zipcode_edit_text.getText().toString().length() > 0)) {
				if (zipcode_edit_text.getText().toString().length() <= 4) {
					EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_zipcode);
				} else {
					// Only "zipcode" and "kwh" are written here, and the typed cost replaces any
					// looked-up one; "lbkwh" keeps whatever a lookup saved.
					Prefs.addOrUpdateString("zipcode", zipcode_edit_text.getText().toString());
					if (cost_edit_text.getText().toString().length() > 0) {
						Prefs.addOrUpdateString("kwh", cost_edit_text.getText().toString());
						
						Intent main_intent;
						main_intent = new Intent(this, FixtureScreen.class);
						startActivity(main_intent);
						finish();
					} else {
						EcoUtil.showPopup(this, "Invalid Entry",
								"Electricity cost not found, please re-enter a valid electricity cost");
					}

				}
			} else {
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_zipcode_unavailable);
			}
		}else if (v == back_tab) {
			// Starts a new SettingScreen rather than returning to an earlier one, and finishes
			// this screen.
			Intent main_intent = new Intent(this, SettingScreen.class);
			startActivity(main_intent);
			finish();
		} else if (v == question_tab) {
			EcoUtil.showInfo(this, EcoConstants.ELECTRICITY_INFO);
		} else if (v == home_tab) {
			EcoUtil.handleHomeTab(this, this);
		}
	}

	/**
	 * To handle the Back Key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key mirrors the back tab and is consumed so the default back does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			Intent main_intent = new Intent(this, SettingScreen.class);
			startActivity(main_intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The Next and Enter branches share the same lookup. A zip equal to the stored code, ignoring
	 * case, skips it; for example "90210" typed again does nothing. The Next branch then ends at
	 * return false, so the system still moves focus on to the cost field.
	 */
	public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			if (zipcode_edit_text.getText().toString().equalsIgnoreCase(
					GlobalDataStore.postalCode)) {

			} else if (zipcode_edit_text.getText().toString().length() > 0) {
				GlobalDataStore.postalCode = zipcode_edit_text.getText().toString();
				Log.e("settings zipcode ", ":" + GlobalDataStore.postalCode);
				// Cleared before the lookup. Unlike SettingScreen, this lookup runs on the UI
				// thread and blocks until it returns.
				GlobalDataStore.zipcodeDataArray = null;
				XMLParser parseXML = new XMLParser();
				try {
					parseXML.getParsingData(this, GlobalDataStore.postalCode, EcoUtil.URL_ZIP_DATA);
					// A null list after the lookup throws here. The catch then hides the keyboard
					// and returns true, which also stops the focus from moving.
					if (GlobalDataStore.zipcodeDataArray.isEmpty()) {
						EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_zipcode);
					} else {
						// On success the cost field shows the new rate, and all three preference
						// keys are updated.
						cost_edit_text.setText("" + GlobalDataStore.zipcodeDataArray.get(0));
						Prefs.addOrUpdateString("zipcode",
								GlobalDataStore.postalCode);

						Prefs.addOrUpdateString("kwh",
								GlobalDataStore.zipcodeDataArray.get(0));
						Prefs.addOrUpdateString("lbkwh",
								GlobalDataStore.zipcodeDataArray.get(1));
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
					return true;
				}

			} else {
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_zipcode_unavailable);
			}

		} else if ((actionId == EditorInfo.IME_ACTION_DONE)
				|| (actionId == EditorInfo.IME_ACTION_GO)) {

			// Done or Go only closes the keyboard and consumes the action.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
			return true;
		} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			// The Enter key repeats the lookup, but failures are only printed. The keyboard is
			// hidden and the event consumed in every case.
			if (zipcode_edit_text.getText().toString().equalsIgnoreCase(GlobalDataStore.postalCode)) {

			} else if (zipcode_edit_text.getText().toString().length() > 0) {
				GlobalDataStore.postalCode = zipcode_edit_text.getText().toString();
				Log.e("settings zipcode ", ":" + GlobalDataStore.postalCode);
				GlobalDataStore.zipcodeDataArray = null;
				XMLParser parseXML   = new XMLParser();
				try {
					parseXML.getParsingData(this, GlobalDataStore.postalCode, EcoUtil.URL_ZIP_DATA);
					if (GlobalDataStore.zipcodeDataArray.isEmpty()) {
						EcoUtil.showPopup(this, "Invalid Entry", "Please re-enter a valid US Zip-Code");
					} else {
						cost_edit_text.setText("" + GlobalDataStore.zipcodeDataArray.get(0));
						Prefs.addOrUpdateString("zipcode",
								GlobalDataStore.postalCode);

						Prefs.addOrUpdateString("kwh",
								GlobalDataStore.zipcodeDataArray.get(0));
						Prefs.addOrUpdateString("lbkwh",
								GlobalDataStore.zipcodeDataArray.get(1));
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_zipcode_unavailable);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
			return true;
		}
		// Any other action is left to the default editor handling.
		return false;
	}

}

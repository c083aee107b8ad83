/*
 * Collects a free-text location, prefilled from the "location" preference, and on Next writes it
 * to both the shared summary dataset and the preferences before opening the summary screen. Back,
 * whether from the tab, onBackPressed or the back key, goes through getBackActivity. That method
 * returns to the summary screen only when the launching intent carried INPUT_SUMMARY as
 * "bkscreenid", and otherwise goes to the quantity screen. Every navigation funnels through
 * launchActivity, which finishes this screen after starting the next one.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class InputLocationScreen extends Activity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private EditText location_edit_text;
	private ImageButton next_btn;
	private ImageButton back_tab;
	private ImageButton home_tab;
	private ImageButton question_tab;
	private Preferences prefs;
	/**
	 * Read once in onCreate from the "bkscreenid" extra, and -1 when the extra is absent; only
	 * getBackActivity uses it, to pick the back target.
	 */
	private int bkScreenID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_location);

		prefs = Preferences.getInstance(this);
		// A missing preference becomes an empty string so setText below always gets a value; the
		// field starts blank on first use.
		String location = prefs.getString("location");
		if (location == null) {
			location = "";
		}
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(R.string.title_location);
		EcoUtil.setFont(this, title, EcoUtil.FONT_TAHOMA_BOLD);

		TextView desc_text = (TextView) findViewById(R.id.location_desc);
		EcoUtil.setFont(this, desc_text, EcoUtil.FONT_ARIAL);

		location_edit_text = (EditText) findViewById(R.id.location_edit_text);
		next_btn = (ImageButton) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		location_edit_text.setOnClickListener(this);

		home_tab = (ImageButton) findViewById(R.id.home_tab);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		home_tab.setOnClickListener(this);

		// The Done action only reaches onEditorAction, which hides the keyboard; it does not
		// submit, so Next is still needed to save.
		location_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		location_edit_text.setOnEditorActionListener(this);
		location_edit_text.setText(location);

		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);

		TextView title_text = (TextView) findViewById(R.id.title_textview);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);


		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);

	}

	@Override
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(next_btn);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
	}

	public void onClick(View v) {
		if (v == next_btn) {
			// Only the length is checked, so a string of spaces counts as a valid location.
			if (location_edit_text.getText().toString().length() > 0) {
				// Written to the shared dataset that the summary screen displays and to
				// preferences so the next visit prefills the same text.
				GlobalDataStore.summeryDataSet
						.setInputLocation(location_edit_text.getText()
								.toString());
				prefs.addOrUpdateString("location", location_edit_text.getText()
						.toString());
				launchActivity(EcoConstants.INPUT_SUMMARY);
			} else {
				// Invalid location
				EcoUtil.showPopup(this, R.string.invalid_entry,
						R.string.err_location);
			}

		} else if (v == back_tab) {

			getBackActivity();

		} else if (v == question_tab) {
			EcoUtil.showInfo(this, EcoConstants.INPUT_LOCATION);

		} else if (v == home_tab) {
			EcoUtil.handleHomeTab(this, this);
		}
	}

	private void getBackActivity() {
		// Example: the summary screen passes INPUT_SUMMARY and gets sent back there; any other
		// value, including -1 when no extra was given, goes to the quantity screen.
		if (bkScreenID == EcoConstants.INPUT_SUMMARY) {
			launchActivity(EcoConstants.INPUT_SUMMARY);
		} else {
			launchActivity(EcoConstants.INPUT_QUANTITY);
		}
	}

	/**
	 * Builds the intent for the target screen, starts it and finishes this one, so this screen
	 * never stays under the next.
	 */
	private void launchActivity(int screenID) {
		Intent main_intent = new Intent();
		switch (screenID) {

		case EcoConstants.INPUT_SUMMARY:
			// CLEAR_TOP lets an existing summary screen in the task be reached with the activities
			// above it closed, instead of stacking a new copy on top.
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, InputSummaryScreen.class);
			break;

		// Every id other than INPUT_SUMMARY lands here, so the quantity screen is the fallback
		// target.
		default:
			main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.setClass(this, InputQuantityScreen.class);
		}

		startActivity(main_intent);
		finish();
	}


	/**
	 * Done, Go and a hardware Enter key all just hide the soft keyboard and report the event as
	 * consumed; any other action returns false for default handling.
	 */
	public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
			handled = true;
		} else if (event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		getBackActivity();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed like the back tab and reported as consumed. Other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getBackActivity();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}

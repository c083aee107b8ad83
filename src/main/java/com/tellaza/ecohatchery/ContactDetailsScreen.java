/*
 * Collects the buyer's phone number and email for a purchase, stores them in
 * GlobalDataStore.purchaseDataSet, and moves on to CreditCardBilling. onCreate fills the email
 * from the saved "emailid" preference and, on a return visit, fills both fields from
 * purchaseDataSet. Tapping the email field opens a dialog that checks the address with
 * EcoUtil.isValidEmail and then writes it to the view, to purchaseDataSet and to the preferences,
 * and passes the updates checkbox choice to EcoUtil.sendEmailUpdate. Continue needs both fields to
 * be non-empty and stores only the phone number itself, because the email is already stored by
 * onCreate or the dialog.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

public class ContactDetailsScreen extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener

{
	private EditText phone_no;
	private TextView email;
	private ImageButton back_tab, continue_btn;
	/**
	 * Preference store, read for the saved email and written by the email dialog; enterEmailView
	 * fetches it again before use.
	 */
	private Preferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.contactdetails_invoice);

		phone_no = (EditText) findViewById(R.id.phone_no);
		email = (TextView) findViewById(R.id.email);
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.title_purchase);

		prefs = Preferences.getInstance(this);

		String editemail = prefs.getString("emailid");
		Log.e("editemail", ":" + editemail);
		// Turns a missing preference into "", so later code never sets the view or the data set to
		// null.
		if (editemail == null) {
			editemail = "";
		}

		// Only when the key exists is the saved email shown and copied into the purchase data, so
		// on a first run the email stays blank and Continue is rejected until the dialog is used.
		if (prefs.sharedPreferences.contains("emailid")) {
			email.setText(editemail);
			GlobalDataStore.purchaseDataSet.setEmailId(editemail);
		}

		phone_no.setOnClickListener(this);
		email.setOnClickListener(this);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		continue_btn = (ImageButton) findViewById(R.id.continue_btn);
		back_tab.setOnClickListener(this);
		continue_btn.setOnClickListener(this);
		// Makes the keyboard show Done for the phone field, which onEditorAction handles by
		// closing the keyboard.
		phone_no.setImeOptions(EditorInfo.IME_ACTION_DONE);
		phone_no.setOnEditorActionListener(this);

		// A stored phone number means this screen was completed before, so both fields come from
		// purchaseDataSet and its email replaces the one taken from preferences.
		if (GlobalDataStore.purchaseDataSet.getPhoneNumber() != null) {
			phone_no.setText(GlobalDataStore.purchaseDataSet.getPhoneNumber());
			Log.e("GlobalDataStore.purchaseDataSet.getEmailId()", ":"
					+ GlobalDataStore.purchaseDataSet.getEmailId());
			email.setText(GlobalDataStore.purchaseDataSet.getEmailId());
		}

		FlurryAgent.onEvent("Purchase - Contact details");
	}

	@Override
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(continue_btn);
		EcoUtil.releaseViewMemory(phone_no);
		EcoUtil.releaseViewMemory(email);

	}

	/**
	 * Closes the soft keyboard on Done, Go or a hardware Enter and returns true so the default
	 * action is skipped; for any other action it returns false and the system handles it.
	 */
	public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO) {
			// Hides the Virtual Keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
			handled = true;
		} else if (event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// Hides the Virtual Keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
			handled = true;
		}
		return handled;
	}

	public void onClick(View v) {
		if (v == continue_btn) {
			boolean isInvalid = false;

			// Both fields must be non-empty, but their content is not checked here; for example,
			// phone "5" and a valid email pass.
			if ((phone_no.getText().toString().length() > 0)
					&& (email.getText().toString().length() > 0)) {
				GlobalDataStore.purchaseDataSet.setPhoneNumber(phone_no
						.getText().toString());
			} else {
				isInvalid = true;
			}

			if (isInvalid) {
				EcoUtil.showPopup(this, R.string.invalid_entry,
						R.string.err_incomplete_form);
			} else {
				Intent main_intent = new Intent(this, CreditCardBilling.class);
				startActivity(main_intent);
			}
		} else if (v == back_tab) {
			finish();
		} else if (v == email) {
			enterEmailView();
		}
	}

	/**
	 * Builds a new dialog each time the email field is tapped, filled with the saved preference
	 * email rather than the text currently shown.
	 */
	private void enterEmailView() {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.email_input);
		dialog.setTitle(R.string.title_email_input);
		final EditText emailField = (EditText) dialog
				.findViewById(R.id.emailid_input);
		final TextView invalidTxt = (TextView) dialog
				.findViewById(R.id.invalid_text);
		final CheckBox email_checkbox = (CheckBox) dialog
				.findViewById(R.id.email_checkbox);
		// The updates box starts checked each time the dialog opens, so the user opts in unless
		// they uncheck it.
		email_checkbox.setChecked(true);

		Button ok = (Button) dialog.findViewById(R.id.ok);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		// Saved Email ID
		prefs = Preferences.getInstance(this);
		String editemail = prefs.getString("emailid");
		if (editemail == null) {
			editemail = "";
		}
		emailField.setText(editemail);

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String emailid = emailField.getText().toString();
				Boolean isValid = EcoUtil.isValidEmail(emailid);
				Log.e("Entered email id is valid?", ":" + isValid);
				if (isValid) {
					email.setText(emailid);
					GlobalDataStore.purchaseDataSet.setEmailId(emailid);

					boolean bChecked = email_checkbox.isChecked();
					prefs.addOrUpdateBoolean("emailupdates",
							bChecked);
					// An unchecked box sends an empty string instead of the address.
					EcoUtil.sendEmailUpdate(ContactDetailsScreen.this,
							bChecked ? emailid : "");
					// The address is saved whether or not the box is checked, so it fills this
					// dialog and onCreate on later visits.
					prefs.addOrUpdateString("emailid", emailid);
					dialog.dismiss();
				} else {
					// On an invalid address the dialog stays open with the error text shown, and
					// nothing is stored.
					invalidTxt.setVisibility(View.VISIBLE);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}

/*
 * Billing address step of the purchase, which stores the name and address in
 * GlobalDataStore.creditCardDetailDataSet before opening CreditCardInfo. The Yes radio button
 * copies the address already held in purchaseDataSet into both the form and the billing data set,
 * and No clears the form. radioBtnFlag selects how Continue behaves: after Yes it moves on without
 * reading the fields, and otherwise it checks five fields and copies each non-empty one. onCreate
 * applies the Yes copy if that button starts checked, then fills the form from any billing data
 * saved earlier, so saved billing values take priority.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

public class CreditCardBilling extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener

{
	private EditText first_name, last_name, address, city, zipcode;
	private AutoCompleteTextView stateACTV;
	private ImageButton back_tab, continue_btn;

	private RadioButton yes, no;

	/**
	 * EntryFlag is true when the last Continue found an empty required field; radioBtnFlag is true
	 * after Yes, and Continue then skips the field checks.
	 */
	private boolean EntryFlag = false, radioBtnFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.creditcard_billing);

		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		address = (EditText) findViewById(R.id.address);
		city = (EditText) findViewById(R.id.city);
		zipcode = (EditText) findViewById(R.id.zipcode);
		yes = (RadioButton) findViewById(R.id.radio_yes);
		no = (RadioButton) findViewById(R.id.radio_no);

		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.title_purchase);

		stateACTV = (AutoCompleteTextView) findViewById(R.id.state);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.state, android.R.layout.simple_dropdown_item_1line);
		stateACTV.setAdapter(adapter);

		// Does the same work as the Yes branch of onClick when the layout starts with Yes checked.
		if (yes.isChecked()) {
			EntryFlag = false;
			radioBtnFlag = true;

			first_name.setText(GlobalDataStore.purchaseDataSet.getFirstName());
			last_name.setText(GlobalDataStore.purchaseDataSet.getLastName());
			address.setText(GlobalDataStore.purchaseDataSet.getAddress());
			city.setText(GlobalDataStore.purchaseDataSet.getCity());
			stateACTV.setText(GlobalDataStore.purchaseDataSet.getState());
			zipcode.setText(GlobalDataStore.purchaseDataSet.getZipcode());

			GlobalDataStore.creditCardDetailDataSet
					.setFirstName(GlobalDataStore.purchaseDataSet
							.getFirstName());
			GlobalDataStore.creditCardDetailDataSet
					.setLastName(GlobalDataStore.purchaseDataSet.getLastName());
			GlobalDataStore.creditCardDetailDataSet
					.setAddress(GlobalDataStore.purchaseDataSet.getAddress());
			GlobalDataStore.creditCardDetailDataSet
					.setCity(GlobalDataStore.purchaseDataSet.getCity());
			GlobalDataStore.creditCardDetailDataSet
					.setZipcode(GlobalDataStore.purchaseDataSet.getZipcode());
			// State is read back from the view after setText, so a null state in purchaseDataSet
			// is stored as an empty string.
			GlobalDataStore.creditCardDetailDataSet
					.setState(stateACTV.getText().toString());

		}

		first_name.setOnClickListener(this);
		last_name.setOnClickListener(this);
		address.setOnClickListener(this);
		city.setOnClickListener(this);
		zipcode.setOnClickListener(this);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		continue_btn = (ImageButton) findViewById(R.id.continue_btn);
		back_tab.setOnClickListener(this);
		continue_btn.setOnClickListener(this);

		// Only first name is tested for null, so the other billing values go to setText even if
		// they are null.
		if (GlobalDataStore.creditCardDetailDataSet.getFirstName() != null) {
			first_name.setText(GlobalDataStore.creditCardDetailDataSet
					.getFirstName());
			last_name.setText(GlobalDataStore.creditCardDetailDataSet
					.getLastName());
			address.setText(GlobalDataStore.creditCardDetailDataSet
					.getAddress());
			city.setText(GlobalDataStore.creditCardDetailDataSet.getCity());
			stateACTV.setText(GlobalDataStore.creditCardDetailDataSet
					.getState());
			zipcode.setText(GlobalDataStore.creditCardDetailDataSet
					.getZipcode());
		}

		setControlImeOptions();

		FlurryAgent.onEvent("Purchase - Billing Address");
	}

	/**
	 * Portrait gives Next on the first five fields and Done on zip code; landscape gives Done on
	 * all six, and onEditorAction then closes the keyboard after each field.
	 */
	private void setControlImeOptions() {
		int imeOpt = EditorInfo.IME_ACTION_NEXT;
		if (EcoUtil.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
			imeOpt = EditorInfo.IME_ACTION_DONE;
		first_name.setImeOptions(imeOpt);
		last_name.setImeOptions(imeOpt);
		address.setImeOptions(imeOpt);
		city.setImeOptions(imeOpt);
		stateACTV.setImeOptions(imeOpt);
		zipcode.setImeOptions(EditorInfo.IME_ACTION_DONE);

		first_name.setOnEditorActionListener(this);
		last_name.setOnEditorActionListener(this);
		address.setOnEditorActionListener(this);
		city.setOnEditorActionListener(this);
		stateACTV.setOnEditorActionListener(this);
		zipcode.setOnEditorActionListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(continue_btn);
		EcoUtil.releaseViewMemory(first_name);
		EcoUtil.releaseViewMemory(last_name);
		EcoUtil.releaseViewMemory(address);
		EcoUtil.releaseViewMemory(city);
		EcoUtil.releaseViewMemory(zipcode);
		EcoUtil.releaseViewMemory(stateACTV);
	}

	/**
	 * Closes the keyboard on Done, Go or a hardware Enter and returns true to consume the action;
	 * for Next it returns false, so the system moves focus to the next field.
	 */
	public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO) {
			// Hides the Virtual Keyboard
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
		// Copies the purchase address into the form and into the billing data set, and sets
		// radioBtnFlag so Continue does not read the fields again.
		if (v == yes) {
			EntryFlag = false;
			radioBtnFlag = true;

			first_name.setText(GlobalDataStore.purchaseDataSet.getFirstName());
			last_name.setText(GlobalDataStore.purchaseDataSet.getLastName());
			address.setText(GlobalDataStore.purchaseDataSet.getAddress());
			city.setText(GlobalDataStore.purchaseDataSet.getCity());
			zipcode.setText(GlobalDataStore.purchaseDataSet.getZipcode());
			stateACTV.setText(GlobalDataStore.purchaseDataSet.getState());

			GlobalDataStore.creditCardDetailDataSet
					.setFirstName(GlobalDataStore.purchaseDataSet
							.getFirstName());
			GlobalDataStore.creditCardDetailDataSet
					.setLastName(GlobalDataStore.purchaseDataSet.getLastName());
			GlobalDataStore.creditCardDetailDataSet
					.setAddress(GlobalDataStore.purchaseDataSet.getAddress());
			GlobalDataStore.creditCardDetailDataSet
					.setCity(GlobalDataStore.purchaseDataSet.getCity());
			GlobalDataStore.creditCardDetailDataSet
					.setZipcode(GlobalDataStore.purchaseDataSet.getZipcode());
			GlobalDataStore.creditCardDetailDataSet
					.setState(stateACTV.getText().toString());
		} else if (v == no) {
			radioBtnFlag = false;
			first_name.setText("");
			last_name.setText("");
			address.setText("");
			city.setText("");
			stateACTV.setText("");
			zipcode.setText("");
		} else if (v == continue_btn) {
			// On the Yes path the fields are not read, so the billing data set keeps what Yes
			// copied.
			if (radioBtnFlag) {
				Intent main_intent = new Intent(this, CreditCardInfo.class);
				startActivity(main_intent);
			} else {
				// Each non-empty field is saved even when another one is empty, so a rejected
				// continue still leaves partial updates. State is saved as typed but not checked.
				EntryFlag = false;
				GlobalDataStore.creditCardDetailDataSet.setState(stateACTV.getText().toString());

				// Example: first name "Ann" with an empty zip code stores "Ann", sets EntryFlag,
				// shows the incomplete-form popup and stays on this screen.
				if (first_name.getText().toString().length() > 0) {
					GlobalDataStore.creditCardDetailDataSet
							.setFirstName(first_name.getText().toString());
				} else {
					EntryFlag = true;
				}

				if (last_name.getText().toString().length() > 0) {
					GlobalDataStore.creditCardDetailDataSet
							.setLastName(last_name.getText().toString());
				} else {
					EntryFlag = true;
				}

				if (address.getText().toString().length() > 0) {
					GlobalDataStore.creditCardDetailDataSet
							.setAddress(address.getText().toString());
				} else {
					EntryFlag = true;
				}

				if (city.getText().toString().length() > 0) {
					GlobalDataStore.creditCardDetailDataSet.setCity(city
							.getText().toString());
				} else {
					EntryFlag = true;
				}

				if (zipcode.getText().toString().length() > 0) {
					GlobalDataStore.creditCardDetailDataSet.setZipcode(zipcode
							.getText().toString());
				} else {
					EntryFlag = true;
				}

				if (EntryFlag) {
					EcoUtil.showPopup(this, R.string.invalid_entry,
							R.string.err_incomplete_form);
				}

				// Reached only when all five checked fields were non-empty; the popup and this
				// step never both run.
				if (!EntryFlag) {
					Intent main_intent = new Intent(this, CreditCardInfo.class);
					startActivity(main_intent);
				}
			}
		}

		// A separate if rather than else-if, but v can only be one view, so Back always finishes
		// this screen and none of the branches above run.
		if (v == back_tab) {
			finish();
		}
	}
}

/*
 * Settings screen that loads the stored email, zip code, cost per kWh and two checkbox flags from
 * Preferences, lets the user edit them, and writes them back once saveData accepts the input.
 * saveData runs on the back key, the back button and the home tab, and the screen is left only
 * when it returns true. Zip lookups go through XMLParser, after which the code reads
 * GlobalDataStore.zipcodeDataArray, taking index 0 as the cost and index 1 as the CO2 factor.
 * Editor actions on the zip field call getElectricityCost, which fills the cost field and stores
 * the looked-up values right away.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.XMLParser;

public class MainSettings extends Activity implements OnClickListener, OnEditorActionListener
{
	private CheckBox co2_checkbox;
	private CheckBox email_checkbox;
	private EditText email_edit_text;
	private EditText cost_edit_text;
	private EditText zipcode_edit_text;
	private ImageButton backBtn;
	private ImageButton infoIcon;
	private ImageButton homeIcon;
	private Preferences appPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or Android throws,
		// so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_settings);

		TextView titletextview = (TextView) findViewById(R.id.title_textview);

		titletextview.setText(R.string.title_settings);

		zipcode_edit_text = (EditText) findViewById(R.id.zipcode_edit_text);
		cost_edit_text = (EditText) findViewById(R.id.cost_edit_text);
		email_edit_text = (EditText) findViewById(R.id.email_edit_text);
		email_checkbox = (CheckBox) findViewById(R.id.email_checkbox);
		co2_checkbox = (CheckBox) findViewById(R.id.co2_checkbox);
		backBtn = (ImageButton) findViewById(R.id.back_tab);
		infoIcon = (ImageButton) findViewById(R.id.question_tab);
		homeIcon = (ImageButton) findViewById(R.id.home_tab);

		zipcode_edit_text.setOnClickListener(this);
		cost_edit_text.setOnClickListener(this);
		email_edit_text.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		infoIcon.setOnClickListener(this);
		homeIcon.setOnClickListener(this);
		this.appPrefs = Preferences.getInstance(this);

		String editemail = appPrefs.getString("emailid");
		Log.e("editemail", ":" + editemail);
		// A missing stored email shows as an empty field instead of passing null on.
		if (editemail == null)
			editemail = "";
		email_edit_text.setText(editemail);
		// Both checkboxes default to checked, and a stored value replaces the default only when
		// its key exists.
		boolean emailcheck = true, co2check = true;
		if (appPrefs.sharedPreferences.contains("emailupdates"))
		{
			emailcheck = appPrefs.getBoolean("emailupdates");
		}
		if (appPrefs.sharedPreferences.contains("co2share"))
		{
			co2check = appPrefs.getBoolean("co2share");
		}

		String zipcode = appPrefs.getString("zipcode");
		String kwh = appPrefs.getString("kwh");

		zipcode_edit_text.setText(zipcode);
		cost_edit_text.setText(kwh);
		cost_edit_text.setBackgroundColor(Color.TRANSPARENT);
		email_checkbox.setChecked(emailcheck);
		co2_checkbox.setChecked(co2check);

		setControlImeOptions();
	}

	// set IME options on edit contorls to handle action i.e next or done.
	private void setControlImeOptions()
	{
		// set IME options on email
		email_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		cost_edit_text.setImeOptions(8192);

		// IME options on zipcode and cost will depend on orientation
		if (EcoUtil.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
		{
			zipcode_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
			cost_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			// Next still reaches onEditorAction. On the zip field it triggers the lookup just as
			// Done does. On the cost field it matches neither the Done/Go branch nor the Enter
			// branch when no key event comes with it, so it returns false and the keyboard moves
			// focus itself.
			zipcode_edit_text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			cost_edit_text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		// attach these listeners to handle done/next actions
		zipcode_edit_text.setOnEditorActionListener(this);
		cost_edit_text.setOnEditorActionListener(this);
		email_edit_text.setOnEditorActionListener(this);

		// Checks the cost when the field loses focus. A blank field, or one that is no number such
		// as ".", keeps the value 0, which fails the range check, so leaving it also shows the popup.
		cost_edit_text.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					String mCostString = cost_edit_text.getText().toString();
					float mCostFloat = 0.0f;

					if (mCostString != null && mCostString.length() > 0)
					{
						try
						{
							mCostFloat = Float.parseFloat(mCostString);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
					// cost must lie strictly between 0 and 1
					if (mCostFloat <= 0.0f || mCostFloat >= 1.0f)
					{
						EcoUtil.showPopup(MainSettings.this, R.string.invalid_entry, R.string.err_invalid_cost);
					}
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		// Runs on every pause, including the one before finish, and releases the background and
		// the three tab button images.
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(backBtn);
		EcoUtil.releaseImgBtnMemory(infoIcon);
		EcoUtil.releaseImgBtnMemory(homeIcon);
	}

	@Override
	public void onBackPressed()
	{
		// When saveData fails, it has already shown a popup and the screen stays open.
		if(saveData())
			finish();
	}

	/**
	 * Back goes through onBackPressed so the input is still checked. Other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.onBackPressed();
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks cost, then email, then zip, returning false at the first failure after a popup.
	 * Values are stored as each check passes, so earlier ones stay saved: a valid email with zip
	 * "123" stores the email, then fails on the zip. On success it always calls sendEmailUpdate.
	 */
	private boolean saveData()
	{
		boolean isSaved = true;

		String emailID = email_edit_text.getText().toString();
		String strCost = cost_edit_text.getText().toString();
		String strZip = zipcode_edit_text.getText().toString();

		// A blank cost skips the check. For example, 0.12 passes, while 0 or 1.5 fails and returns
		// before anything is stored.
		if (strCost.length() > 0)
		{
			// A cost that is no number, such as ".", counts as 0 and fails the range check.
			float cost = 0.0f;
			try
			{
				cost = Float.parseFloat(strCost);
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			if (cost <= 0.0f || cost >= 1.0f)
			{
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_cost);
				return false;
			}
		}

		if (emailID.length() > 0)
		{
			if (EcoUtil.isValidEmail(emailID) == false)
			{
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_email);
				return false;
			}
			appPrefs.addOrUpdateString("emailid", emailID);
		}
		else
		{
			// An empty field clears the stored email.
			appPrefs.addOrUpdateString("emailid", "");
		}

		if (strZip.length() > 0)
		{
			boolean errorFlag = false;
			// Zip codes of one to four characters are rejected, for example "1234". Five or more
			// characters pass with no further format check.
			if (strZip.length() <= 4)
			{
				errorFlag = true;
			}
			else
			{
				// Refreshes zipcodeDataArray for the typed zip before either branch below reads
				// it.
				calculteKWH();
				if (strCost.length() > 0)
				{// if manual entry
					appPrefs.addOrUpdateString("zipcode", strZip);
					appPrefs.addOrUpdateString("kwh", strCost);
					if ((GlobalDataStore.zipcodeDataArray != null)
							&& (!GlobalDataStore.zipcodeDataArray.isEmpty()))
					{
						appPrefs.addOrUpdateString("lbkwh", GlobalDataStore.zipcodeDataArray.get(1));
					}
					else
					{
						appPrefs.addOrUpdateString("lbkwh", GlobalDataStore.avgCO2SavingLbKwh);
					}
				}
				else
				{// only zip
					// With no cost typed, a lookup result is required. Its index 0 becomes the
					// stored cost and index 1 the stored CO2 factor.
					if ((GlobalDataStore.zipcodeDataArray == null) || (GlobalDataStore.zipcodeDataArray.isEmpty()))
					{
						EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_zipcode);
						return false;
					}
					else
					{
						appPrefs.addOrUpdateString("zipcode", zipcode_edit_text.getText().toString());
						appPrefs.addOrUpdateString("kwh", GlobalDataStore.zipcodeDataArray.get(0));
						appPrefs.addOrUpdateString("lbkwh", GlobalDataStore.zipcodeDataArray.get(1));
					}
				}
			}

			if (errorFlag)
			{
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_zipcode);
				return false;
			}
		}

		// Runs whenever a zip is stored, including one stored just above. A blank field with a
		// stored zip gives length 0, fails here and shows the zip popup. The checkbox states are
		// written only in this block, so with no stored zip they are not saved.
		if (appPrefs.sharedPreferences.contains("zipcode"))
		{
			boolean errorFlag = false;
			if (strZip.length() <= 4)
			{
				errorFlag = true;
			}
			else
			{
				boolean bChecked = email_checkbox.isChecked();
				appPrefs.addOrUpdateBoolean("emailupdates", bChecked);
				appPrefs.addOrUpdateBoolean("co2share", co2_checkbox.isChecked());
			}

			if (errorFlag)
			{
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_zipcode);
				return false;
			}
		}

		// An unchecked email box sends an empty address to sendEmailUpdate.
		if (!email_checkbox.isChecked())
			emailID = "";

		// check whether to sen email for app updates and send email id for
		// subscribing for app updates
		EcoUtil.sendEmailUpdate(MainSettings.this, emailID);

		return isSaved;
	}

	public void onClick(View v)
	{
		// Tapping the cost or email field runs a lookup for the current zip and replaces the cost
		// with the result. If there is no result, the cost field is cleared, so a cost typed
		// earlier is lost. Taps on the zip field fall through every branch.
		if (v == cost_edit_text || v == email_edit_text)
		{
			calculteKWH();
			if (GlobalDataStore.zipcodeDataArray == null || GlobalDataStore.zipcodeDataArray.isEmpty() == true)
			{
				cost_edit_text.setText("");
			}
			else
			{
				cost_edit_text.setText("" + GlobalDataStore.zipcodeDataArray.get(0));
			}
		}
		else if (v == backBtn)
		{
			if(saveData())
				finish();
		}
		else if (v == infoIcon)
		{
			EcoUtil.showInfo(this, EcoConstants.MAIN_SETTINGS);
		}
		else if (v == homeIcon)
		{
			// Home navigation waits on a successful save, the same way back does.
			if(saveData())
				EcoUtil.handleHomeTab(this,this);
		}
	}

	public void calculteKWH()
	{
		// A blank zip leaves zipcodeDataArray as it was. Otherwise the array is nulled before
		// parsing, so a failed parse leaves null instead of the previous zip's data. Parse
		// exceptions are printed and swallowed.
		String zipcode = zipcode_edit_text.getText().toString();
		if (zipcode_edit_text.getText().toString().length() > 0)
		{
			GlobalDataStore.postalCode = zipcode_edit_text.getText().toString();
			Log.e("settings zipcode ", ":" + GlobalDataStore.postalCode);
			GlobalDataStore.zipcodeDataArray = null;
			XMLParser parseXML = new XMLParser();
			try
			{
				parseXML.getParsingData(this, GlobalDataStore.postalCode, EcoUtil.URL_ZIP_DATA);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Looks up cost data for the zip code and stores it with the current email (only when empty or
	 * valid, as saveData takes it) and checkbox states. An empty result stores and shows the
	 * average cost and CO2 factor instead. A thrown lookup error stores nothing. Every path returns
	 * false.
	 */
	private boolean getElectricityCost()
	{
		boolean bSuccess = true;

		String zipcode = zipcode_edit_text.getText().toString();
		// A blank zip skips both the lookup and the average fallback, so nothing is stored.
		if (zipcode.length() > 0)
		{
			// Zip code validation
			if (zipcode.length() <= 4)
			{
				// Uses the same four-character rule as saveData.
				EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_zipcode);
				return false;
			}

			GlobalDataStore.postalCode = zipcode;
			GlobalDataStore.zipcodeDataArray = null;
			XMLParser parseXML = new XMLParser();
			try
			{
				parseXML.getParsingData(this, GlobalDataStore.postalCode, EcoUtil.URL_ZIP_DATA);
				if ((GlobalDataStore.zipcodeDataArray.isEmpty() == true))
				{
					bSuccess = false;
				}
				else
				{
					cost_edit_text.setText("" + GlobalDataStore.zipcodeDataArray.get(0));

					// update the shared preference
					appPrefs.addOrUpdateString("zipcode", GlobalDataStore.postalCode);
					appPrefs.addOrUpdateString("kwh", GlobalDataStore.zipcodeDataArray.get(0));
					appPrefs.addOrUpdateString("lbkwh", GlobalDataStore.zipcodeDataArray.get(1));
					if (email_edit_text.length() == 0 || EcoUtil.isValidEmail(email_edit_text.getText().toString()))
						appPrefs.addOrUpdateString("emailid", email_edit_text.getText().toString());
					appPrefs.addOrUpdateBoolean("emailupdates", email_checkbox.isChecked());
					appPrefs.addOrUpdateBoolean("co2share", co2_checkbox.isChecked());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (!bSuccess)
		{
			// The fallback overwrites only the cost and CO2 factor. The zip, email and checkboxes
			// are not written on this path.
			appPrefs.addOrUpdateString("lbkwh", GlobalDataStore.avgCO2SavingLbKwh);
			appPrefs.addOrUpdateString("kwh", GlobalDataStore.avgElectricityCost);

			cost_edit_text.setText(GlobalDataStore.avgElectricityCost);
			bSuccess = true;
		}

		return !bSuccess;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.TextView.OnEditorActionListener#onEditorAction(android
	 * .widget.TextView, int, android.view.KeyEvent)
	 */
	public boolean onEditorAction(TextView text, int actionId, KeyEvent event)
	{
		boolean bHandled = true;

		// Because getElectricityCost returns false, this action is not consumed, so the keyboard's
		// default Next or Done handling still runs after the lookup.
		if ((text == zipcode_edit_text)
				&& (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE))
		{
			bHandled = getElectricityCost();
		}
		else if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
		}
		else if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		{
			getElectricityCost();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
		}
		else
			bHandled = false;

		return bHandled;
	}
}

/*
 * Shows a help page whose title and HTML body depend on the "screenid" extra, which defaults to
 * MAIN_INFO. Each known ID picks a string resource and renders it through Html.fromHtml. The main
 * page also puts the installed version name into its text. After the text is set, links are
 * enabled in one of two ways, and the close button finishes the activity.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

public class InfoScreen extends Activity implements View.OnClickListener {
		
	private ImageButton close_btn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoscreen);
		
		TextView title_Text = (TextView) findViewById(R.id.title_textview);		
		EcoUtil.setFont(this, title_Text, EcoUtil.FONT_TAHOMA_BOLD);

		close_btn = ((ImageButton) findViewById(R.id.close_btn));
		close_btn.setOnClickListener(this);

		TextView et = (TextView) findViewById(R.id.infotext);
		// Callers pass the ID of the screen asking for help; with no extra, the main page is
		// shown.
		int screenID = getIntent().getIntExtra("screenid", EcoConstants.MAIN_INFO);		
		
		et.setTypeface(Typeface.SANS_SERIF);

		switch (screenID) {
		case EcoConstants.MAIN_INFO: // main screen
			// Fallback version text, kept if the package lookup throws.
			String strVersion = "1.0";
			PackageManager manager = getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				strVersion = info.versionName;				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			title_Text.setText(R.string.app_name);
			// String.format puts the version into the format placeholder of the info_main
			// resource.
			String infoText = String.format(getResources().getString(R.string.info_main), strVersion);
			et.setText(Html.fromHtml(infoText));
			break;
		case EcoConstants.ZIP_CODE_INFO: // zip input screen
			title_Text.setText(R.string.title_settings);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_zipinput)));
			break;
		case EcoConstants.ELECTRICITY_INFO: // cost input screen
			title_Text.setText(R.string.title_settings);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_costinput)));
			break;
		case EcoConstants.SELECT_FIXTURE: // fixture style screen
			title_Text.setText(R.string.title_fixture);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_fixture)));
			break;
		case EcoConstants.BULB_STYLE: // bulb style screen
			title_Text.setText(R.string.title_bulbstyle);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_bulbstyle)));
			break;
		case EcoConstants.BASE_TYPE: // base type screen
			title_Text.setText(R.string.title_basetype);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_basetype)));
			break;
		case EcoConstants.SELECT_FEATURES: // features screen
			title_Text.setText(R.string.title_features);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_feature)));
			break;
		case EcoConstants.INPUT_WATTS: // input watts screen
			title_Text.setText(R.string.title_watts);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_watts)));
			break;
		case EcoConstants.INPUT_BULB_USAGE: // input usage hrs screen
			title_Text.setText(R.string.title_bulbusage);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_bulbusage)));
			break;
		case EcoConstants.INPUT_QUANTITY: // Input Quantity screen
			title_Text.setText(R.string.title_qty);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_bulb_qty)));
			break;
		case EcoConstants.INPUT_LOCATION: // post code screen
			title_Text.setText(R.string.title_location);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_location)));
			break;
		case EcoConstants.INPUT_SUMMARY: // input summary screen
			title_Text.setText(R.string.title_input_summary);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_inputsummary)));
			break;
		case EcoConstants.RECOM_BULB: // recommended screen
			title_Text.setText(R.string.title_reco_bulb);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_recommendedbulb)));
			break;
		case EcoConstants.SHOPPING_CART: // shopping list screen
			title_Text.setText(R.string.title_shopping_list);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_shopping)));
			break;
		case EcoConstants.NO_RECOM_BULB: //No Recommended Bulb alert
			title_Text.setText(R.string.title_reco_bulb);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_no_recommendedbulb)));
			break;			
		case EcoConstants.MAIN_SETTINGS: //Settings Screen
			title_Text.setText(R.string.title_settings);
			et.setText(Html.fromHtml(getResources().getString(R.string.info_settings)));
			break;
		case EcoConstants.CREDIT_CARD_ERR: //Credit Card Processing Error
			// This title and the terms title are literal text rather than string resources.
			title_Text.setText("Credit Card Processing Error");
			et.setText(Html.fromHtml(getResources().getString(R.string.info_credit_card_err)));
			break;
		case EcoConstants.TERMS_N_CONDITIONS:
			title_Text.setText("Terms and Conditions");
			et.setText(Html.fromHtml(getResources().getString(R.string.info_terms_conditions)));
		// An unknown ID leaves the layout's own title and body text in place.
		default:
			break;
		}
		
		// Linkify.ALL scans the displayed plain text for web, email, phone and map patterns and
		// makes them clickable. LinkMovementMethod instead makes the anchors that came from the
		// HTML markup respond to taps.
		if(screenID != EcoConstants.MAIN_INFO && screenID != EcoConstants.TERMS_N_CONDITIONS) //Main and terms screens keep their HTML links clickable instead
		    Linkify.addLinks(et, Linkify.ALL);
		else
			et.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Frees the background and close button images while the page is hidden.
	 */
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(close_btn);
	}

	/**
	 * The close button is the only view with this listener.
	 */
	public void onClick(View v) {
		if (v == close_btn)
			finish();
	}
}

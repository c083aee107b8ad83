/*
 * Screen shown when no replacement bulb is recommended. It displays the text passed in the
 * "comments" extra, logs an analytics event, and reports a zero-savings result built from the
 * inputs in GlobalDataStore.summeryDataSet through EcoUtil.sendCO2Saving. Its buttons go back,
 * reset the summary data and open settings, show help, go home, or reset and return to
 * FixtureScreen.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.databasemanager.SummaryDataset;
import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

public class NoReplacementBulb extends Activity implements OnClickListener
{
	private ImageButton prev_button;
	private ImageButton find_bulb;
	private ImageButton settingIcon;
	private ImageButton infoIcon;
	private ImageButton homeIcon;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.no_replacement_bulb);

		prev_button = (ImageButton) findViewById(R.id.prev_btn);
		prev_button.setOnClickListener(this);

		find_bulb = (ImageButton) findViewById(R.id.find_another_bulb);
		prev_button.setOnClickListener(this);
		find_bulb.setOnClickListener(this);

		// The text comes only from the intent extra and is shown as it is.
		String strComments = getIntent().getStringExtra("comments");

		TextView replacement_text = (TextView) findViewById(R.id.no_replacement_text);
		replacement_text.setText(strComments);

		TextView titletextview = (TextView) findViewById(R.id.title_textview);

		titletextview.setText(R.string.title_reco_bulb);

		// The back_tab view acts as the settings button on this screen.
		settingIcon = (ImageButton) findViewById(R.id.back_tab);
		settingIcon.setOnClickListener(this);

		infoIcon = (ImageButton) findViewById(R.id.question_tab);
		infoIcon.setOnClickListener(this);

		homeIcon = (ImageButton) findViewById(R.id.home_tab);
		homeIcon.setOnClickListener(this);

		// Logged on each creation of this activity, together with the report below.
		FlurryAgent.onEvent("No Recommended Bulb");
		doNotRecommend();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(prev_button);
		EcoUtil.releaseImgBtnMemory(find_bulb);
		EcoUtil.releaseImgBtnMemory(settingIcon);
		EcoUtil.releaseImgBtnMemory(infoIcon);
		EcoUtil.releaseImgBtnMemory(homeIcon);
	}

	public void onClick(View v)
	{
		Intent intent;
		if (v == prev_button)
		{
			finish();
		}
		else if (v == settingIcon)
		{
			EcoUtil.reinitializeSummaryDS();
			intent = new Intent(this, MainSettings.class);
			startActivity(intent);
		}
		else if (v == infoIcon)
		{
			EcoUtil.showInfo(this, EcoConstants.NO_RECOM_BULB);
		}
		else if (v == homeIcon)
		{
			EcoUtil.handleHomeTab(this,this);
		}
		else if (v == find_bulb)
		{
			EcoUtil.reinitializeSummaryDS();
			Intent main_intent = new Intent(this, FixtureScreen.class);
			// CLEAR_TOP removes the activities above an existing FixtureScreen in the task. finish
			// then removes this screen as well.
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_intent);
			finish();
		}
	}

	/**
	 * Sends a "no replacement" report with bulb id "0" and zero quantities for energy, CO2 and
	 * lifetime savings, plus the user's original fixture inputs and the stored zip code.
	 */
	private void doNotRecommend()
	{
		String idBulb = "0";
		int qty = 0;
		float kwh_value = 0, shopLifetimeSavings = 0.0f;
		float shopEnergySavings = 0.0f, shopco2Savings = 0.0f;
		Preferences prefs = Preferences.getInstance(this);
		GlobalDataStore.shoppingListDataReader = true;
		SummaryDataset summaryDS = GlobalDataStore.summeryDataSet;

		String zipcode = prefs.getString("zipcode");

		// Quantity, watts and usage must be numeric strings and summeryDataSet must be set. A
		// parse error is not caught here.
		qty = Integer.parseInt(summaryDS.getInputBulbQuantity());
		String replaced = "R";
		String fixtureType = summaryDS.getInputFixturetype();
		String bulbStyle = summaryDS.getInputBulb_Style();
		String baseType = summaryDS.getInputBase_type();
		String features = summaryDS.getInputFeatures();
		float watts = Float.parseFloat(summaryDS.getInputWatt());
		float usage = Float.parseFloat(summaryDS.getInputUsage());
		String location = summaryDS.getInputLocation();
		int reco_lifetime = 0;
		float reco_watt = 0.0f;

		// The false flag and the zero savings and recommendation values mark this as a report with
		// no recommendation.
		EcoUtil.sendCO2Saving(this, false, idBulb, qty, kwh_value, shopEnergySavings, shopco2Savings,
				shopLifetimeSavings, zipcode, replaced, fixtureType, bulbStyle, baseType, features, watts, usage,
				location, reco_lifetime, reco_watt);
	}
}

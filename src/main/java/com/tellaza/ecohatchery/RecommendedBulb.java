/*
 * Shows the replacement bulb for the current fixture and lets the user add it to the shopping list
 * or decline it. onCreate reads the bulb id and comment from the intent and the price and CO2 rate
 * from preferences. It then refreshes the local bulb lookup table from the server before
 * databaseQuery reads that bulb's row, so the row comes from the refreshed table. calculateData
 * fills the savings labels and keeps the unrounded results in the shop* fields, which addToList
 * saves and reports with replaced "Y" and doNotReplace reports with "N". The fixture inputs come
 * from GlobalDataStore.summeryDataSet, which is reinitialised after either choice.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.databasemanager.CsvParser;
import com.tellaza.ecohatchery.databasemanager.DBAdapter;
import com.tellaza.ecohatchery.databasemanager.Replacement;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.databasemanager.SummaryDataset;
import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Activity class for Recommended Bulb
 */
public class RecommendedBulb extends Activity implements View.OnClickListener {

	private TextView investmentValue;
	private TextView totalBulbCost;
	private TextView lifetimeSavings;
	private TextView energySavings;
	private TextView co2Savings;
	private TextView bulbType;
	private TextView bulbAppearance;
	private TextView energyuse;
	private TextView brightness;
	private TextView lifetime;
	private TextView comments;
	private ImageView bulbImage;
	private ImageButton add_to_list, doNotReplace;
	/**
	 * Price per kWh parsed from the "kwh" preference once any leading "$" is removed, so "$0.12"
	 * becomes 0.12.
	 */
	private float kwh_value;
	private String idBulb;
	private String strComments;
	/**
	 * Kept as a string and parsed in calculateData, where it multiplies the kWh saved per year to
	 * give the CO2 figure in lbs.
	 */
	private String lbkwh;
	private ImageButton settingsicon;
	private ImageButton infoIcon;
	private ImageButton homeIcon;
	AlertDialog alert;
	private TextView mTvDetails;
	private Bitmap bmpRecoBulb = null;
	/**
	 * True only when this screen made the first add, in which case it is passed to
	 * ShoppingListScreen as "isFirstTime".
	 */
	private boolean isFirstTime =false;
	private ProgressDialog dialog;

	private ImageButton popup_nxt;
	private CheckBox view_chckbox;
	/**
	 * Unrounded results of calculateData that addToList saves and both add and decline report;
	 * they stay 0 if calculateData never ran.
	 */
	private float shopInvestmentValue;
	private float shopTotalBulbCost;
	private float shopLifetimeSavings;
	private float shopEnergySavings;
	private float shopco2Savings;
	/**
	 * Rated lifetime (column 11) and wattage (column 4) of the recommended bulb, set in
	 * calculateData and sent with the CO2 report.
	 */
	int reco_lifetime;
	float reco_watt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		idBulb = getIntent().getStringExtra("bulbid");
		strComments = getIntent().getStringExtra("comments");
		setContentView(R.layout.recommended_bulb);
		Preferences prefs = Preferences.getInstance(this);
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.title_reco_bulb);
		investmentValue = (TextView) findViewById(R.id.payback_on_investment_value);
		totalBulbCost = (TextView) findViewById(R.id.bulb_cost_value);
		lifetimeSavings = (TextView) findViewById(R.id.lifetime_savings_value);
		energySavings = (TextView) findViewById(R.id.energy_savings_value);
		co2Savings = (TextView) findViewById(R.id.co2_savings_value);
		bulbType = (TextView) findViewById(R.id.bulb_label_type_text);
		bulbAppearance = (TextView) findViewById(R.id.bulb_appearence_text);
		energyuse = (TextView) findViewById(R.id.bulb_label_energyuse_text);
		brightness = (TextView) findViewById(R.id.bulb_label_brightness_text);
		lifetime = (TextView) findViewById(R.id.bulb_label_lifetime_text);
		comments = (TextView) findViewById(R.id.bulb_label_comments_text);
		bulbImage = (ImageView) findViewById(R.id.bulb_art);
		doNotReplace = (ImageButton) findViewById(R.id.do_not_replace);
		doNotReplace.setOnClickListener(this);
		
		settingsicon = (ImageButton) findViewById(R.id.back_tab);
		settingsicon.setOnClickListener(this);
		infoIcon = (ImageButton) findViewById(R.id.question_tab);
		infoIcon.setOnClickListener(this);
		homeIcon = (ImageButton) findViewById(R.id.home_tab);
		homeIcon.setOnClickListener(this);
		add_to_list = (ImageButton) findViewById(R.id.add_to_list);
		add_to_list.setOnClickListener(this);
		String kwh = prefs.getString("kwh");
		if (kwh.startsWith("$")) {
			kwh = kwh.substring(1, kwh.length());
		}
		kwh_value = Float.parseFloat(kwh);
		lbkwh = prefs.getString("lbkwh");
		Log.i("lbkwh", "" + lbkwh);
		mTvDetails = (TextView) findViewById(R.id.tv_details);
		mTvDetails.setOnClickListener(this);

		// As on the home screen, the main thread may make the lookup request below.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		// The refresh must come first: databaseQuery reads the bulb row from the table that
		// getReplacementBulbDetails has just reloaded.
		getReplacementBulbDetails();
		databaseQuery();
	}


	@Override
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(add_to_list);
		EcoUtil.releaseImgBtnMemory(doNotReplace);
		EcoUtil.releaseImgBtnMemory(settingsicon);
		EcoUtil.releaseImgBtnMemory(infoIcon);
		EcoUtil.releaseImgBtnMemory(homeIcon);
		EcoUtil.releaseImgBtnMemory(popup_nxt);
	}

	/**
	 * Loads the recommended bulb details and fills in the screen
	 */

	private void databaseQuery() {

		SQLiteDatabase db = openOrCreateDatabase("ecohatchery",
				Context.MODE_PRIVATE, null);
		// Replacement.getDataInfo returns the cursor for idBulb, whose columns are read below by
		// index.
		Replacement replacement = new Replacement(db);

		Cursor c = replacement.getDataInfo(idBulb);
		try {
			int cnt = c.getCount();
			// With no row, NoReplacementBulb is started and this screen finishes. Reading a column
			// from the empty cursor then throws, and the catch below ends the method with nothing
			// filled in.
			if (cnt == 0) {
				Intent main_intent = new Intent(this, NoReplacementBulb.class);
				main_intent.putExtra("comments",
						"CFL replacement not available.");
				startActivity(main_intent);
				finish();
			}

			String desc = c.getString(16);
			String temp = c.getString(2);
			// A "yes" in column 12 (any case) appends ENERGY STAR* to the type text built from
			// columns 2 and 16.
			if(c.getString(12).equalsIgnoreCase("yes")){
				bulbType.setText(temp + " " + desc+" ENERGY STAR*" );
			}else{
				bulbType.setText(temp + " " + desc);
			}
			
			bulbAppearance.setText("Warm Light");
			energyuse.setText(c.getString(4) + " watts");
			brightness.setText(c.getString(18) + " lumens");
			// Column 11 is the rated life in hours, and usage is taken per day by the 365 factor.
			// Example: 10000 h at 3 h/day gives 10000 / 1095 = 9.13, rounded to one decimal as
			// "9.1 yrs".
			float lt = c.getInt(11);
			float hours = Float.parseFloat(GlobalDataStore.summeryDataSet
					.getInputUsage());
			
			Log.i("Life Time in hours From Table", "" + lt);
			
			float ltime = lt / (365 * hours);
			ltime = (float) (Math.round(ltime * 10.0) / 10.0);
			Log.i("Calculated Lifetime ", "" + ltime);
			lifetime.setText(ltime + " yrs");
			comments.setText(strComments);

			calculateData(c);
			

			// A bitmap kept across a configuration change is reused; otherwise
			// EcoUtil.getBulbImage loads it using the name in column 21.
			Bitmap data = (Bitmap) getLastNonConfigurationInstance();
			if (data == null) {
				bmpRecoBulb = EcoUtil.getBulbImage(this, idBulb,
						c.getString(21));
			} else {
				bmpRecoBulb = data;
			}

			bulbImage.setImageBitmap(bmpRecoBulb);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the empty-cursor and exception cases, so the cursor
			// and database are always closed.
			if (c != null) {
				c.close();
			}
			db.close();
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes the loaded bitmap to the recreated activity, which databaseQuery picks up instead
		// of loading it again.
		return bmpRecoBulb;
	}

	private void calculateData(Cursor c) {
		String str = c.getString(10);
		float reco_price = Float.parseFloat(str);
		float hours = Float.parseFloat(GlobalDataStore.summeryDataSet
				.getInputUsage());
		float old_life = Float.parseFloat(c.getString(13));
		float old_price = Float.parseFloat(c.getString(14));
		float old_watt = Float.parseFloat(GlobalDataStore.summeryDataSet
				.getInputWatt());
		
		reco_watt = Float.parseFloat(c.getString(4));
		// Payback is the bulb price divided by the yearly saving: replacements of the old bulb
		// avoided plus the cost of the watts saved. Example: price 5, 3 h/day, old life 1000 h at
		// 1, 60 W to 13 W, 0.12 per kWh gives 1.095 + 6.176 = 7.271, so 5 / 7.271 = 0.69, shown as
		// "0.7 yrs".
		float value = reco_price / (((365 * hours / old_life)
				* old_price) + ((365 * hours * (old_watt - reco_watt)) / 1000.0f
				* kwh_value));
		// Stored before the one-decimal rounding, so the shopping list gets the exact figure.
		shopInvestmentValue=value;
		value = (float) (Math.round(value * 10.0) / 10.0);
		str = Float.toString(value).concat(" yrs");
		Log.e("Payback year :", "" + str);
		investmentValue.setText(str);
		shopTotalBulbCost=reco_price;
		str = "$" + EcoUtil.get2Decimal(reco_price);
		Log.e("Total Bulb Cost :", "" + str);
		totalBulbCost.setText(str);

		// Same column as the lifetime in databaseQuery, read here as an int for the lifetime sums
		// and the report.
		reco_lifetime = Integer.parseInt(c.getString(11));

		// Saving over the new bulb's life: old bulbs not bought, minus its own price, plus the
		// energy cost saved. With the numbers above and 10000 h: 10 − 5 + 56.4 = 61.4, shown as
		// "$61".
		float unitSaving = ((reco_lifetime / old_life) * old_price)
				- reco_price + ((reco_lifetime * kwh_value) * (old_watt - reco_watt) / 1000.0f);
		Log.i("Unit Saving", "" + unitSaving);
		shopLifetimeSavings=unitSaving;
		str = "$" + Integer.toString(Math.round(unitSaving));
		Log.e("Life Time Saving :", "" + str);
		lifetimeSavings.setText(str);

		// Yearly energy cost saved, 1095 h × 0.12 × 47 W / 1000 = 6.18 with the numbers above,
		// shown with two decimals.
		float unitEnergySaving = (365 * hours * kwh_value * (old_watt - reco_watt)) / 1000.0f;
		shopEnergySavings=unitEnergySaving;
		str = "$" + EcoUtil.get2Decimal(unitEnergySaving);
		Log.e("Energy Saving :", "" + str);
		energySavings.setText(str);
		float lb = Float.parseFloat(lbkwh);
		float unitCO2Saving = (365 * hours * lb * (old_watt - reco_watt)) / 1000.0f;
		shopco2Savings=unitCO2Saving;
		// The int cast truncates rather than rounds, so 5.9 lbs shows as "5 lbs".
		str = Integer.toString((int)unitCO2Saving) + " " + "lbs";
		Log.e("CO2 Saving :", "" + str);
		co2Savings.setText(str);

		// If the bulb never pays for itself within its lifetime (the lifetime saving, which already
		// takes off the bulb's price, is below 0), the payback text is replaced by dashes. The
		// stored value is left as it was.
		if(shopLifetimeSavings < 0)
			investmentValue.setText("----");
		
	}

	@Override
	public void onClick(View v) {
		Intent main_intent;
		Preferences prefs = Preferences.getInstance(this);
		 if (v == add_to_list) {
			 // The non-cancelable progress dialog stays up until addToList has started the
			 // shopping list screen.
			 dialog = new ProgressDialog(RecommendedBulb.this);
				dialog.setMessage(getResources().getString(
						R.string.msg_processing));
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			// On the first add, CO2 sharing is switched on, the first run is marked done and
			// isFirstTime is passed on to the shopping list screen.
			if(!prefs.sharedPreferences.contains("firsttime")){
				isFirstTime=true;
				prefs.addOrUpdateBoolean("co2share", true);
				prefs.addOrUpdateBoolean("firsttime", true);
				addToList();
			}else{
		 	addToList();
			}
		} else if (v == doNotReplace) {
			// doNotReplace sends the report with replaced "N" and the opt-in forced off, then
			// FixtureScreen is opened in place of this screen.
			doNotReplace();
			// on do not replace there is no need to show the shopping list screen
			EcoUtil.reinitializeSummaryDS();
			main_intent = new Intent(this, FixtureScreen.class);
			startActivity(main_intent);
			finish();
		}
		else if (v == settingsicon) {
			main_intent = new Intent(this, MainSettings.class);
			startActivity(main_intent);
		} else if (v == homeIcon) {
			EcoUtil.handleHomeTab(this,this);
		} else if (v == infoIcon) {
			EcoUtil.showInfo(this, EcoConstants.RECOM_BULB);
		} else if (v == popup_nxt) {
		 	prefs.addOrUpdateBoolean("co2share", view_chckbox.isChecked());
		 	prefs.addOrUpdateBoolean("firsttime", true);
			addToList();
		 	alert.dismiss();
		 }else if(v==mTvDetails){
			 // BulbDetailsScreen gets the same bulb id this screen was opened with.
			 main_intent = new Intent(this, BulbDetailsScreen.class);
			 Log.i("Bulb Id", ""+idBulb);
			 main_intent.putExtra("bulbid", idBulb);
			 startActivity(main_intent);
		 }
	}	
	private void showCustomDialog() {
		 
		LayoutInflater factory = null;
		View resetlistDialog = null;
		TextView title = new TextView(this);
		title.setBackgroundColor(Color.WHITE);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		
		factory = LayoutInflater.from(this);
		// Inflates the popup layout into a dialog that cannot be cancelled, so it closes only
		// through popup_nxt, whose click onClick handles. Its checkbox starts checked.
		resetlistDialog = factory.inflate(R.layout.popup, null);
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
		alert_builder.setCancelable(false);
		alert_builder.setCustomTitle(null);
		popup_nxt=(ImageButton) resetlistDialog.findViewById(R.id.popup_nxt);
		popup_nxt.setOnClickListener(this);
		view_chckbox=(CheckBox) resetlistDialog.findViewById(R.id.popup_chckbx);
		view_chckbox.setChecked(true);
		alert_builder.setView(resetlistDialog);
		alert = alert_builder.create();		
		alert.show();
	}

	void getReplacementBulbDetails() {

		try {
			String date = EcoUtil.getDateTime();
			Preferences prefs = Preferences.getInstance(this);
			String lastDate = prefs.getString("datebdetails");
			HttpClient client = new DefaultHttpClient();
			String postURL = "";
			// The first request uses today's date; later ones use the date of the previous fetch.
			// The date is stored only once the answer has been handled, so a failed request leaves
			// the previous one for the next try.
			if (lastDate == null || lastDate.length() == 0) {
				// The server returns the bulbdetail table for the given date as a CSV body.
				postURL = EcoUtil.URL_LOOKUP_TBL + "?name=bulbdetail"
						+ "&date=" + date;
			} else {
				postURL = EcoUtil.URL_LOOKUP_TBL + "?name=bulbdetail"
						+ "&date=" + lastDate;
			}

			HttpPost post = new HttpPost(postURL);
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();
			if (resEntity != null) {
				Header cont_type = resEntity.getContentType();
				// Only a response typed application/csv is loaded; any other body leaves the table
				// as it is.
				if (cont_type.getValue().equalsIgnoreCase(
						"application/csv")) {
					EcoUtil.writeFile(this, "bulbdetail.csv",
							EntityUtils.toString(resEntity));
					Log.i("RESPONSE", "RECEIVED");
					// delete lookup table data before insert new one.

					SQLiteDatabase db = openOrCreateDatabase("ecohatchery",
							Context.MODE_PRIVATE, null);
					Replacement replacement = new Replacement(db);
					// Existing rows are deleted first so the table holds only the newly downloaded
					// data after parsing.
					int rows = replacement.deleteRows();
					Log.e("deleted rows ", "deleted rows : " + rows);
					db.close();
					GlobalDataStore.replacementFileReader = false;
					GlobalDataStore.lbultFilereader = false;
					File file = new File(getFilesDir(), "bulbdetail.csv");
					// replacementFileReader is true only while parseCsvToDb runs, with
					// lbultFilereader cleared beforehand, and it is reset once parsing returns.
					GlobalDataStore.replacementFileReader = true;
					CsvParser.parseCsvToDb(this, file);
					GlobalDataStore.replacementFileReader = false;
				}
			}
			// Reached after any response that raised no exception, including a non-CSV one.
			prefs.addOrUpdateString("datebdetails", date);
		} catch (Exception e) {
			// Errors are only printed; databaseQuery then reads whatever the table already held.
			e.printStackTrace();
		}
	}

	void writeFileB(String fileName, byte[] arr) {
		FileOutputStream fOut = null;
		BufferedOutputStream bos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's private storage;
			// failures are printed, not thrown.
			fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(fOut);
			bos.write(arr, 0, arr.length);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	public void addToList() {
			
			Preferences prefs=Preferences.getInstance(this);
		 	
		 	GlobalDataStore.shoppingListDataReader = true; 
			SummaryDataset summaryDS = GlobalDataStore.summeryDataSet;
			
			// With no summary data, an empty SummaryDataset is used, and the null checks below
			// turn missing watts and usage into 0.0 and quantity into 0.
			if(summaryDS == null){
					summaryDS = new SummaryDataset();
			}
			// Payback and bulb cost are saved unrounded; saveShoppingCartData rounds the other
			// three savings to two decimals.
			saveShoppingCartData(this,idBulb,
						summaryDS.getInputFixturetype(),summaryDS.getInputBulb_Style(),
						summaryDS.getInputBase_type(),summaryDS.getInputFeatures(),
						Float.parseFloat((summaryDS.getInputWatt()==null ? "0.0" : summaryDS.getInputWatt())),
						Float.parseFloat((summaryDS.getInputUsage()==null ? "0.0" : summaryDS.getInputUsage())),						
						Integer.parseInt((summaryDS.getInputBulbQuantity()==null ? "0" : summaryDS.getInputBulbQuantity())),
						summaryDS.getInputLocation(),shopInvestmentValue,shopTotalBulbCost,shopLifetimeSavings,
						shopEnergySavings,shopco2Savings);
		 	
		 	String zipcode=prefs.getString("zipcode");
			// The co2share preference decides the opt-in sent with this report.
			boolean optIn=prefs.getBoolean("co2share");
			int qty=Integer.parseInt((summaryDS.getInputBulbQuantity()==null ? "0" : summaryDS.getInputBulbQuantity()));
			String replaced="Y";
			
			String fixtureType=summaryDS.getInputFixturetype();
			String bulbStyle=summaryDS.getInputBulb_Style();
			String baseType=summaryDS.getInputBase_type();
			String features=summaryDS.getInputFeatures();
			float watts=Float.parseFloat((summaryDS.getInputWatt()==null ? "0.0" : summaryDS.getInputWatt()));
			float usage=Float.parseFloat((summaryDS.getInputUsage()==null ? "0.0" : summaryDS.getInputUsage()));
			String location=summaryDS.getInputLocation();
			
			EcoUtil.sendCO2Saving(this, optIn,idBulb, qty, kwh_value, shopEnergySavings, shopco2Savings,shopLifetimeSavings,
					zipcode, replaced, fixtureType, bulbStyle, baseType, features, watts, usage,
					location,reco_lifetime,reco_watt);
			
			// clear summary data in case it is being used by other screen
			 EcoUtil.reinitializeSummaryDS();
			 Intent main_intent = new Intent(this, ShoppingListScreen.class);
			 main_intent.putExtra("isFirstTime", isFirstTime);
			 // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing ShoppingListScreen
			 // in the task, so pressing back does not return to this screen.
			 main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(main_intent);
			 if (dialog != null) {
					if( dialog.isShowing()){
						dialog.dismiss();
						dialog = null;
					}
					
			  }
			finish();
			// finish() only schedules the close, so this event is still logged.
			FlurryAgent.onEvent("Add Bulb to cart");
		}
		
	private void doNotReplace() {
		
		Preferences prefs=Preferences.getInstance(this);
	 	 GlobalDataStore.shoppingListDataReader = true; 
	 	 SummaryDataset summaryDS = 	GlobalDataStore.summeryDataSet;
		
		String zipcode=prefs.getString("zipcode");
		// Unlike addToList there are no null defaults here, so the summary data and its quantity,
		// watts and usage must be set.
		int qty=Integer.parseInt(summaryDS.getInputBulbQuantity());
		String replaced="N";
		
		

		String fixtureType=summaryDS.getInputFixturetype();
		String bulbStyle=summaryDS.getInputBulb_Style();
		String baseType=summaryDS.getInputBase_type();
		String features=summaryDS.getInputFeatures();
		float watts=Float.parseFloat(summaryDS.getInputWatt());
		float usage=Float.parseFloat(summaryDS.getInputUsage());
		String location=summaryDS.getInputLocation();
		
		EcoUtil.sendCO2Saving(this, false,idBulb, qty, kwh_value, shopEnergySavings, 
				shopco2Savings,shopLifetimeSavings,
				zipcode, replaced, fixtureType, bulbStyle,
				baseType, features, watts, usage, location,reco_lifetime,reco_watt);
		
		// clear summary data while not adding initial selection
		 EcoUtil.reinitializeSummaryDS();
		 
	}
	
	private void saveShoppingCartData(Context ctx,String id, String fixturetype,
			String bulbstyle, String basetype, String features, float watt,
			float usage,int bulbquantity,String location,float investmentvalue,
			float totalbulbcost,float lifetimesavings,float energysavings,float co2Savings) {
		Log.e("saveRenovationData", ":saveRenovationData");

		DBAdapter db=new DBAdapter(ctx);
		  db.open();
		  SQLiteDatabase _db=db.getDb();
		  ShoppingList shoppinglist=new ShoppingList(_db);
		 
		  // The last three savings are rounded to two decimals, for example 61.4237 becomes 61.42.
		  shoppinglist.createRow(id,fixturetype, bulbstyle,
					 basetype,features,watt,usage,bulbquantity,location,investmentvalue,
					 totalbulbcost,(float)(Math.round(lifetimesavings * 100.0) / 100.0),(float)(Math.round(energysavings * 100.0) / 100.0),
					 (float)(Math.round(co2Savings * 100.0) / 100.0));
		  
		
		 if(_db!=null){
			 // The SQLiteDatabase from getDb is closed first, then the adapter itself.
			 _db.close();
		}
          if(db!=null){
        	 db.close(); 
          }
	}

}

/*
 * Collects a shipping address, checks it, then runs two network steps in order before moving on to
 * the shipping screen. onClick validates the six fields and copies them into
 * GlobalDataStore.purchaseDataSet. reqForGetDiscount then fetches a discount on a worker thread
 * when a promo code is stored and posts message 2. On message 2 the handler either warns about an
 * invalid discount or calls getShippingCost, which parses the shipping response on another worker
 * and posts message 1. Message 1 reads GlobalDataStore.shipSummaryDS and either reports a bad
 * address or starts PurchaseShippingScreen. The workers and the handler share state only through
 * GlobalDataStore fields and the message codes.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.ParserHandler;
import com.tellaza.ecohatchery.xmlparser.XMLParser;
import com.flurry.android.FlurryAgent;

import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PurchaseData extends Activity implements View.OnClickListener, TextView.OnEditorActionListener{
	
	private EditText first_name, last_name, address, city, zipcode;
	private ImageButton back_tab, continue_btn;
	private ProgressDialog prgDlg;
	private AutoCompleteTextView stateACTV;
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there.
	 * The worker threads reach the UI by posting message codes to it.
	 */
	private Handler mHandler = new MyHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchasedata);
		
		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		address = (EditText) findViewById(R.id.address);
		city = (EditText) findViewById(R.id.city);
		zipcode = (EditText) findViewById(R.id.zipcode);
		
		TextView title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_purchase);	
		
		first_name.setOnClickListener(this);
		last_name.setOnClickListener(this);
		address.setOnClickListener(this);
		city.setOnClickListener(this);
		zipcode.setOnClickListener(this);
		
		back_tab = (ImageButton)findViewById(R.id.back_tab);
		continue_btn = (ImageButton)findViewById(R.id.continue_btn);
		back_tab.setOnClickListener(this);
		continue_btn.setOnClickListener(this);
		
		stateACTV = (AutoCompleteTextView)findViewById(R.id.state);
        // Create the adapter and set it to the AutoCompleteTextView 
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.state, android.R.layout.simple_dropdown_item_1line);
        stateACTV.setAdapter(adapter);
		
		// The first name alone decides whether the saved form is restored. The other fields are
		// copied whatever they hold, since onClick stores each non-empty field on its own.
		if (GlobalDataStore.purchaseDataSet.getFirstName()!=null) {
			// To populate data for previously filled form
			first_name.setText(GlobalDataStore.purchaseDataSet.getFirstName());
			last_name.setText(GlobalDataStore.purchaseDataSet.getLastName());
			address.setText(GlobalDataStore.purchaseDataSet.getAddress());
			city.setText(GlobalDataStore.purchaseDataSet.getCity());
			stateACTV.setText(GlobalDataStore.purchaseDataSet.getState());
			zipcode.setText(GlobalDataStore.purchaseDataSet.getZipcode());
		}
			
		setControlImeOptions();
		
		FlurryAgent.onEvent("Purchase - Shipping Address");
	}	
	
	private void setControlImeOptions() {
		// In portrait each field's keyboard action moves to the next field. In landscape every
		// field shows Done instead. The zip code, as the last field, shows Done in both
		// orientations.
		int imeOpt = EditorInfo.IME_ACTION_NEXT;
		if (EcoUtil.getOrientation(PurchaseData.this) == Configuration.ORIENTATION_LANDSCAPE) {
			imeOpt = EditorInfo.IME_ACTION_DONE;
		}
		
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
	protected void onDestroy() {
		super.onDestroy();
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

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
        // Go, Done or a hardware Enter key (a non-null event) hides the keyboard and reports the
        // action as handled. Any other action, such as Next, returns false so the system moves
        // focus itself.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
	        InputMethodManager imm = (InputMethodManager)getSystemService(
	        		Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 
	        		0);        	
            handled = true;
        } else if (event!=null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        	handled = true;
        	InputMethodManager imm = (InputMethodManager)getSystemService(
	        		Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 
	        		0);        	
        }
        return handled;		
	}
	
	@Override
	public void onClick(View v) {
		
		// Every field is checked before any error is shown. Each non-empty field is stored in
		// GlobalDataStore even when another field is empty, so a partial form is restored on the
		// next visit.
		if (v == continue_btn && v !=null) {
			boolean error=false;
			
			if (first_name.getText().toString().length() > 0){
				GlobalDataStore.purchaseDataSet.setFirstName(first_name.getText().toString());
			}
			else
				error = true;
			
			if (last_name.getText().toString().length() > 0){
				GlobalDataStore.purchaseDataSet.setLastName(last_name.getText().toString());
			}
			else
				error = true;
			
			if (address.getText().toString().length() > 0){
				GlobalDataStore.purchaseDataSet.setAddress(address.getText().toString());
			}
			else
				error = true;
			
			if (city.getText().toString().length() > 0){
				GlobalDataStore.purchaseDataSet.setCity(city.getText().toString());
			}
			else
				error = true;
			
			if (stateACTV.getText().toString().length() > 0){
				GlobalDataStore.purchaseDataSet.setState(stateACTV.getText().toString());
			}
			else
				error = true;
			
			if (zipcode.getText().toString().length() > 0){
				GlobalDataStore.purchaseDataSet.setZipcode(zipcode.getText().toString());
			}
			else
				error = true;
			
			if (error) {
				EcoUtil.showPopup(PurchaseData.this, R.string.invalid_entry, 
						R.string.err_incomplete_form);
			}else if (zipcode.getText().toString().length() <=4){
				EcoUtil.showPopup(PurchaseData.this, R.string.invalid_entry, 
						R.string.err_invalid_zipcode);
			}
			else{
				reqForGetDiscount();				
			}
		}
		else if (v == back_tab && v !=null) {

			Intent main_intent = new Intent(PurchaseData.this, PurchaseScreen.class);
	        // Clears the activities above PurchaseScreen
	        main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main_intent);
			// finish also ends this screen in the case where no PurchaseScreen sits below it for
			// CLEAR_TOP to return to.
			finish();
		}	
	}
	
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			Preferences prefs = Preferences.getInstance(PurchaseData.this);
			Intent main_intent;
			// Message 1 follows the shipping-cost request and message 2 follows the discount
			// request.
			switch (msg.what) {
			case 1:
			if (GlobalDataStore.shipSummaryDS != null) {

				String strTemp = GlobalDataStore.shipSummaryDS.getRCode();
				String shipCost = GlobalDataStore.shipSummaryDS.getShippingCost();
				// An rcode of "1005" or a shipping cost of "ERROR" both count as a refused
				// address. The break leaves the switch without starting the next screen. A null
				// shipSummaryDS is reported as a network problem instead.
				if ((strTemp != null) && (strTemp.equalsIgnoreCase("1005"))) {
					EcoUtil.showPopup(PurchaseData.this, "Invalid Address",
							getResources().getString(R.string.err_invalid_ship_addr));
					break;
				} else if ((shipCost != null) && (shipCost.equalsIgnoreCase("ERROR"))) {
					EcoUtil.showPopup(PurchaseData.this, "Invalid Address",
							getResources().getString(R.string.err_invalid_ship_addr));
					break;
				} else {
					main_intent = new Intent(PurchaseData.this, PurchaseShippingScreen.class);
					startActivity(main_intent);
				}
			}else{
				EcoUtil.showPopup(PurchaseData.this, R.string.err_conn_title, R.string.err_no_netowrk);				
			}
			break;

			case 2:
				// The invalid-discount warning appears only when a promo code is stored and the
				// discount rcode is "1005". Every other case, including having no promo code, goes
				// straight to getShippingCost. discountRcode is cleared after the check so that an
				// old code cannot trigger the warning on the next submit.
				if (!TextUtils.isEmpty(prefs.getString("promo_code"))
						&& (GlobalDataStore.discountRcode != null && GlobalDataStore.discountRcode
								.equals("1005"))) {
					showInvalidDiscountDialog();
				} else {
					getShippingCost();
				}
				GlobalDataStore.discountRcode = null;
				break;
			default:
			break;
			}

			super.handleMessage(msg);
		}
	}
	
	
	/**
	 * Continue carries on to the shipping-cost request without the discount. Cancel only closes
	 * the dialog and leaves the user on the form.
	 */
	private void showInvalidDiscountDialog() {
		AlertDialog.Builder altDiaBuild=new AlertDialog.Builder(this);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle("Invalid Discount");
		altDiaBuild.setMessage(R.string.msg_invalid_discount);
		altDiaBuild.setPositiveButton("Continue",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getShippingCost();
				dialog.dismiss();
			}
		});
		altDiaBuild.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		altDiaBuild.show();
	}	

	/**
	 * With no network the user is told so and no request is made. Otherwise the request runs on a
	 * worker thread so the main thread is not blocked.
	 */
	private void reqForGetDiscount() {

		final Preferences prefs = Preferences.getInstance(PurchaseData.this);

		if (!EcoUtil.isNetworkAvailable(PurchaseData.this)) {
			EcoUtil.showPopup(PurchaseData.this, R.string.err_conn_title,
					R.string.err_no_netowrk);
		} else {

			Thread th = new Thread() {
				public void run() {

					XMLParser parseXML = new XMLParser();
					// The flag is raised before the request and lowered after the try block, so it
					// drops even when encoding or parsing throws.
					GlobalDataStore.getDiscountParser = true;
					try {

						String url="";
						//Adding Promo Code if exists
						if (!TextUtils.isEmpty(prefs.getString("promo_code"))) {
							// The zip code and promo code are each URL-encoded as UTF-8 and
							// appended, so zip "02139" with promo "SAVE 10" ends the URL with
							// "02139&promo=SAVE+10". Without a promo code no request is made at
							// all.
							url = EcoUtil.URL_GET_DISCOUNT + URLEncoder.encode(zipcode.getText().toString(), "UTF-8") + "&promo=" + URLEncoder.encode(prefs.getString("promo_code"), "UTF-8");
							
							parseXML.getParsingData(PurchaseData.this.getBaseContext(), null, url);
						}						

					} catch (Exception e) {
						e.printStackTrace();
					}
					GlobalDataStore.getDiscountParser = false;
					// Message 2 is sent whether the request was skipped, succeeded or threw, so
					// the flow always reaches the handler's discount check.
					mHandler.sendEmptyMessage(2);					
				}
			};
			th.start();
		}
	}

	private void getShippingCost() {
		if (!EcoUtil.isNetworkAvailable(PurchaseData.this)) {
			EcoUtil.showPopup(PurchaseData.this, R.string.err_conn_title,
					R.string.err_no_netowrk);
		} else {
			Thread th = new Thread() {
				public void run() {

					HttpEntity resEntity = EcoUtil.getShippingCost(PurchaseData.this);
					if (resEntity != null) {
						try {
							// response body as a string
							String temp = EntityUtils.toString(resEntity);
							// Create a new SAX-Parser inline
							SAXParserFactory spf = SAXParserFactory.newInstance();
							spf.setNamespaceAware(true);
							SAXParser sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							// Create a new ContentHandler and apply it to the
							// XML-Reader
							ParserHandler myExampleHandler = new ParserHandler();
							xr.setContentHandler(myExampleHandler);
							// An empty body skips parsing. shippingCostParser is raised only
							// around the parse and is also lowered in the catch, so a failed parse
							// does not leave it raised.
							if (temp.length()>0) {
								// set global flag to true for shipping cost parsing
								GlobalDataStore.shippingCostParser = true;
								
								InputSource in = new InputSource();
								in.setCharacterStream(new StringReader(temp));
								xr.parse(in);
								
								// set global flag to false when done
								GlobalDataStore.shippingCostParser = false;
							}
						
						} catch (Exception e) {
							e.printStackTrace();
							GlobalDataStore.shippingCostParser = false;
						}
					}
					// The progress dialog is dismissed and message 1 is sent in every outcome: no
					// response, a parsed body, or an exception.
					prgDlg.dismiss();
					//sends response to screen via handler
					mHandler.sendEmptyMessage(1);
				}
			};
			// show the progress dialog before the worker, which dismisses it, starts
			showDialog(1);
			th.start();
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// A dialog still showing from an earlier request is dismissed and dropped before a new one
		// is built. Only id 1 creates a new dialog.
		if (prgDlg != null && prgDlg.isShowing()) {
			prgDlg.dismiss();
			prgDlg = null;
		}

		switch (id) {
		case 1: {
			// to show the network progress dialog
			prgDlg = EcoUtil.getProcessingDlg(PurchaseData.this);
		}
			break;
		}
		return prgDlg;
	}
}

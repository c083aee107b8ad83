/*
 * Static helpers shared by the app's screens: fonts, dialogs, asset and private-file I/O, image
 * caching, input checks, navigation and the global data holders. The network part builds XML
 * request strings by concatenation and posts them through sendRquest, which returns the raw
 * response entity or null. The shopping list is read from the local SQLite database in two ways.
 * formItemList writes one item per row. databaseQuery merges rows by bulb id into the static
 * myShippinglist, which getShippingCost reads right after filling it. Purchase requests read the
 * GlobalDataStore data sets, so initializeGlobalDS must run before them and after any
 * releaseGlobalDS.
 */
package com.tellaza.ecohatchery.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.GlobalDataStore;
import com.tellaza.ecohatchery.InfoScreen;
import com.tellaza.ecohatchery.LightBulbFinderScreen;
import com.tellaza.ecohatchery.Preferences;
import com.tellaza.ecohatchery.R;
import com.tellaza.ecohatchery.databasemanager.BannerDataSet;
import com.tellaza.ecohatchery.databasemanager.CreditCardDetailDataSet;
import com.tellaza.ecohatchery.databasemanager.DBAdapter;
import com.tellaza.ecohatchery.databasemanager.PurchaseDataset;
import com.tellaza.ecohatchery.databasemanager.ShippingSummaryDataset;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.databasemanager.SummaryDataset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class EcoUtil {
	
	/**
	 * Font selectors for setFont; only FONT_TAHOMA_BOLD changes the outcome, and every other
	 * value, FONT_ARIAL included, falls to the default branch.
	 */
	public static final int FONT_TAHOMA_BOLD = 1;
	public static final int FONT_ARIAL = 2;
	
	/**
	 * Merged list written by databaseQuery and read by getShippingCost; each call to databaseQuery
	 * replaces it with a new list.
	 */
	static ArrayList<HashMap<String, String>> myShippinglist;
	/**
	 * Both API roots come from system properties when set, or from the literal defaults, and are
	 * read once when the class loads.
	 */
	public static String URL_API_ROOT_LIVE = System.getProperty("ecohatchery.api.root", "http://www.shop-host.example/data/mobi");
	public static String URL_API_ROOT_SSL  = System.getProperty("ecohatchery.api.root.ssl", "https://www.shop-host.example/data/mobi");
	
	public static String URL_API_ROOT = URL_API_ROOT_LIVE; // Live
	
	/**
	 * These derived URLs are concatenated at class load, so reassigning URL_API_ROOT later does
	 * not change them; the email, shipping and purchase endpoints use the SSL root.
	 */
	public static String URL_LOOKUP_TBL 		= URL_API_ROOT + "/getlookuptable";
	public static String URL_ZIP_DATA			= URL_API_ROOT + "/getzipdata?zip=";
	private static String URL_BULB_IMAGE 		= URL_API_ROOT + "/getbulbimage";
	private static String URL_CO2_SAVING	 	= URL_API_ROOT + "/co2saving";
	private static String URL_EMAIL_UPDATE	 	= URL_API_ROOT_SSL + "/emailupdate";
	private static String URL_EMAIL_LIST		= URL_API_ROOT_SSL + "/emaillist";	
	private static String URL_SHIPPING_COST 	= URL_API_ROOT_SSL + "/getshippingcost";	
	private static String URL_PURCHASE_LIST		= URL_API_ROOT_SSL + "/purchaselist";
	public static String URL_BANNER_DETAILS	 	= URL_API_ROOT + "/getbannerdata?zip=";
	public static String URL_GET_DISCOUNT	 	= URL_API_ROOT + "/getdiscount?zip=";
	
	/**
	 * Lazily created bold typeface, shared by all setFont calls once built.
	 */
	private static Typeface tfTahoma = null;
	
	/**
	 * Scratch map reused by databaseQuery for the entry it is updating or adding.
	 */
	static HashMap<String, String> map;
	/**
	 * Cached device identifier; getDeviceId fills it, and getPuchaseConfirmationInfo reads it
	 * directly after calling getDeviceId.
	 */
	private static String deviceID;
	
	/**
	 * The screen value goes in the "screenid" extra, which InfoScreen receives with the new
	 * activity.
	 */
	public static void showInfo(Context ctx, int screen) {
		Intent intent = new Intent(ctx, InfoScreen.class);
		intent.putExtra("screenid", screen);
		ctx.startActivity(intent);
	}
	
	/**
	 * Any exception from building or applying the typeface is printed and swallowed, so the view
	 * keeps its previous typeface.
	 */
	public static void setFont(Context c, TextView v, int font) {
		try {
			Typeface tf;
			switch (font) {
			case FONT_TAHOMA_BOLD:
					if (tfTahoma == null) {
						tfTahoma = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
					}
					tf = tfTahoma;
					break;
				default:
					tf = Typeface.SANS_SERIF;
			}
			v.setTypeface(tf);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Uses the configuration's orientation and falls back to comparing display width and height
	 * only when that is undefined. For example, 480 wide by 800 high gives portrait, and equal
	 * sides give square.
	 */
	public static int getOrientation(Activity scr) {
		Display display = scr.getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
	    // orientation was just set to undefined, so this branch always runs.
	    if (orientation == Configuration.ORIENTATION_UNDEFINED) {
	        Configuration config = scr.getResources().getConfiguration();
	        orientation = config.orientation;
	        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
	            int w = display.getWidth();
	            int h = display.getHeight();
	            if (w == h) {
	                orientation = Configuration.ORIENTATION_SQUARE;
	            } else { 
	                if (w < h) {
	                    orientation = Configuration.ORIENTATION_PORTRAIT;
	                }
	                else {
	                     orientation = Configuration.ORIENTATION_LANDSCAPE;
	                }
	            }
	        }
	    }
	    return orientation;
	}
	
	/**
	 * Returns the asset's text, an empty string if it cannot be opened, or the part read before a
	 * failure; errors are printed, not thrown.
	 */
	public static String readFile(Context ctx, String fileName) {
		InputStreamReader reader = null;
		InputStream is = null;
		char[] temp = new char[0];
		int length = 0;
		try {
			is = ctx.getAssets().open(fileName);
			// available() sizes the buffer in bytes, which is at least the char count for the
			// default decoders, so the loop stops at end of stream or when the buffer is full.
			temp = new char[is.available()];
			reader = new InputStreamReader(is);
			// Reads until the end: one read may return less, and multibyte text gives fewer chars than bytes.
			int n;
			while (length < temp.length && (n = reader.read(temp, length, temp.length - length)) != -1) {
				length += n;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		// Only the first length chars are used, since multibyte text leaves the tail of the buffer
		// unfilled.
		return new String(temp, 0, length);		
	}
	
	/**
	 * MODE_PRIVATE replaces any existing file of that name in the app's private storage; failures
	 * are printed and the method returns normally.
	 */
	public static void writeFile(Context ctx, String fileName, String data) {
		FileOutputStream fOut = null;
		OutputStreamWriter writer = null;
		try {
			fOut = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(fOut);
			writer.write(data);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * The dialog is built but not shown; the caller shows and dismisses it. Because it is
	 * cancelable, the back key can close it.
	 */
	public static ProgressDialog getProcessingDlg(Context ctx) {
		ProgressDialog pgdDlg = new ProgressDialog(ctx);
		pgdDlg.setMessage(ctx.getResources().getString(R.string.msg_processing));
		pgdDlg.setIndeterminate(true);
		pgdDlg.setCancelable(true);
		return pgdDlg;
	}
	
	/**
	 * Resolves both string resources and delegates to the String overload.
	 */
	public static void showPopup(Context ctx, int resTitle, int resMsg) {
		Resources res = ctx.getResources();
		showPopup(ctx, res.getString(resTitle), res.getString(resMsg));
	}
	
	public static void showPopup(Context ctx, String title, String msg) {
		// The dialog is shown at once; its only button dismisses it.
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(ctx);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle(title);
		altDiaBuild.setMessage(msg);
		altDiaBuild.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    dialog.dismiss();  
		   }  
		}); 
		altDiaBuild.show(); 
	}
	
	/** The value with the five XML markup characters escaped, so typed text stays text in a request; null stays null. */
	private static String xmlText(String value) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Opens the "ecohatchery" database itself and writes one item element per shopping-list row,
	 * with no merging by bulb id. The database is closed before returning.
	 */
	private static String formItemList(Context ctx) {
		String itemList = "";
		SQLiteDatabase db = ctx.openOrCreateDatabase("ecohatchery", Context.MODE_PRIVATE, null);
		ShoppingList shoppingLIst = new ShoppingList(db);
		Cursor cursor = shoppingLIst.getAllData();
		int noItems = cursor.getCount();
		itemList += "<itemlist>";
		cursor.moveToFirst();
		// The loop runs getCount times from the first row, so an empty table yields just an empty
		// itemlist element.
		for (int i=0; i<noItems; i++) {
			String itemStr = "<item>";
			String tempStr = cursor.getString(8);
			// Rows with an empty location string (column 8) send only quantity, savings and code;
			// otherwise location plus the fixture, bulb type, base, watts and usage columns are
			// added, and only the location is escaped.
			if (tempStr.length() > 0) {
				itemStr += "<location>" + xmlText(tempStr) + "</location>";
				tempStr = cursor.getString(1);
				itemStr += "<fixture>" + tempStr + "</fixture>";
				tempStr = cursor.getString(2);
				itemStr += "<bulbtype>" + tempStr + "</bulbtype>";
				tempStr = cursor.getString(3);
				itemStr += "<base>" + tempStr + "</base>";
				tempStr = cursor.getString(5);
				itemStr += "<watts>" + tempStr + "</watts>";
				tempStr = cursor.getString(6);
				itemStr += "<usage>" + tempStr + "</usage>";
			}
			tempStr = cursor.getString(7);
			itemStr += "<qty>" + tempStr + "</qty>";
			itemStr += "<annual_saving>$";
			// Annual saving is shown with two decimals, but the lifetime saving is cast to int, so
			// 123.9 is sent as "$123".
			itemStr += get2Decimal(cursor.getFloat(12));
			itemStr += "</annual_saving>";
			itemStr += "<lifetime_saving>$";
			itemStr += (int)cursor.getFloat(11) + "</lifetime_saving>";
			tempStr = cursor.getString(0);
			itemStr += "<code>" + tempStr + "</code>";
			itemStr += "</item>";
			itemList += itemStr;
			cursor.moveToNext();
		}
		itemList += "</itemlist>";
		cursor.close();
	    db.close(); 
	    Log.i("Item List for Email", ""+itemList);
		return itemList;
	}
	
	/**
	 * Sends the shopping list with the given totals and the stored zip code and device id. It
	 * returns true whenever a response entity came back, whatever the HTTP status. It returns
	 * false only when sendRquest yields null.
	 */
	public static boolean emailShoppingList(Context ctx, float totalSaving, float annualEnergySaving, float annualCo2Reduce, String emailId) {
		String reqStr = "<eco><shoppinglist>";
		
		reqStr += formItemList(ctx);
		
		reqStr += "<info>";
		reqStr += "<annual_saving>$";
		reqStr += get2Decimal(annualEnergySaving);
		reqStr += "</annual_saving>";
		reqStr += "<co2saving>";
		// The CO2 figure is truncated to a whole number before the unit text is appended.
		reqStr += (int)annualCo2Reduce + " lb/yr";
		reqStr += "</co2saving>";
		reqStr += "<lifetime_saving>$" + (int)totalSaving +"</lifetime_saving>";
		reqStr += "<email>" + emailId + "</email>";
		reqStr += "<zip>" + Preferences.getInstance(ctx).getString("zipcode") + "</zip>";
		reqStr += "<deviceid>" + getDeviceId(ctx) + "</deviceid>";
		reqStr += "</info>";
		
		reqStr += "</shoppinglist></eco>";
		
		Log.i("Email Shoping List", ""+reqStr);
		
		HttpEntity resEntity = sendRquest(ctx, URL_EMAIL_LIST, reqStr);
		
		boolean bSuccess = false;
		if (resEntity != null) {
			bSuccess = true;
			try {
				// Reading the body consumes the entity; the text is only logged.
				Log.i("RESPONSE", EntityUtils.toString(resEntity));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}
	
	/**
	 * The email element is left out for a null or empty address, so the request then carries only
	 * the device id and zip code.
	 */
	public static boolean sendEmailUpdate(Context ctx, String emailId) {
		String postData = "";
		postData += "<eco><emailupdate>";
		postData += "<deviceid>" + getDeviceId(ctx) + "</deviceid>";
		if (emailId!=null && emailId.length()>0)
			postData += "<email>" + emailId + "</email>";
		postData += "<zip>" + Preferences.getInstance(ctx).getString("zipcode") + "</zip>";
		
		postData += "</emailupdate></eco>";
		
		HttpEntity resEntity = sendRquest(ctx, URL_EMAIL_UPDATE, postData);
		
		Log.i("URL Email", ""+URL_EMAIL_UPDATE);
		Log.i("Email Post Data", ""+postData);
		
		if (resEntity != null) {
			try {
				Log.i("RESPONSE", EntityUtils.toString(resEntity));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Always true: the response is only logged, and a null entity or failure does not change
		// the result.
		return true;
	}
	
	/**
	 * Posts one product's savings and the fixture details. When optIn is true, the per-unit money
	 * and CO2 values are multiplied by qty and two kWh figures are derived. When it is false, no
	 * savings are sent. Always returns true.
	 */
	public static boolean sendCO2Saving(Context ctx, boolean optIn, String prodCode, int qty, float kwh_value, float annSaving, 
										float co2Saving, float lifeSaving, String zipcode, String replaced,
										String fixtureType, String bulbStyle, String baseType, String features,
										float watts, float usage, String location, int reco_lifetime, float reco_watts) {
		
		Log.i("optIn", ""+optIn);
		Log.i("prodCode", ""+prodCode);
		Log.i("qty", ""+qty);
		Log.i("kwh_value", ""+kwh_value);
		Log.i("annSaving", ""+annSaving);
		Log.i("co2Saving", ""+co2Saving);
		Log.i("lifeSaving", ""+lifeSaving);
		Log.i("zipcode", ""+zipcode);
		Log.i("replaced", ""+replaced);
		Log.i("fixtureType", ""+fixtureType);
		Log.i("bulbStyle", ""+bulbStyle);
		Log.i("baseType", ""+baseType);
		Log.i("features", ""+features);
		Log.i("watts", ""+watts);
		Log.i("usage", ""+usage);
		Log.i("location", ""+location);
		Log.i("reco_lifetime", ""+reco_lifetime);
		Log.i("reco_watts", ""+reco_watts);
		
		String postData = "";
		postData += "<eco><co2item>";
		postData += "<code>" + prodCode + "</code>";
		if (optIn) {
			// Yearly kWh is annSaving divided by kwh_value, times qty; for example annSaving 6,
			// kwh_value 0.5 and qty 2 give "12.00".
			String kwhYear = get2Decimal(annSaving/kwh_value * qty);
			// Lifetime kWh is reco_lifetime times the watt difference over 1000, times qty; for
			// example 10000 × (60 − 13) / 1000 × 2 gives "940.00".
			String kwhLifetime = get2Decimal( reco_lifetime * (watts-reco_watts)/1000 * qty);
			
			postData += "<annual_saving>" + get2Decimal(annSaving * qty) + "</annual_saving>";		
			postData += "<co2saving>" + get2Decimal(co2Saving * qty) + "</co2saving>";
			postData += "<lifetime_saving>" + get2Decimal(lifeSaving * qty) + "</lifetime_saving>";
			postData += "<kwh_per_year>" + kwhYear + "</kwh_per_year>";
			postData += "<kwh_lifetime>" + kwhLifetime + "</kwh_lifetime>";
		}
		postData += "<deviceoem>" + Build.MANUFACTURER + "</deviceoem>";
		postData += "<devicemodel>" + Build.MODEL + "</devicemodel>";
		postData += "<deviceid>" + getDeviceId(ctx) + "</deviceid>";
		
		postData += "<zip>" + zipcode + "</zip>";
		postData += "<replaced>" + replaced + "</replaced>";
		postData += "<fixturetype>" + fixtureType + "</fixturetype>";
		postData += "<bulbstyle>" + bulbStyle + "</bulbstyle>";
		postData += "<basetype>" + baseType + "</basetype>";
		postData += "<features>" + features + "</features>";
		postData += "<watts>" + watts + "</watts>";
		postData += "<qty>" + qty + "</qty>";
		postData += "<usage>" + usage + "</usage>";
		// The location is the only free-text field escaped here; the other values are inserted as
		// given.
		postData += "<location>" + xmlText(location) + "</location>";
		postData += "</co2item></eco>";
		
		HttpEntity resEntity = sendRquest(ctx, URL_CO2_SAVING, postData);
		
		Log.i("URL CO2", ""+URL_CO2_SAVING);
		Log.i("CO2 Post Data", ""+postData);
		
		if (resEntity != null) {
			try {
				Log.i("RESPONSE", EntityUtils.toString(resEntity));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}	
	
	/**
	 * Creates a new client per call with the connect and read timeouts from GlobalDataStore. It
	 * posts postData as the body when it is non-empty. It returns the response entity without
	 * checking the status code, or null if any exception occurs.
	 */
	public static HttpEntity sendRquest(Context ctx, String postURL, String postData) {
		
		HttpEntity resEntity  = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, GlobalDataStore.NW_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, GlobalDataStore.NW_READ_TIMEOUT);
			HttpPost post = new HttpPost(postURL);
			if (postData != null && postData.length() > 0) {
				StringEntity tmp = new StringEntity(postData);
				post.setEntity(tmp);
			}
			
			HttpResponse responsePOST = client.execute(post);
			resEntity = responsePOST.getEntity();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// The caller owns the returned entity and must read or discard it; this method does not
    	// consume it.
    	return resEntity;
	}
	
	/**
	 * Returns the current time as 14 digits, from year down to seconds, in the default time zone.
	 */
	public static String getDateTime() {	    
	    SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	    Date date = new Date();
	    String strDateTime = myDateFormat.format(date);
	    return strDateTime;
	}
	
	public static HttpEntity getShippingCost(Context context){
				
		// Must run first: it rebuilds myShippinglist, which the loop below reads, so each bulb id
		// appears once with its summed quantity.
		databaseQuery(context);
		Preferences prefs = Preferences.getInstance(context);	
		
		String reqStr = "";
		
		int noItems = myShippinglist.size();
		reqStr += "<eco><shoppinglist>";
		reqStr += "<itemlist>";
		for (int i=0; i<noItems; i++) {
			HashMap<String, String> map = myShippinglist.get(i);
			final String prodId = map.get("id");
			final String prodQty = map.get("bulb");
			String itemStr = "<item><qty>" + prodQty + "</qty><code>" + prodId + "</code></item>";
			reqStr += itemStr;
		}
		reqStr += "</itemlist>";
		
		reqStr += "<info>";
		reqStr += "<shippingaddr>";
		// Reads the shipping fields from GlobalDataStore.purchaseDataSet, which throws if
		// releaseGlobalDS ran without initializeGlobalDS after it.
		reqStr += "<fname>" + xmlText(GlobalDataStore.purchaseDataSet.getFirstName()) + "</fname>";
		reqStr += "<lname>" + xmlText(GlobalDataStore.purchaseDataSet.getLastName()) + "</lname>";
		reqStr += "<addr>" + xmlText(GlobalDataStore.purchaseDataSet.getAddress()) + "</addr>";
		reqStr += "<city>" + xmlText(GlobalDataStore.purchaseDataSet.getCity()) + "</city>";
		reqStr += "<state>" + xmlText(GlobalDataStore.purchaseDataSet.getState()) + "</state>";
		reqStr += "<zip>" + xmlText(GlobalDataStore.purchaseDataSet.getZipcode()) + "</zip>";
		reqStr += "</shippingaddr>";
		// The promo code comes from the stored preferences, not from the purchase data set.
		reqStr += "<promo_code>" + xmlText(prefs.getString("promo_code")) + "</promo_code>";
		reqStr += "<phoneno>" + xmlText(GlobalDataStore.purchaseDataSet.getPhoneNumber()) + "</phoneno>";
		reqStr += "<email>"+ xmlText(GlobalDataStore.purchaseDataSet.getEmailId()) + "</email>";
		reqStr += "</info>";
		
		reqStr += "</shoppinglist></eco>";
		
		return sendRquest(context, URL_SHIPPING_COST, reqStr);
	}
	
	/**
	 * Reads every shopping-list row and merges rows by bulb id (column 0), summing the quantity
	 * column. For example, rows (A,2), (B,1), (A,3) give [{id A, bulb 5}, {id B, bulb 1}], kept in
	 * order of first appearance.
	 */
	public static ArrayList<HashMap<String, String>> databaseQuery(Context context) {
		
		DBAdapter db = new DBAdapter(context);
		db.open();
		SQLiteDatabase _db = db.getDb();
		
		ShoppingList shoppingLIst = new ShoppingList(_db);
		myShippinglist = new ArrayList<HashMap<String, String>>();	
		// idList stays parallel to myShippinglist, so the position of an id in idList is the
		// position of its map.
		ArrayList<String> idList = new ArrayList<String>();
			
		Cursor cursor = shoppingLIst.getAllData();
		
		Log.e("cursor get cunt",":"+ cursor.getCount() );
		// With no rows, moveToFirst is false and the list stays empty.
		if (cursor.moveToFirst()) {
			do {
				final String id = cursor.getString(0);
				final int bulbQuantity = cursor.getInt(7);
				 
				// Rows of one bulb id are one item, as the purchase screens list them, so the
				// per-item discounts of the answer line up with those rows by position.
				int oldIndex = idList.indexOf(id);
				if (oldIndex != -1) {
					map = myShippinglist.get(oldIndex);
					map.put("bulb", (Integer.parseInt(map.get("bulb")) + bulbQuantity) + "");
				} else {
					idList.add(id);
					map = new HashMap<String, String>();
					map.put("id",id);
					map.put("bulb", bulbQuantity+"");
					myShippinglist.add(map);
				}
			} while (cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return myShippinglist;
	}
	
	/**
	 * Builds the order request: per-row items from formItemList, shipping and contact data from
	 * purchaseDataSet, billing and card data from creditCardDetailDataSet, the device model and
	 * id, and the cart id from shipSummaryDS. The card fields and the cart id are inserted without
	 * escaping.
	 */
	public static HttpEntity getPuchaseConfirmationInfo(Context context) {
		String reqStr = "<eco><shoppinglist>";
		
		reqStr += formItemList(context);
		
		reqStr += "<info>";
		reqStr += "<shippingaddr>";
			reqStr += "<fname>" + xmlText(GlobalDataStore.purchaseDataSet.getFirstName()) + "</fname>";
			reqStr += "<lname>" + xmlText(GlobalDataStore.purchaseDataSet.getLastName()) + "</lname>";
			reqStr += "<addr>" + xmlText(GlobalDataStore.purchaseDataSet.getAddress()) + "</addr>";
			reqStr += "<city>" + xmlText(GlobalDataStore.purchaseDataSet.getCity()) + "</city>";
			reqStr += "<state>" + xmlText(GlobalDataStore.purchaseDataSet.getState()) + "</state>";
			reqStr += "<zip>" + xmlText(GlobalDataStore.purchaseDataSet.getZipcode()) + "</zip>";
		reqStr += "</shippingaddr>";
		
		reqStr += "<billingaddr>";
			reqStr += "<fname>" + xmlText(GlobalDataStore.creditCardDetailDataSet.getFirstName()) + "</fname>";
			reqStr += "<lname>" + xmlText(GlobalDataStore.creditCardDetailDataSet.getLastName()) + "</lname>";
			reqStr += "<addr>" + xmlText(GlobalDataStore.creditCardDetailDataSet.getAddress()) + "</addr>";
			reqStr += "<city>" + xmlText(GlobalDataStore.creditCardDetailDataSet.getCity()) + "</city>";
			reqStr += "<state>" + xmlText(GlobalDataStore.creditCardDetailDataSet.getState()) + "</state>";
			reqStr += "<zip>" + xmlText(GlobalDataStore.creditCardDetailDataSet.getZipcode()) + "</zip>";
		reqStr += "</billingaddr>";
		
		reqStr += "<carddetails>";
			reqStr += "<cardtype>" + GlobalDataStore.creditCardDetailDataSet.getCardType() + "</cardtype>";
			reqStr += "<cardno>" + GlobalDataStore.creditCardDetailDataSet.getCardNo() + "</cardno>";
			reqStr += "<cardexpiry>" + GlobalDataStore.creditCardDetailDataSet.getCardExpiry() + "</cardexpiry>";
			reqStr += "<verifno>" + GlobalDataStore.creditCardDetailDataSet.getCardVerifNo() + "</verifno>";
		reqStr += "</carddetails>";			
		
		reqStr += "<phoneno>" + xmlText(GlobalDataStore.purchaseDataSet.getPhoneNumber()) + "</phoneno>";
		
		reqStr += "<devicemodel>" + Build.MODEL + "</devicemodel>";
		
		// Called for its side effect of filling the static deviceID read on the next line.
		getDeviceId(context);
		reqStr += "<deviceid>" + deviceID + "</deviceid>";
		
		// Whatever getCartID returns is written as is, so the shipping summary must be populated
		// first to send a real cart id.
		reqStr += "<cartid>" + GlobalDataStore.shipSummaryDS.getCartID() + "</cartid>";
		reqStr += "<email>"+ xmlText(GlobalDataStore.purchaseDataSet.getEmailId()) + "</email>";
		reqStr += "</info>";
		
		reqStr += "</shoppinglist></eco>";
		
		return sendRquest(context, URL_PURCHASE_LIST, reqStr);
	}
	
	/**
	 * Returns the cached id once it is non-empty. Otherwise it asks the telephony service,
	 * preferring the device id whenever a subscriber id is present. It falls back to the
	 * subscriber id only when the device id is null.
	 */
	public static String getDeviceId(Context context) {
		if (deviceID != null && deviceID.length() > 0) return deviceID;
		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		final String imsi = telMgr.getSubscriberId();
		
		// With no subscriber id nothing is cached and null is returned, so the lookup is tried
		// again on the next call.
		if (imsi != null) {
			Log.e("imsi ",":"+imsi);
			if (telMgr.getDeviceId() != null) {
				final String imei = telMgr.getDeviceId();
				Log.e("imei ",":"+imei);
				deviceID =  imei;
			} else {
				deviceID = imsi;
			}
		}
		return deviceID;
	}
	
	/**
	 * Ensures at least two decimals. With two or more digits after the point the value is rounded
	 * and formatted, so 2.456 gives "2.46". With one digit a zero is appended, so 3.5 gives "3.50"
	 * and 3.0 gives "3.00".
	 */
	public static String get2Decimal(float cost) {
		String strUnitCost = String.valueOf(cost);
		String strTemp = strUnitCost.substring(strUnitCost.indexOf('.')+1);
		if (strTemp.length() >= 2) {
			float unitCostVal = (float)(Math.round(cost * 100.0) / 100.0);
			// Locale.US keeps the decimal point a period whatever the device locale.
			strUnitCost = String.format(Locale.US, "%.2f", unitCostVal);
		} else {
			strUnitCost += "0"; 
		}
		return strUnitCost;
	}
	
	
	/**
	 * Uses the private file named strImage as a cache and downloads it only when absent. If
	 * decoding fails the file is deleted, so the next call downloads again. When the download
	 * returned no file, the failure is caught and null is returned.
	 */
	public static Bitmap getBulbImage(Context ctx, String bulbID, String strImage) {
		Bitmap bmpImg = null;
		try {
			File file = ctx.getFileStreamPath(strImage);
			if (!file.exists()) {
				file = downloadBulbImage(ctx, bulbID, strImage);
			}
			String imgPath = file.getCanonicalPath();
			bmpImg = BitmapFactory.decodeFile(imgPath);
			if (bmpImg == null) {
				file.delete();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmpImg;
	}
	
	/**
	 * Fetches the image for bulbID from the bulb image endpoint, buffers the whole body in memory
	 * and writes it under strImage. It returns that file, or null when any step before the write
	 * fails.
	 */
	private static File downloadBulbImage(Context ctx, String bulbID, String strImage) {
		File file = null;
		InputStream is = null;		
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			URL imgUrl = new URL(URL_BULB_IMAGE + "?pcode=" + bulbID);			
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			// 50 is only the starting capacity; the buffer grows as bytes are appended one at a
			// time.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}				
			fos = ctx.openFileOutput(strImage, Context.MODE_PRIVATE);			
			fos.write(baf.toByteArray());
			fos.close();
			file = ctx.getFileStreamPath(strImage);				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;		
	}
	
	/**
	 * Same cache-then-download flow as getBulbImage, with the cache file named after the last URL
	 * segment; for a URL ending in "/img/top.png" the file is "top.png".
	 */
	public static Bitmap getBannerImage(Context context,String imageURL) {
		Bitmap bmpImgBanner = null;
		try {
			String imageName = getImageName(imageURL);
			File fileBanner = context.getFileStreamPath(imageName);
			if (!fileBanner.exists()) {
				fileBanner = downloadBannerImage(context, imageURL);
			}
			String imgPath = fileBanner.getCanonicalPath();
			bmpImgBanner = BitmapFactory.decodeFile(imgPath);
			if (bmpImgBanner == null) {
				fileBanner.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmpImgBanner;
	}
	
	/**
	 * Downloads the banner from the full URL given, stores it under the name getImageName derives,
	 * and returns the file or null on failure.
	 */
	private static File downloadBannerImage(Context context,String imageURL) {
		File file = null;
		InputStream is = null;		
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			URL imgUrl = new URL(imageURL);			
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			String imageName = getImageName(imageURL);
			fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);			
			fos.write(baf.toByteArray());
			fos.close();
			file = context.getFileStreamPath(imageName);				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bis.close();
				is.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;		
	}
	
	/**
	 * Case-insensitive match: word characters, dots or hyphens, then "@", one or more dotted
	 * domain labels, and a final label of 2 to 4 letters, so a five-letter ending such as ".store"
	 * is rejected.
	 */
	public static boolean isValidEmail(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;
		
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
		
	/**
	 * Strips to the text after the last slash only for values starting with "http"; any other
	 * value is returned unchanged.
	 */
	public static String imageName(String imgName) {
		String retImgName = null;
		if (imgName.startsWith("http")) {
			int lastSlash = imgName.lastIndexOf("/");
			retImgName = imgName.substring(lastSlash + 1, imgName.length());
		} else {
			retImgName = imgName;
		}
		return retImgName;
	}
	
	/**
	 * Always takes the text after the last slash; with no slash lastIndexOf gives -1, so the whole
	 * string is returned.
	 */
	public static String getImageName(String imageUrl) {
		int lastSlashIndex = imageUrl.lastIndexOf('/');
		String imageName = imageUrl.substring(lastSlashIndex + 1,imageUrl.length());
		return imageName;
	}
	
	/**
	 * Accepts only http, https or ftp, a host ending in a 2 or 3 letter label, an optional port,
	 * and a path made of the listed characters; matching is case-insensitive.
	 */
	public static boolean isValidURL(String url) {
		boolean isValid = false;

		String expression = "^(http|https|ftp)\\://[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9\\-\\._\\?\\,\\'/\\\\+&amp;%\\$#\\=~])*$";
		CharSequence inputStr = url;
		
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	public static void handleHomeTab(Activity activity, Context ctx) {
		gotoHome(activity, ctx, false);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing LightBulbFinderScreen to the front and clears the
	 * activities above it. bExitApp is passed as the "appexit" extra, and the calling activity is
	 * then finished.
	 */
	public static void gotoHome(Activity activity, Context ctx, boolean bExitApp) {
		Intent main_intent = new Intent();
		main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		main_intent.setClass(ctx, LightBulbFinderScreen.class);
		main_intent.putExtra("appexit", bExitApp);
		ctx.startActivity(main_intent);
		activity.finish();
	}
	
	/**
	 * Nulls every global data set; any later method that reads them, such as getShippingCost,
	 * throws until initializeGlobalDS runs again.
	 */
	public static void releaseGlobalDS() {
		GlobalDataStore.zipcodeDataArray 		= null;
		GlobalDataStore.summeryDataSet 			= null;
		GlobalDataStore.purchaseDataSet 		= null;
		GlobalDataStore.shipSummaryDS 			= null;
		GlobalDataStore.creditCardDetailDataSet = null;
		GlobalDataStore.confrmMsgDataArray 		= null;
		GlobalDataStore.bannerDataSet 			= null;
	}
	
	/**
	 * Gives every global holder a fresh empty instance, which discards any earlier purchase or
	 * summary data.
	 */
	public static void initializeGlobalDS() {
		GlobalDataStore.zipcodeDataArray 			= new ArrayList<>();
		GlobalDataStore.summeryDataSet 				= new SummaryDataset();
		GlobalDataStore.purchaseDataSet 			= new PurchaseDataset();
		GlobalDataStore.shipSummaryDS 				= new ShippingSummaryDataset();
		GlobalDataStore.creditCardDetailDataSet 	= new CreditCardDetailDataSet();
		GlobalDataStore.confrmMsgDataArray 			= new ArrayList<>();
		GlobalDataStore.bannerDataSet 				= new BannerDataSet();
	}
	
	/**
	 * Replaces only the summary data set and leaves the other holders as they are.
	 */
	public static void reinitializeSummaryDS() {
		GlobalDataStore.summeryDataSet = null;
		GlobalDataStore.summeryDataSet = new SummaryDataset();
	}	
	
	/**
	 * Resets the shipping/contact and card data together, so the billing and shipping details of a
	 * new order start empty.
	 */
	public static void clearPurchaseData() {
		GlobalDataStore.purchaseDataSet = null;
		GlobalDataStore.creditCardDetailDataSet = null;		
		GlobalDataStore.purchaseDataSet = new PurchaseDataset();
		GlobalDataStore.creditCardDetailDataSet = new CreditCardDetailDataSet();
	}

	/**
	 * Detaches the background drawable of the main_layout view only, not of its children, then
	 * requests a garbage collection.
	 */
	public static void releaseBgMemory(Activity activity) {
		releaseViewMemory(activity.findViewById(R.id.main_layout));
		System.gc();
	}
	
	/**
	 * Clearing the callbacks of both the background and the image drawable stops them from holding
	 * a reference back to the button.
	 */
	public static void releaseImgBtnMemory(ImageButton imgBtn) {
		if (imgBtn != null) {
			Drawable drw = imgBtn.getBackground();
			if (drw != null) {
				drw.setCallback(null);
			}
			drw = imgBtn.getDrawable();
			if (drw != null) {
				drw.setCallback(null);
			}
		}
	}
	
	public static void releaseImgViewMemory(ImageView imgView) {
		if (imgView != null) {
			Drawable drw = imgView.getBackground();
			if (drw != null) {
				drw.setCallback(null);
			}
			drw = imgView.getDrawable();
			if (drw != null) {
				drw.setCallback(null);
			}
		}
	}
	
	/**
	 * Handles only the view's own background; child views and foreground images are not visited.
	 */
	public static void releaseViewMemory(View vw) {
		if (vw != null) {
			Drawable drw = vw.getBackground();
			if (drw != null) {
				drw.setCallback(null);
			}
		}
	}
	
	/**
	 * Builds a "message" bundle from the stored bulb count and annual saving, each truncated to
	 * int, plus a device phrase.
	 */
	public static Bundle formFacebookPost(Context ctx) {
		
		Preferences prefs = Preferences.getInstance(ctx);
		
		// The stored CO2 value is read but not used in the message.
		prefs.getFloat("fb_co2saving");
		float annualEnergySaving = prefs.getFloat("fb_annaulsaving");
		float totalnoofbulbs = prefs.getFloat("fb_total_no_bulbs");
	        
	        String strDevice = "";
	        boolean isOEM = false;
	        boolean isModel = false;
	        
	        // A manufacturer of "unknown" or a model of "sdk" counts as absent. The phrase is then
	        // " on my MAKER MODEL." with both present, " on my MAKER." or " on my MODEL." with
	        // one, and just "." with neither.
	        if (Build.MANUFACTURER.length() > 0 && !Build.MANUFACTURER.equalsIgnoreCase("unknown")) {
	        	isOEM = true;
	        }
	        
	        if (Build.MODEL.length() > 0 && !Build.MODEL.equalsIgnoreCase("sdk")) {
	        	isModel = true;
	        }
	        
	        if (isOEM || isModel) {
	        	strDevice += " on my ";
	        	if (isOEM) {
	        		if (isModel) {
	        			strDevice += Build.MANUFACTURER + " " + Build.MODEL;
	        		} else {
        				strDevice += Build.MANUFACTURER;
	        		}
	        	} else {
	        		strDevice += Build.MODEL;
	        	}
	        }
	        strDevice += ".";
	        
	        String msgPost = ctx.getResources().getString(R.string.msg_facebook_post);
	        // The resource string must take its three arguments in this order: bulb count, saving,
	        // device phrase.
	        msgPost = String.format(Locale.US, msgPost, (int)totalnoofbulbs, (int)annualEnergySaving, strDevice);
	        
	        Bundle parameters = new Bundle();
	        parameters.putString("message", msgPost);
	        
	        return parameters;
	}
	
	/**
	 * False when there is no active network or it is not connected; this does not check that a
	 * server can be reached.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	
}

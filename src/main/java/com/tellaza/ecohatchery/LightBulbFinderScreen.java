/*
 * Serves as the app's home screen. It copies a bundled SQLite database out of the assets on first
 * launch, then shows a banner area and four buttons. When a zip code is stored and the network is
 * available, onResume starts a worker thread that fetches banner details through XMLParser, writes
 * them to Preferences, deletes cached images that are no longer current and posts a message to
 * MyHandler; otherwise it posts the fallback message directly. MyHandler shows the downloaded
 * banner for message 0, or for message 1 sums the shopping list's annual savings from the database
 * and shows a default banner. The go button passes through a one-time terms acceptance, then opens
 * the fixture screen or the settings screen depending on whether a zip code is stored.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.databasemanager.DBAdapter;
import com.tellaza.ecohatchery.databasemanager.FileManager;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.XMLParser;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles clicks for all of its own views in onClick, which compares the clicked view against the
 * stored references.
 */
public class LightBulbFinderScreen extends Activity implements View.OnClickListener
{
	private ImageButton settings_btn, infoButton, shoppingcart_tab, goBtn, ibStart;
	private ProgressDialog dialog;
	private ImageView ppn_logo;
	private AlertDialog alert;
	private TextView txtdoller, txtannualsaving;
	/**
	 * Static fields, so they are shared by every instance of the screen; the banner worker thread
	 * writes them.
	 */
	private static String previous_ppn_logo = null;
	private static String previous_info_logo = null;
	/**
	 * Is true only while a downloaded banner is shown, and a tap on the logo opens PromoPopup only
	 * then.
	 */
	private boolean isImageUrl = false;
	private float annualEnergySaving = 0;
	private String imageUrl = null;
	/**
	 * The file names come from EcoUtil.imageName on the stored image URLs; a previous name is
	 * compared with the current one to decide whether its cached file is deleted.
	 */
	private String previous_ppn_logo_name = null;
	private String current_ppn_logo_name = null;
	private String previous_info_logo_name = null;
	private String current_info_logo_name = null;
	
	/**
	 * Copies the database only while the "preloaded" preference is false, so it normally runs once
	 * per install.
	 */
	public void copyFromAssets()
	{
		try
		{	
			Preferences prefs = Preferences.getInstance(this);
			boolean preloaded = prefs.getBoolean("preloaded");			
			File dbFile = getDatabasePath("ecohatchery");
			// Set on every call, before the preloaded check, so DBAdapter.checkDataBase and other
			// readers see the database directory even when no copy happens.
			DBAdapter.DB_PATH = dbFile.getParent() + "/";
				
			if (!preloaded) {	
				InputStream copyFrom;
				copyFrom = getAssets().open("ecohatchery");
				
		        FileManager fileManager = new FileManager();
		        // The path is the one openOrCreateDatabase opens later under the same name.
		        fileManager.createDirectory(dbFile.getParent());
			    fileManager.createFile(DBAdapter.DB_PATH, "ecohatchery");
			        
			    String path = dbFile.getPath();
			    OutputStream copyTo = new FileOutputStream(path);
				
		        // The stream is copied in 1024-byte chunks; the loop ends when read returns -1 at
		        // end of stream.
		        byte[] buffer = new byte[1024];
		        int length;
				
		        // Transfer bytes from in to out
				while ( (length = copyFrom.read(buffer)) > 0) {
					copyTo.write(buffer, 0, length);
				}
				
				// The flag is set only after every byte has been written, so an IOException thrown
				// earlier leaves it false and the copy is tried again on the next launch.
				prefs.addOrUpdateBoolean("preloaded", true);
				
				copyTo.close();
				copyFrom.close();
				
				// Both data dates start as the same constant, which matches the bundled data.
				String date = EcoConstants.DB_PRELOAD_DATE;

				// Save the date of the preloaded data in preferences
				prefs.addOrUpdateString("datelbult", date);
				prefs.addOrUpdateString("datebdetails", date);
			}
			
	    } catch (IOException e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// copyFromAssets runs before any other setup, so the database file and DB_PATH exist
		// before the handler or the cart button query them.
		super.onCreate(savedInstanceState);
		
		// Copy the database file from the assets folder.
		copyFromAssets();
		
		// Removes title from the activity.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Lifts StrictMode checks for the main thread, where copyFromAssets and the handler's
		// database reads run.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		EcoUtil.releaseGlobalDS();
		
		// Exit flag passed in the starting intent.
		boolean bExit = getIntent().getBooleanExtra("appexit", false);
		// When the starting intent carries appexit=true, the activity finishes, the Flurry session
		// ends and the process is killed, so the layout setup below never runs.
		if(bExit)
		{
			finish();
			
			FlurryAgent.onEndSession(this);
			int myPid = android.os.Process.myPid();
			android.os.Process.killProcess(myPid);		
		}		
		
		// Called after releaseGlobalDS, so each creation of this screen starts with freshly
		// initialized global data.
		EcoUtil.initializeGlobalDS();
		setContentView(R.layout.lightbulbfinderscreen);
		
		// Getting reference to views
		goBtn = (ImageButton) findViewById(R.id.go_btn);
		goBtn.setOnClickListener(this);
		ppn_logo = (ImageView) findViewById(R.id.promo_logo);
		ppn_logo.setOnClickListener(this);
		txtdoller = (TextView) findViewById(R.id.txtdoller);
		txtannualsaving = (TextView) findViewById(R.id.txtannualsaving);
		infoButton = (ImageButton) findViewById(R.id.info_tab);
		shoppingcart_tab = (ImageButton) findViewById(R.id.shoppingcart_tab);
		shoppingcart_tab.setOnClickListener(this);
		settings_btn = (ImageButton) findViewById(R.id.setting_tab);
		settings_btn.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		
		Preferences prefs = Preferences.getInstance(this);
		// Checks only whether the key exists, not its value; the intro dialog appears until a zip
		// code has been saved.
		if (!prefs.sharedPreferences.contains("zipcode"))
		{
			this.showIntroDialog();
		}
	}	
	
	/**
	 * In landscape, rotates the bitmap 270 degrees into a new filtered bitmap before display; the
	 * returned value is always the unrotated input.
	 */
	public Bitmap getBmpImage(Bitmap bitmap)
	{
		if (EcoUtil.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT)
		{
			ppn_logo.setImageBitmap(bitmap);
		}
		else
		{
			Matrix mat = new Matrix();
			mat.postRotate(270);
			Bitmap bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			ppn_logo.setImageBitmap(bMapRotate);
		}
		return bitmap;
	}
	
	/**
	 * The previous image names are read before the parse, so they reflect what the last run stored
	 * and can be compared with the new names afterwards.
	 */
	public void sendReqForBannerUrl()
	{
		final Preferences prefs = Preferences.getInstance(this);
		final ProgressDialog progress = new ProgressDialog(this);
		Thread th = new Thread()
		{	
			@Override
			public void run()
			{
				previous_ppn_logo = prefs.getString("banner_image_url");
				if (!TextUtils.isEmpty(previous_ppn_logo))
				{
					previous_ppn_logo_name = EcoUtil.imageName(previous_ppn_logo);
				}
				
				previous_info_logo = prefs.getString("info_image_url");
				if (!TextUtils.isEmpty(previous_info_logo))
				{
					previous_info_logo_name = EcoUtil.imageName(previous_info_logo);
				}
				
				Log.i("Previous File Image", ""+previous_ppn_logo_name);
				Log.i("Previous File Image", ""+previous_info_logo_name);
				
				// Call to XMLParser class
				XMLParser parseXML = new XMLParser();
				
				// This flag is set for the duration of the parse and is cleared when getParsingData
				// returns, or when the request fails.
				GlobalDataStore.bannerDetailsParser = true;
	    		 
	    		try
	    		{
		    		// Request and parse the banner details for the zip code
		    		String strZip = prefs.getString("zipcode");
		    		// The parsed results are read back from GlobalDataStore.bannerDataSet below.
		    		parseXML.getParsingData(getBaseContext(), strZip, EcoUtil.URL_BANNER_DETAILS);
		    		GlobalDataStore.bannerDetailsParser = false;
		    		
		    		// Saving promo code in preferences
					if (GlobalDataStore.bannerDataSet.getPromoCode() != null)
						prefs.addOrUpdateString("promo_code", GlobalDataStore.bannerDataSet.getPromoCode());
					else
						prefs.addOrUpdateString("promo_code", "");
					
					// Saving banner nobuy now value in preferences
					if (GlobalDataStore.bannerDataSet.getNoBuyNow() != null)
						prefs.addOrUpdateString("no_buy_now", GlobalDataStore.bannerDataSet.getNoBuyNow());
					else
						prefs.addOrUpdateString("no_buy_now", "");
					
					// Saving banner image Url in preferences
					if (GlobalDataStore.bannerDataSet.getBannerImageURL() != null)
					{
						// Each field that is null in the parsed data is stored as "", so later
						// reads never see a value left from an older response.
						prefs.addOrUpdateString("banner_image_url", GlobalDataStore.bannerDataSet.getBannerImageURL());
						
						// current_ppn_logo_name changes only when a non-empty URL arrives;
						// otherwise it keeps the value from an earlier run of this instance.
						String current_ppn_logo = prefs.getString("banner_image_url");
						if (!TextUtils.isEmpty(current_ppn_logo))
						{
							current_ppn_logo_name = EcoUtil.imageName(current_ppn_logo);
						}
						Log.i("Current File Image", ""+current_ppn_logo_name);
					}
					else
						prefs.addOrUpdateString("banner_image_url", "");
					
					// Saving info image Url in preferences
					if (GlobalDataStore.bannerDataSet.getInfoImageURL() != null)
					{
						prefs.addOrUpdateString("info_image_url", GlobalDataStore.bannerDataSet.getInfoImageURL());
						
						String current_info_logo = prefs.getString("info_image_url");
						if (!TextUtils.isEmpty(current_info_logo))
						{
							current_info_logo_name = EcoUtil.imageName(current_info_logo);
						}
						Log.i("Current File Image", ""+current_info_logo_name);
					}
					else
						prefs.addOrUpdateString("info_image_url", "");
					
					// info link1
					if (GlobalDataStore.bannerDataSet.getLink1() != null)
						prefs.addOrUpdateString("info_link1", GlobalDataStore.bannerDataSet.getLink1());
					else
						prefs.addOrUpdateString("info_link1", "");
					
					// info link 2
					if (GlobalDataStore.bannerDataSet.getLink2() != null)
						prefs.addOrUpdateString("info_link2", GlobalDataStore.bannerDataSet.getLink2());
					else
						prefs.addOrUpdateString("info_link2", "");
					
					// info link3
					if (GlobalDataStore.bannerDataSet.getLink3() != null)
						prefs.addOrUpdateString("info_link3", GlobalDataStore.bannerDataSet.getLink3());
					else
						prefs.addOrUpdateString("info_link3", "");
					
					// info link4
					if (GlobalDataStore.bannerDataSet.getLink4() != null)
						prefs.addOrUpdateString("info_link4", GlobalDataStore.bannerDataSet.getLink4());
					else
						prefs.addOrUpdateString("info_link4", "");
					 
					// Deletes a cached image from the app's private files only when its name
					// differs from the new one, ignoring case. For example, previous "a.png" and
					// current "b.png" delete a.png, while "A.PNG" and "a.png" keep it.
					if (!TextUtils.isEmpty(previous_ppn_logo_name))
					{
						if (!previous_ppn_logo_name.equalsIgnoreCase(current_ppn_logo_name))
						{
							boolean pre = deleteFile(previous_ppn_logo_name);
							if (pre)
								Log.i("Previous Banner Image", "Deleted");
						}
					}
					
					if (!TextUtils.isEmpty(previous_info_logo_name))
					{
						if (!previous_info_logo_name.equalsIgnoreCase(current_info_logo_name))
						{
							boolean pre = deleteFile(previous_info_logo_name);
							if (pre)
								Log.i("Previous Info Image", "Deleted");
						}
					}
		    		
		    		progress.dismiss();
		    		// Checks the banner image url
		    		
		    		if(GlobalDataStore.bannerDataSet.getBannerImageURL()!=null)
		    			mHandler.sendEmptyMessage(0);
		    		else
		    			mHandler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A failed request shows the banner as when none came.
					progress.dismiss();
					GlobalDataStore.bannerDetailsParser = false;
					mHandler.sendEmptyMessage(1);
				}
			}		
		};
		// Shows the worker's own progress dialog before the worker, which dismisses it, starts
		dialog = progress;
		dialog.setCancelable(true);
		dialog.setMessage("Processing.... Please Wait..");
		dialog.show();
		th.start();
	}
	
	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and messages posted by the worker are handled on the UI thread.
	 */
	public Handler mHandler = new MyHandler();
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Preferences prefs = Preferences.getInstance(this);
		
		// Message 0 is also sent at once, so the banner stored by an earlier run shows right away;
		// the worker posts again once the new details have been parsed.
		if ((prefs.getString("zipcode") != null) && (EcoUtil.isNetworkAvailable(this)))
		{
			this.sendReqForBannerUrl();
			mHandler.sendEmptyMessage(0);
		}
		else
		{
			mHandler.sendEmptyMessage(1);
		}
	}
	
	@Override
	protected void onPause()
	{
		// Dismisses the request's progress dialog if the screen leaves while it is still showing.
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		super.onPause();
		// Releases the background and button images when the screen is hidden.
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(goBtn);
		EcoUtil.releaseImgBtnMemory(infoButton);
		EcoUtil.releaseImgBtnMemory(shoppingcart_tab);
		EcoUtil.releaseImgBtnMemory(settings_btn);
		EcoUtil.releaseImgBtnMemory(ibStart);
		EcoUtil.releaseImgViewMemory(ppn_logo);
	}
	
	public void onClick(View v)
	{
		if (v == goBtn)
		{
			// Method to show the Terms & Conditions.
			showTermsAndConditions();
		}
		
		else if (v == infoButton)
		{   
			EcoUtil.showInfo(this, EcoConstants.MAIN_INFO);
		}
		
		else if (v == settings_btn)
		{
			 Intent intent = new Intent(this, MainSettings.class);
			 startActivity(intent);
		}
		
		else if(v == shoppingcart_tab)
		{
			// The database is opened under the same name the asset copy wrote. The cart screen
			// opens only when the list has rows, and the cursor and database are closed after
			// counting.
			if (DBAdapter.checkDataBase())
			{
				SQLiteDatabase db = this.openOrCreateDatabase("ecohatchery", Context.MODE_PRIVATE, null);
				ShoppingList shoppingLIst = new ShoppingList(db);
				Cursor cursor = shoppingLIst.getAllData();
				
				Log.e("cursor get cunt", ":" + cursor.getCount());
				
				// If the shopping list has items
				if (cursor.getCount() > 0)
				{
					Intent main_intent = new Intent(this, ShoppingListScreen.class);
					startActivity(main_intent);
					FlurryAgent.onEvent("View Shopping Cart");
				}
				else
				{
					// Displays alert message on no list items exist!!
					EcoUtil.showPopup(this, "Shopping List Message", "Shopping list is currently empty.");
				}
				cursor.close();
				db.close();
			}
		}
		
		else if(v == ibStart)
		{
			// Closes the intro dialog
			alert.dismiss();
		}
		else if(v == ppn_logo)
		{
			Log.i("Clicked", "Clicked on Promo");
			if(isImageUrl)
			{
				Intent promo_intent = new Intent(this, PromoPopup.class);
				startActivity(promo_intent);
			}
		}
	}
	
	// Accept terms & conditions dialog.
	private void showTermsAndConditions()
	{
		Preferences prefs = Preferences.getInstance(this);
		
		// Only the key's presence counts, so acceptance is asked once per install.
		if (prefs.sharedPreferences.contains("termsaccepted"))
		{
			this.goContinue();
		}
		else
		{
			this.showAcceptDialog();
		}
	}
	
	private void showAcceptDialog()
	{
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle("Terms & Conditions of Use");
		altDiaBuild.setMessage(R.string.msg_terms_conditions);
		// "View Terms" shows the terms and dismisses without saving a flag, so the dialog appears
		// again on the next press of go.
		altDiaBuild.setPositiveButton("View Terms", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{	
				EcoUtil.showInfo(LightBulbFinderScreen.this, EcoConstants.TERMS_N_CONDITIONS);
				dialog.dismiss();
			}
		});
		
		// Acceptance sits on the negative button slot; it stores the flag before moving on, so
		// later presses skip the dialog.
		altDiaBuild.setNegativeButton("Accept", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				// Saving terms & conditions accepted flag in preferences
				Preferences.getInstance(LightBulbFinderScreen.this).addOrUpdateBoolean("termsaccepted", true);
				
				// Passes control to the next screen.
				goContinue();
			}
		});
		altDiaBuild.show();
	}
	
	private void goContinue()
	{
		Preferences appPrefs = Preferences.getInstance(this);
		
		// A stored zip code leads to FixtureScreen; without one the user goes to SettingScreen
		// first.
		if (appPrefs.sharedPreferences.contains("zipcode"))
		{
			Intent main_intent = new Intent(this, FixtureScreen.class);
			startActivity(main_intent);
		}
		else
		{
			Intent main_intent = new Intent(this, SettingScreen.class);
			startActivity(main_intent);
		}
	}
	
	private void showIntroDialog()
	{
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.intro_popup, null);
		View viewTitle = factory.inflate(R.layout.intro_title, null);
		
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
		altDiaBuild.setCustomTitle(viewTitle);
		altDiaBuild.setView(view);
		
		// The dialog and its start button are kept in fields so onClick can recognize the button
		// and dismiss the dialog.
		alert = altDiaBuild.create();
		ibStart = (ImageButton)view.findViewById(R.id.popup_start);
		ibStart.setOnClickListener(this);
		
		alert.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean eventConsumed = false;
		// Back is consumed and routed to the exit confirmation; other keys return false without
		// calling the superclass method.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			eventConsumed = true;
		}	
		return eventConsumed;
	}
	
	@Override
	public void onBackPressed()
	{
		exitAppConfirmation();
	}
	
	// Shows the alert dialog with "yes" & "no" options on Click of back button
	private void exitAppConfirmation()
	{
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
		
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle(R.string.app_name);
		altDiaBuild.setMessage(getResources().getString(R.string.msg_app_close));
		altDiaBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Leaving is delegated to EcoUtil.gotoHome; "No" only closes the dialog.
				EcoUtil.gotoHome(LightBulbFinderScreen.this, LightBulbFinderScreen.this, true);
			}
		});
		
		altDiaBuild.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		altDiaBuild.show();
	}
	
	/**
	 * Runs on the main thread and decides which banner appears, either a downloaded image or a
	 * default drawable with the savings total.
	 */
	public class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Preferences prefs = Preferences.getInstance(LightBulbFinderScreen.this);
			Bitmap bitmap = null;
			
			// Checking image Name/Url is exist or not
			String getUrlorName = prefs.getString("banner_image_url");
			if (getUrlorName != null && !getUrlorName.equals(""))
			{
				// A stored value starting with "http" is used as the URL as-is; any other value,
				// such as "x.png", is appended to a fixed base URL.
				if(getUrlorName.startsWith("http"))
				{
					imageUrl = getUrlorName;  
				}
				else
				{
					imageUrl = "http://www.bulbstore.example/files/pg66/"+getUrlorName;
				}				
			}
			
			// Logs a Flurry event for every message unless the stored promo code is the empty
			// string.
			if (!"".equals(prefs.getString("promo_code")))
			{
				FlurryAgent.onEvent("Banner - Promo:"+prefs.getString("promo_code"));
			}
			
			switch (msg.what)
			{
				// When the image can't be loaded or no URL is stored, the handler posts message 1
				// to itself, so the fallback banner is drawn in a later message.
				case 0:
					if (getUrlorName != null && !getUrlorName.equals(""))
					{
						bitmap = EcoUtil.getBannerImage(LightBulbFinderScreen.this, imageUrl);
						
						if(bitmap!=null)
						{
							getBmpImage(bitmap);
							isImageUrl = true;
							// The savings text is hidden so it doesn't overlap the downloaded
							// banner.
							txtdoller.setVisibility(View.INVISIBLE);
							txtannualsaving.setVisibility(View.INVISIBLE);
						}
						else
						{
							this.sendEmptyMessage(1);
							isImageUrl = false;
						}
					}
					else
					{
						this.sendEmptyMessage(1);
						isImageUrl = false;
					}
					break;
					
				// Adds up quantity (column 7) times per-bulb annual saving (column 12) for each
				// shopping list row. For example, 3 bulbs at 4.20 and 1 at 1.50 give 14.1, which
				// is rounded up to 15 and shown as "15/yr".
				case 1:
					if (DBAdapter.checkDataBase())
					{					
						SQLiteDatabase db = LightBulbFinderScreen.this.openOrCreateDatabase("ecohatchery", Context.MODE_PRIVATE, null);
						ShoppingList shoppingLIst = new ShoppingList(db);
						Cursor cursor = shoppingLIst.getAllData();
						Log.e("cursor get cunt", ":" + cursor.getCount());
						
						// Reset on each pass so repeated messages don't add the same rows twice.
						annualEnergySaving = 0;
						
						// If the shopping list has items
						if (cursor.getCount() > 0)
						{
							while (cursor.moveToNext())
							{
								int bulbQuantity = cursor.getInt(7);
								float fannualSaving = cursor.getFloat(12);
								float annualSaving = bulbQuantity * fannualSaving;
								annualEnergySaving += annualSaving;
							}
							
							txtdoller.setVisibility(View.VISIBLE);
							txtannualsaving.setVisibility(View.VISIBLE);
							double saving = Math.ceil(annualEnergySaving);
							int s = (int) saving;
							txtannualsaving.setText(String.valueOf(s)+"/yr");
							Log.i("Annual Saving", ""+annualEnergySaving);
							
							if (EcoUtil.getOrientation(LightBulbFinderScreen.this) == Configuration.ORIENTATION_PORTRAIT)
								bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_ann_port);
							else
								bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_ann_land);
							isImageUrl = false;
						}
						else
						{
							// With an empty list, the plain default banner is shown and the
							// savings text keeps its current visibility.
							if (EcoUtil.getOrientation(LightBulbFinderScreen.this) == Configuration.ORIENTATION_PORTRAIT)
								bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_port);
							else
								bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_land);						
							isImageUrl = false;
						}
						cursor.close();
						db.close();
					}
					// If the database check fails, bitmap is still null here and the logo image is
					// cleared.
					ppn_logo.setImageBitmap(bitmap);
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Flurry logging and crash capture are set before each session starts; onDestroy ends the
		// session.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		
		try
		{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// A failed package lookup is only logged, and the session still starts without a
			// version name.
			FlurryAgent.setVersionName(info.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}
}

/*
 * Shows the saved shopping list of replacement bulbs with its totals, a promotional banner and
 * buttons for e-mail, purchase and Facebook actions. databaseQuery reads every shopping list row,
 * joins each row with its replacement details, merges rows that share an id, and sums cost,
 * lifetime saving, annual saving, CO2 and bulb count into fields that the summary screen, the
 * e-mail and the Facebook data read. On resume, when a zip code is stored and the network is up,
 * sendReqForBannerUrl parses banner details into preferences on a worker thread while message 2
 * shows the stored banner; otherwise message 3 draws a default banner with the annual saving.
 * Worker threads report back by posting messages to MyHandler, which draws the banner, shows
 * dialogs and starts the Facebook post. The e-mail flow runs in a fixed order: input dialog,
 * worker send, confirmation, then the Facebook prompt.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaza.ecohatchery.component.ListListener;
import com.tellaza.ecohatchery.component.ShoppingListAdapter;
import com.tellaza.ecohatchery.component.ShoppingListView;
import com.tellaza.ecohatchery.databasemanager.DBAdapter;
import com.tellaza.ecohatchery.databasemanager.Replacement;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.XMLParser;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the shopping list stored in the database.
 */
public class ShoppingListScreen extends ListActivity implements
        OnClickListener, OnItemClickListener, OnItemSelectedListener,
        ListListener {

    private ImageButton back_tab;
    private ImageButton addbulb_btn;
    private ImageButton summary_btn;
    private ImageButton emailme_btn;
    private ImageButton submit_btn;
    private ImageButton question_tab;
    /**
     * Preferences instance that onClick, enterEmailView and saveFBData each fetch again before
     * they use it.
     */
    private Preferences prefs;
    /**
     * E-mail input dialog built by enterEmailView; its OK and Cancel listeners dismiss it through
     * this field.
     */
    private Dialog dialog;
    private ImageButton home_tab;
    /**
     * Totals that databaseQuery refills on each call; the summary screen, the e-mail and
     * saveFBData read them, so they must be current before those run.
     */
    private float totalBulbCost = 0;
    private float totalSaving = 0;
    private float annualEnergySaving = 0;
    private float annualCo2Reduce = 0;
    private int totalnoofbulbs = 0;
    /**
     * The progress dialog on screen, either the banner dialog from sendReqForBannerUrl or dialog 1
     * from onCreateDialog; onPause, MyHandler and the e-mail confirmation dismiss it.
     */
    private ProgressDialog prgDlg;
    /**
     * Shows the lifetime saving and stays null until onCreate finds it after the first
     * databaseQuery call.
     */
    private TextView displayEenrgySaving;
    // Rows shown in the shopping list
    private ArrayList<ShoppingListView> shoppingListRows = new ArrayList<ShoppingListView>();
    /**
     * The adapter is built on shoppingListRows itself, so the screen refreshes by refilling that
     * list in place and notifying the adapter.
     */
    private ShoppingListAdapter shoppingListAdapter;
    private ImageView promo_logo;
    /**
     * True only while a downloaded banner is shown; a tap on promo_logo opens PromoPopup only in
     * that state.
     */
    private boolean isImageUrl = false;
    /**
     * Full banner address that MyHandler resolves from the stored banner_image_url preference.
     */
    private String imageUrl = null;
    /**
     * Static, so every instance of the screen shares the addresses that the banner worker read.
     */
    private static String previousBannerImage = null;
    private static String previousInfoImage = null;
    /**
     * Cached image file names from before and after a banner request; when a pair differs, the old
     * file is deleted.
     */
    private String previousBannerImageName = null;
    private String currentBannerImageName = null;
    private String previousInfoImageName = null;
    private String currentInfoImageName = null;
    /**
     * Labels for the annual saving that sit over the default banner; they are hidden when a
     * downloaded banner replaces it.
     */
    private TextView txtdoller;
    private TextView txtannualsaving;
     
    

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shoppinglistscreen);

        // Back btn
        back_tab = (ImageButton) findViewById(R.id.back_tab);
        // Help btn
        question_tab = (ImageButton) findViewById(R.id.question_tab);
        // Home btn
        home_tab = (ImageButton) findViewById(R.id.home_tab);
        // Fills shoppingListRows before the adapter is built on it below. displayEenrgySaving is still
        // null here, so databaseQuery skips the text and it is set after the views are found.
        databaseQuery();
        
        // Email btn
        emailme_btn = (ImageButton) findViewById(R.id.emailme_bnt);
        emailme_btn.setOnClickListener(this);
        displayEenrgySaving = (TextView)findViewById(R.id.saving_textview);
        // Add bulb btn
        addbulb_btn = (ImageButton) findViewById(R.id.addbulb_btn);
        addbulb_btn.setOnClickListener(this);
        submit_btn = (ImageButton) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
        summary_btn = (ImageButton) findViewById(R.id.summary_btn);
        summary_btn.setOnClickListener(this);
     // List view
        // Get a reference to the ListView holder
        ListView lvShoppingList = getListView();
        shoppingListAdapter = new ShoppingListAdapter(this, R.layout.listdata, shoppingListRows);
        // Assign ShoppingListAdapter to the ListView
        setListAdapter(shoppingListAdapter);

        // Listener for ListView events
        lvShoppingList.setOnItemClickListener(this);
        lvShoppingList.setOnItemSelectedListener(this);
        lvShoppingList.setCacheColorHint(Color.TRANSPARENT);
        back_tab.setOnClickListener(this);
        question_tab.setOnClickListener(this);
        home_tab.setOnClickListener(this);
        
        if (displayEenrgySaving != null) {
            displayEenrgySaving.setText("$" + (int) totalSaving);
        }
        // The banner view and its labels must be found here, before onResume posts message 2 or 3,
        // because MyHandler draws into them.
        promo_logo = (ImageView) findViewById(R.id.promo_logo);
        promo_logo.setOnClickListener(this);
        txtdoller = (TextView) findViewById(R.id.txtdoller);
        txtannualsaving = (TextView) findViewById(R.id.txtannualsaving);
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		// The zip code and the network are checked on each resume, so the banner is requested
		// again every time the screen returns.
		Preferences prefs = Preferences.getInstance(this);
        if ((prefs.getString("zipcode") != null) && (EcoUtil.isNetworkAvailable(this))) {
            sendReqForBannerUrl();
            mHandler.sendEmptyMessage(2); // stored banner while loading
		} else {
            // Without a zip code or a network, no request is made and message 3 draws the default
            // banner.
            mHandler.sendEmptyMessage(3);
		}
    }

    /**
     * Created while the activity's fields are initialised, so it is bound to the main thread's
     * looper; msg.what selects the case: 0 e-mail sent, 1 send failed, 2 downloaded banner, 3
     * default banner, 4 Facebook post.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Preferences prefs = Preferences.getInstance(ShoppingListScreen.this);
            Bitmap bMap = null;
            // This runs before the switch for every message: a stored value starting with http is
            // used as it is, any other non-empty value is appended as a file name to a fixed base
            // address, and an empty value leaves imageUrl unchanged.
            String getUrlorName = prefs.getString("banner_image_url");
            if (!TextUtils.isEmpty(getUrlorName)) {
                if (getUrlorName.startsWith("http")) {
                    imageUrl = getUrlorName;
                } else {
                    imageUrl = new StringBuilder("http://www.promo-host.example/files/pg66/").append(getUrlorName).toString();
                }
            }
            Log.i("Promo Code", "" + prefs.getString("promo_code"));	
            // The event is logged once per message whenever a promo code is stored, so a resume
            // that posts several messages logs it several times.
            if (!TextUtils.isEmpty(prefs.getString("promo_code"))) {
				FlurryAgent.onEvent("Banner - Promo:"+prefs.getString("promo_code"));
            }		
            String strNoBuyNow = prefs.getString("no_buy_now");
            // A stored no_buy_now of "1" hides the buy button; any other value leaves its
            // visibility as it was.
            if ((strNoBuyNow != null) && (strNoBuyNow != "") && (strNoBuyNow.equals("1"))) {
                submit_btn.setVisibility(View.GONE);
            }
            switch (msg.what) {
            case 0:   // message for shopping list emailed
                Bundle data = msg.getData();
                // The address arrives in the message's data bundle, which sendEmailList sets.
                showConfirmDialog(data.getString("email"));
                break;
            case 1:  // message for server not available
                // Dialog id 1 is the progress dialog that sendEmailList showed.
                dismissDialog(1); // the e-mail's progress dialog
                EcoUtil.showPopup(ShoppingListScreen.this, R.string.err_conn_title, R.string.err_no_connection);
                break;
                
            case 2: // Message for Promotional Image
                if (!TextUtils.isEmpty(getUrlorName)) { 
                	// When no image can be fetched, the handler posts message 3 to itself, so the
                	// default banner is drawn instead.
                	bMap = EcoUtil.getBannerImage(ShoppingListScreen.this, imageUrl);
                	if (bMap != null) {
                        getBmpImage(bMap);
                		isImageUrl = true;
                		
                		// The downloaded banner takes the place of the saving labels, so they are
                		// hidden.
                		txtdoller.setVisibility(View.INVISIBLE);
                		txtannualsaving.setVisibility(View.INVISIBLE);
                		
                	} else {  // Default Banner as imageURL is not available
                	    sendEmptyMessage(3); // messageout for default banner
                	    isImageUrl = false;
                	}
                } else { // Default Banner as banner_url is empty
                    sendEmptyMessage(3); // messageout for default banner
                    isImageUrl = false;
                }
                break;

            case 3: // Message for default banner
                // If the database file is missing, bMap stays null and promo_logo is given a null
                // bitmap.
                if (DBAdapter.checkDataBase()) {
                    SQLiteDatabase db = openOrCreateDatabase("ecohatchery",
                            SQLiteDatabase.OPEN_READWRITE, null);
                    Cursor cursor = new ShoppingList(db).getAllData();
                    Log.e("cursor get cunt", ":" + cursor.getCount());
                    // Reset first so that repeated code 3 messages do not pile up. This sums the
                    // total that the summary screen and the email read as databaseQuery does.
                    annualEnergySaving = 0;
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // Columns 7 and 12 are the quantity and the per-bulb annual saving,
                            // the same columns databaseQuery uses for this total.
                            int bulbQuantity = cursor.getInt(7);
                            float fannualSaving = cursor.getFloat(12);

                            float annualSaving = bulbQuantity * fannualSaving;
                            annualEnergySaving = annualEnergySaving
                                    + annualSaving;
                        }
                        
                        txtdoller.setVisibility(View.VISIBLE);
                        txtannualsaving.setVisibility(View.VISIBLE);
                        
                        // The total is rounded up for display: one row of 3 bulbs at 2.25 and one
                        // row of 1 bulb at 4.1 give 6.75 + 4.1 = 10.85, so the label reads 11/yr.
                        int s = (int)Math.ceil(annualEnergySaving);
                        txtannualsaving.setText(new StringBuilder(String.valueOf(s)).append("/yr").toString());
                        Log.i("Annual Saving", "" + annualEnergySaving);
                        // Saved rows choose the banner variant made for the saving labels,
                        // portrait or landscape; an empty list chooses the plain variant.
                        if (EcoUtil.getOrientation(ShoppingListScreen.this) == Configuration.ORIENTATION_PORTRAIT) {
                            bMap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_ann_port);
                        } else {
                            bMap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_ann_land);
                        }
                        isImageUrl = false;
                    } else {
                        if (EcoUtil.getOrientation(ShoppingListScreen.this) == Configuration.ORIENTATION_PORTRAIT) {
                            bMap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_port);
                        } else {
                            bMap = BitmapFactory.decodeResource(getResources(), R.drawable.default_banner_land);
                        }
                        isImageUrl = false;
                    }
                    // The cursor and database are closed inside the database check because that is
                    // the only branch that opens them.
                    cursor.close();
                    db.close();
                }
                promo_logo.setImageBitmap(bMap);
                break;
                
                
            case 4:  // message to post do facebook
            	// Any progress dialog still open is dismissed before FaceBookPost starts, and its
            	// bundle from EcoUtil.formFacebookPost goes in the postdata extra.
            	if (prgDlg != null) {
            		if (prgDlg.isShowing()) {
                        prgDlg.dismiss();
                        prgDlg = null;
                    }
            	}
                Intent fbIntent = new Intent (ShoppingListScreen.this, FaceBookPost.class);
                Bundle parameters = EcoUtil.formFacebookPost(ShoppingListScreen.this);
                fbIntent.putExtra("postdata", parameters);
                startActivity(fbIntent);
                FlurryAgent.onEvent("Facebook Post");
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    /**
     * Shows the bitmap unchanged in portrait; in landscape it shows a filtered copy rotated by 270
     * degrees. The return value is the unrotated input, not the image on screen.
     */
    public Bitmap getBmpImage(Bitmap bMap) {
        if (EcoUtil.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
        	promo_logo.setImageBitmap(bMap);
        } else {
        	Matrix mat = new Matrix();
        	mat.postRotate(270);  // Rotate Bitmap 270 degree (for landscape mode)
        	Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true); 
        	promo_logo.setImageBitmap(bMapRotate);
        }
        return bMap;
    }
	

    @Override
	protected void onPause() {
		super.onPause();
	    // Passes each of the seven buttons, the saving text and the banner view to EcoUtil release
	    // helpers, then dismisses a progress dialog that is still showing, whichever flow created
	    // it.
	    EcoUtil.releaseBgMemory(this);
	    EcoUtil.releaseImgBtnMemory(back_tab);
	    EcoUtil.releaseImgBtnMemory(question_tab);
	    EcoUtil.releaseImgBtnMemory(home_tab);
	    EcoUtil.releaseImgBtnMemory(addbulb_btn);
	    EcoUtil.releaseImgBtnMemory(summary_btn);
	    EcoUtil.releaseImgBtnMemory(emailme_btn);
	    EcoUtil.releaseImgBtnMemory(submit_btn);
	    EcoUtil.releaseViewMemory(displayEenrgySaving);
	    EcoUtil.releaseImgViewMemory(promo_logo);
        if ((prgDlg != null) && (prgDlg.isShowing())) {
            prgDlg.dismiss();
		}
		
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to the exit prompt; any other key returns false without
        // calling super, so it is reported as not handled.
        boolean bKill = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                bKill = true;
        }
        return bKill;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Asks for confirmation instead of finishing the activity.
        exitAppConfirmation();
    }

    //Shopping list data fetching from database
    public void databaseQuery() {
        // Rows are grouped by id: idList keeps ids in first-seen order, and mylist holds one row
        // map per id at the same index, so idList.indexOf finds the map to merge into.
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        ArrayList<String> idList = new ArrayList<String>();
        ShoppinglistDataCalculation shoppinglistDataCalculation = new ShoppinglistDataCalculation();
        // Open the database
        SQLiteDatabase db = this.openOrCreateDatabase("ecohatchery",
                SQLiteDatabase.OPEN_READWRITE, null);
        Cursor cursor = new ShoppingList(db).getAllData();
        // An empty list sends the user home, but the method still runs to the end, clearing the
        // rows and saving zero totals.
        if ((cursor.getCount() == 0)) {
            EcoUtil.gotoHome(this, this, false);
        }
        Replacement replace = new Replacement(db);

        
        // All totals restart at zero on each call, so updateToList can query again without
        // doubling them.
        totalBulbCost = 0;
        totalSaving = 0;
        annualEnergySaving = 0;
        annualCo2Reduce = 0;
        totalnoofbulbs = 0;
        
        float saving = 0f;
        
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                // A repeated id is merged: quantity and lifetime saving are added to the first
                // row's map, so quantities 2 then 3 show as 5, while type, watts and price stay as
                // the first row set them.
                int i = idList.indexOf(id);
                if (i != -1) {
                    HashMap<String, String> map = mylist.get(i);
                    String bulbQuantity = map.get("bulb");
                    int bulb = cursor.getInt(7);
                    map.put("bulb", (Integer.parseInt(bulbQuantity) + bulb)+ "");
                    
                    String s = map.get("saving");
                    int bulbQuantitysaving = cursor.getInt(7);
                    float fsaving = cursor.getFloat(11);
                    float fannualSaving = cursor.getFloat(12);
                    float fannualCo2 = cursor.getFloat(13);
                    float estprice_bulbcost = cursor.getFloat(10);
                    // The totals grow the same way in both branches, so merging changes only the
                    // row maps, not the sums.
                    totalBulbCost += bulbQuantitysaving * estprice_bulbcost;
                    
                    float annualSaving;
                    float annualCo2;
                    
                    saving = shoppinglistDataCalculation.getshopLifetimeSavings(bulbQuantitysaving,fsaving);
                    totalSaving += saving ;
                    totalnoofbulbs  += bulbQuantitysaving;
                    annualSaving = bulbQuantitysaving * fannualSaving;
                    annualEnergySaving += annualSaving;
                    annualCo2  = shoppinglistDataCalculation.getshopco2Savings(bulbQuantitysaving,fannualCo2);
                    annualCo2Reduce += annualCo2;
                    // The saving is kept as text, so it is parsed, added to and written back; 1.5
                    // and then 2.0 gives "3.5".
                    map.put("saving", (Float.parseFloat(s) + saving) + "");

                } else {
                    idList.add(id);
                    
                    // Replacement details come from a second cursor keyed by id; only the quantity
                    // and columns 10 to 13 come from the shopping list cursor.
                    Cursor cursorReplace = replace.getDataInfo(id);
                    Log.e("cursorReplace ", ":" + cursorReplace.getCount());

                    int bulbQuantity = cursor.getInt(7);
                   
                    String fixtype = cursorReplace.getString(2);
                    int wat = (int) cursorReplace.getFloat(4);
                    String spec_bulbtype = cursorReplace.getString(16);
                    String energyStar = cursorReplace.getString(12);
                    String baseType = cursorReplace.getString(6);
                    float estprice_bulbcost = cursor.getFloat(10);
                    float fsaving = cursor.getFloat(11);
                    float fannualSaving = cursor.getFloat(12);
                    float fannualCo2 = cursor.getFloat(13);
                    float annualSaving;
                    float annualCo2;
                                       
                    totalnoofbulbs += bulbQuantity;
                    // Example: 4 bulbs at an estimated 2.5 each add 10.0 to totalBulbCost, and the
                    // annual saving is the quantity times column 12.
                    totalBulbCost += bulbQuantity * estprice_bulbcost;
                    
                    saving = shoppinglistDataCalculation.getshopLifetimeSavings(bulbQuantity, fsaving);
                    totalSaving += saving ;
                    
                    annualSaving = bulbQuantity * fannualSaving;
                    annualEnergySaving += annualSaving;
                    
                    annualCo2  = shoppinglistDataCalculation.getshopco2Savings(bulbQuantity,fannualCo2);
                    annualCo2Reduce += annualCo2;
                    
                    // row data for this replacement bulb
                    HashMap<String, String> map = new HashMap<String, String>();

                    // The row view is built from this map; watts are cut to an int, so 13.9
                    // becomes 13.
                    map.put("id", "" + id);
                    map.put("bulb", "" + bulbQuantity);
                    map.put("type", fixtype);
                    map.put("watts", "" + wat);
                    map.put("bulb_style", spec_bulbtype);
                    map.put("base_type", baseType);
                    map.put("est_price", "" + estprice_bulbcost);
                    map.put("saving", "" + saving);
                    map.put("isEnergyStar", energyStar);
                    mylist.add(map);
                    cursorReplace.close();
                }
            } while (cursor.moveToNext());
            
        }

        // Both are closed before the rows are built, because the rows use only the copied maps.
        db.close();
        cursor.close();

       
        // The list is refilled in place and never replaced, because the adapter holds this same
        // ArrayList.
        if (mylist.size() > 0) {
        	 shoppingListRows.clear();
            for (int i = 0; i < mylist.size(); i++) {
                // Get row data
                HashMap<String, String> record = mylist
                        .get(i);

                // Build the row view
                ShoppingListView nplv = new ShoppingListView(this, record);
                // Add row to the shopping list
                shoppingListRows.add(nplv);
            }
        } else {
        	shoppingListRows.clear();
        }
        mylist.clear();
        // Free up memory
        idList.clear();
        if (displayEenrgySaving != null) {
            displayEenrgySaving.setText("$" + (int) totalSaving);
        }
        // Store totals for the Facebook post
        saveFBData();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
            long id) {
        // Only logs the selected item id; a tap on a row does nothing else here.
        Log.e("parent.getSelectedItemId() ", ":" + parent.getSelectedItemId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        if (v == addbulb_btn) {

            // The summary data is reset and the activities above FixtureScreen are cleared, then
            // this screen finishes.
            EcoUtil.reinitializeSummaryDS();
            Intent main_intent = new Intent(ShoppingListScreen.this,
                    FixtureScreen.class);
            main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main_intent);
            finish();
            return;
            

        } else if (v == back_tab) {
            // Unlike addbulb_btn, this branch keeps the list screen on the stack.
            Intent main_intent = new Intent(ShoppingListScreen.this,
                    MainSettings.class);
            startActivity(main_intent);

            return;
            
            
        } else if (v == question_tab) {
            EcoUtil.showInfo(this, EcoConstants.SHOPPING_CART);
            return;
        } else if (v == home_tab) {
            EcoUtil.handleHomeTab(this, this);
            return;
        } else if (v == summary_btn) {

            Intent main_intent = new Intent(ShoppingListScreen.this,
                    SavingSummaryScreen.class);
            // The summary screen gets the totals from the last databaseQuery, except
            // annualEnergySaving, which a later message 3 may have counted again.
            main_intent.putExtra("totalBulbCost", totalBulbCost);
            main_intent.putExtra("annualEnergySaving", annualEnergySaving);
            main_intent.putExtra("totalSaving", totalSaving);
            main_intent.putExtra("annualCo2Reduce", annualCo2Reduce);
            startActivity(main_intent);

            return;
        } else if (v == emailme_btn) {
            prefs = Preferences.getInstance(this);
            String emailID = prefs.getString("emailid");
            // A stored non-empty address is sent at once with the stored updates choice; otherwise
            // the input dialog asks for one.
            if (emailID != null && emailID.length() > 0) {
                boolean bChecked = prefs.getBoolean("emailupdates");
                sendEmailList(bChecked, emailID);
            } else {
                enterEmailView(this);
            }
             return;
            
        } else if (v == submit_btn) {
            Intent main_intent = new Intent(ShoppingListScreen.this,
                    PurchaseScreen.class);
            startActivity(main_intent);
			        
            FlurryAgent.onEvent("Buy Online");

        } else if (v == promo_logo) {
           
            Log.i("Clicked","Clicked on Promo");
            
            // A tap does nothing while the default banner is shown.
            if (isImageUrl) {	
                Intent promo_intent = new Intent(ShoppingListScreen.this, PromoPopup.class);
                startActivity(promo_intent);
            }
        }
    }

    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public void refreshShoppingList() {
       
    }

    /**
     * Requeries first so that the adapter is notified about the refilled shoppingListRows.
     */
    public void updateToList() {
        databaseQuery();
        // Both notifications follow the refill, so the ListView rebuilds from the new rows.
        shoppingListAdapter.notifyDataSetChanged();
        shoppingListAdapter.notifyDataSetInvalidated();
    }

    /*
     * This function will open Email popin and add listener to OK cancel button.
     */
	public void enterEmailView(Activity activity) {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.email_input);
		dialog.setTitle(R.string.title_email_input);
		final EditText emailField = (EditText) dialog
				.findViewById(R.id.emailid_input);
		final TextView invalidTxt = (TextView)dialog.findViewById(R.id.invalid_text);
		final CheckBox email_checkbox = (CheckBox) dialog
				.findViewById(R.id.email_checkbox);
		// The updates box starts checked, and the field is filled with any stored address, or left
		// empty when none is stored.
		email_checkbox.setChecked(true);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		prefs = Preferences.getInstance(this);
		String editemail = prefs.getString("emailid");
		if (editemail == null) {
			editemail = "";
		}
		emailField.setText(editemail);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String emailid = emailField.getText().toString();
				Boolean isValid = EcoUtil.isValidEmail(emailid);
				Log.e("Entered email id is valid?", ":" + isValid);
				// Only a valid address is saved and sent; both preferences are written first, so
				// the next tap of emailme_btn skips this dialog. An invalid address shows the
				// warning text and keeps the dialog open.
				if (isValid) {
					boolean bChecked = email_checkbox.isChecked();
					prefs.addOrUpdateBoolean("emailupdates",bChecked);
					prefs.addOrUpdateString("emailid", emailid);
					dialog.dismiss();
					sendEmailList(bChecked, emailid);
				} else {
					invalidTxt.setVisibility(View.VISIBLE);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void sendEmailList(final boolean bChecked, final String emailid) {
        // Without a network, only an error popup appears and no thread starts.
        if (!EcoUtil.isNetworkAvailable(this)) {
            EcoUtil.showPopup(this, R.string.err_conn_title, R.string.err_no_connection);
        } else {
            Thread th = new Thread() {
                public void run() {
                    try {
                        boolean bSuccess;
                        // An unchecked box sends an empty address to the updates request, while
                        // the list itself is e-mailed to emailid.
                        EcoUtil.sendEmailUpdate(ShoppingListScreen.this, bChecked ? emailid : "");
                        bSuccess = EcoUtil.emailShoppingList(ShoppingListScreen.this, totalSaving, annualEnergySaving, annualCo2Reduce,emailid);
                        Message msg = new Message();
                        // Code 0 leads MyHandler to the confirmation; code 1 leads it to dismiss
                        // dialog 1 and show the connection error.
                        msg.what = bSuccess ? 0 : 1;
                        Bundle data = new Bundle();
                        data.putString("email", emailid);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        // An exception is only printed, and no message reaches the handler.
                        e.printStackTrace();
                    }

                }
            };
            th.start();
            // Dialog 1 is requested after the thread starts; onCreateDialog builds it the first
            // time and again only after removeDialog(1).
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A progress dialog still showing is dismissed first, so prgDlg refers to a single dialog.
        // Id 1 builds a cancellable, indeterminate progress dialog; other ids return whatever
        // prgDlg holds.
        if (prgDlg != null) {
            if (prgDlg.isShowing()) {
                prgDlg.dismiss();
                prgDlg = null;
            }

        }

        switch (id) {
        case 1:
            prgDlg = new ProgressDialog(this);
            prgDlg.setMessage(getResources().getString(R.string.msg_processing));
            prgDlg.setIndeterminate(true);
            prgDlg.setCancelable(true);
            break;

        default:
            break;
        }
        return prgDlg;
    }

    private void showConfirmDialog(String emailID) {
        AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
        altDiaBuild.setIcon(R.drawable.icon);
        altDiaBuild.setTitle("Email Confirmation");
        altDiaBuild.setMessage("Your Shopping List and Room-By-Room Guide "
                                + "have been emailed to " + emailID);
        // Closing dismisses the progress dialog, removes dialog 1 and then offers the Facebook
        // post, so the post prompt comes only after a successful send.
        altDiaBuild.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (prgDlg != null) {
                        if (prgDlg.isShowing()) {
                            prgDlg.dismiss();
                            prgDlg = null;
                        }
                    }
                    // The next e-mail builds dialog 1 anew, so prgDlg points at the one it shows.
                    removeDialog(1);
                    showFacebookPostDialog();
                }
            });
        altDiaBuild.show();
    }
    /*
     * Store shopping list totals in preferences for the Facebook post
     */
    private void saveFBData() {
        prefs = Preferences.getInstance(this);
        // Values are rounded to two decimals and then to a whole number: a CO2 total of 12.346
        // becomes 12.35 and is stored as 12.0. The bulb count is stored as a float.
        prefs.addOrUpdateFloat("fb_co2saving", Math.round((float) (Math.round(annualCo2Reduce * 100.0) / 100.0)));
        prefs.addOrUpdateFloat("fb_annaulsaving", Math.round((float)(Math.round(annualEnergySaving * 100.0) / 100.0)));
        prefs.addOrUpdateFloat("fb_total_no_bulbs", totalnoofbulbs);
    }
    public void showFacebookPostDialog() {
        AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
        altDiaBuild.setIcon(R.drawable.icon);
        altDiaBuild.setTitle(R.string.app_name);
        altDiaBuild.setMessage(getResources().getString(R.string.msg_facebook_confirm));
        // The labels do not match the button roles: the positive button says No and only closes,
        // while the negative button says Yes and posts message 4.
        altDiaBuild.setPositiveButton("No", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        altDiaBuild.setNegativeButton("Yes", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        });
        altDiaBuild.show();
    }
    public void exitAppConfirmation() {
        AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
        altDiaBuild.setIcon(R.drawable.icon);
        altDiaBuild.setTitle(R.string.app_name);
        altDiaBuild.setMessage(getResources().getString(R.string.msg_app_close));
        
        altDiaBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calls gotoHome with true, unlike the empty-list call in databaseQuery, which
                // passes false.
                EcoUtil.gotoHome(ShoppingListScreen.this, ShoppingListScreen.this, true);
            }
        });
        altDiaBuild.setNegativeButton("No", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        altDiaBuild.show();
    }

    public void sendReqForBannerUrl() {
        final Preferences prefs = Preferences.getInstance(this);
        final ProgressDialog bannerDlg = new ProgressDialog(this);
        Thread th = new Thread() {
            public void run() {
                // The stored addresses are read before parsing overwrites them, so the old cached
                // file names can be compared afterwards.
                previousBannerImage = prefs.getString("banner_image_url");
                if ((previousBannerImage != null) && (previousBannerImage != "")) {
                    previousBannerImageName = EcoUtil.imageName(previousBannerImage);
                }
                previousInfoImage = prefs.getString("info_image_url");
                if ((previousInfoImage != null) && (previousInfoImage != "")) {
                    previousInfoImageName = EcoUtil.imageName(previousInfoImage);
                }
                Log.i("Previous File Image", "" + previousBannerImageName);
                Log.i("Previous File Image", "" + previousInfoImageName);

                XMLParser parseXML = new XMLParser();
                // The flag is true only while this parse runs.
                GlobalDataStore.bannerDetailsParser = true;
                try {
                    String strZip = prefs.getString("zipcode");
                    // Parsing fills GlobalDataStore.bannerDataSet for the stored zip code. Each
                    // field below is copied into preferences, with an empty string where the
                    // parser left null, so values from an earlier response do not remain.
                    parseXML.getParsingData(getBaseContext(), strZip, EcoUtil.URL_BANNER_DETAILS);
                    GlobalDataStore.bannerDetailsParser = false;

                    if (GlobalDataStore.bannerDataSet.getPromoCode() != null) {
                        prefs.addOrUpdateString("promo_code",GlobalDataStore.bannerDataSet.getPromoCode());
                    } else {
                        prefs.addOrUpdateString("promo_code",	"");
                    }
                  
                    if (GlobalDataStore.bannerDataSet.getNoBuyNow() != null) {
                        prefs.addOrUpdateString("no_buy_now",
                                GlobalDataStore.bannerDataSet.getNoBuyNow());
                    } else {
                        prefs.addOrUpdateString("no_buy_now", "");
                    }
                    // currentBannerImageName is set only when a new banner address exists;
                    // otherwise it keeps its earlier value or null.
                    if (GlobalDataStore.bannerDataSet.getBannerImageURL() != null) {
                        prefs.addOrUpdateString("banner_image_url",GlobalDataStore.bannerDataSet.getBannerImageURL());
                        String currentBannerImage = prefs.getString(
                                "banner_image_url");
                        if ((currentBannerImage != null) && (currentBannerImage != "")) {
                            currentBannerImageName = EcoUtil.imageName(currentBannerImage);
                        }
                        Log.i("Current File Image", "" + currentBannerImageName);
                    } else {
                        prefs.addOrUpdateString("banner_image_url", "");
                    }

                    if (GlobalDataStore.bannerDataSet.getInfoImageURL() != null) {
                        prefs.addOrUpdateString("info_image_url",GlobalDataStore.bannerDataSet.getInfoImageURL());
                        String currentInfoImage = prefs.getString("info_image_url");
                        if ((currentInfoImage != null) && (currentInfoImage != "")) {
                            currentInfoImageName = EcoUtil.imageName(currentInfoImage);
                        }
                        Log.i("Current File Image", "" + currentInfoImageName);
                    } else {
                        prefs.addOrUpdateString("info_image_url","");
                    }

                    if (GlobalDataStore.bannerDataSet.getLink1() != null) {
                        prefs.addOrUpdateString("info_link1",GlobalDataStore.bannerDataSet.getLink1());

                    } else {
                        prefs.addOrUpdateString("info_link1", "");
                    }

                    if (GlobalDataStore.bannerDataSet.getLink2() != null) {
                        prefs.addOrUpdateString("info_link2",GlobalDataStore.bannerDataSet.getLink2());
                    } else {
                        prefs.addOrUpdateString("info_link2", "");
                    }

                    if (GlobalDataStore.bannerDataSet.getLink3() != null) {
                        prefs.addOrUpdateString("info_link3",GlobalDataStore.bannerDataSet.getLink3());
                    } else {
                        prefs.addOrUpdateString("info_link3", "");
                    }
                    if (GlobalDataStore.bannerDataSet.getLink4() != null) {
                        prefs.addOrUpdateString("info_link4",GlobalDataStore.bannerDataSet.getLink4());
                    } else {
                        prefs.addOrUpdateString("info_link4","");
                    }
                    
                    // A cached file is deleted when its name differs from the new one, ignoring
                    // case. A null new name never matches, so the old file is also deleted when no
                    // new name exists.
                    if ((previousBannerImageName != null) && (previousBannerImageName != "")) {
                        if (!previousBannerImageName.equalsIgnoreCase(currentBannerImageName)) {
                            boolean pre = deleteFile(previousBannerImageName);
                            if (pre) {
                                Log.i("Previous Banner Image", "Deleted");
                            }
                        }
                    }
                    if ((previousInfoImageName != null) && (previousInfoImageName != "")) {
                        if (!previousInfoImageName.equalsIgnoreCase(currentInfoImageName)) {
                            boolean pre = deleteFile(previousInfoImageName);
                            if (pre) {
                                Log.i("Previous Info Image", "Deleted");
                            }
                        }
                    }
                    
                    // The dialog is dismissed from this worker thread before the banner message is
                    // posted.
                    bannerDlg.dismiss();
                    
                    // Message 2 tries the new banner and itself falls back to message 3 when no
                    // image is fetched.
                    if (GlobalDataStore.bannerDataSet.getBannerImageURL() != null) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // as without a banner: the default banner
                    GlobalDataStore.bannerDetailsParser = false;
                    bannerDlg.dismiss();
                    mHandler.sendEmptyMessage(3);
                }
            }
        };
        // The progress dialog is built on the calling thread before the worker starts; the worker
        // dismisses it once parsing is done.
        prgDlg = bannerDlg;
        prgDlg.setCancelable(true);
        prgDlg.setMessage("Processing.... Please Wait..");
        prgDlg.show();
        // The worker starts last, after the dialog is shown, so its dismiss comes after the show.
        th.start();
    }
    
    /*
     * Handler that updates the banner, dialogs and Facebook post on the UI thread
     */
    private Handler mHandler = new MyHandler();
}

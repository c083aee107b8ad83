/*
 * Shows the purchase summary screen. It reads the saved shopping list from the local "ecohatchery"
 * database and merges rows that share an id into one entry, adding up their quantities and
 * savings. Those entries are shown as list rows, and the order totals come from
 * GlobalDataStore.shipSummaryDS. onCreate must fill mylist through databaseQuery before it builds
 * the adapter. The back button closes the screen, and the continue button opens
 * ContactDetailsScreen.
 */
package com.tellaza.ecohatchery;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaza.ecohatchery.component.PurchaseListAdapter;
import com.tellaza.ecohatchery.component.ShoppingListView;
import com.tellaza.ecohatchery.databasemanager.Replacement;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseShippingScreen extends ListActivity implements View.OnClickListener{
	/**
	 * Holds the row map built most recently in databaseQuery; each new id gets a fresh map, which
	 * is then appended to mylist.
	 */
	private HashMap<String, String> map;
	
	/**
	 * Kept in step with idList: index i of idList is the id of the merged row at index i of
	 * mylist, so a repeated id can find its earlier row with indexOf.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	private ArrayList<String> idList;
	
	private PurchaseListAdapter purchaseListAdapter;
	
	/**
	 * Opened and closed within databaseQuery, so it is closed again once onCreate returns.
	 */
	private SQLiteDatabase db;
	
	private ImageButton back_tab;
	private ImageButton continue_btn;
	
	private TextView txt_total_discount,pur_total_bulb_cost,total_discount, shipping_cost, salestax_cost, total_cost;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchaseshippingscreen);
        
        TextView title_text =	(TextView) findViewById(R.id.title_textview);
        title_text.setText(R.string.title_purchase);
        
        back_tab = (ImageButton) findViewById(R.id.back_tab);
        continue_btn = (ImageButton) findViewById(R.id.continue_btn);
        
        
        mylist = new ArrayList<HashMap<String, String>>();
        idList = new ArrayList<String>();
        
        // Must run before the loop below, which only reads mylist and never queries the database
        // itself.
        databaseQuery();
        
     // set list style...
    	ListView list = getListView();
    	list.setCacheColorHint(Color.TRANSPARENT);
    	
    	ArrayList<ShoppingListView> shoppingListRows = new ArrayList<ShoppingListView>();
        // Builds one row view per merged record, in the order each id first appeared in the
        // shopping table.
        for(int i = 0;i < mylist.size();i ++) {
        	HashMap<String, String> record = mylist.get(i);
        	ShoppingListView nplv = new ShoppingListView(this, record);
        	shoppingListRows.add(nplv);
        }
        
        purchaseListAdapter = new PurchaseListAdapter(PurchaseShippingScreen.this, R.layout.purchaselistdata, shoppingListRows, true);
        setListAdapter(purchaseListAdapter);
        
        back_tab.setOnClickListener(this);
        continue_btn.setOnClickListener(this);
        
        pur_total_bulb_cost = (TextView) findViewById(R.id.totalbulb_cost);
        txt_total_discount = (TextView) findViewById(R.id.txtTotalDiscount);
        total_discount = (TextView) findViewById(R.id.total_discount);
        shipping_cost = (TextView) findViewById(R.id.shipping_cost);
        salestax_cost = (TextView) findViewById(R.id.salestax_cost);
        total_cost = (TextView) findViewById(R.id.total_cost);
 
        // Each summary value is a string passed to Float.parseFloat, so a null or non-numeric
        // value throws here and stops onCreate.
        String strTotalBulbCost 	= EcoUtil.get2Decimal(Float.parseFloat(GlobalDataStore.shipSummaryDS.getSubtotal()));
        Float totalDiscount			= Float.parseFloat(GlobalDataStore.shipSummaryDS.getTotalDiscount());
        
        String strTotalDiscount		= EcoUtil.get2Decimal(totalDiscount);
        String strShippingCost		= EcoUtil.get2Decimal(Float.parseFloat(GlobalDataStore.shipSummaryDS.getShippingCost()));
        String strSalesTaxCost		= EcoUtil.get2Decimal(Float.parseFloat(GlobalDataStore.shipSummaryDS.getSalesTax()));
        String strTotalCost			= EcoUtil.get2Decimal(Float.parseFloat(GlobalDataStore.shipSummaryDS.getTotal()));
        
        pur_total_bulb_cost.setText("$" + strTotalBulbCost);
        
        // The discount is only shown when it is above zero. A total discount of "0.00" hides both
        // its label and its value.
        if(totalDiscount > 0)
        	total_discount.setText("-$" + strTotalDiscount);
        else {
        	txt_total_discount.setVisibility(View.GONE);
        	total_discount.setVisibility(View.GONE);
        }

    	shipping_cost.setText("$" + strShippingCost);
    	salestax_cost.setText("$" + strSalesTaxCost);
    	total_cost.setText("$" + strTotalCost);
    	
    	
    	// Logs an analytics event each time the screen is created.
    	FlurryAgent.onEvent("Purchase - Shipping cost");
        
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Background and button images are released when the screen is destroyed, as nothing
    	// would attach them again after a pause.
    	EcoUtil.releaseBgMemory(this);
    	EcoUtil.releaseImgBtnMemory(back_tab);
    	EcoUtil.releaseImgBtnMemory(continue_btn);
    	
    }
    // to query shopping table and replacement table and pull the data from both the tables..
    @SuppressWarnings("null")
	private void databaseQuery() {
  
		// Turns each row's bulb quantity and per-bulb saving into an integer lifetime saving.
		ShoppinglistDataCalculation shoppinglistDataCalculation = new ShoppinglistDataCalculation();
	
		db = openOrCreateDatabase("ecohatchery", MODE_PRIVATE, null);

		ShoppingList shoppingList = new ShoppingList(db);
	
		Cursor cursor =shoppingList.getAllData();	
		Log.e("cursor get cunt", ":" + cursor.getCount());
		
		
		// With an empty shopping table, this screen opens the bulb finder but does not finish
		// itself. moveToFirst then returns false, so mylist stays empty and onCreate goes on to
		// show the totals.
		if(cursor.getCount() == 0){
			Intent  main_intent = new Intent(this, LightBulbFinderScreen.class); 
        	startActivity(main_intent);	
		}
			
		Replacement replace = new Replacement(db);
        if (cursor.moveToFirst()) {
        	mylist.clear();
        	idList.clear();
        	do {
        		
		    	
                String id = cursor.getString(0);
                // Column 0 is the id used for merging; -1 means this id has not been seen yet in
                // this pass.
                int oldIndex = idList.indexOf(id);
                int saving ;
                
                if (oldIndex != -1) {
                	HashMap<String, String> oldItem = mylist.get(oldIndex);
                	
                	String oldQty = oldItem.get("bulb");                	
                	int bulbQuantity = cursor.getInt(7);
                	// Adds this row's quantity to the merged one, e.g. an earlier "2" plus 3 from
                	// column 7 gives "5".
                	oldItem.put("bulb", String.valueOf(Integer.parseInt(oldQty) + bulbQuantity));
                	
                	String oldSaving = oldItem.get("saving");
                	float fsaving = cursor.getFloat(11);                 
					saving =shoppinglistDataCalculation .getshopLifetimeSavings(bulbQuantity,fsaving);
	                // Works only because "saving" is always stored as an int's text (see the "" +
	                // saving below), so Integer.parseInt can read it back.
	                oldItem.put("saving", String.valueOf(Integer.parseInt(oldSaving) + saving));
                	
				} else {
					idList.add(id);
					
					// Replacement details are fetched only on an id's first appearance, so type,
					// watts, brand and price all come from that first row.
					Cursor cursorReplace =	replace.getDataInfo(id);
					Log.e("cursorReplace ", ":" + cursorReplace.getCount());
		         
		        	int bulbQuantity        	= cursor.getInt(7);
		        	String fixtype 				= cursorReplace.getString(2);
		        	// The wattage is truncated toward zero, so 13.7 is stored as "13".
		        	int wat 					= (int) cursorReplace.getFloat(4);
		        	Log.e("Wat =================================", ":" + wat);
		        
		        	String bulbStyle 			= cursorReplace.getString(3);
		        	String spec_bulbtype 		= cursorReplace.getString(16);
		        	String energyStar 			= cursorReplace.getString(12);
		        	String spec_brand 			= cursorReplace.getString(15);
		        	String baseType 			= cursorReplace.getString(6);
		        	
		            float estprice_bulbcost = cursor.getFloat(10);
	            	float fsaving = cursor.getFloat(11);                 
					saving =shoppinglistDataCalculation .getshopLifetimeSavings(bulbQuantity,fsaving);
					
		        	Log.e(bulbQuantity +" : "+ fixtype, " : "+ wat + " : " + bulbStyle + " : " + baseType + " : " + estprice_bulbcost + " : " + saving);
		        	
			    	map = new HashMap<String, String>();
			    	map.put("id",	String.valueOf(id));
			    	map.put("bulb",	String.valueOf(bulbQuantity));
			    	map.put("type",	fixtype);
			    	map.put("watts",String.valueOf(wat));
			    	// "bulb_style" is filled from column 16 (spec_bulbtype); bulbStyle from column
			    	// 3 is only used in the log line above.
			    	map.put("bulb_style", spec_bulbtype);
			    	map.put("base_type", baseType);
			    	map.put("est_price", "" + estprice_bulbcost);
			    	map.put("saving", "" + saving);
			    	map.put("spec_brand", spec_brand);
			    	map.put("isEnergyStar", energyStar);
			    	mylist.add(map);
			    	
			    	// The per-id replacement cursor is closed on each first-seen id, before the
			    	// next row is read.
			    	cursorReplace.close();
					
				}
		    	
			} while (cursor.moveToNext());
        }
        
		db.close();
		cursor.close();
	}    
 
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	

    	Log.e("parent.getSelectedItemId() ", ":" + parent.getSelectedItemId() );
    	
    }
	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the two buttons kept from onCreate; any
		// other view is ignored.
		if(v == back_tab){
			finish();
		}else if(v == continue_btn ) {
			// This screen is left on the back stack, so pressing back from the contact details
			// returns here.
			Intent  main_intent = new Intent(this, ContactDetailsScreen.class);
			startActivity(main_intent);
		}
	} 
}

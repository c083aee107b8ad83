/*
 * Lists the shopping-list records stored in the local "ecohatchery" database, one row per distinct
 * id, and shows their total estimated cost. onCreate calls databaseQuery, which fills mylist and
 * totalBulbCost from the ShoppingList and Replacement tables. Each map is then wrapped in a
 * ShoppingListView and handed to PurchaseListAdapter. Continue opens the PurchaseData address form
 * and Back finishes.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellaza.ecohatchery.component.PurchaseListAdapter;
import com.tellaza.ecohatchery.component.ShoppingListView;
import com.tellaza.ecohatchery.databasemanager.Replacement;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseScreen extends ListActivity implements View.OnClickListener{

	private ImageButton back_tab, continue_btn;
	private ArrayList<HashMap<String, String>> mylist;
	private TextView pur_total_bulb_cost;
	private ImageView ivCC=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchasescreen);

		back_tab = (ImageButton)findViewById(R.id.back_tab);
		continue_btn = (ImageButton)findViewById(R.id.continue_btn);
		ivCC = (ImageView)findViewById(R.id.visacardimg);
		
		TextView title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_purchase);
		
		mylist = new ArrayList<HashMap<String,String>>();
		
		databaseQuery();
		
		/** Building one list row view per shopping list record */
		ArrayList<ShoppingListView>shoppingListRows = new ArrayList<ShoppingListView>();
		
		for(int i=0; i<mylist.size(); i++){
			HashMap<String,String> record = mylist.get(i);
			ShoppingListView nplv = new ShoppingListView(this, record);
			shoppingListRows.add(nplv);			
		}
		PurchaseListAdapter purchaseListAdapter =new PurchaseListAdapter(this, 
				R.layout.purchaselistdata, shoppingListRows, false);
		setListAdapter(purchaseListAdapter);
		
        back_tab.setOnClickListener(this);
        continue_btn.setOnClickListener(this);
		
		Log.e("totalBulbCost ",":"+totalBulbCost);
		pur_total_bulb_cost = (TextView) findViewById(R.id.totalbulb_cost);
		// The total is cut to whole cents, not rounded, before formatting: 12.349 becomes 1234 as
		// an int, then 12.34 after dividing by 100.
		int temp = (int) (totalBulbCost * 100);
		totalBulbCost = temp;
		totalBulbCost = totalBulbCost / 100;
		String srtTotalBulbCost = EcoUtil.get2Decimal(totalBulbCost);
		pur_total_bulb_cost.setText("$" + srtTotalBulbCost);
		
        ListView list = this.getListView();
		// A transparent cache colour hint stops the list from drawing a solid background behind
		// its rows while scrolling.
		list.setCacheColorHint(Color.TRANSPARENT);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Background and button images are released on every pause, not only when the activity is
		// destroyed.
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(continue_btn);
		EcoUtil.releaseImgViewMemory(ivCC);
		
	}
	
	/**
	 * The field is set to 0 at construction, before onCreate runs. databaseQuery resets it and
	 * adds quantity times estimated price for each record it reads.
	 */
	private float totalBulbCost = 0;
	/*	To get all the data from DB and parse them to display into table 
	 */	
	private void databaseQuery(){
		
		ArrayList<String> idList = new ArrayList<String>();
		totalBulbCost = 0;
		
		ShoppinglistDataCalculation shoppinglistDataCalculation = new ShoppinglistDataCalculation();
		
		SQLiteDatabase db;
		
		// Opening the database.
		db = openOrCreateDatabase("ecohatchery", SQLiteDatabase.OPEN_READWRITE, null);
		ShoppingList shoppingList = new ShoppingList(db);
		// Get all data from ShoppingList 
		Cursor cursor = shoppingList.getAllData();
		
		Log.e("cursor get cunt",":"+cursor.getCount());
		// With no records the finder screen is started, but this method still runs to the end,
		// leaving the list empty and the total at 0.
		if(cursor.getCount()==0)
		{
			Intent main_intent = new Intent(PurchaseScreen.this,
					LightBulbFinderScreen.class);
			startActivity(main_intent);			
		}
		Replacement replace = new Replacement(db);
		if(cursor.moveToFirst()){
			mylist.clear();
			idList.clear();
			do{	
				String id = cursor.getString(0);
				// idList grows in step with mylist, so index i in idList is the id of map i, and
				// indexOf finds the row to merge into. A repeated id adds its quantity and
				// lifetime saving to the existing row: quantities 2 and 3 show as "5". Type, watts
				// and price stay as in the first record for that id.
				int oldIndex = idList.indexOf(id);
				
				if(oldIndex != -1){
					// Merge quantities and savings into the existing row for this id
					HashMap<String, String> oldItem = mylist.get(oldIndex);
					String oldQty = oldItem.get("bulb");
					int bulbQuantity = cursor.getInt(7);
					
					oldItem.put("bulb", ( String.valueOf( Integer.parseInt(oldQty)+bulbQuantity)));
					
					String oldSaving = oldItem.get("saving");
					float estprice_bulbcost = cursor.getFloat(10);
					float fsaving = cursor.getFloat(11);					
					int saving=shoppinglistDataCalculation.getshopLifetimeSavings(bulbQuantity, fsaving) ;					
					// add to totalBulbCost
					totalBulbCost += bulbQuantity*estprice_bulbcost;
					
					oldItem.put("saving", String.valueOf( Integer.parseInt(oldSaving)+saving));
				}else{
					idList.add(id);
					// Getting replacement data for particular id
					// to use replacement data for spec wattage, bulbTyp and quantity bulb
					Cursor cursorReplace = replace.getDataInfo(id);

					// Column 7 of the shopping record is the quantity and columns 10 and 11 feed
					// the price and saving. The wattage from the replacement record is cut to an
					// int, so 13.5 shows as 13.
					int bulbQuantity = cursor.getInt(7);
					String fixtype = cursorReplace.getString(2);
					int wat = (int) cursorReplace.getFloat(4);
					String baseType = cursorReplace.getString(6);
					String spec_bulbtype = cursorReplace.getString(16);
					String energyStar = cursorReplace.getString(12);
					String spec_brand = cursorReplace.getString(15);
					
					float estprice_bulbcost = cursor.getFloat(10);
					float fsaving = cursor.getFloat(11);					
					int saving=shoppinglistDataCalculation.getshopLifetimeSavings(bulbQuantity, fsaving) ;					
					// add to totalBulbCost
					totalBulbCost += bulbQuantity*estprice_bulbcost;					
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", String.valueOf(id));
					map.put("bulb", String.valueOf(bulbQuantity));
					map.put("type", fixtype);
					map.put("watts", String.valueOf(wat));
					map.put("bulb_style", spec_bulbtype);
					map.put("base_type", baseType);
					map.put("est_price", ""+estprice_bulbcost);
					map.put("saving", ""+saving);
					map.put("spec_brand", spec_brand);
					map.put("isEnergyStar", energyStar);
					mylist.add(map);					
					
					// The replacement cursor is closed for each new id, since a new one is opened
					// per distinct record.
					cursorReplace.close();
				}				
			}while(cursor.moveToNext());					
		}
		db.close();
		cursor.close();
	}
		
	// logs the id of the selected list item
	public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {

		Log.e("parent.getSelectedItemId() ", ":" + parent.getSelectedItemId());
	}	
	
	@Override
	public void onClick(View v) {
		// Back just finishes. Continue opens the address form on top of this screen, so
		// PurchaseData's back button, which uses CLEAR_TOP, can return here.
		if(v == back_tab){
			finish();
		}
		else if(v == continue_btn){
			Intent main_intent = new Intent(PurchaseScreen.this,PurchaseData.class);
			startActivity(main_intent);
		}
	}
}

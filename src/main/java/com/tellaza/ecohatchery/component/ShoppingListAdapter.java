/*
 * Builds the editable shopping-list rows and handles their actions: deleting a bulb, opening its
 * details screen, and changing its quantity. Every action that changes the database opens a
 * DBAdapter, works through a ShoppingList wrapper over its SQLiteDatabase and closes it. It then
 * casts the Context to ListListener and calls updateToList so that the host reloads. The quantity
 * popup is kept in the dialog field so that nested confirmation handlers can close it. The number
 * entered is kept in editBulbQuantity so that the reduction helper can store it.
 */
package com.tellaza.ecohatchery.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.BulbDetailsScreen;
import com.tellaza.ecohatchery.R;
import com.tellaza.ecohatchery.databasemanager.DBAdapter;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.databasemanager.ShoppingListDataSet;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.util.ArrayList;

public class ShoppingListAdapter extends BaseAdapter implements View.OnClickListener { 
	private Context context; 
	private ArrayList<ShoppingListView> shoppingListView; 
	private int rowResID;
	/**
	 * The quantity popup shown most recently. Both buttons of the zero-quantity confirmation
	 * dismiss it as well as their own dialog.
	 */
	private Dialog dialog;
	/**
	 * The last number entered in the quantity popup. getBulbReductionData reads it again after the
	 * OK handler has set it.
	 */
	private int editBulbQuantity;

	public ShoppingListAdapter(Context context, int rowResID, ArrayList<ShoppingListView> shoppingListRows) { 
		this.context = context; 
		this.rowResID = rowResID; 
		this.shoppingListView = shoppingListRows; 
	} 

	/** Return the size of the list view*/ 
	@Override
	public int getCount() { 
		return shoppingListView.size(); 
	} 

	/** Return the list view at the specified position */ 
	@Override
	public Object getItem(int pos) { 
		return shoppingListView.get(pos); 
	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent) { 
		// A row view passed in as inView is reused, and only a null one causes inflation.
		// Listeners are bound again on every call so that they point at the item at this position.
		View v = inView; 
		final ShoppingListView shopListView = shoppingListView.get(pos);
		TextView sho_bulb_text; 
		TextView sho_description1;
		TextView sho_est_price; 
		TextView sho_saving;
		ImageButton delete_btn;
		ImageButton sho_info_btn;
		View  llDelete;
		View llBulbDetails;
		View llQuantity;

		if (inView == null){ 
			LayoutInflater inflate = LayoutInflater.from(context);
			v = inflate.inflate(rowResID, parent, false);
		}
		sho_bulb_text = (TextView) v.findViewById(R.id.sho_bulb_text); 
		sho_description1 = (TextView) v.findViewById(R.id.sho_description1);
		sho_est_price = (TextView) v.findViewById(R.id.sho_est_price); 
		sho_saving = (TextView) v.findViewById(R.id.sho_saving);
		delete_btn = (ImageButton) v.findViewById(R.id.sho_trash_can_btn);
		sho_info_btn = (ImageButton) v.findViewById(R.id.sho_info_btn);
		llDelete = v.findViewById(R.id.llDelete);
		llBulbDetails = v.findViewById(R.id.llBulbDetails);
		llQuantity = v.findViewById(R.id.llQuantity);
		
		// The delete area and the trash button lead to the same confirmation. The details area and
		// the info button both open the details screen.
		llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAfterConfirmation(shopListView);
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				deleteAfterConfirmation(shopListView);				
			}
		});
		llBulbDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				showBulbDetails(shopListView.getListId());
			}
		});
		sho_info_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				showBulbDetails(shopListView.getListId());
			}
		});
		llQuantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The quantity is parsed at click time from the item, so the item must hold a
				// whole-number string.
				int actualBulbQuantity = Integer.parseInt(shopListView.getListbulbQuantity());
				String bulbID = shopListView.getListId();
				quantityView(context, actualBulbQuantity,bulbID);

			}
		});
		sho_bulb_text.setText(shopListView.getListbulbQuantity());
		sho_description1.setText(shopListView.getShopDescription3());
		float unitCostVal = Float.parseFloat(shopListView.getListestprice_bulbcost());
		String unitCostStr = "$"+EcoUtil.get2Decimal(unitCostVal);
		sho_est_price.setText(unitCostStr);
		float lifetimesaving = Float.parseFloat(shopListView.getListsaving());
		// getListsaving has already divided the saving by quantity. The value is rounded to cents
		// and then to whole dollars, so 12.67 becomes 13.
		int totalSaving =  Math.round((float) (Math.round(lifetimesaving*100.0)/100.0));
		sho_saving.setText("$"+totalSaving); 
		return v;
	} 

	/** Return the id of list view at the specified position */ 
	@Override
	public long getItemId(int pos) { 
		return pos;
	} 

	@Override
	public void onClick(View v) {

	}

	/**
	 * Starts the details activity and passes the bulb id under the extra key "bulbid".
	 */
	private void showBulbDetails(String bulbID) {
		Intent main_intent = new Intent(context, BulbDetailsScreen.class);
		main_intent.putExtra("bulbid", bulbID);			
		context.startActivity(main_intent);
	}
	private void deleteAfterConfirmation(final ShoppingListView shopListView) {
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(context);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle("Delete Confirmation");
		altDiaBuild.setMessage(R.string.msg_confirm_delete_bulb);
		altDiaBuild.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On YES, removes the stored data for the item's id. The Context must also be a
				// ListListener, because the handler casts it to ask for a reload.
				DBAdapter db = new DBAdapter(context);
				db.open();
				SQLiteDatabase _db = db.getDb(); 
				ShoppingList shoppingLIst = new ShoppingList(_db);
				shoppingLIst.deleteData(shopListView.getListId());
				db.close(); 
				((ListListener)context).updateToList();
				dialog.dismiss();
			}
		});   
		altDiaBuild.setNegativeButton("NO", new DialogInterface.OnClickListener() {     
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();         
			}
		});    
		altDiaBuild.show();    
	} 
	/**
	 * Quantity popup. 0 asks to delete every row for bulbID. A lower value trims rows. A higher
	 * value adds the difference to an existing row or creates a new one.
	 */
	public void quantityView(Context context2, final int actualBulbQuantity, final String bulbID) {

		// context2 is not used; the adapter's own context inflates the view and builds the dialog.
		final LayoutInflater enterBulbView = LayoutInflater.from(context);
		View view = enterBulbView.inflate(R.layout.enterbulb_popup, null);
		AlertDialog.Builder altdilog = new AlertDialog.Builder(context);
		altdilog.setIcon(R.drawable.icon);
		altdilog.setTitle("Bulb Quantity");
		final EditText enterNumberField;
		enterNumberField =(EditText) view.findViewById(R.id.quantity_input);
		enterNumberField.setText(actualBulbQuantity+"");
		altdilog.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface deleteDialog, int whichButton) {
				String editQuantity = enterNumberField.getText().toString();
				// Empty input only closes the popup.
				if(editQuantity.length()>0) {
					editBulbQuantity = Integer.parseInt(editQuantity);
					// Zero opens a second confirmation instead of deleting at once.
					if(editBulbQuantity == 0) {
						AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(context);
						altDiaBuild.setIcon(R.drawable.icon);
						altDiaBuild.setTitle("Delete Confirmation");
						altDiaBuild.setMessage(R.string.msg_confirm_delete_bulb);
						altDiaBuild.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface deleteDialog, int which) {
								DBAdapter db = new DBAdapter(context);
								db.open();
								SQLiteDatabase _db = db.getDb(); 
								ShoppingList shoppingListDB = new ShoppingList(_db);
								Cursor cursor = shoppingListDB.getDataInfo(bulbID);
								shoppingListDB.deleteData(bulbID);
								((ListListener)context).updateToList();
								cursor.close();
								db.close(); 
								deleteDialog.dismiss();
								dialog.dismiss();
							}
						});   
						altDiaBuild.setNegativeButton("NO", new DialogInterface.OnClickListener() {     
							public void onClick(DialogInterface deleteDialog, int which) {
								deleteDialog.dismiss();  
								dialog.dismiss();
							}
						});    
						altDiaBuild.show();    
					}
					else if(actualBulbQuantity >= editBulbQuantity) {
						int totalBulbDecreaseValue = actualBulbQuantity - editBulbQuantity;
						getBulbReductionData(totalBulbDecreaseValue, bulbID);
					}
					else if(actualBulbQuantity < editBulbQuantity) {
						DBAdapter db = new DBAdapter(context);
						db.open();
						SQLiteDatabase _db = db.getDb(); 
						ShoppingList shoppingListDB = new ShoppingList(_db);
						// The columns are read at once, with no move call. Columns 10 to 13 are
						// copied into the changed row or the new row.
						Cursor cursor = shoppingListDB.getDescDataInfo(bulbID);
						float fsaving = cursor.getFloat(11);
						float fannualSaving = cursor.getFloat(12);
						float fannualCo2 = cursor.getFloat(13);
						// An empty column 8 updates the row in place by its row number in column
						// 14 and adds the increase to its column-7 quantity. For example, if the
						// row holds 2, the shown total is 5 and 8 is entered, the row becomes 2 +
						// 3 = 5.
						if(cursor.getString(8).equalsIgnoreCase("")) {

							int updateRowNo = cursor.getInt(14);
							int temp = editBulbQuantity - actualBulbQuantity;
							int updateQty = cursor.getInt(7)+ temp;
							shoppingListDB.updateRow(bulbID, "", "", "", "", 0, 0, updateQty, "", 1000, cursor.getFloat(10), fsaving, fannualSaving, fannualCo2, updateRowNo);
							new ShoppingListDataSet().setShopBulbQuantity(editBulbQuantity);
							((ListListener)context).updateToList();
							cursor.close();
							db.close();
						}

						else {
							// Otherwise a new row is created holding only the increase, so going
							// from 5 to 8 adds a row with 3.
							int newAddedQty = editBulbQuantity - actualBulbQuantity;
							shoppingListDB.createRow(bulbID, "", "",  "", "", 0f, 0f, newAddedQty, "", 1000f, cursor.getFloat(10), fsaving, fannualSaving, fannualCo2);
							new ShoppingListDataSet().setShopBulbQuantity(editBulbQuantity);
							((ListListener)context).updateToList();
							cursor.close();
							db.close();
						}
						dialog.dismiss();
					}
				}
				else
					dialog.dismiss();

			}

			// Walks the rows in the order getDescDataInfo returns them. It queues whole rows for
			// deletion, and at most one row for a partial trim, until the reduction is used up.
			// Deletes and updates are applied only after the walk. For example, with rows of 2, 3
			// and 4 and a reduction of 4, the row of 2 is deleted leaving 2 to remove, the row of
			// 3 is trimmed to 1, and the loop stops.
			private void getBulbReductionData(
					int totalBulbDecreaseValue,
					String bulbID) {
				int b;
				ArrayList<Integer> arrayDelete = new ArrayList<Integer>();
				ArrayList<Integer> arrayUpdate = new ArrayList<Integer>();
				ArrayList<Integer> arrayUpadateQuantity = new ArrayList<Integer>();
				int i = 0,reductionValue = totalBulbDecreaseValue;
				DBAdapter db = new DBAdapter(context);
				db.open();
				SQLiteDatabase _db = db.getDb(); 
				ShoppingList shoppingListDB = new ShoppingList(_db);
				Cursor cursor = shoppingListDB.getDescDataInfo(bulbID);
				// Walk the rows, deleting whole rows or trimming one until the reduction is used up
				if(reductionValue != 0) {
					do {
						int individualRowBulbQty = cursor.getInt(7);
						if(individualRowBulbQty > reductionValue) {
							b = individualRowBulbQty-reductionValue;
							reductionValue=0;
							arrayUpdate.add(cursor.getInt(14));
							arrayUpadateQuantity.add(b);
						}
						else if(individualRowBulbQty < reductionValue) {
							reductionValue = reductionValue - individualRowBulbQty;
							arrayDelete.add(cursor.getInt(14));
						}
						else if(individualRowBulbQty == reductionValue) {
							b = individualRowBulbQty-reductionValue;
							reductionValue = b;
							arrayDelete.add(cursor.getInt(14));
						}

						cursor.moveToNext();
					}while(reductionValue >0);
				}
				// Rows are addressed by their row numbers from column 14. The two update lists are
				// filled together, so index i pairs a new quantity with its row.
				for(i=0; i<arrayDelete.size(); i++)
					shoppingListDB.deleteRowData(arrayDelete.get(i));
				for(i=0; i<arrayUpadateQuantity.size(); i++)
					shoppingListDB.updateQtydata(arrayUpadateQuantity.get(i),arrayUpdate.get(i));
				new ShoppingListDataSet().setShopBulbQuantity(editBulbQuantity);
				((ListListener)context).updateToList();
				cursor.close();
				db.close();
			}
		});
		altdilog.setNegativeButton(" CANCEL ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

			}
		});
		altdilog.setView(view);
		// The popup is stored in dialog before it is shown so that later handlers can close it.
		dialog = altdilog.create();
		dialog.show();

	} 
}

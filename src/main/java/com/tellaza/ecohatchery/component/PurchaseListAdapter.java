/*
 * Supplies rows of ShoppingListView items to a list on the purchase screen or the shipping screen.
 * On the shipping screen, a row uses a discount layout when the GlobalDataStore.discountDataArray
 * entry at the same index has a non-zero discount. That layout shows the per-unit discount, the
 * quantity and the total discount. All other rows use the layout id given to the constructor.
 * Every row shows a description, the unit cost, and the unit cost times quantity, formatted to two
 * decimals through EcoUtil.
 */
package com.tellaza.ecohatchery.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellaza.ecohatchery.GlobalDataStore;
import com.tellaza.ecohatchery.R;
import com.tellaza.ecohatchery.util.EcoUtil;

import java.util.ArrayList;

public class PurchaseListAdapter extends BaseAdapter { 
	private Context context; 
	private ArrayList<ShoppingListView> shoppingListView; 
	private int rowResID;
	boolean isShippingScreen; // To differentiate between shipping and purchase screen	
	public PurchaseListAdapter(Context context, int rowResID, ArrayList<ShoppingListView> shoppingListRows, boolean isShipping) { 
		this.context = context; 
		this.rowResID = rowResID; 
		this.shoppingListView = shoppingListRows;
		this.isShippingScreen = isShipping;
	} 

	/** Return the size of the list view*/ 
	public int getCount() { 
		return shoppingListView.size(); 
	} 

	/** Return the list view at the specified position */ 
	public Object getItem(int pos) { 
		return shoppingListView.get(pos); 
	} 

	/** Items have no stable id; always returns 0 */ 
	public long getItemId(int pos) { 
		return 0;
	} 

	/**
	 * A new row view is inflated on every call and inView is never reused. The discount layout is
	 * inflated with a null parent, while the plain layout gets the list as its parent without
	 * being attached to it.
	 */
	public View getView(int pos, View inView, ViewGroup parent) {
		ShoppingListView shopListView = shoppingListView.get(pos);
		float discount = 0;
		// Discounts are matched to rows by position. The size check means rows past the end of a
		// shorter discount list get no discount.
		if(isShippingScreen && GlobalDataStore.discountDataArray != null && GlobalDataStore.discountDataArray.size() > pos) {
			discount = Float.parseFloat(GlobalDataStore.discountDataArray.get(pos).getDiscount());
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v;
		if(discount != 0) {
			v = inflater.inflate(R.layout.purchaselistwithdiscount, null);
			TextView discount_unit;
			TextView discount_qty;
			TextView discount_total;
			
			discount_unit = (TextView) v.findViewById(R.id.discount_cost);
			discount_qty = (TextView) v.findViewById(R.id.discount_qty);
			discount_total = (TextView) v.findViewById(R.id.discount_total);

			int qty = Integer.parseInt(GlobalDataStore.discountDataArray.get(pos).getQty());
			// The per-unit discount is the total discount divided by the entry's own quantity,
			// rounded to two places. For example, 5.00 off 3 units gives 1.666…, which is shown as
			// 1.67.
			float unitDiscount = Float.parseFloat(EcoUtil.get2Decimal(discount/qty));
			discount_unit.setText("-$" + EcoUtil.get2Decimal(unitDiscount));
			discount_qty.setText(qty+"");
			discount_total.setText("-$" + EcoUtil.get2Decimal(discount));
		}
		else
			v = inflater.inflate(rowResID, parent, false);
		TextView pur_description1; 
		TextView pur_unit_cost;
		TextView pur_qty; 
		TextView pur_total;

		// Both layouts must contain these four ids, because they are filled the same way whichever
		// layout was inflated.
		pur_description1 = (TextView) v.findViewById(R.id.pur_description1); 
		pur_unit_cost = (TextView) v.findViewById(R.id.pur_est_price);
		pur_qty = (TextView) v.findViewById(R.id.pur_bulb_text); 
		pur_total = (TextView) v.findViewById(R.id.pur_total);
		pur_description1.setText(shopListView.getShopDescription2());
		String bulbUnitCost = EcoUtil.get2Decimal(Float.parseFloat(shopListView.getListestprice_bulbcost()));
		pur_unit_cost.setText("$"+bulbUnitCost);
		pur_qty.setText(shopListView.getListbulbQuantity()); 
		int qtyVal = Integer.parseInt(shopListView.getListbulbQuantity());
		// The total is unit cost times quantity, rounded to cents before formatting. For example,
		// 2.49 × 3 gives 7.47.
		float unitcost = Float.parseFloat(shopListView.getListestprice_bulbcost())*qtyVal;
		float unitCostVal = (float) (Math.round(unitcost*100.0)/100.0);
		String srtUnitCost = EcoUtil.get2Decimal(unitCostVal);
		pur_total.setText("$"+srtUnitCost);
		return v;
	} 
}

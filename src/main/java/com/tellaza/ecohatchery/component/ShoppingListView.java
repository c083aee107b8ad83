/*
 * Holds one shopping-list record, read from a string map by fixed keys, and builds the labels that
 * the adapters show. All values stay as strings; callers parse the numeric ones, and getListsaving
 * parses its own. The description getters build labels of growing length. Two of them add the
 * brand or the base type, plus an ENERGY STAR suffix when the flag equals "yes" in any letter
 * case.
 */
package com.tellaza.ecohatchery.component;

import android.content.Context;

import java.util.HashMap;

public class ShoppingListView {
	private String id;
	private String bulbQuantity; 
	private String  type;
	private String  wat;
	private String  bulbStyle;
	private String  baseType;
	private String  estprice_bulbcost;
	private String  saving;
	private String brand;
	private String isEnergyStar;

	/**
	 * The Context is not used. A missing "watts" key becomes the text "null" through string
	 * concatenation, while other missing keys stay null.
	 */
	public ShoppingListView(Context context, HashMap<String, String> record)  { 
		this.id = record.get("id");
		this.bulbQuantity = record.get("bulb");
		this.type = record.get("type");
		this.wat = record.get("watts")+"";
		this.bulbStyle = record.get("bulb_style");
		this.baseType = record.get("base_type");
		this.estprice_bulbcost = record.get("est_price");
		this.saving = record.get("saving");
		this.brand = record.get("spec_brand");
		this.isEnergyStar = record.get("isEnergyStar");
		
	} 

	public String getListId() {
		return id;
	}
	public String getListbulbQuantity() {
		return bulbQuantity;
	}
	public String getListwat() {
		return wat;
	}
	public String getListbulbStyle() {
		return bulbStyle;
	}
	public String getListbaseType() {
		return baseType;
	}
	public String getListestprice_bulbcost() {
		return estprice_bulbcost;
	}

	public String getListsaving() {
		// Gives the saving per bulb; a saving of "30" with a quantity of "4" gives "7.5". Both
		// values must parse as numbers.
		return Float.toString(Float.parseFloat(saving)/Float.parseFloat(bulbQuantity));
	}
	public String getShopDescription1() {
		String desStr = wat + "W " + type + " " + bulbStyle;
		return desStr;
	}
	public String getShopDescription2() {
		String desStr = brand + " " + wat + "W " + type + " " + bulbStyle + " " + baseType + " Base";
		if (isEnergyStar.equalsIgnoreCase("yes")) {
			desStr += " ENERGY STAR"; 
		}

		return desStr;
	}
	public String getShopDescription3() {
		String desStr = wat + "W " + type + " " + bulbStyle + " " + baseType + " Base";
		if (isEnergyStar.equalsIgnoreCase("yes")) {
			desStr += " ENERGY STAR"; 
		}
		return desStr;
	}
	
}

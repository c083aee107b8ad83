/*
 * Scales a per-bulb figure by the bulb count and returns a whole number. Cost and energy are
 * truncated, while lifetime and CO2 savings are rounded.
 */
package com.tellaza.ecohatchery;

public class ShoppinglistDataCalculation {
	
	public int getTotalBulbCost(float no_of_bulbs, float reco_price ) {
		float value;
		value = no_of_bulbs * reco_price;
		// Cutting to two decimals and then casting truncates. For example, 3 bulbs at 2.99 gives
		// about 8.97, and the method returns 8.
		int temp = (int) (value * 100);
		value =  (float)temp / 100;
		return (int) value;
	}
	
	public int getshopLifetimeSavings(float no_of_bulbs, float unitSaving) {
		float value;
		value = no_of_bulbs * unitSaving;
		int temp = (int) (value * 100);
		// Here Math.round is applied after the two-decimal cut, so the same 8.97 returns 9.
		value = (float) Math.round((float) temp / 100);
		return (int) value;
	}
	
	public int getshopEnergySavings(float no_of_bulbs, float unitEnergySaving) {
		float value;
		value = no_of_bulbs * unitEnergySaving;
		int temp = (int) (value * 100);
		value =  (float)temp / 100;
		return (int) value;
	}
	
	public int getshopco2Savings(float no_of_bulbs, float unitCO2Saving ) {
		float value;
		value = no_of_bulbs * unitCO2Saving;
		int temp = (int) (value * 100);
		value = (float) Math.round((float) temp / 100);
		return (int) value;
	}
	
}

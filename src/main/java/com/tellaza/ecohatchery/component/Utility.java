package com.tellaza.ecohatchery.component;

import com.tellaza.ecohatchery.GlobalDataStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Scales a layout value measured against deviceWidth/deviceHeight to CURRENT_DEVICE_WIDTH/HEIGHT.
 */
public class Utility {

	public static int getTopBottomMargine(int currentTopBotMargine) {
		
		int tbMargine; 
				
		// Multiplies before dividing, so truncation happens once. For example, 1280 × 20 / 800
		// gives 32. The product must fit in an int, and a zero divisor throws.
		tbMargine = GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentTopBotMargine/GlobalDataStore.deviceHeight;
		return tbMargine;
	}
	
	public static int getLeftRightMargine(int currentLeftRightMargine) {
		
		int lrMargine; 
				
		lrMargine = GlobalDataStore.CURRENT_DEVICE_WIDTH * currentLeftRightMargine/GlobalDataStore.deviceWidth;
		return lrMargine;
	}
	
	public static int setComponentHeight(int currentHeight) {
		
		int height; 
				
		height = GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentHeight/GlobalDataStore.deviceHeight;
		return height;
	}
	
	public static int setComponentWidth(int currentWidth) {
		
		int width; 
				
		width = GlobalDataStore.CURRENT_DEVICE_WIDTH * currentWidth/GlobalDataStore.deviceWidth;
		return width;
	}
	
	public static int setComponentXCoOrdinate(int XVal) {
		
		int XValue; 
				
		XValue = GlobalDataStore.CURRENT_DEVICE_WIDTH * XVal/GlobalDataStore.deviceWidth;
		return XValue;
	}
	
	public static int setComponentYCoOrdinate(int YVal) {
		
		int YValue; 
				
		YValue = GlobalDataStore.CURRENT_DEVICE_HEIGHT * YVal/GlobalDataStore.deviceHeight;
		return YValue;
	}
	
	public static Float getFloatTopBottomMargine(Float currentTopBotMargine) {
		
		Float tbMargine; 
				
		// Float versions keep the fraction. A null argument fails on unboxing, and a zero divisor
		// gives Infinity or NaN.
		tbMargine = GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentTopBotMargine/GlobalDataStore.deviceHeight;
		return tbMargine;
	}
	
	public static Float getFloatLeftRightMargine(Float currentLeftRightMargine) {
		
		Float lrMargine; 
				
		lrMargine = GlobalDataStore.CURRENT_DEVICE_WIDTH * currentLeftRightMargine/GlobalDataStore.deviceWidth;
		return lrMargine;
	}
	
	public static Float setFloatComponentHeight(Float currentHeight) {
		
		Float height; 
				
		height = GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentHeight/GlobalDataStore.deviceHeight;
		return height;
	}
	
	public static Float setFloatComponentWidth(Float currentWidth) {
		
		Float width; 
				
		width = GlobalDataStore.CURRENT_DEVICE_WIDTH * currentWidth/GlobalDataStore.deviceWidth;
		return width;
	}
	
	public static Float setFloatComponentXCoOrdinate(Float XVal) {
		
		Float XValue; 
				
		XValue = GlobalDataStore.CURRENT_DEVICE_WIDTH * XVal/GlobalDataStore.deviceWidth;
		return XValue;
	}
	
	public static Float setFloatComponentYCoOrdinate(Float YVal) {
		
		Float YValue; 
				
		YValue = GlobalDataStore.CURRENT_DEVICE_HEIGHT * YVal/GlobalDataStore.deviceHeight;
		return YValue;
	}
	

	/**
	 * Returns the current date in "yyyy-MM-dd'T'HH:mm:ss.00" format, with the hour of the 24-hour day.
	 * 
	 * @return date - current date
	 * */
	public static String getCurrentDate() {
		StringBuilder endDate = new StringBuilder();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:aa");
		Date date = new Date();
		endDate.append(simpleDateFormat.format(date));
		// Drops the 3-character ":AM"/":PM" tail before appending ".00". For example,
		// "…T15:15:42:PM" becomes "…T15:15:42.00". The hour is already 24-hour, so nothing is lost.
		endDate.delete(endDate.length() - 3, endDate.length());
		endDate.append(".00");
		return endDate.toString();
	}
	
}

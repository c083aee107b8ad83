/*
 * Scales layout sizes and positions from one screen size to another, and formats the current time.
 * Each scaling method multiplies by a CURRENT_DEVICE_ dimension from GlobalDataStore and divides
 * by the matching deviceHeight or deviceWidth. Vertical values use height and horizontal values
 * use width. The int versions multiply before dividing, so the result is truncated only once. The
 * Float versions compute in float.
 */
package com.tellaza.ecohatchery.component;

import com.tellaza.ecohatchery.GlobalDataStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

	/**
	 * For example, a CURRENT_DEVICE_HEIGHT of 800, a deviceHeight of 480 and a margin of 31 give
	 * 24800 / 480 = 51.67, truncated to 51. The product must fit in an int, and a deviceHeight of
	 * zero throws ArithmeticException.
	 */
	public static int getTopBottomMargine(int currentTopBotMargine) {
		
		return GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentTopBotMargine/GlobalDataStore.deviceHeight;
	}
	
	public static int getLeftRightMargine(int currentLeftRightMargine) {
		
		return GlobalDataStore.CURRENT_DEVICE_WIDTH * currentLeftRightMargine/GlobalDataStore.deviceWidth;
	}
	
	public static int setComponentHeight(int currentHeight) {
		
		return GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentHeight/GlobalDataStore.deviceHeight;
	}
	
	public static int setComponentWidth(int currentWidth) {
		
		return GlobalDataStore.CURRENT_DEVICE_WIDTH * currentWidth/GlobalDataStore.deviceWidth;
	}
	
	public static int setComponentXCoOrdinate(int XVal) {
		
		return GlobalDataStore.CURRENT_DEVICE_WIDTH * XVal/GlobalDataStore.deviceWidth;
	}
	
	public static int setComponentYCoOrdinate(int YVal) {
		
		return GlobalDataStore.CURRENT_DEVICE_HEIGHT * YVal/GlobalDataStore.deviceHeight;
	}
	
	/**
	 * The Float argument is unboxed, so a null argument throws. The division is done in float, so
	 * nothing is truncated, and a zero device dimension gives infinity or NaN instead of throwing.
	 */
	public static Float getFloatTopBottomMargine(Float currentTopBotMargine) {
		
		return GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentTopBotMargine/GlobalDataStore.deviceHeight;
	}
	
	public static Float getFloatLeftRightMargine(Float currentLeftRightMargine) {
		
		return GlobalDataStore.CURRENT_DEVICE_WIDTH * currentLeftRightMargine/GlobalDataStore.deviceWidth;
	}
	
	public static Float setFloatComponentHeight(Float currentHeight) {
		
		return GlobalDataStore.CURRENT_DEVICE_HEIGHT * currentHeight/GlobalDataStore.deviceHeight;
	}
	
	public static Float setFloatComponentWidth(Float currentWidth) {
		
		return GlobalDataStore.CURRENT_DEVICE_WIDTH * currentWidth/GlobalDataStore.deviceWidth;
	}
	
	public static Float setFloatComponentXCoOrdinate(Float XVal) {
		
		return GlobalDataStore.CURRENT_DEVICE_WIDTH * XVal/GlobalDataStore.deviceWidth;
	}
	
	public static Float setFloatComponentYCoOrdinate(Float YVal) {
		
		return GlobalDataStore.CURRENT_DEVICE_HEIGHT * YVal/GlobalDataStore.deviceHeight;
	}
	

	/**
	 * Returns the current date in "yyyy-MM-dd'T'HH:mm:ss.00" format, with the hour of the 24-hour day.
	 * 
	 * @return date - current date
	 * */
	public static String getCurrentDate() {
		StringBuilder endDate = new StringBuilder();
		// The delete below assumes that the text after the seconds, meaning the colon plus the
		// AM/PM marker, is exactly three characters long.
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

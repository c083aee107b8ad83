/*
 * Holds fixed values as static fields: key strings, intent extra names, integer screen ids and
 * result codes, event label strings, and a few configuration values. No logic runs here except for
 * APP_USAGE_URL, which reads a system property once, when the class is first initialized.
 */
package com.tellaza.ecohatchery.util;

/**
 * Class which contains all the application specific static variables
 */
public class EcoConstants {

	/**
	 * Key strings for banner and promotion values. The four link keys differ only in their last
	 * digit, 1 to 4.
	 */
	public static final String PREF_INFO_IMGURL = "info_image_url";
	public static final String PREF_BANNER_IMGURL = "banner_image_url";
	public static final String PREF_PROMO_CODE = "promo_code";
	public static final String PREF_NO_BUY_NOW = "no_buy_now";
	public static final String PREF_INFO_LINK_1 = "info_link1";
	public static final String PREF_INFO_LINK_2 = "info_link2";
	public static final String PREF_INFO_LINK_3 = "info_link3";
	public static final String PREF_INFO_LINK_4 = "info_link4";

	/**
	 * Key strings for the user's zip code, electricity cost per kWh, CO2 pounds per kWh, email and
	 * last location.
	 */
	public static final String PREF_ZIP_CODE = "zipcode";
	public static final String PREF_ELE_COST_KWH = "kwh";
	public static final String PREF_CO2_LBKWH = "lbkwh";
	public static final String PREF_EMAIL_ID = "emailid";
	public static final String PREF_LAST_LOCATION = "location";

	/**
	 * Key strings for flags and stored dates. The three fb_ keys name a bulb count total, annual
	 * savings and CO2 savings.
	 */
	public static final String PREF_FIRST_TIME = "firsttime";
	public static final String PREF_DATE_BULBDETAILS = "datebdetails";
	public static final String PREF_DATE_LBULT = "datelbult";
	public static final String PREF_EMAIL_UPDATES = "emailupdates";
	public static final String PREF_CO2_SHARE = "co2share";
	public static final String PREF_TERMS_ACCEPTED = "termsaccepted";
	public static final String PREF_PRELOADED_LKUP = "preloaded";
	public static final String PREF_FB_TOTAL_NOOF_BULBS = "fb_total_no_bulbs";
	public static final String PREF_FB_ANNUAL_SAVINGS = "fb_annaulsaving";
	public static final String PREF_FB_CO2_SAVINGS = "fb_co2saving";

	/**
	 * CSV_LBULT holds replacement.csv and CSV_REPLACE holds bulbdetail.csv, so go by the value,
	 * not the name, to tell which file a caller opens.
	 */
	public static final String CSV_LBULT = "replacement.csv";
	public static final String CSV_REPLACE = "bulbdetail.csv";
	/**
	 * Each intent extra name is a plain key string and must match exactly. Some use camelCase
	 * (totalSaving) and use_avg_cost uses underscores.
	 */
	public static final String INTENT_EXTRA_SCREEN_ID = "screenid";
	public static final String INTENT_EXTRA_BK_SCRN_ID = "bkscreenid";
	public static final String INTENT_EXTRA_APP_EXIT = "appexit";
	public static final String INTENT_EXTRA_BULB_ID = "bulbid";
	public static final String INTENT_EXTRA_TOT_SAVING = "totalSaving";
	public static final String INTENT_EXTRA_BULB_COST = "totalBulbCost";
	public static final String INTENT_EXTRA_CO2_SAVING = "annualCo2Reduce";
	public static final String INTENT_EXTRA_ANN_SAVING = "annualEnergySaving";
	public static final String INTENT_EXTRA_AVG_COST = "use_avg_cost";
	public static final String INTENT_EXTRA_COMMENTS = "comments";

	/*
	 * Screen Ids
	 */
	public static final int MAIN_INFO = 0;
	/**
	 * Screen ids 0 to 14 rise in steps of one from MAIN_INFO. MAIN_SETTINGS jumps to 23, so a loop
	 * over 0..14 never reaches it.
	 */
	public static final int ZIP_CODE_INFO = 1;
	public static final int ELECTRICITY_INFO = 2;
	public static final int SELECT_FIXTURE = 3;
	public static final int BULB_STYLE = 4;
	public static final int BASE_TYPE = 5;
	public static final int SELECT_FEATURES = 6;
	public static final int INPUT_WATTS = 7;
	public static final int INPUT_BULB_USAGE = 8;
	public static final int INPUT_QUANTITY = 9;
	public static final int INPUT_LOCATION = 10;
	public static final int INPUT_SUMMARY = 11;
	public static final int RECOM_BULB = 12;
	public static final int SHOPPING_CART = 13;
	public static final int NO_RECOM_BULB = 14;
	public static final int MAIN_SETTINGS = 23;

	/**
	 * These codes lie outside the screen-id values. 2207 and 2208 form a pair, while 50 and 26
	 * stand alone, and none of them equals a screen id above.
	 */
	public static final int DEVICE_EXIST_SUCCESS = 2207;
	public static final int DEVICE_EXIST_FAIL = 2208;
	public static final int TERMS_N_CONDITIONS = 50;
	public static final int CREDIT_CARD_ERR = 26;

	public static final String APP_USAGE_CODE = "APP_USAGE_CODE";
	/**
	 * This field is not final. It is read once from the ecohatchery.usage.url system property at
	 * class initialization, and the default is used when that property is unset, so later changes
	 * to the property are not seen.
	 */
	public static String APP_USAGE_URL = System.getProperty("ecohatchery.usage.url", "http://app-usage.example/service/index.php?action=app_usuage");
	/**
	 * These three key and value strings are not final. PACKAGE_NAME_VALUE equals the package
	 * prefix of the classes shown here.
	 */
	public static String ANDROID_ID = "Device_Id";
	public static String PACKAGE_NAME_KEY = "App_Pckg_Name";
	public static String PACKAGE_NAME_VALUE = "com.tellaza.ecohatchery";

	/*
	 * FB Permission
	 */
	public static final String[] PERMISSIONS = { "publish_stream",
			"read_stream", "offline_access" };

	public static final String DB_PRELOAD_DATE = "20120313000000";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Event label strings. The purchase-flow steps share the "Purchase - " prefix, while the other
	 * labels have no common prefix.
	 */
	public static final String FlurryEvent_Contact = "Purchase - Contact details";
	public static final String FlurryEvent_BillAddr = "Purchase - Billing Address";
	public static final String FlurryEvent_ShipAddr = "Purchase - Shipping Address";
	public static final String FlurryEvent_ShipCost = "Purchase - Shipping cost";
	public static final String FlurryEvent_CreditCard = "Purchase - Credit Card Details";
	public static final String FlurryEvent_OrderConfirm = "Purchase - Order confirmation";
	public static final String FlurryEvent_AddBulb = "Add Bulb to cart";
	public static final String FlurryEvent_ViewCart = "View Shopping Cart";
	public static final String FlurryEvent_FBPost = "Facebook Post";
	public static final String FlurryEvent_AppLaunch = "App Launch";
	public static final String FlurryEvent_AppExit = "App Exit";
	public static final String FlurryEvent_NoRecoBulb = "No Recommended Bulb";
	public static final String FlurryEvent_InfoPromo = "Info - Promo";
	public static final String FlurryEvent_BannerPromo = "Banner - Promo";
	public static final String FlurryEvent_OrderFailure = "Purchase - Order failure";
	public static final String FlurryEvent_BuyOnline = "Buy Online";

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

}

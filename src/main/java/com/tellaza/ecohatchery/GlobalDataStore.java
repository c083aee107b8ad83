/*
 * Keeps process-wide static state shared by the app's screens: device size, the user's postal code
 * and cost, flags for several readers and parsers, and the data set objects that screens read and
 * write. For example, summeryDataSet collects the fixture choice and daily usage hours entered on
 * separate screens. Every field is public, static and mutable with no locking, and its values last
 * only as long as the process.
 */
package com.tellaza.ecohatchery;

import com.tellaza.ecohatchery.databasemanager.BannerDataSet;
import com.tellaza.ecohatchery.databasemanager.CreditCardDetailDataSet;
import com.tellaza.ecohatchery.databasemanager.DiscountDataSet;
import com.tellaza.ecohatchery.databasemanager.PurchaseDataset;
import com.tellaza.ecohatchery.databasemanager.ShippingSummaryDataset;
import com.tellaza.ecohatchery.databasemanager.SummaryDataset;

import java.util.ArrayList;

/**
 * This class used to store global variable.
 */
public class GlobalDataStore {
	
        /* Device Height and Width */
        public static int CURRENT_DEVICE_HEIGHT;
        /**
         * Unlike the two size fields below, these start at 0 until assigned.
         */
        public static int CURRENT_DEVICE_WIDTH;
        
        /**
         * Fixed starting size of 480 by 320, used until code assigns other values.
         */
        public static int deviceHeight = 480;
        public static int deviceWidth = 320;
                
        public static boolean lbultFilereader = false;
        /**
         * Starts as an empty string rather than null, while cost and discountRcode start null.
         */
        public static String postalCode="";
        public static String cost;
        
        public static boolean replacementFileReader=false;        
                        
        public static String discountRcode;
	    /**
	     * A fixed path to this package's databases directory under the app data folder.
	     */
	    public static String DB_PATH="/data/data/com.tellaza.ecohatchery/databases/";	
        public static ArrayList<String> zipcodeDataArray=new ArrayList<String>();
        
        /**
         * Created when the class loads, so the null checks on the screens pass unless code sets it
         * to null.
         */
        public static SummaryDataset summeryDataSet = new SummaryDataset();
		public static boolean shoppingListDataReader=false;
        public static PurchaseDataset purchaseDataSet = new PurchaseDataset();
        public static boolean shippingCostParser=false;
        public static ShippingSummaryDataset shipSummaryDS = new ShippingSummaryDataset();
        public static ArrayList<DiscountDataSet> discountDataArray=new ArrayList<DiscountDataSet>();
           public static CreditCardDetailDataSet creditCardDetailDataSet = new CreditCardDetailDataSet();
           public static boolean confirmationParser=false;
           public static boolean bannerDetailsParser=false;
           public static BannerDataSet bannerDataSet = new BannerDataSet();
           public static boolean getDiscountParser=false;
           public static ArrayList<String> confrmMsgDataArray=new ArrayList<String>();
           public static boolean tyrAgainClikStatus=false;
           public static  boolean shippingError = false; 



           /**
            * Default averages kept as strings, so readers must parse them before doing any
            * arithmetic.
            */
           public static String avgElectricityCost = "0.113";
           public static String avgCO2SavingLbKwh = "1.329";
       
           public static int NW_CONNECT_TIMEOUT = 60000; //1min in ms.
           public static int NW_READ_TIMEOUT = 30000; //30secs in ms.
           
	
}

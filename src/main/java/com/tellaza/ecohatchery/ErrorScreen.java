/*
 * Shows a purchase failure screen, opened by CreditCardInfo when the first confirmation value is
 * not "1000". Cancel returns to ShoppingListScreen and clears the stored purchase data through
 * EcoUtil.clearPurchaseData. Try again sets GlobalDataStore.tyrAgainClikStatus and reopens
 * CreditCardInfo, which refills the card fields from GlobalDataStore. The back, home and question
 * tabs finish the screen, go home, or show the CREDIT_CARD_ERR info. Both cancel and try again
 * finish this screen after starting the next one.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

public class ErrorScreen extends Activity implements View.OnClickListener {

    private ImageButton error_cancel;

    private ImageButton error_try;

    private ImageButton back_tab;

    private ImageButton question_tab;

    private ImageButton home_tab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Set the layout for the screen */
        setContentView(R.layout.errorscreen);

        /* Initialize views */
        TextView tv=(TextView)findViewById(R.id.title_textview);
        tv.setText(R.string.title_purchase);
        
        error_cancel = (ImageButton) findViewById(R.id.error_cancel);
        error_try = (ImageButton) findViewById(R.id.error_try);
        back_tab = (ImageButton) findViewById(R.id.back_tab);
        question_tab = (ImageButton) findViewById(R.id.question_tab);
        home_tab = (ImageButton) findViewById(R.id.home_tab);

        error_cancel.setOnClickListener(this);
        error_try.setOnClickListener(this);
        home_tab.setOnClickListener(this);
        back_tab.setOnClickListener(this);
        question_tab.setOnClickListener(this);
     
        // Logs a Flurry event each time the failure screen is created.
        FlurryAgent.onEvent("Purchase - Order failure");
    }

    @Override
    protected void onPause() {
        super.onPause();

        /* Release background bitmap and images */
        EcoUtil.releaseBgMemory(this);
        // All five image buttons are released on every pause, not only when the screen is closing.
        EcoUtil.releaseImgBtnMemory(error_cancel);
        EcoUtil.releaseImgBtnMemory(error_try);
        EcoUtil.releaseImgBtnMemory(back_tab);
        EcoUtil.releaseImgBtnMemory(question_tab);
        EcoUtil.releaseImgBtnMemory(home_tab);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        if (v == back_tab) {
            /* Handle back navigation, finish the activity */
            finish();
        } else if (v == question_tab) {
            /* Show the info screen */
            EcoUtil.showInfo(this, EcoConstants.CREDIT_CARD_ERR);
        } else if (v == home_tab) {
            /* Home navigation */
            EcoUtil.handleHomeTab(this, this);
        } else if (v == error_cancel) {
            
            /* Handle cancel request */
            
            /* Navigate to shopping list screen */
            Intent main_intent = new Intent(this, ShoppingListScreen.class);
            // ShoppingListScreen is started before this screen finishes and before the purchase
            // data is cleared.
            startActivity(main_intent);
            
            /* Finish the current activity */
            finish();
            
            /* Clear the purchase data */
            EcoUtil.clearPurchaseData();
                        
        } else if (v == error_try) {

            /* Handle try again request, navigate to credit card info screen */
            
            GlobalDataStore.tyrAgainClikStatus = true;
            // Must be set before CreditCardInfo.onCreate runs, since that is where the flag is
            // read to refill the card and verification numbers.
            Intent main_intent = new Intent(this, CreditCardInfo.class);
            startActivity(main_intent);
            
            /* Finish the current activity */
            finish();
        }
    }
}

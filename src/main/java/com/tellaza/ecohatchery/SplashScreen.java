/*
 * Shows the full-screen splash layout, records the display size in GlobalDataStore, and after
 * SPLASH_DISPLAY_LENGHT milliseconds opens LightBulbFinderScreen. That intent carries "First" set
 * to true and uses FLAG_ACTIVITY_CLEAR_TOP. The splash then finishes, so back does not return to
 * it. The delayed start is posted to a Handler created on the main thread, so it runs on the UI
 * thread. onPause only releases the background memory.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.tellaza.ecohatchery.util.EcoUtil;

public class SplashScreen extends Activity 
{
	
    /**
     * 2000 ms, i.e. two seconds.
     */
    private final long SPLASH_DISPLAY_LENGHT = 2000L;           // Splash screen time

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
              
        // Window features must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
        
		// The real display size goes into CURRENT_DEVICE_*, while deviceHeight and deviceWidth are
		// set to a fixed 480 by 320 whatever the screen is.
		GlobalDataStore.CURRENT_DEVICE_HEIGHT = display.getHeight();
		GlobalDataStore.CURRENT_DEVICE_WIDTH = display.getWidth();
		Log.e("HT"+GlobalDataStore.CURRENT_DEVICE_HEIGHT, "WT"+ GlobalDataStore.CURRENT_DEVICE_WIDTH);
		
		GlobalDataStore.deviceHeight = 480;
		GlobalDataStore.deviceWidth= 320;
		setContentView(R.layout.main);  
        new Handler().postDelayed(new Runnable(){ 
         
            @Override 
            public void run() { 
            	
            	Intent main_intent = new Intent(SplashScreen.this.getBaseContext(), LightBulbFinderScreen.class);
            	main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	main_intent.putExtra("First", true);
            	SplashScreen.this.startActivity(main_intent); 
            	SplashScreen.this.finish();
            }

        }, SPLASH_DISPLAY_LENGHT); //Splash screen waits for 2s
    }
    
    protected void onPause() {
        super.onPause();
        // Release the Memory used by Views.
        EcoUtil.releaseBgMemory(this);
        
    }
}

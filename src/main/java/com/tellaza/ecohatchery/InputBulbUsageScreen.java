/*
 * Asks for daily bulb usage in hours, pre-filled from GlobalDataStore.summeryDataSet. On next, the
 * text must parse as a float in the range above 0 up to 24; a valid value is saved back as a
 * string before leaving, and any other value brings up an error popup. The "bkscreenid" extra
 * picks the destination: INPUT_SUMMARY returns to the summary, while -1 or any other unlisted
 * value goes on to the quantity screen. Back goes to the summary or to the watts screen. The
 * keyboard's done action only hides the keyboard; it does not submit the entry.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

public class InputBulbUsageScreen extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private ImageButton home_tab,back_tab,question_tab;
	private ImageButton next_btn;
	private EditText hrs_edit_text;
	
	/**
	 * Holds the "bkscreenid" extra, or -1 when it is absent; it is passed unchanged to
	 * launchActivity after a valid entry.
	 */
	private int bkScreenID;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_bulb_usage);
		
		hrs_edit_text = ((EditText) findViewById(R.id.hrs_edit_text));
		next_btn = ((ImageButton) findViewById(R.id.next_btn));
		home_tab = ((ImageButton) findViewById(R.id.home_tab));
		
		// Starts empty so the field is blank when there is no data set to read from.
		String hrs="";
		
		if(GlobalDataStore.summeryDataSet!=null)
		{
			hrs=GlobalDataStore.summeryDataSet.getInputUsage();
		}
			
		hrs_edit_text.setText(hrs); //Set hrs to screen
		next_btn.setOnClickListener(this);
		
		// Gives the keyboard a done key, which onEditorAction handles.
		hrs_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
		hrs_edit_text.setOnEditorActionListener(this);
		
		back_tab = ((ImageButton)findViewById(R.id.back_tab));
		question_tab = ((ImageButton)findViewById(R.id.question_tab));
		home_tab.setOnClickListener(this);
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		
		TextView title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_bulbusage);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);
		
		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);		
	
	}

	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(next_btn);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
		EcoUtil.releaseViewMemory(hrs_edit_text);
	}

	public void onClick(View v) {
		if (v == next_btn) {
			Log.e("Selected:", "next_btn");
			
			String tempStr = hrs_edit_text.getText().toString();
			// Empty input is rejected with the same popup as input that is out of range.
			if(tempStr.length() > 0) {
				float tempHrs;
				try {
					// Text that is not a number, such as "abc", becomes -1 and so fails the range
					// check below.
					tempHrs = Float.parseFloat(tempStr);
				} catch (NumberFormatException e) {
					tempHrs = -1; //Not a number: treated as invalid entry
				}
				// Accepts values above 0 up to 24: "0" and "24.5" fail, while "24" and "0.5" pass.
				// "NaN" also fails, because every comparison with NaN is false.
				if(tempHrs > 0 && tempHrs <= 24)
				{
					// Concatenation uses Float.toString, so "8" is stored as "8.0" and "2.5" stays
					// "2.5".
					GlobalDataStore.summeryDataSet.setInputUsage(tempHrs+"");
					launchActivity(bkScreenID);
				} else
					EcoUtil.showPopup(InputBulbUsageScreen.this, R.string.invalid_entry, R.string.err_bulb_usage);
			} else
				EcoUtil.showPopup(InputBulbUsageScreen.this, R.string.invalid_entry, R.string.err_bulb_usage);
		}
		
		else if( v == back_tab )		{
			getBackActivity();
		}
		else if( v == question_tab )		{
			EcoUtil.showInfo(this, EcoConstants.INPUT_BULB_USAGE);
		}		
		else if( v == home_tab )		{
			EcoUtil.handleHomeTab(this, InputBulbUsageScreen.this);
		}
	}
	
	/**
	 * Back returns to the summary when this screen was opened from it, and otherwise goes to the
	 * watts screen.
	 */
	private void getBackActivity() {
	    	if(bkScreenID == EcoConstants.INPUT_SUMMARY)
	    		launchActivity(bkScreenID);
	    	else
	    	    launchActivity(EcoConstants.INPUT_WATTS);	    	
	}
	
	/**
	 * INPUT_WATTS and INPUT_SUMMARY are started with CLEAR_TOP; any other ID, including -1, falls
	 * to InputQuantityScreen with NEW_TASK. This activity then finishes in every case.
	 */
	private void launchActivity(int screenID)
    {
            Intent main_intent = new Intent();
            
            switch(screenID)
            {
                    case EcoConstants.INPUT_WATTS: //go back to input watts screen
                            main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            main_intent.setClass(this, InputWattsScreen.class);                        
                            break;
                    case EcoConstants.INPUT_SUMMARY: //summary screen
                            main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            main_intent.setClass(this, InputSummaryScreen.class);
                            break;    
                    default: //go to qty screen
                            main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            main_intent.setClass(this, InputQuantityScreen.class);                        
                            break;                            
                          
            }
            
            startActivity(main_intent);
            finish();
    }

	/**
	 * Returns true when the event is handled: a done or go action, or an enter key event. Either
	 * one only hides the keyboard, and the user must still press next. The event may be null for
	 * editor actions, hence the null check before reading its key code.
	 */
	public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
		boolean retVal = true;

		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
		} else if (event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
		} else
			retVal = false;

		return retVal;
	}
	
	@Override
	public void onBackPressed() {
		getBackActivity();
	}
	
	/**
	 * Back is acted on here at key-down; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			getBackActivity();
		}		
		
		// Returning true for back consumes the key here, so the framework's default back handling
		// does not also run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
}

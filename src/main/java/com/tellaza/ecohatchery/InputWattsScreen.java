/*
 * Shows a horizontal gallery of sixteen fixed wattage values and saves the user's pick into
 * GlobalDataStore.summeryDataSet, as both the text value and its index. onCreate fills the gallery
 * and preselects an index. The arrow buttons move the selection. The select button, or a tap on an
 * item, saves the choice and routes onward through launchActivity using the "bkscreenid" intent
 * extra. The back key, the system back action and the back tab all go through getBackActivity, and
 * onPause hands the screen's images to EcoUtil to free them.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

public class InputWattsScreen extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageButton previous_btn;
	private ImageButton next_btn;
	private ImageButton selection_btn;

	private ImageButton home_tab;
	private ImageButton back_tab;
	private ImageButton question_tab;
	private Gallery gallery;
	/**
	 * Gallery labels and the stored watt strings; the array index is what setWatts saves and
	 * onCreate restores, so reordering entries changes what saved indices mean.
	 */
	private String mDescription[] = {"5","10","15","25","30","40","50","55","60","65","75","85","90","100","120","150"};
	/**
	 * Value of the "bkscreenid" extra, or -1 when the launching intent has none.
	 */
	private int bkScreenID;
	private ImageView ivGreen;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputwatts);			

		TextView title_txt=(TextView)findViewById(R.id.title_textview);
		title_txt.setText(R.string.title_watts);
		EcoUtil.setFont(this,title_txt,EcoUtil.FONT_TAHOMA_BOLD);
		EcoUtil.setFont(this,(TextView)findViewById(R.id.inputwatts_desc),EcoUtil.FONT_ARIAL);

		ivGreen=(ImageView)findViewById(R.id.greenbg);
		previous_btn =(ImageButton)findViewById(R.id.previous_btn);
		next_btn=(ImageButton)findViewById(R.id.next_btn);
		selection_btn=(ImageButton)findViewById(R.id.select_button);
		previous_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		selection_btn.setOnClickListener(this);

		home_tab=(ImageButton)findViewById(R.id.home_tab);
		back_tab=(ImageButton)findViewById(R.id.back_tab);
		question_tab=(ImageButton)findViewById(R.id.question_tab);

		home_tab.setOnClickListener(this);
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);

		gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setAdapter(new ImageAdapter());
		// Negative spacing makes neighbouring gallery items overlap.
		gallery.setSpacing(-20);
		gallery.setOnItemClickListener(this);
		// Default index 8 preselects "60" when no saved index is restored.
		int pos=8;
		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);
		// The saved index is reused only when a screen ID was passed and summary data exists; e.g.
		// with the extra present and getWatts() returning 3, "25" is preselected.
		if(bkScreenID!=-1 && GlobalDataStore.summeryDataSet!=null){
			pos=GlobalDataStore.summeryDataSet.getWatts();
		}
		gallery.setSelection(pos, true);
	}


	/**
	 * release all memory
	 * Called when the activity is about to be paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(previous_btn);
		EcoUtil.releaseImgBtnMemory(next_btn);
		EcoUtil.releaseImgBtnMemory(selection_btn);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
		EcoUtil.releaseImgViewMemory(ivGreen);
	}

	/**
	 * click listener for all buttons
	 */
	@Override
	public void onClick(View v) {
		// The selection is read once before branching; the arrows clamp at the ends, so previous
		// does nothing at index 0 and next does nothing at index 15.
		int iSel=gallery.getSelectedItemPosition();
		if (v == previous_btn) {
			if(iSel> 0)
				gallery.setSelection(iSel-1, true);
		}		
		else if (v == next_btn) {
			if( iSel< gallery.getCount()-1)
				gallery.setSelection(iSel+1, true);
		}
		else if(v==selection_btn){

			gallery.setOnItemClickListener(this);
				// summeryDataSet must already exist here; unlike onCreate, this path does not
				// check it for null.
				GlobalDataStore.summeryDataSet.setInputWatt(mDescription[iSel]);
				GlobalDataStore.summeryDataSet.setWatts(iSel);
				// The extra is read again so routing always follows the intent that opened this
				// screen.
				bkScreenID = 	getIntent().getIntExtra("bkscreenid", -1);
				launchActivity(bkScreenID);

		}
		/*it handle the back button activity*/

		else if(v == back_tab){
			getBackActivity();
		}
		else if(v == question_tab){
			EcoUtil.showInfo(this, EcoConstants.INPUT_WATTS);
		}
		/*it handle the home button activity*/
		else if(v == home_tab){
			EcoUtil.handleHomeTab(this,this);
		}
	}

	/**
	 * This function is used for getting the back activity screen.
	 */
	private void getBackActivity() {
		// Same routing rule as launchActivity(int): value 11 returns to InputSummaryScreen, anything
		// else goes to SelectFeatureScreen.
		if(getIntent().getIntExtra("bkscreenid", -1)==EcoConstants.INPUT_SUMMARY){
			Intent main_intent = new Intent();
			// CLEAR_TOP brings back an existing summary screen instead of stacking another copy.
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(InputWattsScreen.this, InputSummaryScreen.class);
			startActivity(main_intent);	
			finish();
		}else{
			Intent main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(InputWattsScreen.this, SelectFeatureScreen.class);
			startActivity(main_intent);	
			finish();
		}
	}

	/**
	 * intent to next activities
	 * @param screenID
	 */
	private void launchActivity(int screenID) {
		// Only INPUT_SUMMARY returns to the summary screen; any other value, including -1 for a
		// missing extra, moves forward to InputBulbUsageScreen with NEW_TASK. Both paths finish
		// this screen.
		switch (screenID) {		
		case EcoConstants.INPUT_SUMMARY:
		{
			Intent main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(InputWattsScreen.this, InputSummaryScreen.class);
			startActivity(main_intent);	
			finish();
			break;
		}				
		default:
		{
			Intent main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.setClass(InputWattsScreen.this, InputBulbUsageScreen.class);
			startActivity(main_intent);	
			finish();
			break;
		}
		}
	}
	@Override
	public void onBackPressed() {
		getBackActivity();
	} 

	/**
	 * handles the back key; other keys get the default handling
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK)

			getBackActivity();
		// Returning true for the back key consumes it, so the default handling does not also act
		// on it; other keys are passed to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * adapter showing the watt values of the description array
	 *
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDescription.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by position; the watt text is read from mDescription in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled convertView is reused; otherwise the item layout is inflated without
			// being attached to the parent, which the gallery does itself.
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getBaseContext());
				v = vi.inflate(R.layout.inputwattgallarylayout, parent, false);
			}

			TextView title = (TextView) v.findViewById(R.id.title);
			// Text is set on every call because a recycled view still shows its previous item's
			// value.
			title.setText(mDescription[position]);
			title.setTextColor(Color.DKGRAY);
			TextView txtwatts = (TextView) v.findViewById(R.id.txtwatts);
			txtwatts.setText("watts");

			return v;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		gallery.getLastVisiblePosition();
		// A tap saves the tapped position rather than the gallery's current selection, then routes
		// the same way as the select button.
		GlobalDataStore.summeryDataSet.setInputWatt(mDescription[position]);
		GlobalDataStore.summeryDataSet.setWatts(position);
		bkScreenID = 	getIntent().getIntExtra("bkscreenid", -1);
		launchActivity(bkScreenID);
	}
}

/*
 * Lets the user pick a bulb shape from a ten-item gallery, as the wizard step between the fixture
 * screen and the base type screen. A confirmed choice, from the select button or a tap on an item,
 * writes the shape name and its gallery position into GlobalDataStore.summeryDataSet and moves on.
 * The "bkscreenid" extra decides both the starting selection and the route. With no extra the
 * gallery starts at Basic; with any extra it restores the saved position, and an INPUT_SUMMARY
 * origin sends both back and next to the summary screen.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

public class BulbStyleScreen extends Activity implements OnClickListener, OnItemClickListener{
	private Gallery gallery;
	private ImageButton previous_btn, next_btn, selection_btn, back_tab, question_tab, home_tab;
	/**
	 * Parallel arrays indexed by gallery position: the name stored as the bulb style, the drawable
	 * shown, and its caption. ImageAdapter counts by mImageIds, so all three must stay the same
	 * length.
	 */
	private String mTitleDiff[] = { "Candle", "Basic", "G16.5", "G25", "G30", "G40", "R20", "R30", "R40", "Par 38"};
	private Integer mImageIds[] = { R.drawable.candle_new, R.drawable.basic, R.drawable.g_165,R.drawable.g_25, R.drawable.g_30,
			R.drawable.g_40, R.drawable.r_20,R.drawable.r_30,R.drawable.r_40,R.drawable.par_38};
	private String mDescription[] = { "Candle or flame\nshape", "Standard \nincandescent\n lightbulb", "Globe \nDiameter\n 2 1/16\"", "Globe \nDiameter\n 3 1/8\"",
									  "Globe Diameter\n 3 3/4\"", "Globe \nDiameter\n 5\"", "Reflector.\nDiameter \n2 1/2\"", "Reflector.\nDiameter \n3 3/4\"", "Reflector.\nDiameter \n5\"", "Reflector.\nDiameter \n4 3/4\""};
	private TextView title_text;
	/**
	 * Origin screen taken from the "bkscreenid" extra, or -1 when it is absent; BaseTypeScreen
	 * sends BASE_TYPE when stepping back here.
	 */
	private int bkScreenID;
	private ImageView ivGreen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.fixture);

		/* Setting the font for the title. */
		title_text = (TextView)findViewById(R.id.title_textview);
		title_text.setText(R.string.title_bulbstyle);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);

		previous_btn = (ImageButton) findViewById(R.id.previous_btn);
		next_btn = (ImageButton) findViewById(R.id.next_btn);
		selection_btn = (ImageButton) findViewById(R.id.select_button);
		previous_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		selection_btn.setOnClickListener(this);

		gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setAdapter(new ImageAdapter());
		gallery.setSpacing(1);
		gallery.setOnItemClickListener(this);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		home_tab = (ImageButton) findViewById(R.id.home_tab);
		ivGreen = (ImageView)findViewById(R.id.greenbg);
		
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		home_tab.setOnClickListener(this);
		

		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);
		// Position 1 is "Basic". Any extra, such as BASE_TYPE from the base type screen going
		// back, switches to the saved position, provided the shared data set exists.
		int selPos = 1;
		if(bkScreenID != -1 && GlobalDataStore.summeryDataSet != null){
			selPos = GlobalDataStore.summeryDataSet.getBulbTypePos();
		}

		gallery.setSelection(selPos, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each image button and the green background view are passed to the EcoUtil release
		// helpers whenever the screen leaves the foreground.
		EcoUtil.releaseBgMemory(BulbStyleScreen.this);
		EcoUtil.releaseImgBtnMemory(previous_btn);
		EcoUtil.releaseImgBtnMemory(next_btn);
		EcoUtil.releaseImgBtnMemory(selection_btn);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
		EcoUtil.releaseImgViewMemory(ivGreen);
	}
	
	public void onClick(View v) {
		int selItemPos = gallery.getSelectedItemPosition();
		if(v == previous_btn){
			if(selItemPos > 0)
				gallery.setSelection(selItemPos - 1, true);
		}else if(v == next_btn){
			// With ten items the last index is 9, so next does nothing at "Par 38", and previous
			// does nothing at "Candle" (0).
			if(selItemPos < gallery.getCount() - 1)
				gallery.setSelection(selItemPos + 1, true);
		}else if(v == selection_btn){
			// Stores the name, e.g. "G16.5" for position 2, plus the position that a later return
			// to this screen restores.
			GlobalDataStore.summeryDataSet.setInputBulb_Style(mTitleDiff[selItemPos]);
			GlobalDataStore.summeryDataSet.setBulbTypePos(selItemPos);
			getNextActivity();
		}else if(v == back_tab){
			getBackActivity();
		}else if(v == question_tab){
			EcoUtil.showInfo(BulbStyleScreen.this, EcoConstants.BULB_STYLE);
		}else if(v == home_tab){
			EcoUtil.handleHomeTab(this, BulbStyleScreen.this);
		}
	}
	
	private void getBackActivity(){
		// A summary origin returns to the summary; any other origin, including -1, steps back to
		// the fixture screen.
		if(bkScreenID == EcoConstants.INPUT_SUMMARY)
			launchActivity(bkScreenID);
		else
			launchActivity(EcoConstants.SELECT_FIXTURE);
	}
	
	/**
	 * Any ID other than SELECT_FIXTURE and INPUT_SUMMARY reaches the default branch. That branch
	 * opens BaseTypeScreen with FLAG_ACTIVITY_NEW_TASK and no "bkscreenid" extra, so that screen
	 * sees its origin as -1 and continues to feature selection.
	 */
	private void launchActivity(int screenID){
		Intent main_intent = new Intent();
		switch(screenID){
		case EcoConstants.SELECT_FIXTURE:
			/* If we have history on stack and the activity which we are calling to be on top 
			 * of that activity. */
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.putExtra("bkscreenid", EcoConstants.BULB_STYLE);
			main_intent.setClass(BulbStyleScreen.this, FixtureScreen.class);
			break;
		case EcoConstants.INPUT_SUMMARY:
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(BulbStyleScreen.this, InputSummaryScreen.class);
			break;
		default:
			main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.setClass(BulbStyleScreen.this, BaseTypeScreen.class);
		}
		
		startActivity(main_intent);
		// Finished after every launch, so coming back here always runs onCreate and its selection
		// logic again.
		finish();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		gallery.getLastVisiblePosition();
		// A tap confirms at once, using the tapped position rather than the current selection.
		GlobalDataStore.summeryDataSet.setInputBulb_Style(mTitleDiff[position]);
		GlobalDataStore.summeryDataSet.setBulbTypePos(position);
		getNextActivity();
	}

	private void getNextActivity(){
		// After a change made from the summary, the user goes straight back there; otherwise the
		// wizard continues to the base type screen.
		if(bkScreenID == EcoConstants.INPUT_SUMMARY)
			launchActivity(bkScreenID);
		else
			launchActivity(EcoConstants.BASE_TYPE);
	}
	
	@Override
	public void onBackPressed() {
		// System Back takes the same wizard route as the back tab.
		getBackActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the wizard navigation; other keys get the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK )
			getBackActivity();
		// Returning true marks Back as consumed; other keys return Activity's default result.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds one gallery cell per array entry; getItem and getItemId both return the position.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			// Reuses a recycled cell when one is offered, and otherwise inflates a new one without
			// attaching it to the parent.
			if(convertView == null) {
				LayoutInflater li = LayoutInflater.from(getBaseContext());
				v = li.inflate(R.layout.gallerylayout, parent, false);

			} else {

				v = convertView;

			}

			ImageView galleryImage = (ImageView)v.findViewById(R.id.galleryimg);
			galleryImage.setImageResource(mImageIds[position]);
			galleryImage.setScaleType(ImageView.ScaleType.FIT_XY);

			TextView tv = (TextView) v.findViewById(R.id.description);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(12f);
			tv.setText(mDescription[position]);
			EcoUtil.setFont(BulbStyleScreen.this, tv, EcoUtil.FONT_ARIAL);

			TextView tvtitle = (TextView) v.findViewById(R.id.title);
			// Upper-cased for display only, e.g. "Par 38" as "PAR 38"; the stored style keeps its
			// original case.
			tvtitle.setText(mTitleDiff[position].toUpperCase());
			tvtitle.setGravity(Gravity.CENTER);
			tvtitle.setTextColor(Color.BLACK);
			tvtitle.setTextSize(10f);

			EcoUtil.setFont(BulbStyleScreen.this, tvtitle, EcoUtil.FONT_ARIAL);
			return v;
		}
	}
}

/*
 * Lets the user pick a lamp base type from a two-item gallery, as one step of a screen-by-screen
 * wizard. onCreate restores the previously chosen position from GlobalDataStore.summeryDataSet.
 * The arrow buttons move the selection, and the select button or a tap confirms it. A confirmed
 * choice writes both the type name and its gallery position back into that shared data set. The
 * "bkscreenid" extra picks the route: an INPUT_SUMMARY origin sends back and next to the summary
 * screen, and any other origin leads back to the bulb style screen and on to feature selection.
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

public class BaseTypeScreen extends Activity implements OnClickListener, OnItemClickListener{
	private Gallery gallery;
	private TextView title_text;
	private ImageButton previous_btn, next_btn, selection_btn, back_tab, question_tab, home_tab;
	/**
	 * Parallel arrays indexed by gallery position: the name stored as the base type, the drawable
	 * shown, and the caption beneath it. ImageAdapter counts items by mImageIds, so all three must
	 * keep the same length.
	 */
	private String mTitleDiff[] = { "Medium", "Candle"};
	private Integer mImageIds[] = { R.drawable.medium, R.drawable.candle };
	private String mDescription[] = { "Standard base \n(Edison Screw)\n 1\" diameter", "Smaller base \n.5\" diameter "};
	/**
	 * Screen ID this one was opened from, or -1 when the launching intent carried no "bkscreenid"
	 * extra. Only INPUT_SUMMARY changes where back and next lead.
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
		title_text.setText(R.string.title_basetype);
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

		// Starts at the first item (Medium) when no data set exists yet; otherwise the saved
		// position reselects the base type confirmed earlier.
		int pos = 0;
		if(GlobalDataStore.summeryDataSet != null)
			pos = GlobalDataStore.summeryDataSet.getBaseTypePos();
		gallery.setSelection(pos, true);
		gallery.setOnItemClickListener(this);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		home_tab = (ImageButton) findViewById(R.id.home_tab);
		ivGreen = (ImageView)findViewById(R.id.greenbg);
		
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		home_tab.setOnClickListener(this);
		
		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each image button and the green background view are passed to the EcoUtil release
		// helpers whenever the screen leaves the foreground.
		EcoUtil.releaseBgMemory(BaseTypeScreen.this);
		EcoUtil.releaseImgBtnMemory(previous_btn);
		EcoUtil.releaseImgBtnMemory(next_btn);
		EcoUtil.releaseImgBtnMemory(selection_btn);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
		EcoUtil.releaseImgViewMemory(ivGreen);
	}
	
	public void onClick(View v) {
		// Read once before branching, so previous, next and select all act on the item selected at
		// the moment of the click.
		int selItemPos = gallery.getSelectedItemPosition();
		if(v == previous_btn){
			if(selItemPos > 0)
				gallery.setSelection(selItemPos - 1, true);
		}else if(v == next_btn){
			// The bounds keep the selection inside the gallery: with two items, next at position 1
			// and previous at position 0 do nothing.
			if(selItemPos < gallery.getCount() - 1)
				gallery.setSelection(selItemPos + 1, true);
		}else if(v == selection_btn){
			// Stores the display name, e.g. "Candle" for position 1, and the position itself,
			// which onCreate uses to restore the selection next time.
			GlobalDataStore.summeryDataSet.setInputBase_type(mTitleDiff[selItemPos]);
			GlobalDataStore.summeryDataSet.setBaseTypePos(selItemPos);
			getNextActivity();
		}else if(v == back_tab){
			getBackActivity();
		}else if(v == question_tab){
			EcoUtil.showInfo(BaseTypeScreen.this, EcoConstants.BASE_TYPE);
		}else if(v == home_tab){
			EcoUtil.handleHomeTab(this, BaseTypeScreen.this);
		}
	}
	
	private void getBackActivity(){
		// Returns to the summary when this screen was opened from it; any other origin, including
		// a missing extra (-1), steps back to the bulb style screen.
		if(bkScreenID == EcoConstants.INPUT_SUMMARY)
			launchActivity(bkScreenID);
		else
			launchActivity(EcoConstants.BULB_STYLE);
	}

	private void getNextActivity(){
		// After a change made from the summary, the user goes straight back there; otherwise the
		// wizard continues to feature selection.
		if(bkScreenID == EcoConstants.INPUT_SUMMARY)
			launchActivity(bkScreenID);
		else
			launchActivity(EcoConstants.SELECT_FEATURES);
	}
	
	public void onNothingSelected(AdapterView<?> arg0) {
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		gallery.getLastVisiblePosition();
		
		// A tap confirms at once, like the select button, but uses the tapped position rather than
		// the current selection.
		GlobalDataStore.summeryDataSet.setInputBase_type(mTitleDiff[position]);
		GlobalDataStore.summeryDataSet.setBaseTypePos(position);
		getNextActivity();
	}
	
	/**
	 * Any screen ID other than BULB_STYLE and INPUT_SUMMARY falls to the default branch and opens
	 * the feature selection screen with FLAG_ACTIVITY_NEW_TASK.
	 */
	private void launchActivity(int screenID){
		Intent main_intent = new Intent();
		switch(screenID){
		case EcoConstants.BULB_STYLE:
			/* If we have history on stack and the activity which we are calling to be on top 
			 * of that activity. */
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A value other than -1 makes the bulb style screen restore its saved position instead
			// of its default.
			main_intent.putExtra("bkscreenid", EcoConstants.BASE_TYPE);
			main_intent.setClass(BaseTypeScreen.this, BulbStyleScreen.class);
			break;
		case EcoConstants.INPUT_SUMMARY:
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(BaseTypeScreen.this, InputSummaryScreen.class);
			break;
		default:
			main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.setClass(BaseTypeScreen.this, SelectFeatureScreen.class);
		}
		
		startActivity(main_intent);
		// This screen is finished after every launch, so returning to it always goes through
		// onCreate and restores the selection from the shared data set.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the wizard navigation; other keys get the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK )
			getBackActivity();
		// Returning true marks Back as consumed; for any other key the result is whatever
		// Activity's default handling returns.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds one gallery cell per entry of the parallel arrays. getItem and getItemId both return
	 * the position, because the cells read the arrays directly.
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
			// Reuses a recycled cell when the gallery offers one. Inflation passes the parent only
			// for layout parameters and does not attach the view.
			if(convertView == null) {
				LayoutInflater li = LayoutInflater.from(getBaseContext());
				v = li.inflate(R.layout.gallerylayout, parent, false);
			} else {
				v = convertView;
			}
			ImageView galleryImage = (ImageView) v.findViewById(R.id.galleryimg);
			
			galleryImage.setImageResource(mImageIds[position]);
			galleryImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			TextView tv = (TextView) v.findViewById(R.id.description);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(12f);
			tv.setText(mDescription[position]);
			EcoUtil.setFont(BaseTypeScreen.this, tv, EcoUtil.FONT_ARIAL);
			
			TextView tvtitle = (TextView) v.findViewById(R.id.title);
			// Titles are shown upper-cased, e.g. "Medium" as "MEDIUM", while the stored base type
			// keeps its original case.
			tvtitle.setText(mTitleDiff[position].toUpperCase());
			tvtitle.setGravity(Gravity.CENTER);
			tvtitle.setTextColor(Color.BLACK);
			tvtitle.setTextSize(10f);
			EcoUtil.setFont(BaseTypeScreen.this, tvtitle, EcoUtil.FONT_ARIAL);
			return v;
		}
	}
	
	@Override
	public void onBackPressed() {
		// System Back takes the same wizard route as the back tab instead of simply finishing.
		getBackActivity();
	}
}

/*
 * Lets the user pick a bulb count from "1" to "20" in a horizontally scrolling Gallery fed by the
 * inner ImageAdapter. The starting position comes from the quantity index stored in the shared
 * summary dataset. Previous and Next move the selection one step within bounds. The select button
 * or tapping an item stores both the label and its index, then continues via launchActivity: to
 * the summary screen when the "bkscreenid" extra is INPUT_SUMMARY, otherwise on to the location
 * screen. Back returns to the summary screen or the bulb usage screen by the same extra.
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

public class InputQuantityScreen extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton previous_btn;
	private ImageButton next_btn;
	private ImageButton back_tab;
	private ImageButton home_tab;
	private ImageButton question_tab;
	private ImageButton selection_btn;
	private ImageView ivGreen;

	// Define the gallery instance
	private Gallery gallery;

	/**
	 * Filled from the "bkscreenid" extra right before each launchActivity call; -1 when the extra
	 * is absent, which launchActivity routes to its default branch.
	 */
	private int bkScreenID;

	/**
	 * Gallery labels; position i shows the text i+1, and the array length of 20 is the gallery's
	 * item count.
	 */
	private String[] mDescription = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputquantity);

		TextView title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_qty);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);
		
		previous_btn = (ImageButton) findViewById(R.id.previous_btn);
		next_btn = (ImageButton) findViewById(R.id.next_btn);

		selection_btn = (ImageButton) findViewById(R.id.select_button);

		previous_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);

		selection_btn.setOnClickListener(this);

		gallery = (Gallery) findViewById(R.id.gallery1);

		gallery.setAdapter(new ImageAdapter());
		// A negative spacing makes neighbouring gallery items overlap by 20 pixels.
		gallery.setSpacing(-20);

		int pos = 0;
		// The stored quantity is a zero-based position, not the count: a stored 4 selects the item
		// labelled "5". Without a dataset the gallery starts at "1".
		if (GlobalDataStore.summeryDataSet != null)
			pos = GlobalDataStore.summeryDataSet.getQuantity();
		// Set the gallery selection
		gallery.setSelection(pos, true);
		gallery.setOnItemClickListener(this);

		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		home_tab = (ImageButton) findViewById(R.id.home_tab);
		ivGreen = (ImageView) findViewById(R.id.greenbg);

		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		home_tab.setOnClickListener(this);

	}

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
	 * Serves the gallery one view per label in mDescription, using the position itself as both
	 * item and id.
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * The item count
		 */
		public int getCount() {
			return mDescription.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

			@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if(convertView == null) {
				    // This a new view we inflate the new layout
				    view = LayoutInflater.from(getBaseContext()).inflate(R.layout.quantitygallerylayout, parent, false);
				} else {
				    // We recycle a View that already exists
				    view = convertView;
				}

			// The label is set on every call because a recycled view still shows the text of the
			// position it last held.
			TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(mDescription[position]);
				title.setGravity(Gravity.CENTER);
				title.setTextColor(Color.DKGRAY);

			return view;

		}

	}

	public void onClick(View v) {


		// Read before branching so Previous and Next step from the current item. Example: at 0
		// Previous does nothing, and at 19 of 20 Next does nothing.
		int iSel = gallery.getSelectedItemPosition();

		if (v == previous_btn) {
			if(iSel > 0)
				gallery.setSelection(iSel-1, true);
		} else if (v == next_btn) {
			if(iSel < gallery.getCount()-1)
				gallery.setSelection(iSel+1, true);
		}
		else if (v == selection_btn) {
			gallery.setOnItemClickListener(this);

			// The label goes to the summary display, and the index is what onCreate uses to
			// restore the selection next time.
			GlobalDataStore.summeryDataSet
					.setInputBulbQuantity(mDescription[iSel]);
			GlobalDataStore.summeryDataSet.setQuantity(iSel);

			bkScreenID = getIntent().getIntExtra("bkscreenid", -1);

			launchActivity(bkScreenID);

		} 
		else if (v == back_tab) {

			getBackActivity();
		} 
		else if (v == question_tab) {
			EcoUtil.showInfo(this, EcoConstants.INPUT_QUANTITY);

		} 
		else if (v == home_tab) {

			EcoUtil.handleHomeTab(this, this);
		}
	}

	/**
	 * Reads the extra directly rather than the field, so it works even before any selection has
	 * set bkScreenID.
	 */
	private void getBackActivity() {
		if (getIntent().getIntExtra("bkscreenid", -1) == EcoConstants.INPUT_SUMMARY) {
			Intent main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, InputSummaryScreen.class);
			startActivity(main_intent);
			finish();
		} else {
			Intent main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, InputBulbUsageScreen.class);
			startActivity(main_intent);
			finish();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		gallery.getLastVisiblePosition();

		GlobalDataStore.summeryDataSet
				.setInputBulbQuantity(mDescription[position]);
		GlobalDataStore.summeryDataSet.setQuantity(position);

		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);

		launchActivity(bkScreenID);

	}

	/**
	 * Takes a screen id and starts the next screen.
	 */
	private void launchActivity(int screenID) {
		// Both branches use CLEAR_TOP and finish this screen. Example: on a first pass with no
		// extra, -1 leads to the location screen, while a launch from the summary screen returns
		// there.
		switch (screenID) {

		case EcoConstants.INPUT_SUMMARY:
			Intent main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, InputSummaryScreen.class);
			startActivity(main_intent);
			finish();

			break;

		default:
			Intent main_intent1 = new Intent();
			main_intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent1.setClass(this, InputLocationScreen.class);
			startActivity(main_intent1);
			finish();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		getBackActivity();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed like the back tab and reported as consumed. Other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getBackActivity();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}

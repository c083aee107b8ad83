/*
 * Lets the user pick one lamp feature ("None", "3-way" or "Dimmable") and stores it in
 * GlobalDataStore.summeryDataSet before moving on. The "bkscreenid" intent extra controls both the
 * starting highlight and the navigation. When it equals INPUT_SUMMARY, the saved feature is
 * highlighted, and a pick or the back key returns to InputSummaryScreen. Otherwise "None" is
 * highlighted, a pick continues to InputWattsScreen, and back returns to BaseTypeScreen. onPause
 * hands every button and the background to EcoUtil to release their memory.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;

public class SelectFeatureScreen extends Activity implements View.OnClickListener {
	private ImageButton back_tab, question_tab, home_tab;
	private Button none, three_way, dimmable;
	/**
	 * Copy of the "bkscreenid" extra taken at selection time; -1 when the launching intent carried
	 * no such extra.
	 */
	private int bkScreenID;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feature);
		TextView title_text = (TextView) findViewById(R.id.title_textview);
		title_text.setText(R.string.title_features);
		EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);
		
		back_tab = (ImageButton) findViewById(R.id.back_tab);
		question_tab = (ImageButton) findViewById(R.id.question_tab);
		home_tab = (ImageButton) findViewById(R.id.home_tab);
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);

		none = (Button) findViewById(R.id.none);
		three_way = (Button) findViewById(R.id.three_way);
		dimmable = (Button) findViewById(R.id.dimmable);
		
		// Highlight the saved feature when coming from the input summary screen.
		if (getIntent().getIntExtra("bkscreenid", -1) == EcoConstants.INPUT_SUMMARY) {
		// Compared case-insensitively against the three labels this screen writes; a non-null
		// value matching none of them leaves every button on its layout background, while a null
		// value highlights "None".
		String strFeature = GlobalDataStore.summeryDataSet.getInputFeatures();
		if (strFeature != null) {
			if (strFeature.equalsIgnoreCase("None"))
				none.setBackgroundResource(R.drawable.featurebtnbgonfocus);
			else if (strFeature.equalsIgnoreCase("3-way"))
				three_way.setBackgroundResource(R.drawable.featurebtnbgonfocus);
			else if (strFeature.equalsIgnoreCase("Dimmable"))
				dimmable.setBackgroundResource(R.drawable.featurebtnbgonfocus);
		} else {
			none.setBackgroundResource(R.drawable.featurebtnbgonfocus);
		}
		
		} else {
			none.setBackgroundResource(R.drawable.featurebtnbgonfocus);
		}

		// Listeners are attached only after the initial highlight is set.
		none.setOnClickListener(this);
		three_way.setOnClickListener(this);
		dimmable.setOnClickListener(this);
		home_tab.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Release the Memory used by Views.
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(back_tab);
		EcoUtil.releaseImgBtnMemory(question_tab);
		EcoUtil.releaseImgBtnMemory(home_tab);
		
		EcoUtil.releaseViewMemory(none);
		EcoUtil.releaseViewMemory(three_way);
		EcoUtil.releaseViewMemory(dimmable);
		
	}

	public void onClick(View v) {
		// Each feature branch follows the same order: store the label, highlight the chosen
		// button, dim the other two, then navigate. launchActivity finishes this activity, so the
		// new highlight is seen only briefly.
		if (v == none) {
			Log.e("Selected:", "none");
			GlobalDataStore.summeryDataSet.setInputFeatures("None");
			none.setBackgroundResource(R.drawable.featurebtnbgonfocus);
			three_way.setBackgroundResource(R.drawable.featurebtnbgofffocus);
			dimmable.setBackgroundResource(R.drawable.featurebtnbgofffocus);
			
			// bkScreenID is only assigned here, so it is read again from the intent on every
			// selection.
			bkScreenID = getIntent().getIntExtra("bkscreenid", -1);
			launchActivity(bkScreenID);
		}

		else if (v == three_way) {
			Log.e("Selected:", "3-way");

			GlobalDataStore.summeryDataSet.setInputFeatures("3-way");

			three_way.setBackgroundResource(R.drawable.featurebtnbgonfocus);
			dimmable.setBackgroundResource(R.drawable.featurebtnbgofffocus);
			none.setBackgroundResource(R.drawable.featurebtnbgofffocus);
			bkScreenID = getIntent().getIntExtra("bkscreenid", -1);
			launchActivity(bkScreenID);

		}

		else if (v == dimmable) {
			Log.e("Selected:", "dimmable");

			GlobalDataStore.summeryDataSet.setInputFeatures("Dimmable");
			dimmable.setBackgroundResource(R.drawable.featurebtnbgonfocus);
			none.setBackgroundResource(R.drawable.featurebtnbgofffocus);
			three_way.setBackgroundResource(R.drawable.featurebtnbgofffocus);

			bkScreenID = getIntent().getIntExtra("bkscreenid", -1);

			launchActivity(bkScreenID);
		}

		else if (v == back_tab) {
			getBackActivity();
		} else if (v == question_tab) {
			EcoUtil.showInfo(this, EcoConstants.SELECT_FEATURES);
		} else if (v == home_tab) {
			EcoUtil.handleHomeTab(this, this);
		}
	}
	/**
	 * Both targets are started with FLAG_ACTIVITY_CLEAR_TOP, and this screen finishes, so it is
	 * not left on the back stack.
	 */
	private void getBackActivity() {
		if (getIntent().getIntExtra("bkscreenid", -1) == EcoConstants.INPUT_SUMMARY) {
			Intent main_intent;
			main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, InputSummaryScreen.class);
			startActivity(main_intent);
			finish();
		} else {
			Intent main_intent;
			main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, BaseTypeScreen.class);
			startActivity(main_intent);
			finish();
		}
	}
	/**
	 * Any id other than INPUT_SUMMARY takes the default branch. For example, a missing extra gives
	 * -1 and leads to InputWattsScreen. That branch uses FLAG_ACTIVITY_NEW_TASK instead of
	 * CLEAR_TOP, and it reuses the variable declared in the first case, which is legal because a
	 * switch body is one scope.
	 */
	private void launchActivity(int screenID) {
		switch (screenID) {
		case EcoConstants.INPUT_SUMMARY:
			Intent main_intent;
			main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main_intent.setClass(this, InputSummaryScreen.class);
			startActivity(main_intent);
			finish();
			break;

		default:
			// every other screen continues to InputWattsScreen
			main_intent = new Intent();
			main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main_intent.setClass(this, InputWattsScreen.class);
			startActivity(main_intent);
			finish();
			break;
		}
	}
	
	/**
	 * The back button, whether reported through onBackPressed or onKeyDown, always goes through
	 * getBackActivity, never the default finish.
	 */
	public void onBackPressed() {
		getBackActivity();
	}
	
	/**
	 * Returning true consumes the back key so the platform's own back handling does not also run;
	 * every other key falls through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getBackActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows a sideways gallery of 14 light fixture types, each drawn from three parallel arrays
 * (title, picture, caption) that share one index. Picking a fixture, either with the select button
 * or by tapping a cell, writes its title and index into the shared GlobalDataStore.summeryDataSet
 * and then leaves this screen. The "bkscreenid" extra decides the way out: INPUT_SUMMARY returns
 * to the summary on both select and back, and any other value goes forward to the bulb style
 * screen or back to the main screen. Every exit starts the next activity and then finishes this
 * one.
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

public class FixtureScreen extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageButton home_tab,back_tab,question_tab;
	private ImageButton previous_btn, next_btn, selection_btn;
	private Gallery gallery;
	
	/**
	 * Holds the "bkscreenid" extra, or -1 when it is absent; a value of INPUT_SUMMARY sends both
	 * select and back to the summary screen.
	 */
	private int bkScreenID;
	/**
	 * Indexed in step with mImageIds and mDescription. The adapter count comes from mImageIds, and
	 * that index is also used in this array and in mDescription, so all three must keep the same
	 * length and order. The entry at the chosen index is the text saved as the fixture type.
	 */
	private String[] mTitleDiff = { 
		"Clamp",
		"Lamp", 
		"Torchiere", 
		"Pendant", 
		"Ceiling", 
		"Chandelier", 
		"Fan",
        "Open Sconce",
        "Closed Sconce",
        "Vanity",
        "Can",
        "Track",
        "Covered Outdoor",
        "Exposed Outdoor"
        };
	
	private Integer[] mImageIds = {
		R.drawable.lamp_clamp,
		R.drawable.lamp,
		R.drawable.torchiere,
		R.drawable.pendant,
		R.drawable.ceiling,
		R.drawable.chandelier,
		R.drawable.decorative_ceiling_fan,
		R.drawable.open_sconce,
		R.drawable.closed_sconce,
		R.drawable.vanity,
		R.drawable.can,
		R.drawable.track,
		R.drawable.covered_outdoor,
		R.drawable.motion_outdoor
		};
	
	/**
	 * The embedded newlines break each caption into short lines inside its gallery cell.
	 */
	private String[] mDescription = { 
			"Lamp with\nshade clamped\nonto bulb",
			"Floor & table\nlamp with\nfixed shade",
			"Floor lamp\n with upward\nlight",
			"Ceiling fixture\nwith exposed\nlight bulb",
			"Ceiling fixture\nwith covered\nlight bulb",
			"Suspended chandelier\n with fluorishes",
			"Ceiling fan",
			"Wall sconce\nwith visible\nlight bulb",
			"Wall sconce\nwith bulb\nnot visible",
			"Vanity light\nwith globes",
			"Recessed can\nlight with\nopen face",
			"Track light",
			"Outdoor\ncovered and\nborder lights",
			"Exposed\nOutdoor\nlights"
			
		};
	
	private ImageView ivGreen=null;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {	    	
        super.onCreate(savedInstanceState);
        // On a fresh entry the gallery opens on index 1, the second fixture.
        int defSel = 1;
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fixture);
        TextView title_text = (TextView)findViewById(R.id.title_textview);
        title_text.setText(R.string.title_fixture);
        EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);

        previous_btn = ((ImageButton)findViewById(R.id.previous_btn));
        next_btn = ((ImageButton)findViewById(R.id.next_btn));
        selection_btn = ((ImageButton)findViewById(R.id.select_button));
        
        previous_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        selection_btn.setOnClickListener(this);
        
        gallery = (Gallery) findViewById(R.id.gallery1);
        gallery.setAdapter(new ImageAdapter());
        gallery.setSpacing(1);
        gallery.setOnItemClickListener(this);
        
		back_tab = ((ImageButton)findViewById(R.id.back_tab));
		question_tab = ((ImageButton)findViewById(R.id.question_tab));		
		home_tab = ((ImageButton)findViewById(R.id.home_tab));
		ivGreen=(ImageView)findViewById(R.id.greenbg);
		back_tab.setOnClickListener(this);
		question_tab.setOnClickListener(this);
		home_tab.setOnClickListener(this);

		bkScreenID = getIntent().getIntExtra("bkscreenid", -1);		
		
		// When coming back from another screen, the gallery reopens on the index saved at the last
		// pick.
		if(bkScreenID != -1 && GlobalDataStore.summeryDataSet!=null)
			defSel = GlobalDataStore.summeryDataSet.getFixturePos();

		// The second argument animates the gallery to the chosen cell.
		gallery.setSelection(defSel, true);
    }    	 

    /**
     * Frees the background and button images while the screen is hidden; onCreate sets the views
     * up again only when the activity is recreated.
     */
    protected void onPause()
    {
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
    public void onClick(View v) {
		// Stepping is clamped to the ends: with 14 items, previous stops at 0 and next stops at
		// 13.
		if( v == previous_btn )		{			
			if(gallery.getSelectedItemPosition() > 0)
				gallery.setSelection(gallery.getSelectedItemPosition() - 1);
		}
		else if( v == next_btn )		{
			if(gallery.getSelectedItemPosition() < (gallery.getCount() - 1))
				gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		}
		else if( v == selection_btn )		{
			// The select button uses the centred gallery item, while onItemClick uses the tapped
			// cell; both store the same two values.
			int tempPos = gallery.getSelectedItemPosition();
			GlobalDataStore.summeryDataSet.setInputFixturetype(mTitleDiff[tempPos]);
			GlobalDataStore.summeryDataSet.setFixturePos(tempPos);
			getNextActivity();			
		}
		else if( v == back_tab )		{
			getBackActivity();
		}
		else if( v == question_tab )		{
			EcoUtil.showInfo(this, EcoConstants.SELECT_FIXTURE);
		}
		else if( v == home_tab )		{
			EcoUtil.handleHomeTab(this, FixtureScreen.this);
		}		
	}
    
    /**
     * Back returns to the summary when this screen was opened from it, and otherwise goes to the
     * main screen.
     */
    private void getBackActivity() {
    	if(bkScreenID == EcoConstants.INPUT_SUMMARY)
    		launchActivity(bkScreenID);
    	else
    	    launchActivity(EcoConstants.MAIN_INFO);
    }
    
    /**
     * After a pick, control goes back to the summary when this screen was opened from it, and
     * otherwise on to bulb style.
     */
    private void getNextActivity() {
    	if(bkScreenID == EcoConstants.INPUT_SUMMARY)
    		launchActivity(bkScreenID);
    	else
    	    launchActivity(EcoConstants.BULB_STYLE);
    }

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	gallery.getLastVisiblePosition();
			// The title stored here is in its original case, not the upper-case form shown in the
			// cell.
			GlobalDataStore.summeryDataSet.setInputFixturetype(mTitleDiff[position]);
			GlobalDataStore.summeryDataSet.setFixturePos(position);
			getNextActivity(); 
	}
	
	/**
	 * Each item and its id are simply the position, which indexes the three arrays of the
	 * activity.
	 */
	public class ImageAdapter extends BaseAdapter {

        public int getCount() {
            return mImageIds.length;
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {

        	// Only a null convertView is inflated; a recycled cell is reused. attachToRoot is
        	// false because the Gallery adds the returned view itself.
        	if (convertView == null) {
        		convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.gallerylayout, parent, false);
			}

        	// Every field of the cell is set again on each call, so a recycled cell shows none of
        	// its earlier fixture.
        	ImageView i = (ImageView) convertView.findViewById(R.id.galleryimg);
            i.setImageResource(mImageIds[position]);
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            
            TextView description = ((TextView) convertView.findViewById(R.id.description));
			description.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			description.setTextColor(Color.BLACK);
			description.setTextSize(12);
			description.setText(mDescription[position]);
			EcoUtil.setFont(FixtureScreen.this, description, EcoUtil.FONT_ARIAL);
			
        	TextView title = ((TextView) convertView.findViewById(R.id.title));
			title.setText(mTitleDiff[position].toUpperCase());
			title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			title.setTextColor(Color.BLACK);		
			title.setTextSize(10);
			EcoUtil.setFont(FixtureScreen.this, title, EcoUtil.FONT_ARIAL);
            return convertView;
        }
    }
	
	/**
	 * Maps a screen ID to a target. MAIN_INFO and INPUT_SUMMARY are started with CLEAR_TOP; every
	 * other ID falls to BulbStyleScreen with NEW_TASK. This activity then finishes, so it does not
	 * stay on the back stack.
	 */
	private void launchActivity(int screenID)
    {
            Intent main_intent = new Intent();
            switch(screenID) {
                case EcoConstants.MAIN_INFO: //main screen
                    main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main_intent.setClass(this, LightBulbFinderScreen.class);
                    break;
                case EcoConstants.INPUT_SUMMARY: //summary screen
                    main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main_intent.setClass(this, InputSummaryScreen.class);
                    break;                    
                default: //Bulb Style screen
                    main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    main_intent.setClass(this, BulbStyleScreen.class);                        
                    break;                    
            }
            
            startActivity(main_intent); 
            finish();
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

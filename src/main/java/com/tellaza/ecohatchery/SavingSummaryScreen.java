/*
 * Shows the shopping list totals passed as float extras, each as a whole number, and closes when
 * its close button is tapped.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoUtil;

public class SavingSummaryScreen extends Activity implements View.OnClickListener{

	 private ImageButton close;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.savingsummary);
		 ((TextView) findViewById(R.id.title_textview)).setText(R.string.title_shopping_list);
		 TextView tvBulbCost = (TextView)findViewById(R.id.est_bulbs_cost);
		 TextView annual_energy = (TextView)findViewById(R.id.annual_energy);
		 TextView lifetime = (TextView)findViewById(R.id.lifetime_energy);
		 TextView co_energy = (TextView)findViewById(R.id.co_energy);
		 close = (ImageButton)findViewById(R.id.close_btn);
		 close.setOnClickListener(this);
		 // Missing extras read as 0. Each value is rounded to two decimals and then to a whole
		 // number, so 12.4951 becomes 12.5 and then 13, where a direct round would give 12.
		 float totalCost =  getIntent().getFloatExtra("totalBulbCost",0);
		 int totalBulbsCost = Math.round( (float)(Math.round(totalCost * 100.0) / 100.0));	
		 float annualsaving = getIntent().getFloatExtra("annualEnergySaving",0);
		 int annualEnergySaving =  Math.round((float)(Math.round(annualsaving * 100.0) / 100.0));	 
		 float lifetimesaving = getIntent().getFloatExtra("totalSaving",0);
		 int totalSaving = Math.round( (float)(Math.round(lifetimesaving * 100.0) / 100.0));
		 float co2saving = getIntent().getFloatExtra("annualCo2Reduce",0);
		 int annualCo2Reduce = Math.round(  (float)(Math.round(co2saving * 100.0) / 100.0));
		 tvBulbCost.setText("$ "+totalBulbsCost);
		 annual_energy.setText("$ "+annualEnergySaving);
		 lifetime.setText("$ "+totalSaving);
		 // Dollar amounts get a "$ " prefix and the CO2 figure gets " lbs".
		 co_energy.setText( annualCo2Reduce+" lbs");
	}
	 @Override
	protected void onPause() {
		super.onPause();
		// Releases the screen background and the close button's image while paused.
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(close);
	}
	@Override
	public void onClick(View v) {
		if(v == close){			
				finish();
		}
	}
	 
}

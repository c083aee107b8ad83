/*
 * Shows a promotional popup whose background is a banner image named by a stored preference, with
 * four tappable panels that each open a stored link in the browser. onCreate wires the close
 * button and the four panels to onClick. onResume reloads the banner on every resume, turning it
 * in landscape, and logs a Flurry event when a promo code is stored. onClick maps the tapped panel
 * to its link preference key and hands the link to launchBrowser, which opens it only when EcoUtil
 * accepts it as a URL.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

public class PromoPopup extends Activity implements View.OnClickListener{

	private LinearLayout llPromo, llPromo1, llPromo2, llPromo3, llPromo4;
	private ImageButton close_btn;
	private Bitmap bmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because the window rejects feature
		// requests once content has been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promo_info_popup);
		
		close_btn = (ImageButton) findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);
		
		llPromo = (LinearLayout) findViewById(R.id.llPromo);
		llPromo1 = (LinearLayout) findViewById(R.id.llPromo1);
		llPromo1.setOnClickListener(this);
		llPromo2 = (LinearLayout) findViewById(R.id.llPromo2);
		llPromo2.setOnClickListener(this);			
		llPromo3 = (LinearLayout) findViewById(R.id.llPromo3);
		llPromo3.setOnClickListener(this);
		llPromo4 = (LinearLayout) findViewById(R.id.llPromo4);
		llPromo4.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Preferences prefs = Preferences.getInstance(PromoPopup.this);
		String imageUrl = prefs.getString("info_image_url");
		
		// When no image URL is stored, bmp keeps whatever bitmap an earlier resume loaded.
		if (imageUrl!=null) {
			bmp = EcoUtil.getBannerImage(PromoPopup.this, imageUrl);			
		}
		
		// In portrait the banner is used unchanged. In landscape it gets a 270-degree turn, which
		// swaps its width and height, so a 480x800 image becomes 800x480 to fit the turned layout.
		if (EcoUtil.getOrientation(PromoPopup.this) == Configuration.ORIENTATION_PORTRAIT) {
			llPromo.setBackgroundDrawable(new BitmapDrawable(bmp));
		}else if (bmp != null) {
			Matrix mat = new Matrix();
			mat.postRotate(270);
			Bitmap bmpRotate=Bitmap.createBitmap(bmp, 0, 0,  bmp.getWidth(), bmp.getHeight(), 
			 mat, true);
			llPromo.setBackgroundDrawable(new BitmapDrawable(bmpRotate));			
		}
		
		//"Info - Promo:{CODE}"
		if (!TextUtils.isEmpty(prefs.getString("promo_code")))
			FlurryAgent.onEvent("Info - Promo:"+prefs.getString("promo_code"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background and images are freed when the popup is destroyed, as nothing would attach
		// them again after a pause but the banner background, which onResume sets every time.
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(close_btn);
		EcoUtil.releaseViewMemory(llPromo);
	}

	@Override
	public void onClick(View v) {

		Preferences prefs = Preferences.getInstance(PromoPopup.this);

		String infoLink = null;
		// Close only finishes. infoLink stays null, so no browser is launched, and the same holds
		// for a tap on any view that is not one of the four panels.
		if (v == close_btn) {
			this.finish();
		} else if(v == llPromo1){
			infoLink = prefs.getString("info_link1");
			Log.i("Promo One: Link....1", "" + infoLink);
		} else if(v == llPromo2){
			infoLink = prefs.getString("info_link2");
			Log.i("Promo Two: Link....2", "" + infoLink);
		} else if(v == llPromo3){
			infoLink = prefs.getString("info_link3");
			Log.i("Promo Three: Link....3", "" + infoLink);
		} else if(v == llPromo4){
			infoLink = prefs.getString("info_link4");
			Log.i("Promo Four: Link....4", "" + infoLink);
		}		

		if (infoLink!=null) {
			launchBrowser(infoLink);			
		}
	}
	
	/**
	 * A URL that EcoUtil.isValidURL rejects is dropped silently, with no message to the user.
	 */
	private void launchBrowser(String url) {
		if (EcoUtil.isValidURL(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}	
}

/*
 * Shows the details of one bulb whose ID arrives in the "bulbid" intent extra. onCreate opens the
 * local "ecohatchery" database, fetches the bulb's row through Replacement.getDataInfo and fills
 * each label from a fixed column index, then closes the cursor and the database. The bulb bitmap
 * is loaded once and carried across configuration changes through
 * onRetainNonConfigurationInstance. It is recycled only when the close button is pressed.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaza.ecohatchery.databasemanager.Replacement;
import com.tellaza.ecohatchery.util.EcoUtil;

public class BulbDetailsScreen extends Activity implements OnClickListener {
	private ImageButton close;
	private Bitmap bmpBulb = null;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.bulbdetails);
        
        TextView brand = (TextView)findViewById(R.id.brand);
        TextView bulb_type = (TextView)findViewById(R.id.bulb_type);
        TextView energy_used = (TextView)findViewById(R.id.energy_used);
        TextView incandescent = (TextView)findViewById(R.id.incandescent);
        TextView light_output = (TextView)findViewById(R.id.light_output);
        TextView color_temp = (TextView)findViewById(R.id.color_temp);
        TextView volts = (TextView)findViewById(R.id.volts);
        TextView base = (TextView)findViewById(R.id.base);
        TextView mol = (TextView)findViewById(R.id.mol);
        TextView lifetime = (TextView)findViewById(R.id.lifetime);
        
        close = (ImageButton)findViewById(R.id.close_btn);
        close.setOnClickListener(this);
        
        String idBulb = getIntent().getStringExtra("bulbid");
        
        ImageView bulbImage = (ImageView)findViewById(R.id.bulb_image);
        
        SQLiteDatabase db = openOrCreateDatabase("ecohatchery", SQLiteDatabase.OPEN_READWRITE, null);
		Replacement replacement = new Replacement(db);
		Cursor cursor = replacement.getDataInfo(idBulb);
		try{
			// Column 12 flags ENERGY STAR: a case-insensitive "yes" appends " ENERGY STAR*" to the
			// brand name from column 15.
			if(cursor.getString(12).equalsIgnoreCase("yes"))
				brand.setText(cursor.getString(15)+" ENERGY STAR*");
			else
				brand.setText(cursor.getString(15));
			
			bulb_type.setText(cursor.getString(2)+" "+cursor.getString(16));
			// Wattage and voltage are truncated, not rounded: a stored 13.7 shows as "13W".
			energy_used.setText((int)cursor.getFloat(4)+"W");
			color_temp.setText((cursor.getInt(5))+"K");  
			incandescent.setText(cursor.getString(17));  
			light_output.setText(cursor.getString(18));  
			volts.setText((int)cursor.getFloat(19)+"V");  
			base.setText(cursor.getString(6));  
			mol.setText(cursor.getString(20));  
			lifetime.setText(cursor.getInt(11)+"");
			
			// This is non-null only after a configuration change, when it holds the bitmap the
			// previous instance returned from onRetainNonConfigurationInstance, so the image is
			// not loaded again.
			Object obj = getLastNonConfigurationInstance();
			if(obj == null)
				bmpBulb = EcoUtil.getBulbImage(this, idBulb, cursor.getString(21));
			else
				bmpBulb = (Bitmap)obj;
			
			bulbImage.setImageBitmap(bmpBulb);
		}catch(Throwable t){
			Log.e("t.",":"+t.toString());
		}
		finally{
			if(cursor != null)
				cursor.close();
			db.close();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The close button and background go to the EcoUtil release helpers; the bulb bitmap is
		// not among them, because it may still be handed to a recreated instance.
		EcoUtil.releaseBgMemory(BulbDetailsScreen.this);
		EcoUtil.releaseImgBtnMemory(close);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the loaded bitmap to the instance recreated after a configuration change. It is
		// null if onCreate failed before loading it.
		return bmpBulb;
	}
	
	@Override
	public void onClick(View v) {
		if(v == close){
			// The bitmap is recycled only when the screen is closed, not on rotation, where it is
			// handed to the next instance. It is taken off the image view first, so no draw during
			// the exit uses it.
			finish();
			((ImageView)findViewById(R.id.bulb_image)).setImageBitmap(null);
			// Null when onCreate failed before the image was loaded.
			if(bmpBulb != null)
				bmpBulb.recycle();
		}
	}

}

/*
 * Thank-you screen shown after a purchase: on creation it deletes every shopping list row. The
 * back key, the home tab and the Facebook tab all open a dialog that asks whether to post to
 * Facebook. Choosing to post sends a message through mHandler, which starts FaceBookPost with the
 * post data. Declining opens a second dialog that goes home either by EcoUtil.gotoHome or by
 * EcoUtil.handleHomeTab.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.databasemanager.DBAdapter;
import com.tellaza.ecohatchery.databasemanager.ShoppingList;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.flurry.android.FlurryAgent;

public class OrderConfirmationScreen extends Activity implements OnClickListener
{
	private ImageButton home_tab;
	private ImageButton fb_tab;
	private TextView msgtitle;
	private TextView msgDesc;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which is why it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.thankscreen);

		TextView titletextview = (TextView) findViewById(R.id.title_textview);
		titletextview.setText(R.string.title_purchase);

		home_tab = (ImageButton) findViewById(R.id.home_tab);
		home_tab.setOnClickListener(this);

		fb_tab = (ImageButton) findViewById(R.id.facebook_tab);
		fb_tab.setOnClickListener(this);

		msgtitle = (TextView) findViewById(R.id.msgtitle);
		msgDesc = (TextView) findViewById(R.id.msgDesc);

		// The database is opened before getDb and closed after the delete. The deleted row count
		// is only logged.
		DBAdapter db = new DBAdapter(this);
		db.open();
		SQLiteDatabase _db = db.getDb();
		ShoppingList shoppingLIst = new ShoppingList(_db);
		int deleted = shoppingLIst.deleteAllData();
		Log.e("Item Delete status", "" + deleted);
		db.close();

		FlurryAgent.onEvent("Purchase - Order confirmation");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EcoUtil.releaseBgMemory(this);
		EcoUtil.releaseImgBtnMemory(home_tab);
		// The two message views are released along with the background and home button, but the
		// Facebook button is not.
		EcoUtil.releaseViewMemory(msgtitle);
		EcoUtil.releaseViewMemory(msgDesc);
	}

	public void onBackPressed()
	{
		 showFacebookPostDialog();
	}

	public void onClick(View v)
	{
		// Both tabs lead to the same post prompt, so neither one navigates directly.
		if(v==home_tab || v==fb_tab)
			showFacebookPostDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Other keys return false without calling super.onKeyDown, so the Activity's default key
		// handling does not run for them.
		boolean isKeyHandled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// ask about the Facebook post instead of leaving directly
			onBackPressed();
			isKeyHandled = true;
		}

		return isKeyHandled;
	}

	/**
	 * Created during construction on the UI thread, so its messages run on that thread. Only what
	 * == 1 is acted on, and other codes are ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					Bundle parameters = EcoUtil.formFacebookPost(OrderConfirmationScreen.this);
					Intent fbIntent = new Intent(OrderConfirmationScreen.this, FaceBookPost.class);
					// The Bundle built by formFacebookPost travels to FaceBookPost under the
					// "postdata" key.
					fbIntent.putExtra("postdata", parameters);
					startActivity(fbIntent);
					FlurryAgent.onEvent("Facebook Post");
					
					break;
			}
		}
	};

	private void exitApp()
	{
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle(R.string.app_name);
		altDiaBuild.setMessage(getResources().getString(R.string.msg_app_close));

		altDiaBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Yes passes true to gotoHome. No uses the same handleHomeTab call as the other
				// screens' home tabs.
				EcoUtil.gotoHome(OrderConfirmationScreen.this, OrderConfirmationScreen.this, true);
			}
		});

		altDiaBuild.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				EcoUtil.handleHomeTab(OrderConfirmationScreen.this, OrderConfirmationScreen.this);
			}
		});
		altDiaBuild.show();
	}

	private void showFacebookPostDialog()
	{
		AlertDialog.Builder altDiaBuild = new AlertDialog.Builder(this);
		altDiaBuild.setIcon(R.drawable.icon);
		altDiaBuild.setTitle(R.string.app_name);
		altDiaBuild.setMessage(getResources().getString(R.string.msg_facebook_confirm));

		// don't post to facebook
		altDiaBuild.setPositiveButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				exitApp();
			}
		});

		// post to facebook
		altDiaBuild.setNegativeButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Queues what == 1 on mHandler, so FaceBookPost starts from handleMessage after
				// this click callback returns.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});

		altDiaBuild.show();
	}
}

/*
 * Lets the user edit a message and post it to their Facebook feed. Authorization starts in
 * onCreate, and only a successful result without "post_id" sets the facebook layout and fills the
 * text box from the "message" string in the intent's "postdata" bundle. Every other outcome, the
 * cancel button and a completed post all go through logoutfromFacebook, whose LOGOUT_SUCCESS
 * message logs out and finishes the activity. The post itself goes to "me/feed" via
 * AsyncFacebookRunner, and its completion is moved back onto the UI thread through mRunOnUi.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

public class FaceBookPost extends Activity implements
		android.view.View.OnClickListener {

	private final int LOGOUT_SUCCESS = 1;
	/**
	 * Static, so one session object is shared by every instance of this activity, and it is
	 * replaced on each onCreate.
	 */
	static Facebook mFacebook;
	private ProgressDialog mProgress;
	private Button mBtnCancel;
	private Button mBtnPost;
	private EditText mEtStatusData;
	private Handler mRunOnUi = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mFacebook.authorize(FaceBookPost.this, EcoConstants.PERMISSIONS, -1,
				new AuthorizeListener());
		getWindow().setWindowAnimations(android.R.anim.fade_in);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Cursor is in ", "onResume");
	}

	/**
	 * Must run after setContentView(R.layout.facebook), since the views are looked up in that
	 * layout. mProgress is only created here, so it stays null until authorization succeeds.
	 */
	private void initialize() {
		mProgress = new ProgressDialog(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnPost = (Button) findViewById(R.id.btn_post);
		mBtnPost.setOnClickListener(this);
		mEtStatusData = (EditText) findViewById(R.id.edt_post);

		Bundle b = getIntent().getBundleExtra("postdata");
		String postData = b.getString("message");
		mEtStatusData.setText(postData);
	}

	private class AuthorizeListener implements Facebook.DialogListener {

		public void onComplete(Bundle values) {
			// An empty result bundle, or one carrying "post_id", ends the screen; any other
			// non-empty result shows the editor.
			if (values.isEmpty()) {
				logoutfromFacebook();
			} else if (!values.containsKey("post_id")) {
				try {
					setContentView(R.layout.facebook);
					initialize();
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else {
				logoutfromFacebook();
			}
		}

		public void onError(DialogError e) {
			e.printStackTrace();
			logoutfromFacebook();
		}

		public void onFacebookError(FacebookError e) {
			e.printStackTrace();
			logoutfromFacebook();

		}

		public void onCancel() {
			logoutfromFacebook();
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the UI thread. The
	 * mProgress null check covers the case where initialize never ran.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGOUT_SUCCESS:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.cancel();
				}
				try {
					if(mFacebook!=null)
					mFacebook.logout(FaceBookPost.this);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
				break;
			// Any other message code also finishes the activity, but without logging out.
			default:
				finish();
				break;
			}
		}
	};

	private void logoutfromFacebook() {
		Message message = new Message();
		message.what = LOGOUT_SUCCESS;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			mProgress.setMessage("Cancel...");
			mProgress.show();
			logoutfromFacebook();
			break;
		case R.id.btn_post:
			String postData = mEtStatusData.getText().toString();
			// An empty message shows a toast and returns without posting; whitespace-only text is
			// still posted.
			if (postData.equals("")) {
				Toast.makeText(this, "Post data cannot be empty.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			postToFacebook(postData);
			break;
		}
	}

	private void postToFacebook(String message) {
		mProgress.setMessage("Posting ...");
		mProgress.show();
		AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
		Bundle params = new Bundle();
		params.putString("message", message);
		mAsyncFbRunner.request("me/feed", params, "POST",
				new WallPostListener());
	}

	private final class WallPostListener extends BaseRequestListener {
		public void onComplete(final String response) {

			// Dialog, toast and text updates are posted to mRunOnUi so they run on the thread that
			// created the activity.
			mRunOnUi.post(new Runnable() {
				public void run() {
					// Only queues the logout message. Because that message is handled later on the
					// same thread, the cancel, toast and text clear below still run before the
					// activity finishes.
					logoutfromFacebook();
					mProgress.cancel();
					Toast.makeText(FaceBookPost.this, "Posted to Facebook",
							Toast.LENGTH_SHORT).show();
					mEtStatusData.setText("");
				}
			});
		}
	}
}

package com.facebook.android;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's request listener: subclasses handle the answer, an error is
 * logged.
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response);

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage());
	}
}

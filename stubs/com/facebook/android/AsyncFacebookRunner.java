package com.facebook.android;

import android.os.Bundle;

/**
 * Stand-in for the Facebook request runner, a service that cannot be had here. request runs on a
 * thread of its own and answers the listener with the id of the new post, or a FacebookError
 * when the client is not signed in.
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final BaseRequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (facebook.getAccessToken() == null) {
					listener.onFacebookError(new FacebookError("not signed in"));
				} else {
					listener.onComplete("{\"id\":\"" + graphPath + "/" + params.getString("message").hashCode() + "\"}");
				}
			}
		}.start();
	}
}

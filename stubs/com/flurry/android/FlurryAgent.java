package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Flurry analytics agent, which cannot be had here: only the static calls the app
 * makes. Nothing is sent anywhere; each call is logged and recorded in {@link #RECORDED} so that
 * the sessions and events can be seen.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Every call in order, e.g. "onStartSession", "onEvent:App Launch", "onEndSession". */
	public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	private static void record(String call) {
		RECORDED.add(call);
		Log.i(TAG, call);
	}

	public static void setLogEnabled(boolean enabled) {
		record("setLogEnabled:" + enabled);
	}

	public static void setLogEvents(boolean enabled) {
		record("setLogEvents:" + enabled);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		record("setCaptureUncaughtExceptions:" + capture);
	}

	public static void setVersionName(String versionName) {
		record("setVersionName:" + versionName);
	}

	public static void onStartSession(Context context, String apiKey) {
		record("onStartSession");
	}

	public static void onEndSession(Context context) {
		record("onEndSession");
	}

	public static void onEvent(String eventId) {
		record("onEvent:" + eventId);
	}
}

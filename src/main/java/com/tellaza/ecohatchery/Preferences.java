/*
 * Wraps one private SharedPreferences file with typed reads and writes, and every caller goes
 * through the single cached instance that getInstance returns. The boolean, int and float reads
 * fall back to false, 0 and 0f for a key never stored, so a stored zero can't be told apart from a
 * missing key. Each write is a one-key edit that is committed before the method returns.
 */
package com.tellaza.ecohatchery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one SharedPreferences file under the app's own name. Keys are the
 * EcoConstants PREF_* values. Values stay across screens and launches.
 */
public class Preferences {

	private static final String PREFS_NAME = "ecohatchery";

	/**
	 * Cached across calls and replaced only when getInstance sees a different application context.
	 */
	private static Preferences preferences;

	private final Context context;
	public final SharedPreferences sharedPreferences;

	private Preferences(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One shared instance for the application; a new application (a new launch) gets its own.
	 */
	public static Preferences getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Contexts are compared by identity, so a new application object, as each test or relaunch
		// brings, gets a fresh instance instead of one still bound to the previous application's
		// preferences.
		if (preferences == null || preferences.context != appContext) {
			preferences = new Preferences(appContext);
		}
		return preferences;
	}

	/** Returns null for a key never stored. */
	public String getString(String key) {
		return sharedPreferences.getString(key, null);
	}

	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public int getInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	public float getFloat(String key) {
		return sharedPreferences.getFloat(key, 0f);
	}

	public void addOrUpdateString(String key, String value) {
		// commit() writes synchronously on the calling thread, so a read right after this sees the
		// value; the boolean it returns is ignored.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void addOrUpdateBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void addOrUpdateInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public void addOrUpdateFloat(String key, float value) {
		sharedPreferences.edit().putFloat(key, value).commit();
	}
}

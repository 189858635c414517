package com.elsatro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's flags from the default SharedPreferences. The constructor must run once before
 * the static getters are used.
 */
public class ClickerPrefrence {

	/**
	 * Shared by all instances, so the last constructor's context wins. A getter called before any
	 * construction throws NullPointerException.
	 */
	private static SharedPreferences prefs;

	public ClickerPrefrence(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBooleanValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}
}

/*
 * Reads and writes single string, boolean and integer values in the default SharedPreferences of
 * MyApplication's instance. All callers share one wrapper object, which keeps no state of its own.
 */
package com.huawei.limousine_driver;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Access to the application's default SharedPreferences.
 */
public class PreferencesWrapper {

	private static PreferencesWrapper instance;

	public static synchronized PreferencesWrapper getInstance() {
		if (instance == null) {
			instance = new PreferencesWrapper();
		}
		return instance;
	}

	// Looked up on each call so it always belongs to the current application instance.
	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getPreferenceStringValue(String key) {
		return getPrefs().getString(key, null);
	}

	public String getPreferenceStringValue(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here.
		getPrefs().edit().putString(key, value).commit();
	}

	public boolean getPreferenceBooleanValue(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns null when the key is absent.
	 */
	public Integer getPreferenceIntegerValue(String key) {
		SharedPreferences prefs = getPrefs();
		// contains tells an absent key apart from a stored 0; a key stored with another type makes
		// getInt throw ClassCastException.
		return prefs.contains(key) ? Integer.valueOf(prefs.getInt(key, 0)) : null;
	}

	/**
	 * A null value removes the key.
	 */
	public void setPreferenceIntegerValue(String key, Integer value) {
		if (value == null) {
			// Removing the key instead of storing a value keeps the getter's rule that an absent
			// key means null.
			getPrefs().edit().remove(key).commit();
		} else {
			getPrefs().edit().putInt(key, value.intValue()).commit();
		}
	}
}

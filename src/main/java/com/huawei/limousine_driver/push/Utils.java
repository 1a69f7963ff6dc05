/*
 * Stores the bind flag through PreferencesWrapper and reads string meta-data of this app's
 * application element through the package manager.
 */
package com.huawei.limousine_driver.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.limousine_driver.PreferencesWrapper;

/**
 * Push helpers: the bind flag and the manifest's meta-data (e.g. "api_key").
 */
public class Utils {

	public static void setBind(Context context, boolean flag) {
		// Stored under the key bind_flag in the default preferences, replacing any earlier value.
		PreferencesWrapper.getInstance().setPreferenceBooleanValue("bind_flag", flag);
	}

	/**
	 * The <application> meta-data value named key, or null when there is none.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.getString yields null when the key is absent or holds a value that is not
				// a string.
				return info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}

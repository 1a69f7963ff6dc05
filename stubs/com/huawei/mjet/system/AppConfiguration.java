/* Stand-in for the vendor's mobile framework (com.huawei.mjet): application-wide settings. */
package com.huawei.mjet.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppConfiguration {
	private static final AppConfiguration instance = new AppConfiguration();
	private static boolean encryptAllRequest = true;

	public static AppConfiguration getInstance() {
		return instance;
	}

	public static void setEncryptAllRequest(boolean encrypt) {
		encryptAllRequest = encrypt;
	}

	/** versionName of the installed package, "" if it cannot be read. */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

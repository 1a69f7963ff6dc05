/* Stand-in for the vendor's mobile framework (com.huawei.mjet): service addresses. */
package com.huawei.mjet.utility;

import android.content.Context;

public class ServiceUrl {
	/** W3 client download address: JVM property mjet.w3.update.url, else the client address. */
	public static String getW3UpdateUrl(Context context) {
		return System.getProperty("mjet.w3.update.url", Commons.getAppUpdateUrl(context));
	}
}

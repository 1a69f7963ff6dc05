/* Stand-in for the vendor's mobile framework (com.huawei.mjet): shared helpers. */
package com.huawei.mjet.utility;

import android.content.Context;

import com.huawei.mjet.request.method.MPHttpMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class Commons {
	/** Preferences holding the SSO cookie that downloads send back. */
	public static final String SSO_PREFS = "mjet_sso";
	public static final String SSO_COOKIE = "cookie";

	/** Client download address: JVM property mjet.update.url, else the portal's default. */
	public static String getAppUpdateUrl(Context context) {
		return System.getProperty("mjet.update.url", "http://portal.example/m/download/client.apk");
	}

	public static void closeInputStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				LogTools.e(e);
			}
		}
	}

	/** Keeps the name=value part of each Set-Cookie of the response. */
	public static void saveSSOCookie(Context context, MPHttpMethod method) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<String>> e : method.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
				for (String c : e.getValue()) {
					sb.append(sb.length() > 0 ? "; " : "").append(c.split(";", 2)[0].trim());
				}
			}
		}
		if (sb.length() > 0) {
			context.getSharedPreferences(SSO_PREFS, Context.MODE_PRIVATE).edit().putString(SSO_COOKIE, sb.toString()).commit();
		}
	}
}

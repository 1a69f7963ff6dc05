/* Stand-in for the vendor's mobile framework (com.huawei.mjet): logging. */
package com.huawei.mjet.utility;

import android.util.Log;

public class LogTools {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** Process trace. */
	public static void p(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void e(Throwable t) {
		Log.e("MJet", String.valueOf(t.getMessage()), t);
	}
}

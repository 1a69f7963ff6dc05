/*
 * Forwards to android.util.Log only when MyApplication.DEBUG is true at the time of each call;
 * otherwise the message is dropped.
 */
package com.huawei.limousine_driver;

import android.util.Log;

/**
 * android.util.Log, silenced when MyApplication.DEBUG is false.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		if (MyApplication.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (MyApplication.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (MyApplication.DEBUG) {
			Log.e(tag, msg);
		}
	}
}

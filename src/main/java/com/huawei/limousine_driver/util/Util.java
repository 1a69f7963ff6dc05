/*
 * Two pass-through helpers: the connectivity check defers to Common.isNetworkConnected, and the
 * date text comes straight from the caller's SimpleDateFormat.
 */
package com.huawei.limousine_driver.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	public static boolean isConnectivityAvailable(Context context) {
		return Common.isNetworkConnected(context);
	}

	/**
	 * The date in the given format (callers split it on '-').
	 */
	public static String getChinaDate(Date date, Context context, SimpleDateFormat sdf) {
		return sdf.format(date);
	}
}

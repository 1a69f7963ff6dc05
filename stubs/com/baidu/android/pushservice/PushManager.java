/* Stand-in for the vendor's push service SDK (com.baidu.android.pushservice): no server, it only
 * records whether the push work was started and with which api key. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static boolean started;
	private static String apiKey;

	public static void startWork(Context context, int loginType, String key) {
		started = true;
		apiKey = key;
	}

	public static void stopWork(Context context) {
		started = false;
	}
}

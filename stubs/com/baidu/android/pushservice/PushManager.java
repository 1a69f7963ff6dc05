/* Stand-in for the vendor's push service SDK (com.baidu.android.pushservice): there is no push cloud
 * here. startWork binds at once (the bind fails without an api key) and tells the app's push
 * receiver by broadcast; deliver hands the app a pushed message text by broadcast while the work is
 * started, as the service does when the cloud sends one. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	// The application while the work is started, else null.
	private static Context app;

	public static void startWork(Context context, int loginType, String apiKey) {
		app = context.getApplicationContext();
		Intent intent = new Intent(ACTION_RECEIVE).setPackage(app.getPackageName());
		intent.putExtra("errorCode", apiKey == null || apiKey.length() == 0 ? 1 : 0);
		app.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		app = null;
	}

	/** A message pushed from the cloud; it reaches the app only while its work is started. */
	public static void deliver(String message) {
		if (app != null) {
			app.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("message", message));
		}
	}
}

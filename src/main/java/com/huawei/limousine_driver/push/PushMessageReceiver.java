/*
 * Dispatches broadcasts by action. Message texts are logged and queued on the shared
 * MessageThread, and a bind reply with error code 0 stores the bind flag.
 */
package com.huawei.limousine_driver.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.huawei.limousine_driver.MyLog;

/**
 * Receives what the push service sends the app: the bind result and the pushed message texts,
 * which MessageThread handles.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
			String message = intent.getStringExtra("message");
			MyLog.d(TAG, "message: " + message);
			MessageThread.getInstance().add(message);
		} else if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
			// A missing errorCode reads as -1, so it never counts as a successful bind.
			int errorCode = intent.getIntExtra("errorCode", -1);
			MyLog.d(TAG, "bind: " + errorCode);
			// Only success writes the flag; a failed bind leaves any earlier value in place.
			if (errorCode == 0) {
				Utils.setBind(context, true);
			}
		}
	}
}

package com.huawei.limousine_driver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered receiver whose onReceive does no work for any intent.
 */
public class DutyHintReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}

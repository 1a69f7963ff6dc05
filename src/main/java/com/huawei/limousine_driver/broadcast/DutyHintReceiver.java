package com.huawei.limousine_driver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.limousine_driver.Constant;
import com.huawei.limousine_driver.window.DutyHintWindow;

/**
 * Receives the duty reminder alarm and shows the reminder window for its duty_type.
 */
public class DutyHintReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new DutyHintWindow(context, intent.getStringExtra(Constant.DUTY_TYPE)).show();
	}

}

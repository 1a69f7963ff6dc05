/*
 * Runs as a started, unbound service whose only job is to tie the notification wrapper singleton
 * to the service lifetime: create() when the service starts and destory() when it stops.
 */
package com.huawei.limousine_driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.limousine_driver.AllotNotificationWrapper;
import com.huawei.limousine_driver.MyLog;

public class MyService extends Service {
	private static final String TAG = "NotificationService";
	public static final String SERVICE="com.huawei.limousine_driver.service";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.d(TAG, "onCreate");
		AllotNotificationWrapper.getInstance().create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AllotNotificationWrapper.getInstance().destory();
		MyLog.d(TAG, "onDestroy");
	}
}

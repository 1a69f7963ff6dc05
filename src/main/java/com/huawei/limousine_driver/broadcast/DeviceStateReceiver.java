/*
 * Handles connectivity-change broadcasts. When the network in the broadcast reaches CONNECTED and
 * the active network is absent or of the same type, it logs and restarts push registration. A
 * different active network, and every non-connected state, lead to nothing. Restarting clears the
 * bind flag, starts the Baidu push service with the manifest api_key, then launches a
 * PushBindThread.
 */
package com.huawei.limousine_driver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.push.PushBindThread;
import com.huawei.limousine_driver.push.Utils;

/**
 * 监听网络连接状态改变的广播类。
 *
 */
public class DeviceStateReceiver extends BroadcastReceiver {

	private static final String THIS_FILE = "DeviceStateReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 如果是网络状态改变广播
			Bundle bundle = intent.getExtras();		// 捆绑信息
			
			if (bundle != null) { // 有信息
				NetworkInfo netInfo = (NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
				String netName = netInfo.getTypeName(); 	// 连接网络的名称
				NetworkInfo.State state = netInfo.getState();			// 连接的状态
				// The active network is compared with the one in the broadcast. A CONNECTED
				// broadcast about a network whose type differs from the active one falls into the
				// empty branch and is ignored.
				NetworkInfo activeNetInfo = getActiveNetwork(context);
				
				if (state == NetworkInfo.State.CONNECTED && activeNetInfo != null
						&& activeNetInfo.getType() != netInfo.getType()) {
					
				} else if (state == NetworkInfo.State.CONNECTED) {
					MyLog.d(THIS_FILE, "network connected");
					bindPush();
				} else if (state == NetworkInfo.State.DISCONNECTED) {
				}
			}
		}
	}
	
	/**
	 * 获取网络状态
	 */
	private NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager connectMger = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectMger.getActiveNetworkInfo();
	}
	
	private void bindPush() {
		// Each time the steps run in this order: flag reset to false, service start, then a new
		// bind thread, so every qualifying CONNECTED broadcast starts another thread.
		Utils.setBind(MyApplication.getInstance(), false);
		PushManager.startWork(MyApplication.getInstance(), 0, 
				Utils.getMetaValue(MyApplication.getInstance(), "api_key"));			// 这里是百度的参数，填百度的api_key
		
		PushBindThread pushThread = new PushBindThread();
		pushThread.start();
	}
	
}

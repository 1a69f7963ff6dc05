/* Stand-in for the vendor's mobile framework (com.huawei.mjet): network state. */
package com.huawei.mjet.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtils {
	/** True when a network is connected; otherwise tells the user and returns false. */
	public static boolean getAlertOfNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
		return false;
	}
}

/* Stand-in for the vendor's mobile framework (com.huawei.mjet): a status-bar notification with progress. */
package com.huawei.mjet.request;

import android.app.PendingIntent;

public interface INotification {
	void showNotification(CharSequence title, CharSequence text, PendingIntent intent);

	void updateNotification(int progress);

	void cancelNotification();
}

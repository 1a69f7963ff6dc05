/* Stand-in for the vendor's mobile framework (com.huawei.mjet): download notification; a tap sends "notify_download_cance_click" unless another intent is given. */
package com.huawei.mjet.request;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.huawei.mjet.utility.CR;

public class MPNotification implements INotification {
	private static final String CHANNEL = "mjet_download";
	private static final int ID = 0x6d6a6574;
	private final Context context;
	private final NotificationManager manager;
	private Notification.Builder builder;

	public MPNotification(Context context) {
		this.context = context.getApplicationContext();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void showNotification(CharSequence title, CharSequence text, PendingIntent intent) {
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getText(CR.getStringsId(context, "mjet_version_download")), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		if (intent == null) {
			Intent cancel = new Intent("notify_download_cance_click").setPackage(context.getPackageName());
			intent = PendingIntent.getBroadcast(context, 0, cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title != null ? title : context.getText(CR.getStringsId(context, "mjet_version_download")))
				.setContentText(text)
				.setContentIntent(intent)
				.setOngoing(true)
				.setProgress(100, 0, false);
		manager.notify(ID, builder.build());
	}

	@Override
	public void updateNotification(int progress) {
		if (builder != null) {
			manager.notify(ID, builder.setProgress(100, progress, false).setContentText(progress + "%").build());
		}
	}

	@Override
	public void cancelNotification() {
		manager.cancel(ID);
		builder = null;
	}
}

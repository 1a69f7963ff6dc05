/*
 * Keeps one ongoing status-bar notification per active allot and handles the taps on its custom
 * buttons. create() registers a package-limited broadcast receiver, subscribes to AllotDataWrapper
 * and rebuilds notifications for allots in status N, A or S. A button tap comes back as a
 * CLICK_ACTION broadcast and is routed by its "action" extra. Leave, coming and come-back post a
 * driver status update; accept, start and finish first swap in a confirm panel, and OK then posts
 * the matching allot status change. While a request runs, a processing overlay is shown by editing
 * the stored Notification's contentView and re-posting it under the allot id.
 */
package com.huawei.limousine_driver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.limousine_driver.activity.AllotDetailActivity1;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.OrderAllotStatusParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.limousine_driver.util.TimeUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 任务联动通知
 */
public class AllotNotificationWrapper implements AllotDataWrapper.AllotDataListener {

	private static final String TAG = "RunningAllotNotificationWrapper";

	/**
	 * Created on the first getInstance() call and returned by every later call.
	 */
	private static AllotNotificationWrapper instance = null;

	/**
	 * Set only in create(); showStatusByAllotStatus (status S with driver status L or B) and
	 * finishOrder read it, so create() must run before either.
	 */
	private Context context;

	/**
	 * Allot id to the Notification posted for it. Handlers edit the stored object's contentView
	 * and re-post it under the same id, which replaces the shown notification instead of adding a
	 * new one.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Notification> runningNotification = new HashMap<Integer, Notification>();

	/**
	 * One pending confirm action shared by all notifications: the last accept, start or finish tap
	 * sets it, and okEventHandler reads it for whichever allot's OK is tapped.
	 */
	private static String startOrFinishAction;

	public static AllotNotificationWrapper getInstance() {
		if (instance == null) {
			instance = new AllotNotificationWrapper();
		}
		return instance;
	}

	/**
	 * Order matters: context must be set before initNotiAllot, because building an S-status
	 * notification reads strings through it.
	 */
	public void create() {
		context = MyApplication.getInstance();
		registerReceiver();
		initNotiAllot();
	}

	/**
	 * Cancels the notifications first, while the receiver is still registered, then detaches from
	 * both the broadcast and AllotDataWrapper.
	 */
	public void destory() {
		removeAllNotiAllot();
		unregisterReceiver();
	}

	/**
	 * The action every button broadcast carries and the only one the receiver's IntentFilter
	 * matches; each button intent is also limited to this app's package with setPackage.
	 */
	private static final String CLICK_ACTION = "com.huawei.limousine_driver.noti.click";

	/**
	 * 130 random bits written in base 32, made once when the class loads. Every button intent
	 * carries it as "token", and the receiver drops broadcasts whose token differs. Because
	 * initNotiAllot rebuilds the notifications with FLAG_UPDATE_CURRENT, their PendingIntents pick
	 * up the current token.
	 */
	private static final String CLICK_TOKEN = new BigInteger(130, new SecureRandom()).toString(32);


	private BroadcastReceiver clickActionReceiver = new BroadcastReceiver() {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			// String.equals returns false for a null extra, so a broadcast with no token is
			// rejected here as well.
			if (!CLICK_TOKEN.equals(intent.getStringExtra("token"))) {
				MyLog.e(TAG, "clickActionReceiver: ignore broadcast without matching token");
				return;
			}
			String action = intent.getStringExtra("action");
			// A missing extra gives 0; no notification is normally stored under 0, so the handler
			// just logs that the notification is null.
			Integer allotId = intent.getIntExtra("allotId", 0);
			MyLog.d(TAG, "clickActionReceiver: receive action: " + action);
			MyLog.d(TAG, "clickActionReceiver: runningNotification.size(): " + runningNotification.size());

			// Each branch matches one "action" extra from showOnNotification; any other value
			// falls through to the error log.
			if("leave".equals(action)) {
				leaveEventHandler(allotId);
			}else if("coming".equals(action)) {
				comingEventHandler(allotId);
			}else if("comeBack".equals(action)){
				comeBackEventHandler(allotId);
			}else if("accept".equals(action)){
				acceptEventHandler(allotId);
			}else if("start".equals(action)){
				startEventHandler(allotId);
			}else if("finish".equals(action)){
				finishEventHandler(allotId);
			}else if("ok".equals(action)) {
				okEventHandler(allotId);
			}else if("cancel".equals(action)) {
				cancelEventHandler(allotId);
			}
			else {
				MyLog.e(TAG, "cannot found action,current action is " + action);
			}
		}
	};

	/**
	 * Must be paired with unregisterReceiver: Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void registerReceiver() {
		MyApplication.getInstance().registerReceiver(clickActionReceiver, new IntentFilter(CLICK_ACTION));

		// 监听是否收到订单
		AllotDataWrapper.getInstance().addListener(this);
	}

	public void unregisterReceiver() {

		MyApplication.getInstance().unregisterReceiver(clickActionReceiver);
		AllotDataWrapper.getInstance().removeListener(this);
	}

	/**
	 * 初始化通知警告
	 */
	private void initNotiAllot() {
		// 先清除所有通知警告
		removeAllNotiAllot();
		// The list is walked from its last element to its first, so element 0 is posted last. Only
		// statuses N, S and A get a notification; any other status is skipped.
		List<OrderAllot> allots = AllotDataWrapper.getInstance().getCurrentAllots();
		for(int i = allots.size() - 1; i >= 0; i--) {
			OrderAllot allot = allots.get(i);
			if("N".equals(allot.getStatus()) || "S".equals(allot.getStatus()) || "A".equals(allot.getStatus())) {
				this.addToNotification(allot);
			}
		}
	}

	/**
	 * 移除所有通知
	 */
	public void removeAllNotiAllot() {
		// cancelAll removes every notification this app has posted, not only allot ones;
		// runningNotification itself is left as it is, and addToNotification overwrites its
		// entries.
		NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * 添加一个运行中的订单到通知栏
	 * @param allot
	 */
	public void addToNotification(OrderAllot allot) {
		// The steps run in this order because showStatusByAllotStatus looks the notification up in
		// runningNotification and does nothing if the put has not happened yet.
		Notification notif = this.showOnNotification(allot);
		runningNotification.put(allot.getId(), notif);
		showStatusByAllotStatus(allot);
	}

	/**
	 * 从通知栏移除一个任务
	 * @param allotId
	 */
	public void removeFromNotification(Integer allotId) {
		// The notification id is the allot id, so cancel(allotId) removes exactly the one posted
		// by showOnNotification.
		runningNotification.remove(allotId);
		NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(allotId);
	}

	/**
	 * 根据任务显示在通知栏上
	 * @param allot
	 */
	@SuppressWarnings("deprecation")
	private Notification showOnNotification(OrderAllot allot) {
		// 为note指定Activity
		// The allot id as request code keeps each notification's own extras, and FLAG_UPDATE_CURRENT
		// gives a rebuilt notification the allot's current data.
		Intent intent = new Intent(MyApplication.getInstance(), AllotDetailActivity1.class);
		intent.putExtra("allot", allot);
		intent.putExtra("allot_id", allot.getId());
		PendingIntent pIntent = PendingIntent.getActivity(MyApplication.getInstance(), allot.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 离开按钮
		Intent leaveIntent = new Intent(CLICK_ACTION);
		// Intents that differ only in extras count as the same PendingIntent, so each button gets
		// its own request code, id * 10000 + a button number. For allot 12: leave 120001, come
		// back 120003, accept 120004, start 120005, finish 120006, OK 120007, cancel 120008.
		leaveIntent.putExtra("allotId", allot.getId());
		leaveIntent.putExtra("action", "leave");
		leaveIntent.putExtra("token", CLICK_TOKEN);
		leaveIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent leavePendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 1,
				leaveIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 回来
		Intent comeBackIntent = new Intent(CLICK_ACTION);
		comeBackIntent.putExtra("allotId", allot.getId());
		comeBackIntent.putExtra("action", "comeBack");
		comeBackIntent.putExtra("token", CLICK_TOKEN);
		comeBackIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent comeBackPendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 3,
				comeBackIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 接受
		Intent acceptIntent = new Intent(CLICK_ACTION);
		acceptIntent.putExtra("allotId", allot.getId());
		acceptIntent.putExtra("action", "accept");
		acceptIntent.putExtra("token", CLICK_TOKEN);
		acceptIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 4,
				acceptIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 开始
		Intent startIntent = new Intent(CLICK_ACTION);
		startIntent.putExtra("allotId", allot.getId());
		startIntent.putExtra("action", "start");
		startIntent.putExtra("token", CLICK_TOKEN);
		startIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 5,
				startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 结束
		Intent finishIntent = new Intent(CLICK_ACTION);
		finishIntent.putExtra("allotId", allot.getId());
		finishIntent.putExtra("action", "finish");
		finishIntent.putExtra("token", CLICK_TOKEN);
		finishIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent finishPendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 6,
				finishIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 确定
		Intent okIntent = new Intent(CLICK_ACTION);
		okIntent.putExtra("allotId", allot.getId());
		okIntent.putExtra("action", "ok");
		okIntent.putExtra("token", CLICK_TOKEN);
		okIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent okPendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 7,
				okIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 取消
		Intent cancelIntent = new Intent(CLICK_ACTION);
		cancelIntent.putExtra("allotId", allot.getId());
		cancelIntent.putExtra("action", "cancel");
		cancelIntent.putExtra("token", CLICK_TOKEN);
		cancelIntent.setPackage(MyApplication.getInstance().getPackageName());
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
				MyApplication.getInstance(),
				allot.getId() * 10000 + 8,
				cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);


		// Both branches below fill the same vipcar_noti_layout with the start time (HH:mm), the
		// customer company and the seven button PendingIntents, then post it under the allot id.
		final NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = null;
		// 设置自定义通知布局
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews remoteViews = new RemoteViews(MyApplication.getInstance().getPackageName(), R.layout.vipcar_noti_layout);

			// 设置显示信息
			remoteViews.setTextViewText(R.id.noti_ruunning_allot_time, TimeUtil.getDateDisplayWithFormat(allot.getApply().getStartDate(), "HH:mm"));
			remoteViews.setTextViewText(R.id.noti_running_allot_company_name, allot.getApply().getCustCompany());

			// 离开
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_leave, leavePendingIntent);

			// 回来
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_come_back, comeBackPendingIntent);

			// 接受
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_accept, acceptPendingIntent);

			// 开始
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_start, startPendingIntent);

			// 结束
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_finish, finishPendingIntent);

			// 确定
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_ok, okPendingIntent);

			// 取消
			remoteViews.setOnClickPendingIntent(R.id.noti_running_allot_cancel, cancelPendingIntent);


			// The compat builder route runs on Jelly Bean and later; setContent makes remoteViews
			// the notification's contentView, which the handlers below edit.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
			builder.setTicker(MyApplication.getInstance().getString(R.string.str_order_state_start));
			builder.setContentIntent(pIntent);
			builder.setSmallIcon(R.drawable.app_icon_driver1);
			builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.app_icon_driver1));
			NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
			bts.bigText(allot.getApply().getCustCompany());
			builder.setStyle(bts);

			builder.setContent(remoteViews);

			notif = builder.build();
			// Plain assignment replaces any flags the builder set. FLAG_ONGOING_EVENT keeps the
			// notification from being cleared by the user's clear-all.
			notif.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_HIGH_PRIORITY;
			manager.notify(allot.getId(), notif);
		}else {
			// Before Jelly Bean, the Notification fields are set directly and the layout is
			// assigned to contentView, with the same text and button bindings.
			notif = new Notification();
			notif.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_HIGH_PRIORITY;
			notif.contentIntent = pIntent;
			notif.icon = R.drawable.app_icon_driver1; //通知图标
			notif.tickerText = MyApplication.getInstance().getString(R.string.str_order_state_start);
			notif.contentView = new RemoteViews(MyApplication.getInstance().getPackageName(), R.layout.vipcar_noti_layout);

			// 设置显示信息
			notif.contentView.setTextViewText(R.id.noti_ruunning_allot_time, TimeUtil.getDateDisplayWithFormat(allot.getApply().getStartDate(), "HH:mm"));
			notif.contentView.setTextViewText(R.id.noti_running_allot_company_name, allot.getApply().getCustCompany());

			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_leave, leavePendingIntent);
			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_come_back, comeBackPendingIntent);
			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_accept, acceptPendingIntent);
			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_start, startPendingIntent);
			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_finish, finishPendingIntent);
			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_ok, okPendingIntent);
			notif.contentView.setOnClickPendingIntent(R.id.noti_running_allot_cancel, cancelPendingIntent);

			manager.notify(allot.getId(), notif);
		}

		// The returned object is what addToNotification stores; later visibility changes are made
		// on it and re-posted.
		return notif;
	}

	/**
	 * Sets driver status L on the cached allot, posts the whole allot as JSON to
	 * update_driver_status.do, and on success hands the allot to AllotDataWrapper.updateAllot. The
	 * allot is changed before the request is sent, and no code in this class undoes that change if
	 * the request fails.
	 */
	private void leaveEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute leaveEventHandler,Notification is null,allotId is " + allotId);
		}else {
			final OrderAllot allot = AllotDataWrapper.getInstance().getAllotById(allotId);
			allot.setDriverStatus("L");
			HttpUtils.getContentAsync(MyApplication.getInstance(),
					MyApplication.getInstance().getUrl("app/driver/update_driver_status.do"),
					ParamsBuilder.create().addParam("param", Common.writeValueAsString(allot)),
					new RequestListener(MyApplication.getInstance(), false) {
						// onPrepare and onComplete show and hide the processing overlay on this
						// allot's notification.
						@Override
						public void onPrepare() {
							showOrCloseProcessing(allotId, notif, true);
						}
						@Override
						public void onComplete() {
							showOrCloseProcessing(allotId, notif, false);
						}

						@Override
						public void onSuccess(String content) {
							AllotDataWrapper.getInstance().updateAllot(allot);
						}
					});
		}
	}

	/**
	 * Same request flow as leaveEventHandler, with driver status I.
	 */
	private void comingEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute comingEventHandler,Notification is null,allotId is " + allotId);
		}else {
			final OrderAllot allot = AllotDataWrapper.getInstance().getAllotById(allotId);
			allot.setDriverStatus("I");
			HttpUtils.getContentAsync(MyApplication.getInstance(),
					MyApplication.getInstance().getUrl("app/driver/update_driver_status.do"),
					ParamsBuilder.create().addParam("param", Common.writeValueAsString(allot)),
					new RequestListener(MyApplication.getInstance(), false) {
						@Override
						public void onPrepare() {
							showOrCloseProcessing(allotId, notif, true);
						}
						@Override
						public void onComplete() {
							showOrCloseProcessing(allotId, notif, false);
						}

						@Override
						public void onSuccess(String content) {
							AllotDataWrapper.getInstance().updateAllot(allot);
						}
					});
		}
	}

	/**
	 * Same request flow as leaveEventHandler, with driver status B.
	 */
	private void comeBackEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute comeBackEventHandler,Notification is null,allotId is " + allotId);
		}else {
			final OrderAllot allot = AllotDataWrapper.getInstance().getAllotById(allotId);
			allot.setDriverStatus("B");
			HttpUtils.getContentAsync(MyApplication.getInstance(),
					MyApplication.getInstance().getUrl("app/driver/update_driver_status.do"),
					ParamsBuilder.create().addParam("param", Common.writeValueAsString(allot)),
					new RequestListener(MyApplication.getInstance(), false) {
						@Override
						public void onPrepare() {
							showOrCloseProcessing(allotId, notif, true);
						}
						@Override
						public void onComplete() {
							showOrCloseProcessing(allotId, notif, false);
						}

						@Override
						public void onSuccess(String content) {
							AllotDataWrapper.getInstance().updateAllot(allot);
						}
					});
		}
	}

	/**
	 * Sends nothing; it records "accept" as the pending action and replaces the main button row
	 * with the confirm row, so the change waits for OK or cancel.
	 */
	private void acceptEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute acceptEventHandler,Notification is null,allotId is " + allotId);
		}else {
			startOrFinishAction = "accept";
			notif.contentView.setViewVisibility(R.id.noti_running_allot_main_layout, View.GONE);
			notif.contentView.setViewVisibility(R.id.noti_running_allot_comfirm_layout, View.VISIBLE);
			NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(allotId, notif);
		}
	}

	/**
	 * Same as acceptEventHandler but records "start".
	 */
	private void startEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute startEventHandler,Notification is null,allotId is " + allotId);
		}else {
			startOrFinishAction = "start";
			notif.contentView.setViewVisibility(R.id.noti_running_allot_main_layout, View.GONE);
			notif.contentView.setViewVisibility(R.id.noti_running_allot_comfirm_layout, View.VISIBLE);
			NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(allotId, notif);
		}
	}

	/**
	 * Same as acceptEventHandler but records "finish".
	 */
	private void finishEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute finishEventHandler,Notification is null,allotId is " + allotId);
		}else {
			startOrFinishAction = "finish";
			notif.contentView.setViewVisibility(R.id.noti_running_allot_main_layout, View.GONE);
			notif.contentView.setViewVisibility(R.id.noti_running_allot_comfirm_layout, View.VISIBLE);
			NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(allotId, notif);
		}
	}

	/**
	 * Runs the request matching startOrFinishAction; if it is null or has another value, nothing
	 * happens. The confirm row stays visible here and is hidden again by showStatusByAllotStatus
	 * or cancelEventHandler.
	 */
	private void okEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute okEventHandler,Notification is null,allotId is " + allotId);
		}else {
			if("accept".equals(startOrFinishAction)) {
				acceptOrder(allotId);
			}else if("start".equals(startOrFinishAction)) {
				startOrder(allotId);
			}else if("finish".equals(startOrFinishAction)) {
				finishOrder(allotId);
			}

		}
	}

	/**
	 * Undoes the confirm step on screen by showing the main row again; startOrFinishAction keeps
	 * its value.
	 */
	private void cancelEventHandler(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute cancelEventHandler,Notification is null,allotId is " + allotId);
		}else {
			notif.contentView.setViewVisibility(R.id.noti_running_allot_main_layout, View.VISIBLE);
			notif.contentView.setViewVisibility(R.id.noti_running_allot_comfirm_layout, View.GONE);
			NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(allotId, notif);
		}
	}

	/**
	 * 接单
	 * @param allotId
	 */
	private void acceptOrder(final Integer allotId) {
		// The notification is looked up again because okEventHandler passes only the id, and the
		// overlay callbacks need the Notification object.
		final Notification notif = runningNotification.get(allotId);

		if(notif == null) {
			MyLog.e(TAG, "excute acceptOrder,Notification is null,allotId is " + allotId);
		}else {
			// Status A, the current position from getCurLocationNotNull, no address and an
			// odometer of 0 are sent to allot_status_edit.do.
			OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
			statusParam.setOrderAllotId(allotId);
			statusParam.setStatus("A");
			statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
			statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
			statusParam.setAddr(null);

			List<NameValuePair> param = ParamsBuilder.create()
					.addParam("param", Common.writeValueAsString(statusParam))
					.addParam("odometer", 0);

			HttpUtils.getContentAsync(MyApplication.getInstance(),
					MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"),
					param,
					new RequestListener(MyApplication.getInstance(), false) {
						@Override
						public void onPrepare() {
							showOrCloseProcessing(allotId, notif, true);
						}
						@Override
						public void onComplete() {
							showOrCloseProcessing(allotId, notif, false);
						}

						@Override
						public void onSuccess(String content) {
							MyLog.d(TAG, content);
							// Only after the server accepts is the cached allot's status set to A
							// and passed to AllotDataWrapper; a failed request leaves the local
							// status as it was.
							OrderAllot allot = AllotDataWrapper.getInstance().getAllotById(allotId);
							allot.setStatus("A");
							AllotDataWrapper.getInstance().updateAllot(allot);
						}
					});
		}
	}

	/**
	 * 开始订单
	 * @param allotId
	 */
	private void startOrder(final Integer allotId) {
		// Same as acceptOrder, with status S.
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute startOrder,Notification is null,allotId is " + allotId);
		}else {
			OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
			statusParam.setOrderAllotId(allotId);
			statusParam.setStatus("S");
			statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
			statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
			statusParam.setAddr(null);

			List<NameValuePair> param = ParamsBuilder.create()
					.addParam("param", Common.writeValueAsString(statusParam))
					.addParam("odometer", 0);

			HttpUtils.getContentAsync(MyApplication.getInstance(),
					MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"),
					param,
					new RequestListener(MyApplication.getInstance(), false) {
						@Override
						public void onPrepare() {
							showOrCloseProcessing(allotId, notif, true);
						}
						@Override
						public void onComplete() {
							showOrCloseProcessing(allotId, notif, false);
						}

						@Override
						public void onSuccess(String content) {
							MyLog.d(TAG, content);
							OrderAllot allot = AllotDataWrapper.getInstance().getAllotById(allotId);
							allot.setStatus("S");
							AllotDataWrapper.getInstance().updateAllot(allot);
						}
					});
		}
	}

	/**
	 * 结束订单
	 * @param allotId
	 */
	private void finishOrder(final Integer allotId) {
		final Notification notif = runningNotification.get(allotId);
		if(notif == null) {
			MyLog.e(TAG, "excute finishOrder,Notification is null,allotId is " + allotId);
		}else {
			// These fees are fixed at "0" here; the isNull checks below then keep "0".
			String tolls = "0";
			String packingFee = "0";
			String otherFee = "0";

			OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
			statusParam.setOrderAllotId(allotId);
			statusParam.setStatus("F");
			statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
			statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
			statusParam.setAddr(null);

			// Unlike accept and start, the odometer value comes from RunningAllotWrapper for this
			// allot.
			ParamsBuilder builder = ParamsBuilder.create()
					.addParam("param", Common.writeValueAsString(statusParam))
					.addParam("odometer", RunningAllotWrapper.getInstance().getOdometerByAllotId(allotId));

			if(Common.isNull(tolls)) tolls = "0";
			builder = builder.addParam("tolls", tolls);

			if(Common.isNull(packingFee)) packingFee = "0";
			builder = builder.addParam("packingFee", packingFee);

			if(Common.isNull(otherFee)) otherFee = "0";
			builder = builder.addParam("otherFee", otherFee);

			List<NameValuePair> param = builder;


			// This request uses the context field, so create() must have run, and it uses the
			// one-argument RequestListener constructor, unlike the other requests here.
			HttpUtils.getContentAsync(context,
					MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"),
					param,
					new RequestListener(context) {
						@Override
						public void onPrepare() {
							showOrCloseProcessing(allotId, notif, true);
						}

						@Override
						public void onComplete() {
							showOrCloseProcessing(allotId, notif, false);
						}

						@Override
						public void onSuccess(String content) {
							// On success the notification is cancelled and dropped from the map by
							// id, then the cached allot is marked F and passed to
							// AllotDataWrapper.
							removeFromNotification(allotId);

							OrderAllot allot = AllotDataWrapper.getInstance().getAllotById(allotId);
							allot.setStatus("F");
							AllotDataWrapper.getInstance().updateAllot(allot);
						}
					});
		}
	}

	/**
	 * 根据订单当前状态加载对应按钮
	 * @param allot
	 */
	private void showStatusByAllotStatus(OrderAllot allot) {
		// With no stored notification for the allot, nothing is changed or posted.
		Notification notif = runningNotification.get(allot.getId());
		if(notif != null) {
			String status = allot.getStatus();
			String driverStatus = allot.getDriverStatus();

			// Reset first: the status label is hidden, the main row is shown and the confirm row
			// is hidden, so a pending confirm panel disappears on every refresh.
			notif.contentView.setViewVisibility(R.id.noti_ruunning_allot_state, View.GONE);
			notif.contentView.setViewVisibility(R.id.noti_running_allot_main_layout, View.VISIBLE);
			notif.contentView.setViewVisibility(R.id.noti_running_allot_comfirm_layout, View.GONE);

			// Each status shows a single step button: N shows accept, A shows start, S shows
			// finish. Any other status keeps only the reset above.
			if ("N".equals(status)) {
				// 待接单
				notif.contentView.setViewVisibility(R.id.noti_running_allot_leave, View.GONE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_come_back, View.GONE);
				// 接单按钮
				notif.contentView.setViewVisibility(R.id.noti_running_allot_accept, View.VISIBLE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_start, View.GONE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_finish, View.GONE);
			}else if ("A".equals(status)) {
				// 待开始
				notif.contentView.setViewVisibility(R.id.noti_running_allot_leave, View.GONE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_come_back, View.GONE);
				// 开始按钮
				notif.contentView.setViewVisibility(R.id.noti_running_allot_accept, View.GONE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_start, View.VISIBLE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_finish, View.GONE);
			}else if ("S".equals(status)) {
				// 待结束
				notif.contentView.setViewVisibility(R.id.noti_running_allot_accept, View.GONE);
				notif.contentView.setViewVisibility(R.id.noti_running_allot_start, View.GONE);
				// 结束按钮
				notif.contentView.setViewVisibility(R.id.noti_running_allot_finish, View.VISIBLE);
				// 离开 回来按钮
				if ("L".equals(driverStatus)) {
					// 当前为离开状态
					notif.contentView.setViewVisibility(R.id.noti_running_allot_leave, View.GONE);
					// Example: status S with driver status L shows finish and come back, hides
					// leave, and labels the state with str_driver_state_leave. With driver status
					// I, come back shows but no label is set; with B, leave shows and the label
					// reads str_come_back.
					notif.contentView.setViewVisibility(R.id.noti_running_allot_come_back, View.VISIBLE);
					notif.contentView.setViewVisibility(R.id.noti_ruunning_allot_state, View.VISIBLE);
					notif.contentView.setTextViewText(R.id.noti_ruunning_allot_state, context.getString(R.string.str_driver_state_leave));
				}else if ("I".equals(driverStatus)) {
					// 当前为到达目的地
					notif.contentView.setViewVisibility(R.id.noti_running_allot_leave, View.GONE);
					notif.contentView.setViewVisibility(R.id.noti_running_allot_come_back, View.VISIBLE);
				}else if ("B".equals(driverStatus)) {
					// 当前为回来了
					notif.contentView.setViewVisibility(R.id.noti_running_allot_leave, View.VISIBLE);
					notif.contentView.setViewVisibility(R.id.noti_running_allot_come_back, View.GONE);
					notif.contentView.setViewVisibility(R.id.noti_ruunning_allot_state, View.VISIBLE);
					notif.contentView.setTextViewText(R.id.noti_ruunning_allot_state, context.getString(R.string.str_come_back));
				}
			}
			// Re-posting under the same id replaces the shown notification with the edited
			// contentView.
			NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(allot.getId(), notif);
		}
	}

	/**
	 * 显示或关闭遮盖框
	 * @param allotId
	 * @param notif
	 * @param isShow
	 */
	private void showOrCloseProcessing(Integer allotId, Notification notif, boolean isShow) {
		// The overlay is toggled on the stored Notification, so any other pending visibility
		// changes made to it are posted at the same time.
		if(isShow) {
			notif.contentView.setViewVisibility(R.id.noti_running_allot_processing, View.VISIBLE);
		}else {
			notif.contentView.setViewVisibility(R.id.noti_running_allot_processing, View.GONE);
		}
		final NotificationManager manager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(allotId, notif);
	}


	/**
	 * A new or reloaded allot list rebuilds every notification from scratch through initNotiAllot.
	 */
	@Override
	public void onListChange(List<OrderAllot> allots) {
		initNotiAllot();
	}

	/**
	 * For N, A or S only the buttons of an existing notification are refreshed; an allot without
	 * one does not get one here. Any other status cancels the notification and drops it from the
	 * map.
	 */
	@Override
	public void onAllotChange(OrderAllot allot) {
		if ("N".equals(allot.getStatus()) || "A".equals(allot.getStatus()) || "S".equals(allot.getStatus())) {
			showStatusByAllotStatus(allot);
		} else {
			removeFromNotification(allot.getId());
		}
	}
}

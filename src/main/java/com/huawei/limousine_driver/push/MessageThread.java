/*
 * Queues push-message JSON strings and handles them one at a time on a single background thread.
 * add queues a message only while the application reports a login, and run wakes every ten seconds
 * to pass the head of the queue to broadcast. broadcast parses it as a PushMessage. For codes 2001
 * to 2006 it requests allot details by the pushed id, then shows a window, posts a notification or
 * opens an activity. Request callbacks remove the message on success, while failures go through
 * calTimes, which keeps it for retry until its count runs out.
 */
package com.huawei.limousine_driver.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.activity.AllotDetailActivity1;
import com.huawei.limousine_driver.activity.ComeBackNotiActivity;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.PushMessage;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.limousine_driver.window.PushNewAllotWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;

public class MessageThread extends Thread {
	 private static final String TAG = "MessageThread";
	/**
	 * Created lazily by getInstance, which also starts it, so the first call both builds and
	 * launches the loop.
	 */
	private static MessageThread instance;
	/**
	 * Pending message strings in arrival order. run only reads element 0, so each later message
	 * waits until the head is removed. Copy-on-write lets the loop read while add and the request
	 * callbacks change the list.
	 */
	private CopyOnWriteArrayList<String> messages = new CopyOnWriteArrayList<String>();
	/**
	 * Messages whose 2001 allot window has been shown, keyed by the raw message string; only
	 * written here.
	 */
	private Map<String, String> showed = new HashMap<String, String>();
	/**
	 * Serialises the 2001 and 2006 success handlers, the two that show UI straight from the
	 * callback.
	 */
	private Object lock = new Object();
	/**
	 * Failure count per raw message string, kept by calTimes and cleared when a message is given
	 * up.
	 */
	private Map<String, Integer> timesMap = new HashMap<String, Integer>();

	private MessageThread() {
	}

	public static MessageThread getInstance() {
		if (instance == null) {
			instance = new MessageThread();
			instance.start();
		}
		return instance;
	}

	@Override
	public void run() {
		// One message per pass, then a ten-second sleep. With three queued messages that each
		// succeed, the third is handled on the third pass at the earliest. Requests are
		// asynchronous, so the head can be sent again on the next pass while an earlier request
		// for it is still pending.
		while (true) {
			if (messages.size() > 0) {
				String message = messages.get(0);
				broadcast(message);
			}
			try {
				// An interrupt during the sleep is only printed and does not stop the loop.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gated on MyApplication.isLogin, whereas broadcast checks the stored "logined" preference. A
	 * queued message can still be dropped there if that flag is false.
	 */
	public void add(String message) {
		if (!MyApplication.getInstance().isLogin()) {
			MyLog.d(TAG, "没有登陆");
		} else {
			messages.add(message);
		}
	}

	public void broadcast(final String message) {
		// 如果没有登陆
		if (!PreferencesWrapper.getInstance().getPreferenceBooleanValue("logined", false)) {
			// Removed without any request, so the message is not retried after a later login.
			messages.remove(message);
		} else {
			TTSWrapper.getInstance();
			// JsonParser prints parse errors and returns null, so nothing below runs for a string
			// that is not valid PushMessage JSON.
			PushMessage pushM = new JsonParser<PushMessage>().parser(message, PushMessage.class);
			if (pushM != null) {
				// Code 2001: on success the message is recorded in showed, dequeued and shown as a
				// PushNewAllotWindow for the parsed allot.
				if ("2001".equals(pushM.getCode())) {
					List<org.apache.http.NameValuePair> param = ParamsBuilder.create().addParam("id",
							pushM.getData().get("id"));
					HttpUtils.getContentAsync(MyApplication.getInstance(),
							MyApplication.getInstance().getUrl("app/driver/allot_detail.do"), param,
							new RequestListener(MyApplication.getInstance(), false) {
				                @Override
				                public void onSuccess(String res) {
									synchronized (lock) {
										showed.put(message, "yes");
										messages.remove(message);
										OrderAllot allot = new JsonParser<OrderAllot>().parserEntity(res,
												OrderAllot.class);
										PushNewAllotWindow pushNewAllot = new PushNewAllotWindow(MyApplication.getInstance(), allot);
										pushNewAllot.show();
									}
				                }
								@Override
								public void onError(String res) {
									// Each failure leaves the message queued and lets calTimes
									// decide when to give up, so the next pass sends the same
									// request again.
									calTimes(message);
								}
								@Override
								public void onException(Exception e) {
									calTimes(message);
								}
							});
					
				} else if ("2002".equals(pushM.getCode())) {
					// Codes 2002 to 2005 send the same detail request. On success they differ only
					// in the title and content strings of the notification, which opens
					// AllotDetailActivity1 with the allot and its id.
					List<org.apache.http.NameValuePair> param = ParamsBuilder.create().addParam("id",
							pushM.getData().get("id"));
					HttpUtils.getContentAsync(MyApplication.getInstance(),
							MyApplication.getInstance().getUrl("app/driver/allot_detail.do"), param,
							new RequestListener(MyApplication.getInstance(), false) {
				                @Override
				                public void onSuccess(String res) {
									messages.remove(message);
									OrderAllot allot = new JsonParser<OrderAllot>().parserEntity(res,
											OrderAllot.class);
									Intent intent = new Intent(MyApplication.getInstance(),
											AllotDetailActivity1.class);
									intent.putExtra("allot", allot);
									intent.putExtra("allot_id", allot.getId());
									// The allot id is the request code, so it serves as both the
									// notification id and the PendingIntent key. A second push
									// about the same allot replaces its notification instead of
									// adding another.
									noti(MyApplication.getInstance(), intent,
											MyApplication.getInstance().getString(R.string.str_noti_passenger_evaled_title),
											MyApplication.getInstance().getString(R.string.str_noti_passenger_evaled_content),
											allot.getId());
				                }
								@Override
								public void onError(String res) {
									calTimes(message);
								}
								@Override
								public void onException(Exception e) {
									calTimes(message);
								}
				            });

				} else if ("2003".equals(pushM.getCode())) {
					List<org.apache.http.NameValuePair> param = ParamsBuilder.create().addParam("id",
							pushM.getData().get("id"));

					HttpUtils.getContentAsync(MyApplication.getInstance(),
							MyApplication.getInstance().getUrl("app/driver/allot_detail.do"), param,
							new RequestListener(MyApplication.getInstance(), false) {
				                @Override
				                public void onSuccess(String res) {
									messages.remove(message);
									OrderAllot allot = new JsonParser<OrderAllot>().parserEntity(res,
											OrderAllot.class);
									Intent intent = new Intent(MyApplication.getInstance(),
											AllotDetailActivity1.class);
									intent.putExtra("allot", allot);
									intent.putExtra("allot_id", allot.getId());
									noti(MyApplication.getInstance(), intent,
											MyApplication.getInstance().getString(R.string.str_noti_add_allot_title),
											MyApplication.getInstance().getString(R.string.str_noti_add_allot_content),
											allot.getId());

								}

								@Override
								public void onError(String res) {
									calTimes(message);
								}
								@Override
								public void onException(Exception e) {
									calTimes(message);
								}
				            });
				} else if ("2004".equals(pushM.getCode())) {
					List<org.apache.http.NameValuePair> param = ParamsBuilder.create().addParam("id",
							pushM.getData().get("id"));
					HttpUtils.getContentAsync(MyApplication.getInstance(),
							MyApplication.getInstance().getUrl("app/driver/allot_detail.do"), param,
							new RequestListener(MyApplication.getInstance(), false) {
				                @Override
				                public void onSuccess(String res) {
									messages.remove(message);
									OrderAllot allot = new JsonParser<OrderAllot>().parserEntity(res,
											OrderAllot.class);
									Intent intent = new Intent(MyApplication.getInstance(),
											AllotDetailActivity1.class);
									intent.putExtra("allot", allot);
									intent.putExtra("allot_id", allot.getId());
									noti(MyApplication.getInstance(), intent,
											MyApplication.getInstance().getString(R.string.str_noti_allot_cancel_title),
											MyApplication.getInstance().getString(R.string.str_noti_allot_cancel_content),
											allot.getId());
				                }
								@Override
								public void onError(String res) {
									calTimes(message);
								}
								@Override
								public void onException(Exception e) {
									calTimes(message);
								}
				            });
				} else if ("2005".equals(pushM.getCode())) {
					// 派车修改
					List<org.apache.http.NameValuePair> param = ParamsBuilder.create().addParam("id",
							pushM.getData().get("id"));
					HttpUtils.getContentAsync(MyApplication.getInstance(),
							MyApplication.getInstance().getUrl("app/driver/allot_detail.do"), param,
							new RequestListener(MyApplication.getInstance(), false) {
				                @Override
				                public void onSuccess(String res) {
									messages.remove(message);
									OrderAllot allot = new JsonParser<OrderAllot>().parserEntity(res,
											OrderAllot.class);
									Intent intent = new Intent(MyApplication.getInstance(),
											AllotDetailActivity1.class);
									intent.putExtra("allot", allot);
									intent.putExtra("allot_id", allot.getId());
									noti(MyApplication.getInstance(), intent,
											MyApplication.getInstance().getString(R.string.str_noti_allot_modify_title),
											MyApplication.getInstance().getString(R.string.str_noti_allot_modify_content),
											allot.getId());
				                }
				                @Override
								public void onError(String res) {
									calTimes(message);
								}
								@Override
								public void onException(Exception e) {
									calTimes(message);
								}
							});
				} else if ("2006".equals(pushM.getCode())) {
					// Code 2006 posts no notification and opens ComeBackNotiActivity straight away
					// with the parsed allot.
					List<org.apache.http.NameValuePair> param = ParamsBuilder.create().addParam("id",
							pushM.getData().get("id"));
					HttpUtils.getContentAsync(MyApplication.getInstance(),
							MyApplication.getInstance().getUrl("app/driver/allot_detail.do"), param,
							new RequestListener(MyApplication.getInstance(), false) {
				                @Override
				                public void onSuccess(String res) {
									synchronized (lock) {
										messages.remove(message);
										OrderAllot allot = new JsonParser<OrderAllot>().parserEntity(res,
												OrderAllot.class);
										Intent intent = new Intent(MyApplication.getInstance(), ComeBackNotiActivity.class);
										intent.putExtra("allot", allot);
										// Required because the activity is started from the
										// application context rather than from an activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										MyApplication.getInstance().startActivity(intent);
									}
				                }
								@Override
								public void onError(String res) {
									calTimes(message);
								}
								@Override
								public void onException(Exception e) {
									calTimes(message);
								}
							});
				}else{
					// Unrecognised codes are dropped at once without any request.
					messages.remove(message);
				}
			}
		}
	}
	
	/**
	 * Counts failures per message string. The first three failures store 1, 2 and 3, and the
	 * fourth sees 3, so the message and its count are removed; a message is dropped on its fourth
	 * failure.
	 */
	private void calTimes(String message){
		try {
			Integer times = timesMap.get(message);
			if (times == null) {
				times = 0;
			}
			if (times >= 3) {
				messages.remove(message);
				timesMap.remove(message);
			} else {
				times++;
				timesMap.put(message, times);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the notification through the legacy field-based Notification API and posts it with
	 * the application's NotificationManager. The title appears both as ticker text and as the
	 * heading, with the text below it.
	 */
	private void noti(Context context, Intent intent, String title, String text, int requestCode) {
		
		NotificationManager m_NotificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	    // A PendingIntent already held for an equal intent and request code (extras play no part
	    // in that match) takes this intent's extras, so a later push for the allot opens its new data.
	    PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification m_Notification = new Notification();
		// 点击后自动取消，使用系统默认的通知声音
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
		m_Notification.icon = R.drawable.app_icon_driver1;
		m_Notification.tickerText=title;
		m_Notification.defaults = Notification.DEFAULT_SOUND;
		// setLatestEventInfo(…) 设置通知的标题、内容以及点击时执行的 PendingIntent
		m_Notification.setLatestEventInfo(MyApplication.getInstance(),title,text, pendingIntent);
		// 通知的标识符使用 requestCode
		m_NotificationManager.notify(requestCode, m_Notification);


	}

}

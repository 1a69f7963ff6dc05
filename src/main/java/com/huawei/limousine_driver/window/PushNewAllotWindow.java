/*
 * Shows a full-screen system-alert overlay announcing a new order allotment, with its company,
 * start time, route and car code, and closes it after a 55-second countdown shown on the cancel
 * button. show() fills in the fields, wakes the device and speaks the date and company, then adds
 * the view on the main thread and starts a countdown that ticks once per second. The open button
 * hands the allotment to the main activity and starts it, while cancel only dismisses the window.
 * Both buttons stop speech and the countdown, and the removed flag keeps removal from happening
 * twice.
 */
package com.huawei.limousine_driver.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.entity.OrderAllot;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class PushNewAllotWindow {
	private Context context;
	private View view;
	private WindowManager wm;
	private TextView startTimeView;
	private TextView companyView;
	private TextView carCodeView;
	private TextView routeView;
	private Button openBtn;
	private Button cancelBtn;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	private int remainTime = 55;// 倒计时,用于判断当前窗口是否销毁
	private OrderAllot allot;
	private boolean removed;

	public PushNewAllotWindow(Context context, OrderAllot allot) {
		this.allot = allot;
		// Only the application context is stored, and it is later used for strings and for
		// starting the activity; the window manager and inflater come from the context passed in.
		this.context = context.getApplicationContext();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(R.layout.bocar_push_new_allot, null);
		initView();
	}

	private void initView() {
		startTimeView = (TextView) view.findViewById(R.id.new_allot_start_time);
		companyView = (TextView) view.findViewById(R.id.new_allot_company);
		routeView = (TextView) view.findViewById(R.id.new_allot_route);
		carCodeView = (TextView) view.findViewById(R.id.new_allot_car_code);
		cancelBtn = (Button) view.findViewById(R.id.cancel);
		openBtn = (Button) view.findViewById(R.id.open);
		openBtn.setOnClickListener(openListener);
		cancelBtn.setOnClickListener(cancelListener);
	}

	private void setData() {
		companyView.setText(allot.getApply().getCustCompany());
		startTimeView.setText(sdf.format(allot.getStartDate()));
		routeView.setText(allot.getRoute());
		carCodeView.setText(allot.getCarCode());
	}

	public void show() {
		setData();
		MyApplication.getInstance().wakeAndVibrator();
		// The spoken date uses a resource pattern that differs from the on-screen format.
		String date = new SimpleDateFormat(context.getString(R.string.str_broadcast_new_allot_date_format)).format(allot.getStartDate());
		String company = allot.getApply().getCustCompany();
		String message = String.format(context.getString(R.string.str_broadcast_new_allot1), date, company);
		TTSWrapper.getInstance().speak(message);

		final LayoutParams params = new LayoutParams();
		// The window type is set after construction here, and the other fields follow as in the
		// sibling windows.
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGBA_8888;
		// The window covers the screen but never takes key focus, and touches outside it go to the
		// windows behind.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Before the first tick the cancel button shows the full 55 seconds.
				cancelBtn.setText(String.format(cancelBtn.getResources().getString(R.string.str_allot_push_cancel), remainTime));
				wm.addView(view, params);
				countDown();
			}
		});
	}

	/**
	 * 每秒更新一次倒计时，倒计时结束后关闭窗口
	 */
	private void countDown() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The tick one second after showing displays 54, and the 55th tick reaches 0 and
				// removes the window.
				remainTime--;
				if (remainTime > 0) {
					cancelBtn.setText(String.format(cancelBtn.getResources().getString(R.string.str_allot_push_cancel), remainTime));
					countDown();
				} else {
					removeView();
				}
			}

		}, 1000);
	}

	/**
	 * 将倒计时归零，使倒计时停止
	 */
	private void countDownQuit() {
		// The pending tick then sees a value of 0 or less and calls the guarded removeView()
		// instead of rescheduling.
		remainTime = 0;
	}

	private OnClickListener openListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countDownQuit();
			// Any announcement still being spoken is cut off before the activity opens.
			TTSWrapper.getInstance().stopSpeak();
			
			Intent intent = new Intent(context,MainFragmentActivity.class);
			// The activity receives the allotment through the static MyApplication.tempData field,
			// not through the intent, so the field is set before the activity starts.
			MyApplication.tempData = allot;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("push", true);
			 //服务内开启activity需要添加Intent.FLAG_ACTIVITY_NEW_TASK
			context.startActivity(intent);
			
			removeView();
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TTSWrapper.getInstance().stopSpeak();
			countDownQuit();
			removeView();
		}
	};

	/**
	 * Synchronized together with the flag, so the view is removed once, whichever of the two
	 * buttons or the timer arrives first.
	 */
	private synchronized void removeView() {
		if (!removed) {
			wm.removeView(view);
			removed = true;
		}
	}
}

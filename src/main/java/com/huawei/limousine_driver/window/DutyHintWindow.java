/*
 * Shows a full-screen system-alert overlay reminding the driver to go on or off duty, speaks the
 * reminder aloud and closes itself after a 55-second countdown. The constructor inflates the
 * layout and wires both buttons. show() fills in the current date, time and hint text, wakes the
 * device and starts speech, then adds the view on the main thread and starts a countdown that
 * ticks once per second. Either button or the end of the countdown calls removeView(), and the
 * removed flag stops it from running twice.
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
import com.huawei.limousine_driver.activity.DutyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DutyHintWindow {
	private Context context;
	private View view;
	private WindowManager wm;
	private TextView dateView;
	private TextView timeView;
	private TextView hintView;
	private Button openBtn;
	private Button cancelBtn;
	private SimpleDateFormat sdfDate;
	private SimpleDateFormat sdfTime;
	/**
	 * Seconds left before the window closes itself; the number is also shown on the cancel button,
	 * and a button press forces it to 0 so the pending tick stops rescheduling.
	 */
	private int remainTime = 55;
	private String dutyType;
	/**
	 * Set after the first removal so that later calls do not remove the view again, such as the
	 * countdown tick that still fires once after a button press.
	 */
	private boolean removed;

	public DutyHintWindow(Context context, String dutyType) {
		this.dutyType = dutyType;
		this.context = context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(R.layout.bocar_study_hint,
				null);
		initView();
		sdfDate = new SimpleDateFormat(
				context.getString(R.string.str_duty_date_format));
		sdfTime = new SimpleDateFormat("HH:mm");
	}

	private void initView() {
		dateView = (TextView) view.findViewById(R.id.duty_date_txt);
		timeView = (TextView) view.findViewById(R.id.duty_time_txt);
		hintView = (TextView) view.findViewById(R.id.duty_hint_txt);
		cancelBtn = (Button) view.findViewById(R.id.cancel);
		openBtn = (Button) view.findViewById(R.id.open);
		openBtn.setOnClickListener(openListener);
		cancelBtn.setOnClickListener(cancelListener);
	}

	private void setData() {
		dateView.setText(sdfDate.format(new Date()));
		timeView.setText(sdfTime.format(new Date()));
		// Only the exact value "O" selects the on-duty texts; any other value gets the off-duty
		// texts, and a null type throws here.
		if (dutyType.equals("O")) {
			hintView.setText(R.string.on_duty_hint);
			openBtn.setText(R.string.on_duty_l);
		} else {
			hintView.setText(R.string.off_duty_hint);
			openBtn.setText(R.string.off_duty_l);
		}

	}

	public void show() {
		setData();
		MyApplication.getInstance().wakeAndVibrator();
		// The spoken message is read back from the hint view, so setData() must run before this
		// line.
		String message = hintView.getText().toString();
		TTSWrapper.getInstance().speak(message);
		final LayoutParams params = new LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		params.gravity = Gravity.CENTER;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGBA_8888;
		// The window fills the screen but never takes key focus, and touches outside it go to the
		// windows behind.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Adding the window and starting the timer are posted to the main looper, so show() may be
		// called from a thread other than the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cancelBtn.setText(String.format(cancelBtn.getResources()
						.getString(R.string.str_allot_push_cancel),
						remainTime));
				wm.addView(view, params);
				countDown();
			}
		});
	}

	private void countDown() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each tick decrements first. Starting at 55, the tick one second after showing
				// displays 54, and the 55th tick reaches 0 and removes the window.
				remainTime--;
				if (remainTime > 0) {
					cancelBtn.setText(String.format(cancelBtn.getResources()
							.getString(R.string.str_allot_push_cancel),
							remainTime));
					countDown();
				} else {
					removeView();
				}
			}
		}, 1000);
	}

	private void countDownQuit() {
		// The timer runnable checks the count on its next tick, so setting it to 0 makes that tick
		// call removeView() instead of scheduling another.
		remainTime = 0;
	}

	private OnClickListener openListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countDownQuit();
			Intent intent = new Intent(context, DutyActivity.class);
			// The activity is started from a context that may not be an activity, and that
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			removeView();
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countDownQuit();
			removeView();
		}
	};

	/**
	 * Synchronized together with the flag, so the view leaves the window manager only once,
	 * whichever of the two buttons or the timer arrives first.
	 */
	private synchronized void removeView() {
		if (!removed) {
			wm.removeView(view);
			removed = true;
		}
	}
}

/*
 * Shows a full-screen system-alert overlay for an order allotment, with its company, start time,
 * route and car code, and asks the driver to answer with one of two buttons. show() fills in the
 * fields and wakes the device. It then speaks a message built from the allotment's start date,
 * company and route, and on the main thread adds the view and starts a 55-second countdown shown
 * on the coming button. A button press stops the countdown, sends the chosen driver status and the
 * whole allotment to the server, and closes the window; the removed flag keeps removal from
 * happening twice.
 */
package com.huawei.limousine_driver.window;

import android.content.Context;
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

import com.huawei.limousine_driver.AllotDataWrapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;

import java.text.SimpleDateFormat;

public class PushComeBackWindow {
	private Context context;
	private View view;
	private WindowManager wm;
	private TextView startTimeView;
	private TextView companyView;
	private TextView carCodeView;
	private TextView routeView;
	private Button comingBtn;
	private Button comeBackBtn;
	/**
	 * Short on-screen date and time; the spoken date uses a separate pattern read from a string
	 * resource.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Starts at 55; each tick lowers it by one, and the window closes when it reaches 0.
	 */
	private int remainTime = 55;// 倒计时,用于判断当前窗口是否销毁
	private OrderAllot allot;
	/**
	 * Set after the first removal so that the timer tick that still fires after a button press
	 * does nothing.
	 */
	private boolean removed;

	public PushComeBackWindow(Context context, OrderAllot allot) {
		this.allot = allot;
		this.context = context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(R.layout.bocar_push_come_back, null);
		initView();
	}

	private void initView() {
		startTimeView = (TextView) view.findViewById(R.id.new_allot_start_time);
		companyView = (TextView) view.findViewById(R.id.new_allot_company);
		routeView = (TextView) view.findViewById(R.id.new_allot_route);
		carCodeView = (TextView) view.findViewById(R.id.new_allot_car_code);
		comingBtn = (Button) view.findViewById(R.id.coming);
		comeBackBtn = (Button) view.findViewById(R.id.come_back);
		
		comeBackBtn.setOnClickListener(comeBackListener);
		comingBtn.setOnClickListener(comingListener);
	}

	private void setData() {
		// The allotment must carry a non-null apply object here and again in show(), or these
		// calls throw.
		companyView.setText(allot.getApply().getCustCompany());
		startTimeView.setText(sdf.format(allot.getStartDate()));
		routeView.setText(allot.getRoute());
		carCodeView.setText(allot.getCarCode());
	}

	private String breakCode(String carCode) {
		String res = "";
		for (int i = 0; i < carCode.length(); i++) {
			String charStr = carCode.charAt(i) + " ";
			res += charStr;
		}
		return res;
	}

	public void show() {
		setData();
		MyApplication.getInstance().wakeAndVibrator();
		// The spoken date uses its own resource pattern, separate from the on-screen pattern.
		String date = new SimpleDateFormat(context.getString(R.string.str_broadcast_new_allot_date_format)).format(allot.getStartDate());
		String route = allot.getRoute();
		String company = allot.getApply().getCustCompany();
		// The resource string takes date, company and route in that order.
		String message = String.format(context.getString(R.string.str_broadcast_come_back), date, company, route);
		TTSWrapper.getInstance().speak(message);

		final LayoutParams params = new LayoutParams(LayoutParams.TYPE_SYSTEM_ALERT);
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
				// Before the first tick the coming button shows the full 55 seconds.
				comingBtn.setText(String.format(comingBtn.getResources().getString(R.string.str_coming), remainTime));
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
				// removes the window without sending any status.
				remainTime--;
				if (remainTime > 0) {
					comingBtn.setText(String.format(comingBtn.getResources().getString(R.string.str_coming), remainTime));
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
		remainTime = 0;
	}

	private OnClickListener comeBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countDownQuit();
			// The come-back button sends status "B" and the coming button sends "I"; both stop the
			// timer first, so its last tick finds 0 or less and only calls the guarded
			// removeView().
			response("B");
			removeView();
		}
	};

	private OnClickListener comingListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			countDownQuit();
			response("I");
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

	private void response(String status) {
		// The status is written into the allotment object before the request, so the object holds
		// it whether or not the request succeeds; the cache is refreshed only in onSuccess.
		allot.setDriverStatus(status);
		String url = MyApplication.getInstance().getUrl("app/driver/update_driver_status.do");
		// The whole allotment, with its new status, is serialized by Common.writeValueAsString and
		// sent as the single "param" field.
		ParamsBuilder params = ParamsBuilder.create().addParam("param", Common.writeValueAsString(allot));
		// The request is asynchronous, so the window closes right after this call without waiting
		// for the reply.
		HttpUtils.getContentAsync(MyApplication.getInstance(), url, params, new RequestListener(MyApplication.getInstance(), false) {
			@Override
			public void onSuccess(String json) {
				AllotDataWrapper.getInstance().updateAllot(allot);// 更新派单缓存数据
			}

		});
	}
}

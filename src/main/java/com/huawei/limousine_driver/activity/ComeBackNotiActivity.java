/*
 * Shows a full-screen alert that asks the driver about returning from an allotted task. onCreate
 * lets the window light up over the lock screen, binds the views, then reads the "allot" extra;
 * without it the screen closes at once. With it, the start time, company, route and car code are
 * shown, the alert is spoken aloud, and the phone vibrates and wakes. Either button stops the
 * speech, stamps a driver status on the allot and posts it to the server; on success the cached
 * allot is updated and the screen closes.
 */
package com.huawei.limousine_driver.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.limousine_driver.AllotDataWrapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;

import java.text.SimpleDateFormat;

/**
 * 任务返回提示
 */
@SuppressLint("SimpleDateFormat")
public class ComeBackNotiActivity extends MyActivity{

	private TextView startTimeView;
	private TextView companyView;
	private TextView routeView;
	private TextView carCodeView;
	private Button comingBtn;
	private Button comeBackBtn;

	private OrderAllot allot;

	/**
	 * On-screen start format; 14:30 on the 5th of March renders as "03-05 14:30".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the alert show and turn on the screen even while the device is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		  | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.bocar_push_come_back);

		initViews();
		setData();
	}

	@Override
	protected void initViews() {
		super.initViews();

		startTimeView = (TextView) findViewById(R.id.new_allot_start_time);
		companyView = (TextView) findViewById(R.id.new_allot_company);
		routeView = (TextView) findViewById(R.id.new_allot_route);
		carCodeView = (TextView) findViewById(R.id.new_allot_car_code);
		comingBtn = (Button) findViewById(R.id.coming);
		comeBackBtn = (Button) findViewById(R.id.come_back);

		comeBackBtn.setOnClickListener(this);
		comingBtn.setOnClickListener(this);
	}

	private void setData() {
		allot = (OrderAllot)getIntent().getSerializableExtra("allot");
		if(allot == null) {
			MyLog.d("ComeBackNotiActivity","allot is null");
			finish();
		} else {
			companyView.setText(allot.getApply().getCustCompany());
			startTimeView.setText(sdf.format(allot.getStartDate()));
			routeView.setText(allot.getRoute());
			carCodeView.setText(allot.getCarCode());
			tts();
			wakeupAndvibrator();
		}
	}

	private void tts() {
		// The spoken date pattern comes from a string resource, separate from the fixed on-screen
		// format.
		SimpleDateFormat ttsSdf = new SimpleDateFormat(getString(R.string.str_broadcast_new_allot_date_format));
		String startTime = ttsSdf.format(allot.getStartDate());

		String company = allot.getApply().getCustCompany();

		String format = getString(R.string.str_broadcast_come_back1);

		// The format resource receives the start time first and the company name second.
		String text = String.format(format,startTime,company);

		TTSWrapper.getInstance().speak(text);
	}

	@SuppressLint("Wakelock")
	private void wakeupAndvibrator() {
		Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(3000); // 3 seconds

		// turn on screen
		PowerManager powerManager = (PowerManager)getSystemService(Service.POWER_SERVICE); WakeLock lock =
		powerManager.newWakeLock(PowerManager. FULL_WAKE_LOCK
		| PowerManager. ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Gank");
		// A timed acquire releases the lock by itself after ten seconds, so no explicit release
		// follows; ON_AFTER_RELEASE keeps the screen lit a little after that.
		lock.acquire(10000); // 10 seconds
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Speech is cut off before either reply so the announcement does not keep playing after
		// the driver has answered.
		TTSWrapper.getInstance().stopSpeak();
		if(view == comingBtn) {
			response("I");
		} else if(view == comeBackBtn) {
			response("B");
		}
	}

	private void response(String driverStatus) {
		// The status is written into the allot before it is serialised as "param", so the cache
		// update on success stores the same status that was sent.
		allot.setDriverStatus(driverStatus);

		HttpUtils.getContentAsync(MyApplication.getInstance()
			, MyApplication.getInstance().getUrl("app/driver/update_driver_status.do")
			, ParamsBuilder.create().addParam("param", Common.writeValueAsString(allot))
			, new RequestListener(this, true){
				@Override
				public void onSuccess(String content) {
					//update cache
					AllotDataWrapper.getInstance().updateAllot(allot);
					finish();
				}

			});
	}


}

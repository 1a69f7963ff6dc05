/*
 * Shows the duty-status screen: a live date and clock, the driver's evaluation score, and a slide
 * switch for duty state. onCreate binds the views, shows a cached score while requesting a fresh
 * one, starts a background clock thread, then restores the switch from preferences. The clock
 * thread polls the finishing state and the destroyed flag, which onDestroy sets. Switching on
 * first checks all running allots, and every switch change shows a handling dialog.
 */
package com.huawei.limousine_driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.Constant;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.RunningAllotWrapper;
import com.huawei.limousine_driver.entity.EvalReport;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.util.CacheDataUtil;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.limousine_driver.view.SlidButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @description 值班状态
 */
public class DutyActivity extends MyActivity implements
		SlidButton.OnChangedListener {
	private TextView dateView;
	private TextView timeView;
	private TextView recordView;
	private TextView studyHintView;
	private SlidButton slipBtn;
	private LinearLayout settingView;
	private LinearLayout dutyMainframeView;

	private SimpleDateFormat sdfDate;
	private SimpleDateFormat sdfTime;

	/** Ends the clock thread also when the screen is destroyed without finishing (rotation). */
	private volatile boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bocar_stuty_state);

		initViews();
		setData();
		showDataTime();
		showCurState();
	}

	@Override
	protected void initViews() {
		super.initViews();

		dateView = (TextView) findViewById(R.id.date);
		timeView = (TextView) findViewById(R.id.time);
		recordView = (TextView) findViewById(R.id.record);
		studyHintView = (TextView) findViewById(R.id.stuty_hint);
		slipBtn = (SlidButton) findViewById(R.id.slipBtn);
		settingView = (LinearLayout) findViewById(R.id.study_setting);
		dutyMainframeView = (LinearLayout) findViewById(R.id.dutyMainframe);

		settingView.setOnClickListener(this);
		slipBtn.SetOnChangedListener(this);
	}

	private void setData() {
		// This value is shown when no evaluation report has been cached yet.
		String score = "0";

		EvalReport evalReport = new CacheDataUtil<EvalReport>().get(
				Constant.getEvalReportCacheName(), EvalReport.class);
		if (evalReport != null) {
			score = evalReport.getOverallRating().trim();
		}

		List<NameValuePair> params = ParamsBuilder.create().addParam(
				"driverId", MyApplication.getInstance().getDriver().getId());
		// The request is asynchronous, so the cached or default score set at the end of this
		// method appears first and is replaced only when a response arrives.
		HttpUtils.getContentAsync(this, getUrl("app/driver/driver_eval.do"),
				params, new RequestListener(this, false) {
					@Override
					public void onSuccess(String content) {
						// A parse failure is only printed, which leaves the earlier score on
						// screen and the cache unchanged.
						try {
							EvalReport evalReport = new JsonParser<EvalReport>()
									.parserEntity(content, EvalReport.class);
							// cache
							new CacheDataUtil<EvalReport>().save(
									Constant.getEvalReportCacheName(),
									evalReport);
							recordView.setText(getString(R.string.str_duty_score,
									evalReport.getOverallRating().trim()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		recordView.setText(getString(R.string.str_duty_score, score));
	}

	private void setBackground() {
		// The checked state selects the off-duty background; the unchecked state selects the
		// regular duty background.
		boolean isCheck = slipBtn.getCheckState();
		dutyMainframeView
				.setBackgroundResource(isCheck ? R.drawable.off_stuty_bk
						: R.drawable.duty_bakc);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == settingView) {
			Intent gotoSetting = new Intent(this,
					com.huawei.limousine_driver.activity.SettingActivity.class);
			startActivity(gotoSetting);
		}
	}

	@Override
	public void OnChanged(boolean CheckState) {

		// Only switching on triggers the running-allot check, while both directions show the
		// handling dialog.
		if (CheckState) {
			RunningAllotWrapper.getInstance().checkAllRunningAllots();
		}

		showProgressDialog(R.string.str_handling);

	}

	private void showCurState() {
		// The value defaults to true when nothing is stored, so the switch starts checked with the
		// off-duty hint.
		boolean b = PreferencesWrapper.getInstance()
				.getPreferenceBooleanValue("study_state", true);
		slipBtn.setCheckState(b);
		setBackground();
		studyHintView.setText(b ? R.string.off_stuty : R.string.stutying);
	}

	@SuppressLint("SimpleDateFormat")
	public void showDataTime() {
		sdfDate = new SimpleDateFormat(getString(R.string.str_duty_date_format));
		sdfTime = new SimpleDateFormat("HH:mm");

		// The worker refreshes both labels every two seconds, so the shown minute can lag by up to
		// two seconds; views are touched only through runOnUiThread.
		Thread data = new Thread() {
			@Override
			public void run() {
				while (!DutyActivity.this.isFinishing() && !destroyed) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dateView.setText(sdfDate.format(new Date()));
							timeView.setText(sdfTime.format(new Date()));
						}
					});
					try {
						// An interrupt only cuts the sleep short, and the loop condition alone
						// decides when the thread ends.
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		data.start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}

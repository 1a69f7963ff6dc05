/*
 * Shows the logged-in driver's public duty schedule on a month calendar, with a colored legend of
 * duty types above it. The arrow buttons move the calendar one month, update the title label and
 * request that month's schedule, and initData does the same for the month first shown. Each
 * request posts the driver id and a "yyyy-MM" month, and onSuccess turns the reply's "list" array
 * into GeneralHolidaysInfo entries handed to the calendar. A broadcast receiver registered in
 * onActivityCreated and removed in onDestroy rebuilds the legend from the base config stored in
 * preferences each time the title action arrives.
 */
package com.huawei.limousine_driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.BaseConfigInfo;
import com.huawei.limousine_driver.entity.GeneralHolidaysInfo;
import com.huawei.limousine_driver.param.GeneralHolidaysParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.view.AutoViewGroup;
import com.huawei.limousine_driver.view.GenetalCircle;
import com.huawei.limousine_driver.view.calendar.CalendarView;
import com.huawei.mjet.utility.DisplayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralHolidaysFragment extends MyFragment {
	private CalendarView mCalendarView;
	private TextView mTitleYear;
	private ImageView mLeftSend;
	private ImageView mRightNext;
	/**
	 * Gives the month key sent to the server: a four-digit year, a dash and a two-digit month.
	 */
	private DateFormat forMat = new SimpleDateFormat("yyyy-MM");

	private BaseConfigInfo base;
	/**
	 * The filter built in onActivityCreated and the check in onReceive both read this field, so
	 * the two always match the same action.
	 */
	private final String ACTION_TITLE = "android.draw.title";
	private AutoViewGroup mLayout;
	private View mLine;

	/**
	 * Reads the stored base config again on every broadcast, so the legend follows the latest
	 * saved config; when the config is missing or lists no duty types, the legend already shown is
	 * left alone.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_TITLE)) {
				Log.i("GeneralHolidaysFragment------->", "action------>");
				base = Common.getBaseConfigInfo(PreferencesWrapper.getInstance(
						).getPreferenceStringValue(
						"base_config_info"));
				if (base != null && base.getPublicduties() != null
						&& base.getPublicduties().size() > 0) {
					addView(base.getPublicduties());
					Log.i("GeneralHolidaysFragment------->", "addView------>");
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_general_holidays_scheduling,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION_TITLE);
		// Registered on the activity; onDestroy unregisters it from the same activity, so the two
		// calls must stay paired.
		getActivity().registerReceiver(receiver, filter);
		Log.i("GeneralHolidaysFragment------->", "onActivityCreated");
	}

	@Override
	protected void initViews() {
		super.initViews();
		mLine = findViewById(R.id.view_line_line);
		mLayout = (AutoViewGroup) findViewById(R.id.layout_text_title);
		mTitleYear = (TextView) findViewById(R.id.calendar_date);
		mLeftSend = (ImageView) findViewById(R.id.left_calendar);
		mRightNext = (ImageView) findViewById(R.id.right_calendar);
		mCalendarView = (CalendarView) findViewById(R.id.general_calendar);

		mCalendarView
				.setSelectionModeType(CalendarView.SelectionModeType.DIALOG_MORE);

		// Labels the title with the calendar's starting month before any data has arrived.
		mTitleYear.setText(mCalendarView.currentMonthDes.getLabel());
		mLeftSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The calendar moves first so the label and the request below both use the new
				// month.
				mCalendarView.previousMonth();
				mTitleYear.setText(mCalendarView.currentMonthDes.getLabel());
				getData(forMat.format(mCalendarView.currentMonthDes.getDate()));
			}
		});

		mRightNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the previous-month handler one month forward.
				mCalendarView.nextMonth();
				mTitleYear.setText(mCalendarView.currentMonthDes.getLabel());
				getData(forMat.format(mCalendarView.currentMonthDes.getDate()));
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// Loads the schedule for the month the calendar opens on.
		getData(forMat.format(mCalendarView.currentMonthDes.getDate()));
	}

	/**
	 * Rebuilds the legend: any earlier items are removed so repeated broadcasts don't stack them,
	 * then one GenetalCircle per duty type is added with its color and name, 5dp of side padding
	 * converted to pixels, and a wrap-content size. The divider line and container are made
	 * visible inside the loop, so an empty list leaves them as they were.
	 */
	private void addView(List<BaseConfigInfo.Publicduty> list) {
		if (mLayout.getChildCount() > 0) {
			mLayout.removeAllViews();
		}
		for (int i = 0; i < list.size(); i++) {
			mLine.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			GenetalCircle legendItem = new GenetalCircle(getActivity());
			legendItem.setCircleColor(list.get(i)
					.getPublicduty_type_color());
			legendItem.setText(list.get(i)
					.getPublicduty_type_name());
			legendItem.setPadding(
					DisplayUtils.dip2px(getActivity(), 5.0F), 0,
					DisplayUtils.dip2px(getActivity(), 5.0F), 0);
			legendItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mLayout.addView(legendItem);

		}

	}

	/**
	 * Sends the whole GeneralHolidaysParam as one JSON "param" field; passing this fragment as the
	 * listener routes the reply to onSuccess below.
	 */
	private void getData(String work_month) {
		GeneralHolidaysParam param = new GeneralHolidaysParam();
		param.setDriverId(MyApplication.getInstance().getDriver().getId());
		param.setWork_month(work_month);
		ArrayList<NameValuePair> postParameters = ParamsBuilder.create()
				.addParam("param", Common.writeValueAsString(param));
		HttpUtils.getContentAsync(getActivity(),
				MyApplication.getInstance().getUrl(
						"app/driver/listPublicSchduleByMonth.do"), postParameters,
				this);
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		Log.i("GeneralHolidaysFragment------->", content);
		try {
			JSONObject result = new JSONObject(content);
			JSONArray data = result.getJSONArray("list");
			List<GeneralHolidaysInfo> holidatysInfos = new ArrayList<GeneralHolidaysInfo>();
			GeneralHolidaysInfo holidaysInfo;
			for (int i = 0; i < data.length(); i++) {
				holidaysInfo = new GeneralHolidaysInfo();
				JSONObject object = data.getJSONObject(i);
				holidaysInfo.setWork_date(object.getString("work_date"));
				holidaysInfo.setWork_day(object.getString("work_day"));
				holidaysInfo.setPublicduty_type_id(object
						.getInt("publicduty_type_id"));
				holidatysInfos.add(holidaysInfo);
			}
			// An empty list does not reach the calendar, so the days set for the previous month
			// stay on it.
			if (holidatysInfos != null && holidatysInfos.size() > 0) {
				mCalendarView.setHolidaysInfos(holidatysInfos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onActivityCreated.
		getActivity().unregisterReceiver(receiver);
	}

}

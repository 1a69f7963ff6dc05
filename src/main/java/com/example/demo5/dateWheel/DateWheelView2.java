package com.example.demo5.dateWheel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.demo5.dateWheel.adapters.ArrayWheelAdapter;
import com.example.demo5.dateWheel.listener.OnWheelChangedListener;
import com.huawei.limousine_driver.R;
import com.huawei.mjet.utility.DisplayUtils;
import com.huawei.limousine_driver.activity.LeaveApplicationActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述：日期选择组件 (小时 分钟)
 * 
 */
public class DateWheelView2 extends FrameLayout {

	private static final String TAG = "DateWheelView";
	/** 默认的字体大小 */
	private int defaultTextSize = 14;

	/** 可见项数目 */
	private final int VISIBLE_ITEMS = 5;

	/** 上下padding值 */
	private final int text_padding_value = 12;

	/** 当前的时间 */
	private Calendar mCalendar;

	/** 开始时间的时间 */
	private Calendar mStartTime;

	/** 结束的时间 */
	private Calendar mEndTime;

	/** 上下文 */
	private Context mContext;

	private WheelView mDateWheel;
	private WheelView mHourWheel;
	private WheelView mMinuteWheel;

	/** 固定小时 */
	private String[] hourTexts;

	/** 固定分钟 */
	private String[] minuteTexts;

	/** 日期 */
	private String[] dateTexts;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param textSize
	 *            文字大小
	 */
	public DateWheelView2(Context context, int textSize, Calendar curCalendar, Calendar startTime, Calendar endTime) {
		// initMinutes runs before initWheelView because the minute adapter is built from
		// minuteTexts.
		super(context);
		// 初始化分钟选项
		initMinutes(context);

		defaultTextSize = textSize;

		mContext = context;

		// initWheelView advances this same startTime object by one day per list entry, so
		// afterwards the caller's Calendar no longer holds the start.
		mStartTime = startTime;
		mEndTime = endTime;

		// The view changes the caller's Calendar in place; getCurrentCalendar returns this same
		// object.
		mCalendar = curCalendar;

		mCalendar.add(Calendar.MINUTE, 0);

		// 初始化日期WheelView
		initWheelView();

	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性
	 */
	public DateWheelView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initMinutes(context);
		mContext = context;
		// From a layout the wheels start at the present time and offer 7 days, as BaseDialog does.
		mCalendar = Calendar.getInstance();
		mStartTime = Calendar.getInstance();
		mEndTime = Calendar.getInstance();
		mEndTime.add(Calendar.DATE, 6);

		initWheelView();
	}

	public DateWheelView2(Context context) {
		this(context, null);
	}

	public DateWheelView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initMinutes(Context context) {
		// Leave application screens use half-hour steps; every other context uses five-minute
		// steps.
		if(context instanceof LeaveApplicationActivity){
			minuteTexts = new String[] { "00分", "30分" };
		}else{
			minuteTexts = new String[] { "00分", "05分", "10分", "15分", "20分", "25分", "30分", "35分", "40分", "45分", "50分", "55分" };
		}
	}

	/**
	 * 初始化日期WheelView
	 */
	private void initWheelView() {
		
		int defaultHour;
		if(mContext instanceof LeaveApplicationActivity){
			//申请请假时默认是+1; at 23:xx it stays at 23点, the last hour of the wheel and of the day
			defaultHour = Math.min(mCalendar.get(Calendar.HOUR_OF_DAY) + 1, 23);
		}else{
			defaultHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		}
		// Turns the minute into a five-minute step index: minute 37 gives 37 / 5 = 7, which is
		// "35分".
		int defaultMinutes = (int) Math.floor(mCalendar.get(Calendar.MINUTE) / 5);

		int defaultDayIndex = 0;

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.time_wheel_layout, this, true);

		// 初始化显示日期的WheelView
		mDateWheel = (WheelView) findViewById(R.id.date);
		mDateWheel.setWheelType(0);

		// 初始化显示小时的WheelView
		mHourWheel = (WheelView) findViewById(R.id.hour);
		mHourWheel.setWheelType(1);

		// 初始化显示分钟的WheelView
		mMinuteWheel = (WheelView) findViewById(R.id.minute);
		mMinuteWheel.setWheelType(2);

		// Holds the present moment; the date whose label matches it becomes the default selection.
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);

		// Calendar days from start to end. The list holds dayCount + 1 entries so that both ends
		// appear; an end before the start leaves the start's day alone.
		int dayCount = getDayCount(mStartTime, mEndTime);
		if (dayCount <= 0) {
			dateTexts = new String[1];
			dateTexts[0] = getDateString(mStartTime);
		} else {
			dateTexts = new String[dayCount + 1];

			for (int i = 0; i < dayCount + 1; i++) {
				// The label is taken before mStartTime is advanced, so entry i is start plus i
				// days.
				dateTexts[i] = getDateString(mStartTime);
				String dateString = getDateString(mStartTime);

				if (dateString.equals(getDateString(cal))) {
					// 默认需要选中的value
					defaultDayIndex = i;
				}

				mStartTime.add(Calendar.DATE, 1);
			}
		}

		mDateWheel.setViewAdapter(new DateArrayAdapter(mContext, dateTexts, 0));
		mDateWheel.setVisibleItems(VISIBLE_ITEMS); // 显示几项
		mDateWheel.setCyclic(false); // 不循环滚动
		mDateWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 判断天数差多少
				int difDay = newValue - oldValue;

				// 切换之后，重新算出当前日期, 免得日期越变越大
				mCalendar.add(Calendar.DAY_OF_MONTH, difDay);

				// 重新更新小时
				mHourWheel.setCurrentItem(0, true);
				// 重新更新分钟
				mMinuteWheel.setCurrentItem(0, true);
				printCalendar("改变日期后的时间:", mCalendar);
			}
		});

		// Hour index equals HOUR_OF_DAY, from 0点 to 23点.
		hourTexts = new String[24];

		for (int i = 0; i < 24; i++) {
			hourTexts[i] = i + "点";
		}

		mHourWheel.setViewAdapter(new DateArrayAdapter(mContext, hourTexts, 0));
		mHourWheel.setVisibleItems(VISIBLE_ITEMS); // 显示几项
		mHourWheel.setCyclic(false); // 不循环滚动
		mHourWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 更新日历
				mCalendar.set(Calendar.HOUR_OF_DAY, newValue);
				// 重新更新分钟
				mMinuteWheel.setCurrentItem(0, true);

				printCalendar("改变小时后的时间:", mCalendar);
			}
		});

		mMinuteWheel.setViewAdapter(new DateArrayAdapter(mContext, minuteTexts, 0));
		mMinuteWheel.setVisibleItems(VISIBLE_ITEMS); // 显示几项
		mMinuteWheel.setCyclic(false); // 不循环滚动
		mMinuteWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 更新日历
				if(mContext instanceof LeaveApplicationActivity){
					// Converts the index to minutes: index 1 is 30 in half-hour mode, 5 in
					// five-minute mode.
					mCalendar.set(Calendar.MINUTE, newValue * 30);
				}else{
					mCalendar.set(Calendar.MINUTE, newValue * 5);
				}
					
				printCalendar("改变分钟后的时间:", mCalendar);
			}
		});

		//去掉秒
		mCalendar.set(Calendar.SECOND, 0);
		
		// 默认选中日期
		mDateWheel.setCurrentItem(defaultDayIndex);

		// 默认选中小时
		mHourWheel.setCurrentItem(defaultHour);
		// 设置日历的小时
		mCalendar.set(Calendar.HOUR_OF_DAY, defaultHour);

		// 默认选中分钟
		if(mContext instanceof LeaveApplicationActivity){
			// Leave mode always starts at 00分, and the calendar minute is set to 0 to match.
			mMinuteWheel.setCurrentItem(0);
			// 设置日历的分钟
			mCalendar.set(Calendar.MINUTE, defaultMinutes  * 0);
		}else{
			// The wheel index and the calendar minute agree: index 7 and minute 35.
			mMinuteWheel.setCurrentItem(defaultMinutes);
			// 设置日历的分钟
			mCalendar.set(Calendar.MINUTE, defaultMinutes  * 5);
		}
		
	}

	public void printCalendar(String pre, Calendar calendar) {
		String strTime = new StringBuilder(calendar.get(Calendar.YEAR) + "").append("-") //
				.append(parseInt2String(calendar.get(Calendar.MONTH) + 1)).append("-") //
				.append(parseInt2String(calendar.get(Calendar.DAY_OF_MONTH))).append(" ")//
				.append(parseInt2String(calendar.get(Calendar.HOUR_OF_DAY))).append(":")//
				.append(parseInt2String(calendar.get(Calendar.MINUTE))).append(":")//
				.append(parseInt2String(calendar.get(Calendar.SECOND)))//
				.toString();
		Log.d(TAG, pre + strTime);
	}

	/**
	 * Pads one-digit values to two digits: 7 becomes "07"; 12 is unchanged.
	 */
	public String parseInt2String(int number) {
		String originalStr = new StringBuilder(number + "").toString();
		if (originalStr.length() == 1) {
			originalStr = new StringBuilder("0" + originalStr).toString();
		}
		return originalStr;
	}

	public int getDayCount(Calendar c1, Calendar c2) {
		// Counts calendar days: each moment becomes the number of its local day (86400000 ms is
		// one day), so a 47-hour span from 20:00 to 19:00 counts as 2 days.
		long day1 = (c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET)) / 86400000L;
		long day2 = (c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET)) / 86400000L;
		return (int) (day2 - day1);
	}

	/**
	 * 获得日期的字符串：
	 * 例如 ： 1月22日 今天
	 */
	private String getDateString(Calendar cal) {
		// Displayed month is one-based: Calendar.MONTH 0 shows as 1月.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		int weekDay = cal.get(Calendar.DAY_OF_WEEK);

		StringBuffer dayString = new StringBuffer("周");
		if (Calendar.MONDAY == weekDay) {
			dayString.append("一");
		} else if (Calendar.TUESDAY == weekDay) {
			dayString.append("二");
		} else if (Calendar.WEDNESDAY == weekDay) {
			dayString.append("三");
		} else if (Calendar.THURSDAY == weekDay) {
			dayString.append("四");
		} else if (Calendar.FRIDAY == weekDay) {
			dayString.append("五");
		} else if (Calendar.SATURDAY == weekDay) {
			dayString.append("六");
		} else if (Calendar.SUNDAY == weekDay) {
			dayString.append("日");
		}

		// Relative labels apply only outside leave mode. They are measured against mCalendar and
		// only within its year and month, so a date in the next month keeps its weekday label.
		if (!(mContext instanceof LeaveApplicationActivity)) {
			int dateMonth = cal.get(Calendar.MONTH);
			int dateYear = cal.get(Calendar.YEAR);

			int curMonth = mCalendar.get(Calendar.MONTH);
			int curYear = mCalendar.get(Calendar.YEAR);

			if (dateYear == curYear && dateMonth == curMonth) {
				int dateDay = cal.get(Calendar.DATE);
				int curDate = mCalendar.get(Calendar.DATE);

				// 今天, 明天 and 后天 replace the weekday name; differences of 3 or more keep it.
				if (dateDay - curDate == 0) {
					dayString = new StringBuffer("今天");
				} else if (dateDay - curDate == 1) {
					dayString = new StringBuffer("明天");
				} else if (dateDay - curDate == 2) {
					dayString = new StringBuffer("后天");
				}
			}
		}

		// Builds labels such as "3月5日 今天", or "3月5日" followed by a 周 weekday name.
		return new StringBuilder(month + "").append("月").append(day).append("日").append(" ").append(dayString)
				.toString();
	}

	/**
	 * 描述： 填充文本资源的Adapter
	 * 
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			// 设置字体大小
			setTextSize(defaultTextSize);
		}

		/**
		 * No suffix is appended here because every label array already carries its own unit text.
		 */
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);

			// 上下padding
			view.setPadding(0, DisplayUtils.dip2px(context, text_padding_value), 0, DisplayUtils.dip2px(context,
					text_padding_value));
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/** * The callback used to indicate the user changes the date. */
	public interface OnDateChangedListener {

		/**
		 * Called upon a date change.
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11) for compatibility with
		 *            {@link Calendar}.
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateChanged(DateWheelView view, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * 
	 * @return 当前选中的日历
	 */
	public Calendar getCurrentCalendar() {
		// Returns the live instance, which later wheel changes keep modifying.
		return mCalendar;
	}

}

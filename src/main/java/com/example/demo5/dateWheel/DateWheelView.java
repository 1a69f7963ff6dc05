package com.example.demo5.dateWheel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.demo5.dateWheel.adapters.ArrayWheelAdapter;
import com.example.demo5.dateWheel.adapters.NumericWheelAdapter;
import com.example.demo5.dateWheel.listener.OnWheelChangedListener;
import com.huawei.limousine_driver.R;
import com.huawei.mjet.utility.DisplayUtils;

import java.util.Calendar;

/**
 * 描述：日期选择组件
 * 
 */
public class DateWheelView extends FrameLayout {

	/** 开始年 */
	private int startYear = DEFAULT_START_YEAR;

	/** 结束年 */
	private int endYear = DEFAULT_END_YEAR;

	/** 默认的字体大小 */
	private int defaultTextSize = 14;

	/** 可见项数目 */
	private final int VISIBLE_ITEMS = 5;

	/** 上下padding值 */
	private final int text_padding_value = 12;

	/** 开始时的默认年 */
	private static final int DEFAULT_START_YEAR = 1900;

	/** 结束时的默认年 */
	private static final int DEFAULT_END_YEAR = 2100;

	/** 当前的年 */
	private int mYear;

	/** 当前的月 */
	private int mMonth;

	/** 当前的天 */
	private int mDay;

	/** 上下文 */
	private Context mContext;

	/** 日期改变，回调接口 */
	private OnDateChangedListener mOnDateChangedListener;

	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;

	/** 数字类型的年 */
	private static final int NUM_TYPE_YEAR = 1;

	/** 数字类型的月 */
	private static final int NUM_TYPE_MONTH = 2;

	/** 数字类型的天 */
	private static final int NUM_TYPE_DAY = 3;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param textSize
	 *            文字大小
	 */
	public DateWheelView(Context context, int textSize) {
		super(context);

		// Must be set before initWheelView(), because each adapter reads defaultTextSize when it
		// is constructed.
		defaultTextSize = textSize;

		mContext = context;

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
	public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
		// This path keeps the default text size of 14.
		super(context, attrs, defStyle);

		mContext = context;

		initWheelView();
	}

	public DateWheelView(Context context) {
		this(context, null);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 初始化日期WheelView
	 */
	private void initWheelView() {

		// Inflating with attachToRoot true adds the wheels as children of this FrameLayout, so the
		// findViewById calls below can find them.
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.date_wheel_layout, this, true);

		// 初始化显示年的WheelView
		mYearWheel = (WheelView) findViewById(R.id.year);
		mYearWheel.setWheelType(0);

		// 初始化显示月的WheelView
		mMonthWheel = (WheelView) findViewById(R.id.month);
		mMonthWheel.setWheelType(1);

		// 初始化显示天的WheelView
		mDayWheel = (WheelView) findViewById(R.id.day);
		mDayWheel.setWheelType(2);

		Calendar calendar = Calendar.getInstance();

		// 当前的年
		mYear = calendar.get(Calendar.YEAR);
		// Year wheel index 0 is startYear, so 1950 with the default start of 1900 is index 50.
		int currYearIndex = mYear - startYear;

		// 年
		mYearWheel.setViewAdapter(new DateNumericAdapter(getContext(), NUM_TYPE_YEAR, startYear, endYear,
				currYearIndex));
		mYearWheel.setVisibleItems(VISIBLE_ITEMS); // 显示几项
		mYearWheel.setCyclic(false); // 不循环滚动
		// Changing the year resets the month to the first item, then rebuilds the day list for the
		// new year and month.
		mYearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Converts the index back to a year: index 50 gives 1900 + 50 = 1950.
				mYear = startYear + newValue;
				notifyDateChanged();

				// 更新月
				updateMonthSpinner(true);

				// 更新天
				updateDaySpinner(true);

			}
		});

		// 月
		mMonth = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so the Gregorian maximum of 11 plus 1 makes the wheel show
		// 1 to 12.
		int maxMonth = calendar.getMaximum(Calendar.MONTH) + 1;
		mMonthWheel.setViewAdapter(new DateNumericAdapter(getContext(), NUM_TYPE_MONTH, 1, maxMonth, mMonth));
		mMonthWheel.setVisibleItems(VISIBLE_ITEMS); // 显示几项
		mMonthWheel.setCyclic(false); // 不循环滚动
		mMonthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// The month index is kept zero-based, matching Calendar.MONTH; it is not the
				// displayed number.
				mMonth = newValue;
				notifyDateChanged();

				// 更新天
				updateDaySpinner(false);

				// 经过以上处理之后，天的顺序没问题，只需要把天的 WheelView置于第一位即可，这样用户就不会
				// 因为滚动月，滚动的日期突跃而摸不着头脑了
				mDayWheel.setCurrentItem(0, true);
			}
		});

		// 日
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mDayWheel.setVisibleItems(VISIBLE_ITEMS); // 显示几项

		// 每月天数不同，天不循环滚动
		mDayWheel.setCyclic(false); // 不循环滚动
		mDayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// 因为 newValue 从0开始排列的，所以 + 1
				mDay = newValue + 1;
				notifyDateChanged();
			}
		});

		// 初始化年月日
		this.init(mYear, mMonth, mDay, null);
	}

	/**
	 * 设置年份范围
	 * 
	 * @param startYear
	 *            起始年份
	 * @param endYear
	 *            结束年份
	 */
	public void setYearRange(int startYear, int endYear) {
		// Non-positive start years are ignored and leave the current range unchanged.
		if (startYear <= 0)
			return;

		// A reversed range is ignored; an equal start and end gives a one-item wheel.
		if (endYear < startYear)
			return;

		// 开始年
		this.startYear = startYear;
		// 结束年
		this.endYear = endYear;

		// 重新计算年的index
		int currYearIndex = mYear - this.startYear;

		// 年
		mYearWheel.setViewAdapter(new DateNumericAdapter(getContext(), NUM_TYPE_YEAR, this.startYear, this.endYear,
				currYearIndex));
		mYearWheel.setCurrentItem(currYearIndex);

	}

	/**
	 * 更新年、月、日
	 * 
	 * @param year
	 *            当前的年
	 * @param monthOfYear
	 *            当前的月
	 * @param dayOfMonth
	 *            当前的天
	 */
	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		// Only acts when some field differs, so setting the same date fires no callback.
		if (mYear != year || mMonth != monthOfYear || mDay != dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// 更新选择器的显示
			updateSpinners();

			// 通知回调日期变化
			notifyDateChanged();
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
	 * 初始化年月日
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param dayOfMonth
	 *            日
	 * @param onDateChangedListener
	 *            监听
	 */
	public void init(int year, int month, int dayOfMonth, OnDateChangedListener onDateChangedListener) {

		mYear = year;
		mMonth = month;
		mDay = dayOfMonth;
		mOnDateChangedListener = onDateChangedListener;

		// 更新选择器的显示
		updateSpinners();
	}

	/**
	 * 更新年、月、天的显示
	 */
	private void updateSpinners() {
		int yearIndex = mYear - startYear;
		mYearWheel.setCurrentItem(yearIndex);

		// The month index and the zero-based month are the same number.
		mMonthWheel.setCurrentItem(mMonth);

		// 更新天
		updateDaySpinner(false);
	}

	/**
	 * 更新天
	 * 
	 * @param isAnimated
	 *            是否动画
	 */
	private void updateDaySpinner(boolean isAnimated) {

		Calendar calendar = Calendar.getInstance();
		// The maximum is taken from the wheel positions rather than from mYear and mMonth. The day
		// is set to the 1st first, so that today's 29th to 31st cannot roll a shorter month over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, startYear + mYearWheel.getCurrentItem());
		calendar.set(Calendar.MONTH, mMonthWheel.getCurrentItem());

		// 某年、某月的最大天数
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		mDayWheel.setViewAdapter(new DateNumericAdapter(getContext(), NUM_TYPE_DAY, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH)));

		// mDay is one-based, so day 1 is index 0.
		mDayWheel.setCurrentItem(mDay - 1, isAnimated);

	}

	/**
	 * 更新月
	 * 
	 * @param isAnimated
	 *            是否动画
	 */
	private void updateMonthSpinner(boolean isAnimated) {
		// Always returns to the first month, whatever month was selected before.
		mMonthWheel.setCurrentItem(0, isAnimated);
	}

	private class DateNumericAdapter extends NumericWheelAdapter {

		int currentValue;

		int currentItem;

		int numType;

		public DateNumericAdapter(Context context, int numType, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			this.numType = numType;
			// 设置字体大小
			setTextSize(defaultTextSize);

			// Applies to every DateNumericAdapter, so year, month and day share this color.
			setTextColor(getResources().getColor(R.color.date_dialog_x8a8989));
		}

		/**
		 * 配置填充WheelView资源
		 */
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);

			// 上下padding
			view.setPadding(0, DisplayUtils.dip2px(context, text_padding_value), 0, DisplayUtils.dip2px(context,
					text_padding_value));

			// Runs after super sets the number, so month and day get a unit suffix; years get
			// none.
			if (numType == NUM_TYPE_DAY) {
				view.append("日");
			} else if (numType == NUM_TYPE_MONTH) {
				view.append("月");
			}
		}

		// 选择项内容
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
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

	/**
	 * 获取当前的年份
	 * 
	 * @return 当前的年份
	 */
	public int getYear() {
		return mYear;
	}

	/**
	 * 获取当前的月份
	 * 
	 * @return 当前的月份
	 */
	public int getMonth() {
		// Returns a zero-based month, like Calendar.MONTH; getDayOfMonth returns a one-based day.
		return mMonth;
	}

	/**
	 * 获取当前的天数
	 * 
	 * @return 当前的天数
	 */
	public int getDayOfMonth() {
		return mDay;
	}

	/**
	 * Does nothing until a listener is passed to init(); the constructors pass null.
	 */
	private void notifyDateChanged() {
		if (mOnDateChangedListener != null) {
			mOnDateChangedListener.onDateChanged(this, mYear, mMonth, mDay);
		}
	}
}

/*
 * Shows a two-wheel hour and minute picker inflated from a layout, and keeps mCalendar in step
 * with it. initWheelView reads the start hour and minute from mCalendar, fills the hour wheel with
 * 24 entries and the minute wheel with 12 five-minute steps, and attaches change listeners that
 * write each new selection back into mCalendar. The four-argument constructor keeps the caller's
 * Calendar itself, so scrolling changes that same object, and getCurrentCalendar hands it back.
 * Changing the hour also rolls the minute wheel back to its first entry.
 */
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

import java.util.Calendar;

/**
 * 日期控件 -- 只有 小时和分钟
 */
public class DateWheelView3 extends FrameLayout{

    private static final String TAG = "DateWheelView";
    /** 分钟滚轮 */
    private WheelView mMinuteWheel;
    /** 小时滚轮 */
    private WheelView mHourWheel;

    private static final int VISIBLE_ITEMS = 5;
    /**
     * Vertical padding, in dp, added above and below every item text; DateArrayAdapter converts it
     * to pixels for each item view.
     */
    private final int text_padding_value = 12;
    /** 文字大小 */
    private int defaultTextSize = 14;
    /** 当前显示的日历 */
    private Calendar mCalendar;
    private Context mContext;
    /** 小时数据对象 */
    private String[] hourTexts;
    /** 分钟数据对象 */
    private String[] minuteTexts = {
            "00"+"分", "05"+"分", "10"+"分", "15"+"分",
            "20"+"分", "25"+"分", "30"+"分", "35"+"分",
            "40"+"分", "45"+"分", "50"+"分", "55"+"分"
    };
    /** 日期数据对象 */
    private String[] dateTexts;
    /** 开始时间 */
    private Calendar mStartTime;
    /** 结束时间 */
    private Calendar mEndTime;

    public DateWheelView3(Context context) {
        this(context, null);
    }

    public DateWheelView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateWheelView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // From a layout the wheels start at the present time.
        mCalendar = Calendar.getInstance();
        initWheelView();
    }

    public DateWheelView3(Context context, int defaultTextsize, Calendar curCalendar) {
        super(context);
        defaultTextSize = defaultTextsize;
        mContext = context;
        // Stored by reference, so wheel changes also alter the caller's Calendar.
        mCalendar = curCalendar;
        initWheelView();
    }

    /**
     * Requires mCalendar to be non-null. Every constructor assigns it before this call.
     */
    private void initWheelView() {
        // Read before any wheel is set up, because the setCurrentItem calls below may fire the
        // listeners that overwrite mCalendar.
        int curHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = mCalendar.get(Calendar.MINUTE);

        // Integer division snaps down to the five-minute step: minute 38 gives index 7, which
        // shows "35分" and stores minute 35.
        int minuteIndex = curMinute/5;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.time_wheel_hour_minute_layout, this,  true);

        /** 小时滚轮  */
        mHourWheel = (WheelView)findViewById(R.id.hour);
        mHourWheel.setWheelType(0);
        /** 分钟滚轮 */
        mMinuteWheel = (WheelView)findViewById(R.id.minute);
        mMinuteWheel.setWheelType(2);
        /** 给小时滚轮设置数据源 */
        hourTexts = new String[24];
        for (int i = 0; i < 24; i++) {
            // The index equals the hour of day, so the hour listener can store newValue directly.
            hourTexts[i] = i + "点";
        }
        mHourWheel.setViewAdapter(new DateArrayAdapter(mContext, hourTexts, curHour));
        mHourWheel.setVisibleItems(VISIBLE_ITEMS);
        mHourWheel.setCyclic(false);
        mHourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mCalendar.set(Calendar.HOUR_OF_DAY, newValue);
                /** 小时滚轮发生改变时，分钟设置显示在00分 */
                mMinuteWheel.setCurrentItem(0, true);
                printCalendar("改变小时后的时间:", mCalendar);
            }
        });

        /** 给分钟滚轮设置数据源 */
        mMinuteWheel.setViewAdapter(new DateArrayAdapter(mContext, minuteTexts, minuteIndex));
        mMinuteWheel.setVisibleItems(VISIBLE_ITEMS);
        mMinuteWheel.setCyclic(false);
        mMinuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Converts the index back to minutes: index 7 stores 35.
                mCalendar.set(Calendar.MINUTE, newValue*5);
                printCalendar("改变分钟后的时间:", mCalendar);
            }
        });

        // Seconds are zeroed so the resulting time sits on a whole minute; milliseconds are left
        // as they were.
        mCalendar.set(Calendar.SECOND, 0);
        /** 设置 当前 的 小时 */
        mHourWheel.setCurrentItem(curHour);
        mCalendar.set(Calendar.HOUR_OF_DAY, curHour);
        /** 设置 当前 的 分钟 */
        mMinuteWheel.setCurrentItem(minuteIndex);
        mCalendar.set(Calendar.MINUTE, minuteIndex*5);
    }

    /** 滚轮 日期、小时、分钟 数据对象 */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            // Starting selection index, kept in the field ArrayWheelAdapter exposes to subclasses.
            this.currentItem = current;
            setTextSize(defaultTextSize);
            //未选中时候的颜色
            setTextColor(getResources().getColor(R.color.date_dialog_x8a8989));
        }

        @Override
        protected void configureTextView(TextView view) {
            // The base adapter styles the view first; typeface, padding and colour set after it
            // take precedence.
            super.configureTextView(view);
            //设置字体样式为无衬线
            view.setTypeface(Typeface.SANS_SERIF);
            //设置字体上下padding值
            view.setPadding(0, DisplayUtils.dip2px(context, text_padding_value), 0,
                    DisplayUtils.dip2px(context, text_padding_value));
            //未选中的颜色
            setTextColor(getResources().getColor(R.color.date_dialog_x8a8989));
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

    /** 打印格式化后的时间 */
    public void printCalendar(String tag, Calendar cal) {
        String strTime = "";
        int curYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added: a field value of 2 prints as "03".
        int curMonth = cal.get(Calendar.MONTH)+1;
        int curDay = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        strTime = curYear+"-"+parseInt2String(curMonth)+"-"+parseInt2String(curDay)+" "+
                parseInt2String(hour)+":"+parseInt2String(minute)+":"+parseInt2String(second);
        Log.d(TAG, tag+strTime);
    }

    /** 把一个数字格式化成字符串，例如2->"02", 29->29 */
    public String parseInt2String(int num) {
        String str = num+"";
        // Pads only one-character results: 2 becomes "02", 29 stays "29", and -5 stays "-5" since
        // its text is already two characters.
        if (str.length() == 1) {
            str = "0"+str;
        }
        return str;
    }

    public Calendar getCurrentCalendar() {
        return mCalendar;
    }

    /** 日期控件 */
    public interface OnDateChangedListener {
        void onDateChanged(DateWheelView view, int year, int month, int dayOfMonth);
    }
}

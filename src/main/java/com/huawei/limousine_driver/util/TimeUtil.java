/*
 * Parses and formats dates with a new SimpleDateFormat built on each call, optionally set to a
 * named time zone, and also turns a date into a Chinese weekday label and zero-pads small integers
 * for display.
 */
package com.huawei.limousine_driver.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间和日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * 格式化的时间
	 * 
	 * @param format
	 *            时间格式
	 * @param sztz
	 *            时区
	 * @return 格式化后的SimpleDateFormat
	 */
	public static SimpleDateFormat getSimpleDateFormat(String format,
			String sztz) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		// TimeZone.getTimeZone returns GMT for an unrecognised ID, so a bad zone name quietly
		// formats in GMT instead of failing.
		sf.setTimeZone(TimeZone.getTimeZone(sztz));
		return sf;
	}

	/**
	 * 格式化的时间
	 * 
	 * @param format
	 *            时间格式
	 * @return 格式化后的SimpleDateFormat
	 */
	public static SimpleDateFormat getSimpleDateFormat(String format) {
		return new SimpleDateFormat(format);
	}

	/**
	 * 根据Date返回对应的星期字符串
	 */
	public static String getYmdHmwDateFormat(Date date) {
		// Calendar.getInstance uses the device's default time zone, so the weekday follows local
		// time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each label keeps two leading
		// spaces; any other value leaves the result null.
		int w = cal.get(Calendar.DAY_OF_WEEK);
		String str = null;
		switch (w) {
		case 1:
			str = "  星期日";
			break;
		case 2:
			str = "  星期一";
			break;
		case 3:
			str = "  星期二";
			break;
		case 4:
			str = "  星期三";
			break;
		case 5:
			str = "  星期四";
			break;
		case 6:
			str = "  星期五";
			break;
		case 7:
			str = "  星期六";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 *  将传进来的int数值转化为String，如果长度为一位即补0接维其前面
	 */
	public static String parseInt2String(int i) {
		// 如果date.getDate()一位数，为了显示效果是01，02。。需要转换一下
		String temp =  i + "";
		// For example, 5 becomes "05" and 12 stays "12", while -5 already has two characters and
		// is returned unchanged.
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		return temp;
	}

	// 将日期时间字符串按时区转换成Date
	public static Date flightStr2Date(String dateStr, String timeStr, String szTimeZone) {
		Date retDate = null;
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			formater.setTimeZone(TimeZone.getTimeZone(szTimeZone));
			// The date and time parts are joined with one space to match the "yyyy-MM-dd HH:mm"
			// pattern, and they are read in the given zone; a ParseException only prints its stack
			// trace and null is returned.
			retDate = formater.parse(dateStr + " " + timeStr);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return retDate;
	}

	// 根据时区，返回日期时间字符串
	public static String flightDateDisplay(Date flightDate, String szTimeZone) {
		SimpleDateFormat sfDateFormatMinute = new SimpleDateFormat("MM-dd HH:mm");
		sfDateFormatMinute.setTimeZone(TimeZone.getTimeZone(szTimeZone));
		return sfDateFormatMinute.format(flightDate);
	}
	
	// 按指定格式，返回日期时间字符串
	public static String getDateDisplayWithFormat(Date flightDate, String strFormat) {
		SimpleDateFormat sfDateFormatMinute = new SimpleDateFormat(strFormat);
		// No time zone is set here, so the date is shown in the device's default zone, unlike
		// flightDateDisplay.
		return sfDateFormatMinute.format(flightDate);
	}
}

/*
 * Schedules two daily repeating alarms, one for the on-duty time and one for the off-duty time,
 * both broadcasting the same DUTY_HINT action with the duty type as an extra. onWork first cancels
 * any existing pair through offWork, then creates the alarms with request codes 0 and 1, and
 * offWork finds them again by those same codes. The PendingIntents are kept in the singleton so a
 * later cancel can reuse them.
 */
package com.huawei.limousine_driver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * 上班下班定时提醒
 */
public class DutyHintWrapper {
    private static DutyHintWrapper instance;

    private PendingIntent onDutyPI;
    private PendingIntent offDutyPI;

    private DutyHintWrapper(){}

    public static DutyHintWrapper getInstance() {
        if (instance == null) {
            instance = new DutyHintWrapper();
        }
        return instance;
    }

    public void onWork() {
        offWork();
        onDutyPI = setAlarm(Constant.DUTY_TYPE_ONDUTY, 0);
        offDutyPI = setAlarm(Constant.DUTY_TYPE_OFFDUTY, 1);
    }

    private PendingIntent setAlarm(String dutyType, int request) {
        Intent intent = new Intent("com.huawei.limousine_driver.action.DUTY_HINT");
        intent.putExtra(Constant.DUTY_TYPE, dutyType);
        String[] ss = null;
        if (Constant.DUTY_TYPE_ONDUTY.equals(dutyType)) {
            // The preference must be "HH:mm"; a value without ":" or with non-numeric parts throws
            // when indexed or parsed below.
            ss =  PreferencesWrapper.getInstance().getPreferenceStringValue(Constant.DUTY_ONDUTY_TIME, Constant.DUTY_ONDUTY_TIME_DEFAULT).split(":");
        } else {
            ss =  PreferencesWrapper.getInstance().getPreferenceStringValue(Constant.DUTY_OFFDUTY_TIME, Constant.DUTY_OFFDUTY_TIME_DEFAULT).split(":");
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ss[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(ss[1]));
        // A time already past today moves to tomorrow: at 19:00, an off-duty time of 18:00 first
        // fires the next day at 18:00.
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(MyApplication.getInstance(), request, intent, 0);
        AlarmManager alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Repeats every day. RTC_WAKEUP wakes the device to deliver it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        return pendingIntent;
    }
    /**
     * Cancels the alarms of onWork, also those set before the process last started.
     */
    public void offWork() {
        AlarmManager alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        if (onDutyPI == null) {
            // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so nothing new is
            // created just to cancel it.
            onDutyPI = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, new Intent("com.huawei.limousine_driver.action.DUTY_HINT"), PendingIntent.FLAG_NO_CREATE);
        }
        if (offDutyPI == null) {
            offDutyPI = PendingIntent.getBroadcast(MyApplication.getInstance(), 1, new Intent("com.huawei.limousine_driver.action.DUTY_HINT"), PendingIntent.FLAG_NO_CREATE);
        }
        if (onDutyPI != null) {
            alarmManager.cancel(onDutyPI);
        }
        if (offDutyPI != null) {
            alarmManager.cancel(offDutyPI);
        }
    }
}

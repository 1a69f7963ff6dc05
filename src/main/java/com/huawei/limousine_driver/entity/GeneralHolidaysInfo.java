/*
 * One calendar day: date text, rest-day flag and shift type id.
 */
package com.huawei.limousine_driver.entity;

public class GeneralHolidaysInfo {

    private String work_date;	// 日期字符串
    private String work_day;	// 休息日标志
    /**
     * This id is an int, unlike the String publicduty_type_id in BaseConfigInfo.Publicduty. It
     * reads 0 until set, and comparing it with that String id needs a conversion.
     */
    private int publicduty_type_id;		// 班次类型

    public String getWork_date() {
        return work_date;
    }

    public void setWork_date(String work_date) {
        this.work_date = work_date;
    }

    public String getWork_day() {
        return work_day;
    }

    public void setWork_day(String work_day) {
        this.work_day = work_day;
    }

    public int getPublicduty_type_id() {
        return publicduty_type_id;
    }

    public void setPublicduty_type_id(int publicduty_type_id) {
        this.publicduty_type_id = publicduty_type_id;
    }

}

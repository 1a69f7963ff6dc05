/*
 * Holds the month and driver id sent when requesting ordinary leave information; until set, they
 * are null and 0.
 */
package com.huawei.limousine_driver.param;

/**
 * 请求普通假期请假信息的参数封装
 */
public class GeneralHolidaysParam {


    private String work_month;//请求的休假日期

    /**
     * 本人司机ID
     */
    private int driverId;

    public String getWork_month() {
        return work_month;
    }

    public void setWork_month(String work_month) {
        this.work_month = work_month;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }
}

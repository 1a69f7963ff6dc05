/*
 * Holds a leave application: the driver, department, approving leader, attendance type and
 * subtype, the reason and the requested time spans. All fields are strings except the list, which
 * stays null until set. The driver id here is a String, unlike the numeric driver ids in the other
 * parameter classes.
 */
package com.huawei.limousine_driver.param;

import com.huawei.limousine_driver.entity.TimeList;

import java.util.List;

/**
 * 请求请假信息的参数封装
 */
public class PaidLeaveParam {


    /**
     * 领导工号
     */
    private String leaderWorkno;
    /**
     * 部门编号
     */
    private String officeId;
    /**
     * 公司的司机id
     */
    private String driverId;
    /**
     * 考勤类型
     */
    private String attendance_type;
    /**
     * 事假病假啥的
     */
    private String attendance_subtype;
    /**
     * 领导类型
     */
    private String leader_type;
    /**
     * 领导姓名
     */
    private String leader_name;
    /**
     * 请假的理由
     */
    private String apply_reason;
    /**
     * 请假的时间段
     */
    private List<PaidLeaveList> time_list;

    public String getLeaderWorkno() {
        return leaderWorkno;
    }

    public void setLeaderWorkno(String leaderWorkno) {
        this.leaderWorkno = leaderWorkno;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getAttendance_type() {
        return attendance_type;
    }

    public void setAttendance_type(String attendance_type) {
        this.attendance_type = attendance_type;
    }

    public String getAttendance_subtype() {
        return attendance_subtype;
    }

    public void setAttendance_subtype(String attendance_subtype) {
        this.attendance_subtype = attendance_subtype;
    }

    public String getLeader_type() {
        return leader_type;
    }

    public void setLeader_type(String leader_type) {
        this.leader_type = leader_type;
    }

    public String getLeader_name() {
        return leader_name;
    }

    public void setLeader_name(String leader_name) {
        this.leader_name = leader_name;
    }

    public String getApply_reason() {
        return apply_reason;
    }

    public void setApply_reason(String apply_reason) {
        this.apply_reason = apply_reason;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list also change this
     * parameter.
     */
    public List<PaidLeaveList> getTime_list() {
        return time_list;
    }

    public void setTime_list(List<PaidLeaveList> time_list) {
        this.time_list = time_list;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing PaidLeaveParam and is
     * created as outer.new PaidLeaveList(); it adds only its own serialVersionUID to TimeList.
     */
    public class PaidLeaveList extends TimeList {
        private static final long serialVersionUID = 1L;
    }
}

/*
 * Carries one request record in which the ids, dates, handler and status are all Strings, plus a
 * list of TimeList entries. Plain accessors read and write them with no parsing or checks.
 */
package com.huawei.limousine_driver.entity;

import java.io.Serializable;
import java.util.List;

public class RequestFormInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps the stream identity stable when the class is recompiled with
	 * compatible fields.
	 */
	private static final long serialVersionUID = 1L;

	private String attendance_id;       //申请id
	/**
	 * created_date and approve_date are raw Strings, so their format is whatever the producer
	 * supplied; the caller must parse them before comparing them or doing date arithmetic.
	 */
	private String created_date;        //申请时间
    private String current_handler;     //当前审批人
	private String current_status;      //状态
	private String attendance_type;    //申请类型
	private String apply_reason;        //申请事由
	private String attendance_subtype;  //申请类型子类
	private String leader_type;         //责任人类型
	private String leader_name;         //责任人姓名
	private String approve_comment;     //备注
	private String approve_date;        //返回结果时间
	/**
	 * Serializing this object also writes time_list and its elements, so when the list is
	 * non-null, every TimeList in it must be serializable.
	 */
	private List<TimeList> time_list;     //时间列表
	  
	/**
	 * The accessors keep snake_case, so bean introspection derives property names such as
	 * attendance_id from them, not camelCase names.
	 */
	public String getAttendance_id() {
		return attendance_id;
	}
	public void setAttendance_id(String attendance_id) {
		this.attendance_id = attendance_id;
	}
	public String getCreated_date() {
		return created_date;
	}
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	public String getAttendance_type() {
		return attendance_type;
	}
	public void setAttendance_type(String attendance_type) {
		this.attendance_type = attendance_type;
	}
	public String getCurrent_handler() {
		return current_handler;
	}
	public void setCurrent_handler(String current_handler) {
		this.current_handler = current_handler;
	}
	public String getCurrent_status() {
		return current_status;
	}
	public void setCurrent_status(String current_status) {
		this.current_status = current_status;
	}
	public String getApply_reason() {
		return apply_reason;
	}
	public void setApply_reason(String apply_reason) {
		this.apply_reason = apply_reason;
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
	public String getApprove_comment() {
		return approve_comment;
	}
	public void setApprove_comment(String approve_comment) {
		this.approve_comment = approve_comment;
	}
	public String getApprove_date() {
		return approve_date;
	}
	public void setApprove_date(String approve_date) {
		this.approve_date = approve_date;
	}
	public List<TimeList> getTime_list() {
		return time_list;
	}
	public void setTime_list(List<TimeList> time_list) {
		this.time_list = time_list;
	}
	
}

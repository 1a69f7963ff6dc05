/*
 * Carries driver account, vehicle and approval data as plain nullable properties with getters and
 * setters. The record id and Serializable come from ParentBean. No field has a default or any
 * validation, and the getters return the stored objects themselves, including the approver list.
 */
package com.huawei.limousine_driver.entity;

import java.util.List;

/**
 * The driver: the login reply's data, an allot's driver list, and the approver data of the
 * leave screens.
 */
public class Driver extends ParentBean {

	private static final long serialVersionUID = 1L;

	/**
	 * String fields keep whatever text they were given; nothing here trims or checks its format.
	 */
	private String driverName;
	private String userName;
	private String phoneNo;
	private String worker_type;
	private String licence_plate_num;
	private String fuel_card_num;
	/**
	 * Integer rather than int, so an absent value stays null instead of becoming 0.
	 */
	private Integer officeId;
	private String ifAttendanceExceptionAAcl;
	private String declareFuelMonth;
	/**
	 * Held by reference: the setter keeps the caller's list and the getter returns that same list,
	 * so a change made through either is shared.
	 */
	private List<Approver> approveList;

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getWorker_type() {
		return worker_type;
	}

	public void setWorker_type(String worker_type) {
		this.worker_type = worker_type;
	}

	public String getLicence_plate_num() {
		return licence_plate_num;
	}

	public void setLicence_plate_num(String licence_plate_num) {
		this.licence_plate_num = licence_plate_num;
	}

	public String getFuel_card_num() {
		return fuel_card_num;
	}

	public void setFuel_card_num(String fuel_card_num) {
		this.fuel_card_num = fuel_card_num;
	}

	public Integer getOfficeId() {
		return officeId;
	}

	public void setOfficeId(Integer officeId) {
		this.officeId = officeId;
	}

	public String getIfAttendanceExceptionAAcl() {
		return ifAttendanceExceptionAAcl;
	}

	public void setIfAttendanceExceptionAAcl(String ifAttendanceExceptionAAcl) {
		this.ifAttendanceExceptionAAcl = ifAttendanceExceptionAAcl;
	}

	public String getDeclareFuelMonth() {
		return declareFuelMonth;
	}

	public void setDeclareFuelMonth(String declareFuelMonth) {
		this.declareFuelMonth = declareFuelMonth;
	}

	public List<Approver> getApproveList() {
		return approveList;
	}

	public void setApproveList(List<Approver> approveList) {
		this.approveList = approveList;
	}
}

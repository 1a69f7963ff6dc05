/*
 * Phone-book entry holding a person's name and phone number as strings, on top of what ParentBean
 * provides. Plain getters and setters, with no checks.
 */
package com.huawei.limousine_driver.entity;

public class CallListItem extends ParentBean {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 电话簿中人员姓名
	 */
	private String callItemName;
	
	/**
	 * 电话簿中人员电话
	 */
	private String callItemPhone;

	public String getCallItemName() {
		return callItemName;
	}

	public void setCallItemName(String callItemName) {
		this.callItemName = callItemName;
	}

	public String getCallItemPhone() {
		return callItemPhone;
	}

	public void setCallItemPhone(String callItemPhone) {
		this.callItemPhone = callItemPhone;
	}
	
	

}

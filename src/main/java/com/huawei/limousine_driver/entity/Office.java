/*
 * Adds a phone text to the inherited id; the value is stored as given, with no format check.
 */
package com.huawei.limousine_driver.entity;

/**
 * Office of an allot or an apply; its phone is called from the order screens.
 */
public class Office extends ParentBean {

	private static final long serialVersionUID = 1L;

	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

/*
 * Holds the login name and password fixed at construction; there are no setters, so other
 * credentials need a new object.
 */
package com.huawei.limousine_driver.param;

/**
 * Login request parameter, sent as {"userName":..,"password":..}.
 */
public class DriverLoginParam {

	private String userName;

	private String password;

	public DriverLoginParam(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}

package com.huawei.limousine_driver.push;

/**
 * Declares a single no-argument method, getRegisterURL, that returns nothing.
 */
public interface PushBind {
	public void getRegisterURL();
}

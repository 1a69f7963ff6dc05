/*
 * Callback for a dialog whose only choice is OK.
 */
package com.huawei.limousine_driver.util;

/**
 * ok弹出对话框的回调接口
 */
public interface IOkHandler {
	public void ok();
}

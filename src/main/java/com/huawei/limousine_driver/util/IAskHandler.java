/*
 * Callbacks for a question dialog: one for confirming and one for cancelling.
 */
package com.huawei.limousine_driver.util;

/**
 * 提问弹出对话框的回调接口
 */
public interface IAskHandler {
	public void ok();
	public void cancel();
}

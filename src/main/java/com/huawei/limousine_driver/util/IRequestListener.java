/*
 * Callbacks HttpUtils posts to the main thread: onPrepare, then onComplete and one result
 * callback.
 */
package com.huawei.limousine_driver.util;

/**
 * http请求的监听接口
 */
public interface IRequestListener {

	public void onPrepare();

	public void onError(String content);

	public void onException(Exception e);

	public void onSuccess(String content);

	public void onComplete();
}

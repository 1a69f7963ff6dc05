/*
 * A Thread subclass whose run method and private bindPush method both have empty bodies.
 */
package com.huawei.limousine_driver.push;

public class PushBindThread extends Thread {

	@Override
	public void run() {
	}

	private void bindPush() {
	}

}

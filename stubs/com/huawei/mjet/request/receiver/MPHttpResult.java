/* Stand-in for the vendor's mobile framework (com.huawei.mjet): result of one request. */
package com.huawei.mjet.request.receiver;

public class MPHttpResult {
	private final String result;

	public MPHttpResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}

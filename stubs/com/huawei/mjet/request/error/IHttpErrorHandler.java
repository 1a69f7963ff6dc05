/* Stand-in for the vendor's mobile framework (com.huawei.mjet): receives request errors. */
package com.huawei.mjet.request.error;

import com.huawei.mjet.request.receiver.MPHttpResult;

import org.json.JSONObject;

public interface IHttpErrorHandler {
	boolean handleErrorInfo(MPHttpResult result);

	boolean handleErrorInfo(JSONObject json);

	void handleErrorCode(int code, String result);
}

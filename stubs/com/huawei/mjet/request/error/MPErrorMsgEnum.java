/* Stand-in for the vendor's mobile framework (com.huawei.mjet): error codes of requests and downloads. */
package com.huawei.mjet.request.error;

import android.content.Context;

public enum MPErrorMsgEnum {
	UNKNOW_EXCEPTION(1001, "Unknown error"),
	IOEXCEPTION(1002, "Network or file error"),
	SERVER_EXCEPTION(1003, "Server error"),
	DOWNLOAD_SAVE_PATH_IS_NULL(1004, "No save path for the download"),
	NOT_SUPPORT_BREAKPOINT(1005, "The server does not support resuming downloads");

	public final int code;
	private final String msg;

	MPErrorMsgEnum(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public static String getErrorMsg(Context context, MPErrorMsgEnum error) {
		return error.msg;
	}
}

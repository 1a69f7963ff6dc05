/* Stand-in for the vendor's mobile framework (com.huawei.mjet): asynchronous HTTP requester (the app only builds it). */
package com.huawei.mjet.request.async;

import android.content.Context;

import com.huawei.mjet.request.error.IHttpErrorHandler;

public class MPHttpAsyncRequest implements IHttpAsyncRequest {
	private final Context context;
	private final IHttpErrorHandler errorHandler;
	private final int threadCount;

	public MPHttpAsyncRequest(Context context, IHttpErrorHandler errorHandler, int threadCount) {
		this.context = context;
		this.errorHandler = errorHandler;
		this.threadCount = threadCount;
	}
}

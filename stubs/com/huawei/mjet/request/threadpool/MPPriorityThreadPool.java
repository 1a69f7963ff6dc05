/* Stand-in for the vendor's mobile framework (com.huawei.mjet): thread pool that runs queued tasks by priority (tasks must be Comparable). */
package com.huawei.mjet.request.threadpool;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPPriorityThreadPool extends ThreadPoolExecutor {
	public MPPriorityThreadPool(int coreSize, int maxSize, long keepAlive, TimeUnit unit) {
		super(coreSize, maxSize, keepAlive, unit, new PriorityBlockingQueue<Runnable>());
	}

	/** Lets running tasks end and takes no new ones. */
	public void destory() {
		shutdown();
	}
}

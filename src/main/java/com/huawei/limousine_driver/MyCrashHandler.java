/*
 * Installs one shared handler as the process-wide default for uncaught exceptions. It remembers
 * the previous default and passes each exception on to it after logging.
 */
package com.huawei.limousine_driver;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the handler that was installed before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyCrashHandler";

	/**
	 * Created on the first getInstance call; that method is synchronized, so only one instance is
	 * made.
	 */
	private static MyCrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Installing twice must not make this handler its own successor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged and this handler does nothing
		// more.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}

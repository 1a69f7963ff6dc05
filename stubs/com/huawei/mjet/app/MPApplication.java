/* Stand-in for the vendor's mobile framework (com.huawei.mjet): base Application of framework apps. */
package com.huawei.mjet.app;

import android.app.Application;

public class MPApplication extends Application implements IApplication {
	private static MPApplication instance;

	public static IApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/** Ends the application; apps override it to clean up first. */
	public void exit() {
		System.exit(0);
	}
}

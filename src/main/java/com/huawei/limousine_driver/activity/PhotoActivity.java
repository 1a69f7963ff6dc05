/*
 * Shares one static, unsynchronized thumbnail map across the process; entries stay until some code
 * removes them.
 */
package com.huawei.limousine_driver.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class PhotoActivity extends Activity {

	/**
	 * Thumbnails by file path, filled by adapter.PotoAdapter.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();
}

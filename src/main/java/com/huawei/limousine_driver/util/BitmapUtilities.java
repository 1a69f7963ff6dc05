/*
 * Wraps ThumbnailUtils.extractThumbnail, which scales the bitmap to cover width x height and keeps
 * the centre.
 */
package com.huawei.limousine_driver.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class BitmapUtilities {

	/**
	 * Centre-cropped copy of the bitmap at exactly width x height; null stays null.
	 */
	public static Bitmap getBitmapThumbnail(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
}

/* Stand-in for the vendor's mobile framework (com.huawei.mjet): bitmap sampling. */
package com.huawei.mjet.utility;

import android.graphics.BitmapFactory;

public class BitmapUtils {
	/** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}
}

/* Stand-in for the vendor's mobile framework (com.huawei.mjet): context checks. */
package com.huawei.mjet.utility;

import android.app.Activity;
import android.content.Context;

public class MPUtils {
	/** False for no context or an activity that is going away (no window to show a dialog in). */
	public static boolean checkContextIsValid(Context context) {
		if (context instanceof Activity) {
			return !((Activity) context).isFinishing();
		}
		return context != null;
	}
}

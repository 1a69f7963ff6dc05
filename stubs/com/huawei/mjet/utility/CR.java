/* Stand-in for the vendor's mobile framework (com.huawei.mjet): resource ids looked up by name. */
package com.huawei.mjet.utility;

import android.content.Context;

public class CR {
	public static int getStringsId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}

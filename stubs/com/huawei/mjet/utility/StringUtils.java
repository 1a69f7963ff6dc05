/* Stand-in for the vendor's mobile framework (com.huawei.mjet): string checks. */
package com.huawei.mjet.utility;

public class StringUtils {
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}
}

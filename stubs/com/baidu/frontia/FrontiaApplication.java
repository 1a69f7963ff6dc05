/* Stand-in for the vendor's push framework application helper (com.baidu.frontia): nothing to set up
 * without the real service. */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	public static void initFrontiaApplication(Context context) {
	}
}

/*
 * Maps the single-letter order statuses N, A, S, F, E, C, T and B to localized string resources,
 * and returns any other status unchanged.
 */
package com.huawei.limousine_driver.util;

import android.content.Context;

import com.huawei.limousine_driver.R;

public class OrderUtil {

	/**
	 * Display text of an order status letter (see Constant.ORDER_STATUS_*); an unknown status is
	 * returned as it is.
	 */
	public static String getOrderStatusDisplay(Context context, String status) {
		int resId;
		// Calling equals on the constant means a null status does not throw; null falls through
		// and is returned as null.
		if ("N".equals(status)) {
			resId = R.string.str_order_state_new;
		} else if ("A".equals(status)) {
			resId = R.string.str_order_state_accepted;
		} else if ("S".equals(status)) {
			resId = R.string.str_order_state_start;
		} else if ("F".equals(status)) {
			resId = R.string.str_order_state_finish;
		} else if ("E".equals(status)) {
			resId = R.string.str_order_state_eval;
		} else if ("C".equals(status)) {
			resId = R.string.str_order_state_cancel;
		} else if ("T".equals(status)) {
			resId = R.string.str_order_state_termination;
		} else if ("B".equals(status)) {
			resId = R.string.str_order_state_back;
		} else {
			return status;
		}
		// Looked up through the given context, so the text follows that context's locale.
		return context.getString(resId);
	}
}

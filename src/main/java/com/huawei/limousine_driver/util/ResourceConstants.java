/*
 * Holds one request code, 2, for starting a screen with startActivityForResult.
 */
package com.huawei.limousine_driver.util;

/**
 * Request codes for startActivityForResult.
 */
public class ResourceConstants {

	public static final int REQUEST_CODE_2_ADD_FUEL_TAX_ACTIVITY = 2;
}

/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.huawei.limousine_driver.util;

public class FileLogUtil {

}

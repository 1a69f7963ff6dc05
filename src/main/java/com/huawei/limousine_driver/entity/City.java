/*
 * Adds nothing to ParentBean, so its objects carry only the inherited id.
 */
package com.huawei.limousine_driver.entity;

/**
 * City of an apply. Only its id is read by the app.
 */
public class City extends ParentBean {

	private static final long serialVersionUID = 1L;
}

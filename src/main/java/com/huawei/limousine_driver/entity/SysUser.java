/*
 * Adds no fields; only the inherited id and serialization are used.
 */
package com.huawei.limousine_driver.entity;

/**
 * System user linked to an allot or an apply. Only its id is read by the app.
 */
public class SysUser extends ParentBean {

	private static final long serialVersionUID = 1L;
}

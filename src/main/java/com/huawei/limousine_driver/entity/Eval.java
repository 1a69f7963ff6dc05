/*
 * Inherits only the id; the class adds no state of its own.
 */
package com.huawei.limousine_driver.entity;

/**
 * Passenger evaluation of an apply. Only its id is read by the app.
 */
public class Eval extends ParentBean {

	private static final long serialVersionUID = 1L;
}

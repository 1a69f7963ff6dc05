/*
 * Gives every entity a nullable Integer id and Java serialization, with a fixed serialVersionUID
 * for each class.
 */
package com.huawei.limousine_driver.entity;

import java.io.Serializable;

/**
 * Base of the server entities: the record id.
 */
public class ParentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}

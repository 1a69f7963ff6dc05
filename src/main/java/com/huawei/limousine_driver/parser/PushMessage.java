/*
 * Holds a pushed message's code text and a loosely typed data map whose values callers must cast
 * themselves.
 */
package com.huawei.limousine_driver.parser;

import java.util.Map;

/**
 * Pushed message: a code (2001-2006) and its data, e.g. the allot "id".
 */
public class PushMessage {

	private String code;

	private Map<String, Object> data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}

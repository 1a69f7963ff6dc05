/*
 * Carries a server reply's numeric result and its error details; error is an Object so that either
 * a plain text or a language map fits.
 */
package com.huawei.limousine_driver.parser;

/**
 * Status part of a server reply. error is a String or a map with "cn" and "en" texts.
 */
public class Result {

	private Integer result;

	private Object error;

	private String errorInfo;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}

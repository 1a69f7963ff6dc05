/*
 * Holds a reply's result code with its data still as packed text; GZIP.unCompress turns that text
 * back into JSON.
 */
package com.huawei.limousine_driver.parser;

/**
 * Raw server reply whose data is the compressed JSON text (see util.GZIP).
 */
public class ResultCompress {

	private Integer result;

	private String data;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

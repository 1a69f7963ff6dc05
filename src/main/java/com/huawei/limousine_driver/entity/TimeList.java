/*
 * Stores the four text parts of a period as plain properties. It supports Java serialization on
 * its own rather than through ParentBean, so it has no id. Nothing here parses the texts.
 */
package com.huawei.limousine_driver.entity;

import java.io.Serializable;

/**
 * One period of a leave request: a period listed in RequestFormInfo, and the base of the
 * PaidLeaveParam.PaidLeaveList that a request sends.
 */
public class TimeList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Date and time are kept as separate strings. A period is start_date with start_time
	 * through end_date with end_time, with no order check here.
	 */
	private String start_date;
	private String start_time;
	private String end_date;
	private String end_time;

	/**
	 * Getters return exactly what was set, so a part that was never set comes back null.
	 */
	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}

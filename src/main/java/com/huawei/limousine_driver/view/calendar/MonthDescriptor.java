/*
 * Read-only pair built by CalendarView.showMonth: the month's first midnight and the label
 * formatted from it.
 */
package com.huawei.limousine_driver.view.calendar;

import java.util.Date;

/**
 * The month a CalendarView shows: its first day and its title.
 */
public class MonthDescriptor {

	private Date date;

	private String label;

	public MonthDescriptor(Date date, String label) {
		this.date = date;
		this.label = label;
	}

	public Date getDate() {
		return date;
	}

	public String getLabel() {
		return label;
	}
}

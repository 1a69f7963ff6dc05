/*
 * Describes one page of a paged server list: its items plus totals for the whole list.
 */
package com.huawei.limousine_driver.parser;

import java.util.List;

/**
 * One page of a paged list; number is zero-based.
 */
public class Page<T> {

	private List<T> content;

	/**
	 * Counts the pages of the whole list, while totalElements counts its items.
	 */
	private int totalPages;

	private int totalElements;

	/**
	 * Zero-based, so with totalPages 3 the last page has number 2.
	 */
	private int number;

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(int totalElements) {
		this.totalElements = totalElements;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}

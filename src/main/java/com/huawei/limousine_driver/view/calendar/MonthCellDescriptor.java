/*
 * Holds only RangeState, the place value that each calendar cell is given.
 */
package com.huawei.limousine_driver.view.calendar;

/**
 * Cell facts of the month grid.
 */
public class MonthCellDescriptor {

	/** Place of a cell in a selected range of days */
	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}
}

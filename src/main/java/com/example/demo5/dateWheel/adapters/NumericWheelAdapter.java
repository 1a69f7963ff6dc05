/*
 * Maps each index to a number counting up from minValue.
 */
package com.example.demo5.dateWheel.adapters;

import android.content.Context;

/**
 * Wheel adapter showing the whole numbers from min to max.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;

	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(minValue + index);
	}

	@Override
	public int getItemsCount() {
		// Both ends count: min 2000 and max 2030 give 31 items, and index 5 shows 2005.
		return maxValue - minValue + 1;
	}
}

/*
 * Receives the previous and new current item indexes after the wheel has updated its own.
 */
package com.example.demo5.dateWheel.listener;

import com.example.demo5.dateWheel.WheelView;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}

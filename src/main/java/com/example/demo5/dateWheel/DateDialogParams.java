/*
 * Supplies fixed sizes, colours and drawables for the date dialog. Pixel sizes come from the
 * screen density, which the constructor reads once. Every drawable getter builds a new object on
 * each call, so callers can give the results to different views.
 */
package com.example.demo5.dateWheel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;

/**
 * Sizes, colours and backgrounds of the date dialog (BaseDialog). Sizes are in px, text sizes
 * in sp.
 */
public class DateDialogParams {

	private float density;

	public DateDialogParams(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int getDialogWidth() {
		// Rounds to the nearest pixel: with density 1.5, 300 * 1.5 + 0.5 = 450.5, which the cast
		// turns into 450.
		return (int) (300 * density + 0.5f);
	}

	public int getDialogHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public Drawable getBackgroundResource() {
		return shape(0xFFFFFFFF);
	}

	public float getTitleTextSize() {
		return 18;
	}

	public int getTitleTextColor() {
		return 0xFF1E1E1E;
	}

	public float getLeftButtonTextSize() {
		return 16;
	}

	public int getLeftButtonTextColor() {
		return 0xFF414141;
	}

	public Drawable getLeftButtonBackground() {
		return buttonBackground();
	}

	/** Width of each of the two buttons */
	public int getButtonWidthOfDouble() {
		return (int) (120 * density + 0.5f);
	}

	public float getRightButtonTextSize() {
		return 16;
	}

	public int getRightButtonTextColor() {
		return 0xFF414141;
	}

	public Drawable getRightButtonBackground() {
		return buttonBackground();
	}

	/** A new drawable each time: a drawable's state must not be shared by two buttons */
	private Drawable buttonBackground() {
		StateListDrawable background = new StateListDrawable();
		// The pressed entry must be added before the empty state set, because a StateListDrawable
		// uses the first entry that matches and the empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, shape(0xFFD6D6D6));
		background.addState(new int[0], shape(0xFFEDEDED));
		return background;
	}

	private GradientDrawable shape(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(6 * density);
		return shape;
	}
}

/*
 * Builds or rebinds TextView items for a WheelView from the text a subclass gives for each index.
 * The shared colour and size are applied on every call, so setter changes reach reused views the
 * next time they are bound.
 */
package com.example.demo5.dateWheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are single-line TextViews.
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;

	private int textColor = Color.BLACK;

	/** in sp */
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the view of an item, reusing cachedView (a view this adapter made). The text is set
	 * before configureTextView so subclasses may append to it.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The cast requires cachedView to be a TextView, such as one this method made earlier.
		TextView view = (TextView) cachedView;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// TextView.setTextSize with a single number takes sp, which matches the unit of the field.
		view.setTextSize(textSize);
		// One line without horizontal scrolling: a detached single-line view would centre its text out of sight
		view.setLines(1);
	}
}

/*
 * Edit box that keeps its right compound drawable in step with its text. A TextWatcher re-runs
 * updateClearIcon after every edit, so the icon shows while there is text and is removed when the
 * text is empty. A touch that ends over the right drawable and padding empties the text.
 */
package com.huawei.limousine_driver.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit box that shows a clear icon on the right while it holds text; tapping the icon empties it.
 * The icon is the right drawable of the layout, or the one given to setClearDrawable.
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable. It is read before the first update, which would otherwise
		// remove it when the text starts empty.
		clearDrawable = getCompoundDrawables()[2];
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	public void setClearDrawable(int resId) {
		clearDrawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws with the drawable's own bounds, so the intrinsic size is set
		// here or the icon would not show.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// Left, top and bottom drawables are passed back unchanged. The field keeps the icon while
		// it is hidden, so it can return on the next edit.
		setCompoundDrawables(d[0], d[1], length() > 0 ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that ends on the icon clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// setText triggers the watcher, which hides the icon again; returning true consumes
			// the tap.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}

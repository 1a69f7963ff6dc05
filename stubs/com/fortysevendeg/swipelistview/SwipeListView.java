/* Stand-in for the swipe list library (com.fortysevendeg.swipelistview): a plain ListView without
 * swiping; a row click goes to the listener as a front-view click. */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {
	private BaseSwipeListViewListener swipeListViewListener;
	private final SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener();

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	public SwipeListViewTouchListener getTouchListener() {
		return touchListener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The front view takes the click, so the item click listener is not called.
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(position);
			return true;
		}
		return super.performItemClick(view, position, id);
	}
}

/* Stand-in for the swipe list library (com.fortysevendeg.swipelistview): callbacks of a SwipeListView. */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {
	public void onClickFrontView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}

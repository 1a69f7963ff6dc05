/* Stand-in for the swipe list library (com.fortysevendeg.swipelistview): rows of this plain version
 * never swipe open. */
package com.fortysevendeg.swipelistview;

public class SwipeListViewTouchListener {
	public void closeOtherOpenedItems(int position) {
		// No row is ever open, so there is nothing to close.
	}
}

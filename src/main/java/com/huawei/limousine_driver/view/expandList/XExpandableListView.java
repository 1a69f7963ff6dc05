/*
 * ExpandableListView that adds its own "more" footer and handles its own scrolling and touches. A
 * page load runs from a footer click, or when scrolling stops with the footer in view. A refresh
 * runs from a downward drag at the top of the list. Flags block repeats until stopLoadMore or
 * stopRefresh. No refresh indicator is shown, and pulling cannot be switched off.
 */
package com.huawei.limousine_driver.view.expandList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;

/**
 * Expandable list with a "load more" footer (while pull load is enabled; clicking it or scrolling to
 * it calls onLoadMore) and pull-down refresh (a downward drag at the top calls onRefresh).
 */
public class XExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
		View.OnClickListener {
	private IXListViewListener listViewListener;
	private TextView footerView;
	/**
	 * Set only by setPullLoadEnable; it starts false, so the footer stays hidden and no page is
	 * asked for.
	 */
	private boolean pullLoadEnable;
	private boolean refreshing;
	/**
	 * True from loadMore until stopLoadMore, so two triggers close together ask for one page.
	 */
	private boolean loadingMore;
	private float downY;
	/**
	 * The downward drag needed to refresh: 60 dp in pixels, e.g. 90 px at density 1.5; the footer
	 * padding is also derived from it.
	 */
	private int pullDistance;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		FrameLayout footer = new FrameLayout(context);
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		int pad = pullDistance / 6;
		footerView.setPadding(pad, pad, pad, pad);
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setVisibility(GONE);
		footerView.setOnClickListener(this);
		footer.addView(footerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not selectable, so item clicks never land on the footer row.
		addFooterView(footer, null, false);
		// The list listens to its own scrolling; another setOnScrollListener call on it would
		// replace this listener and stop the scroll-to-bottom load.
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText(R.string.xlistview_footer_hint_normal);
	}

	private void loadMore() {
		if (pullLoadEnable && !loadingMore) {
			loadingMore = true;
			footerView.setText(R.string.xlistview_footer_hint_loading);
			listViewListener.onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this asks whether the footer row is in view once
		// scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A downward drag of pullDistance while the list is at its top starts a refresh.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > pullDistance
				&& getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
			// Stays true until stopRefresh, so a continued drag does not call onRefresh twice.
			refreshing = true;
			listViewListener.onRefresh();
		}
		// The event still reaches the list, so the drag scrolls as usual.
		return super.onTouchEvent(ev);
	}
}

/*
 * Wraps a SwipeListView that carries a header (a progress bar above a slot for the empty view) and
 * a footer holding the "more" text, and turns touches and scrolls into OnRefreshListioner calls. A
 * refresh starts in dispatchTouchEvent and a page load in loadMore. Each sets a flag that blocks
 * repeats until the owner calls onRefreshComplete or onLoadMoreComplete. The empty view follows
 * the adapter's count through a DataSetObserver that the list's setAdapter override registers.
 */
package com.huawei.limousine_driver.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.huawei.limousine_driver.R;

/**
 * Pull-to-refresh container around its own list. The list has exactly one header (the refresh bar and
 * the empty view), so list positions are one above the adapter positions. A "more" footer shows while
 * setMore(true); clicking it or scrolling to it loads the next page.
 */
public class PullDownListView extends FrameLayout implements AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Public so owners set the adapter and listeners on it directly; its setAdapter override is
	 * what links the empty view to the data.
	 */
	public SwipeListView mListView;
	private OnRefreshListioner refreshListioner;
	private ProgressBar refreshBar;
	private FrameLayout emptyBox;
	private TextView moreView;
	private ListAdapter adapter;
	/**
	 * When false, drags never start a refresh; scrolling and load-more are unaffected.
	 */
	private boolean pullable = true;
	/**
	 * True from the pull until onRefreshComplete, so a continued drag does not call onRefresh
	 * again.
	 */
	private boolean refreshing;
	/**
	 * True from loadMore until onLoadMoreComplete, so a click and a scroll close together ask for
	 * one page only.
	 */
	private boolean loadingMore;
	/**
	 * Whether another page exists, as last given to setMore; loadMore does nothing while it is
	 * false.
	 */
	private boolean more;
	/**
	 * Y of the last ACTION_DOWN, which each move is measured against.
	 */
	private float downY;
	/**
	 * 60 dp in pixels, e.g. 120 px at density 2.0; the footer padding is also derived from it.
	 */
	private int pullDistance;

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		refreshBar = new ProgressBar(context);
		refreshBar.setVisibility(GONE);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.gravity = Gravity.CENTER_HORIZONTAL;
		header.addView(refreshBar, barParams);
		emptyBox = new FrameLayout(context);
		header.addView(emptyBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout footer = new FrameLayout(context);
		moreView = new TextView(context);
		moreView.setGravity(Gravity.CENTER);
		// A sixth of the pull distance, which is 10 dp.
		int pad = pullDistance / 6;
		moreView.setPadding(pad, pad, pad, pad);
		moreView.setText(R.string.xlistview_footer_hint_normal);
		moreView.setVisibility(GONE);
		moreView.setOnClickListener(this);
		footer.addView(moreView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mListView = new SwipeListView(context) {
			@Override
			public void setAdapter(ListAdapter listAdapter) {
				super.setAdapter(listAdapter);
				// Kept for updateEmptyView. This is the adapter passed in, not the list's
				// header-wrapped one, so its count excludes the header and footer. Each call
				// registers another observer on the adapter it is given.
				adapter = listAdapter;
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						updateEmptyView();
					}
				});
				// Runs at once because the observer only fires on later data changes.
				updateEmptyView();
			}
		};
		// Neither header nor footer is selectable, so row clicks never land on them.
		mListView.addHeaderView(header, null, false);
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollListener(this);
		addView(mListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		refreshListioner = listener;
	}

	public void setPullable(boolean pullable) {
		this.pullable = pullable;
	}

	/** The view is shown in the header while the list has no rows. */
	public void setEmptyHeaderView(LinearLayout view) {
		emptyBox.removeAllViews();
		emptyBox.addView(view);
		updateEmptyView();
	}

	private void updateEmptyView() {
		// No adapter yet counts as empty, so the empty view shows before any data arrives.
		emptyBox.setVisibility(adapter == null || adapter.getCount() == 0 ? VISIBLE : GONE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshBar.setVisibility(GONE);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		moreView.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setMore(boolean hasMore) {
		more = hasMore;
		moreView.setVisibility(hasMore ? VISIBLE : GONE);
	}

	private void loadMore() {
		// Shared by the footer click and the scroll-to-bottom path; the two flags make any trigger
		// a no-op when there is no next page or a load is already running.
		if (more && !loadingMore) {
			loadingMore = true;
			moreView.setText(R.string.xlistview_footer_hint_loading);
			// The footer text switches to the loading hint before the owner is called, and
			// onLoadMoreComplete switches it back.
			refreshListioner.onLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer: e.g. 10
		// rows give a count of 12, and a load starts only when position 11 is visible once
		// scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A downward drag of pullDistance while the list is at its top starts a refresh.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullable && !refreshing
				&& ev.getY() - downY > pullDistance && isAtTop()) {
			refreshing = true;
			refreshBar.setVisibility(VISIBLE);
			refreshListioner.onRefresh();
		}
		// The event always passes on, so the list still scrolls while the pull is being tracked.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		// At the top means position 0 (the header) is first and not scrolled partly off; a list
		// with no child views also counts as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
	}
}

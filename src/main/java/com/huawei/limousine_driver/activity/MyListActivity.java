/*
 * Abstract paged list screen built on a pull-to-refresh list whose rows can be swiped away.
 * initListView wires the adapter and at once fills the list from a JSON cache kept in preferences,
 * so rows show before any request. query sends the first request with the parameters in mParams
 * and a page size of 10, and each load-more sends the same URL with the next page number.
 * onSuccess parses a page, takes the page counters from the server, and appends the rows, or
 * replaces them when the cache or reload flag is set. It then rewrites the cache. The shared state
 * is mData, mParams and the page counters, which clearPageInfo resets together.
 */
package com.huawei.limousine_driver.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.adapter.MyListAdapter;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Page;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.view.PullDownListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class MyListActivity<T> extends MyActivity implements PullDownListView.OnRefreshListioner,
		AdapterView.OnItemClickListener {
	protected ProgressBar progressBar;
	/**
	 * Accumulates across requests: query appends, putParam replaces by name, and clearPageInfo
	 * empties it.
	 */
	protected List<NameValuePair> mParams = new ArrayList<NameValuePair>(0);
	protected List<T> mData = new ArrayList<T>();
	protected PullDownListView mPullDownView;
	protected MyListAdapter<T> mAdapter;
	/**
	 * Array type of the row entity, handed to the parser for both network pages and the cached
	 * list.
	 */
	protected Class<T[]> clazz;
	/**
	 * True while mData still holds cached rows; the next successful page clears them instead of
	 * appending to them.
	 */
	protected boolean cache;
	/**
	 * When set, the next successful page replaces all rows; the flag is cleared after one use.
	 */
	protected boolean reload;
	protected SwipeListView listView;
	protected String cacheName;
	protected ImageView deleteImage;

	/**
	 * Needs a layout with pull_list and is best called after setContentView. It ends with
	 * showCacheData, so cacheName must be set before the cache is read.
	 */
	protected void initListView(MyListAdapter<T> adapter, Class<T[]> clazz, String cacheName) {
		this.mAdapter = adapter;
		this.clazz = clazz;
		this.cacheName = cacheName;
		progressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		mPullDownView = (PullDownListView) findViewById(R.id.pull_list);
		mPullDownView.setRefreshListioner(this);

		mPullDownView.setEmptyHeaderView((LinearLayout) LayoutInflater.from(this).inflate(R.layout.empty_data, null));

		listView = mPullDownView.mListView;
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
		listView.setSwipeListViewListener(new MyBaseSwipeListViewListener());
		adapter.setSwipeListView(listView);
		showCacheData();
	}

	protected void disablePull() {
		mPullDownView.setPullable(false);
	}

	/**
	 * Resets paging, parameters and rows, but does not notify the adapter, so the screen changes
	 * only on the next showData or page load.
	 */
	protected void clearPageInfo() {
		this.pageIndex = 0;
		this.totalCount = 0;
		this.pageCount = 0;
		mParams.clear();
		mUrl = null;
		mData.clear();
	}

	protected void onRefreshComplete() {
		mPullDownView.onRefreshComplete();
	}

	protected void onLoadMoreComplete() {
		mPullDownView.onLoadMoreComplete();
		// Shows or hides the load-more option using the page counters from the last successful
		// response.
		mPullDownView.setMore(hasMore());
	}

	protected boolean hasMore() {
		// pageIndex is zero-based. With pageCount 3, indexes 0 and 1 return true and index 2
		// returns false; before any page both are 0, so it returns false.
		return pageIndex + 1 < pageCount;
	}

	protected void putParam(String name, String value) {
		// Only the first entry with that name is removed, so names added only through putParam
		// stay unique.
		removeParam(name);
		BasicNameValuePair pair = new BasicNameValuePair(name, value);
		mParams.add(pair);
	}

	protected void removeParam(String key) {
		Iterator<NameValuePair> i = mParams.iterator();
		while (i.hasNext()) {
			NameValuePair p = i.next();
			if (p.getName().equals(key)) {
				i.remove();
				return;
			}
		}
	}

	protected void query(String url, List<NameValuePair> params) {
		// Appends to what is already in mParams rather than replacing it; clear with clearPageInfo
		// for a fresh query. The first request carries no "page" parameter.
		mParams.addAll(params);
		mParams.add(new BasicNameValuePair("size", "10"));
		// Remembered so nextPage can repeat the request against the same URL.
		mUrl = url;
		HttpUtils.getContentAsync(this, url, mParams, this);
	}

	protected void nextPage() {
		// After page 0 has loaded this requests page 1. pageIndex moves on only when the response
		// sets it, so after a failure the same page is requested again.
		putParam("page", String.valueOf(pageIndex + 1));
		HttpUtils.getContentAsync(this, mUrl, mParams, this);
	}

	@Override
	public void onLoadMore() {
		nextPage();
	}

	@Override
	public void onPrepare() {
		// List screens show the title bar spinner instead of the base class's modal dialog.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onComplete() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onException(Exception e) {
		// The base class shows the failure toast. Both pull indicators are then reset, so the list
		// does not stay in its refreshing or loading state.
		super.onException(e);
		onLoadMoreComplete();
		onRefreshComplete();
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onError(String error) {
		// The base handling may already have opened the login screen; the list indicators are
		// reset either way.
		super.onError(error);
		onLoadMoreComplete();
		onRefreshComplete();
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// Persists the current rows, including any removal by swipe since the last page, so the
		// next showCacheData reflects them.
		saveToCache(mData);
	}

	@Override
	public void onSuccess(String content) {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		JsonParser<T> parser = new JsonParser();
		Page<T> page = parser.parserPage(content, clazz);
		// When parsing yields null, nothing is updated, not even the pull indicators.
		if (page != null) {
			this.pageCount = page.getTotalPages();
			this.totalCount = page.getTotalElements();
			// Taken from the server's page number, so nextPage asks for that number plus one.
			this.pageIndex = page.getNumber();
			// Example: cached rows are shown, then page 0 arrives; the cache flag clears mData
			// first, so page 0 replaces the cached rows rather than doubling them.
			if (cache) {
				cache = false;
				mData.clear();
			}
			if (reload) {
				reload = false;
				mData.clear();
			}
			mData.addAll(page.getContent());
			mAdapter.notifyDataSetChanged(mData);
			// Rewritten after every page, so the cache holds every row loaded so far, not just the
			// last page.
			saveToCache(mData);
			onRefreshComplete();
			onLoadMoreComplete();
			onDataChange();
		}
	}

	/**
	 * Null until query runs; nextPage relies on it being set.
	 */
	private String mUrl;
	private int pageIndex;
	private int pageCount;
	@SuppressWarnings("unused")
	private int totalCount;

	protected void saveToCache(List<T> data) {
		// The whole list is stored as one JSON string under the cacheName key; showCacheData
		// parses it back with clazz.
		PreferencesWrapper.getInstance().setPreferenceStringValue(cacheName, Common.writeValueAsString(data));
	}

	public void showCacheData() {
		String cacheContent = PreferencesWrapper.getInstance().getPreferenceStringValue(cacheName);
		List<T> list = null;
		// Missing cache content, or content the parser cannot turn into a list, leaves an empty
		// list; the cache flag is still set either way.
		if (cacheContent != null) {
			JsonParser<T> parser = new JsonParser<T>();
			list = parser.parserListWithoutResult(cacheContent, clazz);
		}

		if (list == null) {
			list = new ArrayList<T>();
		}
		cache = true;
		mData.clear();
		mData.addAll(list);
		showData();
		onDataChange();
	}

	public void showData() {
		this.mAdapter.notifyDataSetChanged(mData);
	}

	/**
	 * Hook called after the rows change through the cache, a page or a swipe dismissal; empty by
	 * default.
	 */
	public void onDataChange() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	class MyBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			// Taps on a row's front view are forwarded with null parent and view and id 0, so
			// overrides of onItemClick may rely only on position.
			onItemClick(null, null, position, 0);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// The positions arrive in descending order, so each removal leaves the indexes still
			// to be removed unchanged; for example, [5, 2] removes index 5 and then index 2.
			for (int position : reverseSortedPositions) {
				mData.remove(position);
			}
			mAdapter.notifyDataSetChanged(mData);
			onDataChange();
		}
	}

}

/*
 * Abstract list fragment that pages server data into a pull-down SwipeListView and keeps a local
 * copy in preferences. initListView must run first: it binds the adapter, the element array type
 * used for parsing, and the cache key, then shows cached items. load records the URL and
 * parameters and fetches; reload re-requests page 0; nextPage asks for the following page.
 * onSuccess parses a Page, updates the counters, replaces or appends mData, saves it, stops both
 * refresh indicators and reports through onDataChange. A swipe-dismiss removes items and rewrites
 * the cache too.
 */
package com.huawei.limousine_driver.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.adapter.MyListAdapter;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Page;
import com.huawei.limousine_driver.util.CacheDataUtil;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.view.PullDownListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class MyListFragment<T> extends MyTitleLoadingFragment
		implements PullDownListView.OnRefreshListioner, AdapterView.OnItemClickListener {
	/**
	 * Parameters sent with every request; putParam keeps a single entry per name, so "page" is
	 * overwritten rather than duplicated.
	 */
	protected List<NameValuePair> mParams = new ArrayList<NameValuePair>(0);
	private String mUrl;
	protected PullDownListView mPullDownView;
	protected SwipeListView listView;
	protected MyListAdapter<T> mAdapter;
	protected List<T> mData = new ArrayList<T>();
	/**
	 * Set from the server's page number in onSuccess; together with pageCount it decides hasMore.
	 */
	protected int pageIndex;
	protected int totalCount;
	public int pageCount;
	protected String cacheName;

	protected ImageView deleteImage;
	/**
	 * True while mData holds cached items, so the first successful response discards them.
	 */
	protected boolean cache;
	/**
	 * Chooses in onSuccess between appending the page (true) and replacing the list (false).
	 */
	protected boolean isNextPage;
	protected boolean reload;
	/**
	 * Array type handed to JsonParser to parse page content and cached JSON.
	 */
	protected Class<T[]> clazz;

	protected void initListView(MyListAdapter<T> adapter, Class<T[]> clazz,
			String cacheName) {
		this.mAdapter = adapter;
		this.clazz = clazz;
		this.cacheName = cacheName;

		mPullDownView = (PullDownListView) findViewById(R.id.pull_list);
		mPullDownView.setRefreshListioner(this);
		listView = mPullDownView.mListView;
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
		listView.setSwipeListViewListener(new MyBaseSwipeListViewListener());
		adapter.setSwipeListView(listView);
		showCacheData();
	}

	class MyBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			// Forwards a front-view tap with null parent and view, so onItemClick overrides must
			// not use those arguments.
			onItemClick(null, null, position, 0);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			for (int position : reverseSortedPositions) {
				// Positions are turned into mData indices by subtracting one; going through them
				// in reverse sorted order keeps each later index valid after an earlier removal.
				mData.remove(position - 1);
			}
			mAdapter.notifyDataSetChanged(mData);
			// 缓存到本地
			new CacheDataUtil<T>().save(cacheName, mData);
			onDataChange(mData);
		}
	}

	protected void disablePull() {
		mPullDownView.setPullable(false);
	}

	public void clearPageInfo() {
		pageIndex = 0;
		totalCount = 0;
		pageCount = 0;
		mParams.clear();
		mUrl = null;
		mData.clear();
	}

	protected void onRefreshComplete() {
		mPullDownView.onRefreshComplete();
	}

	protected void onLoadMoreComplete() {
		mPullDownView.onLoadMoreComplete();
		// Refreshes the load-more footer from the updated page counters.
		mPullDownView.setMore(hasMore());
	}

	protected boolean hasMore() {
		// Page numbers start at zero: with pageCount 3, pageIndex 1 gives 2 < 3, so there is more;
		// pageIndex 2 gives false. pageCount 0 always gives false.
		return pageIndex + 1 < pageCount;
	}

	protected void putParam(String name, String value) {
		// Only the first entry with that name is removed before the new one is added.
		removeParam(name);
		BasicNameValuePair param = new BasicNameValuePair(name, value);
		mParams.add(param);
	}

	protected void removeParam(String key) {
		Iterator<NameValuePair> i = mParams.iterator();
		NameValuePair p;
		while (i.hasNext()) {
			p = i.next();
			if (p.getName().equals(key)) {
				i.remove();
				break;
			}
		}
	}

	protected void load(String url, List<NameValuePair> params) {
		// Parameters are added to the existing list, not swapped in, so earlier ones remain until
		// clearPageInfo clears them.
		mParams.addAll(params);
		mUrl = url;
		HttpUtils.getContentAsync(getActivity(), mUrl, mParams, this);
		isNextPage = false;
	}

	protected void reload() {
		reload = true;
		// Reuses the URL and parameters from the last load and only resets the page number.
		putParam("page", String.valueOf(0));
		HttpUtils.getContentAsync(getActivity(), mUrl, mParams, this);
		isNextPage = false;
	}

	protected void nextPage() {
		// pageIndex moves on only when onSuccess sets it to the number the server returns, so after
		// a failure the same page is requested again.
		putParam("page", String.valueOf(pageIndex + 1));
		HttpUtils.getContentAsync(getActivity(), mUrl, mParams, this);
		isNextPage = true;
	}

	@Override
	public void onLoadMore() {
		if (getActivity()!=null) {
			// Hides the soft keyboard; getActivity() is null once the fragment is detached, so
			// that case is skipped.
			mInputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}

		nextPage();
	}

	@Override
	public void onRefresh() {
		if (getActivity()!=null) {
			mInputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onException(Exception e) {
		// Both indicators are stopped so a failed request does not leave a spinner running.
		super.onException(e);
		onLoadMoreComplete();
		onRefreshComplete();
	}

	@Override
	public void onError(String error) {
		super.onError(error);
		onLoadMoreComplete();
		onRefreshComplete();
	}

	@Override
	public void onSuccess(String content) {
		JsonParser<T> jsonParser = new JsonParser<T>();
		Page<T> page = jsonParser.parserPage(content, clazz);
		pageCount = page.getTotalPages();
		totalCount = page.getTotalElements();
		pageIndex = page.getNumber();
		// The first response after showing cached items clears them even on a next-page request,
		// so stale cache never mixes with server data.
		if (cache) {
			cache = false;
			mData.clear();
		}
		// Example: a load returns 10 items (list holds 10); nextPage then returns 10 more and they
		// are appended, giving 20; a reload replaces the list with page 0 again.
		if (isNextPage == false) {
			isNextPage = false;
			mData.clear();
		}
		mData.addAll(page.getContent());
		mAdapter.notifyDataSetChanged(mData);
		// 缓存到本地
		saveToCache(mData);
		onRefreshComplete();
		onLoadMoreComplete();
		onDataChange(mData);
	}

	protected void saveToCache(List<T> data) {
		// Stores the whole list as one JSON string preference under cacheName, which showCacheData
		// reads back.
		PreferencesWrapper.getInstance().setPreferenceStringValue(cacheName,Common.writeValueAsString(data));
	}

	public void showCacheData() {
		 String cacheContent = PreferencesWrapper.getInstance().getPreferenceStringValue(cacheName);

		List<T> list = null;
		// A missing entry or a null parse result leaves an empty list, so the adapter always gets
		// a non-null list.
		if (cacheContent != null) {
			JsonParser<T> jsonParser = new JsonParser<T>();
			list = jsonParser.parserListWithoutResult(cacheContent, clazz);
		}
		if (list == null) {
			list = new ArrayList<T>();
		}
		// Marks mData as cached content for onSuccess to replace.
		cache = true;
		mData.clear();
		mData.addAll(list);
		showData();
		onDataChange(mData);
	}

	public void showData() {
		mAdapter.notifyDataSetChanged(mData);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public abstract void onDataChange(List<T> data);
}

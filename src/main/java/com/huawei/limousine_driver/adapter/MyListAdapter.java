/*
 * Generic base for list adapters that keeps items in its own list. notifyDataSetChanged(List)
 * copies the given items in and refreshes the view, while update and remove edit that list in
 * place.
 */
package com.huawei.limousine_driver.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.huawei.limousine_driver.entity.ParentBean;

import java.util.ArrayList;
import java.util.List;

public abstract class MyListAdapter<T> extends BaseAdapter {
	protected Context context;
	
	protected List<T> data = new ArrayList<T>();
	
	protected SwipeListView swipeListView;
	
	public MyListAdapter(Context context) {
		this.context = context;
	}
	
	public void setSwipeListView(SwipeListView swipeListView) {
		this.swipeListView = swipeListView;
	}
	
	public void notifyDataSetChanged(List<T> data) {
		this.data.clear();
		this.data.addAll(data);
		super.notifyDataSetChanged();
	}
	
	public List<T> getData() {
		return data;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data .size();
	}

	@Override
	public T getItem(int position) {
		// A position past the end falls back to the last item instead of reading out of range;
		// with 3 items, position 5 returns index 2.
		return position >= data.size() ? data.get(data.size() - 1) : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//该方法只用于对单个条目进行更新
	public void update(T t) {
		// Items are matched by ParentBean id, so T must be a ParentBean subtype. With no match, i
		// ends at the list size and the item is appended; with 3 items and a new id it goes to
		// index 3. This method does not notify the view.
		boolean exitFlag = false;
		int i = 0;
		for(T tmp : data) {
			if(((ParentBean)t).getId().intValue() == ((ParentBean)tmp).getId().intValue()) {
				exitFlag = true;
				break;
			}
			i++;
		}
		if(exitFlag)
			data.remove(i);
		data.add(i, t);
	}
	
	public void remove(int position) {
		data.remove(position);
		
		notifyDataSetChanged();
	}
	
	public interface DeleteListener { 
		public void onDown(int position);
        public void onUp(int position); 
        public void onDelete(int position);
    } 
}

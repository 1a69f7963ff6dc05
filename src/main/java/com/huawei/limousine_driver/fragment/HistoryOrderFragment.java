/*
 * Lists the driver's history orders with a month header row before each month's first order,
 * optionally filtered by customer company. loadData posts the driver id and company filter for
 * page 0 through the base class load, and onSuccess then rewrites mData: every order is collapsed
 * and header rows are inserted. A header row is an OrderAllot with no start date whose order type
 * holds a "yyyy-MM" key. Tapping a header toggles the open flag on its orders and on itself, and
 * tapping an order opens its detail screen. The fragment is also registered with AllotDataWrapper
 * between onCreate and onDestroy to apply single-order updates and show the empty-text view.
 */
package com.huawei.limousine_driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.huawei.limousine_driver.AllotDataWrapper;
import com.huawei.limousine_driver.Constant;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.activity.AllotDetailActivity1;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.adapter.AllotAdapter;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.util.Common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HistoryOrderFragment extends MyListFragment<OrderAllot> implements
		AllotDataWrapper.AllotDataListener {
	private AllotAdapter mAdapter;

	private final String HISTORY_ORDER = "history";
	/**
	 * Time of the latest resume, reset in onResume.
	 */
	private long lastTimeEnter = System.currentTimeMillis();
	private static final long INTERVAL_TIME = 10000;
	private TextView notextData;
	// 日期list
	private List<String> months = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removed again in onDestroy before super.onDestroy.
		AllotDataWrapper.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		AllotDataWrapper.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_order_layout,
				container, false);
	}

	/**
	 * 搜索关键字
	 * 
	 * @param key
	 */
	public void searchKey(String key) {
		// Loads page 0 filtered by the given customer company.
		loadData(key);
	}

	@Override
	public void onResume() {
		super.onResume();
		lastTimeEnter = System.currentTimeMillis();
	}

	@Override
	protected void initViews() {
		notextData = (TextView) findViewById(R.id.notextData);
		super.initViews();
		mAdapter = new AllotAdapter(getActivity(), HISTORY_ORDER);
		// Passes the element array type and the history cache name to the base list setup.
		initListView(mAdapter, OrderAllot[].class,
				Constant.getHistoryAllotsCacheName());
		listView.setBackgroundResource(R.color.color_bg);
		// First load has no company filter.
		loadData(null);
	}

	private void loadData(String custCompany) {
		OrderAllotParam param = new OrderAllotParam();
		param.setDriverId(MyApplication.getInstance().getDriver().getId());
		param.setCustCompany(custCompany);
		ArrayList<NameValuePair> postParameters = ParamsBuilder.create()
				.addParam("param", Common.writeValueAsString(param))
				.addParam("page", "0");
		super.load(MyApplication.getInstance().getUrl(
				"app/driver/allot_history_list.do"), postParameters);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// reload is set after super.onRefresh, and the key is read from the main activity's search
		// box so a refresh keeps the current search; the cast requires that activity to be a
		// MainFragmentActivity.
		reload = true;
		String key = ((MainFragmentActivity) getActivity()).titleview.mSearchEdit
				.getText().toString();
		loadData(key);
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		// 格式
		DateFormat forMat = new SimpleDateFormat("yyyy-MM");
		// 清除
		months.clear();
		List<Integer> index = new ArrayList<Integer>();
		// Drops rows that have no start date but carry an order type, the same shape as the header
		// rows built below.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getStartDate() == null) {
				if (!mData.get(i).getOrderType().equals("")) {
					mData.remove(i);
				}
			}
		}
		// 1.先获得日期
		for (int i = 0; i < mData.size(); i++) {
			// Every order starts collapsed; headers open them on tap.
			mData.get(i).setOpen(false);
			boolean isAdd = false;
			// Collects each distinct month in first-seen order and records the index of its first
			// order, e.g. months A, A, B give months [A, B] and index [0, 2].
			String time = forMat.format(mData.get(i).getStartDate());
			for (int j = 0; j < months.size(); j++) {
				if (months.get(j).equals(time)) {
					isAdd = true;
					break;
				}
			}
			if (!isAdd) {
				index.add(i);
				months.add(time);

			}

		}
		// Insert a month header row before the first order of each month
		if (months.size() > 0) {
			OrderAllot a;
			for (int i = 0; i < months.size(); i++) {
				a = new OrderAllot();
				a.setOrderType(months.get(i));
				// Each earlier insert shifts later orders down by one, so the i-th header goes at
				// index.get(i) + i: with index [0, 2], A lands at 0 and B at 2 + 1 = 3, just
				// before the first B order.
				mData.add(index.get(i) + i, a);
			}
			mAdapter.notifyDataSetChanged(mData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (mData.size() > 0) {
			// The adapter item is read at position - 1.
			OrderAllot orderAllot = mAdapter.getItem(position - 1);
			// A row with a non-empty order type is handled as a month header; anything else opens
			// the detail screen.
			if (!orderAllot.getOrderType().equals("")) {
				mInputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				DateFormat forMat = new SimpleDateFormat("yyyy-MM");
				// Toggles every order whose formatted start month equals the header's key.
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).getStartDate() != null) {
						if (orderAllot.getOrderType().equals(
								forMat.format(mData.get(i).getStartDate()))) {
							if (mData.get(i).isOpen()) {
								mData.get(i).setOpen(false);
							} else {
								mData.get(i).setOpen(true);
							}
						}

					}

				}
				// Then toggles the header row itself, found by having no start date and the same
				// key.
				for (int i = 0; i < mData.size(); i++) {

					if (mData.get(i).getStartDate() == null) {

						if (mData.get(i).getOrderType()
								.equals(orderAllot.getOrderType())) {
							if (mData.get(i).isOpen()) {
								mData.get(i).setOpen(false);
							} else {
								mData.get(i).setOpen(true);
							}
						}
					}
				}

				mAdapter.notifyDataSetChanged(mData);
			} else {
				Intent intent = new Intent(getActivity(),
						AllotDetailActivity1.class);
				intent.putExtra("allot", orderAllot);
				intent.putExtra("isHideBeginTaskBtn", false);
				// The same order is also kept in MyApplication.tempData next to the intent extra.
				com.huawei.limousine_driver.MyApplication.tempData = mAdapter
						.getItem(position - 1);
				startActivity(intent);

			}

		}
	}

	@Override
	public void onListChange(List<OrderAllot> data) {

	}

	@Override
	public void onAllotChange(OrderAllot allot) {
		// Applies one changed order to the adapter and redraws.
		mAdapter.update(allot);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataChange(List<OrderAllot> data) {
		// The empty-text view shows when the data is null or empty, and hides otherwise.
		if (data == null || data.size() == 0) {
			notextData.setVisibility(View.VISIBLE);
		} else {
			notextData.setVisibility(View.GONE);
		}
	}
}

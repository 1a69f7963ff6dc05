/*
 * Shows the driver's history orders in an expandable list grouped by month, with pull to refresh,
 * load more and a customer-company search. groupList holds the month labels and childList the
 * orders of each month at the same index; the adapter is built on these same list objects, so they
 * are only ever cleared and filled in place. Refresh, search and the first load reset to page 0
 * and start a new query number, while load more asks for the page after the last one listed. The
 * reply handler drops stale replies, appends orders into month groups, advances page and switches
 * the empty view and load-more state. A child tap opens the order's detail screen.
 */
package com.huawei.limousine_driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.activity.AllotDetailActivity1;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Page;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.limousine_driver.util.Util;
import com.huawei.limousine_driver.view.expandList.XExpandableListAdapter;
import com.huawei.limousine_driver.view.expandList.XExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HistoryOrderNewFragment extends MyTitleLoadingFragment {
	private XExpandableListView listview;
	private final String HISTORY_ORDER = "history";
	/**
	 * Month labels such as the month number plus the monthOrder string; group i's orders are
	 * childList.get(i).
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<List<OrderAllot>> childList = new ArrayList<List<OrderAllot>>();
	// The last page listed of the current query.
	private int page = 0;
	// Counts the queries; each load of page 0, from a refresh or a search, starts a new one.
	private int query = 0;
	private XExpandableListAdapter adapter;
	private TextView notextData;
	/**
	 * These three are taken from each reply; only pageCount and totalCount are read afterwards.
	 */
	private int pageCount = 0;// 总页数
	private int pageIndex = 0;// 当前页数
	private int totalCount = 0;

	@Override
	protected void initViews() {
		super.initViews();

		listview = (XExpandableListView) findViewById(R.id.expandListview);
		notextData = (TextView) findViewById(R.id.notextData);

		adapter = new XExpandableListAdapter(getActivity(), groupList,
				childList, HISTORY_ORDER);
		listview.setAdapter(adapter);

		// Load more starts enabled; a reply for the last page turns it off.
		listview.setPullLoadEnable(true);

		listview.setGroupIndicator(null);

		listview.setXListViewListener(new XExpandableListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (getActivity() != null) {
					mInputManager.hideSoftInputFromWindow(getActivity()
							.getWindow().getDecorView().getWindowToken(), 0);
				}
				String strKey = ((MainFragmentActivity) getActivity()).titleview.mSearchEdit
						.getText().toString();
				// Clears the groups and resets page before asking for page 0, which also starts a
				// new query so a reply still in flight is dropped.
				groupList.clear();
				childList.clear();
				page = 0;
				loadData(strKey, page);
				// Redraws the emptied list right away and ends the refresh animation without
				// waiting for the reply.
				adapter.notifyDataSetChanged();
				listview.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				if (getActivity() != null) {
					mInputManager.hideSoftInputFromWindow(getActivity()
							.getWindow().getDecorView().getWindowToken(), 0);
				}
				String strKey = ((MainFragmentActivity) getActivity()).titleview.mSearchEdit
						.getText().toString();
				// The page after the last one listed. page moves on to it once its reply is listed,
				// so a page that failed is asked for again.
				loadData(strKey, page + 1);
				adapter.notifyDataSetChanged();
				listview.stopLoadMore();
			}
		});

		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false keeps the list's own expand and collapse on a group tap.
				return false;
			}
		});
		
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				OrderAllot orderAllot = childList.get(groupPosition).get(childPosition);
				Intent intent = new Intent(getActivity(),
						AllotDetailActivity1.class);
				intent.putExtra("allot", orderAllot);
				intent.putExtra("isHideBeginTaskBtn", false);
				com.huawei.limousine_driver.MyApplication.tempData = childList.get(groupPosition).get(childPosition);
				startActivity(intent);
				// Returning true marks the tap as handled.
				return true;
			}
		});

		// The first load has no company filter and starts query 1.
		loadData(null, page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.bocar_xxfragment_history_order_layout, container,
				false);
	}

	/**
	 * 搜索关键字
	 * 
	 * @param key
	 */
	public void searchKey(String key) {
		// Same reset as a pull to refresh, using the given key.
		page = 0;
		groupList.clear();
		childList.clear();
		adapter.notifyDataSetChanged();
		loadData(key, page);
	}

	private void loadData(String custCompany, final int pages) {
		// Page 0 starts a new query number and later pages reuse the current one, e.g. after a
		// refresh query is 1 and load more sends page 1 tagged 1; a search then makes query 2, so
		// that page 1 reply is dropped.
		final int sent = pages == 0 ? ++query : query;
		OrderAllotParam param = new OrderAllotParam();
		param.setDriverId(MyApplication.getInstance().getDriver().getId());
		param.setCustCompany(custCompany);
		ArrayList<NameValuePair> postParameters = ParamsBuilder.create()
				.addParam("param", Common.writeValueAsString(param))
				.addParam("page", String.valueOf(pages));
		String urls = MyApplication.getInstance().getHost()
				+ "app/driver/allot_history_list.do";
		HttpUtils.getContentAsync(getActivity(), urls, postParameters,
				new RequestListener(getActivity(), false) {

					@Override
					public void onSuccess(String content) {
						try {
							// A reply to an earlier query, or to a page listed already, is dropped.
							if (sent != query || (pages > 0 && pages <= page)) {
								return;
							}
							Page<OrderAllot> pageResult = new JsonParser<OrderAllot>()
									.parserPage(content, OrderAllot[].class);
							pageCount = pageResult.getTotalPages();
							totalCount = pageResult.getTotalElements();
							pageIndex = pageResult.getNumber();
							List<OrderAllot> orders = pageResult.getContent();
							List<OrderAllot> cList = null;

							String bakMon = "";
							// The date text is split on dashes and its second field is taken as
							// the month; a leading zero is dropped, so "03" becomes "3" followed
							// by the monthOrder string.
							SimpleDateFormat datesdf = new SimpleDateFormat(
									"yyyy-MM-dd EEEE");
							for (OrderAllot oAllot : orders) {
								String dtd = Util.getChinaDate(
										oAllot.getStartDate(), getActivity(),
										datesdf);
								String mon = dtd.split("-")[1];
								String gmon = mon + getString(R.string.monthOrder);
								if ("0".equals(mon.substring(0, 1))) {
									gmon = mon.substring(1, 2) + getString(R.string.monthOrder);
								}

								// On page 0 a new group is opened for the first order and each
								// time the month differs from the previous order's.
								if (pages == 0) {
									if ("".equals(bakMon)) {
										bakMon = mon;
										groupList.add(gmon);
										cList = new ArrayList<OrderAllot>();
										childList.add(cList);
									} else {
										if (!bakMon.equals(mon)) {
											bakMon = mon;
											groupList.add(gmon);
											cList = new ArrayList<OrderAllot>();
											childList.add(cList);
										}
									}
								} else {
									// On later pages an order whose label matches the last group
									// joins that group; otherwise a new group opens when its month
									// differs from bakMon, which starts empty on each reply. With
									// no group yet this lookup throws, and the catch below reports
									// it.
									String lastMon = groupList.get(groupList
											.size() - 1);
									if (lastMon.equals(gmon)) {
										bakMon = mon;
										childList.get(childList.size() - 1)
												.add(oAllot);
										continue;
									} else {
										if (!bakMon.equals(mon)) {
											bakMon = mon;
											groupList.add(gmon);
											cList = new ArrayList<OrderAllot>();
											childList.add(cList);
										}
									}
								}
								// cList stays null until a group has been opened in this reply.
								if (cList != null) {
									cList.add(oAllot);
								}
							}
							// page moves on only after the whole reply is listed.
							page = pages;
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

							// The empty view follows the server's total count, not the number of
							// groups shown.
							if (totalCount == 0) {
								listview.setVisibility(View.GONE);
								notextData.setVisibility(View.VISIBLE);
							} else {
								listview.setVisibility(View.VISIBLE);
								notextData.setVisibility(View.GONE);
							}

							// Pages are counted from 0, so with pageCount 3 the reply for page 2
							// gives 2 + 1 == 3 and turns load more off.
							if ((pages + 1) == pageCount) {
								listview.setPullLoadEnable(false);// 禁止上滑加载更多
								return;
							} else {
								listview.setPullLoadEnable(true);// 允许上滑加载更多
							}

						} catch (Exception ex) {
							// A page that can't be read is told, and the orders listed so far stay.
							toast(R.string.str_opt_failed);
							// The empty view shows only when nothing is listed.
							if (groupList.isEmpty()) {
								listview.setVisibility(View.GONE);
								notextData.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}
}

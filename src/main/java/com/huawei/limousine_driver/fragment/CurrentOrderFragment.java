/*
 * Shows the signed-in driver's current allot list, loaded from allot_list.do through the
 * MyListFragment base class and filtered by the search text in the host activity's title bar.
 * onCreate registers a connectivity receiver, a refresh receiver and an AllotDataWrapper listener,
 * and onDestroy removes all three. Each connectivity change or resume re-checks the network to
 * show or hide a banner that opens system settings. A successful load asks AllotDataWrapper to
 * update its allots, and single-allot changes it reports are pushed into the adapter.
 */
package com.huawei.limousine_driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CurrentOrderFragment extends MyListFragment<OrderAllot> implements AllotDataWrapper.AllotDataListener {

    private RelativeLayout netStateLayout;
    private TextView notextData;
    private long lastTimeEnter = System.currentTimeMillis();
    private static final long INTERVAL_TIME = 2000;
    private NetworkStateReceiver networkStateReceiver;
    private final String CURRENT_ORDER = "current";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refreshReceiver field is set before onCreate runs, so it is non-null when registered
        // below. Both receivers are registered on the application context, which outlives this
        // fragment, so onDestroy must unregister them or they keep firing.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.limousine_driver.Refresh_current");
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter filterNetstate = new IntentFilter();
        filterNetstate.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MyApplication.getInstance().registerReceiver(networkStateReceiver, filterNetstate);
        MyApplication.getInstance().registerReceiver(refreshReceiver, filter);
        AllotDataWrapper.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_current_order_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lastTimeEnter = System.currentTimeMillis();
        // Connectivity can change while the fragment is paused, so the banner is re-checked on
        // every resume.
        netState();
    }

    public void searchKey(String key) {
        loadData(key);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == netStateLayout) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            netState();
        }
    }

    // An order accepted on the detail screen reloads the list.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    protected void initViews() {
        notextData = (TextView) findViewById(R.id.notextData);
        super.initViews();
        initListView(new AllotAdapter(getActivity(), CURRENT_ORDER), OrderAllot[].class, Constant.getCurrentAllotsCacheName());
        listView.setBackgroundResource(R.color.color_bg);
        netStateLayout = (RelativeLayout) findViewById(R.id.netstate);
        netStateLayout.setOnClickListener(this);
        // The first load passes a null key, so the request carries no customer-company filter
        // value.
        loadData(null);
        netState();
    }

    /**
     * Puts the search key and the current driver's id into one OrderAllotParam, serializes it with
     * Common.writeValueAsString, and sends it as a single form value named param. mParams is
     * cleared before the base load runs.
     */
    private void loadData(String key) {
        OrderAllotParam orderAllotParam = new OrderAllotParam();
        orderAllotParam.setCustCompany(key);
        orderAllotParam.setDriverId(MyApplication.getInstance().getDriver().getId());
        ArrayList<NameValuePair> param = ParamsBuilder.create().addParam(
                "param", Common.writeValueAsString(orderAllotParam));
        mParams.clear();
        super.load(MyApplication.getInstance().getUrl("app/driver/allot_list.do"),
                param);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The host activity must be a MainFragmentActivity; any other host makes this cast throw
        // ClassCastException. A refresh reuses the text in the search box, so a filtered list
        // stays filtered.
        String key = ((MainFragmentActivity) getActivity()).titleview.mSearchEdit.getText().toString();
        loadData(key);
    }
    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        // Runs after the base class has handled the response; AllotDataWrapper changes then reach
        // this fragment through onAllotChange.
        AllotDataWrapper.getInstance().updateAllots();
    }

    /**
     * This fragment ignores whole-list notifications and reacts only to single-allot changes.
     */
    @Override
    public void onListChange(List<OrderAllot> allots) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The guard skips taps on an empty list. The list position runs one ahead of the adapter
        // index, so position 1 opens item 0, and the chosen allot goes both into the intent and
        // into MyApplication.tempData.
        if (mData.size() > 0) {
            OrderAllot orderAllot = mAdapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), AllotDetailActivity1.class);
            intent.putExtra("allot", orderAllot);
            MyApplication.tempData = mAdapter.getItem(position - 1);
            startActivity(intent);
        }
    }

    private void netState() {
        if (Common.isNetworkConnected(getActivity())) {
            netStateLayout.setVisibility(View.GONE);
        } else {
            netStateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        MyApplication.getInstance().unregisterReceiver(networkStateReceiver);
        MyApplication.getInstance().unregisterReceiver(refreshReceiver);
        AllotDataWrapper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAllotChange(OrderAllot allot) {
        mAdapter.update(allot);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChange(List<OrderAllot> data) {
        // A null or empty list shows the no-data text; any entry hides it.
        if (data == null || data.size() == 0) {
            notextData.setVisibility(View.VISIBLE);
        } else {
            notextData.setVisibility(View.GONE);
        }
    }
}

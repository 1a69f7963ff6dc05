/*
 * Builds the phone-contact rows for the call screen from the launching Intent. If a "drivers"
 * extra is present, each driver becomes one name and phone row. Otherwise the two contacts of the
 * "apply" order each become a row, with the contact's work number added to the name. All rows
 * reach the adapter in a single call after the list view is wired to it.
 */
package com.huawei.limousine_driver.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.adapter.CallAdapter;
import com.huawei.limousine_driver.entity.CallListItem;
import com.huawei.limousine_driver.entity.Driver;
import com.huawei.limousine_driver.entity.OrderApply;

import java.util.ArrayList;
import java.util.List;

/**
 * 同行人联系方式列表
 */
public class CallListActivity extends MyActivity{

	private ListView call_list;
	private CallAdapter callAdapter;
	private OrderApply apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vipcar_call_list);

		apply = (OrderApply)getIntent().getSerializableExtra("apply");
		callAdapter = new CallAdapter(this);
		call_list = (ListView) findViewById(R.id.call_list);
		call_list.setAdapter(callAdapter);

		ArrayList<CallListItem> list = new ArrayList<CallListItem>();

		// The "drivers" extra takes priority, so the order's two contacts are used only when it is
		// absent.
		List<Driver> driversList = (List<Driver>) getIntent().getSerializableExtra("drivers");
		if(driversList != null) {
			for(Driver driver : driversList) {
				CallListItem item = new CallListItem();
				String name = driver.getDriverName();
				item.setCallItemName(name);
				item.setCallItemPhone(driver.getPhoneNo());
				list.add(item);
			}
		} else {
			CallListItem item = new CallListItem();
			String name = apply.getContactOneName();
			// A work number joins the name after a slash unless the name already holds one; with
			// number "123", name "A" gives "A/123" and name "A/" also gives "A/123".
			if(apply.getContactOneWorkno() != null) {
				if(name.contains("/")) {
					name += apply.getContactOneWorkno();
				} else {
					name += "/" + apply.getContactOneWorkno();
				}
			}
			item.setCallItemName(name);
			item.setCallItemPhone(apply.getContactOnePhone());
			list.add(item);

			item = new CallListItem();
			name = apply.getContactTwoName();
			if(apply.getContactTwoWorkno() != null) {
				if(name.contains("/")) {
					name += apply.getContactTwoWorkno();
				} else {
					name += "/" + apply.getContactTwoWorkno();
				}
			}
			item.setCallItemName(name);
			item.setCallItemPhone(apply.getContactTwoPhone());
			list.add(item);
		}

		callAdapter.notifyDataSetChanged(list);
	}
}

/*
 * Lists the driver's fuel declarations through the shared list base class, which caches them under
 * the fuel-tax cache name. Each load or refresh posts the driver id as "param" with page 0. The
 * response also carries an "allowFuelDeclare" flag that enables the add button or greys it out.
 * The add button passes the loaded list to the add screen, and a successful return from that
 * screen reloads the list.
 */
package com.huawei.limousine_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.limousine_driver.Constant;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.adapter.FuelTaxAdapter;
import com.huawei.limousine_driver.entity.FuelDeclare;
import com.huawei.limousine_driver.entity.FuelTaxBean;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.ResourceConstants;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelTaxActivity extends MyListActivity<FuelDeclare> {
	/**
	 * Kept as a field because onSuccess changes its clickability and background after every
	 * response.
	 */
	private View addV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_tax);
		initTitleBar();
		initWindow();
	}

	private void initTitleBar() {
		View backV = findViewById(R.id.btn_back);
		backV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWindow() {
		initDataLst();

		initAddLyt();

	}

	private void initDataLst() {
		FuelTaxAdapter adapter = new FuelTaxAdapter(this);
		initListView(adapter, FuelDeclare[].class
				, Constant.getFuelTaxCacheName());
		loadData();
	}

	private void initAddLyt() {
		addV = findViewById(R.id.btn_add_fuel_tax);
		addV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FuelTaxActivity.this, AddFuelTaxActivity.class);
				FuelTaxBean fuelTaxBean = new FuelTaxBean();
				// The add screen receives the declarations currently loaded in mData, wrapped in a
				// FuelTaxBean.
				fuelTaxBean.setFuelDeclareList(mData);
				intent.putExtra("FuelTaxBean", fuelTaxBean);
				startActivityForResult(intent, ResourceConstants.REQUEST_CODE_2_ADD_FUEL_TAX_ACTIVITY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the add screen reloads the list; a cancelled add leaves it as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == ResourceConstants.REQUEST_CODE_2_ADD_FUEL_TAX_ACTIVITY) {
				onRefresh();
			}
		}
	}

	private void loadData() {
		OrderAllotParam orderAllotParam = new OrderAllotParam();
		orderAllotParam.setDriverId(MyApplication.getInstance().getDriver().getId());
		ArrayList<NameValuePair> params = ParamsBuilder.create().addParam("param", Common.writeValueAsString(orderAllotParam));

		params.add(new BasicNameValuePair("page", "0"));
		mParams.clear();

		query(getUrl("app/driver/listFueDeclare.do"), params);
	}

	@Override
	public void onRefresh() {
		reload = true;
		loadData();
	}

	@Override
	public void onDataChange() {
		LinearLayout order_empty_view = (LinearLayout) findViewById(R.id.empty_li);
		// The empty placeholder is visible only when no declarations are loaded.
		if (mData.size() == 0) {
			order_empty_view.setVisibility(View.VISIBLE);
		} else {
			order_empty_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(String content) {
		// The base handling of the list data runs first, then the permission flag is read from the
		// same response body.
		super.onSuccess(content);
		JSONObject jData = null;
		// A missing key or any value other than "1" leaves the button disabled and grey; a JSON
		// parse failure skips the button update entirely.
		boolean allowFuelDeclare = false;
		try {
			jData = new JSONObject(content);
			if (jData.has("allowFuelDeclare")) {
				String str = jData.getString("allowFuelDeclare");
				if ("1".equals(str)) {
					allowFuelDeclare = true;
				} else {
					allowFuelDeclare = false;
				}
			}
			addV.setClickable(allowFuelDeclare);
			if (allowFuelDeclare) {
				addV.setBackgroundResource(R.drawable.titlebk);
			} else {
				addV.setBackgroundResource(R.color.gray2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}

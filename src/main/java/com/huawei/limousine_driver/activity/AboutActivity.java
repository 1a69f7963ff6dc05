/*
 * Shows the about screen: onCreate inflates the layout, wires two rows to this activity's click
 * handler and writes the app version into a text view. Clicks on the routes row open
 * RQcodeActivity, and every click is then passed on to the superclass handler.
 */
package com.huawei.limousine_driver.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;

public class AboutActivity extends MyTitleProgressActivity {
	
	private RelativeLayout name_row;
	private TextView versionText;
	private RelativeLayout commonRoutes_row;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bocar_about);
		initViews();
		setData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		name_row = (RelativeLayout) findViewById(R.id.name_row);
		versionText = (TextView) findViewById(R.id.version_text);
		commonRoutes_row = (RelativeLayout) findViewById(R.id.commonRoutes_row);
		commonRoutes_row.setOnClickListener(this);
		// The row is hidden right after its listener is attached, so its click branch runs only if
		// something makes the row visible again.
		commonRoutes_row.setVisibility(View.GONE);
		name_row.setOnClickListener(this);
	}
	

	private void setData() {
		versionText.setText(getVersionName());
	}

	
	/**
	 * Reads the versionName of this app's own package and prefixes "V"; if the lookup throws, the
	 * hard-coded fallback string is returned instead.
	 */
	private String getVersionName() {
		String version = "V1.0.1";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		         version = "V"+packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.commonRoutes_row:
				Intent it = new Intent(this,RQcodeActivity.class);
				startActivity(it);
				break;
			default:
				
				break;
		}
		super.onClick(view);
	}

}

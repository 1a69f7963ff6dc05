/*
 * Shows progress with the title bar spinner instead of a modal dialog. The int-based show and the
 * close method, and through them onPrepare, onComplete and onStop, only toggle the spinner's
 * visibility, which does nothing if the layout has no title_progress_bar.
 */
package com.huawei.limousine_driver.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.huawei.limousine_driver.R;

public class MyTitleProgressActivity extends MyActivity {
	protected ProgressBar titleProgressBar;

	@Override
	protected void initViews() {
		super.initViews();
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
	}

	@Override
	protected void showProgressDialog(int msgId) {
		if (titleProgressBar != null) {
			titleProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void closeProgressDialog() {
		if (titleProgressBar != null) {
			titleProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPrepare() {
		// The message id is ignored by the override, so 0 is passed.
		showProgressDialog(0);
	}

	@Override
	public void onComplete() {
		closeProgressDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeProgressDialog();
	}

}

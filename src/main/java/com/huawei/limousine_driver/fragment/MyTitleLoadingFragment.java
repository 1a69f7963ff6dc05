/*
 * Replaces the parent's progress dialog with an animated loading image in the layout, so request
 * callbacks and onStop show and hide this image instead. initViews finds the image and its
 * AnimationDrawable; show makes it visible and plays the animation, close hides it and stops it.
 * Without a loading view both do nothing.
 */
package com.huawei.limousine_driver.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.limousine_driver.R;

public class MyTitleLoadingFragment extends MyFragment {
	@Override
	protected void initViews() {
		super.initViews();
		vLoading = ((ImageView) findViewById(R.id.loading));
		if (vLoading != null) {
			aniDraw = ((AnimationDrawable) this.vLoading.getDrawable());
		}
	}

	private AnimationDrawable aniDraw;
	private ImageView vLoading;

	@Override
	protected void showProgressDialog(int msgId) {
		// The message is ignored, since only the animation is shown.
		showProgressDialog("");
	}

	@Override
	protected void showProgressDialog(String msg) {
		if (vLoading != null) {
			vLoading.setVisibility(View.VISIBLE);

			// start() does nothing while the animation is already running, so stopping first makes
			// it start again from its first frame.
			if (aniDraw.isRunning()) {
				aniDraw.stop();
			}
			aniDraw.start();
		}
	}

	@Override
	protected void closeProgressDialog() {
		if (vLoading != null) {
			vLoading.setVisibility(View.GONE);
			if (aniDraw.isRunning()) {
				aniDraw.stop();
			}
		}
	}
}

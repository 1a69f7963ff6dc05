/* Stand-in for the vendor's mobile framework (com.huawei.mjet): builds its dialogs in code. */
package com.huawei.mjet.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MPDialogFactory {
	public IDialog createMJetDialog(Context context) {
		return new MJetDialog(context, false);
	}

	/** A dialog with a 0-100 progress bar; style is the framework's layout code. */
	public IProgressDialog createMJetProgressDialog(Context context, int style) {
		return new MJetDialog(context, true);
	}

	/** Title, body, optional progress bar and a row of left/middle/right buttons. */
	static class MJetDialog extends Dialog implements IDialog, IProgressDialog {
		private final TextView title;
		private final TextView body;
		private final ProgressBar bar;
		private final LinearLayout bottom;
		private final Button left;
		private final Button middle;
		private final Button right;

		MJetDialog(Context context, boolean progress) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			title = new TextView(context);
			title.setTextSize(18);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			root.addView(title);
			body = new TextView(context);
			body.setPadding(0, pad / 2, 0, pad / 2);
			body.setVisibility(View.GONE);
			root.addView(body);
			bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			bar.setVisibility(progress ? View.VISIBLE : View.GONE);
			root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			bottom = new LinearLayout(context);
			left = addButton(context);
			middle = addButton(context);
			right = addButton(context);
			root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setContentView(root);
		}

		private Button addButton(Context context) {
			Button b = new Button(context);
			b.setVisibility(View.GONE);
			bottom.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			return b;
		}

		private void setButton(Button b, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
			b.setText(text);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(MJetDialog.this, which);
					} else {
						dismiss();
					}
				}
			});
		}

		@Override
		public void setTitleText(CharSequence text) {
			title.setText(text);
		}

		@Override
		public void setBodyText(CharSequence text) {
			body.setText(text);
			body.setVisibility(View.VISIBLE);
		}

		@Override
		public TextView getBodyTextView() {
			return body;
		}

		@Override
		public void setBottomVisibility(int visibility) {
			bottom.setVisibility(visibility);
		}

		@Override
		public void setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
			setButton(left, text, listener, BUTTON_NEGATIVE);
		}

		@Override
		public void setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener) {
			setButton(middle, text, listener, BUTTON_NEUTRAL);
		}

		@Override
		public void setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
			setButton(right, text, listener, BUTTON_POSITIVE);
		}

		@Override
		public void setProgress(int progress) {
			bar.setProgress(progress);
		}
	}
}

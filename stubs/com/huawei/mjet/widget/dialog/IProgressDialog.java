/* Stand-in for the vendor's mobile framework (com.huawei.mjet): progress dialog with one middle button. */
package com.huawei.mjet.widget.dialog;

import android.content.DialogInterface;

public interface IProgressDialog extends DialogInterface {
	void setTitleText(CharSequence title);

	void setProgress(int progress);

	void setMiddleButton(CharSequence text, DialogInterface.OnClickListener listener);

	void setCancelable(boolean cancelable);

	void setCanceledOnTouchOutside(boolean cancel);

	void show();
}

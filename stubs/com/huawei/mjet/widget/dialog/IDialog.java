/* Stand-in for the vendor's mobile framework (com.huawei.mjet): message dialog with left/right buttons. */
package com.huawei.mjet.widget.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

public interface IDialog extends DialogInterface {
	void setTitleText(CharSequence title);

	void setBodyText(CharSequence body);

	TextView getBodyTextView();

	void setBottomVisibility(int visibility);

	void setLeftButton(CharSequence text, DialogInterface.OnClickListener listener);

	void setRightButton(CharSequence text, DialogInterface.OnClickListener listener);

	void setCancelable(boolean cancelable);

	void setCanceledOnTouchOutside(boolean cancel);

	void show();
}

/*
 * Gives default callbacks for a request: onPrepare may show a progress dialog, onComplete closes
 * it, and failures become toasts or a jump to LoginActivity. onError parses the error text as a
 * Result and picks one outcome from the result code and the form of the error. It then adds a
 * network toast when the text contains "Unable to resolve". Subclasses normally override only
 * onSuccess.
 */
package com.huawei.limousine_driver.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.activity.LoginActivity;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Result;

import java.util.Map;

/**
 * Request listener with the default handling of activity.MyActivity: a progress dialog while the
 * request runs (only when enabled and the context is an Activity), error toasts, and the login
 * screen when the session is refused. Callers override onSuccess.
 */
public abstract class RequestListener implements IRequestListener {

	// Private, so the callers' anonymous subclasses still see their own 'context'.
	private Context context;

	private boolean showProgress;

	private Dialog pDialog;

	public RequestListener(Context context) {
		this(context, true);
	}

	public RequestListener(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	@Override
	public void onPrepare() {
		if (showProgress && context instanceof Activity) {
			pDialog = Common.showProgressDialog(context, context.getString(R.string.str_handling));
		}
	}

	@Override
	public void onComplete() {
		// pDialog stays null when no dialog was shown; it is cleared after closing so that the
		// next onPrepare starts fresh.
		Common.closeProgressDialog(pDialog);
		pDialog = null;
	}

	@Override
	public void onSuccess(String content) {
	}

	@Override
	public void onException(Exception e) {
		Common.showToast(context, R.string.str_opt_failed);
	}

	@Override
	public void onError(String error) {
		try {
			Result result = new JsonParser<Result>().parserResult(error);
			// A null parse result shows nothing from this chain.
			if (result == null) {

			} else if (Integer.valueOf(1001).equals(result.getResult())
					|| (result.getError() != null && result.getError().toString().contains("denied"))) {
				// Result 1001, or an error text containing "denied", opens the login screen
				// instead of a toast.
				Intent intent = new Intent(context, LoginActivity.class);
				if (!(context instanceof Activity)) {
					// Starting an activity from a context that is not an Activity needs
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			} else if (result.getError() instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) result.getError();
				// A map error shows its cn or en text, whichever Common.getLocaleString chooses.
				Common.showToast(context, Common.getLocaleString((String) map.get("cn"), (String) map.get("en")));
			} else if (result.getError() != null) {
				Common.showToast(context, result.getError().toString());
			} else {
				Common.showToast(context, result.getErrorInfo());
			}
			if (error != null && error.contains("Unable to resolve")) {
				Common.showToast(context, R.string.netunable);
			}
		} catch (Exception e) {
			// A parse failure, or a map value that is not a String, ends here with the generic
			// failure toast.
			e.printStackTrace();
			Common.showToast(context, R.string.str_opt_failed);
		}
	}
}

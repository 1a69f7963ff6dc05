/*
 * Base fragment that ties lifecycle setup, view helpers, click handling and HTTP callbacks
 * together. onCreate fetches the input method service, then onActivityCreated binds the optional
 * back and OK buttons before calling initData. As an IRequestListener, onPrepare shows a progress
 * dialog, onComplete and onStop close it, onException shows a generic failure toast, and onError
 * turns the server's error body into a localized toast. Subclasses hook in through initData,
 * okClick, backClick and onSuccess.
 */
package com.huawei.limousine_driver.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Result;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.IRequestListener;

import java.util.Map;

public class MyFragment extends Fragment implements View.OnClickListener, IRequestListener{
	protected ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Holds the dialog returned by Common.showProgressDialog; each new show closes the previous
	 * one first, so at most one is kept here.
	 */
	protected AlertDialog pDialog;
	protected InputMethodManager mInputManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after the fragment's view exists, so getView() is usable here;
		// views are bound before initData so data setup can rely on them.
		initViews();
		initData();
	}

	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The fragment is attached by onCreate, so getActivity() is available for the system
         // service lookup.
         mInputManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	 }

	public void initData() {
	}

	protected View backBtn;
	protected View okBtn;

	/**
	 * Both buttons are optional; layouts without btn_back or btn_ok simply get no listener.
	 */
	protected void initViews() {
		backBtn = getView().findViewById(R.id.btn_back);
		okBtn = getView().findViewById(R.id.btn_ok);
		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
		if (okBtn != null) {
			okBtn.setOnClickListener(this);
		}
	}

	/**
	 * Relies on getView(), so it works only while the fragment's view exists.
	 */
	protected View findViewById(int id) {
		return getView().findViewById(id);
	}

	protected void addClickListener(int id) {
		findViewById(id).setOnClickListener(this);
	}

	protected void gotoActivity(Class atyclass) {
		Intent it = new Intent(getActivity(), atyclass);
		startActivity(it);
	}

	protected String getTxt(int resid) {
		TextView tv = (TextView) getView().findViewById(resid);
		// Returns null when no view has that id, otherwise the current text as a String.
		return tv == null ? null : tv.getText().toString();
	}

	protected void setTxt(int resid, String txt) {
		TextView tv = (TextView) getView().findViewById(resid);
		tv.setText(txt);
	}

	protected String getUrl(String path) {
		// The path is appended directly to the host with no separator added.
		return MyApplication.getInstance().getHost() + path;
	}

	protected void showProgressDialog(int msgId) {
		showProgressDialog(getString(msgId));
	}

	protected void showProgressDialog(String msg) {
		// Closing first keeps an earlier dialog from staying on screen when a second request
		// starts.
		closeProgressDialog();
		pDialog = Common.showProgressDialog(getActivity(), msg);
	}

	protected void closeProgressDialog() {
		Common.closeProgressDialog(getActivity(), pDialog);
	}

	protected void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void toast(int msgId) {
		Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * http请求
	 */
	@Override
	public void onSuccess(String content) {
	}

	@Override
	public void onPrepare() {
		// getString needs the fragment to be attached, so a callback that arrives after detaching
		// shows nothing.
		if (isAdded()) {
			showProgressDialog(getString(R.string.str_handling));
		}
	}

	@Override
	public void onException(Exception e) {
		toast(R.string.str_opt_failed);
	}

	/**
	 * Bodies containing "1000" are ignored. Otherwise the body is parsed as a Result. "permission
	 * denied" gets a fixed message, other "denied" errors stay silent, and a Map error picks
	 * between its "cn" and "en" entries by locale. A null error throws on contains and falls into
	 * the catch, which shows the generic failure toast.
	 */
	@Override
	public void onError(String error) {
		try {
			if (!error.contains("1000")) {
				JsonParser<Object> parser = new JsonParser<Object>();
				Result result = parser.parserResult(error);
				if (result != null) {
					if (result.getError() != null
							&& result.getError().toString()
									.contains("permission denied")) {
						toast(R.string.str_permission_denied);
					} else if (result.getError() != null
							&& result.getError().toString().contains("denied")) {
						// other "denied" errors are not shown
					} else {
						if (result.getError() != null) {
							if (result.getError() instanceof Map) {
								Map<String, String> map = (Map<String, String>) result
										.getError();
								Common.showToast(getActivity(),
										Common.getLocaleString(map.get("cn"),
												map.get("en")));
							} else {
								Common.showToast(getActivity(), result
										.getError().toString());
							}

						} else {
							Common.showToast(getActivity(),
									result.getErrorInfo());
						}
					}
				}
				// Checked apart from the parsed result, so a resolve failure can show the network
				// message in addition to one from the result.
				if (error != null && error.contains("Unable to resolve")) {
					Common.showToast(getActivity(), R.string.netunable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			toast(R.string.str_opt_failed);
		}
	}

	@Override
	public void onComplete() {
		closeProgressDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides any open progress dialog when the fragment leaves the screen so it does not
		// outlive the request's UI.
		closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		// Matched by identity against the two views bound in initViews; clicks from views added
		// with addClickListener fall through, so subclasses handle them.
		if (v == backBtn) {
			backClick();
		} else if (v == okBtn) {
			okClick();
		}
	}

	protected void okClick() {
	}

	protected void backClick() {
	}
}

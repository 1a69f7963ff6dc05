/*
 * Base screen that every activity here can extend. While it is alive it registers itself in the
 * application-wide activity list, wires optional back and OK title buttons, builds request URLs
 * from the application host, and acts as the default request listener. The expected request cycle
 * is onPrepare, then onSuccess or onError or onException, then onComplete: it opens a modal
 * progress dialog before a request and closes it afterwards. On failure it reads the server's
 * error body and either opens the login screen or shows a toast.
 */
package com.huawei.limousine_driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Result;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.IRequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyActivity extends Activity implements IRequestListener, View.OnClickListener {

	/**
	 * Shared Jackson mapper, used by getDataJsonString to read responses as a tree.
	 */
	protected ObjectMapper objectMapper = new ObjectMapper();
	protected ImageButton backBtn;
	protected ImageButton okBtn;

	/**
	 * Call after setContentView; both buttons are optional, and a layout without one leaves the
	 * field null, so onClick simply never matches it.
	 */
	protected void initViews() {
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		okBtn = (ImageButton) findViewById(R.id.btn_ok);

		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
		if (okBtn != null) {
			okBtn.setOnClickListener(this);
		}
	}

	protected String getUrl(String path) {
		// Plain concatenation, so the separator must come from the host or the path; for example,
		// OrderUpdateActivity passes "app/driver/allot_edit.do" with no leading slash.
		return MyApplication.getInstance().getHost() + path;
	}

	protected void showProgressDialog(int msgId) {
		showProgressDialog(getString(msgId));
	}

	protected void showProgressDialog(String msg) {
		// Closes the previous dialog first, so pDialog refers to the only open one; overwriting
		// the field without this would leave an earlier dialog with no reference to close it by.
		closeProgressDialog();
		pDialog = Common.showProgressDialog(this, msg);
	}

	protected void closeProgressDialog() {
		Common.closeProgressDialog(this, pDialog);
	}

	/**
	 * Null until the first showProgressDialog(String); reused by closeProgressDialog.
	 */
	protected AlertDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so the list holds only activities not yet
		// destroyed.
		MyApplication.activityList.add(this);
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void toast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the "data" member re-serialized as JSON; for example {"result":0,"data":{"id":5}}
	 * gives {"id":5}. Throws if content is not valid JSON.
	 */
	public String getDataJsonString(String content) throws JsonParseException, JsonMappingException, IOException {

		JsonNode node = objectMapper.readValue(content, JsonNode.class);

		JsonNode dataNode = node.path("data");

		return dataNode.toString();

	}

	@Override
	public void onSuccess(String content) {

	}

	@Override
	public void onPrepare() {
		// Every request that uses this activity as its listener gets a modal dialog; onComplete
		// closes it.
		showProgressDialog(getString(R.string.str_handling));
	}

	@Override
	protected void onDestroy() {
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onException(Exception e) {
		toast(R.string.str_opt_failed);
	}

	@Override
	public void onError(String error) {

		@SuppressWarnings({ "unchecked", "rawtypes" })
		JsonParser<Object> parser = new JsonParser();
		Result result;
		try {
			result = parser.parserResult(error);
			// Checks run in order: code 1001 or error text containing "denied" opens
			// LoginActivity. Otherwise an error map has its "cn" or "en" entry picked by
			// Common.getLocaleString, any other error object is shown via toString, and with no
			// error the errorInfo text is shown.
			if (result == null) {

			} else if (result.getResult() == 1001) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (result.getError() != null && result.getError().toString().contains("denied")) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				if (result.getError() != null) {
					if (result.getError() instanceof Map) {
						Map<String, String> map = (Map<String, String>) result
								.getError();
						toast(Common.getLocaleString(map.get("cn"),
								map.get("en")));
					} else {
						toast(result.getError().toString());
					}
				} else {
					toast(result.getErrorInfo());
				}

			}

			// Runs after the result handling, so a DNS failure can produce a second toast; it is
			// skipped if parsing threw.
			if (error != null && error.contains("Unable to resolve")) {
				toast(R.string.netunable);
			}

		} catch (Exception e) {
			// Any failure here, including the unchecked cast of the error map, ends in the generic
			// failure toast.
			e.printStackTrace();
			toast(R.string.str_opt_failed);
		}

	}

	@Override
	public void onComplete() {
		closeProgressDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps a dialog from outliving the visible activity when a response arrives late or
		// never.
		closeProgressDialog();
	}

		@Override
		public void onClick(View v) {

			// Compares by identity; because the fields are null when the layout lacks the buttons,
			// a non-null view can never match them.
			if (v == backBtn) {
				backClick();
			}

			if (v == okBtn) {
				okClick();
			}

		}

		/**
		 * Hook for subclasses; does nothing unless overridden.
		 */
		protected void okClick() {
		}

		protected void backClick() {
			finish();
		}

		IntentFilter intentFilter;

		/**
		 * Fluent list of request parameters. Every value goes through String.valueOf, so numbers
		 * become their decimal text and a null value becomes "null". Typical use:
		 * create().addParam("param", json).
		 */
		static class ParamsBuilder extends ArrayList<NameValuePair> {
			private static final long serialVersionUID = 1L;

			public static ParamsBuilder create() {
				return new ParamsBuilder();
			}

			public ParamsBuilder addParam(String name, Object value) {
				this.add(new BasicNameValuePair(name, String.valueOf(value)));
				return this;
			}
		}

}

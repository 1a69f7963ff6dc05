/*
 * Edit screen for one order allotment, received as the "allot" extra, which lets the user change
 * the route, the long-distance flag and its description. The flag is picked from a yes/no popup
 * list. OK checks that the route is not empty and opens a confirmation dialog; that dialog's OK
 * posts the edited values as one JSON parameter to allot_edit.do. A result of 0 returns the allot
 * to the caller with RESULT_OK and closes the screen. The activity is the click listener for both
 * the screen buttons and the dialog buttons, which are told apart by view id. A tap outside the
 * focused text field hides the soft keyboard.
 */
package com.huawei.limousine_driver.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.UpdateOrderParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.limousine_driver.view.ClearEditText;
import com.huawei.mjet.utility.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUpdateActivity extends MyActivity implements View.OnClickListener {

	private TextView cancel_x;
	private Button cancel;
	private Button ok;
	private TextView islong;
	/**
	 * May be null when the extra is missing; the fields then keep their layout defaults.
	 */
	private OrderAllot allot;
	private ClearEditText rute, longdes;
	/**
	 * Replaced by each showDialog call; the dialog buttons dismiss the latest one.
	 */
	private AlertDialog dialog;
	/**
	 * Built once on the first tap of the flag row, then reused.
	 */
	private PopupWindow mPopupWindow;
	private LinearLayout isLongLinearLaout;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_update);
		initView();
	}

	private void initView() {
		allot = (OrderAllot) getIntent().getSerializableExtra("allot");
		cancel_x = (TextView) findViewById(R.id.cancel_x);
		cancel = (Button) findViewById(R.id.car_cancel);
		ok = (Button) findViewById(R.id.car_ok);
		islong = (TextView) findViewById(R.id.carislong_content);
		rute = (ClearEditText) findViewById(R.id.rute_car);
		longdes = (ClearEditText) findViewById(R.id.islongdes_car);
		rute.setClearDrawable(R.drawable.close_default2);
		longdes.setClearDrawable(R.drawable.close_default2);

		isLongLinearLaout = (LinearLayout) findViewById(R.id.islonglinear);
		if (allot != null) {
			rute.setText(allot.getRoute());
			longdes.setText(allot.getLongDescription());

			String longStr = allot.getIsLong();
			// Only "1" means long distance; any other value, including null, shows the "no" text.
			if ("1".equals(longStr)) {
				longStr = getString(R.string.long_yes);
			} else {
				longStr = getString(R.string.long_no);
			}
			islong.setText(longStr);
		}
		cancel_x.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		isLongLinearLaout.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only a press checks whether to hide the keyboard; the event then goes through the normal
		// dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		// Later events go to the window first and reach onTouchEvent only if no view consumed
		// them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside it. Example: a
	 * field at left 20, top 100, 200 wide and 40 high keeps the keyboard only for x in (20, 220)
	 * and y in (100, 140); the bounds are strict, so a touch on the edge hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
		return false;
	}

	@Override
	public void onClick(View v) {
		// Screen buttons and confirmation dialog buttons share this handler, because showDialog
		// registers this activity on the dialog buttons.
		switch (v.getId()) {
		case R.id.cancel_x://右上角退出键退出
			finish();
			break;

		case R.id.islonglinear://是否长途下拉框
			// A new list is built on each tap, but the adapter keeps the list from the first call,
			// since the popup is created only once.
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.long_yes));
			list.add(getString(R.string.long_no));
			initPopupLong(list);
			break;
		case R.id.car_cancel://退出键退出
			finish();
			break;
		case R.id.car_ok:
			String ruteStr = rute.getText().toString();
			// Only an empty route is rejected; a route of only spaces passes through to the
			// dialog.
			if (ruteStr == null || "".equals(ruteStr)) {
				Toast.makeText(this, R.string.rute_noNull, Toast.LENGTH_SHORT).show();
			} else {
				showDialog();
			}
			break;
		case R.id.car_ok_dialog://提交键
			submitUpdate();
			break;
		case R.id.car_cancel_dialog://退出键
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		// The content view is set after show(), because the dialog installs its own layout when
		// first shown and would replace content set earlier.
		dialog = new AlertDialog.Builder(OrderUpdateActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		TextView tv_message = (TextView) window.findViewById(R.id.tv_dialog_message);
		tv_title.setText(R.string.str_tip);
		tv_message.setText(R.string.isupdate_car);
		Button ok = (Button) window.findViewById(R.id.car_ok_dialog);
		Button cancel = (Button) window.findViewById(R.id.car_cancel_dialog);
		ok.setOnClickListener(OrderUpdateActivity.this);
		cancel.setOnClickListener(OrderUpdateActivity.this);
	}

	private void submitUpdate() {
		String longstr = "0";
		// The flag is derived from the displayed text, compared case-insensitively with the "yes"
		// string; any other text sends "0".
		String islongStr = getString(R.string.long_yes);
		if (islongStr.equalsIgnoreCase(islong.getText().toString())) {
			longstr = "1";
		}
		UpdateOrderParam param = new UpdateOrderParam();
		param.setId(allot.getId());
		param.setIsLong(longstr);
		param.setLongDescription(longdes.getText().toString());
		param.setRoute(rute.getText().toString());

		// The whole UpdateOrderParam goes as a single JSON string under the name "param".
		ArrayList<NameValuePair> params = ParamsBuilder.create()
				.addParam("param", Common.writeValueAsString(param));
		HttpUtils.getContentAsync(OrderUpdateActivity.this,
				getUrl("app/driver/allot_edit.do"), params, new RequestListener(this) {

					@Override
					public void onSuccess(String content) {
						MyLog.i("test", content);
						// Result 0 means success and any other result shows the failure toast. A
						// response without "result", or one that is not valid JSON, shows nothing.
						if (content != null) {

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(content);

								if (jsonObject.has("result")) {
									int result = jsonObject.getInt("result");
									if (result == 0) {
										Toast.makeText(OrderUpdateActivity.this, R.string.isupdate_success,
												Toast.LENGTH_LONG).show();
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										// Sends back the allot object read at start; this method
										// does not set the edited values on it.
										bundle.putSerializable("allot", allot);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										Toast.makeText(OrderUpdateActivity.this,
												getString(R.string.isupdate_failed), Toast.LENGTH_LONG).show();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

		// The dialog is dismissed as soon as the request is started, without waiting for the
		// response.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 是否长途下拉框
	 */
	private void initPopupLong(List<String> list) {
		if (mPopupWindow == null) {

			// 加载popupwindw布局,传递listitem数据
			View view = getLayoutInflater().inflate(R.layout.popup_layout, null);
			ListView listView = (ListView) view.findViewById(R.id.approve_list);
			LongAdapter adapter = new LongAdapter(this, list);
			listView.setAdapter(adapter);

			// The tapped item's text becomes the displayed flag, which submitUpdate later compares
			// against the "yes" string.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter listAdapter = parent.getAdapter();
					String longType = (String) listAdapter.getItem(position);
					islong.setText(longType);
					mPopupWindow.dismiss();
				}

			});

			// Width is 180 dp and height wraps the two items; the focusable flag makes the popup
			// take touches while it is open.
			mPopupWindow = new PopupWindow(view, DisplayUtils.dip2px(this, 180.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			setWindowStyle(this, mPopupWindow);
		}
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			// Drops 5 dp below the flag text; the isShowing check keeps a second tap from showing
			// it again.
			mPopupWindow.showAsDropDown(islong, 0, DisplayUtils.dip2px(this, 5.0F));
		}
	}

	@SuppressWarnings("deprecation")
	private void setWindowStyle(Context context, PopupWindow mPopupWindow) {
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable, even one with no bitmap, is what lets PopupWindow dismiss on an
		// outside touch.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
	}

	private class LongAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> longTypes;

		public LongAdapter(Context context, List<String> list) {
			mContext = context;
			longTypes = list;
		}

		@Override
		public int getCount() {
			return longTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return longTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HoldView holdView = null;
			// Standard view-holder reuse: inflate and tag only when no recycled view is given,
			// otherwise read the holder back from the tag.
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_item, null);

				holdView.item = (TextView) convertView.findViewById(R.id.price_star);

				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			holdView.item.setText(longTypes.get(position));
			// The color is set on every bind, so recycled rows always use gray4.
			holdView.item.setTextColor(getResources().getColor(R.color.gray4));

			return convertView;
		}

		private class HoldView {
			public TextView item;
		}
	}

}

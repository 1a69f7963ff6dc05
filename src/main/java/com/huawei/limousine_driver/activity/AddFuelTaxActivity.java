/*
 * Collects one month's fuel declaration (card number, plate, kilometres, card and cash fuel
 * charges) and posts it to the server. onCreate wires the back button, prefills the current month,
 * plate and card number from the logged-in driver, and attaches the confirm handler. Confirm
 * checks connectivity and reads the fields. doSubmit then validates them in order and asks for
 * confirmation when the list passed in already holds the same month, card and plate. justDoSubmit
 * finally sends the JSON-encoded parameters asynchronously. A shared listener locks the button
 * during the request and closes the screen with RESULT_OK on success.
 */
package com.huawei.limousine_driver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.entity.FuelDeclare;
import com.huawei.limousine_driver.entity.FuelTaxBean;
import com.huawei.limousine_driver.param.FuelTaxParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.IRequestListener;
import com.huawei.limousine_driver.util.Util;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFuelTaxActivity extends MyActivity {
	private TextView declareMonthTv;// 申报月份^_^
	private EditText fuelCardNumEt;// 加油卡号
	private EditText licencePlateNumEt;// 车牌号码
	private EditText kilometerDriveEt;// 行驶公里数
	private EditText fuelChargeBycashEt;// 刷卡加油费
	private EditText cashFuelEt;// 现金加油费
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fuel_tax);
		initTitleBar();
		initWindow();
	}
	
    private void initTitleBar() {
    	View backV = findViewById(R.id.btn_back);
    	backV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWindow() {
    	initDeclareMonthLyt();
    	dealSubmit();
    }
    
	private void initDeclareMonthLyt() {
		declareMonthTv = (TextView) findViewById(R.id.tv_month);
		// Calendar.MONTH is zero-based, so January (0) becomes 1; only the month number is shown
		// and later submitted, not the year.
		int iMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		declareMonthTv.setText(String.valueOf(iMonth));
		
		fuelCardNumEt = (EditText) findViewById(R.id.et_add_fuel_tax_must_input_1);
		licencePlateNumEt = (EditText) findViewById(R.id.et_add_fuel_tax_must_input_2);
		kilometerDriveEt = (EditText) findViewById(R.id.et_add_fuel_tax_must_input_3);
		fuelChargeBycashEt = (EditText) findViewById(R.id.et_add_fuel_tax_must_input_4);
		cashFuelEt = (EditText) findViewById(R.id.et_add_fuel_tax_must_input_5);
		
		// Prefill values come from the application's current driver; the cursor is then moved to
		// the end of the plate text so it can be edited from there.
		String sLicencePlateNum = MyApplication.getInstance()
				.getDriver().getLicence_plate_num();
		
		licencePlateNumEt.setText(sLicencePlateNum);
		fuelCardNumEt.setText(MyApplication.getInstance()
				.getDriver().getFuel_card_num());
		licencePlateNumEt.setSelection(sLicencePlateNum.length());
	}
	
	private void dealSubmit() {
		View confirmV = findViewById(R.id.btn_confirm);
		final ProgressBar confirmPb = (ProgressBar) findViewById(R.id.pb_confirm);
		confirmV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network the click ends here with a toast, before any field is read.
				if (!Util.isConnectivityAvailable(AddFuelTaxActivity.this)) {
		   			Toast.makeText(AddFuelTaxActivity.this, getResources().getString(R.string.str_network_unconnected),
		   					Toast.LENGTH_SHORT).show();
		   			return;
		   		}
				
		    	 final Integer driverId = MyApplication.getInstance().
	    					getDriver().getId();
	    			 
	    		 final String declare_month = declareMonthTv.getText().toString();
		    	 final String fuel_card_num = fuelCardNumEt.getText().toString().
		    			 trim();
		    	 final String licence_plate_num = licencePlateNumEt.getText().toString().
		    			 trim();
		    	 final String kilometer_drive = kilometerDriveEt.getText().toString().
		    			 trim();
		    	 final String fuel_charge_bycash = fuelChargeBycashEt.getText().toString().
		    			 trim();
		    	 final String cash_fuel = cashFuelEt.getText().toString().
		    			 trim();
		    	 // All values except the month are trimmed; the month is taken from the label as
		    	 // it stands.
		    	 doSubmit(view, confirmPb, driverId, declare_month, 
		    			 			fuel_card_num, licence_plate_num, kilometer_drive,
		    			 			fuel_charge_bycash, cash_fuel);
		  }
		 });
	 }
	
	/**  
	 * @Description : 过滤相同的月份、卡号、车牌
	 * @return true ： 有相同的
	 */
	private boolean filterSameDate(String sInputFuelCardNum, String sInputLicencePlateNum) {
		// Reads the declaration list passed to this screen under the extra "FuelTaxBean". Each
		// entry is compared, ignoring case, against a key built from the current year, a dash and
		// the unpadded month; for example, month 3 gives a key ending in "-3". An entry's stored
		// month text must match that exact form to count as a duplicate. A null or empty list
		// means no duplicate.
		FuelTaxBean listBean = (FuelTaxBean) getIntent().
				getSerializableExtra("FuelTaxBean");
		
		int iYear = Calendar.getInstance().get(Calendar.YEAR);
		int iMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String sCurrentDate = iYear + "-" + iMonth;
		
		if (listBean.getFuelDeclareList() != null && listBean.getFuelDeclareList().size() > 0) {
			for (FuelDeclare declare : listBean.getFuelDeclareList()) {
				if (declare.getDeclare_month().equalsIgnoreCase(sCurrentDate)
						&& declare.getFuel_card_num().equalsIgnoreCase(sInputFuelCardNum)
						&& declare.getLicence_plate_num().equalsIgnoreCase(sInputLicencePlateNum)) {
					return true;
				}
			}
		}
		return false;
	}
    
	/**
	 * @Descrip : 有重复加注的月份 、卡号、车牌，进行提示，是否继续添加月份、卡号、车牌
	 */
	private void doSubmit(final View submitV, final ProgressBar confirmPb,
			final Integer driverId, final String declare_month, final String fuel_card_num, 
			final String licence_plate_num,  final String kilometer_drive, final String fuel_charge_bycash,
				final String cash_fuel) {
		// One listener serves both submit paths. onPrepare disables the confirm view and shows the
		// spinner, and onComplete re-enables it and hides the spinner, so the button stays locked
		// only for the life of the request.
		final IRequestListener submitListener = new IRequestListener() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only a "result" of "0" counts as success. A non-zero result shows the
					// server's "error" text, or the generic failure text when that text is empty.
					// A body with no "result" key shows nothing. Any parse failure falls to the
					// generic failure toast.
					if(jsonObject.has("result")) {
						if(jsonObject.getString("result").equals("0")) {
							toast(R.string.add_fuel_tax_success_hint);
							// RESULT_OK is set before finish() so the result is delivered as this
							// activity closes.
							setResult(RESULT_OK);
							finish();
						} else if (jsonObject.has("error")) {
							String errormsg = jsonObject.getString("error");
							if (errormsg.equals("")) {
								toast(R.string.str_opt_failed);
							} else {
								toast(errormsg);
							}
						}
					}
				} catch (Exception e) {
					toast(R.string.str_opt_failed);
				}
			}

			@Override
			public void onPrepare() {
				submitV.setClickable(false);
				confirmPb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onException(Exception exception) {
				toast(R.string.str_opt_failed);
			}

			@Override
			public void onError(String error) {
				if (error.equals("")) {
					toast(R.string.str_opt_failed);
				} else {
					// A body mentioning "error" is read as JSON; if parsing fails, the generic
					// failure text is shown.
					if (error.contains("error")) {
						try {
							String sError = new JSONObject(error).
														getString("error");
							toast(sError);
						} catch (JSONException e) {
							e.printStackTrace();
							toast(R.string.str_opt_failed);
						}
					} else {
						toast(error);
					}
				}
			}

			@Override
			public void onComplete() {
				submitV.setClickable(true);
				confirmPb.setVisibility(View.GONE);
			}
    	 };
    	 
		// Fields are checked in screen order, and only the first empty one is reported and
		// focused, so a form with several blanks reveals them one tap at a time.
		if (fuel_card_num.equals("")) {
			toast(R.string.fuel_card_num_need_input_hint);
			fuelCardNumEt.requestFocus();
		} else if (licence_plate_num.equals("")) {
			toast(R.string.licence_plate_num_need_input_hint);
			licencePlateNumEt.requestFocus();
		} else if (kilometer_drive.equals("")) {
			toast(R.string.kilometer_drive_need_input_hint);
			kilometerDriveEt.requestFocus();
		} else if (fuel_charge_bycash.equals("")) {
			toast(R.string.fuel_charge_bycash_need_input_hint);
			fuelChargeBycashEt.requestFocus();
		} else if (cash_fuel.equals("")) {
			toast(R.string.cash_fuel_need_input_hint);
			cashFuelEt.requestFocus();
		} else {
			// A match opens a confirmation dialog, and the request is sent only when the positive
			// button is chosen; any other button sends nothing.
			if(filterSameDate(fuel_card_num, licence_plate_num)) {
				new MyAlertDialog(this, R.string.request_same_date, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int button) {
								if (button == DialogInterface.BUTTON_POSITIVE) {
									justDoSubmit(driverId, declare_month, fuel_card_num, 
											licence_plate_num, kilometer_drive, fuel_charge_bycash, cash_fuel, submitListener);
								}
							}
				}).show();

			} else {
				justDoSubmit(driverId, declare_month, fuel_card_num, 
								licence_plate_num, kilometer_drive, fuel_charge_bycash, cash_fuel, submitListener);
			}
		} 
	}
	
	/**  
	 * @Description : 提交
	 */
	private void justDoSubmit(final Integer driverId, final String declare_month, final String fuel_card_num, 
			 							final String licence_plate_num, final String kilometer_drive, final String fuel_charge_bycash, final String cash_fuel, 
			 										final IRequestListener submitListener) {
		FuelTaxParam fuelTaxParam = new FuelTaxParam();
		fuelTaxParam.setDriverId(MyApplication.getInstance().getDriver().getId());
		fuelTaxParam.setDriverId(driverId);
		fuelTaxParam.setDeclare_month(declare_month);
		fuelTaxParam.setFuel_card_num(fuel_card_num);
		fuelTaxParam.setLicence_plate_num(licence_plate_num);
		fuelTaxParam.setKilometer_drive(kilometer_drive);
		fuelTaxParam.setFuel_charge_bycash(fuel_charge_bycash);
		fuelTaxParam.setCash_fuel(cash_fuel);
		
		// The whole parameter object is serialised by Common.writeValueAsString into one string.
		// That string is sent as the single form field "param" to the submitFuelDeclare path,
		// resolved through getUrl.
		ArrayList<NameValuePair> params = MyActivity.ParamsBuilder.create().addParam(
				"param", Common.writeValueAsString(fuelTaxParam));
		HttpUtils.getContentAsync(AddFuelTaxActivity.this,
			 getUrl("app/driver/submitFuelDeclare.do"), params,
			 submitListener);
	}
}

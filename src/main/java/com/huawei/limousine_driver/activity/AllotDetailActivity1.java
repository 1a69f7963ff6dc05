/*
 * Shows one driver allot with its apply details and lets the driver move it through statuses N, A,
 * S and F. initData takes the allot from the launching intent or the application's tempData slot,
 * or fetches it by id from allot_detail.do. setData displays it, stores it in orderAllot and calls
 * initOrderOp to show the status buttons and attach their handlers. Accept sends status A at once.
 * Start and finish open a date picker whose callbacks send S or F to allot_status_edit.do and then
 * rerun initData to reload; the edit screen's result reloads through onActivityResult in the same
 * way.
 */
package com.huawei.limousine_driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.demo5.dateWheel.BaseDialog;
import com.example.demo5.dateWheel.DateWheelView;
import com.example.demo5.dateWheel.DateWheelView2;
import com.example.demo5.dateWheel.DateWheelView3;
import com.huawei.limousine_driver.AllotDataWrapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.entity.OrderApply;
import com.huawei.limousine_driver.param.OrderAllotStatusParam;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.limousine_driver.util.TimeUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

public class AllotDetailActivity1 extends MyActivity {

	private TextView tv_order_name, tv_order_workno, tv_order_phoneid, tv_order_name2, tv_order_workno2, tv_order_phoneid2,
	tv_order_airno, tv_allot_starttime, tv_allot_endtime, tv_order_num, tv_order_custlevel, tv_order_company,
	tv_order_route, tv_order_comment, tv_order_welcome, tv_manager_tip, tv_order_groupid, tv_order_long, tvDateSlipt;
	private TextView tv_order_longdes;	
	private TextView allot_item_accept, allot_item_start, allot_item_finish, allot_item_end, allot_item_call,allot_item_update;
	private TextView allot_item_call_sysuser;
	private Button btn_other_drivers;
	private LinearLayout llayout_order_info2, llayout_order_op;
	private ImageView iv_info_line2, iv_airno_line, iv_line_comment, iv_line_welcome;
	private LinearLayout  iv_actrul_layout;
	/**
	 * Allot currently on screen, replaced by every setData call; the other-drivers button, the
	 * update button and both date callbacks read it at click time rather than capturing a copy.
	 */
	private OrderAllot orderAllot;
	private long tempMillis = 0;
	private boolean flag = false;
	/**
	 * Request code for the edit screen, matched again in onActivityResult; despite the name it is
	 * not a result code.
	 */
	private final int RESULT_CODE_CAR = 1011;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limousine_order_detail1);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		super.initViews();

		tv_order_longdes = (TextView) findViewById(R.id.tv_order_longdes);
		tv_order_long = (TextView) findViewById(R.id.tv_order_long);
		
		allot_item_update = (TextView) findViewById(R.id.allot_item_update);
		
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_order_workno = (TextView) findViewById(R.id.tv_order_workno);
		tv_order_phoneid = (TextView) findViewById(R.id.tv_order_phoneid);
		llayout_order_info2 = (LinearLayout) findViewById(R.id.llayout_order_info2);
		iv_actrul_layout = (LinearLayout) findViewById(R.id.iv_actrul_layout);
		tv_order_name2 = (TextView) findViewById(R.id.tv_order_name2);
		tv_order_workno2 = (TextView) findViewById(R.id.tv_order_workno2);
		tv_order_phoneid2 = (TextView) findViewById(R.id.tv_order_phoneid2);
		iv_info_line2 = (ImageView) findViewById(R.id.iv_info_line2);

		tv_order_airno = (TextView) findViewById(R.id.tv_order_airno);
		iv_airno_line = (ImageView) findViewById(R.id.iv_airno_line);
		tv_allot_starttime = (TextView) findViewById(R.id.tv_allot_starttime);
		tv_allot_endtime = (TextView) findViewById(R.id.tv_allot_endtime);
		tvDateSlipt = (TextView) findViewById(R.id.dateSlipt);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_custlevel = (TextView) findViewById(R.id.tv_order_custlevel);
		tv_order_groupid = (TextView) findViewById(R.id.tv_order_groupid);
		tv_order_company = (TextView) findViewById(R.id.tv_order_company);
		tv_order_route = (TextView) findViewById(R.id.tv_order_route);
		tv_order_comment = (TextView) findViewById(R.id.tv_order_comment);
		tv_order_welcome = (TextView) findViewById(R.id.tv_order_welcome);
		tv_manager_tip = (TextView) findViewById(R.id.tv_manager_tip);
		iv_line_comment = (ImageView) findViewById(R.id.iv_line_comment);
		iv_line_welcome = (ImageView) findViewById(R.id.iv_line_welcome);

		llayout_order_op = (LinearLayout) findViewById(R.id.llayout_order_op);
		allot_item_accept = (TextView) findViewById(R.id.allot_item_accept);
		allot_item_start = (TextView) findViewById(R.id.allot_item_start);
		allot_item_finish = (TextView) findViewById(R.id.allot_item_finish);
		allot_item_end = (TextView) findViewById(R.id.allot_item_end);
		allot_item_call = (TextView) findViewById(R.id.allot_item_call);
		allot_item_call_sysuser = (TextView) findViewById(R.id.allot_item_call_sysuser);
		btn_other_drivers = (Button) findViewById(R.id.btn_other_drivers);
		// Opens the driver list only when there is more than one driver, the same threshold
		// setData uses to show this button.
		btn_other_drivers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared slot that the call button fills with an apply before opening
				// the same list screen; here the drivers travel only as the "drivers" extra.
				MyApplication.tempData = null;
				if(orderAllot.getDriverList().size()>1){
					Intent intent = new Intent(AllotDetailActivity1.this,CallListActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("drivers", (Serializable)orderAllot.getDriverList());
					intent.putExtras(b);
					startActivity(intent);
				}				
			}
		});
	}

	/**
	 * Resolves the allot in three steps: the "allot" extra, then MyApplication.tempData, then a
	 * server fetch by id. With only "allot_id"=42 in the intent nothing is shown until the fetch
	 * for 42 returns; with an "allot" extra and no "allot_id", the carried copy is shown at once
	 * and then replaced by the fetched one.
	 */
	private void initData() {
		OrderAllot allot = (OrderAllot) getIntent().getSerializableExtra("allot");
		int id = getIntent().getIntExtra("allot_id", -1);
		if (allot == null) { 
			// If the slot holds another type, such as the OrderApply stored by the call button,
			// the cast throws before assigning, the catch swallows it and allot stays null.
			try {
				allot = (OrderAllot) MyApplication.tempData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The carried copy is displayed immediately only when no "allot_id" extra was given.
		if (allot != null && id == -1) {
			setData(allot);
		}

		// A found allot's own id overrides any "allot_id" extra, so the fetch always targets the
		// allot that was carried in.
		if (allot != null) {
			id = allot.getId();
		}

		// -1 is the default for a missing extra; with neither an allot nor an id, nothing is
		// fetched and the views keep their layout defaults.
		if (id != -1) {
			HttpUtils.getContentAsync(this, getUrl("app/driver/allot_detail.do"),
					ParamsBuilder.create().addParam("id", id), new RequestListener(AllotDetailActivity1.this) {
						@Override
						public void onSuccess(String content) {
							MyLog.i("test", content);
							// The parsed server copy replaces whatever setData showed before,
							// including the carried copy.
							OrderAllot allotItem = new JsonParser<OrderAllot>().parserEntity(content, OrderAllot.class);
							MyLog.i("test", allotItem.toString());

							setData(allotItem);
						}
					});
		}
		
	}

	/**
	 * May run several times, from the first intent and from each fetch. Each call shows or hides
	 * every optional field for the allot it is given.
	 */
	private void setData(final OrderAllot allot) {
		orderAllot = allot;
		// A null driver list hides the button, as a list of one driver does.
		if(orderAllot.getDriverList() != null){
			if(orderAllot.getDriverList().size()>1){
				btn_other_drivers.setVisibility(View.VISIBLE);
			}else{
				btn_other_drivers.setVisibility(View.GONE);
			}
		}else{
			btn_other_drivers.setVisibility(View.GONE);
		}
		
		// Only the exact string "1" shows the edit entry; null or any other value hides it.
		if("1".equals(allot.getAllowModified())){
			allot_item_update.setVisibility(View.VISIBLE);
		}else{
			allot_item_update.setVisibility(View.GONE);
		}
		
		// The listener is attached again on every setData call and reads the orderAllot field when
		// clicked, so it sends the latest allot shown.
		allot_item_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllotDetailActivity1.this,OrderUpdateActivity.class);
				intent.putExtra("allot", orderAllot);
				// The edited allot comes back to onActivityResult under RESULT_CODE_CAR.
				startActivityForResult(intent,RESULT_CODE_CAR);
			}
		});
		
		
		OrderApply apply = allot.getApply();
		// With no apply only the toast runs: the fields, status buttons and their listeners keep
		// whatever a previous call set, because initOrderOp is reached only in the else branch.
		if (apply == null) {
			toast("亲，申请单信息为空！");		
		} else {			
			// 线路说明
			String isLong = allot.getIsLong(); 
			//线路长短  判断如果为1显示长线， 否则显示短线
			if("1".equals(isLong)){
				isLong = getString(R.string.islong_str1); 
			}else{
				isLong = getString(R.string.islong_str2); 
			}
			tv_order_long.setText(isLong); 
			tv_order_longdes.setText(allot.getLongDescription());
			String name = apply.getContactOneName();
			tv_order_name.setText(name);
			tv_order_workno.setText(apply.getContactOneWorkno());
			tv_order_phoneid.setText(apply.getContactOnePhone());

			//第二联系人判断
			if (Common.isNull(apply.getContactTwoName())) {
				llayout_order_info2.setVisibility(View.GONE);
				iv_info_line2.setVisibility(View.GONE);
			} else {
				llayout_order_info2.setVisibility(View.VISIBLE);
				iv_info_line2.setVisibility(View.VISIBLE);
				String name2 = apply.getContactTwoName();
				tv_order_name2.setText(name2);
				tv_order_workno2.setText(apply.getContactTwoWorkno());
				tv_order_phoneid2.setText(apply.getContactTwoPhone());
			}

			// 航班
			if (Common.isNull(apply.getAirNo())) {
				tv_order_airno.setVisibility(View.GONE);
				iv_airno_line.setVisibility(View.GONE);
			} else {
				tv_order_airno.setVisibility(View.VISIBLE);
				iv_airno_line.setVisibility(View.VISIBLE);
				tv_order_airno.setText(apply.getAirNo());
			}
			
			//用车时间，实际开始，结束
			if(allot.getActualStartDate()!=null){ 
			String startTime = TimeUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm").format(allot.getActualStartDate());
				tv_allot_starttime.setText(startTime);
			}else{
				tv_allot_starttime.setText("");
				}	
			if(allot.getActualEndDate()!=null){ 
				String endtime = TimeUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm").format(allot.getActualEndDate());
				tv_allot_endtime.setText(endtime);
				}else{
					tv_allot_endtime.setText("");
				}
	
			// 人数,级别
			tv_order_num.setText(""+apply.getCustCount());
			tv_order_custlevel.setText(apply.getCustLevel());
			//团号
			tv_order_groupid.setText(apply.getGroupNumber());
			// 公司,线路
			tv_order_company.setText(apply.getCustCompany());
			
			// The route line is prefixed with the planned start time in the same minute format
			// plus a space, unlike the actual times above, which may be blank.
			String startTime = TimeUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm").format(allot.getStartDate());
			tv_order_route.setText(startTime+" "+apply.getRoute()); 
			
			// 特殊需求
			if (Common.isNull(apply.getSpecialNeeds())) {
				tv_order_comment.setVisibility(View.GONE);
				iv_line_comment.setVisibility(View.GONE);
			} else {
				tv_order_comment.setVisibility(View.VISIBLE);
				iv_line_comment.setVisibility(View.VISIBLE);
				tv_order_comment.setText(apply.getSpecialNeeds());
			}
			//标语
			if (Common.isNull(apply.getPlacard())) {
				tv_order_welcome.setVisibility(View.GONE);
				iv_line_welcome.setVisibility(View.GONE);
			} else {
				tv_order_welcome.setVisibility(View.VISIBLE);
				iv_line_welcome.setVisibility(View.VISIBLE);
				tv_order_welcome.setText(apply.getPlacard());
			}
			//客户经理工号
			if (Common.isNull(apply.getCustManageWorkno())) {
				tv_manager_tip.setVisibility(View.GONE);
			} else {
				tv_manager_tip.setVisibility(View.VISIBLE);
				tv_manager_tip.setText(apply.getCustManageWorkno());
			}			
			// Runs after the fields are filled and is reached only when an apply exists.
			initOrderOp(allot);
			
			// Reads back the two time texts just set; the "~" separator appears only when both are
			// non-empty, so a start without an end shows no dangling tilde.
			if(!TextUtils.isEmpty(tv_allot_starttime.getText()+"")&&!TextUtils.isEmpty(tv_allot_endtime.getText()+"")){ 
				tvDateSlipt.setText("~");
			}else{ 
				tvDateSlipt.setText("");
			}
		}
	}
	
	/** 对姓名分段显示  */
	public String getNameTrimWorkNo(String name){
		// Cuts at the first space unless that space is the last character: "AB 12" gives "AB/",
		// while "AB " and "AB" come back unchanged.
		int posBlank = name.indexOf(' ');
		int len = name.length();
		if(posBlank != -1 && (posBlank+1) != len){
			return name.substring(0, posBlank) + "/";
		}
		
		return name;
	}
	
	/**
	 * Shows the status buttons, then attaches handlers that capture this allot and its apply; the
	 * start and finish pickers instead report through callBack and callBack2, which use the
	 * orderAllot field.
	 */
	private void initOrderOp(final OrderAllot allot) {
		final OrderApply apply = allot.getApply();
		initOrderStatus(allot);
		allot_item_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null ;
				// Only null counts as a missing second phone here. An empty string still opens the
				// list screen, with the apply handed over as an extra, which outlives the process.
				if(apply.getContactTwoPhone() != null){
					intent = new Intent(AllotDetailActivity1.this,CallListActivity.class);
					MyApplication.tempData = apply;
					intent.putExtra("apply", apply);
				}else{
					// ACTION_CALL places the call directly without the dialer step and requires
					// the CALL_PHONE permission.
					intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + apply.getContactOnePhone()));	
				}
				startActivity(intent);
			}
		});
		
		allot_item_call_sysuser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls the office only when both the office and its phone are non-null; otherwise
				// a toast explains that the phone is empty.
				if(allot.getOffice() !=null && allot.getOffice().getPhone() !=null ){
					Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + allot.getOffice().getPhone()));
					startActivity(intent);
				}else{
					Toast.makeText(AllotDetailActivity1.this, R.string.str_allot_phone_empty, Toast.LENGTH_SHORT).show();
				}				
				
			}
		});

		allot_item_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAlertDialog(AllotDetailActivity1.this, R.string.str_allot_alert_ask_accept,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button sends the request; any other button
								// just closes the dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
									statusParam.setOrderAllotId(allot.getId());
									statusParam.setStatus("A");
									// The location is read from the application twice, once for
									// each coordinate, with no address and an odometer of 0.
									statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
									statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
									statusParam.setAddr(null);
									List<NameValuePair> param = ParamsBuilder.create()
											.addParam("param", Common.writeValueAsString(statusParam))
											.addParam("odometer", 0);
									HttpUtils.getContentAsync(AllotDetailActivity1.this,
											MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"), param,
											new RequestListener(AllotDetailActivity1.this) {
												@Override
												public void onSuccess(String content) {
													// On success the accept button is swapped for start,
													// the shared AllotDataWrapper copy is updated and a
													// refresh broadcast goes out through the application
													// context; this path does not reload via initData.
													allot.setStatus("A");
													allot_item_accept.setVisibility(View.GONE);
													allot_item_start.setVisibility(View.VISIBLE);
													allot_item_finish.setVisibility(View.GONE);
													allot_item_end.setVisibility(View.GONE);
													AllotDataWrapper.getInstance().updateAllot(allot);
													Intent intent = new Intent();
													intent.setAction("com.huawei.limousine_driver.Refresh_current");
													MyApplication.getInstance().sendBroadcast(intent);
												}
											});
								}
							}
						}).show();
			}
		});

		allot_item_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start and finish both check the network before the picker opens; without a
				// network, the positive button of the dialog opens the system settings and no
				// picker is shown.
				if (!Common.isNetworkConnected(AllotDetailActivity1.this)){
					
					new MyAlertDialog(AllotDetailActivity1.this, R.string.str_allot_alert_unopen_network,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE){
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								startActivity(intent);
							}
						}
					}).show();
				}else{
					openDatePickDialog();
					
				}
			}
		});

		allot_item_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Common.isNetworkConnected(AllotDetailActivity1.this)){
					new MyAlertDialog(AllotDetailActivity1.this, R.string.str_allot_alert_unopen_network,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE){
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								startActivity(intent);
							}
						}
					}).show();
				}else{
					openDatePickDialog2();				
				}
			}
		});
	}

	/**
	 * Maps the status to exactly one visible action: N shows accept, A shows start, S shows
	 * finish, and anything else, including F and null, shows end.
	 */
	private void initOrderStatus(final OrderAllot allot) {

		llayout_order_op.setVisibility(View.VISIBLE);
		if ("N".equals(allot.getStatus())) {
			allot_item_accept.setVisibility(View.VISIBLE);
			allot_item_start.setVisibility(View.GONE);
			allot_item_finish.setVisibility(View.GONE);
			allot_item_end.setVisibility(View.GONE);
		} else if ("A".equals(allot.getStatus())) {
			allot_item_accept.setVisibility(View.GONE);
			allot_item_start.setVisibility(View.VISIBLE);
			allot_item_finish.setVisibility(View.GONE);
			allot_item_end.setVisibility(View.GONE);
		} else if ("S".equals(allot.getStatus())) {
			allot_item_accept.setVisibility(View.GONE);
			allot_item_start.setVisibility(View.GONE);
			allot_item_finish.setVisibility(View.VISIBLE);
			allot_item_end.setVisibility(View.GONE);
		} else {
			allot_item_accept.setVisibility(View.GONE);
			allot_item_start.setVisibility(View.GONE);
			allot_item_finish.setVisibility(View.GONE);
			allot_item_end.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the DateWheelView2 overload acts; the other two are empty and send nothing.
	 */
	private BaseDialog.OnDateSetListener callBack = new BaseDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DateWheelView view, int year, int monthOfYear, int dayOfMonth) {
		}

		@Override
		public void onDateSet(DateWheelView2 view, Calendar resultCalendar) {
			// A null calendar means no time was chosen, so nothing is sent.
			if (resultCalendar != null) {
				OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
				statusParam.setOrderAllotId(orderAllot.getId());
				statusParam.setStatus("S");
				statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
				statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
				statusParam.setAddr(null);
				// The picker's calendar runs seven days ahead of the day it shows: its day wheel
				// opens seven days back, and moving it on to today adds those days. Taking them off
				// sends the day chosen; callBack2 does the same for the end date.
				resultCalendar.add(Calendar.DATE, -7);
				statusParam.setStartDate(resultCalendar.getTime());
				
				
				List<NameValuePair> param = ParamsBuilder.create().addParam("param", Common.writeValueAsString(statusParam)).addParam("odometer",0);
				HttpUtils.getContentAsync(AllotDetailActivity1.this,MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"), param,
					new RequestListener(AllotDetailActivity1.this) {
						@Override
						public void onSuccess(String content) {
							// On success the start button gives way to finish, the shared copy is
							// updated and initData reloads from the server. Because initData
							// rereads the launching intent, a carried "allot" without "allot_id"
							// briefly shows the old copy again until the fetch returns.
							orderAllot.setStatus("S");
							allot_item_accept.setVisibility(View.GONE);
							allot_item_start.setVisibility(View.GONE);
							allot_item_finish.setVisibility(View.VISIBLE);
							allot_item_end.setVisibility(View.GONE);
							AllotDataWrapper.getInstance().updateAllot(orderAllot);
							initData();
						}
					});
			}
		}

		@Override
		public void onDateSet(DateWheelView3 view, Calendar resultCalendar) {
		}

	};

	private BaseDialog.OnDateSetListener callBack2 = new BaseDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DateWheelView view, int year, int monthOfYear, int dayOfMonth) {
		}

		@Override
		public void onDateSet(DateWheelView2 view, Calendar resultCalendar) {
			// The actual start is read from the field, which the start callback's reload filled
			// with the server copy.
			Date start = orderAllot.getActualStartDate();
			if (resultCalendar != null) {
				// The same seven days as in callBack, so the end checked and sent is the one chosen:
				// an end that equals the start passes, and only a strictly earlier end is refused.
				resultCalendar.add(Calendar.DATE, -7);
				Date result = resultCalendar.getTime();
				// A refused end sends nothing, so the status stays S and the finish button stays
				// visible.
				if(start.after(result)){
					toast("结束时间不能小于开始时间");
				}else{
					OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
					statusParam.setOrderAllotId(orderAllot.getId());
					statusParam.setStatus("F");
					statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
					statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
					statusParam.setAddr(null);
					// The same adjusted calendar as the checked result, so the date sent is the
					// date that passed the comparison.
					statusParam.setEndDate(resultCalendar.getTime());
					List<NameValuePair> param = ParamsBuilder.create().addParam("param", Common.writeValueAsString(statusParam)).addParam("odometer",0);				
					HttpUtils.getContentAsync(AllotDetailActivity1.this,MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"), param,
							new RequestListener(AllotDetailActivity1.this) {
								@Override
								public void onSuccess(String content) {
									// On success only the end button remains; initData then
									// reloads the allot with its new actual end time.
									orderAllot.setStatus("F");
									allot_item_accept.setVisibility(View.GONE);
									allot_item_start.setVisibility(View.GONE);
									allot_item_finish.setVisibility(View.GONE);
									allot_item_end.setVisibility(View.VISIBLE);
									AllotDataWrapper.getInstance().updateAllot(orderAllot);
									initData();
								}
							});
				}
			}
		}

		@Override
		public void onDateSet(DateWheelView3 view, Calendar resultCalendar) {
		}
	};
	
	
	
	/**
	 * The start picker spans from seven days before now to one day after; the zone string and the
	 * dialog type are passed to BaseDialog unchanged.
	 */
	private void openDatePickDialog() {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(new Date());
		startCal.add(Calendar.DATE, -7);
		
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(new Date());
		endCal.add(Calendar.DATE, 1);		
		BaseDialog dialog = new BaseDialog(this,callBack,"GMT+8",startCal, endCal,BaseDialog.DIALOG_TYPE_START_TIME);
		dialog.setTitleText(this.getString(R.string.dialog_title2));
		dialog.show();
	}
	
	/**
	 * Same range and dialog type as the start picker, but it reports to callBack2 and uses its own
	 * title.
	 */
	private void openDatePickDialog2() {
		Calendar startCal2 = Calendar.getInstance();
		startCal2.setTime(new Date());
		startCal2.add(Calendar.DATE, -7);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(new Date());
		endCal.add(Calendar.DATE, 1);	
		BaseDialog dialog = new BaseDialog(this,callBack2,"GMT+8",startCal2, endCal,BaseDialog.DIALOG_TYPE_START_TIME);
		dialog.setTitleText(this.getString(R.string.dialog_title4));
		dialog.show();
	}

	/**
	 * Pads one-character results with a leading zero: 5 becomes "05" and 12 stays "12"; -5 is
	 * already two characters, so it stays "-5".
	 */
	public String parseInt2String(int n){
		String s = "" + n;
		if(s.length() == 1){
			s = "0" + n;
		}
		return s;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the edit screen triggers a reload; a cancelled edit leaves the
		// screen as it is.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case RESULT_CODE_CAR:
				// Only the returned allot's id is used; the displayed data comes from the fresh
				// server copy passed to setData.
				OrderAllot car = (OrderAllot) data.getExtras().getSerializable("allot");
				HttpUtils.getContentAsync(this, getUrl("app/driver/allot_detail.do"),
						ParamsBuilder.create().addParam("id", car.getId()), new RequestListener(this) {
							@Override
							public void onSuccess(String content) {
								MyLog.i("test", content);
								OrderAllot allotItem = new JsonParser<OrderAllot>().parserEntity(content, OrderAllot.class);
								MyLog.i("test", allotItem.toString());

								setData(allotItem);
							}
						});
				break;

			default:
				break;
			}
		}
	}
}

/*
 * Binds a list of driver order allotments to two kinds of row: a month header row, used when an
 * order's order type string is non-empty, and an order row showing start time, date, company,
 * passenger count, flight, route and status. Each order row leaves one of four status views
 * visible, picked by the status letter. Accept, start and finish each ask for confirmation in a
 * dialog and post the new status to allot_status_edit.do. On success they update the order, the
 * row if it still shows that order, the shared AllotDataWrapper store and the swipe list. The
 * RunningAllotWrapper singleton holds started orders: it gains an order when a started row is
 * bound or an order is started, and loses it on finish.
 */
package com.huawei.limousine_driver.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.limousine_driver.AllotDataWrapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.RunningAllotWrapper;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.OrderAllotStatusParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.OrderUtil;
import com.huawei.limousine_driver.util.RequestListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

public class AllotAdapter extends MyListAdapter<OrderAllot> {
	/**
	 * sdf1 gives the order row's start time as hours and minutes; sdf2 gives the full date with
	 * the weekday name, which getChinaDate returns for the row's date line.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd EEEE");
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	/**
	 * Caches one order row's child views and is stored as the row's tag, so a recycled row skips
	 * findViewById; the allot field ties the cached views to the order they display.
	 */
	public class ViewHolder {
		ImageView type_imageView;
		TextView allot_item_type;
		TextView dateChinaView;
		TextView timeView;
		TextView companyView;
		TextView flightNoView;
		TextView routeView;
		TextView custNumView;
		TextView callView;
		TextView callSysuserView;
		TextView acceptView;
		TextView startView;
		TextView finishView;
		TextView endView;
		TextView statusView;
		LinearLayout layout;
		LinearLayout mLayout;
		LinearLayout mFlightLayout;
		LinearLayout dateChinaLayout;
		FrameLayout mItemLayout;
		// The order the row shows now.
		OrderAllot allot;

	}
	/**
	 * Caches a month header's label and its expand or collapse arrow.
	 */
	public class TitleHolder {
		TextView mTitle;
		ImageView mTitleView;
	}

	private Context mContext;
    /**
     * Values of mOrderType that pick current or history styling. Any other value, including the
     * null left by the one-argument constructor, leaves the backgrounds untouched and keeps every
     * row's detail layout visible.
     */
    private final String CURRENT_ORDER = "current";
    private final String HISTORY_ORDER = "history";
	private String mOrderType;

	/**
	 * View type ids returned by getItemViewType; ListView requires them to lie between 0 and
	 * getViewTypeCount() - 1.
	 */
	private final int MONTH_ORDER_VIEW = 0;
	private final int ORDER_VIEW = 1;
	public AllotAdapter(Context context) {
		super(context);
		mContext = context;
	}

	public AllotAdapter(Context context, String orderType) {
		super(context);
		mContext = context;
        mOrderType = orderType;
	}

	/**
	 * Dispatches on view type so ListView only hands back a recycled view of the same kind, which
	 * keeps the holder cast in monthView and orderView valid.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderAllot orderAllot = getItem(position);
		switch (getItemViewType(position)) {
			case MONTH_ORDER_VIEW:
				convertView = monthView(convertView,orderAllot);
				break;
			case ORDER_VIEW:
				convertView = orderView(convertView,orderAllot,position);
				break;
			default:
				convertView = orderView(convertView,orderAllot,position);
		}

		return convertView;
	}
	/**
	 * Picks the today selector when the day-of-month of d equals today's day-of-month; the month
	 * and year are not compared.
	 */
	private void setBackgroundColor(Date d,RelativeLayout layout) {
		Calendar cal=Calendar.getInstance();
        cal.setTime(d);
        Calendar ncal=Calendar.getInstance();
        int date=cal.get(Calendar.DATE);
        int ndate=ncal.get(Calendar.DATE);
        if(date==ndate){
            layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_adapter_today_selector));

        } else {			
            layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_adapter_selector));

        }
	}

	/**
	 * Returns d formatted by sdf2, i.e. the date followed by the weekday name, in the default
	 * locale.
	 */
	private String getChinaDate(Date d) {
		Calendar cal=Calendar.getInstance();
        cal.setTime(d);
        Calendar ncal=Calendar.getInstance();
        int year=cal.get(Calendar.YEAR);
        int nyear=ncal.get(Calendar.YEAR);
        int mon=cal.get(Calendar.MONTH);
        int nmon=ncal.get(Calendar.MONTH);
        int date=cal.get(Calendar.DATE);
        int ndate=ncal.get(Calendar.DATE);
        if(mon==nmon&&year==nyear){
        	switch(date-ndate) {
        	case 0:
        		context.getString(R.string.str_allot_china_date_tody);
        		break;
        	case 1:
        		context.getString(R.string.str_allot_china_date_tomorrow);
        		break;
        	case 2:
        		context.getString(R.string.str_allot_china_date_dtomorrow);
        		break;
        	default:break;
        	}
        }
        return sdf2.format(d);
	}

	/**
	 * Maps a one-letter status to a colour resource id, e.g. "F" gives order_item_finish and "C"
	 * gives order_item_cancel; null or any unlisted letter falls back to black. Callers still
	 * resolve the id through getResources().getColor.
	 */
	private int getColor(String status) {
		if("N".equals(status)) {		
			return R.color.order_item_new;
		} else if ("A".equals(status)) {
			return R.color.order_item_alloted;
		} else if("S".equals(status)) {
			return R.color.order_item_start;
		} else if("F".equals(status)) {
			return R.color.order_item_finish;
		} else if("E".equals(status)) {
			return R.color.order_item_eval;
		} else if("C".equals(status)) {
			return R.color.order_item_cancel;
		} else if("T".equals(status)) {
			return R.color.order_item_termination;
		} else {
			return R.color.black;
		}
	}
	/**
	 * Must equal the number of distinct values getItemViewType can return, here MONTH_ORDER_VIEW
	 * and ORDER_VIEW.
	 */
	public int getViewTypeCount(){
        return 2;
    }
	/**
	 * A non-empty order type string marks a month header and an empty one marks an order row.
	 * equals is called on the value itself, so a null order type throws here.
	 */
	@Override
	public int getItemViewType(int position) {
		if (!data.get(position).getOrderType().equals("")){
			return MONTH_ORDER_VIEW;
		} else {
			return ORDER_VIEW;
		}
	}

	/**
	 * Builds or reuses a month header; the arrow image points up while the item's isOpen flag is
	 * set and down otherwise.
	 */
	private View monthView(View view, final OrderAllot allot){
		TitleHolder holder;
		if (view == null) {
			holder = new TitleHolder();
			view =  LayoutInflater.from(context).inflate(R.layout.bocar_allot_itme_title, null);
			holder.mTitle = (TextView) view.findViewById(R.id.allot_item_month);
			holder.mTitleView = (ImageView) view.findViewById(R.id.allot_item_month_img);
			view.setTag(holder);
		} else {
			holder = (TitleHolder) view.getTag();
		}
		// The order type is split on "-" and the second part is passed to the order_time_month
		// string, so a value with no "-" throws ArrayIndexOutOfBoundsException.
		String[] month = allot.getOrderType().split("-");
		holder.mTitle.setText(mContext.getString(R.string.order_time_month, month[1]));
		if(allot.isOpen())
		{
			holder.mTitleView.setImageResource(R.drawable.allot_item_up);
		}else{
			holder.mTitleView.setImageResource(R.drawable.allot_item_down);
		}
		return view;
	}
	
	/**
	 * Builds or reuses an order row, refreshes every field from orderAllot, and attaches new click
	 * listeners that capture this order, this position and the row's holder.
	 */
	private View orderView(View convertView, final OrderAllot orderAllot, final int position) {
		final ViewHolder viewHolder;
		// Alias of viewHolder used inside the asynchronous success callbacks. Those callbacks
		// update these views only while they still show the same order when the reply arrives.
		final ViewHolder holder;
		// A new row inflates the layout and caches its views once; a recycled row takes the holder
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bocar_allot_item0_test, null);
			viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.allot_layout);
            viewHolder.dateChinaLayout=(LinearLayout)convertView.findViewById(R.id.allot_item_china_date_layout);
            viewHolder.mItemLayout = (FrameLayout)convertView.findViewById(R.id.allot_layout_item);
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.front);
			viewHolder.dateChinaView = (TextView)convertView.findViewById(R.id.allot_item_china_date);
			viewHolder.timeView = (TextView)convertView.findViewById(R.id.allot_item_start_time);
			viewHolder.companyView = (TextView)convertView.findViewById(R.id.allot_item_company_name);
			viewHolder.custNumView = (TextView)convertView.findViewById(R.id.allot_item_cust_num);
			viewHolder.flightNoView = (TextView)convertView.findViewById(R.id.allot_item_flight_no);
			viewHolder.mFlightLayout = (LinearLayout) convertView.findViewById(R.id.item_flight_layout);
			viewHolder.routeView = (TextView)convertView.findViewById(R.id.allot_item_route);
			viewHolder.callView = (TextView)convertView.findViewById(R.id.allot_item_call);
			viewHolder.callSysuserView = (TextView)convertView.findViewById(R.id.allot_item_call_sysuser);
			viewHolder.acceptView = (TextView)convertView.findViewById(R.id.allot_item_accept);
			viewHolder.startView = (TextView)convertView.findViewById(R.id.allot_item_start);
			viewHolder.finishView = (TextView)convertView.findViewById(R.id.allot_item_finish);
			viewHolder.endView = (TextView)convertView.findViewById(R.id.allot_item_end);
			viewHolder.statusView = (TextView)convertView.findViewById(R.id.allot_item_status);
			viewHolder.allot_item_type = (TextView) convertView.findViewById(R.id.allot_item_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        //设置当前订单和历史订单背景色
        if (CURRENT_ORDER.equals(mOrderType)){
            viewHolder.mLayout.setBackgroundResource(R.drawable.current_order_item_bg);
            viewHolder.mItemLayout.setBackgroundResource(R.drawable.current_order_item_bg);
        } else if (HISTORY_ORDER.equals(mOrderType)){
            viewHolder.mLayout.setBackgroundResource(R.drawable.history_order_item_bg);
            viewHolder.mItemLayout.setBackgroundResource(R.drawable.history_order_item_bg);
        }
		/*根据状态设置字体颜色*/
		viewHolder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
		// The start time and the status text share the status colour from getColor.
		viewHolder.timeView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
		viewHolder.dateChinaView.setText(getChinaDate(orderAllot.getStartDate()));
		viewHolder.companyView.setText(orderAllot.getApply().getCustCompany());
		// Appending "" turns the passenger count into text; passing an int to setText would be
		// read as a string resource id instead.
		viewHolder.custNumView.setText(orderAllot.getApply().getCustCount() + "");
		viewHolder.allot_item_type.setText(orderAllot.getDutyName());
		// The flight line is collapsed when Common.isNull reports no air number, and shown with
		// the number otherwise.
		if (Common.isNull(orderAllot.getApply().getAirNo())) {
			viewHolder.mFlightLayout.setVisibility(View.GONE);
		} else {
			viewHolder.mFlightLayout.setVisibility(View.VISIBLE);
			viewHolder.flightNoView.setText(orderAllot.getApply().getAirNo());
		}
		viewHolder.routeView.setText(orderAllot.getApply().getRoute());
		// Leaves one of four status views visible: accept for N, start for A, finish for S, and
		// the end view for every other status, including null. Each success callback below repeats
		// the matching set after changing the status.
		if ("N".equals(orderAllot.getStatus())){
			viewHolder.acceptView.setVisibility(View.VISIBLE);
			viewHolder.startView.setVisibility(View.GONE);
			viewHolder.finishView.setVisibility(View.GONE);
			viewHolder.endView.setVisibility(View.GONE);
		} else if("A".equals(orderAllot.getStatus())){
			viewHolder.acceptView.setVisibility(View.GONE);
			viewHolder.startView.setVisibility(View.VISIBLE);
			viewHolder.finishView.setVisibility(View.GONE);
			viewHolder.endView.setVisibility(View.GONE);
		} else if("S".equals(orderAllot.getStatus())){
			viewHolder.acceptView.setVisibility(View.GONE);
			viewHolder.startView.setVisibility(View.GONE);
			viewHolder.finishView.setVisibility(View.VISIBLE);
			viewHolder.endView.setVisibility(View.GONE);
		}else {
			viewHolder.acceptView.setVisibility(View.GONE);
			viewHolder.startView.setVisibility(View.GONE);
			viewHolder.finishView.setVisibility(View.GONE);
			viewHolder.endView.setVisibility(View.VISIBLE);
		}
        // Rows in current or unstyled lists always show their detail layout; history rows show it
        // only while the order's isOpen flag is set.
        if(orderAllot.isOpen() || !HISTORY_ORDER.equals(mOrderType))
        {
            viewHolder.layout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.layout.setVisibility(View.GONE);
        }
		viewHolder.timeView.setText(sdf1.format(orderAllot.getStartDate()));
		viewHolder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, data.get(position).getStatus()));
		//如果已经在走，需要判断是否在运行线上里
		if ("S".equals(data.get(position).getStatus())) {
			// Adds a started order to the running set when no entry with its id is there, so
			// binding the same row again does not add it twice.
			OrderAllot tmep = RunningAllotWrapper.getInstance().getRunningAllotById(orderAllot.getId());
			if (null == tmep) {
				RunningAllotWrapper.getInstance().addRunningAllots(orderAllot);
			}
		}
		// Dials the passenger contact phone at once; ACTION_CALL needs the CALL_PHONE permission.
		viewHolder.callView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + orderAllot.getApply().getContactOnePhone()));
				context.startActivity(phoneIntent);
			}
		});
		// Dials the order's office phone, or shows a short toast when there is no office or the
		// office has no phone.
		viewHolder.callSysuserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderAllot.getOffice() == null || orderAllot.getOffice().getPhone() == null) {
					Toast.makeText(context, R.string.str_allot_phone_empty, Toast.LENGTH_SHORT).show();;
				} else {
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + orderAllot.getOffice().getPhone()));
					context.startActivity(phoneIntent);
				}
			}
		});
		// Assigned on every bind, before any listener can fire; a recycled row overwrites it on
		// its next bind, and the reference checks in the callbacks then fail.
		viewHolder.allot = orderAllot;
		holder = viewHolder;
		// Accept: after confirmation, posts status A with the current position and an odometer of
		// 0. On success the row takes the A layout from the switch above.
		viewHolder.acceptView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyAlertDialog(context, R.string.str_allot_alert_ask_accept, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button sends a request; any other button just closes the
					// dialog.
					if(DialogInterface.BUTTON_POSITIVE == which){
						OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
						statusParam.setOrderAllotId(orderAllot.getId());
						statusParam.setStatus("A");
						statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
						statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
						statusParam.setAddr(null);
						// The status details travel as one serialised string under "param", next
						// to a separate odometer value.
						List<NameValuePair> param = ParamsBuilder.create()
								.addParam("param", Common.writeValueAsString(statusParam))
								.addParam("odometer", 0);

                        HttpUtils.getContentAsync(context, MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"), 
                                param, new RequestListener(context) {
									@Override
									public void onSuccess(String content) {
										// The order object is changed before the row check, so
										// AllotDataWrapper gets the new status even if the row now
										// shows another order.
										orderAllot.setStatus("A");
										if (holder.allot == orderAllot) {
											holder.acceptView.setVisibility(View.GONE);
											holder.startView.setVisibility(View.VISIBLE);
											holder.finishView.setVisibility(View.GONE);
											holder.endView.setVisibility(View.GONE);
											holder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
											holder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, orderAllot.getStatus()));
											holder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, orderAllot.getStatus()));
										}
										AllotDataWrapper.getInstance().updateAllot(orderAllot);
										// swipeListView can be null when no swipe list is
										// attached. When it is set, the swipe list is asked to
										// close open rows other than the one at the position
										// captured at bind time.
										if (null != swipeListView) {
											swipeListView.getTouchListener().closeOtherOpenedItems(position);
										}
									}
								});
					}
				}	
			}).show();
				}
		});
		// Start: needs a network connection; without one, the dialog offers the system settings
		// screen and sends nothing. On success the order becomes S and joins the running set,
		// where the finish step later reads its odometer.
		viewHolder.startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! Common.isNetworkConnected(context)) {
					new MyAlertDialog(context, R.string.str_allot_alert_unopen_network, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which){
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								context.startActivity(intent);
							}
						}
					}).show();
				} else {
					new MyAlertDialog(context, R.string.str_allot_alert_ask_start, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which){
								OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
								statusParam.setOrderAllotId(orderAllot.getId());
								statusParam.setStatus("S");
								statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
								statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
								statusParam.setAddr(null);
								List<NameValuePair> param = ParamsBuilder.create()
										.addParam("param", Common.writeValueAsString(statusParam))
										.addParam("odometer", 0);
                                HttpUtils.getContentAsync(context, MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"), 
                                        param, new RequestListener(context) {
											@Override
											public void onSuccess(String content) {
												orderAllot.setStatus("S");
												if (holder.allot == orderAllot) {
													holder.acceptView.setVisibility(View.GONE);
													holder.startView.setVisibility(View.GONE);
													holder.finishView.setVisibility(View.VISIBLE);
													holder.endView.setVisibility(View.GONE);
													holder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
													holder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, orderAllot.getStatus()));
												}
												RunningAllotWrapper.getInstance().addRunningAllots(orderAllot);
												if (holder.allot == orderAllot) {
													holder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, orderAllot.getStatus()));
												}
												AllotDataWrapper.getInstance().updateAllot(orderAllot);
												if (null != swipeListView) {
													swipeListView.getTouchListener().closeOtherOpenedItems(position);
												}
											}
										});
							}
						}
					}).show();
				}
			}
		});
		// Finish: has the same network guard. It sends status F with the odometer the running set
		// holds for this order and the tolls, packing and other fees, then removes the order from
		// the running set.
		viewHolder.finishView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (! Common.isNetworkConnected(context)) {
					new MyAlertDialog(context, R.string.str_allot_alert_unopen_network, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(DialogInterface.BUTTON_POSITIVE == which){
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								context.startActivity(intent);
							}
						}
					}).show();
				} else {
					LayoutInflater.from(context).inflate(R.layout.bocar_cost_layout, null);
					new MyAlertDialog(context, R.string.str_allot_alert_ask_finish, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DialogInterface.BUTTON_POSITIVE == which) {
								// The fees start as "0"; the isNull checks below still turn any
								// empty fee into "0" before it is added to the builder.
								String tolls =   "0";
								String packingFee ="0";
								String otherFee = "0";
								OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
								statusParam.setOrderAllotId(orderAllot.getId());
								statusParam.setStatus("F");
								statusParam.setPosLat(MyApplication.getInstance().getCurLocationNotNull().getLatitude());
								statusParam.setPosLon(MyApplication.getInstance().getCurLocationNotNull().getLongitude());
								statusParam.setAddr(null);
								// The odometer is looked up by order id when the driver confirms,
								// not when the row was bound.
								ParamsBuilder builder = ParamsBuilder.create()
										.addParam("param", Common.writeValueAsString(statusParam))
										.addParam("odometer", RunningAllotWrapper.getInstance().getOdometerByAllotId(orderAllot.getId()));
								List<NameValuePair> param =null;
								if (Common.isNull(tolls)) {
									tolls = "0";
								}
								builder = builder.addParam("tolls", tolls);
								if (Common.isNull(packingFee)) {
									packingFee = "0";
								}
								builder = builder.addParam("packingFee", packingFee);

								if (Common.isNull(otherFee)) {
									otherFee = "0";
								}
								param = builder.addParam("otherFee", otherFee);
								Log.e("AllotAdapter", "param=" + param);
								Log.e("AllotAdapter", "url=" + MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"));

                                HttpUtils.getContentAsync(context, MyApplication.getInstance().getUrl("app/driver/allot_status_edit.do"), 
                                        param, new RequestListener(context) {
											@Override
											public void onSuccess(String content) {
												orderAllot.setStatus("F");
												if (holder.allot == orderAllot) {
													holder.acceptView.setVisibility(View.GONE);
													holder.startView.setVisibility(View.GONE);
													holder.finishView.setVisibility(View.GONE);
													holder.endView.setVisibility(View.VISIBLE);
													holder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
													holder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, orderAllot.getStatus()));
												}
												// Removal happens only inside onSuccess, so an order
												// whose finish request never reaches it stays in the
												// running set with its odometer.
												RunningAllotWrapper.getInstance().removeRunningAllots(orderAllot);
												if (holder.allot == orderAllot) {
													holder.statusView.setText(OrderUtil.getOrderStatusDisplay(context, orderAllot.getStatus()));
												}
												AllotDataWrapper.getInstance().updateAllot(orderAllot);
												if (null != swipeListView) {
													swipeListView.getTouchListener().closeOtherOpenedItems(position);
												}
											}
								});
							}
						}
					}).show();
				}
			}
		});
		return convertView;
	}
}

/*
 * Binds a list of group titles and, for each group, a list of OrderAllot orders into a two-level
 * expandable list of order rows. Each group row shows its title with an up or down arrow. Each
 * order row shows time, weekday date, company, passenger count, flight, route and status, plus one
 * action button chosen by the status code. The accept, start and finish buttons ask for
 * confirmation and post the new status with the current position to the allot_status_edit.do
 * endpoint. On success they update the shared order object, the row if it still shows that order,
 * RunningAllotWrapper and AllotDataWrapper.
 */
package com.huawei.limousine_driver.view.expandList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 自定义适配器实现
 */
public class XExpandableListAdapter extends BaseExpandableListAdapter
{

    /**
     * Group titles. Position i here pairs with childList entry i, so childList needs at least as
     * many entries as this list has titles.
     */
    private List<String> groupList;
    /**
     * Orders per group, indexed as childList.get(groupPosition).get(childPosition); every child
     * accessor reads through this nesting.
     */
    private List<List<OrderAllot>> childList;

    private Context context;

    /**
     * Formats the start time as 24-hour hours and minutes for the time column. It uses the default
     * locale.
     */
    private SimpleDateFormat timesdf = new SimpleDateFormat("HH:mm");
    /**
     * Pattern for the date column: year-month-day followed by the full weekday name, which follows
     * the default locale.
     */
    private SimpleDateFormat datesdf = new SimpleDateFormat("yyyy-MM-dd EEEE");
    
    /**
     * Compared with mOrderType to pick the current-order row background.
     */
    private final String CURRENT_ORDER = "current";
    
    /**
     * Compared with mOrderType to pick the history-order row background.
     */
    private final String HISTORY_ORDER = "history";
    
    /**
     * List type given to the constructor. Only the two values above change the row background.
     */
    private String mOrderType ;
    
    private final int MONTH_ORDER_VIEW = 0;
    
    private final int ORDER_VIEW = 1;
    

    /**
     * Keeps the caller's list references as given, without copying them, plus the type string that
     * decides row backgrounds.
     */
    public XExpandableListAdapter(Context context, List<String> groupList,
            List<List<OrderAllot>> childList,String type)
    {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
        this.mOrderType = type;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns the OrderAllot itself. Out-of-range positions throw from List.get.
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // The id is only the position inside its group. Because of this, hasStableIds reports
        // false.
        return childPosition;
    }

    /**
     * 适配器核心方法
     * 
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {   
        // A non-empty outer list is checked only as a whole; the group's own list must still
        // contain childPosition. With an empty outer list the recycled view passes through
        // unchanged.
        if (childList.size() >0 )
        {
            final OrderAllot allot = childList.get(groupPosition).get(childPosition);
            // orderView either reuses convertView's ViewHolder or inflates a new row, and returns
            // the view to show.
            convertView = orderView(convertView, allot, groupPosition, childPosition);
        }
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Reads the inner list for the group, so a group title without a matching inner list
        // throws here.
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Like child ids, the group id is the position itself.
        return groupPosition;
    }
    /**
     *组视图
     *@param groupPosition
     *@param isExpanded
     *@param convertView   
     *@param parent 
     *@return 
     */
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent)
    {   
        // For a non-empty groupList, the row is bound from the title at groupPosition. Otherwise
        // the recycled view is returned as given.
        if (groupList.size() > 0) {
            String title = groupList.get(groupPosition);
            HodlerView hodlerView;
            // A fresh row is inflated only when there is nothing to recycle. The holder stored in
            // its tag saves the findViewById lookups on later binds.
            if (convertView == null) {
                hodlerView = new HodlerView();
                convertView = LayoutInflater.from(context).inflate(R.layout.itemlayout, null);
                hodlerView.text = (TextView) convertView.findViewById(R.id.text1);
                hodlerView.img = (ImageView) convertView.findViewById(R.id.imag1);
                convertView.setTag(hodlerView);
            } else {
                hodlerView = (HodlerView) convertView.getTag();
            }
            hodlerView.text.setText(title);
            // Visibility is reset on every bind so a recycled row always shows its arrow.
            hodlerView.img.setVisibility(View.VISIBLE);
            // The arrow points up while the group is expanded and down while it is collapsed.
            if (isExpanded)
                hodlerView.img.setImageResource(R.drawable.navigation_up);
            else
                hodlerView.img.setImageResource(R.drawable.navigation_down);

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions, which shift when the lists change, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every order row can be selected.
        return true;
    }
    /**
     * Caches the title text and arrow image of one group row, stored in the row's tag.
     */
    private class HodlerView {
        TextView text;
        ImageView img;

    }
    
    public class TitleHolder {
        ImageView mTitleView;
        TextView mTitle;
    }
    
    /**
     * 中国式的日期
     *
     *@return 格式为 yyyy-MM-dd 星期 的日期
     */
    private String getChinaDate(Date startDate){
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        Calendar ncal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int nyear = ncal.get(Calendar.YEAR);
        int mon = cal.get(Calendar.MONTH);
        int nmon = ncal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        int ndate = ncal.get(Calendar.DATE);
        
        String dateStr = null;
        if(mon == nmon && year == nyear){
            int dayDiff = date - ndate;
            switch(dayDiff){
            case 0:
                dateStr = context.getString(R.string.str_allot_china_date_tody);
                break;
            case 1:
                dateStr = context.getString(R.string.str_allot_china_date_tomorrow) ;
               break;
            case 2:
               dateStr = context.getString(R.string.str_allot_china_date_dtomorrow);
               break;
            }
        }
        
        // The returned text is startDate in datesdf's pattern: year-month-day, then the weekday
        // name.
        return datesdf.format(startDate);
    }
    
    /**
     *  根据订单状态返回对应的颜色
     *  @param status
     *  @return
     */
    private int getColor(String status ){
          // Maps a one-letter status code to a color resource id. For example, "S" gives
          // order_item_start. Any other code, null included, falls through to black, since
          // "N".equals(null) and the rest are false.
          return "N".equals(status) ? R.color.order_item_new:
                  "A".equals(status) ? R.color.order_item_alloted:
                  "S".equals(status) ? R.color.order_item_start:
                  "F".equals(status) ? R.color.order_item_finish:
                  "E".equals(status) ? R.color.order_item_eval:
                  "C".equals(status) ? R.color.order_item_cancel:
                  "T".equals(status) ? R.color.order_item_termination:R.color.black;
    }
    
    /**
     * Builds or reuses one order row and fills it from orderAllot. It then sets new click
     * listeners that capture this order, so a recycled row acts on the order it shows now and not
     * on the one it showed before.
     */
    private View orderView(View convertView,final OrderAllot orderAllot,
            final int groupPosition , final int childPosition){
        
        final ViewHolder viewHolder ;
        final ViewHolder holder;
        // Inflates with a null root and caches each subview in a new ViewHolder set as the tag, so
        // later binds skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.bocar_allot_item0_test,
                            null);
            viewHolder = new ViewHolder();
            viewHolder.dateChinaLayout = (LinearLayout) convertView
                    .findViewById(R.id.allot_item_china_date_layout);
            viewHolder.mItemLayout = (FrameLayout) convertView.findViewById(R.id.allot_layout_item);
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.front);
            viewHolder.dateChinaView = (TextView) convertView
                    .findViewById(R.id.allot_item_china_date);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.allot_item_start_time);
            viewHolder.companyView = (TextView) convertView
                    .findViewById(R.id.allot_item_company_name);
            viewHolder.custNumView = (TextView) convertView
                    .findViewById(R.id.allot_item_cust_num);
            viewHolder.flightNoView = (TextView) convertView
                    .findViewById(R.id.allot_item_flight_no);
            viewHolder.mFlightLayout = (LinearLayout) convertView.findViewById(R.id.item_flight_layout);
            viewHolder.routeView = (TextView) convertView.findViewById(R.id.allot_item_route);
            viewHolder.callView = (TextView) convertView.findViewById(R.id.allot_item_call);
            viewHolder.callSysuserView = (TextView) convertView.findViewById(R.id.allot_item_call_sysuser);
            viewHolder.acceptView = (TextView) convertView.findViewById(R.id.allot_item_accept);
            viewHolder.startView = (TextView) convertView.findViewById(R.id.allot_item_start);
            viewHolder.finishView = (TextView) convertView.findViewById(R.id.allot_item_finish);
            viewHolder.endView = (TextView) convertView.findViewById(R.id.allot_item_end);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.allot_item_status);
            viewHolder.allot_item_type = (TextView)convertView.findViewById(R.id.allot_item_type);
            convertView.setTag(viewHolder);
        } else {
            
             // A recycled row must have been built by this method, since its tag is cast to
             // ViewHolder.
             viewHolder =  (ViewHolder) convertView.getTag();
        }
        /**********根据订单类型设置背景***************/
        if(CURRENT_ORDER.equals(mOrderType)){
            // "current" and "history" each set both background layers. Any other type leaves
            // whatever background the recycled row already had.
            viewHolder.mLayout.setBackgroundResource(R.drawable.current_order_item_bg);
            viewHolder.mItemLayout.setBackgroundResource(R.drawable.current_order_item_bg);
         }else if(HISTORY_ORDER.equals(mOrderType)){
             viewHolder.mLayout.setBackgroundResource(R.drawable.history_order_item_bg);
             viewHolder.mItemLayout.setBackgroundResource(R.drawable.history_order_item_bg);
         }
        // Status text and start time share the status color. For example, "C" colors both with
        // order_item_cancel.
        viewHolder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
        viewHolder.timeView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
        viewHolder.dateChinaView.setText(getChinaDate(orderAllot.getStartDate()));
        viewHolder.companyView.setText(orderAllot.getApply().getCustCompany());
        // Concatenating with "" passes a String to setText; an int would be read as a string
        // resource id instead.
        viewHolder.custNumView.setText(orderAllot.getApply().getCustCount() + "");
        viewHolder.allot_item_type.setText(orderAllot.getDutyName());
        // The flight row is hidden when Common.isNull reports no air number. Both branches set
        // visibility so a recycled row never keeps the previous order's state.
        if ( Common.isNull(orderAllot.getApply().getAirNo()) ){
            viewHolder.mFlightLayout.setVisibility(View.GONE);
        }else{
            viewHolder.mFlightLayout.setVisibility(View.VISIBLE);
            viewHolder.flightNoView.setText(orderAllot.getApply().getAirNo());
        }
        
        viewHolder.routeView.setText(orderAllot.getApply().getRoute());
        // Exactly one action view is shown per row: accept for "N", start for "A", finish for "S",
        // and the end view for any other status. All four are set each time because recycled rows
        // keep old visibility.
        if ("N".equals(orderAllot.getStatus())) {
            viewHolder.acceptView.setVisibility(View.VISIBLE);
            viewHolder.startView.setVisibility(View.GONE);
            viewHolder.finishView.setVisibility(View.GONE);
            viewHolder.endView.setVisibility(View.GONE);
        } else if ("A".equals(orderAllot.getStatus())) {
            viewHolder.acceptView.setVisibility(View.GONE);
            viewHolder.startView.setVisibility(View.VISIBLE);
            viewHolder.finishView.setVisibility(View.GONE);
            viewHolder.endView.setVisibility(View.GONE);
        } else if ("S".equals(orderAllot.getStatus())) {
            viewHolder.acceptView.setVisibility(View.GONE);
            viewHolder.startView.setVisibility(View.GONE);
            viewHolder.finishView.setVisibility(View.VISIBLE);
            viewHolder.endView.setVisibility(View.GONE);
        } else {
            viewHolder.acceptView.setVisibility(View.GONE);
            viewHolder.startView.setVisibility(View.GONE);
            viewHolder.finishView.setVisibility(View.GONE);
            viewHolder.endView.setVisibility(View.VISIBLE);
        }
        
        // Time comes from the same start date as the date column, formatted with timesdf.
        viewHolder.timeView.setText(timesdf.format(orderAllot.getStartDate()));
        // This child is the same object as orderAllot, since getChildView passes
        // childList.get(groupPosition).get(childPosition).
        viewHolder.statusView.setText(OrderUtil.getOrderStatusDisplay(context,
                childList.get(groupPosition).get(childPosition).getStatus()));
        // 进行中的订单若尚未登记则加入运行列表
        if ("S".equals(childList.get(groupPosition).get(childPosition).getStatus())) {
            // Rows are rebound on every scroll, so the order is added to RunningAllotWrapper only
            // if its id is not already there. This keeps the running list from collecting
            // duplicates.
            OrderAllot runningAllot = RunningAllotWrapper.getInstance()
                    .getRunningAllotById(orderAllot.getId());
            if (runningAllot == null){
                 RunningAllotWrapper.getInstance().addRunningAllots(orderAllot);
            }
        }
        // The anonymous listeners and callbacks update the row through holder, which is the holder
        // bound in this call, and only while it still shows this order: by the time a reply comes
        // the row may have been recycled for another one.
        viewHolder.allot = orderAllot;
        // A final copy of the holder, so that the anonymous listeners and callbacks below can use
        // it.
        holder = viewHolder;
        viewHolder.acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping accept opens a confirmation dialog. The request is built and sent only
                // from the dialog's button handler.
                new MyAlertDialog(context, R.string.str_allot_alert_ask_accept,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Only the positive button proceeds; any other button just closes
                                // the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
                                    statusParam.setOrderAllotId(orderAllot.getId());
                                    statusParam.setStatus("A"); //接单
                                    // The position comes from getCurLocationNotNull for both
                                    // latitude and longitude.
                                    statusParam.setPosLat(MyApplication
                                            .getInstance().getCurLocationNotNull()
                                            .getLatitude());
                                    statusParam.setPosLon(MyApplication
                                            .getInstance().getCurLocationNotNull()
                                            .getLongitude());
                                    statusParam.setAddr(null);
                                    // 发送请求
                                    List<NameValuePair> param = ParamsBuilder
                                            .create()
                                            .addParam("param",
                                                    Common.writeValueAsString(statusParam))
                                           .addParam("odometer",0);  
                                    // The status JSON goes under "param", with odometer 0 for
                                    // acceptance. The reply arrives later through the
                                    // RequestListener.
                                    HttpUtils
                                            .getContentAsync(context, MyApplication
                                                            .getInstance().getUrl(
                                                                    "app/driver/allot_status_edit.do"),
                                                    param, new RequestListener(context) {
                                                        @Override
                                                        public void onSuccess(
                                                                String json) {
                                                            // The shared model object is updated first, so if
                                                            // the row was recycled, the next bind of this order
                                                            // still shows "A" with the start button.
                                                            orderAllot.setStatus("A");
                                                            if (holder.allot == orderAllot) {
                                                                holder.acceptView.setVisibility(View.GONE);
                                                                holder.startView.setVisibility(View.VISIBLE);
                                                                holder.finishView.setVisibility(View.GONE);
                                                                holder.endView.setVisibility(View.GONE);
                                                                holder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
                                                                holder.statusView
                                                                        .setText(OrderUtil.getOrderStatusDisplay(
                                                                                        context,
                                                                                        orderAllot.getStatus()));
                                                                holder.statusView.setText(OrderUtil
                                                                        .getOrderStatusDisplay(context,
                                                                                orderAllot.getStatus()));
                                                            }
                                                            // Pushes the changed order into AllotDataWrapper
                                                            // whether or not the row still shows it.
                                                            AllotDataWrapper.getInstance()
                                                                    .updateAllot(orderAllot);
                                                        }
                                                    });
                                }

                            }
                        }).show();
            }

        });
        // 开始
        viewHolder.startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting requires a network connection. Without one, a dialog offers to open the
                // system settings instead of sending anything.
                if(!Common.isNetworkConnected(context)){
                    new MyAlertDialog(context,
                            R.string.str_allot_alert_unopen_network,new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                // ACTION_SETTINGS opens the device's main settings screen, where
                                // the driver can enable a connection.
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);  
                               context.startActivity(intent);
                            }
                        }
                    }).show();
                    
                }else{
                
                    // With the network up, starting is confirmed in a dialog. The request matches
                    // acceptance except for status "S".
                    new MyAlertDialog(context,
                            R.string.str_allot_alert_ask_start,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
                                        statusParam.setOrderAllotId(orderAllot.getId());
                                        statusParam.setStatus("S"); // 开始
                                        statusParam.setPosLat(MyApplication.getInstance()
                                                .getCurLocationNotNull().getLatitude());
                                        statusParam.setPosLon(MyApplication.getInstance()
                                                .getCurLocationNotNull().getLongitude());
                                        statusParam.setAddr(null);
                                        // 发送请求
                                        List<NameValuePair> param = ParamsBuilder
                                                .create()
                                                .addParam("param",
                                                        Common.writeValueAsString(statusParam))
                                               .addParam("odometer",0);
                                        HttpUtils.getContentAsync(context,
                                                MyApplication.getInstance().getUrl(
                                                        "app/driver/allot_status_edit.do"),
                                                param, new RequestListener(context) {
                                                    @Override
                                                    public void onSuccess(
                                                            String json) {
                                                        // Setting "S" on the model makes later binds show
                                                        // the finish button for this order.
                                                        orderAllot.setStatus("S");
                                                        if (holder.allot == orderAllot) {
                                                            holder.acceptView.setVisibility(View.GONE);
                                                            holder.startView.setVisibility(View.GONE);
                                                            holder.finishView.setVisibility(View.VISIBLE);
                                                            holder.endView.setVisibility(View.GONE);
                                                            holder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
                                                            holder.statusView
                                                                    .setText(OrderUtil.getOrderStatusDisplay(
                                                                                    context,orderAllot.getStatus()));
                                                        }
                                                        // Once the server accepts the start, the order is
                                                        // registered in RunningAllotWrapper, the list that
                                                        // the finish step later reads the odometer from.
                                                        RunningAllotWrapper.getInstance()
                                                                .addRunningAllots(orderAllot);
                                                        if (holder.allot == orderAllot) {
                                                            holder.statusView.setText(OrderUtil
                                                                    .getOrderStatusDisplay(context,orderAllot.getStatus()));
                                                        }
                                                        // The order's new status is stored in
                                                        // AllotDataWrapper after the running list update.
                                                        AllotDataWrapper.getInstance().updateAllot(orderAllot);
                                                    }
                                                });
                                    }

                                }

                            }).show();
                    
                }
                
            }
            
        });
        // 结束
        viewHolder.finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing makes the same network check as starting, with the same route to the
                // system settings.
                if(!Common.isNetworkConnected(context)){
                    new MyAlertDialog(context,
                            R.string.str_allot_alert_unopen_network,new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);  
                               context.startActivity(intent);
                            }
                        }
                    }).show();
                    
                }else{
                
                    LayoutInflater.from(context).inflate(
                            R.layout.bocar_cost_layout, null);
                    // Finishing is confirmed in a dialog. On the positive button, status "F" is
                    // sent along with odometer and fee fields.
                    new MyAlertDialog(context, R.string.str_allot_alert_ask_finish,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    
                                    // Each fee is sent as a string and falls back to "0" when
                                    // Common.isNull reports it empty.
                                    String tolls  = "0";
                                    String packingFee  ="0";
                                    String otherFee  = "0";
                                    // Only the positive button builds and sends the finish
                                    // request.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        OrderAllotStatusParam statusParam = new OrderAllotStatusParam();
                                        statusParam.setOrderAllotId(orderAllot.getId());
                                        statusParam.setStatus("F"); // 结束
                                        statusParam.setPosLat(MyApplication.getInstance()
                                                .getCurLocationNotNull().getLatitude());
                                        statusParam.setPosLon(MyApplication.getInstance()
                                                .getCurLocationNotNull().getLongitude());
                                        statusParam.setAddr(null);
                                        // Unlike accept and start, finishing sends the odometer
                                        // that RunningAllotWrapper holds for this allot id, so the
                                        // order should still be in that list at this point.
                                        ParamsBuilder param = ParamsBuilder.create()
                                                .addParam("param",
                                                        Common.writeValueAsString(statusParam))
                                                .addParam("odometer",RunningAllotWrapper.getInstance().getOdometerByAllotId(orderAllot.getId()));
                                        if(Common.isNull(tolls)){
                                            tolls = "0";
                                        }
                                        param = param.addParam("tolls",tolls);
                                        if(Common.isNull(packingFee)){
                                            packingFee = "0";
                                        }
                                        param = param.addParam("packingFee",packingFee);
                                        if(Common.isNull(otherFee)){
                                            otherFee = "0";
                                        }
                                    param = param.addParam("otherFee",otherFee);
                                      
                                        Log.e("AllotAdapter", "param=" + param);
                                        Log.e("AllotAdapter", "url="
                                                + MyApplication.getInstance().getUrl(
                                                        "app/driver/allot_status_edit.do"));
                                        // The full ParamsBuilder, with the status JSON, odometer
                                        // and three fees, is posted to the same status endpoint as
                                        // the other actions.
                                        HttpUtils
                                                .getContentAsync(context, MyApplication
                                                        .getInstance().getUrl(
                                                                "app/driver/allot_status_edit.do"),
                                                        param,
                                                        new RequestListener(context) {
                                                            @Override
                                                            public void onSuccess(
                                                                    String json) {
                                                                // With status "F", later binds fall into the default
                                                                // branch and show the end view.
                                                                orderAllot.setStatus("F");
                                                                if (holder.allot == orderAllot) {
                                                                    holder.acceptView.setVisibility(View.GONE);
                                                                    holder.startView.setVisibility(View.GONE);
                                                                    holder.finishView.setVisibility(View.GONE);
                                                                    holder.endView.setVisibility(View.VISIBLE);
                                                                    holder.statusView.setTextColor(context.getResources().getColor(getColor(orderAllot.getStatus())));
                                                                    holder.statusView
                                                                            .setText(OrderUtil.getOrderStatusDisplay(
                                                                                            context,orderAllot.getStatus()));
                                                                }
                                                                // A finished order leaves the running list, so the
                                                                // next bind will not add it back, since it is no
                                                                // longer "S".
                                                                RunningAllotWrapper.getInstance()
                                                                        .removeRunningAllots(orderAllot);
                                                                if (holder.allot == orderAllot) {
                                                                    holder.statusView.setText(OrderUtil
                                                                            .getOrderStatusDisplay(context,
                                                                                    orderAllot
                                                                                            .getStatus()));
                                                                }
                                                                // As with the other actions, the order is stored in
                                                                // AllotDataWrapper last.
                                                                AllotDataWrapper.getInstance().updateAllot(orderAllot);
                                                              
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

    
    /**
     * Caches an order row's subviews in the row's tag, along with the order the row shows now. The
     * callbacks compare that order by reference before touching the views.
     */
    public class ViewHolder{
        LinearLayout dateChinaLayout;
        LinearLayout mLayout;
        FrameLayout mItemLayout;
        LinearLayout mFlightLayout;
        TextView dateChinaView;
        TextView timeView;
        TextView companyView;
        TextView custNumView;
        TextView flightNoView;
        TextView routeView;
        TextView callView;
        TextView callSysuserView;
        TextView acceptView;
        TextView startView;
        TextView finishView;
        TextView endView;
        TextView statusView;
        TextView allot_item_type;
        ImageView type_imageView;
        // The order the row shows now.
        OrderAllot allot;
    }
}

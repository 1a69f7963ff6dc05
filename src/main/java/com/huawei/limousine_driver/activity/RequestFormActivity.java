/*
 * Lists the driver's attendance requests using MyListActivity's list, query and cache support,
 * with the list cached under Constant.getRequestCacheName(). The list is fetched from
 * app/driver/listAttendance.do for the current driver. The inner adapter draws each row with its
 * date, type, status colour and current handler, and a tap opens RequestFormDetailActivity with
 * that form. The two add buttons open the request screens with request code TAKE_LEAVE. An OK
 * result from either screen, like a pull refresh, sets reload and queries again. After each data
 * change, an empty-list view is shown or hidden.
 */
package com.huawei.limousine_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.Constant;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.adapter.MyListAdapter;
import com.huawei.limousine_driver.entity.RequestFormInfo;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.util.Common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestFormActivity extends MyListActivity<RequestFormInfo> {

    // 新增请假申请
    private TextView addLeave;
    // 新增调休申请
    private TextView addTake;

    /**
     * Binds RequestFormInfo items to recycled row views. Each row keeps a HoldView in its tag, so
     * child views are looked up once per row.
     */
    public class RequestFormAdapter extends MyListAdapter<RequestFormInfo> {
        public RequestFormAdapter(Context context) {
            super(context);
        }

        /**
         * created_date is parsed and reformatted with this same pattern. Any text after the date
         * part is dropped, and lenient parsing rolls overflow over, so a month of 13 becomes
         * January of the next year.
         */
        private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView = null;
            // A new row is inflated with no parent and gets a fresh holder. A recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_user_request_form_lst, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            final RequestFormInfo formInfo = getItem(position);
            try {
                holdView.getCreateDate().setText(format.format(format.parse(formInfo.getCreated_date())));
            } catch (ParseException e) {
                // On a parse failure the date is shown as sent, not the one of the row's last item.
                e.printStackTrace();
                holdView.getCreateDate().setText(formInfo.getCreated_date());
            }
            // Type "0" shows the subtype text sent for the form, and type "1" shows a fixed string
            // resource. Any other value leaves the label as it was.
            if ("0".equals(formInfo.getAttendance_type())) {
                holdView.getSubtype().setText(formInfo.getAttendance_subtype());
            } else if ("1".equals(formInfo.getAttendance_type())) {
                holdView.getSubtype().setText(R.string.leave_type_tiaoxiu);
            }
            holdView.getCurrentStatus().setText(formInfo.getCurrent_status());

            // The status text is matched against localised string resources, so it must equal the
            // app's wording exactly. A waiting status gets its own colour and shows the approver
            // block. An approved status and every other status each get their own colour and hide
            // the approver block.
            if (getString(R.string.waiting_examine_hint).equals(formInfo.getCurrent_status())) {
                holdView.getCurrentStatus()
                        .setTextColor(getResources().getColor(R.color.color_da8711));
                holdView.getApproveLinearLayout().setVisibility(View.VISIBLE);
            } else if (getString(R.string.already_examine_hint).equals(formInfo.getCurrent_status())) {
                holdView.getCurrentStatus()
                        .setTextColor(getResources().getColor(R.color.color_21aa36));
                holdView.getApproveLinearLayout().setVisibility(View.INVISIBLE);
            } else {
                holdView.getCurrentStatus()
                        .setTextColor(getResources().getColor(R.color.color_de5151));
                holdView.getApproveLinearLayout().setVisibility(View.INVISIBLE);
            }
            holdView.getLeaderName().setText(formInfo.getCurrent_handler());

            // The listener is replaced on every bind, so a recycled row always opens the form
            // captured for its current position.
            holdView.getClickLinearLayout().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RequestFormDetailActivity.class);
                    intent.putExtra("request_detail", formInfo);
                    context.startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Each getter finds its child view on first use and caches it for the life of the row.
         */
        private class HoldView {
            private View mView;
            private TextView createDate;
            private TextView subtype;
            private TextView currentStatus;
            private TextView leaderName;
            private LinearLayout approve_linearlayout;
            private LinearLayout click_linarlayout;

            public HoldView(View view) {
                mView = view;
            }

            public LinearLayout getClickLinearLayout() {
                if (click_linarlayout == null) {
                    click_linarlayout = (LinearLayout) mView.findViewById(R.id.clickBg);
                }
                return click_linarlayout;
            }

            public LinearLayout getApproveLinearLayout() {
                if (approve_linearlayout == null) {
                    approve_linearlayout = (LinearLayout) mView.findViewById(R.id.approve_linearlayout);
                }
                return approve_linearlayout;
            }

            public TextView getCreateDate() {
                if (createDate == null) {
                    createDate = (TextView) mView.findViewById(R.id.tv_date);
                }
                return createDate;
            }

            public TextView getSubtype() {
                if (subtype == null) {
                    subtype = (TextView) mView.findViewById(R.id.tv_request_type);
                }
                return subtype;
            }

            public TextView getCurrentStatus() {
                if (currentStatus == null) {
                    currentStatus = (TextView) mView.findViewById(R.id.tv_request_status);
                }
                return currentStatus;
            }

            public TextView getLeaderName() {
                if (leaderName == null) {
                    leaderName = (TextView) mView.findViewById(R.id.tv_current_approver);
                }
                return leaderName;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_form);
        // initWindow sets up the list and starts the first query, so it runs after the layout and
        // title bar are in place.
        initTitleBar();
        initWindow();
        addLeave = (TextView) findViewById(R.id.btn_add_leave_request);
        addTake = (TextView) findViewById(R.id.btn_add_take_request);
        addLeave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestFormActivity.this, LeaveApplicationActivity.class);
                // Both add buttons use the same request code, so onActivityResult reloads in the
                // same way after either screen.
                startActivityForResult(intent, TAKE_LEAVE);
            }
        });
        addTake.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestFormActivity.this, PublicHolidayActivity.class);
                startActivityForResult(intent, TAKE_LEAVE);
            }
        });

    }

    private void initTitleBar() {
        View backV = findViewById(R.id.btn_back);
        backV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWindow() {
        initDataLst();
    }

    private void initDataLst() {
        // The list must be set up before loadData, because the query fills the adapter configured
        // here.
        initListView(new RequestFormAdapter(this), RequestFormInfo[].class, Constant.getRequestCacheName());
        loadData();
    }

    private void loadData() {
        // Only the driver id is set on the parameter object. It is sent serialised under "param",
        // together with page "0", so only the first page is requested.
        OrderAllotParam orderAllot = new OrderAllotParam();
        orderAllot.setDriverId(MyApplication.getInstance().getDriver().getId());
        ArrayList<NameValuePair> param = MyActivity.ParamsBuilder.create().addParam("param", Common.writeValueAsString(orderAllot));
        param.add(new BasicNameValuePair("page", "0"));
        mParams.clear();
        query(getUrl("app/driver/listAttendance.do"), param);
    }

    @Override
    public void onRefresh() {
        // Set to true before querying, just as after a successful new request in onActivityResult.
        reload = true;
        loadData();
    }

    /**
     * Request code shared by both add-request screens.
     */
    private final int TAKE_LEAVE = 100;

    @Override
    public void onDataChange() {
        super.onDataChange();
        LinearLayout order_empty_view = (LinearLayout) findViewById(R.id.empty_li);
        // Runs after the base update, so mData already holds the new list when the empty view is
        // shown or hidden.
        if (mData.size() == 0) {
            order_empty_view.setVisibility(View.VISIBLE);
        } else {
            order_empty_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results leave the list as it is.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == TAKE_LEAVE) {
            reload = true;
            loadData();
        }
    }


}

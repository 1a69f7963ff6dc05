/*
 * Shows one attendance request passed in the "request_detail" extra, with its header fields and
 * one row per entry in its time list. Requests of type "1" get a different title, hide the type
 * row and show a separator line. The submit button opens PublicHolidayActivity for type "1" or
 * LeaveApplicationActivity otherwise, passing the same form as "application_details". A field that
 * is empty in the form keeps the layout's default text. When the extra is missing, every view
 * stays at its default and the button does nothing.
 */
package com.huawei.limousine_driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.RequestFormInfo;
import com.huawei.limousine_driver.entity.TimeList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RequestFormDetailActivity extends Activity {

    private TextView createDate;
    private TextView formType;
    private TextView person;
    private TextView leader;
    private TextView reason;
    private TextView result;
    private TextView mSubmitBo;
    private TextView mTitle;
    private View mViewLine;
    private LinearLayout formLayout;
    private RequestFormInfo formInfo;
    private LinearLayout mType;
    // 调休类型
    private final String TAEK_TYPE = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_form_detail);
        // May be null when the extra is absent. Every later use checks for that first.
        formInfo = (RequestFormInfo) getIntent().getSerializableExtra("request_detail");

        initTitleBar();
        // initWindow has no body, so this call sets nothing.
        initWindow();
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title_info);
        mViewLine = findViewById(R.id.tv_request_form_time_line);
        mType = (LinearLayout) findViewById(R.id.tv_request_form_type_layout);
        formLayout = (LinearLayout) findViewById(R.id.tv_request_form_time_group);
        createDate = (TextView) findViewById(R.id.tv_request_form_date);
        formType = (TextView) findViewById(R.id.tv_request_form_type);

        person = (TextView) findViewById(R.id.tv_request_form_deal_person);
        leader = (TextView) findViewById(R.id.tv_request_form_leader);
        reason = (TextView) findViewById(R.id.tv_request_form_reason);
        result = (TextView) findViewById(R.id.tv_request_form_result);
        mSubmitBo = (TextView) findViewById(R.id.btn_submit_bo);
        mSubmitBo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (formInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("application_details", formInfo);
                    // The edit screen is chosen by type, matching the title choice made in
                    // initView.
                    if (TAEK_TYPE.equals(formInfo.getAttendance_type())) {
                        intent.setClass(RequestFormDetailActivity.this, PublicHolidayActivity.class);
                    } else {
                        intent.setClass(RequestFormDetailActivity.this, LeaveApplicationActivity.class);
                    }
                    // Started without a request code, so a submission made from here does not
                    // reach RequestFormActivity's onActivityResult through this screen.
                    startActivity(intent);
                }
            }
        });

        if (formInfo != null) {
            // For type "1", the separator line is shown and the type row is removed from the
            // layout with GONE. Other types keep the layout's default visibility for both.
            if (TAEK_TYPE.equals(formInfo.getAttendance_type())) {
                mViewLine.setVisibility(View.VISIBLE);
                mType.setVisibility(View.GONE);
                mTitle.setText(getString(R.string.leave_detail));
            } else {
                mTitle.setText(getString(R.string.request_form_detail_title));
            }
            // Each field below is set only when non-empty, so the layout's text stays otherwise.
            if (!TextUtils.isEmpty(formInfo.getCreated_date())) {
                createDate.setText(formInfo.getCreated_date());
            }
            if (!TextUtils.isEmpty(formInfo.getAttendance_subtype())) {
                formType.setText(formInfo.getAttendance_subtype());
            }
            if (!TextUtils.isEmpty(formInfo.getCurrent_handler())) {
                // Shows the leader name, when there is one, and the current handler, separated by
                // two spaces.
                person.setText((TextUtils.isEmpty(formInfo.getLeader_name()) ? "" : formInfo.getLeader_name() + "  ")
                        + formInfo.getCurrent_handler());
            }
            // The status is written into the view held in the leader field.
            if (!TextUtils.isEmpty(formInfo.getCurrent_status())) {
                leader.setText(formInfo.getCurrent_status());
            }
            if (!TextUtils.isEmpty(formInfo.getApply_reason())) {
                reason.setText(formInfo.getApply_reason());
            }
            if (!TextUtils.isEmpty(formInfo.getApprove_comment())) {
                result.setText(formInfo.getApprove_comment());
            }
            // Rows are added only when the time list is present and has at least one entry.
            if (formInfo.getTime_list() != null && formInfo.getTime_list().size() > 0) {
                addViewDate(formInfo.getTime_list());
            }
        }
    }

    private void addViewDate(List<TimeList> timeList) {
        // Dates arrive as yyyy-MM-dd and are shown as MM-dd, for example "-03-05" at the end
        // becomes "03-05". Times are shown as sent.
        DateFormat format = new SimpleDateFormat("MM-dd");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        for (int i = 0; i < timeList.size(); i++) {
            // Inflated without a parent and then added to formLayout. The rows are appended in
            // list order.
            View view = getLayoutInflater().inflate(R.layout.item_activity_request_from_detail, null);
            TextView startDate = (TextView) view.findViewById(R.id.start_date);
            TextView startTime = (TextView) view.findViewById(R.id.start_time);
            TextView endDate = (TextView) view.findViewById(R.id.end_date);
            TextView endTime = (TextView) view.findViewById(R.id.end_time);
            if (!TextUtils.isEmpty(timeList.get(i).getStart_time())) {
                startTime.setText(timeList.get(i).getStart_time());
            }

            if (!TextUtils.isEmpty(timeList.get(i).getEnd_time())) {
                endTime.setText(timeList.get(i).getEnd_time());
            }

            // One try covers both dates, so a start date that fails to parse also leaves the end
            // date unset. The row is still added below.
            try {
                if (!TextUtils.isEmpty(timeList.get(i).getStart_date())) {
                    startDate.setText(format.format(dateFormat.parse(timeList.get(i).getStart_date())));
                }
                if (!TextUtils.isEmpty(timeList.get(i).getEnd_date())) {
                    endDate.setText(format.format(dateFormat.parse(timeList.get(i).getEnd_date())));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            formLayout.addView(view);
        }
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

    /**
     * Empty; onCreate calls it, but it changes nothing.
     */
    private void initWindow() {

    }
}

/*
 * Shows a single-selection calendar whose title comes from the "titlename" extra. The arrow images
 * step the calendar a month back or forward and refresh the month label after each step. Picking a
 * date returns it to the caller in two formats, together with the same title, and finishes with
 * RESULT_OK. Tapping the title finishes without setting a result.
 */
package com.huawei.limousine_driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.view.TitleView;
import com.huawei.limousine_driver.view.calendar.CalendarView;
import com.huawei.limousine_driver.view.calendar.CalendarView.OnDateSelectedListener;
import com.huawei.limousine_driver.view.calendar.CalendarView.SelectionModeType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公休假日期选择
 *
 */
public class PublicHolidayDateActivity extends Activity implements OnClickListener {

    private CalendarView mCalendarView;
    private TextView mTitleYear;
    private ImageView mLeftSend;
    private ImageView mRightNext;

    /**
     * Kept from the launching intent so the same value can be echoed back in the result.
     */
    private String titlename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_leave_date);
        initView();
    }

    private void initView() {
        titlename = getIntent().getStringExtra("titlename");
        TitleView title = (TitleView) findViewById(R.id.geneta_title);
        title.setTVTitle(titlename);
        title.setOnClickListener(this);
        mTitleYear = (TextView) findViewById(R.id.calendar_date);
        mCalendarView = (CalendarView) findViewById(R.id.general_calendar);
        mCalendarView.setSelectionModeType(SelectionModeType.DIALOG_SINGLE);
        // The label is read from the calendar's public currentMonthDes field. It does not update
        // itself, so it must be re-read after every month change, as onClick does.
        mTitleYear.setText(mCalendarView.currentMonthDes.getLabel());

        mLeftSend = (ImageView) findViewById(R.id.left_calendar);
        mRightNext = (ImageView) findViewById(R.id.right_calendar);
        mLeftSend.setOnClickListener(this);
        mRightNext.setOnClickListener(this);

        mCalendarView.setOnDateSelectedListener(new OnDateSelectedListener() {

            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                Intent intent = new Intent();

                // Both strings come from the same Date. "sendDate" ends in "-MM-dd", so "date" is
                // always the last five characters of "sendDate".
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String sendDate = sf.format(date);

                intent.putExtra("sendDate", sendDate);
                SimpleDateFormat sf1 = new SimpleDateFormat("MM-dd");
                String shortDate = sf1.format(date);

                intent.putExtra("date", shortDate);
                intent.putExtra("titlename", titlename);
                // The result is set before finish so it reaches the caller's onActivityResult with
                // RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than these three cases are ignored.
        switch (v.getId()) {
            case R.id.left_calendar:
                mCalendarView.previousMonth();
                mTitleYear.setText(mCalendarView.currentMonthDes.getLabel());
                break;
            case R.id.right_calendar:
                mCalendarView.nextMonth();
                mTitleYear.setText(mCalendarView.currentMonthDes.getLabel());
                break;
            // Finishing here without setResult leaves the activity's default result,
            // RESULT_CANCELED, with no data, so the caller receives no date.
            case R.id.geneta_title:
                finish();
                break;
        }
    }

}

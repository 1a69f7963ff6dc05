/*
 * Alerts the driver to a newly pushed order allotment received in the "allot" extra. It shows the
 * allotment over the lock screen, wakes and vibrates the device, and speaks an announcement
 * through TTSWrapper. It then counts down on the cancel button until it closes itself. The open
 * button passes the allotment on to MainFragmentActivity; the cancel button stops the speech and
 * closes. Both buttons zero remainTime first, so the pending countdown tick stops rescheduling.
 */
package com.huawei.limousine_driver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.entity.OrderAllot;

import java.text.SimpleDateFormat;

/**
 * 推送倒计时界面
 */
@SuppressLint("SimpleDateFormat")
public class PushAllotActivity extends MyActivity {

    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

    private TextView startTimeView;
    private TextView companyView;
    private TextView routeView;
    private TextView carCodeView;
    private Button cancelBtn;
    private Button openBtn;
    /**
     * Seconds left on the countdown. countDown decrements it once per tick, and countDownQuit
     * forces it to zero to end the chain.
     */
    private int remainTime = 55;
    private OrderAllot allot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen appear over the lock screen and switch the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.bocar_push_new_allot);
        initViews();
        setData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        startTimeView = (TextView) findViewById(R.id.new_allot_start_time);
        companyView = (TextView) findViewById(R.id.new_allot_company);
        routeView = (TextView) findViewById(R.id.new_allot_route);
        carCodeView = (TextView) findViewById(R.id.new_allot_car_code);
        cancelBtn = (Button) findViewById(R.id.cancel);
        openBtn = (Button) findViewById(R.id.open);
        openBtn.setOnClickListener(openListener);
        cancelBtn.setOnClickListener(cancelListener);
    }

    private void setData() {
        // When the extra is missing, the screen finishes at once; no view is filled, nothing is
        // spoken and no countdown starts.
        allot = (OrderAllot) getIntent().getSerializableExtra("allot");
        if (allot == null) {
            MyLog.d("ComeBackNotiActivity", "allot is null");
            finish();
        } else {
            companyView.setText(allot.getApply().getCustCompany());
            startTimeView.setText(sdf.format(allot.getStartDate()));
            routeView.setText(allot.getRoute());
            carCodeView.setText(allot.getCarCode());
            MyApplication.getInstance().wakeAndVibrator();

            // The spoken date uses a pattern from string resources, separate from the "MM-dd
            // HH:mm" pattern used for the on-screen start time.
            String date = new SimpleDateFormat(
                    getString(R.string.str_broadcast_new_allot_date_format))
                    .format(allot.getStartDate());
            String company = allot.getApply().getCustCompany();
            String message = String.format(
                    getString(R.string.str_broadcast_new_allot1), date, company);
            TTSWrapper.getInstance().speak(message);

            // The first label and the start of the countdown are posted to the main looper, so
            // they run after onCreate returns, not inline.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cancelBtn.setText(String.format(cancelBtn.getResources().getString(R.string.str_allot_push_cancel), remainTime));
                    countDown();
                }
            });
        }
    }

    private void countDown() {
        // Each tick schedules the next one 1000 ms later, so the chain lives only as long as
        // remainTime stays above zero.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                remainTime--;
                // Starting from 55, the first tick shows 54. The 55th tick brings remainTime to 0
                // and finishes the screen, about 55 seconds after it opened.
                if (remainTime > 0) {
                    cancelBtn.setText(String.format(cancelBtn.getResources().getString(R.string.str_allot_push_cancel), remainTime));
                    countDown();
                } else {
                    // No new tick is posted here, so the chain ends. After countDownQuit, the next
                    // tick takes remainTime from 0 to -1 and lands here.
                    finish();
                }
            }
        }, 1000);
    }

    private OnClickListener openListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Zeroing before finish makes the already posted tick end the chain instead of
            // relabelling and rescheduling.
            countDownQuit();
            TTSWrapper.getInstance().stopSpeak();
            finish();
            Intent intent = new Intent(PushAllotActivity.this,
                    MainFragmentActivity.class);
            // The allotment travels in the static MyApplication.tempData field, not in the intent.
            // Only the "push" flag goes in the extras.
            MyApplication.tempData = allot;
            intent.putExtra("push", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    private OnClickListener cancelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TTSWrapper.getInstance().stopSpeak();
            countDownQuit();
            finish();
        }
    };

    /**
     * Setting remainTime to 0 stops the countdown at its next tick without touching the button
     * text.
     */
    private void countDownQuit() {
        remainTime = 0;
    }


}

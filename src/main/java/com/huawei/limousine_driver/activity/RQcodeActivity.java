/*
 * Shows the activity_rqcode layout and runs the base class's view setup, with no behaviour of its
 * own.
 */
package com.huawei.limousine_driver.activity;

import android.os.Bundle;

import com.huawei.limousine_driver.R;

public class RQcodeActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rqcode);
        initViews();
    }
}

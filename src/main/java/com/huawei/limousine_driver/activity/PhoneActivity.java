/*
 * Reads a phone number from the text field, rejects it with a toast when Common.isNull reports it
 * empty, stores it in preferences and hands it back to the calling screen before finishing.
 * Nothing is saved or returned until the save button passes that check.
 */
package com.huawei.limousine_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.util.Common;

public class PhoneActivity extends MyActivity {

    private EditText phone_edit;
    private ImageButton back_button;
    private Button save_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bocar_phone);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        back_button = (ImageButton) findViewById(R.id.btn_back);
        save_button = (Button) findViewById(R.id.save_button);

        back_button.setOnClickListener(this);
        // Both buttons route to this activity's onClick. The back button has no case in the switch
        // there, so any handling of it comes from super.onClick.
        save_button.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.save_button:
                String result = phone_edit.getText().toString();
                if (Common.isNull(result)) {
                    toast(getString(R.string.enter_phone_num));
                    return;
                }
                // Stored under "phoneNo", the key the driver's profile is read from.
                PreferencesWrapper.getInstance().setPreferenceStringValue("phoneNo", result);
                // The intent only carries the result back through setResult. SettingActivity is
                // never started from here.
                Intent intent = new Intent(this, SettingActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("phone", result);

                intent.putExtras(bundle);

                // The caller must match the literal result code 62, not RESULT_OK, to read the
                // "phone" extra.
                setResult(62, intent);
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Handles driver login. It checks that both fields are filled and a network is available, hashes
 * the password with MD5 and posts both as a JSON "param" to the login endpoint, with the activity
 * itself as the listener. On success the parsed driver and the login parameters go to the
 * application, the main screen starts, and the user name, hashed password and an auto-login flag
 * are saved before this screen closes. Errors are shown in the user's language when the server
 * sends both. A toggle shows or hides the password text.
 */
package com.huawei.limousine_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.Driver;
import com.huawei.limousine_driver.param.DriverLoginParam;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.parser.Result;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.MD5Util;
import com.huawei.limousine_driver.util.Util;
import com.huawei.limousine_driver.view.ClearEditText;
import com.huawei.mjet.utility.StringUtils;

import java.util.Map;

/**
 * @description 登陆界面
 */
public class LoginActivity extends MyActivity {
	private ClearEditText userNameView;
	private ClearEditText passwordView;
	private TextView tvPwdCheck;
	private Button loginBtn;

	private PreferencesWrapper mPreferencesWrapper;
    /**
     * Kept from the request so onSuccess can pass the same credentials to the application and save
     * the hashed password.
     */
    private DriverLoginParam driverLoginParam;

	/**
	 * Each tap on the toggle flips this flag, and the input type and icon are set to match it.
	 */
	private boolean pwdVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bocar_login);
		mPreferencesWrapper = PreferencesWrapper.getInstance();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		userNameView = (ClearEditText) findViewById(R.id.login_name);
		passwordView = (ClearEditText) findViewById(R.id.login_password);
		tvPwdCheck=(TextView)findViewById(R.id.pwd_check);
		tvPwdCheck.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.login_button);
		loginBtn.setOnClickListener(this);
	}

    private void login() {
        String username = userNameView.getText().toString();
        String password = passwordView.getText().toString();

        // An empty or null field stops the login with a toast, and connectivity is checked only
        // once both fields are filled.
        if (StringUtils.isEmptyOrNull(password)
				|| StringUtils.isEmptyOrNull(username)) {
            Toast.makeText(this, getResources().getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
        } else if (!Util.isConnectivityAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.str_network_unconnected), Toast.LENGTH_SHORT).show();
        } else {
            // The request and the saved preference both use this hashed value, never the typed
            // text.
            password = MD5Util.MD5(password);

            driverLoginParam = new DriverLoginParam(username, password);

            HttpUtils.getContentAsync(this, getUrl("app/driver/login.do")
					, ParamsBuilder.create().addParam("param", Common.writeValueAsString(driverLoginParam))
                    ,this);
        }
    }

	@Override
	public void onSuccess(String content) {
		Driver driver = new JsonParser<Driver>().parserEntity(content, Driver.class);

		MyApplication.getInstance().login(driverLoginParam);
		MyApplication.getInstance().setDriver(driver);

		Intent intent = new Intent(this, MainFragmentActivity.class);
		startActivity(intent);

		// Preferences are written after the main screen starts, and finish then removes the login
		// screen from the back stack.
		mPreferencesWrapper.setPreferenceStringValue("username", userNameView.getText().toString());
		mPreferencesWrapper.setPreferenceStringValue("password", driverLoginParam.getPassword());
		mPreferencesWrapper.setPreferenceBooleanValue("auto_login", true);
		finish();
	}

	@Override
	public void onError(String error) {
		try {
			// The error can be a map of "cn" and "en" texts, any other object shown through
			// toString, or absent, in which case errorInfo is shown; a null result shows nothing.
			Result result = new JsonParser<Result>().parserResult(error);
			if(result != null) {
				if(result.getError() != null) {
					if (result.getError() instanceof Map) {
						Map<String,String> errorMap = (Map<String,String>)result.getError();
						toast(Common.getLocaleString(errorMap.get("cn"), errorMap.get("en")));
					} else {
						toast(result.getError().toString());
					}
				} else {
					toast(result.getErrorInfo());
				}
			}

		} catch (Exception e) {
			// Any parse or cast failure falls back to the generic failure message.
			e.printStackTrace();
			toast(R.string.str_opt_failed);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == loginBtn) {
			login();
		}else if(v == tvPwdCheck){
			pwdVisible=!pwdVisible;
			if(pwdVisible){
				passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				tvPwdCheck.setBackgroundResource(R.drawable.pwd_pro_bg);
			}else{
				passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				tvPwdCheck.setBackgroundResource(R.drawable.pwd_cip_bg);
			}
			// The cursor is put back at the end of the text after the input type changes.
			passwordView.setSelection(passwordView.getText().toString().length());
		}
	}

}

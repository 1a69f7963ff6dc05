/*
 * Hosts the driver's main screen as four fragments declared in the layout, for current orders,
 * leave, settings and history, and shows one at a time by hiding the others. An IndicatorView
 * picks the tab, and on the orders tab a radio group in the TitleView switches between the current
 * and history lists. selectFragment records which list is visible, so a search typed in the title
 * bar goes to that fragment. onCreate stops after the login check when no driver is logged in.
 * Otherwise it joins MyApplication.activityList, requests the base configuration, saves the reply
 * to preferences and announces it by broadcast, and registers a receiver that restarts the
 * activity; it also checks for the speech service, an upgrade and push binding.
 */
package com.huawei.limousine_driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.ParamsBuilder;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.fragment.CurrentOrderFragment;
import com.huawei.limousine_driver.fragment.HistoryOrderFragment;
import com.huawei.limousine_driver.fragment.HistoryOrderNewFragment;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.push.PushBindThread;
import com.huawei.limousine_driver.push.Utils;
import com.huawei.limousine_driver.upgrade.MPUpgradeManager;
import com.huawei.limousine_driver.upgrade.UpgradeCallback;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.IRequestListener;
import com.huawei.limousine_driver.view.IndicatorView;
import com.huawei.limousine_driver.view.TitleView;
import com.huawei.mjet.widget.dialog.IDialogContext;
import com.huawei.mjet.widget.dialog.MPDialogFactory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 主activity，首页显示当前订单，即订单列表
 *
 */
public class MainFragmentActivity extends FragmentActivity implements
		IndicatorView.OnIndicateListener,IDialogContext,IRequestListener{
	protected static MPDialogFactory dialogFactory = null;
	public TitleView titleview;
	private IndicatorView mIndicator;
	/**
	 * Indexed by the numbers that selectFragment and onIndicate use: 0 current orders, 1 leave, 2
	 * settings, 3 history. onIndicate passes the indicator position straight in, so this order
	 * must match the tabs.
	 */
	private int[] fragmentIds = { R.id.fragmentCurrentOrder,
			R.id.fragmentLeave, R.id.fragmentSetting,
			R.id.fragmentHistoryOrder };
	private InputMethodManager mInputManager;
	/**
	 * Time of the last back press; it starts at 0, so the first press always shows the exit hint.
	 */
	private long mExitTime;
	private CurrentOrderFragment currentOrderFragment;
	private HistoryOrderNewFragment historyOrderFragment;
	/**
	 * Decides which fragment receives searchKey; only selectFragment sets it.
	 */
	private boolean isCurrentOrder = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nobody logged in: only hand over to the login screen.
		direct2Login();
		// direct2Login finishes a screen with no logged-in driver. Returning here means such an
		// instance inflates no views, sends no request and registers nothing, which is the case
		// onDestroy tells apart.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.driver_fragment_main);
		mInputManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		getListBase();
		MyApplication.activityList.add(this);
		checkTTS();
		initView();
		initData();
		checkUpdate();
		bindPush();
		initListener();
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.bocar_driver.update_ui");
        // Registered on the application context rather than the activity, and released in
        // onDestroy.
        MyApplication.getInstance().registerReceiver(updateUIReceiver, filter);
        
        // When started with the "push" extra, the detail screen opens at once for the allot held
        // in MyApplication.tempData; the fragments below are still set up behind it.
        boolean is_push = getIntent().getBooleanExtra("push", false);
        if(is_push){
        	OrderAllot orderAllot = (OrderAllot) MyApplication.tempData;
            Intent intent = new Intent(MainFragmentActivity.this,
                    AllotDetailActivity1.class);
            intent.putExtra("allot", orderAllot);
            startActivity(intent);
        }
        
        // Handled as a tab click, so the title bar is also set up and the radio group picks the
        // list.
        selectFragment(0, true);
	};

	@Override
	public void onDestroy() {
		// Only an instance that went past the login check was listed and registered its receiver.
		if (MyApplication.activityList.remove(this)) {
			MyApplication.getInstance().unregisterReceiver(updateUIReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Action of the broadcast sent after the base configuration is saved.
	 */
	private final String ACTION_TITLE = "android.draw.title";
	
	/**
	 * On the update-UI broadcast this instance finishes and starts a fresh one, so the whole
	 * screen is rebuilt through onCreate.
	 */
	private BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainFragmentActivity.this.finish();
			Intent intent1 = new Intent(MainFragmentActivity.this,
					MainFragmentActivity.class);
			startActivity(intent1);
		}
	};

	private void initView() {
		mIndicator = ((IndicatorView) findViewById(R.id.indicator));
		titleview = (TitleView) findViewById(R.id.title);
	}

	private void initData() {

	}

	private void initListener() {
		mIndicator.setOnIndicateListener(this);
		titleview.mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio switches call selectFragment with isTabClick false, which only swaps the
				// fragments and records the visible list.
				if(checkedId == R.id.current_order_btn){
					selectFragment(0, false);
				}else if(checkedId == R.id.history_order_btn){
					selectFragment(3, false);
				}
			}
		});
		titleview.mSearchEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// One Enter press runs one search on whichever list is showing, and returning true
				// consumes it.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
						if(isCurrentOrder){
							currentOrderFragment.searchKey(titleview.mSearchEdit.getText().toString());
						}else{
							historyOrderFragment.searchKey(titleview.mSearchEdit.getText().toString());
						}
					mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		titleview.mSearchImg.setOnClickListener(new View.OnClickListener() {
			// The search icon swaps the title, radio group and icon for the search field and back
			// button.
			public void onClick(View v) {
				titleview.mTVTitle.setVisibility(View.GONE);
				titleview.mRadioGroup.setVisibility(View.GONE);
				titleview.mSearchImg.setVisibility(View.GONE);
				titleview.mSearchLayout.setVisibility(View.VISIBLE);
				titleview.setBackBtnVisibility(View.VISIBLE);
			}
		});

		titleview.setBackOnClickListener(new View.OnClickListener() {
			// Back from search restores the title bar, clears the field and calls searchKey with
			// the now empty text on the visible list.
			public void onClick(View v) {
				titleview.mSearchLayout.setVisibility(View.GONE);
				titleview.setBackBtnVisibility(View.GONE);
				titleview.mSearchImg.setVisibility(View.VISIBLE);
				titleview.mSearchEdit.setText("");
				titleview.mRadioGroup.setVisibility(View.VISIBLE);
				if(isCurrentOrder){
					currentOrderFragment.searchKey(titleview.mSearchEdit.getText().toString());
				}else{
					historyOrderFragment.searchKey(titleview.mSearchEdit.getText().toString());
				}
				mInputManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
			}
		});
	}
	
	/**
	 * 加载fragment
	 * @param id
	 */
	public void selectFragment(int id,boolean isTabClick) {
		FragmentManager fmMgr = getSupportFragmentManager();
		FragmentTransaction fmTsc = fmMgr.beginTransaction();
		Fragment fmt = null;
		// Hides every slot except id and shows that one in a single transaction, while fmt keeps
		// the shown fragment for the steps below.
		for (int i = 0; i < fragmentIds.length; i++) {
			Fragment fm = fmMgr.findFragmentById(fragmentIds[i]);
			if (i != id) {
				fmTsc.hide(fm);
			} else {
				fmt = fm;
				fmTsc.show(fm);
			}
		}
		fmTsc.commit();
		// On a tab click the indicator and title bar follow the tab. For id 0 the radio group
		// picks the list: with history checked, the first pass shows slot 0, then the nested
		// selectFragment(3, false) shows slot 3 and records historyOrderFragment with
		// isCurrentOrder false.
		if(isTabClick){
			mIndicator.setIndicator(id);
			if (id == 0) {	// 我的订单
				
				titleview.setTVTitle(R.string.my_orders);
				titleview.setVisibility(View.VISIBLE);
				titleview.mRadioGroup.setVisibility(View.VISIBLE);
				if(titleview.mRadioGroup.getCheckedRadioButtonId() == R.id.current_order_btn){
					isCurrentOrder = true;
					if (fmt instanceof CurrentOrderFragment) {	//当前订单
						currentOrderFragment = (CurrentOrderFragment) fmt;
					}
					selectFragment(0, false);
				}else if(titleview.mRadioGroup.getCheckedRadioButtonId() == R.id.history_order_btn){
					isCurrentOrder = false;
					if (fmt instanceof HistoryOrderFragment) {	//历史订单
						historyOrderFragment = (HistoryOrderNewFragment) fmt;
					}
					selectFragment(3, false);
				}
				
				titleview.mSearchImg.setVisibility(View.VISIBLE);
				titleview.mTVTitle.setVisibility(View.GONE);
				
			} else if (id == 1) {
				
				titleview.setVisibility(View.VISIBLE);
				titleview.setTVTitle(R.string.general_holidys);
				titleview.mRadioGroup.setVisibility(View.GONE);
				titleview.mSearchImg.setVisibility(View.GONE);
				titleview.mTVTitle.setVisibility(View.VISIBLE);
				titleview.mSearchLayout.setVisibility(View.GONE);
				titleview.setBackBtnVisibility(View.GONE);
				titleview.mSearchEdit.setText("");
				
			} else {
				
				titleview.setVisibility(View.GONE);
				titleview.mRadioGroup.setVisibility(View.GONE);
				titleview.mSearchImg.setVisibility(View.GONE);
				titleview.mTVTitle.setVisibility(View.VISIBLE);
				
			}
		}else if(fmt instanceof CurrentOrderFragment){
			isCurrentOrder = true;
			currentOrderFragment = (CurrentOrderFragment) fmt;
		}else {
			isCurrentOrder = false;
			historyOrderFragment = (HistoryOrderNewFragment) fmt;
		}
	}

	public void onIndicate(View v, int which) {
		selectFragment(which,true);
	}
	
	private void direct2Login(){
		if (!MyApplication.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public MPDialogFactory getDialogFactory() {
		if (dialogFactory == null) {
			dialogFactory = new MPDialogFactory();
		}
		return dialogFactory;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first back press at time t shows the hint. A second press before t + 2000
			// ms calls finishActivitys, while a later one shows the hint again and restarts the
			// timer. Back is consumed either way.
			if ((System.currentTimeMillis() - this.mExitTime > 2000L)) {
				Toast.makeText(this, R.string.str_again_exit, Toast.LENGTH_SHORT).show();
				this.mExitTime = System.currentTimeMillis();
			} else {
				MyApplication.getInstance().finishActivitys();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * 检查tts
	 */
    private void checkTTS(){
        if(!TTSWrapper.getInstance().checkSpeechServiceInstall()){	//检查语音是否安装
            new MyAlertDialog(this, R.string.str_tts_uninstall, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        TTSWrapper.getInstance().processInstall();
                    }
                }
            }).show();
        }
    }
    
    private UpgradeCallback upgradeCallback = new UpgradeCallback() {

		@Override
		public void checkfinished() {
		}
		
	};
    
	/**
	 * 检查升级
	 */
	private void checkUpdate() {
		MPUpgradeManager myUpgrade = MPUpgradeManager.getInstance();
		myUpgrade.checkUpgrade(this, upgradeCallback);
	}
	
	/**
	 * Marks push as not bound through Utils.setBind, then starts the push service with the
	 * "api_key" metadata value, then runs PushBindThread.
	 */
	private void bindPush() {
		Utils.setBind(this, false);
		PushManager.startWork(MyApplication.getInstance(),
				0,
				Utils.getMetaValue(this, "api_key"));
		new PushBindThread().start();
	}
	
    /**
     * 获取基础配置信息
	 */
	private void getListBase() {
		// Sends the driver id as JSON in "param" to listBaseConfigInfo.do without blocking. This
		// activity is the listener, so the reply arrives in onSuccess.
		OrderAllotParam orderAllotParam = new OrderAllotParam();
		orderAllotParam.setDriverId(MyApplication.getInstance().getDriver().getId());
		ArrayList<NameValuePair> param = ParamsBuilder.create().addParam("param", Common.writeValueAsString(orderAllotParam));
		HttpUtils.getContentAsync(this, MyApplication.getInstance().getUrl("app/driver/listBaseConfigInfo.do"), param, this);
		Log.i("MainFragmentActivity------->", "getListBase");
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onSuccess(String content) {
		Log.i("MainFragmentActivity------->", content);
		// The raw response text is stored under "base_config_info" before ACTION_TITLE is
		// broadcast, so any receiver of that broadcast finds the new value already saved.
		PreferencesWrapper.getInstance().setPreferenceStringValue("base_config_info", content);
		Intent intent = new Intent(ACTION_TITLE);
		sendBroadcast(intent);
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onException(Exception e) {
	}
	
}

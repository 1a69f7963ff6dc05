/*
 * Shows the driver's list of order allotments, loaded from app/driver/allot_list.do through the
 * inherited list handling and kept in step with AllotDataWrapper. onCreate sends a driver who is
 * not logged in to LoginActivity, sets up the list with its adapter and cache name, and starts the
 * first load. It also registers a connectivity receiver and a data listener, and onDestroy
 * releases both. Each successful load calls AllotDataWrapper.updateAllots, and single-allot
 * changes that arrive through onAllotChange patch the adapter in place. The screen also checks for
 * the speech service, checks for an upgrade once per process and binds push.
 */
package com.huawei.limousine_driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.huawei.limousine_driver.AllotDataWrapper;
import com.huawei.limousine_driver.Constant;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.MyLog;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.TTSWrapper;
import com.huawei.limousine_driver.adapter.AllotAdapter;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.push.PushBindThread;
import com.huawei.limousine_driver.push.Utils;
import com.huawei.limousine_driver.upgrade.MPUpgradeManager;
import com.huawei.limousine_driver.upgrade.UpgradeCallback;
import com.huawei.limousine_driver.util.Common;
import com.huawei.mjet.widget.dialog.IDialogContext;
import com.huawei.mjet.widget.dialog.MPDialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MainActivity extends MyListActivity<OrderAllot> implements
		IDialogContext,AllotDataWrapper.AllotDataListener{
	/**
	 * Static, so all instances share it; getDialogFactory creates it lazily on the first call.
	 */
	protected static MPDialogFactory dialogFactory = null;
	
	private RelativeLayout netStateLayout;
	
	private LinearLayout order_empty_view;
	
	private Button settingBtn;
	private NetworkStateReceiver networkStateReceiver;
	
	/**
	 * Set when the object is built, so the onResume that directly follows onCreate sees a gap
	 * under INTERVAL_TIME and does not repeat the load that onCreate just started.
	 */
	private long lastTimeEnter = System.currentTimeMillis();
	private final static long INTERVAL_TIME = 2000;
	
	//检查升级
	private UpgradeCallback upgradeCallback = new UpgradeCallback() {

		@Override
		public void checkfinished() {
		}
		
	};
	
	/**
	 * Static, so it stays false for the rest of the process once set, and only the first instance
	 * created runs checkUpdate.
	 */
	private static boolean fisrtRunFlag = true;	//第一次运行本程序标识
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bocar_allot);
		initViews();
		direct2Login();
		initListView(new AllotAdapter(this), OrderAllot[].class, Constant.getAllotsCacheName());
		OrderAllot allot = new OrderAllot();
		allot.setDriverId(MyApplication.getInstance().getDriver().getId());

        load();	//加载
        netState();
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);
        checkTTS();	//检查tts
        if(fisrtRunFlag){
        	fisrtRunFlag = false;
        	checkUpdate(); // 检查更新
        }
    	bindPush();
        AllotDataWrapper.getInstance().addListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: returning 5000 ms after the last entry reloads, while returning after 1500 ms
		// does not; lastTimeEnter is updated either way, so the gap is always measured from the
		// latest resume.
		if(System.currentTimeMillis() - lastTimeEnter > INTERVAL_TIME){
			onRefresh();//加载数据
		}
		lastTimeEnter = System.currentTimeMillis();
	}
	
	/*
	 * 未登录，就到登录界面
	 */
	private void direct2Login(){
		if (!MyApplication.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		netStateLayout = (RelativeLayout) findViewById(R.id.netstate);
		order_empty_view=(LinearLayout)findViewById(R.id.empty_li);
		settingBtn=(Button)findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(this);
		netStateLayout.setOnClickListener(this);
	}

	/**
	 * Wraps the driver id in an OrderAllotParam and serialises it with Common.writeValueAsString
	 * into the single "param" value. It then clears the inherited mParams and queries
	 * allot_list.do, and the response comes back through onSuccess.
	 */
	private void load() {
        OrderAllotParam orderAllotParam = new OrderAllotParam();
        orderAllotParam.setDriverId(MyApplication.getInstance().getDriver().getId());
        
        ArrayList<NameValuePair> param = MyActivity.ParamsBuilder.create()
                .addParam("param", Common.writeValueAsString(orderAllotParam));
        
        mParams.clear();
        query(getUrl("app/driver/allot_list.do"), param);
	}
	
	/*
	 * 检查tts
	 */
    private void checkTTS(){
        // Offers to install the speech service when it is missing; only the positive button starts
        // the install.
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
    
    /*
     * 检查升级
     */
    private void checkUpdate() {
    	MPUpgradeManager myUpgrade = MPUpgradeManager.getInstance();
    	myUpgrade.checkUpgrade(this, upgradeCallback);
	}
    
	/** 
	 * Called when a view has been clicked.
	 * @param view view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		// super sees every click first. The settings button then opens SettingActivity and the
		// network banner opens the system settings screen.
		super.onClick(view);
		if (view==settingBtn) {
			Intent intent=new Intent(this,SettingActivity.class);
			startActivity(intent);
		}else if (view==netStateLayout) {
			Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
	}

	@Override
    public void onRefresh() {
		// Sets the inherited reload flag and then sends the same request as the first load.
		reload = true;
        load();
    }
	
	/**
	 * success
	 * @param content
	 */
	@Override
	public void onSuccess(String content) {
		// super handles the response before the wrapper is told to update, and the log line reads
		// mData afterwards.
		super.onSuccess(content);
		MyLog.i("test", mData.toString());
		AllotDataWrapper.getInstance().updateAllots();
	}
	
    /** itemClick */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while mData is empty. The chosen item goes to AllotDetailActivity1
        // through the static MyApplication.tempData, and the list position is one ahead of the
        // adapter index, so the row at position 1 reads item 0.
        if(mData.size()>0){
            Intent intent = new Intent(this, AllotDetailActivity1.class);
            MyApplication.tempData = mAdapter.getItem(position - 1);
            startActivity(intent);
        }
    }
    
    /**on restart */
    @Override
    protected void onRestart() {
        super.onRestart();
        // On coming back from the stopped state it calls the inherited showData and repeats the
        // speech check, so an install started from the dialog is checked again.
        showData();
        checkTTS();
    }
    
    /**
     * destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver and addListener calls in onCreate. Each instance
        // unregisters the receiver it registered and stops listening to the order data.
        unregisterReceiver(networkStateReceiver);
        AllotDataWrapper.getInstance().removeListener(this);
    }
    
    /**
     * get netstate
     */
    private void netState() {
        // The banner is visible only while Common.isNetworkConnected reports no connection. This
        // runs once in onCreate and again on each connectivity broadcast.
        if(Common.isNetworkConnected(this)){
            netStateLayout.setVisibility(View.GONE);
        }else{
            netStateLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * netstate receiver
     *
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            netState();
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
		// Back moves the whole task to the background instead of finishing, so this instance and
		// its list stay alive; all other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDataChange() {
	    // The empty view shows exactly when mData holds no items.
	    if(mData.size()==0){
	        order_empty_view.setVisibility(View.VISIBLE);
	    }else{
	        order_empty_view.setVisibility(View.GONE);
	    }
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

	@Override
	public void onAllotChange(OrderAllot allot) {
		// Patches the one changed allot in the adapter and redraws without sending a new request.
		mAdapter.update(allot);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListChange(List<OrderAllot> allots) {
		
	}
}

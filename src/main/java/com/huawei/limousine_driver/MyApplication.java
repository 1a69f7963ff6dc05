/*
 * Application subclass that the rest of the app reaches through the static instance set in
 * onCreate. It starts the background service and keeps a shared list of open activities for bulk
 * finishing and exit. It builds server URLs from a host that system properties can override. It
 * persists login credentials, login state and driver details through PreferencesWrapper. login and
 * logout switch the service, duty reminders, push binding and cached allots on and off together,
 * while wakeAndVibrator and the location accessors serve notification and positioning code.
 */
package com.huawei.limousine_driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.huawei.limousine_driver.entity.Driver;
import com.huawei.limousine_driver.param.DriverLoginParam;
import com.huawei.limousine_driver.push.Utils;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.DESUtil;
import com.huawei.limousine_driver.util.FileDownloader;
import com.huawei.mjet.app.MPApplication;
import com.huawei.mjet.system.AppConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;

public class MyApplication extends MPApplication
{
    private static final String TAG = "MyApplication";

    public static final String GOOGLE_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/textsearch/json?key=YOUR_API_KEY&sensor=false&";

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;

    /**
     * Shared, unsynchronized registry that getActivity, getActivitys, finishActivitys and exit
     * iterate; finishing an activity here leaves its entry in the list.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    public static Object tempData;

    public static final boolean DEBUG = true;

    private static String meetUrl = "http://portal.example/m/Service/MEAPRESTServlet?meapLoginCheck=false&service=pvcar_pro&";

    // 升级地址
    private static String checkUpgrageUrl = "http://portal.example/m/uniportal/service/MEAPRESTServlet?service=mstore&VersionServlet&meapLoginCheck=false";

    public CookieStore cookieStore;

    public static boolean isLogin;

    private Intent serviceIntent;

    public static MyApplication getInstance()
    {
        return instance;
    }
    
    public Location curLocation;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "run onConfigurationChanged...");
        // Keep text size independent of the system font scale.
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        metrics.scaledDensity = metrics.scaledDensity / newConfig.fontScale;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory()
    {
        Log.i(TAG, "run onLowMemory....");
        super.onLowMemory();
    }

    @Override
    public void onTerminate()
    {
        Log.i(TAG, "run onTerminate...");
        super.onTerminate();
        // Stops duty reminders after the superclass teardown, the same step that exit and logout
        // take.
        DutyHintWrapper.getInstance().offWork();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before any other setup so that code run by the following calls can already use
        // getInstance.
        instance = this;
        // 初始化Frontia
        FrontiaApplication.initFrontiaApplication(this);
        MyCrashHandler.getInstance().init(this);
        FileDownloader.initImgDir();

        AppConfiguration.setEncryptAllRequest(false);
        // Kept in a field because login and logout start and stop the service with this same
        // intent; setPackage restricts it to this app.
        serviceIntent = new Intent("com.huawei.limousine_driver.service").setPackage(getPackageName());
        startService(serviceIntent);

        // 调节字体大小
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Here scaledDensity already includes the font scale, so dividing it out leaves the plain
        // density: with density 2.0 and fontScale 1.3, scaledDensity is 2.6, and 2.6 / 1.3 = 2.0,
        // making sp sizes equal to dp sizes.
        metrics.scaledDensity = metrics.scaledDensity / getResources().getConfiguration().fontScale;
    }

    public String getUrl(String path)
    {
        // Plain concatenation with no separator: the default host ends in "&", so a path such as
        // "app/driver/allot_detail.do" lands directly after it.
        return getHost() + path;
    }

    @Override
    public void exit()
    {
        // Builds a fresh intent with the same action and package as serviceIntent, so it stops the
        // same service.
        stopService(new Intent("com.huawei.limousine_driver.service").setPackage(getPackageName()));

        DutyHintWrapper.getInstance().offWork();
        
        for (Activity activity : activityList)
        {
            activity.finish();
        }
        // On versions after ECLAIR_MR1 the user is sent to the home screen and the process then
        // ends; on older versions ActivityManager is asked to restart the package instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            // Ends the VM right after the home intent is sent, so nothing the caller does after
            // exit() runs.
            System.exit(0);
        }
        else
        {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }

    public Activity getActivity(Class clas)
    {
        Activity activity = null;
        for (Activity at : activityList)
        {
            // Compares class names, not instances, so a subclass of clas does not match; the first
            // match in list order is returned, and null if there is none.
            if (at.getClass().getName().equals(clas.getName()))
            {
                return at;
            }
        }
        return activity;
    }

    public List<Activity> getActivitys(Class clas)
    {
        // Returns a new list, so the caller can iterate it while activities finish without
        // touching activityList.
        List<Activity> list = new ArrayList<Activity>();
        for (Activity at : activityList)
        {
            if (at.getClass().getName().equals(clas.getName()))
            {
                list.add(at);
            }
        }
        return list;
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivitys(Class clas)
    {
        List<Activity> lst = getActivitys(clas);
        for (Activity activity : lst)
        {
            activity.finish();
        }
    }
    
    /**
     * Finishes every registered activity but leaves activityList as it is.
     */
    public void finishActivitys()
    {
        for (Activity at : activityList)
        {
            at.finish();
        }
    }

    // The system properties limousine.host and limousine.upgradeUrl point the app at another server.
    public String getHost()
    {
        return System.getProperty("limousine.host", meetUrl);
    }
    
    public String getUpgradeUrl()
    {
        // Uses the same override scheme as getHost, through the limousine.upgradeUrl property.
        return System.getProperty("limousine.upgradeUrl", checkUpgrageUrl);
    }

    public String getPhotoUrl(String photo)
    {
        String url = null;
        try
        {
            // The photo path is encrypted with DESUtil and then URL-encoded as UTF-8, so the
            // cipher text can travel as the photoPath query value after the host.
            url = getHost() + "showPic" + "?photoPath=" + URLEncoder.encode(new DESUtil("KEY_HERE").encryptStr(photo), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Stays null only when UTF-8 encoding throws, and every JVM must support UTF-8, so a URL
        // is returned in practice.
        return url;
    }
    
    public void setLoginParam(DriverLoginParam param)
    {
        // Username and password go under fixed keys that getLoginParam reads back.
        PreferencesWrapper.getInstance().setPreferenceStringValue("login_username", param.getUserName());
        PreferencesWrapper.getInstance().setPreferenceStringValue("login_password", param.getPassword());
    }
    
    public DriverLoginParam getLoginParam()
    {
        String username = PreferencesWrapper.getInstance().getPreferenceStringValue("login_username");
        String password = PreferencesWrapper.getInstance().getPreferenceStringValue("login_password");
        return new DriverLoginParam(username, password);
    }
    
	public void setDriver(Driver driver)
    {
        // Each field goes under its own preference key, and getDriver reads the same keys, so a
        // key renamed here must be renamed there too; for example, the licence plate is stored as
        // "carCode".
        PreferencesWrapper.getInstance().setPreferenceIntegerValue("id", driver.getId()); //司机ID
        PreferencesWrapper.getInstance().setPreferenceStringValue("driverName", driver.getDriverName());
        PreferencesWrapper.getInstance().setPreferenceStringValue("username", driver.getUserName());

        //手机号码
        PreferencesWrapper.getInstance().setPreferenceStringValue("phoneNo", driver.getPhoneNo());

        //工作类型
        PreferencesWrapper.getInstance().setPreferenceStringValue("worker_type", driver.getWorker_type());
        //车牌号
        PreferencesWrapper.getInstance().setPreferenceStringValue("carCode", driver.getLicence_plate_num());
        //燃油卡号
        PreferencesWrapper.getInstance().setPreferenceStringValue("carFuelNumber", driver.getFuel_card_num());
        
        PreferencesWrapper.getInstance().setPreferenceIntegerValue("office_id", driver.getOfficeId());
    }
    
    public Driver getDriver() {
        // Rebuilds a fresh Driver from the keys that setDriver writes; it always returns an
        // object, even if setDriver never ran, filled with whatever the preferences give for
        // absent keys.
        Integer id = PreferencesWrapper.getInstance().getPreferenceIntegerValue("id");
        String driverName = PreferencesWrapper.getInstance().getPreferenceStringValue("driverName");
        String userName = PreferencesWrapper.getInstance().getPreferenceStringValue("username");
        String phoneNo = PreferencesWrapper.getInstance().getPreferenceStringValue("phoneNo");

        String workType = PreferencesWrapper.getInstance().getPreferenceStringValue("worker_type");
        String carCode = PreferencesWrapper.getInstance().getPreferenceStringValue("carCode");
        String carFuelNumber = PreferencesWrapper.getInstance().getPreferenceStringValue("carFuelNumber");
        Integer office = PreferencesWrapper.getInstance().getPreferenceIntegerValue("office_id");

        Driver driver = new Driver();
        driver.setId(id);
        driver.setUserName(userName);
        driver.setDriverName(driverName);
        driver.setWorker_type(workType);
        driver.setLicence_plate_num(carCode);
        driver.setFuel_card_num(carFuelNumber);
        driver.setPhoneNo(phoneNo);
        driver.setOfficeId(office);
        
        return driver;
    }
	
	public boolean isLogin()
    {
        // Reads the persisted flag that login and logout write; it is false when it was never set.
        return PreferencesWrapper.getInstance().getPreferenceBooleanValue("logined", false);
    }
	
	   public void login(DriverLoginParam param)
	    {
	        PreferencesWrapper.getInstance().setPreferenceBooleanValue("logined", true);
	        setLoginParam(param);
	        // Starts again what logout stops: the service and the duty reminders.
	        startService(serviceIntent);
	        DutyHintWrapper.getInstance().onWork();
	    }
	    
	    public void logout()
	    {
	        // The flag drops first, so isLogin turns false before teardown. Then duty reminders,
	        // the service and push work stop and the bind flag is cleared. Finally allot
	        // notifications are removed and the current-allots cache is reset.
	        PreferencesWrapper.getInstance().setPreferenceBooleanValue("logined", false);
	        DutyHintWrapper.getInstance().offWork();
	        // 停掉service
	        stopService(serviceIntent);
	        // 停止推送
	        PushManager.stopWork(this);
	        Utils.setBind(this, false);

	        AllotNotificationWrapper.getInstance().removeAllNotiAllot();
	        // Writes an empty list serialized by Common.writeValueAsString rather than deleting
	        // the key, so readers of the cache find an empty list.
	        PreferencesWrapper.getInstance().setPreferenceStringValue(Constant.getCurrentAllotsCacheName(),
	            Common.writeValueAsString(new ArrayList<Object>()));
	    }
    
    public void wakeAndVibrator()
    {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and
        // ON_AFTER_RELEASE keeps it on briefly after release.
        int wake_mode = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
            | PowerManager.ON_AFTER_RELEASE;
        final WakeLock wl = pm.newWakeLock(wake_mode, "Gank");
        // The timeout releases the lock by itself after 5 seconds, the same delay as the runnable
        // posted below.
        wl.acquire(5000);

        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A random tag gives each call its own keyguard lock, which the runnable below re-enables.
        final KeyguardLock kl = km.newKeyguardLock(String.valueOf(Math.random() * 1000));
        kl.disableKeyguard();

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(3000);

        // Posting to the main looper lets this method be called from any thread; the runnable runs
        // 5 seconds later.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                // The lock screen comes back with the wake lock's release.
                kl.reenableKeyguard();
                try
                {
                    // By now the 5-second timeout of acquire may already have released the lock,
                    // and a second release throws, hence the catch.
                    wl.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    public static final int ntID = 1;

	public Location getCurLocation() {
		return curLocation;
	}
	
	public Location getCurLocationNotNull() {
		Location location = null;
		// When no fix has arrived yet, a "network" location at latitude 0, longitude 0 is returned
		// instead; callers that must tell it apart from a real fix should use getCurLocation.
		if(curLocation == null){
			location = new Location("network");
			location.setProvider("network");
			location.setLongitude(0.000000);
			location.setLatitude(0.000000);
			
		}else{
			location = curLocation;
		}
		return location;
	}
	

	/**
	 * curLocation is also a public field, so callers can set it directly as well.
	 */
	public void setCurLocation(Location curLocation) {
		this.curLocation = curLocation;
	}

    
}

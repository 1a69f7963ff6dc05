/*
 * Holds shared constants: preference keys, order, duty and driver status codes, alarm intervals
 * and default duty times, plus methods that build cache names. Each cache-name method appends the
 * current driver's user name to a fixed prefix, so cached data is kept apart per user, and the
 * driver must be available from MyApplication whenever these methods are called.
 */
package com.huawei.limousine_driver;

/**
 * 系统常量类
 */

public class Constant {
    public static final String AUTO_LOGIN = "auto_login";
    public static final String LOCAL = "local";
    public static final String TTS = "tts";
    public static final String BASE_CONFIG_INFO = "base_config_info";
    public static final String LOCAL_ZH = "zh";
    public static final String LOCAL_EN = "en";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOCAL_COUNTRY_CHINA = "CN";
    public static final String LOCAL_LANGUAGE_CHINA = "ZH";
    public static final String COUNTRY_CHINA_CN = "中国";
    public static final String COUNTRY_CHINA_EN = "china";
    public static final String WORK_NO = "work_no";
    public static final String ALLOT_MOMETER = "allot_mometer";
    public static final String ALLOT_CUR_ID = "allot_cur_id";

    /**
     * Shares the value "username" with USERNAME, so either key reads the same preference entry.
     */
    public static final String USER_NAME = "username";
    public static final String WORKER_TYPE = "worker_type";
    public static final String PHOTO = "photo";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String interval = "50";
    public static final String CAR_CODE= "carCode";
    public static final String CAR_FUEL_NUMBER = "carFuelNumber";

    /**
     * 上班还是下班状态
     */
    public static final String DUTY_STATE = "study_state";
    /**
     * On duty is stored as false and off duty as true, so a stored true means off duty.
     */
    public static final boolean DUTY_STATE_ONDUTY = false;
    public static final boolean DUTY_STATE_OFFDUTY = true;

    /**
     * 手机推送定位消息间隔
     */
    public static final String LOCATION_INTERVAL = "location_interval";
    /**
     * Both intervals are in milliseconds: 5 × 1000 = 5000 here and 30 × 1000 = 30000 below.
     */
    public static final int LOCATION_INTERVAL_ALLOT = 1000 * 5;//5秒
    public static final int LOCATION_INTERVAL_NORMAL = 1000 * 30;//30秒

    /**
     * DES key
     */
    public static final String DES_KEY = "CHANGEME";

    public static final String ORDER_TYPE_BOOK = "0";
    public static final String ORDER_TYPE_JIEJI = "1";            //接客
    public static final String ORDER_TYPE_SONGJI = "2";

    /**
     * 服务器派单状态
     */
    public static final String ORDER_STATUS_NEW = "N";
    public static final String ORDER_STATUS_ALLOTED = "A";
    public static final String ORDER_STATUS_CANCEL = "C";
    /**
     * Same code "A" as ORDER_STATUS_ALLOTED, so a status check against either matches the same
     * value.
     */
    public static final String ORDER_STATUS_ACCEPTED = "A";
    public static final String ORDER_STATUS_BACK = "B";
    public static final String ORDER_STATUS_START = "S";
    public static final String ORDER_STATUS_TERMINATION = "T";
    public static final String ORDER_STATUS_FINISH = "F";
    public static final String ORDER_STATUS_EVAL = "E";

    /**
     * 订单上含有的上班下班状态
     */
    public static final String DUTY_TYPE = "duty_type";
    /**
     * DutyHintWrapper puts these values under the DUTY_TYPE extra to say which alarm fired.
     */
    public static final String DUTY_TYPE_OFFDUTY = "F";
    public static final String DUTY_TYPE_ONDUTY = "O";

    /**
     * 司机手机上传给服务器的司机状态
     */
    public static final String DRIVER_STATUS_COMING = "I";
    public static final String DRIVER_STATUS_COME_BACK = "B";      //返回状态
    public static final String DRIVER_STATUS_LEAVE = "L";

    /**
     * 上班下班时间
     */
    public static final String DUTY_ONDUTY_TIME = "duty_onduty_time";
    /**
     * Default duty times in "HH:mm" form; DutyHintWrapper splits them on ":" and parses each part
     * as an integer, so stored values must keep that shape.
     */
    public static final String DUTY_ONDUTY_TIME_DEFAULT = "08:00";
    public static final String DUTY_OFFDUTY_TIME = "duty_offduty_time";
    public static final String DUTY_OFFDUTY_TIME_DEFAULT = "18:00";

    /**
     * 当前用户的评价报告的缓存名字
     */
    public static String getEvalReportCacheName(){
        // Like every cache name below, this is a fixed prefix plus the driver's user name, so
        // different prefixes give separate caches for the same user.
        return "evalreport_" + MyApplication.getInstance().getDriver().getUserName();
    }

    /**
     * 当前用户所有订单的缓存名字
     */
    public static String getAllotsCacheName(){
        return "ALLOT_" + MyApplication.getInstance().getDriver().getUserName();
    }

    public static String getCurrentAllotsCacheName() {
        // AllotDataWrapper reads and updates current orders under this name.
        return "CURRENT_ALLOT_" + MyApplication.getInstance().getDriver().getUserName();
    }

    public static String getHistoryAllotsCacheName() {
        // updateAllot writes each changed order here as well as into the current-orders cache.
        return "HISTORY_ALLOT_" + MyApplication.getInstance().getDriver().getUserName();
    }

    public static String getFuelTaxCacheName(){
        return "FUEL_TAX_" + MyApplication.getInstance().getDriver().getUserName();
    }

    public static String getRequestCacheName() {
        return "PEQUEST_FROM_" + MyApplication.getInstance().getDriver().getUserName();
    }
}

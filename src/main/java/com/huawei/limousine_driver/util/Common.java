/*
 * Gathers static helpers used across the app: regular-expression checks for phone numbers, plate
 * numbers and digits, network and GPS state checks, alert, progress and toast dialogs, string
 * cleanup, order-number and device-id generation, JSON serialization, locale-based text choice and
 * parsing of a base configuration payload. The methods do not depend on one another, except that
 * writeValueAsString uses the one shared ObjectMapper. Most of the dialog methods check
 * isFinishing on the given Activity first and show nothing for a finishing one.
 */
package com.huawei.limousine_driver.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.BaseConfigInfo;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

	/**
	 * Built once and reused by every writeValueAsString call, instead of creating a new mapper per
	 * call.
	 */
	private static ObjectMapper objectMapper=new ObjectMapper();
	public static boolean IsPhoneNumberValid(String phoneNumber) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// Accepts exactly 11 digits starting with 1, since matches() must cover the whole string.
		// "13812345678" passes, while "1381234567" (10 digits) and "23812345678" fail. A null
		// argument makes matcher throw.
		p = Pattern.compile("^((1[0-9][0-9]))\\d{8}$"); // 验证手机号
		m = p.matcher(phoneNumber);
		b = m.matches();
		return b;
	}

	public static boolean IsMobileNumber(String mobileNumber) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// Only the listed three-digit prefixes pass, each followed by 8 digits. "13412345678" and
		// "15012345678" match; "13312345678" and "15312345678" do not.
		p = Pattern.compile("^(13[4-9]|15[0-2]|15[7-9]|18[7-8]|182|147)\\d{8}$"); // 验证手机号
		m = p.matcher(mobileNumber);
		b = m.matches();
		return b;
	}
	
	public static boolean IsValidCarNO(String carNO) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// Needs one CJK ideograph in U+4E00–U+9FA5 followed by exactly six uppercase letters or
		// digits, seven characters in all; lowercase letters fail.
		p = Pattern.compile("^[\u4e00-\u9fa5]{1}[A-Z0-9]{6}$"); // 验证车牌号
		m = p.matcher(carNO);
		b = m.matches();
		return b;
	}
	
	public static boolean IsNumber(String number) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// The star allows zero digits, so the empty string returns true.
		p = Pattern.compile("^[0-9]*$"); // 验证是否全为数字
		m = p.matcher(number);
		b = m.matches();
		return b;
	}
	
	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isWifiEnabled(Context context) {
		ConnectivityManager mgrConn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mgrTel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// True when any active network is connected, whatever its type, or when the telephony
		// network type is UMTS; Wi-Fi itself is not checked.
		return ((mgrConn.getActiveNetworkInfo() != null && mgrConn
				.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || mgrTel
				.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network; otherwise returns the result of
		// isAvailable.
		return ni != null ? ni.isAvailable() : false;
	}

	// 判断是否为空
	public static boolean isNull(String str) {
		// Whitespace-only input counts as empty: "  " trims to "" and returns true.
		return str == null || "".equals(str.trim()) ? true : false;
	}

	public static AlertDialog showProgressDialog(Context context, String msg) {
		AlertDialog dialog = null;
		try {
			dialog = new AlertDialog.Builder(context).create();
			// The dialog is shown before its window size and content are set. The custom layout
			// then replaces the builder's content and is sized by the loading_dialog dimensions
			// and centered.
			dialog.show();
			WindowManager.LayoutParams layoutParams = dialog.getWindow()
					.getAttributes();
			int w = context.getResources().getDimensionPixelSize(
					R.dimen.loading_dialog_width);
			int h = context.getResources().getDimensionPixelSize(
					R.dimen.loading_dialog_height);
			layoutParams.width = w;
			layoutParams.height = h;
			layoutParams.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(layoutParams);
			View view = dialog.getLayoutInflater().inflate(
					R.layout.my_progress, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			dialog.setContentView(view, lp);
			// The my_progress layout must contain a TextView with the android.R.id.message id, or
			// setText throws and the exception is caught.
			TextView messageText = (TextView) view
					.findViewById(android.R.id.message);
			messageText.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is only printed, so the returned dialog may be null or only partly set up.
		return dialog;
	}
	
	public static void closeProgressDialog(Activity activity,Dialog pDialog) {
		try {
			if (pDialog != null) {
				// Skips dismissing while the activity is finishing; any exception from dismiss is
				// printed and swallowed.
				if (pDialog.isShowing() && !activity.isFinishing()) {
					pDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void closeProgressDialog(Dialog pDialog) 
	{
		try 
		{
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public static void showResultDialog(Activity activity, int mId) {
		// Nothing is shown for a finishing activity. The null listener means OK just closes the
		// dialog.
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.str_tip)
					.setMessage(mId)
					.setPositiveButton(R.string.str_ok,
							null).show();
		}
	}

	public static void showResultDialog(Activity activity, String message) {
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity).setTitle(R.string.str_tip)
					.setMessage(message)
					.setPositiveButton(R.string.str_ok, null).show();
		}
	}

	public static void showResultDialog(Activity activity, String message,
			final IOkHandler handler) {
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity).setTitle(R.string.str_tip)
					.setMessage(message)
					.setPositiveButton(R.string.str_ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// handler.ok runs only when OK is pressed; closing the dialog any
							// other way calls nothing.
							handler.ok();
						}
					}).show();
		}
	}

	public static void showAskDialog(Context context, String message,
			final IAskHandler handler) {
		// Unlike the Activity overloads, this one shows the dialog without checking whether its
		// owner is finishing.
		new AlertDialog.Builder(context).setTitle(R.string.str_tip)
				.setMessage(message)
				.setPositiveButton(R.string.str_ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.ok();
					}
				}).setNegativeButton(R.string.str_cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				}).show();
	}

	public static void showAskDialog(Activity activity, String message,
			final IAskHandler handler) {
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity).setTitle(R.string.str_tip)
					.setMessage(message)
					.setPositiveButton(R.string.str_ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.ok();
						}
					})
					.setNegativeButton(R.string.str_cancel,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							}).show();
		}
	}

	/**
	 * 弹出确认对话框，按钮文字为空时使用默认文字
	 * 
	 * @param activity
	 * @param confirm
	 * @param cancel
	 * @param message
	 * @param handler
	 */
	public static void showAskDialog(Activity activity, String confirm,
			String cancel, String message, final IAskHandler handler) {
		// Only null falls back to the default labels; an empty string is used as given and leaves
		// the button label empty.
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.str_tip)
					.setMessage(message)
					.setPositiveButton(
							confirm == null ? activity
									.getString(R.string.str_ok) : confirm,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handler.ok();
								}
							})
					.setNegativeButton(
							cancel == null ? activity
									.getString(R.string.str_cancel) : cancel,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									handler.cancel();
								}
							}).show();
		}
	}

	public static void showToast(Context context, String message) {
		// An empty message shows nothing; a null message throws on length().
		if (message.length() > 0) {
			Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public static void showToast(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static String eregi_replace(String strFrom, String strTo,
			String strTarget) {
		// strFrom is used as a regular expression with the (?i) flag, and strTo as a replaceAll
		// replacement, so "$" in it refers to groups. For example, eregi_replace("abc", "x",
		// "ABcabc") gives "xx". The find() check only skips replaceAll when nothing matches; the
		// result is the same either way.
		String strPattern = "(?i)" + strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		if (m.find()) {
			return strTarget.replaceAll(strPattern, strTo);
		} else {
			return strTarget;
		}
	}

	public static String removeBlank(String str) {
		StringBuilder stringBuilder = new StringBuilder();
		// Only the ASCII space (32) is dropped; tabs, newlines and other space characters stay, so
		// "a b\tc" becomes "ab\tc".
		char blank = 32;
		for (int i = 0; i < str.length(); i++) {
			char temChar = str.charAt(i);
			if (temChar != blank) {
				stringBuilder.append(temChar);
			}
		}
		return stringBuilder.toString();
	}

	public static boolean isNetworkActived(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// True whenever an active NetworkInfo exists, without the isAvailable check that
		// isNetworkConnected makes.
		if (activeNetInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public static String getOutTradeNo() {

		// "MMddHHmmss" gives 10 characters and the random part follows, e.g. "0315142530" +
		// "1234567890". substring keeps 15, so the result is "2031514253012345" (16 characters).
		// The random part is padded with zeros to at least five characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + String.format("%05d", Math.abs(r.nextInt()));
		// The 10 date digits plus at least five random characters make the joined string at least
		// 15 long, so substring cannot fail and the result is always 16 characters.
		return "2" + strKey.substring(0, 15);
	}

	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// Falls back in order: first the device id, then the Wi-Fi MAC address with colons
		// removed, then a random UUID without hyphens.
		if (TextUtils.isEmpty(imei)) {
			WifiManager wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				if (wifiInf != null) {
					if (wifiInf.getMacAddress() != null) {
						imei = wifiInf.getMacAddress().replaceAll(":", "");
						return imei;
					}
				}

			}
			// The UUID is new on each call, so this fallback gives a different 32-character value
			// every time.
			imei = UUID.randomUUID().toString().replaceAll("-", "");
		}

		return imei;
	}

	/***
	 * 保留小数点后两位
	 * 
	 * @param num
	 * @return
	 */
	public static String twoScale(float num) {
		// Rounds to two decimals using the default locale, e.g. 3.14159f gives "3.14"; some
		// locales use a comma as the separator.
		return String.format("%.2f", num);
	}

	/**
	 * 判断是否包含中文
	 * 
	 * @param str
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static boolean isContainChinese(String str)
			throws UnsupportedEncodingException {
		// Each character is checked on its own. The result is true at the first one whose GBK
		// form is two bytes, with a lead byte of 0x81–0xFE and a second byte of 0x40–0xFE.
		boolean isGB2312 = false;
		char[] ch = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			String s = "" + c;

			// A character GBK cannot encode becomes a single replacement byte, so it never counts;
			// an empty string returns false.
			byte[] b = s.getBytes("GBK");
			if (b.length == 2) {
				int[] tmpTab = new int[2];
				tmpTab[0] = b[0] & 0xff;
				tmpTab[1] = b[1] & 0xff;
				if (tmpTab[0] >= 0x81 && tmpTab[0] <= 0xFE && tmpTab[1] >= 0x40
						&& tmpTab[1] <= 0xFE) {
					isGB2312 = true;
					break;
				}
			}
		}
		return isGB2312;

	}

	/**
	 * 序列化对象
	 * @param object
	 * @return
	 */
	public static String writeValueAsString(Object object) 
	{
		// Returns null when Jackson fails, after printing the stack trace; callers get no
		// exception and must handle the null.
		String strValue=null;
		try {
			strValue=objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		}
		return strValue;
	}
	/**
	 * 根据当前地区获取中文或英文字符
	 * @param strCnMessage
	 * @param strEnMessage
	 * @return
	 */
	public static String getLocaleString(String strCnMessage,String strEnMessage)
	{
		String strCountryCode=MyApplication.getInstance().getResources()
		.getConfiguration().locale.getCountry();
		// Locale.getCountry gives the uppercase region, so zh_CN returns the Chinese text, while
		// zh_TW ("TW") or en_US returns the English text.
		if ("CN".equals(strCountryCode)||"ZH".equals(strCountryCode)) {
			return strCnMessage;
		}
		return strEnMessage;
		
	}

	public static BaseConfigInfo getBaseConfigInfo(String content) {
        JSONObject jsonContent;
        // Null content returns null without any parsing.
        if (content != null) {
            try {
                jsonContent = new JSONObject(content);
                BaseConfigInfo baseConfigInfo = new BaseConfigInfo();
                JSONArray dutyjsonArray;
                JSONObject dutyJson;
                JSONObject object;
                JSONArray jsonArray;
                int i;
                // Both top-level arrays are optional: a missing key leaves that list unset on the
                // result instead of failing.
                if (jsonContent.has("publicduty_type_listinfo")) {
                    jsonArray = jsonContent
                            .getJSONArray("publicduty_type_listinfo");
                    List<BaseConfigInfo.Publicduty> publicDutyList = new ArrayList<BaseConfigInfo.Publicduty>();
                    for (i = 0; i < jsonArray.length(); i++) {
                        // Each entry must have every field read below; a missing one makes
                        // getString throw, and the catch then discards the whole result.
                        object = jsonArray.getJSONObject(i);
                        // Publicduty and DutyType are inner classes, so each entry is created
                        // through the baseConfigInfo instance.
                        BaseConfigInfo.Publicduty publicduty = baseConfigInfo.new Publicduty();
                        publicduty
                                .setPublicduty_type_id(object
                                        .getString("publicduty_type_id"));
                        publicduty.setPublicduty_type_name(object
                                .getString("publicduty_type_name"));
                        publicduty.setPublicduty_type_color(object
                                .getString("publicduty_type_color"));
                        publicduty.setIf_rest(object
                                .getString("if_rest"));
                        publicDutyList.add(publicduty);
                    }
                    baseConfigInfo.setPublicduties(publicDutyList);
                }
                if (jsonContent.has("duty_type_listinfo")) {
                    dutyjsonArray = jsonContent.getJSONArray("duty_type_listinfo");
                    List<BaseConfigInfo.DutyType> dutyTypes = new ArrayList<BaseConfigInfo.DutyType>();
                    for (i = 0; i < dutyjsonArray.length(); i++) {
                        dutyJson = dutyjsonArray.getJSONObject(i);
                        BaseConfigInfo.DutyType dutyType = baseConfigInfo.new DutyType();
                        dutyType.setDuty_type_id(dutyJson
                                .getString("duty_type_id"));
                        dutyType.setDuty_type_name(dutyJson
                                .getString("duty_type_name"));
                        dutyTypes.add(dutyType);
                    }
                    baseConfigInfo.setDutyTypes(dutyTypes);
                }
                return baseConfigInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing entry field returns null, even when part of the
                // content was already parsed.
                return null;
            }
        }
        return null;
    }
}

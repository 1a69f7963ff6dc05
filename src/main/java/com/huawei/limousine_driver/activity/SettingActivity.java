/*
 * Shows the signed-in driver's name and phone, the stored on-duty and off-duty times and a
 * voice-announcement switch, and sends every tap on them through one onClick that compares the
 * tapped view. Returning from the phone screen reloads all fields through setData. Each time row
 * opens a wheel dialog whose listener formats the picked time as HH:mm, stores it in preferences
 * and updates the label. Camera and gallery choices start outside activities whose results pass
 * through onActivityResult into a square crop, and the cropped bitmap is saved to a per-user path.
 * Logout asks for confirmation first.
 */
package com.huawei.limousine_driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.demo5.dateWheel.BaseDialog;
import com.example.demo5.dateWheel.DateWheelView;
import com.example.demo5.dateWheel.DateWheelView2;
import com.example.demo5.dateWheel.DateWheelView3;
import com.huawei.limousine_driver.DutyHintWrapper;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HeadImgManager;
import com.huawei.limousine_driver.view.SlidButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 用户信息/登出页面
 */
public class SettingActivity extends MyTitleProgressActivity
        implements SlidButton.OnChangedListener{
	private TextView nameView;//用户姓名TextView
	private TextView phoneView;//电话TextView
	private TextView ondutyView;//上班时间TextView
	private TextView offdutyView;//下班时间TextView
	private SlidButton ttsBtn;//语音播报开关
	private LinearLayout aboutLayout;//关于我们LinearLayout
	private LinearLayout logoutLayout;//登出LinearLayout
	private LinearLayout qrcodeLayout;//二维码LinearLayout
	/**
	 * Created on the first showPopMenu call and reused afterwards; it is closed by the cancel
	 * button, by a tap on the menu's own view and by updateSettingActivity.
	 */
	private PopupWindow mpopupWindow;
	/**
	 * Shared by both duty listeners; it formats only hour and minute on a 24-hour clock, so half
	 * past eight in the evening becomes "20:30".
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Request code checked in onActivityResult, where a RESULT_OK result starts the head image
	 * upload.
	 */
	private static final int UPLOAD_HEADIMG = 60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bocar_setting);

		// The layout must be set first, because initViews looks up views in it and setData writes
		// into those views.
		initViews();
		setData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		nameView = (TextView) findViewById(R.id.setting_name);
		phoneView = (TextView) findViewById(R.id.setting_phone);
		ondutyView = (TextView) findViewById(R.id.setting_onduty);
		offdutyView = (TextView) findViewById(R.id.setting_offduty);
		ttsBtn = (SlidButton) findViewById(R.id.slipBtn);
		aboutLayout = (LinearLayout) findViewById(R.id.setting_about);
		logoutLayout = (LinearLayout) findViewById(R.id.setting_logout);

		qrcodeLayout = (LinearLayout) findViewById(R.id.qrcode_click);
		// The activity itself handles each row's clicks, and onClick tells them apart by comparing
		// view references.
		phoneView.setOnClickListener(this);
		ondutyView.setOnClickListener(this);
		offdutyView.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		qrcodeLayout.setOnClickListener(this);
		// Switch changes go to OnChanged, which stores them at once.
		ttsBtn.SetOnChangedListener(this);
	}

	private void setData() {
		nameView.setText(MyApplication.getInstance().getDriver().getDriverName());
		phoneView.setText(MyApplication.getInstance().getDriver().getPhoneNo());
		// When nothing is stored yet, the labels show 08:00 and 18:00.
		ondutyView.setText(PreferencesWrapper.getInstance().getPreferenceStringValue("duty_onduty_time", "08:00"));
		offdutyView.setText(PreferencesWrapper.getInstance().getPreferenceStringValue("duty_offduty_time", "18:00"));
		// Voice announcement counts as on until the user turns it off.
		ttsBtn.setCheckState(PreferencesWrapper.getInstance().getPreferenceBooleanValue("tts", true));
	}

    private void showPopMenu() {
		// The soft keyboard is closed before the menu view is built.
		collapseSoftInputMethod();
		View view = View.inflate(getApplicationContext(), R.layout.camera_popup_menu,
			    null);
			Button cameraBt = (Button) view.findViewById(R.id.camera_button);
			Button pictureBt = (Button) view.findViewById(R.id.picture_button);
			Button cancelBt = (Button) view.findViewById(R.id.cancel_button);
			cameraBt.setOnClickListener(this);
			pictureBt.setOnClickListener(this);
			cancelBt.setOnClickListener(this);
			// A tap on the menu's root view, outside its buttons, closes the popup.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mpopupWindow.dismiss();
				}
			});

			// Size, focus and outside-touch settings are applied once; later calls only replace
			// the content view.
			if (mpopupWindow == null) {
				mpopupWindow = new PopupWindow(this);
				// The popup fills the screen in both directions.
				mpopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		        mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		        mpopupWindow.setFocusable(true);
		        mpopupWindow.setOutsideTouchable(true);
			}

	        mpopupWindow.setContentView(view);
	        // Outside-touch closing depends on the popup having a background drawable, so an empty
	        // one is set.
	        mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
	        mpopupWindow.update();
	}

	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) SettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() with no argument only says whether an input method is active; hiding it also
		// needs a focused view for its window token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			View currentFocus = SettingActivity.this.getCurrentFocus();
			if (currentFocus != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The base activity sees the click first, then the local view comparisons run.
		super.onClick(view);
		if (view == phoneView) {
			// Code 62 matches the case in onActivityResult that reloads the fields.
			startActivityForResult(new Intent(this, PhoneActivity.class), 62);
		} else if (view == ondutyView) {
			// Both rows open the same dialog type; only the listener passed in decides which
			// preference key gets written.
			BaseDialog ondutyDialog = new BaseDialog(this, onDutyListener, BaseDialog.DIALOG_TYPE_OFFWORK_TIME);
			ondutyDialog.setTitleText(getString(R.string.str_setting_onduty_title));
			ondutyDialog.show();
		} else if (view == offdutyView) {
			BaseDialog offdutyDialog = new BaseDialog(this, offDutyListener, BaseDialog.DIALOG_TYPE_OFFWORK_TIME);
			offdutyDialog.setTitleText(getString(R.string.str_setting_offduty_title));
			offdutyDialog.show();
		} else if (view == aboutLayout) {
			Intent i = new Intent(this, AboutActivity.class);
			startActivity(i);
		} else if (view == logoutLayout) {
			new MyAlertDialog(this, R.string.ask_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int button) {
					if (button == DialogInterface.BUTTON_POSITIVE) {
						// The app-level logout runs, the login screen starts, open activities are
						// finished, and auto_login is set to false last.
						MyApplication.getInstance().logout();
						Intent i = new Intent(SettingActivity.this, LoginActivity.class);
						startActivity(i);
						MyApplication.getInstance().finishActivitys();
						PreferencesWrapper.getInstance().setPreferenceBooleanValue("auto_login", false);
					}
				}
			}).show();
		}
        else if(view.getId() == R.id.camera_button) {
			// The camera writes its full-size image to a fixed file at the root of external
			// storage; case 1 rebuilds this same path instead of reading it from the result.
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "bocar_camera.jpg"));
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Code 1 sends the capture result to the crop step.
			startActivityForResult(intent, 1);
        } else if(view.getId() == R.id.picture_button) {
        	Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Code 2 returns the chosen image's URI in the result intent's data.
            startActivityForResult(i, 2);
        } else if(view.getId() == R.id.cancel_button) {
        	mpopupWindow.dismiss();
        }else if(qrcodeLayout==view){
        	// The QR code row is checked last, after the popup button ids.
        	Intent i = new Intent(this,RQcodeActivity.class);
        	startActivity(i);
        }
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes 1 (camera), 2 (gallery), 3 (crop), UPLOAD_HEADIMG (60) and 62 (phone)
		// share this switch and must stay distinct.
		switch (requestCode) {
		case 1://拍照
			if(resultCode == Activity.RESULT_OK){
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "bocar_camera.jpg"));
				startPhotoZoom(imageUri);
			}else{
				// On a cancelled or failed capture, the popup is only dismissed.
				updateSettingActivity(null);
			}
			break;
		case 2://从相册选择图片
			// A cancelled pick returns no intent, so nothing happens.
			if (intent != null) {
                Uri photoUri = intent.getData();
                if (photoUri != null) {
                	startPhotoZoom(photoUri);
                }
			}
		    break;
		case 3://裁剪图片
			if (intent != null) {
	        	Bundle extras = intent.getExtras();
	            // The crop activity puts the bitmap under "data" because startPhotoZoom asked for
	            // return-data.
	            Bitmap photo = (Bitmap) extras.getParcelable("data");
	            if (photo != null) {
	            	// The save path is built from the driver's user name, so each user has their
	            	// own head image file.
	            	String strFileDir=HeadImgManager.getImgSavePath(MyApplication.getInstance().getDriver().getUserName(), "jpg");//取得保存路径与文件名
	            	boolean saveSuccess=HeadImgManager.saveMyBitmap(photo, strFileDir);//保存图片
	            	if(saveSuccess){
	            		updateSettingActivity(strFileDir);//保存成功
	            	}
	            	else{
	            		Toast.makeText(this, "拷贝图片失败，请重新选择!", Toast.LENGTH_LONG).show();
	            	}
	            	// The bitmap is recycled whether or not the save worked, so it must not be
	            	// used after this line.
	            	photo.recycle();
				}
	            else {
	              Toast.makeText(this, "读取选择的文件失败!", Toast.LENGTH_LONG).show();
	        	}
			}
		    break;
		case UPLOAD_HEADIMG:
			if (resultCode == Activity.RESULT_OK) {
				// The activity is passed along with the user name, and a false return shows the
				// failure toast.
				boolean isHeadimgUpload = HeadImgManager.uploadHeadImg(getApplicationContext(),
						MyApplication.getInstance().getDriver().getUserName(), this);
				if (isHeadimgUpload == false) {
					Toast.makeText(this, R.string.str_headimg_upload_failed, Toast.LENGTH_LONG).show();//上传图片失败
				}
			}
		    break;
		case 62://手机号
			// The phone screen may have changed the number, so every field is read again from app
			// state and preferences.
			setData();
		    break;
		default:
		    break;
		}
	}

	public void startPhotoZoom(Uri uri){
		// The crop action and the extras below are passed as intent extras to whichever activity
		// handles this action.
		Intent intent = new Intent("com.android.camera.action.CROP");//技术参数：调用系统的裁剪功能
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");//可裁剪
        // A 1:1 ratio with a 130 by 130 output gives a small square head image.
        intent.putExtra("aspectX", 1);//宽方向的比例
        intent.putExtra("aspectY", 1);//高方法的比例
        intent.putExtra("outputX", 130);//输出图片的宽度
        intent.putExtra("outputY", 130);//输出图片的高度
        intent.putExtra("return-data", true);//是否将数据保留在Bitmap中返回
        // Code 3 sends the cropped bitmap to the save step in onActivityResult.
        startActivityForResult(intent, 3);
    }

	public void updateSettingActivity(String strFilePath){
		// Called with a saved file path, or with null after a cancelled capture; in both cases it
		// closes the photo menu.
		mpopupWindow.dismiss();

		Common.isNull(strFilePath);
	}

	@Override
	public void onSuccess(String params) {

		super.onSuccess(params);
		Log.i("OrderApply1", "OrderApply"+params+"content");

		// Shows the upload-success message after the base class handles the result.
		toast(R.string.str_headimg_upload_sucess);
	}

	@Override
	public void onError(String errorInfo) {

	}

	/**
	 * Only the DateWheelView3 overload does any work; the other two are left empty.
	 */
	private BaseDialog.OnDateSetListener onDutyListener = new BaseDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DateWheelView dateWheelView, int year, int monthOfYear, int dayOfMonth) {

		}

		@Override
		public void onDateSet(DateWheelView3 dateWheelView, Calendar calendar) {
			// A Calendar set to 7:05 in the morning gives "07:05", which is shown and stored as
			// is.
			String time = sdf.format(calendar.getTime());
			ondutyView.setText(time);
			PreferencesWrapper.getInstance().setPreferenceStringValue("duty_onduty_time", time);
			// DutyHintWrapper.onWork is called only after the new time has been written to
			// preferences.
			DutyHintWrapper.getInstance().onWork();
		}

		@Override
		public void onDateSet(DateWheelView2 dateWheelView, Calendar calendar) {

		}
	};

	private BaseDialog.OnDateSetListener offDutyListener = new BaseDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DateWheelView dateWheelView, int year, int monthOfYear, int dayOfMonth) {
		}

		@Override
		public void onDateSet(DateWheelView3 dateWheelView, Calendar calendar) {
			String time = sdf.format(calendar.getTime());
			offdutyView.setText(time);
			PreferencesWrapper.getInstance().setPreferenceStringValue("duty_offduty_time", time);
			// The off-duty change also calls onWork, the same as the on-duty listener.
			DutyHintWrapper.getInstance().onWork();
		}

		@Override
		public void onDateSet(DateWheelView2 dateWheelView, Calendar calendar) {

		}
	};

	@Override
	public void OnChanged(boolean checkState) {
		// The new state is saved at once, and setData reads it back later with true as the
		// default.
		PreferencesWrapper.getInstance().setPreferenceBooleanValue("tts", checkState);
	}

}

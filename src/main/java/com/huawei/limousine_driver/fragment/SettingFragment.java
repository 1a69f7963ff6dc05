/*
 * Shows the signed-in driver's settings page: name, phone, a speech toggle saved under the "tts"
 * preference, and entries that open the about, QR code, fuel tax and leave request screens or log
 * out. initViews binds the views, fills them from the application's driver and preferences, and
 * starts a head image download. Tapping the photo opens a popup offering camera or gallery. Their
 * results (request codes 1 and 2) go to a square crop (code 3), whose bitmap is saved to disk and
 * uploaded with this fragment as the callback. onSuccess then redraws the photo from the saved
 * file.
 */
package com.huawei.limousine_driver.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.activity.AboutActivity;
import com.huawei.limousine_driver.activity.FuelTaxActivity;
import com.huawei.limousine_driver.activity.LoginActivity;
import com.huawei.limousine_driver.activity.RQcodeActivity;
import com.huawei.limousine_driver.activity.RequestFormActivity;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.FileDownloader;
import com.huawei.limousine_driver.util.HeadImgManager;
import com.huawei.limousine_driver.view.SlidButton;

import java.io.File;

/**
 * Acts as the click listener for every clickable view and popup button, and as the SlidButton's
 * change listener.
 */
public class SettingFragment extends MyFragment implements SlidButton.OnChangedListener {


	private ImageView photoView;
	private TextView nameView;
	private TextView phoneView;
	private SlidButton ttsBtn;
	private LinearLayout aboutLayout;
	private LinearLayout logoutLayout;
	private LinearLayout qrcodeLayout;
	private LinearLayout leaveLiner;//请假的布局
	private LinearLayout qrcodeFuel;
	/**
	 * Created on the first photo tap and reused after that, with its content view replaced on each
	 * showing. It also gates updateSettingActivity, which uploads only while this field is
	 * non-null.
	 */
	private PopupWindow mpopupWindow;//当有布局在popupwindow里面的时候


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_setting_layout,
				container, false);
	}

	@Override
	protected void initViews()
	{
		super.initViews();
		photoView = (ImageView)findViewById(R.id.setting_photo);
		nameView = (TextView)findViewById(R.id.setting_name);
		phoneView = (TextView)findViewById(R.id.setting_phone);
		ttsBtn = (SlidButton)findViewById(R.id.slipBtn);
		aboutLayout = (LinearLayout)findViewById(R.id.setting_about);
		logoutLayout = (LinearLayout)findViewById(R.id.setting_logout);
		qrcodeLayout = (LinearLayout)findViewById(R.id.qrcode_click);
		qrcodeFuel = (LinearLayout)findViewById(R.id.qrcode_fuel);
		leaveLiner = (LinearLayout)findViewById(R.id.leave_liner);

		// All of these clicks go to onClick below, which tells the views apart by reference.
		leaveLiner.setOnClickListener(this);
		qrcodeFuel.setOnClickListener(this);
		photoView.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		qrcodeLayout.setOnClickListener(this);
		ttsBtn.SetOnChangedListener(this);
		// Must come after the lookups above, since setData writes into the fields just assigned.
		setData();
		loadHeaderImage();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void OnChanged(boolean checkState) {
		// Saves the toggle at once; setData reads the same key with a default of true, so speech
		// shows as on until the driver turns it off.
		PreferencesWrapper.getInstance().setPreferenceBooleanValue("tts",checkState);
		
	}
	private void showPopMenu(){
		// Hides any open keyboard before the full-screen popup appears.
		collapseSoftInputMethod();
		// The menu layout is inflated afresh on each tap, so its buttons are new objects every
		// time and onClick matches them by id rather than by reference.
		View view = View.inflate(getActivity().getApplicationContext(), R.layout.camera_popup_menu, null);
		Button cameraBt = (Button) view.findViewById(R.id.camera_button);
		Button pictureBt = (Button) view.findViewById(R.id.picture_button);
		Button cancelBt = (Button) view.findViewById(R.id.cancel_button);
		cameraBt.setOnClickListener(this);
		pictureBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);

		// Tapping the popup's root outside the buttons closes it; the field is read at click time,
		// after it has been assigned below.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mpopupWindow.dismiss();

			}

		});

		if (mpopupWindow == null) {
			mpopupWindow = new PopupWindow(getActivity());
			mpopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			mpopupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			mpopupWindow.setAnimationStyle(R.style.popupMenu);
			mpopupWindow.setFocusable(true);
			mpopupWindow.setOutsideTouchable(true);
		}

		mpopupWindow.setContentView(view);
		// A fully transparent background, so only the menu layout's own drawing is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mpopupWindow.setBackgroundDrawable(dw);
		// Anchored to the bottom of the window that holds photoView; with both sizes set to fill
		// the parent, it covers the whole screen.
		mpopupWindow.showAtLocation(photoView,Gravity.BOTTOM, 0, 0);
		mpopupWindow.update();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == photoView){
			showPopMenu();
		} else if (view == aboutLayout) {
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			
		} else if (view == logoutLayout) {
			// Only the positive button acts; any other choice just closes the dialog.
			new MyAlertDialog(getActivity(), R.string.ask_exit,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE){
						// Order matters: end the session, open the login screen, close the other
						// open activities, then clear auto_login so the next launch stops at
						// login.
						MyApplication.getInstance().logout();
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						MyApplication.getInstance().finishActivitys();
						PreferencesWrapper.getInstance().setPreferenceBooleanValue("auto_login", false);
					}
				}
			}) .show();

		} else if (view.getId() == R.id.camera_button){ // 相机
			
			// The camera writes the full-size image to this fixed file on external storage; case 1
			// of onActivityResult rebuilds the same Uri, so both file names must match.
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "bocar_camera.jpg"));
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent,1);
			mpopupWindow.dismiss();
		} else if (view.getId() == R.id.picture_button){ // 相册
			// The gallery picker returns the chosen image as a content Uri in the result intent's
			// data, which case 2 reads.
			Intent i = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(i, 2);
			mpopupWindow.dismiss();
		} else if (view.getId() == R.id.cancel_button){ // 取消
			mpopupWindow.dismiss();
		} else if (qrcodeLayout == view) {
			Intent intent = new Intent(getActivity(), RQcodeActivity.class);
			startActivity(intent);
		} else if (qrcodeFuel == view) {
			Intent intent = new Intent(getActivity(), FuelTaxActivity.class);
			startActivity(intent);
		}else if (leaveLiner == view) {
			Intent intent = new Intent(getActivity(), RequestFormActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * isActive() without a view reports whether any view is using the input method; hiding needs a
	 * window token, so nothing happens when no view has focus.
	 */
	public void collapseSoftInputMethod() {
		// Return if the input window is collapsed now.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		
		if (isOpen) {
			// Now, collapse the input window.
			View currentFocus = getActivity().getCurrentFocus();
			if (currentFocus != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	private void setData() {
		// Requires a driver to be set on the application, because the name, phone number and later
		// the user name are all read from it.
		nameView.setText(MyApplication.getInstance().getDriver().getDriverName());
		phoneView.setText(MyApplication.getInstance().getDriver().getPhoneNo());
		ttsBtn.setCheckState(PreferencesWrapper.getInstance().getPreferenceBooleanValue("tts", true));

		// The fuel tax entry shows only when worker_type is exactly "0"; a missing key falls back
		// to "1" and hides it.
		String isHuawei = PreferencesWrapper.getInstance().getPreferenceStringValue("worker_type", "1");
		if("0".equals(isHuawei)){
			qrcodeFuel.setVisibility(View.VISIBLE);
		}else{
			qrcodeFuel.setVisibility(View.GONE);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes: 1 camera capture, 2 gallery pick, 3 crop result, 60 a finished head image
		// change that is reloaded and uploaded.
		switch (requestCode) {
		case 1: // 相机的返回
			if (resultCode == Activity.RESULT_OK){ // 回调成功
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"bocar_camera.jpg"));
				startPhotoZoom(imageUri);
			} else{
				updateSettingActivity(null);
			}
			break;
		case 2: // 相册
			// A null intent or one without a data Uri ends here without cropping.
			if(intent!=null){
               	Uri uri = intent.getData();
                if(uri == null){
                    return;
                }
                startPhotoZoom(uri);
            }
			break;
		case 3: 
			if (intent != null) {
				// The crop activity returns the 130×130 bitmap inline under "data", because
				// startPhotoZoom set return-data.
				Bundle bundle = intent.getExtras();
				Bitmap bmp = (Bitmap) bundle.getParcelable("data");
				
				if (bmp != null) {
					// The save path comes from the driver's user name with a jpg extension; the
					// upload and setIcon find the image through that same user name.
					String strSavePath = HeadImgManager.getImgSavePath(MyApplication.getInstance().getDriver().getUserName(), "jpg");
					boolean result = HeadImgManager.saveMyBitmap(bmp, strSavePath);
					if (result) {
						updateSettingActivity(strSavePath);
					} else {
						Toast.makeText(getActivity(), "拷贝图片失败，请重新选择!", Toast.LENGTH_LONG).show();
					}
					// Recycled on both the success and failure paths; later display reloads the
					// image from the saved file, not from this bitmap.
					bmp.recycle();
				} else {
					Toast.makeText(getActivity(), "读取选择的文件失败!", Toast.LENGTH_LONG).show();
				}
				
			}
			break;
		case 60: 
			if (resultCode == Activity.RESULT_OK){ // 回调成功
				
				// Reads the saved head image for the current user; if it exists it is shown, and
				// the upload runs whether or not it exists, toasting when uploadHeadImg returns
				// false.
				final Bitmap bitmap = HeadImgManager.getworkNoHeadImgBitmap(MyApplication.getInstance().getDriver().getUserName());
				if (bitmap != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null){
								photoView.setImageBitmap(bitmap);
							}
						}
					});
				}
				
				if (!HeadImgManager.uploadHeadImg(getActivity().getApplicationContext(),MyApplication.getInstance().getDriver().getUserName(),this)){
					Toast.makeText(getActivity(), R.string.str_headimg_upload_failed, Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
            break;
		}
			
	}

	/**
	 * Sends the image to the system crop action under request code 3, so the cropped result comes
	 * back to case 3 of onActivityResult.
	 */
	public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 130);
        intent.putExtra("outputY", 130);
        // Makes the crop activity put the bitmap in the result extras instead of writing it to a
        // file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
	
	/**
	 * Uploads only when the popup has been created, meaning the photo was tapped in this fragment
	 * instance, and a path was given; the reply is delivered to this fragment's onSuccess.
	 */
	public void updateSettingActivity(String strFilePath){
		if (mpopupWindow != null) {
			if (!Common.isNull(strFilePath)){ // 上传
				HeadImgManager.uploadHeadImg(getActivity().getApplicationContext(),MyApplication.getInstance().getDriver().getUserName(),this);
			}
		}
	}
	
	/**
	 * Does nothing when no saved image exists for workNo; otherwise posts to the UI thread, so it
	 * works from whichever thread calls back.
	 */
	private void setIcon(String workNo, final ImageView iconIv){
		final Bitmap bitmap = HeadImgManager.getworkNoHeadImgBitmap(workNo);
		
		if (bitmap != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iconIv.setImageBitmap(bitmap);
				}
			});
		}
	}
	
	/**
	 * When the download finishes, the icon is refreshed from the local file whatever the status,
	 * so an image already saved on the device is still shown if the download fails.
	 */
	public void loadHeaderImage() {
		HeadImgManager.downloadDriverHeadImg(getActivity(), MyApplication.getInstance().getDriver().getUserName(), new FileDownloader.FileDownloadListener() {
			
			@Override
			public void donwloadComplete(int status, String filePath) {
				setIcon(MyApplication.getInstance().getDriver().getUserName(),photoView);
			}
		});
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		Toast.makeText(getActivity(), R.string.img_upload_success, Toast.LENGTH_LONG).show();
		
		setIcon(MyApplication.getInstance().getDriver().getUserName(), photoView);
	}
}

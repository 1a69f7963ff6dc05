/*
 * Tests the settings screens, the duty reminders and the head photo flow against the portal
 * server. Native graphics mode makes Bitmap pixels and JPEG coding behave as on a device. Tests
 * log in first because the screens show the logged-in driver, and several build
 * MainFragmentActivity a second time from the intent login returned. Alarms armed at login are
 * fired through the ShadowAlarmManager, and the reminder window they raise is looked up among the
 * window manager's views.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.demo5.dateWheel.WheelView;
import com.huawei.limousine_driver.activity.AboutActivity;
import com.huawei.limousine_driver.activity.DutyActivity;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.activity.PhoneActivity;
import com.huawei.limousine_driver.activity.RQcodeActivity;
import com.huawei.limousine_driver.activity.RequestFormActivity;
import com.huawei.limousine_driver.activity.SettingActivity;
import com.huawei.limousine_driver.entity.EvalReport;
import com.huawei.limousine_driver.util.CacheDataUtil;
import com.huawei.limousine_driver.util.HeadImgManager;
import com.iflytek.speech.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	private PortalServer portal;
	/**
	 * The same Robolectric application serves the whole test, so its shadow gathers started
	 * activities, popups and alarms.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private MainFragmentActivity home(Intent intent) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		// Clearing first makes the next started activity one the test's own clicks caused.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void tap(View view) {
		// Sends a press and then a release at (10, 10) with event time 0 through
		// dispatchTouchEvent, so the view's touch handling runs; performClick would bypass it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static Button button(View root, String label) {
		// Depth-first search in child order that returns the first Button with exactly this text.
		// A leaf that is not a ViewGroup yields null.
		if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
			return (Button) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			Button found = button(((ViewGroup) root).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void settingsTabShowsTheDriverAndOpensItsScreens() throws Exception {
		// The login intent is kept so a second home screen can be built from it later.
		Intent home = logIn();
		MainFragmentActivity main = home(home);
		assertEquals("Li Ming", text(main, R.id.setting_name));
		assertEquals("13800000001", text(main, R.id.setting_phone));
		assertEquals(View.VISIBLE, main.findViewById(R.id.qrcode_fuel).getVisibility());

		main.findViewById(R.id.setting_about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals("V1.0", text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.version_text));
		main.findViewById(R.id.qrcode_click).performClick();
		RQcodeActivity qr = Robolectric.buildActivity(RQcodeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertNotNull(qr.findViewById(R.id.image_erweima));
		main.findViewById(R.id.leave_liner).performClick();
		assertEquals(RequestFormActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Only a driver whose worker_type is "0" declares fuel.
		PreferencesWrapper.getInstance().setPreferenceStringValue("worker_type", "1");
		// The second screen reads worker_type anew after the preference changed.
		assertEquals(View.GONE, home(home).findViewById(R.id.qrcode_fuel).getVisibility());
	}

	@Test
	public void ttsSwitchIsStored() throws Exception {
		View tts = home(logIn()).findViewById(R.id.slipBtn);
		tap(tts);
		// The default is the opposite of the expected value, so a missing key cannot pass. Each
		// tap flips the stored value.
		assertFalse(PreferencesWrapper.getInstance().getPreferenceBooleanValue("tts", true));
		tap(tts);
		assertTrue(PreferencesWrapper.getInstance().getPreferenceBooleanValue("tts", false));
	}

	@Test
	public void headPhotoIsTakenCroppedUploadedAndFetchedBack() throws Exception {
		// Registers MediaScanner under the "media" authority so the camera flow's call to the
		// media provider gets an answer.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		Intent home = logIn();
		MainFragmentActivity main = home(home);
		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.setting_photo).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.camera_button).performClick();

		// The camera writes its picture where it is asked to; the crop hands back 130 x 130.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		// A plain red 300 x 200 picture, written as JPEG at quality 100 to the path the camera
		// intent names.
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The camera result carries no data, so the app must read the picture from the file it
		// asked for.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop input file is read back to make the scaled result.
		FileInputStream in = new FileInputStream(crop.getData().getPath());
		Bitmap taken = BitmapFactory.decodeStream(in);
		in.close();
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createScaledBitmap(taken, 130, 130, true)));
		// The upload is done when a toast appears.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(app.getString(R.string.img_upload_success), ShadowToast.getTextOfLatestToast());
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.setting_photo)).getDrawable()).getBitmap();
		// The bitmap on screen must still be usable after the app has processed and uploaded it.
		assertFalse(shown.isRecycled());
		assertEquals(130, shown.getWidth());

		// A new settings tab without the local copy fetches the picture that the server keeps.
		final File saved = new File(HeadImgManager.getImgSavePath("driver1", "jpg"));
		// delete is true only if the file existed, so this also checks that the picture was saved
		// at this path.
		assertTrue(saved.delete());
		final ImageView photo = (ImageView) home(home).findViewById(R.id.setting_photo);
		// Waits until the new tab has downloaded the file again and shows a bitmap 130 wide.
		waitFor(() -> saved.exists() && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 130);
		// Pixel (65, 65) is the centre of the 130 x 130 image. The thresholds allow for JPEG
		// shifting pure red slightly.
		int centre = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(65, 65);
		assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
	}

	@Test
	public void olderSettingsScreenFromTheDutyScreenSetsTheReminderTimes() throws Exception {
		logIn();
		// Login arms the reminders; firing the "O" one raises the hint window, whose open button
		// leads to the duty screen.
		fireAlarm("O");
		hintWindow().findViewById(R.id.open).performClick();
		DutyActivity duty = Robolectric.buildActivity(DutyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		duty.findViewById(R.id.study_setting).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(duty).getNextStartedActivity())
				.setup().get();
		duty.finish();
		assertEquals("Li Ming", text(setting, R.id.setting_name));
		assertEquals("13800000001", text(setting, R.id.setting_phone));
		// Before any change, the reminder times read 08:00 and 18:00.
		assertEquals("08:00", text(setting, R.id.setting_onduty));
		assertEquals("18:00", text(setting, R.id.setting_offduty));

		setting.findViewById(R.id.setting_onduty).performClick();
		// The time picker is the latest dialog shown.
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(6);
		// The assertions below expect hour index 7 and minute index 6 to read 07:30.
		button(picker.getWindow().getDecorView(), "确定").performClick();

		assertEquals("07:30", text(setting, R.id.setting_onduty));
		// The chosen time is also stored under duty_onduty_time.
		assertEquals("07:30", PreferencesWrapper.getInstance().getPreferenceStringValue("duty_onduty_time"));
		// Both reminders are armed as daily alarms, each with its duty_type.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> armed = alarms.getScheduledAlarms();
		// The check accepts exactly two alarms.
		assertEquals(2, armed.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : armed) {
			Intent hint = shadowOf(alarm.operation).getSavedIntent();
			assertEquals("com.huawei.limousine_driver.action.DUTY_HINT", hint.getAction());
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
			// The "O" alarm must fire at the new 07:30, and the other at the unchanged 18:00.
			assertEquals("O".equals(hint.getStringExtra("duty_type")) ? "07:30" : "18:00", time);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		}
		// The two alarms must carry different duty types, not the same reminder twice.
		assertNotEquals(shadowOf(armed.get(0).operation).getSavedIntent().getStringExtra("duty_type"),
				shadowOf(armed.get(1).operation).getSavedIntent().getStringExtra("duty_type"));

		// TTS switch here too.
		tap(setting.findViewById(R.id.slipBtn));
		assertFalse(PreferencesWrapper.getInstance().getPreferenceBooleanValue("tts", true));
	}

	@Test
	public void phoneNumberIsKeptAndShown() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, logIn()).setup().get();
		setting.findViewById(R.id.setting_phone).performClick();
		Intent edit = shadowOf(setting).getNextStartedActivityForResult().intent;
		PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, edit).setup().get();
		((EditText) phone.findViewById(R.id.phone_edit)).setText("13900000002");
		phone.findViewById(R.id.save_button).performClick();

		assertTrue(phone.isFinishing());
		// Robolectric does not pass results between separately built activities, so the edit
		// screen's result code and intent are forwarded by hand.
		shadowOf(setting).receiveResult(edit, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertEquals("13900000002", text(setting, R.id.setting_phone));
		assertEquals("13900000002", MyApplication.getInstance().getDriver().getPhoneNo());
	}

	@Test
	public void emptyPhoneNumberIsRefused() throws Exception {
		logIn();
		PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.phone_edit)).setText("  ");
		// Blank input made only of spaces is refused: a toast asks for a number, the screen stays
		// open, and the driver's stored number keeps its old value.
		phone.findViewById(R.id.save_button).performClick();

		assertEquals(app.getString(R.string.enter_phone_num), ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());
		assertEquals("13800000001", MyApplication.getInstance().getDriver().getPhoneNo());
	}

	@Test
	public void loginArmsTheDutyRemindersThatShowTheirWindowAndOpenTheDutyScreen() throws Exception {
		logIn();
		// Fires only the "F" reminder.
		fireAlarm("F");
		View window = hintWindow();
		String hint = app.getString(R.string.off_duty_hint);
		assertEquals(hint, text(window, R.id.duty_hint_txt));
		assertEquals(app.getString(R.string.off_duty_l), text(window, R.id.open));
		// The hint text is also spoken.
		assertTrue(SpeechSynthesizer.spoken.contains(hint));
		// After one second, the ignore label counts down from 55 to 54.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.str_allot_push_cancel, 54), text(window, R.id.cancel));

		window.findViewById(R.id.open).performClick();
		// Open closes the window and starts the duty screen.
		assertNull(hintWindow());
		Intent open = shadowOf(app).getNextStartedActivity();
		DutyActivity duty = Robolectric.buildActivity(DutyActivity.class, open).setup().get();
		// Waits until the score from the server is shown; the same report must also be in the
		// evaluation cache.
		waitFor(() -> text(duty, R.id.record).equals(app.getString(R.string.str_duty_score, "4.8")));
		assertEquals("4.8", new CacheDataUtil<EvalReport>().get(Constant.getEvalReportCacheName(), EvalReport.class)
				.getOverallRating());
		duty.finish();

		// Unanswered, the on-duty reminder closes itself after 55 seconds.
		fireAlarm("O");
		// The on-duty reminder reuses the same window, with its own hint text.
		assertEquals(app.getString(R.string.on_duty_hint), text(hintWindow(), R.id.duty_hint_txt));
		// Idling 55 seconds runs the countdown to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertNull(hintWindow());
	}

	/** The device's media provider, as far as the camera intent asks it: a scanned file keeps its own uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private void fireAlarm(String dutyType) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Matches on the duty_type of the intent each alarm would send, and fires every match;
			// a type that matches nothing fires nothing.
			if (dutyType.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("duty_type"))) {
				alarms.fireAlarm(alarm);
			}
		}
		// Idling delivers the broadcast so that the reminder window is shown before the caller
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View hintWindow() {
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			// Returns the first window view that contains duty_hint_txt, or null once the window
			// is gone.
			if (view.findViewById(R.id.duty_hint_txt) != null) {
				return view;
			}
		}
		return null;
	}
}

/*
 * Tests the push path against the portal server. A test logs in, builds MainFragmentActivity,
 * hands a JSON message to PushManager.deliver, then polls until an alert window, a notification or
 * a new screen appears. Each message names an order id, and the app shows what the server holds
 * for that id, so tests edit the order nodes in portal.data to change what the app later shows.
 * SpeechSynthesizer.spoken collects every utterance and is static, so it is shared by all tests.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.limousine_driver.activity.AllotDetailActivity1;
import com.huawei.limousine_driver.activity.ComeBackNotiActivity;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.activity.PushAllotActivity;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.entity.OrderApply;
import com.huawei.limousine_driver.service.MyService;
import com.iflytek.speech.SpeechSynthesizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private PortalServer portal;
	/**
	 * Filled only by the ongoing-notification test. tearDown destroys it when present, before the
	 * portal stops.
	 */
	private ServiceController<MyService> service;
	/**
	 * Set by home(). A test that never calls home leaves it null.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
		// Without this, utterances from earlier tests would break the size checks and the checks
		// on entry 0.
		SpeechSynthesizer.spoken.clear();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		portal.stop();
	}

	/** Logs in and starts the home screen, which starts the push work. */
	private MainFragmentActivity home() throws Exception {
		// logIn returns the intent that login started, so this screen gets the same extras a real
		// login hands over.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, logIn()).setup().get();
		app = main.getApplication();
		return main;
	}

	/** MessageThread takes its queue once every 10 seconds, so a pushed message may wait that long. */
	private static void waitForPush(Callable<Boolean> condition) throws Exception {
		// The 15000 ms deadline covers one full 10-second queue turn with 5 seconds spare. The
		// condition is tested before each pass, so a condition that already holds returns without
		// idling. The 50 ms sleep gives background threads real time to run.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ArrayNode orders() {
		// The tests edit the order nodes in this array in place to change what the server later
		// reports.
		return portal.data.withArray("orders");
	}

	private JsonNode order(int id) throws Exception {
		for (JsonNode order : orders()) {
			// path("id").asInt() gives 0 when the id is missing, so such a node never matches a
			// positive id. When no order matches, the method returns null.
			if (order.path("id").asInt() == id) {
				return order;
			}
		}
		return null;
	}

	/** The new-order window over everything, if shown. */
	private View alertWindow() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Returns the first view held by the window manager that contains new_allot_company. Once
		// the window is removed, it returns null.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.new_allot_company) != null) {
				return view;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void newOrderPushShowsTheAlertWindowAndOpensTheOrder() throws Exception {
		home();
		shadowOf(Looper.getMainLooper()).idle();
		// bind_flag is true only after push registration has run on the drained main looper.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bind_flag", false));

		// Order 101 is expected to come up as the alert window over everything.
		PushManager.deliver("{\"code\":\"2001\",\"data\":{\"id\":101}}");
		waitForPush(() -> alertWindow() != null);

		View window = alertWindow();
		assertEquals("Acme Ltd", text(window, R.id.new_allot_company));
		assertEquals("Airport T3 - Acme head office", text(window, R.id.new_allot_route));
		assertEquals("A12345", text(window, R.id.new_allot_car_code));
		// The ignore countdown label starts at 55.
		assertEquals("Ignore (55)", text(window, R.id.cancel));
		assertEquals(1, SpeechSynthesizer.spoken.size());
		// Exactly one utterance is expected, made from the order's date, time and company; the
		// pattern accepts any month word, day and time.
		assertTrue(SpeechSynthesizer.spoken.get(0).matches("New order: \\w+ \\d+ at \\d+:\\d\\d, Acme Ltd"));
		// The vibration must last 3000 ms.
		assertEquals(3000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The lock screen set aside to show the order comes back when the wake lock is let go.
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());

		// Open removes the window and starts the home screen again with push=true.
		window.findViewById(R.id.open).performClick();
		assertNull(alertWindow());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("push", false));
		// Building that second home screen forwards straight to the order detail, with order 101
		// left in MyApplication.tempData.
		MainFragmentActivity second = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
		assertEquals(AllotDetailActivity1.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Integer.valueOf(101), ((OrderAllot) MyApplication.tempData).getId());
	}

	@Test
	public void cancelledOrderPushPostsANotificationThatOpensTheOrder() throws Exception {
		home();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the order id, here 102, which is how the wait and the lookup find
		// it.
		PushManager.deliver("{\"code\":\"2004\",\"data\":{\"id\":102}}");
		waitForPush(() -> shadowOf(nm).getNotification(102) != null);

		Notification notification = shadowOf(nm).getNotification(102);
		assertEquals("Order cancelled", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("One of your orders has been cancelled", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent records the started activity on the application shadow.
		notification.contentIntent.send();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AllotDetailActivity1.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("allot_id", -1));
		assertEquals(Integer.valueOf(102), ((OrderAllot) detail.getSerializableExtra("allot")).getId());
	}

	@Test
	public void changedOrderPushOpensTheChangedOrder() throws Exception {
		home();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PushManager.deliver("{\"code\":\"2003\",\"data\":{\"id\":105}}");
		// The first push posts notification 105 with another title.
		waitForPush(() -> shadowOf(nm).getNotification(105) != null);
		((ObjectNode) order(105)).put("route", "Acme head office - Airport T2");
		// The route was changed only at the server, so the detail reached through the replaced
		// notification can show the new route only if this push fetches the order again.
		PushManager.deliver("{\"code\":\"2005\",\"data\":{\"id\":105}}");
		// The same id 105 is reused, so the test waits for the title of that notification to
		// change.
		waitForPush(() -> "Order changed".equals(shadowOf(nm).getNotification(105).extras.getCharSequence(Notification.EXTRA_TITLE).toString()));

		// Clearing first makes the next started activity come from the notification, not from
		// earlier screens.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(nm).getNotification(105).contentIntent.send();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals("Acme head office - Airport T2", ((OrderAllot) detail.getSerializableExtra("allot")).getRoute());
	}

	@Test
	public void comeBackPushAsksTheDriverAndTellsTheServer() throws Exception {
		home();
		// Clearing first means peek sees only what the push starts.
		shadowOf(app).clearNextStartedActivities();
		PushManager.deliver("{\"code\":\"2006\",\"data\":{\"id\":104}}");
		// peek leaves the intent queued for getNextStartedActivity below.
		waitForPush(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ComeBackNotiActivity.class.getName(), intent.getComponent().getClassName());
		final ComeBackNotiActivity ask = Robolectric.buildActivity(ComeBackNotiActivity.class, intent).setup().get();
		assertEquals("Umbrella Travel", text(ask.getWindow().getDecorView(), R.id.new_allot_company));
		assertTrue(SpeechSynthesizer.spoken.get(0).matches("Please come back: the order of \\w+ \\d+ at \\d+:\\d\\d, Umbrella Travel"));

		// The coming tap reports to the server; order 104's driverStatus becomes "I" there.
		ask.findViewById(R.id.coming).performClick();
		waitFor(() -> ask.isFinishing());
		assertEquals("I", order(104).path("driverStatus").asText());
	}

	@Test
	public void ongoingNotificationButtonsChangeTheOrderAtTheServerAfterLoggingInAgain() throws Exception {
		// Log in with the service that the app started, log out from the Settings tab, log in again.
		service = Robolectric.buildService(MyService.class).create();
		MainFragmentActivity first = home();
		first.findViewById(R.id.setting_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Robolectric only records stopService, so the first service instance is destroyed by
		// hand.
		assertEquals(MyService.SERVICE, shadowOf(app).getNextStoppedService().getAction());
		service.destroy();
		// Clearing first makes getNextStartedService return the start made by the second login.
		shadowOf(app).clearStartedServices();
		((ObjectNode) order(104)).put("driverStatus", "B");
		// Logs in again with order 104 set to driverStatus "B" at the server.
		home();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.SERVICE, started.getAction());
		// Building from the started intent gives this service the same action the app used.
		service = Robolectric.buildService(MyService.class, started).create();

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test then reads order 101's notification without waiting, so both notifications are
		// expected to exist at this point.
		waitFor(() -> shadowOf(nm).getNotification(104) != null);
		// New (101): accept, then ok.
		View shown = shown(nm, 101);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.noti_running_allot_accept).getVisibility());
		shown.findViewById(R.id.noti_running_allot_accept).performClick();
		// Idling lets the accept click repost the notification. shown is called again because each
		// call inflates the notification's current views.
		shadowOf(Looper.getMainLooper()).idle();
		shown(nm, 101).findViewById(R.id.noti_running_allot_ok).performClick();
		// The ok tap must reach the server, where order 101's status becomes "A".
		waitFor(() -> "A".equals(order(101).path("status").asText()));
		// After acceptance, the start button replaces accept.
		waitFor(() -> shown(nm, 101).findViewById(R.id.noti_running_allot_start).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shown(nm, 101).findViewById(R.id.noti_running_allot_accept).getVisibility());

		// Started and back with the driver (104): leave.
		assertEquals(View.VISIBLE, shown(nm, 104).findViewById(R.id.noti_running_allot_leave).getVisibility());
		// Leave sets driverStatus "L" at the server, then the come-back button and "Away" state
		// are shown.
		shown(nm, 104).findViewById(R.id.noti_running_allot_leave).performClick();
		waitFor(() -> "L".equals(order(104).path("driverStatus").asText()));
		waitFor(() -> shown(nm, 104).findViewById(R.id.noti_running_allot_come_back).getVisibility() == View.VISIBLE);
		assertEquals("Away", text(shown(nm, 104), R.id.noti_ruunning_allot_state));

		// Tapping the notification opens the order.
		shadowOf(app).clearNextStartedActivities();
		// A tap on the ongoing notification opens the detail, with allot_id 104.
		shadowOf(nm).getNotification(104).contentIntent.send();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AllotDetailActivity1.class.getName(), detail.getComponent().getClassName());
		assertEquals(104, detail.getIntExtra("allot_id", -1));
	}

	/** The ongoing notification of an order as the driver sees it. */
	private View shown(NotificationManager nm, int id) {
		// Inflates a fresh copy of the notification's current content view into a throwaway
		// parent. Clicks on that copy run the click intents set on the views. Throws if no
		// notification with this id exists.
		return shadowOf(nm).getNotification(id).contentView.apply(app, new FrameLayout(app));
	}

	@Test
	public void speechOffSaysNothingOnTheNewOrderScreen() throws Exception {
		// The order is built locally, so this test needs no login and no portal data.
		OrderAllot allot = new OrderAllot();
		allot.setId(101);
		allot.setStartDate(new Date());
		allot.setRoute("Airport T3 - Acme head office");
		allot.setApply(new OrderApply());
		allot.getApply().setCustCompany("Acme Ltd");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAllotActivity.class).putExtra("allot", allot);
		Robolectric.buildActivity(PushAllotActivity.class, intent).setup();
		// With tts not yet set, the screen speaks once.
		assertEquals(1, SpeechSynthesizer.spoken.size());

		// The same intent built again with tts off must add no utterance, so the count stays 1.
		PreferencesWrapper.getInstance().setPreferenceBooleanValue("tts", false);
		PushAllotActivity screen = Robolectric.buildActivity(PushAllotActivity.class, intent).setup().get();
		assertEquals(1, SpeechSynthesizer.spoken.size());
		assertEquals("Acme Ltd", text(screen.getWindow().getDecorView(), R.id.new_allot_company));
		// The countdown starts at 55 whether or not speech is on.
		assertEquals("Ignore (55)", text(screen.getWindow().getDecorView(), R.id.cancel));

		screen.findViewById(R.id.open).performClick();
		assertTrue(screen.isFinishing());
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("push", false));
	}

	@Test
	public void missingSpeechServiceOffersItsInstall() throws Exception {
		MainFragmentActivity main = home();
		// Scans every dialog shown and keeps the last one whose content text is the not-installed
		// prompt.
		String ask = app.getString(R.string.str_tts_uninstall);
		Dialog prompt = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View content = dialog.findViewById(R.id.content);
			if (content != null && ask.equals(((TextView) content).getText().toString())) {
				prompt = dialog;
			}
		}
		shadowOf(main).clearNextStartedActivities();
		prompt.findViewById(R.id.ok).performClick();

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package handed to the installer is copied from the SpeechService.apk asset; its
		// length must equal the asset's available() count.
		assertEquals(app.getAssets().open("SpeechService.apk").available(), apk.length());
		// The copied file must carry read and write for owner, group and others.
		assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
	}
}

/*
 * Drives the login screen and what follows it under Robolectric, against a portal server that
 * setUp starts and tearDown stops around every test. logIn, typeLogin, startPortal and waitFor
 * come from PortalTestSupport, and each test then checks what MyApplication and PreferencesWrapper
 * hold, which toasts and dialogs appear, and which activities and services are started or stopped.
 * A lost session is simulated by asking the portal to expire its sessions. A process restart is
 * simulated by clearing DutyHintWrapper's static instance while the alarms stay scheduled.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.huawei.limousine_driver.activity.LoginActivity;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.service.MyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Assigned in setUp before every test and stopped in tearDown after it, so no test leaves a
	 * server running.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void logInStoresTheDriverAndOpensTheHomeScreen() throws Exception {
		// logIn returns the intent the login screen started next, which must point at the home
		// screen.
		Intent next = logIn();

		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		MyApplication app = MyApplication.getInstance();
		assertTrue(app.isLogin());
		assertEquals("Li Ming", app.getDriver().getDriverName());
		assertEquals(Integer.valueOf(7), app.getDriver().getId());
		assertEquals("driver1", app.getLoginParam().getUserName());
	}

	@Test
	public void logInKeepsNoClearPassword() throws Exception {
		logIn();

		// Every stored value is compared, whatever its key, so the typed password fails the test
		// wherever it might have been kept.
		for (Object value : PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().values()) {
			assertNotEquals("123456", value);
		}
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStoresNothing() throws Exception {
		final Activity login = typeLogin("driver1", "wrong");
		// The server's error reaches the screen only after the reply comes back, so the test waits
		// for the toast instead of reading it at once.
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.getInstance().isLogin());
		// getDriver still returns an object when login failed, but its id stays null because no
		// driver data was stored.
		assertNull(MyApplication.getInstance().getDriver().getId());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnythingIsSent() throws Exception {
		// Each pair leaves one field empty: first the user name, then the password.
		for (String[] pair : new String[][] { { "", "123456" }, { "driver1", "" } }) {
			typeLogin(pair[0], pair[1]);
			// Idling the main looper runs the work the click posted, so the toast is shown before
			// it is read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_empty),
					ShadowToast.getTextOfLatestToast());
			// A request would first show the progress dialog.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void showPasswordKeepsATextField() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText password = (EditText) login.findViewById(R.id.login_password);
		login.findViewById(R.id.pwd_check).performClick();
		// The first click makes the password readable, and the second masks it again; in both
		// states the class stays TYPE_CLASS_TEXT.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		login.findViewById(R.id.pwd_check).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void lostSessionLogsInAgainAndRepeatsTheRequest() throws Exception {
		Intent home = logIn();
		// From here on, every request carries a session the server no longer knows.
		portal.expireSessions();
		final PreferencesWrapper prefs = PreferencesWrapper.getInstance();
		// With the cached configuration cleared, its return proves the repeated request got
		// through after the new login.
		prefs.setPreferenceStringValue("base_config_info", null);

		// The home screen asks for the base configuration at its start.
		Robolectric.buildActivity(MainFragmentActivity.class, home).setup();
		waitFor(() -> prefs.getPreferenceStringValue("base_config_info") != null);

		assertTrue(prefs.getPreferenceStringValue("base_config_info").contains("publicduty_type_listinfo"));
	}

	@Test
	public void logOutFromTheSettingsTab() throws Exception {
		Intent home = logIn();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
		// Drops the activities started during setup, so the getNextStartedActivity call below
		// returns the one that logout starts.
		shadowOf(main).clearNextStartedActivities();

		main.findViewById(R.id.setting_logout).performClick();
		// Logout asks for confirmation first, and nothing is cleared until the dialog's ok button
		// is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

		assertFalse(MyApplication.getInstance().isLogin());
		// Logout leaves the current orders cache as an empty JSON array, not a missing value.
		assertEquals("[]", PreferencesWrapper.getInstance().getPreferenceStringValue(Constant.getCurrentAllotsCacheName()));
		assertEquals(MyService.SERVICE, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutAfterARestartStopsTheDutyReminders() throws Exception {
		Intent home = logIn();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Login schedules two duty reminder alarms.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// The process starts again: the alarms stay with the system, the reminder wrapper is new.
		ReflectionHelpers.setStaticField(DutyHintWrapper.class, "instance", null);

		// The fresh wrapper never scheduled these alarms, yet logout must still cancel both of
		// them, so the count drops to zero.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
		main.findViewById(R.id.setting_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}

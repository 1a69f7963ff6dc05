/*
 * Helpers shared by the Robolectric tests that log in against a running portal server. startPortal
 * starts the server and puts its host and upgrade URL into the limousine.host and
 * limousine.upgradeUrl system properties. logIn chains typeLogin and waitFor, and returns the
 * intent that the finished login screen started.
 */
package com.huawei.limousine_driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.huawei.limousine_driver.activity.LoginActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import portal.PortalServer;

/** Starts the stand-in portal server for a test, points the app at it, and waits for replies. */
public class PortalTestSupport {

	public static PortalServer startPortal() throws Exception {
		PortalServer portal = PortalServer.start(0);
		System.setProperty("limousine.host", portal.getHost());
		System.setProperty("limousine.upgradeUrl", portal.getUpgradeUrl());
		return portal;
	}

	/** Runs the main looper until the condition holds, while background requests finish (bounded). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 300 rounds with 20 ms sleeps allow at least about 6 seconds. Each round first drains the
		// main looper, so callbacks posted by finished background requests run before the
		// condition is checked.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Types the user name and password into a new login screen and taps the login button. */
	public static LoginActivity typeLogin(String userName, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(userName);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/** Logs the seed driver in through the login screen; returns the intent of the screen it opens. */
	public static Intent logIn() throws Exception {
		final Activity login = typeLogin("driver1", "123456");
		// A successful login finishes the login screen, so its next started activity is the screen
		// it hands over to.
		waitFor(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}
}

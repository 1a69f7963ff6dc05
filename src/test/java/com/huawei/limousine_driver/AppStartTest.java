/*
 * Robolectric test that finds the launcher activity from the manifest instead of naming it, runs
 * it through the lifecycle a device would, and checks that it hands over to LoginActivity. It then
 * builds LoginActivity from that intent and checks that the login fields exist. Finally it renders
 * the decor view at 480 by 800 into a PNG and prints every visible text or hint by walking the
 * view tree. A local PortalServer runs only when the limousine.host property is unset.
 */
package com.huawei.limousine_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.limousine_driver.activity.LoginActivity;
import com.huawei.limousine_driver.view.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import portal.PortalServer;

/**
 * Starts the app as a device does: the manifest's launcher activity, then the screen it opens.
 * Saves that screen to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherOpensTheLoginScreenWhenLoggedOut() throws Exception {
		// Without an address given on the command line, the app talks to the stand-in server here.
		PortalServer portal = System.getProperty("limousine.host") == null ? PortalTestSupport.startPortal() : null;
		// setPackage limits the query to this app, so exactly one launcher activity is expected.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		// The resolved component goes into the intent, so the activity is built from the same
		// intent a launcher would send.
		main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);

		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).create();
		Activity launcher = controller.get();
		// As on a device, an activity that finishes in onCreate is not started but destroyed at once.
		if (launcher.isFinishing()) {
			controller.destroy();
		} else {
			// Follows the device order through to a visible window, so anything started in the
			// later callbacks is also recorded.
			controller.start().postCreate(null).resume().visible();
		}
		// getNextStartedActivity removes the intent it returns, so the null check that follows
		// proves only one screen was started.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(launcher).getNextStartedActivity());

		Activity shown = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The casts fail if the fields are not ClearEditText, so these check the type as well as
		// presence.
		assertNotNull((ClearEditText) shown.findViewById(R.id.login_name));
		assertNotNull((ClearEditText) shown.findViewById(R.id.login_password));
		assertNotNull(shown.findViewById(R.id.pwd_check));
		assertNotNull(shown.findViewById(R.id.login_button));

		View root = shown.getWindow().getDecorView();
		// Measuring and laying out by hand fixes the picture at 480 by 800, whatever the default
		// display size is.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// target is relative to the working directory the test runs in.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		printTexts(root);
		if (portal != null) {
			portal.stop();
		}
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint, so empty input fields print their hint instead.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		// Children of a hidden group are still visited, and they print if their own visibility is
		// VISIBLE.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

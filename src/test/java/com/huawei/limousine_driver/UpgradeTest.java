/*
 * Drives the app's upgrade and download paths under Robolectric against a portal server that each
 * test starts fresh, with the system property mjet.update.url set to the portal's package before
 * logIn and cleared afterwards. The up-to-date test runs a second upgrade check with its own
 * callback to learn when the answer is in. The other upgrade tests lower the installed versionName
 * so the main screen shows the upgrade dialog, tap its update button and take the ACTION_VIEW
 * intent that follows. The resume test puts a small HttpServer between app and portal that cuts
 * the first transfer short and records each Range header. Dialogs and buttons are found by their
 * visible text, so the helpers depend on the string resources rather than on view ids.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.upgrade.MPUpgradeManager;
import com.huawei.limousine_driver.util.HeadImgManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * Started in setUp and stopped in tearDown, so every test gets its own server; the head-photo
	 * test fills its data.
	 */
	private PortalServer portal;
	/**
	 * The intent logIn returns; each test opens MainFragmentActivity with it.
	 */
	private Intent home;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
		System.setProperty("mjet.update.url", URI.create(portal.getHost()).resolve("/m/download/client.apk").toString());
		home = logIn();
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so the address, including the one the
		// resume test sets, must not carry over into the next test.
		System.clearProperty("mjet.update.url");
		portal.stop();
	}

	@Test
	public void upToDateAppShowsNoUpgradeDialog() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
		// The screen's own check ends silently; a second check tells when the answer is in.
		AtomicInteger finished = new AtomicInteger();
		MPUpgradeManager.getInstance().checkUpgrade(main, finished::incrementAndGet);
		waitFor(() -> finished.get() > 0);

		// upgradeDialog looks at every dialog shown so far, so null means that none carrying the
		// version-alert title appeared.
		assertNull(upgradeDialog());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Intent install = updateAndWaitForInstall();

		// The MIME type that Android's package installer handles.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/client.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void interruptedDownloadResumesWhereItStopped() throws Exception {
		// A link to the portal's package that breaks off the first transfer halfway; it notes each Range asked for.
		final String target = System.getProperty("mjet.update.url");
		// A CopyOnWriteArrayList, because the handler adds entries on the server's thread while
		// the test thread reads the list.
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back through getAddress for the
		// property.
		HttpServer link = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		link.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// String.valueOf turns a missing header into the text "null", which the assertion
			// expects for the first request.
			ranges.add(String.valueOf(range));
			HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
			if (range != null) {
				connection.setRequestProperty("Range", range);
				// AbsBPDownloadReceiver rejects a ranged reply whose Content-Range does not start
				// at the requested offset, so the portal's header is passed on.
				exchange.getResponseHeaders().set("Content-Range", connection.getHeaderField("Content-Range"));
			}
			byte[] body = connection.getInputStream().readAllBytes();
			// The declared length is always the full body, even when fewer bytes follow, so the
			// client sees a short body and the first transfer fails partway.
			exchange.sendResponseHeaders(connection.getResponseCode(), body.length);
			// Only the first request is cut. For a 1000-byte package it writes 500 bytes under a
			// declared 1000, and the retry asks for bytes=500- and gets the rest in full.
			exchange.getResponseBody().write(body, 0, ranges.size() == 1 ? body.length / 2 : body.length);
			exchange.close();
		});
		link.start();
		// This overrides the portal address set in setUp, so the app downloads through the relay.
		System.setProperty("mjet.update.url", "http://127.0.0.1:" + link.getAddress().getPort() + "/client.apk");
		try {
			Intent install = updateAndWaitForInstall();

			byte[] apk = Files.readAllBytes(Paths.get("stubs/portal/client.apk"));
			// There must be exactly two requests: the first has no Range, and the second resumes
			// at the same integer-halved offset the relay cut at.
			assertEquals(Arrays.asList("null", "bytes=" + apk.length / 2 + "-"), ranges);
			// The file must be whole, so the kept first half and the resumed part have to join
			// with no gap or overlap.
			assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
		} finally {
			// stop(0) closes the relay at once, and the finally block does this even when an
			// assertion fails.
			link.stop(0);
		}
	}

	/** Head photos asked for one after another share the one FileDownloader; each reports and saves its own. */
	@Test
	public void headPhotosAskedForInARowAreEachSaved() throws Exception {
		// The same PNG serves as every work number's photo, stored as Base64 text in the portal's
		// photos object.
		String photo = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon_driver1.png")));
		List<String> workNos = Arrays.asList("10001", "10002", "10003");
		for (String workNo : workNos) {
			portal.data.withObjectProperty("photos").put(workNo, photo);
		}
		final List<String> saved = new CopyOnWriteArrayList<String>();
		final AtomicInteger finished = new AtomicInteger();
		// A 200 report carries a saved photo's URL. The wait below ends only after one non-200
		// report per work number.
		HeadImgManager.downloadPassagerHeadImgList(app, workNos, (code, url) -> {
			if (code == 200) {
				saved.add(url);
			} else {
				finished.incrementAndGet();
			}
		});
		waitFor(() -> finished.get() == workNos.size());

		for (String workNo : workNos) {
			// Each work number needs both its own 200 report, matched by its download URL, and a
			// jpg at its save path.
			assertTrue(saved.contains(HeadImgManager.getPassagerHeadImgDownloadUrl(workNo)));
			assertTrue(new File(HeadImgManager.getImgSavePath(workNo, "jpg")).exists());
		}
	}

	/** Opens the home screen of an older install, taps the upgrade dialog's update button, waits for the install request. */
	private Intent updateAndWaitForInstall() throws Exception {
		// Lowering the installed versionName before the screen starts gives the screen's own
		// upgrade check something newer to offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
		waitFor(() -> upgradeDialog() != null);
		find(upgradeDialog().getWindow().getDecorView(), app.getString(R.string.mjet_alert_update_ok)).performClick();
		// Peeking does not consume the intent, so getNextStartedActivity then takes that same
		// intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		return install;
	}

	/**
	 * Returns the first shown dialog whose view tree holds the version-alert title text, or null
	 * when none does.
	 */
	private Dialog upgradeDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (find(dialog.getWindow().getDecorView(), app.getString(R.string.mjet_version_alert_title)) != null) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Depth-first search, parent before children, for the first TextView whose whole text equals
	 * text. Buttons match too, since Button extends TextView; the result is null when nothing
	 * matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

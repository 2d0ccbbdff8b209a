package com.talrotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.webkit.WebView;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start-up notice, the bottom bar and the exit question, and the clean-up on exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Starts the app and waits through the start-up checks to the main screen. The start-up notice
	 * is still shown, so callers press Back first.
	 */
	static Launcher home() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 25000));
		return l;
	}

	/** Signs in on the login screen (menu 16) and runs until the app is logged in. */
	static void login(Launcher l, String user, String pwd) throws Exception {
		l.step("menu 16");
		l.step("type et_username " + user);
		l.step("type et_password " + pwd);
		l.step("click btn_confirm");
		// Polls for up to 50 × 200 ms = 10 s for the login reply.
		for (int i = 0; i < 50 && !MQS.isLoginOn; i++) l.run(200);
		assertTrue(MQS.isLoginOn);
		// An extra second for the screens that follow the login.
		l.run(1000);
	}

	/** The current notice of the server is shown first (the expired one is not); Back goes to Home. */
	@Test
	public void startUpNoticeThenHome() throws Exception {
		Launcher l = home();
		assertTrue(l.waitFor("loginbutton", 5000));
		// Only the current notice's id is loaded.
		assertTrue(ConnectionTool.popupUrl.endsWith("popup_page?id=1"));
		assertEquals(ConnectionTool.popupUrl, shadowOf((WebView) l.find("myWebView")).getLastLoadedUrl());
		l.step("back");
		assertNotNull(l.find("home_login"));
		assertNull(l.find("loginbutton"));
		l.stop();
	}

	/** A tab opens its screen, an id not valid while logged out is ignored, Back on Home asks before exit. */
	@Test
	public void bottomBarAndExitQuestion() throws Exception {
		Launcher l = home();
		l.step("back");
		l.step("click #5");
		assertEquals(MenuFragment.NEWS, MQS.curMainFmId);
		// Menu 4 is not valid while logged out, so the news screen stays.
		l.step("menu 4");
		assertEquals(MenuFragment.NEWS, MQS.curMainFmId);
		l.step("click #0");
		assertNotNull(l.find("home_login"));
		l.step("back");
		assertNotNull(l.find("Exit the app?"));
		l.step("click Cancel");
		assertEquals("MainActivity", l.current().getClass().getSimpleName());
		// Cancelling the exit leaves the connection state untouched.
		assertTrue(MQS.canTryHTTP && MQS.isConnectWork && !MQS.isReconneting);
		l.stop();
	}

	/** A confirmed exit ends the app and kills its background processes; a resume resets the relaunch count. */
	@Test
	public void exitCleansUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A leftover relaunch count that the resume must reset to 0.
		app.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).edit().putInt("relaunchCount", 2).commit();
		Launcher l = home();
		assertEquals(0, app.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).getInt("relaunchCount", -1));
		l.step("back");
		// The first Back closes the notice; the second asks about exit.
		l.step("back");
		l.step("click Confirm");
		// No activity is left after the confirmed exit.
		assertNull(l.current());
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow records the package whose background processes were killed.
		assertEquals(app.getPackageName(), shadowOf(am).getBackgroundPackage());
		l.stop();
	}
}

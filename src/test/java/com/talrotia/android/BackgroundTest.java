package com.talrotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The start-up checks again on return, and the log-out after a long time in the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Logged out and back from the background: answered start-up checks are not sent again; checks
	 * that got no answer are, and an optional update is offered again.
	 */
	@Test
	public void returnFromBackgroundChecksAgainWhenUnanswered() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// An older version name makes the start-up check offer an optional update, shown with a
		// Cancel button.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9";
		Launcher l = Launcher.start();
		assertTrue(l.waitFor("Cancel", 10000));
		l.step("click Cancel");
		assertTrue(l.waitForActivity("MainActivity", 20000));
		l.toBackground();
		// The background handling runs before the flag is checked.
		l.run(1500);
		assertTrue(AppStatusService.haveGoneToBackground);
		l.toForeground();
		l.run(1500);
		// Checks already answered at start are not sent again, so no update prompt appears.
		assertNull(l.find("Cancel"));
		// as after a start whose checks got no answer
		MQS.checkVersionResult = "";
		MQS.verifyCompanyResult = "";
		l.toBackground();
		l.run(1500);
		l.toForeground();
		assertTrue(l.waitFor("Cancel", 5000));
		// verifyCompanyResult is filled again, which shows the check was re-sent.
		assertTrue(MQS.verifyCompanyResult.contains("status"));
		l.step("click Cancel");
		assertEquals("MainActivity", l.current().getClass().getSimpleName());
		l.stop();
	}

	/** Logged in and away longer than the time-out setting: back in the app the user is logged out. */
	@Test
	public void longTimeInBackgroundLogsOut() throws Exception {
		Launcher l = MainActivityTest.home();
		l.step("back");
		MainActivityTest.login(l, "ss_user", "ss1234");
		l.toBackground();
		l.run(1500);
		// the time-out (minutes) has passed while the app was away
		Object service = l.service(AppStatusService.class);
		long start = org.robolectric.util.ReflectionHelpers.getField(service, "onBackgroundStartTime");
		// The start is moved back by one minute more than the setting. For example, 15 gives 16 ×
		// 60000 ms.
		org.robolectric.util.ReflectionHelpers.setField(service, "onBackgroundStartTime", start - (com.talrotia.global.SettingHandler.timeoutIndex + 1) * 60000L);
		l.toForeground();
		l.run(2500);
		assertFalse(MQS.isLoginOn);
		assertEquals(MQS.overall_resources.getString(com.dorravio.android.R.string.timeout_logout), ShadowToast.getTextOfLatestToast());
		l.stop();
	}
}

/*
 * Checks that the app registered with the push gateway at start, and that a notification toggle
 * flips its stored setting. It also checks that the monitored-stock list validates a code before
 * saving it. openCombination logs in and opens that list. resourceNameOf maps the latest toast
 * text back to a string-resource name, so the assertions compare names rather than text in the
 * current language. A six-digit code, an eleven-digit code and a code with a letter are all
 * refused as code_bad, and a code already listed is refused even when typed with a leading zero.
 */
package com.talrotia.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Push notification choices (registered with the push gateway) and the monitored stocks (their checks). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Class name of the settings holder whose static fields keep the notification choices;
	 * AccountSteps.stat reads them by reflection.
	 */
	static final String SH = "com.talrotia.global.SettingHandler";

	@Test
	public void choosesNotificationsAndMonitoredStocks() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			assertNotEquals("registered with the push gateway", "", AccountSteps.stat("com.talrotia.global.MQS", "regId"));
			l.step("menu 15");
			l.step("click more_notify");
			assertTrue(l.waitFor("news_toggle", 5000));
			String before = (String) AccountSteps.stat(SH, "notificat_tb_new");
			l.step("click news_toggle");
			l.run(3000);
			// One click must flip the value: a trailing 0 must become "1", anything else "0". For
			// example, "0" before must read "1" after.
			assertEquals(before.endsWith("0") ? "1" : "0", AccountSteps.stat(SH, "notificat_tb_new"));
			l.step("click ipo_toggle");
			l.run(3000);

			l.step("menu 0");
			openCombination(l);
			l.step("click add");
			l.step("type ed_code 123456");
			l.step("click alert_save");
			assertEquals("code longer than 5 digits", "code_bad", resourceNameOf(ShadowToast.getTextOfLatestToast()));
			l.step("click add");
			l.step("type ed_code 700");
			l.step("click alert_save");
			l.run(3000);
			ListView list = (ListView) l.find("list");
			assertEquals(1, list.getAdapter().getCount());
			// The stock may be listed padded to five digits or as typed, so either form is
			// accepted. The short second wait runs only when the padded form is not found.
			assertTrue(l.waitFor("00700", 5000) || l.waitFor("700", 1000));
			l.step("click add");
			// 0700 names the same stock as the 700 just saved, so it must be refused as already
			// present rather than added as a second row.
			l.step("type ed_code 0700");
			l.step("click alert_save");
			assertEquals("notification_haved_code", resourceNameOf(ShadowToast.getTextOfLatestToast()));
			AccountSteps.logout(l);
		} finally {
			AccountSteps.end(l);
		}
	}

	@Test
	public void refusesACodeThatIsNotAShortNumber() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			openCombination(l);
			l.step("click add");
			l.step("type ed_code 12345678901");
			l.step("click alert_save");
			assertEquals("code too long for a number", "code_bad", resourceNameOf(ShadowToast.getTextOfLatestToast()));
			l.step("click add");
			l.step("type ed_code 7a");
			l.step("click alert_save");
			assertEquals("code with a letter", "code_bad", resourceNameOf(ShadowToast.getTextOfLatestToast()));
			AccountSteps.logout(l);
		} finally {
			AccountSteps.end(l);
		}
	}

	/** logs in with the trade account and opens the combination list */
	static void openCombination(Launcher l) throws Exception {
		AccountSteps.login(l, "trader1", "trade1234");
		l.step("menu 15");
		l.step("click more_notify");
		l.step("click notify_combinat");
		assertTrue(l.waitFor("list", 5000));
		// The extra run lets the list load its stored stocks before the test counts them.
		l.run(2000);
	}

	/** the string resource name of a shown text */
	static String resourceNameOf(String text) throws Exception {
		// Only these two names are tried; any other toast text is returned unchanged, so a failing
		// assertion prints the actual message.
		for (String n : new String[]{"code_bad", "notification_haved_code"}) {
			int id = org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(n, "string", "com.dorravio.android");
			if (org.robolectric.RuntimeEnvironment.getApplication().getString(id).equals(text)) return n;
		}
		return text;
	}
}

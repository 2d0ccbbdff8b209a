/*
 * Changes each setting through its spinner or buttons and checks the matching static field of
 * SettingHandler, read by reflection. The six fields are saved before the first step and written
 * back in finally. There changeLan is also called with the saved language, parsed from its string
 * form, so the app's resources follow the restored value. Logged out, the timeout option is
 * absent; after login the refresh mode, portfolio and timeout controls appear.
 */
package com.talrotia.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Settings: language, colours, chart mode; logged in also refresh mode, portfolio type and timeout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String SH = "com.talrotia.global.SettingHandler";

	@Test
	public void changesAndKeepsSettings() throws Exception {
		Launcher l = AccountSteps.start();
		String[] fields = {"globalLan", "arrowColor", "chartMode", "updateType", "portfolioType", "timeoutIndex"};
		Object[] before = new Object[fields.length];
		// Read before the try, so the finally block always has a value for each field to write
		// back.
		for (int i = 0; i < fields.length; i++) before[i] = AccountSteps.stat(SH, fields[i]);
		try {
			l.step("menu 15");
			l.step("click more_setting");
			assertTrue(l.waitFor("setting_language", 5000));
			assertNull("timeout only when logged in", l.find("setting_timeout_option"));
			l.step("item setting_color 1");
			assertEquals("1", AccountSteps.stat(SH, "arrowColor"));
			l.step("item setting_chart_mode 1");
			assertEquals("1", AccountSteps.stat(SH, "chartMode"));
			l.step("item setting_language 2");
			// The wait lets the page show its language spinner again after the change, before the
			// field is read.
			assertTrue(l.waitFor("setting_language", 5000));
			assertEquals("2", AccountSteps.stat(SH, "globalLan"));

			l.step("menu 0");
			AccountSteps.login(l, "trader1", "trade1234");
			l.step("menu 15");
			l.step("click more_setting");
			assertTrue(l.waitFor("setting_update", 5000));
			l.step("item setting_update 3");
			assertEquals("3", AccountSteps.stat(SH, "updateType"));
			l.step("item setting_portfolio 1");
			assertEquals("1", AccountSteps.stat(SH, "portfolioType"));
			// the timeout cannot go below 1 minute; a change is kept once the trade server renews the session
			l.step("item setting_timeout 0");
			l.run(1000);
			l.step("click timeout_minus");
			// Minus at position 0 must leave the spinner at 0, the lowest entry.
			assertEquals(0, ((Spinner) l.find("setting_timeout")).getSelectedItemPosition());
			l.step("click timeout_plus");
			l.run(2000);
			// The expected 2 is boxed to an Integer, so this field must hold an Integer, unlike
			// the string-valued fields checked above.
			assertEquals(2, AccountSteps.stat(SH, "timeoutIndex"));
			// The session must still be open after the change.
			assertEquals(true, AccountSteps.loggedIn());
			AccountSteps.logout(l);
		} finally {
			// the other tests of this JVM start with the settings as they were
			for (int i = 0; i < fields.length; i++) ReflectionHelpers.setStaticField(Class.forName(SH), fields[i], before[i]);
			ReflectionHelpers.callStaticMethod(Class.forName(SH), "changeLan",
					ReflectionHelpers.ClassParameter.from(android.content.Context.class, org.robolectric.RuntimeEnvironment.getApplication()),
					ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt((String) before[0])));
			AccountSteps.end(l);
		}
	}
}

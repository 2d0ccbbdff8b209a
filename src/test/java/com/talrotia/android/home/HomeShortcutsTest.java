/*
 * Taps each Home shortcut in turn and waits for a view or activity that only its target screen
 * shows. Between taps, "menu 0" returns to Home so the next shortcut is on screen. The website
 * shortcut comes last because it leaves MainActivity for CompanySiteActivity.
 */
package com.talrotia.android.home;

import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Home page shortcuts lead to login, TV, promotions, More and the branch map. */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsTest {

	@Test
	public void shortcutsOpenTheirScreens() throws Exception {
		Launcher l = AccountSteps.start();
		l.step("click home_tv");
		assertTrue(AccountSteps.waitForList(l, "channel_listview", 3, 10000));
		l.step("menu 0");
		l.step("click home_promotion");
		assertTrue(AccountSteps.waitForList(l, "promotion_listview", 3, 10000));
		l.step("menu 0");
		l.step("click home_setting");
		assertTrue(l.waitFor("more_setting", 5000));
		l.step("menu 0");
		l.step("click home_login");
		assertTrue(l.waitFor("et_username", 5000));
		l.step("menu 0");
		l.step("click home_website");
		assertTrue(l.waitForActivity("CompanySiteActivity", 10000));
		l.stop();
	}
}

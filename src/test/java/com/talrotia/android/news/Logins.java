package com.talrotia.android.news;

import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

/** Signs a user in and out through the app's own screens (the news, dividend and IPO job tests share it). */
public class Logins {
	/** Login screen (menu 16); a streaming user's bar has the broker button (7). */
	public static void login(Launcher l, String user, String pwd) throws Exception {
		l.step("menu 16");
		l.step("type et_username " + user);
		l.step("type et_password " + pwd);
		l.step("click btn_confirm");
		// Returns only once the bar shows #7. Otherwise the assertion fails after 20 seconds.
		assertTrue(l.waitFor("#7", 20000));
	}

	/** More, Settings, Log out, confirm: back to the free bar with its Home button (0), the streaming link closed. */
	public static void logout(Launcher l) throws Exception {
		l.step("click #15");
		l.step("click more_setting");
		l.step("click setting_logout");
		l.step("click Confirm");
		// Returns only once the free bar's #0 is back.
		assertTrue(l.waitFor("#0", 20000));
	}
}

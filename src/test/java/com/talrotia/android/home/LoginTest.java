/*
 * Drives the login screen end to end: first an empty and then a wrong password, then each quote
 * user type, then a trade account. After each login it reads static fields of LoginFragment, MQS
 * and ConnectionTool by reflection. currentServer is "2" after quote-only logins and "1" after the
 * trade login. Every test closes with AccountSteps.end in finally, so a failed assertion still
 * ends the session and the app.
 */
package com.talrotia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrotia.global.ConnectionTool;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountRoutes;
import standin.Accounts;

/** Log in with each product of the stand-in's accounts and with a trade account; the checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInEachProductAndRefusesBadInput() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			l.step("click home_login");
			l.step("type et_username dl_user");
			l.step("click btn_confirm");
			assertTrue(l.waitFor("Please enter your password.", 3000));
			l.step("type et_password wrong");
			l.step("click btn_confirm");
			assertTrue(l.waitFor("Login ID or password is incorrect.", 15000));
			assertFalse(AccountSteps.loggedIn());
			// Leaves the login screen for Home, where AccountSteps.login expects to find
			// home_login.
			l.step("menu 0");

			// delayed (product 3), real-time (1), streaming (2) quote logins: no trade
			int[] types = {ConnectionTool.DL_USER, ConnectionTool.RT_USER, ConnectionTool.STREAMING_USER};
			// Paired by index with types; at i == 2, the streaming user, contain502 must be true.
			String[][] users = {{"dl_user", "dl1234"}, {"rt_user", "rt1234"}, {"ss_user", "ss1234"}};
			for (int i = 0; i < users.length; i++) {
				assertEquals(users[i][0], types[i], AccountSteps.login(l, users[i][0], users[i][1]));
				assertEquals("2", AccountSteps.stat("com.talrotia.android.home.LoginFragment", "currentServer"));
				assertEquals(false, AccountSteps.stat("com.talrotia.global.MQS", "isContainTrade"));
				// streaming: the product codes of the token servlet give the 502 entitlement
				assertEquals(i == 2, AccountSteps.stat("com.talrotia.global.MQS", "contain502"));
				AccountSteps.logout(l);
			}

			// trade login: session, exchange list and the Trade menu
			assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "trader1", "trade1234"));
			assertEquals("1", AccountSteps.stat("com.talrotia.android.home.LoginFragment", "currentServer"));
			assertEquals(true, AccountSteps.stat("com.talrotia.global.MQS", "isContainTrade"));
			@SuppressWarnings("unchecked")
			java.util.Map<String, String> data = (java.util.Map<String, String>) AccountSteps.stat("com.talrotia.global.ConnectionTool", "loginDataMap");
			assertEquals("TRD0001", data.get("accountId"));
			// Only the length of tradeDate is fixed, eight characters, since its value depends on
			// the day the test runs.
			assertEquals(8, data.get("tradeDate").length());
			assertEquals(3, ((java.util.List<?>) AccountSteps.stat("com.talrotia.global.ConnectionTool", "exchangeList")).size());
			AccountSteps.logout(l);
		} finally {
			AccountSteps.end(l);
		}
	}

	@Test
	public void refusesWhenTheTradeServerNoLongerSupportsTheApp() throws Exception {
		Launcher l = AccountSteps.start();
		// put returns the earlier value, which is restored in finally so later tests meet the
		// usual version list. With only "2.0.0" listed, the app shows the checkapiversion_E
		// message and stays logged out.
		String versions = AccountRoutes.cfg.put("api_versions", "2.0.0");
		try {
			l.step("click home_login");
			l.step("type et_username trader1");
			l.step("type et_password trade1234");
			l.step("click btn_confirm");
			assertTrue(l.waitFor(AccountSteps.text("checkapiversion_E"), 15000));
			assertFalse(AccountSteps.loggedIn());
		} finally {
			AccountRoutes.cfg.put("api_versions", versions);
			AccountSteps.end(l);
		}
	}

	@Test
	public void logsInWithAPasswordHoldingFormCharacters() throws Exception {
		Launcher l = AccountSteps.start();
		Accounts.Account a = Accounts.get("dl_user");
		// The password is swapped for one holding '+' and '&', which a form body reads as a space
		// and a field separator unless they are encoded. The old password is put back in finally.
		String pwd = a.col.put("password", "dl+12&34");
		try {
			// quote-only login: the password travels in the CAMS form body
			assertEquals(ConnectionTool.DL_USER, AccountSteps.login(l, "dl_user", "dl+12&34"));
			assertEquals("2", AccountSteps.stat("com.talrotia.android.home.LoginFragment", "currentServer"));
			AccountSteps.logout(l);
		} finally {
			a.col.put("password", pwd);
			AccountSteps.end(l);
		}
	}
}

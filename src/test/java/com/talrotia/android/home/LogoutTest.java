/*
 * Covers three ways a session ends. The user logs out with Back, cancelling once and then
 * confirming. The server revokes a session, which shows at the next renewal started from Settings.
 * A login is refused because the same user already holds a connection on another socket. Each test
 * calls AccountSteps.end in finally.
 */
package com.talrotia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;
import standin.StandIn;

/** Log out by hand (cancel, then confirm), and the forced logouts: session expired, duplicate login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logsOutByHandAndWhenTheSessionExpires() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			AccountSteps.login(l, "trader2", "trade5678");
			// Back from the page shown after login raises the logout question; Cancel must keep
			// the session open.
			l.step("back");
			assertTrue(l.waitFor("Cancel", 5000));
			l.step("click Cancel");
			assertTrue(AccountSteps.loggedIn());
			AccountSteps.logout(l);

			// the trade server forgets the session; the next renewal (timeout change in Settings) is refused
			AccountSteps.login(l, "trader2", "trade5678");
			@SuppressWarnings("unchecked")
			Map<String, String> data = (Map<String, String>) AccountSteps.stat("com.talrotia.global.ConnectionTool", "loginDataMap");
			// Revokes the session id the app received at login, so its next request with that id
			// is refused.
			Accounts.revokeToken(data.get("sessionId"));
			l.step("menu 15");
			l.step("click more_setting");
			assertTrue(l.waitFor("setting_timeout", 5000));
			l.step("click timeout_plus");
			assertTrue("session expired message", l.waitFor("Confirm", 10000));
			l.step("click Confirm");
			assertTrue(l.waitFor("home_login", 20000));
			assertEquals(false, AccountSteps.loggedIn());
		} finally {
			AccountSteps.end(l);
		}
	}

	@Test
	public void duplicateLoginIsRefused() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			// ss_user is already online elsewhere
			try (Socket other = new Socket(StandIn.HOST, StandIn.TCP_PORT)) {
				OutputStream out = other.getOutputStream();
				// Sends a newline-terminated line carrying a token issued for ss_user, encoded as
				// ISO-8859-1.
				out.write(("-1,8,1,1," + Accounts.issueToken("ss_user") + "\n").getBytes("ISO-8859-1"));
				out.flush();
				// Blocks until the server sends its first byte back, so the other session exists
				// before the app starts its login.
				other.getInputStream().read();
				l.step("click home_login");
				l.step("type et_username ss_user");
				l.step("type et_password ss1234");
				l.step("click btn_confirm");
				assertTrue(l.waitFor("signed in on another device", 30000));
				l.step("click Confirm");
				assertEquals(false, AccountSteps.loggedIn());
			}
		} finally {
			AccountSteps.end(l);
		}
	}
}

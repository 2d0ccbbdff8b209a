package com.talrotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;
import com.talrotia.utilities.APIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/** The trade-session renewal timer and the error dialogs it and the trade replies raise. */
@RunWith(RobolectricTestRunner.class)
public class TradeSessionTest {

	/**
	 * Also used by AlertCountTest.
	 */
	static Launcher start() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 60000));
		return l;
	}

	static void logoutElsewhere(String sessionId) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(ConnectionTool.trade_url + "/trdLogout").openConnection();
		c.setDoOutput(true);
		// The body is the URL-encoded session id alone; 200 means the server took the logout.
		c.getOutputStream().write(URLEncoder.encode(sessionId, "UTF-8").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void timerRenewsTheSessionUntilTheServerRefusesIt() throws Exception {
		// Kept and restored in finally, because the statics outlive this test and would shorten
		// the timer in later ones.
		long delay = APIConstants.TS_DELAYTIME, period = APIConstants.TS_PERIODTIME;
		// First renewal after 300 ms, then every 2 s, so each run(2500) below spans at least one
		// renewal.
		APIConstants.TS_DELAYTIME = 300;
		APIConstants.TS_PERIODTIME = 2000;
		try {
			Launcher l = start();
			l.run(2000);
			l.step("click loginbutton");
			AccountSteps.login(l, "trader2", "trade5678");
			// while the session is good the renewals raise nothing
			l.run(2500);
			assertTrue(AccountSteps.loggedIn());
			assertTrue(MQS.alert == null || !MQS.alert.isShowing());
			// the session is ended elsewhere (a logout with the same session id): the next renewal gets RTN00003,
			// which asks to log in again
			logoutElsewhere(ConnectionTool.loginDataMap.get("sessionId"));
			String expired = MQS.overall_resources.getString(R.string.RTN00003);
			assertTrue(l.waitFor(expired, 10000));
			// the same code while its dialog is up is not queued again
			l.run(2500);
			assertTrue(MQS.errorMsgList.isEmpty());
			l.step("click Confirm");
			l.run(500);
			assertFalse(AccountSteps.loggedIn());
			// the logout stopped the timer: no further dialog
			l.run(2500);
			// Again longer than one period, so a renewal still running would show here.
			assertTrue(MQS.alert == null || !MQS.alert.isShowing());
			l.stop();
		} finally {
			APIConstants.TS_DELAYTIME = delay;
			APIConstants.TS_PERIODTIME = period;
		}
	}

	@Test
	public void errorsShowOneDialogAtATime() throws Exception {
		Launcher l = start();
		l.run(2000);
		// a good reply, or an error the caller does not want shown, raises nothing
		assertFalse(MQS.checkErrorMsg("{\"returnCode\":\"RTN00000\"}", true));
		assertFalse(MQS.checkErrorMsg("{\"errorCode\":\"RTN00204\",\"errorMessage\":\"Invalid%20quantity\"}", false));
		// RTN00222 is shown even when the caller passes false; with an empty message its text
		// comes from the resources, as the wait below expects.
		assertTrue(MQS.checkErrorMsg("{\"errorCode\":\"RTN00222\",\"errorMessage\":\"\"}", false));
		// Raised while the RTN00222 dialog is up, so it waits in errorMsgList.
		assertTrue(MQS.checkErrorMsg("{\"errorCode\":\"RTN00204\",\"errorMessage\":\"Invalid%20quantity\"}", true));
		assertTrue(l.waitFor(MQS.overall_resources.getString(R.string.RTN00222), 3000));
		assertEquals(1, MQS.errorMsgList.size());
		l.step("click Confirm");
		// the queued trade error follows, its text URL-decoded
		assertTrue(l.waitFor("Invalid quantity", 3000));
		assertTrue(MQS.errorMsgList.isEmpty());
		l.step("click Confirm");
		l.stop();
	}
}

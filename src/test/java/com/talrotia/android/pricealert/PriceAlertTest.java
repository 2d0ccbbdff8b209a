package com.talrotia.android.pricealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.android.market.Screens;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A streaming user sets price alerts, changes one and deletes one, with the checks of the alert window. */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {
	static final String LIST = "alert_listview";

	/** the screen keeps its toast and alert window in statics; each test is a new process */
	@Before
	public void newProcess() {
		// Both statics are cleared before each test, so no test sees a toast or window left by
		// another.
		ReflectionHelpers.setStaticField(PriceAlertSSMainFM.class, "mToast", null);
		ReflectionHelpers.setStaticField(PriceAlertSSMainFM.class, "mAddWindow", null);
	}

	@Test
	public void setChangeAndDeleteAlerts() throws Exception {
		Launcher l = AccountSteps.start();
		// Price alerts are tested as a streaming user, so the login result is checked first.
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_user", "ss1234"));
		l.step("menu 9");
		// Gives the alert list time to load.
		l.run(2000);

		// no code: nothing can be saved
		l.step("click new_alert");
		l.step("click alert_save");
		// Toast texts are read from resources, so the test holds in the active language.
		assertEquals(MQS.overall_resources.getString(R.string.alert_msg_bad_code), ShadowToast.getTextOfLatestToast());
		// a known code but no threshold
		code(l, "5");
		assertTrue(l.waitFor("匯豐控股", 10000));
		l.step("click alert_save");
		assertEquals(MQS.overall_resources.getString(R.string.alert_msg_data_empty), ShadowToast.getTextOfLatestToast());
		// two thresholds make two alerts
		l.step("type alert_bid 999");
		l.step("type alert_volume 50000000");
		l.step("click alert_save");
		assertTrue(l.waitFor(MQS.overall_resources.getString(R.string.alert_msg_success_add), 10000));
		// Both alerts are for 00005, so row 1 shows the code as well.
		Screens.awaitRow(l, LIST, 1, "00005");

		// change the first one, then delete it
		l.step("item " + LIST + " 0");
		l.step("type alert_value 1000");
		l.step("click alert_save");
		l.run(3000);
		// The changed alert may end up in either row, so both rows are searched, and both are
		// shown on failure.
		assertTrue(Screens.row(l, LIST, 0) + "|" + Screens.row(l, LIST, 1), (Screens.row(l, LIST, 0) + Screens.row(l, LIST, 1)).contains("1000"));
		l.step("item " + LIST + " 0");
		l.step("click alert_del");
		// Waits until one row is left, then counts again after run(2000), so a late refresh that
		// brought the row back would fail.
		assertTrue(Screens.waitRows(l, LIST, 1, 10000));
		l.run(2000);
		assertEquals(1, Screens.count(l, LIST));
		AccountSteps.logout(l);
	}

	@Test
	public void inputIsNormalisedAndTheTwentyAlertLimitHolds() throws Exception {
		Launcher l = AccountSteps.start();
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_user", "ss1234"));
		l.step("menu 9");
		l.run(2000);
		l.step("click new_alert");
		// a code may not start with 0 and has at most 5 digits
		l.step("type alert_code 05");
		// A code starting with 0 is cleared at once, and a toast says why.
		assertEquals("", text(l, "alert_code"));
		assertEquals(MQS.overall_resources.getString(R.string.code_0), ShadowToast.getTextOfLatestToast());
		l.step("type alert_code 123456");
		assertEquals("12345", text(l, "alert_code"));
		// numbers: "00" becomes "0", "." becomes "0.", a leading zero before a digit goes
		l.step("type alert_bid 00");
		assertEquals("0", text(l, "alert_bid"));
		l.step("type alert_ask .");
		assertEquals("0.", text(l, "alert_ask"));
		l.step("type alert_chg 05");
		assertEquals("5", text(l, "alert_chg"));
		l.step("click alert_close");

		// 19 alerts set: two more thresholds pass the limit of 20
		MQS.matchingAlertCount = 19;
		l.step("click new_alert");
		code(l, "5");
		assertTrue(l.waitFor("匯豐控股", 10000));
		l.step("type alert_bid 1");
		l.step("type alert_ask 2");
		l.step("click alert_save");
		assertTrue(l.waitFor(MQS.overall_resources.getString(R.string.alert_msg_limitnum, 19), 10000));
		// at 20 no new window opens
		MQS.matchingAlertCount = PriceAlertSSMainFM.MAXSIZE;
		l.step("click new_alert");
		assertEquals(MQS.overall_resources.getString(R.string.alert_msg_limit), ShadowToast.getTextOfLatestToast());
		// matchingAlertCount is static; it is reset so other tests start from no alerts.
		MQS.matchingAlertCount = 0;
		AccountSteps.logout(l);
	}

	static String text(Launcher l, String id) {
		return ((EditText) l.find(id)).getText().toString();
	}

	/** types a code into the new-alert window and leaves the field, which looks the name up */
	static void code(Launcher l, String code) {
		EditText c = (EditText) l.find("alert_code");
		// Focus has to be in the code field first; moving it to alert_bid starts the name lookup,
		// and run(500) lets the reply arrive.
		c.requestFocus();
		c.setText(code);
		l.find("alert_bid").requestFocus();
		l.run(500);
	}
}

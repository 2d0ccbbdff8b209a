package com.talrotia.android.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.android.market.Screens;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Broker transactions of a stock (code from the keypad), then of one of its brokers. */
@RunWith(RobolectricTestRunner.class)
public class BrokerTransTest {
	static final String LIST = "broker_list";

	@Test
	public void brokersOfAStockThenStocksOfABroker() throws Exception {
		Launcher l = AccountSteps.start();
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_user", "ss1234"));
		l.step("click Broker");
		assertTrue(Screens.waitRows(l, LIST, 1, 20000));

		l.step("click broker_search");
		l.step("click popup_edit");
		// an empty code is refused by the keypad
		l.step("click keyboard_search");
		// The toast is compared with the app's own resource text, so the check holds in any
		// language.
		assertEquals(MQS.overall_resources.getString(R.string.keyboard_emptycode), ShadowToast.getTextOfLatestToast());
		// Types the code 700 key by key, then searches.
		for (String k : new String[] {"keyboard_7", "keyboard_0", "keyboard_0", "keyboard_search"}) l.step("click " + k);
		Screens.awaitRow(l, LIST, 0, "%");
		// The title shows the code padded to five digits: 700 becomes 00700.
		assertEquals("00700", Screens.text(l, "title_name").replaceAll("\\D", "").substring(0, 5));
		// at most five brokers, the biggest turnover first with its buy/sell split
		assertTrue(Screens.count(l, LIST) <= 5);
		// A row ends in two whole percentages, the buy and the sell share. On failure the row is
		// the message.
		assertTrue(Screens.row(l, LIST, 0), Screens.row(l, LIST, 0).matches(".*\\|\\d+%\\|\\d+%"));

		// a broker's row leads to the stocks that broker traded
		l.step("item " + LIST + " 0");
		Screens.awaitRow(l, LIST, 0, "0");
		// The broker's list starts each row with a five-digit stock code and a space.
		assertTrue(Screens.row(l, LIST, 0), Screens.row(l, LIST, 0).matches("\\d{5} .*"));
		AccountSteps.logout(l);
	}
}

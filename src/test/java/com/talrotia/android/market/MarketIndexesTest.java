package com.talrotia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The market indexes (Hong Kong, China, global) as a free user, from the bar. */
@RunWith(RobolectricTestRunner.class)
public class MarketIndexesTest {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		if (l != null) l.stop();
	}

	static final String LIST = "market_indexes_listview";

	@Test
	public void hongKongChinaAndGlobalIndexes() throws Exception {
		l = Screens.free();
		l.step("click Market");
		// Waits on row 1, because row 0 is the market turnover.
		Screens.awaitRow(l, LIST, 1, "恆生指數");
		// the market turnover comes first, in billions, with no change; then the indexes in the fixed local order
		assertTrue(Screens.row(l, LIST, 0), Screens.row(l, LIST, 0).matches("大市成交\\|\\d+\\.\\d{2}B\\|\\|"));
		// the change is shown with 2 decimals and a sign, the % change with 3
		assertTrue(Screens.row(l, LIST, 1), Screens.row(l, LIST, 1).matches("恆生指數\\|\\d+\\.\\d+\\|[+-]\\d+\\.\\d{2}\\|[+-]\\d+\\.\\d{3}%"));
		assertTrue(Screens.row(l, LIST, 2).startsWith("恆生中國企業指數|"));
		// Each tab sets its own delay text in "time".
		assertEquals("Hong Kong indexes, delayed by at least 15 minutes", Screens.text(l, "time"));
		// a tap on an index picks it for the chart; a tap on the market turnover row picks nothing
		l.step("item " + LIST + " 2");
		assertEquals("HSIS.CEI", MQS.market_Inedx_code);
		l.step("item " + LIST + " 0");
		assertEquals("HSIS.CEI", MQS.market_Inedx_code);

		l.step("click market_indexes_iv2");
		// The China list is ready once row 5 holds the expected index.
		Screens.awaitRow(l, LIST, 5, "上海B股指數");
		assertTrue(Screens.row(l, LIST, 0).startsWith("滬深300|"));
		assertEquals("China indexes, delayed by at least 15 minutes", Screens.text(l, "time"));

		l.step("click market_indexes_iv3");
		Screens.awaitRow(l, LIST, 0, "日經");
		// The global tab lists nine indexes, ending with CAC40.
		assertEquals(9, Screens.count(l, LIST));
		assertTrue(Screens.row(l, LIST, 8).startsWith("巴黎CAC40指數|"));
	}
}

package com.talrotia.android.ashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.market.Screens;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The A-share centre (menu 1111, which has no bar button) as a free user: ranking, constituents, industry with
 * its spinner, A+H, northbound with its quota line, Connect quota, risk alert; a tap opens the A-share quote.
 */
@RunWith(RobolectricTestRunner.class)
public class AShareCentreTest {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		// l is null when Screens.free() failed before returning.
		if (l != null) l.stop();
	}

	static final String LIST = "industry_top20_list";

	static String code(Launcher l, int i) {
		// The code is the first cell of the row, e.g. "600519|貴州茅台|..." gives "600519".
		return Screens.row(l, LIST, i).split("\\|")[0];
	}

	static double pct(Launcher l, int i) {
		String[] c = Screens.row(l, LIST, i).split("\\|");
		// The % change is the last cell with its "%" removed, e.g. "-1.25%" gives -1.25.
		return Double.parseDouble(c[c.length - 1].replace("%", ""));
	}

	@Test
	public void aShareCentre() throws Exception {
		l = Screens.free();
		l.step("menu 1111");
		// ranking by turnover (field 37, descending), then gainers and losers by % change
		Screens.awaitRow(l, LIST, 0, "600519|貴州茅台|");
		l.step("item industrytop20_spinner 2");
		// Waits until row 0 shows a "%" cell, the sign that the spinner's new list has arrived.
		Screens.awaitRow(l, LIST, 0, "%");
		// Lets the rest of the list fill before every row is compared.
		l.run(1000);
		// Each row's % change is no higher than the next one's.
		for (int i = 1; i < Screens.count(l, LIST); i++) assertTrue(pct(l, i - 1) <= pct(l, i));

		// constituents of the SSE 180, by code
		l.step("click constituents");
		l.step("click ss180");
		Screens.awaitRow(l, LIST, 0, "600036|");
		// The SSE 180 constituents come as exactly five rows.
		assertEquals(5, Screens.count(l, LIST));

		// industries in English-name order: Banks first, then Food & Beverage; an event shows before the name
		l.step("click industry");
		Screens.awaitRow(l, LIST, 0, "600000|");
		l.step("item industrytop20_spinner 1");
		Screens.awaitRow(l, LIST, 1, "600701|*ST");
		assertEquals("600519", code(l, 0));

		// northbound: buy-and-sell list, then the sell-only list
		l.step("click northbound");
		Screens.awaitRow(l, LIST, 0, "600000|");
		assertEquals(8, Screens.count(l, LIST));
		l.step("click ex_northbound");
		Screens.awaitRow(l, LIST, 1, "601988|");
		assertEquals(2, Screens.count(l, LIST));

		// quota: balance of the daily quota, its share of the quota, rounded half up
		l.step("click quota");
		// The quota page has no list row to await, so it gets a fixed three seconds.
		l.run(3000);
		assertEquals("74%", Screens.text(l, "dialy_of_total"));
		assertEquals("67%", Screens.text(l, "agg_of_total"));

		// risk alert: the ST names (all, then sell-only)
		l.step("click risk_alert");
		Screens.awaitRow(l, LIST, 1, "600701|");
		assertEquals(2, Screens.count(l, LIST));
		l.step("click ex_northbound");
		Screens.awaitRow(l, LIST, 0, "600700|ST");
		assertEquals(1, Screens.count(l, LIST));

		// a tap opens the quote of the A-share
		l.step("item " + LIST + " 0");
		// The tapped row 0 of the sell-only risk list, 600700, is searched with the "SH." market
		// prefix.
		assertEquals("SH.600700", MQS.searchCode);
	}
}

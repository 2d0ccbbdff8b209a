package com.talrotia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.quote.QuoteBmpMainFM;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Market;

/** The top 20 stocks, warrants and CBBCs by turnover, gainers and losers; a tap opens the quote. */
@RunWith(RobolectricTestRunner.class)
public class MarketTop20Test {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		if (l != null) l.stop();
	}

	static final String LIST = "market_top_listview";

	/**
	 * Reads the last column with "%" stripped. The sign stays, and parseDouble accepts "+1.5".
	 */
	static double pct(String row) {
		String[] c = row.split("\\|");
		return Double.parseDouble(c[c.length - 1].replace("%", ""));
	}

	@Test
	public void topStocksWarrantsAndCbbcs() throws Exception {
		l = Screens.free();
		l.step("click Market");
		l.step("click scrollmenu_Market_top20stock");
		Screens.awaitRow(l, LIST, 0, "00700|騰訊控股|");
		int n = Screens.count(l, LIST);
		// At most 20 rows; fewer when the data has fewer stocks.
		assertEquals(Math.min(20, Market.ofType("stock").size()), n);
		// The last column is the turnover in billions with two decimals.
		assertTrue(Screens.row(l, LIST, 0), Screens.row(l, LIST, 0).matches(".*\\|\\d+\\.\\d{2}B"));

		l.step("click market_top_losers");
		Screens.awaitRow(l, LIST, 0, "%");
		// Losers must be ascending and gainers descending. Ties are allowed in both.
		for (int i = 1; i < Screens.count(l, LIST); i++) assertTrue(pct(Screens.row(l, LIST, i - 1)) <= pct(Screens.row(l, LIST, i)));
		l.step("click market_top_gainers");
		// A fixed wait, since row 0 may already contain "%" from the losers list.
		l.run(2000);
		for (int i = 1; i < Screens.count(l, LIST); i++) assertTrue(pct(Screens.row(l, LIST, i - 1)) >= pct(Screens.row(l, LIST, i)));

		l.step("click scrollmenu_Market_top20cbbc");
		assertTrue(Screens.waitRows(l, LIST, 1, 20000));
		l.run(1000);
		// Every CBBC row's code must be of type "cbbc" in the Market data.
		for (int i = 0; i < Screens.count(l, LIST); i++)
			assertEquals("cbbc", Market.stock(Screens.row(l, LIST, i).split("\\|")[0]).type());

		// a tap opens the quote of the code, leading zeros dropped
		l.step("click scrollmenu_Market_top20stock");
		// Waits for the stock list to return before tapping.
		Screens.awaitRow(l, LIST, 0, "00700|");
		l.step("item " + LIST + " 0");
		// "00700" opens as "700".
		assertEquals("700", MQS.searchCode);
		assertTrue(MQS.currentMainFragment instanceof QuoteBmpMainFM);
	}
}

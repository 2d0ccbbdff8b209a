package com.talrotia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Market;

/** The market pages as a streaming user, fed by the streaming server (quotes and sorts). */
@RunWith(RobolectricTestRunner.class)
public class MarketStreamingTest {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		if (l != null) l.stop();
	}


	/** a streaming user's market screen, its local indexes listed */
	private void openIndexes() throws Exception {
		l = AccountSteps.start();
		AccountSteps.login(l, "ss_user", "ss1234");
		l.step("click Market");
		// Waits on row 1, because row 0 is the market turnover.
		Screens.awaitRow(l, "market_indexes_listview", 1, "恆生指數|");
	}

	/**
	 * Strips "%" and "+", so "+2.500%" reads as 2.5.
	 */
	static double col(String row, int i) {
		return Double.parseDouble(row.split("\\|")[i].replace("%", "").replace("+", ""));
	}

	@Test
	public void streamingMarketPages() throws Exception {
		// local indexes, then the chart of the index picked
		openIndexes();
		l.step("item market_indexes_listview 2");
		assertEquals("HSIS.CEI", MQS.market_Inedx_code);
		l.step("click btn_chart");
		assertTrue(l.waitForActivity("ChartActivity", 10000));
		l.step("back");
		assertTrue(l.waitForActivity("MainActivity", 10000));

		// the top 20 by turnover from the streaming sort, then the losers in ascending % change
		l.step("click scrollmenu_Market_top20stock");
		Screens.awaitRow(l, "market_top_listview", 0, "00700|騰訊控股|");
		l.step("click market_top_losers");
		// Row 0 gains a minus sign once the losers are shown.
		Screens.awaitRow(l, "market_top_listview", 0, "-");
		// Gives the rows after the first time to fill.
		l.run(1000);
		// Column 3 must not decrease from row to row. Equal values are allowed.
		for (int i = 1; i < Screens.count(l, "market_top_listview"); i++)
			assertTrue(col(Screens.row(l, "market_top_listview", i - 1), 3) <= col(Screens.row(l, "market_top_listview", i), 3));

		// HSI constituents by code
		l.step("click scrollmenu_Market_hsi");
		Screens.awaitRow(l, "market_hsicci_listview", 0, "00001|長和|");
		assertEquals(Market.constituents("HSI").size(), Screens.count(l, "market_hsicci_listview"));

		// A and H prices with the premium pushed as field 107
		l.step("click scrollmenu_Market_ah");
		// A "%" in row 0 means the premium field has arrived.
		Screens.awaitRow(l, "market_ah_listview", 0, "%");

		// southbound list quoted over the stream; a tap opens the quote
		l.step("click scrollmenu_Market_south");
		Screens.awaitRow(l, "industry_top20_list", 0, "00001|長和|");
		l.step("item industry_top20_list 0");
		// Over the stream the code keeps its leading zeros.
		assertEquals("00001", MQS.searchCode);
	}

	@Test
	public void aTapOnTheIndexTabShownKeepsTheList() throws Exception {
		openIndexes();
		// Taps the tab already shown.
		l.step("click market_indexes_iv1");
		l.run(500);
		// The nine rows loaded first must stay, with HSI still at row 1.
		assertEquals(9, Screens.count(l, "market_indexes_listview"));
		assertTrue(Screens.row(l, "market_indexes_listview", 1).startsWith("恆生指數|"));
	}
}

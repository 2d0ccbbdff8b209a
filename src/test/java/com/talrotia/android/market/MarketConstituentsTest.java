package com.talrotia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Market;

/** The constituents of the HSI, the H-share index (CEI) and the red-chip index (CCI); a tap opens the quote. */
@RunWith(RobolectricTestRunner.class)
public class MarketConstituentsTest {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		if (l != null) l.stop();
	}

	static final String LIST = "market_hsicci_listview";

	@Test
	public void indexConstituents() throws Exception {
		l = Screens.free();
		l.step("click Market");
		l.step("click scrollmenu_Market_hsi");
		// A row starts with the code, then the name.
		Screens.awaitRow(l, LIST, 0, "00001|長和|");
		assertEquals(Market.constituents("HSI").size(), Screens.count(l, LIST));

		l.step("click scrollmenu_Market_hshares");
		assertTrue(Screens.waitRows(l, LIST, 1, 20000));
		// Matching the first CEI code tells the new list apart from HSI rows still on screen.
		Screens.awaitRow(l, LIST, 0, Market.constituents("CEI").get(0) + "|");
		assertEquals(Market.constituents("CEI").size(), Screens.count(l, LIST));
		// the last column is the % change with its sign
		assertTrue(Screens.row(l, LIST, 0), Screens.row(l, LIST, 0).matches(".*\\|[+-]?\\d+\\.\\d{3}%"));

		// The tab id scrollmenu_Market_cei opens the CCI list.
		l.step("click scrollmenu_Market_cei");
		Screens.awaitRow(l, LIST, 0, Market.constituents("CCI").get(0) + "|");
		assertEquals(Market.constituents("CCI").size(), Screens.count(l, LIST));
		// A tap opens the quote of the code as listed, leading zeros kept.
		l.step("item " + LIST + " 0");
		assertEquals(Market.constituents("CCI").get(0), MQS.searchCode);
	}
}

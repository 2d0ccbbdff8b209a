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

/** A and H prices side by side with the H premium; a tap opens the H quote. */
@RunWith(RobolectricTestRunner.class)
public class MarketAhTest {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		if (l != null) l.stop();
	}

	static final String LIST = "market_ah_listview";

	@Test
	public void aAndHPrices() throws Exception {
		l = Screens.free();
		l.step("click Market");
		l.step("click scrollmenu_Market_ah");
		Screens.awaitRow(l, LIST, 0, "中國石油股份|");
		// Every pair in the ahpairs table shows as one row.
		assertEquals(Market.table("ahpairs").size(), Screens.count(l, LIST));
		// name | H price | A price | premium of H (in CNY) over A
		String[] c = Screens.row(l, LIST, 0).split("\\|");
		double h = Double.parseDouble(c[1]), a = Double.parseDouble(c[2]);
		// Premium = (H × 0.93 − A) × 100 / A, within 0.01. For example, H 10.00 and A 8.00 give
		// (9.30 − 8.00) × 100 / 8 = 16.25.
		assertEquals((h * 0.93 - a) * 100 / a, Double.parseDouble(c[3].replace("%", "")), 0.01);
		l.step("item " + LIST + " 0");
		// A tap on row 0 opens the H quote of that pair.
		assertEquals("00857", MQS.searchCode);
	}
}

package com.talrotia.android.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Market;

/** The southbound (Connect-eligible) HK stocks, by code; only the first rows on screen are quoted. */
@RunWith(RobolectricTestRunner.class)
public class MarketSouthboundTest {
	Launcher l;

	/** ends the activities and services so that no timer of this test feeds the next one */
	@After
	public void stop() {
		if (l != null) l.stop();
	}

	static final String LIST = "industry_top20_list";

	@Test
	public void southboundList() throws Exception {
		l = Screens.free();
		List<String> hk = new ArrayList<>();
		// The expected list holds the HK stocks with a non-empty "connect" field, sorted by code.
		for (Market.Stock s : Market.all()) if ("HK".equals(s.market()) && !s.get("connect").isEmpty()) hk.add(s.code());
		Collections.sort(hk);
		l.step("click Market");
		l.step("click scrollmenu_Market_south");
		// Row 0 begins with the first code followed by its "tc" field.
		Screens.awaitRow(l, LIST, 0, hk.get(0) + "|" + Market.stock(hk.get(0)).get("tc"));
		assertEquals(hk.size(), Screens.count(l, LIST));
		assertTrue(Screens.row(l, LIST, 0), Screens.row(l, LIST, 0).matches(".*\\|\\d+\\.\\d{3}\\|[+-]?\\d+\\.\\d{3}%"));
		// the first 15 codes are asked for at once; later rows fill in as the list scrolls
		if (hk.size() > 15) assertEquals(hk.get(15) + "|||", Screens.row(l, LIST, 15));
		l.step("item " + LIST + " 1");
		// Here the code is kept as listed. The top-20 list drops leading zeros instead.
		assertEquals(hk.get(1), MQS.searchCode);
	}
}

package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.global.SettingHandler;
import com.talrotia.launcher.Launcher;
import com.talrotia.utilities.StockFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The index bar on the quote screen (HSI, market turnover, CEI, index futures) and its pause button. */
@RunWith(RobolectricTestRunner.class)
public class IndexBarTest {

	@Test
	public void indexBarRotatesAndPauses() throws Exception {
		Launcher l = QuoteSteps.openQuote(null, null);
		assertTrue(l.waitFor("index_imageview", 10000));
		long end = System.currentTimeMillis() + 10000;
		while (QuoteSteps.anyText(l, "index_cei_nominal").isEmpty() && System.currentTimeMillis() < end) l.run(200);
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "nominal"), "HSI"));
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "index_cei_nominal"), "CEI"));
		// the main board's turnover, in HK$100 million (this language's unit, which the English bar divides by 10)
		assertEquals(String.format("%.2f", standin.Market.hkTurnover() / 1e8) + QuoteSteps.str(R.string.measurement_billion), QuoteSteps.anyText(l, "turnover"));
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "index_hqi_nominal"), "HHI.2612")); // spot-month HSCEI futures
		// the panels turn every 2 seconds; paused, the same panel stays in front
		assertTrue(panels(l, 3000) > 1);
		l.step("click index_imageview");
		// Lets the pause take effect before sampling.
		l.run(300);
		assertEquals(1, panels(l, 3000));
		l.stop();
	}

	@Test
	public void streamingUserSeesTheMarketTurnover() throws Exception {
		// Kept so the finally block can restore the shared language setting.
		String lan = SettingHandler.globalLan;
		SettingHandler.globalLan = "2";   // English: HK$ in billions, as the free bar's English form
		try {
			Launcher l = QuoteSteps.openQuote("ss_user", "ss1234");
			assertTrue(l.waitFor("index_imageview", 10000));
			// Streaming data may arrive later, so this waits up to 15 s for the turnover text.
			long end = System.currentTimeMillis() + 15000;
			while (QuoteSteps.anyText(l, "turnover").isEmpty() && System.currentTimeMillis() < end) l.run(200);
			// what the free bar shows in English for the stand-in's total (HK$100 million, divided by 10)
			String free = StockFormatter.formatLogoutIndexOfAOI(String.format("%.2f", standin.Market.hkTurnover() / 1e8), "10", 3) + "B";
			assertEquals(free, QuoteSteps.anyText(l, "turnover"));
			l.stop();
		} finally {
			SettingHandler.globalLan = lan;
		}
	}

	/** How many of the three panels (HSI and turnover, HSI and index futures, CEI and HSCEI futures) show within ms. */
	static int panels(Launcher l, long ms) {
		java.util.Set<String> seen = new java.util.HashSet<String>();
		// Checks which panel layout is present after each run(100) until ms of wall time have
		// passed. With neither aoi nor qizhi found, the panel counts as cei.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; l.run(100))
			seen.add(l.find("aoi_linearlayout") != null ? "aoi" : l.find("qizhi_linearlayout") != null ? "qizhi" : "cei");
		return seen.size();
	}
}

package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: a free user looks up a stock by code on the quote screen (delayed quote, name, mini chart). */
@RunWith(RobolectricTestRunner.class)
public class FreeQuoteTest {

	@Test
	public void quoteByCode() throws Exception {
		Launcher l = QuoteSteps.openQuote(null, null);
		QuoteSteps.enterCode(l, "700");
		boolean ok = QuoteSteps.waitText(l, "nominal", "407", 20000);
		for (String id : new String[]{"codename", "nominal", "updown_num", "updown", "open", "high", "low", "previousclose", "bid", "ask", "turnover", "volume", "boardlot", "spread", "NoofTr", "currency", "q52whigh", "peratio", "yield", "rt_tips_bar", "tip_quote_updateDate"})
			System.out.println("Q " + id + "=" + QuoteSteps.text(l, id));
		System.out.println(l.show());
		assertTrue(ok);
		l.stop();
	}
}

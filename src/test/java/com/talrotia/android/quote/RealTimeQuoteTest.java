/*
 * Logs a real-time account in, opens two quotes from the keypad and checks the quote counter in
 * the tips bar. The count left after the first quote is read from the bar. The second quote must
 * bring that count down by exactly one.
 */
package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A real-time user's quotes are counted; the tips bar shows the quotes left. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeQuoteTest {

	@Test
	public void eachRealTimeQuoteCostsOne() throws Exception {
		Launcher l = QuoteSteps.openQuote("rt_user", "rt1234");
		assertTrue(l.waitFor("quote_search", 10000));
		assertEquals(QuoteSteps.str(R.string.quote_codename), QuoteSteps.text(l, "codename")); // no request from the menu
		QuoteSteps.enterCode(l, "5");
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "00005", 20000));
		assertTrue(QuoteSteps.waitText(l, "codename", "匯豐控股", 5000));
		String first = QuoteSteps.text(l, "rt_tips_bar");
		assertTrue(first, first.startsWith(QuoteSteps.str(R.string.quotecount)));
		// The count is whatever follows the quotecount prefix. For example, the prefix followed by
		// 49 gives 49, and the next quote must then show 48. Any other trailing text makes
		// parseInt throw and fails the test.
		int left = Integer.parseInt(first.substring(QuoteSteps.str(R.string.quotecount).length()));
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "00700", 20000));
		assertTrue(QuoteSteps.waitText(l, "rt_tips_bar", String.valueOf(left - 1), 5000));
		AccountSteps.logout(l);
		l.stop();
	}
}

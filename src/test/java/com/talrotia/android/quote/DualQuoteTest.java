/*
 * Logs in, opens 700's quote and switches to the dual quote, where a second panel shows 00005. It
 * waits for both panels' prices, checks the names, and then uses the first panel's "+" twice: the
 * first press adds 700, the second hits the duplicate check.
 */
package com.talrotia.android.quote;

import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dual quote shows the searched stock beside a second one; either can be added to the watch list. */
@RunWith(RobolectricTestRunner.class)
public class DualQuoteTest {

	@SuppressWarnings("unchecked")
	@Test
	public void twoStocksSideBySide() throws Exception {
		Launcher l = QuoteSteps.openQuote("ss_user", "ss1234");
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitText(l, "codename", "騰訊控股", 20000));
		l.step("click dual_quote");
		assertTrue(l.waitFor("quote2", 10000));
		// Wall-clock deadline: the loop gives the launcher 200 ms at a time until both panels'
		// nominal prices pass QuoteSteps.near for their codes, or 20 s pass.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !(QuoteSteps.near(QuoteSteps.panelText(l, "quote1", "nominal"), "00700")
				&& QuoteSteps.near(QuoteSteps.panelText(l, "quote2", "nominal"), "00005"))) l.run(200);
		assertTrue(QuoteSteps.panelText(l, "quote1", "name"), QuoteSteps.panelText(l, "quote1", "name").contains("騰訊控股"));
		assertTrue(QuoteSteps.panelText(l, "quote2", "name"), QuoteSteps.panelText(l, "quote2", "name").contains("匯豐控股"));
		// Checked again after the loop, because the loop may have ended on the deadline rather
		// than on a match.
		assertTrue(QuoteSteps.near(QuoteSteps.panelText(l, "quote2", "nominal"), "00005"));
		// the first panel's "+" adds its stock, once
		l.step("click dual_add2protfolio");
		assertTrue(l.waitFor(QuoteSteps.str(R.string.add_confirm), 5000));
		l.step("click " + QuoteSteps.str(R.string.confirm));
		assertTrue(((List<String>) QuoteSteps.stat("com.talrotia.global.MQS", "watchListCode")).contains("700"));
		// The same button again, now that 700 is in the list, gives the code_exist message instead
		// of a confirm.
		l.step("click dual_add2protfolio");
		assertTrue(l.waitFor(QuoteSteps.str(R.string.code_exist), 5000));
		l.step("click " + QuoteSteps.str(R.string.confirm));
		AccountSteps.logout(l);
		l.stop();
	}
}

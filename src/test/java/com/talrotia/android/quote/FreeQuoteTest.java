/*
 * Looks up quotes through QuoteSteps.openQuote in two ways. The first is without a login, going
 * through the search keypad: an empty search is refused with a toast, then 700's quote fields are
 * checked. The second logs in as a delayed-data user and waits for an A-share's name and price,
 * then logs out.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Look up a quote by code, free (not logged in) and as a delayed-data user (HK stock and A-share). */
@RunWith(RobolectricTestRunner.class)
public class FreeQuoteTest {

	@Test
	public void freeUserLooksUpAStock() throws Exception {
		Launcher l = QuoteSteps.openQuote(null, null);
		// An empty code raises the keyboard_emptycode toast, and the keypad stays open for the
		// digits typed next.
		QuoteSteps.enterCode(l, "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.keyboard_emptycode), ShadowToast.getTextOfLatestToast());
		l.step("click keyboard_7");
		l.step("click keyboard_0");
		l.step("click keyboard_0");
		l.step("click keyboard_search");
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "00700", 20000));
		assertEquals("00700  騰訊控股", QuoteSteps.text(l, "codename"));
		// Exact expected strings: previous close to three decimals, yield with three decimals and
		// a percent sign.
		assertEquals("402.600", QuoteSteps.text(l, "previousclose"));
		assertEquals("100", QuoteSteps.text(l, "boardlot"));
		assertEquals("0.830%", QuoteSteps.text(l, "yield"));
		l.stop();
	}

	@Test
	public void delayedUserLooksUpAnAShare() throws Exception {
		Launcher l = QuoteSteps.openQuote("dl_user", "dl1234");
		QuoteSteps.enterCode(l, "600000");
		assertTrue(QuoteSteps.text(l, "codename"), QuoteSteps.waitText(l, "codename", "浦發銀行", 20000));
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "SH.600000", 20000));
		// Logs out before stopping, because this test logged in.
		AccountSteps.logout(l);
		l.stop();
	}
}

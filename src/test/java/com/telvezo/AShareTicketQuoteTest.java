package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.quote.QuoteSteps;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The pop-up ticket's real-time quote window of an A-share, from a quote page (a test class of its own: one trade login a process) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AShareTicketQuoteTest {
	/**
	 * from an A-share quote's pop-up Buy ticket, the real-time quote window (RTChinaQuoteFM) floats over the ticket:
	 * the quote page is only paused, so its ticket stays shown and takes the tapped ask
	 */
	@Test
	public void aShareQuoteTicketRealTimeWindow() throws Exception {
		Launcher l = TradeLogin.open();
		l.step("click Quote");
		QuoteSteps.enterCode(l, "600000");
		// the A-share page, once its bid has come
		assertTrue(QuoteSteps.waitPrice(l, "bid", "SH.600000", 15000));
		l.step("click image_bid");
		assertTrue(l.waitFor("Btn_RTQuote", 5000));
		l.step("click Btn_RTQuote");
		assertTrue(l.waitForActivity("RTQuoteActivityForFM", 5000));
		assertTrue(TradeLogin.text(l, "tv_stock", 1000).startsWith("600000"));
		double ask = TicketQuoteTest.price(l, "btn_askPrice");
		l.find("btn_askPrice").performClick();
		// Tapping a price closes the window and returns to the ticket in MainActivity.
		assertTrue(l.waitForActivity("MainActivity", 5000));
		// Commas are thousands separators and are stripped before parsing.
		assertEquals(ask, Double.parseDouble(TradeLogin.text(l, "EditTextPrice", 1000).replace(",", "")), 1e-6);
	}
}

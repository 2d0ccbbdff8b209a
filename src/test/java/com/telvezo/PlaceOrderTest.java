package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** An HK buy order from the trade screen's ticket; an off-tick price is refused before sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceOrderTest {
	@Test
	public void buyAtTheAskIsSentAndAnOffTickPriceIsRefused() throws Exception {
		Launcher l = TradeLogin.open();
		TradeLogin.code(l, "700");
		String ask = TradeLogin.text(l, "quote_ask_text", 15000);
		assertTrue(ask.length() > 0);

		// 400.30 is off the tick table, so it is refused with a toast before any Confirm dialog.
		l.step("type EditTextPrice 400.30");
		l.step("type EditTextQty 100");
		l.step("click Btn_BidAsk");
		// The expected text comes from the app's own string resource, so the check does not depend
		// on its wording.
		assertEquals(l.current().getString(com.dorravio.android.R.string.OrdTicket_invalid_price), ShadowToast.getTextOfLatestToast());

		// The quoted ask is on a tick, so this order passes the check.
		l.step("type EditTextPrice " + ask);
		l.step("click Btn_BidAsk");
		assertTrue(l.waitFor("Confirm", 5000));
		l.step("click Confirm");
		assertTrue(l.waitFor("The order was sent.", 15000));
		l.step("click button1");

		// the SH-A ticket
		l.step("click btn_sh_market");
		l.run(1000);
		TradeLogin.code(l, "600000");
		// leaving the code field looks the stock up: its name and quote
		assertTrue(l.waitFor(standin.Market.stock("SH.600000").get("name_tc"), 15000));
		// The price is the SH stock's own ask, read after its quote has arrived.
		l.step("type EditTextPrice " + TradeLogin.text(l, "quote_ask_text", 15000));
		l.step("type EditTextQty 100");
		l.step("click Btn_BidAsk");
		assertTrue(l.waitFor("Confirm", 5000));
		l.step("click Confirm");
		assertTrue(l.waitFor("The order was sent.", 15000));
	}
}

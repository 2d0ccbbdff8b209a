package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** An HK buy order from the trade screen's ticket; an off-tick price is refused before sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaceOrderTest {
	@Test
	public void buyAtTheAskIsSentAndAnOffTickPriceIsRefused() throws Exception {
		Launcher l = TradeLogin.open();
		TradeLogin.code(l, "700");
		String ask = TradeLogin.text(l, "quote_ask_text", 15000);
		assertTrue(ask.length() > 0);

		l.step("type EditTextPrice 400.30");
		l.step("type EditTextQty 100");
		l.step("click Btn_BidAsk");
		assertEquals(l.current().getString(com.dorravio.android.R.string.OrdTicket_invalid_price), ShadowToast.getTextOfLatestToast());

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
		l.step("type EditTextPrice " + TradeLogin.text(l, "quote_ask_text", 15000));
		l.step("type EditTextQty 100");
		l.step("click Btn_BidAsk");
		assertTrue(l.waitFor("Confirm", 5000));
		l.step("click Confirm");
		assertTrue(l.waitFor("The order was sent.", 15000));
	}

	/**
	 * A delayed-quote trader's ticket shows refresh: on the SH-A ticket (whose keypad leaves the bar shown), a code
	 * being typed when refresh is tapped is looked up as the code field is left. Runs second, as its start comes to Home.
	 */
	@Test
	public void codeTypedOverARefreshIsLookedUp() throws Exception {
		standin.Accounts.Account a = TradeLogin.account("delayed");
		Launcher l = com.talrotia.android.home.AccountSteps.start();
		com.talrotia.android.home.AccountSteps.login(l, a.user(), a.password());
		l.step("menu 11");
		assertTrue(l.waitFor("EditTextStockCode", 15000));
		l.step("click btn_sh_market");
		l.run(1000);
		l.step("focus EditTextStockCode");
		l.step("type EditTextStockCode 600000");
		assertEquals("", l.step("click iv_refresh"));
		l.step("focus EditTextQty");
		assertTrue(l.waitFor(standin.Market.stock("SH.600000").get("name_tc"), 15000));
	}
}

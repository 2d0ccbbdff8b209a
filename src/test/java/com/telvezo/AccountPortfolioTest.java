package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Balances and holdings of the trade account; "Sell" on a holding opens a sell ticket for it, and the sale fills. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPortfolioTest {
	@Test
	public void balancesHoldingsAndSellFromAHolding() throws Exception {
		Launcher l = TradeLogin.open();
		l.step("click scrollmenu_Trade_portfolio");
		View row = TradeLogin.row(l, "lv_client_portfolio", "tv_stock_code", "00005");
		assertNotNull(row);
		// The held quantity is read before the sale to work out what should remain.
		String held = TradeLogin.cell(row, "tv_stock_on_hand");

		row.findViewById(com.dorravio.android.R.id.btn_liquidate_sell).performClick();
		// the sell ticket comes filled with the holding's code and a board lot
		assertEquals("00005", TradeLogin.text(l, "StockCodeValue", 5000));
		// 400 is the board lot the ticket is filled with, and also the quantity sold below.
		assertEquals("400", TradeLogin.text(l, "EditTextQty", 1000));
		l.step("type EditTextPrice 71.50");
		l.step("click Btn_BidAsk");
		assertTrue(l.waitFor("Confirm", 5000));
		l.step("click Confirm");
		assertTrue(l.waitFor("The order was sent.", 15000));
		l.step("click button1");

		// Example: held "1,200" leaves 1200 - 400 = 800; held "2,000" leaves 1,600, formatted back
		// with grouping as the list shows it.
		int left = Integer.parseInt(held.replace(",", "")) - 400;
		l.step("click iv_refresh");
		assertNotNull(TradeLogin.row(l, "lv_client_portfolio", "tv_stock_on_hand", String.format("%,d", left)));

		l.step("click btn_portfolio_expand");
		// Only checks that a total cash balance is shown, not its value.
		assertTrue(TradeLogin.text(l, "tv_pf_totalCashBalance", 10000).length() > 0);
	}

	@Test
	public void aDelayedQuoteTradersHoldingsAreListed() throws Exception {
		standin.Accounts.Account a = TradeLogin.account("delayed");
		// its holdings' quotes come over HTTP (portfolio_dl); a second start comes to Home, so it logs in from there
		Launcher l = Launcher.start();
		// A cold start can take long, hence up to 60 s.
		assertTrue(l.waitForActivity("MainActivity", 60000));
		l.run(2000);
		l.step("click loginbutton");
		com.talrotia.android.home.AccountSteps.login(l, a.user(), a.password());
		// Menu 11 opens the trade screen once the user is logged in.
		l.step("menu 11");
		l.step("click scrollmenu_Trade_portfolio");
		View row = TradeLogin.row(l, "lv_client_portfolio", "tv_stock_code", "01398");
		assertNotNull(row);
		// The first element of the holding's array is compared, cast to long and grouped the way
		// the list shows it.
		assertEquals(String.format("%,d", (long) a.holdings.get("01398")[0]), TradeLogin.cell(row, "tv_stock_on_hand"));
	}
}

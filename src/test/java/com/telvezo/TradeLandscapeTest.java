package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;
import com.telvezo.tradeland.TradeLandscapeFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Turning sideways on the trade screen opens the landscape dashboard (order book, then the portfolio tab); upright closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeLandscapeTest {
	@Test
	public void sidewaysOrderBookPortfolioUpright() throws Exception {
		// the user's settings (lan|color|update|button|timeout|portfolio|chart): chart mode 0 follows the device
		RuntimeEnvironment.getApplication().getSharedPreferences("PrefLan", 0).edit().putString("Settings", "2|0|0|0|15|0|0").commit();
		Launcher l = TradeLogin.open();
		// A buy at 380 stays pending, so it is still listed in the dashboard's order book.
		String ref = TradeLogin.order(l, "700", true, "380", 100);

		l.rotate(true);
		assertTrue(l.waitForActivity("TradeLandscapeActivityForFM", 5000));
		assertNotNull(TradeLogin.row(l, "lv_trade_landscape_orderbook", "tv_ref_no", ref));
		// the buying power in the account's currency
		String pp = TradeLogin.account().get("ccy") + " ";
		com.talrotia.android.quote.QuoteSteps.waitText(l, "tv_pp_value", pp, 5000);
		assertTrue(TradeLogin.text(l, "tv_pp_value", 100).startsWith(pp));
		l.step("click tv_tab_5");
		android.view.View held = TradeLogin.row(l, "lv_client_portfolio", "tv_stock_code", "00005");
		assertNotNull(held);
		assertEquals(String.format("%,d", (long) TradeLogin.account().holdings.get("00005")[0]), TradeLogin.cell(held, "tv_qty"));
		// quote pushes redraw the holdings with the same five blank rows below them
		l.run(7000);
		// Example: three holdings plus EX_ROWS blank rows of five give 8.
		assertEquals(TradeLogin.account().holdings.size() + TradeLandscapeFM.EX_ROWS, ((android.widget.ListView) l.find("lv_client_portfolio")).getAdapter().getCount());

		// the dashboard follows the device once it has been up for a second
		l.run(1200);
		l.rotate(false);
		assertTrue(l.waitForActivity("MainActivity", 5000));
	}
}

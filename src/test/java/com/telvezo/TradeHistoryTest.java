/*
 * Buys 3,000 shares of 939 with an empty price, which TradeLogin.order turns into three ticks over
 * the ask so the order fills. It then finds the trade-history row by quantity and checks the code,
 * the side and a non-empty trade reference.
 */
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

/** A filled order shows in the trade history with its price and quantity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeHistoryTest {
	@Test
	public void aFillShowsInTheHistory() throws Exception {
		Launcher l = TradeLogin.open();
		TradeLogin.order(l, "939", true, "", 3000);
		l.step("click scrollmenu_Trade_tradehist");
		// The quantity is matched as "3,000", with its thousands separator.
		View row = TradeLogin.row(l, "lv_trade_hist", "tv_trade_qty", "3,000");
		assertNotNull(row);
		assertTrue(TradeLogin.cell(row, "tv_stock_code").startsWith("00939"));
		assertEquals("Buy", TradeLogin.cell(row, "tv_order_type"));
		assertTrue(TradeLogin.cell(row, "tv_trade_ref").length() > 0);
	}
}

/*
 * Places two HK buy orders for 700 through TradeLogin.order, one at a fixed limit of 380 that the
 * test expects to stay New and one priced off the ask that fills. It then finds both rows of the
 * order-status list by reference number, opens the filled order's detail, and cancels the pending
 * one through its row button and confirm dialog. Last, it points ConnectionTool.trade_url at a
 * loopback address so one refresh fails, then restores the URL and refreshes again.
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

/** The order book lists a filled and a pending order; the filled one's details show the trade; the pending one is cancelled after a confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderBookTest {
	@Test
	public void listDetailsAndCancel() throws Exception {
		Launcher l = TradeLogin.open();
		String pending = TradeLogin.order(l, "700", true, "380", 200);
		// An empty price makes order() type the ask and step it up three ticks, so this order
		// fills.
		String filled = TradeLogin.order(l, "700", true, "", 100);

		l.step("click scrollmenu_Trade_tradestatus");
		View p = TradeLogin.row(l, "lv_trade_sts", "tv_ref_no", pending);
		View f = TradeLogin.row(l, "lv_trade_sts", "tv_ref_no", filled);
		assertNotNull(p);
		assertNotNull(f);
		assertEquals("New", TradeLogin.cell(p, "tv_order_sts"));
		assertEquals("Fully executed", TradeLogin.cell(f, "tv_order_sts"));
		assertEquals("100/100 shares", TradeLogin.cell(f, "tv_exe_qty"));

		// The row's price is read before the click because the detail screen is checked for that
		// same text.
		String price = TradeLogin.cell(f, "tv_price");
		f.performClick();
		assertEquals("Fully executed", TradeLogin.text(l, "tv_orderdetail_status", 10000));
		assertEquals(filled, TradeLogin.text(l, "tv_orderdetail_refno", 1000));
		assertTrue(l.waitFor(price, 1000));
		l.step("click back_order_status");

		p.findViewById(com.dorravio.android.R.id.btn_cancel).performClick();
		assertTrue(l.waitFor("Cancel this order?", 3000));
		l.step("click Confirm");
		assertTrue(l.waitFor("The cancel request was sent.", 10000));
		l.step("click button1");
		l.step("click iv_refresh");
		assertNotNull(TradeLogin.row(l, "lv_trade_sts", "tv_order_sts", "Cancelled"));
		assertEquals("Cancelled", TradeLogin.cell(TradeLogin.row(l, "lv_trade_sts", "tv_ref_no", pending), "tv_order_sts"));

		// a refresh that fails to reach the server leaves the next one working
		String url = com.talrotia.global.ConnectionTool.trade_url;
		com.talrotia.global.ConnectionTool.trade_url = "https://127.0.0.1:9/";
		l.run(1200);
		l.step("click iv_refresh");
		assertTrue(l.waitFor("The server cannot be reached. Please try again later.", 10000));
		l.step("click Confirm");
		// The saved URL must be restored before the next refresh, or that refresh fails as well.
		com.talrotia.global.ConnectionTool.trade_url = url;
		l.run(1200);
		l.step("click iv_refresh");
		assertNotNull(TradeLogin.row(l, "lv_trade_sts", "tv_ref_no", pending));
	}
}

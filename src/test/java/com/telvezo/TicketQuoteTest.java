package com.telvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The ticket's quote panel shows the stock's change against the previous close; the pop-up ticket's real-time
 * quote window shows the stock's nominal, bid and ask, and the price tapped there goes into the ticket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketQuoteTest {
	@Test
	public void quotePanelAndRealTimeWindow() throws Exception {
		Launcher l = TradeLogin.open();
		// "5" is looked up as stock 00005.
		TradeLogin.code(l, "5");
		// Waits until the change field shows text, meaning the quote has come.
		TradeLogin.text(l, "Ord_QuoteDiff", 15000);
		// nominal and change are read at one moment: the stand-in's ticker moves the price
		double nominal = Double.parseDouble(((TextView) l.find("quote_nominal_text")).getText().toString());
		// Example: nominal 68.55 against a previous close of 68.00 gives 0.55.
		double change = nominal - standin.Market.stock("00005").num("prevclose");
		assertEquals(change, Double.parseDouble(((TextView) l.find("Ord_QuoteDiff")).getText().toString()), 1e-6);

		l.step("click scrollmenu_Trade_portfolio");
		View row = TradeLogin.row(l, "lv_client_portfolio", "tv_stock_code", "00005");
		assertNotNull(row);
		row.findViewById(com.dorravio.android.R.id.btn_liquidate_sell).performClick();
		assertEquals("00005", TradeLogin.text(l, "StockCodeValue", 5000));
		l.step("click Btn_RTQuote");
		assertTrue(l.waitForActivity("RTQuoteActivityForFM", 5000));
		double ask = price(l, "btn_askPrice"), bid = price(l, "btn_bidPrice");
		// The quote must be real: nonzero prices and a bid below the ask.
		assertTrue(price(l, "btn_nominalPrice") > 0 && bid > 0 && bid < ask);
		assertTrue(TradeLogin.text(l, "tv_stock", 1000).startsWith("00005"));
		// The window title is compared with the app's resource string, not a literal.
		assertEquals(l.current().getString(com.dorravio.android.R.string.OrdTicket_RTQuote), TradeLogin.text(l, "rt_text", 1000));

		// a tapped price closes the window and goes into the ticket (read as it is tapped: the stand-in's ticker moves it)
		ask = price(l, "btn_askPrice");
		l.find("btn_askPrice").performClick();
		assertTrue(l.waitForActivity("MainActivity", 5000));
		assertEquals(ask, Double.parseDouble(TradeLogin.text(l, "EditTextPrice", 1000).replace(",", "")), 1e-6);
	}

	/**
	 * the price on a button of the quote window once the quote has come (it shows 0.000 before); once it has, read
	 * without letting the app run, so that the prices read one after another are of one moment
	 */
	static double price(Launcher l, String id) {
		// Gives the quote 10 s to arrive.
		long end = System.currentTimeMillis() + 10000;
		double p;
		// The app runs only while the price is still zero; once it is nonzero, the read happens
		// without running.
		while ((p = Double.parseDouble(((TextView) l.find(id)).getText().toString().replace(",", ""))) == 0
				&& System.currentTimeMillis() < end)
			l.run(100);
		// Returns 0 if no quote arrived before the deadline.
		return p;
	}
}

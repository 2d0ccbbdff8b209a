package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.storage.struct.fieldstruct.TransQueueStruct;
import com.talrotia.storage.structformatter.TransQueueFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A streaming user's quote over the TCP link (with the holding row of its trade account), its depth page and its broker queue page. */
@RunWith(RobolectricTestRunner.class)
public class StreamingQuoteTest {

	@Test
	public void streamingQuoteWithItsPages() throws Exception {
		standin.Accounts.Account a = com.telvezo.TradeLogin.account();
		Launcher l = QuoteSteps.openQuote(a.user(), a.password());
		// the quote page
		QuoteSteps.enterCode(l, "5");
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "00005", 20000));
		assertTrue(QuoteSteps.waitText(l, "codename", "匯豐控股", 5000));
		assertEquals("71.500", QuoteSteps.text(l, "previousclose"));
		assertTrue(QuoteSteps.waitText(l, "onHand", com.telvezo.util.Util.getFormattedQty((int) a.holdings.get("00005")[0]), 10000));
		// page 2, ten bid/ask levels, the buy/sell bar and the last trades
		QuoteSteps.page(l, 1);
		assertTrue(QuoteSteps.waitItems(l, "askbid_list", 10, 10000));
		// a level shows its bid side (orders, volume) beside its ask side
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && QuoteSteps.panelText(l, "askbid_list", "ask").isEmpty();) l.run(100);
		assertTrue(QuoteSteps.panelText(l, "askbid_list", "ask").matches("[0-9.,]+[KMB]?"));
		assertTrue(QuoteSteps.panelText(l, "askbid_list", "bid").matches("[0-9.,]+[KMB]?"));
		assertTrue(QuoteSteps.panelText(l, "askbid_list", "bid_num").trim().matches("[0-9]+"));
		assertTrue(QuoteSteps.waitItems(l, "lasttrans_list", 1, 10000));
		assertTrue(QuoteSteps.waitText(l, "pecent7", "%", 5000));
		// page 3, the bid and ask broker queues
		QuoteSteps.page(l, 2);
		assertTrue(QuoteSteps.waitItems(l, "quote_broker_queuebid", 1, 10000));
		assertTrue(QuoteSteps.waitItems(l, "quote_broker_queueask", 1, 10000));
		// for a streaming user the index bar comes over the link too
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "nominal"), "HSI"));
		AccountSteps.logout(l);
		l.stop();
	}

	/** last trades: a record with no transaction number, after earlier ones, is queued too, with the records behind it */
	@Test
	public void lastTradesTakeRecordsWithoutANumber() {
		FieldInfoList value = new FieldInfoList();
		for (String trades : new String[] {"71.5|400|X|B|10:00:01|7", "71.55|800|X|A|10:00:02#71.6|200|X|B|10:00:03|8"}) {
			FieldInfoStruct f = new FieldInfoStruct("82S1");
			f.setValue(trades);
			value.add(f);
		}
		TransQueueStruct queue = (TransQueueStruct) TransQueueFormatter.getInstance().formatData("09999", "82S1", value);
		assertEquals(3, queue.size());
		assertEquals("10:00:02", queue.getTransQueueStruct().get(1).getTime());
	}
}

package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J09-J11: the streaming quote (TCP), its depth page (queue, buy/sell bar, last trades) and its broker queue page. */
@RunWith(RobolectricTestRunner.class)
public class StreamingQuoteTest {

	/** J09: a streaming user's quote comes over the TCP link. */
	@Test
	public void streamingQuote() throws Exception {
		Launcher l = QuoteSteps.openQuote("ss_user", "ss1234");
		QuoteSteps.enterCode(l, "5");
		assertTrue(QuoteSteps.waitText(l, "nominal", "72.05", 20000));
		assertTrue(QuoteSteps.waitText(l, "codename", "匯豐控股", 5000));
		assertEquals("71.500", QuoteSteps.text(l, "previousclose"));
		l.stop();
	}

	/** J10: page 2 shows ten bid/ask levels, the buy/sell bar and the last trades. */
	@Test
	public void depthPage() throws Exception {
		Launcher l = QuoteSteps.openQuote("ss_user", "ss1234");
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitText(l, "nominal", "407.4", 20000));
		QuoteSteps.page(l, 1);
		assertTrue(QuoteSteps.waitItems(l, "askbid_list", 10, 10000));
		assertTrue(QuoteSteps.waitItems(l, "lasttrans_list", 1, 10000));
		assertTrue(QuoteSteps.waitText(l, "pecent7", "%", 5000));
		l.stop();
	}

	/** J11: page 3 shows the bid and ask broker queues. */
	@Test
	public void brokerQueue() throws Exception {
		Launcher l = QuoteSteps.openQuote("ss_user", "ss1234");
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitText(l, "nominal", "407.4", 20000));
		QuoteSteps.page(l, 2);
		assertTrue(QuoteSteps.waitItems(l, "quote_broker_queuebid", 1, 10000));
		assertTrue(QuoteSteps.waitItems(l, "quote_broker_queueask", 1, 10000));
		l.stop();
	}
}

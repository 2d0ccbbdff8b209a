package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news of the shown stock (list and article pane) and its company information pages. */
@RunWith(RobolectricTestRunner.class)
public class StockNewsAndCompanyTest {

	@Test
	public void newsAndCompanyPages() throws Exception {
		// With no user, openQuote skips the login and clicks Quote straight after the Welcome
		// screen.
		Launcher l = QuoteSteps.openQuote(null, null);
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "00700", 20000));
		// Pages count from 0: page 1 holds the news list, page 2 the company pages.
		QuoteSteps.page(l, 1);
		assertTrue(QuoteSteps.waitItems(l, "data_list", 2, 10000)); // the two stories naming (00700)
		l.step("item data_list 0");
		assertTrue(QuoteSteps.waitText(l, "headline", "騰訊(00700)連續第九日回購", 10000));
		l.step("click news_return");
		// find gives null once the article pane and its return button are gone.
		assertTrue(l.find("news_return") == null); // the article pane is closed
		QuoteSteps.page(l, 2);
		l.step("click business_review");
		// The URL carries the code without leading zeros: 700, not 00700.
		assertEquals("http://127.0.0.1:18080/company_hk_business_review?code=700", ((WebView) l.find("mywebview")).getUrl());
		l.stop();
	}
}

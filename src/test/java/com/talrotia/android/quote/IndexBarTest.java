package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the index bar on the quote screen (HSI, market turnover, CEI, index futures) and its pause button. */
@RunWith(RobolectricTestRunner.class)
public class IndexBarTest {

	@Test
	public void indexBarRotatesAndPauses() throws Exception {
		Launcher l = QuoteSteps.openQuote(null, null);
		assertTrue(l.waitFor("index_imageview", 10000));
		long end = System.currentTimeMillis() + 10000;
		while (QuoteSteps.anyText(l, "index_cei_nominal").isEmpty() && System.currentTimeMillis() < end) l.run(200);
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "nominal"), "HSI"));
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "index_cei_nominal"), "CEI"));
		String aoi = QuoteSteps.anyText(l, "turnover");   // main board turnover in billions
		assertTrue(aoi, aoi.matches("\\d+\\.\\d\\d" + QuoteSteps.str(R.string.measurement_billion)));
		assertTrue(QuoteSteps.near(QuoteSteps.anyText(l, "index_hqi_nominal"), "HHI.2612")); // spot-month HSCEI futures
		// the panels turn every 2 seconds; paused, the same panel stays in front
		assertTrue(panels(l, 3000) > 1);
		l.step("click index_imageview");
		l.run(300);
		assertEquals(1, panels(l, 3000));
		l.stop();
	}

	/** How many of the three panels (HSI and turnover, HSI and index futures, CEI and HSCEI futures) show within ms. */
	static int panels(Launcher l, long ms) {
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; l.run(100))
			seen.add(l.find("aoi_linearlayout") != null ? "aoi" : l.find("qizhi_linearlayout") != null ? "qizhi" : "cei");
		return seen.size();
	}
}

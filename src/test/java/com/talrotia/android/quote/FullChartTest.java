package com.talrotia.android.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.R;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The full-screen chart: interval, main shape, indicators (at most four below), and the empty-code check. */
@RunWith(RobolectricTestRunner.class)
public class FullChartTest {

	@Test
	public void chartWithIndicators() throws Exception {
		Launcher l = QuoteSteps.openQuote(null, null);
		QuoteSteps.enterCode(l, "700");
		assertTrue(QuoteSteps.waitPrice(l, "nominal", "00700", 20000));
		l.step("click enlargeImage");
		assertTrue(l.waitForActivity("ChartActivity", 10000));
		assertTrue(QuoteSteps.waitText(l, "nameTv", "騰訊控股", 10000));
		// The chart opens on the 5-minute interval.
		assertEquals(QuoteSteps.str(R.string.chart_optIntervalMin_5), QuoteSteps.text(l, "intervalTv"));
		// the last bar of the stand-in's 5-minute data, then of its daily data: time and close
		assertTrue(QuoteSteps.waitPrice(l, "valueCTv", "00700", 10000));
		// Intraday bars show the date, two spaces, then the time; daily bars show only the date.
		assertTrue(QuoteSteps.text(l, "timeTv").matches("\\d\\d/\\d\\d/\\d{4}  \\d\\d:\\d\\d"));
		l.step("click intervalTv");
		l.step("click optDaily");
		assertEquals(QuoteSteps.str(R.string.chart_optIntervalDaily), QuoteSteps.text(l, "intervalTv"));
		// The time keeps its intraday form until the daily data arrive, so this polls until ":" is
		// gone, for up to 10 s.
		for (long end = System.currentTimeMillis() + 10000; QuoteSteps.text(l, "timeTv").contains(":") && System.currentTimeMillis() < end; ) l.run(100);
		assertTrue(QuoteSteps.text(l, "timeTv").matches("\\d\\d/\\d\\d/\\d{4}"));
		assertTrue(QuoteSteps.near(QuoteSteps.text(l, "valueCTv"), "00700"));
		l.step("click mainShpaeTv");
		l.step("click optLine");
		assertEquals(QuoteSteps.str(R.string.chart_optMainShapeLine), QuoteSteps.text(l, "mainShpaeTv"));
		// VOL is the only lower indicator at first; three more fill the panel, a fifth is refused
		l.step("click tisTv");
		l.step("click tiTvSAR");
		for (String ti : new String[]{"tiTvMACD", "tiTvRSI", "tiTvOBV"}) l.step("click " + ti);
		l.step("click tiTvROC");
		assertEquals(QuoteSteps.str(R.string.chart_warnTiMain_Fulled), ShadowToast.getTextOfLatestToast());
		l.step("back");
		// an empty code is refused
		l.step("click search_icon");
		// The code box opens empty, so Done is pressed with no code.
		assertEquals("", QuoteSteps.text(l, "codeTv"));
		l.step("click kb_done");
		assertEquals(QuoteSteps.str(R.string.invalidCodeInformation), ShadowToast.getTextOfLatestToast());
		// Typed key by key: 3, 8, 8.
		for (String k : new String[]{"kb_3", "kb_8", "kb_8"}) l.step("click " + k);
		l.step("click kb_done");
		assertTrue(QuoteSteps.waitText(l, "nameTv", "香港交易所", 10000));
		l.stop();
	}
}

package com.talrotia.android.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Index futures for a streaming user (menu 4 has no bar button): spot and next month, then another contract. */
@RunWith(RobolectricTestRunner.class)
public class FutureTest {

	@Test
	public void spotAndNextMonthOfTheChosenContract() throws Exception {
		Launcher l = AccountSteps.start();
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_user", "ss1234"));
		l.step("menu 4");
		// HSI futures: spot month in the first panel, next month in the second
		assertTrue(waitPrice(l, "include1", 19000, 21000));
		assertTrue(waitPrice(l, "include2", 19000, 21000));
		// The next month after December rolls over to January.
		assertEquals("12月", text(l, "include1", "month"));
		assertEquals("1月", text(l, "include2", "month"));

		// The third spinner entry is another contract, quoted between 7000 and 7300.
		l.step("item spinner1 2");
		assertTrue(waitPrice(l, "include1", 7000, 7300));
		AccountSteps.logout(l);
	}

	@Test
	public void priceDepthForAnAccountWithDepth() throws Exception {
		Launcher l = AccountSteps.start();
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_pro", "ss5678"));
		l.step("menu 4");
		assertTrue(waitPrice(l, "include1", 19000, 21000));
		l.step("click btn_depth");
		// five levels a side: the best in the month's cell, four more below, each with its queue size
		for (int i = 0; i < 100 && text(l, "include_left_bottom", "num_left_4").isEmpty(); i++) l.run(100);
		assertTrue(text(l, "include_left_bottom", "num_left_4").matches("\\(\\d+\\)"));
		assertTrue(text(l, "include_left_cell", "bid_num").matches("\\(\\d+\\)"));
		double bid = Double.parseDouble(text(l, "include_left_bottom", "value_left_1"));
		double lower = Double.parseDouble(text(l, "include_left_bottom", "value_left_4"));
		// Bids fall going down: level 1 is above level 4.
		assertTrue(bid > lower);
		AccountSteps.logout(l);
	}

	static String text(Launcher l, String panel, String id) {
		View p = l.find(panel);
		// Both panels use the same ids, so the view is looked up by name inside the given panel.
		return ((TransTextView) p.findViewById(p.getResources().getIdentifier(id, "id", p.getContext().getPackageName()))).getText();
	}

	/** runs the app until the panel's nominal price lies between lo and hi */
	static boolean waitPrice(Launcher l, String panel, double lo, double hi) {
		// Gives up after 200 × 100 ms = 20 s.
		for (int i = 0; i < 200; i++) {
			l.run(100);
			try {
				// Thousands separators are dropped: "20,150" gives 20150. Empty text or a missing
				// view throws, and polling goes on.
				double p = Double.parseDouble(text(l, panel, "nominal").replace(",", ""));
				if (p >= lo && p <= hi) return true;
			} catch (RuntimeException e) {
				// no price yet
			}
		}
		return false;
	}
}

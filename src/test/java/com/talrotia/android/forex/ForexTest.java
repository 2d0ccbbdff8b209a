package com.talrotia.android.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.android.market.Screens;
import com.talrotia.global.ConnectionTool;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forex rates, over HTTP for a free user and streamed for a streaming user. */
@RunWith(RobolectricTestRunner.class)
public class ForexTest {
	static final String LIST = "forex_listview";

	@Test
	public void ratesForFreeAndStreamingUsers() throws Exception {
		Launcher l = Screens.free();
		l.step("click Forex");
		assertTrue(Screens.waitRows(l, LIST, 9, 20000));
		// the pairs come in the formatter's currency order, each named with the quoted currency first
		String[] hkd = Screens.row(l, LIST, 0).split("\\|");
		assertEquals("美元/港元", hkd[0]);
		// In each row the second cell is below the third.
		assertTrue(Double.parseDouble(hkd[1]) < Double.parseDouble(hkd[2]));
		assertTrue(Screens.row(l, LIST, 1).startsWith("美元/人民幣|"));
		assertTrue(Screens.row(l, LIST, 3).startsWith("歐元/美元|"));

		l = AccountSteps.start();
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_user", "ss1234"));
		// The streaming user reaches the rates through menu 14.
		l.step("menu 14");
		Screens.awaitRow(l, LIST, 0, "/");
		// A "." in row 0 means a decimal rate has been streamed. On failure the row is the
		// message.
		assertTrue(Screens.row(l, LIST, 0), Screens.waitRow(l, LIST, 0, ".", 20000));
	}
}

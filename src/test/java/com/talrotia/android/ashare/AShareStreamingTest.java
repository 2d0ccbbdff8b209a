package com.talrotia.android.ashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.android.market.Screens;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The A-share centre for a streaming user with the A-share product (519): streamed, ranked and by index. */
@RunWith(RobolectricTestRunner.class)
public class AShareStreamingTest {
	static final String LIST = "industry_top20_list";

	@Test
	public void streamedRankingAndConstituents() throws Exception {
		Launcher l = AccountSteps.start();
		// ss_pro holds the A-share product, so the same menu opens the streamed screen.
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_pro", "ss5678"));
		l.step("menu 1111");
		// A streaming user gets AShareSSMainFM rather than the HTTP screen of the free test.
		assertTrue(MQS.currentMainFragment instanceof AShareSSMainFM);
		// ranking by turnover, streamed as a sort
		Screens.awaitRow(l, LIST, 0, "600519|");
		l.step("click constituents");
		l.step("click ss180");
		Screens.awaitRow(l, LIST, 0, "600036|");
		// Logging out closes the streaming session before the test ends.
		AccountSteps.logout(l);
	}
}

package com.talrotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorravio.android.gcm.CommonUtilities;
import com.talrotia.launcher.Launcher;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.storage.staticdata.DataLoadScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Market;

/** The start from Welcome: settings point every server at the stand-in, and the start data comes through it. */
@RunWith(RobolectricTestRunner.class)
public class StandInSettingsTest {

	@Test
	public void startReachesMainActivityWithDataFromTheStandIn() throws Exception {
		Launcher l = Launcher.start();
		assertTrue("MainActivity", l.waitForActivity("MainActivity", 60000));

		// ConnectionTool.initURL took the constants and the login.properties URLs from the settings
		String[] urls = {ConnectionTool.trade_url, ConnectionTool.primary_trade_url, ConnectionTool.tradeDay_url,
			ConnectionTool.checkRoot_url, ConnectionTool.postPromoLink, "http://" + HTTPConnectController.IP + "/",
			CommonUtilities.SERVER_URL, ConnectionTool.checkVersion_url, ConnectionTool.cams_url, ConnectionTool.cams_url2,
			ConnectionTool.token_url, ConnectionTool.ssip_url, ConnectionTool.quote_url, ConnectionTool.quoteDL_url,
			ConnectionTool.verify_company_url};
		// Port 18080 or 18443 on the local host only; the URL itself is the failure message, so
		// the one that points elsewhere is named.
		for (String u : urls) assertTrue(u, u.matches("https?://127\\.0\\.0\\.1:18(080|443)/.*"));

		// trading day (one epoch-ms value) and the four A-share resources, parsed by the app's own classes
		assertEquals(Market.ymd(Market.today()), MQS.getToday_HK());
		assertTrue(MQS.isFinish_ini108Data);
		assertTrue(DataLoadScreen.getAShareCodeList().contains("SH.600519"));
		assertTrue(DataLoadScreen.getAShareConState("SH.600000"));
		assertFalse(DataLoadScreen.getAShareConState("SH.601988"));
		assertTrue(DataLoadScreen.getAShareIndustryCodes().contains("A480"));

		// push: the GCM stand-in handed GCMIntentService an id, which the app registered at the push gateway
		assertTrue(MQS.regId.startsWith("APA91b"));
		l.stop();
	}
}

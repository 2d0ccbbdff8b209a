/*
 * Checks formatting rules with no screen. MarketFormatter turns index replies into ordered row
 * maps, and AShareTool rounds quota shares and picks which codes to request. The index test
 * changes static values in MQS and SettingHandler and resets them in a finally block, so they do
 * not carry into other tests.
 */
package com.talrotia.android.market;

import static org.junit.Assert.assertEquals;

import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The ordering and formatting rules of the market screens (MarketFormatter, AShareTool). */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

	/**
	 * Joins each row's index code with single spaces, e.g. three rows give AOI HSI CEI, so order
	 * and membership are checked in one comparison.
	 */
	static String keys(List<HashMap<String, Object>> l) {
		StringBuilder b = new StringBuilder();
		for (HashMap<String, Object> m : l) b.append(m.get("index")).append(' ');
		return b.toString().trim();
	}

	@Test
	public void indexesFollowTheFixedOrderAndUnknownCodesAreDropped() {
		// as ConnectionTool's start-up does
		MQS.indexNameMap = new HashMap<>();
		MQS.initIndexNameMap();
		String lan = SettingHandler.globalLan;
		try {
			SettingHandler.globalLan = "2";
			MQS.isShow3Index = false;
			MarketFormatter f = new MarketFormatter();
			HashMap<String, Object> local = f.formatIndexesLocal("{\"local\":{\"timestamp\":\"t\",\"content\":{"
					+ "\"CEI\":{\"nominal\":\"7186.05\"},\"XYZ\":{\"nominal\":\"1\"},\"HSI\":{\"nominal\":\"19943.58\"},"
					+ "\"AOI\":{\"nominal\":\"\",\"turnover\":\"189.20\"}}}}");
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> l = (List<HashMap<String, Object>>) local.get("local");
			// The input lists CEI, XYZ, HSI, AOI; the output follows the fixed order instead and
			// drops the unknown XYZ.
			assertEquals("AOI HSI CEI", keys(l));
			// the market turnover row shows the turnover as its nominal
			assertEquals("189.20", l.get(0).get("nominal"));
			assertEquals("HSI", l.get(1).get("indexname"));
			assertEquals("t", local.get("timestamp"));
			// KLSE is no global index unless the three new ones are shown
			String g = "{\"content\":{\"KLSE\":{},\"DJI\":{},\"NKI\":{}}}";
			assertEquals("NKI DJI", keys(f.formatIndexesGlobal_fromOcean(g)));
			MQS.isShow3Index = true;
			assertEquals("NKI KLSE DJI", keys(new MarketFormatter().formatIndexesGlobal_fromOcean(g)));
			// a reply that is no JSON gives an empty list
			assertEquals(0, ((List<?>) f.formatIndexesLocal("posterror").get("local")).size());
		} finally {
			// The saved language is restored even when an assertion above fails.
			SettingHandler.globalLan = lan;
			MQS.isShow3Index = false;
		}
	}

	@Test
	public void quotaShareIsRoundedHalfUpButNeverHidesASmallOrPartShare() {
		// 38.6 billion over 52 billion is 74.2%, shown as 74%.
		assertEquals("74%", AShareTool.calculatePercentage(38600000000L, 52000000000L));
		// 42.5% rounds half up to 43%.
		assertEquals("43%", AShareTool.calculatePercentage(425L, 1000L));
		// 0.1% would round to 0 but is shown as 1%, so a small holding still appears.
		assertEquals("1%", AShareTool.calculatePercentage(1L, 1000L));
		// 99.6% stays at 99% because only a full quota shows 100%.
		assertEquals("99%", AShareTool.calculatePercentage(996L, 1000L));
		assertEquals("100%", AShareTool.calculatePercentage(1000L, 1000L));
		// A null share gives an empty string, not 0%.
		assertEquals("", AShareTool.calculatePercentage(null, 1000L));
	}

	@Test
	public void eventsAndTheCodesAskedForFirst() {
		MQS.overall_resources = RuntimeEnvironment.getApplication().getResources();
		assertEquals("Risk warning", AShareTool.getEventReminder("*ST"));
		assertEquals("Ex-dividend", AShareTool.getEventReminder("XD"));
		List<String> codes = new ArrayList<>();
		// Forty codes, SH.600010 to SH.600049, more than either window holds.
		for (int i = 0; i < 40; i++) codes.add("SH.6000" + (10 + i));
		// Built with null attributes and never laid out, so it has no visible rows.
		MyListViewItemNoMove list = new MyListViewItemNoMove(RuntimeEnvironment.getApplication(), null);
		// a list not laid out yet (or at its top) asks for the first 15 codes, a cached window for the first 20
		assertEquals(codes.subList(0, 15), AShareTool.getTempList(list, codes, false));
		assertEquals(codes.subList(0, 20), AShareTool.getCurrentCodeListWithCache(list, codes));
		assertEquals(0, AShareTool.getTempList(null, codes, true).size());
		assertEquals(3, AShareTool.getArry(" a,b,c ").length);
		assertEquals(0, AShareTool.getArry(null).length);
	}
}

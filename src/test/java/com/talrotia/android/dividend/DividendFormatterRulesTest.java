/*
 * Checks the dividend and IPO formatters directly on JSON reply strings, with no screen involved.
 * The latest-dividend formatter puts page number, page count and rows into one list. The one-stock
 * formatter takes the stock name from the language held in the static SettingHandler.globalLan.
 * IPO rows keep their values as text. Tests that change the language rely on the @After reset, so
 * later tests run with language "0".
 */
package com.talrotia.android.dividend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.formatter.DividendFormatter;
import com.talrotia.android.formatter.IpoFormatter;
import com.talrotia.global.SettingHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the dividend and IPO formatters on the news host's replies. */
@RunWith(RobolectricTestRunner.class)
public class DividendFormatterRulesTest {
	/**
	 * One stock with a name in each of three languages and a single content entry; the size-1
	 * assertion on the row list depends on that single entry.
	 */
	static final String PERSONAL = "{\"code\":\"00005\",\"nametc\":\"匯豐控股\",\"namesc\":\"汇丰控股\",\"nameeng\":\"HSBC HOLDINGS\","
			+ "\"content\":[{\"finyear\":\"2026/12\",\"particulars\":\"Q3 Div USD 0.10\"}]}";

	@After
	public void resetLanguage() {
		// globalLan is static, so a value set here would outlast the test; "0" is the language
		// under which the first assertion below expects the traditional-Chinese name.
		SettingHandler.globalLan = "0";
	}

	@Test
	public void latestPageGivesPageNumbersThenRows() {
		// The result mixes types by position: index 0 is the page number, 1 the page count, both
		// as strings, and 2 the list of row maps.
		ArrayList<Object> l = new DividendFormatter().formatDividendNewsest(
				"{\"pageno\":\"2\",\"noofpage\":\"3\",\"content\":[{\"code\":\"00700\",\"exdate\":\"2026/12/20\"}]}");
		assertEquals("2", l.get(0));
		assertEquals("3", l.get(1));
		assertEquals("00700", ((ArrayList<HashMap<String, Object>>) l.get(2)).get(0).get("code"));
		// a reply without page numbers gives fewer than three entries, which the screen ignores
		assertTrue(new DividendFormatter().formatDividendNewsest("{\"content\":[]}").size() < 3);
	}

	@Test
	public void oneStocksNameFollowsTheLanguage() {
		assertEquals("匯豐控股", new DividendFormatter().formatDividendPersonal(PERSONAL).get(1));
		SettingHandler.globalLan = "1";
		assertEquals("汇丰控股", new DividendFormatter().formatDividendPersonal(PERSONAL).get(1));
		SettingHandler.globalLan = "2";
		assertEquals("HSBC HOLDINGS", new DividendFormatter().formatDividendPersonal(PERSONAL).get(1));
		// Index 2 of the one-stock result is the list of content rows, one per entry in the reply.
		assertEquals(1, ((ArrayList<?>) new DividendFormatter().formatDividendPersonal(PERSONAL).get(2)).size());
	}

	@Test
	public void ipoRowsKeepEveryKeyAsTextAndBadRepliesGiveNoRows() {
		ArrayList<HashMap<String, Object>> l = new IpoFormatter().formatListIpo(
				"{\"content\":[{\"code\":\"01887\",\"nominal\":2.62,\"percenchange\":\"9.17\"}]}");
		// The reply gives nominal as the JSON number 2.62, yet the row holds the string "2.62".
		assertEquals("2.62", l.get(0).get("nominal"));
		assertEquals("9.17", l.get(0).get("percenchange"));
		// An empty reply yields an empty list rather than an exception.
		assertTrue(new IpoFormatter().formatUpcomingIpo("").isEmpty());
	}
}

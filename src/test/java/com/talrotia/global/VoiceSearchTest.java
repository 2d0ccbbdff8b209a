package com.talrotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Market;

/** Voice search: the word lists Welcome loads (res/raw keyword, stocklisthk, stocklistcn) turn spoken names into codes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	@Test
	public void spokenNamesBecomeCodesOfTheMarket() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 60000));
		// keyword (short name) first, then the HK list (traditional names), then the CN list (simplified names)
		assertEquals("700", VoiceHandler.getSearchKeywordFile("騰訊"));
		assertEquals("700", VoiceHandler.getSearchKeywordFile("腾讯"));
		// A name only in the HK list gives an empty string from the keyword list, not null.
		assertEquals("", VoiceHandler.getSearchKeywordFile("匯豐控股"));
		assertEquals("5", VoiceHandler.getSearchFile_HK("匯豐控股"));
		assertEquals("941", VoiceHandler.getSearchFile_CN("中国移动"));
		// a spoken code is taken as it is; an unknown name gives nothing anywhere
		assertEquals("388", VoiceHandler.getSearchFile_HK("388"));
		// The three results are joined, so this holds only if each one is empty.
		assertEquals("", VoiceHandler.getSearchKeywordFile("蘋果") + VoiceHandler.getSearchFile_HK("蘋果") + VoiceHandler.getSearchFile_CN("蘋果"));
		// every code of the lists is a security of the stand-in's market, under the name it has there
		List<String> codes = new ArrayList<>(VoiceHandler.keycord_lanage_code);
		codes.addAll(VoiceHandler.normal_stockCode_HK);
		codes.addAll(VoiceHandler.normal_stockCode_CN);
		for (String c : codes) assertNotNull(c, Market.stock(c));
		// Code and name lists run in parallel: the name at index i belongs to the code at index i.
		for (int i = 0; i < VoiceHandler.normal_stockCode_HK.size(); i++)
			assertEquals(Market.stock(VoiceHandler.normal_stockCode_HK.get(i)).get("tc"), VoiceHandler.normal_stockName_HK.get(i));
		for (int i = 0; i < VoiceHandler.normal_stockCode_CN.size(); i++)
			assertEquals(Market.stock(VoiceHandler.normal_stockCode_CN.get(i)).get("sc"), VoiceHandler.normal_stockName_CN.get(i));
		l.stop();
	}
}

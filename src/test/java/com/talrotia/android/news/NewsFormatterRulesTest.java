/*
 * Feeds literal JSON replies to NewsFormatter and CommentFormatter and checks the maps and lists
 * they build, including what null, empty and non-JSON input return.
 */
package com.talrotia.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.formatter.CommentFormatter;
import com.talrotia.android.formatter.NewsFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/** The rules of the news and commentary formatters on the news host's replies. */
public class NewsFormatterRulesTest {

	@Test
	public void articleBreaksKeepTheirIndentAndOtherBreaksGo() {
		HashMap<String, Object> a = new NewsFormatter().getContentFromJson_News(
				"[{\"headline\":\"H\",\"content\":\"One<br>\u3000\u3000Two<br>  Three<br>Four\"},{\"headline\":\"second\"}]");
		assertEquals("H", a.get("headline"));
		// A br tag followed by full-width or plain spaces becomes CRLF and keeps those spaces as
		// indent. The tag before Four is dropped outright, joining ThreeFour. Only the first array
		// element is read.
		assertEquals("One\r\n\u3000\u3000Two\r\n  ThreeFour", a.get("content"));
		assertNull(new NewsFormatter().getContentFromJson_News(null));
		assertTrue(new NewsFormatter().getContentFromJson_News("no json").isEmpty());
	}

	@Test
	public void headlineKeysAreLowercasedAndAnEmptyReplyGivesNoRows() {
		ArrayList<HashMap<String, Object>> l = new NewsFormatter().getHeadlineFromJson_News(
				"[{\"NewsID\":\"N1\",\"Headline\":\"A\",\"timestamp\":\"2026/12/12 09:30\"}]");
		assertEquals(1, l.size());
		// NewsID and Headline come back as newsid and headline.
		assertEquals("N1", l.get(0).get("newsid"));
		assertEquals("A", l.get(0).get("headline"));
		assertEquals("2026/12/12 09:30", l.get(0).get("timestamp"));
		assertTrue(new NewsFormatter().getHeadlineFromJson_News("").isEmpty());
	}

	@Test
	public void aColumnistsListKeepsOnlyTheChosenColumn() {
		String reply = "[{\"newsid\":\"1\",\"hl\":\"\u300aBenny Leung\u300bTencent\",\"time\":\"t1\"},"
				+ "{\"newsid\":\"2\",\"hl\":\"\u300aBenny Leung on Warrants\u300bCalls\",\"time\":\"t2\"}]";
		// The full bracketed title occurs only in the second headline, so only newsid 2 remains;
		// the bare name occurs in both and keeps both.
		ArrayList<HashMap<String, String>> l = new CommentFormatter().formatCommentPersonal(reply, "\u300aBenny Leung on Warrants\u300b");
		assertEquals(1, l.size());
		assertEquals("2", l.get(0).get("newsid"));
		assertEquals(2, new CommentFormatter().formatCommentPersonal(reply, "Benny Leung").size());
		assertEquals(2, new CommentFormatter().formatCommentNewest(reply).size());
	}
}

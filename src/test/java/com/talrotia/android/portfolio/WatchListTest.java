package com.talrotia.android.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.android.market.Screens;
import com.talrotia.android.quote.QuoteSteps;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch list as a free user (search from the watch list, an empty code refused; recent searches, watch list, reorder, delete) and as a streaming user with A-shares. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

	/** the keypad of the shown search bar: digits then Go */
	static void search(Launcher l, String bar, String code) throws Exception {
		l.step("click " + bar);
		// Opening the bar must bring up the keypad.
		assertTrue("keypad", l.waitFor("keyboard_search", 5000));
		// Each character is pressed as key keyboard_<c>, so only characters with such a key can be
		// typed. An empty code goes straight to Go.
		for (char c : code.toCharArray()) l.step("click keyboard_" + c);
		l.step("click keyboard_search");
	}

	/** drags a row by its grabber (right edge) onto another row */
	static void drag(Launcher l, int from, int to) {
		ListView lv = (ListView) l.find("listView");
		// Child indices are relative to the first visible row, and getChildAt gives null for a row
		// that is off screen.
		View a = lv.getChildAt(from - lv.getFirstVisiblePosition()), b = lv.getChildAt(to - lv.getFirstVisiblePosition());
		// 5 px in from the right edge, where the grabber sits.
		float x = lv.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		// Down on the middle of row a, up 300 ms later on the middle of row b, with no move events
		// between.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, b.getTop() + b.getHeight() / 2f, 0));
		l.run(300);
	}

	@Test
	public void watchListAndRecentSearches() throws Exception {
		Launcher l = Screens.free();
		// watchListCode is static and may still hold codes from other tests; the order assertions
		// need it empty.
		MQS.watchListCode.clear();
		l.step("menu 1");
		// a search without a code is refused by the keypad
		search(l, "stock_search", "");
		assertTrue(l.waitFor(AccountSteps.text("keyboard_emptycode"), 5000));
		l.step("click keyboard_dismiss");
		// two searches that open the quote; each is added to the watch list there
		search(l, "stock_search", "700");
		assertTrue("quote of 700", l.waitFor("add_protfolio", 20000));
		assertEquals("700", MQS.searchCode);
		l.step("click add_protfolio");
		l.step("click " + AccountSteps.text("confirm"));
		search(l, "quote_search", "5");
		// Gives the quote of 5 time to load before "+" is pressed.
		l.run(3000);
		l.step("click add_protfolio");
		l.step("click " + AccountSteps.text("confirm"));
		assertEquals(Arrays.asList("700", "5"), MQS.watchListCode);

		l.step("menu 1");
		l.step("click title_recent_search");
		// Recent searches list the newest first; the watch list keeps the order of adding.
		Screens.awaitRow(l, "listView", 0, "00005|匯豐控股|");
		Screens.awaitRow(l, "listView", 1, "00700|騰訊控股|");
		l.step("click title_portfolio");
		Screens.awaitRow(l, "listView", 0, "00700|騰訊控股|");
		Screens.awaitRow(l, "listView", 1, "00005|匯豐控股|");

		// edit mode left without a change saves nothing (a code added meanwhile stays)
		l.step("click edit_mywatch");
		// Added behind the screen while in edit mode. Done without a change must not write back
		// the list it showed, which would drop 388.
		MQS.watchListCode.add("388");
		l.step("click edit_finish");
		assertEquals(Arrays.asList("700", "5", "388"), MQS.watchListCode);
		MQS.watchListCode.remove("388");

		// drag the first row below the second, delete the new second row: saved on Done
		l.step("click edit_mywatch");
		l.run(500);
		drag(l, 0, 1);
		// The drag alone leaves the list unchanged; it is written on Done.
		assertEquals(Arrays.asList("700", "5"), MQS.watchListCode);
		l.step("click edit_finish");
		assertEquals(Arrays.asList("5", "700"), MQS.watchListCode);
		l.step("click edit_mywatch");
		l.run(500);
		((ListView) l.find("listView")).getChildAt(1).findViewById(R.id.delete_icon).performClick();
		l.step("click edit_finish");
		assertEquals(Arrays.asList("5"), MQS.watchListCode);

		// a tap on the row opens its quote
		l.step("item listView 0");
		assertTrue(l.waitFor("add_protfolio", 20000));
		assertEquals("5", MQS.searchCode);
		l.stop();
	}

	/** The watch list as a streaming user with A-shares: two codes added from their quotes, the streamed A-share tabs, a reorder, a row's quote */
	@Test
	public void streamingAShareTabs() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			AccountSteps.login(l, "ss_pro", "ss5678");
			l.step("menu 1");
			search(l, "stock_search", "600000");
			assertTrue(QuoteSteps.waitText(l, "codename", "浦發銀行", 20000));
			l.step("click add_protfolio");
			l.step("click " + AccountSteps.text("confirm"));
			search(l, "quote_search", "600036");
			assertTrue(QuoteSteps.waitText(l, "codename", "招商銀行", 20000));
			l.step("click add_protfolio");
			l.step("click " + AccountSteps.text("confirm"));

			l.step("menu 1");
			l.step("click btn_change_type");
			l.step("click title_a_recent_search");
			Screens.awaitRow(l, "listView", 0, "招商銀行");
			Screens.awaitRow(l, "listView", 1, "浦發銀行");
			l.step("click title_a_portfolio");
			Screens.awaitRow(l, "listView", 0, "浦發銀行");
			Screens.awaitRow(l, "listView", 1, "招商銀行");
			l.step("click edit_mywatch");
			l.run(500);
			drag(l, 0, 1);
			l.step("click edit_finish");
			// A-share codes carry the SH. prefix and are kept in their own list, apart from
			// watchListCode.
			assertEquals(Arrays.asList("SH.600036", "SH.600000"), MQS.aShareWatchListCode);
			// After the reorder, row 1 is 600000.
			l.step("item listView 1");
			assertTrue(QuoteSteps.waitText(l, "codename", "浦發銀行", 20000));
			// logged out from the list (a logout on the streamed A-share quote page fails in its chart's onPause)
			l.step("menu 1");
			AccountSteps.logout(l);
		} finally {
			AccountSteps.end(l);
		}
	}
}

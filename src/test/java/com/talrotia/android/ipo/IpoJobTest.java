package com.talrotia.android.ipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talrotia.global.MQS;
import com.talrotia.android.news.Logins;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The IPO calendar by month (the arrow past the last month does nothing), all upcoming IPOs, the latest
 * listings (a row opens the quote) and IPO news; as a free and as a streaming user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpoJobTest {

	/**
	 * Calls getText by reflection so any view class with a public getText() works without a cast.
	 */
	static String text(View v) throws Exception {
		return String.valueOf(v.getClass().getMethod("getText").invoke(v));
	}

	/**
	 * Throws if the id names no ListView.
	 */
	static int count(Launcher l, String id) {
		return ((ListView) l.find(id)).getAdapter().getCount();
	}

	/**
	 * Opens the latest listings, expects exactly three rows, taps one and checks the quote code it
	 * opens.
	 */
	static void latest(Launcher l, int row, String code) throws Exception {
		l.step("click #12");
		l.run(1000);
		l.step("click ipo_latest");
		l.run(1500);
		assertEquals(3, count(l, "ipo_latest_list"));
		l.step("item ipo_latest_list " + row);
		l.run(1500);
		assertEquals(code, MQS.searchCode);
	}

	@Test
	public void browseIposAsFreeAndStreamingUser() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 30000));
		l.step("click #12");
		l.run(1500);
		View month = l.find("ipo_calendar");
		String first = text(month);
		View right = l.find("ipo_calendar_right");
		// The day count is taken on the first month shown, before any arrow is pressed.
		int days = count(l, "data_list");
		while (right.getVisibility() == View.VISIBLE) l.step("click ipo_calendar_right");
		String last = text(month);
		assertNotEquals(first, last);
		// Clicked directly because the arrow is hidden now. The month text must stay unchanged.
		right.performClick(); // past the last month: nothing changes
		assertEquals(last, text(month));
		l.step("click ipo_calendar_left");
		assertTrue(days > 0);
		l.step("click list_ll");
		l.run(1500);
		assertEquals(5, count(l, "data_list")); // every IPO not yet listed
		l.step("click ipo_news");
		assertTrue(l.waitFor("IPO: Harbour Logistics (02618) opens its books today", 10000));
		l.step("item data_list 2");
		assertTrue(l.waitFor("ipo_news_return", 10000));
		l.step("click ipo_news_return");
		latest(l, 0, "1887");

		Logins.login(l, "ss_user", "ss1234");
		// The streaming user sees the same three listings, and row 2 is checked.
		latest(l, 2, "6116");
		Logins.logout(l);
		l.stop();
	}
}

package com.talrotia.android.dividend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talrotia.android.news.Logins;
import com.talrotia.launcher.Launcher;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The latest dividend announcements page by page with "more", and one stock's dividends chosen on the keypad,
 * whose checks refuse an empty and an all-zero code; as a free and as a streaming user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividendJobTest {

	static String text(View v) throws Exception {
		// getText is called by reflection, so any view that has that method works, whatever its
		// class.
		return String.valueOf(v.getClass().getMethod("getText").invoke(v));
	}

	static int rows(Launcher l) {
		ListView list = (ListView) l.find("dividend_list");
		// The "more" footer is counted by the adapter, so it is taken off here.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** scrolls to the end of the list, as a user does to reach "more", and taps it */
	static void more(Launcher l) throws Exception {
		ListView list = (ListView) l.find("dividend_list");
		// Selecting the last adapter position brings the footer on screen before it is tapped.
		list.setSelection(list.getAdapter().getCount() - 1);
		l.run(300);
		l.step("click foot_tv");
		l.run(1500);
	}

	static void byStock(Launcher l, String code, String name, int rows) throws Exception {
		l.step("click dividend_search");
		// Each character is a keypad key: "700" taps keyboard_7, keyboard_0 and keyboard_0.
		for (char c : code.toCharArray()) l.step("click keyboard_" + c);
		l.step("click keyboard_search");
		l.run(1500);
		assertTrue(text(l.find("code_name")).contains(name));
		assertEquals(rows, rows(l));
	}

	@Test
	public void latestAndPerStockDividends() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 30000));
		l.step("click #8");
		l.run(1500);
		assertEquals(8, rows(l));
		assertEquals("00005", ((HashMap<?, ?>) ((ListView) l.find("dividend_list")).getAdapter().getItem(0)).get("code"));
		more(l);
		// Pages hold eight rows: 8, then 16, then 21 once the third page adds the last five.
		assertEquals(16, rows(l));
		more(l);
		assertEquals(21, rows(l));
		assertEquals(0, ((ListView) l.find("dividend_list")).getFooterViewsCount()); // the last page takes "more" away

		l.step("click dividend_personal");
		l.run(1500);
		assertEquals(1, rows(l)); // the default stock, 1
		byStock(l, "700", "騰訊控股", 2);
		// the keypad's checks: no code, then an all-zero code
		l.step("click dividend_search");
		l.step("click keyboard_search");
		assertTrue(l.waitFor("Please enter a stock code.", 3000));
		l.step("click keyboard_0");
		l.step("click keyboard_0");
		l.step("click keyboard_search");
		assertTrue(l.waitFor("Invalid stock code.", 3000));
		l.step("click popup_back");

		// From here the same screens run as a streaming user.
		Logins.login(l, "ss_user", "ss1234");
		l.step("click #8");
		l.run(1500);
		assertEquals(8, rows(l));
		l.step("click dividend_personal");
		l.run(1500);
		// The streaming user's search for stock 5 must give four rows.
		byStock(l, "5", "匯豐控股", 4);
		Logins.logout(l);
		l.stop();
	}
}

package com.talrotia.android.industry;

import static org.junit.Assert.assertTrue;

import com.talrotia.android.market.Screens;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Industry performance as a free user: leaders and laggards, then an industry's stocks sorted by a column. */
@RunWith(RobolectricTestRunner.class)
public class IndustryTest {

	@Test
	public void leadersLaggardsAndSortedIndustryStocks() throws Exception {
		Launcher l = Screens.free();
		l.step("click Industry");
		// Two rows must be present before the first two averages of each list are compared.
		assertTrue(Screens.waitRows(l, "industry_up_list", 2, 20000));
		// best average first among the leaders, worst first among the laggards
		double firstUp = average(l, "industry_up_list", 0), secondUp = average(l, "industry_up_list", 1);
		double firstDown = average(l, "industry_down_list", 0), secondDown = average(l, "industry_down_list", 1);
		assertTrue(firstUp >= secondUp);
		// On failure the message shows both laggard rows.
		assertTrue(Screens.row(l, "industry_down_list", 0) + " then " + Screens.row(l, "industry_down_list", 1), firstDown <= secondDown);

		l.step("click industry_top20");
		assertTrue(Screens.waitRows(l, "industry_top20_list", 1, 20000));
		// the banks hold several stocks
		l.step("item industrytop20_spinner 1");
		// At least three rows, so the first two compared below come from the bank list and not the
		// earlier one.
		assertTrue(Screens.waitRows(l, "industry_top20_list", 3, 20000));
		// the code column sorts ascending, the others descending
		String first = Screens.row(l, "industry_top20_list", 0).split("\\|")[0];
		String second = Screens.row(l, "industry_top20_list", 1).split("\\|")[0];
		// The comparison is strict: two equal codes in a row fail.
		assertTrue(first + " then " + second, first.compareTo(second) < 0);
		l.step("click turnover");
		// This is a fixed wait: the rows are already shown and only their order should change.
		l.run(2000);
		long t0 = turnover(l, 0), t1 = turnover(l, 1);
		assertTrue(t0 + " before " + t1, t0 >= t1);
	}

	@Test
	public void sortedColumnIsKeptAfterReturnFromBackground() throws Exception {
		Launcher l = Screens.free();
		// The try makes l.stop run even when an assertion fails.
		try {
			l.step("click Industry");
			assertTrue(Screens.waitRows(l, "industry_up_list", 2, 20000));
			l.step("click industry_top20");
			assertTrue(Screens.waitRows(l, "industry_top20_list", 1, 20000));
			l.step("item industrytop20_spinner 1");
			assertTrue(Screens.waitRows(l, "industry_top20_list", 3, 20000));
			l.step("click turnover");
			l.run(2000);
			// The app goes to the background and back, with a wait between, to make the screen
			// reload its list.
			l.toBackground();
			l.run(1500);
			l.toForeground();
			// the list is reloaded on return, by the column and order the arrow shows
			assertTrue(Screens.waitRows(l, "industry_top20_list", 3, 20000));
			long t0 = turnover(l, 0), t1 = turnover(l, 1);
			assertTrue(t0 + " before " + t1, t0 >= t1);
		} finally {
			l.stop();
		}
	}

	/**
	 * Column 4 of a top-20 row is the turnover as a whole number. A decimal or empty cell throws
	 * NumberFormatException.
	 */
	static long turnover(Launcher l, int row) {
		return Long.parseLong(Screens.row(l, "industry_top20_list", row).split("\\|")[4]);
	}

	/**
	 * Column 1 holds the average change. "%" and "+" are stripped, so "+1.25%" reads as 1.25 and
	 * "-0.80%" as -0.8.
	 */
	static double average(Launcher l, String list, int row) {
		return Double.parseDouble(Screens.row(l, list, row).split("\\|")[1].replace("%", "").replace("+", ""));
	}
}

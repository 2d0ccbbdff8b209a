package com.talrotia.android.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.android.market.Screens;
import com.talrotia.android.quote.QuoteSteps;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.SettingHandler;
import com.talrotia.launcher.Launcher;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IQ portfolio as a streaming user with A-shares: Settings portfolio type "1", then the portfolio kept on the server: add, checks,
 * totals, reorder, delete; on the A-share side one holding added from the list, one from the quote, then reordered.
 */
@RunWith(RobolectricTestRunner.class)
public class IQPortfolioTest {

	/** the codes of the user's book for a product (1 HK, 6 A-shares) in the order of the stand-in's sync reply */
	static List<String> book(String cpcode) {
		List<String> codes = new ArrayList<String>();
		// Reads the server's sync list with the logged-in uid and token, so the check does not
		// depend on what the screen shows.
		List<String> lines = ConnectionTool.GetFromHttpServer4IqPortf(AccountSteps.text("sync_porfolio") + "?cpcode=" + cpcode + "&uid="
				+ ConnectionTool.uid + "&token=" + ConnectionTool.login_token);
		// The code is the first comma field of each line; a null reply gives an empty list.
		if (lines != null) for (String s : lines) codes.add(s.split(",")[0]);
		return codes;
	}

	static void awaitBook(Launcher l, String cpcode, List<String> codes) {
		// Saves reach the server asynchronously, so this polls for up to 100 rounds of run(100);
		// the final assert then reports the last list seen.
		for (int i = 0; i < 100 && !book(cpcode).equals(codes); i++) l.run(100);
		assertEquals(codes, book(cpcode));
	}

	/** the add window: code, shares, average price, fee, then Save */
	static void fill(Launcher l, String code, String hld, String avg, String fee) throws Exception {
		// A null code leaves the code field alone, for the add window opened from a quote.
		if (code != null) l.step("type code " + code);
		l.step("type holdingshares " + hld);
		l.step("type avgprice " + avg);
		l.step("type fee " + fee);
		l.step("click save");
	}

	@Test
	public void iqPortfolio() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			AccountSteps.login(l, "ss_pro", "ss5678");
			l.step("menu 15");
			l.step("click more_setting");
			assertTrue(l.waitFor("setting_portfolio", 5000));
			l.step("item setting_portfolio 1");
			// Confirms the settings item took effect before the portfolio screen is opened.
			assertEquals("1", SettingHandler.portfolioType);
			l.step("menu 1");
			l.step("click title_portfolio");
			assertTrue(l.waitFor("add_protfolio", 10000));

			l.step("click add_protfolio");
			fill(l, "700", "1000", "380", "50");
			assertTrue(l.waitFor(AccountSteps.text("save_success"), 10000));
			// a holding of 0 is refused, then corrected
			l.step("click add_protfolio");
			fill(l, "5", "0", "70", "10");
			assertTrue(l.waitFor(AccountSteps.text("hld_0"), 5000));
			l.step("type holdingshares 2000");
			l.step("click save");
			assertTrue(l.waitFor(AccountSteps.text("save_success"), 10000));
			// The book keeps the order of adding: 700 first, then 5.
			awaitBook(l, "1", Arrays.asList("700", "5"));
			Screens.awaitRow(l, "listView", 0, "00700|騰訊控股|");
			Screens.awaitRow(l, "listView", 1, "00005|匯豐控股|");
			// the same code again is refused
			l.step("click add_protfolio");
			fill(l, "700", "1", "1", "1");
			assertTrue(l.waitFor(AccountSteps.text("code_exist"), 5000));
			l.step("click close");

			// holdings, P/L and totals from the streamed prices
			l.step("click open_all");
			// The holding shows as "1,000" once the row is filled.
			Screens.awaitRow(l, "listView", 0, "1,000");
			PorDataStruct ds = PortfolioFrag.resultMap.get("700");
			double nominal = Double.parseDouble(ds.getNominal());
			// Market value is nominal × 1000 shares. P/L also takes off the cost 1000 × 380 =
			// 380000 and the fee 50; a nominal of 400 gives 400000 and 19950.
			assertEquals(nominal * 1000, Double.parseDouble(ds.getMv()), 0.001);
			assertEquals(nominal * 1000 - 380000 - 50, Double.parseDouble(ds.getLpl()), 0.001);
			assertTrue(Screens.text(l, "total_pl_per").endsWith("%)"));

			// reorder: the first row dragged below the second, saved on Done
			l.step("click edit_mywatch");
			l.run(500);
			// The drag changes only the screen; the new order is sent on edit_finish.
			WatchListTest.drag(l, 0, 1);
			l.step("click edit_finish");
			awaitBook(l, "1", Arrays.asList("5", "700"));
			// delete the second row
			l.step("click edit_mywatch");
			l.run(500);
			((ListView) l.find("listView")).getChildAt(1).findViewById(R.id.delete_icon).performClick();
			l.step("click edit_finish");
			awaitBook(l, "1", Arrays.asList("5"));

			// A-share side (cpcode 6): one holding from the add window, one from the quote's add window
			l.step("click btn_change_type");
			assertTrue(l.waitFor("title_a_portfolio", 10000));
			l.step("click add_protfolio");
			fill(l, "600000", "100", "10", "5");
			// A-share codes are kept with an exchange prefix: "600000" becomes "SH.600000".
			awaitBook(l, "6", Arrays.asList("SH.600000"));
			WatchListTest.search(l, "stock_search", "600036");
			assertTrue(QuoteSteps.waitText(l, "codename", "招商銀行", 20000));
			l.step("click add_protfolio");
			// Opened from the quote of 600036, so only the amounts are typed.
			fill(l, null, "200", "40", "5");
			awaitBook(l, "6", Arrays.asList("SH.600000", "SH.600036"));
			l.step("menu 1");
			Screens.awaitRow(l, "listView", 1, "600036");
			l.step("click edit_mywatch");
			l.run(500);
			WatchListTest.drag(l, 0, 1);
			l.step("click edit_finish");
			awaitBook(l, "6", Arrays.asList("SH.600036", "SH.600000"));
			AccountSteps.logout(l);
		} finally {
			// portfolioType is a shared static, reset even when an assertion fails.
			SettingHandler.portfolioType = "0";
			AccountSteps.end(l);
		}
	}
}

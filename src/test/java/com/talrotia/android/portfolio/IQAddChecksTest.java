package com.talrotia.android.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.launcher.Launcher;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks of the IQ portfolio's add window, one after another on the same window. */
@RunWith(RobolectricTestRunner.class)
public class IQAddChecksTest {

	/**
	 * Types all four fields in this order, saves, then waits for the refusal text. The window
	 * stays open, so the next call types over the same fields.
	 */
	static void refused(Launcher l, String code, String hld, String avg, String fee, String msg) throws Exception {
		l.step("type code " + code);
		l.step("type holdingshares " + hld);
		l.step("type avgprice " + avg);
		l.step("type fee " + fee);
		l.step("click save");
		assertTrue(msg, l.waitFor(AccountSteps.text(msg), 5000));
	}

	@Test
	public void addWindowChecks() throws Exception {
		Launcher l = AccountSteps.start();
		try {
			AccountSteps.login(l, "ss_user", "ss1234");
			l.step("menu 15");
			l.step("click more_setting");
			assertTrue(l.waitFor("setting_portfolio", 5000));
			// Picks portfolio type 1 in Settings; the finally block sets the shared static back to
			// "0".
			l.step("item setting_portfolio 1");
			l.step("menu 1");
			l.step("click title_portfolio");
			assertTrue(l.waitFor("add_protfolio", 10000));
			l.step("click add_protfolio");

			// Save on an untouched window must be refused for the missing code first.
			l.step("click save");
			assertTrue(l.waitFor(AccountSteps.text("code_empty"), 5000));
			// a code starting with 0 is wiped at once; more than 5 digits are cut
			l.step("type code 0");
			assertTrue(l.waitFor(AccountSteps.text("code_0"), 5000));
			assertEquals("", ((TextView) l.find("code")).getText().toString());
			l.step("type code 123456");
			assertEquals("12345", ((TextView) l.find("code")).getText().toString());
			// shares, price and fee together or not at all; no zeros; not too big
			refused(l, "700", "100", "", "10", "avg_empty");
			refused(l, "700", "", "10", "10", "hld_empty");
			refused(l, "700", "100", "10000000", "10", "avg_big");
			refused(l, "700", "100", "0", "10", "avg_0");
			refused(l, "700", "100", "10", "100000000", "fee_big");
			// a code without a name is looked up when the field is left, and refused on Save
			for (String f : new String[] {"holdingshares", "avgprice", "fee", "code"}) l.step("type " + f);
			l.step("type code 99999");
			// Calls the focus listener directly, as leaving the field would, to start the name
			// lookup; run(1000) lets the reply come back before Save.
			l.find("code").getOnFocusChangeListener().onFocusChange(l.find("code"), false);
			l.run(1000);
			l.step("click save");
			// On failure the message is the latest toast, to show what appeared instead.
			assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), l.waitFor(AccountSteps.text("code_bad"), 10000));
			// the list holds at most MAX_PORTFOLIO_NUM codes
			for (int i = 1; PortfolioFrag.resultMap.size() < MQS.MAX_PORTFOLIO_NUM; i++) PortfolioFrag.resultMap.put("9" + i, new PorDataStruct());
			l.step("click add_protfolio");
			refused(l, "388", "100", "10", "10", "portfolio_full");
			AccountSteps.logout(l);
		} finally {
			// resultMap and portfolioType are statics that outlive the test, so they are reset
			// even when an assertion fails.
			PortfolioFrag.resultMap.clear();
			SettingHandler.portfolioType = "0";
			AccountSteps.end(l);
		}
	}
}

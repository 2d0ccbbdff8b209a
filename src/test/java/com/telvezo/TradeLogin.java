package com.telvezo;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talrotia.launcher.Launcher;

import standin.Accounts;

/** Test help: from Welcome, a trade login on the stand-in and the trade screen (menu 11). */
public final class TradeLogin {
	private TradeLogin() {
	}

	/** the first trade account of the stand-in */
	public static Accounts.Account account() {
		for (Accounts.Account a : Accounts.all())
			if (a.trade() && "streaming".equals(a.product())) return a;
		throw new IllegalStateException("no trade account in stubs/data/accounts.txt");
	}

	/** starts the app, logs in with the trade account and opens the trade screen */
	public static Launcher open() throws Exception {
		Launcher l = Launcher.start();
		l.run(1500);
		l.step("menu 11");
		Accounts.Account a = account();
		l.step("type et_username " + a.user());
		l.step("type et_password " + a.password());
		l.step("click btn_confirm");
		assertTrue("trade login", l.waitFor("disclaimer1_confirm", 30000));
		l.step("click disclaimer1_confirm");
		l.step("menu 11");
		assertTrue("trade screen", l.waitFor("EditTextStockCode", 15000));
		return l;
	}

	/** runs until the view of the id shows some text; that text, or "" after ms */
	public static String text(Launcher l, String id, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			l.run(100);
			android.view.View v = l.find(id);
			if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
				return ((android.widget.TextView) v).getText().toString();
		} while (System.currentTimeMillis() < end);
		return "";
	}

	/** types a stock code into a ticket and leaves the field, which looks the stock up */
	public static void code(Launcher l, String code) {
		EditText c = (EditText) l.find("EditTextStockCode");
		c.setText(code);
		// leaving the field (its focus listener) looks the code up
		c.getOnFocusChangeListener().onFocusChange(c, false);
		l.run(300);
	}
}

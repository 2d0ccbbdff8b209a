package com.telvezo;

import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import standin.Accounts;

/** Test help: from Welcome, a trade login on the stand-in and the trade screen (menu 11). */
public final class TradeLogin {
	private TradeLogin() {
	}

	/** the first trade account of the stand-in */
	public static Accounts.Account account() {
		// The default account is the first one with the "streaming" product.
		return account("streaming");
	}

	/** the first trade account of the stand-in with that quote product */
	public static Accounts.Account account(String product) {
		// Takes the first match in Accounts.all() order and throws if there is none, so a missing
		// account fails loudly.
		for (Accounts.Account a : Accounts.all())
			if (a.trade() && product.equals(a.product())) return a;
		throw new IllegalStateException("no " + product + " trade account in stubs/data/accounts.txt");
	}

	/** starts the app, logs in with the trade account and opens the trade screen */
	public static Launcher open() throws Exception {
		Launcher l = Launcher.start();
		// Lets the Welcome screen settle before the menu is used.
		l.run(1500);
		l.step("menu 11");
		Accounts.Account a = account();
		l.step("type et_username " + a.user());
		l.step("type et_password " + a.password());
		l.step("click btn_confirm");
		// The disclaimer appears only after a successful login; up to 30 s is allowed.
		assertTrue("trade login", l.waitFor("disclaimer1_confirm", 30000));
		l.step("click disclaimer1_confirm");
		// Menu 11 is pressed again because the disclaimer leaves the trade screen.
		l.step("menu 11");
		assertTrue("trade screen", l.waitFor("EditTextStockCode", 15000));
		return l;
	}

	/** runs until the view of the id shows some text; that text, or "" after ms */
	public static String text(Launcher l, String id, long ms) {
		// The do-while runs at least once even for ms 0, and always runs 100 ms before each look.
		// On timeout it returns "" rather than failing, so callers must assert.
		long end = System.currentTimeMillis() + ms;
		do {
			l.run(100);
			android.view.View v = l.find(id);
			if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
				return ((android.widget.TextView) v).getText().toString();
		} while (System.currentTimeMillis() < end);
		return "";
	}

	/** a limit order from the HK ticket (price "" = three ticks over the ask, so it fills though the price moves); the reference number of the result dialog */
	public static String order(Launcher l, String code, boolean buy, String price, int qty) throws Exception {
		l.step("click scrollmenu_Trade_tradeorder");
		code(l, code);
		String ask = text(l, "quote_ask_text", 15000);
		l.step("type EditTextPrice " + (price.isEmpty() ? ask : price));
		// the ticket's price-up button (its id follows the +/- setting) steps by the spread table
		for (int i = 0; price.isEmpty() && i < 3; i++)
			l.step("click " + ("0".equals(com.talrotia.global.SettingHandler.buttonType) ? "Btn_PricePlus" : "Btn_PriceMinus"));
		l.step("type EditTextQty " + qty);
		// Btn_BidAsk places a buy and Btn_Reset a sell.
		l.step(buy ? "click Btn_BidAsk" : "click Btn_Reset");
		assertTrue(l.waitFor("Confirm", 5000));
		l.step("click Confirm");
		assertTrue(l.waitFor("Reference no.", 15000));
		String msg = ((android.widget.TextView) l.find("Reference no.")).getText().toString();
		l.step("click button1");
		// The reference follows the last colon: "Reference no.: 12345" gives "12345".
		return msg.substring(msg.lastIndexOf(':') + 1).trim();
	}

	/** runs until a row of a list shows the text in the view of the id; the row, or null after 15 s */
	public static android.view.View row(Launcher l, String list, String id, String value) {
		long end = System.currentTimeMillis() + 15000;
		do {
			l.run(200);
			android.widget.ListView lv = (android.widget.ListView) l.find(list);
			// getChildCount covers only the rows laid out on screen, so a row scrolled out of view
			// is not found.
			for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
				// The id name is resolved in the app package com.dorravio.android.
				android.view.View v = lv.getChildAt(i).findViewById(lv.getResources().getIdentifier(id, "id", "com.dorravio.android"));
				if (v instanceof android.widget.TextView && value.equals(((android.widget.TextView) v).getText().toString()))
					return lv.getChildAt(i);
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** the text of a view of a row */
	public static String cell(android.view.View row, String id) {
		// If the row has no view with that id, getText throws a NullPointerException.
		return ((android.widget.TextView) row.findViewById(row.getResources().getIdentifier(id, "id", "com.dorravio.android"))).getText().toString();
	}

	/** types a stock code into a ticket and moves on to the quantity, as a user does: leaving the code field looks the stock up */
	public static void code(Launcher l, String code) throws Exception {
		// The code field is focused first, and leaving it for the quantity field triggers the
		// stock lookup.
		l.step("focus EditTextStockCode");
		l.step("type EditTextStockCode " + code);
		l.step("focus EditTextQty");
		// the ticket's keypad opens on each field it enters
		l.step("click bt_close");
		l.run(300);
	}
}

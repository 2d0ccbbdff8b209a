package com.talrotia.android.quote;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;

import org.robolectric.util.ReflectionHelpers;

/** Steps the quote and chart tests share: reach the quote screen from Welcome, enter a code on the keypad, read a value. */
public class QuoteSteps {

	/** Welcome, then (user != null) log in, then the Quote button of the bottom bar. */
	public static Launcher openQuote(String user, String pwd) throws Exception {
		Launcher l = Launcher.start();
		// Every later step starts from the bottom bar, so the test fails here with a clear message
		// instead of at a missing button. The long wait covers the app's start.
		assertTrue("bottom bar", l.waitFor("Quote", 60000));
		if (user != null) {
			// a streaming link left open by an earlier test of this JVM would make this login a duplicate
			Class<?> acc = Class.forName("standin.Accounts");
			// The open link is looked up first because goOffline takes it along with the user
			// name.
			Object link = ReflectionHelpers.callStaticMethod(acc, "onlineLink", ReflectionHelpers.ClassParameter.from(String.class, user));
			ReflectionHelpers.callStaticMethod(acc, "goOffline", ReflectionHelpers.ClassParameter.from(String.class, user), ReflectionHelpers.ClassParameter.from(Object.class, link));
			l.step("menu 16");
			assertTrue("login screen", l.waitFor("btn_confirm", 10000));
			l.step("type et_username " + user);
			l.step("type et_password " + pwd);
			l.step("click btn_confirm");
			// The disclaimer only comes after the server accepts the login, so this wait is the
			// longest after the start.
			assertTrue("disclaimer after login of " + user, l.waitFor("disclaimer1_confirm", 40000));
			l.step("click disclaimer1_confirm");
			assertTrue("bottom bar after login", l.waitFor("Quote", 20000));
		}
		l.step("click Quote");
		return l;
	}

	/** The text of the visible view with this id name (TransTextView draws its own text), "" if none. */
	public static String text(Launcher l, String id) {
		// the quote pages come first: the index bar above them has views of the same names
		View pager = l.find("viewpager"), v = null;
		// The id is resolved by name in the app's package. A name the app does not know gives id
		// 0, which is expected to match no view, so the whole-screen search below takes over.
		if (pager != null) v = pager.findViewById(pager.getResources().getIdentifier(id, "id", pager.getContext().getPackageName()));
		// A match on a pager page that is not shown gives way to the whole-screen search.
		if (v == null || !v.isShown()) v = l.find(id);
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		// TransTextView is not a TextView, so its text is read by reflection. A null text counts
		// as "".
		if (v != null && v.getClass().getSimpleName().equals("TransTextView")) {
			String t = ReflectionHelpers.callInstanceMethod(v, "getText");
			return t == null ? "" : t;
		}
		return "";
	}

	/** Runs until the view shows a text that contains part; false after ms. */
	public static boolean waitText(Launcher l, String id, String part, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The looper runs 100 ms before each read, so a text that is already shown is only seen
		// after one run.
		while (System.currentTimeMillis() < end) {
			l.run(100);
			if (text(l, id).contains(part)) return true;
		}
		return false;
	}

	/**
	 * Runs until the view shows the stand-in's last price of the code (its ticker moves prices, so
	 * within a few ticks); false after ms.
	 */
	public static boolean waitPrice(Launcher l, String id, String code, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			l.run(100);
			if (near(text(l, id), code)) return true;
		}
		return false;
	}

	/** true if the text is a price within 1% of the stand-in's last price of the code */
	public static boolean near(String shown, String code) {
		try {
			double last = standin.Market.stock(code).last();
			// The 1% band allows for ticks between the price being drawn and being read. For a
			// last price of 71.5, anything from 70.785 to 72.215 passes. A text that is not a
			// number, or an unknown code, gives false and the wait goes on.
			return Math.abs(Double.parseDouble(shown) - last) <= last * 0.01;
		} catch (Exception e) {
			return false;
		}
	}

	/** The search button, the code on the keypad, then its search key. */
	public static void enterCode(Launcher l, String code) throws Exception {
		l.step("click quote_search");
		assertTrue("keypad", l.waitFor("keyboard_search", 5000));
		// Each character needs a button named keyboard_<char>, so codes are digits only.
		for (char c : code.toCharArray()) l.step("click keyboard_" + c);
		l.step("click keyboard_search");
	}

	/** Turns the quote pager to page i, as a swipe would. */
	public static void page(Launcher l, int i) throws Exception {
		// step returns an empty text when it went through. The 1.5 s run lets the new page draw.
		assertTrue("pager", l.step("page viewpager " + i).isEmpty());
		l.run(1500);
	}

	/** The item count of the visible list with this id name (-1 if none). */
	public static int items(Launcher l, String id) {
		View v = l.find(id);
		// -1 keeps "no list or no adapter" apart from an empty list (0), so waitItems with n = 0
		// still needs the list to exist.
		if (!(v instanceof android.widget.AdapterView) || ((android.widget.AdapterView<?>) v).getAdapter() == null) return -1;
		return ((android.widget.AdapterView<?>) v).getAdapter().getCount();
	}

	/** Runs until the list has at least n items; false after ms. */
	public static boolean waitItems(Launcher l, String id, int n, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			l.run(100);
			if (items(l, id) >= n) return true;
		}
		return false;
	}

	/** The text of the view with this id name inside the shown view named panel. */
	public static String panelText(Launcher l, String panel, String id) {
		View p = l.find(panel);
		// The search stays inside the panel. In a list, the result is the first row in the view
		// tree that has the id.
		View v = p == null ? null : p.findViewById(p.getResources().getIdentifier(id, "id", p.getContext().getPackageName()));
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		if (v != null && v.getClass().getSimpleName().equals("TransTextView")) {
			String t = ReflectionHelpers.callInstanceMethod(v, "getText");
			return t == null ? "" : t;
		}
		return "";
	}

	/** The text of the first view with this id name in the front activity, shown or not. */
	public static String anyText(Launcher l, String id) {
		android.app.Activity a = l.current();
		// Unlike text(), this ignores whether the view is shown and takes the first match in tree
		// order, so the index bar wins over the quote pages.
		View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		if (v != null && v.getClass().getSimpleName().equals("TransTextView")) {
			String t = ReflectionHelpers.callInstanceMethod(v, "getText");
			return t == null ? "" : t;
		}
		return "";
	}

	/** The app's text of a string resource. */
	public static String str(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	public static Object stat(String cls, String field) throws Exception {
		return AccountSteps.stat(cls, field);
	}
}

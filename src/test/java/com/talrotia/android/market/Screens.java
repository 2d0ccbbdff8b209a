package com.talrotia.android.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrotia.components.TransTextView;
import com.talrotia.launcher.Launcher;

import static org.junit.Assert.assertTrue;

/** Test helper of the market and A-share tests: reaching the bar and reading the screens (TransTextView is no TextView). */
public class Screens {

	/** Welcome, then the main screen with its bar, as a free user */
	public static Launcher free() throws Exception {
		Launcher l = Launcher.start();
		// The bar's "Market" item shows that the main screen is up.
		assertTrue("main screen", l.waitFor("Market", 30000));
		// let the start-up requests finish first
		l.run(2000);
		return l;
	}

	/** text of the view with this id name (TransTextView or TextView), null if not shown */
	public static String text(Launcher l, String id) {
		View v = l.find(id);
		return v == null ? null : text(v);
	}

	static String text(View v) {
		// TransTextView is checked first because it is no TextView. Other views give "".
		if (v instanceof TransTextView) return ((TransTextView) v).getText();
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		return "";
	}

	/** the texts of a row of the list, joined by '|' */
	public static String row(Launcher l, String listId, int pos) {
		AdapterView<?> list = (AdapterView<?>) l.find(listId);
		StringBuilder b = new StringBuilder();
		// getView with a null convertView builds a fresh row, so rows off screen can be read too.
		texts(list.getAdapter().getView(pos, null, list), b);
		// Drops the leading '|'. A row with no text views gives "".
		return b.length() == 0 ? "" : b.substring(1);
	}

	private static void texts(View v, StringBuilder b) {
		// Texts are collected depth-first, a parent before its children.
		if (v instanceof TransTextView || v instanceof TextView) b.append('|').append(text(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
	}

	public static int count(Launcher l, String listId) {
		View v = l.find(listId);
		// -1 when the view is missing, is no AdapterView or has no adapter yet.
		return v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null ? ((AdapterView<?>) v).getAdapter().getCount() : -1;
	}

	/** runs the app until the list shows at least min rows (and no fewer than it had); false after ms */
	public static boolean waitRows(Launcher l, String listId, int min, long ms) {
		// The deadline is wall-clock time. Each pass runs the app for 100 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			l.run(100);
			if (count(l, listId) >= min) return true;
		}
		return false;
	}

	/** runs the app until the row text contains the part; fails with the screen after ms */
	public static void awaitRow(Launcher l, String listId, int pos, String part) {
		if (waitRow(l, listId, pos, part, 20000)) return;
		StringBuilder b = new StringBuilder("no row " + pos + " with " + part + " in " + listId + "\n");
		// The failure message lists every row and then the whole screen.
		for (int i = 0; i < Math.max(0, count(l, listId)); i++) b.append(row(l, listId, i)).append('\n');
		throw new AssertionError(b + l.show());
	}

	/** runs the app until the row text contains the part; false after ms */
	public static boolean waitRow(Launcher l, String listId, int pos, String part, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			l.run(100);
			// Checking the count first keeps row() from asking for a position past the end.
			if (count(l, listId) > pos && row(l, listId, pos).contains(part)) return true;
		}
		return false;
	}
}

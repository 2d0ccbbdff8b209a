/*
 * Builds the code keypad around a bare EditText and drives it by clicking its key views. Each code
 * the listener receives and each dismissal are recorded. Logged out, the test checks an empty
 * code, an all-zero code, a non-numeric code set straight into the field, and the five-digit cap.
 * It also checks that leading zeros are dropped on search, and that after the lock is pressed the
 * pad stays open through several searches. Logged in, once the app has loaded its A-share list,
 * only the known six-digit code reaches the listener, prefixed with SH.
 */
package com.talrotia.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The shared code keypad: digit limits, empty / zero / non-numeric codes, leading zeros, the "SH." prefix, the lock. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPopupWindowTest {
	/**
	 * Indexed by digit, so type maps a character c to DIGITS[c - '0']; only the characters 0 to 9
	 * may be passed to it.
	 */
	static final int[] DIGITS = {R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
			R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9};
	/**
	 * Filled by the listener built in open. JUnit makes a new instance for each test, so these
	 * start empty every time.
	 */
	final List<String> codes = new ArrayList<>();
	int dismissed;
	EditText edit;
	KeyboardPopupWindow pad;

	void open() {
		edit = new EditText(MQS.overall_context);
		pad = new KeyboardPopupWindow(new KeyboardPopupWindow.OnChangeListener() {
			public void onChange(String code) { codes.add(code); }
			public void onDismiss() { dismissed++; }
		}, edit, true, false);
	}

	void type(String keys) {
		for (char c : keys.toCharArray()) pad.getContentView().findViewById(DIGITS[c - '0']).performClick();
	}

	void search() { pad.getContentView().findViewById(R.id.keyboard_search).performClick(); }

	String toast() { return ShadowToast.getTextOfLatestToast(); }

	@Test
	public void loggedOutPadTakesFiveDigitsAndChecksTheCode() {
		// isLoginOn is static and shared by all tests, so each test sets it before open, and the
		// A-share test sets it back to false at its end.
		MQS.isLoginOn = false;
		open();
		search();
		assertEquals(MQS.overall_resources.getString(R.string.keyboard_emptycode), toast());
		type("000");
		search();
		assertEquals(MQS.overall_resources.getString(R.string.keyboard_errorcode), toast());
		// A refused code is left in the field for the user to correct.
		assertEquals("000", edit.getText().toString());
		edit.setText("7a");
		search();
		assertEquals(MQS.overall_resources.getString(R.string.keyboard_errorcode), toast());
		assertTrue(codes.isEmpty());
		edit.setText("");
		// Six digits are typed, but the field keeps only the first five. Search then hands the
		// listener 700, with the leading zeros dropped, dismisses the pad once and clears the
		// field.
		type("007001");
		assertEquals("00700", edit.getText().toString());
		search();
		assertEquals("[700]", codes.toString());
		assertEquals(1, dismissed);
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void lockKeepsThePadOpen() {
		MQS.isLoginOn = false;
		open();
		// After the lock, each search passes its code on while the dismissal count stays 0.
		pad.getContentView().findViewById(R.id.keyboard_lock).performClick();
		type("5");
		search();
		type("11");
		search();
		assertEquals("[5, 11]", codes.toString());
		assertEquals(0, dismissed);
	}

	@Test
	public void aShareUserTakesSixDigitsAndPrefixesKnownAShares() throws Exception {
		// the start loads the A-share list (resource 60) from the stand-in's BMP host
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 60000));
		// The code must already be in the loaded list before the pad can prefix it.
		assertTrue(DataLoadScreen.isAShareCode(A_SHARE));
		// a logged-in user with the BMP A-share service (comm.properties containAShare, containBMPAShare)
		MQS.isLoginOn = true;
		open();
		type(A_SHARE);
		search();
		type("999999");
		search();
		assertEquals("[SH." + A_SHARE + "]", codes.toString());
		assertEquals(1, dismissed);
		MQS.isLoginOn = false;
		l.stop();
	}

	/**
	 * A six-digit code that the loaded A-share list must contain.
	 */
	static final String A_SHARE = "600000";
}

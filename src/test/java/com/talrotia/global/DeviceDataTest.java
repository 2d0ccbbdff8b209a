package com.talrotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Data kept on the device (PrefAll): search history and watch list, at most 20 each, read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

	@Test
	public void historyAndWatchListAreKeptAndBounded() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 60000));
		MQS.searchCodeHistory = new ArrayList<String>();
		MQS.watchListCode = new ArrayList<String>();
		// 21 entries, one over the limit of 20: the oldest history entry (1) falls off and the
		// 21st watch code is refused.
		for (int i = 1; i <= 21; i++) {
			MQS.addHistory(String.format("%05d", i));
			MQS.addWatchList(String.valueOf(i), false);
		}
		// history: newest first, leading zeros dropped, the oldest falls off; a repeat moves to the front
		MQS.addHistory("00005");
		// The asserts below expect this code to leave the list as it was: 5 still first, 2 still
		// last.
		MQS.addHistory("SH.999999");
		assertEquals(20, MQS.searchCodeHistory.size());
		assertEquals("5", MQS.searchCodeHistory.get(0));
		assertEquals("21", MQS.searchCodeHistory.get(1));
		assertEquals("2", MQS.searchCodeHistory.get(19));
		// watch list: the 21st code is refused
		assertEquals(20, MQS.watchListCode.size());
		assertTrue(!MQS.watchListCode.contains("21"));
		// Gives the app time to store both lists in the preferences before they are cleared and
		// read back.
		l.run(500);

		// the next start reads both back from the preferences
		MQS.searchCodeHistory = new ArrayList<String>();
		MQS.watchListCode = new ArrayList<String>();
		MQS.initHistory();
		MQS.initwatchList();
		assertEquals("5", MQS.searchCodeHistory.get(0));
		assertEquals(20, MQS.searchCodeHistory.size());
		// Unlike the history, the watch list keeps the order of adding, so the first code added is
		// still first.
		assertEquals("1", MQS.watchListCode.get(0));
		assertEquals(20, MQS.watchListCode.size());
		l.stop();
	}
}

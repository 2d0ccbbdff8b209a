package com.talrotia.global;

import static org.junit.Assert.assertEquals;

import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** The alert count: the alerts still watched (status U or M) count towards the limit of 20. */
@RunWith(RobolectricTestRunner.class)
public class AlertCountTest {

	static int count(Launcher l) {
		// -2 is set first so the loop below waits until initMatchingAlertCount writes a new value;
		// it gives up after 100 rounds of 50 ms (about 5 s) and returns whatever is there.
		MQS.matchingAlertCount = -2;
		MQS.initMatchingAlertCount();
		for (int i = 0; i < 100 && MQS.matchingAlertCount == -2; i++) l.run(50);
		return MQS.matchingAlertCount;
	}

	/** an alert set earlier (on the alert server, as the price alert screen does) */
	static void addAlert(String code, String type, String value) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:18080/alert_url_add?uid=" + ConnectionTool.uid + "&pid=1&code=" + code
				+ "&alerttype=" + type + "&value=" + value).openStream()) {
			// Reads the whole reply, so the add has been answered before the count is asked for.
			while (in.read() >= 0) { }
		}
	}

	@Test
	public void countsTheAlertsStillWatched() throws Exception {
		Launcher l = TradeSessionTest.start();
		// A new uid each run, so alerts left on the server by earlier runs do not count.
		ConnectionTool.uid = "alert_user" + System.nanoTime();
		// no alert at all: the count stays unknown
		assertEquals(-1, count(l));
		addAlert("00700", "53", "99999");
		addAlert("00005", "52", "99999");
		assertEquals(2, count(l));
		l.stop();
	}
}

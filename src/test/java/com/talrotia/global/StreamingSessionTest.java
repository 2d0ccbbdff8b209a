package com.talrotia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.home.AccountSteps;
import com.talrotia.launcher.Launcher;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.SortStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Market;

/** The streaming session and the static data it loads: a streaming login, then quote and sort pushes. */
@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {

	/** the screen in front: what QuoteProcessor and SortProcessor hand to MQS.currentMainFragment */
	public static class Screen extends BaseFragment {
		/**
		 * Copy-on-write, so last() and the stream checks can iterate over it while refreshes add
		 * to it.
		 */
		public final List<Object> got = new CopyOnWriteArrayList<>();
		@Override public void _refresh(List<DataStruct> data) { got.addAll(data); }
		@Override public void _refreshUI(Message msg) { }

		/** the last value of a field of a code pushed so far (null if none) */
		public Object last(String code, String fid) {
			// Later pushes overwrite earlier ones, and a push without the field leaves the value
			// as it was.
			Object v = null;
			for (Object o : got) {
				if (!(o instanceof QuoteQueue)) continue;
				for (QuoteStruct q : ((QuoteQueue) o).getQueue())
					if (code.equals(q.getCode()) && q.getFieldValueMap().get(fid) != null) v = q.getFieldValueMap().get(fid);
			}
			return v;
		}
	}

	/**
	 * Polls about every 100 ms while the app runs; one more check after the deadline, so a
	 * condition met during the last run still counts.
	 */
	static boolean waitUntil(Launcher l, long ms, java.util.concurrent.Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (c.call()) return true;
			l.run(100);
		}
		return c.call();
	}

	@Test
	public void streamingLoginLoadsStaticDataAndTakesPushes() throws Exception {
		Launcher l = Launcher.start();
		assertTrue(l.waitForActivity("MainActivity", 60000));
		// the start notice (if one is up) has its own login button; AccountSteps.login opens the login from home
		l.run(2000);
		l.step("click loginbutton");
		assertEquals(ConnectionTool.STREAMING_USER, AccountSteps.login(l, "ss_core", "core1234"));
		// ssip gave the stand-in's host:port, the token was accepted (req 8) and the static codes came with field 108
		assertTrue(TCPConnectController.isLogin());
		assertTrue(TCPConnectController.initdata);
		String today = Market.ymd(Market.today());
		assertEquals(today, MQS.getToday_HK());
		assertEquals(today, MQS.getToday_SH());
		assertTrue(MQS.brokerNamesChildMap.containsKey("1451"));
		assertTrue(MQS.FUTURE_LIST.contains("HSI"));

		// off the quote screens (they claim MQS.currentMainFragment when they refresh); the probe stands in front
		l.step("menu 15");
		final Screen screen = new Screen();
		MQS.currentMainFragment = screen;
		// snapshot and stream (type 2) of the nominal price of the HK stocks: the snapshot comes first, then pushes as
		// the stand-in's market moves (one security every few seconds)
		final List<String> codes = new ArrayList<>();
		for (Market.Stock s : Market.ofType("stock")) codes.add(s.code());
		screen.sendQuoteRequest(codes, Arrays.asList("34"), "2");
		// instanceof Double also fails on null, so every code must have had a snapshot value.
		assertTrue("snapshot", waitUntil(l, 10000, () -> codes.stream().allMatch(c -> screen.last(c, "34") instanceof Double)));
		final Map<String, Object> snapshot = new HashMap<>();
		// Copied now: later pushes change screen.last but not these values.
		for (String c : codes) snapshot.put(c, screen.last(c, "34"));
		// 90 s because the market moves only one security every few seconds.
		assertTrue("push", waitUntil(l, 90000, () -> {
			// Set again each round: a quote screen that refreshes in the meantime takes
			// MQS.currentMainFragment back, and the pushes would no longer reach the probe.
			MQS.currentMainFragment = screen;
			return codes.stream().anyMatch(c -> !snapshot.get(c).equals(screen.last(c, "34")));
		}));

		// a sort: the three dearest HK stocks, with the size of the whole list
		MQS.currentMainFragment = screen;
		TCPCommunicate.tcpConnectController.getTCPSender().sendAddSortCommand("6", 1, "1", "", "34", "D", 0, 3, "", "");
		assertTrue("sort", waitUntil(l, 10000, () -> screen.got.stream().anyMatch(o -> o instanceof SortStruct)));
		SortStruct sort = (SortStruct) screen.got.stream().filter(o -> o instanceof SortStruct).findFirst().get();
		List<String> byPrice = new ArrayList<>(codes);
		// Highest price first, by the last values pushed, to compare with the first three of the
		// sort.
		byPrice.sort((a, b) -> Double.compare((Double) screen.last(b, "34"), (Double) screen.last(a, "34")));
		assertEquals(byPrice.subList(0, 3), sort.getList());
		assertEquals(codes.size(), sort.getListSize());
		// Ends the streaming socket so the next test does not start with it.
		TCPCommunicate.destory();
		l.stop();
	}

	@Test
	public void unknownTokenIsRefused() throws Exception {
		standin.StandIn.start();
		ConnectionTool.initURL();
		ConnectionTool.login_token = "not-a-token";
		ConnectionTool.accountId = "ss_core";
		// the ssip servlet gives no address for a token it did not issue
		assertEquals(ConnectionTool.RECONNECT_TCP_ERROR, ConnectionTool.initSSIP());
		// initSSIP gave no address, so it is set by hand to make the TCP login itself be tried and
		// refused.
		ConnectionTool.ssip = standin.StandIn.HOST;
		ConnectionTool.ssport = String.valueOf(standin.StandIn.TCP_PORT);
		// Drops any connection left from an earlier test before a new controller is built.
		TCPCommunicate.destory();
		TCPCommunicate.initController();
		long t = System.currentTimeMillis();
		assertFalse(TCPCommunicate.initConnection());
		assertFalse(TCPConnectController.isLogin());
		// the refusal (body 1) wakes the waiting login at once, not after the 10 s limit
		assertTrue(System.currentTimeMillis() - t < 9000);
		TCPCommunicate.destory();
	}
}

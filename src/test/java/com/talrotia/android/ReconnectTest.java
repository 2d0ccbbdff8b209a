package com.talrotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A failed request while logged out, and a lost network while logged in. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	/**
	 * A local address where requests are expected to fail at once.
	 */
	static final String DEAD = "http://127.0.0.1:9/";

	/** The quote server is away: the check screen retries the trading day; while that fails too it offers Try. */
	@Test
	public void failedRequestWhileLoggedOutIsRetried() throws Exception {
		Launcher l = MainActivityTest.home();
		l.step("back");
		// The real URLs are saved so they can be put back before Try.
		String quote = ConnectionTool.quoteDL_url, tradeDay = ConnectionTool.tradeDay_url;
		ConnectionTool.quoteDL_url = DEAD + "quoteDL";
		ConnectionTool.tradeDay_url = DEAD + "TradeDateServlet";
		l.step("click #22");
		// The failed quote request opens the check screen; its trading-day retry fails too, so Try
		// appears.
		assertTrue(l.waitForActivity("CheckReconnect", 8000));
		assertTrue(l.waitFor("Try", 8000));
		// Restored before Try so the retry succeeds.
		ConnectionTool.quoteDL_url = quote;
		ConnectionTool.tradeDay_url = tradeDay;
		l.step("click Try");
		assertTrue(l.waitForActivity("MainActivity", 8000));
		assertFalse(MQS.isReconneting);
		assertTrue(MQS.isConnectWork);
		l.stop();
	}

	/** Logged in with streaming quotes, the network goes: Reconnect brings the streaming link back. */
	@Test
	public void lostNetworkWhileLoggedInReconnects() throws Exception {
		Launcher l = MainActivityTest.home();
		l.step("back");
		MainActivityTest.login(l, "ss_user", "ss1234");
		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The same broadcast the system sends when Wi-Fi drops.
		lost.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		lost.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(lost);
		// Reconnect shows first, then returns to the main screen with the login kept.
		assertTrue(l.waitForActivity("Reconnect", 5000));
		assertTrue(l.waitForActivity("MainActivity", 20000));
		assertTrue(MQS.isLoginOn);
		assertFalse(MQS.isReconneting);
		l.stop();
	}
}

package com.talrotia.android.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorravio.android.R;
import com.talrotia.android.MainActivity;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.TCPCommunicate;
import com.telvezo.util.TradeApi;

/**
 * Logout entry points: show() asks the user to confirm, goToLogout() ends the session at once
 * (session expired, duplicate login, reconnect given up). Both may be called from any thread.
 */
public class LogoutInterface {

	/**
	 * Everything is posted to the main thread, so callers on any thread can show the dialog and
	 * restart the activity.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The server's logout reply needs no handling. */
	private static final Handler logoutReplyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public static void show() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = MQS.overall_activity;
				// No dialog is shown without a current activity or while logged out.
				if (activity == null || !MQS.isLoginOn)
					return;
				new AlertDialog.Builder(activity)
						.setMessage(MQS.overall_resources.getString(R.string.logout_logout_req))
						.setNegativeButton(MQS.overall_resources.getString(R.string.cancel), null)
						.setPositiveButton(MQS.overall_resources.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										goToLogout();
									}
								}).show();
			}
		});
	}

	public static void goToLogout() {
		// Posted, so the logout runs later. If two calls arrive close together, the second stops
		// at the isLoginOn check.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				logout();
			}
		});
	}

	private static void logout() {
		// This guard makes a repeated logout a no-op.
		if (!MQS.isLoginOn)
			return;
		// the trade session is closed on the server in the background
		if (ConnectionTool.loginDataMap != null && ConnectionTool.loginDataMap.get("sessionId") != null
				&& "1".equals(LoginFragment.currentServer))
			TradeApi.userLogout(null, ConnectionTool.loginDataMap.get("sessionId"), logoutReplyHandler);
		ConnectionTool.initParamsAfterCloseTCPConnection();
		// drops the connection but keeps the controllers, as Reconnect does: pages still unsubscribing on
		// their way out find no sender rather than no controller
		TCPCommunicate.destory1();
		ConnectionTool.loginDataMap = null;
		ConnectionTool.login_token = "";
		ConnectionTool.userProductId = "";
		ConnectionTool.userType = ConnectionTool.DEFAULT_USER;
		ConnectionTool.setExchangeList(null);
		MQS.isLoginOn = false;
		MQS.isContainTrade = false;
		MQS.contain502 = false;
		MQS.contain503 = false;
		LoginFragment.currentServer = "";
		LoginFragment.productId = "";
		LoginFragment.showDisclaimer = false;
		LoginFragment.hideTradeMsg = false;

		Activity activity = MQS.overall_activity;
		// Without an activity the login state is still reset; only the preference cleanup and the
		// restart are skipped.
		if (activity == null)
			return;
		// Clears the session keys but keeps "loginId", so the remembered user name stays filled
		// in.
		activity.getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE).edit().remove("language")
				.remove("sessionId").remove("clientName").remove("accountId").remove("tradeDate").commit();
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("loginState", false);
		intent.putExtra("userType", ConnectionTool.DEFAULT_USER);
		// Same restart as after a login, now with loginState false and the default user type.
		activity.finish();
		activity.startActivity(intent);
	}
}

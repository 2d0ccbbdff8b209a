/*
 * Takes the typed account and password and logs in off the UI thread. loginAll checks the input,
 * then starts a worker thread that runs loginT; loginT falls back to loginNT for a user the trade
 * server does not know. Both call initQuote, which sets the shared quote state in ConnectionTool
 * and MQS. The worker reports progress and outcome only as Message codes to handler on the main
 * looper, which updates tv_msg, re-enables the inputs after errors and, on SUCCESS, runs
 * enterLoggedIn. Static fields and ConnectionTool.loginDataMap are written by the worker before
 * SUCCESS is posted, and loginDataMap is set back to null when initQuote fails.
 */
package com.talrotia.android.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.MainActivity;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.InitClass;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.MD5formatter;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * Login screen (menu 11 and 16 while logged out) and the login flow. The trade server is tried
 * first (versionAdapt, then userLogin); a user it does not know is tried on the quote-only CAMS
 * login. The quote product of the CAMS reply decides delayed, real-time or streaming, and
 * MainActivity is restarted logged in.
 */
public class LoginFragment extends BaseFragment {

	private static final String TAG = "LoginFragment";

	/** "1" when the login went through the trade server, "2" for a quote-only login. */
	public static String currentServer = "";
	/** Quote product from the CAMS reply. */
	public static String productId = "";
	/** Show the disclaimer once after a login. */
	public static boolean showDisclaimer = false;
	/** Hide the trade part of the disclaimer (quote-only login). */
	public static boolean hideTradeMsg = false;

	private static final String tradeApiVersion = "1.5.4";
	private static final String channel = "ANP";

	/**
	 * These are the Message.what codes handled by handler. Only the error codes re-enable the
	 * input fields; loading and redirect only change the text.
	 */
	private final int ERROR_NET = 1, ERROR_PASS = 2, SUCCESS_LOADING = 3,
			SUCCESS_REDIRECT = 4, SUCCESS = 5, ERROR_APIVERSION = 9;

	Button btn_confirm, btn_free_quote;
	EditText et_username, et_password;
	CheckBox cb_remember;
	TextView tv_msg, tv_version;
	SharedPreferences pref;
	String username = "", userpass = "";
	int userType;

	/** Replies of the session renew timer: RTN00003 logs out through MQS.checkErrorMsg. */
	static Handler sessionHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null)
				MQS.checkErrorMsg(msg.obj.toString(), false);
		}
	};

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The worker can post after the fragment is detached, and getString would then fail,
			// so such messages are dropped.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case ERROR_NET:
				displayError(getString(R.string.login_error_net));
				setEnable(true);
				break;
			case ERROR_PASS:
				displayError(msg.obj != null ? msg.obj.toString() : getString(R.string.login_error_pass));
				setEnable(true);
				break;
			case ERROR_APIVERSION:
				displayError(getString(R.string.checkapiversion_E));
				setEnable(true);
				break;
			case SUCCESS_LOADING:
				displayError(getString(R.string.login_loading_data));
				break;
			case SUCCESS_REDIRECT:
				displayError(getString(R.string.login_sucess_redirect));
				break;
			case SUCCESS:
				enterLoggedIn();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login, container, false);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_free_quote = (Button) view.findViewById(R.id.btn_free_quote);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);
		cb_remember = (CheckBox) view.findViewById(R.id.cb_remember);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		String versionName;
		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be read, only the label without a version number is
			// shown.
			versionName = "";
		}
		tv_version.setText(getString(R.string.version) + " " + versionName);

		pref = getActivity().getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE);
		// loginId is present only if the remember box was checked on the last successful login
		// (see initQuote).
		String loginId = pref.getString("loginId", null);
		if (loginId != null) {
			et_username.setText(loginId);
			cb_remember.setChecked(true);
			et_password.requestFocus();
		} else {
			et_username.requestFocus();
		}

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAll();
			}
		});
		et_password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a login, so one press does not start two;
				// returning true consumes it.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					loginAll();
					return true;
				}
				return false;
			}
		});
		// Without an account the user goes back to the free quote screens.
		btn_free_quote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment.changeMainMenu(MenuFragment.QUOTE);
			}
		});
		((ImageView) view.findViewById(R.id.home_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuFragment.changeMainMenu(MenuFragment.HOME);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers itself as the current main fragment each time it comes to the front.
		MQS.currentMainFragment = this;
	}

	/**
	 * Maps the app language to the code sent to the trade server: "sc" gives G, "en" gives E and
	 * anything else gives B.
	 */
	private String getLoginLan() {
		if (SettingHandler.checkLan("sc"))
			return "G";
		else if (SettingHandler.checkLan("en"))
			return "E";
		return "B";
	}

	private void loginAll() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(et_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The trimmed name is written back into the field, so the empty check and the login both
		// use the same text.
		et_username.setText(et_username.getText().toString().trim());
		if (!ConnectionTool.checkNetworkStatus()) {
			displayError(getString(R.string.login_error_net));
		} else if (et_username.getText().toString().equals("")) {
			et_username.requestFocus();
			displayError(getString(R.string.login_empty_username));
		} else if (et_password.getText().toString().equals("")) {
			et_password.requestFocus();
			displayError(getString(R.string.login_empty_password));
		} else {
			username = et_username.getText().toString();
			userpass = et_password.getText().toString();
			displayError(getString(R.string.login_loading));
			// The inputs stay disabled until handler gets an error code, which blocks a second
			// login while one is running.
			setEnable(false);
			// The application context is taken here on the UI thread because getActivity may
			// return null once the worker thread is running.
			final Context context = getActivity().getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					loginT(context);
				}
			}.start();
		}
	}

	/** Trade login: versionAdapt gives a login token, userLogin opens the trade session. */
	private void loginT(Context context) {
		// versionAdapt decides the route. An errorCode of RTN00001 is a network error. A
		// non-RTN00000 returnCode with a real errorCode means the API version was refused. A blank
		// errorCode, or the literal "null", hands the user to the quote-only login.
		HashMap<String, String> resultMap = LoginFormatter.formatLoginResult(TradeApi.versionAdapt(username, tradeApiVersion));
		String errorCode = resultMap.get("errorCode");
		if ("RTN00001".equals(errorCode)) {
			sendMessage(ERROR_NET, null);
			return;
		}
		if (!"RTN00000".equals(resultMap.get("returnCode"))) {
			if (!Util.isBlank(errorCode) && !"null".equals(errorCode))
				sendMessage(ERROR_APIVERSION, null);
			else // not a trade user: try the quote-only login
				loginNT(context);
			return;
		}
		// A missing IMEI is sent as an empty string.
		String imei = ConnectionTool.imei == null ? "" : ConnectionTool.imei;
		resultMap = LoginFormatter.formatLoginResult(TradeApi.userLogin(resultMap.get("loginToken"), userpass, getLoginLan(), imei, channel));
		if ("RTN00001".equals(resultMap.get("errorCode"))) {
			sendMessage(ERROR_NET, null);
			return;
		}
		if (!"RTN00000".equals(resultMap.get("returnCode"))) {
			String err = resultMap.get("errorMessage");
			sendMessage(ERROR_PASS, Util.isBlank(err) ? null : LoginFormatter.turnUnicode(err));
			return;
		}
		HashMap<String, String> loginDataMap = new HashMap<String, String>();
		loginDataMap.put("language", getLoginLan());
		loginDataMap.put("sessionId", resultMap.get("sessionId"));
		loginDataMap.put("clientName", resultMap.get("clientName"));
		loginDataMap.put("accountId", resultMap.get("accountId"));
		loginDataMap.put("iqLogin", resultMap.get("iqLogin"));
		loginDataMap.put("iqPwd", resultMap.get("iqPwd"));
		String tradeDate = resultMap.get("tradeDate");
		// Only the first 8 characters of a longer trade date are kept; a 14-character value keeps
		// its leading 8.
		loginDataMap.put("tradeDate", tradeDate != null && tradeDate.length() > 8 ? tradeDate.substring(0, 8) : tradeDate);
		// good-till dates of the order ticket and the trade push choices (TradeNotification)
		for (String key : new String[]{"goodTillDates", "PUSH_ENABLE_Q", "PUSH_ENABLE_PF", "PUSH_ENABLE_FF", "PUSH_ENABLE_X"})
			if (resultMap.containsKey(key))
				loginDataMap.put(key, resultMap.get(key));
		if (resultMap.containsKey("exchangeList"))
			ConnectionTool.setExchangeList(LoginFormatter.getExchangeList(resultMap.get("exchangeList")));

		String iquserId = resultMap.get("iqLogin");
		// If the trade reply has no quote login, the typed username is used for the CAMS request
		// and the quote session.
		if (Util.isBlank(iquserId))
			iquserId = username;
		String lan = SettingHandler.checkLan("sc") ? "schi" : "chi";
		String result = ConnectionTool.post(ConnectionTool.cams_url, "Company=" + ConnectionTool.company_trade
				+ "&Userid=" + iquserId + "&Digest=" + MD5formatter.getMD5Str(iquserId + ConnectionTool.company_trade)
				+ "&Lang=" + lan + "&StockCode=1&feed=true").toString();
		HashMap<String, String> camsMap = LoginFormatter.formatLoginResult2(result);
		// On this path a reply without a product counts as a network error, since the trade login
		// has already accepted the password.
		if (Util.isBlank(camsMap.get("productid"))) {
			sendMessage(ERROR_NET, null);
			return;
		}
		// Published before initQuote and cleared again if initQuote fails, so a failed login
		// leaves no session map behind.
		ConnectionTool.loginDataMap = loginDataMap;
		String iqPwd = resultMap.get("iqPwd") == null ? "" : resultMap.get("iqPwd");
		if (initQuote(context, camsMap, resultMap.get("accountId"), ConnectionTool.company_trade + "_" + iquserId, iquserId, iqPwd)) {
			currentServer = "1";
			// The renew timer's replies go to sessionHandler, which can log the user out on an
			// error reply.
			ConnectionTool.initTimerforSessionExpired(context.getResources(), loginDataMap.get("sessionId"), sessionHandler);
			// The push device token is registered only when one has been obtained.
			if (!Util.isBlank(MQS.regId))
				TradeApi.sendAPIUserSettings(loginDataMap.get("sessionId"), "DEVICE_TOKEN", MQS.regId, null, sessionHandler);
			sendMessage(SUCCESS, null);
		} else {
			ConnectionTool.loginDataMap = null;
		}
	}

	/** Quote-only login on the CAMS server of the quote-only company. */
	private void loginNT(Context context) {
		String result = ConnectionTool.post(ConnectionTool.cams_url2, "Company=" + ConnectionTool.company_quote_only
				+ "&Userid=" + Uri.encode(username) + "&Digest=" + MD5formatter.getMD5Str(username + ConnectionTool.company_quote_only)
				+ "&Password=" + Uri.encode(userpass)).toString();
		// ConnectionTool.post returns the string "posterror" when the request fails, and that is
		// reported as a network error.
		if (result.equals("posterror")) {
			sendMessage(ERROR_NET, null);
			return;
		}
		HashMap<String, String> camsMap = LoginFormatter.formatLoginResult2(result);
		// Here an empty product means CAMS refused the account, so it is reported as a wrong
		// password.
		if (Util.isBlank(camsMap.get("productid"))) {
			sendMessage(ERROR_PASS, null);
			return;
		}
		ConnectionTool.loginDataMap = new HashMap<String, String>();
		// For a quote-only user, the typed username is also used as the account id.
		ConnectionTool.loginDataMap.put("accountId", username);
		if (initQuote(context, camsMap, username, ConnectionTool.company_quote_only + "_" + username, username, userpass)) {
			currentServer = "2";
			sendMessage(SUCCESS, null);
		} else {
			ConnectionTool.loginDataMap = null;
		}
	}

	/**
	 * The quote product decides the user type: "1" real-time, "3" delayed, any other streaming
	 * (11-22 add the 502 entitlement, 12/15/17/20 also 503). Streaming takes its token and product
	 * codes (502, 519) from the token servlet (the CAMS token if that refuses), then needs the ssip
	 * address and the TCP session. Returns false (and reports) when the streaming link fails.
	 */
	private boolean initQuote(Context context, HashMap<String, String> camsMap, String accountId, String iqaccountId, String iqUser, String iqPwd) {
		// Callers have already checked that productid is not blank, so equals cannot fail on null
		// here.
		String product = camsMap.get("productid");
		sendMessage(SUCCESS_LOADING, null);
		// The entitlement flags are cleared first so that none carry over from an earlier login.
		MQS.contain502 = false;
		MQS.contain503 = false;
		MQS.contain519 = false;
		ConnectionTool.uid = iqUser;
		if (product.equals("1") || product.equals("3")) {
			ConnectionTool.dl_timestamp = camsMap.get("timestamp");
			ConnectionTool.initRT(context);
			ConnectionTool.accountId = accountId;
			if (product.equals("1")) {
				userType = ConnectionTool.RT_USER;
				ConnectionTool.initRTUserCount();
			} else {
				userType = ConnectionTool.DL_USER;
				ConnectionTool.initDLContainTrade(context);
			}
		} else {
			try {
				// For example, "15" sets both 502 and 503, "13" sets only 502, "25" sets neither,
				// and non-numeric text sets neither without failing.
				int p = Integer.parseInt(product);
				if (p >= 11 && p <= 22) {
					MQS.contain502 = true;
					if (p == 12 || p == 15 || p == 17 || p == 20)
						MQS.contain503 = true;
				}
			} catch (NumberFormatException e) {
			}
			ConnectionTool.init(context);
			ConnectionTool.accountId = accountId;
			ConnectionTool.iqaccountId = iqaccountId;
			// The servlet reply is split on '|'. The part before it lists product codes and the
			// part after it is the token, so "502,519|t" gives token "t" and sets both flags. A
			// reply without '|' falls back to the CAMS token, or to "" if there is none.
			String[] token = ConnectionTool.getData(ConnectionTool.token_login_url + "?uid=" + Uri.encode(iqUser) + "&pwd=" + Uri.encode(iqPwd)).toString().split("\\|");
			if (token.length > 1) {
				ConnectionTool.login_token = token[1];
				// The or-assignment keeps a 502 already granted by the product range.
				MQS.contain502 |= token[0].contains("502");
				MQS.contain519 = token[0].contains("519");
			} else {
				ConnectionTool.login_token = camsMap.get("token") == null ? "" : camsMap.get("token");
			}
			// The SSIP address must be ready before the TCP link is opened; any result other than
			// RECONNECT_TCP_OK ends the login here.
			if (ConnectionTool.initSSIP() != ConnectionTool.RECONNECT_TCP_OK) {
				sendMessage(ERROR_NET, null);
				return false;
			}
			TCPCommunicate.initController();
			if (!TCPCommunicate.initConnection()) {
				// keeps the controllers: a duplicate login still stops the heartbeat in MainActivity
				TCPCommunicate.destory1();
				sendMessage(ERROR_NET, null);
				return false;
			}
			userType = ConnectionTool.STREAMING_USER;
		}
		productId = product;
		ConnectionTool.userProductId = product;
		// The login id is saved or removed only after the quote setup has succeeded; commit writes
		// it at once on this worker thread.
		if (cb_remember.isChecked())
			pref.edit().putString("loginId", username).commit();
		else
			pref.edit().remove("loginId").commit();
		sendMessage(SUCCESS_REDIRECT, null);
		return true;
	}

	/** Restarts MainActivity logged in; it shows the disclaimer first. */
	private void enterLoggedIn() {
		// Runs on the main thread. The user type chosen in initQuote is published only now,
		// together with isLoginOn and the disclaimer flags.
		ConnectionTool.userType = userType;
		MQS.isLoginOn = true;
		showDisclaimer = true;
		// Only a trade-server login ("1") shows the trade part of the disclaimer.
		hideTradeMsg = !"1".equals(currentServer);
		InitClass.initMenu(userType);
		FragmentActivity activity = getActivity();
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("loginState", true);
		intent.putExtra("userType", userType);
		// The current activity is finished and a new MainActivity is started with loginState true;
		// it rebuilds its menus from the initMenu call above.
		activity.finish();
		activity.startActivity(intent);
		LogUtil.d(TAG, "logged in, userType=" + userType + " server=" + currentServer);
	}

	/**
	 * Also used for progress text, not only for errors.
	 */
	private void displayError(String error) {
		tv_msg.setVisibility(View.VISIBLE);
		tv_msg.setText(error);
	}

	/**
	 * Safe to call from the worker thread, because handler runs messages on the main looper.
	 */
	private void sendMessage(int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	/**
	 * The remember box and the free-quote button are not disabled here.
	 */
	private void setEnable(boolean enabled) {
		btn_confirm.setEnabled(enabled);
		et_username.setEnabled(enabled);
		et_password.setEnabled(enabled);
	}

	/**
	 * The login screen takes no data refreshes, so both callbacks do nothing.
	 */
	@Override
	public void _refresh(List<DataStruct> data) {
	}

	@Override
	public void _refreshUI(Message msg) {
	}
}

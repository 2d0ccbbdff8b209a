/*
 * Runs the sign-in screen. The user's entry or Enter key starts a background check of the API
 * version, and a pass starts the server categories in sc, one at a time from index 0. Each of
 * loginT, loginNT and loginIQ runs its network calls on its own worker thread and reports only
 * through sendMessage, so every screen update happens in the handler. A network or password
 * failure moves the handler on to the next category, and a success opens the next activity with
 * the category that worked. The shared currentIndex field ties selectLogin, the handler and these
 * success cases together.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.login.LoginFormatter;
import com.talrotia.utilities.ExtractIP;
import com.talrotia.utilities.MD5formatter;
import com.telvezo.util.TradeApi;

import java.util.HashMap;

public class Login extends Activity {

	private final String TAG = "LoginActivity";
	/**
	 * Message codes that the worker threads post to the handler; the handler's switch is the only
	 * place they are turned into actions.
	 */
	private final int ERROR_NET = 1, ERROR_PASS = 2, SUCCESS_LOADING = 3,
			SUCCESS_REDIRECT = 4, SUCCESS = 5,SUCCESS_RT=7,SUCCESS_DL=8,ERROR_FORALL=6,ERROR_APIVERSION=9,START_LOGIN = 10;
	Button btn_confirm,btn_free_quote;
	EditText et_username, et_password;
	CheckBox cb_remember;
	TextView tv_msg;
	String versionName = null;
	TextView tv_version;
	String username, userpass,accountId = "";
	private String productId = "";
	/**
	 * sc holds the server categories split from ConnectionTool.server_category, check502_String
	 * holds the first field of the loginIQ token reply, and tradeApiVersion is sent with the
	 * username in both trade login requests.
	 */
	String sc[],check502_String,tradeApiVersion = "1.5.4";
	SharedPreferences pref,pref_lan;
	// index into sc of the next server category to try
	int currentIndex;
	
	/**
	 * Set by a worker thread just before it posts a SUCCESS, SUCCESS_RT or SUCCESS_DL code, so the
	 * handler finds it ready when it calls startActivity.
	 */
	Intent intent;

	/**
	 * Created in a field initializer on the thread that builds the activity, so its messages run
	 * on that thread's looper, and the UI calls below are made there rather than on the workers.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each selectLogin call passes the index it will try and leaves currentIndex one past
			// it. Network and password failures both fall through to the next category, and once
			// the last one fails selectLogin posts ERROR_FORALL.
			case ERROR_NET:
				// Cant connect , then try the next login
				selectLogin(currentIndex++);
				break;
			case ERROR_PASS:
				// username and password not match , try next login
				selectLogin(currentIndex++);
				break;
			case SUCCESS_LOADING:
				displayError(getResources().getString(
						R.string.login_loading_data));
				break;
			case SUCCESS_REDIRECT:
				displayError(getResources().getString(
						R.string.login_sucess_redirect));
				break;
			// Resets the category cursor and turns the inputs and bottom menu back on, so a later
			// attempt starts again from the first category.
			case ERROR_FORALL:
				
				currentIndex = 0;
				displayError(getResources()
						.getString(R.string.login_error_pass));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			case ERROR_APIVERSION:
				
				currentIndex = 0;
				displayError(getResources()
						.getString(R.string.checkapiversion_E));
				setEnable(true);
				parent_menu_view.setEnabled(true);
				break;
			case SUCCESS:
				// currentIndex is one past the category that succeeded, so the decrement picks it.
				// For example, with sc = {"1","2"}, START_LOGIN tries index 0 and sets
				// currentIndex to 1. If that attempt fails, ERROR_NET tries index 1 and sets it to
				// 2, and a success then reads sc[1].
				ConnectionTool.initMenu(sc[--currentIndex]);
				currentIndex = 0;
				parent_menu_view.setEnabled(true);
				startActivity(intent);
				finish();
				break;
			case SUCCESS_RT:
				ConnectionTool.initMenu_rt(sc[--currentIndex]);
				parent_menu_view.setEnabled(true);
				startActivity(intent);
				finish();
				currentIndex = 0;
				break;
			case SUCCESS_DL:
				ConnectionTool.initMenu_dlContainTrade(sc[--currentIndex]);
				parent_menu_view.setEnabled(true);
				startActivity(intent);
				finish();
				currentIndex = 0;
				break;
			// Posted by loginAll after the version check passes; with currentIndex at 0 this tries
			// sc[0].
			case START_LOGIN:
				selectLogin(currentIndex++);
				break;
			// Reached by any code outside the switch; it shows the unknown-error text and
			// re-enables the inputs.
			default:
				displayError(getResources().getString(
						R.string.login_error_unknow));
				setEnable(true);
				parent_menu_view.setEnabled(true);
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * The parent tab activity's bottom menu. loginT and loginNT disable it, and it is enabled
	 * again only on a final outcome (success, ERROR_FORALL, ERROR_APIVERSION or an unknown code),
	 * so it stays off while later categories are tried.
	 */
	View parent_menu_view;
	String globalLan,arrowColor,updateType ,plusMinusLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults used when the stored "Setting" value is missing or has fewer than three fields.
		globalLan = "0";arrowColor = "0";updateType = "1";plusMinusLayout = "0";
			pref_lan = getBaseContext().getSharedPreferences("PrefAll", 0);
			initSetting(getBaseContext());

			setContentView(R.layout.login);
			btn_confirm = (Button) findViewById(R.id.btn_confirm);
			et_username = (EditText) findViewById(R.id.et_username);
			et_password = (EditText) findViewById(R.id.et_password);
			cb_remember = (CheckBox) findViewById(R.id.cb_remember);
			btn_free_quote = (Button)findViewById(R.id.btn_free_quote);
			tv_msg = (TextView) findViewById(R.id.tv_msg);
			tv_version = (TextView) findViewById(R.id.tv_version);
			// This activity must be hosted inside a ScrollableTabActivity; otherwise the cast
			// throws when the screen is created.
			parent_menu_view = ((ScrollableTabActivity)getParent()).findViewById(R.id.bottomMenu);
			try {
			    PackageInfo packageInfo = getPackageManager().getPackageInfo(
			            getPackageName(), 0);
			    versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException nnfe) {
			    Log.e(TAG, "NameNotFoundException:" + nnfe.getMessage());
			    // A missing package entry leaves an empty version, so the label shows only the
			    // version prefix.
			    versionName = "";
			}
			
			tv_version.setText(getBaseContext().getResources().getText(
					R.string.version)
					+ " " + versionName);
			pref = getSharedPreferences("PrefsETrade", 0);

			// Hides the keyboard and disables the inputs before loginAll. Paths in loginAll that
			// stop early turn the inputs back on themselves.
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_password.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					setEnable(false);
					loginAll();
				}
			});
			
			et_password.setOnKeyListener( new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacts only on key-down of Enter, so one press starts one login. Returning
					// false lets the field still handle the key normally.
					if(  event.getAction() == android.view.KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
						
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_password.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						setEnable(false);
						loginAll();
					}
					return false;
				}} );
			if (pref != null) {

				// A saved loginId means "remember" was checked last time, so the box is ticked
				// again with the name.
				String username = pref.getString("loginId", null);
				if (username != null) {
					et_username.setText(username);
					cb_remember.setChecked(true);
				}
			}
			// Focus goes to whichever field still needs input.
			if (et_username.getText().toString().equals("")) {

				et_username.requestFocus();
			} else {

				et_password.requestFocus();
			}

			// sc is built only after initCommFile has run; it is split on "|", so "1|2|3" gives
			// three categories tried in that order.
			ConnectionTool.initCommFile();
			sc = ConnectionTool.server_category.split("\\|");

			currentIndex = 0;
			username = "";
			userpass = "";
			
			// Clearing and re-requesting focus on touch-down moves focus to the touched field.
			// Returning false keeps the normal touch handling.
			et_password.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						et_password.clearFocus();
						et_password.requestFocus();
					}
					return false;
				}});
			et_username.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						et_username.clearFocus();
						et_username.requestFocus();
					}
					return false;
				}});
			
			ImageView home_logo = (ImageView) findViewById(R.id.home_logo);
			ConnectionTool.changeImageViewMatrix(Login.this, R.drawable.home_logo, 0, 0, home_logo);
			
			home_return = (ImageView) findViewById(R.id.home_return);
			// Switches the parent tab host back to its first tab.
			home_return.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					((ScrollableTabActivity) getParent()).setCurrentTab(0);
				}
			});
	}
	ImageView home_return;
	/**
	 * Reads the "Setting" preference as pipe-separated values in the order language, arrow colour,
	 * update type and an optional layout flag, then applies the language.
	 */
	private void initSetting(Context context) {
		
		if(pref_lan != null){
			String setting = pref_lan.getString("Setting", null);
			// indexOf(">0") rejects values with no "|" and values that start with one. For
			// example, "1|0|1" sets globalLan "1", arrowColor "0" and updateType "1", and
			// plusMinusLayout keeps "0".
			if(setting != null && setting.indexOf("|") > 0){
				String[] settingValues = setting.split("\\|");
				if(settingValues.length>=3){
					globalLan =settingValues[0];
					arrowColor =settingValues[1];
					updateType =settingValues[2];
					plusMinusLayout =settingValues.length > 3 ? settingValues[3] : plusMinusLayout;
				}
			}
			
		}
		// globalLan must be numeric; otherwise parseInt throws NumberFormatException while the
		// screen is being created.
		ConnectionTool.changeLan(context, Integer.parseInt(globalLan));
	
		}
	/**
	 * Maps ConnectionTool.globalLan 0, 1 and 2 to "B", "G" and "E", and any other number to "B". A
	 * non-numeric value throws NumberFormatException.
	 */
	private String getLoginLan() {
		int lan = Integer.parseInt(ConnectionTool.globalLan);
		if(lan == 0)
			return "B";
		else if(lan == 1)
			return "G";
		else if(lan == 2)
			return "E";
		else 
			return "B";
	}
	/**
	 * Returns false without calling super, so every key is reported unhandled here and the
	 * Activity's default key handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}

	/**
	 * Tries category sc[index]: "1" runs loginT, "2" runs loginNT and "3" runs loginIQ. Any other
	 * value starts no login and posts no message.
	 */
	private void selectLogin(int index) {
		Log.e("selectLogin", index+"");
		if (index > sc.length - 1)
			sendMessage(ERROR_FORALL);
		else {
			String cat = sc[index];
			if (cat.equals("1")) {
				loginT();
			} else if (cat.equals("2")) {
				loginNT();
			} else if (cat.equals("3")) {
				loginIQ();
			}
		}
	}
	/**
	 * Re-applies the saved language, then checks for a network and for non-empty fields before any
	 * request is made. Each early exit shows a message and re-enables the inputs.
	 */
	private void loginAll() {
		ConnectionTool.changeLan(getBaseContext(), Integer.parseInt(globalLan));
		Resources res = getResources();
		if (!ConnectionTool.checkNet(this)) {
			tv_msg.setText(res.getString(R.string.login_error_net));
			setEnable(true);
		} else {
			// Trimming is written back into the field, so the name that is sent and the name that
			// is saved have no outer spaces.
			et_username.setText(et_username.getText().toString().trim());
			if (et_username.getText().toString().equals("")) {
				et_username.requestFocus();
				tv_msg.setText(res.getText(R.string.login_empty_username));
				setEnable(true);
			} else if (et_password.getText().toString().equals("")) {
				
				et_password.requestFocus();
				tv_msg.setText(res.getText(R.string.login_empty_password));
				setEnable(true);
			}else {
				
				
					username = et_username.getText().toString();
					userpass = et_password.getText().toString();
					tv_msg.setText(res.getText(R.string.login_loading));
					// Sends username|tradeApiVersion to login_url1 only to check the API version.
					// An absent or empty errorCode counts as a pass and starts the category loop,
					// and anything else ends with ERROR_APIVERSION.
					new Thread() {
						@Override
						public void run() {
							String result = TradeApi.sendRequest(ConnectionTool.login_url1,
									username + "|" + tradeApiVersion).toString();
							HashMap<String, String> resultMap = LoginFormatter.formatLoginResult(result);
							if (resultMap.get("errorCode") == null || resultMap.get("errorCode").equals("")){
								sendMessage(START_LOGIN);
							}else{
								sendMessage(ERROR_APIVERSION);
							}
						}
					}.start();
				
			}
		}
	}

	/**
	 * Gets a "token" from token_url and then a server address from ssip_url. The IQ account id and
	 * the login token are both set to the typed username and the token, and the connection is
	 * opened before going to ScrollableTabActivity.
	 */
	private void loginIQ() {

		new Thread() {
			public void run() {
				super.run();
				String result = ConnectionTool.getData(ConnectionTool.token_url
						+ "?demo=true&uid=" + username + "&pwd=" + Uri.encode(userpass))
						.toString();
				// "posterror" and "error" are special replies that mean a network failure and a
				// bad password. Any other reply is expected to be "<flags>|<token>|...".
				if (result.equals("posterror")) {
					sendMessage(ERROR_NET);
				} else if (result.equals("error")) {
					sendMessage(ERROR_PASS);
				} else {
					String array[] = result.split("\\|");
					if (array.length > 1) {
						String token = array[1];
						// check502 must run after check502_String is set, because it reads that
						// field.
						check502_String = array[0];
						check502();
						String ssipport = ConnectionTool.getData(ConnectionTool.ssip_url
								+ "?uid="
								+ username
								+ "&token="
								+ token).toString();
						System.out.println(ssipport);
						// Accepts only a short reply containing ":", split at the first colon, so
						// "host:9000" gives ssip "host" and ssport "9000". Anything else counts as
						// a network failure.
						if (ssipport.length() < 100
								&& ssipport.indexOf(":") >= 0) {
							ConnectionTool.ssip = ssipport.substring(0,
									ssipport.indexOf(":"));
							ConnectionTool.ssport = ssipport.substring(ssipport
									.indexOf(":") + 1);
							ConnectionTool.accountId = username;
							ConnectionTool.iqaccountId = username;
							ConnectionTool.login_token = token;
							sendMessage(SUCCESS_LOADING);
							
							// ConnectionTool is initialised with the address above. A failed
							// connection is torn down with destory before ERROR_NET, so the next
							// category starts from a closed connection.
							ConnectionTool.init(getBaseContext());
							if (!ConnectionTool.initConnection()) {
								ConnectionTool.destory();
								sendMessage(ERROR_NET);
							} else {
								ConnectionTool.globalLan =  globalLan;
								ConnectionTool.arrowColor = arrowColor;
								ConnectionTool.updateType = updateType;
								ConnectionTool.plusMinusLayout = plusMinusLayout;
								// Clearing first means an unticked "remember" box deletes any
								// loginId saved before.
								pref.edit().clear().commit();
								if (cb_remember.isChecked()) {
									pref.edit()
											.putString("loginId",
													username).commit();
								}
								sendMessage(SUCCESS_REDIRECT);
								// intent is assigned before SUCCESS is posted, because the handler
								// starts it as soon as that message is handled.
								intent = new Intent(Login.this,
										ScrollableTabActivity.class);
								sendMessage(SUCCESS);
							}
						} else {
							sendMessage(ERROR_NET);
						}
					} else {
						sendMessage(ERROR_NET);
					}
				}
			};

		}.start();
	}

	/**
	 * Sends one trade request. The reply "RTN00001" makes it retry through the address list in
	 * ConnectionTool.ipListObtain, and callers treat a final "RTN00001" as a network failure.
	 */
	private String loginTradeUrl(String url, String param) {
		String result = TradeApi.sendRequest(url, param).toString();
		// on failure, retry through the alternative trade server addresses
	    if(result.equals("RTN00001")) {
	    	result = ExtractIP.getTradeRequestData(ConnectionTool.ipListObtain, url, param);
	    }
	    return result;
	}
	/**
	 * Logs in to trading in two steps (username, then login token and password), then asks
	 * cams_url for the product id. That id decides which ConnectionTool setup runs and which
	 * success code is posted.
	 */
	private void loginT() {
		parent_menu_view.setEnabled(false);

		new Thread() {

			@Override
			public void run() {
				super.run();

				TelephonyManager mTelephonyMgr;
				mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
				// getDeviceId needs the READ_PHONE_STATE permission; without it the call throws
				// SecurityException on this worker thread.
				String imei = mTelephonyMgr.getDeviceId();
				String result = loginTradeUrl(ConnectionTool.login_url1,
						username + "|" + tradeApiVersion);
				// The first step must return returnCode "RTN00000" and a loginToken. Any other
				// code is posted as ERROR_NET, not as a password error.
				if (result.equals("RTN00001")) {
					sendMessage(ERROR_NET);
				} else {

					HashMap<String, String> resultMap = LoginFormatter.formatLoginResult(result);
					if (resultMap.containsKey("returnCode")
							&& resultMap.get("returnCode").length() != 0
							&& resultMap.get("returnCode").equals("RTN00000")) {
						String token = resultMap.get("loginToken");
						// Second step: token|password|language code|device id. A rejected
						// returnCode here is the only place loginT posts ERROR_PASS.
						result = loginTradeUrl(ConnectionTool.login_url2,
								token + "|" + userpass + "|" +getLoginLan() + "|" + imei);
						if (result.equals("RTN00001")) {
							sendMessage(ERROR_NET);
						} else {
							resultMap = LoginFormatter.formatLoginResult(result);
							if (resultMap.containsKey("returnCode")
									&& resultMap.get("returnCode").length() != 0
									&& resultMap.get("returnCode").equals(
											"RTN00000")) {
								pref.edit().clear().commit();
								if (cb_remember.isChecked()) {
									pref.edit()
											.putString("loginId",
													et_username.getText()
															.toString())
											.commit();
								}
								
								 // Session data from the second reply is kept in the shared
								 // loginDataMap, with the language fixed to "B".
								 if(ConnectionTool.loginDataMap==null)
									 ConnectionTool.loginDataMap=new HashMap<String, String>();
								 ConnectionTool.loginDataMap.put("language", "B");
								 ConnectionTool.loginDataMap.put("sessionId", resultMap.get("sessionId")) ;
								 ConnectionTool.loginDataMap.put("clientName", resultMap.get("clientName")) ;
								 ConnectionTool.loginDataMap.put("accountId", resultMap.get("accountId"));
								 ConnectionTool.loginDataMap.put("iqLogin", resultMap.get("iqLogin"));
								 ConnectionTool.loginDataMap.put("iqPwd", resultMap.get("iqPwd"));
								 // tradeDate must be present and at least eight characters long,
								 // or this line throws.
								 ConnectionTool.loginDataMap.put("tradeDate", resultMap.get("tradeDate").substring(0, 8));
								 
								
								 accountId = resultMap.get("accountId");
								String iquserId = resultMap.get("iqLogin");
								// A missing or empty iqLogin falls back to the typed username for
								// the digest and the server uid.
								if (iquserId == null || "".equals(iquserId))
									iquserId = username;
								String iqPas = resultMap.get("iqPwd"); // password
								String sessionId = resultMap.get("sessionId");
								String exchangeList="";
								if(resultMap.containsKey("exchangeList")){
									exchangeList=resultMap.get("exchangeList");
									ConnectionTool.setExchangeList(LoginFormatter.getExchangeList(exchangeList));
								}
								// The digest is the MD5 of the user id followed by company_trade,
								// and it is sent with the cams_url request.
								String pass = MD5formatter
										.getMD5Str(iquserId
												+ ConnectionTool.company_trade);
								result = ConnectionTool.get(ConnectionTool.cams_url
										+ "?Company="
										+ ConnectionTool.company_trade
										+ "&Userid="
										+ iquserId
										+ "&Digest="
										+ pass
										+ "&Lang=chi&StockCode=1&feed=true")
										.toString();
								resultMap = LoginFormatter.formatLoginResult2(result);

								// A missing or empty productid ends the attempt with ERROR_NET.
								if (resultMap.containsKey("productid")
										&& resultMap.get("productid") != null
										&& resultMap.get("productid").length() != 0) {
									ConnectionTool.accountId = accountId;
									productId = resultMap.get("productid");
									 ConnectionTool.userProductId = productId;

									// Product "1" and product "3" each post their own success
									// code, and the handler uses it to choose initMenu_rt or
									// initMenu_dlContainTrade. Neither of them opens the
									// connection in the branch below.
									if (productId.equals("1")) {
										sendMessage(SUCCESS_LOADING);
										ConnectionTool.dl_timestamp= resultMap.get("timestamp");
										ConnectionTool.initRT(getBaseContext());
										ConnectionTool.globalLan =  globalLan;
										ConnectionTool.arrowColor = arrowColor;
										ConnectionTool.updateType = updateType;
										ConnectionTool.plusMinusLayout = plusMinusLayout;
										ConnectionTool.initRTUserCount();
										sendMessage(SUCCESS_REDIRECT);
										intent = new Intent(Login.this,
												Disclaimer.class);
										ConnectionTool.initTimerforSessionExpired(getResources(), sessionId);
										sendMessage(SUCCESS_RT);
									
									}else if (productId.equals("3")) {
										ConnectionTool.dl_timestamp= resultMap.get("timestamp");
										ConnectionTool.initDLContainTrade(getBaseContext());
										ConnectionTool.globalLan =  globalLan;
										ConnectionTool.arrowColor = arrowColor;
										ConnectionTool.updateType = updateType;
										ConnectionTool.plusMinusLayout = plusMinusLayout;
										sendMessage(SUCCESS_REDIRECT);
										intent = new Intent(Login.this,
												Disclaimer.class);
										ConnectionTool.initTimerforSessionExpired(getResources(), sessionId);
										sendMessage(SUCCESS_DL);
									}
									else{
										
										// Ids "2" and empty set no flags. Numeric ids 11 to 22 set
										// contain502, and 12, 15, 17 and 20 also set contain503.
										// Any other non-numeric id throws NumberFormatException in
										// Integer.valueOf.
										if (productId.equals("2") || productId.equals("")|| productId.equals(null)) {
											
										} else if (Integer.valueOf(productId) >= 11
												&& Integer.valueOf(productId) <= 22) {
											ConnectionTool.contain502 = true;

											if (productId.equals("12")) {
												ConnectionTool.contain503 = true;
											}
											if (productId.equals("15")) {
												ConnectionTool.contain503 = true;
											}
											if (productId.equals("17")) {
												ConnectionTool.contain503 = true;
											}
											if (productId.equals("20")) {
												ConnectionTool.contain503 = true;
											}
										}
										// A missing token is sent as an empty string.
										String login_token = resultMap
												.get("token") == null ? ""
												: resultMap.get("token");
										String ssipport = ConnectionTool.getData(ConnectionTool.ssip_url
												+ "?uid="
												+ ConnectionTool.company_trade
												+ "_"
												+ iquserId
												+ "&token=" + login_token)
												.toString();
										if (ssipport.length() < 100
												&& ssipport.indexOf(":") >= 0) {
											ConnectionTool.ssip = ssipport
													.substring(
															0,
															ssipport.indexOf(":"));
											ConnectionTool.ssport = ssipport
													.substring(ssipport
															.indexOf(":") + 1);
											// The IQ account id is company_trade and the user id
											// joined by "_", the same value used as uid in the
											// ssip_url request above.
											ConnectionTool.iqaccountId = ConnectionTool.company_trade
													+ "_" + iquserId;
											ConnectionTool.login_token = login_token;
											sendMessage(SUCCESS_LOADING);
											ConnectionTool
													.init(getBaseContext());
											
											if (!ConnectionTool.initConnection()) {
												ConnectionTool.destory();
												sendMessage(ERROR_NET);
											} else {
												ConnectionTool.globalLan =  globalLan;
												ConnectionTool.arrowColor = arrowColor;
												ConnectionTool.updateType = updateType;
												ConnectionTool.plusMinusLayout = plusMinusLayout;
												sendMessage(SUCCESS_REDIRECT);
												intent = new Intent(
														Login.this,
														Disclaimer.class);
												ConnectionTool.initTimerforSessionExpired(getResources(), sessionId);
												sendMessage(SUCCESS);
											}
										} else {
											sendMessage(ERROR_NET);
										}
										
									}
								} else {
									sendMessage(ERROR_NET);
								}
							} else {
								sendMessage(ERROR_PASS);
							}
						}
					} else {

						sendMessage(ERROR_NET);
					}
				}
			}
		}.start();

	}

	/**
	 * Sends a quote-only login to cams_url2 with the password and a digest. Products "1" and "3"
	 * are rejected as a password error so the next category is tried, and other products connect
	 * and open Disclaimer with a "fromNT" extra.
	 */
	private void loginNT() {
		((ScrollableTabActivity)getParent()).findViewById(R.id.bottomMenu).setEnabled(false);
		new Thread() {
			public void run() {
				// The digest is the MD5 of the username followed by company_quote_only.
				String pass = MD5formatter
						.getMD5Str(username + ConnectionTool.company_quote_only);
				// Every "|" is removed from the reply before parsing, so only "posterror" is
				// treated as a network failure here.
				String result = ConnectionTool
						.getData(ConnectionTool.cams_url2 + "?Company="
								+ ConnectionTool.company_quote_only + "&Userid="
								+ username + "&Digest=" + pass + "&Password="
								+ Uri.encode(userpass)).toString().replaceAll("\\|", "")
						.trim();
				if (result.equals("posterror")) {
					sendMessage(ERROR_NET);
				} else {
					String token;
					HashMap<String, String> resultMap = LoginFormatter.formatLoginResult2(result);
					if (resultMap.containsKey("productid")
							&& resultMap.get("productid").length() != 0) {
						ConnectionTool.accountId = username;
						productId = resultMap.get("productid");
						ConnectionTool.userProductId = productId;
						 if (productId.equals("1")) {
							 sendMessage(ERROR_PASS);
						}else if (productId.equals("3")) {
							sendMessage(ERROR_PASS);
						}
						else{
							pref.edit().clear().commit();
							if (cb_remember.isChecked()) {
								pref.edit()
										.putString("loginId",
												et_username.getText()
														.toString()).commit();
							}
							token = resultMap.get("token") == null ? ""
									: resultMap.get("token");
							String ssipport = ConnectionTool.getData(ConnectionTool.ssip_url
									+ "?uid="
									+ ConnectionTool.company_quote_only
									+ "_"
									+ username + "&token=" + token).toString();
							if (ssipport.length() < 100
									&& ssipport.indexOf(":") >= 0) {
								ConnectionTool.ssip = ssipport.substring(0,
										ssipport.indexOf(":"));
								ConnectionTool.ssport = ssipport
										.substring(ssipport.indexOf(":") + 1);
								ConnectionTool.iqaccountId = ConnectionTool.company_quote_only
										+ "_" + username;
								ConnectionTool.login_token = token;
								sendMessage(SUCCESS_LOADING);
								
								ConnectionTool.init(getBaseContext());
								if (!ConnectionTool.initConnection()) {
									ConnectionTool.destory();
									sendMessage(ERROR_NET);
								} else {
									ConnectionTool.globalLan =  globalLan;
									ConnectionTool.arrowColor = arrowColor;
									ConnectionTool.updateType = updateType;
									ConnectionTool.plusMinusLayout = plusMinusLayout;
									sendMessage(SUCCESS_REDIRECT);
									intent = new Intent(Login.this,
											Disclaimer.class);
									// Disclaimer receives fromNT "true" to tell this path apart
									// from the trade logins.
									intent.putExtra("fromNT", "true");
									sendMessage(SUCCESS);
								}
							} else {
								sendMessage(ERROR_NET);
							}
						}
						

					} else {
						sendMessage(ERROR_NET);
					}
				}
			}
		}.start();
	}

	/**
	 * Sets ConnectionTool.contain502 if any comma-separated entry contains "502"; for example,
	 * "500,502" sets it. It never sets the flag to false, so an earlier true value stays.
	 */
	private void check502() {
		String array[] = check502_String.split(",");

		for (int i = 0; i < array.length; i++) {

			if (array[i].contains("502")) {
				ConnectionTool.contain502 = true;
				break;
			}
			if (i >= array.length)
				break;

		}
	}

	/**
	 * tv_msg is also made visible, so later messages show even if it had been hidden.
	 */
	private void displayError(String error) {
		tv_msg.setVisibility(View.VISIBLE);
		tv_msg.setText(error);
	}

	/**
	 * Posts only the code with no data; the handler runs it on the UI thread.
	 */
	private void sendMessage(int mes) {
		handler.sendEmptyMessage(mes);
	}

	/**
	 * Covers only the button and the two fields; the parent's bottom menu is handled separately.
	 */
	private void setEnable(boolean enabled) {
		btn_confirm.setEnabled(enabled);
		et_username.setEnabled(enabled);
		et_password.setEnabled(enabled);
	}
	
	/**
	 * Re-enables the inputs whenever the screen comes back, including after a login attempt left
	 * them disabled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		setEnable(true);
	}
}

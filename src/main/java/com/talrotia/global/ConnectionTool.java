/*
 * Holds the app's global connection state in static fields, along with the helpers that reach the
 * quote, trade and push servers. initURL loads the server addresses from login.properties into
 * these fields. init, initDL and initRT then reset per-session search, history and watch-list
 * state in MQS, and initDL also fetches a login timestamp by posting to cams_url. The request
 * helpers wrap HTTPConnectController, HttpURLConnection or a shared Apache HttpClient, and turn
 * the response lines into strings, quote structs or trading days. post carries JSESSIONID cookies
 * from the cams login to later quote requests, and a daemon Timer renews the trade session until
 * initParamsAfterCloseTCPConnection cancels it.
 */
package com.talrotia.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.dorravio.android.R;
import com.dorravio.android.gcm.ServerUtilities;
import com.talrotia.android.MyApplication;
import com.talrotia.android.home.LoginFragment;
import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.gcm.GCMRegistrar;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStocks;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.MD5formatter;
import com.talrotia.utilities.TradingDayFormatter;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectionTool {
	
	/**
	 * Created by sendQuoteRequestBmp on first use, with initMap called once, and reused for every
	 * later quote response.
	 */
	public static ProcessorController BmpProcess;
	public static BrokerNameSender BmpBrokerSender;
	public static boolean hasSendpost = false;
	/**
	 * Holds one of the four user-type constants below and starts as DEFAULT_USER.
	 */
	public static int userType = 0;
	public static final int DEFAULT_USER = 0;
	public static final int DL_USER = 1;
	public static final int RT_USER = 2;
	public static final int STREAMING_USER = 3;
	
	public static boolean isShowNews_Rumor = false;
	
	public static String uid;
	public static String iqaccountId;
	public static String imei;
	public static String login_token;
	/**
	 * Code of the stock being looked up; init and initCommonRTandDL reset it to "1", and copyCode
	 * and rollbackCode save and restore it through searching_lastcode.
	 */
	public static String searching_code;
	public static String searching_lastcode;
	public static String searching_name;

	public static String checkRoot_url = "https://mobile.broker.example/mobile.web/getjailbreakdisclaimer.aspx";
	public static String tradeDay_url = "http://iq6m.quote.example/HttpServer/TransServer/TradeDateServlet";

	/** 帳戶號碼*/
	public static String accountId = "YOUR_ACCOUNT_ID";
	public static boolean isUAT = false;
	
	/**
	 * When true, post calls HttpIgnoreSSL.trustAllHosts and uses its DO_NOT_VERIFY hostname
	 * verifier; when false it uses the strict verifier from the Apache SSLSocketFactory.
	 */
	public static boolean supportSelfSign = false;
	/**
	 * 登入相關 proxy資訊
	 */
	public static String primary_trade_url = "https://mobile.broker.example:10412/trade-api";
	/**
	 * Host and port with no scheme, the same form resetTradeAndLoginUrl expects for newIP;
	 * resetIpListObtain appends it after the original entries.
	 */
	public static String backupIP = "mobile2.broker.example:10412";
	public static String postPromoLink = "https://mobile.broker.example/mobile.web/GetMobilePopupInfo.aspx";
	public static String ipAddr="";
	
	public static String postTradeLink = "https://mobile.broker.example/mobile.web/GetMobileServerListbypost_Vendor_S.aspx";
	
	public static String port = "10412";
	public static String tradeApi = "trade-api";
	
	/**
	 * Starts equal to the primary address. initURL reloads both from the properties file, but
	 * resetTradeAndLoginUrl rewrites only this one, so primary_trade_url keeps the configured
	 * value after a host switch.
	 */
	public static String trade_url = ConnectionTool.primary_trade_url;
	
	/**
	 * These stay empty until initURL fills them, so the helpers that build requests from them need
	 * initURL to have run first.
	 */
	public static String checkVersion_url = "";
	public static String login_url1 = "";
	public static String login_url2 = "";
	public static String company_trade = "";
	public static String cams_url = "";
	public static String company_quote_only = "";
	public static String cams_url2 = "";
	public static String token_url = "";
	public static String token_login_url = "";
	public static String ssip_url = "";
	public static String quote_url = "";
	public static String quoteDL_url = "";
	public static String verify_company_url = "";
	public static String checkVersion = "";
	public static String versionAdapt = "";
	public static String userLogin = "";
	
	public static final String CAS_direction = "casDirection";
	public static final String CAS_refPrice = "casRefPrice";
	/** RT:數量 */
	public static final String CAS_qty = "casBalanceQTY";
	/** RT:CAS上限 */
	public static final String CAS_upLimit = "iepRefPriceUpLimit";
	/** RT:CAS下限 */
	public static final String CAS_lowLimit = "iepRefPriceLowLimit";
	/** RT:CAS狀態 */
	public static final String CAS_status = "casstatus";
	/** RT:VCM暫停買賣 */
	public static final String VCM_422 = "vcmTrigger";
	/**
	 * Both are set from the quote server reply in initRTUserCount; userDataType keeps only an
	 * upper-cased first letter and defaults to "D".
	 */
	private static String userCount = "0";
	private static String userDataType = "D";
	public static boolean isVCM = false;
	public static boolean isCAS = false;
	/**
	 * Stays null until it is assigned; registerAlert4Server reads its "sessionId" entry only while
	 * MQS.isLoginOn and MQS.isContainTrade are both true.
	 */
	public static HashMap<String, String> loginDataMap = null;
	public static ArrayList<String> ipListOriginal = new ArrayList<String>();
	public static ArrayList<String> ipListObtain = new ArrayList<String>();
	public static String currentIP = "";
	public static int ipListOriginalSize = 0;
	/**
	 * Relative login paths kept from login.properties so that resetTradeAndLoginUrl can rebuild
	 * login_url1 and login_url2 after the host changes.
	 */
	private static String login_url1_path = "",login_url2_path = "";

	private static List<HashMap<String, String>> exchangeList = null;

	
	public static List<HashMap<String, String>> getExchangeList() {
		return exchangeList;
	}

	/**
	 * Stores the caller's list reference itself and logs it at error level.
	 */
	public static void setExchangeList(List<HashMap<String, String>> exchangeList) {
		ConnectionTool.exchangeList = exchangeList;
		LogUtil.e("!!----- ", exchangeList +"");
	}
	
	public static void resetTradeAndLoginUrl(String newIP) {
	    String[] y = trade_url.split("/");
	    String url = y[0] + "//" + newIP + "/";
	    for(int j = 3; j < y.length; j++) {
	    	if (j == (y.length - 1)) { //last One
		    	url += y[j];
	    	} else {
		    	url += y[j] + "/";
	    	}
	    }
	    LogUtil.d("ivan", "resetTradeAndLoginUrl = " + url);
	    trade_url = url;
	    login_url1 = trade_url + "/" +login_url1_path;
	    login_url2 = trade_url + "/" +login_url2_path;
	}
	
	/**
	 * Clears the list first, so repeated calls never duplicate entries; the result is the original
	 * addresses followed by backupIP.
	 */
	public static void resetIpListObtain() {
		ipListObtain.clear();
		ipListObtain.addAll(ipListOriginal);
		ipListObtain.add(backupIP);
	}

	/**
	 * Must run before the login helpers, because it is the only place that fills login_url1_path
	 * and login_url2_path. A key missing from the file yields null, and the concatenated URLs such
	 * as checkVersion_url then contain the text "null".
	 */
	public static void initURL() {
		Map<String, String> map = LoadConfig.readValues("login.properties");
		// server addresses held as constants are taken from the same file
		trade_url = primary_trade_url = map.get("trade_url");
		tradeDay_url = map.get("tradeDay_url");
		checkRoot_url = map.get("checkRoot_url");
		postPromoLink = map.get("postPromoLink");
		// Also sets hosts held by HTTPConnectController and the push CommonUtilities, so those
		// classes depend on this call as well.
		HTTPConnectController.IP = map.get("bmp_host");
		com.dorravio.android.gcm.CommonUtilities.SERVER_URL = map.get("push_url");
		checkVersion_url = trade_url + "/" + map.get("checkVersion");
		
		login_url1_path = map.get("versionAdapt");
		login_url2_path = map.get("userLoginIQ");
		
		login_url1 = trade_url + "/" +login_url1_path;
		login_url2 = trade_url + "/" +login_url2_path;
		versionAdapt = "/" + login_url1_path;
		userLogin = "/" + login_url2_path;
		company_trade = map.get("company_trade");
		cams_url = map.get("cams_url");
		company_quote_only = map.get("company_quote_only");
		cams_url2 = map.get("cams_url2");
		token_url = map.get("iqtoken_url");
		token_login_url = map.get("iqtoken_login_url");
		ssip_url = map.get("ssip_url");
		quote_url = map.get("quote_url");
		quoteDL_url = map.get("quoteDL_url");
		verify_company_url = map.get("verify_company_url");
	}

	/**
	 * Resets search, history, index-name and watch-list state for a default session, builds
	 * postString, and starts the TCP controller.
	 */
	public static void init(Context context){
		urlString = "";
		postString="";
		searching_code = "1";//初始值为大盘1
		searching_lastcode = "";
		searching_name = "";
		
		MQS.searchCodeHistory = new ArrayList<>();
		recentStocks = new RecentSearchStocks();
		SettingHandler.initMoreParams(MQS.overall_context);
		// httpIP is read from resources before HTTPConnectController.initHttpIP is called, the
		// same order that initDL uses.
		httpIP = context.getResources().getString(R.string.chart_hs_ip);
		HTTPConnectController.initHttpIP();
		  
		MQS.indexNameMap = new HashMap<>();
		userProductId = "";
		MQS.isReconneting = false;
		MQS.isContainTrade = false;
		MQS.watchListCode = new ArrayList<>();
		MQS.pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		
		// urlString stays "" unless token_url.properties has a urlString key.
		Map<String, String> token_url = LoadConfig.readTokenUrl("token_url.properties");
		if (token_url.containsKey("urlString")) {
			urlString = token_url.get("urlString");
		}
		
		// Both fields of the body take accountId as it is at this moment; postString does not
		// follow later changes to accountId.
		postString = "uid=" + accountId
				+ "&pwd=" + accountId;
		TCPCommunicate.initController();
		MQS.initHistory();
		MQS.initIndexNameMap();
		MQS.initwatchList();
		
		//add into more menu
		SettingHandler.initMoreParams(context);
		MQS.isLandscape = false;
		// globalLan must hold an integer string, or parseInt throws NumberFormatException and init
		// ends here.
		SettingHandler.changeLanOnlyForSetting(context, Integer.parseInt(SettingHandler.globalLan));
	}
	
	/**
	 * Shared reset for real-time and delayed sessions. Unlike init, it blanks accountId and
	 * creates a fresh empty HttpGet, and it leaves urlString and postString unchanged.
	 */
	private static void initCommonRTandDL(Context context){
		//RT DL
		searching_code = "1";
		searching_lastcode = "";
		searching_name = "";
		
		MQS.searchCodeHistory = new ArrayList<>();
		SettingHandler.initMoreParams(MQS.overall_context);
		
		MQS.indexNameMap = new HashMap<>();
		MQS.watchListCode = new ArrayList<>();
		
		accountId = "";
		
		
		httpGet = new HttpGet();

		MQS.pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		MQS.initHistory();
		MQS.initIndexNameMap();
		MQS.initwatchList();

		//add into more menu
		SettingHandler.initMoreParams(context);
		MQS.isContainTrade = false;
		MQS.isLandscape = false;
	}
	
	/**
	 * The order matters. The shared reset runs first, then a new HttpClient is built with
	 * 10-second connect and socket timeouts. dl_timestamp is cleared before loginDL, so a reply
	 * without a timestamp leaves it empty rather than stale from an earlier login. The menu is
	 * built for DL_USER last.
	 */
	public static void initDL(Context context){
		initCommonRTandDL(context);
		
		//DL
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 10000);
		httpClient.getParams().setParameter("http.socket.timeout", 10000);
		
		dl_timestamp = "";
		userProductId = "";
		LoginFragment.productId = "";
		MQS.contain502 = false;
		MQS.contain503 = false;
		
		loginDL(context);
		
		httpIP = context.getResources().getString(R.string.chart_hs_ip);
		HTTPConnectController.initHttpIP();
		
		InitClass.initMenu(DL_USER);
	}
	
	public static void initDLContainTrade(Context context){
		MQS.isLandscape = false;
	}
	
	public static void initRT(Context context){
		initCommonRTandDL(context);
	}
	
	public static void loginAgain(Context context){
		initDL(context);
		userProductId = "";
	}
	
	public static String httpIP;

	public static void loginDL(Context context){
		getTimestamp();
	}
	
	public static String dl_timestamp;
	public static HttpClient httpClient;
	public static HttpGet httpGet;
	
	/**
	 * Posts the login form to cams_url and keeps the "timestamp" field of the parsed reply in
	 * dl_timestamp. Lang is "schi" when MQS.checkLan("sc") holds and "chi" otherwise, and Digest
	 * is the MD5 string of imei followed by company_trade. If post fails, its "posterror" reply is
	 * handed to the formatter like any other reply, and dl_timestamp keeps its earlier value when
	 * the key is missing.
	 */
	public static void getTimestamp(){

		String lan = "chi";
		if(MQS.checkLan("sc"))
			lan = "schi";
		StringBuffer sb;
		String url = "Company="+company_trade+"&Userid="+imei+"&Digest="+MD5formatter.getMD5Str(imei+company_trade)
				+"&Lang="+lan+"&feed=true";
		LogUtil.d("Barry", "url="+url);
		sb = post(cams_url, url);
		DLQuoteFormatter formatter = new DLQuoteFormatter();
		HashMap<String, String> hs = formatter.formatDLQuoteLogin(sb.toString());
		if(hs.containsKey("timestamp"))
			dl_timestamp = hs.get("timestamp");
	}
	public static String urlString;
	public static StringBuffer getData(String path) {
		return HTTPConnectController.getData(path);
    	
    }
	
	public static String postString;
	
	//token for Free user
	public static String token_ForFree ;
	/**
	 * Returns the first element of the list from sendGetData, or "" when that list is null or
	 * empty.
	 */
	public static String GetFromHttpServerForFree(String urlString,String postString){
		String result = "";
		List<String> list = HTTPConnectController.sendGetData(urlString, postString,null, true);
	 	if(list != null && list.size() > 0)
	 	{
	 		result = list.get(0);
	 	}
	 	return result;
	}
	/**
	 * Sends a GET through a new controller instance and discards whatever it returns.
	 */
	public static void onlyTestForNewsGetFromHttpServerForTrade(String urlString){
		new HTTPConnectController().sendGetData_GetForTrade(urlString, null, false);
	}
	public static String onlyTestForNewsGetFromHttpServer(String urlString, String postString){
		String result = "";
		List<String> list = HTTPConnectController.sendGetData(urlString, postString,null, true);
	 	if(list != null && list.size() > 0)
	 	{
	 		result = list.get(0);
	 	}
	 	return result;
	}
	
	/**
	 * Scans the returned lines and keeps the first one containing "{", so any lines before a JSON
	 * body are skipped; returns "" when no line has one.
	 */
	public static String onlyTestForNewsGetFromHttpServer(String urlString){
		
		String result = "";
		HTTPConnectController HTTPConnectControllertest = new HTTPConnectController();
		List<String> list = HTTPConnectControllertest.sendGetData_Get(urlString, null,false);
	 	if(list != null && list.size() > 0)
	 	{
	 		for (String str : list) {
	 			if(str.indexOf("{")>= 0)
	 			{
	 				result = str;
	 				break;
	 			}
			}
	 	}
	 	
	 	return result;
	}
	
	/**
	 * Joins the trimmed lines with no separator, so lines " a " and "b" give "ab"; a null or empty
	 * list gives "".
	 */
	public static String GetFromHttpMultiLines(String urlString,String postString){
		String result = "";
		List<String> list = HTTPConnectController.sendGetData(urlString, postString,null, true);
		if(list != null && list.size() > 0)
	 	{
	 		for (String str : list) {
		 		result += str.trim();
			}
	 		return result;
	 	}
	 	return result;
	}
	
	
	/**
	 * Only one step back is kept: a later copyCode overwrites the saved code that rollbackCode
	 * restores.
	 */
	public static void copyCode(){
		searching_lastcode = searching_code;
	}
	
	public static void rollbackCode(){
		searching_code = searching_lastcode;
	}
	
	
	//清空一个connection生命周期里面使用到的参数
	public static void initParamsAfterCloseTCPConnection(){
		MQS.searchCodeHistory = null;
		if(tradeSessionTask != null){
			tradeSessionTask.cancel();
			tradeSessionTask = null;
		}
		if(tradeSessionTimer != null){
			tradeSessionTimer.cancel();
			tradeSessionTimer = null;
		}
		
		// A zero delay makes the first renewal run at once, so it is replaced by the period and
		// the next initTimerforSessionExpired waits one full period. Example: a delay of 0 and a
		// period of 600000 give a delay of 600000 ms.
		if (APIConstants.TS_DELAYTIME != APIConstants.TS_PERIODTIME && 
				APIConstants.TS_DELAYTIME == 0) {
			APIConstants.TS_DELAYTIME = APIConstants.TS_PERIODTIME;
		}
	}
	
	/**
	 * Sends param as a form-encoded POST body and returns the response with each line trimmed and
	 * joined without separators. writeBytes sends only the low byte of each char, so param must
	 * already be URL-encoded ASCII. An IOException returns "posterror", while any other exception
	 * returns whatever was read so far; both also call HTTPConnectController.tryReconnect with the
	 * URL and query.
	 */
	public static StringBuffer post(String urlString,String param){
		StringBuffer sb = new StringBuffer();
		HttpURLConnection url_con = null;
		DataOutputStream out = null;
		String str = "";
		BufferedReader in = null;
		int line = 0;
		try {
			URL url = new URL(urlString);
			
	        // add user-cookies
	        if(!TextUtils.isEmpty(CookieJSESSION) && !TextUtils.isEmpty(CookieJSESSION2) &&
					(urlString.contains(quote_url) || urlString.contains(quoteDL_url))) {
		        LogUtil.d("TEXT_HTTP", "CookieJSESSION is set");
				List<HttpCookie> cookies = MyApplication.cookieManager.getCookieStore().getCookies();
				setCookies(cookies);
				printCookies(cookies);
	        }

	        // add request header
			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				if (supportSelfSign) {
					HttpIgnoreSSL.trustAllHosts();
				}
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				if (supportSelfSign) {
					https.setHostnameVerifier(HttpIgnoreSSL.DO_NOT_VERIFY);
				} else {
					https.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				}
				url_con = https;
			}else {
				url_con = (HttpURLConnection) url.openConnection();
			}
			// Only the read timeout is set on this connection; no connect timeout is set here.
			url_con.setReadTimeout(10000);
            url_con.setDoInput(true);
            url_con.setDoOutput(true);
            url_con.setRequestMethod("POST");
            url_con.setUseCaches(false);
			url_con.setInstanceFollowRedirects(true);
			url_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The method, headers and flags above must be set before connect, because
			// HttpURLConnection rejects those changes once the connection is open.
			url_con.connect();
            // end
            
            // sent request
            out = new DataOutputStream(url_con.getOutputStream());
            out.writeBytes(param);
            out.flush();
            
            // receive response
            in = new BufferedReader(new InputStreamReader(url_con.getInputStream()), 512);
            while((str=in.readLine())!= null){
            	sb.append(str.trim());
            	line++;
            }
		}catch (IOException e) {
			e.printStackTrace();
			HTTPConnectController.tryReconnect(urlString + "?" + param, "IOException");
			sb = new StringBuffer("posterror");
		}
		catch (Exception e) {
			e.printStackTrace();
			HTTPConnectController.tryReconnect(urlString + "?" + param, "Exception");
		}
		finally {
	        // The finally block runs on failure too, so cookies from a cams_url reply are still
	        // captured when reading the body fails.
	        if (url_con != null){
	        	if (url_con.getHeaderFields() != null) {
	        		
	                // read user-cookies
	        		if (MyApplication.cookieManager != null) {
		        		if (urlString.contains(cams_url)) {
		    				// getHeaderFieldKey returns null for the status line at index 0, and
		    				// the isEmpty check skips it.
		    				for (int i = 0; i < url_con.getHeaderFields().size(); i++) {
		    					if (!TextUtils.isEmpty(url_con.getHeaderFieldKey(i))
		    							&& url_con.getHeaderFieldKey(i).equalsIgnoreCase(COOKIES_HEADER)) {
		    						// Retrieve cookie value
		    						List<HttpCookie> cookies = MyApplication.cookieManager.getCookieStore().getCookies();
		    						printCookies(cookies);
		    						// save "JSESSIONID"
		    						saveJSESSIONID(cookies);
		    						String[] cookie_array = url_con.getHeaderField(i).split("JSESSIONID=");
		    						if (cookie_array != null && cookie_array.length > 1) {
		    							LogUtil.d("TEST_HTTP", "" + i + ", name = " + url_con.getHeaderFieldKey(i));
		    							LogUtil.d("TEST_HTTP__", urlString);
		    							CookieJSESSION = url_con.getHeaderField(i);
		    						}
		    					}
							}
		        		}
					}
	        	}
	        }
			if(out != null){
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
			if(url_con != null){
				url_con.disconnect();
			}
		}
		return sb;
	}
	
	public static HttpURLConnection connection;
	
	public static String ssip,ssport;
	
	/**
	 * Returns the full line list from a GET, or null rather than an empty list when nothing came
	 * back.
	 */
	public static List<String> GetFromHttpServer4IqPortf(String urlString){
		HTTPConnectController HTTPConnectControllertest = new HTTPConnectController();
		List<String> list = HTTPConnectControllertest.sendGetData_Get(urlString, null, false);
	 	if(list != null && list.size() > 0)
	 	{
	 		return list;
	 	}
	 	
	 	return null;
	}
	
	/**
	 * Both get and getResult are synchronized because they share the static httpGet and the lazily
	 * created httpClient. A non-200 reply yields an empty buffer. On an exception, get calls
	 * tryReconnect and returns the still-empty buffer.
	 */
	public static synchronized StringBuffer get(String urlString){
		LogUtil.d("getUrl", "StringBuffer get = "+urlString);
		StringBuffer sb = new StringBuffer();
		httpGet = new HttpGet(urlString);
		try {
			if(httpClient == null)
			 	httpClient = new DefaultHttpClient();
			HttpResponse  httpResponse  =   httpClient.execute(httpGet); 
	        //请求成功
	        if (httpResponse.getStatusLine().getStatusCode() == 200){
	        	sb.append(EntityUtils.toString(httpResponse.getEntity()));
	        }
	        
		} catch (Exception e) {
			HTTPConnectController.tryReconnect(urlString, "Exception");
			e.printStackTrace();
		}
		return sb;
	}
	
	/**
	 * Works like get, but an exception returns "error" and no reconnect is tried, so callers can
	 * tell a failure from an empty reply.
	 */
	public static synchronized StringBuffer getResult(String urlString){
		LogUtil.d("getUrl", "StringBuffer get = "+urlString);
		StringBuffer sb = new StringBuffer();
		httpGet = new HttpGet(urlString);
		try {
			if(httpClient == null)
				httpClient = new DefaultHttpClient();
			HttpResponse  httpResponse  =   httpClient.execute(httpGet); 
			//请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				sb.append(EntityUtils.toString(httpResponse.getEntity()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb = new StringBuffer("error"); 
		}
		return sb;
	}
	
	/**
	 * post rewrites cookies for quote requests only when both of these are non-empty.
	 */
	public static String CookieJSESSION="",CookieJSESSION2="";

	public static String popupUrl = "";
	public static String clickUrl = "";
	
	private static Timer tradeSessionTimer;
	private static TimerTask tradeSessionTask;
	/**
	 * Takes minutes and stores milliseconds in APIConstants before starting the timer; for
	 * example, a delay of 1 and a period of 5 give 60000 and 300000 ms. The int product overflows
	 * above 35791 minutes.
	 */
	public static void initTimerforSessionExpiredWithPeriod(final Resources res, final String sessionId,final Handler handler, final int delayTime, final int periodTime) {
		APIConstants.TS_DELAYTIME = delayTime * 60 * 1000;
		APIConstants.TS_PERIODTIME = periodTime * 60 * 1000;
		initTimerforSessionExpired(res, sessionId, handler);
	}
	
	
	/**
	 * Cancels any earlier timer so that only one renewal schedule runs. It then starts a daemon
	 * Timer that calls TradeApi.renewSession with the given session id after TS_DELAYTIME and
	 * every TS_PERIODTIME after that. scheduleAtFixedRate throws IllegalArgumentException for a
	 * negative delay or a period of zero or less.
	 */
	public static void initTimerforSessionExpired(final Resources res, final String sessionId,final Handler handler) {
		if(null != tradeSessionTimer){
			tradeSessionTimer.cancel();
			tradeSessionTimer = null;
		}
		final String _sessionId = sessionId;
		tradeSessionTimer = new Timer(true);
		tradeSessionTask = new TimerTask() {
			@Override
			public void run() {
				// MQS.currentMainFragment is read at each run, not at the time of scheduling.
				TradeApi.renewSession(MQS.currentMainFragment, _sessionId, handler);
			}
		};
		tradeSessionTimer.scheduleAtFixedRate(tradeSessionTask, APIConstants.TS_DELAYTIME, APIConstants.TS_PERIODTIME);
	}

	public static String userProductId;
	
	/**
	 * Null or empty input is ignored; each element goes through the single-item overload.
	 */
	public static void saveSearchStock(List<RecentSearchStruct> listRss){
		if(listRss==null||listRss.isEmpty()) return;
		for(RecentSearchStruct rss : listRss) saveSearchStock(rss);
	}
	
	/**
	 * recentStocks is created on demand here and in getRecentStock, so neither depends on init
	 * having run.
	 */
	public static void saveSearchStock(RecentSearchStruct rss){
		if(rss==null) return;
		if(recentStocks==null)
			 recentStocks = new RecentSearchStocks();
		recentStocks.add2Map(
				rss.getCode(),
				rss.getName_tc(),
				rss.getName_sc(),
				rss.getName_eng(),
				rss.getBoardLot(),
				rss.getCurrency(),
				rss.getSpreadType(),
				rss.getQuoteType()
			);
	}
	
	public static RecentSearchStocks recentStocks;
	
	public static RecentSearchStruct getRecentStock(String code){
		if(recentStocks==null)
			recentStocks = new RecentSearchStocks();
		return recentStocks.getRecentStock(code);
	}
	
	
	public static String getUserCount() {
		return userCount;
	}


	public static void setUserCount(String userCount) {
		ConnectionTool.userCount = userCount;
	}


	public static String getUserDataType() {
		return userDataType;
	}


	public static void setUserDataType(String userDataType) {
		ConnectionTool.userDataType = userDataType;
	}


	/**
	 * Runs the request on a new thread and returns at once, so userCount and userDataType change
	 * later. The request carries dl_timestamp, so getTimestamp must have run first.
	 */
	public static void initRTUserCount(){
		final DLQuoteFormatter dlq = new DLQuoteFormatter();
		Thread dl_quote=new Thread(){
			
			public void run() {
				HashMap<String, String> resultMap = dlq.formatDLQuote(TradeApi.sendRequest(quote_url,
						"LOGIN_TIMESTAMP="+dl_timestamp+"&code=0&Lang=chi&feed=true"));
				if (resultMap != null) {
					if (resultMap
							.containsKey("quotecount")) {
						ConnectionTool.setUserCount(resultMap
										.get("quotecount"));
					}

					if (resultMap
							.containsKey("snapshot")) {

						// Keeps the upper-cased first letter of snapshot, so "rt" gives "R"; a
						// null or empty value gives "D". When the key is absent, the previous type
						// stays.
						ConnectionTool.setUserDataType(resultMap.get("snapshot") == null ? "D"
										: resultMap
												.get("snapshot")
												.length() > 0 ? resultMap.get(
												"snapshot")
												.substring(0, 1).toUpperCase()
												: "D");
					}
				}
			}
		};
		dl_quote.start();
	}
	
	/**
	 * After the first success the token is cached in token_ForFree, and later calls make no
	 * request. The reply is split on "|" and the second part is taken, so "a|b" gives "b". A reply
	 * with no "|" returns "" and is not cached, so the next call asks again.
	 */
	public static String getTempToken(){
		String token = "";
		if(token_ForFree != null && !token_ForFree.equals("")){
			token = token_ForFree;
		}else{
			String temp_token = getData(token_url+"?demo=true&uid=demo_user&pwd=YOUR_DEMO_PASSWORD").toString();
			if(temp_token != null && !temp_token.equals("")){
				String[] array1 = temp_token.split("\\|");
				if(array1.length > 1){
					token = array1[1];
					token_ForFree = token;
				}
			}
		}
		return token;
	}
	
	/**
	 * A reply is accepted only when the formatter returns exactly one entry. Otherwise, or on an
	 * empty reply, MQS.TRADING_DAY_LIST becomes null, which readers must check for. The list is
	 * cleared and refilled in place, so existing references see the new day.
	 */
	public static void initTradeDayByHttp(){
		String token = "";
		token = getTempToken();
		String tradeDay = getData(tradeDay_url+"?uid=demo_user&token="+token).toString();
		if(tradeDay != null && !tradeDay.equals("")){
			TradingDayFormatter tdf = new TradingDayFormatter();
			Vector<String> temp = tdf.formatData(tradeDay);
			if(temp != null && temp.size() == 1){
				if(MQS.TRADING_DAY_LIST == null){
					MQS.TRADING_DAY_LIST = new Vector<String>();
				}
				MQS.TRADING_DAY_LIST.clear();
				MQS.TRADING_DAY_LIST.addAll(temp);
			}else{
				MQS.TRADING_DAY_LIST = null;				
			}
		}else{
			MQS.TRADING_DAY_LIST = null;
		}
	}
	
	/**
	 * Follows the same flow as the no-argument version, but requests through TradeApi.sendRequest
	 * and returns false whenever TRADING_DAY_LIST is set to null.
	 */
	public static boolean initTradeDayByHttp(SharedPreferences sp){
		boolean flag_needRequest = true;
		boolean flag = true;
		String token = null;
		String tradeDay = null;
		if(flag_needRequest){
			token = getTempToken();
			tradeDay = TradeApi.sendRequest(tradeDay_url+"?uid=demo_user&token="+token).toString();
			if(tradeDay != null && !tradeDay.equals("")){
				TradingDayFormatter tdf = new TradingDayFormatter();
				Vector<String> temp = tdf.formatData(tradeDay);
				if(temp != null && temp.size() == 1){
					if(MQS.TRADING_DAY_LIST == null){
						MQS.TRADING_DAY_LIST = new Vector<String>();
					}
					MQS.TRADING_DAY_LIST.clear();
					MQS.TRADING_DAY_LIST.addAll(temp);
				}else{
					MQS.TRADING_DAY_LIST = null;
					flag = false;
				}
			}else{
				MQS.TRADING_DAY_LIST = null;
				flag = false;
			}
		}else{
			token_ForFree = token;
			if(MQS.TRADING_DAY_LIST == null){
				MQS.TRADING_DAY_LIST = new Vector<String>();
			}
			MQS.TRADING_DAY_LIST.clear();
			MQS.TRADING_DAY_LIST.add(tradeDay);
		}
		return flag;
	}
	
	
	/**
	 * Runs on a new thread. It stores the id in MQS.regId, registers the per-setting alert codes
	 * through initRegister, and then registers alert "101". When a trade login is active and the
	 * id is not blank, it also sends the id to the trade API as DEVICE_TOKEN.
	 */
	public static void registerAlert4Server(Context context, String registrationId){
		final Context context2 = context;
		final String regid = registrationId;
		
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				if(!MQS.regId.equals(regid)){
				}
				MQS.regId = regid;
				boolean isNeedRegister = true;
				if(isNeedRegister){
					initRegister(context2);
				}
				LogUtil.e("MQS.regId ", "& MQS.regId =" +MQS.regId);
				String alert_id = "101";
				ServerUtilities.register(context2, MQS.regId, alert_id);
				
				if (MQS.isLoginOn && MQS.isContainTrade) {
					if (!Util.isBlank(MQS.regId)) {
						TradeApi.sendAPIUserSettings(loginDataMap.get("sessionId"),
								"DEVICE_TOKEN",MQS.regId,null,null);
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Each notification setting that is null or "0" adds its alert code, so up to four codes are
	 * collected, and the switch passes that many codes to ServerUtilities.register. With every
	 * setting at another value the list is empty and nothing is registered. An empty MQS.regId
	 * also stops the method after the list is built.
	 */
	public static void initRegister(Context context){

		final Context ctx = context;
		ArrayList<String> data = new ArrayList<String>();
		if(SettingHandler.notificat_tb_ipo == null || SettingHandler.notificat_tb_ipo.equals("0"))
				data.add("002");
				
		if(SettingHandler.notificat_tb_new == null || SettingHandler.notificat_tb_new.equals("0"))
			data.add("001");
			
		if(SettingHandler.notificat_ex_day == null || SettingHandler.notificat_ex_day.equals("0"))
			data.add("103");
			
		if(SettingHandler.notificat_pay_day == null || SettingHandler.notificat_pay_day.equals("0"))
			data.add("104");
		
		if(MQS.regId == null || MQS.regId.equals(""))
			return;
		if(data.size() > 0){
			int data_len = data.size();
			switch (data_len) {
			case 1:
				ServerUtilities.register(ctx, MQS.regId, data.get(0));

				break;
			case 2:
				ServerUtilities.register(ctx, MQS.regId, data.get(0), data.get(1));
				break;
			case 3:
				ServerUtilities.register(ctx, MQS.regId, data.get(0), data.get(1), data.get(2));
				break;
			case 4:
				ServerUtilities.register(ctx, MQS.regId, data.get(0), data.get(1), data.get(2), data.get(3));
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * checkDevice and checkManifest run first; if either throws UnsupportedOperationException or
	 * IllegalStateException, the method returns without calling register.
	 */
	public static void register2GCM(Context ctx){
		// GCM register to GCM Server
		String searchStr = "http://gateway2.quote.example/MessageManager";
		String semderId = "YOUR_GCM_SENDER_ID";
		if(searchStr != null && semderId != null) {
			try {

				GCMRegistrar.checkDevice(ctx);
				GCMRegistrar.checkManifest(ctx);
				
			} catch (java.lang.UnsupportedOperationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			}
			GCMRegistrar.register(ctx, semderId);
		}
	
	}
	
	/**
	 * Returns the third line of the reply, or null when fewer than three lines come back.
	 */
	public static String sendSortRequestForBmp(String url, String post){
		String codes = null;
		List<String> list = HTTPConnectController.sendGetData(url, post, null, true);
		if(list != null && list.size() >= 3){
			codes = list.get(2);
		}
		return codes;
	}
	
	/**
	 * Builds an http URL on HTTPConnectController.IP, and appends groupID only when it is
	 * non-null. Values are concatenated without encoding, so they must not contain "&" or "=".
	 * Example: from 0 and size 20 add "&from=0&size=20".
	 */
	public static String sendSortRequestForBmp(String urlString, String reqID, String category, String sortFieldID,
			String sort, int from, int size, String orders, String filters, String groupID){
		String codes = null;
		String urll = "http://" + HTTPConnectController.IP + urlString;
		String post = "reqID=" + reqID + "&category=" + category + "&sortFieldID=" + sortFieldID + "&sort=" + sort
				+ "&from=" + from + "&size=" + size + "&orders=&filters=" + filters;
		if(groupID != null){
			post += "&groupID=" + groupID;
		}
		List<String> list = HTTPConnectController.sendGetData(urll, post, null, true);
		if(list != null && list.size() >= 3){
			codes = list.get(2);
		}
		return codes;
	}
	
	/**
	 * The first two reply lines go into times, and the rest go into a Vector, after a fixed
	 * "1,1,1" header line, for ProcessorController. Example: lines t0, t1, r1, r2 give times {t0,
	 * t1} and struct {"1,1,1", r1, r2}. With no reply, times stays {null, null}.
	 */
	public static String[] sendQuoteRequestBmp(String urlString, String code){
		String url = "http://" + HTTPConnectController.IP + urlString;
		String post = "code=" + code + "&allMarketTime=y";
		LogUtil.d("getUrl", url + "?" + post);
		List<String> list = HTTPConnectController.sendGetData(url, post, null, true);
		String[] times = new String[2];
		if(list != null && list.size() > 0){
			Vector struct = new Vector();
			struct.add("1,1,1");
			for(int i = 0; i < list.size(); i++){
				if(i == 0){
					times[0] = list.get(0);
				}else if(i == 1){
					times[1] = list.get(1);
				}else{
					struct.add(list.get(i));
				}
			}
			if(struct != null){
				if(BmpProcess == null){
					BmpProcess = new ProcessorController();
					BmpProcess.initMap();
				}
				BmpProcess.processData(struct);
			}
			return times;
		}
		return times;
	}
	
	/**
	 * Logs the URL, then returns the first line containing "{", or "" when there is none.
	 */
	public static String GetFromHttpServerForFree(String urlString){
		LogUtil.d("getUrl", urlString);
		HTTPConnectController HTTPConnectControllertest = new HTTPConnectController();
		List<String> list = HTTPConnectControllertest.sendGetData_Get(urlString, null, false);
		if(list != null && list.size() > 0)
		{
			for (String str : list) {
				if(str.indexOf("{")>= 0)
				{
					return str;
				}
			}
		}
		return "";
	}
	
	/**
	 * Line index 2 holds the comma-separated field ids, and each line from index 3 on holds one
	 * row of values. Values map to fields by position, fields past the end of a short row map to
	 * null, and each row becomes a QuoteStruct keyed by its field "1". Example: fields "1,2,3" and
	 * row "700,abc" give {1=700, 2=abc, 3=null}. An empty reply returns an empty queue.
	 */
	public static QuoteQueue getDataStrcutsByHttp(String urlString, String code){
		String url = "http://" + HTTPConnectController.IP + urlString;
		String post = "code=" + code;
		List<String> arrayList = HTTPConnectController.sendGetData(url, post, null, true);
		QuoteQueue qq = new QuoteQueue();
		if(arrayList != null && arrayList.size() > 0){
			String[] fields = arrayList.get(2).split(",");
			for(int m = 3; m < arrayList.size(); m++){
				String[] values = arrayList.get(m).split(",");
				Map<String, Object> fieldValueMap = new HashMap<String, Object>();
				int i;
				for(i = 0; i < values.length; i++){
					fieldValueMap.put(fields[i], values[i]);
				}
				if(values.length < fields.length){
					for(i = values.length; i < fields.length; i++){
						fieldValueMap.put(fields[i], null);
					}
				}
				if(fieldValueMap != null && fieldValueMap.containsKey("1")){
					QuoteStruct qs = new QuoteStruct(fieldValueMap.get("1").toString());
					qs.setFieldValueMap(fieldValueMap);
					qq.addStruct(qs);
				}
			}
			return qq;
		}
		return qq;
	}
	
	public static String getNameData(String code){
		String urlString = MQS.overall_resources.getString(R.string.ashare_quote_name);
		String url = "http://" + HTTPConnectController.IP + urlString;
		String post = "code=" + code;
		String codeName = "";
		List<String> arrayList = HTTPConnectController.sendGetData(url, post, null, true);
		if(arrayList != null && arrayList.size() > 0){
			if(arrayList.size() < 4){
				return codeName;
			}
			String[] fields = arrayList.get(2).split(",");
			String[] values = arrayList.get(3).split(",");
			Map<String, String> fieldValueMap = new HashMap<String, String>();
			int i;
			for(i = 0; i < values.length; i++){
				fieldValueMap.put(fields[i], values[i]);
			}
			if(values.length < fields.length){
				for(i = values.length; i < fields.length; i++){
					fieldValueMap.put(fields[i], null);
				}
			}
			// field 2: TC name, 3: SC name, 4: English name
			if(fieldValueMap.containsKey("2") && MQS.checkLan("tc")){
				if(fieldValueMap.get("2") != null && !"".equals(fieldValueMap.get("2"))){
					codeName = fieldValueMap.get("2");
				}else{
					codeName = fieldValueMap.get("4");
				}
			}
			if(fieldValueMap.containsKey("3") && MQS.checkLan("sc")){
				if(fieldValueMap.get("3") != null && !"".equals(fieldValueMap.get("3"))){
					codeName = fieldValueMap.get("3");
				}else{
					codeName = fieldValueMap.get("4");
				}
			}
			if(fieldValueMap.containsKey("4") && MQS.checkLan("en")){
				if(fieldValueMap.get("4") != null && !"".equals(fieldValueMap.get("4"))){
					codeName = fieldValueMap.get("4");
				}else{
					codeName = fieldValueMap.get("2");
				}
			}
			// A fallback field can itself be null, so the result is normalised to "".
			if(codeName == null){
				codeName = "";
			}
			return codeName;
		}
		return null;
	}
	
	public static int RECONNECT_TCP_OK = 0;
	public static int RECONNECT_TCP_EXCEPTION = 1;
	public static int RECONNECT_TCP_ERROR = 2;
	
	public static int initSSIP(){
		int result = RECONNECT_TCP_OK;
		StringBuffer sb = new StringBuffer();
		sb.append(ConnectionTool.ssip_url+"?").append("uid=").append(accountId).append("&token="+login_token);
		String ssipport = HttpIgnoreSSL.getDataGet(sb.toString()).toString();
		if(ssipport.equals("posterror")){ 
			result = RECONNECT_TCP_EXCEPTION;
		}
		else if(ssipport.length() < 100 && ssipport.indexOf(":") >= 0){
			ssip = ssipport.substring(0, ssipport.indexOf(":"));
			ssport = ssipport.substring(ssipport.indexOf(":") + 1);
			result = RECONNECT_TCP_OK;
		}else{
			result = RECONNECT_TCP_ERROR;
		}
        return result;
	}

	/**
	 * 检查网路连接是否断线
	 */
	public static boolean checkTcpConnection() {
		// True only when the TCP controller and its sender are both non-null.
		if(TCPCommunicate.tcpConnectController != null && TCPCommunicate.tcpConnectController.getTCPSender() != null){
			return true;
		}
		else{
			return false;
		}
	}

    /**
     * Returns true only when the active network reports CONNECTED; a missing ConnectivityManager,
     * no active network, or any exception returns false.
     */
    public static boolean checkNetworkStatus(){
            try {
                    ConnectivityManager cm = (ConnectivityManager) MQS.overall_context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (cm != null) {
                            NetworkInfo info = cm.getActiveNetworkInfo();
                            if (info != null && info.isConnected()) {
                                    NetworkInfo.State state = info.getState();
                                    if (state == NetworkInfo.State.CONNECTED) {
                                            return true;
                                    } else {
                                            return false;
                                    }
                            } else {
                                    return false;
                            }
                    } else {
                            return false;
                    }

            } catch (Exception e) {
                    e.printStackTrace();
                    return false;
            }
    }
    
    // read cookies print out
    private static void printCookies(List<HttpCookie> cookies) {
    	// Logs the name, max age and path of each cookie, but not its value.
    	for (HttpCookie cookie : cookies) {
			LogUtil.d("Cookies", "   Name = " + cookie.getName());

			LogUtil.d("Cookies", "   Lifetime (seconds) = " + cookie.getMaxAge());
			LogUtil.d("Cookies", "   Path = " + cookie.getPath());
		}
	}

    // read JSESSIONID
	private static void saveJSESSIONID(List<HttpCookie> cookies) {
		// The name is matched ignoring case, and the path must contain "talrotiaProduct"; if
		// several cookies match, the last value read is kept.
		for (HttpCookie cookie : cookies) {
			if (!TextUtils.isEmpty(cookie.getName()) &&
					!TextUtils.isEmpty(cookie.getPath()) &&
					cookie.getName().equalsIgnoreCase(JSESSIONID) &&
					cookie.getPath().contains("talrotiaProduct")) {
				CookieJSESSION2 = cookie.getValue();
				LogUtil.d("TEXT_HTTP", "CookieJSESSION2 updated");
			}
		}
	}

	/**
	 * Sets CookieJSESSION2 on each matching cookie in the list. Unlike saveJSESSIONID, it calls
	 * getName and getPath without an empty check, so every cookie in the store must have a
	 * non-null name and path.
	 */
	private static void setCookies(List<HttpCookie> cookies) {
		for (HttpCookie cookie : cookies) {
			if (cookie.getName().equalsIgnoreCase(JSESSIONID) &&
					cookie.getPath().contains("talrotiaProduct")) {
				// add cookie
				cookie.setValue(CookieJSESSION2);
			}
		}
	}

	public final static String JSESSIONID = "JSESSIONID"; 
	
	public final static String COOKIES_HEADER = "Set-Cookie"; 

}

/*
 * Holds the app-wide state and helpers for a quote and trade client as public static fields, so
 * every screen reads and writes the same values. init(context) is the full start-up path: it
 * resets fields, reads properties files, fetches a token over HTTP before building the news
 * request strings from it, wires the TCP and processor controllers, then loads search history,
 * watch list, display settings and chart type from SharedPreferences. initDL and initRT are
 * lighter start-up paths that share initCommonRTandDL and skip the controllers and token. Changes
 * to history, watch list, settings and chart type are written back to preferences on short-lived
 * background threads. The class also builds the side menu, steps prices through spread tables, and
 * offers blocking HTTP helpers that return text rather than throwing.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorravio.android.quote.DLQuoteFormatter;
import com.dorravio.android.xml.BSMenuListVO;
import com.dorravio.android.xml.MapSiteMenuList;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.RecentSearchStocks;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.brokerstruct.BrokerSrchStruct;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.MD5formatter;
import com.talrotia.utilities.MenuStruct;
import com.telvezo.Activity.TradeMain;
import com.telvezo.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectionTool {

	/**
	 * Replaced as a whole by setExchangeList; nothing here copies or checks the list.
	 */
	private static List<HashMap<String, String>> exchangeList;

	/*-------- Brokers Map --------*/
	public static Map<String, BrokerSrchStruct> brokerNamesMap;
	/**
	 * Created fresh on each init call, so earlier broker data is dropped.
	 */
	public static BrokerMap bm;
	/*-------- Stock Type --------*/
	public static Map<String, Integer> stktypeMAP;
	/*-------- AH Map --------*/
	public static Map<String, String> AHMAP;
	/*-------- Index Name Map --------*/
	public static Map<String, String[]> indexNameMap;
	/*-------- mobile current status --------*/
	public static String globalLan;	//0 TC , 1 SC, 2 EN
	public static String arrowColor;//0 Chinese convention (red up/green down), 1 international convention (green up/red down)
	public static String plusMinusLayout;//0 Default, 1 Switch
	/**
	 * init sets isSSMode and isLoginOn to true; initCommonRTandDL clears isSSMode, initDL clears
	 * isLoginOn, and initRT and initDLContainTrade set isLoginOn again.
	 */
	public static boolean isSSMode, isSSModeCurrent, isLoginOn;
	/*------- Login Info ----------*/
	public static String server_category;
	/**
	 * iqaccountId goes into the initSSIP query; userProductId is set to an empty string by initDL
	 * and compared with "1" in jumpToQuote, so it must be non-null before that call.
	 */
	public static String iqaccountId,userProductId;
	// basic tool for socket & decoder
	public static TCPConnectController tcpConnectController;
	/**
	 * Linked both ways with tcpConnectController by initController; destory and destory2 set both
	 * to null, and initConnection then returns false.
	 */
	public static ProcessorController processorController;

	/*---- Login Details ----*/
	public static HttpURLConnection connection;

	/*---- DownLoad ----*/
	public static String urlString, postString, uid, token;
	/**
	 * Built in init from news_url.properties: the "urlString" key becomes the URL and every other
	 * key becomes a name=value pair; FilterNewsPostString later rewrites the related-stock type in
	 * newspostString.
	 */
	public static String newsurlString, newspostString;
	public static String newscontenturlString, newscontentpostString;
	
	/*---- Search Stock Name History ----*/
	public static ArrayList<String> searchCodeHistory;
	public static Map<String, String> searchNameHistory;
	/**
	 * searching_code defaults to "1" and is replaced by the newest history entry; copyCode saves
	 * it into searching_lastcode and rollbackCode restores it.
	 */
	public static String searching_code, searching_lastcode, searching_name;
	public static RecentSearchStocks recentStocks;
	/**
	 * Gives getSpreadPrice results exactly three decimals, so 1.5 is returned as "1.500".
	 */
	private static DecimalFormat df = new DecimalFormat("0.000");
	/*---- Trade ----*/
	private static Timer tradeSessionTimer;
    /**
     * Both are set by initTimerforSessionExpired and cancelled and cleared by destory.
     */
    private static TimerTask tradeSessionTask;
	public static float density;
	public static boolean isValidCode;
	public static boolean needRequest=true;

	/*-------- Spread Map --------*/
	public static Map<String, List<Double>> SPREAD_KEY_MAP;
	/**
	 * SPREAD_MAP maps each type to band upper bound to tick size; SPREAD_KEY_MAP holds the same
	 * bounds per type as a list that getSpreadKey scans in order, so each list needs ascending
	 * order for a price to land in its own band.
	 */
	public static Map<String, Map<Double, Double>> SPREAD_MAP;
	public static Locale language;
	public static Map<String, String[]> formatterMap;
	public static SharedPreferences pref;
	/**
	 * Cap enforced by addHistory, which drops the oldest entry once 20 are held.
	 */
	private static int MAX_SEARCHHISTORY = 20;
	/**
	 * Cap checked by addWatchList only; editWatchList accepts any number of codes.
	 */
	private static int MAX_WATCHLIST = 20;
	public static String imei,ssip,ssport;
	public static String dl_timestamp;

	/**
	 * Newest first; saved to preferences as a "|"-joined string under "watchListHistory".
	 */
	public static ArrayList<String> watchListCode;

	public static String login_token;

	public static String updateType;

	/**
	 * trade_url starts as primary_trade_url and is rewritten by resetTradeAndLoginUrl; initURL
	 * builds URLs from whatever trade_url holds when it runs.
	 */
	public static String primary_trade_url = "https://trade.example:10412/trade-api";
	public static String trade_url = primary_trade_url;
	/**
	 * resetIpListObtain appends this after the original list, so it is always tried last.
	 */
	public static String backupIP = "203.0.113.10:10412";
	public static String checkVersion_url = "";
	public static String login_url1 = "";
	public static String login_url2 = "";
	public static String company_trade = "";
	public static String cams_url = "";
	public static String company_quote_only = "";
	public static String cams_url2 = "";
	public static String token_url = "";
	public static String ssip_url = "";
	public static String quote_url = "";
	public static String quote_sessionid = "";
	/*---- Rotation ----*/
	public static String chartType[];
	
	/*---- Disconnect ----*/
	public static boolean isReconneting=false;
	public static boolean isContainTrade=false;
	public static long disconnect_start;
	public static int disconnect_max;
	public static boolean isdisconnectByHand=false;
	public static boolean isPaused_login=false;
	public static int i_login=3, i_logout=2,showWhich_login=1;
	public static boolean isPaused_logout=false;
	public static int showWhich_logout=1;
	public static String code_qizhi_two = null;
	public static String code_hqi_two =  null;
	public static boolean contain502 = false, contain503 = false;

	/**
	 * Defaults until set by callers; changeImageViewMatrix only resizes when ScreenWidth exceeds
	 * 480.
	 */
	public static int  ScreenWidth=480,ScreenHeight=800;
	public static boolean isLandscape=false;
	/**
	 * init uses this value as both user id and password in the token request; initCommonRTandDL
	 * clears it to an empty string.
	 */
	public static String accountId="ET-005";
	public static boolean jumpForRTQuote = false;
	/**
	 * Tab index that jumpToQuote switches to; each init path resets it to 1.
	 */
	public static int QUOTE_INDEX=1;
	/**
	 * userCount and userDataType keep these defaults until initRTUserCount's background request
	 * returns the matching keys.
	 */
	private static String userCount="0";
	private static String userDataType="D";
	/**
	 * ipListOriginal is the base list; ipListObtain is the working copy rebuilt by
	 * resetIpListObtain.
	 */
	public static ArrayList<String> ipListOriginal = new  ArrayList<String>();
	public static ArrayList<String> ipListObtain = new ArrayList<String>();
	public static String currentIP = "";
	/* DL*/
	public static HttpClient httpClient;
	/**
	 * Created blank by initCommonRTandDL and replaced on every get call.
	 */
	public static HttpGet httpGet;
	public static HashMap<String, ArrayList<BSMenuListVO>> bs_menumap;
	public static ArrayList<MenuStruct> menuList;
	public static FieldInfoList fi=null;
	/**
	 * Kept so resetTradeAndLoginUrl can rebuild both login URLs on a new host; they stay empty
	 * until initURL has run.
	 */
	private static String login_url1_path="", login_url2_path="";
	public static int ipListOriginalSize=0;
	public static HashMap<String, String> loginDataMap=null;
	/**
	 * Returns the stored list itself, so callers change shared state if they edit it.
	 */
	public static List<HashMap<String, String>> getExchangeList() {
		return exchangeList;
	}

	/**
	 * Logs the whole list at error level each time it is set.
	 */
	public static void setExchangeList(List<HashMap<String, String>> exchangeList) {
		ConnectionTool.exchangeList = exchangeList;
		Log.e("!!----- ",""+ exchangeList);
	}

	/**
	 * checkVersion_url and both login URLs are formed as trade_url + "/" + path, while the other
	 * values are used as read; calling this after resetTradeAndLoginUrl puts all three on the new
	 * host.
	 */
	public static void initURL()
	{
		Map<String,String> readTokenUrl = LoadConfig.readValues("login.properties");
		checkVersion_url = trade_url +"/"+readTokenUrl.get("checkVersion");
		login_url1_path = readTokenUrl.get("versionAdapt");
		login_url2_path = readTokenUrl.get("userLoginIQ");

		login_url1 = trade_url +"/"+login_url1_path;
		login_url2 = trade_url +"/"+login_url2_path;
		company_trade = readTokenUrl.get("company_trade");
		cams_url = readTokenUrl.get("cams_url");
		company_quote_only = readTokenUrl.get("company_quote_only");
		cams_url2 = readTokenUrl.get("cams_url2");
		token_url = readTokenUrl.get("iqtoken_url");
		ssip_url = readTokenUrl.get("ssip_url");
		quote_url = readTokenUrl.get("quote_url");
	}
	public static void resetTradeAndLoginUrl(String newdomain)
	{
		String[] trade_url_string=trade_url.split("/");
		String newTrade_url = trade_url_string[0];
		newTrade_url+="//"+newdomain+"/";
		for (int i=3;i<trade_url_string.length;i++){// parts after scheme, empty part and host
			if (i==trade_url_string.length-1){
				newTrade_url+=trade_url_string[i];//last part
			}else {
				newTrade_url+=trade_url_string[i]+"/";//more parts follow
			}
		}
		ConnectionTool.trade_url=newTrade_url;
		// Only the two login URLs follow the new host here; checkVersion_url keeps the old one
		// until initURL runs again.
		login_url1 = trade_url +"/"+login_url1_path;
		login_url2 = trade_url +"/"+login_url2_path;
	}
	/**
	 * Rebuilds the working list from scratch each time, so entries removed from ipListObtain come
	 * back, with backupIP added at the end.
	 */
	public static void resetIpListObtain()
	{
		ipListObtain.clear();
		ipListObtain.addAll(ipListOriginal);
		ipListObtain.add(backupIP);
	}
	/**
	 * Full start-up path, run before the other methods here. It makes network calls on the calling
	 * thread through getToken, and needs the properties files that LoadConfig reads.
	 */
	public static void init(final Context context) {
		urlString = "";
		postString = "";
		uid = "";
		token = "";
		
		newsurlString = "";
		newspostString = "";
		newscontenturlString = "";
		newscontentpostString = "";
		
		searching_code = "1";
		searching_lastcode = "";
		searching_name = "";
		searchCodeHistory = new ArrayList<String>();
		searchNameHistory = new HashMap<String, String>();
		recentStocks = new RecentSearchStocks();

		globalLan = "0";
		arrowColor = "0";
		plusMinusLayout = "0";
		updateType = "1";
		chartType=new String[]{"4","0","0","2"};
		indexNameMap = new HashMap<String, String[]>();
		isValidCode=false;
		isReconneting=false;
		isContainTrade=false;
		disconnect_start=System.currentTimeMillis();
		isdisconnectByHand=false;
		watchListCode = new ArrayList<String>();
		SPREAD_KEY_MAP = new HashMap<String, List<Double>>();
		SPREAD_MAP = new HashMap<String, Map<Double, Double>>();
		
		// pref must be set before initHistory, initwatchList, initSetting and initChartType,
		// because each of them skips loading when pref is null.
		pref = context.getSharedPreferences("PrefAll", 0);
		bm = new BrokerMap();
		Map<String, String> props = LoadConfig.readValues("formatter.properties");
		formatterMap = LoadConfig.construct(props);
		stktypeMAP = new HashMap<String, Integer>();
		// keys are compared as integers
		AHMAP = new TreeMap<String, String>(new Comparator(){
			public int compare(Object o1, Object o2) {
				int i=0;
				if(o1!=null&&o2!=null){
					int x = Integer.parseInt(String.valueOf(o1));
					int y = Integer.parseInt(String.valueOf(o2));
					i=x-y;
				}
				return i;
			}
		});

		Map<String,String> readTokenUrl = LoadConfig.readTokenUrl("token_url.properties");
		if (readTokenUrl.containsKey("urlString"))
			urlString = readTokenUrl.get("urlString");
		// The token request must finish before the news strings are built below, because both
		// embed token and uid.
		uid=accountId;
		postString = "uid=" + accountId + "&pwd=" + accountId;
		getToken();
		
		Map<String,String> readNewsUrl = LoadConfig.readNewsUrl("news_url.properties");
		Map<String,String> readNewsContentUrl = LoadConfig.readNewsUrl("news_content_url.properties");
		// "urlString" is the one reserved key: its value is appended to the URL and every other
		// key becomes "&key=value".
		Iterator<String> itn = readNewsUrl.keySet().iterator();
		while (itn.hasNext()) {
			String key = itn.next();
			Log.e("1",key+" "+readNewsUrl.get(key));
			if (!key.equals("urlString"))
				newspostString += "&" + key + "=" + readNewsUrl.get(key);
			else
				newsurlString += readNewsUrl.get(key);
		}
		newspostString += "&token=" + token + "&uid=" + uid;
		// Drops the leading "&" added by the first pair. At least "&token=...&uid=..." has been
		// appended, so the string is never empty here. Example: "&a=1&token=t&uid=u" becomes
		// "a=1&token=t&uid=u".
		newspostString = newspostString.substring(1);
		itn = readNewsContentUrl.keySet().iterator();
		while (itn.hasNext()) {
			String key = itn.next();
			if (!key.equals("urlString"))
				newscontentpostString += "&" + key + "=" + readNewsContentUrl.get(key);
			else
				newscontenturlString += readNewsContentUrl.get(key);
		}
		newscontentpostString += "&token=" + token + "&uid=" + uid;
		newscontentpostString = newscontentpostString.substring(1);
		
		// Controllers are wired before anything can open a connection; the loaders after this read
		// from pref.
		initController();
		initHistory();
		initIndexNameMap();
		initwatchList();
		initSetting(context);
		initChartType();
		isSSMode=true;
		isSSModeCurrent=false;
		isLoginOn=true;
		QUOTE_INDEX=1; 
		isLandscape=false; 
		// initSetting has already applied the locale; this second pass also rewrites the
		// related-stock suffix in newspostString to match the stored language.
		changeLanOnlyForSetting(context, Integer.parseInt(globalLan));
	}
    /**
     * Must run before get, loginDL or initRTUserCount, since those use httpClient. Both connect
     * and socket timeouts are set to 10000 ms.
     */
    public static void initDL(Context context){
    	initCommonRTandDL(context);
    	initBSMenuList();
    	httpClient=new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 10000);
    	httpClient.getParams().setParameter("http.socket.timeout", 10000);
    	dl_timestamp = "";
    	userProductId = "";
    	contain502=false;
    	contain503=false;
    	QUOTE_INDEX=1;
    	initMenu_dl();
    	isLoginOn=false;
	}
	
	/**
	 * Changes only flags and the quote tab index; it relies on state set up by an earlier init
	 * path.
	 */
	public static void initDLContainTrade(Context context){
    	QUOTE_INDEX=1;
    	isLoginOn=true;
    	isLandscape=false;
 	}
	/**
	 * Same shared reset as initDL, but with no HTTP client or menu set-up, and it leaves login on.
	 */
	public static void initRT(Context context){
    	initCommonRTandDL(context);
    	QUOTE_INDEX=1;
    	isLoginOn=true;
 	}
	/**
	 * Shared reset for the lighter modes. It mirrors init's field defaults but creates no
	 * controllers, fetches no token, builds no news strings, and clears accountId. initSetting
	 * runs last, so stored settings override the defaults set above.
	 */
	private static void initCommonRTandDL(Context context){
		searching_code = "1";
		searching_lastcode = "";
		searching_name = "";
		searchCodeHistory = new ArrayList<String>();
		searchNameHistory = new HashMap<String, String>();
		recentStocks = new RecentSearchStocks();
		
		globalLan = "0";
		arrowColor = "0";
		plusMinusLayout = "0";
		updateType = "1";
		chartType=new String[]{"4","0","0","2"};
		indexNameMap = new HashMap<String, String[]>();
		isValidCode=false;
		watchListCode = new ArrayList<String>();
		
		accountId="";
		httpGet=new HttpGet();
	   
		pref = context.getSharedPreferences("PrefAll", 0);
		initHistory();
		initIndexNameMap();
		initwatchList();
		initChartType();
		initSetting(context);  
		isSSMode=false;
		isSSModeCurrent=false;
	    isContainTrade=false;
	    isLandscape=false;
	}
	public static void initBSMenuList(){
		// Replaces the whole map with a freshly parsed one each call.
		bs_menumap = new MapSiteMenuList().parseMenuList();
	}
	/**
	 * Uses "schi" only when the language is simplified Chinese; traditional Chinese and English
	 * both send "chi". The digest is the MD5 of imei. A "timestamp" in the reply is stored for
	 * initRTUserCount's request.
	 */
	private static void loginDL(Context context){
		String lan = "chi";
		if(checkLan("sc")){
			lan = "schi";
		}
		DLQuoteFormatter dlq = new DLQuoteFormatter();
		HashMap<String, String> rsMap = dlq.formatDLQuoteLogin(get(cams_url+"?Company="+company_trade+"&Userid="+imei+"&Digest="+MD5formatter.getMD5Str(imei)+"&Lang="+lan+"&StockCode=1&feed=true").toString());
		if(rsMap.containsKey("timestamp")){
			dl_timestamp = rsMap.get("timestamp");
		}
	}
	/**
	 * Resets the four display settings to defaults, then applies any stored Setting and its
	 * locale, without touching history, controllers or URLs.
	 */
	public static void initLanBeforeCheckVersion(final Context context) {
         globalLan = "0";
		 arrowColor = "0";
		 plusMinusLayout = "0";
		 updateType = "1";
		 pref = context.getSharedPreferences("PrefAll", 0);
		 initSetting(context);
	}
	/**
	 * disconnect_time must be present and numeric in comm.properties; otherwise Integer.parseInt
	 * throws.
	 */
	public static void initCommFile() {
		Map<String,String> readNewsUrl = LoadConfig.readNewsUrl("comm.properties");
	    disconnect_max=Integer.parseInt(readNewsUrl.get("disconnect_time"));
	    server_category=readNewsUrl.get("server_category");
	}
	
	/**
	 * Each controller is given to the other before initMap runs, so the processor is fully wired
	 * before its maps are built.
	 */
	private static void initController() {
		processorController = new ProcessorController();
		tcpConnectController = TCPConnectController.getInstance();
		tcpConnectController.setProcessController(processorController);
		processorController.setTCPConnectController(tcpConnectController);
		processorController.initMap();
	}
	/**
	 * Expects a reply of the form "host:port", such as "host:9000", giving ssip "host" and ssport
	 * "9000". Replies of 100 characters or more, or without ":", return false and leave ssip and
	 * ssport as they were; getData's "posterror" has no ":" and so fails. A reply over several
	 * lines is joined with "|", and those extra lines end up in ssport.
	 */
	public static boolean initSSIP(){
		boolean isOK=false;
		String ssipport = getData(ssip_url+"?uid="+iqaccountId+"&token="+login_token).toString();
		if(ssipport.length()<100&&ssipport.indexOf(":")>=0){
			ssip = ssipport.substring(0,ssipport.indexOf(":"));
			ssport = ssipport.substring(ssipport.indexOf(":")+1);
			isOK=true;
		}
		return isOK;
	}
	/**
	 * Returns false instead of connecting while either controller is null, for example after
	 * destory or destory2.
	 */
	public static boolean initConnection() {
		if (tcpConnectController != null && processorController != null)
			return tcpConnectController.initNorConnection();
		else
			return false;
	}
	/**
	 * Requires processorController to be set, so it is only valid between initController and
	 * destory or destory2.
	 */
	public static void stopHeartbeatTimer() {
		processorController.getHeartBeatProcessor().stopCounting();
	}

	/**
	 * The token is the second line of a reply that has exactly two lines; any other reply, or
	 * none, sets token to an empty string. It blocks the calling thread.
	 */
	private static void getToken() {
		HTTPConnectController socket = new HTTPConnectController();
		List<String> rs = socket.sendGetData(urlString, postString, null, true);
		String value = "";
		if (rs!=null&&rs.size() == 2)
			value = rs.get(1);
		token = value;
	}

    /**
     * Returns only the first line of the reply, or an empty string when there is none.
     */
    public static String onlyTestForNewsGetFromHttpServer(String urlString,String postString) {
    	Log.e("123",urlString+"?"+postString);
		HTTPConnectController socket = new HTTPConnectController();
		List<String>rs = socket.sendGetData(urlString, postString, null, true);
		if(rs!=null&&rs.size()>0){
			String value = rs.get(0);
			return value;
		}
		return "";
    }
    /**
     * Uses the GET variant and returns the first line containing "{", so a JSON body is picked out
     * from any preceding lines; it returns an empty string when no line has one.
     */
    public static String onlyTestForNewsGetFromHttpServer(String urlString) {
		HTTPConnectController socket = new HTTPConnectController();
		List<String> rs = socket.sendGetData_Get(urlString, null, false);
		String result = "";
		if(rs!=null&&rs.size()>0){
		    for(String value : rs){
		    	if(value.indexOf("{")>=0){
		    		result=value;
		    		break;
		    	}
		    }
		}
		return result;
    }
    /**
     * Trims every line and joins them with no separator, so "a " and " b" become "ab".
     */
    public static String GetFromHttpMultiLines(String urlString,String postString) {
		HTTPConnectController socket = new HTTPConnectController();
		List<String> rs = socket.sendGetData(urlString, postString, null, true);
		String ret = "";
		if(rs!=null&&rs.size()>0){
			for(String value : rs){
			    ret += value.trim();
			}
		}
		return ret;
	}
	/**
	 * The stored format is codes joined by "|", newest first; duplicates are skipped. The split
	 * only happens when "|" is past index 0, so "|a" is kept as one entry. Afterwards
	 * searching_code points at the newest code.
	 */
	public static void initHistory() {
		String sh;
		if (pref != null) {
			sh = pref.getString("searchHistory", null);
			if (sh != null) {
				if (sh.indexOf("|") > 0) {
					String[] s_array = sh.split("\\|");
					for (int i = 0; i < s_array.length; i++){
						if (!searchCodeHistory.contains(s_array[i]))
							searchCodeHistory.add(s_array[i]);
					}
				} else {
					if (sh.length() > 0 && !searchCodeHistory.contains(sh))
						searchCodeHistory.add(sh);
				}
			}
		}
		if (searchCodeHistory.size() > 0)
			searching_code = searchCodeHistory.get(0);
	}
	
	/**
	 * An existing code is moved to the front. A new code evicts the oldest once 20 are held.
	 * Example: with 20 codes, adding a new one removes the last, inserts at 0, and the size stays
	 * 20. The list is then saved as a "|"-joined string on a background thread.
	 */
	public static void addHistory(String code) {
		if(searchCodeHistory.contains(code)){
			searchCodeHistory.remove(code);	
		}else{
			if (searchCodeHistory.size() >= MAX_SEARCHHISTORY){
				String s = searchCodeHistory.remove(searchCodeHistory.size() - 1);
			}
		}
		searchCodeHistory.add(0 , code);
		new Thread(){
			@Override
			public void run() {
				super.run();
				String prefString="";
				StringBuffer sb = new StringBuffer();
				for(String code : searchCodeHistory){
					sb.append(code + "|");
				}
				// Drops the trailing "|"; an empty list is saved as an empty string.
				if (sb.length() >= 1)
					prefString = sb.substring(0, sb.length() - 1);
				pref.edit().putString("searchHistory", prefString).commit();
			}
		}.start();
	}
	/**
	 * Same "|" format and duplicate rule as initHistory, read from "watchListHistory".
	 */
	private static void initwatchList() {
		String sh;
		if (pref != null) {
			sh = pref.getString("watchListHistory", null);
			if (sh != null) {
				if (sh.indexOf("|") > 0) {
					String[] s_array = sh.split("\\|");
					for (int i = 0; i < s_array.length; i++)
						if (!watchListCode.contains(s_array[i]))
						    watchListCode.add(s_array[i]);
				} else {
					if (sh.length() > 0 && !watchListCode.contains(sh))
						watchListCode.add(sh);
				}
			}
		}
	}
	/**
	 * Acts only while fewer than 20 codes are held. At 20, the call does nothing, even for a code
	 * already in the list, so that code is not moved to the front.
	 */
	public static void addWatchList(String code) {
		int WLove_size=watchListCode.size();
		if(WLove_size < MAX_WATCHLIST){
			if(watchListCode.contains(code)){
				watchListCode.remove(code);
			}
			watchListCode.add(0 , code);
			writeWatchListToFile();
		}
	}
	
	/**
	 * Replaces the list contents in place, so holders of watchListCode see the change, then saves
	 * it.
	 */
	public static void editWatchList(List<String> portfolioCodes){
		watchListCode.clear();
		watchListCode.addAll(portfolioCodes);
		writeWatchListToFile();
	}

	/**
	 * Skipped when pref is null; otherwise saves the current list as "|"-joined codes on a new
	 * thread, reading the list as it stands when the thread runs.
	 */
	private static void writeWatchListToFile(){
	   if(pref!=null)
		new Thread(){
			@Override
			public void run() {
				super.run();
				String prefString="";
				StringBuffer sb = new StringBuffer();
				for(String code : watchListCode){
					sb.append(code + "|");
				}
				if (sb.length() >= 1)
					prefString = sb.substring(0, sb.length() - 1);
				pref.edit().putString("watchListHistory", prefString).commit();
			}
		}.start();

	}
	
	/**
	 * The stored value must have exactly four "|"-separated parts, in the order language, arrow
	 * colour, update type, layout, which is the order changeSetting writes. Otherwise the defaults
	 * remain. A non-numeric language part makes parseInt throw.
	 */
	private static void initSetting(final Context context) {
		String sh;
		if (pref != null) {
			sh = pref.getString("Setting", null);
			if (sh != null && sh.indexOf("|") > 0) {
				String[] s_array = sh.split("\\|");
				if (s_array.length == 4) {
					globalLan = s_array[0];
					arrowColor = s_array[1];
					updateType = s_array[2];
					plusMinusLayout = s_array[3];
				}
			}
		}
		changeLan(context, Integer.parseInt(globalLan));
	}

	/**
	 * Updates memory at once and saves on a background thread; it does not change the locale, so
	 * changeLan is needed for that.
	 */
	public static void changeSetting(int lan, int color, int type, int pmLayout) {
		globalLan = String.valueOf(lan);
		arrowColor = String.valueOf(color);
		updateType = String.valueOf(type);
		plusMinusLayout = String.valueOf(pmLayout);
		if(pref!=null)
		new Thread() {
			@Override
			public void run() {
				super.run();
				pref.edit().putString("Setting", globalLan + "|" + arrowColor + "|" + updateType + "|" + plusMinusLayout).commit();
			}
		}.start();
	}


	/**
	 * A stored value replaces the default array only when it has exactly four parts.
	 */
	public static void initChartType(){
		String sh;
		if (pref != null) {
			sh = pref.getString("ChartType", null);
			if (sh != null && sh.indexOf("|") > 0) {
				String[] s_array = sh.split("\\|");
				if (s_array.length == 4) 
					chartType=s_array;
			}
		}
	}
	/**
	 * Keeps the caller's array itself and saves its first four entries, so the array needs at
	 * least four elements.
	 */
	public static void changeChartType(String[] chartTypes){
		chartType=chartTypes;
		if(pref!=null)
			new Thread() {
				@Override
				public void run() {
					super.run();
					pref.edit().putString("ChartType", chartType[0] + "|" + chartType[1] + "|" + chartType[2] + "|" + chartType[3]).commit();
				}
			}.start();
	}
	
	/**
	 * Rounds to three decimals to remove floating-point drift: 0.1 + 0.2 = 0.30000000000000004
	 * becomes round(300.00000000000006) / 1000.0 = 0.3.
	 */
	private static double getDoubleValue(double d){
		return Math.round(d*1000)/1000.0;
	}
	
	/**
	 * Moves price up or down by spread ticks, looking up the band again before each step, so a
	 * move can cross into a band with a different tick. Returns null when no band fits the start
	 * price; spread 0 returns the price as formatted. Example: keys [0.25, 0.5], ticks {0.25:
	 * 0.001, 0.5: 0.005}, price 0.249, spread 2: step one uses 0.001, giving 0.25; step two finds
	 * 0.25 not below 0.25, takes band 0.5, and gives "0.255".
	 */
	public static String getSpreadPrice(String type, Double price, int spread) {
		String value = null;
		List<Double> key_list = SPREAD_KEY_MAP.get(type);
		Double spread_key = getSpreadKey(key_list, price, spread);
		if (spread_key == null)
			return value;
		
		Double spread_price = SPREAD_MAP.get(type).get(spread_key);
		Double tempPrice = price;
		if (spread > 0) {
			for (int i = 0; i < spread; i++) {
				spread_key = getSpreadKey(key_list, tempPrice, spread);
				spread_price = SPREAD_MAP.get(type).get(spread_key);
				tempPrice = getDoubleValue(tempPrice + spread_price);
			}
		} else {
			for (int i = 0; i > spread; i--) {
				spread_key = getSpreadKey(key_list, tempPrice, spread);
				spread_price = SPREAD_MAP.get(type).get(spread_key);
				// Going down, a step whose band has no tick leaves the price unchanged instead of
				// stopping the loop.
				if(spread_price!=null)
				   tempPrice = getDoubleValue(tempPrice - spread_price);
			}
		}
		return df.format(tempPrice);
	}
	
	/**
	 * Returns the first key above price when moving up and the first key at or above it when
	 * moving down. A price right on a bound therefore uses the upper band's tick going up and the
	 * lower band's going down. Example: 0.25 with keys [0.25, 0.5] gives 0.5 for spread 1 and 0.25
	 * for spread -1.
	 */
	public static Double getSpreadKey(List<Double> keyList, Double price, int spread){
		if (keyList != null) {
			for (int i = 0; i < keyList.size(); i++) {
				if (spread < 0) {
					if (price <= keyList.get(i)) {
						return keyList.get(i);
					}
				} else {
					if (price < keyList.get(i)) {
						return keyList.get(i);
					}
				}
			}
		} else
			return null;
		return null;
	}
	
	/**
	 * 0 and 1 choose a Chinese locale with news suffix "_C", 2 chooses English with "_E", and any
	 * other value falls back to traditional Chinese.
	 */
	public static void changeLanOnlyForSetting(final Context context, int lan) {
		globalLan = "" + lan;
		Log.e("changeLan", globalLan);
		Configuration config = context.getResources().getConfiguration();
		switch (lan) {
		case 0:
			config.locale = Locale.TRADITIONAL_CHINESE;
			FilterNewsPostString("_C");
			break;
		case 1:
			config.locale = Locale.SIMPLIFIED_CHINESE;
			FilterNewsPostString("_C");
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			FilterNewsPostString("_E");
			break;
		default:
			config.locale = Locale.TRADITIONAL_CHINESE;
			FilterNewsPostString("_C");
			break;
		}
		context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
	}
	/**
	 * Replaces each "&"-separated part containing "type=RELATEDSTOCK" with that text plus the
	 * suffix. Example: "a=1&type=RELATEDSTOCK_C" with "_E" becomes "a=1&type=RELATEDSTOCK_E&". The
	 * trailing "&" does not build up, because split drops trailing empty parts on the next call.
	 */
	public static void FilterNewsPostString(String type){
		String newNewsPostString = "";
		String[] array = newspostString.split("&");
		for(int i = 0 ; i < array.length ; i++){
			if(array[i].contains("type=RELATEDSTOCK")){
				array[i] = "type=RELATEDSTOCK"+type;
			}
		}
		for(int i = 0 ; i < array.length ; i++){
			newNewsPostString += array[i] + "&";
		}
		newspostString = newNewsPostString;
	}
	
	/**
	 * Same language mapping as changeLanOnlyForSetting, but it leaves the news strings alone.
	 */
	public static void changeLan(final Context context, int lan) {
		globalLan = "" + lan;
		Log.e("changeLan", globalLan);
		Configuration config = context.getResources().getConfiguration();
		if (lan == 0)
			config.locale = Locale.TRADITIONAL_CHINESE;
		else if (lan == 1)
			config.locale = Locale.SIMPLIFIED_CHINESE;
		else if (lan == 2)
			config.locale = Locale.ENGLISH;
		else
			config.locale = Locale.TRADITIONAL_CHINESE;
		context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
	}

	/**
	 * Accepts only "tc", "sc" and "en", matching globalLan "0", "1" and "2"; any other code, or a
	 * null globalLan, returns false.
	 */
	public static boolean checkLan(String lan) {
		boolean ret = false;
		if (globalLan == null)
			return ret;
		
		if(lan.equals("tc")){
			ret = globalLan.equals("0");
		}
		else if(lan.equals("sc")){
			ret = globalLan.equals("1");
		}
		else if(lan.equals("en")){
			ret = globalLan.equals("2");
		}
		return ret;
	}
	
	/**
	 * Unlike the other overload, this one also sets the JVM default Locale, and it writes into the
	 * Configuration passed in rather than the current resources one.
	 */
	public static void changeLan(Context context, Configuration config) {
		if (globalLan == null)
			return;
		if (globalLan.equals("0"))
			Locale.setDefault(new Locale("zh", "TW"));
		else if (globalLan.equals("1"))
			Locale.setDefault(new Locale("zh", "CN"));
		else if (globalLan.equals("2"))
			Locale.setDefault(new Locale("en", "EN"));
		else
			Locale.setDefault(new Locale("zh", "TW"));

		config.locale = Locale.getDefault();
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Each value holds the name as traditional Chinese, simplified Chinese and English, in that
	 * order, so the index matches globalLan 0, 1 and 2.
	 */
	private static void initIndexNameMap() {
		indexNameMap.put("HSI",new String[]{"恒生指數","恒生指数","HSI"});
		indexNameMap.put("CCI",new String[]{"恒生香港中資企業指數","恒生香港中资企业指数","CCI"});
		indexNameMap.put("CEI",new String[]{"恒生中國企業指數","恒生中国企业指数","CEI"});
		indexNameMap.put("GEM",new String[]{"創業板指數","创业板指数","S & P/HKEx GEM Index"});
		indexNameMap.put("FSI",new String[]{"恒生金融分類指數","恒生金融分类指数","HS Finance"});
		indexNameMap.put("USI",new String[]{"恒生公用事業分類指數","恒生公用事业分类指数","HS Utilities"});
		indexNameMap.put("PSI",new String[]{"恒生地產分類指數","恒生地产分类指数","HS Properties"});
		indexNameMap.put("CSI",new String[]{"恒生工商業分類指數","恒生工商业分类指数","HS Commerce & Industry"});
		indexNameMap.put("ENE",new String[]{"恒生能源業指數","恒生能源业指数","Hang Seng Energy Industry Index"});
		indexNameMap.put("MAT",new String[]{"恒生原材料業指數","恒生原材料业指数","Hang Seng Materials Industry Index"});
		indexNameMap.put("ING",new String[]{"恒生工業製品業指數","恒生工业制品业指数","Hang Seng Industrial Goods Industry Index"});
		indexNameMap.put("COG",new String[]{"恒生消費品製造業指數","恒生消费品制造业指数","Hang Seng Consumer Goods Industry Index"});
		indexNameMap.put("SVS",new String[]{"恒生服務業指數","恒生服务业指数","Hang Seng Services Industry Index"});
		indexNameMap.put("TEL",new String[]{"恒生電訊業指數","恒生电讯业指数","Hang Seng Telecommunications Industry Index"});
		indexNameMap.put("UTI",new String[]{"恒生公用事業指數","恒生公用事业指数","Hang Seng Utilities Industry Index"});
		indexNameMap.put("FIN",new String[]{"恒生金融業指數","恒生金融业指数","Hang Seng Financials Industry Index"});
		indexNameMap.put("PNC",new String[]{"恒生地產建築業指數","恒生地产建筑业指数","Hang Seng Properties & Construction Industry Index"});
		indexNameMap.put("INT",new String[]{"恒生資訊科技業指數","恒生信息科技业指数","Hang Seng Information Technology Industry Index"});
		indexNameMap.put("CON",new String[]{"恒生綜合企業指數","恒生综合企业指数","Hang Seng Conglomerates Industry Index"});
		indexNameMap.put("HFI",new String[]{"恒生H股金融行業指數","恒生H股金融行业指数","HS China H-Financials Index"});
		indexNameMap.put("HSC",new String[]{"恒生綜合指數","恒生综合指数","Hang Seng Composite Index"});
		indexNameMap.put("HKC",new String[]{"恒生香港綜合指數","恒生香港综合指数","Hang Seng Hong Kong Composite Index"});
		indexNameMap.put("HSL",new String[]{"恒生香港大型股指數","恒生香港大型股指数","Hang Seng Hong Kong LargeCap Index"});
		indexNameMap.put("HSM",new String[]{"恒生香港中型股指數","恒生香港中型股指数","Hang Seng Hong Kong MidCap Index"});
		indexNameMap.put("HSS",new String[]{"恒生香港小型股指數","恒生香港小型股指数","Hang Seng Hong Kong SmallCap Index"});
		indexNameMap.put("MLC",new String[]{"恒生中國內地綜合指數","恒生中国内地综合指数","Hang Seng Mainland Composite Index"});
		indexNameMap.put("AOI",new String[]{"大市成交","大市成交","AOI"});
		indexNameMap.put("GEI",new String[]{"創業板總成交金額","创业板总成交金额","GEM Board Total Turnover"});
		indexNameMap.put("CS300",new String[]{"滬深300","沪深300","CSI 300"});
		indexNameMap.put("SHCI",new String[]{"上證綜合指數","上证综合指数","Shanghai Composite"});
		indexNameMap.put("SHEA",new String[]{"上海A股指數","上海A股指数","Shanghai A Share"});
		indexNameMap.put("SHEB",new String[]{"上海B股指數","上海B股指数","Shanghai B Share"});
		indexNameMap.put("NKI",new String[]{"東京日經225指數","东京日经225指数","Tokyo Nikkei 225"});
		indexNameMap.put("KSI",new String[]{"首爾KOSPI指數","首尔KOSPI指数","Seoul KOSPI"});
		indexNameMap.put("TWI",new String[]{"台北加權平均指數","台北加权平均指数","Taipei Weighted Average"});
		indexNameMap.put("SETI",new String[]{"曼谷證交所指數","曼谷证交所指数","Bangkok SET"});
		indexNameMap.put("KLSE",new String[]{"吉隆坡綜合指數","吉隆坡综合指数","Kuala Lumpur Composite"});
		indexNameMap.put("STI",new String[]{"新加坡海峽時報指數","新加坡海峡时报指数","Singapore Strait Times"});
		indexNameMap.put("DJI",new String[]{"紐約道瓊斯指數","纽约道琼斯指数","Dow Jones Industrial Ave"});
		indexNameMap.put("SPI",new String[]{"標準普爾500指數","标准普尔500指数","Standard & Poor 500"});
		indexNameMap.put("NDI",new String[]{"納斯達克指數","纳斯达克指数","Nasdaq Composite"});
		indexNameMap.put("FTSE",new String[]{"倫敦富時100指數","伦敦富时100指数","London FT100"});
		indexNameMap.put("GDAX",new String[]{"法蘭克福DAX指數","法兰克福DAX指数","Frankfurt DAX"});
		indexNameMap.put("FCAC",new String[]{"巴黎CAC40指數","巴黎CAC40指数","Paris CAC 40"});
	}
	
	/**
	 * globalLan "0" gives the traditional character and "1" the simplified one; any other value
	 * gets "B". globalLan must be non-null.
	 */
	public static String getY(){
		
		return globalLan.equals("0")?"億":globalLan.equals("1")?"亿":"B";
	}
	
	/**
	 * Same language rule as getY, for the million unit.
	 */
	public static String getY1(){
		
		return globalLan.equals("0")?"百萬":globalLan.equals("1")?"百万":"M";
	}
	
	/**
	 * Same language rule as getY; both Chinese forms use the same character.
	 */
	public static String getY2(){
		
		return globalLan.equals("0")?"千":globalLan.equals("1")?"千":"K";
	}

	public static void copyCode() {
		searching_lastcode = searching_code;
	}

	public static void rollbackCode() {
		searching_code = searching_lastcode;
	}
	
	/**
	 * Closes the socket, drops the controllers and the history and watch list, and stops the
	 * session timer. addHistory and addWatchList need those lists, so an init path must run again
	 * before they are used.
	 */
	public static void destory() {
		//close old connection
		if (tcpConnectController != null)
			tcpConnectController.clearOldConnection();
		tcpConnectController = null;
		processorController = null;
		searchCodeHistory = null;
		searchNameHistory = null;
		watchListCode = null;
		if (tradeSessionTask != null) {
            tradeSessionTask.cancel();
            tradeSessionTask = null;
        }
        if (tradeSessionTimer != null) {
            tradeSessionTimer.cancel();
            tradeSessionTimer = null;
        }
	}
	/**
	 * Only closes the old connection and keeps both controllers for reuse.
	 */
	public static void destory1() {
		//close old connection
		if (tcpConnectController != null)
			tcpConnectController.clearOldConnection();
	}
	/**
	 * Drops the controllers but keeps the history, watch list and session timer.
	 */
	public static void destory2() {
		//close old connection
		if (tcpConnectController != null)
			tcpConnectController.clearOldConnection();
		tcpConnectController = null;
		processorController = null;
	}

	/**
	 * Reports whether a TCP sender exists, not whether the device is online; checkNet checks the
	 * device network.
	 */
	public static boolean checkNetwork() {
		if (tcpConnectController != null && tcpConnectController.getTCPSender() != null)
			return true;
		else
			return false;
	}

	/**
	 * Sends a plain GET and joins the reply lines with "|", so "a" and "b" give "a|b". Any
	 * exception gives "posterror". Only a read timeout of 10000 ms is set.
	 */
	public static StringBuffer getData(String urlString) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection con = null;
		DataOutputStream output = null;
		BufferedReader bufReader = null;
		try {
			URL u = new URL(urlString);
			con = (HttpURLConnection) u.openConnection();
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			con.connect();
			bufReader = new BufferedReader(new InputStreamReader(con.getInputStream()), 512);
			String output1;
			int lineSize = 0;
			while ((output1 = bufReader.readLine()) != null) {
				if (lineSize == 0)
					sb.append(output1);
				else
				    sb.append("|"+output1);
				lineSize++;
			}
		} catch (Exception ex) {
			Log.e("ConnectionTool getData:", ex.toString());
			sb = new StringBuffer("posterror");
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ioe) {
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException ioe) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return sb;
	}
	
	/**
	 * writeBytes sends only the low byte of each char, so callers must pass postString already
	 * URL-encoded in ASCII. Reply lines are trimmed and joined with no separator. Only IOException
	 * becomes "posterror"; other exceptions reach the caller.
	 */
	public static StringBuffer post(String urlString, String postString) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection con = null;
		DataOutputStream output = null;
		BufferedReader bufReader = null;
		try {
			URL u = new URL(urlString);
			con = (HttpURLConnection) u.openConnection();
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			con.connect();
			output = new DataOutputStream(con.getOutputStream());
			output.writeBytes(postString);
			output.flush();
			bufReader = new BufferedReader(new InputStreamReader(con.getInputStream()), 512);
			String output1;
			int lineSize = 0;
			while ((output1 = bufReader.readLine()) != null) {
				sb.append(output1.trim());
				lineSize++;
			}
		} catch (IOException ex) {
			Log.e("ConnectionTool post:", ex.toString());
			sb = new StringBuffer("posterror");
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ioe) {
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException ioe) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		return sb;
	}
	/**
	 * Needs httpClient from initDL. A non-200 status or any exception returns an empty buffer, so
	 * callers cannot tell a failure from an empty body.
	 */
	public static StringBuffer get(String url){
		StringBuffer sb = new StringBuffer();
		httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				sb.append(EntityUtils.toString(httpResponse.getEntity()));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}
	/**
	 * Clears the existing list rather than making a new one, so code holding menuList sees the
	 * rebuilt entries.
	 */
	private static void resetMenuList(){
		if(menuList==null){
			menuList=new ArrayList<MenuStruct>();
		}else{
			menuList.clear();
		}
	}
	/**
	 * Category "1" inserts the trade entry at position 2 and sets isContainTrade, which nothing in
	 * these menu builders clears. The position of each entry matters to isNeedReturn.
	 */
	public static void initMenu(String category) {
		resetMenuList();
		menuList.add(new MenuStruct(R.drawable.icon_watchlist_black, R.string.menu_portfolio,Portfolio.class,false,true));
        menuList.add(new MenuStruct(R.drawable.icon_quote_black, R.string.menu_quote,QuoteMain_Flip.class,true,true));
        if(category.equals("1")){
        	menuList.add(new MenuStruct(R.drawable.icon_trade_black, R.string.menu_trade,TradeMain.class,false,true));
	      	isContainTrade=true;
	      }
        menuList.add(new MenuStruct(R.drawable.icon_news_black, R.string.menu_news,NewsCommMain.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_market_black, R.string.menu_market,MarketMain.class,false,true));
        menuList.add(new MenuStruct(R.drawable.icon_dividend_black, R.string.dividend,Dividend.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_ipo_black, R.string.ipo,Ipo.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_website_black, R.string.menu_website,Website.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_branch_black, R.string.menu_compsite,CompanySite.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_setting_black, R.string.setting, Setting.class,false,false));
	}
	/**
	 * Builds five entries, and isNeedReturn returns false for any menu of five or fewer.
	 */
	public static void initMenu_dl(){
		resetMenuList();
		menuList.add(new MenuStruct(R.drawable.icon01, R.string.menu_main,Home.class,false));
		menuList.add(new MenuStruct(R.drawable.icon02, R.string.menu_tradelogin,Login.class,false));
		menuList.add(new MenuStruct(R.drawable.icon03, R.string.menu_tv,Channel.class,false));
		menuList.add(new MenuStruct(R.drawable.icon04, R.string.menu_compnet,CompanySite.class,false));
		menuList.add(new MenuStruct(R.drawable.icon05, R.string.menu_newestmes,Promotion.class,false));
	}
	/**
	 * Same layout as initMenu, but with the dl quote screen and mostly the shorter MenuStruct
	 * constructor.
	 */
	public static void initMenu_dlContainTrade(String category) {
		resetMenuList();
        menuList.add(new MenuStruct(R.drawable.icon_watchlist_black, R.string.menu_portfolio,com.dorravio.android.dl.Portfolio.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_quote_black, R.string.menu_quote,com.dorravio.android.dl.QuoteMain_Flip.class,true));
        if(category.equals("1")){
        	menuList.add(new MenuStruct(R.drawable.icon_trade_black, R.string.menu_trade,TradeMain.class,false,false));
	      	isContainTrade=true;
	      }
        menuList.add(new MenuStruct(R.drawable.icon_news_black, R.string.menu_news,NewsCommMain.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_market_black, R.string.menu_market,com.dorravio.android.dl.MarketMain.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_dividend_black, R.string.dividend,Dividend.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_ipo_black, R.string.ipo,Ipo.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_website_black, R.string.menu_website,Website.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_branch_black, R.string.menu_compsite,CompanySite.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_setting_black, R.string.setting, com.dorravio.android.dl.Setting.class,false));
	}
	/**
	 * Same as initMenu_dlContainTrade, except that the quote entry opens the rt screen.
	 */
	public static void initMenu_rt(String category) {
		resetMenuList();
        menuList.add(new MenuStruct(R.drawable.icon_watchlist_black, R.string.menu_portfolio,com.dorravio.android.dl.Portfolio.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_quote_black, R.string.menu_quote,com.dorravio.android.rt.QuoteMain_Flip.class,true));
        if(category.equals("1")){
        	menuList.add(new MenuStruct(R.drawable.icon_trade_black, R.string.menu_trade,TradeMain.class,false,false));
	      	isContainTrade=true;
	      }
        menuList.add(new MenuStruct(R.drawable.icon_news_black, R.string.menu_news,NewsCommMain.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_market_black, R.string.menu_market,com.dorravio.android.dl.MarketMain.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_dividend_black, R.string.dividend,Dividend.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_ipo_black, R.string.ipo,Ipo.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_website_black, R.string.menu_website,Website.class,false,false));
        menuList.add(new MenuStruct(R.drawable.icon_branch_black, R.string.menu_compsite,CompanySite.class,false));
        menuList.add(new MenuStruct(R.drawable.icon_setting_black, R.string.setting, com.dorravio.android.dl.Setting.class,false));
	}
	/**
	 * True only when the menu has more than five entries and cls first appears past index 3.
	 * Example: initMenu with category "1" puts MarketMain at index 4, giving true; without trade
	 * it sits at 3, giving false.
	 */
	public static boolean isNeedReturn(Class cls){
		if(menuList.size()>5){
		  for(int i=0;i<menuList.size();i++){
			  if(menuList.get(i).getCls().equals(cls)){
				  if(i>3){
					  return true;
				  }else{
					  return false;
				  }
			  }
		  }
		}
		return false;
	}
	
	/**
	 * Uses a daemon Timer, so it does not keep the process alive. The first renewal runs 840000 ms
	 * (14 minutes) after scheduling and then repeats at that rate. destory cancels only the timer
	 * stored in these fields.
	 */
	public static void initTimerforSessionExpired(final Resources _res, final String _sessionId) {
        tradeSessionTimer = new Timer(true);
        tradeSessionTask = new TimerTask() {
    			public void run() {
    				Util.renewSession(_res, _sessionId);
    			}
    		};

        // renew the trade session every 14 minutes
        tradeSessionTimer.scheduleAtFixedRate(tradeSessionTask,
                                              840000L,
                                              840000L);
    }
	/**
	 * True only when an active network exists and reports both isConnected and state CONNECTED;
	 * any exception returns false.
	 */
	public static boolean checkNet(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					if (info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * activity must be a ScrollableTabActivity and userProductId non-null. For product "1" the
	 * flag is set before the tab switch, then the rt quote screen's label is reset and, if its
	 * current child is a Quote, a new request is sent.
	 */
	public static void jumpToQuote(Activity activity) {
		if(userProductId.equals("1")){
			jumpForRTQuote=true;
		}
		((ScrollableTabActivity)activity).setCurrentTab(QUOTE_INDEX);
		//RT TILED CODE NAME
        if(userProductId.equals("1")){
       	 Activity ac2=((ScrollableTabActivity)activity).getCurrentActivity();
       	 if(ac2 instanceof  com.dorravio.android.rt.QuoteMain_Flip){
       		 ((com.dorravio.android.rt.QuoteMain_Flip)ac2).codename.setText(activity.getResources().getString(R.string.quote_codename));
       		 Activity ac3=((com.dorravio.android.rt.QuoteMain_Flip)ac2).getCurrentActivity();
       		 if(ac3 instanceof com.dorravio.android.rt.Quote){
       			 ((com.dorravio.android.rt.Quote)ac3).sendRequest();
       		 }
       	 }
        }
	}
	
	/**
	 * Only resizes when ScreenWidth is over 480; it splits the width left after padding evenly and
	 * keeps the bitmap's aspect ratio. Example: width 720, padding 20 + 20, two views and a
	 * 200x100 bitmap give 340 wide and 170 high.
	 */
	public static void changeImageViewMatrix(Context ctx, int drawableId,
			float paddingLeft, float paddingRight, ImageView... ivs) {
		if (ScreenWidth > 480) {
			Bitmap bitmap = (BitmapFactory.decodeResource(ctx.getResources(), drawableId));
			float factor = bitmap.getWidth() / (float) bitmap.getHeight();
			int length = ivs.length;
			int imageWidth = Math.round((ScreenWidth - paddingLeft - paddingRight) / length);
			int imageHeight = Math.round(imageWidth / factor);
			for (ImageView iv : ivs) {
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.width = imageWidth;
				lp.height = imageHeight;
				iv.setLayoutParams(lp);
			}
		}
	}

 	/**
 	 * A null or empty list does nothing; otherwise each entry is saved as in the single-item
 	 * overload.
 	 */
 	public static void saveSearchStock(List<RecentSearchStruct> listRss) {
 		if (listRss != null && !listRss.isEmpty()) {
 			for (RecentSearchStruct rss : listRss) {
 				saveSearchStock(rss);
 			}
 		}
 	}
 	
 	/**
 	 * Creates recentStocks on first use, so it works even before any init path; null entries are
 	 * ignored.
 	 */
 	public static void saveSearchStock(RecentSearchStruct rss) {
 		if (rss != null) {
 			if (recentStocks == null)
 				recentStocks = new RecentSearchStocks();
 			recentStocks.add2Map(rss.getCode(), rss.getName_tc(), rss.getName_sc(), rss.getName_eng(),rss.getBoardLot(),rss.getCurrency(),rss.getSpreadType(),rss.getQuoteType());
 		}
 	}
 	
 	/**
 	 * Also creates the store on demand, so it never dereferences null; whether a missing code
 	 * returns null is up to RecentSearchStocks.
 	 */
 	public static RecentSearchStruct getRecentStock(String code) {
 		if (recentStocks == null)
 			recentStocks = new RecentSearchStocks();
 		return recentStocks.getRecentStock(code);
 	}
 	
 	public static String getUserCount() {
		return userCount;
	}

	public static void setUserCount(String userCount) {
		ConnectionTool.userCount =userCount;
	}

	public static String getUserDataType() {
		return userDataType;
	}

	public static void setUserDataType(String userDataType) {
		ConnectionTool.userDataType = userDataType;
	}
	
	/**
	 * Runs on a background thread and uses dl_timestamp, so the login timestamp should be set
	 * first. userDataType becomes the first letter of "snapshot" in upper case, so "delay" gives
	 * "D", and a null or empty value gives "D".
	 */
	public static void initRTUserCount() {
		final DLQuoteFormatter dlq = new DLQuoteFormatter();
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> rsMap = dlq.formatDLQuote(get(quote_url+"?LOGIN_TIMESTAMP="+dl_timestamp+"&code=0&lang=chi&feed=true").toString());
				if(rsMap!=null){
					if(rsMap.containsKey("quotecount")){
						userCount = rsMap.get("quotecount");
					}
					if(rsMap.containsKey("snapshot")){
						userDataType = rsMap.get("snapshot")==null?"D":rsMap.get("snapshot").length()>0?rsMap.get("snapshot").substring(0,1).toUpperCase():"D";
					}
				}
			};
		}.start();
	}
}

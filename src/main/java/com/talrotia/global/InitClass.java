/*
 * Sets up the app's static global state and rebuilds the side menu for a user level. The
 * constructor shows a DataLoadScreen and then runs initForNoLogin. That method sets the HTTP
 * endpoint and client, loads property files into MQS, resets settings through initCommonIQ, starts
 * the login data load, requests broker names and finally marks MQS.isInitFinish. initMenu picks
 * one of four builders, and each first empties MQS.menuList through resetMenuList. Every value
 * lives in static fields of MQS, ConnectionTool and SettingHandler, so later calls overwrite
 * earlier state.
 */
package com.talrotia.global;

import android.content.Context;

import com.dorravio.android.R;
import com.talrotia.android.home.LoginFragment;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class InitClass {
	/**
	 * The load screen is activated before any initialization work starts.
	 */
	public InitClass(Context context) {
		DataLoadScreen sc = new DataLoadScreen();
		sc.active();		
		initForNoLogin(context);
	}
	
	/**
	 * Can also be called on its own, without the load screen; it leaves isLoginOn false and
	 * isInitFinish true once every step has returned.
	 */
	public static void initForNoLogin(Context context){

		// The HTTP address comes from the chart_hs_ip string resource and is assigned before
		// HTTPConnectController.initHttpIP is called.
		ConnectionTool.httpIP = context.getResources().getString(R.string.chart_hs_ip);
		HTTPConnectController.initHttpIP();	

		Map<String,String>formatterProp = LoadConfig.readValues("formatter.properties");		
		MQS.formatterMap = LoadConfig.construct(formatterProp);
		MQS.specialFieldMap = LoadConfig.construct(LoadConfig.readValues("specialfield.properties"));
		Map<String,String>commonProp = LoadConfig.readValues("common.properties");
		// widget_refresh_rate is replaced only when common.properties has the key; otherwise MQS
		// keeps whatever value it already held.
		if(commonProp.containsKey("widget_refresh_rate"))
			MQS.widget_refresh_rate = commonProp.get("widget_refresh_rate");

		ConnectionTool.httpClient = new DefaultHttpClient();
		// Both the connect and the read timeout are 10000 milliseconds, so a stalled server fails
		// a request after about 10 seconds.
		ConnectionTool.httpClient.getParams().setParameter("http.connection.timeout", 10000);
		ConnectionTool.httpClient.getParams().setParameter("http.socket.timeout", 10000);
		ConnectionTool.dl_timestamp = "";		  
		// Settings, preference storage and history lists are set up before loginDL is called.
		initCommonIQ(context);
		ConnectionTool.loginDL(context);
		MQS.initMenuNamesMap();

		//login Bmp broker sender
		if(ConnectionTool.BmpBrokerSender == null){
			ConnectionTool.BmpBrokerSender = new BrokerNameSender();
			if(ConnectionTool.BmpProcess == null){
				ConnectionTool.BmpProcess = new ProcessorController();			
				ConnectionTool.BmpProcess.initMap();
			}
			ConnectionTool.BmpProcess.setBrokerNameSender(ConnectionTool.BmpBrokerSender);
		}
		// Runs on every call, even when the sender already existed.
		ConnectionTool.BmpBrokerSender.requestBrokerNamesBmp();
		
		MQS.isLoginOn = false;
		MQS.isInitFinish = true;		
	}
	
	/**
	 * Resets search, watch-list and display settings to defaults, then reloads saved values
	 * through the MQS.init* calls and SettingHandler.initMoreParams.
	 */
	public static void initCommonIQ(Context context) {
		// An existing searchCode survives re-initialization; only a null one becomes "1".
		if(MQS.searchCode==null)
			MQS.searchCode="1";
		// Each history and watch list is replaced with a new empty list on every call, so earlier
		// in-memory entries are dropped before the init calls below refill them.
		MQS.searchCodeHistory = new ArrayList<String>();
		SettingHandler.arrowColor="0";
		SettingHandler.updateType="1";
		SettingHandler.chartMode="1";
		SettingHandler.notificat_tb_dividend="0";
		SettingHandler.notificat_tb_ipo="0";
		SettingHandler.notificat_tb_new="0";
		SettingHandler.notificat_ex_day="0";
		SettingHandler.notificat_pay_day="0";
		SettingHandler.portfolioType="0";
		MQS.watchListCode = new ArrayList<String>();
		MQS.aShareSearchCodeHistory = new ArrayList<String>();
		MQS.aShareWatchListCode = new ArrayList<String>();
		MQS.indexNameMap = new HashMap<String, String[]>();
		ConnectionTool.accountId="";
		ConnectionTool.httpGet = new HttpGet();
		// pref is assigned before the MQS.init* calls that follow it.
		MQS.pref = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE); 
		// This call is passed MQS.overall_context rather than the context argument.
		MQS.init_BMP_Futures(MQS.overall_context);
		MQS.initHistory();
		MQS.initwatchList();
		MQS.initAShareHistory();
		MQS.initAShareWatchList();
		SettingHandler.initMoreParams(context);
		MQS.initIndexNameMap();
		MQS.isLandscape = false;
	}
	
	/**
	 * Any user_flag outside 0 to 3 matches no case, so menuList, isShowNews_Rumor and
	 * isContainTrade keep their previous values.
	 */
	public static void initMenu(int user_flag){
		// Set the menu flag according to different user level
		switch (user_flag) {
		case 0:	// 0: default user
			initdDefaultUserMenu();			
			break;
		case 1:	// 1: delay user
			initDelayUserMenu();
			break;
		case 2:	// 2: real-time user
			initReatimeUserMenu();
			break;
		case 3:	// 3: streaming user
			initStreamingUserMenu();
			break;
		}
	}
	
	/**
	 * The only builder with the home entry (id 0); it always adds trade entry 11 with the
	 * menu_trade label while setting isContainTrade to false, and adds 13 entries in total.
	 */
	private static void initdDefaultUserMenu() {
		resetMenuList();
		ConnectionTool.isShowNews_Rumor = false;
		MQS.isContainTrade = false;
		
		MQS.menuList.add(new MenuStruct(0, R.drawable.icon_home_black, R.string.menu_home, null, false,false));
		MQS.menuList.add(new MenuStruct(1, R.drawable.icon_watchlist_black, R.string.menu_portfolio, null, false,false));
		MQS.menuList.add(new MenuStruct(22, R.drawable.icon_quote_black, R.string.menu_quote, null, true,false));
		MQS.menuList.add(new MenuStruct(11, R.drawable.icon_trade_black, R.string.menu_trade, null, true,false));
		MQS.menuList.add(new MenuStruct(5, R.drawable.icon_news_black, R.string.menu_news, null, false,false));
		MQS.menuList.add(new MenuStruct(6, R.drawable.icon_market_black, R.string.menu_market, null, false,false));
		MQS.menuList.add(new MenuStruct(8, R.drawable.icon_dividend_black, R.string.dividend, null, false,false));
		MQS.menuList.add(new MenuStruct(12, R.drawable.icon_ipo_black, R.string.ipo, null, false,false));
		MQS.menuList.add(new MenuStruct(13, R.drawable.icon_industry_black, R.string.industry_industry, null, false,false));
		MQS.menuList.add(new MenuStruct(14, R.drawable.icon_forex_black, R.string.menu_forex, null, false,false));
		MQS.menuList.add(new MenuStruct(17, R.drawable.icon_channeltv_black, R.string.title_tv, null, false,false));
		MQS.menuList.add(new MenuStruct(18, R.drawable.icon_promotion_black, R.string.menu_newestmes, null, false,false));
		MQS.menuList.add(new MenuStruct(15, R.drawable.icon_more_black, R.string.more_options, null, false,false));
	}
	
	/**
	 * Builds the same list as the real-time builder: 11 entries, or 12 when the trade entry is
	 * added after quote.
	 */
	private static void initDelayUserMenu() {
		resetMenuList();
		ConnectionTool.isShowNews_Rumor = false;
		
		MQS.menuList.add(new MenuStruct(1, R.drawable.icon_watchlist_black, R.string.menu_portfolio, null, false,true));
		MQS.menuList.add(new MenuStruct(22, R.drawable.icon_quote_black, R.string.menu_quote, null, true,true));
		//Trade
		hideOrShowTradeModule();
		MQS.menuList.add(new MenuStruct(5, R.drawable.icon_news_black, R.string.menu_news, null, false,false));
		MQS.menuList.add(new MenuStruct(6, R.drawable.icon_market_black, R.string.menu_market, null, false,true));
		MQS.menuList.add(new MenuStruct(8, R.drawable.icon_dividend_black, R.string.dividend, null, false,false));
		MQS.menuList.add(new MenuStruct(12, R.drawable.icon_ipo_black, R.string.ipo, null, false,false));
		MQS.menuList.add(new MenuStruct(13, R.drawable.icon_industry_black, R.string.industry, null, false,false));
		MQS.menuList.add(new MenuStruct(14, R.drawable.icon_forex_black, R.string.menu_forex, null, false,true));
		MQS.menuList.add(new MenuStruct(17, R.drawable.icon_channeltv_black, R.string.title_tv, null, false,false));
		MQS.menuList.add(new MenuStruct(18, R.drawable.icon_promotion_black, R.string.menu_newestmes, null, false,false));
		MQS.menuList.add(new MenuStruct(15, R.drawable.icon_more_black, R.string.more_options, null, false,false));
	}
	
	/**
	 * Identical in content to the delay-user list, so a change to one is not reflected in the
	 * other.
	 */
	private static void initReatimeUserMenu() {
		resetMenuList();
		ConnectionTool.isShowNews_Rumor = false;
		
		MQS.menuList.add(new MenuStruct(1, R.drawable.icon_watchlist_black, R.string.menu_portfolio, null, false,true));
		MQS.menuList.add(new MenuStruct(22, R.drawable.icon_quote_black, R.string.menu_quote, null, true,true));
		//Trade
		hideOrShowTradeModule();
		MQS.menuList.add(new MenuStruct(5, R.drawable.icon_news_black, R.string.menu_news, null, false,false));
		MQS.menuList.add(new MenuStruct(6, R.drawable.icon_market_black, R.string.menu_market, null, false,true));
		MQS.menuList.add(new MenuStruct(8, R.drawable.icon_dividend_black, R.string.dividend, null, false,false));
		MQS.menuList.add(new MenuStruct(12, R.drawable.icon_ipo_black, R.string.ipo, null, false,false));
		MQS.menuList.add(new MenuStruct(13, R.drawable.icon_industry_black, R.string.industry, null, false,false));
		MQS.menuList.add(new MenuStruct(14, R.drawable.icon_forex_black, R.string.menu_forex, null, false,true));
		MQS.menuList.add(new MenuStruct(17, R.drawable.icon_channeltv_black, R.string.title_tv, null, false,false));
		MQS.menuList.add(new MenuStruct(18, R.drawable.icon_promotion_black, R.string.menu_newestmes, null, false,false));
		MQS.menuList.add(new MenuStruct(15, R.drawable.icon_more_black, R.string.more_options, null, false,false));
	}
	
	/**
	 * Adds broker (id 7) and alert setting (id 9) on top of the delay list and turns on
	 * isShowNews_Rumor, giving 13 or 14 entries.
	 */
	private static void initStreamingUserMenu() {	
		resetMenuList();
		ConnectionTool.isShowNews_Rumor = true;
		
		MQS.menuList.add(new MenuStruct(1, R.drawable.icon_watchlist_black, R.string.menu_portfolio, null, false,true));
		MQS.menuList.add(new MenuStruct(22, R.drawable.icon_quote_black, R.string.menu_quote, null, true,true));
		//Trade
		hideOrShowTradeModule();
		MQS.menuList.add(new MenuStruct(5, R.drawable.icon_news_black, R.string.menu_news, null, false,false));
		MQS.menuList.add(new MenuStruct(6, R.drawable.icon_market_black, R.string.menu_market, null, false,true));
		MQS.menuList.add(new MenuStruct(7, R.drawable.icon_brokertrans_black, R.string.broker, null, false,true));
		MQS.menuList.add(new MenuStruct(8, R.drawable.icon_dividend_black, R.string.dividend, null, false,false));
		MQS.menuList.add(new MenuStruct(12, R.drawable.icon_ipo_black, R.string.ipo, null, false,false));
		MQS.menuList.add(new MenuStruct(13, R.drawable.icon_industry_black, R.string.industry, null, false,false));
		MQS.menuList.add(new MenuStruct(14, R.drawable.icon_forex_black, R.string.menu_forex, null, false,true));
		MQS.menuList.add(new MenuStruct(9, R.drawable.icon_notify_black, R.string.alert_setting, null, false,false));
		MQS.menuList.add(new MenuStruct(17, R.drawable.icon_channeltv_black, R.string.title_tv, null, false,false));
		MQS.menuList.add(new MenuStruct(18, R.drawable.icon_promotion_black, R.string.menu_newestmes, null, false,false));
		MQS.menuList.add(new MenuStruct(15, R.drawable.icon_more_black, R.string.more_options, null, false,false));
	}
	
	// Start: Check Server and show Trade menu
	private static void hideOrShowTradeModule(){
		// The constant-first equals keeps a null currentServer from throwing and treats it as
		// hidden, so only the exact string "1" adds itrade entry 11.
		if("1".equals(LoginFragment.currentServer)){ // show trade
			MQS.menuList.add(new MenuStruct(11, R.drawable.icon_trade_black, R.string.menu_itrade, null, false,false));
			MQS.isContainTrade = true;
		}else{ // else hide trade
			MQS.isContainTrade = false;
		}
	}
	// End:   Check Server and show Trade menu
	
	private static void resetMenuList(){
		// Clearing keeps the same list object, so anything holding a reference to menuList sees
		// the rebuilt entries.
		if (MQS.menuList == null) {
			MQS.menuList = new ArrayList<MenuStruct>();
		}else {
			MQS.menuList.clear();
		}
	}
}

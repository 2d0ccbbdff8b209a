/*
 * Keeps news in memory as a map from news id to NewsInfo, plus index collections that map category
 * or type keys and related codes to sets of news ids. It also holds many label constants used to
 * name those keys. Most queries read an id set from an index, resolve each id through newsInfoMap,
 * filter out incomplete items and return clones in a NewsInfoList; getNewsFilterInfos instead
 * scans the whole map and returns the stored objects themselves. Apart from the MY_NEWS entry, the
 * class never fills the indexes itself; the getters expose them as live references, so callers add
 * to and read the same instances. Shared state is protected partly by synchronized collection
 * wrappers and partly by synchronized methods on this instance.
 */
package com.talrotia.storage.tqstorage;

import com.talrotia.storage.struct.marketstruct.ResManager;
import com.talrotia.storage.struct.newsstruct.NewsFilterInfo;
import com.talrotia.storage.struct.newsstruct.NewsInfo;
import com.talrotia.storage.struct.newsstruct.NewsInfoList;
import com.talrotia.storage.struct.newsstruct.NewsInfoMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class NewsStorage {
	public static final int NEWS_STATE_ADD = 0;
	public static final int NEWS_STATE_UPDATE = 1;
	public static final int NEWS_STATE_REMOVE = 2;
	
	/**
	 * Maps a type key to the ids of its news. getNewsInfos(String) and getRelCodeInfos both look
	 * ids up here, and changeMyNewsState keeps the MY_NEWS entry.
	 */
	private Map<String, Set<String>> typeMap = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	/**
	 * Maps a related code to news ids. Only getCommInfos reads it.
	 */
	private Map<String, Set<String>> commMap = Collections.synchronizedMap(new HashMap<String, Set<String>>());
	/**
	 * Holds the distinct related codes. getCommList returns a sorted copy of them.
	 */
	private Set<String> commSet = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Every query resolves ids against this map, so an id that sits in an index but is absent here
	 * is skipped silently.
	 */
	private NewsInfoMap newsInfoMap = new NewsInfoMap();
	
	/**
	 * Two-level index: the outer key is a category, and the inner map goes from a key to news ids.
	 */
	private Map<String,Map<String,Set<String>>> categoryMap = Collections.synchronizedMap(new HashMap<String,Map<String,Set<String>>>());
	private Set<String> industrySet = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * A plain HashSet. Only addToNewsIDSet writes it, and it does so while holding this instance's
	 * lock.
	 */
	private Set<String> newsIDSet = new HashSet<String>();	

	/** 類別 -> 新聞ID Set 的 Map*/	
	public Map<String, Set<String>> getTypeMap() {
		return typeMap;
	}
	
	/** 關聯代碼 -> 新聞ID Set 的 Map*/
	public Map<String, Set<String>> getCommMap() {
		return commMap;
	}
	
	/** 相关新闻代码Set*/
	public Set<String> getCommSet() {
		return commSet;
	}

	public List<String> getCommList() {
		// Copies the set into a new list, so sorting never reorders the shared set. Codes come out
		// in natural String order.
		List<String> commList = new Vector<String>();
		commList.addAll(commSet);
		
		Collections.sort(commList);
		
		return commList;
	}
	
	
	/** 新闻数据Map*/
	public synchronized NewsInfoMap getNewsInfoMap() {
		return newsInfoMap;
	}
	
	public synchronized void addToNewsIDSet(String aNewsIDStr){
		newsIDSet.add(aNewsIDStr);
	}
	
	public boolean isValidNewsID(String aNewsIDStr){
		return newsIDSet.contains(aNewsIDStr);
	}

	
	/**
	 * Sets or clears the "my news" flag on each listed item that exists, then mirrors the change
	 * in the MY_NEWS id set of typeMap.
	 */
	public synchronized void changeMyNewsState(List<String> aNewsIDList,boolean isAdd){
		for(int i=0; i<aNewsIDList.size(); i++){
			NewsInfo info =  newsInfoMap.getNewsInfo(aNewsIDList.get(i));
			if(info != null)
			info.setMyNews(isAdd);
		}
		
		// The MY_NEWS set is created on first use. Without it, the first removal would hit a null
		// set.
		Set<String> typeSet = typeMap.get(MY_NEWS);
		if(typeSet == null){
			typeSet = new HashSet<String>();
			typeMap.put(MY_NEWS, typeSet);
		}
		if(isAdd){
			// The limit is checked before adding and the whole list is added at once. A set
			// holding 400 ids therefore accepts a list of 50 and grows to 450, while a set of 401
			// or more accepts nothing. Ids with no stored NewsInfo are added to the set too.
			if(typeSet.size() <= 400){
				typeSet.addAll(aNewsIDList);
			}
		}
		else
			typeSet.removeAll(aNewsIDList);	
	}
	

	public Map<String,Map<String,Set<String>>> getAllCatMap() {
		return categoryMap;
	}
	
	public Map<String,Set<String>> getCategoryMap(String category) {
		// Returns null when no such category has been registered.
		return categoryMap.get(category);
	}
	
	public static final String LANG_CH = "T";
	public static final String LANG_EN = "E";

	//	News 主類別
	public final static String COMPANY_NEWS = "公司消息";
	public final static String HK_Economy = "經濟消息";
	public final static String CHINA_NEWS = "國企紅籌";
	public final static String MACRO_ECON = "外圍經濟";
	public final static String ETF = "ＥＴＦ新聞";
	public final static String GEM_NEWS = "創業板上市公司";
	public final static String IPO = "新股上市";
	public final static String MARKET_TREND = "大市動向";
	public final static String PROPERTY_BUSINESS = "地產業務";
	public final static String RESEARCH_RE = "研究報告";
	public final static String WARRANT_CBBC = "權證/牛熊證";
	public final static String FOREX_METALS = "黃金外匯";
	public final static String YUGANG = "魚缸博客";
	public final static String EXCHANGE_NEWS = "交易所訊息";
	public final static String LISTING_NEWS = "上市公司訊息";
	public final static String TALROTIA_NEWS = "經濟通新聞";
	public final static String HKEX_NEWS = "港交所新聞";
	public final static String RESULT_AN = "業績公布";
	public final static String TIPS = "貼士";
	public final static String RUMOUR = "傳聞";
	public final static String OTHER = "其他欄目";
	/**
	 * MACRO_ECON, GLOBAL_STOCK_MARKET and MACRO_ECON_1 hold identical text, so equals cannot tell
	 * them apart. The same is true of EN_MACRO_ECON and EN_MACRO_ECON_1.
	 */
	public final static String GLOBAL_STOCK_MARKET = "外圍經濟";
	
	public final static String COMMENTARY = "評論";
	//EN
	public final static String EN_COMPANY_NEWS = "Company News";
	public final static String EN_HK_Economy = "HK Economy";
	public final static String EN_CHINA_NEWS = "China News";
	public final static String EN_MACRO_ECON = "Macro Economy";
	public final static String EN_MACRO_ECON_1 = "Macro Economy";
	public final static String EN_ETF = "ETF";
	public final static String EN_GEM_NEWS = "GEM News";
	public final static String EN_IPO = "IPO";
	public final static String EN_MARKET_TREND = "Market Trends";
	public final static String EN_PROPERTY_BUSINESS = "Property Business";
	public final static String EN_RESEARCH_RE = "Research Report";
	public final static String EN_WARRANT_CBBC = "Warrant/CBBC";
	public final static String EN_FOREX_METALS = "Forex/Metals";
	public final static String EN_EXCHANGE_NEWS = "Exchange News";
	public final static String EN_LISTING_NEWS = "Listing News";
	public final static String EN_TALROTIA_NEWS = "ET Net News";
	public final static String EN_HKEX_NEWS = "HKEx News";
	public final static String EN_RESULT_AN = "Result Announcements";
	public final static String EN_TIPS = "Tips";
	public final static String EN_RUMOUR = "Rumour";
	public final static String EN_OTHER = "Others";
	public final static String EN_GLOBAL_STOCK_MARKET = "Global Stock Market";
	
	public final static String EN_COMMENTARY = "Commentary";
	//	News 次類別 L
	public final static String COMPANY_NEWS_L2 = "業務狀況";
	public final static String COMPANY_NEWS_L7 = "海外業務";
	public final static String COMPANY_NEWS_L9 = "收購合併";
	public final static String COMPANY_NEWS_L10 = "人事架構";
	public final static String COMPANY_NEWS_L11 = "股權變動";
	public final static String COMPANY_NEWS_L13 = "融資集資";
	public final static String COMPANY_NEWS_L15 = "財政結構";
	public final static String COMPANY_NEWS_L16 = "訴訟澄清";
	
	public final static String GLOBAL_STOCK_MARKET_L19 = "經濟數據";
	public final static String PROPERTY_BUSINESS_L3 = "基建業務";
	public final static String PROPERTY_BUSINESS_L4 = "地產業務";

	public final static String RESEARCH_RE_L5 = "經紀活動";
	public final static String MARKET_TREND_L8 = "市場走勢";
	public final static String WARRANT_CBBC_L14= "發備兌證";

	public final static String RESEARCH_RE_L17 = "券商報告";
	
	public final static String CHINA_NEWS_L6 = "中國業務";
	public final static String CHINA_NEWS_C1 = "中國經濟";
	
	public final static String FOREX_METALS_M1 = "貨幣";
	public final static String FOREX_METALS_M6 = "貴金屬";
	public final static String FOREX_METALS_M8 = "外匯";
	
	public final static String HOT_TOPICS = "焦點專題";
	public final static String HOT_TOPICS_1 = "【";
	public final static String HOT_TOPICS_2 = "】";
	
	public final static String EDITOR_CHOICE = "編輯推介";
	
	//RUMOUR_TYPE
	public final static String ALL_RUMOUR = "所有傳聞";
	public final  static String ALERT_RUMOURS = "傳聞";
	
	public final  static String EN_ALL_RUMOUR = "All Rumour";
	
	//	TIPS - TYPE
	public final   static String ALL_TIPS = "所有貼士";
	public final   static String ALERT_RESEARCH = "研究報告";
	public final static String ALERT_CHANGES = "股權變動";
	
	//RESULT_TYPE
	public final  static String ALERT_RESULT = "業績公布";
	public final static String RESULT_AN_1 = "業績公布";

	public final static String ETE = "ETE";
	public final static String ETN = "ETN";
	public final static String ETR = "ETR";
	public final static String EXC = "EXC";
	public final static String EXN = "EXN";
	public final static String GLC = "GLC";
	public final static String GLN = "GLN";
	public final static String LTC = "LTC";
	public final static String LTN = "LTN";
	public static final String TIP = "TIP";
	
	public final static String ALERT_SELECT = "選擇名家";
	public final static String ALERT_CORPORATE = "企業管治";
	
	public final static String ALL_ETE ="All";
	public final static String ALL_ETN ="全部";
	public final static String ALL_HK_ENG = "All";
	public final static String ALL_HK_CHI = "全部";
	public final static String ALL_EXPERT = "所有名家";

	//Marco economics
	public final  static String GLOBAL_STOCK_MARKET_F1 ="外國經濟";
	public final  static String HK_Economy_H1 = "香港經濟";
	public final  static String HK_Economy_E1 = "官方相關機構";
	public final  static String MARKET_TREND_H1 = "香港經濟";
	public final  static String MARKET_TREND_E1 = "官方相關機構";
	
	public final  static String EN_GLOBAL_STOCK_MARKET_F1 ="Overseas Economic Indicators";
	public final  static String EN_MARKET_TREND_H1 = "HK economic indicators";
	public final  static String EN_MARKET_TREND_E1 = "Regulatory bodies";
	
	
	//My News
	public final static String MY_NEWS ="My News";
	
	/**
	 * These fields are not final. setTarget overwrites most of them, so their value depends on the
	 * language last passed to it.
	 */
	public static String TARGET_KEYWORD = "關鍵字";
	public static String TARGET_CODE = "代號";
	public static String TARGET_TOPIC = "欄目";
	public static String TARGET_INDUSTRY = "行業";
	public static String TARGET_TYPE = "分類";
	public static String TARGET_MUTI = "綜合";
	public static String CONTENT_DEFAULT = "內容即將報導";
	public static String REARCH_ALL = "全部";
	public static String TALROTIA = "經濟通新聞";
	public static String HKEX = "港交所新聞";
	


	public final static String EN_PROPERTY_BUSINESS_L3 = "Infrastructures";
	public final static String EN_PROPERTY_BUSINESS_L4 = "Property Business";
	
	public  final static String EN_RESEARCH_RE_L5 ="Brokerage Activities";
	public  final static String EN_MARKET_TREND_L8 = "Market Trends";
	public final static String EN_WARRANT_CBBC_L14 = "Warrant Issues";
	public final static String EN_RESEARCH_RE_L17 = "Brokerage Report";
	
	public  final static String EN_COMPANY_NEWS_L2 = "Business Operations";
	public  final static String EN_COMPANY_NEWS_L7 = "Overseas Business";
	public  final static String EN_COMPANY_NEW0S_L9 = "Merger & Acquisitions";
	public  final static String EN_COMPANY_NEWS_L10 = "Personnel Changes";
	public  final static String EN_COMPANY_NEWS_L11 = "Sharehoding Changes";
	public  final static String EN_COMPANY_NEWS_L13 = "Fund-raisings";
	public  final static String EN_COMPANY_NEWS_L15 = "Financial Restructuring";
	public  final static String EN_COMPANY_NEWS_L16 ="Lawsuits & Clarifications";
	
	public  final static String EN_GLOBAL_STOCK_MARKET_L19 = "Economic Data";
	
	public final  static  String EN_CHINA_NEWS_L6 ="中國業務";
	public final  static  String EN_CHINA_NEWS_C1 ="China Economic";
	
	public final  static  String EN_FOREX_METALS_M1 ="Money Market";
	public final  static  String EN_FOREX_METALS_M6 ="Precious Metal";
	public final  static  String  EN_FOREX_METALS_M8 ="Forex";
	
	public final  static  String EN_ETF_1 ="ETF";
	public  final static  String EN_MARKET_TREND_1 = "Hong Kong Financial Event Memorandum";
	public  final static  String EN_MARKET_TREND_2 = "News Listings Memorandum";
	public  final static  String EN_MARKET_TREND_4 = "HK-listed Nasdaq-Amex Share Prices";
	public  final static  String EN_MARKET_TREND_3 =  "US-listed HK Stocks/ADR Closing Prices";
	public  final static  String EN_MARKET_TREND_5 ="Latest US$ exchange rates";
	public final  static  String  EN_BLOCK_TRADE ="Block Trade";
	public final  static  String EN_BLOCK_TRADE_1 ="BLOCK TRADE";
		
	
	public final static String  BLOCK_TRADE  ="大手異動";
	public final static String  BLOCK_TRADE_1  ="異動股";
	public final static String  BLOCK_TRADE_2  ="大手成交";
	public final static String  BLOCK_TRADE_3  ="中資異動";
	
	public static  final  String SUBRUMOUR="傳聞 ";
	public  final static String MED_ETNETEN ="Med TalroTia EN";
	public  final static String MED_ETNETCH_RUMOURS ="Med ETNEet CH & Rumours";
	
	public static  final String MARKET_TREND_10 ="納指「七雄」昨晚股價表現一覽";
	public static  final String MARKET_TREND_11 ="納指「七雄」上周五股價表現一覽";
	
	
	public final static String MARKET_TREND_1 = "u795e州數據";
	public final static String MARKET_TREND_2 = "u4e2d國數據備忘";
	public final static String MARKET_TREND_3 = "u62cb空追蹤";
	public final static String MARKET_TREND_4 = "u5fa9牌備忘";
	public final static String MARKET_TREND_5 = "u505c牌備忘";
	public final static String MARKET_TREND_6 = "《股權變動》主要股東持股量變動一覽表";
	public final static String MARKET_TREND_7 = "《基金追蹤》基金增減上市公司權益概覽";
	public final static String MARKET_TREND_8 = "今明經濟動向備忘";
	public final static String MARKET_TREND_9 = "新股上市日期備忘";
	
	public final static String MACRO_ECON_1 = "外圍經濟";
	
	public final static String ETF_1 = "《ＥＴＦ》";
	public final static String ETF_SEARCH = "ＥＴＦ";

	public final static String WARRANT_NEWS = "權證/牛熊證";
	
	public final static String IPO_1 = "上市掛牌";
	
	/** 相关行业Set*/
	public Set<String> getIndustrySet() {
		return industrySet;
	}
	
	/**
	 * Reloads the shared static labels from resources for the given language, which affects every
	 * user of these fields. REARCH_ALL and HKEX are not reloaded and keep their initial text.
	 */
	public static void setTarget(int lang) {
		TARGET_KEYWORD = ResManager.getText("NewsScreen.Target_Keyword", lang);
		TARGET_CODE = ResManager.getText("NewsScreen.Target_Code", lang);
		TARGET_TOPIC = ResManager.getText("NewsScreen.Target_Topic", lang);
		TARGET_INDUSTRY = ResManager.getText("NewsScreen.Target_Industry", lang);
		TARGET_TYPE = ResManager.getText("NewsScreen.Target_Type", lang);
		TARGET_MUTI = ResManager.getText("NewsScreen.Target_Muti", lang);
		CONTENT_DEFAULT = ResManager.getText("NewsScreen.Content_Default", lang);
		TALROTIA = ResManager.getText("NewsScreen.TalroTiaNews", lang);
	}
	
	/** 获取指定id的NewsInfo副本*/
	public NewsInfo getNewsInfo(String newsId) {
		// Returns null for an unknown id; otherwise it returns the result of clone() rather than
		// the stored object.
		NewsInfo ns = newsInfoMap.getNewsInfo(newsId);
		return (ns != null?ns.clone():null);
	}
	
	/** 获取指定id List的NewsInfo副本*/
	public NewsInfoList getNewsInfos(List<String> newsIds) {
		NewsInfoList al = new NewsInfoList();
		// The output keeps the order of the input list. Unknown ids are dropped, and an id listed
		// twice yields two entries.
		for (int i = 0; i < newsIds.size(); i++) {
			if(newsInfoMap.getNewsInfo(newsIds.get(i)) != null){
				if(newsInfoMap.getNewsInfo(newsIds.get(i)) != null) {
					NewsInfo ns = newsInfoMap.getNewsInfo(newsIds.get(i)).clone();
					al.add(ns);
				}
			}
		}
		return al;
	}
	
	/** 获取指定类别的NewsInfo副本*/
	public synchronized NewsInfoList getNewsInfos(String catType) {
		NewsInfoList al = new NewsInfoList();
		// A key with no id set returns null, while a set whose items all fail the filter returns
		// an empty list; callers must handle both.
		Set<String> ids = typeMap.get(catType);
		if(ids == null)
			return null;
		Iterator<String> keyIt = ids.iterator();
		for(int i = 0;keyIt.hasNext();i++) {
			NewsInfo ns = newsInfoMap.getNewsInfo(keyIt.next());
			// Skips items that have no news type or a headline that is null or blank after
			// trimming. The output order is the order of the set's iterator.
			if(ns != null && ns.getNewsType() != null && ns.getNewsHeadLine()!=null && !ns.getNewsHeadLine().trim().isEmpty()){
				NewsInfo newsInfo = ns.clone();
				al.add(newsInfo);
			}
		}
		return al;
	}
	
	/** 获取指定关联代码的NewsInfo副本*/
	public synchronized NewsInfoList getCommInfos(String comm) {
		NewsInfoList al = new NewsInfoList();
		// Same lookup and filter as getNewsInfos(String), but keyed on related code in commMap.
		Set<String> ids = commMap.get(comm);
		if(ids == null)
			return null;
		Iterator<String> keyIt = ids.iterator();
		for(int i = 0;keyIt.hasNext();i++) {
			NewsInfo ns = newsInfoMap.getNewsInfo(keyIt.next());
			if(ns != null && ns.getNewsType() != null && ns.getNewsHeadLine()!=null && !ns.getNewsHeadLine().trim().isEmpty()){
				NewsInfo newsInfo = ns.clone();
				al.add(newsInfo);
			}
		}
		return al;
	}
	
	public synchronized NewsInfoList getRelCodeInfos(
			NewsFilterInfo newsFilterInfo, String category) {
		NewsInfoList al = new NewsInfoList();
		// Returns null when the filter has no code structure, and an empty list when nothing
		// matches.
		if(newsFilterInfo.getCodeStruct() == null)
			return null;
		List<String> codesListTemp = newsFilterInfo.getCodeStruct().toList();
		for(int j =0;j<codesListTemp.size();j++){
			String comm = codesListTemp.get(j);
			// Each filter code is looked up in typeMap, not in commMap. A news item indexed under
			// several codes can be added once per code.
			Set<String> ids = typeMap.get(comm);
			if(ids != null){
				Iterator<String> keyIt = ids.iterator();
				for(int i = 0;keyIt.hasNext();i++) {
					NewsInfo ns = newsInfoMap.getNewsInfo(keyIt.next());
					// Items with no language are skipped.
					if(ns != null && ns.getNewsType() != null && ns.getNewsHeadLine()!=null && !ns.getNewsHeadLine().trim().isEmpty()&& ns.getNewsLang() != null && ns.getNewsLang().equals(category)){
						// The key used to fetch the id set may itself hold several codes joined by
						// $, and any one of them found among the item's related stocks is enough.
						if(containsRelatedCode(Arrays.asList(ns.getRelatedStocks()), comm)){
							NewsInfo newsInfo = ns.clone();
							al.add(newsInfo);
						}
					}
				}
			}
		}
		return al;
	}
	
	
	/** filterCode2 可含多個以 $ 分隔的代碼，任一命中即為 true*/
	private boolean containsRelatedCode(List<String> relatedCodelist, String filterCode2){
		// The $ is escaped because split takes a regular expression and a bare $ would match only
		// the end of the string. For example, "00005$00700" becomes ["00005", "00700"]. A trailing
		// $ adds no empty element, but a leading one does: "$A" gives ["", "A"].
		String firstCode[] = filterCode2.split("\\$");
		for(int i=0;i<firstCode.length;i++){
			if(relatedCodelist.contains(firstCode[i])){
				return true;
			}
		}
		
		return false;
	}
	
	
	/** 新聞筛选*/
	public synchronized NewsInfoList getNewsFilterInfos(NewsFilterInfo newsFilterInfo) {
		NewsInfoList al = new NewsInfoList();
		String keyword = newsFilterInfo.getKeyword();
		newsFilterInfo.getTarget();
		String type = newsFilterInfo.getType(); 
		// Walks every stored item instead of using an index, so the cost grows with the whole
		// store.
		Iterator<String> keyIt = this.newsInfoMap.getMap().keySet().iterator();
		for(int i = 0;keyIt.hasNext();i++) {
			String key = keyIt.next();
			NewsInfo ns = newsInfoMap.getNewsInfo(key);
			// The results added below are the stored NewsInfo objects, not clones, so changes made
			// to them by callers reach the store.
			String headLine = ns.getNewsHeadLine();
			// The match is a case-insensitive substring search. An empty keyword matches every
			// non-null headline because indexOf("") is 0. The keyword and type must be non-null,
			// or the calls throw NullPointerException.
			if(headLine!=null&&headLine.toLowerCase().indexOf(keyword.toLowerCase())!=-1){
				// Commentary is matched against the item's tree menu; every other type is matched
				// against its newsBelong value.
				if(type.equals(COMMENTARY)) {
					if(ns.getNewsTreeMenu().contains(COMMENTARY))
						al.add(ns);
				} else if(ns.getNewsBelong().contains(type)){
					al.add(ns);
				}
			}
		}
		return al;
	}
}

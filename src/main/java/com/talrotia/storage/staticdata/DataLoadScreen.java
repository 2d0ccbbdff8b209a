/*
 * Holds the application's static reference data in class-level maps and lists, and fills them from
 * text payloads keyed by resource code. active() creates one Formatter per resource code and
 * registers it in formatterMap. It then records each registered code, with a start time, in
 * LOADINGCODE and LOADING_TIME_START_LIST. Because formatterMap is public, a payload for a code
 * can be handed to formatData of the formatter registered under it. Most formatters split their
 * payload on delimiters such as |, $, :, # and commas and write into the shared static collections
 * that the static getters read. Some formatters read what others stored, and
 * clearForLoginOrLoginOut empties much of this state before a new load.
 */
package com.talrotia.storage.staticdata;

import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.storage.struct.newsstruct.IndustryCode;
import com.talrotia.storage.structformatter.Formatter;
import com.talrotia.utilities.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton whose data lives entirely in static fields, so all formatters and getters share one
 * copy. The formatters are inner, non-static classes and need an enclosing instance, which is why
 * active() and getLongtoTime are instance methods.
 */
public class DataLoadScreen {
	/**
	 * Values returned by getSZorSH: AH_TYPE_SH for an A code whose Formatter4 target is SSE,
	 * AH_TYPE_SZ for SZSE, and AH_TYPE_NONE when no exchange was recorded.
	 */
	public static final int AH_TYPE_NONE = -1;
	public static final int AH_TYPE_SH = 1;
	public static final int AH_TYPE_SZ = 0;
	public static final String ChartCode_Name = "Chart";
	private static final String DATA_FIELD = "108";
	public static final String DualFuturesQuote_ScreenList = "DualFuturesQuote";
	public static final String FuturesPriceDepth_ScreenList = "FuturesPriceDepth";
	public static final String FuturesQuote_ScreenList = "FuturesQuote";
	public static final String IndexBar4Future_ScreenList = "IndexBar4Future";
	public static final String IndexBar4GlobalBarList_ScreenList = "IndexBar4GlobalBar";
	public static final String IndexBar4GlobalIndex_ScreenList = "IndexBar4LocalIndex";
	public static final String IndexBar4LocalIndex_ScreenList = "IndexBar4LocalIndex";
	public static final String IndexForexList_Name = "ForexList";
	public static final String IndexGlobalList_Name = "GlobalIndex";
	public static final String IndexLocalList_Name = "LocalIndex";
	public static final String OptionsQuote_ScreenList = "OptionsQuote";
	/**
	 * Security type codes. STKTYPEMAP holds SEC_TYPE_STOCK, SEC_TYPE_WARR or SEC_TYPE_CBBC;
	 * UNDERLYINGDETIAL holds CALL, PUT, BULL or BEAR; CBBC_RN_MAP holds the _R and _N variants;
	 * the getters answer SEC_TYPE_NONE for an unknown code.
	 */
	public static final int SEC_TYPE_ADR = 8;
	public static final int SEC_TYPE_BEAR = 6;
	public static final int SEC_TYPE_BEAR_N = 11;
	public static final int SEC_TYPE_BEAR_R = 12;
	public static final int SEC_TYPE_BULL = 5;
	public static final int SEC_TYPE_Bull_N = 9;
	public static final int SEC_TYPE_Bull_R = 10;
	public static final int SEC_TYPE_CALL = 4;
	public static final int SEC_TYPE_CBBC = 2;
	public static final int SEC_TYPE_ETF = 7;
	public static final int SEC_TYPE_NONE = -1;
	public static final int SEC_TYPE_PUT = 3;
	public static final int SEC_TYPE_STOCK = 0;
	public static final int SEC_TYPE_WARR = 1;
	/** the var for warrants on new listing. Format0 */
	private static String[] WARR_NEW_LIST;
	/** the var for cbbcs on new listing. Format1 */
	private static String[] CBBC_NEW_LIST;
	/** the var for warrant expiring. Format2 */
	private static String[] WARR_EXP_LIST;
	/** the var for cbbc expiring. Format3 */
	private static String[] CBBC_EXP_LIST;
	/** the var for warrants on new listing. Format0 */
	private static final String RESOURCE_WAR_NEWLISTING = "0";
	/** the var for cbbcs on new listing. Format1 */
	private static final String RESOURCE_CBBC_NEWLISTING = "1";
	/** the var for warrant expiring. Format2 */
	private static final String RESOURCE_WAR_EXPIRING = "2";
	/** the var for cbbc expiring. Format3 */
	private static final String RESOURCE_CBBC_EXPIRING = "3";
	/** the var for ah mapping. Format4 */
	private static final String RESOURCE_AHMAPPING = "4";
	/** the var for broker list. Format5 */
	private static final String RESOURCE_BROKER = "5";
	/** the var for stock link codes. Format6 */
	private static final String RESOURCE_STOCK_LINK_CODE = "6";
	/** the var for spread table. Format7 */
	private static final String RESOURCE_SPREAD_TABLE = "7";
	/** the var for security related. Format8 */
	private static final String RESOURCE_SECURITY_RELATED = "8";
	/** the var for ADR list. Format9 */
	private static final String RESOURCE_ADRLIST = "9";
	/** the var for stock name. */
	private static final String RESOURCE_STOCK_NAME = "10";
	/** the var for industry code list. Format11 */
	private static final String RESOURCE_INDUSTRY = "11";
	/** the var for block trade.Format12 */
	private static final String RESOURCE_BLOCK_TRADE = "12";
	/** the var for future related list. Format14 */
	private static final String RESOURCE_FUTURE_RELATED_LIST = "14";
	/** the var for futureCode list. Format13 */
	private static final String RESOURCE_FUTURE_CODE_LIST = "13";
	/** the var for option related list. Format16 */
	private static final String RESOURCE_OPTION_RELATED_LIST = "16";
	/** the var for optionCode list. Format15 */
	private static final String RESOURCE_OPTION_CODE_LIST = "15";
	/** the var for trading day list. Format17 */
	private static final String RESOURCE_TRADING_DAY = "17";
	/** the var for trading time. Format18 */
	private static final String RESOURCE_TRADING_TIME = "18";
	/** the var for ETF list. Format19 */
	private static final String RESOURCE_ETF = "19";
	/** the var for local index list. Format21 */
	private static final String RESOURCE_LOCAL_INDEX_CODE_LIST = "21";
	/** the var for global index list. Format22 */
	private static final String RESOURCE_GLOBAL_INDEX_CODE_LIST = "22";
	/** the var for forex list. Format23 */
	private static final String RESOURCE_FOREX_CODE_LIST = "23";
	/** the var for tips list. Format25 */
	private static final String RESOURCE_TIPS_REC_NAME = "25";
	/** the var for CEI list. Format26 */
	private static final String SINGLE_RESOURCE_CEI_BARLIST = "26";
	/** the var for HSI list. Format26 */
	private static final String SINGLE_RESOURCE_FHSI_BARLIST = "27";
	/** the var for global barlist. Format26 */
	private static final String SINGLE_RESOURCE_GLOBAL_BARLIST = "28";
	/** the var for issue map. Format29 */
	private static final String RESOURCE_ISSUE = "29";
	/** the var for INDEX INFO map. Format30 */
	private static final String INDEX_INFO = "30";
	/** the var for URL INFO map. Format31 */
	private static final String URL_INFO = "31";
	/** the var for INDEX LIST map. Format36 */
	private static final String SCREEN_INDEX_LIST = "36";
	/** the var for future code list from ASA. */
	private static final String SINGLE_RESOURCE_FUTURE_CODE_LIST_ASA = "37";
	/** the var for option code list from ASA. */
	private static final String SINGLE_RESOURCE_OPTION_CODE_LIST_ASA = "38";
	/** the var for AHFT stock mapping. Format39 */
	private static final String SINGLE_RESOURCE_AHFT_MAPPING = "39";
	/** the var for DTDC stock mapping. Format40 */
	private static final String SINGLE_RESOURCE_DTDC_MAPPING = "40";
	/** the var for future related list from ASA. Format41 */
	private static final String RESOURCE_FUTURE_RELATED_LIST_FROM_ASA = "41";
	/** the var for option related list from ASA. Format42 */
	private static final String RESOURCE_OPTION_RELATED_LIST_FROM_ASA = "42";
	/**
	 * Resource codes for the A-share payloads. Like the numbered codes above, each one is a key of
	 * formatterMap set in active().
	 */
	private static final String RESOURCE_ASHARE_STATE_LIST = "61";
	private static final String RESOURCE_ASHARE_CODE_LIST = "60";
	private static final String RESOURCE_ASHARE_INDEX = "62";
	private static final String RESOURCE_ASHARE_INDUSTRY = "63";
	private static final String RESOURCE_ASHARE_TRADINGDAY = "64";
	private static final String RESOURCE_ASHARE_TRADINGDAY_PLUS = "65";
	/** the var for RISK_FREE_RATE . FormatRFR */
	private static final String RISK_FREE = "RFR";
	/** the var for loadingCode. */
	public static List<String> LOADINGCODE = new ArrayList<String>();
	/** the var for loading start times. */
	public static List<Long> LOADING_TIME_START_LIST = new ArrayList<Long>();
	/** the var for StockInforMap. */
	private static Map<String, StockInfo> STOCK_INFO_MAP = new HashMap<String, StockInfo>();
	/** the var for StockInforMap. */
	private static Map<String, StockInfo> ASHARE_STOCK_INFO_MAP = new HashMap<String, StockInfo>();
	/** the var for ah mapping. */
	public static Map<String,String> AHMAP 		= new HashMap<String, String>();
	/**
	 * Reverse of AHMAP, filled by Formatter4 from the same records: A code to H code.
	 * getHshareName reads it.
	 */
	public static Map<String, String> AHMAP_A_AS_KEY = new HashMap<String, String>();
	/**
	 * Maps an A code to AH_TYPE_SH or AH_TYPE_SZ. Codes whose exchange field is neither SSE nor
	 * SZSE get no entry.
	 */
	public static Map<String, Integer> SZORSHMAP = new HashMap<String, Integer>();
	/** the var for broker map. */
	private static Map<String, Object> BROKERMAP = new HashMap<String, Object>();
	/**
	 * Group brokers and their member brokers from Formatter5, kept in payload order. The two
	 * broker search methods filter these lists.
	 */
	private static List<BrokerSrchStruct> UNGBROKER = new ArrayList<BrokerSrchStruct>();
	private static List<BrokerSrchStruct> GROBROKER = new ArrayList<BrokerSrchStruct>();
	/**
	 * Both maps point to the group's BrokerSrchStruct. UNGBROSCHMAP is keyed by member code and
	 * GRUBROSCHMAP by group code, so a member code also resolves to its group's names.
	 */
	private static Map<String, BrokerSrchStruct> UNGBROSCHMAP = new HashMap<String, BrokerSrchStruct>();
	private static Map<String, BrokerSrchStruct> GRUBROSCHMAP = new HashMap<String, BrokerSrchStruct>();
	/**
	 * FIRMMAP maps a group code to its sorted member codes; CODEFIRM_MAP maps a member code back
	 * to its group code.
	 */
	private static Map<String, List<String>> FIRMMAP = new HashMap<String, List<String>>();
	private static Map<String, String> CODEFIRM_MAP = new HashMap<String, String>();
	/** the var for related stocks. */
	public static Map<String, String[]> RELATE_STOCKMAP = new HashMap<String, String[]>();
	// set true once Formatter6 has parsed data
	public static boolean hasFormatter6 	= false;
	/**
	 * SPREAD_KEY_MAP maps a spread type to its band bounds in payload order. SPREAD_MAP maps the
	 * type to a bound-to-step map. getSpreadPrice needs both filled by Formatter7 for the same
	 * type.
	 */
	public static Map<String, List<Double>> SPREAD_KEY_MAP = new HashMap<String, List<Double>>();
	private static Map<String, Map<Double, Double>> SPREAD_MAP = new HashMap<String, Map<Double, Double>>();
	/**
	 * Filled by Formatter8. UNDERLYINGMAP maps an underlying to its derivatives, grouped under
	 * ALL, CALL, PUT, BULL and BEAR. UNDERLYINGCODE maps a derivative to its underlying.
	 * UNDERLYINGDETIAL maps a derivative to its CALL, PUT, BULL or BEAR type.
	 */
	private static Map<String, Map<String, List<String>>> UNDERLYINGMAP = new HashMap<String, Map<String, List<String>>>();
	private static Map<String, String> UNDERLYINGCODE = new HashMap<String, String>();
	private static Map<String, Integer> UNDERLYINGDETIAL = new HashMap<String, Integer>();
	/**
	 * Maps a code to SEC_TYPE_STOCK, SEC_TYPE_WARR or SEC_TYPE_CBBC. Formatter8 and Formatter60
	 * write it.
	 */
	public static Map<String, Integer> STKTYPEMAP = new HashMap<String, Integer>();
	/**
	 * Maps a CBBC code to one of the _R or _N type codes. Only records whose third token is R or N
	 * get an entry.
	 */
	private static Map<String, Integer> CBBC_RN_MAP = new HashMap<String, Integer>();
	/**
	 * Codes seen by Formatter8 and Formatter60. While the set is empty, isValidSecCode accepts
	 * every code.
	 */
	private static Set<String> VALIDCODE = new HashSet<String>();
	/**
	 * Underlyings from Formatter8 that have derivatives and whose code is not all digits.
	 */
	private static List<String> SPECIAL_UNDERLYING_LIST = new Vector<String>();
	public static String[] ADR_LIST = null;
	public static Map<String, IndustryStruct> INDUSTRY_MAP = new HashMap<String, IndustryStruct>();
	public static List<String> INDUSTRY_LIST = new Vector<String>();
	private static List<String> INDUSTRY_SC_LIST = new Vector<String>();
	private static List<String> INDUSTRY_TC_LIST = new Vector<String>();
	private static List<String> INDUSTRY_EN_LIST = new Vector<String>();
	public static List<IndustryCode> INDUSTRY_CODE_LIST = new Vector<IndustryCode>();
	private static Map<String, String> INDUSTRY_CODE_MAP = new HashMap<String, String>();
	private static Map<String, String[]> INDUSTRY_CODES_MAP = new HashMap<String, String[]>();
	public static Long BLOCKTRADE 				= 0l;
	private static List<String> FUTURE_LIST 	= new ArrayList<String>();
	private static Map<String, List<String>> FUTURE_MAP = new HashMap<String, List<String>>();
	private static Map<String, String> DECI_MAP = new HashMap<String, String>();
	private static Map<String, String[]> DECI_RELATED_MAP = new HashMap<String, String[]>();
	private static Map<String, String> FUTURE_UNDERLYING_MAP = new HashMap<String, String>();
	private static List<String> OPTION_LIST 	= new ArrayList<String>();
	private static Map<String, List<String>> OPTION_MAP = new HashMap<String, List<String>>();
	private static Map<String, String> OPTION_UNDERLYING_MAP = new HashMap<String, String>();
	private static Vector<String> TRADING_DAY_LIST = new Vector<String>();
	private static Map<String, Map<String, TradingTimeInfo>> TRADING_TIME_MAP = new HashMap<String, Map<String, TradingTimeInfo>>();
	/**
	 * Default returned by getStockDefCutoff. Formatter18 overwrites it with each non-empty cut-off
	 * it reads, so the last such record wins.
	 */
	private static String STOCK_DEF_CUTOFF 		= "1230";
	public static List<String> ETF_LIST 		= new ArrayList<String>();
	public static List<IndexBaseInfo> LOCAL_BASE_INFO_LIST 	= new ArrayList<IndexBaseInfo>();
	private static Map<String, IndexBaseInfo> LOCAL_BASE_INFO_MAP 	= new HashMap<String, IndexBaseInfo>();
	public static List<IndexBaseInfo> GLOBAL_BASE_INFO_LIST	= new ArrayList<IndexBaseInfo>();
	public static List<ForexBaseInfo> FOREX_BASE_INFO_LIST	= new ArrayList<ForexBaseInfo>();
	private static Map<String, String> TIPS_NAME_MAP 	= new HashMap<String, String>();
	private static int LOADCONTENT = 23;
	private TCPConnectController tcpConnectController;
	int loadIndex = 0;
	/**
	 * Maps a resource code to its formatter. The LinkedHashMap keeps the registration order of
	 * active(), which is also the order in which LOADINGCODE receives the codes.
	 */
	public static Map<String, Formatter> formatterMap = new LinkedHashMap<String, Formatter>();
	private static List<IndexBaseInfo> CEI_BARLIST 		= new ArrayList<IndexBaseInfo>();
	private static List<IndexBaseInfo> FHSI_BARLIST 	= new ArrayList<IndexBaseInfo>();
	private static List<IndexBaseInfo> GLOBAL_BARLIST 	= new ArrayList<IndexBaseInfo>();
	/**
	 * Maps a language (0 TC, 1 SC, 2 EN) to the issue names from Formatter29.
	 */
	public static Map<Integer,Set<String>> ISSUMAP 		= new HashMap<Integer, Set<String>>();
	private static List<String> INDEX_INFO_LIST 		= new ArrayList<String>();
	private static Map<String, IEInfoStruct> URL_INFO_MAP = new HashMap<String, IEInfoStruct>();
	private static String RISK_FREE_VALUE = "";
	/**
	 * Maps a screen name to its index list, built by Formatter36. The LocalIndex, GlobalIndex,
	 * ForexList and Chart getters each read a fixed screen name from it.
	 */
	private final static Map<String, List<IndexBaseInfo>> INDEX_BASE_INFO_MAP 	= new HashMap<String, List<IndexBaseInfo>>();
	private static Map<String, List<String>> FUTURE_MONTH_MAP_FROM_ASA = new HashMap<String, List<String>>();
	private static Map<String, String> DECI_MAP_FROM_ASA = new HashMap<String, String>();
	private static Map<String, List<String>> OPTION_MONTH_MAP_FROM_ASA = new HashMap<String, List<String>>();
	/**
	 * AHFT_MAP maps the first code of each Formatter39 record to the second. AHFT_VALUE_MAP holds
	 * the reverse and drives isAHFTIndex.
	 */
	public static Map<String, String> AHFT_MAP = new HashMap<String, String>();
	private static Map<String, String> AHFT_VALUE_MAP = new HashMap<String, String>();
	/**
	 * The same two-way pairing for Formatter40 records: field 0 to field 2 and back.
	 */
	public static Map<String, String> DTDC_MAP = new HashMap<String, String>();
	public static Map<String, String> DTDC_VALUE_MAP = new HashMap<String, String>();
	/**
	 * Formatter41 and Formatter42 fill these: each listed code maps to the head code of its
	 * record, and each head code maps to its code array. Both formatters write
	 * DECI_RELATED_MAP_FROM_ASA, so a head code present in both payloads keeps the array from
	 * whichever ran later.
	 */
	public static Map<String, String> FUTURE_UNDERLYING_MAP_FROM_ASA = new HashMap<String, String>();
	public static Map<String, String[]> DECI_RELATED_MAP_FROM_ASA = new HashMap<String, String[]>();
	private static Map<String, String> OPTION_UNDERLYING_MAP_FROM_ASA = new HashMap<String, String>();
	//A SHARE DATAS
	private static Map<String, String> CODE_ASHARE_MAP = new HashMap<String, String>();
	/**
	 * Holds each A code twice, with and without the part before the dot, so isAShareCode accepts
	 * both forms.
	 */
	private static List<String> ASHARE_LIST 		= new ArrayList<String>();
	private static List<StockInfo> ASHARE_INFO_LIST 		= new ArrayList<StockInfo>();
	/**
	 * Codes from Formatter61, split by exchange field: HKEX entries go to the H list, SSE entries
	 * to the A list.
	 */
	private static List<String> AShare_ConState_AList = new ArrayList<String>();
	private static List<String> AShare_ConState_HList = new ArrayList<String>();
	/**
	 * Maps a code to true for flag C, false for flag E, and null for any other flag.
	 */
	private static Map<String,Boolean> AShare_Connect_States_map = new HashMap<String, Boolean>();
	private static List<String> ASHARE_INDUSTRY_LIST 		= new ArrayList<String>();
	private static List<IndustryStruct> ASHARE_INDUSTRY_CODE_INFO_LIST = new Vector<IndustryStruct>();
	private static Map<String, IndustryStruct> ASHARE_CODE_INDUSTRYINFO_MAP = new HashMap<String, IndustryStruct>();
	private static Map<String, String> ASHARE_CODE_INDUSTRY_MAP = new HashMap<String, String>();
	private static Map<String, String[]> ASHARE_INDUSTRY_CODES_MAP = new HashMap<String, String[]>();
	/**
	 * Maps an industry code to how many of its codes are in the SSE list and flagged connected, as
	 * counted by Formatter63.
	 */
	private static Map<String, Integer> ASHARE_NUMBER_FOR_INDUSTRY_MAP = new HashMap<String, Integer>();
	/**
	 * Single trading day from Formatter64, in yyyyMMdd form.
	 */
	private static String TRADING_DAY_SH = null;
	private static Vector<String> ASHARE_TRADINGDAY_LIST = new Vector<String>();
	public static boolean loadComplete = false;
	// singleton instance
	private static DataLoadScreen dataScreen;
	/**
	 * get the DataLoadScreen instance, creating it on first use
	 * @return the DataLoadScreen instance
	 */
	public static DataLoadScreen getInstance(){
		// Creates the instance on the first call; later calls return the same object, which owns
		// the formatters registered by active().
		if(dataScreen == null){
			dataScreen = new DataLoadScreen();
		}
		return dataScreen;
	}

	public void active(){
		Formatter0 warrNewListFormatter = new Formatter0();
		Formatter1 cbbcNewListFormatter = new Formatter1();
		Formatter2 warrExpiringFormatter = new Formatter2();
		Formatter3 cbbcExpiringFormatter = new Formatter3();
		Formatter4 ahMappingFormatter = new Formatter4();
		Formatter5 brokerFormatter = new Formatter5();
		Formatter6 stockLinkFormatter = new Formatter6();
		Formatter7 spreadTableFormatter = new Formatter7();
		Formatter8 securityRelatedFormatter = new Formatter8();
		Formatter9 adrListFormatter = new Formatter9();
		Formatter11 industryFormatter = new Formatter11();
		Formatter12 blockTradeFormatter = new Formatter12();
		Formatter13 futureCodeListFormatter = new Formatter13();
		new Formatter14();
		Formatter15 optionCodeListFormatter = new Formatter15();
		new Formatter16();
		Formatter17 tradingDayFormatter = new Formatter17();
		Formatter18 tradingTimeFormatter = new Formatter18();
		Formatter19 etfFormatter = new Formatter19();
		Formatter21 localIndexFormatter = new Formatter21();
		Formatter22 globalIndexFormatter = new Formatter22();
		Formatter23 forexFormatter = new Formatter23();
		Formatter25 tipsFormatter = new Formatter25();
		Formatter26 indexBarFormatter = new Formatter26();
		Formatter29 issueFormatter = new Formatter29();
		Formatter30 indexInfoFormatter = new Formatter30();
		Formatter31 urlInfoFormatter = new Formatter31();
		Formatter36 screenIndexListFormatter = new Formatter36();
		Formatter41 futureRelatedAsaFormatter = new Formatter41();
		Formatter42 optionRelatedAsaFormatter = new Formatter42();
		Formatter39 ahftMappingFormatter = new Formatter39();
		Formatter40 dtdcMappingFormatter = new Formatter40();
		Formatter63 aShareIndustryFormatter = new Formatter63();
		Formatter61 aShareStateFormatter = new Formatter61();
		Formatter62 aShareIndexFormatter = new Formatter62();
		Formatter64 aShareTradingDayFormatter = new Formatter64();
		Formatter65 aShareTradingDayPlusFormatter = new Formatter65();
		Formatter60 aShareCodeListFormatter = new Formatter60();
		FormatterRFR riskFreeFormatter = new FormatterRFR();
		// put replaces any formatter already stored under a code. Calling active() again therefore
		// swaps in new formatter objects, and any state held inside the old ones, such as
		// Formatter13's pending months, is dropped.
		formatterMap.put(RESOURCE_WAR_NEWLISTING, warrNewListFormatter);
		formatterMap.put(RESOURCE_CBBC_NEWLISTING, cbbcNewListFormatter);
		formatterMap.put(RESOURCE_WAR_EXPIRING, warrExpiringFormatter);
		formatterMap.put(RESOURCE_CBBC_EXPIRING, cbbcExpiringFormatter);
		formatterMap.put(RESOURCE_AHMAPPING, ahMappingFormatter);
		formatterMap.put(RESOURCE_BROKER, brokerFormatter);
		formatterMap.put(RESOURCE_STOCK_LINK_CODE, stockLinkFormatter);
		formatterMap.put(RESOURCE_SPREAD_TABLE, spreadTableFormatter);
		formatterMap.put(RESOURCE_SECURITY_RELATED, securityRelatedFormatter);
		formatterMap.put(RESOURCE_ADRLIST, adrListFormatter);
		formatterMap.put(RESOURCE_INDUSTRY, industryFormatter);
		formatterMap.put(RESOURCE_BLOCK_TRADE, blockTradeFormatter);
		formatterMap.put(RESOURCE_FUTURE_CODE_LIST, futureCodeListFormatter);
		formatterMap.put(RESOURCE_OPTION_CODE_LIST, optionCodeListFormatter);
		formatterMap.put(RESOURCE_TRADING_DAY, tradingDayFormatter);
		formatterMap.put(RESOURCE_TRADING_TIME, tradingTimeFormatter);
		formatterMap.put(RESOURCE_ETF, etfFormatter);
		formatterMap.put(RESOURCE_LOCAL_INDEX_CODE_LIST, localIndexFormatter);
		formatterMap.put(RESOURCE_GLOBAL_INDEX_CODE_LIST, globalIndexFormatter);
		formatterMap.put(RESOURCE_FOREX_CODE_LIST, forexFormatter);
		formatterMap.put(RESOURCE_TIPS_REC_NAME, tipsFormatter);
		// One Formatter26 object serves all three bar lists. Its formatData picks the target list
		// by comparing the code argument with these constants.
		formatterMap.put(SINGLE_RESOURCE_CEI_BARLIST, indexBarFormatter);
		formatterMap.put(SINGLE_RESOURCE_FHSI_BARLIST, indexBarFormatter);
		formatterMap.put(SINGLE_RESOURCE_GLOBAL_BARLIST, indexBarFormatter);
		formatterMap.put(RESOURCE_ISSUE, issueFormatter);
		formatterMap.put(INDEX_INFO, indexInfoFormatter);
		formatterMap.put(URL_INFO, urlInfoFormatter);
		formatterMap.put(RISK_FREE, riskFreeFormatter);
		formatterMap.put(SCREEN_INDEX_LIST, screenIndexListFormatter);
		formatterMap.put(RESOURCE_FUTURE_RELATED_LIST_FROM_ASA, futureRelatedAsaFormatter);
		formatterMap.put(RESOURCE_OPTION_RELATED_LIST_FROM_ASA, optionRelatedAsaFormatter);
		formatterMap.put(SINGLE_RESOURCE_AHFT_MAPPING, ahftMappingFormatter);
		formatterMap.put(SINGLE_RESOURCE_DTDC_MAPPING, dtdcMappingFormatter);
		formatterMap.put(RESOURCE_ASHARE_STATE_LIST, aShareStateFormatter);
		formatterMap.put(RESOURCE_ASHARE_CODE_LIST, aShareCodeListFormatter);
		formatterMap.put(RESOURCE_ASHARE_INDEX, aShareIndexFormatter);
		formatterMap.put(RESOURCE_ASHARE_INDUSTRY, aShareIndustryFormatter);
		formatterMap.put(RESOURCE_ASHARE_TRADINGDAY, aShareTradingDayFormatter);
		formatterMap.put(RESOURCE_ASHARE_TRADINGDAY_PLUS, aShareTradingDayPlusFormatter);
		//init some datas
		int i = 0;
		// formatterMap iterates in registration order, so LOADINGCODE and LOADING_TIME_START_LIST
		// stay index-aligned: element k of each list belongs to the same resource code.
		for(String codeString : formatterMap.keySet()){
			LOADINGCODE.add(codeString);
			LOADING_TIME_START_LIST.add(System.currentTimeMillis());
			i++;
		}
	}

	public static Map<String, StockInfo> getStockInfoMap(){
		return STOCK_INFO_MAP;
	}

	public static String[] getWarrNewlisting(){
		return WARR_NEW_LIST;
	}

	public static String[] getCBBCNewlisting(){
		return CBBC_NEW_LIST;
	}

	public static  String[] getWarrExpiring(){
		return WARR_EXP_LIST;
	}

	public static String[] getCBBCExpiring(){
		return CBBC_EXP_LIST;
	}

	public static String getAShareCode(String hCode){
		// Returns null while AHMAP is empty. Otherwise it returns the A code that Formatter4
		// mapped to hCode, or null if hCode is unmapped.
		return AHMAP.size() == 0 ? null : AHMAP.get(hCode);
	}

	public static List<String> getAHShareCodes(){
		// Returns a new list, so callers can change it without touching AHMAP. Its order follows
		// HashMap iteration.
		return new ArrayList<String>(AHMAP.keySet());
	}

	public static String getDTDCCode(String mainCode){
		String dtdcCode = null;
		// Looks mainCode up in DTDC_MAP first and then in the reverse map, so either side of a
		// Formatter40 pair returns the other side. Returns null for null or empty input, when
		// nothing has loaded, or when neither map has the code.
		if((mainCode != null)
				&& (!mainCode.equals(""))
				&& (DTDC_MAP.size()>0)){
			if((DTDC_MAP.containsKey(mainCode))
					||(DTDC_VALUE_MAP.containsKey(mainCode))){
				if(DTDC_MAP.containsKey(mainCode)){
					dtdcCode = DTDC_MAP.get(mainCode);
				}else if(DTDC_VALUE_MAP.containsKey(mainCode)){
					dtdcCode = DTDC_VALUE_MAP.get(mainCode);
				}
			}
		}
		return dtdcCode;
	}

	public static int getSZorSH(String aCode){
		Integer type = SZORSHMAP.get(aCode);
		// A missing code gives AH_TYPE_NONE instead of unboxing null.
		return type == null ? AH_TYPE_NONE : type;
	}

	/** To check broker TcName or ScName matching with input filterStr, character by character in order
	 * @param entry the broker to check
	 * @param filterStr the filterStr from user input
	 * @return if true means matching
	 * */
	public static boolean filterSingleBrokerInCh(BrokerSrchStruct entry, String filterStr){
		//every character of filterStr must be found, in order, in TcName or ScName
		char[] valueStrArray = filterStr.toCharArray();
		// Each name keeps the remainder after its last matched character, so every later filter
		// character must appear after the previous match. engSubStr is never filled, so only the
		// TC and SC names take part.
		String engSubStr = "";//engName end Str After Matching
		String tcSubStr = "";//TcName end Str  After Matching
		String scSubStr = "";//ScName end Str After Matching
		boolean advMatch = false;
		boolean[] isFilter = new boolean[valueStrArray.length];
		// Example with TcName ABCD. Filter AC: A matches and leaves BCD, then C is found in BCD
		// and leaves D, so both flags are true. Filter CA: C matches and leaves D, A is not in D,
		// so the second flag is false.
		for(int j=0;j < valueStrArray.length;j++){
			// The first character is searched in the whole names; later characters only in the
			// remainders.
			if(j == 0){
				if(((entry.getScName() != null) && (entry.getScName().indexOf(valueStrArray[j]) != -1))
					|| ((entry.getTcName() != null) && (entry.getTcName().indexOf(valueStrArray[j]) != -1))){
					isFilter[j] = true;
				}else{
					isFilter[j] = false;
				}
				if(entry.getTcName() != null){
					//can matching, then ignore charAt
     				tcSubStr = entry.getTcName().indexOf(valueStrArray[j]) == -1 ? "" : entry.getTcName().substring(entry.getTcName().indexOf(valueStrArray[j])+1);
				}
				if(entry.getScName() != null){
					scSubStr = entry.getScName().indexOf(valueStrArray[j]) == -1 ? "" : entry.getScName().substring(entry.getScName().indexOf(valueStrArray[j])+1);
				}
			}else{
				// A character counts as found if it is in either remainder. The two remainders
				// advance independently, so a filter can match partly in the TC name and partly in
				// the SC name.
				if(engSubStr.indexOf(valueStrArray[j]) != -1 || tcSubStr.indexOf(valueStrArray[j]) != -1 || scSubStr.indexOf(valueStrArray[j]) != -1){
					isFilter[j] = true;
				}else{
					isFilter[j] = false;
				}
				if(tcSubStr.indexOf(valueStrArray[j]) != -1){
					tcSubStr = tcSubStr.substring(tcSubStr.indexOf(valueStrArray[j])+1);
				}
				if(scSubStr.indexOf(valueStrArray[j]) != -1){
					scSubStr = scSubStr.substring(scSubStr.indexOf(valueStrArray[j])+1);
				}
			}
		}
		// The result is true only when every flag is true; the loop stops at the first false. An
		// empty filterStr leaves the array empty, and the result is false.
		for(int y=0;y<isFilter.length;y++){
			advMatch =  isFilter[y];
			if(advMatch == false){
				break;
			}
		}
		return advMatch;
	}

	public static List<BrokerSrchStruct> getUngBrokerList(String filterStr){
		List<BrokerSrchStruct> ungBrokerList = new ArrayList<BrokerSrchStruct>();
		// Returns null when no brokers are loaded, and the shared UNGBROKER list itself when
		// filterStr is null or empty. Otherwise it returns a new list of members whose code, a
		// name variant, or the in-order character match fits the filter.
		if (UNGBROKER.size() == 0){
			ungBrokerList = null;
		}else if (filterStr != null && !filterStr.equals("")){
			for (int i = 0; i < UNGBROKER.size(); i++){
				BrokerSrchStruct entry = UNGBROKER.get(i);
				// A filter containing symbols is checked against the NoSpecialSymbol name
				// variants; without symbols, the NoAllSymbol variants are searched. English names
				// are compared with the upper-cased filter; the code and the other names are
				// compared with the filter as typed.
				if (DataLoadScreen.isStockNamewithSymbol(filterStr)){
					if (entry.getCode().contains(filterStr)
							||entry.getNoSpecialSymbolBrokerEngName().contains(filterStr.toUpperCase())
							||entry.getNoSpecialSymbolBrokerTcName().contains(filterStr)
							||entry.getnoSpecialSymbolBrokerScName().contains(filterStr)
							||DataLoadScreen.filterSingleBrokerInCh(entry, filterStr)){
						ungBrokerList.add(entry);
					}else{
						continue;
					}
				}else{
					if (entry.getCode().contains(filterStr)
							|| entry.getNoAllSymbolBrokerEngName().contains(filterStr.toUpperCase())
							|| entry.getNoAllSymbolBrokerTcName().contains(filterStr)
							|| entry.getnoAllSymbolBrokerScName().contains(filterStr)
							||DataLoadScreen.filterSingleBrokerInCh(entry, filterStr)){
						ungBrokerList.add(entry);
					}else{
						continue;
					}
				}
			}
		}else{
			ungBrokerList = UNGBROKER;
		}
		return ungBrokerList;
	}

	public static boolean isStockNamewithSymbol(String filterStr){
		//true when the input contains any of the ASCII or full-width symbols below

		String[]symbol=new String[]{"/","*","+","-"," ",".","!","@","#","%","^","&","（","）","<",">","?","：","“","‘","{","}","_", "'","﹒","(",")","\""};
		boolean inputSymbolFlag = false;
		for (int i = 0; i < symbol.length; i++) {
			if(filterStr.contains(symbol[i])){
				inputSymbolFlag = true;
				break;
			}
		}
		return inputSymbolFlag;
	}

	public static List<BrokerSrchStruct> getGroBrokerList(String filterStr){
		List<BrokerSrchStruct> groBrokerList = new ArrayList<BrokerSrchStruct>();
		// Same rules as getUngBrokerList, except that group codes are not compared with the
		// filter; only the names are.
		if (GROBROKER.size() == 0){
			groBrokerList = null;
		}else if (filterStr != null && !filterStr.equals("")){
			for (int i = 0; i < GROBROKER.size(); i++){
				BrokerSrchStruct entry = GROBROKER.get(i);
				if (DataLoadScreen.isStockNamewithSymbol(filterStr)){
					if (entry.getNoSpecialSymbolBrokerEngName().contains(filterStr.toUpperCase())
							||entry.getNoSpecialSymbolBrokerTcName().contains(filterStr)
							||entry.getnoSpecialSymbolBrokerScName().contains(filterStr)
							||DataLoadScreen.filterSingleBrokerInCh(entry, filterStr)){
						groBrokerList.add(entry);
					}else{
						continue;
					}
				}else{
					if (entry.getNoAllSymbolBrokerEngName().contains(filterStr.toUpperCase())
							|| entry.getNoAllSymbolBrokerTcName().contains(filterStr)
							|| entry.getnoAllSymbolBrokerScName().contains(filterStr)
							||DataLoadScreen.filterSingleBrokerInCh(entry, filterStr)){
						groBrokerList.add(entry);
					}else{
						continue;
					}
				}
			}
		}else{
			groBrokerList = GROBROKER;
		}
		return groBrokerList;
	}

	/**
	 * get broker name
	 * @param brkCode broker code
	 * @param language the language: 0 TC, 1 SC, 2 EN
	 * @param isGroup whether brkCode is a grouped broker code
	 * @return the name
	 */
	public static String getBrokerName(String brkCode, int language, boolean isGroup)
	{
		String result = null;
		String name = null;
		BrokerSrchStruct entry = null;
		// Answers only when both the group map and the member list are filled; otherwise it
		// returns null. A language other than 0, 1 or 2 also gives null. Because UNGBROSCHMAP
		// stores the group struct, a member code yields its group's name.
		if(GRUBROSCHMAP.size() != 0 && UNGBROKER.size() != 0){
			if(isGroup == false)
				entry = UNGBROSCHMAP.get(brkCode);
			else
				entry = GRUBROSCHMAP.get(brkCode);
			if(entry != null){
				switch (language) {
				case 0:
					name = entry.getTcName();
					break;
				case 1:
					name = entry.getScName();
					break;
				case 2:
					name = entry.getEngName();
					break;
				}
				result = name;
			}
		}
		return result;
	}

	public static String getGroupedRegion(String groupedCode){
		// Returns null for an unknown group code.
		BrokerSrchStruct entry = GRUBROSCHMAP.get(groupedCode);
		return entry == null ? null : entry.getRegion();
	}

	public static List<String> getFirmList(String code){
		return FIRMMAP.get(code);
	}

	public static String getFirmCode(String code){
		return CODEFIRM_MAP.get(code);
	}

	/**
	 * get related stock codes
	 * @param code stockCode
	 * @return related codes
	 */
	public static String[] getRelatedCode(String code)
	{
		// Returns the related codes from Formatter6 or Formatter8, whichever wrote the key last.
		// Formatter8 stores a one-element array holding the underlying.
		return RELATE_STOCKMAP.size() == 0 ? null : RELATE_STOCKMAP.get(code);
	}

	private static double getDoubleValue(double value) {
		// Rounds to three decimals so repeated additions do not drift. Example: 0.1 + 0.2 is
		// 0.30000000000000004; times 1000 it rounds to 300, giving 0.3.
		return Math.round(value * 1000) / (double) 1000;
	}

	public static Double getSpreadPrice(String type, Double price, int spread){
		// Moves the price by spread ticks, one step at a time. The step is re-read for the current
		// price on each pass, so a move can cross from one band into the next. Returns null when
		// the type has no bounds or the start price is above every bound.
		List<Double> keyList = SPREAD_KEY_MAP.get(type);
		Double spreadKey = getSpreadKey(keyList, price, spread);
		if (spreadKey == null)
			return null;
		Double firstSpread = SPREAD_MAP.get(type).get(spreadKey);
		Double spreadPrice;
		// Example with bounds [0.25, 0.5] and steps 0.001 and 0.005. From price 0.25, spread +1
		// picks bound 0.5, the first bound strictly above, giving 0.255. Spread -1 picks bound
		// 0.25, where equality counts, giving 0.249. Spread 0 runs neither loop and returns the
		// price unchanged.
		if(spread > 0){
			for (int i = 0; i < spread; i++) {
				spreadKey = getSpreadKey(keyList, price, spread);
				spreadPrice = SPREAD_MAP.get(type).get(spreadKey);
				price = getDoubleValue(price + spreadPrice);
			}
		}else{
			int i = 0;
			// Counts i down from 0 to spread, so spread -3 runs three steps. A step with no stored
			// value leaves the price unchanged for that pass.
			while(i > spread){
				spreadKey = getSpreadKey(keyList, price, spread);
				spreadPrice = SPREAD_MAP.get(type).get(spreadKey);
				if(spreadPrice != null){
					price = getDoubleValue(price - spreadPrice);
				}
				i--;
			}
		}
		return price;
	}

	public static Double getSpreadKey(List<Double> keyList, Double price, int spread){
		// Returns the first key in list order that is above the price; for a negative spread a key
		// equal to the price also counts. So a band edge belongs to the lower band when moving
		// down and to the upper band when moving up. This picks the right band only when the keys
		// are ascending, since list order is all the scan uses. Returns null for a null list or a
		// price above every key.
		if(keyList != null){
			for (int i = 0; i < keyList.size(); i++) {
				// for a negative spread the key may equal the price
				if (spread < 0){
					if(price <= keyList.get(i))
						return keyList.get(i);
				}else
					if(price < keyList.get(i))
						return keyList.get(i);
			}
		}else
			return null;
		return null;
	}

	public static List<String> getUnderLying(String code, String type){
		List<String> list = null;
		// Returns null when nothing has loaded, when the code is unknown, when Formatter8 stored
		// null for an underlying without derivatives, or when the underlying has no codes of the
		// given type (ALL, CALL, PUT, BULL or BEAR).
		if(UNDERLYINGMAP.size() == 0)
			list = null;
		else{
			Map<String, List<String>> relatedMap = UNDERLYINGMAP.get(code);
			if (relatedMap != null) {
				list = relatedMap.get(type);
			}
		}
		return list;
	}

	public static List<String> getSpeUnderList(){
		return SPECIAL_UNDERLYING_LIST;
	}

	public static String getUnderlyingCode(String secCode){
		return UNDERLYINGCODE.size() == 0 ? null : UNDERLYINGCODE.get(secCode);
	}

	public static Integer getWarrantType(String code){
		// Returns SEC_TYPE_NONE unless the code has an underlying; otherwise returns its CALL,
		// PUT, BULL or BEAR detail from Formatter8.
		return UNDERLYINGDETIAL.size() == 0 || UNDERLYINGCODE.get(code) == null ? Integer.valueOf(SEC_TYPE_NONE) : UNDERLYINGDETIAL.get(code);
	}

	public static int getCBBCType(String code){
		return UNDERLYINGDETIAL.size() == 0 || UNDERLYINGCODE.get(code) == null ? SEC_TYPE_NONE : UNDERLYINGDETIAL.get(code);
	}

	public static int getCBBCNRType(String code){
		// CBBC_RN_MAP holds only codes whose record carried R or N.
		return CBBC_RN_MAP.get(code) == null ? SEC_TYPE_NONE : CBBC_RN_MAP.get(code);
	}

	public static int getSecType(String code){
		return STKTYPEMAP.size() == 0 || STKTYPEMAP.get(code) == null ? SEC_TYPE_NONE : STKTYPEMAP.get(code);
	}

	public static boolean isValidSecCode(String secCode){
		// An empty VALIDCODE means no code list has loaded yet, and every code is then accepted.
		return VALIDCODE.size() == 0 ? true : VALIDCODE.contains(secCode);
	}

	public static String[] getADRList(){
		return ADR_LIST;
	}

	public static boolean hasADR(String code){
		// Compares the code by equality against each element of the array from Formatter9, in
		// order.
		for(int i = 0;i<ADR_LIST.length;i++){
			if(ADR_LIST[i].equals(code)){
				return true;
			}
		}
		return false;
	}

	public static List<String> getIndustryCodes(){
		return INDUSTRY_LIST;
	}

	public static List<IndustryCode> getIndustryCodeList(){
		return INDUSTRY_CODE_LIST;
	}

	/**
	 * Maps a stock code to its industry code, filled from the code lists in Formatter11 records.
	 */
	public static String getIndustryCode(String code){
		return INDUSTRY_CODE_MAP.get(code);
	}

	public static List<String> getIndustryNames(int language) {
		List<String> names = null;
		// Language 0 is TC, 1 is SC, 2 is EN; any other value gives null. The lists hold names
		// only for industries whose code length is not 2, in the same order as INDUSTRY_LIST.
		switch (language) {
			case 1:
				names = INDUSTRY_SC_LIST;
				break;
			case 0:
				names = INDUSTRY_TC_LIST;
				break;
			case 2:
				names = INDUSTRY_EN_LIST;
				break;
		}
		return names;
	}

	public static String getIndustryName(String code, int language) {
		String name = null;
		// INDUSTRY_MAP holds every industry from Formatter11, including the two-character codes
		// left out of the name lists.
		IndustryStruct industryStruct = INDUSTRY_MAP.get(code);
		if (industryStruct != null) {
			switch (language) {
				case 1:
					name = industryStruct.getSimName();
					break;
				case 0:
					name = industryStruct.getTraName();
					break;
				case 2:
					name = industryStruct.getEngName();
					break;
			}
		}
		return name;
	}

	public static String[] getIndustryStockCodeList(String industryCode) {
		return INDUSTRY_CODES_MAP.get(industryCode);
	}

	public static Long getBlockTrade(){
		return BLOCKTRADE;
	}

	public static List<IndexBaseInfo> getScreenList(String screenID){
		return INDEX_BASE_INFO_MAP.get(screenID);
	}

	public static List<String> getFutureMonth(String future){
		return FUTURE_MONTH_MAP_FROM_ASA.get(future);
	}

	public static String getDeci(String indCode){
		return DECI_MAP_FROM_ASA.get(indCode);
	}

	public static String getFutureUnderlying(String index){
		// If index is the second code of a Formatter39 pair, the method recurses with the pair's
		// first code. So for a pair (X, Y), asking for Y answers as for X. Any other code is
		// looked up directly in FUTURE_UNDERLYING_MAP_FROM_ASA.
		return DataLoadScreen.isAHFTIndex(index) ? getFutureUnderlying(getAHFTKeyByValue(index)) : FUTURE_UNDERLYING_MAP_FROM_ASA.get(index);
	}

	public static String getOptionUnderlying(String index){
		return OPTION_UNDERLYING_MAP_FROM_ASA.get(index);
	}

	public static List<String> getOptionMonth(String option){
		return OPTION_MONTH_MAP_FROM_ASA.get(option);
	}

	public static Vector<String> getTradingDay(){
		// Sorts the shared list in place on every call. yyyyMMdd strings sort in the same order as
		// the days they stand for, so the result is in date order.
		Collections.sort(TRADING_DAY_LIST);
		return TRADING_DAY_LIST;
	}

	public static List<IndexBaseInfo> getLocalIndexBaseInfoList(){
		// Reads the LocalIndex screen built by Formatter36, which is separate from
		// LOCAL_BASE_INFO_LIST filled by Formatter21. Returns null when that screen has not
		// loaded.
		List<IndexBaseInfo> localIndexList = INDEX_BASE_INFO_MAP.get(DataLoadScreen.IndexLocalList_Name);
		if (localIndexList == null) {
			localIndexList = null;
		}
		return localIndexList;
	}

	public static List<IndexBaseInfo> getLocalIndexList(){
		return LOCAL_BASE_INFO_LIST;
	}

	public static List<IndexBaseInfo> getGlobalIndexList(){
		return GLOBAL_BASE_INFO_LIST;
	}

	public static List<IndexBaseInfo> getGlobalIndexBaseInfoList(){
		List<IndexBaseInfo> globalIndexList = INDEX_BASE_INFO_MAP.get(DataLoadScreen.IndexGlobalList_Name);
		if (globalIndexList == null) {
			globalIndexList = null;
		}
		return globalIndexList;
	}

	public static List<IndexBaseInfo> getForexBaseInfoList(){
		List<IndexBaseInfo> forexIndexList = INDEX_BASE_INFO_MAP.get(IndexForexList_Name);
		if(forexIndexList == null){
			forexIndexList = null;
		}
		return forexIndexList;
	}

	public static TradingTimeInfo getTradingTime(String key){
		TradingTimeInfo info = null;
		if(key != null && !key.trim().equals("")){
			// key must have the form type.code. A key without a dot throws
			// ArrayIndexOutOfBoundsException at the second split, and a type with no map throws
			// NullPointerException at map.get. A code without its own entry falls back to its
			// type's DEFAULT entry, which can also be null.
			String type=key.split("\\.")[0];
			String code=key.split("\\.")[1];
			Map<String, TradingTimeInfo>map=TRADING_TIME_MAP.get(type);
			info=map.get(code);
			if(info==null){
				info=map.get("DEFAULT");
			}
		}
		return info;
	}

	public static String getStockDefCutoff(){
		return STOCK_DEF_CUTOFF;
	}

	public static boolean isETF(String code){
		// Linear search over the codes appended by Formatter19.
		return ETF_LIST == null ? false : ETF_LIST.contains(code);
	}

	public static Map<String, String> getTipsMap(){
		return TIPS_NAME_MAP;
	}

	public static String getTipsName(String code){
		return TIPS_NAME_MAP.get(code);
	}

	public static Set<String> getIssueSet(int lang){
		// Language 0 TC, 1 SC, 2 EN. Returns null before Formatter29 has run.
		return ISSUMAP.get(lang);
	}

	public static List<IndexBaseInfo> getIndexInfoList(){
		// Returns the Chart screen list built by Formatter36.
		return INDEX_BASE_INFO_MAP.get(ChartCode_Name);
	}

	public static IEInfoStruct getIEInfoStruct(String key){
		return URL_INFO_MAP.get(key);
	}

	public static String getRiskFree(){
		return RISK_FREE_VALUE;
	}

	public void clearData() {
	}

	public void inactive() {
	}

	public static boolean isLocalIndex(String index){
		return LOCAL_BASE_INFO_MAP.containsKey(index);
	}

	public static IndexBaseInfo getLocalIndexInfo(String index){
		return LOCAL_BASE_INFO_MAP.get(index);
	}

	public void setTCPConnectController(TCPConnectController tcpConnectController) {
		this.tcpConnectController = tcpConnectController;
	}

	public String getLongtoTime(String str){
		// Converts epoch milliseconds to yyyyMMdd in the default time zone. A value that
		// Long.parseLong rejects, such as 1.5E12, goes through BigDecimal.toPlainString, which
		// gives 1500000000000 and then parses. Text BigDecimal cannot read, or a plain form with a
		// fraction, throws NumberFormatException to the caller.
		Long l;
		try{
			l = Long.parseLong(str);
		}catch(Exception e){
			BigDecimal bd = new BigDecimal(str);
			l = Long.parseLong(bd.toPlainString());
		}
		Date date = new Date(l);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

	public static String getAHFTCode(String indexCode){
		return AHFT_MAP.get(indexCode);
	}

	public static boolean isAHFTIndex(String indexCode){
		// True when indexCode is the second code of a Formatter39 pair.
		String t1_code = AHFT_VALUE_MAP.get(indexCode);
		return t1_code != null ? true : false;
	}

	public static String getAHFTKeyByValue(String indexCode){
		return AHFT_VALUE_MAP.get(indexCode);
	}

	public static boolean isNumeric(String str){
		if(str == null || str.equals("")) return false;
		// Accepts an optional sign followed by any mix of digits and dots. So 00700 and 1.5 pass,
		// and so do a lone sign or 1.2.3; anything containing a letter, such as ABC, fails.
		// Formatter36 uses this test to copy only codes that are not numeric.
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
		Matcher isNum = pattern.matcher(str);
		if(isNum.matches()){
			return true;
		} else {
			return false;
		}
	}

	public static void clearForLoginOrLoginOut() {
		// Empties the lists and several maps so the next load starts fresh; it also resets
		// ADR_LIST to null, hasFormatter6 to false and BLOCKTRADE to 0, and clears MQS state. Maps
		// not named here, such as STOCK_INFO_MAP, UNDERLYINGMAP, TRADING_TIME_MAP and the broker
		// lookup maps, keep their entries until a formatter overwrites them.
		UNGBROKER.clear();
        GROBROKER.clear();
        VALIDCODE.clear();
        SPECIAL_UNDERLYING_LIST.clear();
        INDUSTRY_LIST.clear();
        INDUSTRY_SC_LIST.clear();
        INDUSTRY_TC_LIST.clear();
        INDUSTRY_EN_LIST.clear();
        INDUSTRY_CODE_LIST.clear();
        FUTURE_LIST.clear();
        OPTION_LIST.clear();
        TRADING_DAY_LIST.clear();
        ETF_LIST.clear();
        LOCAL_BASE_INFO_LIST.clear();
        GLOBAL_BASE_INFO_LIST.clear();
        FOREX_BASE_INFO_LIST.clear();
        CEI_BARLIST.clear();
        FHSI_BARLIST.clear();
        GLOBAL_BARLIST.clear();
        INDEX_INFO_LIST.clear();
        AHFT_MAP.clear();
        AHFT_VALUE_MAP.clear();
        MQS.FUTURE_LIST.clear();
        SPREAD_KEY_MAP.clear();
        MQS.brokerNamesGroupMap = null;
        DataLoadScreen.AHMAP.clear();
        DataLoadScreen.RELATE_STOCKMAP.clear();
        DataLoadScreen.STKTYPEMAP.clear();
        DataLoadScreen.ADR_LIST = null;
        DataLoadScreen.hasFormatter6 = false;
        DataLoadScreen.BLOCKTRADE = 0l;
        MQS.TRADING_TIME_MAP.clear();
		DataLoadScreen.ISSUMAP.clear();
		DataLoadScreen.FUTURE_UNDERLYING_MAP_FROM_ASA.clear();
		DataLoadScreen.ASHARE_LIST.clear();
		DataLoadScreen.ASHARE_INFO_LIST.clear();
		DataLoadScreen.AShare_ConState_AList.clear();
		DataLoadScreen.AShare_ConState_HList.clear();
		DataLoadScreen.ASHARE_INDUSTRY_LIST.clear();
		DataLoadScreen.ASHARE_INDUSTRY_CODE_INFO_LIST.clear();
		DataLoadScreen.ASHARE_TRADINGDAY_LIST.clear();
	}

	public static List<String> getAShareCodeList() {
	    return ASHARE_LIST;
    }

	public static boolean isAShareCode(String code) {
		// ASHARE_LIST holds both the full and the suffix form of each code, so either form
		// matches.
		return ASHARE_LIST.contains(code);
	}

	public static List<StockInfo> getAShareInfoList() {
	    return ASHARE_INFO_LIST;
    }

	public static boolean isA_AShare(String code) {
		return AShare_ConState_AList.contains(code);
	}

	public static List<String> getAShare_ConState_AList() {
	    return AShare_ConState_AList;
    }

	public static List<String> getAShare_ConState_HList() {
	    return AShare_ConState_HList;
    }

	public static Boolean getAShareConState(String code) {
	    // Returns null when the code is unknown or when its Formatter61 flag was neither C nor E.
	    return AShare_Connect_States_map.get(code);
    }

	public static List<String> getAShareIndustryCodes() {
	    return ASHARE_INDUSTRY_LIST;
    }

	public static List<IndustryStruct> getAShareIndustryInfoList() {
	    return ASHARE_INDUSTRY_CODE_INFO_LIST;
    }

	public static String getAShareIndustryCode(String code) {
	    return ASHARE_CODE_INDUSTRY_MAP.get(code);
    }

	public static String getAShareIndustryName(String indCode, int language) {
		String name = null;
		IndustryStruct struct = ASHARE_CODE_INDUSTRYINFO_MAP.get(indCode);
		if(struct != null){
			switch (language) {
				case 1:
					name = struct.getSimName();
					break;
				case 0:
					name = struct.getTraName();
					break;
				case 2:
					name = struct.getEngName();
					break;
			}
		}
		return name;
    }

	public static String[] getAShareIndustryStockCodeList(String industryCode) {
	    return ASHARE_INDUSTRY_CODES_MAP.get(industryCode);
    }

	public static int getAShareNumForIndustry(String industryCode) {
	    // Unboxes the stored count, so an industry with no entry throws NullPointerException.
	    // Formatter63 stores 0 for an industry without codes.
	    return ASHARE_NUMBER_FOR_INDUSTRY_MAP.get(industryCode);
    }

	public static Vector<String> getTradingDay_SH() {
		// Sorted in place on each call, like getTradingDay.
		Collections.sort(ASHARE_TRADINGDAY_LIST);
	    return ASHARE_TRADINGDAY_LIST;
    }

	public static String getAShareCodeByCode(String code) {
	    return CODE_ASHARE_MAP.get(code);
    }

	public static String getAshareName(String aShareCode) {
		String aShareName = "";
		try{
			// Rebuilds the key with an SH. prefix whatever prefix the input had, so A.123456
			// becomes SH.123456. A missing entry leaves stockInfo null, and the catch turns that
			// into an empty string.
			String key = "SH."+aShareCode.substring(aShareCode.indexOf(".")+1);
			StockInfo stockInfo = ASHARE_STOCK_INFO_MAP.get(key);
			// SettingHandler.globalLan 1 selects the SC name, 2 the EN name, and anything else the
			// TC name.
			if("1".equals(SettingHandler.globalLan)){
				aShareName = stockInfo.getScName();
			}else if("2".equals(SettingHandler.globalLan)){
				aShareName = stockInfo.getEnName();
			}else{
				aShareName = stockInfo.getTcName();
			}
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return aShareName;
    }

	/**
	 * Carries the result of the lookup thread in getHshareName back to the caller.
	 */
	private static String stockName = "";
	public static String getHshareName(String aShareCode) {
		try {
			// Turns the suffix into key A.<suffix> and finds the H code through the reverse A-H
			// map. The lookup runs on a new thread and join blocks until it ends, so the method
			// returns only after stockName is written. An interrupt during join is caught and
			// gives an empty string.
			String key = "A." + aShareCode.substring(aShareCode.indexOf(".") + 1);
			final String hCode = AHMAP_A_AS_KEY.get(key);
			Thread t = new Thread(){
				@Override
				public void run() {
					stockName = MQS.getStockName(hCode);
				}
			};
			t.start();
			t.join();
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return stockName;
	}

	/**
	 * Parses future codes and their months. The payload holds $-separated entries of the form
	 * future:items, with items split by |. The part of each item after a dot is either month or
	 * month,di. Months wait in tempFuture until a future has enough to publish into FUTURE_MAP.
	 */
	class Formatter13 implements Formatter {
		/**
		 * Per-future month lists not yet long enough to publish. The map lives as long as this
		 * formatter object, so partial lists carry over between calls on the same instance.
		 */
		private Map<String, List<String>> tempFuture = new HashMap<String, List<String>>();
		@SuppressWarnings("unchecked")
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = ((FieldInfoStruct) value).getValue();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\$");
					for (int i = 0; i < values.length; i++) {
						String future = values[i].split(":")[0];
						if (!FUTURE_LIST.contains(future))
							FUTURE_LIST.add(future);
						// An entry without a colon, or an item without a dot, throws
						// ArrayIndexOutOfBoundsException at [1].
						String[] monthDates = values[i].split(":")[1].split("\\|");
						List<String> monthList = null;
						// A published list is extended in place. Otherwise the pending list is
						// taken out of tempFuture, and the check below puts it back if it is still
						// short.
						monthList = FUTURE_MAP.get(future);
						if(monthList == null){
							// continue a list that was too short to publish yet
							monthList = tempFuture.get(future);
							if(monthList == null){
								monthList = new ArrayList<String>();
							}else{
								tempFuture.remove(future);
							}
						}
						for (int j = 0; j < monthDates.length; j++) {
							String monthDi = monthDates[j].split("\\.")[1];
							if (monthDi.split("\\,").length == 2) {
								String month = monthDi.split("\\,")[0];
								String di = monthDi.split("\\,")[1];
								// DECI_MAP keeps the di value of the last item for this future
								// that carried one.
								DataLoadScreen.DECI_MAP.put(future, di);
								if(!monthList.contains(month))
									monthList.add(month);
							} else {
								String month = monthDi;
								if(!monthList.contains(month))
									monthList.add(month);
							}
						}
						//check futures
						if(future.equals("GLD") || future.equals("HKA") || future.equals("HLA") || future.equals("SWB") || future.equals("BCA") || future.equals("VHS") || future.equals("CUS")){
							if(monthList.size() < 3){
								tempFuture.put(future, monthList);
							}else{
								FUTURE_MAP.put(future, monthList);
							}
						}else{
							if(monthList.size() < 4){
								tempFuture.put(future, monthList);
							}else{
								FUTURE_MAP.put(future, monthList);
							}
						}
					}
					return null;
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Appends each |-separated epoch-millisecond value to TRADING_DAY_LIST as yyyyMMdd via
	 * getLongtoTime. Duplicates are kept, and the order is fixed later by getTradingDay.
	 */
	class Formatter17 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String content = ((FieldInfoStruct) value).getValue();
				if(!content.trim().equals("")){
					String[] values = content.split("\\|");
					for(int i = 0;i < values.length;i++){
						TRADING_DAY_LIST.add(getLongtoTime(values[i]));
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Splits the payload with StringUtil.buildCsvArray, then splits each record on commas. The
	 * first field is the key, and the whole array goes to IEInfoStruct. An existing key is kept,
	 * so the first record per key wins. An exception is printed and ends processing of the
	 * remaining records.
	 */
	class Formatter31 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				try {
					String[] values = StringUtil.buildCsvArray(string);
					if(values == null || values.length == 0) {
						return null;
					}
					for (int i = 0; i < values.length; i++) {
						String[] links = values[i].split(",");
						String urlKey = links[0];
						IEInfoStruct struct  = URL_INFO_MAP.get(urlKey);
						if (struct == null) {
							IEInfoStruct struct1 = new IEInfoStruct(links);
							URL_INFO_MAP.put(urlKey, struct1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	class Formatter30 implements Formatter{

	@Override
	public Object formatData(String code, String field, Object value) {
		if(value != null){
			String string = ((FieldInfoStruct)value).getValue();
			if(!string.trim().equals("")){
				String[] values = string.split("\\|");
			}
		}
		return null;
	}

	public String getField() {
		return null;
	}
}

	/**
	 * Reads the payload through toString, unlike the formatters that cast to FieldInfoStruct.
	 */
	class Formatter29 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("&&");
					// Fresh sets replace the earlier ones in ISSUMAP before they are filled, so
					// each payload replaces the previous issue names. LinkedHashSet keeps
					// first-seen order and drops repeats.
					Set<String> engList = new LinkedHashSet<String>();
					Set<String> scList = new LinkedHashSet<String>();
					Set<String> tcList = new LinkedHashSet<String>();
					// keyed by language: 0 TC, 1 SC, 2 EN
					ISSUMAP.put(2, engList);
					ISSUMAP.put(0, tcList);
					ISSUMAP.put(1, scList);
					for(int i = 0;i < values.length;i++){
						String[] names = values[i].split(",");
						// Each record is eng,sc,tc; records that do not split into exactly three
						// fields are skipped.
						if(names != null && names.length == 3){
							String engName = names[0];
							String scName = names[1];
							String tcName = names[2];
							engList.add(engName);
							scList.add(scName);
							tcList.add(tcName);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Each |-record holds position, code, en, tc and sc. The target list is chosen by the resource
	 * code passed in; a code other than the three bar-list constants builds the record but stores
	 * it nowhere. Records without exactly five fields are logged to standard error and skipped.
	 */
	class Formatter26 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						if(values[i] != null && !values[i].trim().equalsIgnoreCase("")){
							String[] contents = values[i].split(",");
							if(contents != null && contents.length == 5){
								IndexBaseInfo indexBaseInfo = new IndexBaseInfo();
								indexBaseInfo.setPosition(contents[0]);
								indexBaseInfo.setCode(contents[1]);
								indexBaseInfo.setEnName(contents[2]);
								indexBaseInfo.setTcName(contents[3]);
								indexBaseInfo.setScName(contents[4]);
								if(code.equals(SINGLE_RESOURCE_CEI_BARLIST)){
									CEI_BARLIST.add(indexBaseInfo);
								}else if(code.equals(SINGLE_RESOURCE_FHSI_BARLIST)){
									FHSI_BARLIST.add(indexBaseInfo);
								}else if(code.equals(SINGLE_RESOURCE_GLOBAL_BARLIST)){
									GLOBAL_BARLIST.add(indexBaseInfo);
								}
							}else{
								System.err.println("Load index code list occur exception!");
							}
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads $-separated code:name pairs; a repeated code keeps the later name. A pair without a
	 * colon throws ArrayIndexOutOfBoundsException.
	 */
	class Formatter25 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\$");
					for(int i =0;i< values.length;i++){
						String[] codeName = values[i].split(":");
						String tipsCode = codeName[0];
						String tipsName = codeName[1];
						TIPS_NAME_MAP.put(tipsCode, tipsName);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of level,code,en,tc,sc. Blank records are skipped and other field
	 * counts are logged. New records are appended to FOREX_BASE_INFO_LIST without removing earlier
	 * ones.
	 */
	class Formatter23 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						if(values[i] != null && !values[i].trim().equalsIgnoreCase("")){
							String[] contents = values[i].split(",");
							if(contents != null && contents.length == 5){
								ForexBaseInfo forexBaseInfo = new ForexBaseInfo();
								forexBaseInfo.setLevel(contents[0]);
								forexBaseInfo.setCode(contents[1]);
								forexBaseInfo.setEnName(contents[2]);
								forexBaseInfo.setTcName(contents[3]);
								forexBaseInfo.setScName(contents[4]);
								FOREX_BASE_INFO_LIST.add(forexBaseInfo);
							}else{
								System.err.println("Load forex code list occur exception!");
							}
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Each $-entry has the form head:code|code. Every code maps to the head in
	 * FUTURE_UNDERLYING_MAP_FROM_ASA, which getFutureUnderlying reads, and the head maps to its
	 * code array. Example: F:X|Y makes both X and Y map to F.
	 */
	class Formatter41 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("\\$");
					for(int i = 0;i < values.length;i++){
						String v = values[i].split(":")[0];
						String[] keys = values[i].split(":")[1].split("\\|");
						DECI_RELATED_MAP_FROM_ASA.put(v, keys);
						for(int j = 0;j < keys.length;j++){
							FUTURE_UNDERLYING_MAP_FROM_ASA.put(keys[j], v);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same layout as Formatter41, but fills the option map read by getOptionUnderlying; it shares
	 * DECI_RELATED_MAP_FROM_ASA with Formatter41.
	 */
	class Formatter42 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\$");
					for(int i = 0;i < values.length;i++){
						String v = values[i].split(":")[0];
						String[] keys = values[i].split(":")[1].split("\\|");
						DECI_RELATED_MAP_FROM_ASA.put(v, keys);
						for(int j = 0;j < keys.length;j++){
							OPTION_UNDERLYING_MAP_FROM_ASA.put(keys[j], v);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same record layout as Formatter23, for local indices. Each record is also indexed by code in
	 * LOCAL_BASE_INFO_MAP for isLocalIndex and getLocalIndexInfo. A repeated code keeps the later
	 * record in the map, while the list keeps both.
	 */
	class Formatter21 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						if(values[i] != null && !values[i].trim().equalsIgnoreCase("")){
							String[] contents = values[i].split(",");
							if(contents != null && contents.length == 5){
								IndexBaseInfo indexBaseInfo = new IndexBaseInfo();
								indexBaseInfo.setLevel(contents[0]);
								indexBaseInfo.setCode(contents[1]);
								indexBaseInfo.setEnName(contents[2]);
								indexBaseInfo.setTcName(contents[3]);
								indexBaseInfo.setScName(contents[4]);
								LOCAL_BASE_INFO_LIST.add(indexBaseInfo);
								LOCAL_BASE_INFO_MAP.put(contents[1], indexBaseInfo);
							}else{
								System.err.println("Load local index code list occur exception!");
							}
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same record layout, appended to GLOBAL_BASE_INFO_LIST only.
	 */
	class Formatter22 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						if(values[i] != null && !values[i].trim().equalsIgnoreCase("")){
							String[] contents = values[i].split(",");
							if(contents != null && contents.length == 5){
								IndexBaseInfo indexBaseInfo = new IndexBaseInfo();
								indexBaseInfo.setLevel(contents[0]);
								indexBaseInfo.setCode(contents[1]);
								indexBaseInfo.setEnName(contents[2]);
								indexBaseInfo.setTcName(contents[3]);
								indexBaseInfo.setScName(contents[4]);
								GLOBAL_BASE_INFO_LIST.add(indexBaseInfo);
							}else{
								System.err.println("Load global index code list occur exception!");
							}
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of type,code[,amOpen,amClose,cutOff,pmOpen,pmClose]. The five
	 * times are read only when all seven fields exist; otherwise the entry is still created, with
	 * empty-string times. Entries are grouped per type, so getTradingTime can find them by
	 * type.code.
	 */
	class Formatter18 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						String[] valuess=values[i].split(",");
						String typeKey=valuess[0];
						String codeKey=valuess[1];
						String amOpen="";
						String amClose="";
						String cutOff="";
						String pmOpen="";
						String pmClose="";
						if(valuess.length==7){
							amOpen=valuess[2];
							amClose=valuess[3];
							cutOff=valuess[4];
							pmOpen=valuess[5];
							pmClose=valuess[6];
						}
						Map<String, TradingTimeInfo> map=TRADING_TIME_MAP.get(typeKey);
						if(map==null){
							map=new HashMap<String, TradingTimeInfo>();
							TRADING_TIME_MAP.put(typeKey, map);
						}
						TradingTimeInfo info=map.get(codeKey);
						if(info==null){
							info=new TradingTimeInfo();
							map.put(codeKey, info);
						}
						// Only a non-empty cut-off replaces STOCK_DEF_CUTOFF, so the last record
						// that has one sets the default.
						if(!cutOff.equals("")){
							STOCK_DEF_CUTOFF = cutOff;
						}
						info.setAmOpen(amOpen);
						info.setAmClose(amClose);
						info.setCutOff(cutOff);
						info.setPmOpen(pmOpen);
						info.setPmClose(pmClose);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}
	/**
	 * Appends each |-separated code to ETF_LIST and marks its StockInfo with type 0, the value of
	 * SEC_TYPE_STOCK, creating the entry when needed.
	 */
	class Formatter19 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						ETF_LIST.add(values[i]);
						StockInfo info = STOCK_INFO_MAP.get(values[i]);
						if(info == null){
							info = new StockInfo();
							STOCK_INFO_MAP.put(values[i], info);
						}
						info.setType(0);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same layout as Formatter41, writing DECI_RELATED_MAP and OPTION_UNDERLYING_MAP.
	 */
	class Formatter16 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\$");
					for(int i = 0;i < values.length;i++){
						String v = values[i].split(":")[0];
						String[] keys = values[i].split(":")[1].split("\\|");
						DECI_RELATED_MAP.put(v, keys);
						for(int j = 0;j < keys.length;j++){
							OPTION_UNDERLYING_MAP.put(keys[j], v);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same entry layout as Formatter13, for options. Unlike Formatter13, it builds a fresh month
	 * list for each entry, replaces the stored list and needs no minimum length. It shares
	 * DECI_MAP with Formatter13.
	 */
	class Formatter15 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\$");
					for(int i = 0;i < values.length;i++){
						String option = values[i].split(":")[0];
						if(!OPTION_LIST.contains(option))
							OPTION_LIST.add(option);
						String[] monthDates = values[i].split(":")[1].split("\\|");
						List<String> monthList = new ArrayList<String>();
						for(int j = 0;j < monthDates.length;j++){
							String monthDi = monthDates[j].split("\\.")[1];
							if(monthDi.split("\\,").length == 2){
								String month = monthDi.split("\\,")[0];
								String di = monthDi.split("\\,")[1];
								DECI_MAP.put(option, di);
								monthList.add(month);
							}else{
								String month = monthDi;
								monthList.add(month);
							}
						}
						OPTION_MAP.put(option, monthList);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same layout as Formatter41, writing DECI_RELATED_MAP and FUTURE_UNDERLYING_MAP.
	 */
	class Formatter14 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = ((FieldInfoStruct)value).getValue();
				if(!string.trim().equals("")){
					String[] values = string.split("\\$");
					for(int i = 0;i < values.length;i++){
						String v = values[i].split(":")[0];
						String[] keys = values[i].split(":")[1].split("\\|");
						DECI_RELATED_MAP.put(v, keys);
						for(int j = 0;j < keys.length;j++){
							FUTURE_UNDERLYING_MAP.put(keys[j], v);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Stores the whole payload as a Long; a non-numeric payload throws NumberFormatException to
	 * the caller.
	 */
	class Formatter12 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					BLOCKTRADE = Long.valueOf(string);
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of code,tc,sc,en[,codes], with the codes separated by spaces.
	 * Every record goes to INDUSTRY_MAP. Only codes whose length is not 2 also enter the ordered
	 * name and code lists read by getIndustryNames and getIndustryCodes.
	 */
	class Formatter11 implements Formatter{
		int codesN = 0;
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] values = string.split("\\|");
					for(int i = 0;i < values.length;i++){
						IndustryStruct industryStruct = new IndustryStruct();
						String[] valuess = values[i].split(",");
						String indCode = valuess[0];
						String traName = valuess[1];
						String simName = valuess[2];
						String engName = valuess[3];
						if(indCode.length() != 2){
							INDUSTRY_SC_LIST.add(simName);
							INDUSTRY_TC_LIST.add(traName);
							INDUSTRY_EN_LIST.add(engName);
							INDUSTRY_LIST.add(indCode);
							IndustryCode industryCode = new IndustryCode();
							industryCode.setScName(simName);
							industryCode.setTcName(traName);
							industryCode.setEnName(engName);
							industryCode.setCode(indCode);
							INDUSTRY_CODE_LIST.add(industryCode);
						}
						String[] codeList = null;
						// With a fifth field, each listed stock gets a reverse entry and the
						// industry code on its StockInfo. A stock listed under two industries ends
						// up with the later one.
						if(valuess.length == 5){
							codeList = valuess[4].split(" ");
							codesN += codeList.length;
							INDUSTRY_CODES_MAP.put(indCode , codeList);
							for(int j=0; j < codeList.length; j++){
								INDUSTRY_CODE_MAP.put(codeList[j], indCode);
								StockInfo info = STOCK_INFO_MAP.get(codeList[j]);
								if(info == null){
									info = new StockInfo();
									STOCK_INFO_MAP.put(codeList[j], info);
								}
								info.setIndustryCode(indCode);
							}
						}
						industryStruct.setTraName(traName);
						industryStruct.setSimName(simName);
						industryStruct.setEngName(engName);
						// codeList stays null for records without codes.
						industryStruct.setCodeList(codeList);
						INDUSTRY_MAP.put(indCode, industryStruct);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Replaces ADR_LIST with the |-split payload; an empty payload leaves the previous array in
	 * place.
	 */
	class Formatter9 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					ADR_LIST = string.split("\\|");
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records, each a comma list. The first item is 'underlying token'; the
	 * other items are 'code TYPE', optionally followed by R or N. The underlying is recorded as a
	 * stock in STKTYPEMAP, VALIDCODE and STOCK_INFO_MAP, and each further code is linked to it and
	 * classified by its type text.
	 */
	class Formatter8 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			int c = 0;
			int cbbc = 0;
			int w = 0;
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\|");
					for (int i = 0; i < values.length; i++) {
						String[] valueCodes = values[i].split(",");
						Map<String, List<String>> relatedMap = new HashMap<String, List<String>>();
						String co = valueCodes[0].split(" ")[0];
						// The first item must contain a space; otherwise [1] throws
						// ArrayIndexOutOfBoundsException.
						String secondPart = valueCodes[0].split(" ")[1];
						STKTYPEMAP.put(co, SEC_TYPE_STOCK);
						VALIDCODE.add(co);
							StockInfo stockInfo = STOCK_INFO_MAP.get(co);
							if(stockInfo == null){
								stockInfo = new StockInfo();
								STOCK_INFO_MAP.put(co, stockInfo);
							}
							stockInfo.setType(SEC_TYPE_STOCK);
						Pattern p = Pattern.compile("[0-9]+");
						// An underlying without derivatives maps to null, which getUnderLying
						// reports as null.
						if (valueCodes.length == 1) {
							UNDERLYINGMAP.put(co, null);
						} else {
							if(!p.matcher(co).matches())
								SPECIAL_UNDERLYING_LIST.add(co);
							c++;
							List<String> allList = new ArrayList<String>();
							List<String> callList = new ArrayList<String>();
							List<String> putList = new ArrayList<String>();
							List<String> bullList = new ArrayList<String>();
							List<String> bearList = new ArrayList<String>();
							for (int j = 1; j < valueCodes.length; j++) {
								String typeString = valueCodes[j];
								String[] types = typeString.split(" ");
								VALIDCODE.add(types[0]);
								UNDERLYINGCODE.put(types[0], co);
								RELATE_STOCKMAP.put(types[0],new String[]{co});
								allList.add(types[0]);
								// The type words are tested with contains, in this order, so
								// WAR_OTHER wins over any other word in the same item. WAR_OTHER
								// codes become warrants with no CALL or PUT detail and no per-type
								// list. An item matching none of the words is only linked to its
								// underlying.
								if (typeString.contains("WAR_OTHER")) {
									STKTYPEMAP.put(types[0], SEC_TYPE_WARR);
									StockInfo info = STOCK_INFO_MAP.get(types[0]);
									if(info == null){
										info = new StockInfo();
										STOCK_INFO_MAP.put(types[0], info);
									}
									info.setType(SEC_TYPE_WARR);
								} else if (typeString.contains("CALL")) {
									callList.add(types[0]);
									STKTYPEMAP.put(types[0], SEC_TYPE_WARR);
									UNDERLYINGDETIAL.put(types[0], SEC_TYPE_CALL);
									StockInfo info = STOCK_INFO_MAP.get(types[0]);
									if(info == null){
										info = new StockInfo();
										STOCK_INFO_MAP.put(types[0], info);
									}
									info.setType(SEC_TYPE_CALL);
									w++;
								} else if (typeString.contains("PUT")) {
									putList.add(types[0]);
									STKTYPEMAP.put(types[0], SEC_TYPE_WARR);
									UNDERLYINGDETIAL.put(types[0], SEC_TYPE_PUT);
									StockInfo info = STOCK_INFO_MAP.get(types[0]);
									if(info == null){
										info = new StockInfo();
										STOCK_INFO_MAP.put(types[0], info);
									}
									info.setType(SEC_TYPE_PUT);
									w++;
								} else if (typeString.contains("BULL")) {
									bullList.add(types[0]);
									STKTYPEMAP.put(types[0], SEC_TYPE_CBBC);
									UNDERLYINGDETIAL.put(types[0], SEC_TYPE_BULL);
									// A third token of R or N records the CBBC variant; any other
									// token leaves no entry.
									if(types.length == 3 && types[2].equals("R")){
										CBBC_RN_MAP.put(types[0], new Integer(SEC_TYPE_Bull_R));
									}else if(types.length == 3 && types[2].equals("N")){
										CBBC_RN_MAP.put(types[0], new Integer(SEC_TYPE_Bull_N));
									}
									StockInfo info = STOCK_INFO_MAP.get(types[0]);
									if(info == null){
										info = new StockInfo();
										STOCK_INFO_MAP.put(types[0], info);
									}
									info.setType(SEC_TYPE_BULL);
									cbbc++;
								} else if (typeString.contains("BEAR")) {
									bearList.add(types[0]);
									STKTYPEMAP.put(types[0], SEC_TYPE_CBBC);
									UNDERLYINGDETIAL.put(types[0], SEC_TYPE_BEAR);
									if(types.length == 3 && types[2].equals("R")){
										CBBC_RN_MAP.put(types[0], new Integer(SEC_TYPE_BEAR_R));
									}else if(types.length == 3 && types[2].equals("N")){
										CBBC_RN_MAP.put(types[0], new Integer(SEC_TYPE_BEAR_N));
									}
									StockInfo info = STOCK_INFO_MAP.get(types[0]);
									if(info == null){
										info = new StockInfo();
										STOCK_INFO_MAP.put(types[0], info);
									}
									info.setType(SEC_TYPE_BEAR);
									cbbc++;
								}
							}
							// Only non-empty groups are stored, so getUnderLying returns null
							// rather than an empty list for a type with no codes.
							if (allList.size() != 0)
								relatedMap.put("ALL", allList);
							if (callList.size() != 0)
								relatedMap.put("CALL", callList);
							if (putList.size() != 0)
								relatedMap.put("PUT", putList);
							if (bullList.size() != 0)
								relatedMap.put("BULL", bullList);
							if (bearList.size() != 0)
								relatedMap.put("BEAR", bearList);
							UNDERLYINGMAP.put(co, relatedMap);
						}
					}
					return null;
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads $-separated entries of the form type:rows, with rows split by | and then by &. Each
	 * piece is 'bound step', or a comma list whose third field is 'bound step'. Bounds are
	 * appended in payload order and mapped to their step. Example: T:0.25 0.001&0.5 0.005 gives
	 * keys [0.25, 0.5] for type T.
	 */
	class Formatter7 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\$");
					for (int i = 0; i < values.length; i++) {
						String spreadType = values[i].split(":")[0];
						List<Double> keyList = SPREAD_KEY_MAP.get(spreadType);
						if (keyList == null) {
							keyList = new ArrayList<Double>();
							SPREAD_KEY_MAP.put(spreadType, keyList);
						}

						Map<Double, Double> valueMap = SPREAD_MAP.get(spreadType);
						if (valueMap == null) {
							valueMap = new HashMap<Double, Double>();
							SPREAD_MAP.put(spreadType, valueMap);
						}

						String[] arrays = values[i].split(":")[1].split("\\|");
						for (int j = 0; j < arrays.length; j++) {
							String array = arrays[j];
							String[] tables = array.split("&");
							for (int m = 0; m < tables.length; m++) {
								String table = tables[m];
								String content;
								if(table.indexOf(",") != -1){
									content = table.split(",")[2];
								}else{
									content = table;
								}
								try{
									Double key = Double.valueOf(content.split(" ")[0]);
									Double price = Double.valueOf(content.split(" ")[1]);
									keyList.add(key);
									valueMap.put(key, price);
								}catch(NumberFormatException e){
									System.err.println("formatter7: "+string);
									continue;
								}

							}
						}
					}
					return null;
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of code,related related, with the related codes separated by
	 * spaces. Each record replaces RELATE_STOCKMAP's entry for its code.
	 */
	class Formatter6 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\|");
					for(int i=0; i<values.length; i++){
						String[] valueCodes = values[i].split(",");
						String[] relatedCodes = valueCodes[1].split(" ");
						RELATE_STOCKMAP.put(valueCodes[0], relatedCodes);
					}
					hasFormatter6 = true;
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of groupCode,en,tc,sc,region,members, with members separated by
	 * spaces. Each group goes to GROBROKER and GRUBROSCHMAP. Each member becomes its own
	 * BrokerSrchStruct carrying the group's names but no region, is added to UNGBROKER, and is
	 * mapped to its group code and group struct.
	 */
	class Formatter5 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			Map<String, Object> map = null;
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					map = new HashMap<String, Object>();
					String[] values = string.split("\\|");

					for (int i = 0; i < values.length; i++) {
						BrokerSrchStruct groupStruct = new BrokerSrchStruct();
						String[] data = values[i].split(",");
						String groupCode = data[0];
						groupStruct.setCode(groupCode);
						String engName = data[1];
						groupStruct.setEngName(engName);
						String tcName = data[2];
						groupStruct.setTcName(tcName);
						String scName = data[3];
						groupStruct.setScName(scName);
						String region = data[4];
						groupStruct.setRegion(region);
						String[] brokers = data[5].split(" ");
						groupStruct.setBrokersStrings(brokers);
						GROBROKER.add(groupStruct);
						List<String> firmList = new Vector<String>();
						for(int j = 0;j < brokers.length;j++){
							BrokerSrchStruct ungroupStruct = new BrokerSrchStruct();
							String ungCode = brokers[j];
							ungroupStruct.setCode(ungCode);
							ungroupStruct.setScName(scName);
							ungroupStruct.setTcName(tcName);
							ungroupStruct.setEngName(engName);
							UNGBROKER.add(ungroupStruct);
							CODEFIRM_MAP.put(ungCode, groupCode);
							UNGBROSCHMAP.put(ungCode, groupStruct);
							firmList.add(ungCode);
						}
						// Member codes are sorted in string order for getFirmList.
						Collections.sort(firmList);
						FIRMMAP.put(groupCode, firmList);
						GRUBROSCHMAP.put(groupCode, groupStruct);
					}
				}
			}
			// Returns an empty map for a non-empty payload and null otherwise; the parsed data
			// lands only in the static collections.
			return map;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of hCode,aCode,target. It fills AHMAP and its reverse
	 * AHMAP_A_AS_KEY, and fills SZORSHMAP for SSE or SZSE targets. A record with fewer than three
	 * fields throws ArrayIndexOutOfBoundsException.
	 */
	class Formatter4 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\|");
					for (int i = 0; i < values.length; i++) {
						String hCode = values[i].split(",")[0];
						String aCode = values[i].split(",")[1];
						String target = values[i].split(",")[2];
						AHMAP.put(hCode, aCode);
						AHMAP_A_AS_KEY.put(aCode, hCode);
						if(target.equals("SSE")){
							SZORSHMAP.put(aCode, AH_TYPE_SH);
						}else if(target.equals("SZSE")){
							SZORSHMAP.put(aCode, AH_TYPE_SZ);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Replaces CBBC_EXP_LIST with the |-split payload read through FieldInfoStruct. An empty
	 * payload keeps the previous array.
	 */
	class Formatter3 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = ((FieldInfoStruct) value).getValue();
				if (!string.trim().equals("")) {
					CBBC_EXP_LIST = string.split("\\|");
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same as Formatter3, for WARR_EXP_LIST.
	 */
	class Formatter2 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = ((FieldInfoStruct) value).getValue();
				if (!string.trim().equals("")) {
					WARR_EXP_LIST = string.split("\\|");
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}

	}

	/**
	 * Same as Formatter3, for CBBC_NEW_LIST.
	 */
	class Formatter1 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = ((FieldInfoStruct) value).getValue();
				if (!string.trim().equals("")) {
					CBBC_NEW_LIST = string.split("\\|");
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Same as Formatter3, for WARR_NEW_LIST.
	 */
	class Formatter0 implements Formatter{
		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = ((FieldInfoStruct) value).getValue();
				if (!string.trim().equals("")) {
					WARR_NEW_LIST = string.split("\\|");
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}

	}

	/**
	 * The payload has the form product:screens, with screens split by #, each screen name@levels.
	 * Levels are split by $, each level=items; items are split by commas, each
	 * position|code|tc|sc|en. The text before the first colon is not stored.
	 */
	class Formatter36 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] products = string.split(":");
					String productName = products[0];
					String productInfo = products[1];
					String[] screens = productInfo.split("#");
					for(int i=0,screensLen=screens.length; i<screensLen; i++){
						List<IndexBaseInfo> indexInfoList = new ArrayList<IndexBaseInfo>();
						String screenInfoTotal = screens[i];
						String[] screenInfos = screenInfoTotal.split("@");
						String screenName = screenInfos[0];
						String screenInfo = screenInfos[1];
						String[] levels = screenInfo.split("\\$");
						for(int k=0,levelsLen=levels.length; k<levelsLen; k++){
							String levelInfoTotal = levels[k];
							String[] levelInfos = levelInfoTotal.split("=");
							String levleName = levelInfos[0];
							String levleInfo = levelInfos[1];
							String[] indexs = levleInfo.split(",");
							for(int j=0,indexLen=indexs.length; j<indexLen; j++){
								IndexBaseInfo indexInfo = new IndexBaseInfo();
								String posString = indexs[j];
								String[] names = posString.split("\\|");
								String posInfo = names[0];
								String indexCode = names[1];
								String tcName = names[2];
								String scName = names[3];
								String enName = names[4];
								indexInfo.setLevel(levleName);
								indexInfo.setPosition(posInfo);
								indexInfo.setCode(indexCode);
								indexInfo.setFullTcName(tcName);
								indexInfo.setFullScName(scName);
								indexInfo.setFullEnName(enName);
								indexInfoList.add(indexInfo);
							}
						}
						// Sorted by IndexBaseInfo's own ordering, then placed in front of any list
						// the screen already has, so a later payload for the same screen puts its
						// entries first.
						Collections.sort(indexInfoList);
						List<IndexBaseInfo> list = INDEX_BASE_INFO_MAP.get(screenName);
						//add new data to old value
						if(list != null){
							list.addAll(0, indexInfoList);
						}else{
							list = indexInfoList;
						}
						INDEX_BASE_INFO_MAP.put(screenName, list);
					}
					// Runs after every screen of this payload is stored, so DualFuturesQuote can
					// be derived from the FuturesPriceDepth list just built.
					copyHandle(FuturesPriceDepth_ScreenList,DualFuturesQuote_ScreenList);
					return null;
				}else{
					return null;
				}
			}
			return null;
		}

		// copies the non-numeric codes of fromScreen to toScreen if toScreen has no list yet
		@SuppressWarnings("unchecked")
		private void copyHandle(String fromScreen,String toScreen){
			// Copies only when the target screen has no list yet, so a DualFuturesQuote list that
			// came with the payload is kept. The copy shares its IndexBaseInfo objects with the
			// source list.
			List<IndexBaseInfo> fromList = INDEX_BASE_INFO_MAP.get(fromScreen);
			List<IndexBaseInfo> toList = INDEX_BASE_INFO_MAP.get(toScreen);
			if(fromList != null && toList == null){
				List<IndexBaseInfo> toList1 = new ArrayList<IndexBaseInfo>();
				for(IndexBaseInfo info:fromList){
					String code = info.getCode();
					if(!DataLoadScreen.isNumeric(code)){
						toList1.add(info);
					}
				}
				INDEX_BASE_INFO_MAP.put(toScreen, toList1);
			}
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads #-separated records with |-separated fields. A record with at least three fields pairs
	 * field 0 with field 1 in both directions; shorter records are skipped.
	 */
	class Formatter39 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] ahft = string.split("#");
					for(int i=0,ahftLen=ahft.length; i<ahftLen; i++){
						String[] infos = ahft[i].split("\\|");
						if(infos.length >= 3){
							String t_Stock = infos[0];
							String t1_Stock = infos[1];
							AHFT_MAP.put(t_Stock, t1_Stock);
							AHFT_VALUE_MAP.put(t1_Stock, t_Stock);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}

	}

	/**
	 * A record needs at least four fields. Field 0 and field 2 are paired in both directions for
	 * getDTDCCode; the other fields are ignored.
	 */
	class Formatter40 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String string = value.toString();
				if(!string.trim().equals("")){
					String[] dtdc = string.split("#");
					for(int i=0,dtdcLen=dtdc.length; i<dtdcLen; i++){
						String[] infos = dtdc[i].split("\\|");
						if(infos.length >= 4){
							String aStock = infos[0];
							String hStock = infos[2];
							DTDC_MAP.put(aStock, hStock);
							DTDC_VALUE_MAP.put(hStock, aStock);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}

	}

	/**
	 * Reads |-separated records of ACode,target,tc,sc,en[,py]; codes without a dot are skipped.
	 * For SH.123456, the suffix 123456 maps to the full code in CODE_ASHARE_MAP and both forms
	 * enter ASHARE_LIST. The suffix goes to VALIDCODE and the full code to STKTYPEMAP. A target
	 * other than A is logged but still loaded.
	 */
	class Formatter60 implements Formatter {

		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\|");
					for (String value2 : values) {
						String[] info = value2.split(",");
						String ACode = info[0];
						if (ACode.contains(".")) {
							String ACodeTrim = ACode.split("\\.")[1];
							CODE_ASHARE_MAP.put(ACodeTrim, ACode);
							String target = info[1];
							ASHARE_LIST.add(ACodeTrim);
							ASHARE_LIST.add(ACode);
							VALIDCODE.add(ACodeTrim);
							STKTYPEMAP.put(ACode, SEC_TYPE_STOCK);
							if (!target.equals("A")) {
								System.err.println("Format60 : " + ACode);
							}
							String traName = info[2];
							String simName = info[3];
							String engName = info[4];
							// StockInfo is keyed by the full code, the same form getAshareName
							// rebuilds with an SH. prefix.
							StockInfo infoS = ASHARE_STOCK_INFO_MAP.get(ACode);
							if (infoS == null) {
								infoS = new StockInfo();
								ASHARE_STOCK_INFO_MAP.put(ACode, infoS);
							}
							infoS.setTcName(traName);
							infoS.setScName(simName);
							infoS.setEnName(engName);
							infoS.setType(SEC_TYPE_STOCK);
							if (info.length == 6) {
								String pyName = info[5];
								infoS.setPyName(pyName);
							}
							ASHARE_INFO_LIST.add(infoS);
						}
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of code,exchange,flag. Codes whose exchange is neither HKEX nor
	 * SSE are logged but still get a connect state.
	 */
	class Formatter61 implements Formatter {

		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\|");
					for (String codeInfo : values) {
						String[] infos = codeInfo.split(",");
						String AShareCode = infos[0];
						String AShareType = infos[1];
						String connectType = infos[2];
						if (AShareType.equals("HKEX")) {
							AShare_ConState_HList.add(AShareCode);
						} else if (AShareType.equals("SSE")) {
							AShare_ConState_AList.add(AShareCode);
						} else {
							System.err.println("Formatter61 DataMissing : " + codeInfo);
						}
						Boolean connected = null;
						if (connectType.equals("C")) {
							connected = true;
						} else if (connectType.equals("E")) {
							connected = false;
						}
						AShare_Connect_States_map.put(AShareCode, connected);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	class Formatter62 implements Formatter {

		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\$");
					for (int i = 0; i < values.length; i++) {
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Reads |-separated records of code,tc,sc,en[,codes], with the codes separated by spaces. The
	 * counts use the A list and connect states from Formatter61, so they only include codes that
	 * payload has already loaded.
	 */
	class Formatter63 implements Formatter {

		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = value.toString();
				if (!string.trim().equals("")) {
					String[] values = string.split("\\|");
					for (String industryInfo : values) {
						String[] infos = industryInfo.split(",");
						String indCode = infos[0];
						String tcName = infos[1];
						String scName = infos[2];
						String enName = infos[3];
						String codesInfo = null;
						try {
							codesInfo = infos[4];
						} catch (ArrayIndexOutOfBoundsException e) {
							codesInfo = null;
						}
						IndustryStruct info = new IndustryStruct();
						info.setIndustryCode(indCode);
						info.setTraName(tcName);
						info.setEngName(enName);
						info.setSimName(scName);
						// Example: codes X Y Z, where X and Y are in the SSE list, X is flagged C
						// and Y is flagged E, give a count of 1.
						int i = 0;
						if (codesInfo != null) {
							String[] aCodeList = codesInfo.split(" ");
							info.setCodeList(aCodeList);
							for (String aCode : aCodeList) {
								// Adds an empty StockInfo for codes not seen before, so later
								// lookups find an entry.
								StockInfo infoAShare = ASHARE_STOCK_INFO_MAP.get(aCode);
								if (infoAShare == null) {
									StockInfo infoAShare1 = new StockInfo();
									ASHARE_STOCK_INFO_MAP.put(aCode, infoAShare1);
								}
								info.setIndustryCode(indCode);
								ASHARE_CODE_INDUSTRY_MAP.put(aCode, indCode);
								// count connected A-share codes of this industry
								if (getAShare_ConState_AList().contains(aCode)) {
									if (getAShareConState(aCode) != null && getAShareConState(aCode)) {
										i++;
									}
								}
							}
							ASHARE_NUMBER_FOR_INDUSTRY_MAP.put(indCode, i);
							ASHARE_INDUSTRY_CODES_MAP.put(indCode, aCodeList);
						} else {
							// An industry without codes gets count 0 and no code array.
							ASHARE_NUMBER_FOR_INDUSTRY_MAP.put(indCode, 0);
						}
						ASHARE_CODE_INDUSTRYINFO_MAP.put(indCode, info);
						ASHARE_INDUSTRY_CODE_INFO_LIST.add(info);
						ASHARE_INDUSTRY_LIST.add(indCode);
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Converts the single payload value to yyyyMMdd and stores it in TRADING_DAY_SH.
	 */
	class Formatter64 implements Formatter{

		@Override
		public Object formatData(String code, String field, Object value) {
			if(value != null){
				String content = value.toString();
				if(!content.trim().equals("")){
					TRADING_DAY_SH = getLongtoTime(content);
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Appends each |-separated value to ASHARE_TRADINGDAY_LIST as yyyyMMdd; getTradingDay_SH sorts
	 * the list.
	 */
	class Formatter65 implements Formatter {

		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String content = value.toString();
				if (!content.trim().equals("")) {
					String[] values = content.split("\\|");
					for (int i = 0; i < values.length; i++) {
						ASHARE_TRADINGDAY_LIST.add(getLongtoTime(values[i]));
					}
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}

	/**
	 * Stores the trimmed payload text for getRiskFree. An empty payload leaves the previous value
	 * in place.
	 */
	class FormatterRFR implements Formatter {

		@Override
		public Object formatData(String code, String field, Object value) {
			if (value != null) {
				String string = ((FieldInfoStruct) value).getValue();
				if (!string.trim().equals("")) {
					RISK_FREE_VALUE = string.trim();
				}
			}
			return null;
		}

		public String getField() {
			return null;
		}
	}
}

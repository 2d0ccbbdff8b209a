/*
 * Holds the front end's shared lookup data in static maps. It maps logical field names to field
 * IDs, language codes to text maps, color styles to color and image maps, and one- or
 * two-character action keys to screen IDs and screen-option tokens. getInstance lazily builds the
 * single instance, whose constructor loads the field-ID properties into the static fieldIdMap.
 * Static lookups such as getFieldID therefore return null until getInstance has run at least once.
 * The current language and color style are static ints. getText and getColor switch on them and
 * fall back to Traditional Chinese text and standard colors for any value outside the defined
 * constants. loadFile reads a classpath properties resource into a fresh map, and each loader
 * assigns that map over the previous static reference instead of merging into it.
 */
package com.talrotia.storage.struct.marketstruct;

import android.graphics.Color;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class responsible for the front end resource manager: Background image,
 * Text and Colors.
 */
public class ResManager {

	/** Resource file locations. */
	private static final String DARK_COLOR_FILE = "resource/config/ColorStyle_Dark.properties";
	/**
	 * Paths are classpath resource names resolved by loadFile through the class loader, so they
	 * carry no leading slash.
	 */
	private static final String DARK_IMAGE_FILE = "resource/config/Image_Dark.properties";
	/**
	 * Public, so other classes can pass it to their own loaders; the other paths are private and
	 * reached only through this class's loaders.
	 */
	public static final String DISCLAIMERS_FILE = "resource/config/Disclaimers.properties";
	private static final String ENG_FONT_FILE = "resource/config/Font_EN.properties";
	private static final String ENG_TEXT_FILE = "resource/config/Text_EN.properties";
	private static final String FIELD_ID_CLIENT_FILE = "resource/config/clientFieldMapping.properties";
	/**
	 * Unlike the other paths, this one has no "resource/" prefix; loadFieldIDsCfg passes the same
	 * string as a literal, so changing the location means editing both places.
	 */
	private static final String FIELD_ID_SERVER_FILE = "config/fieldMapping.properties";
	private static final String SC_FONT_FILE = "resource/config/Font_SC.properties";
	private static final String SC_TEXT_FILE = "resource/config/Text_SC.properties";
	private static final String SOFT_COLOR_FILE = "resource/config/ColorStyle_Soft.properties";
	private static final String SOFT_IMAGE_FILE = "resource/config/Image_Soft.properties";
	private static final String STANDARD_COLOR_FILE = "resource/config/ColorStyle_Standard.properties";
	private static final String STANDARD_IMAGE_FILE = "resource/config/Image_Standard.properties";
	/**
	 * Read by loadSystemCfg into the per-instance systemConfigMap, not into a static map.
	 */
	private static final String SYSTEM_FILE = "resource/config/systemCfg.properties";
	private static final String TC_FONT_FILE = "resource/config/Font_TC.properties";
	private static final String TC_TEXT_FILE = "resource/config/Text_TC.properties";

	/** This variable refer to the ResManager singleton instance. */
	private static ResManager resManager;

	/** This variable refer to the layout for mutiquote(column 1). */
	public static final Object SCREENOPTION_MUTIQUOTE_LAYOUT01 = new Object();
	/**
	 * Each screen-option token is a distinct bare Object whose only meaning is its identity, so
	 * receivers must compare with == or equals against these constants; keyScreenObjMap maps the
	 * action keys "12" to "16" to LAYOUT01 to LAYOUT05 in order.
	 */
	public static final Object SCREENOPTION_MUTIQUOTE_LAYOUT02 = new Object();
	public static final Object SCREENOPTION_MUTIQUOTE_LAYOUT03 = new Object();
	public static final Object SCREENOPTION_MUTIQUOTE_LAYOUT04 = new Object();
	public static final Object SCREENOPTION_MUTIQUOTE_LAYOUT05 = new Object();

	/** This variable refer to the default screen for portfolio(column 1). */
	public static final Object SCREENOPTION_PORTFOLIO_DEFAULTSCREEN = new Object();
	/**
	 * Reached through action key "82"; "81" maps to DEFAULTSCREEN.
	 */
	public static final Object SCREENOPTION_PORTFOLIO_SUMMARY = new Object();

	/** This variable refer to the default screen for "Mkt overview(column 1). */
	public static final Object SCREENOPTION_MKTOVERVIEW_LOCALINDEX = new Object();
	/**
	 * GLOBALINDEX and FOREX are the tokens for action keys "47" and "48"; LOCALINDEX serves both
	 * "4" and "46".
	 */
	public static final Object SCREENOPTION_MKTOVERVIEW_GLOBALINDEX = new Object();
	public static final Object SCREENOPTION_MKTOVERVIEW_FOREX = new Object();

	/** This variable refer to the default screen for "WAR/CBBC (column 1). */
	public static final Object SCREENOPTION_WARCBBC_WARMONITORING = new Object();
	/**
	 * "21" and "22" share WAR_CBBC_MONITORING_ID as their screen ID, so only these tokens tell the
	 * warrant and CBBC views apart.
	 */
	public static final Object SCREENOPTION_WARCBBC_CBBCMONITORING = new Object();
	public static final Object SCREENOPTION_WARCBBC_TOP10UNDERLYINGTURNOVER = new Object();
	public static final Object SCREENOPTION_WARCBBC_WARCBBCMEMO = new Object();

	/** This variable refer to the default screen for "News "(column 1). */
	public static final Object SCREENOPTION_NEWS_ETNETNEWS = new Object();
	public static final Object SCREENOPTION_NEWS_ETNETNEWS_ALL = new Object();
	public static final Object SCREENOPTION_NEWS_COMMENTARYANDTIPS = new Object();
	public static final Object SCREENOPTION_NEWS_RUMOURS = new Object();
	public static final Object SCREENOPTION_NEWS_HKEXNEWS = new Object();
	public static final Object SCREENOPTION_NEWS_NEWSSEARCH = new Object();
	public static final Object SCREENOPTION_NEWS_MYNEWSFOLDER = new Object();
	public static final Object SCREENOPTION_NEWS_MYNEWSALERT = new Object();

	/** This variable refer to the default screen for "Tools "(column 1). */
	public static final Object SCREENOPTION_TOOLS_SECURITYLIST = new Object();
	public static final Object SCREENOPTION_TOOLS_LIMITALARMREPORT = new Object();
	public static final Object SCREENOPTION_TOOLS_CSNOTICEBOARD = new Object();
	public static final Object SCREENOPTION_TOOLS_STOCKSCREENR = new Object();
	public static final Object SCREENOPTION_TOOLS_WARRANTSCREENER = new Object();
	public static final Object SCREENOPTION_TOOLS_CBBCSCREENER = new Object();
	public static final Object SCREENOPTION_TOOLS_PROSTICKSICHIMOKU = new Object();
	public static final Object SCREENOPTION_TOOLS_PATTERSEEKR = new Object();
	public static final Object SCREENOPTION_TOOLS_TRENDBREAKER = new Object();
	public static final Object SCREENOPTION_TOOLS_TRADEDISTRIBUTION = new Object();
	public static final Object SCREENOPTION_TOOLS_BACKTESTING = new Object();
	public static final Object SCREENOPTION_TOOLS_DATADOWNLOAD = new Object();

	/** This variable refer to the default screen for sector(column 1). */
	public static final Object SCREENOPTION_SECTOR_TOP50 = new Object();
	/**
	 * Keys "41" to "45" all open SECTOR_ID, and these sector tokens pick the sub-view, e.g. "43"
	 * gives SECTOR_INDUSTRY.
	 */
	public static final Object SCREENOPTION_SECTOR_INDEXCONSTITUENT = new Object();
	public static final Object SCREENOPTION_SECTOR_INDUSTRY = new Object();
	public static final Object SCREENOPTION_SECTOR_ASHARE = new Object();
	public static final Object SCREENOPTION_SECTOR_ADR = new Object();
	public static final Object SCREENOPTION_SECTOR_ETF = new Object();

	/** This variable refer to the default screen for "company information"(column 1). */
	public static final Object SCREENOPTION_COMPINFO_OVERVIEW = new Object();
	/**
	 * Keys "9" and "91" both give OVERVIEW, and "92" gives DIVIDEND, all under COMPINFO_ID.
	 */
	public static final Object SCREENOPTION_COMPINFO_DIVIDEND = new Object();

	/** This variable refer to the mapping between field name and Field
	 * ID. */
	private static Map<String, String> fieldIdMap = new HashMap<String, String>();

	/** This variable refer to the mapping between logical field name and
	 * field name. */
	private static final Map<String, String> key2KeyMap = new HashMap<String, String>();
	static {
		// First hop of getFieldID: logical name to field name, which is then looked up in
		// fieldIdMap. For example "code" becomes "S_Code", and the result is whatever value
		// fieldMapping.properties assigns to the key S_Code. A logical name missing here yields a
		// null field ID.
		key2KeyMap.put("code", "S_Code");
		key2KeyMap.put("nameTChi", "S_NameTChi");
		key2KeyMap.put("nameSChi", "S_NameSChi");
		key2KeyMap.put("nameEng", "S_NameEng");
		key2KeyMap.put("SMA10", "S_SMA10");
		key2KeyMap.put("SMA20", "S_SMA20");
		key2KeyMap.put("SMA50", "S_SMA50");
		key2KeyMap.put("SMA250", "S_SMA250");
		key2KeyMap.put("1mthHigh", "S_1mthHigh");
		key2KeyMap.put("1mthLow", "S_1mthLow");
		// "52WkHigh" resolves to a QOS_ field, while "52WeekNHigh" further down resolves to a QOD_
		// field; they are separate logical names and do not share an ID.
		key2KeyMap.put("52WkHigh", "QOS_52WkHigh");
		key2KeyMap.put("52WkLow", "QOS_52WkLow");
		key2KeyMap.put("market", "S_Market");
		key2KeyMap.put("industryRelation", "S_IndustryRelation");
		key2KeyMap.put("indexRelation", "S_IndexRelation");
		key2KeyMap.put("secType", "S_SecurityType");
		key2KeyMap.put("HV20", "S_HV20");
		key2KeyMap.put("marketCap", "QOS_MarketCap");
		// Field names are matched verbatim against properties keys, so characters such as '.', '/'
		// and '%' in values like "S_M.NAV" or "QOD_%Change" must appear identically in the
		// properties file.
		key2KeyMap.put("MNAV", "S_M.NAV");
		key2KeyMap.put("exercsePrice", "S_ExercsePrice");
		key2KeyMap.put("expiryDate", "S_ExpiryDate");
		key2KeyMap.put("entitlementRatio", "S_EntitlementRatio");
		key2KeyMap.put("issuerNameTChi", "S_IssuerNameTChi");
		key2KeyMap.put("issuerNameSChi", "S_IssuerNameSChi");
		key2KeyMap.put("issuerNameEng", "S_IssuerNameEng");
		key2KeyMap.put("LPCode", "S_LPCode");
		key2KeyMap.put("WARType", "S_WarrantType");
		key2KeyMap.put("callPrice", "S_CallPrice");
		key2KeyMap.put("CBBCType", "S_CBBCType");
		key2KeyMap.put("ETF", "S_ETF");
		key2KeyMap.put("SR_RU", "S_SR/RU");
		key2KeyMap.put("CBBCRelation", "S_CBBCRelation");
		key2KeyMap.put("warrantRelation", "S_WarrantRelation");
		key2KeyMap.put("nominal", "QOD_Nominal");
		key2KeyMap.put("ADR", "S_ADR");
		key2KeyMap.put("perChange", "QOD_%Change");
		key2KeyMap.put("turnover", "QOD_Turnover");
		// Keys are case-sensitive; "Turnover_Sort4Top50" and "turnover" are independent entries
		// with different field names.
		key2KeyMap.put("Turnover_Sort4Top50", "QOD_Turnover_Sort4Top50");
		key2KeyMap.put("volume", "QOD_Volume");
		key2KeyMap.put("noOfTransaction", "QOD_NoOfTransaction");
		key2KeyMap.put("change", "QOD_Change");
		key2KeyMap.put("high", "QOD_High");
		key2KeyMap.put("low", "QOD_Low");
		key2KeyMap.put("PERatio", "QOD_P/ERatio");
		key2KeyMap.put("DPS", "QOS_DPS");
		key2KeyMap.put("EPS", "S_EPS");
		key2KeyMap.put("EEPS", "S_E.EPS");
		key2KeyMap.put("EDPS", "S_E.DPS");
		key2KeyMap.put("EMNAV", "S_E.M.NAV");
		key2KeyMap.put("close", "D_Close");
		key2KeyMap.put("IEP", "D_IEP");
		key2KeyMap.put("IEV", "D_IEV");
		key2KeyMap.put("ask", "D_Ask");
		key2KeyMap.put("bid", "D_Bid");
		key2KeyMap.put("open", "D_Open");
		key2KeyMap.put("perYield", "D_%Yield");
		key2KeyMap.put("perEYield", "D_%EYield");
		key2KeyMap.put("EPE", "D_E.P/E");
		key2KeyMap.put("weightedAverage", "QOD_WeightedAverage");
		key2KeyMap.put("volumeRatio", "D_VolumeRatio");
		key2KeyMap.put("volT", "D_Vol/T");
		key2KeyMap.put("amtT", "D_Amt/T");
		key2KeyMap.put("PMNAV", "D_P/M.NAV");
		key2KeyMap.put("ENetProfit", "S_E.NetProfit");
		key2KeyMap.put("perIV", "D_%I.V.");
		key2KeyMap.put("conversionCost", "D_ConversionCost");
		key2KeyMap.put("delta", "D_Delta");
		key2KeyMap.put("gearingRatio", "D_GearingRatio");
		key2KeyMap.put("effectiveGearingRatio", "D_EffectiveGearingRatio");
		key2KeyMap.put("daysToExpiry", "D_DaysToExpiry");
		key2KeyMap.put("lastTradingDate", "D_LastTradingDate");
		key2KeyMap.put("LPBuyVolume", "D_LPBuyVolume");
		key2KeyMap.put("LPBuyPrice", "D_LPBuyPrice");
		key2KeyMap.put("LPSoldVolume", "D_LPSoldVolume");
		key2KeyMap.put("LPSoldPrice", "D_LPSoldPrice");
		key2KeyMap.put("outstandingQuantity", "D_OutstandingQuantity");
		key2KeyMap.put("perOutstandingQuantity", "D_%OutstandingQuantity");
		key2KeyMap.put("unitsIssued", "D_UnitsIssued");
		key2KeyMap.put("ISC", "S_ISC");
		key2KeyMap.put("shortSell", "S_ShortSell");
		key2KeyMap.put("perPremium", "D_%Premium");
		key2KeyMap.put("availableTradingDay", "D_AvailableTradingDay");
		key2KeyMap.put("summaryQueue", "D_SummaryQueue");
		key2KeyMap.put("transQueue", "D_TransQueue");
		key2KeyMap.put("transQueue_1", "D_TransQueue_1");
		key2KeyMap.put("brokerQueue", "D_BrokerQueue");
		key2KeyMap.put("boardLot", "D_BoardLot");
		key2KeyMap.put("currency", "D_Currency");
		key2KeyMap.put("spread", "D_Spread");
		key2KeyMap.put("bidAskForceBar", "D_BidAskForceBar");
		key2KeyMap.put("buySellTurnoverRatioBar", "D_BuySellTurnoverRatioBar");
		key2KeyMap.put("registrarCd", "S_RegistrarCd");
		key2KeyMap.put("ADRCloseHKD", "S_ADRCloseHKD");
		key2KeyMap.put("ADRPerChg", "S_ADRPerChg");
		key2KeyMap.put("AvgPerChange", "D_AvgPerChange");
		key2KeyMap.put("PriceUpDown", "D_IndustryPriceUpDown");
		key2KeyMap.put("UnderlyingCBBCTurnover", "D_UnderlyingCBBCTurnover");
		key2KeyMap.put("UnderlyingWARTurnover", "D_UnderlyingWARTurnover");
		key2KeyMap.put("52WeekNHigh", "QOD_52WeekNHigh");
		key2KeyMap.put("52WeekNLow", "QOD_52WeekNLow");
		key2KeyMap.put("FreeText", "D_FreeText");
		key2KeyMap.put("NormalCodeList", "S_NormalCodeList");
		key2KeyMap.put("IndustryBuySellTurnoverRatioBar", "D_IndustryBuySellTurnoverRatioBar");
		key2KeyMap.put("WarPerOutQty", "QOD_WARPerOutstandingQuantity");
		key2KeyMap.put("CBBCPerOutQty", "QOD_CBBCPerOutstandingQuantity");
		key2KeyMap.put("WarOutQty", "D_WAROutstandingQuantity");
		key2KeyMap.put("CBBCOutQty", "D_CBBCOutstandingQuantity");
		key2KeyMap.put("IndustryTurnover", "QOD_IndustryTurnover");
		key2KeyMap.put("IndustryPerMT", "QOD_IndustryPerMT");
		key2KeyMap.put("Rate", "S_Rate");
		key2KeyMap.put("Premium", "S_Premium");
		key2KeyMap.put("Resources", "S_Resources");
		key2KeyMap.put("WarNewListing", "S_WarNewListing");
		key2KeyMap.put("CBBCNewListing", "S_CBBCNewListing");
		key2KeyMap.put("WarExpiring", "S_WarExpiring");
		key2KeyMap.put("CBBCExpiring", "S_CBBCExpiring");
		key2KeyMap.put("CBBCKnockOuts", "D_CBBCKnockOuts");
		key2KeyMap.put("CBBCHighRisk", "D_CBBCHighRisk");
		key2KeyMap.put("PreviousDayTurnover", "QOS_PreviousDayTurnover");
		key2KeyMap.put("PerPreviousDayTurnoverOfMT", "QOS_PerPreviousDayTurnoverOfMT");
		// The Future* logical names map to D_ fields; the Option_ variants further down map the
		// same concepts to O_ and D_Ttl fields, so future and option screens resolve to different
		// IDs.
		key2KeyMap.put("FutureSingleQty", "D_SingleQty");
		key2KeyMap.put("FutureQueue", "D_FutureQueue");
		key2KeyMap.put("FutureLastQty", "D_LastQty");
		key2KeyMap.put("FutureLastIndicator", "D_LastIndicator");
		key2KeyMap.put("FuturePrvVol", "D_PrvVol");
		key2KeyMap.put("FutureChgVol", "D_ChgVol");
		key2KeyMap.put("FutureGOI", "D_G.O.I");
		key2KeyMap.put("FutureNOI", "D_N.O.I");
		key2KeyMap.put("FutureChgGOI", "D_ChgGOI");
		key2KeyMap.put("FutureChgNOI", "D_ChgNOI");
		key2KeyMap.put("FutureEAS", "D_EAS");
		key2KeyMap.put("OrderRatio", "C_OrderRatio");
		key2KeyMap.put("ShortSellDate", "E_ShortSellDate");
		key2KeyMap.put("RSI_9", "S_RSI9");
		key2KeyMap.put("RSI_14", "S_RSI14");
		key2KeyMap.put("Fluctuation", "C_Fluctuation");
		key2KeyMap.put("PerMoneyness", "QOD_PerMoneyness");
		key2KeyMap.put("ChgToCallPrice", "D_ChgToCallPrc");
		key2KeyMap.put("PerChgToCallPrice", "QOD_PerChgToCallPrc");
		key2KeyMap.put("ModalPoint", "D_ProsticksModalPoint");
		key2KeyMap.put("Modalcount", "D_ProsticksModalCount");
		key2KeyMap.put("ActiveRangeUp", "D_ProsticksActiveRangeUP");
		key2KeyMap.put("ActiveRangeLow", "D_ProsticksActiveRangeLow");
		key2KeyMap.put("HistoryHigh", "S_NoAdjHistHigh");
		key2KeyMap.put("HistoryLow", "S_NoAdjHistLow");
		key2KeyMap.put("ListPriceCurrency", "S_ListCurrency");
		key2KeyMap.put("CurrencyFinStmt", "S_CurrencyFinStmt");
		key2KeyMap.put("CurrencyProfitEstSummary", "S_CurrencyProfitEstSummary");
		key2KeyMap.put("ListPrice", "S_ListPrice");
		key2KeyMap.put("ListDate", "S_ListDate");
		key2KeyMap.put("NBV", "S_NBV");
		key2KeyMap.put("ASC", "S_ASC");
		key2KeyMap.put("NetProfit", "S_NetProfit");
		
		// From here some logical names map to themselves; the properties file must then use the
		// logical name itself as its key.
		key2KeyMap.put("Rights", "Rights");
		key2KeyMap.put("PerPremium5Day", "PerPremium5Day");
		key2KeyMap.put("UpLimit", "C_Limit_Up");
		key2KeyMap.put("DownLimit", "C_Limit_Down");
		
		key2KeyMap.put("SMA5", "SMA5");
		
		// Option entries are kept apart from the Future* ones by the "Option_" prefix; callers
		// must pass the prefixed name to get the option field's ID.
		key2KeyMap.put("Option_FutureSingleQty", "O_BidAsk");
		key2KeyMap.put("Option_FutureLastQty", "O_Last_Qty");
		key2KeyMap.put("Option_FuturePrvVol", "O_Pre_Vol");
		key2KeyMap.put("Option_FutureChgVol", "O_ChgVol");
		key2KeyMap.put("Option_FutureGOI", "O_GOI");
		key2KeyMap.put("Option_FutureNOI", "O_NOI");
		key2KeyMap.put("Option_FutureChgGOI", "O_ChgGOI");
		key2KeyMap.put("Option_FutureChgNOI", "O_ChgNOI");
		key2KeyMap.put("Option_Vol", "O_Vol");
		key2KeyMap.put("Option_ask", "O_Ask");
		key2KeyMap.put("Option_bid", "O_Bid");
		key2KeyMap.put("Option_nominal", "O_Norminal");
		key2KeyMap.put("Option_change", "O_Chg");
		key2KeyMap.put("Option_close", "O_Prv_Close");
		key2KeyMap.put("Option_open", "O_Open");
		key2KeyMap.put("Option_high", "O_High");
		key2KeyMap.put("Option_low", "O_Low");
		key2KeyMap.put("Option_LastIndicator", "O_LastIndicator");
		key2KeyMap.put("Option_TtlVol", "D_TtlVol");
		key2KeyMap.put("Option_TtlPrvVol", "D_TtlPrvVol");
		key2KeyMap.put("Option_TtlGOI", "D_TtlGOI");
		key2KeyMap.put("Option_TtlNOI", "D_TtlNOI");
		key2KeyMap.put("Option_TtlChgGOI", "D_TtlChgGOI");
		key2KeyMap.put("Option_TtlChgNOI", "D_TtlChgNOI");
		key2KeyMap.put("Top5TranPrice", "H_Top5Price");
		key2KeyMap.put("IssuePrice", "S_IssuerPrice");
		key2KeyMap.put("Time", "D_Time");
		// Each of the four event dates gets its own S_EventRemindar_ field, while "EventReminder"
		// maps to the E_ field that groups them.
		key2KeyMap.put("ExDate", "S_EventRemindar_ExDate");
		key2KeyMap.put("PayDate", "S_EventRemindar_PayDate");
		key2KeyMap.put("AnnDate", "S_EventRemindar_AnnDate");
		key2KeyMap.put("ResultDate", "S_EventRemindar_ResultDate");
		key2KeyMap.put("EventReminder", "E_EventRemindar");
		key2KeyMap.put("StkSuspendReminder", "E_StkSuspendReminder");
		
		key2KeyMap.put("DividendAnnouncement", "S_DividendAnnouncement");
		key2KeyMap.put("DisclosureofInterests", "S_DisclosureofInterests");
		key2KeyMap.put("FundRaising", "S_FundRaising");
		
		key2KeyMap.put("AShare_SMA", "C_AShare_SMA");
		key2KeyMap.put("Premium4AH", "C_Premium4AH");
		key2KeyMap.put("Data4H", "C_Data4H");
		key2KeyMap.put("Data4A", "C_Data4A");
		key2KeyMap.put("Data4Warrant", "C_Data4Warrant");
		
		key2KeyMap.put("Stock2SpreadTable", "D_Stock2SpreadTable");
		
		key2KeyMap.put("IssuerShortEnName", "S_IssuerInitEng");
		key2KeyMap.put("IssuerShortScName", "S_IssuerInitSChi");
		key2KeyMap.put("IssuerShortTcName", "S_IssuerInitTChi");
		
		// Identity-mapped, so "S_UpLimit" and "UpLimit" are different logical names that resolve
		// to different field names ("S_UpLimit" versus "C_Limit_Up").
		key2KeyMap.put("S_UpLimit", "S_UpLimit");
		key2KeyMap.put("S_DownLimit", "S_DownLimit");
		
		key2KeyMap.put("Called", "Called");
		
		
		// The testField entries are identity-mapped and resolve only if fieldMapping.properties
		// defines the same keys.
		key2KeyMap.put("testField_01", "testField_01");
		key2KeyMap.put("testField_02", "testField_02");
		key2KeyMap.put("testField_03", "testField_03");
		key2KeyMap.put("testField_04", "testField_04");
		key2KeyMap.put("testField_05", "testField_05");
		key2KeyMap.put("testField_06", "testField_06");
		key2KeyMap.put("testField_07", "testField_07");
		key2KeyMap.put("testField_08", "testField_08");
		key2KeyMap.put("testField_09", "testField_09");
		key2KeyMap.put("testField_10", "testField_10");
		key2KeyMap.put("testField_11", "testField_11");
		key2KeyMap.put("testField_12", "testField_12");
		key2KeyMap.put("testField_13", "testField_13");
		key2KeyMap.put("testField_14", "testField_14");
		key2KeyMap.put("testField_15", "testField_15");
		key2KeyMap.put("testField_16", "testField_16");
		key2KeyMap.put("testField_17", "testField_17");
		key2KeyMap.put("testField_18", "testField_18");
		key2KeyMap.put("testField_19", "testField_19");
		key2KeyMap.put("testField_20", "testField_20");
		key2KeyMap.put("testField_21", "testField_21");
		
		key2KeyMap.put("SLHigh", "S_L.High");
		key2KeyMap.put("SLLow", "S_L.Low");
		
		// HashMap.put replaces an earlier value for the same key, so a repeated logical name in
		// this block keeps only its last mapping.
		key2KeyMap.put("AHFTMktStatus", "AHFTMktStatus");
	}

	/** language option : English. */
	public static final int ENG = 0;

	/** language option : Simplified Chinese. */
	public static final int SC = 1;

	/** language option : Traditional Chinese. */
	public static final int TC = 2;

	/** This variable refer to the current language. */
	private static int LANGUAGE = TC;

	/** color style : standard color . */
	public static final int STANDARD_COLOR_STYLE = 0;

	/** color style : soft color . */
	public static final int SOFT_COLOR_STYLE = 1;

	/** color style : dark color . */
	public static final int DARK_COLOR_STYLE = 2;

	/** This variable refer to the Map storing all the Traditional Chinese text strings. */
	private static Map<String, String> tcTextMap = new HashMap<String, String>();

	/** This variable refer to the Map storing all the Simplified Chinese text strings. */
	private static Map<String, String> scTextMap = new HashMap<String, String>();

	/** This variable refer to the Map storing all the English text strings. */
	private static Map<String, String> engTextMap = new HashMap<String, String>();

	/** This variable refer to the current color style. */
	private static int COLOR = STANDARD_COLOR_STYLE;

	/** Static color map to store color settings in standard style. */
	private static Map<String, Color> standardColorMap = new HashMap<String, Color>();

	/** Static color map to store color settings in soft style. */
	private static Map<String, Color> softColorMap = new HashMap<String, Color>();
	
	/** Static color map to store color settings in dark style. */
	private static Map<String, Color> darkColorMap = new HashMap<String, Color>();

	/** This variable refer to loccation of the limit alarm popuup window. */
	public static final int ALARM_INSIDE = 0;

	/**
	 * The stored location is the boolean isLimitAlarmInside; true corresponds to ALARM_INSIDE and
	 * false to ALARM_OUTSIDE.
	 */
	public static final int ALARM_OUTSIDE = 1;

	public static final String POPUP_PERMISSION = "550";

	/** Static image map to store image settings in standard style. */
	private static Map<String, ImageView> standardImageMap = new HashMap<String, ImageView>();

	/** Static image map to store image settings in soft style. */
	private static Map<String, ImageView> softImageMap = new HashMap<String, ImageView>();

	/** Static image map to store image settings in dark style. */
	private static Map<String, ImageView> darkImageMap = new HashMap<String, ImageView>();

	/** This variable refer the blinking indicator. */
	public final static int UPD_IND_ON = 0;

	/**
	 * The stored indicator state is the boolean isUpdateIndicate, with true corresponding to
	 * UPD_IND_ON.
	 */
	public final static int UPD_IND_OFF = 1;

	/** This variable refer the blinking indicator. */
	private static boolean isUpdateIndicate = true;

	/** This variable refer to the default the location of the  limit popup. */
	private static boolean isLimitAlarmInside = true;

	/** Screen IDs. */
	public static final Integer MKT_OVERVIEW_ID = new Integer(537);
	/**
	 * Screen IDs are boxed through new Integer, so each constant is its own instance; compare them
	 * with equals, since keyScreenIDMap returns these exact objects but other code may hold
	 * different Integer instances of the same value.
	 */
	public static final Integer SINGLE_QUOTE_ID = new Integer(500);
	public static final Integer MUTI_QUOTE_ID = new Integer(502);
	public static final Integer WAR_CBBC_MONITORING_ID = new Integer(507);
	public static final Integer WAR_CBBC_TURNOVER_ID = new Integer(545);
	public static final Integer WAR_CBBC_MEMO_ID = new Integer(546);
	public static final Integer FUTURE_ID = new Integer(503);
	public static final Integer DUAL_FUTURE_ID = new Integer(504);
	public static final Integer FUTURE_PRICE_DEPTH_ID = new Integer(505);
	public static final Integer OPTION_INDEX_ID = new Integer(506);
	public static final Integer OPTION_STOCK_ID = new Integer(540);
	public static final Integer TRANSACTION_ID = new Integer(509);
	public static final Integer SECTOR_ID = new Integer(510);
	/**
	 * A second sector ID kept apart from SECTOR_ID; none of the action keys in
	 * constructScreenIDMap map to it.
	 */
	public static final Integer SECTOR_ID2 = new Integer(5102);
	public static final Integer ETF_ID = new Integer(544);
	
	public static final Integer BROKER_LIST_ID = new Integer(547);
	public static final Integer BROKER_MONITORING_ID = new Integer(512);
	public static final Integer BROKER_TRANSACTION_ID = new Integer(548);
	
	public static final Integer PORTFOLIO_ID = new Integer(511);
	public static final Integer NEWS_ID = new Integer(516);
	public static final Integer CHART_ID = new Integer(513);
	public static final Integer PROSTICKS_CHART_BASE_ID = new Integer(514);
	public static final Integer PROSTICKS_CHART_ADVANCE_ID = new Integer(515);
	
	public static final Integer COMPANY_INFO_ID = new Integer(521);
	
	public static final Integer SECURITY_LIST_ID = new Integer(525);
	public static final Integer LIMIT_ALARM_REPORT_ID = new Integer(536);
	public static final Integer CS_Notice_Board_ID = new Integer(549);
	public static final Integer STOCK_SCREENER_ID = new Integer(527);
	public static final Integer WARRANT_SCREENER_ID = new Integer(539);
	public static final Integer PATTER_SEEKER_ID = new Integer(528);
	public static final Integer TREND_BREAKER_ID = new Integer(529);
	public static final Integer TRADE_DISTRIBUTION_ID = new Integer(530);
	public static final Integer BACK_TESTING_ID = new Integer(531);
	public static final Integer DATA_DOWNLOAD_ID = new Integer(532);
	public static final Integer CBBC_SCREENER_ID = new Integer(541);
	public static final Integer PROSTICKS_ICHIMOKU_ID = new Integer(538);

	public static final Integer IPO_ID = new Integer(524);
	
	//setup
	public static final Integer SETUP_ID = new Integer(1001);
	//disclaimer
	public static final Integer DISCLAIMER_ID = new Integer(1005);
	//URL
	public static final Integer URL_ID = new Integer(1002);
	//Main Window
	public static final Integer MAIN_WINDOW_ID = new Integer(1000);
	//Popup
	public static final Integer POPUP_ID = new Integer(1004);
	//comapny info
	public static final Integer COMPINFO_ID = new Integer(560);
	//system
	public static final Integer SYSTEM_ID = new Integer(2013);
	
	public static final String ADD_SUBTRACT1 = "Add_Subtract";
	public static final String MULTIPLY1 = "Multiply1";
	public static final String UP_DOWN1 = "Up_Down1";
	/**
	 * These are the only two values swapUpDown accepts; any other int passed there leaves the
	 * style unchanged.
	 */
	public static int UP_RED_DOWN_GREEN = 0;
	public static int UP_GREEN_DOWN_RED = 1;
	/** This variable refer to the colour Up-Down style. */
	private static int UP_DOWN_STYLE = -1;

	/** Two-character info keys grouped by their first character. */
	public static Map<String, List<String>> infoOrderMap = new HashMap<String, List<String>>();
	/**
	 * Filled by constructScreenIDMap and read by getScreenID; an action key absent from the map
	 * yields null.
	 */
	public static Map<String, Integer> keyScreenIDMap = new HashMap<String, Integer>();
	/**
	 * Several keys are stored with explicit null values, so get returns null both for those and
	 * for unknown keys; use containsKey to tell the two apart.
	 */
	public static Map<String, Object> keyScreenObjMap = new HashMap<String, Object>();
	/**
	 * Every key passed to constructInfoOrderMap is appended here; after sorting, the
	 * lexicographically smallest key is moved to the end.
	 */
	public static List<String> keyList = new ArrayList<String>();
	/**
	 * Read by getIgnorKeys; a screen ID with no entry yields null.
	 */
	static Map<Integer, String[]> keyIgnorMap = new HashMap<Integer, String[]>();
	/**
	 * This varibale refer to the system configuration properties mapping.
	 */
	private Map<String, String> systemConfigMap = new HashMap<String, String>();
	/** -----------------------------------------------------------------------
	 * To construct an singleton instance of ResManager.
	 * ----------------------------------------------------------------------
	 * 
	 * @return - an instance of Resource Manager. */
	public static ResManager getInstance() {
		// The first call runs the private constructor, which loads the field-ID map; later calls
		// return the same instance without reloading.
		if (resManager == null) {
			resManager = new ResManager();
		}
		return resManager;
	}

	/** -----------------------------------------------------------------------
	 * Initial Application Resources here.
	 * ------------------------------------------------------------------------ */
	private ResManager() {

		// Replaces the static fieldIdMap; static getFieldID calls made before this runs see an
		// empty map and return null.
		loadFieldIDsCfg();
	}

	/** -----------------------------------------------------------------------
	 * To get the language
	 * ------------------------------------------------------------------------
	 * 
	 * @return - current language. */
	public static int getLanguage() {
		return LANGUAGE;
	}

	/** -----------------------------------------------------------------------
	 * To set the language
	 * ----------------------------------------------------------------------- */
	public static void setLanguage(int language) {
		// Any int is accepted without a range check; getText falls back to the Traditional Chinese
		// map for values other than ENG, SC and TC.
		if (LANGUAGE != language) {
			LANGUAGE = language;
		}
	}

	/** -----------------------------------------------------------------------
	 * To get the color style
	 * ------------------------------------------------------------------------
	 * 
	 * @return - current color style: STANDARD, SOFT or DARK. */
	public static int getColor() {
		return COLOR;
	}

	/** -----------------------------------------------------------------------
	 * To set the color style
	 * ----------------------------------------------------------------------- */
	public static void setColor(int color) {
		// Any int is accepted; getColor(String) uses the standard map for values other than the
		// three style constants.
		if (COLOR != color) {
			COLOR = color;
		}
	}

	/** -----------------------------------------------------------------------
	 * To get the field ID by specifing the logical field name
	 * ----------------------------------------------------------------------
	 * 
	 * @param fieldName - logical name of a field.
	 * @return - field ID. */
	public static String getFieldID(String fieldName) {
		// Two lookups: logical name to field name through key2KeyMap, then field name to ID
		// through fieldIdMap. If the first hop misses, the second looks up a null key; Properties
		// never holds null keys, so the map loaded from it has no such entry and the result is
		// null.
		String fieldID = fieldIdMap.get(key2KeyMap.get(fieldName));
		if ((fieldID != null) && (fieldID.trim().equals(""))) {
		}
		// Null when either hop misses; otherwise the ID is returned exactly as read from the
		// properties file, including surrounding spaces or a blank value.
		return fieldID;
	}

	/** -----------------------------------------------------------------------
	 * To get the color defined in the current style
	 * ----------------------------------------------------------------------
	 * 
	 * @param key - key of a color.
	 * @return - a color defined in color property file. */
	public static Color getColor(String key) {
		Color color;
		// Picks the map for the current static style; a key missing from that style's map gives
		// null, with no fallback to another style.
		switch (COLOR) {
			case STANDARD_COLOR_STYLE:
				color = standardColorMap.get(key);
			break;
			case SOFT_COLOR_STYLE:
				color = softColorMap.get(key);
			break;
			case DARK_COLOR_STYLE:
				color = darkColorMap.get(key);	
			break;
			default:
				// Out-of-range style values read the standard map, matching STANDARD_COLOR_STYLE.
				color = standardColorMap.get(key);
		}
		return color;
	}

	/** Get color of the given style by key.
	 * 
	 * @param key the key of color
	 * @param colorStyle the id of style
	 * @return Color */
	public static Color getColor(String key, int colorStyle) {
		Color color;
		// Uses the given style and ignores the current COLOR, so callers can read a style other
		// than the active one, for example to preview it.
		switch (colorStyle) {
			case STANDARD_COLOR_STYLE:
				color = standardColorMap.get(key);
			break;
			case SOFT_COLOR_STYLE:
				color = softColorMap.get(key);
			break;
			case DARK_COLOR_STYLE:
				color = darkColorMap.get(key);
			break;
			default:
				color = standardColorMap.get(key);
		}
		return color;
	}

	/**
	 * @return the current colour Up-Down style
	 */
	public static int getUpDownStyle() {
		// Starts at -1, which matches neither style constant, until swapUpDown first receives a
		// valid value.
		return UP_DOWN_STYLE;
	}

	/**
	 * Switches the colour Up-Down style if the given one is valid.
	 * 
	 * @param style UP_RED_DOWN_GREEN or UP_GREEN_DOWN_RED
	 */
	public static void swapUpDown(int style) {
		// Passing the current style returns at once; this also keeps -1 from being set, since -1
		// fails the check below anyway.
		if ((style == UP_DOWN_STYLE)) {
			return;
		}
		// Only 0 or 1 is stored; for example, swapUpDown(2) leaves UP_DOWN_STYLE as it was.
		if (style == UP_RED_DOWN_GREEN || style == UP_GREEN_DOWN_RED) {
			UP_DOWN_STYLE = style;
		}
	}

	/**
	 * @param status whether the update indicator is on
	 */
	public static void swapUpdateInd(boolean status) {
		// Same effect as setUpdateIndicate; both write the one static flag that isUpdateIndicate
		// reads.
		isUpdateIndicate = status;
	}

	/** -----------------------------------------------------------------------
	 * To get the text by specifing the key
	 * ----------------------------------------------------------------------
	 * 
	 * @param key - key of a text.
	 * @return - the text with specific key (defined in text property files). */
	public static String getText(String key) {
		String text;
		// Switches on the current static language; a key missing from that language's map gives
		// null, with no fallback to another language.
		switch (LANGUAGE) {
			case ENG:
				text = engTextMap.get(key);
			break;
			case SC:
				text = scTextMap.get(key);
			break;
			case TC:
				text = tcTextMap.get(key);
			break;
			default:
				// Unknown language values read the Traditional Chinese map, the same map as the
				// initial LANGUAGE value TC.
				text = tcTextMap.get(key);
		}
		return text;
	}

	/** Get the String with specific key and language.
	 * 
	 * @param key - key.
	 * @param lang - language: TC, SC or Eng
	 * @return null if the key is not found or wrong language input */
	public static String getText(String key, int lang) {
		String text = null;
		// Unlike getText(String), an unknown lang does not fall back: it prints a message to
		// standard error and returns null.
		if (lang == ResManager.TC)
			text = tcTextMap.get(key);
		else if (lang == ResManager.SC)
			text = scTextMap.get(key);
		else if (lang == ResManager.ENG)
			text = engTextMap.get(key);
		else
			System.err.println("There is something wrong with IQ language !");
		return text;
	}

	/** -----------------------------------------------------------------------
	 * To load the field IDs configuration file.
	 * ------------------------------------------------------------------------ */
	private void loadFieldIDsCfg() {
		// The literal equals FIELD_ID_SERVER_FILE; the new map is assigned over the static field,
		// so earlier entries are discarded, not merged.
		fieldIdMap = loadFile("config/fieldMapping.properties");
	}

	/** Load all the configuration infomation through <code>InputStream</code>.
	 * 
	 * @param fileName the name of the file, includes the path.
	 * @return <code>a Map</code> */
	private Map<String, String> loadFile(String fileName) {
		// A new map is built on every call, so callers that assign the result replace their
		// previous map.
		Map<String, String> map = new HashMap<String, String>();
		// The name is resolved from the classpath root by the class loader, which is why the
		// configured paths have no leading slash.
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(fileName);
		Properties prop = new Properties();
		try {
			prop.load(is);
			// Properties extends Hashtable<Object,Object>, hence the wildcard types and the String
			// cast; entries loaded from a file always have String keys and values.
			Set<?> nameSet = prop.keySet();
			Iterator<?> iter = nameSet.iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				String value = prop.getProperty(name);
				map.put(name, value);
			}
			// Entries are copied only after load succeeds, so if load throws, the map returned
			// below is empty.
			is.close();
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException and must be caught first; both
			// handlers only print the stack trace and fall through to return the map.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}

	/** -----------------------------------------------------------------------
	 * To load the text configuration file.
	 * ------------------------------------------------------------------------ */
	private void loadTextCfg() {
		// Each language gets its own map, and getText chooses among them by LANGUAGE; reloading
		// replaces all three map references.
		engTextMap = loadFile("resource/config/Text_EN.properties");
		scTextMap = loadFile("resource/config/Text_SC.properties");
		tcTextMap = loadFile("resource/config/Text_TC.properties");
	}

	/** load System Configuration Map */
	private void loadSystemCfg() {
		// Fills the per-instance map that getSystemCfg reads, so system settings are reached
		// through getInstance rather than statically.
		systemConfigMap = loadFile(ResManager.SYSTEM_FILE);
	}

	/** Get the defined String with specific key, return null if not found.
	 * 
	 * @param key the key
	 * @return String */
	public String getSystemCfg(String key) {
		// Null when the key is not defined or when loadSystemCfg has not filled the map, since it
		// starts empty.
		return systemConfigMap.get(key);
	}

	/** Construct infoOrderMap and keyList*/
	protected void constructInfoOrderMap(Map<String, String> baseInfoMap) {
		int i = 0;
		Iterator<?> iterator = baseInfoMap.keySet().iterator();

		String num;
		String key;
		List<String> valueList;
		// HashMap iteration order is unspecified, so both keyList and the per-group lists receive
		// keys in no defined order until keyList is sorted below.
		while (iterator.hasNext()) {
			num = (String) iterator.next();
			// Every key is appended, whatever its length; only two-character keys are also grouped
			// in infoOrderMap.
			keyList.add(num);
			// Groups two-character keys by their first character. For example "12" and "15" land
			// in the list under "1", while the single-character key "1" appears only in keyList.
			// Per-group lists are not sorted.
			if (num.length() == 2) {
				key = num.substring(0, 1);
				valueList = infoOrderMap.get(key);
				if (valueList == null) {
					valueList = new ArrayList<String>();
					// Both keyList and infoOrderMap are static and only added to here, so each
					// call appends to whatever earlier calls stored.
					infoOrderMap.put(key, valueList);
				}
				valueList.add(num);
			}
			i++;
		}
		// Lexicographic string sort: keys "1", "11", "0", "01" become ["0", "01", "1", "11"].
		Collections.sort(keyList);
		// move the smallest key to the end of the list
		key = keyList.get(0);
		// Requires keyList to be non-empty at this point, or get(0) throws
		// IndexOutOfBoundsException. Continuing the example, "0" is removed, giving ["01", "1",
		// "11"].
		keyList.remove(0);
		// The removed key goes last, giving ["01", "1", "11", "0"].
		keyList.add(key);
	}

	private void constructScreenIDMap() {
		Map<String, String> keyScreenIDCfg = new HashMap<String, String>();
		// Each single-character key maps to the same screen as one of its two-character keys ("1"
		// and "11", "4" and "46", "5" and "52", "0" and "01"), while two-character keys give the
		// individual screens.
		keyScreenIDMap.put("1", SINGLE_QUOTE_ID);
		keyScreenIDMap.put("11", SINGLE_QUOTE_ID);
		keyScreenIDMap.put("12", MUTI_QUOTE_ID);
		keyScreenIDMap.put("13", MUTI_QUOTE_ID);
		keyScreenIDMap.put("14", MUTI_QUOTE_ID);
		keyScreenIDMap.put("15", MUTI_QUOTE_ID);
		keyScreenIDMap.put("16", MUTI_QUOTE_ID);
		keyScreenIDMap.put("17", TRANSACTION_ID);
		keyScreenIDMap.put("18", SECURITY_LIST_ID);
		keyScreenIDMap.put("19", LIMIT_ALARM_REPORT_ID);
		keyScreenIDMap.put("2", WAR_CBBC_MONITORING_ID);
		keyScreenIDMap.put("21", WAR_CBBC_MONITORING_ID);
		keyScreenIDMap.put("22", WAR_CBBC_MONITORING_ID);
		keyScreenIDMap.put("23", WAR_CBBC_TURNOVER_ID);
		keyScreenIDMap.put("24", WAR_CBBC_MEMO_ID);
		keyScreenIDMap.put("3", FUTURE_ID);
		keyScreenIDMap.put("31", FUTURE_ID);
		keyScreenIDMap.put("32", DUAL_FUTURE_ID);
		keyScreenIDMap.put("33", FUTURE_PRICE_DEPTH_ID);
		// "34" has a screen ID but no entry in keyScreenObjMap, so getScreenObject("34") returns
		// null, the same as keys mapped to null.
		keyScreenIDMap.put("34", OPTION_INDEX_ID);
		keyScreenIDMap.put("4", MKT_OVERVIEW_ID);
		keyScreenIDMap.put("41", SECTOR_ID);
		keyScreenIDMap.put("42", SECTOR_ID);
		keyScreenIDMap.put("43", SECTOR_ID);
		keyScreenIDMap.put("44", SECTOR_ID);
		keyScreenIDMap.put("45", SECTOR_ID);
		keyScreenIDMap.put("46", MKT_OVERVIEW_ID);
		keyScreenIDMap.put("47", MKT_OVERVIEW_ID);
		keyScreenIDMap.put("48", MKT_OVERVIEW_ID);
		keyScreenIDMap.put("5", BROKER_MONITORING_ID);
		keyScreenIDMap.put("51", BROKER_LIST_ID);
		keyScreenIDMap.put("52", BROKER_MONITORING_ID);
		keyScreenIDMap.put("53", BROKER_TRANSACTION_ID);
		keyScreenIDMap.put("6", NEWS_ID);
		keyScreenIDMap.put("61", NEWS_ID);
		keyScreenIDMap.put("62", NEWS_ID);
		keyScreenIDMap.put("63", NEWS_ID);
		keyScreenIDMap.put("64", NEWS_ID);
		keyScreenIDMap.put("7", CHART_ID);
		keyScreenIDMap.put("71", CHART_ID);
		keyScreenIDMap.put("8", PORTFOLIO_ID);
		keyScreenIDMap.put("81", PORTFOLIO_ID);
		keyScreenIDMap.put("82", PORTFOLIO_ID);
		
		keyScreenIDMap.put("9", COMPINFO_ID);
		keyScreenIDMap.put("91", COMPINFO_ID);
		keyScreenIDMap.put("92", COMPINFO_ID);
		
		// The "0" group maps to SYSTEM_ID and has no screen-option entries, so getScreenObject
		// returns null for these keys.
		keyScreenIDMap.put("0", SYSTEM_ID);
		keyScreenIDMap.put("01", SYSTEM_ID);
		keyScreenIDMap.put("02", SYSTEM_ID);
		// ------------------------------------------------------------------------
		keyScreenObjMap.put("1", null);
		keyScreenObjMap.put("11", null);
		keyScreenObjMap.put("12", ResManager.SCREENOPTION_MUTIQUOTE_LAYOUT01);
		keyScreenObjMap.put("13",ResManager.SCREENOPTION_MUTIQUOTE_LAYOUT02);
		keyScreenObjMap.put("14", ResManager.SCREENOPTION_MUTIQUOTE_LAYOUT03);
		keyScreenObjMap.put("15", ResManager.SCREENOPTION_MUTIQUOTE_LAYOUT04);
		keyScreenObjMap.put("16", ResManager.SCREENOPTION_MUTIQUOTE_LAYOUT05);
		keyScreenObjMap.put("17", null);
		keyScreenObjMap.put("18", null);
		keyScreenObjMap.put("19", null);
		keyScreenObjMap.put("2", ResManager.SCREENOPTION_WARCBBC_WARMONITORING);
		keyScreenObjMap.put("21", ResManager.SCREENOPTION_WARCBBC_WARMONITORING);
		keyScreenObjMap.put("22", ResManager.SCREENOPTION_WARCBBC_CBBCMONITORING);
		keyScreenObjMap.put("23", ResManager.SCREENOPTION_WARCBBC_TOP10UNDERLYINGTURNOVER);
		keyScreenObjMap.put("24", ResManager.SCREENOPTION_WARCBBC_WARCBBCMEMO);
		keyScreenObjMap.put("3", null);
		keyScreenObjMap.put("31", null);
		keyScreenObjMap.put("32", null);
		keyScreenObjMap.put("33", null);
		// "4" and "46" share the local-index token, while "41" to "45" carry sector tokens even
		// though their screen ID is SECTOR_ID, not MKT_OVERVIEW_ID.
		keyScreenObjMap.put("4", ResManager.SCREENOPTION_MKTOVERVIEW_LOCALINDEX);
		keyScreenObjMap.put("41", ResManager.SCREENOPTION_SECTOR_TOP50);
		keyScreenObjMap.put("42", ResManager.SCREENOPTION_SECTOR_INDEXCONSTITUENT);
		keyScreenObjMap.put("43", ResManager.SCREENOPTION_SECTOR_INDUSTRY);
		keyScreenObjMap.put("44", ResManager.SCREENOPTION_SECTOR_ASHARE);
		keyScreenObjMap.put("45", ResManager.SCREENOPTION_SECTOR_ADR);
		keyScreenObjMap.put("46", ResManager.SCREENOPTION_MKTOVERVIEW_LOCALINDEX);
		keyScreenObjMap.put("47", ResManager.SCREENOPTION_MKTOVERVIEW_GLOBALINDEX);
		keyScreenObjMap.put("48", ResManager.SCREENOPTION_MKTOVERVIEW_FOREX);
		keyScreenObjMap.put("5", null);
		keyScreenObjMap.put("51", null);
		keyScreenObjMap.put("52", null);
		keyScreenObjMap.put("53", null);
		keyScreenObjMap.put("6", ResManager.SCREENOPTION_NEWS_ETNETNEWS);
		keyScreenObjMap.put("61", ResManager.SCREENOPTION_NEWS_ETNETNEWS);
		keyScreenObjMap.put("62", ResManager.SCREENOPTION_NEWS_COMMENTARYANDTIPS);
		keyScreenObjMap.put("63", ResManager.SCREENOPTION_NEWS_RUMOURS);
		keyScreenObjMap.put("64", ResManager.SCREENOPTION_NEWS_HKEXNEWS);
		keyScreenObjMap.put("7", null);
		keyScreenObjMap.put("71", null);
		// "8" has no option token, while its sub-keys "81" and "82" do, so opening via the
		// single-character key passes null.
		keyScreenObjMap.put("8", null);
		keyScreenObjMap.put("81", ResManager.SCREENOPTION_PORTFOLIO_DEFAULTSCREEN);
		keyScreenObjMap.put("82", ResManager.SCREENOPTION_PORTFOLIO_SUMMARY);
		
		keyScreenObjMap.put("9", ResManager.SCREENOPTION_COMPINFO_OVERVIEW);
		keyScreenObjMap.put("91", ResManager.SCREENOPTION_COMPINFO_OVERVIEW);
		keyScreenObjMap.put("92", ResManager.SCREENOPTION_COMPINFO_DIVIDEND);

	}

	public static Integer getScreenID(String actionKey) {
		// Null for an unknown key and for every key until constructScreenIDMap has filled the map.
		return keyScreenIDMap.get(actionKey);
	}

	public static Object getScreenObject(String actionKey) {
		// Null both for unknown keys and for keys stored with null, as noted on keyScreenObjMap.
		return keyScreenObjMap.get(actionKey);
	}

	public static String[] getIgnorKeys(Integer screenID) {
		// Returns the stored array itself, not a copy, so changes a caller makes to it are visible
		// to later callers.
		return keyIgnorMap.get(screenID);
	}
	
	public static boolean isUpdateIndicate() {
		// Starts true and is written by both swapUpdateInd and setUpdateIndicate.
		return isUpdateIndicate;
	}

	public static void setUpdateIndicate(boolean isUpdateIndicate) {
		ResManager.isUpdateIndicate = isUpdateIndicate;
	}

	public static boolean isLimitAlarmInside() {
		// Starts true, the boolean form of ALARM_INSIDE.
		return isLimitAlarmInside;
	}

	public static void setLimitAlarmInside(boolean isLimitAlarmInside) {
		// Static, so one setting is shared by every screen that reads it.
		ResManager.isLimitAlarmInside = isLimitAlarmInside;
	}
}

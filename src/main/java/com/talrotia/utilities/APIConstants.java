/*
 * Holds shared constant values: server return codes, language and mode flags, order status and
 * queue type codes, exchange codes with the lists and maps that group them, setting keys, and
 * timing values. The collections are built by static blocks when the class first loads, in the
 * order they appear. They are plain mutable ArrayList and HashMap objects in public static fields,
 * so a change made by any code is seen by every reader. Several single-letter codes reuse the same
 * value in different groups, so a value only has meaning within the group it came from.
 */
package com.talrotia.utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Program constants. Some are used for UI design/ some are used for etrade functions.
 */
public class APIConstants {
    /**
     * Return codes follow the pattern RTN plus five digits, grouped by range: 000xx for general
     * and session results, 001xx for login and password, 002xx for orders and 004xx for IPO.
     * TRANSFER_RUTURN_CODE falls in the order range, and RTN_CONNECTION is the only value that
     * does not follow the pattern.
     */
    public static final String RTN_SUCCESS ="RTN00000",
            RTN_SERVER_ERR="RTN00001",
            RTN_MSG_FORMAT_ERR="RTN00002",
            RTN_SESSION_EXPIRED="RTN00003",
            RTN_NO_RECORD_FOUND="RTN00004",
            RTN_CLIENT_VERSION_NOT_SUPPORTED="RTN00005",
            RTN_CLIENT_VERSION_DEPRECATED="RTN00006",
            RTN_DISPLAY_ERR_MSG="RTN00007",
            RTN_APP_TERMINATION="RTN00008",
            RTN_VERSION_NOT_SUPPORT="RTN00009",
            RTN_PWD_INCORRECT="RTN00100",
            RTN_NEW_PWD_INCORRECT="RTN00101",
            RTN_CLIENT_NOT_FOUND="RTN00102",
            RTN_LOGIN_ACCT_LOCKED="RTN00103",
            RTN_NEW_PWD_SAME="RTN00104",
            RTN_LOGIN_PWD_REQUIREMENT="RTN00105",
            RTN_UNKNOWN_ORDER_TYPE="RTN00201",
            RTN_UNKNOWN_QUEUE_TYPE="RTN00202",
            RTN_PRICE_ERR="RTN00203",
            RTN_QTY_ERR="RTN00204",
            RTN_UNKNOWN_ERR="RTN00205",
            RTN_UNKNOWN_STATUS="RTN00206",
            RTN_STOCKCODE_ERR="RTN00207",
            RTN_GOODTILLDATE_ERR="RTN00208",
            RTN_NOT_ENOUGH_SHARES_ERR="RTN00209",
            RTN_STOCK_NOT_SUPPORT_ODD_LOT_ERR="RTN00216",
            RTN_ORDER_CANNOT_MODIFY_ERR="RTN00217",
            RTN_PENDING_INST_CANNOT_MODIFY_OR_CANCEL_ERR="RTN00218",
            RTN_BRANCH_ORDER_CANNOT_CANCEL_ERR="RTN00219",
            RTN_DUPLICATE_ORDER="RTN00222",
            RTN_IPO_CLOSED="RTN00401",
            RTN_IPO_SUBSCRIBED="RTN00402",
            RTN_IPO_MAGINEXCEED="RTN00403",
            RTN_IPO_POSTPONED="RTN00404",
            RTN_IPO_INFOUPDATED="RTN00405",
            RTN_IPO_MAXLOANEXCEED="RTN00406",
            RTN_IPO_VALIDATIONFAILED="RTN00407",
            TRANSFER_RUTURN_CODE="RTN00221",



            RTN_CONNECTION = "RTN_CONNECTION";
    /**
     * Language, mode and list codes share one declaration. TRADITIONAL_CHINESE and BMP are both
     * "B", so these two can't be told apart by value alone.
     */
    public static final String SIMPLIFIED_CHINESE ="G",TRADITIONAL_CHINESE="B",ENGLISH="E",
            RT ="R", DLSS ="D", STREAMING ="S",WATCHLIST="0", BMP="B", IQPORTFOLIO="1";

    public static final String RMB="RMB", CNY_CCY ="CNY";
    public static final String STATUS_New="NEW";
    /**
     * Cancelled and rejected states each have two spellings, C/CAN and X/REJ, and the filter
     * groups below are given both spellings so that either form matches.
     */
    public static final String STATUS_QUEUED="Q",STATUS_PENDING="P",STATUS_WAITFORAPPROVE="WA"
            ,STATUS_PROCESSING="PRO",STATUS_CANCELLED="C",STATUS_CANCELLED_2="CAN",STATUS_REJECTED="X"
            ,STATUS_REJECTED_2="REJ",STATUS_EXECUTED="E",STATUS_PARTIALEXEC="PEX"
            ,STATUS_FULLYEXEC="FEX",STATUS_INACTIVE_ORDER="I";
    public static final String ORDER_TYPE_BUY ="B",ORDER_TYPE_SELL ="S";
    /**
     * ENHANCED_LIMIT is "E", the same value as STATUS_EXECUTED and ENGLISH, and SPECIAL_LIMIT is
     * "S", the same as ORDER_TYPE_SELL and STREAMING. A queue type can therefore only be compared
     * meaningfully against other queue types.
     */
    public static final String QUEUE_TYPE_ENHANCED_LIMIT="E",QUEUE_TYPE_LIMIT="L",
            QUEUE_TYPE_GLOBAL_PL="PL",QUEUE_TYPE_SPECIAL_LIMIT="S",QUEUE_TYPE_MARKET_ODD_LOT="P"
            ,QUEUE_TYPE_LIMIT_ODD_LOT="O",QUEUE_TYPE_AT_AUCTION="A";
    /**
     * Groups of the status codes that belong to each order status filter. They are filled in the
     * static block below, and the outstanding group gets no entries there.
     */
    public static List<String> ORDER_STATUS_FILTER_EXECUTED_GRP
            = new ArrayList<String>();
    public static List<String> ORDER_STATUS_FILTER_CANCELLED_GRP
            = new ArrayList<String>();
    public static List<String> ORDER_STATUS_FILTER_REJECTED_GRP
            = new ArrayList<String>();
    public static List<String> ORDER_STATUS_FILTER_OUTSTANDING_GRP
            = new ArrayList<String>();

    /**
     * Runs when the class loads. The executed group receives only E, so the partial and full
     * execution codes PEX and FEX are not in it.
     */
    static
    {
        ORDER_STATUS_FILTER_EXECUTED_GRP.add(STATUS_EXECUTED);
        ORDER_STATUS_FILTER_CANCELLED_GRP.add(STATUS_CANCELLED);
        ORDER_STATUS_FILTER_CANCELLED_GRP.add(STATUS_CANCELLED_2);
        ORDER_STATUS_FILTER_REJECTED_GRP.add(STATUS_REJECTED);
        ORDER_STATUS_FILTER_REJECTED_GRP.add(STATUS_REJECTED_2);
    }

    public static final String EXCHAGE_CODE_HK= "HKEX";
    public static final String EXCHAGE_CODE_SHA= "SH-A";
    public static final String EXCHAGE_CODE_SZA= "SZ-A";
    public static final String EXCHAGE_CODE_PRE_IPO= "PRE-IPO";
    public static final String EXCHAGE_CODE_FX= "FX";
    public static final String EXCHAGE_CODE_SGX= "SGX";
    public static final String EXCHAGE_CODE_SH_B= "SH-B";
    public static final String EXCHAGE_CODE_SZ_B= "SZ-B";
    public static final String EXCHAGE_CODE_TW= "TW";
    public static final String EXCHAGE_CODE_US= "US";

    /**
     * Maps each exchange code to a string: "SH." for SH-A, "SZ." for SZ-A, and an empty string for
     * the other seven codes added. TW has no entry, so get returns null for it rather than an
     * empty string.
     */
    public static Map<String, String> EXCHANGE_CODE_MAP;

    static
    {   EXCHANGE_CODE_MAP = new HashMap<String, String>();
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_HK,"");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_SHA,"SH.");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_SZA,"SZ.");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_PRE_IPO,"");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_FX,"");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_SGX,"");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_SH_B,"");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_SZ_B,"");
        EXCHANGE_CODE_MAP.put(EXCHAGE_CODE_US,"");
    }

    /**
     * Built with SH-A as its only element.
     */
    public static List<String> SUPPORTED_TREAD_EXCHANGE_CODE;
    static {
        SUPPORTED_TREAD_EXCHANGE_CODE = new ArrayList<String>();
        SUPPORTED_TREAD_EXCHANGE_CODE.add(EXCHAGE_CODE_SHA);
    }

    /**
     * Maps the RMB label to CNY; get returns null for any other label.
     */
    public static Map<String, String> CCY_MAP;

    static
    {   CCY_MAP = new HashMap<String, String>();
        CCY_MAP.put(APIConstants.RMB,APIConstants.CNY_CCY);
    }

    public static final String QUEUE_Criteria_DT = "DT";
    public static final String QUEUE_Criteria_NOW = "NOW";
    public static final String QUEUE_Criteria_UT = "UT";
    /**
     * The cancel list and the modify list below both hold all ten exchange codes declared above,
     * in the same order.
     */
    public static List<String> CAN_CANCLE_EXCHANGE_CODE;
    static {
        CAN_CANCLE_EXCHANGE_CODE = new ArrayList<String>();
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_HK);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_SHA);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_SZA);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_PRE_IPO);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_FX);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_SGX);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_SH_B);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_SZ_B);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_TW);
        CAN_CANCLE_EXCHANGE_CODE.add(EXCHAGE_CODE_US);
    }

    public static List<String> CAN_MODIFY_EXCHANGE_CODE;
    static {
        CAN_MODIFY_EXCHANGE_CODE = new ArrayList<String>();
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_HK);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_SHA);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_SZA);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_PRE_IPO);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_FX);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_SGX);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_SH_B);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_SZ_B);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_TW);
        CAN_MODIFY_EXCHANGE_CODE.add(EXCHAGE_CODE_US);
    }

    /**
     * The at-auction queue type A is the only entry here, while the cancel counterpart below is
     * created with no entries.
     */
    public static List<String> DISABLE_MODIFY_ORDER_TYPE;
    static {
        DISABLE_MODIFY_ORDER_TYPE = new ArrayList<String>();
        DISABLE_MODIFY_ORDER_TYPE.add(APIConstants.QUEUE_TYPE_AT_AUCTION);
    }
    public static List<String> DISABLE_CANCLE_ORDER_TYPE;
    static {
        DISABLE_CANCLE_ORDER_TYPE = new ArrayList<String>();
    }

    public static final String S_TRADE = "1";
    public static final String S_NOTRADE = "2";
    public static final String S_IQ = "3";

    public static final int TIMER_MES = 201;



    /**
     * Each string in this group is distinct, so no two of these names share a value.
     */
    public static final String
            PREF_LAN_NAME = "PrefLan",
            PREF_ALL_NAME = "PrefAll",
            PREFS_NAME ="PrefsETrade",
            PREF_SETTING = "Settings",
            PREF_REMEMBER_CheckBox = "isCheckBoxChedked",
            PREF_LOGIN_CHECKBOX ="isChecked",
            PREF_LANGUAGE = "language",
            PREF_LOGIN_ID="loginId",
            PREF_LOGIN_PASSWORD="loginPassword",
            PREF_SESSION_ID="sessionId",
            PREF_NOTIFICATION ="SettingNotification",
            PREF_GOODTILL_DATE = "goodTillDates",
            PREF_TQ_CHART_PARAMETER="chartParameter",
            PREF_TQ_COMMON_WIDTH="commonWidth",
            PREF_VERSION_TOKEN_TRADEDAY="VersionTokenTradeDay",
            PREF_TRADE_DATE="tradeDate",
            PREF_CLIENT_NAME="clientName",
            PREF_ACCOUNT_ID="accountId",
            PREF_LOGIN_PWD="loginPWD",
            PREF_IQ_LOGIN="iqLogin",
            PREF_IQ_PWD="iqPwd",
            PREF_DIVIEND_LIST="diviendList",
            PREF_RESIZE ="resize",
            RELAUCH_COUNT="relaunchCount",
            IS_SHOW="isShow",
            PREF_FILTER_WARRANT="warrantFilter",
            PREF_FILTER_CBBC ="cbbcFilter",
            PREF_IPO_ITEM_HEIGHT="ipoItemHeight",
            PREF_NEWS_SEARCH_HISTORY="newsSearchHistory"
    ;

    public static final String USER_SETTINGS_DEVICE_TOKEN = "DEVICE_TOKEN",
            USER_SETTINGS_PUSH_ENABLE_ALL = "PUSH_ENABLE_ALL",
            USER_SETTINGS_PUSH_ENABLE_X = "PUSH_ENABLE_X",
            USER_SETTINGS_PUSH_ENABLE_Q = "PUSH_ENABLE_Q",
            USER_SETTINGS_PUSH_ENABLE_PF = "PUSH_ENABLE_PF",
            USER_SETTINGS_PUSH_ENABLE_FF = "PUSH_ENABLE_FF"

    ;

    public static final String CHARTPARAMETERFORPREF="chartParameterForPref",CHECKROOT="checkroot";
    public static final String HIDE_TRADE_MSG = "hideTradeMsg";
    public static final String SHOW_DISCLAIMER = "showDisclaimer";

    public static final String CLIENT_CHANNEL = "ANP";
    public static final String  HAND="0", AUTO="1", AUTO3="2", AUTO5="3";
    public static final long PERIODTIME5 = 5000, PERIODTIME3 = 3000, DELAYTIME = 0;

    /**
     * 9 * 60 * 1000 is evaluated in int arithmetic to 540000 and then widened to long. These two
     * fields are not final, so other code may reassign them at run time.
     */
    public static long TS_DELAYTIME = 9 * 60 * 1000;
    public static long TS_PERIODTIME = 9 * 60 * 1000;
    public static final int CONNECT_TIMEOUT=10000;
    public static final int READ_TIMEOUT=10000;
    public static final int REFRESH_RHS = 300000;
    public static final int REFRESH_STATIC_CHART_TIME = 120000;

    public static final boolean ADS_SHOWING = true;
    public static final String WITCHSELECT = "WitchSElect";

    //IPO
    public static boolean IS_SHOW_EIPO = false;

}

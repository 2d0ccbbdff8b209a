/*
 * Holds the app's global static state and the helpers that read and update it. This state covers
 * Android context and activity handles, screen metrics, preference handles, session and user
 * flags, and cached lookup maps. Search histories and watch lists live in in-memory lists and are
 * mirrored to SharedPreferences as "|"-joined strings, which the init methods read back. Network
 * helpers go through ConnectionTool, several of them on new threads, and report results by setting
 * fields or posting Messages to the shared handlers. Callers must assign pref, overall_resources,
 * overall_activity and the list and map fields before using the helpers, because many helpers use
 * them without null checks.
 */
package com.talrotia.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravio.android.R;
import com.talrotia.android.ChartActivity;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.CheckVersionFomatter;
import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.android.formatter.PriceAlertFormatter;
import com.talrotia.android.home.HomeFragment;
import com.talrotia.android.setting.MoreFrag;
import com.talrotia.android.setting.NotificationFM;
import com.talrotia.android.setting.SettingFragment;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.fieldstruct.BrokerMap;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.staticdata.BrokerSrchStruct;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.MenuStruct;
import com.talrotia.utilities.TradingTimeFormatter;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.util.TradeApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * MQS provides some global values.
 *
 */

public class MQS {

	public static Context overall_context;
	/**
	 * Host activity for the back-to-page helpers, hideSoftInput and fragment re-association;
	 * requestVerifyCompany and requestCheckVersion also read it from their worker threads.
	 */
	public static FragmentActivity overall_activity;
	/**
	 * Used to resolve the server URL strings in getStockName, getStocksNames and
	 * initMatchingAlertCount, so it must be set before any of them run.
	 */
	public static Resources overall_resources = null;

	/**
	 * Scale factor loaded by getResize; it stays 1.0 until that method runs, and also stays 1.0
	 * when no factor has been stored.
	 */
	public static float resize = 1.0f;

	public static ArrayList<MenuStruct> menuList;
	public static int menuWidth;
	public static int gridWidth;

	/**
	 * pref backs the search histories and watch lists; those helpers test it for null and skip
	 * reading or saving while it is unset.
	 */
	public static SharedPreferences pref, pref_lan, pref_resize;

	public static int screenWidth, screenHeight;

	public static float titleBarHeight;
	public static int bottomHeight, indexbarHeight, contentFragmentHeight;

	public static int watchListCurrentIndex = 1;

	public static int curMainFmId = -1;

	public static float density;
	public static BaseFragment currentMainFragment = null;

	/**
	 * Opens the private "resize" preferences file, keeps its handle in pref_resize and loads the
	 * stored factor, falling back to 1.0 when the key is missing.
	 */
	public static void getResize(Context context) {
		pref_resize = context.getSharedPreferences("resize", Context.MODE_PRIVATE);
		resize = pref_resize.getFloat("resize", 1.0f);
	}

	public static InitClass initClass;

	public static int MAX_PORTFOLIO_NUM = 50;
	public static boolean isFromMarketLeadingIndustriesUpDown = false;
	public static String industryName = null;
	public static String industryCode = null;

	public static float sigleLineListItemHeight = 35f;

	public static Object lockObject = new Object();

	public static boolean isReconneting;
	public static boolean isNeedStopPushDataConditionsOne;
	public static boolean isNeedStopPushDataConditionsTwo;

	public static boolean isRefresh = false;

	public static boolean contain502 = false;
	public static boolean contain503 = false;
	public static boolean contain519 = false;

	public static boolean isHourlyDelayIndex = true;
	public static boolean isShowCheckBoxDisclaimer = false;

	public static int i_logout = 2;

	public static String market_type = "";
	public static String market_Inedx_code = "HSIS.HSI";
	public static boolean isLocalIndex = false;
	public static boolean isShow3Index = false;

	/**
	 * Two shared pools: one with twenty worker threads for general tasks, and one with a single
	 * thread, so tasks handed to the refresh pool run one at a time in submission order.
	 */
	public static ExecutorService executorService = Executors.newFixedThreadPool(20);
	public static ExecutorService refreshExecutorService = Executors.newFixedThreadPool(1);

	public static final String MSG_MARKET = "001";
	public static final String MSG_IPO = "002";
	public static final String MSG_PRICE_ALERT = "101";
	public static final String MSG_EX_DATE = "103";
	public static final String MSG_PAYABLE_DATE = "104";
	public static final int REQUEST_CODE = 1234;
	public static final int REQUEST_RECONNECT = 999;
	public static final int REQUEST_RECONNECT_ST = 0;
	public static boolean isRecoding = false;
	/**
	 * Menu id to label maps filled by initMenuNamesMap; menuNames_SS holds the login labels and
	 * also has ids 10, 7 and 9, which menuNames_bmp lacks.
	 */
	public static HashMap<Integer, String> menuNames_bmp = new HashMap<Integer, String>();
	public static HashMap<Integer, String> menuNames_SS = new HashMap<Integer, String>();
	public static String jumpto = null;
	public static String gcm_pid = "DORRAVIO";
	public static String regId = "";
	public static String oldRegId = "";
	public static Map<String, Integer> flagMap = new HashMap<String, Integer>();
	public static Map<String, Integer> forexMap = new HashMap<String, Integer>();

	public static final String DEFAULT_TRADING_TIME = "DEFAULT";
	
	public static final String TRADING_TIME_TYPE_FOR_ASHARE = "CIIS";
	public static final String TRADING_TIME_TYPE_FOR_ASHARE_INDEX = "CSI";

	public static final String TRADING_TIME_TYPE_FOR_STOCK = "MDF";
	public static final String TRADING_TIME_TYPE_FOR_INDEX = "HSIL";
	public static final String TRADING_TIME_TYPE_FOR_FUTURE = "PRS";

	public static ArrayList<String> searchCodeHistory;
	public static ArrayList<String> aShareSearchCodeHistory;
	/**
	 * Cap shared by both search histories; when a list is full, adding a new code evicts the
	 * oldest entry.
	 */
	private static final int MAX_SEARCHHISTORY = 20;
	public static ArrayList<String> watchListCode;
	public static ArrayList<String> aShareWatchListCode;
	/**
	 * Cap for each watch list; unlike the histories, a full watch list rejects every add instead
	 * of evicting.
	 */
	private static int MAX_WATCHLIST = 20;

	public static int future_bmp_selected_position = 0;

	public static String STOCK_DEF_CUTOFF = "120000";
	public static Map<String, String> monthMap;
	public static boolean isInitFinish = false;
	public static boolean isFinish_ini108Data = false;

	public static int hqi_qizhi_statue = 3;

	public static FieldInfoList fi = null;
	public static List<String> FUTURE_LIST = new ArrayList<String>();
	public static Map<String, List<String>> FUTURE_MAP = new HashMap<String, List<String>>();
	public static Map<String, String> DECI_MAP = new HashMap<String, String>();

	public static boolean isLandscape = false;
	public static boolean canShowChar = false;
	public static String index_code_futures = "";
	public static String searchCode = "1";
	public static String aRecentSearchCode = "SH.600000";
	public static boolean isAShare = false;
	public static String searchCodeInDividend = "1";
	public static int whichPorCom = 1;
	public static int countDisplay = 0;
	public static boolean canTryHTTP = true;
	public static long canTryHTTPTimer;
	public static boolean checkNetwork = false;
	public static boolean isConnectWork = true;
	public static boolean isLoginOn = false;
	public static FragmentActivity currentMainActivity;
	public static Map<String, BrokerMap> brokerMap = new HashMap<String, BrokerMap>();
	public static ArrayList<String[]> brokerENNames;
	public static ArrayList<String[]> brokerTCNames;
	public static ArrayList<String[]> brokerSCNames;
	public static Map<String, BrokerSrchStruct> brokerNamesGroupMap;
	public static Map<String, BrokerSrchStruct> brokerNamesChildMap;
	public static String widget_refresh_rate;
	
	public static AlertDialog alert;

	/**
	 * Chart settings
	 */
	public static String whichChartMainTypeSelect = "whichChartMainTypeSelect"; // 主圖
	public static String whichTIIntervalChartSelect = "whichTIIntervalChartSelect";
	public static String whichChartUpTiSelect = "whichChartUpTiSelect"; // 上面的技术指标
	public static String whichChartDownTiSelect = "whichChartDownTiSelect"; // 下面的技术指标
	public static String smaContentForChartUpTi = "sma";
	public static String bbContentForChartUpTi = "bb";
	public static String sarContentForChartUpTi = "sar";
	public static String macdContentForChartDownTi = "macd";
	public static String obvContentForChartDownTi = "obv";
	public static String volContentForChartDownTi = "vol";
	public static String stcContentForChartDownTi = "stc";
	public static String stclContentForChartDownTi = "stcl";
	public static String rsiContentForChartDownTi = "rsi";
	public static String rocContentForChartDownTi = "roc";
	public static String dmiContentForChartDownTi = "dmi";
	public static String willContentForChartDownTi = "will";
	public static String chartMainType = "candlesticks";
	public static String mTIInterval = "I100";

	public static SharedPreferences chartParameterForPref;
	public static String chartCode_1 = "";
	public static String chartCode_2 = "";
	public static String chartCode_3 = "";
	public static boolean isInChartFullScreen;
	public static int whichChartWillShow = 0;
	public static boolean isCodeSearchDone = false;
	public static boolean jumpToQuote = false;
	public static boolean isContainTrade;
	public static String zeroDP = "|zeroDP";
	public static String future_current_code = "";

	/**
	 * Values returned by getAShareType to describe which A-share data route applies to the current
	 * user.
	 */
	public enum AShare_Type {
		ASHARE_BMP, ASHARE_STREAMING, ASHARE_NONE
	}

	/**
	 * Uses put for every entry, so calling it again overwrites the same keys and does not grow the
	 * maps.
	 */
	public static void initMenuNamesMap() {
		menuNames_bmp.put(1, "Watch List");
		menuNames_bmp.put(22, "Quotation");
		menuNames_bmp.put(1111, "A Shares");
		menuNames_bmp.put(4, "Futures");
		menuNames_bmp.put(11, "Trade");
		menuNames_bmp.put(5, "News");
		menuNames_bmp.put(6, "Market");
		menuNames_bmp.put(8, "Diviend");
		menuNames_bmp.put(12, "IPO");
		menuNames_bmp.put(13, "Industry");
		menuNames_bmp.put(14, "Forex");
		menuNames_SS.put(1, "Watch List(login)");
		menuNames_SS.put(22, "Quotation(login)");
		menuNames_SS.put(10, "Dual Quotation(login)");
		menuNames_SS.put(1111, "A Shares(login)");
		menuNames_SS.put(4, "Futures(login)");
		menuNames_SS.put(11, "Trade(login)");
		menuNames_SS.put(5, "News(login)");
		menuNames_SS.put(6, "Market(login)");
		menuNames_SS.put(7, "Broker Trans(login)");
		menuNames_SS.put(8, "Dividend(login)");
		menuNames_SS.put(12, "IPO(login)");
		menuNames_SS.put(13, "Industry(login)");
		menuNames_SS.put(14, "Forex(login)");
		menuNames_SS.put(9, "Price Alert(login)");
	}

	/**
	 * Sets isAShare from the current searchCode: "SH.600000" gives true, while "SH.12" (five
	 * characters), "700" or null give false.
	 */
	public static void setIsACode() {
		if (searchCode != null && searchCode.length() >= 6
				&& (searchCode.startsWith("SH.") || searchCode.startsWith("SZ."))) {
			isAShare = true;
		} else {
			isAShare = false;
		}
	}

	/**
	 * Picks a display name for the current language: sc prefers the simplified name and tc prefers
	 * the traditional name, each falling back to English, and any other setting uses English
	 * alone. Each argument is cast to String, so arguments must be Strings or null.
	 */
	public static String processCodeName(Object tcNameObj, Object scNameObj, Object engNameObj) {

		String tcName = checkName((String) tcNameObj);
		String scName = checkName((String) scNameObj);
		String engName = checkName((String) engNameObj);

		String name = "";
		// When all three names are missing or placeholders, the result is "" whatever the
		// language.
		if (tcName != null || scName != null || engName != null) {
			if (checkLan("sc")) {
				if (scName == null) {
					if (engName == null) {
						name = "";
					} else {
						name = engName;
					}
				} else {
					name = scName;
				}
			} else if (checkLan("tc")) {
				if (tcName == null) {
					if (engName == null) {
						name = "";
					} else {
						name = engName;
					}
				} else {
					name = tcName;
				}
			} else {
				if (engName == null) {
					name = "";
				} else {
					name = engName;
				}
			}
		}

		return name;
	}

	/**
	 * With the English setting only the English name counts, and the result is "" when it is
	 * absent; any other setting prefers the Chinese name and falls back to English.
	 */
	public static String processCodeName(Object cNameObj, Object engNameObj) {

		String cName = checkName((String) cNameObj);
		String engName = checkName((String) engNameObj);

		String name = "";
		if (cName != null || engName != null) {
			if (checkLan("en")) {
				if (engName == null) {
					name = "";
				} else {
					name = engName;
				}
			} else {
				if (cName == null) {
					if (engName == null) {
						name = "";
					} else {
						name = engName;
					}
				} else {
					name = cName;
				}
			}

		}

		return name;
	}

	/**
	 * Treats null, "", "-" and "--" as no name by returning null; any other string, including one
	 * of spaces, is returned unchanged.
	 */
	private static String checkName(String name) {
		if (name != null) {
			if (name.equals("") || name.equals("-") || name.equals("--")) {
				name = null;
			}
		} else {
			name = null;
		}
		return name;
	}

	/**
	 * For broker-transaction lookups the group map is checked before the child map; otherwise only
	 * the child map is used. It returns null for a null or empty code, for a code found in neither
	 * map, and while a needed map is null.
	 */
	public static BrokerSrchStruct getBrokerName(String code, boolean isBrokerTrans) {
		BrokerSrchStruct bss = null;
		if (code != null && !code.equals("")) {
			if (isBrokerTrans) {
				if (brokerNamesGroupMap != null && brokerNamesGroupMap.containsKey(code)) {
					bss = brokerNamesGroupMap.get(code);
				} else if (brokerNamesChildMap != null && brokerNamesChildMap.containsKey(code)) {
					bss = brokerNamesChildMap.get(code);
				}
			} else {
				if (brokerNamesChildMap != null && brokerNamesChildMap.containsKey(code)) {
					bss = brokerNamesChildMap.get(code);
				}
			}
		}
		return bss;
	}

	/**
	 * Fetches the names for one code by appending the code to the getStockName URL resource, then
	 * picks the name for the current language. It returns "" for an empty code, an empty reply or
	 * unparsable JSON.
	 */
	public static String getStockName(String code) {
		String name = "";
		String[] names = { "", "", "" };
		if (code != null && !code.equals("")) {
			String url = overall_resources.getString(R.string.getStockName) + code;
			String jsonString = ConnectionTool.GetFromHttpServerForFree(url);
			if (jsonString != null && !jsonString.equals("")) {
				JSONObject JSONObj;
				try {
					JSONObj = new JSONObject(jsonString);
					// Only the nameeng, namesc and nametc keys are read; a key missing from the
					// reply leaves its slot as "".
					Iterator content_it = JSONObj.keys();

					while (content_it.hasNext()) {
						final String key = (String) content_it.next();

						if (key.equals("nameeng")) {
							names[2] = JSONObj.getString(key);
						} else if (key.equals("namesc")) {
							names[1] = JSONObj.getString(key);
						} else if (key.equals("nametc")) {
							names[0] = JSONObj.getString(key);
						}
					}

					// tc and sc fall back to the English slot when their own slot is empty, and
					// the English setting uses slot 2 even when it is empty.
					if (checkLan("tc")) {
						if (names[0] != null && !names[0].equals("")) {
							name = names[0];
						} else {
							name = names[2];
						}
					} else if (checkLan("sc")) {
						if (names[1] != null && !names[1].equals("")) {
							name = names[1];
						} else {
							name = names[2];
						}
					} else {
						name = names[2];
					}
					return name;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return name;
	}

	/**
	 * Requests rows for a comma-separated code list in one call and returns the names in request
	 * order, using NameEng under the English setting and Name otherwise. A blank Name, or one that
	 * is "--", falls back to NameEng.
	 */
	public static ArrayList<String> getStocksNames(String codes) {
		ArrayList<String> names = null;
		if (codes != null && !codes.equals("")) {
			String[] temp_codes = codes.split(",");
			String result = ConnectionTool.GetFromHttpServerForFree(overall_resources.getString(R.string.portfolio_rt_for_free) + "?" + "code="
					+ codes);
			if (result != null && !result.equals("")) {
				FreePortfolioFormatter iqFormatter = new FreePortfolioFormatter();

				ArrayList<Object> totalList = iqFormatter.formatForFreePortfolioContent(result);
				// Index 1 of the formatter output is taken as the row list; when the output has
				// fewer than two entries, names stays null and null is returned.
				if (totalList.size() >= 2) {
					ArrayList<HashMap<String, String>> contents = new ArrayList<HashMap<String, String>>();
					contents.addAll((ArrayList<HashMap<String, String>>) totalList.get(1));
					names = new ArrayList<String>();
					String tag = "NameEng";
					if (!checkLan("en"))
						tag = "Name";

					// The outer loop keeps the request order, and each request code adds at most
					// one name. A code with no matching row adds nothing, so the result can be
					// shorter than the input and no longer line up with it.
					for (String code : temp_codes) {
						try {
							for (HashMap<String, String> hs : contents) {
								String _code = hs.get("Code");
								if (_code != null && !_code.equals("")) {
									// The server code is normalised through Integer, so the row
									// "00005" matches the request "5"; a request written as
									// "00005" would never match.
									if (String.valueOf(Integer.valueOf(_code)).equals(code)) {
										String name = hs.get(tag);
										if (name == null || name.equals("") || name.equals("--")) {
											name = hs.get("NameEng");
										}
										names.add(name);
										break;
									}
								}
							}
						} catch (NumberFormatException e) {
							// A non-numeric server code throws here, which ends the search for the
							// current request code only; the outer loop then moves to the next
							// code.
							e.printStackTrace();
						}
					}

				}
			} else {
				// An empty reply returns null. An empty or null codes argument also returns null,
				// because names is never created in that case.
				return null;
			}

		}
		return names;
	}

	/**
	 * Codes beginning "SH." or "SZ." go to the A-share history; other non-numeric codes are ignored.
	 * Numeric codes are normalised through Integer, so "00005" is stored as "5". A duplicate moves
	 * to the front, and when the list is full at 20 the oldest (last) entry is dropped. The list
	 * is saved "|"-joined.
	 */
	public static void addHistory(String code) {
		if (code.startsWith("SH.") || code.startsWith("SZ.")) {
			addAShareHistory(code);
		} else if (isNumericCode(code)) {
			// parseInt drops leading zeros, so "00700" and "700" end up as the same history entry
			// "700".
			Integer hisCode = Integer.parseInt(code);
			String s = hisCode.toString();

			String prefString = "";
			if (searchCodeHistory == null)
				searchCodeHistory = new ArrayList<String>();
			// A repeated code is removed and reinserted at the front, which keeps the size
			// unchanged; because eviction sits in the else branch, only a new code can push out
			// the last entry.
			if (searchCodeHistory.contains(s)) {
				searchCodeHistory.remove(s);
			} else if (searchCodeHistory.size() >= MAX_SEARCHHISTORY) {
				String removed = searchCodeHistory.remove(searchCodeHistory.size() - 1);
			}
			searchCodeHistory.add(0, s);
			// For example, the history ["5","700"] is saved as "5|700" once the trailing separator
			// is cut off.
			final StringBuffer sb = new StringBuffer();
			for (String code1 : searchCodeHistory) {
				sb.append(code1 + "|");
			}
			if (sb.length() >= 1) {
				prefString = sb.substring(0, sb.length() - 1);
			}
			// commit writes synchronously on the calling thread before returning.
			if (pref != null && pref.edit() != null) {
				pref.edit().putString("searchHistory", prefString).commit();
			}
		}
	}

	/**
	 * Stores the code with its prefix, for example "SH.600000", under the "aShareSearchHistory"
	 * key. When DataLoadScreen.isAShareCode rejects the code, the call leaves the history and
	 * preferences unchanged.
	 */
	public static void addAShareHistory(String code) {
		// "SH." and "SZ." are stripped before the numeric check; isAShareCode sees the full code.
		if (isNumericCode(code.replace("SH.", "").replace("SZ.", "")) && DataLoadScreen.isAShareCode(code)) {
			String prefString = "";
			if (aShareSearchCodeHistory == null)
				aShareSearchCodeHistory = new ArrayList<String>();
			if (aShareSearchCodeHistory.contains(code)) {
				aShareSearchCodeHistory.remove(code);
			} else if (aShareSearchCodeHistory.size() >= MAX_SEARCHHISTORY) {
				String removed = aShareSearchCodeHistory.remove(aShareSearchCodeHistory.size() - 1);
			}
			aShareSearchCodeHistory.add(0, code);
			final StringBuffer sb = new StringBuffer();
			for (String code1 : aShareSearchCodeHistory) {
				sb.append(code1 + "|");
			}
			if (sb.length() >= 1) {
				prefString = sb.substring(0, sb.length() - 1);
			}
			if (pref != null && pref.edit() != null) {
				pref.edit().putString("aShareSearchHistory", prefString).commit();
			}
		}
	}

	/**
	 * Tests that the whole string consists of ASCII digits. The empty string matches, because "*"
	 * allows zero digits, while null gives false.
	 */
	public static boolean isNumericCode(String str) {
		boolean matches = false;
		try {
			if (str != null) {
				Pattern pattern = Pattern.compile("[0-9]*");
				matches = pattern.matcher(str).matches();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matches;
	}

	/**
	 * Appends the saved "searchHistory" entries in stored order; since addHistory saves newest
	 * first, the in-memory order is restored. searchCodeHistory must already exist when this runs.
	 */
	public static void initHistory() {
		if (pref != null) {
			String sh = pref.getString("searchHistory", null);

			if (sh != null) {
				if (sh.indexOf("|") >= 0) {
					String[] s_array = sh.split("\\|");
					for (int i = 0; i < s_array.length; i++) {
						// Blank pieces and codes already in memory are skipped, so a second call
						// adds no duplicates.
						if (s_array[i].length() > 0 && !searchCodeHistory.contains(s_array[i])) {
							searchCodeHistory.add(s_array[i]);
						}
					}
				} else {
					if (sh.length() > 0 && !searchCodeHistory.contains(sh)) {
						searchCodeHistory.add(sh);
					}
				}
			}
		}
	}

	/**
	 * Restores aShareSearchCodeHistory from "aShareSearchHistory" in stored order, skipping blanks
	 * and codes already present; the list must already exist when this runs.
	 */
	public static void initAShareHistory() // SH.600000|SZ.000001
	{
		if (pref != null) {
			String sh = pref.getString("aShareSearchHistory", null);

			if (sh != null) {
				if (sh.indexOf("|") >= 0) {
					String[] s_array = sh.split("\\|");
					for (int i = 0; i < s_array.length; i++) {
						if (s_array[i].length() > 0 && !aShareSearchCodeHistory.contains(s_array[i])) {
							aShareSearchCodeHistory.add(s_array[i]);
						}
					}
				} else {
					if (sh.length() > 0 && !aShareSearchCodeHistory.contains(sh)) {
						aShareSearchCodeHistory.add(sh);
					}
				}
			}
		}
	}

	/**
	 * Each indexNameMap value is {traditional Chinese, simplified Chinese, English}, the same slot
	 * order that getStockName uses. specialFieldMap expands one field ID into real field IDs for
	 * reformToRealFieldID.
	 */
	public static Map<String, String[]> indexNameMap;
	public static Map<String, String[]> formatterMap;
	public static Map<String, String[]> specialFieldMap;

	/**
	 * Fills indexNameMap with fixed names for index and currency codes; the map must be created
	 * first, and repeat calls overwrite the same keys.
	 */
	public static void initIndexNameMap() {

		indexNameMap.put("VHS", new String[] { "恆生波幅指數", "恒生波幅指数", "HSI Volatility Index" });
		indexNameMap.put("HSI", new String[] { "恆生指數", "恒生指数", "HSI" });
		indexNameMap.put("CCI", new String[] { "恆生香港中資企業指數", "恒生香港中资企业指数", "CCI" });
		indexNameMap.put("CEI", new String[] { "恆生中國企業指數", "恒生中国企业指数", "CEI" });
		indexNameMap.put("GEM", new String[] { "創業板指數", "创业板指数", "S & P/HKEx GEM Index" });
		indexNameMap.put("FSI", new String[] { "恆生金融分類指數", "恒生金融分类指数", "HS Finance" });
		indexNameMap.put("USI", new String[] { "恆生公用事業分類指數", "恒生公用事业分类指数", "HS Utilities" });
		indexNameMap.put("PSI", new String[] { "恆生地產分類指數", "恒生地产分类指数", "HS Properties" });
		indexNameMap.put("CSI", new String[] { "恆生工商業分類指數", "恒生工商业分类指数", "HS Commerce & Industry" });
		indexNameMap.put("ENE", new String[] { "恆生能源業指數", "恒生能源业指数", "Hang Seng Energy Industry Index" });
		indexNameMap.put("MAT", new String[] { "恆生原材料業指數", "恒生原材料业指数", "Hang Seng Materials Industry Index" });
		indexNameMap.put("ING", new String[] { "恆生工業製品業指數", "恒生工业制品业指数", "Hang Seng Industrial Goods Industry Index" });
		indexNameMap.put("COG", new String[] { "恆生消費品製造業指數", "恒生消费品制造业指数", "Hang Seng Consumer Goods Industry Index" });
		indexNameMap.put("SVS", new String[] { "恆生服務業指數", "恒生服务业指数", "Hang Seng Services Industry Index" });
		indexNameMap.put("TEL", new String[] { "恆生電訊業指數", "恒生电讯业指数", "Hang Seng Telecommunications Industry Index" });
		indexNameMap.put("UTI", new String[] { "恆生公用事業指數", "恒生公用事业指数", "Hang Seng Utilities Industry Index" });
		indexNameMap.put("FIN", new String[] { "恆生金融業指數", "恒生金融业指数", "Hang Seng Financials Industry Index" });
		indexNameMap.put("PNC", new String[] { "恆生地產建築業指數", "恒生地产建筑业指数", "Hang Seng Properties & Construction Industry Index" });
		indexNameMap.put("INT", new String[] { "恆生資訊科技業指數", "恒生信息科技业指数", "Hang Seng Information Technology Industry Index" });
		indexNameMap.put("CON", new String[] { "恆生綜合企業指數", "恒生综合企业指数", "Hang Seng Conglomerates Industry Index" });
		indexNameMap.put("HFI", new String[] { "恆生H股金融行業指數", "恒生H股金融行业指数", "HS China H-Financials Index" });
		indexNameMap.put("HSC", new String[] { "恆生綜合指數", "恒生综合指数", "Hang Seng Composite Index" });
		indexNameMap.put("HKC", new String[] { "恆生香港綜合指數", "恒生香港综合指数", "Hang Seng Hong Kong Composite Index" });
		indexNameMap.put("HSL", new String[] { "恆生香港大型股指數", "恒生香港大型股指数", "Hang Seng Hong Kong LargeCap Index" });
		indexNameMap.put("HSM", new String[] { "恆生香港中型股指數", "恒生香港中型股指数", "Hang Seng Hong Kong MidCap Index" });
		indexNameMap.put("HSS", new String[] { "恆生香港小型股指數", "恒生香港小型股指数", "Hang Seng Hong Kong SmallCap Index" });
		indexNameMap.put("MLC", new String[] { "恆生中國內地綜合指數", "恒生中国内地综合指数", "Hang Seng Mainland Composite Index" });
		indexNameMap.put("AOI", new String[] { "大市成交", "大市成交", "AOI" });
		indexNameMap.put("GEI", new String[] { "創業板總成交金額", "创业板总成交金额", "GEM Board Total Turnover" });
		indexNameMap.put("GLOBAL.CS300", new String[] { "滬深300", "沪深300", "CSI 300" });
		indexNameMap.put("GLOBAL.SHCI", new String[] { "上證綜合指數", "上证综合指数", "Shanghai Composite" });
		indexNameMap.put("GLOBAL.SHEA", new String[] { "上海A股指數", "上海A股指数", "Shanghai A Share" });
		indexNameMap.put("GLOBAL.SHEB", new String[] { "上海B股指數", "上海B股指数", "Shanghai B Share" });
		indexNameMap.put("GLOBAL.SZEA", new String[] { "深圳A股指數", "深圳A股指数", "Shengzhen A Share" });
		indexNameMap.put("GLOBAL.SZEB", new String[] { "深圳B股指數", "深圳B股指数", "Shengzhen B Share" });
		indexNameMap.put("GLOBAL.SH180", new String[] { "上證180指數", "上证180指数", "SSE 180" });
		indexNameMap.put("GLOBAL.SH380", new String[] { "上證380指數", "上证380指数", "SSE 380" });
		indexNameMap.put("NKI", new String[] { "東京日經225指數", "东京日经225指数", "Tokyo Nikkei 225" });
		indexNameMap.put("KSI", new String[] { "首爾KOSPI指數", "首尔KOSPI指数", "Seoul KOSPI" });
		indexNameMap.put("TWI", new String[] { "台北加權平均指數", "台北加权平均指数", "Taipei Weighted Average" });
		indexNameMap.put("SETI", new String[] { "曼谷證交所指數", "曼谷证交所指数", "Bangkok SET" });
		indexNameMap.put("KLSE", new String[] { "吉隆坡綜合指數", "吉隆坡综合指数", "Kuala Lumpur Composite" });
		indexNameMap.put("STI", new String[] { "新加坡海峽時報指數", "新加坡海峡时报指数", "Singapore Strait Times" });
		indexNameMap.put("DJI", new String[] { "紐約道瓊斯指數", "纽约道琼斯指数", "Dow Jones Industrial Ave" });
		indexNameMap.put("SPI", new String[] { "標準普爾500指數", "标准普尔500指数", "Standard & Poor 500" });
		indexNameMap.put("NDI", new String[] { "納斯達克指數", "纳斯达克指数", "Nasdaq Composite" });
		indexNameMap.put("FTSE", new String[] { "倫敦富時100指數", "伦敦富时100指数", "London FT100" });
		indexNameMap.put("GDAX", new String[] { "法蘭克福DAX指數", "法兰克福DAX指数", "Frankfurt DAX" });
		indexNameMap.put("FCAC", new String[] { "巴黎CAC40指數", "巴黎CAC40指数", "Paris CAC 40" });
		indexNameMap.put("USD", new String[] { "美元", "美元", "USD" });
		indexNameMap.put("JPY", new String[] { "日圓", "日圆", "JPY" });
		indexNameMap.put("CHF", new String[] { "瑞郎", "瑞郎", "CHF" });
		indexNameMap.put("CNY", new String[] { "人民幣", "人民币", "CNY" });
		indexNameMap.put("EUR", new String[] { "歐元", "欧元", "EUR" });
		indexNameMap.put("HKD", new String[] { "港元", "港元", "HKD" });
		indexNameMap.put("CAD", new String[] { "加元", "加元", "CAD" });
		indexNameMap.put("AUD", new String[] { "澳元", "澳元", "AUD" });
		indexNameMap.put("NZD", new String[] { "紐元", "纽元", "NZD" });
		indexNameMap.put("GBP", new String[] { "英鎊", "英镑", "GBP" });
	}

	/**
	 * Loads the "watchListHistory" string into watchListCode in saved order, skipping codes
	 * already present; watchListCode must already exist.
	 */
	public static void initwatchList() {
		final String WATCHLIST_TITLE = "watchListHistory";
		if (pref != null) {
			String sh = pref.getString(WATCHLIST_TITLE, null);

			if (sh != null) {
				if (sh.indexOf("|") > 0) {
					String[] s_array = sh.split("\\|");
					for (int i = 0; i < s_array.length; i++) {
						if (!watchListCode.contains(s_array[i])) {
							watchListCode.add(s_array[i]);
						}
					}
				} else {
					if (sh.length() > 0 && !watchListCode.contains(sh)) {
						watchListCode.add(sh);
					}
				}
			}

		}
	}

	/**
	 * Loads the "aShareWatchListHistory" string into aShareWatchListCode in saved order, skipping
	 * codes already present; aShareWatchListCode must already exist.
	 */
	public static void initAShareWatchList() {
		final String ASHARE_WATCHLIST_TITLE = "aShareWatchListHistory";
		if (pref != null) {
			String sh = pref.getString(ASHARE_WATCHLIST_TITLE, null);

			if (sh != null) {
				if (sh.indexOf("|") > 0) {
					String[] s_array = sh.split("\\|");
					for (int i = 0; i < s_array.length; i++) {
						if (!aShareWatchListCode.contains(s_array[i])) {
							aShareWatchListCode.add(s_array[i]);
						}
					}
				} else {
					if (sh.length() > 0 && !aShareWatchListCode.contains(sh)) {
						aShareWatchListCode.add(sh);
					}
				}
			}
		}
	}

	/**
	 * Replaces the whole watch list with the given codes in their given order, then saves it on a
	 * background thread. When the target list is null, nothing happens.
	 */
	public static void editWatchList(List<String> portfolioCodes, boolean isAShare) {
		if (isAShare) {
			editAShareWatchList(portfolioCodes);
		} else {
			if (watchListCode != null) {
				watchListCode.clear();
				watchListCode.addAll(portfolioCodes);
				writeWatchListToFile();
			}
		}
	}

	public static void editAShareWatchList(List<String> portfolioCodes) {
		if (aShareWatchListCode != null) {
			aShareWatchListCode.clear();
			aShareWatchListCode.addAll(portfolioCodes);
			writeAShareWatchListToFile();
		}

	}

	/**
	 * Returns the shared list itself, so a caller's changes alter MQS state at once but are saved
	 * only when a later add or edit call writes the list.
	 */
	public static ArrayList<String> getWatchList(boolean isA) {
		return isA ? aShareWatchListCode : watchListCode;
	}

	/**
	 * Appends the code at the end and saves, but only while the list holds fewer than 20 codes.
	 */
	public static void addWatchList(String code, boolean isAShare) {
		if (isAShare) {
			addAShareWatchList(code);
		} else {
			// For example, with 20 codes stored, adding any code, even one already present, does
			// nothing; with fewer than 20, an existing code moves to the end.
			if (watchListCode.size() < MAX_WATCHLIST) {
				if (watchListCode.contains(code)) {
					watchListCode.remove(code);
				}
				watchListCode.add(code);
				writeWatchListToFile();
			}
		}
	}

	public static void addAShareWatchList(String code) {
		if (aShareWatchListCode.size() < MAX_WATCHLIST) {
			if (aShareWatchListCode.contains(code)) {
				aShareWatchListCode.remove(code);
			}
			aShareWatchListCode.add(code);
			writeAShareWatchListToFile();
		}
	}

	/**
	 * Joins watchListCode with "|" and commits it on a new thread, so the write finishes after
	 * this method returns; when pref is null, nothing is saved.
	 */
	private static void writeWatchListToFile() {
		final String WATCHLIST_TITLE = "watchListHistory";
		if (pref != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String prefString = "";
					final StringBuffer sb = new StringBuffer();
					for (String code : watchListCode) {
						sb.append(code + "|");
					}
					if (sb.length() >= 1) {
						prefString = sb.substring(0, sb.length() - 1);
					}
					pref.edit().putString(WATCHLIST_TITLE, prefString).commit();

				}
			}.start();

		}
	}

	/**
	 * Same as writeWatchListToFile, but for aShareWatchListCode under the "aShareWatchListHistory"
	 * key.
	 */
	private static void writeAShareWatchListToFile() {
		final String ASHARE_WATCHLIST_TITLE = "aShareWatchListHistory";
		if (pref != null) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String prefString = "";
					final StringBuffer sb = new StringBuffer();
					for (String code : aShareWatchListCode) {
						sb.append(code + "|");
					}
					if (sb.length() >= 1) {
						prefString = sb.substring(0, sb.length() - 1);
					}
					pref.edit().putString(ASHARE_WATCHLIST_TITLE, prefString).commit();
				}
			}.start();

		}
	}

	/**
	 * Takes the sixth entry from the end of TRADING_DAY_LIST; a 10-entry list gives index 4. A
	 * single-entry list gives that entry, and any other size, or a null list, gives null.
	 */
	public static String getToday_HK() {
		String today = null;
		Vector<String> tradeDay = TRADING_DAY_LIST;
		if (tradeDay != null
				&& tradeDay.size() >= 6) {
			today = tradeDay.get(tradeDay.size() - 6);
		} else if (tradeDay != null && tradeDay.size() == 1) {
			today = tradeDay.get(0);
		}
		return today;
	}

	/**
	 * Takes the sixth entry from the end of the Shanghai trading-day list; unlike getToday_HK
	 * there is no single-entry case, so a list with fewer than six entries gives null.
	 */
	public static String getToday_SH() {
		String today = null;
		Vector<String> tradeDay = DataLoadScreen.getTradingDay_SH();
		if (tradeDay != null
				&& tradeDay.size() >= 6) {
			today = tradeDay.get(tradeDay.size() - 6);
		}
		return today;
	}

	//for futures use 
	public static HashMap<String, ArrayList<String>> futuresTradingMontht;
	
	/**
	 * Compares SettingHandler.globalLan with "0" for tc, "1" for sc and "2" for en; any other
	 * argument, including null or empty, gives false.
	 */
	public static boolean checkLan(String lan) {

		boolean flag = false;
		if (!TextUtils.isEmpty(lan)) {

			if (lan.equals("tc")) {
				flag = SettingHandler.globalLan.equals("0");
			} else if (lan.equals("sc")) {
				flag = SettingHandler.globalLan.equals("1");
			} else if (lan.equals("en")) {
				flag = SettingHandler.globalLan.equals("2");
			}
		}
		return flag;
	}

	/**
	 * Two-level map from type to code to TradingTimeInfo, built on first use by getTradingTime.
	 */
	public static Map<String, Map<String, TradingTimeInfo>> TRADING_TIME_MAP;

	/**
	 * Trading days read by getToday_HK, which counts positions from the end of the list.
	 */
	public static Vector<String> TRADING_DAY_LIST;
	public static Vector<String> TRADING_DAY_LIST_RECONNECT;

	/**
	 * Looks up trading-time info for a "TYPE.CODE" key and falls back to the type's DEFAULT entry
	 * when the code has no entry of its own.
	 */
	public static TradingTimeInfo getTradingTime(String key) {
		TradingTimeInfo info = null;
		if (key != null && !key.trim().equals("")) {
			String type = null;
			String code = null;
			// Only the first two dot-separated parts are used: "PRS.HS1" gives type PRS and code
			// HS1, while "A.B.C" gives type A and code B.
			if (key.split("\\.").length > 1) {
				type = key.split("\\.")[0];
				code = key.split("\\.")[1];
			} else {
				type = key.split("\\.")[0];
			}
			// Built lazily from the fixed table below. Records are separated by "|", and their
			// first two fields become the type and code keys used for the lookup.
			if (TRADING_TIME_MAP == null) {
				String tradingTimeStr = "MDF,DEFAULT,930,1200,1230,1300,1600"
						+ "|MDF,4362,930,,,,1600|MDF,4363,930,,,,1600"
						+ "|HSIL,DEFAULT,930,1200,1230,1300,1600|HSIL,AHA,,,,,|HSIL,AHP,,,,,"
						+ "|HSIL,AHX,,,,,|HSIL,AHC,,,,,"
						+ "|PRS,DEFAULT,915,1200,1230,1300,1615|PRS,GLD,830,,,,1700"
						+ "|PRS,HS1,1700,,,,2345|PRS,HH1,1700,,,,2345|PRS,MH1,1700,,,,2345|PRS,MC1,1700,,,,2345|PRS,CU1,1700,,,,2345"
						+ "|ETNET,UPG_MTS,845,1200,,1230,1630"
						+ "|" + TRADING_TIME_TYPE_FOR_ASHARE + "," + DEFAULT_TRADING_TIME + "," + "930,1130,1200,1300,1500|"
						+ TRADING_TIME_TYPE_FOR_ASHARE_INDEX 	+ "," + DEFAULT_TRADING_TIME + "," + "930,1130,1200,1300,1500";
				TradingTimeFormatter ttf = new TradingTimeFormatter();
				TRADING_TIME_MAP = ttf.formatData(tradingTimeStr);
			}

			// A key with no code part, such as "MDF", returns null even though the type exists. An
			// unknown type also returns null, and "PRS.XYZ" returns the PRS DEFAULT entry.
			Map<String, TradingTimeInfo> map = TRADING_TIME_MAP.get(type);
			if (map != null && code != null) {
				info = map.get(code);
				if (info == null) {
					info = map.get(DEFAULT_TRADING_TIME);
				}
			}
		}

		return info;
	}

	/**
	 * Expands field IDs through specialFieldMap and records, for each code, which requested IDs
	 * each real field came from. It is synchronized on the class because it writes the shared
	 * RefreshContentFragment.codeFieldMapping.
	 */
	public static synchronized Vector<String> reformToRealFieldID(List<String> orgFieldIDs, boolean filterNameID, List<String> codes) {
		Vector<String> realFieldIDs = new Vector<String>();
		for (int i = 0; i < orgFieldIDs.size(); i++) {
			// With filterNameID set, the IDs "2", "3" and "4" are dropped before any expansion.
			if (!filterNameID || !(orgFieldIDs.get(i).equals("2") || orgFieldIDs.get(i).equals("3") || orgFieldIDs.get(i).equals("4"))) {
				String[] realFields = specialFieldMap.get(orgFieldIDs.get(i));
				if (realFields == null) {
					realFieldIDs.add(orgFieldIDs.get(i));
				} else {
					for (int j = 0; j < realFields.length; j++) {
						// Each real ID appears once in the result. For example, if specialFieldMap
						// maps "X" to {"A","B"}, the input ["1","X"] yields ["1","A","B"].
						if (!realFieldIDs.contains(realFields[j]))
							realFieldIDs.add(realFields[j]);
						// Continuing that example with codes ["5"], codeFieldMapping["5"] gains
						// "A"->["X"] and "B"->["X"]. The list is appended on each call, so
						// repeated calls add repeated entries.
						for (String code : codes) {
							Map<String, List<String>> map = RefreshContentFragment.codeFieldMapping.get(code);
							if (map == null) {
								map = new HashMap<String, List<String>>();
								RefreshContentFragment.codeFieldMapping.put(code, map);
							}
							List<String> list = map.get(realFields[j]);
							if (list == null) {
								list = new ArrayList<String>();
								map.put(realFields[j], list);
							}
							list.add(orgFieldIDs.get(i));
						}
					}
				}
			}

		}
		return realFieldIDs;
	}

	/**
	 * Resizes the given views to share the screen width equally while keeping the bitmap's aspect
	 * ratio; on screens 480 pixels wide or less, nothing changes.
	 */
	public static void changeImageViewMatrix(Context ctx, int imageId, float paddingLeft, float paddingRight, ImageView... ivs) {
		if (MQS.screenWidth > 480) {
			final Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), imageId);
			final float factor = (float) bitmap.getWidth() / bitmap.getHeight();
			final int length = ivs.length;
			// For example, a 720-wide screen with 20 padding on each side and two views gives 340
			// per view; a 200x100 bitmap has factor 2, so the height is 170.
			final int imageWidth = Math.round((MQS.screenWidth - paddingLeft - paddingRight) / length);
			final int imageHeight = Math.round(imageWidth / factor);


			for (ImageView iv : ivs) {
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.width = imageWidth;
				lp.height = imageHeight;
				iv.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Returns a suffix for the chart slot: 0 gives "", 1 gives "_two", and any other value gives
	 * "_three".
	 */
	public static String spliceStr() {
		String spliceStr;
		if (MQS.whichChartWillShow == 0) {
			spliceStr = "";
		} else if (MQS.whichChartWillShow == 1) {
			spliceStr = "_two";
		} else {
			spliceStr = "_three";
		}

		return spliceStr;
	}

	/**
	 * Returns true only when the stored "update_time" equals today's date formatted as yyyyMMdd in
	 * the device's default time zone; a missing value gives false.
	 */
	public static boolean havecheckedVersionToday(SharedPreferences sp) {
		boolean flag = false;
		String update_time = sp.getString("update_time", null);
		if (update_time != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String today = sdf.format(new Date());
			if (today.equals(update_time))
				flag = true;
		}
		return flag;
	}

	public static AlertDialog versionCompany_Alert;
	public static String versionName;

	/**
	 * Focuses the field without showing the keyboard. On SDK 10 and below it clears the input
	 * type; on newer versions it hides the window's soft input and turns off show-on-focus through
	 * reflection. overall_activity must be set for the newer-version path.
	 */
	public static void hideSoftInput(EditText et) {
		et.requestFocus();

		if (Build.VERSION.SDK_INT <= 10) {
			et.setInputType(InputType.TYPE_NULL);
		} else {
			overall_activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Method method;
			try {
				// Each reflective call sits in its own try, so when one method name is absent the
				// other is still attempted.
				method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(et, false);
			} catch (Exception e) {
			}

			try {
				method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
				method.setAccessible(true);
				method.invoke(et, false);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Fetches the futures trading-month data synchronously on the calling thread and replaces
	 * futuresTradingMontht with the formatted result.
	 */
	public static void init_BMP_Futures(Context context) {
		String result = ConnectionTool.GetFromHttpServerForFree(context.getResources().getString(R.string.futures_trading_month));
		futuresTradingMontht = FreePortfolioFormatter.formatFuturesTradingMontht(result);
	}

	/**
	 * Orders keys by their integer value, so "9" comes before "10". A non-numeric key makes
	 * parseInt throw a NumberFormatException on insert or lookup.
	 */
	public static Map<String, String> AHMAP = new TreeMap<String, String>(new Comparator() {
		@Override
		public int compare(final Object o1, final Object o2) {
			int compare = 0;
			if (o1 != null && o2 != null) {
				final int x = Integer.parseInt(String.valueOf(o1));
				final int y = Integer.parseInt(String.valueOf(o2));
				compare = x - y;
			}
			return compare;
		}
	});

	/**
	 * Starts at -2 until initMatchingAlertCount finishes; it then holds the matched-alert count,
	 * or -1 when the request fails or returns no alerts.
	 */
	public static int matchingAlertCount = -2;
	public static boolean containBMPAShare = true;
	public static boolean containAShare = true;
	public static int showCount = 0;

	/**
	 * Queries the alert search URL with type 1 for the current uid on a new thread and stores the
	 * number of alerts whose status is U or M in matchingAlertCount.
	 */
	public static void initMatchingAlertCount() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String url = MQS.overall_resources.getString(R.string.alert_searchMsg) + "?uid=" + ConnectionTool.uid + "&type=" + 1;
				String str = ConnectionTool.GetFromHttpServerForFree(url);
				if (str != null && !str.equals("")) {
					PriceAlertFormatter paf = new PriceAlertFormatter();
					HashMap<String, Object> map = paf.formatSearchMsges(str);
					if (map != null && map.size() > 0) {
						String resultCode = (String) map.get("resultCode");
						if (resultCode != null && !resultCode.equals("")) {
							if (resultCode.equals("0")) {
								ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) map.get("list");
								if (list != null && list.size() > 0) {
									int matchcount = 0;
									for (HashMap<String, String> item : list) {
										if (item != null && item.size() > 0) {
											String status = item.get("status");
											if (status != null && !status.equals("")) {
												// The status comparison ignores case, so "u" and "m"
												// count as well.
												if (status.equalsIgnoreCase("U") || status.equalsIgnoreCase("M")) {
													matchcount++;
												}
											}
										}
									}
									matchingAlertCount = matchcount;
									return;
								}
							}
						}
					}
				}
				// Reached when the reply is empty, is not parsed, has a resultCode other than "0",
				// or has an empty list; so zero alerts shows as -1, never 0.
				matchingAlertCount = -1;
			}
		}.start();
	}

	/**
	 * -999 is the reset value that checkErrorMsgMap writes. errorMsgList entries use the form
	 * "what~text" and are consumed from the front.
	 */
	public static int currErrMsg = -999;
	public static List<String> errorMsgList = new ArrayList<String>();
	public static Handler alertHandler = new AlertMessageHandler();

	/**
	 * Chart activity jump to other chart activity
	 * 
	 * @param currentActivity
	 * @param code
	 */
	public static void jumpToChartPage(Activity currentActivity, String code) {
		// Opens ChartActivity with the code as the "code" extra; the overload below also passes
		// "interval".
		Intent intent = new Intent(currentActivity, ChartActivity.class);
		intent.putExtra("code", code);
		currentActivity.startActivity(intent);
	}

	
	public static void jumpToChartPage(Activity currentActivity, String code, String interval){
		Intent intent = new Intent(currentActivity, ChartActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("interval", interval);
		currentActivity.startActivity(intent);
	}
	
	/**
	 * Leads to the More page whatever page came before.
	 */
	public static void backToPrePage(){
		backToMorePage();
	}
	
	public static void backToHomePage(){
		// Each back helper builds a new fragment and replaces R.id.main_content in
		// overall_activity using the push-left-in and push-right-out animations.
		switchFragment(MQS.overall_activity, R.id.main_content, new HomeFragment(), R.anim.push_left_in, R.anim.push_right_out);
	}
	
	public static void backToMorePage(){
		switchFragment(MQS.overall_activity, R.id.main_content,new MoreFrag(), R.anim.push_left_in, R.anim.push_right_out);
	}

	public static void backToSettingPage(){
		switchFragment(MQS.overall_activity, R.id.main_content, new SettingFragment(), R.anim.push_left_in, R.anim.push_right_out);
	}
	
	public static void backNotificationPage(){
		switchFragment(MQS.overall_activity, R.id.main_content, new NotificationFM(), R.anim.push_left_in, R.anim.push_right_out);
	}
    
	/**
	 * Adds the fragment through the host's child fragment manager. A host detached from its
	 * activity is first pointed at overall_activity, so that the child manager is used with an
	 * activity set.
	 */
	public static void addFragment(Fragment hostFragment, int layoutResId, Fragment fragment ) {
		if (hostFragment.getActivity() == null) {
			LogUtil.e("MQS addFragment()", hostFragment + "getActivity()=null");
			reassociatedWithActivity(hostFragment, overall_activity);
		}
		final FragmentTransaction transaction = hostFragment.getChildFragmentManager().beginTransaction();
		transaction.add(layoutResId, fragment);
		// commitAllowingStateLoss lets the transaction go through even after the activity has
		// saved its state, where commit would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}


	/**
	 * Switch other fragment in the outside activity
	 * @param hostActivity
	 * @param layoutResId
	 * @param fragment
	 */
	public static void switchFragment(FragmentActivity hostActivity,int layoutResId, Fragment fragment) {
		// Replaces whatever fragment occupies the container in the activity, without animation.
		final FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
		transaction.replace(layoutResId, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	public static void switchFragment(FragmentActivity hostActivity, int layoutResId, Fragment fragment,
			int animation1, int animation2) {
		final FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
		// The animations must be set before replace, because setCustomAnimations applies only to
		// operations added after it.
		transaction.setCustomAnimations(animation1, animation2);
		transaction.replace(layoutResId, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Switch other fragment in the outside fragment
	 * @param hostFragment
	 * @param layoutResId
	 * @param fragment
	 */
	public static void switchFragment(Fragment hostFragment, int layoutResId, Fragment fragment) {
		// Same detached-host handling as addFragment, then a replace in the child container.
		if (hostFragment.getActivity() == null) {
			LogUtil.e("MQS switchFragment()", hostFragment + " getActivity()=null");
			reassociatedWithActivity(hostFragment, overall_activity);
		}
		final FragmentTransaction transaction = hostFragment.getChildFragmentManager().beginTransaction();
		transaction.replace(layoutResId, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Sets the support Fragment's private mActivity field through reflection. When the field does
	 * not exist or cannot be set, the error is printed and the fragment is left as it was.
	 */
	public static void reassociatedWithActivity(Fragment fragment, final Activity hostActivity) {
		try {
			Field mActivity = Fragment.class.getDeclaredField("mActivity");
			mActivity.setAccessible(true);
			mActivity.set(fragment, hostActivity);
			LogUtil.d("MQS reassociatedWithActivity()", "after reAssociatedWithActivity() getActivity =" + fragment.getActivity());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares ConnectionTool.userType with the STREAMING_USER and RT_USER constants.
	 */
	public static boolean isStreamingUser() {
		return (ConnectionTool.userType == ConnectionTool.STREAMING_USER);
	}
	
	public static boolean isRTUser() {
		return (ConnectionTool.userType == ConnectionTool.RT_USER);
	}

	/**
	 * Returns NONE unless containAShare is set. A streaming user with contain519 gets STREAMING;
	 * otherwise a logged-in user with containBMPAShare gets BMP.
	 */
	public static AShare_Type getAShareType() {
		AShare_Type type = AShare_Type.ASHARE_NONE;
		if(containAShare){
			if(isStreamingUser()&&contain519){
				type= AShare_Type.ASHARE_STREAMING;
			}else if(isLoginOn&&containBMPAShare){
				type= AShare_Type.ASHARE_BMP;
			}
		}
		
		return type;
	}

	public static String verifyCompanyResult = "";
	/**
	 * checkVersionHandler receives outcome codes from the handle methods, while
	 * CheckVersionHandler below receives the raw version-check reply; the two names differ only in
	 * their first letter.
	 */
	public static Handler checkVersionHandler = new VersionCheckHandler();

	/**
	 * Parses an API reply and posts a message to alertHandler for known error codes. It returns
	 * true whenever a message is posted and false when the reply has no errorCode key.
	 */
	public static boolean checkErrorMsg(String result,
			boolean isNeedShowErr) {
		boolean isExpiredOrDuplicate = false;
		APIMsgResponse response = new APIMsgResponse();
		response.setReturnMsg(result);
		Map<String, String> dataMap = response.getReturnMap();
		if (dataMap.containsKey("errorCode")) {
			String errorCode = dataMap.get("errorCode");
			String returnCode = dataMap.get("returnCode");
			// The six fixed codes are always posted, whatever isNeedShowErr says, with what set to
			// 1, 3, 222, 8, 9 or 7; only code 7 also carries the errorMessage text.
			if ("RTN00001".equals(errorCode)) {
				Message msg = new Message();
				msg.what = 1;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if ("RTN00003"
					.equals(errorCode)) {
				Message msg = new Message();
				msg.what = 3;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if ("RTN00222".equals(errorCode)) {
				Message msg = new Message();
				msg.what = 222;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if ("RTN00008"
					.equals(errorCode)) {
				Message msg = new Message();
				msg.what = 8;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if ("RTN00009"
					.equals(errorCode)) {
				Message msg = new Message();
				msg.what = 9;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if ("RTN00007".equals(errorCode)) {
				Message msg = new Message();
				msg.what = 7;
				String errMsg = "";
				if (dataMap
						.containsKey("errorMessage")) {
					errMsg = dataMap
							.get("errorMessage");
				}
				msg.obj = errMsg;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if (isNeedShowErr
					&& dataMap
							.containsKey("errorMessage")
					&& !TextUtils.isEmpty(dataMap
							.get("errorMessage"))
					&& (TextUtils.isEmpty(returnCode) || !returnCode
							.equals("RTN00000"))) {
				// Generic case, used only when isNeedShowErr is set: a non-empty errorMessage with
				// an empty returnCode, or with a returnCode other than "RTN00000", posts what -1
				// with that message.
				Message msg = new Message();
				msg.what = -1;
				String errMsg = "";
				if (dataMap
						.containsKey("errorMessage")) {
					errMsg = dataMap
							.get("errorMessage");
				}
				msg.obj = errMsg;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			} else if (isNeedShowErr
					&& !TextUtils.isEmpty(errorCode)
					&& TextUtils
							.isEmpty(dataMap
									.get("errorMessage"))
					&& TextUtils.isEmpty(returnCode)) {
				// Last case: a non-empty errorCode with no message and no returnCode posts what
				// -1, with the errorCode itself as the text.
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errorCode;
				alertHandler.sendMessage(msg);
				isExpiredOrDuplicate = true;
			}
		}
		return isExpiredOrDuplicate;
	}

	/**
	 * Resets currErrMsg, then posts the first queued "what~text" entry; for example, "3~abc" sends
	 * what 3 with obj "abc". A single call handles one entry.
	 */
	public static void checkErrorMsgMap() {
		MQS.currErrMsg = -999;
		if (MQS.errorMsgList.size() != 0) {
			String[] errorMsg = MQS.errorMsgList.get(0).split("~");
			try {
				Message msg = new Message();
				msg.what = Integer.valueOf(errorMsg[0]);
				if (errorMsg.length > 1) {
					msg.obj = errorMsg[1];
				}
				MQS.alertHandler.sendMessage(msg);
			} catch (Exception e) {
			}
			// The entry is removed even when its number fails to parse, so a bad entry does not
			// block the queue.
			MQS.errorMsgList.remove(0);
		}
	}

	/**
	 * Starts the company check only while no result is stored; the worker thread stores the reply
	 * and passes it to handleVerifyCompanyResult.
	 */
	public static void requestVerifyCompany() {
		if (TextUtils.isEmpty(verifyCompanyResult)) {
			Thread VerifyCompanyThread = new Thread() {
				@Override
				public void run() {
					verifyCompanyResult = "";
					Activity currentActivity = overall_activity;
					verifyCompanyResult = ConnectionTool.get(ConnectionTool.verify_company_url + "?company=" + ConnectionTool.company_trade)
							.toString();
					handleVerifyCompanyResult(verifyCompanyResult);
				}
			};
			VerifyCompanyThread.start();
		}
	}

	/**
	 * Ignored while logged in. When the formatted reply has status "T", or mobile "T", it resets
	 * showCount and sends what 1 to checkVersionHandler.
	 */
	public static void handleVerifyCompanyResult(String result) {
		if (result != null && !isLoginOn) {
			CheckVersionFomatter cf = new CheckVersionFomatter();
			HashMap<String, String> hs = cf.formatVersion(result);
			// && binds tighter than ||, so this reads as status is "T", or else mobile is
			// non-empty and equal to "T".
			if ((!TextUtils.isEmpty(hs.get("status")) && hs.get("status").equals("T")) || !TextUtils.isEmpty(hs.get("mobile"))
					&& hs.get("mobile").equals("T")) {
				showCount = 0;
				checkVersionHandler.sendEmptyMessage(1);
			}
		}
	}

	public static String checkVersionResult = "";

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first initializes
	 * MQS, so that thread needs a Looper.
	 */
	public static Handler CheckVersionHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof String) {
				checkVersionResult = msg.obj.toString();
				LogUtil.d("checkVersion_runnable", msg.obj.toString());
				handleCheckVersionResult(msg.obj.toString());
			}
		}
	};

	/**
	 * Runs only while no version result is stored and the user is not logged in. The worker thread
	 * builds an identifier and a version name, then posts them, and the reply arrives in
	 * CheckVersionHandler.
	 */
	public static void requestCheckVersion() {
		if (TextUtils.isEmpty(checkVersionResult) && !isLoginOn) {
			Thread checkVersionThread = new Thread() {
				@Override
				public void run() {
					checkVersionResult = "";
					Activity currentActivity = overall_activity;

					String versionName;
					try {
						TelephonyManager mTelephonyMgr = (TelephonyManager) currentActivity
								.getSystemService(Context.TELEPHONY_SERVICE);

						// Devices without telephony, a failed lookup and a null device id all use
						// "TAB" as the identifier.
						if (mTelephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							ConnectionTool.imei = "TAB";
						} else {
							ConnectionTool.imei = mTelephonyMgr.getDeviceId();
						}
					} catch (Exception e) {
						ConnectionTool.imei = "TAB";
					}
					if (ConnectionTool.imei == null) {
						ConnectionTool.imei = "TAB";
					}
					try {
						PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(
								currentActivity.getPackageName(), 0);
						versionName = packageInfo.versionName;

					} catch (PackageManager.NameNotFoundException e) {
						LogUtil.e(currentActivity.getClass().getName(), "NameNotFound,will use 1.1.0");
						// When the package cannot be found, "1.1.0" is sent instead.
						versionName = "1.1.0";
					}
					MQS.versionName = versionName;
					// The body has the form "ANP|version|identifier", for example "ANP|1.1.0|TAB".
					TradeApi.sendPostAPI("", ConnectionTool.checkVersion_url, "ANP|" + versionName + "|" + ConnectionTool.imei,
							CheckVersionHandler);
				}
			};
			checkVersionThread.start();
		}
	}

	/**
	 * Ignored while logged in. It maps errorCode RTN00005, RTN00008 and RTN00009 to what 0, 1 and
	 * 2, and an empty errorCode with returnCode RTN00006 to what 3; any other reply sends nothing.
	 */
	public static void handleCheckVersionResult(String result) {
		if (result != null && !isLoginOn) {
			CheckVersionFomatter cf = new CheckVersionFomatter();
			HashMap<String, String> hs = cf.formatVersion(result);

			if (hs.get("errorCode") != null) {
				if ((hs.get("errorCode").equals("RTN00005"))) {
					checkVersionHandler.sendEmptyMessage(0);

				} else if ((hs.get("errorCode").equals("RTN00008"))) {

					checkVersionHandler.sendEmptyMessage(1);

				} else if ((hs.get("errorCode").equals("RTN00009"))) {
					checkVersionHandler.sendEmptyMessage(2);

				} else if ((hs.get("errorCode").equals(""))) {
					if (hs.get("returnCode") != null && hs.get("returnCode").equals("RTN00006")) {
						checkVersionHandler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	/**
	 * Scans every installed package for the name "com.android.vending" and stops at the first
	 * match.
	 */
	static boolean isMarketAppInstalled() {
		List<PackageInfo> packages = overall_context.getPackageManager().getInstalledPackages(0);
		boolean found = false;
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equals("com.android.vending")) {
				found = true;
				break;
			}
		}
		return found;
	}
}

/*
 * Provides static helpers for the trading screens: stepping and checking order prices against
 * per-spread-code tick tables, with one table set for the default market and one for China,
 * stepping and checking quantities by lot size, and caching stock details in a shared map keyed by
 * numeric stock code. Server replies in URL-encoded JSON or pipe-delimited text become string maps
 * and arrays, and shared DecimalFormat and SimpleDateFormat instances render money, quantities,
 * percentages and IPO dates. Order status groups from APIConstants decide whether an order is
 * pending and may be cancelled or modified. Storage-folder, toast and error-dialog helpers
 * complete it.
 */
package com.telvezo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.IPOStockStruct;
import com.telvezo.struct.OrderStruct;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.trademain.TradeMain;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	private static final String TAG = "Util";
	public final static int STORAGE_MODE = 1;
	public static final String FILE_PATH = "/core/pdf/";
	public final static String GOOGLE_PDF_URL = "https://docs.google.com/gview?embedded=true&url=";
	/**
	 * Renders remainders with three decimals and no integer digits, so a zero remainder prints as
	 * ".000"; the price-step methods compare these strings instead of the raw BigDecimal values.
	 */
	private final static NumberFormat REMAINDER_FORMAT = new DecimalFormat(".000");	
	/**
	 * Tables are fetched as tableList.get(spreadCode - 1), so spread code 1 is the first entry,
	 * and each fetched table must report the same code in its type field or the caller falls back
	 * to the input.
	 */
	private final static Spread spreadTable = new Spread();
	private final static ChinaSpread chinaSpreadTable = new ChinaSpread();
	
	public static BidAskTicketForQuoteFM GLOBAL_TICKET = null;
	
	public static BidAskChinaTicketForQuoteFM GLOBAL_CHINA_TICKET = null;
	
	/**
	 * Shared cache of stock details keyed by the numeric stock code; it lives as long as the
	 * class, and a later update for the same code replaces the earlier entry.
	 */
	private static Map<Integer, StockInfoStruct> stockInfoMap = new HashMap<Integer, StockInfoStruct>();
	
	//hard coded the format here
	private final static NumberFormat AMOUNT_MONEY_FORMAT = new DecimalFormat("#,##0.00");
	private final static NumberFormat MONEY_FORMAT = new DecimalFormat("#,##0.000");
	//for IPOPrice 
	private final static NumberFormat PRICE_FORMAT = new DecimalFormat("#0.000");
	private final static NumberFormat QTY_FORMAT = new DecimalFormat("#,###");
	private final static NumberFormat AMOUNT_MONEY_NO_DEX_FORMAT = new DecimalFormat("#,##0");

	private static final SimpleDateFormat IPODateDateFormatLong = new SimpleDateFormat("yyyy/MM/dd(EEE) hh:mm");
	/**
	 * Parses the 14-digit store stamps (year through second, 24-hour clock) read by both IPO date
	 * formatters.
	 */
	private static final SimpleDateFormat IPODateDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final SimpleDateFormat IPODateDateFormatShort = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat timeFormatLong = new SimpleDateFormat("HH:mm");
	
	public static Map<String, FileDownloader> DOWNLOAD_TASK_LIST = new HashMap<String, FileDownloader>();
	public final static int DOWNLOAD_TASK_LIST_SIZE = 3;
	public static List<IPOStockStruct> WAITING_DOWNLOAD_LIST = new ArrayList<IPOStockStruct>();
	public static Map<String, String> WAITING_DOWNLOAD_MAP = new HashMap<String, String>();
	
	//added for specific decimal format
	private final static NumberFormat IPOQTY_FORMAT = new DecimalFormat("#0.000000"); 
	private final static NumberFormat PERCENT_FORMAT = new DecimalFormat("#,##0.00");
	private final static NumberFormat URLPARAM_MONEY_FORMAT = new DecimalFormat("#0.00");
	private final static NumberFormat DAY_COUNT_FORMAT = new DecimalFormat("#,###");
	
	//China/HK Price
	public final static double PRICE_MIN = 0.01; //Price >= PRICE_MIN 
	public final static double PRICE_MAX = 10000;  //price < PRICE_MAX
	
	
	/**
	 * Only looks at the first character: an object reply starting with "{" counts, while an array,
	 * leading whitespace or plain text does not; null input throws.
	 */
	public static boolean isJSON(String responseMsg){
		return responseMsg.startsWith("{");
	}
	/*
	 * @param responseMsg(format:{"returnCode":"0","hsBalance":"0.000","usBalance":"0.000","epBalance":"9996000.000"})
	 */
	public static HashMap<String,String> getJSONData(String responseMsg){
		// Flattens one top-level JSON object into string values read with getString; nested
		// content is not walked into separate entries.
		HashMap<String,String> hm = new HashMap<String,String>();
		try {
			// The whole reply is URL-decoded before parsing, so percent-escaped characters inside
			// values come back as plain text; if UTF-8 were unsupported the raw text would be
			// parsed instead.
			responseMsg = URLDecoder.decode(responseMsg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// If the text is not a JSON object the error is logged and an empty map is returned,
			// so callers see a missing key rather than an exception.
			JSONObject jo = new JSONObject(responseMsg);
			@SuppressWarnings("unchecked")
			Iterator<String> it = jo.keys();
			while(it.hasNext()){
				String key= it.next();
				String value = jo.getString(key);
				hm.put(key, value);
			}
		} catch (JSONException jsone) {
			if(Log.isLoggable(TAG, Log.ERROR))
				LogUtil.e(TAG, "JSONException:" + jsone.getMessage());
		}
		return hm;
	}
	
	/**
	 * Looks up a resource id by name and type in this app's package; Resources.getIdentifier
	 * returns 0 when no such resource exists.
	 */
	public static int getIdentifierByName(Context context, String type, String name){
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @param spreadCode spread code in StockInfoStruct
	 * @param price current price
	 * @return price up one spread
	 */
	public static double getPriceUp(int spreadCode, double price) {
		// Moves a price up one tick of its spread table: prices above the table clamp to its top,
		// prices below clamp to its bottom, off-tick prices rise to the next tick and on-tick
		// prices move one tick. With a unit starting at 10 with spread value 0.02, 10.05 has
		// remainder 0.01, drops to 10.04 and returns 10.06, while 10.04 has remainder 0 and also
		// returns 10.06.
		BigDecimal spreadValueBD = new BigDecimal("0.0");
		BigDecimal remainderBD = new BigDecimal("0.0");
		// Building the BigDecimal from Double.toString keeps the decimal as shown, e.g. exactly
		// 10.05, instead of the longer binary value new BigDecimal(double) would carry, so
		// remainders come out exact.
		BigDecimal priceBD = new BigDecimal(Double.toString(price));

		// An unknown code, including 0 or a negative one, is logged and the price is returned
		// unchanged rather than throwing.
		if(spreadCode > spreadTable.tableList.size() || spreadCode <= 0) {
			if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
				LogUtil.e(Util.class.getSimpleName(),"getPriceUp: Unable to found spread, spreadCode="+spreadCode);
			return price;
		}


		Spread.SpreadTable table = spreadTable.tableList.get(spreadCode - 1);
		if (table.type != spreadCode) {
			if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
				LogUtil.e(Util.class.getSimpleName(),"getPriceUp: table.type(" + table.type + ") != spreadCode(" + spreadCode + ")");
			return price;
		}

		//price >= table.list.get(table.list.size() - 1).priceTo
		Spread.SpreadUnit unit = table.list.get( table.list.size() - 1);
		// A price at or above the last unit's priceTo is returned as that priceTo, so stepping up
		// never leaves the table.
		if (price >= unit.priceTo) {
			return unit.priceTo;
		}

		//price < table.list.get(0).priceFrom
		unit = table.list.get(0);
		// A price below the first unit's priceFrom jumps straight to that lowest tick instead of
		// being stepped.
		if (price < unit.priceFrom) {
			return unit.priceFrom;
		}

		for (int i = 0; i < table.list.size(); i++) {
			unit = table.list.get(i);
			// Units are matched as priceFrom <= price < priceTo, so a price sitting on a unit
			// boundary uses the spread of the unit that starts there.
			if (unit.priceFrom <= price && price < unit.priceTo) {
				spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));		
				remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
				// A remainder that prints the same as the spread value at three decimals is
				// treated as zero, so a price within rounding of the next tick counts as on a
				// tick.
				if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))) {
					remainderBD = new BigDecimal("0.0");
				}
				break;
			}
		}



		// Off-tick prices are first snapped down to the tick below, so adding one spread lands on
		// the next tick rather than keeping the odd offset.
		if (!REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(".000")) {
			priceBD = priceBD.subtract(remainderBD);
		}

		// If no unit matched, spreadValueBD is still 0 and the price comes back unchanged.
		price=priceBD.add(spreadValueBD).doubleValue();
		return price;
	}

	/**
	 * @param spreadCode spread code in StockInfoStruct
	 * @param price current price
	 * @return price down one spread
	 */
	public static double getPriceDown(int spreadCode, double price) {
		// Mirror of getPriceUp for one tick down: prices above the table clamp to its top, prices
		// at or below its bottom clamp to its bottom, off-tick prices drop to the tick below and
		// on-tick prices lose one spread. With a unit starting at 10 with spread 0.02, 10.05
		// returns 10.04 and 10.04 returns 10.02.
		BigDecimal spreadValueBD = new BigDecimal("0.0");
		BigDecimal remainderBD = new BigDecimal("0.0");
		BigDecimal priceBD = new BigDecimal(Double.toString(price));

		if(spreadCode > spreadTable.tableList.size() || spreadCode <= 0) {
			if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
				LogUtil.e(Util.class.getSimpleName(),"getPriceDown: Unable to found spread, spreadCode=="+spreadCode);
			return price;
		}

		Spread.SpreadTable table = spreadTable.tableList.get(spreadCode - 1);
		if (table.type != spreadCode) {
			if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
				LogUtil.e(Util.class.getSimpleName(),"getPriceDown: table.type(" + table.type + ") != spreadCode(" + spreadCode + ")");
			return price;
		}

		//price > table.list.get(table.list.size() - 1).priceTo
		Spread.SpreadUnit unit = table.list.get( table.list.size() - 1);
		// Only prices strictly above the top clamp here; a price equal to the last priceTo is
		// matched by the loop below and steps down normally.
		if (price > unit.priceTo) {
			return unit.priceTo;
		}

		//price <= table.list.get(0).priceFrom
		unit = table.list.get(0);
		// A price at or below the first priceFrom is returned as that floor, so stepping down
		// never goes under the table.
		if (price <= unit.priceFrom) {
			return unit.priceFrom;
		}

		for (int i = 0; i < table.list.size(); i++) {
			unit = table.list.get(i);
			// Units are matched as priceFrom < price <= priceTo, the other way round from
			// getPriceUp, so a boundary price uses the spread of the unit that ends there and
			// stepping down from it takes the lower unit's tick.
			if (unit.priceFrom < price && price <= unit.priceTo) {
				spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));		 			
				remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
				if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))) {
					remainderBD = new BigDecimal("0.0");
				}
				break;
			}
		}

		// An off-tick price snapped to the tick below is already one step down, so the spread is
		// subtracted only when the price was on a tick.
		if (!REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(".000")) {
			price= priceBD.subtract(remainderBD).doubleValue();
		}
		else{
			price= priceBD.subtract(spreadValueBD).doubleValue();
		}

		return price;
	}

	/**
	 * @param qty current quantity
	 * @param lotSize lotSize in StockInfoStruct
	 * @return quantity up one lotSize
	 */
	public static int getQtyUp(int qty, int lotSize) {
		// Rounds down to a whole lot, then adds one lot: with lot size 100, 250 becomes 300 and
		// 200 becomes 300; a negative quantity becomes 0, and a lot size of 0 or less returns qty
		// as given.
		int remainder = 0;

		if (lotSize <= 0)
			return qty;

		if (qty < 0) {
			qty = 0;
		} else {
			remainder = qty % lotSize;
			if (remainder != 0 )
				qty -= remainder;
			qty += lotSize;
		}

		return qty;
	}

	/**
	 * @param qty current quantity
	 * @param lotSize lotSize in StockInfoStruct
	 * @return quantity down one lotSize
	 */
	public static int getQtyDown (int qty, int lotSize) {
		// Steps down to the lot below: with lot size 100, 250 becomes 200, 200 becomes 100 and 50
		// becomes 0; zero or negative quantities give 0, and a lot size of 0 or less returns qty
		// unchanged.
		int remainder = 0;	

		if (lotSize <= 0)
			return qty;

		if (qty <= 0) {
			qty = 0;
		} else {	
			remainder = qty % lotSize;
			if (remainder != 0)
				qty -= remainder;
			else
				qty -= lotSize;
		}

		return qty;
	}

	public static boolean isValidQty (int qty, int lotSize) {
		// A quantity is valid only when positive and a whole number of lots, e.g. 300 with lot 100
		// but not 250; when the lot size is 0 or less any positive quantity is accepted after
		// logging.
		boolean result = false;

		if (qty > 0) {
			if (lotSize <= 0) {
				if (Log.isLoggable(TAG, Log.ERROR))
					LogUtil.e(TAG, "isValidQty: Invalid lot size:" + lotSize);
				result = true;
			}
			else {
				int remainder = qty % lotSize;
				if (remainder == 0)
					result = true;
			}
		}

		return result;
	}

	/**
	 * @param spreadCode spread code in StockInfoStruct
	 * @param price price to validate
	 * @return true if it is a vaild price with regard to the spread table
	 */
	public static boolean isValidPrice (int spreadCode, double price) {
		// Checks that a price lies in [PRICE_MIN, PRICE_MAX) and sits on a tick of its unit in the
		// default spread table.
		if (price < PRICE_MIN || price >= PRICE_MAX)
			return false;
		
		// An unknown spread code logs and accepts the price, so only the global range check above
		// applies.
		if (spreadCode <= spreadTable.tableList.size() && spreadCode > 0) {
		} else {
			if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
		        LogUtil.e(Util.class.getSimpleName(),"isValidPrice: Unable to found spread, spreadCode===" + spreadCode);
			return true;
		}

		Spread.SpreadTable table = spreadTable.tableList.get(spreadCode - 1);
		// A table whose type does not match the code is likewise skipped and the price accepted.
		if (table.type != spreadCode) {
			if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
		        LogUtil.e(Util.class.getSimpleName(),"isValidPrice: table.type(" + table.type + ") != spreadCode(" + spreadCode + ")");
			return true;
		}

		//price > table.list.get(table.list.size() - 1).priceTo
		Spread.SpreadUnit unit = table.list.get( table.list.size() - 1);
		// Besides the global range, the table's own bounds reject prices above the last priceTo
		// and below the first priceFrom.
		if (price > unit.priceTo) {
			return false;
		}

		//price < table.list.get(0).priceFrom
		unit = table.list.get(0);
		if (price < unit.priceFrom) {
			return false;
		}

		BigDecimal priceBD = new BigDecimal(Double.toString(price));
		BigDecimal spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
		BigDecimal remainderBD = new BigDecimal(0);

		for (int i = 0; i < table.list.size(); i++) {
			unit = table.list.get(i);
			// Units match as priceFrom <= price < priceTo; a price equal to the last priceTo fails
			// the last unit's test, and if no other unit holds it the remainder stays zero and the
			// price is accepted.
			if (unit.priceFrom <= price && price < unit.priceTo) {
				spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
				remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
				if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue)))
					remainderBD = new BigDecimal("0.0");
				break;
			}
		}
		// Any non-zero remainder means the price is off-tick, e.g. 10.05 with spread 0.02 from 10
		// leaves 0.01 and is rejected.
		if (remainderBD.doubleValue() != 0) {
			return false;
		}
		return true;
	}	

	public static int dip2px(Context context, float dpValue) {
		// Converts density-independent pixels to pixels, adding 0.5 before truncation to round:
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reports whether details for this code have been cached by updateStockInfo.
	 */
	public static boolean isExistStockInfo (int stockInt) {
		return stockInfoMap.containsKey(stockInt);
	}

	public static void updateStockInfo (int stockInt, String stockName, double nominalPrice, int lotSize, int spreadType,String currency) {
		// Builds a fresh StockInfoStruct from the separate fields and caches it, replacing any
		// previous entry for stockInt.
		StockInfoStruct stockInfo = new StockInfoStruct();	

		// Stock codes are stored zero-padded to five digits, so 5 becomes "00005" and 700 becomes
		// "00700"; longer codes keep all their digits.
		stockInfo.setStockCode(String.format("%05d", stockInt));
		stockInfo.setStockName(stockName);
		stockInfo.setNominalPrice(nominalPrice);
		stockInfo.setLotSize(lotSize);
		stockInfo.setSpreadType(spreadType);
		stockInfo.setCurrency(currency);

		stockInfoMap.put(stockInt, stockInfo);
	}

	/**
	 * Caches the given object itself under stockInt, so later changes the caller makes to it show
	 * through getStockInfo.
	 */
	public static void updateStockInfo (int stockInt, StockInfoStruct stockInfo) {
		stockInfoMap.put(stockInt, stockInfo);
	}

	/**
	 * Returns null when no details have been cached for the code.
	 */
	public static StockInfoStruct getStockInfo (int stockInt) {
		return stockInfoMap.get(stockInt);
	}

	public static String getFormattedAmountMoney (String money) {
		String s = "";
		// Parses with the grouped three-decimal format, which accepts commas, then reformats to
		// two decimals: "1,234.5678" becomes "1,234.57". Parsing stops at the first character that
		// is not part of a number, and text with no leading number returns an empty string.
		try {
			s = AMOUNT_MONEY_FORMAT.format(MONEY_FORMAT.parse(money).doubleValue());
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		return s;
	}
	
	public static String getFormattedAmountMoney (double money) {
		return AMOUNT_MONEY_FORMAT.format(money);
	}
	
	public static boolean isEmpty(String s){
		return s == null || s.length() == 0;
	}

	public static String turnUTF(String s) {
		try {
			// URL-encodes as UTF-8 for request parameters, e.g. a space becomes "+"; if the
			// charset were unsupported the text is returned as is.
			return URLEncoder.encode(s,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return s;
		}
	}
	
	public static String[] getDELIMData(String responseMsg) {
		// split takes a regular expression, so the pipe is escaped; String.split drops trailing
		// empty fields, so "a|b||" yields two entries. Each field is then URL-decoded in place.
		String[] dataArray = responseMsg.split("\\|");
		for(int i=0;i<dataArray.length;i++){
			try {
				dataArray[i] = URLDecoder.decode(dataArray[i], "UTF-8");
			} catch (UnsupportedEncodingException uee) {
				if(Log.isLoggable(TAG, Log.ERROR))
					LogUtil.e(TAG, "getDELIMData: UnsupportedEncodingException:" + uee.getMessage());
			}
		}
		
		return dataArray;
	}
	
	public static String turnUnicode(String unicode){

		try {
			// URL-decodes the text and turns each two-character backslash-n sequence into a real
			// newline; malformed percent escapes make URLDecoder throw IllegalArgumentException,
			// which is not caught here.
			String str = URLDecoder.decode(unicode,"utf-8");
			if(str.contains("\\n")){
				str = str.replace("\\n", "\n");
			}
            return str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return unicode;
		}
	}
	
	public static String turnNewline(String str){
		// Applies the same backslash-n to newline conversion without decoding, for text that is
		// already plain.
		if(str.contains("\\n")){
			str = str.replace("\\n", "\n");
		}
		return str;
	}
	
	public static boolean isPendingStatus(OrderStruct order) {
		// An order counts as pending when its status is in none of the executed, cancelled or
		// rejected groups, so an unknown status is treated as pending.
		return !(APIConstants.ORDER_STATUS_FILTER_EXECUTED_GRP.contains(order.getStatus())
				|| APIConstants.ORDER_STATUS_FILTER_CANCELLED_GRP.contains(order.getStatus())
				|| APIConstants.ORDER_STATUS_FILTER_REJECTED_GRP.contains(order.getStatus()));		
	}
	
	public static boolean isPendingStatus(String orderStatus){
		return !(APIConstants.ORDER_STATUS_FILTER_EXECUTED_GRP.contains(orderStatus)
				|| APIConstants.ORDER_STATUS_FILTER_CANCELLED_GRP.contains(orderStatus)
				|| APIConstants.ORDER_STATUS_FILTER_REJECTED_GRP.contains(orderStatus));		
	}
	
	public static String getFormattedPrice(double price) {
		// Three decimals without grouping: 1234.5 gives "1234.500".
		return PRICE_FORMAT.format(price);
	}
	
	public static String getFormattedQty(int qty) {
		// Grouped whole numbers: 12000 gives "12,000".
		return QTY_FORMAT.format(qty);
	}
	
	public static String getFormattedQty(double qty) {
		// The fraction is rounded half-even to a whole number, so 1234.5 gives "1,234" and 1235.5
		// gives "1,236".
		return QTY_FORMAT.format(qty);
	}

	public static String trimStockCode(String strCode) {
		  
		// Removes leading zeros by turning them into spaces and trimming: "00700" becomes "700",
		// "00000" becomes an empty string, and null gives an empty string; trim also drops any
		// whitespace already at either end.
		if(strCode == null)
			return "";
		// Create to StringBuffer just for store the strCode
		StringBuffer buf = new StringBuffer(strCode);
		  
		// Loop the whole String
		for(int i = 0 ; i < buf.length() ; i++) {
			  
			// Check the char current equal '0'
			if(buf.charAt(i) == '0') {
				// Replace the '0' of the original position to ' ' space
				buf.setCharAt(i, ' ');
			} else {
				// Already got the first char which isn't '0'
				break;
			}
		} // End for
		
		// Use trim() to replace the space
		return buf.toString().trim(); 
	}
	
	public static boolean needFromJson(RecentSearchStruct rss){
		// Picks the stock name for the current language (sc, then tc, otherwise English), copies
		// it into the struct's name as a side effect, and reports whether the struct still lacks a
		// currency or that name; a null struct always needs reloading from JSON.
		if(rss == null)
			return true;
		// The currency is trimmed, but an empty or blank currency is not null and so does not by
		// itself force a reload.
		String ccy = rss.getCurrency() == null ? null : rss.getCurrency().trim();
		String stockName = null;
		if(MQS.checkLan("sc")){
			stockName = rss.getName_sc();
		}
		else if(MQS.checkLan("tc")){
			stockName = rss.getName_tc();
		}
		else{
			stockName = rss.getName_eng();
		}
		// The display name is overwritten only when a localized name exists, so a previous name
		// survives a missing one.
		if(stockName != null)
			rss.setName(stockName);

		
		return ccy == null || stockName == null;
	}
	
	public static ArrayList<HashMap<String,String>> getJSONContect(String jsonString,String contentKey){
		ArrayList<HashMap<String,String>> listItem = new ArrayList<HashMap<String,String>>();
		try {
			// Expects a JSON object whose contentKey holds an array of flat objects; each becomes
			// one map with URL-decoded string values, in array order.
			JSONObject joMain = new JSONObject(jsonString);
			JSONArray content = joMain.getJSONArray(contentKey);
			String key;
			for(int i=0;i<content.length();i++){
				HashMap<String, String> hm = new HashMap<String, String>();
				JSONObject jo = content.getJSONObject(i);
				Iterator<?> it = jo.keys();				
				while(it.hasNext()){
					key = (String)it.next();
					String value = jo.getString(key);
					try {
						// If decoding fails the raw value is kept, so the key is not lost.
						hm.put(key, URLDecoder.decode(value,"UTF-8"));
					} catch (UnsupportedEncodingException uee) {
						hm.put(key, value);
						if(Log.isLoggable(TAG, Log.ERROR))
							Log.e(TAG, "JSONException:" + uee.getMessage());
					}
				}
				listItem.add(hm);
			}
		} catch (JSONException jsone) {
			if(Log.isLoggable(TAG, Log.ERROR))
				LogUtil.e(TAG, "JSONException:" + jsone.getMessage());
		}
		
		return listItem;
	}
	
	/**
	 * @param str : in the format 'YYYYMMDDHHMMSS'
	 * @return represent a long time format, e.g. "25-02-2013 09:19"
	 */
	public static String getUIDatetimeFromStoreDatetime(String str){
		//yyyymmddhhmmss
		return new StringBuilder(str.substring(6, 8)).append("-")
		           		.append(str.substring(4, 6)).append("-")
		           		.append(str.substring(0, 4)).append(" ")
		           		.append(str.substring(8, 10)).append(":")
		           		.append(str.substring(10, 12)).toString();
	}
	
	/**
	 * Reorders the date part of a yyyyMMddHHmmss stamp into dd-MM-yyyy; the text needs at least
	 * eight characters or substring throws.
	 */
	public static String getUIDateFromStoreDatetime(String str){
		//yyyymmddhhmmss
		return new StringBuilder(str.substring(6, 8)).append("-")
		           		.append(str.substring(4, 6)).append("-")
		           		.append(str.substring(0, 4)).toString();
	}
	
	public static String getFormattedAmountMoneyNoDec (double money) {		
		return AMOUNT_MONEY_NO_DEX_FORMAT.format(money);
	}
	public static String getFormattedAmountMoneyNoDec (String money) {
		// Starts at 0 so that input getParsedMoney fails on by throwing, such as null, still
		// prints "0"; unparseable text does not throw, since getParsedMoney returns NaN for it.
		double m = 0;
		try {
			m = getParsedMoney(money);
		} catch (Exception e) {}
		
		return AMOUNT_MONEY_NO_DEX_FORMAT.format(m);
	}
	
	public static String Str2Num(String str){
		// Strips grouping commas, so "1,234.50" becomes "1234.50"; null throws.
		return str.replaceAll(",", "");
	}
	
	public static String getFormattedMoney(double money) {
		return MONEY_FORMAT.format(money);
	}
	
	public static String getFormattedMoney(String money) {
		// Normalizes money text to three decimals with grouping: "1234.5" gives "1,234.500".
		return MONEY_FORMAT.format(getParsedMoney(money));
	}
	
	public static double getParsedMoney(String money) {
		// NaN marks unparseable text; test it with Double.isNaN, since NaN never equals itself.
		double d = Double.NaN;
		
		try {
			d = MONEY_FORMAT.parse(money).doubleValue();
		} catch (ParseException e) { }
		
		return d;
	}

	
	public static String iPODateFormatter(String dateStr){
		
		Date date;
		String returnData = "";
		try {
			// Converts a yyyyMMddHHmmss stamp to yyyy/MM/dd; parse failures are printed and give
			// an empty string.
			date = IPODateDateFormat.parse(dateStr);
			returnData = IPODateDateFormatShort.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnData;
	}
	public static void deleteFile(String path){
		// A directory is removed only if it is empty, as File.delete requires.
		File file=new File(path);
		if(file.exists()){
		file.delete();
		}
	}
	
	public static String iPODateFormatterLong(String dateStr,Context context){
		
		Date date;
		String returnData = "";
		try {
			date = IPODateDateFormat.parse(dateStr);
			// The weekday abbreviation comes from %ta in the app's configured locale, while the
			// date and time parts use fixed patterns, giving yyyy/MM/dd(weekday) HH:mm on a
			// 24-hour clock.
			Locale locale = context.getResources().getConfiguration().locale;
			returnData = new StringBuilder(IPODateDateFormatShort.format(date)).append("(").append(String.format(locale,"%ta", date)).append(") ").append(timeFormatLong.format(date)).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnData;
	}
	
	public static boolean checkFileExists(String filePath){
		
		File targetFile = new File(filePath);
		return targetFile.exists();
	}

	//////////////////////////////////////
	//Storage Folder
	//////////////////////////////////////
	private static boolean ExistSDCard() {
		  // External storage counts as usable only in the mounted state; read-only or removed
		  // media count as absent.
		  if (android.os.Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
		   return true;
		  } else
		   return false;
		 }
	
	public static String getBasePath(int mode,Context context){
		// Returns the external storage root when it is mounted, else this app's private files
		// directory.
		boolean sdCardExist=ExistSDCard();
		String parentFolder;
		if (!sdCardExist)
			parentFolder = context.getFilesDir().toString();
		else
			parentFolder = Environment.getExternalStorageDirectory().toString();
		return parentFolder;
	}
	
	public static void checkAndCreateDirectory(String dir,Context activity) {
		
		File newDir = new File(dir);
		// mkdirs also creates missing parent folders; an existing directory is left alone.
		if (!newDir.exists())
		{
			newDir.mkdirs();
		}
		
	}
	
	//////////////////////
	//UI
	//////////////////////
	public static void showToast(Context context,int resId) {
		Toast t=new Toast(context);
		// makeText builds the toast that is actually shown, with the long display duration.
		t = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		t.show();
	}
	
	public static int getParsedQty(String qty) throws ParseException {
		// Parses grouped quantity text, e.g. "1,200" gives 1200; intValue drops any fraction, and
		// text without a leading number throws ParseException.
		return QTY_FORMAT.parse(qty).intValue();
	}
	
	// use special quantity format
	public static String getFormattedIpoPercent(String qty) {
		String formart = "---";
		try {
			// The fraction is kept, so "12.5" is shown as "12.50". Unparseable input yields "---".
			double qty1 = IPOQTY_FORMAT.parse(qty).doubleValue();
			formart = PERCENT_FORMAT.format(qty1);
		} catch (ParseException e) {
			
		}
		return formart;
	}
	
	/**
	 * Two decimals with grouping and no percent sign, unlike getFormattedPercent.
	 */
	public static String getFormattedIpoPercent(double qty) {
		return PERCENT_FORMAT.format(qty);
	}
	
	public static double getFormattedPrice(String price) throws ParseException {
		// Parses price text into a double, e.g. "12.345" gives 12.345; text without a leading
		// number throws ParseException.
		return PRICE_FORMAT.parse(price).doubleValue();
	}
	
	public static String getFormattedIpoRate(String qty) {
		String formart = "---";
		try {
			double qty1 = IPOQTY_FORMAT.parse(qty).doubleValue();
			// Reformats rate text to two decimals without grouping, e.g. "3.14159" gives "3.14";
			// unparseable text leaves "---".
			formart = URLPARAM_MONEY_FORMAT.format(qty1);
		} catch (ParseException e) {
			
		}
		return formart;
	}
	
	public static String getFormattedMoney2Dex(String money) {
		// Two-decimal grouped money from text; unparseable input passes NaN through to the
		// formatter.
		return AMOUNT_MONEY_FORMAT.format(getParsedMoney(money));
	}
	
	public static String getFormattedIpoQty(String qty) {
		String formart = "---";
		try {
			// intValue drops the fraction, so "1234.9" shows as "1,234"; unparseable text gives
			// "---".
			int qty1 = IPOQTY_FORMAT.parse(qty).intValue();
			formart = QTY_FORMAT.format(qty1);
		} catch (ParseException e) {
			
		}
		return formart;
	}
	
	public static void getErrorMesgAlert(String returnCode, String errorMsg,Context ctx,int title){
		Resources res = ctx.getResources();
		String resultMsg;
		try {
			// Catching Exception also covers a null message and malformed percent escapes, which
			// fall back to the raw text.
			resultMsg = Util.turnUnicode(errorMsg);
		} catch (Exception e) {
			resultMsg = errorMsg;
		}
		if (resultMsg == null || resultMsg.equals("")) {
			// With no server message, the text comes from TradeMain.getRespString for the return
			// code.
			resultMsg = TradeMain.getRespString(returnCode, res);
		}
		// Converting newlines again matters for the fallback paths, whose text did not go through
		// turnUnicode.
		resultMsg = turnNewline(resultMsg);
		resultMsg = new StringBuilder(resultMsg).append("\n").toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		// The dialog cannot be dismissed by back or an outside touch; the confirm button's empty
		// listener leaves closing to the dialog's default button handling.
		builder.setMessage(resultMsg).setCancelable(
				false).setPositiveButton(
				R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
					}
				});
		AlertDialog alert = builder
				.create();
		alert.show();
	}

	public static String getURLMoneyFormat(double money) {
		// Two decimals without grouping, for URL parameters: 1234.5 gives "1234.50".
		return URLPARAM_MONEY_FORMAT.format(money);
	}
	
	public static String getFormattedPercent(double percent) {
		// The value is not scaled: 1234.5 gives "1,234.50%" and 0.5 gives "0.50%".
		return new StringBuilder(PERCENT_FORMAT.format(percent)).append("%").toString();
	}
	
	public static boolean isBlank(String string){
		// Unlike isEmpty, whitespace-only text counts as blank.
		return string == null || string.trim().length() == 0;
	}
	
	/**
	 * @param dayCount
	 * @return A formatter day count
	 */
	public static String getFormattedDayCount(double dayCount) {
		// Grouped whole days with the fraction rounded half-even: 1234.0 gives "1,234".
		return DAY_COUNT_FORMAT.format(dayCount);
	}
	
	public static double getChinaPriceUp(int spreadCode, double price) {
	    // Same algorithm as getPriceUp on the China tables, whose entries are also
	    // Spread.SpreadTable: clamp to the table, snap off-tick prices down, then add one spread.
	    BigDecimal spreadValueBD = new BigDecimal("0.0");
	    BigDecimal remainderBD = new BigDecimal("0.0");
	    BigDecimal priceBD = new BigDecimal(Double.toString(price));
	    
	    if (spreadCode <= chinaSpreadTable.tableList.size() && spreadCode > 0) {
	    } else {
            if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
                LogUtil.e(Util.class.getSimpleName(),"getPriceUp: Unable to found spread, spreadCode=" + spreadCode);
            return price;
	    }
	    
	    // China tables are indexed by spreadCode - 1 as well and must report a matching type.
	    Spread.SpreadTable table = chinaSpreadTable.tableList.get(spreadCode - 1);
	    if (table.type != spreadCode) {
            if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
                LogUtil.e(Util.class.getSimpleName(),"getPriceUp: table.type(" + table.type + ") != spreadCode(" + spreadCode + ")");
            return price;
	    }
	    
	    // price >= table.list.get(table.list.size() - 1).priceTo
	    Spread.SpreadUnit unit = table.list.get(table.list.size() - 1);
	    if (price >= unit.priceTo) {
	        return unit.priceTo;
	    }
	    
	    // price < table.list.get(0).priceFrom
	    unit = table.list.get(0);
	    if (price < unit.priceFrom) {
	        return unit.priceFrom;
	    }
	    
	    for (int i = 0; i < table.list.size(); i++) {
	        unit = table.list.get(i);
	        if (unit.priceFrom <= price && price < unit.priceTo) {
	            spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));		
	            remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
	            if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))) {
	                remainderBD = new BigDecimal("0.0");
	            }
	            break;
	        }
	    }
	    

	    
	    if (!REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(".000")) {
	        priceBD = priceBD.subtract(remainderBD);
	    }
	
	    price=priceBD.add(spreadValueBD).doubleValue();
	    return price;
	}
	
	public static double getChinaPriceDown(int spreadCode, double price) {
        // Same algorithm as getPriceDown on the China tables: boundary prices match as priceFrom <
        // price <= priceTo, off-tick prices snap down and on-tick prices drop one spread.
        BigDecimal spreadValueBD = new BigDecimal("0.0");
        BigDecimal remainderBD = new BigDecimal("0.0");
        BigDecimal priceBD = new BigDecimal(Double.toString(price));

        if (spreadCode <= chinaSpreadTable.tableList.size() && spreadCode > 0) {
        } else {
            if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
                LogUtil.e(Util.class.getSimpleName(),"getPriceDown: Unable to found spread, spreadCode==" + spreadCode);
            return price;
        }
        
        Spread.SpreadTable table = chinaSpreadTable.tableList.get(spreadCode - 1);
        if (table.type != spreadCode) {
            if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
                LogUtil.e(Util.class.getSimpleName(),"getPriceDown: table.type(" + table.type + ") != spreadCode(" + spreadCode + ")");
            return price;
        }
        
        // price > table.list.get(table.list.size() - 1).priceTo
        Spread.SpreadUnit unit = table.list.get(table.list.size() - 1);
        if (price > unit.priceTo) {
            return unit.priceTo;
        }
        
        // price <= table.list.get(0).priceFrom
        unit = table.list.get(0);
        if (price <= unit.priceFrom) {
            return unit.priceFrom;
        }
        
        for (int i = 0; i < table.list.size(); i++) {
            unit = table.list.get(i);
            if (unit.priceFrom < price && price <= unit.priceTo) {
                spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));		 			
                remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
                if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue))) {
                    remainderBD = new BigDecimal("0.0");
                }
                break;
            }
        }
        
        
        
        if (!REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(".000")) {
            price= priceBD.subtract(remainderBD).doubleValue();
        }
        else{
            price= priceBD.subtract(spreadValueBD).doubleValue();
        }
        
        return price;
	}
	
	public static String getCcy(String ccy){
		// Maps a currency code through APIConstants.CCY_MAP, returning the code unchanged when it
		// has no entry.
		if(APIConstants.CCY_MAP.containsKey(ccy)) {
			return APIConstants.CCY_MAP.get(ccy);
		} else {
			return ccy;
		}

	}
		
	public static boolean canCancle(String orderStatus, String orderType, String exchangeCode){
		// Cancellation needs all three: a pending status, an exchange in the cancel list and an
		// order type not barred from cancelling.
		return isPendingStatus(orderStatus)
				&& APIConstants.CAN_CANCLE_EXCHANGE_CODE.contains(exchangeCode)
				&& !APIConstants.DISABLE_CANCLE_ORDER_TYPE.contains(orderType);
	}

	public static boolean canModify(String orderStatus, String orderType, String exchangeCode){
		// Same three-way test as canCancle, using the modify lists.
		return isPendingStatus(orderStatus)
				&& APIConstants.CAN_MODIFY_EXCHANGE_CODE.contains(exchangeCode)
				&& !APIConstants.DISABLE_MODIFY_ORDER_TYPE.contains(orderType);
	}
	
	/**
    * @param spreadCode spread code in StockInfoStruct
    * @param price  price to validate
    * @return true if it is a vaild price with regard to the spread table
    */
    public static boolean isChinaValidPrice (int spreadCode, double price) {
	    // Same checks as isValidPrice against the China tables: global range first, unknown or
	    // mismatched codes accepted, then table bounds and the tick remainder.
	    if (price < PRICE_MIN || price >= PRICE_MAX)
	        return false;
	    
	    if (spreadCode <= chinaSpreadTable.tableList.size() && spreadCode > 0) {
	    } else {
            if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
                LogUtil.e(Util.class.getSimpleName(),"isValidPrice: Unable to found spread, spreadCode===" + spreadCode);
            return true;
	    }
	    
	    Spread.SpreadTable table = chinaSpreadTable.tableList.get(spreadCode - 1);
	    if (table.type != spreadCode) {
            if(Log.isLoggable(Util.class.getSimpleName(),Log.ERROR))
                LogUtil.e(Util.class.getSimpleName(),"isValidPrice: table.type(" + table.type + ") != spreadCode(" + spreadCode + ")");
	        return true;
	    }
	    
	    // price > table.list.get(table.list.size() - 1).priceTo
	    Spread.SpreadUnit unit = table.list.get(table.list.size() - 1);
	    if (price > unit.priceTo) {
	        return false;
	    }
	    
	    // price < table.list.get(0).priceFrom
	    unit = table.list.get(0);
	    if (price < unit.priceFrom) {
	        return false;
	    }
	    
	    BigDecimal priceBD = new BigDecimal(Double.toString(price));
	    BigDecimal spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
	    BigDecimal remainderBD = new BigDecimal(0);
	    
	    for (int i = 0; i < table.list.size(); i++) {
	        unit = table.list.get(i);
	        if (unit.priceFrom <= price && price < unit.priceTo) {
	            spreadValueBD = new BigDecimal(Double.toString(unit.spreadValue));
	            remainderBD = priceBD.subtract(new BigDecimal(Double.toString(unit.priceFrom))).remainder(spreadValueBD);
	            if (REMAINDER_FORMAT.format(remainderBD.doubleValue()).equals(REMAINDER_FORMAT.format(unit.spreadValue)))
	                remainderBD = new BigDecimal("0.0");
	            break;
	        }
	    }
	    if (remainderBD.doubleValue() != 0) {
	        return false;
	    }
	    return true;
	}
   
    
    public static boolean isSupportedExchange(String exchangeCode) {
    	// Any non-null exchange code counts as supported.
    	return exchangeCode != null;
    }
    public static boolean isAllowShowQuoteWithExchange(String exchangeCode){
        // SH-A quotes depend on the A-share setting in MQS not being ASHARE_NONE, HKEX is always
        // allowed, and any other code, including null, is refused.
        if("SH-A".equals(exchangeCode)){
            if(MQS.getAShareType()!=MQS.AShare_Type.ASHARE_NONE)
                return true;
            else return false;
        }
        else if("HKEX".equals(exchangeCode)){
            return true;
        }
        else{
            return false;
        }
    }

}

/*
 * Builds chart data requests, future display codes and quote subscriptions for a charting screen.
 * initIfNeeded stores the first context it gets and builds the future code list from a
 * string-array resource and MQS.futuresTradingMontht, filling showCodeMap, which getShortCode,
 * getFutMonth and getFutureName then read. sendGetData4MiniChart turns an interval field into an
 * HTTP request by chart type, and for non-streaming users it adds a daily bar fetched from a
 * second URL. subscribeSSData and unsubscribeSSData send TCP quote commands through shared scratch
 * lists under one lock. getCodeInfo returns an empty map and getFutureCodeList returns null until
 * initIfNeeded has run.
 */
package com.talrotia.android.chart;

import static com.talrotia.network.http.HTTPConnectController.CHARTURL;
import static com.talrotia.network.http.HTTPConnectController.CHARTURL4Future;
import static com.talrotia.network.http.HTTPConnectController.CHARTURL4Index;
import static com.talrotia.network.http.HTTPConnectController.CODE;
import static com.talrotia.network.http.HTTPConnectController.MINTYPE;
import static com.talrotia.network.http.HTTPConnectController.NOT_ONLY_TODAY;
import static com.talrotia.network.http.HTTPConnectController.ONLY_TODAY;
import static com.talrotia.network.http.HTTPConnectController.TOKEN;
import static com.talrotia.network.http.HTTPConnectController.UID;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.network.http.HTTPConnectController.ReqTypeOfChart;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.structformatter.chartformatter.grouping.GroupingController;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.StockFormatter;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartCommand {

	/**
	 * Set once by initIfNeeded, and getCodeInfo needs it to read the quote URL resource.
	 */
	static Context ctx;
	static HTTPConnectController httpController = new HTTPConnectController();
	
	/**
	 * Maps a full future code (prefix.month) to its short display code. buildFutCodes fills it,
	 * getShortCode reads it, and it is never cleared, so repeated builds add or overwrite entries.
	 */
	private static HashMap<String, String> showCodeMap = new HashMap<String, String>();
	
	/**
	 * Uses double-checked locking, so only the first context passed in is kept and later calls do
	 * nothing.
	 */
	public static void initIfNeeded(Context context){
		if(ctx == null){
			synchronized (ChartCommand.class) {
				if(ctx == null){
					ctx = context;
					initFutureData(getFutureOptionNames(ctx));
				}
			}
		}
	}
	
	/**
	 * Stays null until initFutureData runs.
	 */
	private static ArrayList<String> futCodeList;
	private static final String TAG = "ChartCommand";
	protected static void initFutureData(String[] names){
		futCodeList = buildFutCodes(names);
	}
	
	/**
	 * Builds the future codes for the given option names and records their short display codes.
	 * @param names future option names
	 * @return future code list (prefix.month)
	 */
	public static ArrayList<String> buildFutCodes(String[] names){
		ArrayList<String> futCode = new ArrayList<String>();
		ArrayList<String> code = new ArrayList<String>();
		String codePre;
		String addCodePre;
		String shortCodeTail = "";
		for(int i=0;i<names.length;i++){
			// Takes characters 1 to 3 of each name as the prefix, so every name needs at least
			// four characters.
			codePre = names[i].substring(1, 4);
			addCodePre = codePre;
			// From the eleventh name on (i > 9), the tail becomes "*" and stays that way for all
			// later names. The lookup prefix also swaps its third character for "1", so "ABC"
			// becomes "AB1".
			if(i > 9){
				shortCodeTail = "*";
				addCodePre = names[i].substring(1, 3)+"1";
			}
			
			if(MQS.futuresTradingMontht != null && MQS.futuresTradingMontht.size() > 0){
				ArrayList<String> temMonth;
				// Prefers the month list stored under the altered prefix and falls back to the
				// plain prefix.
				if(MQS.futuresTradingMontht.containsKey(addCodePre) && MQS.futuresTradingMontht.get(addCodePre) != null)
					temMonth = MQS.futuresTradingMontht.get(addCodePre);
				else
					temMonth = MQS.futuresTradingMontht.get(codePre);
				
				// The code list holds the prefixes already used, so a later name that maps to the
				// same prefix adds nothing.
				if(temMonth != null && temMonth.size() > 0 && !code.contains(addCodePre)){
					code.add(addCodePre);
					// Uses at most the first two months, which get display digits 1 and 2.
					if(temMonth.size() > 1){
						String code1 = addCodePre+"."+temMonth.get(0);
						String code2 = addCodePre+"."+temMonth.get(1);
						futCode.add(code1);
						futCode.add(code2);
						// From index 16 on, only the display code uses "MCH", because code1 and
						// code2 were already built with the real prefix. For example, prefix "AB1"
						// with months [m1, m2] at i = 12 gives "AB1.m1" shown as "FAB11*" and
						// "AB1.m2" shown as "FAB12*".
						if(i >= 16)
							addCodePre = "MCH";
						showCodeMap.put(code1, "F"+(addCodePre)+"1"+shortCodeTail);
						showCodeMap.put(code2, "F"+(addCodePre)+"2"+shortCodeTail);
					}else{
						String code1 = addCodePre+"."+temMonth.get(0);
						futCode.add(code1);
						if(i >= 16)
							addCodePre = "MCH";
						showCodeMap.put(code1, "F"+(addCodePre)+"1"+shortCodeTail);
					}
				}
			}
		}
		return futCode;
	}
	/**
	 * The interval type is the field without its first character. An empty or null field, or a
	 * type not listed below, returns null with no network call.
	 */
	public static List<String> sendGetData4MiniChart(String code, String field, ReqTypeOfChart reqTypeOfChart, boolean isOnlyToday) {
		
		String urlString = CHARTURL, postString = "";
		String type = null;
		if(field != null && field.length() > 0)
			type = field.substring(1);
		String tempCode = code;
		switch (reqTypeOfChart) {
		case Stock:
			urlString = CHARTURL;
			postString = MINTYPE;
			break;
		case Future:
			urlString = CHARTURL4Future;
			postString = MINTYPE;
			break;
		case Index:
			// Index requests send only the part after the first dot. A code with no dot is sent
			// whole, since indexOf returns -1 and substring(0) keeps everything.
			tempCode = code.substring(code.indexOf(".") + 1);
			urlString = CHARTURL4Index;
			postString = MINTYPE;
			break;
		}
		List<String> chartData;
		if ("100".equalsIgnoreCase(type) || "1".equalsIgnoreCase(type) || "5S2".equalsIgnoreCase(type)
				|| "15".equalsIgnoreCase(type)  
				|| "30".equalsIgnoreCase(type) || "60".equalsIgnoreCase(type) 
				|| "101".equalsIgnoreCase(type) || "102".equalsIgnoreCase(type) 
				|| "103".equalsIgnoreCase(type) || "104".equalsIgnoreCase(type) 
				|| "105".equalsIgnoreCase(type) || "5".equalsIgnoreCase(type) 
				|| "3".equalsIgnoreCase(type) || "10".equalsIgnoreCase(type)  
				|| "1A".equalsIgnoreCase(type) || "3A".equalsIgnoreCase(type) 
				|| "5A".equalsIgnoreCase(type) || "10A".equalsIgnoreCase(type)  
				|| "15A".equalsIgnoreCase(type) 
				|| "30A".equalsIgnoreCase(type) || "60A".equalsIgnoreCase(type) 
		) {
			// "5S2" is sent as interval "5", and a trailing "A" is stripped, so "15A" becomes
			// "15".
			if("5S2".equalsIgnoreCase(type))
				type = "5";
			if(type.endsWith("A"))
				type = type.substring(0, type.length() - 1);
			// isOnlyToday chooses between the ONLY_TODAY and NOT_ONLY_TODAY parameters.
			if(isOnlyToday)
				postString = postString + type + "&limit=200"+ CODE + tempCode + ONLY_TODAY;
			else
				postString = postString + type + "&limit=200"+ CODE + tempCode + NOT_ONLY_TODAY;
			
			// Drops the first character of the joined string before it is posted.
			postString = postString.substring(1);
			chartData = sendGetData4MiniChart(code, field, reqTypeOfChart, urlString, postString, true);
		} else if("5S1".equalsIgnoreCase(type) || "1001".equalsIgnoreCase(type)){
			if("5S1".equalsIgnoreCase(type))
				type = "5";
			postString = (postString + type + "&limit=200"+ CODE + tempCode + ONLY_TODAY).substring(1);
			chartData = sendGetData4MiniChart(code, field, reqTypeOfChart, urlString, postString, true);
		} else 
			chartData = null;
		
		return chartData;
	}
	
	
	/**
	 * Streaming users send their uid and login token. Everyone else sends a guest uid, the free
	 * token and isDelay=y. The returned list may be null.
	 */
	protected static List<String> sendGetData4MiniChart(String code, String field, ReqTypeOfChart reqTypeOfChart, String urlString, String postString, boolean isPost) {
		List<String> arrayList = HTTPConnectController.sendGetData(urlString, MQS.isStreamingUser() ? postString + UID
				+ ConnectionTool.uid + TOKEN + ConnectionTool.login_token
				: postString + UID + "guestUser" + TOKEN + ConnectionTool.token_ForFree + "&isDelay=y", null,
				isPost);
		
		//for non-streaming users, append today's daily bar to day/week/month charts
		if (!MQS.isStreamingUser() && ChartDataFormatter.isDayWeekMonth(field)) {
			String dailyChartDataUrl = LoadConfig.readValue("login.properties", "daily_chart_url") + code;
			List<String> dailyChartData = ConnectionTool.GetFromHttpServer4IqPortf(dailyChartDataUrl);
			boolean isNeedDailyData = true;
			// The reply is read as lines: line 1 is a timestamp in "dd/MM/yyyy HH:mm" at GMT+8,
			// line 2 is comma-separated field ids, and line 3 holds the matching values. A
			// reply with fewer than 4 lines is skipped.
			if(dailyChartData != null && dailyChartData.size() > 3){
				String time = dailyChartData.get(1);
				String[] temField = dailyChartData.get(2).split("\\,");
				String[] tempValues = dailyChartData.get(3).split("\\,");
				// Pads the values to seven entries with empty strings, so a short value line still
				// gives a slot for each of the first seven fields.
				String[] temValues = new String[7];
				for (int i = 0; i < temValues.length; i++) {
					if (i < tempValues.length) {
						temValues[i] = tempValues[i];
					} else {
						temValues[i] = "";
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				try {
					String dailyData = "";
					long timeStart = sdf.parse(time).getTime();
					// Slot 0 holds the parsed time in epoch milliseconds. Slots 1 to 4 take the
					// values of field ids 54, 41, 42 and 34, and slot 5 takes id 37 for index
					// charts or 38 otherwise.
					String[] dataValues = new String[6];
					dataValues[0] = String.valueOf(timeStart);
					
					for (int i = 0; i < temField.length; i++) {
						String temStr = temField[i];
						// An empty value for any of the four required ids cancels the daily bar
						// and stops the scan.
						if(temStr.equals("54")){
							if(temValues[i].equals("")){
								isNeedDailyData = false;
								break;
							}
							dataValues[1] = temValues[i];
						}
						if(temStr.equals("41")){
							if(temValues[i].equals("")){
								isNeedDailyData = false;
								break;
							}
							dataValues[2] = temValues[i];
						}
						if(temStr.equals("42")){
							if(temValues[i].equals("")){
								isNeedDailyData = false;
								break;
							}
							dataValues[3] = temValues[i];
						}
						if(temStr.equals("34")){
							if(temValues[i].equals("")){
								isNeedDailyData = false;
								break;
							}
							dataValues[4] = temValues[i];
						}
						if(reqTypeOfChart.equals(ReqTypeOfChart.Index)){
							if(temStr.equals("37")){
								dataValues[5] = temValues[i];
							}
						}else{
							if(temStr.equals("38")){
								dataValues[5] = temValues[i];
							}
						}
					}
					// Joins the six slots with commas, such as "t,a,b,c,d,e", and adds the result
					// after the server rows.
					if(isNeedDailyData) {
						for (int i = 0; i < dataValues.length; i++) {
							if (dataValues.length - 1 == i) {
								dailyData += dataValues[i];
							} else
								dailyData += dataValues[i] + ",";
						}
						// Creates a list when the main request returned null, so the daily bar is
						// still returned.
						if(arrayList == null)
							arrayList = new ArrayList<String>();
						arrayList.add(dailyData);
					}
				} catch (ParseException e) {
					// A bad timestamp drops only the daily bar, and the main chart rows are still
					// returned.
					e.printStackTrace();
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * Scratch lists reused by subscribe and unsubscribe. Both work on them only while holding the
	 * lock on tmpCodes, so concurrent calls can't mix their entries.
	 */
	private static ArrayList<String> tmpCodes = new ArrayList<String>(1);
	private static ArrayList<String> tmpFieldIds = new ArrayList<String>(1);
	/** Send add quote command to server via TCP */
	public static void subscribeSSData(String code,String interval, String requestType) {
		// With no TCP connection, a network error is reported and the method returns before the
		// code is even checked.
		if( ! ConnectionTool.checkTcpConnection()) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR, "ChartCommandsubscribeSSData()");
			return;
		}
		
		if( code == null || code.length()==0) {
			return;
		}
		
		synchronized (tmpCodes) {
			tmpCodes.clear();
			tmpFieldIds.clear();
	
			tmpCodes.add(code);
			tmpFieldIds.add(interval );
			// Turns the interval into the server's real field ids for this code, and those ids are
			// what get sent.
			Vector<String> real = MQS.reformToRealFieldID(tmpFieldIds, false, tmpCodes);
			TCPCommunicate.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", tmpCodes, real,requestType );
		}
	}

	/** Send remove quote command to server via TCP */
	public static void unsubscribeSSData(String code, String interval) {
		// Unlike subscribe, this does not check the connection, so the local mapping is cleaned
		// even when no sender exists.
		if( code == null ||code.length()==0) {
			return;
		}
		
		synchronized (tmpCodes) {
			tmpCodes.clear();
			tmpFieldIds.clear();
			
			tmpCodes.add(code);
			tmpFieldIds.add(interval);
			Vector<String> realFields = MQS.reformToRealFieldID(tmpFieldIds, false, tmpCodes);
			
			if (TCPCommunicate.tcpConnectController.getTCPSender() != null) {
				TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(tmpCodes, realFields);
			}
			
			// For each real field id, removes every occurrence of the interval from
			// codeFieldMapping[code][field]. It then drops the field entry once its list is empty,
			// and the code entry once it has no fields left.
			for( int i = 0; i < realFields.size(); i++) {
				if( RefreshContentFragment.codeFieldMapping.get(code) != null){
					List<String> dummyIdList = RefreshContentFragment.codeFieldMapping.get(code).get(realFields.get(i));
					if( dummyIdList != null) {
						int index = -1;
						while( (index = dummyIdList.indexOf(interval)) >= 0) {
							dummyIdList.remove(index);
						}
						
						//remove dummy map
						if( dummyIdList.isEmpty()) 
							RefreshContentFragment.codeFieldMapping.get(code).remove(realFields.get(i));
						
						//remove code map
						if( RefreshContentFragment.codeFieldMapping.get(code).isEmpty()) RefreshContentFragment.codeFieldMapping.remove(code);
					}
				}
			}
		}
	}
	
	
	public static ReqTypeOfChart getTypeForChart(String code) {
		int secType = GroupingController.getSecurityType(code);
		// STOCK and STOCK_SH are stocks and FUTURE is a future. Every other type is treated as an
		// index.
		ReqTypeOfChart reqTypeOfChart = (secType == GroupingController.STOCK
				|| secType == GroupingController.STOCK_SH) ? ReqTypeOfChart.Stock
				: (secType == GroupingController.FUTURE ? ReqTypeOfChart.Future : ReqTypeOfChart.Index);
		return reqTypeOfChart;
		
	}
	
	/** return short display code */
	public static String getShortCode(String code) {
		// The four listed index codes lose their first five characters, so "HSIS.HSI" becomes
		// "HSI". Other codes use showCodeMap if present, or else are returned unchanged.
		return ("HSIS.HSI".equals(code)||"HSIS.CEI".equals(code)||"HSIS.CCI".equals(code)||"HSIS.VHS".equals(code))?code.substring(5) :(showCodeMap.containsKey(code)?showCodeMap.get(code):code);
		
	}
	
	
	/**
	 * Returns the first response line that contains "{", or "" when there is none or the request
	 * fails.
	 */
	public static String getFirstJsonLine(String urlString) {
		HTTPConnectController httpConnectController = new HTTPConnectController();
		List<String> list = httpConnectController.sendGetData_Get(urlString, null, false); 
		if(list != null && list.size() > 0)
			for (String str : list) {
				if(str.indexOf("{") >= 0)
					return str;
			}
		return "";
	}
	/**
	 * Parses the text as a JSON array and copies every key of its first object as a string. An
	 * empty array, or text that fails to parse such as "", gives an empty map.
	 */
	public static HashMap<String, String> formatQuoteForFree(String result) {
		HashMap<String, String> hs = new HashMap<String, String>();
		try {
			JSONArray ja = new JSONArray(result);
			JSONObject jo;
			if (ja.length() > 0) {
				jo = ja.getJSONObject(0);
				Iterator<String> it = jo.keys();
				while (it.hasNext()) {
					String key = it.next();
					hs.put(key, jo.getString(key));
				}
				return hs;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
	
	/**
	 * Returns an empty map before initIfNeeded has set ctx.
	 */
	public static HashMap<String, String> getCodeInfo(String code) {
		return ctx != null ? 
				formatQuoteForFree(getFirstJsonLine(ctx.getResources().getString(
						R.string.free_quote) + "?code=" + code))
						: new HashMap<String, String>();
	}
	
	
	public static String[] getFutureOptionNames(Context context){
		return context.getResources().getStringArray(R.array.futures_options2);
	}

	public static ArrayList<String> getFutureCodeList(){
		return futCodeList;
	}

	/**
	 * @param futShowCode
	 * @return 0: spot month, 1, next month
	 */
	public static int getFutMonth(String futShowCode){
		// Reads the fifth character of the display code: "FAB12*" has '2' there and gives 1, while
		// shorter codes give 0.
		if(futShowCode != null && futShowCode.length() > 4){
			if(futShowCode.charAt(4) == '2'){
				return 1;
			}
		}
		return 0; //spot
	}
	
	public static String getFutureName(String code){		
		int mFutureNames[] = {R.string.future_hsi,R.string.future_mhi,R.string.future_hhi,R.string.future_mch,R.string.future_vhs};
		String futureName = null;
		
		// The prefix before the first dot picks the name resource, and the altered "1" prefixes
		// share names with their plain forms.
		int index = code.indexOf(".");
		
		if(index < 0){ //code without a month part: return empty string 
			futureName = "";
		}else{
			int fNameNo = 0;
			String fType = code.substring(0, index);
			if("HSI".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[0];
			}else if("MHI".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[1];
			}else if("HHI".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[2];
			}else if("MCH".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[3];
			}else if("VHS".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[4];
			}else if("HS1".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[0];
			}else if("HH1".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[2];
			}else if("MH1".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[1];
			}else if("MC1".equalsIgnoreCase(fType)){
				fNameNo = mFutureNames[3];
			}
			
			futureName = MQS.overall_resources.getString(fNameNo);
			String month = MQS.overall_resources.getString(R.string.future_spot_month);
			// The month is chosen through the short code. A code missing from showCodeMap falls
			// back to itself, and then its own fifth character decides.
			int shortCodeMon = getFutMonth(getShortCode(code));
			if(shortCodeMon == 1){ //next month
				month = MQS.overall_resources.getString(R.string.future_next_month);
			}
			futureName = futureName + "(" + month + ")";
		}
		
		return futureName;
	}

	public static Drawable getProstickImage(String proCode,int interval, ReqTypeOfChart type, int width, int height,int barCount) {
		StringBuffer urlBuf = new StringBuffer(LoadConfig.readValue("login.properties", "ichimoku_chart_url"));
		// Caps the width at 2520 and the height at 3640 before they go into the URL.
		width = width>2520?2520:width;
		height = height>3640?3640:height;
		urlBuf.append("x=").append(width);
		urlBuf.append("&y=").append(height);
		urlBuf.append("&barno=").append(barCount);
		// Stock codes are formatted and sent with exch=HK, and every other chart type is sent with
		// exch=IX.
		if(ReqTypeOfChart.Stock.equals(type)){
			urlBuf.append("&code=").append(StockFormatter.formatCode(proCode));
			urlBuf.append("&exch=HK");
		}else{
			urlBuf.append("&code=").append(proCode);
			urlBuf.append("&exch=IX");
		}
		urlBuf.append("&interval=").append(interval);
		HTTPConnectController httpConnectController = new HTTPConnectController();
		Drawable image = null;
		try {
			InputStream is = httpConnectController.getImage(urlBuf.toString());
			image = Drawable.createFromStream(is, "img");
			
			//when image is not got, retry up to 10 times
			int i = 0;
			while (image == null && is == null && i<10) {
				is = httpConnectController.getImage(urlBuf.toString());
				image = Drawable.createFromStream(is, "img");
				i++;
			}
		} catch (Exception e) {
			// Any exception ends the attempt, and whatever image was built so far, possibly null,
			// is returned.
			e.printStackTrace();
		}
		return image;
	}
}

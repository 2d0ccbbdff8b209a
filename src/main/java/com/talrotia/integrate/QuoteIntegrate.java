/*
 * Fetches quotes for a mixed list of stock codes and turns each reply into RecentSearchStruct rows
 * for the subclass's refresh. sendRequest splits the codes into short all-digit codes and codes
 * prefixed "SH." or "SZ.". The first group goes over HTTP on a worker thread or as a TCP add-quote
 * command, depending on streaming status; the second goes through a BMP HTTP call or TCP,
 * depending on the A-share type. HTTP workers store their parsed reply in the shared fields
 * httpResultMap or totalList and then post what 0 or 1 to mHandler, which converts it. QuoteQueue
 * data passed to _refresh is converted by processSSResult, and init must run before BMP requests.
 */
package com.talrotia.integrate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.android.portfolio.DLPortfolioFormatter;
import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every converted list, whether from mHandler or from _refresh, reaches the subclass through
 * refresh.
 */
public abstract class QuoteIntegrate extends BaseFragment {
	public abstract void refresh(ArrayList<RecentSearchStruct> quoteList);
	public abstract void onDataRefresh();
	/**
	 * Query string for the multi-code HTTP request; it is built on the calling thread and read by
	 * the worker thread started right after.
	 */
	String param = "" ;
	private DLQuoteFormatter dlq = new DLQuoteFormatter();
	private DLPortfolioFormatter dlpf = new DLPortfolioFormatter();
	
	/**
	 * Replaced by the single-quote worker thread before it posts what 0; processHttpSingle then
	 * reads it on the handler's thread.
	 */
	HashMap<String, String> httpResultMap = new HashMap<String, String>();
	/**
	 * Multi-quote reply. processHttpMulti casts index 0 to the timestamp string and index 1 to the
	 * list of per-stock maps.
	 */
	ArrayList<Object> totalList = new ArrayList<Object>();
	String lan;
	protected boolean isSS = false;
	/**
	 * Null until init runs.
	 */
	private String ashareQuoteUrl;
	/**
	 * Response array from the last BMP request; getCSVTimestamp reads element 1.
	 */
	private String[] times;
	
	/**
	 * Each QuoteQueue in the list triggers its own refresh call, so two queues mean two refreshes;
	 * other DataStruct kinds are skipped.
	 */
	public void _refresh(List<DataStruct> dataStructList) 
	   {
	      for (DataStruct dataStruct : dataStructList)
	      {
	          if (dataStruct instanceof QuoteQueue)
	          {
	              QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
	              ArrayList<RecentSearchStruct> recentSearchStructList = processSSResult(quoteQueue);
	              refresh(recentSearchStructList);
	          }
	      }
	   }
	   
	   public void _refreshUI(Message msg){/**reserved**/}
	
    /**
     * Must run before a BMP A-share request, which posts to ashareQuoteUrl.
     */
    protected void init() {
    	isSS = MQS.isStreamingUser();
    	ashareQuoteUrl = MQS.overall_resources.getString(R.string.ashare_quote);
    }
	
	
	public void sendRequest(List<String> codes, List<String> fieldIDs, boolean isSingleQuote) {
		List<List<String>> list = separateCodeList(codes);
		List<String> hkStocks = list.get(0);
		List<String> aShareStocks = list.get(1);
		
		String paramCode = "";
		for (int i = 0; i < codes.size(); i++) {
			paramCode += codes.get(i) + ";";
		}
		if (hkStocks.size() > 0) {
			sendRequestForHKStock(hkStocks, fieldIDs, isSingleQuote);
		}
		if (aShareStocks.size() > 0) {
			sendRequestForAShare(aShareStocks, fieldIDs);
		}
		
		// When no code fits either group, for example ["ABC"] or ["123456"] (digits, but six long
		// and without a prefix), what 2 is posted so that placeholder rows for the raw codes still
		// reach refresh.
		if (hkStocks.size() == 0 && aShareStocks.size() == 0) {
			if (codes != null && codes.size() > 0) {
				Message msg = new Message();
				msg.what = 2;
			    msg.obj  = codes;
				mHandler.sendMessage(msg);
			    return;
			}
		}
		
	}
	
	/**
	 * Users who do not stream get HTTP. Several codes go to the portfolio URL in one call, while a
	 * single quote posts only the first code to the quote URL. Users who stream get a TCP
	 * add-quote command once the connection check passes.
	 */
	private void sendRequestForHKStock(List<String> hkStocks, List<String> fieldIDs,
			boolean isSingleQuote) {
		if(!MQS.isStreamingUser()){
			if(!isSingleQuote){
				// For example ["5","700"] gives "?code=5,700". The trailing comma is cut, and
				// sendRequest only calls this with a nonempty list.
				param = "?code=";
				for(String s:hkStocks){
				   param += s + "," ;
				}
				param = param.substring(0, param.length() -1 );
				new Thread() {
					
					@Override
					public void run() {
						// The result is stored in the field before what 1 is posted, so the
						// handler reads the finished list.
						totalList = dlpf.formatDLPortfolioContent(ConnectionTool.
								GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.portfolio_dl) + param));
						 mHandler.sendEmptyMessage(1);
					}
				}.start();
			    
			}else{
				String code = hkStocks.get(0);
				lan = "";
				// "schi" when checkLan("sc") holds, otherwise "chi", including for other
				// languages.
				if (MQS.checkLan("sc")) {
					lan = "schi";
				}else{
					lan = "chi";
				}
				new Thread() {
					@Override
					public void run() {
						String dlQuoteUrl = ConnectionTool.quoteDL_url;
						LogUtil.d("MQSSS", "MQS.isRTUser() = " + MQS.isRTUser()+ "; ConnectionTool.getUserCount() = " + ConnectionTool.getUserCount());
						// quote_url is used only for RT users whose stored count is not "0".
						// processHttpSingle sets that count from an earlier reply's quotecount.
						if(MQS.isRTUser() && !ConnectionTool.getUserCount().equals("0") ){
							dlQuoteUrl = ConnectionTool.quote_url;
						}
						LogUtil.d("tester dlQuote" , dlQuoteUrl + "?LOGIN_TIMESTAMP=" + ConnectionTool.dl_timestamp + "&code=" + code + "&lang=" + lan + "&feed=true");
						httpResultMap = dlq.formatDLQuote(ConnectionTool.post(dlQuoteUrl,
								"LOGIN_TIMESTAMP=" + ConnectionTool.dl_timestamp + "&code=" + code + "&lang=" + lan + "&feed=true").toString());
						// && binds tighter than ||, so the handler refreshes when the map has
						// data, or whenever the user is not logged on. Otherwise the alert handler
						// receives what 3.
						if(httpResultMap!=null && !httpResultMap.isEmpty() || !MQS.isLoginOn){
							mHandler.sendEmptyMessage(0);
						}else{
							MQS.alertHandler.sendEmptyMessage(3);
						}
					}
				}.start();
				
			}
		}else{
			if(!ConnectionTool.checkTcpConnection()){
				ProcessorController.processNetError(ProcessorController.NETWORT_ERROR, this + "sendRequest()");
			}else{
				MQS.currentMainFragment = this;
				TCPCommunicate.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", hkStocks, fieldIDs, "2");
			}
		}
	}
	
	/**
	 * BMP type: the codes are joined with commas and sent from a worker thread, and the response
	 * is kept in times. No handler message is posted. Streaming type: a TCP add-quote command is
	 * sent. Any other type sends nothing, though currentMainFragment is still set.
	 */
	private void sendRequestForAShare(List<String> aShareStocks, List<String> fieldIDs) {
		MQS.currentMainFragment = this;
		if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP) {
			final List<String> _codes = aShareStocks;
			new Thread() {
				@Override
				public void run() {
					String curCode = changeCodesToString(_codes);
					// Written by this thread and read by getCSVTimestamp, so rows converted before
					// this call returns see the earlier value or none.
					times = ConnectionTool.sendQuoteRequestBmp(ashareQuoteUrl, curCode);
				}
			}.start();
		} else if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING) {
			if(!ConnectionTool.checkTcpConnection()){
				ProcessorController.processNetError(ProcessorController.NETWORT_ERROR, this + "sendRequestForAShare()");
			}else{
				TCPCommunicate.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", aShareStocks, fieldIDs, "2");
			}
		}
	}
	
	/**
	 * Only streaming users have anything to remove, so for HTTP users this does nothing.
	 * Exceptions from the sender are printed and swallowed, so the caller carries on.
	 */
	public void removeRequest(List<String> codes, List<String> fieldIDs) {
		if (MQS.isStreamingUser()) {
			if(!ConnectionTool.checkTcpConnection()){
				ProcessorController.processNetError(ProcessorController.NETWORT_ERROR, this + "removeRequest()");
			}else{
				try {
					TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Created with the no-arg constructor, so the handler is bound to the looper of the thread
	 * that constructs the fragment. refresh therefore runs there, not on the worker threads. what
	 * 0 is a single HTTP reply, 1 is a multi HTTP reply, and 2 is a list of codes with no usable
	 * quote.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ArrayList<RecentSearchStruct> quoteList;
			switch (msg.what) {
			case 0:
				quoteList = processHttpSingle();
				refresh(quoteList);
				break;
			case 1:
				quoteList = processHttpMulti();
				refresh(quoteList);
				break;
			case 2:
				// Each nonempty code becomes a row with empty text, nominal "--" and type "D";
				// empty codes are dropped.
				if (msg.obj != null && msg.obj instanceof List<?>) {
					ArrayList<RecentSearchStruct> recentSearchStructList = new ArrayList<RecentSearchStruct>();
					for (String code : (List<String>)msg.obj) {
						if (!TextUtils.isEmpty(code)) {
							RecentSearchStruct ds = new RecentSearchStruct();
							ds.setCode(code);
							ds.setBoardLot("");
							ds.setCurrency("");
							ds.setName("");
							ds.setName_eng("");
							ds.setName_sc("");
							ds.setName_tc("");
							ds.setNominal("--");
							ds.setQuoteType("D");
							ds.setSpreadType("");
							ds.setTimestamp("");
							recentSearchStructList.add(ds);
						}
					}
					refresh(recentSearchStructList);
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds one row from httpResultMap. The code is parsed as an int to drop leading zeros, so
	 * "00700" becomes "700", and a code that fails to parse becomes "". Prices are formatted with
	 * three decimals, and an unparsable price becomes "". A missing key leaves its field unset.
	 * The row is saved with saveSearchStock before it is returned.
	 */
	private ArrayList<RecentSearchStruct> processHttpSingle() {
		ArrayList<RecentSearchStruct> resultList = new ArrayList<RecentSearchStruct>();
		RecentSearchStruct ds = new RecentSearchStruct();
		if (httpResultMap.containsKey("code") && httpResultMap.get("code") != null) {
			try {
				String code = String.valueOf(Integer.parseInt(httpResultMap.get("code")));
				ds.setCode(code);
			} catch (NumberFormatException e) {
				ds.setCode("");
			}
		}
		if (httpResultMap.containsKey("nominal") && httpResultMap.get("nominal") != null) {
			try {
				double nominalPrice = Double.parseDouble(httpResultMap.get("nominal"));
				ds.setNominal(StockFormatter.format3decimals(3, nominalPrice));
			} catch (NumberFormatException e) {
				ds.setNominal("");
			}
		}
		if (httpResultMap.containsKey("ask") && httpResultMap.get("ask") != null) {
			try {
				double askPrice = Double.parseDouble(httpResultMap.get("ask"));
				ds.setAsk(StockFormatter.format3decimals(3, askPrice));
			} catch (NumberFormatException e) {
				ds.setAsk("");
			}
		}
		if (httpResultMap.containsKey("bid") && httpResultMap.get("bid") != null) {
			try {
				double bidPrice = Double.parseDouble(httpResultMap.get("bid"));
				ds.setBid(StockFormatter.format3decimals(3, bidPrice));
			} catch (NumberFormatException e) {
				ds.setBid("");
			}
		}
		// The display name is combined by processCodeName. The Chinese name goes to name_sc only
		// when the language is "sc"; otherwise, including for English, it goes to name_tc.
		if (httpResultMap.containsKey("name") || httpResultMap.containsKey("nameeng")) {
			String name = MQS.processCodeName(httpResultMap.get("name"), httpResultMap.get("nameeng"));
			ds.setName(this.formatData(name));
		}
		if (httpResultMap.containsKey("name")) {
			if (MQS.checkLan("tc")) {
				ds.setName_tc(this.formatData(httpResultMap.get("name")));
			} else if (MQS.checkLan("sc")) {
				ds.setName_sc(this.formatData(httpResultMap.get("name")));
			} else {
				ds.setName_tc(this.formatData(httpResultMap.get("name")));
			}
		}
		if (httpResultMap.containsKey("nameeng")) {
			ds.setName_eng(this.formatData(httpResultMap.get("nameeng")));
		}
		if (httpResultMap.containsKey("currency")) {
			ds.setCurrency(this.formatData(httpResultMap.get("currency")));
		}
		if (httpResultMap.containsKey("lot")) {
			ds.setBoardLot(this.formatData(httpResultMap.get("lot")));
		}
		if (httpResultMap.containsKey("spreadtype")) {
			ds.setSpreadType(this.formatData(httpResultMap.get("spreadtype")));
		}
		if (httpResultMap.containsKey("perchg")) {
			String chg_per = StockFormatter.formatChg(httpResultMap.get("perchg"));
			// A non-empty formatted change is wrapped in parentheses, while an empty one stays "".
			if (!chg_per.equals("")) {
				chg_per = "(" + chg_per + ")";
			}
			ds.setChgPer(chg_per);
		}
		if (httpResultMap.containsKey("chg")) {
			ds.setChg(StockFormatter.formatChg(httpResultMap.get("chg")));
		}
		
		// Quote type is the upper-cased first letter of snapshot, so "delay" gives "D". It is null
		// when the snapshot is missing or empty, but the user data type falls back to "D" in those
		// cases.
		String snapShot = httpResultMap.get("snapshot");
		ds.setQuoteType(snapShot != null && snapShot.length() > 0 ? snapShot.substring(0, 1).toUpperCase() : null);
		ConnectionTool.setUserDataType(snapShot == null ? "D" : snapShot.length() > 0 ? snapShot.substring(0, 1).toUpperCase() : "D" );
		// quotecount is also stored globally; sendRequestForHKStock compares it with "0" when
		// choosing the URL.
		if (httpResultMap.containsKey("quotecount")) {
			ds.setQuoteCount(httpResultMap.get("quotecount"));
			ConnectionTool.setUserCount(httpResultMap.get("quotecount"));
		}
		if (httpResultMap.containsKey("timestamp")) {
			ds.setTimestamp(StockFormatter.formatWhenNull(httpResultMap.get("timestamp")));
		}
		resultList.add(ds);
		ConnectionTool.saveSearchStock(resultList);
		return resultList;
	}

	/**
	 * Unlike processHttpSingle, an unparsable code or nominal keeps its raw text, and commas are
	 * removed first, so "1,234.5" parses as 1234.5. Each row gets type "D" and the shared
	 * timestamp. If totalList holds fewer than two entries, an empty list is saved and returned.
	 */
	private ArrayList<RecentSearchStruct> processHttpMulti() {
		ArrayList<RecentSearchStruct> resultList = new ArrayList<RecentSearchStruct>();
		if(totalList.size() > 1) {
			String timestamp = (String)totalList.get(0);
			ArrayList<HashMap<String, String>> listItem = (ArrayList<HashMap<String, String>>) totalList.get(1);
			for (HashMap<String, String> hs : listItem) {
				RecentSearchStruct ds = new RecentSearchStruct();	
				if (hs.containsKey("code") && hs.get("code") != null) {
					try {
						String code = String.valueOf(Integer.parseInt(hs.get("code")));
						ds.setCode(code);
					} catch (NumberFormatException e) {
						ds.setCode(hs.get("code"));
					}
				}
				if (hs.containsKey("nominal") && hs.get("nominal") != null) {
					try {
						double nominalPrice = Double.parseDouble(hs.get("nominal").replaceAll(",", ""));
						ds.setNominal(StockFormatter.format3decimals(3, nominalPrice));
					} catch (NumberFormatException e) {
						ds.setNominal(hs.get("nominal"));
					}
				}
				if (hs.containsKey("stknametc") || hs.containsKey("stknamesc") || hs.containsKey("stknameeng")) {
					String name = MQS.processCodeName(hs.get("stknametc"), hs.get("stknamesc"), hs.get("stknameeng"));
					ds.setName(this.formatData(name));
				}
				if (hs.containsKey("stknametc")) {
					ds.setName_tc(this.formatData(hs.get("stknametc")));
				}
				if (hs.containsKey("stknamesc")) {		
					ds.setName_sc(this.formatData(hs.get("stknamesc")));
				}
				if (hs.containsKey("stknameeng")) {
					ds.setName_eng(this.formatData(hs.get("stknameeng")));
				}
				if (hs.containsKey("currency")) {
					ds.setCurrency(this.formatData(hs.get("currency")));
				}
				if (hs.containsKey("lotsize")) {
					ds.setBoardLot(this.formatData(hs.get("lotsize")));
				}
				if (hs.containsKey("spreadtbltype")) {
					ds.setSpreadType(this.formatData(hs.get("spreadtbltype")));
				}
				if (hs.containsKey("perchg")) {
					String chg_per = StockFormatter.formatChg(hs.get("perchg"));
					if (!chg_per.equals("")) {
						chg_per = "(" + chg_per + ")";
					}
					ds.setChgPer(chg_per);
				}
				if (hs.containsKey("chg")) {
					ds.setChg(StockFormatter.formatChg(hs.get("chg")));
				}
				ds.setQuoteType("D");
				ds.setTimestamp(timestamp);
				resultList.add(ds);
			}
		}
		ConnectionTool.saveSearchStock(resultList);
		return resultList;
	}
	
	/**
	 * Converts each streamed QuoteStruct by numeric field key. Key "2" fills name_tc, "3" name_sc,
	 * "4" name_eng, "84" board lot, "85" currency, "201" spread type, "34", "52" and "53" nominal,
	 * ask and bid, "40" change and "36" percent change. Values are cast to String, Long or Double
	 * by key, so a different runtime type throws ClassCastException.
	 */
	private ArrayList<RecentSearchStruct> processSSResult(QuoteQueue quoteQueue) {
		ArrayList<RecentSearchStruct> resultList = new ArrayList<RecentSearchStruct>();
		List<QuoteStruct> list = quoteQueue.getQueue();
		for (QuoteStruct qs : list) {
			String code = qs.getCode();
			Map<String,Object> fieldValueMap = qs.getFieldValueMap();
			RecentSearchStruct ds = new RecentSearchStruct();
			ds.setCode(code);
			if (fieldValueMap.containsKey("2")) {
				String name = MQS.processCodeName(fieldValueMap.get("2"),
					 fieldValueMap.get("3"),
					 fieldValueMap.get("4"));
				ds.setName(name);
			}
			if (fieldValueMap.containsKey("2")) {
				ds.setName_tc(fieldValueMap.get("2") == null ? "" : (String)fieldValueMap.get("2"));
			}
			if (fieldValueMap.containsKey("3")) {
				ds.setName_sc(fieldValueMap.get("3") == null ? "" : (String)fieldValueMap.get("3"));
			}
			if (fieldValueMap.containsKey("4")) {
				ds.setName_eng(fieldValueMap.get("4") == null ? "" : (String)fieldValueMap.get("4"));
			}
			if (fieldValueMap.containsKey("84")){
				ds.setBoardLot(fieldValueMap.get("84") == null ? "" : String.valueOf((Long)fieldValueMap.get("84")));
			}
			if (fieldValueMap.containsKey("85")) {
				// Keeps the first three characters, so "HKD " becomes "HKD"; a value shorter than
				// three becomes "".
				ds.setCurrency(fieldValueMap.get("85") == null ? "" : ((String)fieldValueMap.get("85")).length() >= 3 ? ((String)fieldValueMap.get("85")).substring(0, 3) : "");
			}
			if (fieldValueMap.containsKey("201") && fieldValueMap.get("201") != null) {
				// Stored one higher than received, so "0" becomes "1". A non-numeric value throws
				// NumberFormatException.
				int l = Integer.parseInt((String) fieldValueMap.get("201")) + 1;
				ds.setSpreadType(l + "");
			}
			if (fieldValueMap.containsKey("34")) {
				ds.setNominal(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(3, (Double)fieldValueMap.get("34")));
			}
			if (fieldValueMap.containsKey("52")) {
				ds.setAsk(fieldValueMap.get("52") == null ? "" : StockFormatter.format3decimals(3, (Double)fieldValueMap.get("52")));
			}
			if (fieldValueMap.containsKey("53")) {
				ds.setBid(fieldValueMap.get("53") == null ? "" : StockFormatter.format3decimals(3, (Double)fieldValueMap.get("53")));
			}
			if (fieldValueMap.containsKey("40")) {
				// Only positive changes get a leading "+", so 0.0 and negative values have no
				// added sign.
				ds.setChg(fieldValueMap.get("40") == null ? "" : (Double)fieldValueMap.get("40") > 0 ? "+" + StockFormatter.format3decimals(3, (Double)fieldValueMap.get("40")) : StockFormatter.format3decimals(3, (Double)fieldValueMap.get("40")));
			}
			if (fieldValueMap.containsKey("36")) {
				// Adds the percent sign here, e.g. "(1.250%)" if format3decimals yields "1.250".
				ds.setChgPer(fieldValueMap.get("36") == null ? "" : "(" + StockFormatter.format3decimals(3, (Double)fieldValueMap.get("36")) + "%)");
			}
			// A-share rows under BMP get type "B" and the timestamp from the last BMP response;
			// every other row gets "S".
			if (isAShare(code) && MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP) {
				ds.setQuoteType("B");
				ds.setTimestamp(getCSVTimestamp());
			} else {
				ds.setQuoteType("S");
			}
			resultList.add(ds);
		}
		ConnectionTool.saveSearchStock(resultList);
		return resultList;
	}
	
	/**
	 * Turns the placeholders "-" and "--" into ""; null passes through unchanged.
	 */
	private String formatData(String str) {
		if (str != null) {
			if (str.equals("-") || str.equals("--")) {
				return "";
			}
			return str;
		}
		return str;
	}
	/**
	 * The length check runs first, so "SH.600000" qualifies but "SH." does not.
	 */
	private boolean isAShare(String code){
		return code.length() >= 6 && (code.startsWith("SH.") || code.startsWith("SZ."));
	}
	
	/**
	 * No trailing comma: ["SH.1","SZ.2"] gives "SH.1,SZ.2", and null or empty gives "".
	 */
	private String changeCodesToString(List<String> _codes){
		String curCode = "";
		if(_codes != null ){
			for(int i=0; i < _codes.size(); i++){
				if(i == 0){
					curCode += _codes.get(i)+"";
				}else{
					curCode += "," + _codes.get(i)+"";
				}
			}
			return curCode;
		}
		return curCode;
	}
	
	/**
	 * Returns times[1], or the part after its first comma, so "a,b,c" gives "b,c". A non-null
	 * times needs at least two entries.
	 */
	private String getCSVTimestamp() {
		if (times == null || TextUtils.isEmpty(times[1])) {
			return "";
		}
		if (times[1].contains(",")) {
			return times[1].substring(times[1].indexOf(",") + 1);
		}
		return times[1];
	}
	
	/**
	 * Returns [hk, aShare] in that order, which sendRequest relies on. Prefixed codes go to the
	 * second list, nonempty all-digit codes shorter than six go to the first, and anything else,
	 * such as "123456" or "ABC", is dropped.
	 */
	private List<List<String>> separateCodeList(List<String> codes) {
		List<String> _aShareStocks = new ArrayList<String>();
		List<String> _hkStocks = new ArrayList<String>();
		List<List<String>> returnList = new ArrayList<List<String>>();
		
		if (codes != null) {
			for (String code : codes) {
				if (isAShare(code)) {
					_aShareStocks.add(code);
				} else if (!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code) && code.length() < 6) {
					_hkStocks.add(code);
				}
			}
		}
		returnList.add(_hkStocks);
		returnList.add(_aShareStocks);
		return returnList;
	}
	
}

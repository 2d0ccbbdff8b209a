/*
 * Shows the logged-in account's trade history for one of a fixed run of recent dates picked in a
 * spinner. Picking a date, or a refHandler message, calls refreshTradeHist, which shows the
 * loading panel and queues a request through sendAPITradeHistRequest. apiMsgHandler passes the
 * matching reply to updateTradeHist, which parses JSON or delimited data into listItem and sets
 * resultMsg. sendStockInfoRequest then fills stock names from the recent-stock cache or asks the
 * quote layer for them, and the list is drawn either at once or later in refresh(). stopLoading
 * sets isStopLoading so late replies are ignored, while isRefreshing and lastRefreshTime throttle
 * timed refreshes.
 */
package com.telvezo.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.TradeHistStruct;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TradeHistActivity extends QuoteIntegrate {

	/**
	 * Count of blank padding rows appended after real rows; the scroll listener and
	 * TradeHistAdapter both rely on this value.
	 */
	public static final int EX_ROWS = 1; // expand rows to fill up whole screen

	private static final String TAG = "TradehistActivity";
	
	private View view;
	private TextView tv_acc_no;
	private Spinner sp_trade_date;
	private TableLayout tl_msg;
	private TextView tv_msg;
	private ListView lv_trade_hist;
	private LinearLayout fullscreen_loading_style;
	
	private ArrayList<TradeHistStruct> listItem = new ArrayList<TradeHistStruct>();
	private SharedPreferences pref;
	private String sessionId = null;
	private String resultMsg = "";
	
	/**
	 * Static, so it is shared with TradeHistAdapter and with every instance; it is computed once,
	 * in updateTradeHist, while it is still 0.
	 */
	public static int LIST_HEIGHT = 0; // list height without last row
	public static int LAST_ITEM_HEIGHT= 0; // height of a normal row
	
	private String[] tradeDates = null;
	private String tradeDateSelected = null;
	
	private boolean isRefreshing = false;
	private boolean isStopLoading = false;
	/**
	 * Minimum gap in milliseconds between timed refreshes; a value of 0 or less turns the throttle
	 * off.
	 */
	private int refreshInterval = 5000;
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	
	// API msg
	private int tradeHistReqNo = -1;

	/**
	 * Static queue of replies shared by all instances; apiMsgHandler drains it completely on each
	 * message.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	public Handler apiMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			super.handleMessage(mesg);
			if (apiMsgQueue.size() != 0) {
				while(apiMsgQueue.size()>0){
					APIMsgResponse response = apiMsgQueue.dequeue();
					// Replies whose number does not match the pending request are still dequeued,
					// and so are discarded. Resetting to -1 before updating makes a duplicate
					// reply with the same number be ignored.
					if (tradeHistReqNo == response.getReqNo()) {
						tradeHistReqNo = -1;
						updateTradeHist(response.getReturnMsg());
					}
				}
				
			}
		}
	};
	
	public Handler refHandler = new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			super.handleMessage(mesg);
			// The spinner's item id equals its position for an ArrayAdapter, so this refreshes the
			// date currently shown, subject to the interval check.
			if(!isStopLoading){
				refreshTradeHist(false,(int)sp_trade_date.getSelectedItemId()); 
			} 
		}
	};
	
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		
		view = LayoutInflater.from(getParent()).inflate(R.layout.trade_hist, null);
    	setContentView(view);
    	
    	pref = getSharedPreferences("PrefsETrade", MODE_PRIVATE);
    	sessionId = ConnectionTool.loginDataMap.get("sessionId");
    	
    	// refresh interval set to "0" if not a correct number
    	try {
    		refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
    	} catch (NumberFormatException e) {
    		refreshInterval = 0;
    	}
    	
    	isStopLoading = false;
    	        
        tv_acc_no = (TextView)findViewById(R.id.tv_acc_no);
        tv_acc_no.setText(ConnectionTool.loginDataMap.get("accountId"));
        
        sp_trade_date = (Spinner)findViewById(R.id.sp_trade_date);

        // Must run before the adapter is built, because it fills tradeDates.
        initTradeDate(ConnectionTool.loginDataMap.get("tradeDate"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tradeDates);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_trade_date.setAdapter(adapter);
        
        tl_msg = (TableLayout)findViewById(R.id.tl_msg);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        lv_trade_hist = (ListView)findViewById(R.id.lv_trade_hist);
        fullscreen_loading_style = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
        
        sp_trade_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Setting the adapter causes an initial selection of position 0, so this listener
				// also makes the first load; ignoreInterval is true because a new date always
				// needs fresh data.
				if(!isStopLoading){
					refreshTradeHist(true, position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        lv_trade_hist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				// With 10 rows including one blank row, lastItemID is 8; when scrolling stops with
				// row 8 or later at the top, the list snaps back to row 8, so the blank row cannot
				// fill the screen alone.
				int lastItemID = lv_trade_hist.getCount()-1-EX_ROWS;
				if(SCROLL_STATE_IDLE == scrollState){
					if (lv_trade_hist.getFirstVisiblePosition() >= lastItemID) {
						lv_trade_hist.setSelection(lastItemID);
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
        
    }
    
    /**
     * Builds tradeDates from a yyyyMMdd trade date, newest first, going back one calendar day per
     * entry. With a period of 7, index 0 is the trade date itself and index 6 is six days earlier.
     * A period setting that cannot be parsed falls back to 7.
     */
    private void initTradeDate(String tradeDate) {
    	int peroid;
		try {
    		peroid = Integer.valueOf(getResources().getText(R.string.trdhist_period).toString());
    	} catch (NumberFormatException e) {
    		peroid = 7;
    	}
		int year = Integer.parseInt(tradeDate.substring(0, 4));
		// Calendar months are zero-based, hence the -1.
		int month = Integer.parseInt(tradeDate.substring(4, 6))-1;
		int day = Integer.parseInt(tradeDate.substring(6, 8));
		tradeDates = new String[peroid];
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		
		//display until today(include today) 
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
		for(int loop_idx=0; loop_idx<peroid; loop_idx++){
			String dateStr = sdf.format(calendar.getTime());
			tradeDates[loop_idx]=dateStr;
			calendar.add(Calendar.DATE, -1);
		}
	}
    
    /**
     * Turns a dd-MM-yyyy spinner value into yyyyMMdd by reordering fixed substrings, so the input
     * must match that exact pattern.
     */
    private String getStoreDateFromUIDate(String str){
    	return new StringBuilder(str.substring(6, 10))											//yyyy
		.append(str.substring(3, 5))															//mm
		.append(str.substring(0, 2)).toString(); 												//dd
    }

	/**
	 * Request body is the URL-encoded session id and a date joined by "|||". The date sent is
	 * the selected trade date in yyyyMMdd. The returned request number is stored so the
	 * handler can match the reply.
	 */
	private void sendAPITradeHistRequest() {
		Resources res = getResources();
		String urlPath = new StringBuilder(ConnectionTool.trade_url).append(res.getText(R.string.trdhist_url).toString()).toString();
		String requestDate = getStoreDateFromUIDate(tradeDateSelected);
		
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|||");
		try {
			sb.append(URLEncoder.encode(requestDate, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(requestDate);
		}

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// The returned number is how apiMsgHandler later recognises this reply.
		tradeHistReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Parses a reply into listItem and resultMsg, then resolves stock names before showing either
	 * the list or a message. isStopLoading is checked again between steps, so a stopLoading call
	 * made partway through leaves the screen unchanged.
	 */
	private void updateTradeHist(String responseMsg) {
		if(!isStopLoading) {
			tv_msg.setText("");
			if (tl_msg.getVisibility() != View.GONE) {
				tl_msg.setVisibility(View.GONE);
			}
			if (lv_trade_hist.getVisibility() != View.GONE) {
				lv_trade_hist.setVisibility(View.GONE);
			}
			if (fullscreen_loading_style.getVisibility() != View.VISIBLE) {
				fullscreen_loading_style.setVisibility(View.VISIBLE);
			}
			
			Resources res = getResources();
			String returnCode = "";
			int totalRecord = 0;
			// Clears the list the adapter may still hold, before the list is rebuilt.
			listItem.clear();
			if(!isStopLoading){
				// Default code: a reply that equals this code skips parsing and is shown through
				// TradeMain.getRespString.
				returnCode = "RTN00001";
				if(!responseMsg.equals("RTN00001")){
					// If JSON, parse the data into TradeHistStruct items
					if(Util.isJSON(responseMsg)){
						Map<String, String> dataMap = Util.getJSONData(responseMsg);
						// JSON with returnCode but no totalRecord, or with neither returnCode nor
						// errorCode, becomes RTN00002; list items are parsed only when totalRecord
						// is above 0 and tradeHistoryList is present.
						if (dataMap.containsKey("returnCode")) {
							if (dataMap.containsKey("totalRecord")) {
								returnCode = dataMap.get("returnCode");
								totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
								if (totalRecord > 0) {
									if (dataMap.containsKey("tradeHistoryList")) {
										listItem = getJSONTradeHist(responseMsg);
									}
								}
							} else {
								returnCode = "RTN00002";
							}
						} else if (dataMap.containsKey("errorCode")) {
							returnCode = dataMap.get("errorCode");
						} else {
							returnCode = "RTN00002";
						}
					}
					// Return delim
					else {
						String[] dataArray = Util.getDELIMData(responseMsg);
						// A single field is only a return code; otherwise field 1 holds the record
						// count and getDELIMTradeHist reads the records that follow.
						if (dataArray.length == 1) {
							returnCode = dataArray[0];
						} else {
							returnCode = dataArray[0];
							totalRecord = Integer.parseInt(dataArray[1]);
							if (totalRecord > 0) {
								listItem = getDELIMTradeHist(dataArray, totalRecord);
							}
						}
					}
				}
				
				if (isStopLoading) {
					return;
				}
				
				// A success code with no rows still shows a message, RTN00004, rather than an
				// empty list; an empty resultMsg is the signal to draw the list.
				if (returnCode.equals("RTN00000")) {
					if (listItem.size() == 0) {
						resultMsg = res.getText(R.string.RTN00004).toString();
					} else {
						resultMsg = "";
					}
				} else {
					resultMsg = TradeMain.getRespString(returnCode,res);
				}
				
				if (isStopLoading) {
					return;
				}

				if(LIST_HEIGHT == 0) {
					// Available height below the account row, used by TradeHistAdapter to size the
					// blank padding row.
					LIST_HEIGHT = fullscreen_loading_style.getHeight() - findViewById(R.id.rl_acc).getHeight();
				}
				
				sendStockInfoRequest();
			    // An empty codes list means every name came from the cache, so the list is drawn
			    // here; otherwise refresh() draws it when quote data arrives.
			    if(codes.size() == 0){
				if(resultMsg.equals(""))
				{
					// add a blank item after the stock order
					TradeHistStruct tmpOrder = null;
					// The padding row is added only when there are at least two real rows.
					for (int i=0; i<EX_ROWS && listItem.size() > 1; i++ ) {
						tmpOrder = new TradeHistStruct();
						tmpOrder.setStockCode("");
						listItem.add(tmpOrder);
					}
					
					TradeHistAdapter tradeHistAdapter = new TradeHistAdapter(this,listItem);
					lv_trade_hist.setDividerHeight(0);
					lv_trade_hist.setAdapter(tradeHistAdapter);
					lv_trade_hist.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_msg.setText(resultMsg);
					tl_msg.setVisibility(View.VISIBLE);
				}
				fullscreen_loading_style.setVisibility(View.GONE);
			    // Resets the throttle window and allows the next timed refresh.
			    lastRefreshTime = new Timestamp(System.currentTimeMillis());
				isRefreshing = false;
			}
		}
		}
	}
	
	/**
	 * Copies each entry of tradeHistoryList into a TradeHistStruct, setting only the keys present.
	 * Prices and quantities are formatted, and quantities are cut to int after parsing as double.
	 * Stock name is not set here; sendStockInfoRequest or refresh() fills it.
	 */
	private ArrayList<TradeHistStruct> getJSONTradeHist(String responseMsg) {
		ArrayList<TradeHistStruct> tradeList = new ArrayList<TradeHistStruct>();
		ArrayList<HashMap<String,String>> list = Util.getJSONContect(responseMsg, "tradeHistoryList"); 

		for(int i=0; i<list.size(); i++){
			HashMap<String,String> dataMap = list.get(i);
			TradeHistStruct tradeHist = new TradeHistStruct();
			if (dataMap.containsKey("recordIndex")) {
				tradeHist.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			}
			if (dataMap.containsKey("orderType")) {
				tradeHist.setOrderType(dataMap.get("orderType"));
			}
			if (dataMap.containsKey("stockCode")) {
				tradeHist.setStockCode(dataMap.get("stockCode"));
			}
			if (dataMap.containsKey("exePrice")) {
				tradeHist.setExePrice(Util.getFormattedPrice(Double.parseDouble(dataMap.get("exePrice"))));
			}
			if (dataMap.containsKey("tradeQty")) {
				tradeHist.setTradeQty(Util.getFormattedQty((int)Double.parseDouble(dataMap.get("tradeQty"))));
			}
			if (dataMap.containsKey("orderDatetime")) {
				tradeHist.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("orderDatetime")));
			}
			if (dataMap.containsKey("exeTime")) {
				tradeHist.setExeTime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("exeTime")));
			}
			if (dataMap.containsKey("refNumber")) {
				tradeHist.setRefNumber(dataMap.get("refNumber"));
			}
			if (dataMap.containsKey("tradeRef")) {
				tradeHist.setTradeRef(dataMap.get("tradeRef"));
			}
			tradeList.add(tradeHist);
			
		}
		return tradeList;
	}
	
	/**
	 * Reads 10 fields per record, starting at index 2 because index 0 is the return code and index
	 * 1 the count. Record i takes indices 2+10i to 11+10i, so with totalRecord 2 the array needs
	 * at least 22 entries or an ArrayIndexOutOfBoundsException is thrown.
	 */
	private ArrayList<TradeHistStruct> getDELIMTradeHist(String[] dataArray, int totalRecord){
		ArrayList<TradeHistStruct> tradeList = new ArrayList<TradeHistStruct>();
		if (totalRecord > 0) {
			int pos = 1;
			for (int i=0;i<totalRecord;i++) {
				TradeHistStruct tradeHist = new TradeHistStruct();
				tradeHist.setRecordIndex(Integer.parseInt(dataArray[++pos]));
				tradeHist.setOrderType(dataArray[++pos]);
				tradeHist.setStockCode(dataArray[++pos]);
				tradeHist.setStockName(dataArray[++pos]);
				tradeHist.setExePrice(Util.getFormattedPrice(Double.parseDouble(dataArray[++pos])));
				tradeHist.setTradeQty(Util.getFormattedQty((int)Double.parseDouble(dataArray[++pos])));
				tradeHist.setOrderDatetime(dataArray[++pos]);
				tradeHist.setExeTime(dataArray[++pos]);
				tradeHist.setRefNumber(dataArray[++pos]);
				tradeHist.setTradeRef(dataArray[++pos]);
				tradeList.add(tradeHist);
			}
		}
		return tradeList;
	}
	
	/**
	 * Shows a dialog that cannot be cancelled, whose only button goes to the login screen.
	 */
	private void forceLogoutBySessionExpired() {
		//Force logout here;
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(R.string.message);
        builder.setMessage(R.string.RTN00003)
               .setCancelable(false)
               .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        Util.GLOBAL_ACTIVITY.goToLogin();
               		}
               	});
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Drops the queued request and clears tradeHistReqNo, so a reply that still arrives is not
	 * matched in apiMsgHandler. updateTradeHist checks the flag and skips any work in progress.
	 */
	public void stopLoading() {
		isStopLoading = true;
		APIMsgThread.removeQueue(tradeHistReqNo);
		tradeHistReqNo = -1;
		isRefreshing = false;
	}
	
	/**
	 * Ignores positions outside tradeDates. Because && binds tighter than ||, the test reads:
	 * forced, or throttle off, or (not already refreshing and at least refreshInterval ms since
	 * the last refresh). With 5000 ms and a last refresh 3000 ms ago, a timed call is skipped.
	 */
	private void refreshTradeHist(boolean ignoreInterval, int position) {
		isStopLoading = false;
		if ((position >= 0) && (position < tradeDates.length)) {
			if (ignoreInterval ||
				(refreshInterval<=0) ||
				(!isRefreshing) &&
				(new Timestamp(System.currentTimeMillis()).getTime() - lastRefreshTime.getTime()) >= refreshInterval) {
				isRefreshing = true;
				tv_msg.setText("");
				if (tl_msg.getVisibility() != View.GONE) {
					tl_msg.setVisibility(View.GONE);
				}
				if (lv_trade_hist.getVisibility() != View.GONE) {
					lv_trade_hist.setVisibility(View.GONE);
				}
				if (fullscreen_loading_style.getVisibility() != View.VISIBLE) {
					fullscreen_loading_style.setVisibility(View.VISIBLE);
				}
				tradeDateSelected = tradeDates[position];
				sendAPITradeHistRequest();
			}
		}
	}
	
	/**
	 * Always loads position 0, the newest date, whatever the spinner shows.
	 */
	public void refreshTradeHist(boolean ignoreInterval) {
		refreshTradeHist(ignoreInterval, 0);
	}
	
	/**
	 * Cancels the previous quote subscription before building a new one, so only the current rows'
	 * codes stay requested. Names found in the cache are set straight away; other codes go into a
	 * set, so a stock traded several times is requested once. codes stays empty when nothing is
	 * missing, and updateTradeHist relies on that.
	 */
	private void sendStockInfoRequest() {
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
		HashSet<String> codeSet = new HashSet<String>();
		for (int i = 0; i < listItem.size(); i++) {
			TradeHistStruct order = listItem.get(i);
			if (order.getStockCode().length() != 0) {
				String code = Util.trimStockCode(order.getStockCode());
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				if(Util.needFromJson(rss)){
					codeSet.add(code);
				}else{
					order.setStockName(rss.getName());
				}
			}
		}
		 
		if(codeSet.size() > 0){
			codes.addAll(codeSet);
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			sendRequest(codes, fieldIDs, false);
			Log.e("TradeHistActivity", "Send request to server for stockInfo");
		}
	}
	
	@Override
	public void refresh(ArrayList<RecentSearchStruct> recentList) {
			for (int i = 0; i < listItem.size(); i++) {
				TradeHistStruct order = listItem.get(i);
				if (order.getStockCode().length() != 0) {
					String code = Util.trimStockCode(order.getStockCode());
					RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
					if(rss != null){
						order.setStockName(rss.getName());
					}
				}
			}
			
			if(resultMsg.equals(""))
			{
				// add a blank item after the stock order
				TradeHistStruct tmpOrder = null;
				for (int i=0; i<EX_ROWS && listItem.size() > 1; i++ ) {
					tmpOrder = new TradeHistStruct();
					tmpOrder.setStockCode("");
					listItem.add(tmpOrder);
				}
				
				TradeHistAdapter tradeHistAdapter = new TradeHistAdapter(this,listItem);
				lv_trade_hist.setDividerHeight(0);
				lv_trade_hist.setAdapter(tradeHistAdapter);
				lv_trade_hist.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_msg.setText(resultMsg);
				tl_msg.setVisibility(View.VISIBLE);
			}
			fullscreen_loading_style.setVisibility(View.GONE);
		    lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the quote subscription while the screen is not in front.
		removeRequest(codes, fieldIDs);
	}
	
}

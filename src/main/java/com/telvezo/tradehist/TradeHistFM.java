/*
 * Shows an account's trade history for one of several recent trade dates, fetching the records
 * from the server and filling in stock names from a quote feed. A request starts in
 * refreshTradeHist, called from the date spinner, the visibility hint or onDataRefresh. Its reply
 * passes through apiTradeHistMsgHandler to updateTradeHist, which parses JSON or delimited data
 * into listItem and chooses the message to show. If some stock names must be fetched,
 * sendStockInfoRequest subscribes to quotes and the list is drawn later in refresh(); otherwise
 * updateTradeHist draws it at once. The isRefreshing and isStopLoading flags and lastRefreshTime
 * are shared across these steps to throttle refreshes and to drop replies once loading stops.
 */
package com.telvezo.tradehist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.TradeHistStruct;
import com.telvezo.trademain.TradeMain;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Uses the inherited init, sendRequest and removeRequest, and overrides refresh and onDataRefresh,
 * to work with quote data.
 */
public class TradeHistFM extends QuoteIntegrate {
	private static final String TAG = "TradehistActivity";
	
	/** constant */
	public static int LIST_HEIGHT = 0;
	public static int LAST_ITEM_HEIGHT = 0;	
	/**
	 * Padding rows have an empty stock code. They are appended only when a list has more than one
	 * record, and the scroll listener keeps the list from resting on them.
	 */
	public static final int EX_ROWS = 1; // number of extended rows that is expected to show in the empty space
	
	/** UI related: lv & ll */
	private ListView lv_trade_hist;
	private LinearLayout fullscreen_loading_style;
	
	/**
	 * Rows currently shown. updateTradeHist replaces the whole list, and refresh() edits names in
	 * place and appends padding.
	 */
	private ArrayList<TradeHistStruct> listItem = new ArrayList<TradeHistStruct>();
	
	/** general purpose: tv */
	private TextView tv_acc_no;
	
	private TableLayout tl_msg;
	private TextView tv_msg;
	
	/** buttons about date */
	private Spinner sp_trade_date;
	
	/**
	 * Taken from the login data on each onCreateView and sent with every trade history request.
	 */
	private String sessionId = null;
	
	private String resultMsg = "";
	
	/**
	 * Filled by initTradeDate, newest first, in dd-MM-yyyy; index 0 is the login trade date
	 * itself.
	 */
	private String[] tradeDates = null;
	/**
	 * Kept in the UI format; sendAPITradeHistRequest converts it to yyyyMMdd.
	 */
	private String tradeDateSelected = null;
	
	/**
	 * True from the moment a request is sent until the list or message is drawn, an error reply
	 * arrives or loading stops.
	 */
	private boolean isRefreshing = false;
	private boolean isStopLoading = false;
	/**
	 * Overwritten in onCreateView from a string resource, so this value is only the field's
	 * starting value.
	 */
	private int refreshInterval = 5000; // unit: ms
	/**
	 * Starts at creation time, so a timed refresh right after creation waits one full interval
	 * unless the interval check is bypassed.
	 */
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	
	private View view;
	
	/**
	 * The quote codes and field IDs of the current subscription, kept so that the same lists can
	 * be passed to removeRequest before they are replaced.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	/**
	 * Set only by setUserVisibleHint; while false, refreshTradeHist and refHandler do nothing.
	 */
	boolean isVisible = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.init();
		view = inflater.inflate(R.layout.trade_hist, null);
		
		/** get session id */
    	sessionId = ConnectionTool.loginDataMap.get("sessionId");
    	
        /** get settings */
    	try{
    		// A resource that is not an integer sets the interval to 0, and refreshTradeHist then
    		// skips the interval check entirely.
    		this.refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		}catch(NumberFormatException e){
			this.refreshInterval = 0;
		}
    	
    	/** stop loading flag */
    	this.isStopLoading = false;
    	
		/** UI: textview */
		tv_acc_no = (TextView) view.findViewById(R.id.tv_acc_no);
		tv_acc_no.setText(ConnectionTool.loginDataMap.get("accountId"));
		
		sp_trade_date = (Spinner) view.findViewById(R.id.sp_trade_date);
		// Must run before the adapter is built, because the adapter wraps the tradeDates array it
		// creates.
		initTradeDate(ConnectionTool.loginDataMap.get("tradeDate"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner_text, tradeDates);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_trade_date.setAdapter(adapter);
        
		tl_msg = (TableLayout) view.findViewById(R.id.tl_msg);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
				
		lv_trade_hist = (ListView) view.findViewById(R.id.lv_trade_hist);

		fullscreen_loading_style = (LinearLayout)view.findViewById(R.id.fullscreen_loading_style);

		// Choosing a date always bypasses the interval, but is ignored after stopLoading until
		// some other path calls refreshTradeHist and clears the flag.
		sp_trade_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!isStopLoading)
					refreshTradeHist(true, position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		/** OnScrollListener for ListView */
        lv_trade_hist.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// With 10 records plus 1 padding row the count is 11, so lastItemID is 9. If
					// the first visible row is 9 or later when scrolling stops, the list snaps
					// back to row 9.
					int lastItemID = lv_trade_hist.getCount() - 1 - EX_ROWS; // index of real last item: -1
					if(lv_trade_hist.getFirstVisiblePosition() >= lastItemID){
						lv_trade_hist.setSelection(lastItemID);
					}
				}
			}
        });
		return view;
	}
	
	private void initTradeDate(String tradeDate){
		// Number of dates offered in the spinner; 7 is used when the resource does not parse as an
		// integer.
		int peroid = 7;
		try{
			peroid = Integer.valueOf(getResources().getText(R.string.trdhist_period).toString()).intValue();
		}catch(NumberFormatException e){
			// keep the default period
		}
		// Expects tradeDate in yyyyMMdd with at least 8 characters; a shorter or null value throws
		// here.
		int year = Integer.parseInt(tradeDate.substring(0, 4));
		int month = Integer.parseInt(tradeDate.substring(4, 6)) - 1; // Calendar months are zero-based
		int day = Integer.parseInt(tradeDate.substring(6, 8));
		
		tradeDates = new String[peroid];
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		
		// Each pass formats the current day and then steps back one day, so the array runs from
		// the trade date back through period minus one earlier days, and month and year boundaries
		// are handled by Calendar.
		for(int i = 0; i < peroid; i++){
			String dateStr = format.format(calendar.getTime());
			tradeDates[i] = dateStr;
			calendar.add(Calendar.DATE, -1);
		}
	}
	
	/** convert date in UI format "dd-MM-yyyy" to store format "yyyyMMdd" */
	private String getStoreDateFromUIDate(String uiDate){
		// In dd-MM-yyyy the year sits at characters 6 to 9, the month at 3 to 4 and the day at 0
		// to 1, so picking them out in that order yields yyyyMMdd.
		return new StringBuilder().append(uiDate.substring(6, 10)).append(uiDate.substring(3, 5)).append(uiDate.substring(0, 2)).toString();
	}
	
	/**
	 * send Http TradeHist Request to server
	 */
	private void sendAPITradeHistRequest(){
		// The request carries the selected trade date in yyyyMMdd.
		String requestDate = getStoreDateFromUIDate(tradeDateSelected);
		TradeApi.sendAPITradeHistRequest(this, sessionId, "", "", requestDate, "", apiTradeHistMsgHandler);
	}
		
	/**
	 * process result string from the server
	 */
	private Handler apiTradeHistMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after the fragment is detached, or that are not strings, are
			// dropped. Replies that MQS.checkErrorMsg flags as errors never reach updateTradeHist;
			// they only end the loading state.
			if(isAdded()&& msg.obj instanceof String){
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(),false)) {
					updateTradeHist(msg.obj.toString());
				} else {
					fullscreen_loading_style.setVisibility(View.GONE);
					isRefreshing = false;
				}
			}
		}
	};
	
	/**
	 * Parses a reply into listItem and resultMsg, then either draws at once or waits for stock
	 * names. Each isStopLoading check drops the reply if loading stopped in the meantime.
	 */
	private void updateTradeHist(String responseMsg){
		if(this.isStopLoading)
			return;
		if(getActivity()==null){
			return;
		}
		tv_msg.setText("");
		if (tl_msg.getVisibility() != View.GONE)
			tl_msg.setVisibility(View.GONE);
		if (lv_trade_hist.getVisibility() != View.GONE)
			lv_trade_hist.setVisibility(View.GONE);
		if (fullscreen_loading_style.getVisibility() != View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		Resources res = getActivity().getBaseContext().getResources();
		
		listItem.clear();
		// Stays as the return code when the reply is exactly this string, so it goes straight to
		// TradeMain.getRespString.
		String returnCode = "RTN00001";
		
		if(this.isStopLoading)
			return;
		
		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				// A JSON reply with returnCode but no totalRecord, or with neither returnCode nor
				// errorCode, is treated as RTN00002.
				if (dataMap.containsKey("returnCode")) {
					// valid returnCode
					if (dataMap.containsKey("totalRecord")) {
						returnCode = dataMap.get("returnCode");
						int totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
						// When totalRecord is positive but tradeHistoryList is missing, listItem
						// stays empty.
						if (totalRecord > 0) {
							/** have trade records */
							// get dataList from responseMsg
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
					// invalid JSON
					returnCode = "RTN00002";
				}
			} else {
				// DELIM
				String[] dataArray = Util.getDELIMData(responseMsg);
				// A one-field delimited reply carries only the return code. Otherwise field 1 is
				// the record count and the records follow from field 2.
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					int totalRecord = Integer.parseInt(dataArray[1]);
					if (totalRecord > 0) {
						listItem = getDELIMTradeHist(dataArray, totalRecord);
					}
				}
			}
		}	
		
		if(this.isStopLoading)
			return;
		
		// Success with no rows shows the RTN00004 text. Success with rows leaves resultMsg empty,
		// and that is what later selects the list over the message table.
		if (returnCode.equals("RTN00000")) {
			if (listItem.size() == 0)
				/** response: RTN00000 for success, and totalRecord = 0 */
				resultMsg = res.getText(R.string.RTN00004).toString();
			else
				resultMsg = "";
		} else
			resultMsg = TradeMain.getRespString(returnCode, res);
		
		if(this.isStopLoading)
			return;
		
		if (LIST_HEIGHT == 0)
			LIST_HEIGHT = fullscreen_loading_style.getHeight() - view.findViewById(R.id.rl_acc).getHeight();
		
		/** send stockInfo request */
		sendStockInfoRequest();
		
		// An empty codes list means every name is already known, so the list is drawn here.
		// Otherwise refresh() draws it and clears isRefreshing once the quote data arrives.
		if(codes.size()==0){
			if (resultMsg.equals("")) {
				for (int i = 0; i < EX_ROWS; i++) {
					// A single record gets no padding row.
					if (listItem.size() > 1) {
						TradeHistStruct tmpOrder = new TradeHistStruct();
						tmpOrder.setStockCode("");
						listItem.add(tmpOrder);
					}
				}
				TradeHistAdapter tradeHistAdapter = new TradeHistAdapter(getActivity(),listItem);
				this.lv_trade_hist.setDividerHeight(0);
				this.lv_trade_hist.setAdapter(tradeHistAdapter);
				this.lv_trade_hist.setVisibility(View.VISIBLE);
			} else {
				tv_msg.setText(resultMsg);
				tl_msg.setVisibility(View.VISIBLE);
			}
			fullscreen_loading_style.setVisibility(View.GONE);
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
		}
	}	
		
	/**
	 * Builds one row per map under tradeHistoryList. Missing keys leave that field unset, and the
	 * datetimes are converted to the UI format.
	 */
	private ArrayList<TradeHistStruct> getJSONTradeHist(String responseMsg) {
		ArrayList<TradeHistStruct> tradeList = new ArrayList<TradeHistStruct>();

		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "tradeHistoryList");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> dataMap = list.get(i);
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
				// Quantity is parsed as a double and cast to int, so any fraction is dropped
				// before formatting.
				tradeHist.setTradeQty(Util.getFormattedQty((int) Double.parseDouble(dataMap.get("tradeQty"))));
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
			// An absent or empty exchange code falls back to HKEX, which sendStockInfoRequest then
			// maps to a quote code prefix.
			if (dataMap.containsKey("exchangeCode") && !dataMap.get("exchangeCode").equals("")) 
				tradeHist.setExchangeCode(dataMap.get("exchangeCode"));
			else
				tradeHist.setExchangeCode("HKEX");
			tradeList.add(tradeHist);
		}
		return tradeList;
	}

	/**
	 * Reads fixed groups of ten fields per record. Unlike the JSON path, it sets the stock name
	 * directly, leaves the exchange code unset and keeps the datetimes as received.
	 */
	private ArrayList<TradeHistStruct> getDELIMTradeHist(String[] dataArray,int totalRecord) {
		ArrayList<TradeHistStruct> tradeList = new ArrayList<TradeHistStruct>();
		if (totalRecord > 0) {
			// pos is pre-incremented, so record i reads indices 2+10i through 11+10i. For example,
			// 2 records need at least 22 fields, and fewer throws ArrayIndexOutOfBoundsException.
			int pos = 1;
			for (int i = 0; i < totalRecord; i++) {
				TradeHistStruct tradeHist = new TradeHistStruct();
				tradeHist.setRecordIndex(Integer.parseInt(dataArray[++pos]));
				tradeHist.setOrderType(dataArray[++pos]);
				tradeHist.setStockCode(dataArray[++pos]);
				tradeHist.setStockName(dataArray[++pos]);
				tradeHist.setExePrice(Util.getFormattedPrice(Double.parseDouble(dataArray[++pos])));
				tradeHist.setTradeQty(Util.getFormattedQty((int) Double.parseDouble(dataArray[++pos])));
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
	 * force logout as session expired
	 */
	private void forceLogoutBySessionExpired() {
		// The dialog cannot be dismissed without pressing confirm, which always goes to logout.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(R.string.message);
		builder.setMessage(R.string.RTN00003).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   LogoutInterface.goToLogout();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
     * stop loading screen
     */
    public void stopLoading() {
    	// The stop flag is set and the refreshing flag cleared, so a request still in flight does
    	// not update the view when its reply arrives. The next refreshTradeHist clears the flag and,
    	// as a dropped request does not count toward the interval, sends the request again.
    	this.isStopLoading = true;
    	// A time of 0 makes the elapsed time exceed any interval.
    	if (this.isRefreshing)
    		this.lastRefreshTime = new Timestamp(0);
    	this.isRefreshing = false;
    }
    
    /**
     * To refresh records of the trade date at the given position
     */
    private void refreshTradeHist(boolean ignoreInterval, int position) {
    	// Runs only while the page is visible to the user, and only then clears the stop flag.
    	if(!isVisible){
    		return;
    	}
    	this.isStopLoading = false;
    	
    	// if invalid tradeDate position, then simply return
    	if( position < 0 || position >= tradeDates.length)
    		return;
    	
    	// A request is sent when the interval is bypassed or disabled, or when no refresh is
    	// running and at least refreshInterval ms have passed. For example, with 5000 ms and the
    	// last refresh 3000 ms ago, nothing is sent. Bypassing the interval also sends even while
    	// a request is running.
    	if( ignoreInterval || this.refreshInterval <= 0 || 
    		( !this.isRefreshing && ( (new Timestamp(System.currentTimeMillis())).getTime() - lastRefreshTime.getTime() ) >= this.refreshInterval ) ){
	    	// Stays true until the list is drawn (in updateTradeHist or refresh()), an error reply
	    	// arrives or loading stops. This blocks overlapping timed refreshes.
	    	this.isRefreshing = true;
	    	tv_msg.setText("");
			if( tl_msg.getVisibility() != View.GONE )
				tl_msg.setVisibility( View.GONE);
			if( lv_trade_hist.getVisibility() != View.GONE )
				lv_trade_hist.setVisibility( View.GONE);
			if( fullscreen_loading_style.getVisibility() != View.VISIBLE )
				fullscreen_loading_style.setVisibility( View.VISIBLE);
	    	
			// Stored before the request because sendAPITradeHistRequest reads it from the field.
			this.tradeDateSelected = tradeDates[position];
			sendAPITradeHistRequest();
    	}
    }
    
    /**
     * Always loads position 0, the newest date, whatever the spinner shows.
     */
    public void refreshTradeHist(boolean ignoreInterval) {
    	refreshTradeHist(ignoreInterval, 0);
    }

	/**
	 * Unsubscribes the previous codes, then subscribes only to codes whose names are not already
	 * known, setting the known names straight into the rows.
	 */
	private void sendStockInfoRequest() {
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
		HashSet<String> codeSet = new HashSet<String>();
		for (int i = 0; i < this.listItem.size(); i++) {
			TradeHistStruct order = listItem.get(i);
			if (order.getStockCode().length() == 0)
				continue;

			// The quote code is the mapped exchange prefix followed by the trimmed stock code.
			// Padding rows were skipped above, so they never add a code.
			String code = APIConstants.EXCHANGE_CODE_MAP.get(order.getExchangeCode()) + Util.trimStockCode(order.getStockCode());
			// Only all-digit stock codes of up to five characters are looked up; other rows keep
			// whatever name they already have.
			if (!TextUtils.isEmpty(order.getStockCode()) && TextUtils.isDigitsOnly(order.getStockCode()) && order.getStockCode().length() <= 5) {
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				if (Util.needFromJson(rss)) {
					codeSet.add(code);
				} else {
					order.setStockName(rss.getName());
				}
			}
		}
		// request stock info from the server for codes not available locally
		if ( codeSet.size() > 0) {
			codes.addAll(codeSet);
			
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			// This fills codes, which tells updateTradeHist to leave drawing and clearing
			// isRefreshing to refresh().
			sendRequest(codes, fieldIDs, false);
			LogUtil.e("TradeHistActivity", "Send request to server for stockInfo");
		}
	}

	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		for( int i=0; i<this.listItem.size(); i++){
			TradeHistStruct order = listItem.get(i);
			if(order.getStockCode().length()==0)
				continue;
			
			String code = APIConstants.EXCHANGE_CODE_MAP.get(order.getExchangeCode()) + Util.trimStockCode(order.getStockCode());
			if(!TextUtils.isEmpty(order.getStockCode()) && TextUtils.isDigitsOnly(order.getStockCode()) && order.getStockCode().length() <= 5){
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				// A stock still missing from the local store keeps its current name.
				if(rss != null)
					order.setStockName(rss.getName());
			}
		}
		// An empty resultMsg means the last parsed reply succeeded with rows.
		if( resultMsg.equals("")){
			for( int i=0; i<TradeHistFM.EX_ROWS; i++){
				if(listItem.size()>1){
					TradeHistStruct tmpOrder = new TradeHistStruct();
					tmpOrder.setStockCode("");
					listItem.add( tmpOrder);
				}
			}
			TradeHistAdapter tradeHistAdapter = new TradeHistAdapter(getActivity(),listItem);
			this.lv_trade_hist.setDividerHeight(0);
			this.lv_trade_hist.setAdapter(tradeHistAdapter);
			this.lv_trade_hist.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setText( resultMsg);
			tl_msg.setVisibility(View.VISIBLE);
		}
		fullscreen_loading_style.setVisibility( View.GONE);
		lastRefreshTime = new Timestamp(System.currentTimeMillis());
		isRefreshing = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		// Unsubscribes quotes and sets the stop flag, so a reply arriving after the view is gone
		// does not update it.
		removeRequest(codes, fieldIDs);
		stopLoading();
	}

	@Override
	public void onDataRefresh() {
		// The message code is not checked by refHandler, so any message triggers the same refresh.
		refHandler.sendEmptyMessage(201);
	}	

	public Handler refHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isRefreshing&&isVisible){
				// Uses the interval check and the spinner's current position; ArrayAdapter item
				// IDs equal positions, and out-of-range values are rejected inside
				// refreshTradeHist.
				refreshTradeHist(false, (int) sp_trade_date.getSelectedItemId());
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// Becoming visible starts a refresh. Becoming hidden unsubscribes from quotes and stops
		// loading.
		if (isVisibleToUser) {
			onDataRefresh();
		} else {
			removeRequest(codes, fieldIDs);
			stopLoading();
		}
	}
	
}

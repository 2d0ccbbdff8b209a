/*
 * Displays a trading account's holdings list and, on request, an expanded account summary,
 * fetching both from the trade server through APIMsgThread and patching live quote data into the
 * list. refreshClientPortfolio queues a holdings request, and apiMsgHandler drains apiMsgQueue,
 * routing each response by its request number to updatePortfolioHolding or updateAccountInfo; both
 * accept either JSON or a delimited text reply. After holdings arrive, sendStockInfoRequest
 * subscribes to quotes for HKEX codes, and refresh() receives them: a batch carrying names and
 * currencies builds the list adapter, and other batches recompute nominal and market value in
 * place. The flags isStopLoading and isRefreshing and the string resultMsg are shared by all these
 * steps, and stopLoading cancels both pending requests.
 */
package com.telvezo.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.login.LoginFormatter;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Shows the client's portfolio holdings and account information.
 */

public class ClientPortfolioActivity extends QuoteIntegrate {
	private static final String TAG = "ClientProtfolioActivity";
	private View view; 
	/**
	 * Static, so every instance of this activity shares one queue; apiMsgHandler empties it
	 * completely each time it runs and keeps only responses whose number matches a pending
	 * request.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	
	/**
	 * Number of blank placeholder rows (empty stock code) appended to itemList after the real
	 * holdings; every loop over itemList skips rows with an empty code, and the scroll listener
	 * keeps these rows below the last real one.
	 */
	public final static int EX_ROWS = 1;
	private SharedPreferences pref;
	private TextView tv_acctno;
	private TextView tv_acctno2;
	private TextView tv_cashBalance;
	private TextView tv_totalUnclearedCash;
	private TextView tv_totalMarginValue;
	private TextView tv_usedPurchasingPower;
	private TextView tv_purchasingPower;
	private TextView tv_totalMktValue;
	private TextView tv_portfolio;
	private TextView tv_availCashBalance;
	private ImageView iv_btn_porfolio_expand;
	private ImageView iv_btn_porfolio_hide;
	/**
	 * True while the account summary is shown; holdings updates then leave the list, message table
	 * and loading overlay alone so they do not appear over the summary.
	 */
	private boolean isShowAcctDetail = false;
	private View tr_expand;
	private View tr_hide;
	private View rl_acc;
	TableLayout header;
	/**
	 * Per-currency rows added to header by the last account info update; they are removed at the
	 * start of the next update so rows do not pile up.
	 */
	private ArrayList<View> cashView = new ArrayList<View>();
	private AccountInfo accountInfo = new AccountInfo();
	private TableLayout tl_msg;
	private TextView tv_msg;
	private ListView lv_client_portfolio;
	private LinearLayout fullscreen_loading_style;
	/**
	 * Holdings rows, replaced on each holdings response; the adapter is built over this list after
	 * the EX_ROWS placeholders are appended.
	 */
	private ArrayList<ClientPortfolioStruct> itemList = new ArrayList<ClientPortfolioStruct>();
	
	private String sessionId = null;
	/**
	 * Empty when the last response succeeded, otherwise the text shown in tv_msg; a non-empty
	 * value left by the account info path makes the next holdings response be dropped.
	 */
	private String resultMsg = "";

	/**
	 * Set while a request is in flight; together with refreshInterval and lastRefreshTime it
	 * throttles refreshClientPortfolio.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by stopLoading; the update methods check it between steps and return early so a
	 * cancelled load does not touch the views.
	 */
	private boolean isStopLoading = false;
	/**
	 * Minimum gap in milliseconds between refreshes, read from a string resource; 0 turns the
	 * throttle off.
	 */
	private int refreshInterval = 0;
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	
	private String lastUpDateTime = "";
	public int position = -1;
	/**
	 * Request numbers returned by APIMsgThread.addQueue; -1 means nothing pending of that kind,
	 * and they are reset to -1 as soon as the response is matched.
	 */
	private int accInfoReqNo = -1;
	private int portfolioHoldingReqNo = -1;
	
	/**
	 * Maps between list row views and their positions, used to update the visible rows.
	 */
	public HashMap<View,Integer> mView2Pos= new HashMap <View,Integer>();
	public HashMap<Integer,View> mPos2View= new HashMap <Integer,View>();
	
	/**
	 * Current quote subscription; the old lists are always passed to removeRequest before being
	 * cleared so the previous subscription is dropped first.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
		
	public static int LAST_ITEM_HEIGHT = 0;
	/**
	 * Static, so it is computed once from the first holdings load and kept for later instances.
	 */
	public static int LIST_HEIGHT = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(getParent()).inflate(R.layout.clientportfolio, null);
		setContentView(view);
	
		pref = getSharedPreferences("PrefsETrade", MODE_PRIVATE);
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		
		// A non-numeric resource value falls back to 0, which disables throttling.
		try {
			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		} catch (NumberFormatException e) {
			refreshInterval = 0;
		}
		
		isStopLoading = false;
		
		tv_acctno = (TextView) findViewById(R.id.tv_acctno);
		tv_acctno.setText(ConnectionTool.loginDataMap.get("accountId"));
		tv_acctno2 = (TextView) findViewById(R.id.tv_acctno2);
		tv_acctno2.setText(ConnectionTool.loginDataMap.get("accountId"));
		header = (TableLayout) findViewById(R.id.header);
		rl_acc =  (View) findViewById(R.id.rl_acc);
		
		tv_cashBalance = (TextView) findViewById(R.id.tv_pf_totalCashBalance);
		tv_totalUnclearedCash = (TextView) findViewById(R.id.tv_pf_totalUnclearedCash);
		tv_totalMarginValue = (TextView) findViewById(R.id.tv_pf_totalMarginValue);
		tv_usedPurchasingPower = (TextView) findViewById(R.id.tv_pf_usedPurchasePower);
		tv_purchasingPower = (TextView) findViewById(R.id.tv_pf_availPurchasePower);
		tv_totalMktValue = (TextView) findViewById(R.id.tv_pf_totalMarketValue);
		tv_portfolio = (TextView) findViewById(R.id.tv_pf_totalPortfolio);
		tv_availCashBalance = (TextView) findViewById(R.id.tv_pf_totalCashAvailBalance);
		
		
		iv_btn_porfolio_expand = (ImageView) findViewById(R.id.btn_portfolio_expand);
		iv_btn_porfolio_hide = (ImageView)findViewById(R.id.btn_portfolio_hide);
		tr_expand = (View) findViewById(R.id.tr_expand);
		tr_hide = (View) findViewById(R.id.tr_hide);
		
		tl_msg = (TableLayout) findViewById(R.id.tl_msg);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		
		lv_client_portfolio = (ListView) findViewById(R.id.lv_client_portfolio);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		
		lv_client_portfolio.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if( scrollState == SCROLL_STATE_IDLE ){
					// keep the padding row(s) at the end out of view
					int lastItemID = lv_client_portfolio.getCount() - 1 - EX_ROWS;
					// Example: 5 holdings plus 1 placeholder give a count of 6, so lastItemID is
					// 4; if scrolling stops with row 4 or later at the top, the list snaps back to
					// row 4.
					if (lv_client_portfolio.getFirstVisiblePosition() >= lastItemID) {
						lv_client_portfolio.setSelection(lastItemID);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		
		// Switches to a loading state and asks for account info; isRefreshing is set so a
		// throttled refresh is refused until the response is handled.
		iv_btn_porfolio_expand.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isShowAcctDetail = true;
				isStopLoading = false;
				
				isRefreshing = true;
				
				tv_msg.setText("");
				if (tl_msg.getVisibility() == View.VISIBLE)
					tl_msg.setVisibility(View.GONE);
				if (lv_client_portfolio.getVisibility() == View.VISIBLE)
					lv_client_portfolio.setVisibility(View.INVISIBLE);
				if (fullscreen_loading_style.getVisibility() != View.VISIBLE)
					fullscreen_loading_style.setVisibility(View.VISIBLE);
				
				findViewById(R.id.scrollview_header).setVisibility(View.GONE);
				sendAPIAccountInfoRequest();
			}
		});
		
		// refreshClientPortfolio calls this listener through performClick so every refresh starts
		// from list mode.
		iv_btn_porfolio_hide.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isShowAcctDetail = false;
				showAccountInfo(false);
			}
		});
	}
	
	
	/**
	 * Set the account info display / hide.
	 * @param bShow
	 */
	public void showAccountInfo(boolean bShow){
		// Only swaps the summary and list areas and the root background; the message table and
		// loading overlay are left to the callers.
		if (bShow) {
			tr_hide.setVisibility(View.VISIBLE);
			tr_expand.setVisibility(View.INVISIBLE);
			rl_acc.setVisibility(View.GONE);
			lv_client_portfolio.setVisibility(View.INVISIBLE);
			findViewById(R.id.scrollview_header).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_root).setBackgroundResource(R.drawable.portfolio_acct_info);
		} else {
			if (lv_client_portfolio.getVisibility() != View.VISIBLE)
				lv_client_portfolio.setVisibility(View.VISIBLE);
			tr_hide.setVisibility(View.INVISIBLE);
			tr_expand.setVisibility(View.VISIBLE);
			rl_acc.setVisibility(View.VISIBLE);
			findViewById(R.id.scrollview_header).setVisibility(View.GONE);
			findViewById(R.id.rl_root).setBackgroundResource(R.drawable.bkgd_trade);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		super.init();
		Log.e("ok", "ClientPortfolioActivity onResume");
		// When isSS() is true the quote subscription is rebuilt with the single field "34" for
		// every non-empty code, not only HKEX codes as in sendStockInfoRequest; the old one is
		// removed first.
		if (isSS()) {
			removeRequest(codes, fieldIDs);
			
			codes.clear();
			fieldIDs.clear();
			
			// The set collapses codes that trim to the same value, so each is requested once.
			HashSet<String> codeSet = new HashSet<String>();
			for (int i = 0; i < itemList.size(); i++) {
				String stockCode = itemList.get(i).getStockCode();
				if (stockCode != null && !"".equals(stockCode)) {
					codeSet.add(Util.trimStockCode(stockCode));
				}
			}
			
			codes.addAll(codeSet);
			
			fieldIDs.add("34");
			sendRequest(codes, fieldIDs, false);
		}
	}

	/**
	 * Queues an account info request whose body is just the URL-encoded session id; if encoding
	 * throws, the raw id is sent. The returned number is kept so apiMsgHandler can match the
	 * reply, and the API thread is signalled after queueing.
	 */
	private void sendAPIAccountInfoRequest(){
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.acct_info_url).toString();
		
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		accInfoReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Parses an account info reply and either shows the summary or an error message. The old cash
	 * rows are removed and accountInfo cleared before parsing, so a failing reply leaves no stale
	 * values behind.
	 */
	private void updateAccountInfo(String responseMsg){
		if(isStopLoading) return;
		System.out.println("responseMsg : "+responseMsg);
		tv_msg.setText("");
		if (tl_msg.getVisibility() != View.GONE)
			tl_msg.setVisibility(View.GONE);
		
		Resources res = this.getResources();
		
		if (isStopLoading)
			return;
		// Kept as the code when the reply is exactly this string, so parsing is skipped entirely.
		String returnCode = "RTN00001";

		// removing cash view from table
		for (int z = 0; z < cashView.size(); z++) {
			header.removeView(cashView.get(z));
		}
			
		accountInfo.clear();
		// JSON with returnCode and accountId fills accountInfo and the cash list; JSON without
		// accountId gives "RTN00002"; JSON without returnCode uses errorCode if present, else
		// "RTN00002".
		if (!responseMsg.equals(returnCode)) {
			if (Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode")) {
					if (dataMap.containsKey("accountId")) {
						returnCode = dataMap.get("returnCode");
						// get the cash information
						if (dataMap.containsKey("cashBalance"))
							accountInfo.setCashBalance(Double.parseDouble(dataMap
									.get("cashBalance")));
						if (dataMap.containsKey("purchasingPower"))
							accountInfo.setAvailPurchasePower(Double
									.parseDouble(dataMap
											.get("purchasingPower")));
						if (dataMap.containsKey("availCashBalance"))
							accountInfo.setCashAvailBalance(Double
									.parseDouble(dataMap
											.get("availCashBalance")));
						if (dataMap.containsKey("totalUnclearedCash"))
							accountInfo.setTotalUnclearedCash(Double
									.parseDouble(dataMap
											.get("totalUnclearedCash")));
						if (dataMap.containsKey("totalMarginValue"))
							accountInfo.setTotalMarginValue(Double
									.parseDouble(dataMap
											.get("totalMarginValue")));
						if (dataMap.containsKey("usedPurchasingPower"))
							accountInfo.setUsedPurchasePower(Double
									.parseDouble(dataMap
											.get("usedPurchasingPower")));
						if (dataMap.containsKey("totalMktValue"))
							accountInfo.setTotalMarketValue(Double
									.parseDouble(dataMap
											.get("totalMktValue")));
						if (dataMap.containsKey("totalMktValue"))
							accountInfo.setTotalMarketValue(Double
									.parseDouble(dataMap
											.get("totalMktValue")));
						// get the content of the cash list
						ArrayList<HashMap<String, String>> list = Util
								.getJSONContect(responseMsg, "cashPosition");
						for (int i = 0; i < list.size(); i++) {
							dataMap = list.get(i);
							AccountCash accountCash = new AccountCash();
							if (dataMap.containsKey("ccy"))
								accountCash.setCcy(dataMap.get("ccy"));
							
							if (dataMap.containsKey("availAmt"))
								accountCash.setAvailAmt(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("availAmt"))));
							
							if (dataMap.containsKey("unclearedAmt"))
								accountCash.setUnclearedAmt(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("unclearedAmt"))));
							
							if (dataMap.containsKey("amt"))
								accountCash.setAmt(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("amt"))));
							
							accountInfo.getCashList().add(accountCash);
						}
					} else {
						returnCode = "RTN00002";
					}
				} else {
					if (dataMap.containsKey("errorCode")) {
						returnCode = dataMap.get("errorCode");
					} else {
						returnCode = "RTN00002";
					}
				}
			} else {
				// Delimited reply: element 0 is the code; when more follow, elements 2 and 3 are
				// cash balance and purchasing power.
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					// get the cash information
					accountInfo.setCashBalance(Double.parseDouble(dataArray[2]));
					accountInfo.setAvailPurchasePower(Double.parseDouble(dataArray[3]));
				}
			}
		}
		
		// Each currency's template table is filled, then emptied with removeAllViews so its three
		// rows, now without a parent, can be added to header.
		ArrayList<AccountCash> cashList = accountInfo.getCashList();
		for (int i = 0; i < cashList.size(); i++) {
			AccountCash cash = cashList.get(i);
			TableLayout cashinflate = (TableLayout) getLayoutInflater().inflate(R.layout.clientportfolio_cashlist, null);
			TableRow trCcy = (TableRow) cashinflate.getChildAt(0);
			TextView ccy = (TextView) trCcy.getChildAt(0);
			ccy.setText(cash.getCcy());
			TableRow trAmt = (TableRow) cashinflate.getChildAt(1);
			TextView amt = (TextView) trAmt.getChildAt(1);
			amt.setText(cash.getAmt());
			TableRow travailAmt = (TableRow) cashinflate.getChildAt(2);
			TextView availAmt = (TextView) travailAmt.getChildAt(1);
			availAmt.setText(cash.getAvailAmt());
			cashinflate.removeAllViews();
			
			cashView.add(trCcy);
			header.addView(trCcy);
			cashView.add(trAmt);
			header.addView(trAmt);
			cashView.add(travailAmt);
			header.addView(travailAmt);
		}
		if (isStopLoading)
			return;
		// update the account information
		if (returnCode.equals("RTN00000")) {
			resultMsg = "";
		} else {
			resultMsg = TradeMain.getRespString(returnCode, res);
		}
		if (isStopLoading)
			return;
		// On error the summary fields are not updated and showAccountInfo is not called, so the
		// summary stays hidden; resultMsg stays set, so the next holdings reply is discarded.
		if (!resultMsg.equals("")) {
			tv_msg.setText(resultMsg);
			tl_msg.setVisibility(View.VISIBLE);
			fullscreen_loading_style.setVisibility(View.GONE);
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			
			isRefreshing = false;
			return;
		}
		
		// Values are shown as formatted strings; the total portfolio figure comes from
		// AccountInfo.getTotalPortfolio.
		tv_cashBalance.setText(Util.getFormattedAmountMoney(accountInfo.getCashBalance()));
		tv_totalUnclearedCash.setText(Util.getFormattedAmountMoney(accountInfo.getTotalUnclearedCash()));
		tv_totalMarginValue.setText(Util.getFormattedAmountMoney(accountInfo.getTotalMarginValue()));
		tv_usedPurchasingPower.setText(Util.getFormattedAmountMoney(accountInfo.getUsedPurchasePower()));
		tv_purchasingPower.setText(Util.getFormattedAmountMoney(accountInfo.getAvailPurchasePower()));
		tv_totalMktValue.setText(Util.getFormattedAmountMoney(accountInfo.getTotalMarketValue()));
		tv_portfolio.setText(Util.getFormattedAmountMoney(accountInfo.getTotalPortfolio()));
		tv_availCashBalance.setText(Util.getFormattedAmountMoney(accountInfo.getCashAvailBalance()));
		fullscreen_loading_style.setVisibility(View.GONE);
		lastRefreshTime = new Timestamp(System.currentTimeMillis());
		
		isRefreshing = false;
		
		showAccountInfo(true);
	}
	
	/**
	 * Same as the account info request except that "|" follows the session id; for an id "a b" the
	 * body is "a+b|", since URLEncoder turns a space into "+".
	 */
	private void sendAPIPortfolioHolding(){
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.clientportfolio_url).toString();
		
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		portfolioHoldingReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}
	
	/**
	 * Parses a holdings reply into itemList, starts the quote subscription and, when no quotes are
	 * subscribed, builds the list at once; otherwise refresh() builds it when quotes arrive.
	 */
	private void updatePortfolioHolding(String responseMsg){
		if (isStopLoading)
			return;
		// update the listview & scrollableList
		if (!resultMsg.equals("")) {
			resultMsg = "";
			return;
		}
		
		Resources res = this.getResources();
		// get the user portfolio
		itemList.clear();
		mView2Pos.clear();
		mPos2View.clear();
		String returnCode = "RTN00001";
			if (!responseMsg.equals(returnCode)){
				if (Util.isJSON(responseMsg)){
					Map<String, String> dataMap = Util.getJSONData(responseMsg);
					if (dataMap.containsKey("returnCode")) {
						if (dataMap.containsKey("totalRecord")) {
							returnCode =  dataMap.get("returnCode");
							// get the content of the portfolio
							if (Integer.parseInt(dataMap.get("totalRecord")) > 0) {
								if (dataMap.containsKey("portfolioHoldingList"))
									itemList = getJSONClientPortfolio(responseMsg);
							}
						} else {
							returnCode = "RTN00002";
						}
					} else {
						if (dataMap.containsKey("errorCode")) {
							returnCode = dataMap.get("errorCode");
						} else {
							returnCode = "RTN00002";
						}
					}
				} else {
					// Delimited reply: element 0 is the code, element 1 the record count, records
					// from element 2.
					String[] dataArray = Util.getDELIMData(responseMsg);
					if (dataArray.length == 1) {
						returnCode = dataArray[0];
					} else {
						returnCode = dataArray[0];
						int totalRecord =  Integer.parseInt(dataArray[1]);
						if(totalRecord>0)
							itemList = getDELIMClientPortfolio(dataArray,totalRecord);
					}
				}
				
			}
			if (isStopLoading)
				return;
			if (returnCode.equals("RTN00000")) {
				if (itemList.size() == 0)
					resultMsg = res.getText(R.string.RTN00004).toString();
				else 
					resultMsg = "";
			} else {
				resultMsg = TradeMain.getRespString(returnCode, res);
			}
			if (isStopLoading)
				return;
			
			// Set once from the loading overlay's height minus the account bar's height.
			if(LIST_HEIGHT==0)
				LIST_HEIGHT = fullscreen_loading_style.getHeight() - findViewById(R.id.rl_acc).getHeight();
			// Fills codes only for HKEX rows; an empty codes list means no quote batch will
			// follow, so the list is shown below.
			sendStockInfoRequest();
			
			// with no quote request pending, show the list now instead of in refresh()
			if(codes.size() == 0){
				if (resultMsg.equals("")) {
					for(int p = 0;p < EX_ROWS;p++){
						ClientPortfolioStruct tmp = new ClientPortfolioStruct();
						tmp.setStockCode("");
						itemList.add(tmp);
					}
					
					ClientPortfolioAdapter clientPortfolioAdapter = new ClientPortfolioAdapter(this, itemList);
					lv_client_portfolio.setDividerHeight(0);
					lv_client_portfolio.setAdapter(clientPortfolioAdapter);
					
					if(!isShowAcctDetail)
						lv_client_portfolio.setVisibility(View.VISIBLE);
				} else {
					tv_msg.setText(resultMsg);
					if(!isShowAcctDetail) {
						tl_msg.setVisibility(View.VISIBLE);
						fullscreen_loading_style.setVisibility(View.GONE);
					}
					lastRefreshTime = new Timestamp(System.currentTimeMillis());
					isRefreshing = false;
				}
				if(!isShowAcctDetail)
					fullscreen_loading_style.setVisibility(View.GONE);
				
				lastRefreshTime = new Timestamp(System.currentTimeMillis());
				
				isRefreshing = false;
			
			}
		}
	
	/**
	 * Builds holdings from the JSON list, formatting numbers into display strings; later code
	 * parsing stockOnHand therefore strips the commas first. A missing currency becomes "--", and
	 * exchangeCode goes through LoginFormatter.turnUnicode, keeping the raw value if that throws.
	 */
	private ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(String responseMsg) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();

		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "portfolioHoldingList");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> dataMap = list.get(i);
			ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
			if (dataMap.containsKey("recordIndex"))
				clientPortfolio.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			if (dataMap.containsKey("stockCode"))
				clientPortfolio.setStockCode(dataMap.get("stockCode"));
			if (dataMap.containsKey("stockName"))
				clientPortfolio.setStockName(dataMap.get("stockName"));
			if (dataMap.containsKey("stockOnHand"))
				clientPortfolio.setStockOnHand(Util.getFormattedQty(Integer.parseInt(dataMap.get("stockOnHand"))));
			if (dataMap.containsKey("marketValue"))
				clientPortfolio.setMktValue(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("marketValue"))));
			if (dataMap.containsKey("avgPrice"))
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataMap.get("avgPrice"))));
			if (dataMap.containsKey("profitLoss"))
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("profitLoss"))));
			if (dataMap.containsKey("currency"))
				clientPortfolio.setCurrency(dataMap.get("currency"));
			else
				clientPortfolio.setCurrency("--");
			
			if (dataMap.containsKey("exchangeCode"))  {
				try {
					clientPortfolio.setExchangeCode(LoginFormatter.turnUnicode(dataMap.get("exchangeCode")));	
				} catch (Exception e) {
					clientPortfolio.setExchangeCode(dataMap.get("exchangeCode"));
				}
				
			}
			
			if (dataMap.containsKey("stockCcy"))
				clientPortfolio.setStockCurrency(dataMap.get("stockCcy"));
			
			stockList.add(clientPortfolio);
		}
		return stockList;
		

	}
	
	/**
	 * Reads totalRecord records of 15 fields each starting at element 2, using offsets 0, 1, 2, 3,
	 * 8, 11 and 12. Example: the second record starts at 17, so its stock code is element 18 and
	 * its market value element 28.
	 */
	private ArrayList<ClientPortfolioStruct> getDELIMClientPortfolio(String[] dataArray, int totalRecord) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		int i, pos = 2;
		if (totalRecord > 0) {
			for (i = 0; i < totalRecord; i++) {
				ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
				clientPortfolio.setRecordIndex(Integer.parseInt(dataArray[pos]));
				clientPortfolio.setStockCode(dataArray[pos + 1]);
				clientPortfolio.setStockName(dataArray[pos + 2]);
				clientPortfolio.setStockOnHand(Util.getFormattedQty(Integer.parseInt(dataArray[pos + 3])));
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataArray[pos + 8])));
		

				clientPortfolio.setMktValue(Util.getFormattedAmountMoney(Double.parseDouble(dataArray[pos + 11])));
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataArray[pos + 12])));
				
				stockList.add(clientPortfolio);

				pos += 15;
			}
		}
		return stockList;
	}
	
	/**
	 * Opens the order ticket as a popup through the grandparent ScrollableTabActivity; putExtras
	 * copies the bundle, so it is called again after SRC and ISFOCUS are added for them to reach
	 * the intent.
	 */
	public void openNewOrderWindow(View v, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this.getParent(), BidAskTicket.class);
		intent.putExtras(bundle);
		bundle.putString("SRC", BidAskTicketForQuote.FROM_PORTFOLIO);
		bundle.putBoolean("ISFOCUS", true);
		intent.putExtras(bundle);
		((ScrollableTabActivity)this.getParent().getParent()).showPopupWindow(intent);
		// refresh window size
		View vHeader = findViewById(R.id.header);
		vHeader.requestLayout();
	}
	
	/**
	 * Shows a session expired dialog and returns to the login page.
	 */
	private void forceLogoutBySessionExpired () {
		// Not cancelable, so only the confirm button closes it, and that sends the app to the
		// login page.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.view.getContext());
		builder.setTitle(R.string.message);
		builder.setMessage(R.string.RTN00003).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Util.GLOBAL_ACTIVITY.goToLogin();
					}
				});							
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	
	/**
	 * Stops the currently loading page.
	 */
	public void stopLoading() {
		// Cancels both queued requests and resets their numbers, so a reply that still arrives
		// matches neither branch in apiMsgHandler; the loading overlay is left as it is.
		isStopLoading = true;
		APIMsgThread.removeQueue(accInfoReqNo);
		APIMsgThread.removeQueue(portfolioHoldingReqNo);
		accInfoReqNo = -1;
		portfolioHoldingReqNo = -1;
		isRefreshing = false;
	}

	/**
	 * Forces list mode, then reloads the holdings. Unless ignoreInterval is true, a positive
	 * refreshInterval blocks the call while a refresh runs or too soon after the last one: with
	 * 5000 ms and a refresh 3000 ms ago it returns. isStopLoading is cleared even when the call is
	 * blocked.
	 */
	public void refreshClientPortfolio(boolean ignoreInterval) {
		iv_btn_porfolio_hide.performClick();
		
		isStopLoading = false;
		if(!ignoreInterval && refreshInterval > 0 && (isRefreshing || new Timestamp(System.currentTimeMillis()).getTime() - lastRefreshTime.getTime() < refreshInterval)) {
			return;
		}
		
		isRefreshing = true;
		
		tv_msg.setText("");
		if (tl_msg.getVisibility() != View.GONE)
			tl_msg.setVisibility(View.GONE);
		if (lv_client_portfolio.getVisibility() != View.INVISIBLE)
			lv_client_portfolio.setVisibility(View.INVISIBLE);
		if (fullscreen_loading_style.getVisibility() != View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		
		// Cleared so an earlier account info error does not make updatePortfolioHolding drop this
		// reply.
		resultMsg = "";
		sendAPIPortfolioHolding();
	}
	
	@Override
	public void refresh(ArrayList<RecentSearchStruct> data) {
		if(data == null || data.size() == 0) {
			return;
		}
		
		lastUpDateTime = data.get(0).getTimestamp();
		
		HashMap<String, RecentSearchStruct> rssMap = new HashMap<String, RecentSearchStruct>();
		HashMap<String, String> codeNominalMap = new HashMap<String, String>();
		boolean isJosnData = false;
		for(int i = 0; i < data.size(); i++) {
			RecentSearchStruct rss = data.get(i);
			rssMap.put(rss.getCode(), rss);
			
			if (rss.getCurrency() != null && rss.getName() != null) {
				isJosnData = true;
			}
			
			if (rss.getNominal() != null && !"".equals(rss.getNominal())) {
				codeNominalMap.put(rss.getCode(), rss.getNominal());
			}
		}
		
		// Full batch: HKEX rows take name and currency from ConnectionTool.getRecentStock and
		// change and nominal from this batch, then the placeholders are appended and the adapter
		// built; this is where the list first appears when quotes were subscribed.
		if (isJosnData) {
			for (int i = 0; i < itemList.size(); i++) {
				ClientPortfolioStruct cp = itemList.get(i);
				if (cp.getStockCode().length() == 0 || !cp.getExchangeCode().equals("HKEX"))
						continue;
				
				String code = Util.trimStockCode(cp.getStockCode());
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				if (rss != null){
					cp.setStockName(rss.getName());
					cp.setCurrency(rss.getCurrency().trim());
					
					RecentSearchStruct rssList = rssMap.get(code);
					
					if (rssList != null && cp.getExchangeCode().equals("HKEX")) {
							String nominal = rssList.getNominal();
							cp.setQodChange(rssList.getChg());
							if(nominal != null && !"".equals(nominal)) {
								// An unparsable nominal is displayed as 0, and the market value
								// below uses the same value.
								double nom = 0;
								try {
									nom = Double.parseDouble(nominal);
								} catch (Exception e) {}
								cp.setNominal(Util.getFormattedMoney(nom));
								String stockOnHand=cp.getStockOnHand().replaceAll(",", "");
								// Example: nominal "12.5" and stockOnHand "1,000" give 12.5 × 1000
								// = 12500, shown as a formatted amount.
								double mktValue= nom*Integer.parseInt(stockOnHand);
								cp.setMktValue(Util.getFormattedAmountMoney(mktValue));
							}
					}
				}
			}
			
			if (resultMsg.equals("")) {
				for(int p = 0;p < EX_ROWS;p++){

					ClientPortfolioStruct tmp = new ClientPortfolioStruct();
					tmp.setStockCode("");
					itemList.add(tmp);
				}
				
				ClientPortfolioAdapter clientPortfolioAdapter = new ClientPortfolioAdapter(this, itemList);
				lv_client_portfolio.setDividerHeight(0);
				lv_client_portfolio.setAdapter(clientPortfolioAdapter);
				if(!isShowAcctDetail)
					lv_client_portfolio.setVisibility(View.VISIBLE);
			} else {
				tv_msg.setText(resultMsg);
				if(!isShowAcctDetail)
					tl_msg.setVisibility(View.VISIBLE);
			}
			
			if(!isShowAcctDetail)
				fullscreen_loading_style.setVisibility(View.GONE);
			
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
			return;
		}
		
		// Other batches only recompute nominal and market value for rows whose code arrived with a
		// non-empty nominal; an unparsable nominal counts as 0.
		boolean bNominalChange = false;
		for(int i = 0; i < itemList.size(); i++){
			ClientPortfolioStruct cs = itemList.get(i);			
			if (cs.getStockCode().length() == 0)
				continue;
			
			String nominal = codeNominalMap.get(Util.trimStockCode(cs.getStockCode()));
			if (nominal == null || nominal.equals("")) {
				continue;
			}
			
			double nom = 0;
			try {
				nom = Double.parseDouble(nominal);
			} catch (Exception e) {}
			
			cs.setNominal(Util.getFormattedMoney(nom));
			String stockOnHand=cs.getStockOnHand().replaceAll(",", "");
			double mktValue= nom*Integer.parseInt(stockOnHand);
			cs.setMktValue(Util.getFormattedAmountMoney(mktValue));
			
			bNominalChange = true;
		}
		
		// update only the rows currently bound to their positions
		if (bNominalChange && lv_client_portfolio.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < itemList.size(); i++) {
				ClientPortfolioStruct cp = itemList.get(i);
				String code = cp.getStockCode();
					if (code.length() == 0)
						continue;

				if (codeNominalMap.get(Util.trimStockCode(code)) == null)
					continue;
				
				View convertView = mPos2View.get(i);
				
				if(convertView != null){
					// A row view is written only if the reverse map still ties it to position i,
					// since a recycled view may now show another row.
					int pos = mView2Pos.get(convertView);
					if(pos == i){
						TextView nominal = (TextView) convertView.findViewById(R.id.tv_stock_nominal);
						TextView mkt_val = (TextView) convertView.findViewById(R.id.tv_mkt_value);
						
						if(nominal != null)
							nominal.setText(cp.getNominal());
						if(mkt_val != null)
							mkt_val.setText(cp.getMktValue());
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the quote subscription for HKEX rows with a non-empty code, sending it only when at
	 * least one such code exists; otherwise codes stays empty, which updatePortfolioHolding
	 * checks.
	 */
	protected void sendStockInfoRequest(){
		removeRequest(codes, fieldIDs);

		codes.clear();
		fieldIDs.clear();
		
		HashSet<String> codeSet = new HashSet<String>();
		for (int i = 0; i < itemList.size(); i++) {
			ClientPortfolioStruct clientPortfolio = itemList.get(i);
			if (clientPortfolio.getStockCode().length() == 0 || !clientPortfolio.getExchangeCode().equals("HKEX"))
					continue;
			String code = Util.trimStockCode(clientPortfolio.getStockCode());
			codeSet.add(code);
		}
		
		if(codeSet.size() > 0){
			codes.addAll(codeSet);
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			fieldIDs.add("34");
			fieldIDs.add("40");
			sendRequest(codes, fieldIDs, false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("ok", "ClientPortfolioActivity OnPause");
		// The subscription is dropped on pause; onResume rebuilds it only when isSS() is true.
		removeRequest(codes, fieldIDs);
	}


	public boolean isSS() {
		return isSS;
	}


	/**
	 * Timestamp of the first record of the latest quote batch; empty until a batch arrives.
	 */
	public String getLastUpDateTime() {
		return lastUpDateTime;
	}
	
	/**
	 * Handles responses from the server and passes them to the account info
	 * or portfolio holding update.
	 */
	public Handler apiMsgHandler = new Handler() {
		// Each request number is reset to -1 before its update runs, so a repeated number in the
		// queue is not handled twice; replies that match neither pending request are dropped.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(apiMsgQueue.size() == 0) return;
			
			while (apiMsgQueue.size() > 0) {
				APIMsgResponse response = apiMsgQueue.dequeue();
				if(accInfoReqNo == response.getReqNo()){
					accInfoReqNo = -1;
					updateAccountInfo(response.getReturnMsg());
				}else if(portfolioHoldingReqNo == response.getReqNo()){
					portfolioHoldingReqNo = -1;
					updatePortfolioHolding(response.getReturnMsg());
				}
			}
			
		}
	};
	
	/**
	 * To handle the Msg from api which is used for refreshing.
	 */
	public Handler refHandler = new Handler(){
		// After stopLoading these messages are ignored; otherwise they trigger a throttled
		// refresh.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!isStopLoading){
				refreshClientPortfolio(false);
			}
		}
	};
}

/*
 * Shows a trading account's stock holdings in a list and, on request, an account-detail panel with
 * balances and per-currency cash rows. Holdings and account data are requested through TradeApi,
 * and the replies come back on Handlers. Each reply is parsed as JSON or as a delimited field
 * array into itemList or accountInfo. After holdings arrive, the stock codes are subscribed for
 * streaming fields through the inherited sendRequest/removeRequest, tracked in codes and fieldIDs.
 * refresh() then fills in names and nominal prices, recomputes market values and builds the list
 * adapter. The flags isStopLoading, isRefreshing and isShowAcctDetail are shared by all of these
 * paths and decide whether a late reply may still change the screen.
 */
package com.telvezo.portfolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.home.LoginFormatter;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.trademain.TradeMain;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClientPortfolioFM extends QuoteIntegrate {
	private static final String TAG = "ClientProtfolioActivity";

	private SharedPreferences pref;
	private LinearLayout fullscreen_loading_style;
	/**
	 * Number of blank rows (stock code "") added after the real holdings. The scroll listener
	 * subtracts it to find the last real row: with 5 holdings the adapter has 6 items, so
	 * lastItemID = 6 - 1 - 1 = 4.
	 */
	public static final int EX_ROWS = 1; // extra rows no need to capture

	/**
	 * Static, so it is shared by every instance. It is set once, on the first holdings reply that
	 * finds it at zero, to the loading overlay's height minus the rl_acc height.
	 */
	public static int LIST_HEIGHT = 0;
	public static int LAST_ITEM_HEIGHT = 0;

	/**
	 * True from the expand click until the hide click or onResume. While it is set, the holdings
	 * and stock-info paths fill the list but keep the list, the message table and the loading
	 * overlay from being shown over the detail panel.
	 */
	private boolean isShowAcctDetail = false;

	TableLayout header;
	private LayoutInflater inflater;
	/**
	 * Cash rows that updateAccountInfo moved into header. The next account reply removes each of
	 * them from header before adding the new rows.
	 */
	private ArrayList<View> cashView = new ArrayList<View>();
	private AccountInfo 	accountInfo = new AccountInfo();
	private ArrayList<ClientPortfolioStruct> itemList = new ArrayList<ClientPortfolioStruct>();
	private TextView tv_msg;
	
	private TableLayout tl_msg;
	private ListView lv_client_portfolio;
	private TextView tv_acctno, tv_acctno2;
	
	private TextView tv_cashBalance;
	private TextView tv_totalUnclearedCash;
	private TextView tv_totalMarginValue;
	private TextView tv_usedPurchasingPower;
	private TextView tv_purchasingPower;
	private TextView tv_totalMktValue;
	private TextView tv_portfolio;

	private TextView tv_availCashBalance;
	
	private ImageView iv_btn_porfolio_expand, iv_btn_porfolio_hide;
	private View tr_expand, tr_hide, rl_acc;
	private View view;
	/**
	 * Read once in onCreateView from the login data, and passed with every holdings and account
	 * request.
	 */
	private String sessionId = null;
	/**
	 * An empty string means the last holdings reply succeeded with rows. refresh() reads it to
	 * choose between building the adapter and showing the message.
	 */
	private String resultMsg ="";
	private boolean isRefreshing = false; 
	private boolean isStopLoading = false; 
	/**
	 * Minimum gap, in milliseconds, between throttled refreshes. It is compared with a difference
	 * of Timestamp.getTime() values, and zero turns the throttle off.
	 */
	private int refreshInterval = 0; 
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	
	private String lastUpDateTime = ""; 
		
	public int position = -1;
	/**
	 * The two maps pair a row View with its list position, both ways. This class only clears them
	 * on each holdings reply and reads them in refresh(), which updates a row in place only when
	 * both maps agree.
	 */
	public HashMap<View, Integer> mView2Pos = new HashMap<View, Integer>();
	public HashMap<Integer, View> mPos2View = new HashMap<Integer, View>();
	/**
	 * The streaming subscription now in force. Every resubscribe first passes the old lists to
	 * removeRequest and then clears them, so the old codes are dropped before new ones are added.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	
	/**
	 * Inflates the layout, reads the account id into both account labels, looks up every view the
	 * other methods use, and wires the scroll listener and the expand/hide buttons. All later
	 * methods depend on these fields being set here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.clientportfolio, null);
		sessionId = ConnectionTool.loginDataMap.get("sessionId");

		try {
 			// The refresh_interval string resource must hold an integer. Any non-numeric text
 			// falls back to 0, which disables the interval check in refreshClientPortfolio.
 			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());			
		} catch (NumberFormatException e) {
			refreshInterval = 0;
		} 	 
		isStopLoading = false;
		
		tv_acctno = (TextView)view.findViewById(R.id.tv_acctno);
		tv_acctno.setText(ConnectionTool.loginDataMap.get("accountId"));
		tv_acctno2 = (TextView)view.findViewById(R.id.tv_acctno2);
		tv_acctno2.setText(ConnectionTool.loginDataMap.get("accountId"));


		header = (TableLayout)view.findViewById(R.id.header);
		rl_acc = view.findViewById(R.id.rl_acc);
		
		tv_cashBalance = (TextView) view.findViewById(R.id.tv_pf_totalCashBalance);
		tv_totalUnclearedCash = (TextView) view.findViewById(R.id.tv_pf_totalUnclearedCash);
		tv_totalMarginValue = (TextView) view.findViewById(R.id.tv_pf_totalMarginValue);
		tv_usedPurchasingPower = (TextView) view.findViewById(R.id.tv_pf_usedPurchasePower);
		tv_purchasingPower = (TextView) view.findViewById(R.id.tv_pf_availPurchasePower);
		tv_totalMktValue = (TextView) view.findViewById(R.id.tv_pf_totalMarketValue);
		tv_portfolio = (TextView)view.findViewById(R.id.tv_pf_totalPortfolio);
		tv_availCashBalance = (TextView) view.findViewById(R.id.tv_pf_totalCashAvailBalance);
		
		iv_btn_porfolio_expand = (ImageView) view.findViewById(R.id.btn_portfolio_expand);
		iv_btn_porfolio_hide = (ImageView) view.findViewById(R.id.btn_portfolio_hide);
		
		tr_expand = view.findViewById(R.id.tr_expand);
		tr_hide = view.findViewById(R.id.tr_hide);

		tl_msg = (TableLayout) view.findViewById(R.id.tl_msg);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		lv_client_portfolio = (ListView) view.findViewById(R.id.lv_client_portfolio);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		fullscreen_loading_style = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);

		lv_client_portfolio.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// Once scrolling stops, if the first visible row has reached the last real
				// holding, the list snaps back so that holding is the top row. This keeps the
				// padding rows from ending up alone on screen.
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastItemID = lv_client_portfolio.getCount() - 1 - EX_ROWS;
					if (lv_client_portfolio.getFirstVisiblePosition() >= lastItemID) {
						lv_client_portfolio.setSelection(lastItemID);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Expand asks the server for account details. Hide returns to the list, shows the loading
		// overlay and fetches the holdings again.
		iv_btn_porfolio_expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAccountInfoRequest();				
			}
		});
		iv_btn_porfolio_hide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowAcctDetail = false;
				showAccountInfo(false);
				fullscreen_loading_style.setVisibility(View.VISIBLE);
				lv_client_portfolio.setVisibility(View.GONE);
				sendAPIPortfolioHolding();		
			}
		});
		return view;
	}
	/**
	 * Sets the list to INVISIBLE rather than GONE. refHandler reads INVISIBLE as meaning the
	 * detail panel is active. The header scroll view stays hidden until updateAccountInfo reports
	 * success and calls showAccountInfo(true).
	 */
	private void setAccountInfoRequest() {
		isShowAcctDetail = true;
		isStopLoading = false;
		isRefreshing = true;

		tv_msg.setText("");
		if (tl_msg.getVisibility() == View.VISIBLE) {
			tl_msg.setVisibility(View.GONE);
		}
		if (lv_client_portfolio.getVisibility() == View.VISIBLE) {		
			lv_client_portfolio.setVisibility(View.INVISIBLE);
		}
		if (fullscreen_loading_style.getVisibility() != View.VISIBLE) {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.scrollview_header).setVisibility(View.GONE);
		sendAPIAccountInfoRequest();
	}

	// show hide account info
	public void showAccountInfo(boolean bShow){
		// true swaps the buttons, hides the rl_acc row and the list, and shows the header scroll
		// view on the account-info background. false restores the list, the rl_acc row, the expand
		// button and the trade background.
		if(bShow){
			tr_hide.setVisibility(View.VISIBLE);
			tr_expand.setVisibility(View.INVISIBLE);
			rl_acc.setVisibility(View.GONE);		
			lv_client_portfolio.setVisibility(View.INVISIBLE);
			view.findViewById(R.id.scrollview_header).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_root).setBackgroundResource(R.drawable.portfolio_acct_info);
		}
		else{
			if(lv_client_portfolio.getVisibility() != View.VISIBLE){
				lv_client_portfolio.setVisibility(View.VISIBLE);
			}
			tr_hide.setVisibility(View.INVISIBLE);
			tr_expand.setVisibility(View.VISIBLE);
			rl_acc.setVisibility(View.VISIBLE);
			view.findViewById(R.id.scrollview_header).setVisibility(View.GONE);
			view.findViewById(R.id.rl_root).setBackgroundResource(R.drawable.bkgd_trade);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		super.init();
		LogUtil.e("ok", "ClientPortfolioActivity onResume");
		// Renews the subscription for field "34" only, using the trimmed codes of the current
		// items with no exchange prefix. Empty and null codes are skipped, and the HashSet drops
		// duplicate codes.
		if (isSS){
			removeRequest(codes, fieldIDs);
			codes.clear();
			fieldIDs.clear();
			HashSet<String> codeSet = new HashSet<String>();
			for (int i=0; i<itemList.size(); i++) {
				String stockCode = itemList.get(i).getStockCode();
				if(stockCode!=null && !"".equals(stockCode)){
					codeSet.add(Util.trimStockCode(stockCode));
				}
			} 
			codes.addAll(codeSet);	
			fieldIDs.add("34");
			sendRequest(codes, fieldIDs, false);
		} 
		// Each resume returns the screen to list mode, even if the detail panel was open before
		// the pause.
		isShowAcctDetail = false;
		showAccountInfo(false);

	}

	private Handler apiAccInfoMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Replies that arrive after the fragment is detached, or whose payload is not a
			// String, are dropped. A payload that MQS.checkErrorMsg flags is dropped as well.
			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = "+msg.obj.toString());

				if (!MQS.checkErrorMsg(msg.obj.toString(), false))
					updateAccountInfo(msg.obj.toString());
			}
		}
	};
	
	private void sendAPIAccountInfoRequest() {
		TradeApi.sendAPIAccountInfoRequest(this, sessionId, apiAccInfoMsgHandler);
		
	}
	
	/**
	 * Fills accountInfo from the reply and shows it. The loading overlay is hidden before the stop
	 * check, so even a reply that arrives after stopLoading clears the spinner.
	 */
	private void updateAccountInfo(String responseMsg) {
		if (fullscreen_loading_style != null) {
			fullscreen_loading_style.setVisibility(View.GONE);
		}

		if (isStopLoading) {
			return;
		}
		
		System.out.println("responseMsg : "+responseMsg);
		String returnCode;
		Resources res = getResources();

		int i;
		if (isStopLoading) {
			return;
		}
		// Cash rows from the previous reply are removed from header before accountInfo is cleared
		// and rebuilt.
		for (i=0; i<cashView.size(); i++){
			header.removeView(cashView.get(i));
		}

		accountInfo.clear();
		// The reply can take three forms. The exact literal "RTN00001" is used as-is as the return
		// code. JSON needs both returnCode and accountId to be read in full; a JSON reply with
		// only errorCode uses that code, and any other JSON gives "RTN00002". Anything else is
		// split by Util.getDELIMData.
		if (responseMsg.equals("RTN00001")) {
			returnCode = "RTN00001";

		} else {
			if (Util.isJSON(responseMsg)){
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode")) {
					if (dataMap.containsKey("accountId")) {
						returnCode = dataMap.get("returnCode");
						if (dataMap.containsKey("cashBalance"))
							accountInfo.setCashBalance(Double.parseDouble(dataMap.get("cashBalance")));
						if (dataMap.containsKey("purchasingPower"))
							accountInfo.setAvailPurchasePower(Double.parseDouble(dataMap.get("purchasingPower")));
						if (dataMap.containsKey("availCashBalance"))
							accountInfo.setCashAvailBalance(Double.parseDouble(dataMap.get("availCashBalance")));
						if (dataMap.containsKey("totalUnclearedCash"))
							accountInfo.setTotalUnclearedCash(Double.parseDouble(dataMap.get("totalUnclearedCash")));
						if (dataMap.containsKey("totalMarginValue"))
							accountInfo.setTotalMarginValue(Double.parseDouble(dataMap.get("totalMarginValue")));
						if (dataMap.containsKey("usedPurchasingPower"))
							accountInfo.setUsedPurchasePower(Double.parseDouble(dataMap.get("usedPurchasingPower")));
						if (dataMap.containsKey("totalMktValue"))
							accountInfo.setTotalMarketValue(Double.parseDouble(dataMap.get("totalMktValue")));
						if (dataMap.containsKey("totalMktValue"))
							accountInfo.setTotalMarketValue(Double.parseDouble(dataMap.get("totalMktValue")));
						// Each cashPosition entry becomes one AccountCash. Its amounts are stored
						// already formatted, and keys missing from an entry are simply not set.
						ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "cashPosition");
						for(i=0; i<list.size();i++){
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

				} else if (dataMap.containsKey("errorCode")) {
					returnCode = dataMap.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
			} else{
				String dataArray[] = Util.getDELIMData(responseMsg);
				// A one-field array carries only the return code. Otherwise index 0 is the code,
				// index 2 the cash balance and index 3 the purchasing power, while index 1 is not
				// read. For example, ["RTN00000", "x", "1000.5", "800"] gives cash 1000.5 and
				// purchasing power 800.
				if(dataArray.length==1){
					returnCode=dataArray[0];
				}else{
					returnCode=dataArray[0];				
					accountInfo.setCashBalance(Double.parseDouble(dataArray[2].toString()));
					accountInfo.setAvailPurchasePower(Double.parseDouble(dataArray[3].toString()));

				}
			}			
		}
		ArrayList<AccountCash> cashList = accountInfo.getCashList();
		for(int cn=0; cn<cashList.size(); cn++){
			AccountCash cash = cashList.get(cn);
			// Reads fixed positions in the clientportfolio_cashlist layout: child 0 of row 0 holds
			// the currency, and child 1 of rows 1 and 2 holds the amount and the available amount.
			TableLayout cashinflate = (TableLayout) inflater.inflate(R.layout.clientportfolio_cashlist, null);
			TableRow trCcy = (TableRow) cashinflate.getChildAt(0);
			TextView ccy = (TextView) trCcy.getChildAt(0);
			ccy.setText(cash.getCcy());

			TableRow trAmt = (TableRow) cashinflate.getChildAt(1);
			TextView amt = (TextView) trAmt.getChildAt(1);
			amt.setText(cash.getAmt());


			TableRow trAvailAmt = (TableRow) cashinflate.getChildAt(2);
			TextView availAmt = (TextView) trAvailAmt.getChildAt(1);
			availAmt.setText(cash.getAvailAmt());

			// The rows must be detached from the inflated table before header.addView. A View that
			// still has a parent makes addView throw IllegalStateException.
			cashinflate.removeAllViews();
			cashView.add(trCcy);
			header.addView(trCcy);
			cashView.add(trAmt);
			header.addView(trAmt);
			cashView.add(trAvailAmt);
			header.addView(trAvailAmt);			
		} 
		if (isStopLoading) {
			return;
		}
		// Only "RTN00000" counts as success. Every other code is turned into display text by
		// TradeMain.getRespString.
		if(returnCode.equals("RTN00000")){				 
			resultMsg = "";
		}else
			resultMsg = TradeMain.getRespString(returnCode, res);
		if (isStopLoading) {
			return;
		}
		// On failure, the message table is shown and the detail panel stays closed. On success,
		// the eight totals are formatted into their labels and the panel is opened. Both branches
		// end the refresh and stamp lastRefreshTime.
		if( !resultMsg.equals("") ) {
			tv_msg.setText(resultMsg);
			tl_msg.setVisibility(View.VISIBLE);
			fullscreen_loading_style.setVisibility(View.GONE);
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
		} else {
			tv_cashBalance.setText(Util.getFormattedAmountMoney(accountInfo.getCashBalance()));
			tv_totalUnclearedCash.setText(Util.getFormattedAmountMoney(accountInfo.getTotalUnclearedCash()));
			tv_totalMarginValue.setText(Util.getFormattedAmountMoney(accountInfo.getTotalMarginValue()));
			tv_usedPurchasingPower.setText(Util.getFormattedAmountMoney(accountInfo.getUsedPurchasePower()));
			tv_purchasingPower.setText(Util.getFormattedAmountMoney(accountInfo.getAvailPurchasePower()));
			tv_totalMktValue.setText(Util.getFormattedAmountMoney(accountInfo	.getTotalMarketValue()));			
			tv_portfolio.setText(Util.getFormattedAmountMoney(accountInfo.getTotalPortfolio()));
			tv_availCashBalance.setText(Util.getFormattedAmountMoney(accountInfo.getCashAvailBalance()));			

			fullscreen_loading_style.setVisibility(View.GONE);
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
			showAccountInfo(true);
		}

	}
		

	private void sendAPIPortfolioHolding() {
		
		// The two empty strings are passed as-is to TradeApi.sendAPIPortfolioHolding.
		TradeApi.sendAPIPortfolioHolding(this, sessionId, "", "", apiPortfolioHoldingMsgHandler);
		
	}
	
	private Handler apiPortfolioHoldingMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = "+msg.obj.toString());

				if (!MQS.checkErrorMsg(msg.obj.toString(), false))
					updatePortfolioHolding(msg.obj.toString());
			}
		}
	};
	
	/**
	 * Rebuilds itemList from a holdings reply. The item list and both row maps are cleared before
	 * parsing, so a failed reply leaves no stale rows behind.
	 */
	private void updatePortfolioHolding(String responseMsg) {
		if (fullscreen_loading_style != null) {
			fullscreen_loading_style.setVisibility(View.GONE);
		}

		if (isStopLoading) {
			return;
		}

		Resources res = getResources();
		String returnCode;
		
		itemList.clear();
		mView2Pos.clear();
		mPos2View.clear();		

		if (responseMsg.equals("RTN00001")) {		
			returnCode = "RTN00001";
		} else {
			if (Util.isJSON(responseMsg)){
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				// JSON needs returnCode and totalRecord. The holding list is parsed only when
				// totalRecord is above zero and the portfolioHoldingList key is present, and
				// otherwise itemList stays empty.
				if (dataMap.containsKey("returnCode")) {
					if (dataMap.containsKey("totalRecord")) {
						returnCode = dataMap.get("returnCode");
						if(Integer.parseInt(dataMap.get("totalRecord")) >0){
							if (dataMap.containsKey("portfolioHoldingList")) {
								itemList = getJSONClientPortfolio(responseMsg);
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
			} else{
				// In the delimited form, index 1 is the record count, and the records start at
				// index 2 (see getDELIMClientPortfolio).
				String dataArray[] = Util.getDELIMData(responseMsg);
				if(dataArray.length==1){
					returnCode=dataArray[0];
				}else{
					returnCode=dataArray[0];

					int totalRecord = Integer.parseInt(dataArray[1]);
					if(totalRecord > 0){
						itemList = getDELIMClientPortfolio(dataArray, totalRecord);
					}
				}				
			}	
		}

		if (isStopLoading) {
			return;
		}
		// A successful reply with no holdings is still shown as a message, using the
		// R.string.RTN00004 text, rather than as an empty list.
		if(returnCode.equals("RTN00000")){
			if (itemList.size() == 0)
				resultMsg = res.getText(R.string.RTN00004).toString();
			else 
				resultMsg = "";
		}
		else
			resultMsg = TradeMain.getRespString(returnCode, res);
		
		if (isStopLoading) {
			return;
		}
		if(LIST_HEIGHT==0){
			LIST_HEIGHT = fullscreen_loading_style.getHeight() - view.findViewById(R.id.rl_acc).getHeight();
		}

		// If any holding has a stock code, the adapter is built later by refresh() when the
		// stock-info reply arrives. Only when no code was subscribed, as with an empty or failed
		// reply, is the list or message shown right here.
		sendStockInfoRequest();
		if (codes.size()==0) {
			if (resultMsg.equals("")) {
				// Adds the EX_ROWS padding rows. Their empty stock code makes every code-based
				// loop in this class skip them.
				for (int i = 0; i < EX_ROWS; i++) {
					ClientPortfolioStruct tmp = new ClientPortfolioStruct();
					tmp.setStockCode("");
					itemList.add(tmp);
				}

				ClientPortfolioAdapter2 clientPortfolioAdapter = new ClientPortfolioAdapter2(this, itemList, lv_client_portfolio);
				lv_client_portfolio.setDividerHeight(0);		
				lv_client_portfolio.setAdapter(clientPortfolioAdapter);
				if(!isShowAcctDetail)
					lv_client_portfolio.setVisibility(View.VISIBLE);
			} else {
				tv_msg.setText(resultMsg);
				if(!isShowAcctDetail)
					tl_msg.setVisibility(View.VISIBLE);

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
	 * Turns each portfolioHoldingList entry into a ClientPortfolioStruct. Numbers are stored as
	 * formatted strings, which is why refresh() strips commas from stockOnHand before parsing it.
	 * A missing currency becomes "--".
	 */
	private ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(String responseMsg) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();

		Map<String, String> dataMap;
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "portfolioHoldingList");
		for(int i=0; i<list.size();i++){
			dataMap =list.get(i);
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

			// The exchange code is passed through LoginFormatter.turnUnicode. If that throws any
			// Exception, the raw value is stored instead.
			if (dataMap.containsKey("exchangeCode")) {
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
	 * Static variant with a different set of defaults. When bIsSS is true, marketValue is not
	 * read, so market value comes later from the streamed nominal. Missing currency, stockCcy and
	 * dtdc fields become "". A missing or empty exchangeCode becomes "HKEX", with no turnUnicode
	 * step.
	 */
	public static ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(String responseMsg, boolean bIsSS) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();

		Map<String, String> dataMap;
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg, "portfolioHoldingList");
		for(int i=0; i<list.size();i++){
			dataMap =list.get(i);
			ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();

			if (dataMap.containsKey("recordIndex"))
				clientPortfolio.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));

			if (dataMap.containsKey("stockCode"))
				clientPortfolio.setStockCode(dataMap.get("stockCode"));

			if (dataMap.containsKey("stockName"))
				clientPortfolio.setStockName(dataMap.get("stockName"));

			if (dataMap.containsKey("stockOnHand"))
				clientPortfolio.setStockOnHand(Util.getFormattedQty(Integer.parseInt(dataMap.get("stockOnHand"))));

			if(!bIsSS){
				if (dataMap.containsKey("marketValue"))
					clientPortfolio.setMktValue(Util.getFormattedMoney(Double.parseDouble(dataMap.get("marketValue"))));
			}
			if (dataMap.containsKey("avgPrice"))
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataMap.get("avgPrice"))));

			if (dataMap.containsKey("profitLoss"))
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("profitLoss"))));

			if (dataMap.containsKey("currency"))
				clientPortfolio.setCurrency(dataMap.get("currency"));
			else
				clientPortfolio.setCurrency("");

			if (dataMap.containsKey("stockCcy"))
				clientPortfolio.setStockCurrency(dataMap.get("stockCcy"));
			else
				clientPortfolio.setStockCurrency("");

			if (dataMap.containsKey("dtdcStockCode"))
				clientPortfolio.setDtdcStockCode(dataMap.get("dtdcStockCode"));
			else
				clientPortfolio.setDtdcStockCode("");

			if (dataMap.containsKey("dtdcStockOnHand"))
				clientPortfolio.setDtdcStockOnHand(dataMap.get("dtdcStockOnHand"));
			else
				clientPortfolio.setDtdcStockOnHand("");

			if (dataMap.containsKey("exchangeCode") && !dataMap.get("exchangeCode").equals(""))
				clientPortfolio.setExchangeCode(dataMap.get("exchangeCode"));
			else
				clientPortfolio.setExchangeCode("HKEX");

			stockList.add(clientPortfolio);
		}
		return stockList;
	}
	/**
	 * Each record takes 15 fields, starting at index 2. Offsets 0, 1, 2, 3, 8, 11 and 12 are read.
	 * For the second record, pos = 17, so the quantity is at 20, the average price at 25, the
	 * market value at 28 and the profit/loss at 29. An array shorter than 2 + 15 * (totalRecord -
	 * 1) + 13 throws ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<ClientPortfolioStruct> getDELIMClientPortfolio(String[] dataArray, int totalRecord) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		if (totalRecord > 0) {
			for (int i = 0, pos = 2; i < totalRecord; i++, pos += 15) {
				ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
				clientPortfolio.setRecordIndex(Integer.parseInt(dataArray[pos]));
				clientPortfolio.setStockCode(dataArray[pos + 1]);
				clientPortfolio.setStockName(dataArray[pos + 2]);
				clientPortfolio.setStockOnHand(Util.getFormattedQty(Integer
						.parseInt(dataArray[pos + 3])));
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double
						.parseDouble(dataArray[pos + 8])));
				clientPortfolio.setMktValue(Util.getFormattedAmountMoney(Double
						.parseDouble(dataArray[pos + 11])));
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double
						.parseDouble(dataArray[pos + 12])));
				stockList.add(clientPortfolio);
			}
		}
		return stockList;
	}

	/**
	 * Each ticket popup is created on first use and reused for later orders from this fragment.
	 */
	BidAskTicketForQuoteFM ticket = null;
	BidAskChinaTicketForQuoteFM chinaTicket = null;
	
	/**
	 * putExtras copies the bundle's entries at the time of the call. The second call is what
	 * carries the SRC and ISFOCUS keys added in between. Only an EXCHANGE_CODE equal to "HKEX"
	 * opens BidAskTicketForQuoteFM; any other code, or a missing one, opens the China ticket.
	 */
	public void openNewOrderWindow(View v, Bundle bundle) { 
		Intent intent = new Intent();
		intent.putExtras(bundle);
		bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_PORTFOLIO);
		bundle.putBoolean("ISFOCUS", true);
		intent.putExtras(bundle);
				
		if(bundle != null && bundle.containsKey("EXCHANGE_CODE") && bundle.getString("EXCHANGE_CODE").equals("HKEX")){
			if(ticket == null)
				ticket = new BidAskTicketForQuoteFM(this);
			ticket.showPopupWindow(intent, getActivity());
		}
		else{
			if(chinaTicket == null)
				chinaTicket = new BidAskChinaTicketForQuoteFM(this);
			chinaTicket.showPopupWindow(intent, getActivity());
		}
	}

	private void forceLogoutBySessionExpired() {
		// The dialog cannot be dismissed with back. Its only button calls
		// LogoutInterface.goToLogout.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(R.string.message);
		builder.setMessage(R.string.RTN00003)
		.setCancelable(false)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogoutInterface.goToLogout();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Once set, the update methods, refHandler and the throttle state treat any later reply as
	 * stale. The next refresh, expand click or visible hint clears the flag again.
	 */
	public void stopLoading() {
		isStopLoading = true;
		isRefreshing = false;
	}
	
	/**
	 * performClick runs the hide listener first, which returns to list mode and sends a holdings
	 * request itself. The interval check below applies to the request sent at the end. With
	 * refreshInterval 5000 and a last refresh 3000 ms ago, it returns early. It also returns early
	 * while isRefreshing is set, unless ignoreInterval is true or the interval is 0.
	 */
	public void refreshClientPortfolio(boolean ignoreInterval) {
		iv_btn_porfolio_hide.performClick();
		isStopLoading = false;
		if(!ignoreInterval && refreshInterval > 0){
			if (isRefreshing || (new Timestamp(System.currentTimeMillis()).getTime() - lastRefreshTime.getTime()) < refreshInterval)
				return;
		}

		isRefreshing = true;
				
		tv_msg.setText("");
		if (tl_msg.getVisibility() != View.GONE) {
			tl_msg.setVisibility(View.GONE);
		}
		if (lv_client_portfolio.getVisibility() != View.GONE) {		
			lv_client_portfolio.setVisibility(View.GONE);
		}
		if (fullscreen_loading_style.getVisibility() != View.VISIBLE) {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}

		sendAPIPortfolioHolding();
	}


	/**
	 * The subscription key is the EXCHANGE_CODE_MAP value for the item's exchange, followed by the
	 * trimmed stock code. That same key is used in refresh() to match stock-info replies. Nothing
	 * is sent when no item has a code.
	 */
	protected void sendStockInfoRequest() {
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();

		HashSet<String> codeSet = new HashSet<String>();
		ClientPortfolioStruct clientPortfolio;
		for (int i=0; i<itemList.size(); i++) {
			clientPortfolio = itemList.get(i);
			if (clientPortfolio.getStockCode().length()!=0)
				codeSet.add(APIConstants.EXCHANGE_CODE_MAP.get(clientPortfolio.getExchangeCode())+Util.trimStockCode(clientPortfolio.getStockCode()));				
		} 
		if (codeSet.size()>0) {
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

	/**
	 * Drops the subscription and sets the stop flag, so Handler replies that arrive after the view
	 * is gone return early.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
		stopLoading();
	}
	/**
	 * Only unsubscribes. codes and fieldIDs are kept so onResume can pass them to removeRequest
	 * again before resubscribing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e("ok", "ClientPortfolioActivity OnPause");
		removeRequest(codes, fieldIDs);
	}

	public boolean isSS(){
		return isSS;
	}
	
	/**
	 * Holds the timestamp of the first entry in the last non-empty batch passed to refresh().
	 */
	public String getLastUpDateTime() {
		return lastUpDateTime;
	}

	/**
	 * Handles two kinds of batches. If any entry has both a currency and a name, the batch is
	 * treated as the stock-info reply: it completes the item data, builds the adapter and returns.
	 * Any other batch is a streaming update, and only the nominal-based values are patched.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if(list == null || list.size() == 0)
			return;
		
		lastUpDateTime = list.get(0).getTimestamp();
		
		HashMap<String, RecentSearchStruct> rssMap = new HashMap<String, RecentSearchStruct>();
		HashMap<String, String> codeNominalMap = new HashMap<String, String>();
		
		boolean isStockInfoReply = false;
		for(int i=0; i<list.size(); i++){
			RecentSearchStruct rss = list.get(i);
			rssMap.put(rss.getCode(), rss);
			if(rss.getCurrency() != null && rss.getName() !=null)
				isStockInfoReply = true;
			if(rss.getNominal() != null && !"".equals(rss.getNominal())){
				codeNominalMap.put(rss.getCode(), rss.getNominal());
			}
		}
		
		if(isStockInfoReply){
			LogUtil.e("clientPortfolio", "receive stockInfo from server");
			for(int i = 0; i < itemList.size(); i++){
				ClientPortfolioStruct cp = itemList.get(i);
				if(cp.getStockCode().length() == 0)
					continue;
				
				String code = APIConstants.EXCHANGE_CODE_MAP.get(cp.getExchangeCode()) + Util.trimStockCode(cp.getStockCode());
				// Only codes that are all digits and at most five characters long get details from
				// ConnectionTool.getRecentStock. For example, "00700" qualifies and "AB12" does
				// not.
				if(!TextUtils.isEmpty(cp.getStockCode()) && TextUtils.isDigitsOnly(cp.getStockCode()) && cp.getStockCode().length() <= 5){
					RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
					if(rss!=null){
						cp.setStockName(rss.getName());
						if (isSS() && rss.getCurrency() != null) {
								cp.setCurrency(rss.getCurrency().trim());
								cp.setStockCurrency(rss.getCurrency().trim());
						}
						// Here the nominal is looked up with the exchange-prefixed key. Market
						// value is the nominal times the quantity with commas removed: nominal
						// "12.5" and stockOnHand "1,000" give 12500. An unparsable nominal leaves
						// nom at 0.
						String nominal = codeNominalMap.get(code);
						cp.setQodChange(rss.getChg());
						if(nominal!=null && !nominal.equals("")){
							double nom = 0;
							try{
								nom = Double.parseDouble(nominal);
							}catch(Exception ex){}
							cp.setNominal(Util.getFormattedMoney(nom));
							cp.setMktValue(Util.getFormattedAmountMoney(nom * Integer.parseInt(cp.getStockOnHand().replaceAll(",", ""))));							
						}
					}
				}
			}
			
			// Finishes what updatePortfolioHolding deferred: it adds the padding rows and sets the
			// adapter, or shows resultMsg. It also clears isRefreshing, which re-enables throttled
			// refreshes.
			if (resultMsg.equals("")) {
				for (int i = 0; i < EX_ROWS; i++) {
					ClientPortfolioStruct tmp = new ClientPortfolioStruct();
					tmp.setStockCode("");
					itemList.add(tmp);
				}

				ClientPortfolioAdapter2 clientPortfolioAdapter = new ClientPortfolioAdapter2(this, itemList, lv_client_portfolio);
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
		
		boolean bNominalChange = false;
		for(int i = 0; i < itemList.size(); i++){
			ClientPortfolioStruct cs = itemList.get(i);
			if (cs.getStockCode().length()==0)
				continue;
			// Streaming updates are matched by the trimmed code alone, with no exchange prefix,
			// unlike the stock-info branch above.
			String nominal = codeNominalMap.get(Util.trimStockCode(cs.getStockCode()));
			if(nominal!=null && !nominal.equals("")){
				double nom = 0;
				try{
					nom = Double.parseDouble(nominal);
				}catch(Exception ex){}
				cs.setNominal(Util.getFormattedMoney(nom));
				String stockOnHand = cs.getStockOnHand().replaceAll(",", "");
				cs.setMktValue(Util.getFormattedAmountMoney(nom*Integer.parseInt(stockOnHand)));
				bNominalChange = true;
			}
		}
		
		// Rows on screen are updated in place rather than by resetting the adapter. A row is
		// skipped unless mPos2View has a View for index i and mView2Pos still maps that View back
		// to i, so a recycled row now showing another holding is not overwritten.
		if(bNominalChange && lv_client_portfolio.getVisibility() == View.VISIBLE){
			for (int i = 0; i < itemList.size(); i++) {
				ClientPortfolioStruct cp = itemList.get(i);
				String code = cp.getStockCode();
				if (code.length() == 0 || codeNominalMap.get(Util.trimStockCode(code)) == null){					
					continue;
				}				
				View convertView = mPos2View.get(i);
				if (convertView == null) 
					continue;				
				int pos = mView2Pos.get(convertView);
				if (pos != i)
					continue;
				TextView nominal = (TextView) convertView.findViewById(R.id.tv_stock_nominal);
				TextView mkt_val=(TextView) convertView.findViewById(R.id.tv_mkt_value);
				if(nominal != null)
					nominal.setText(cp.getNominal());
				if(mkt_val!=null)
					mkt_val.setText(cp.getMktValue());
			}
		}		
	}
	
	@Override
	public void onDataRefresh() {
		// The 201 value is not checked by refHandler. Any message triggers the reload.
		refHandler.sendEmptyMessage(201);
	}
	
	/**
	 * Used only when isSS is true. It replaces the current subscription with fields "34" and "49"
	 * for the exchange-prefixed codes of every holding that has a code.
	 */
	public void sendSteamingNominalReqeust() {
		if (!isSS())
			return;
		
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();

		HashSet<String> codeSet = new HashSet<String>();
		codeSet.clear();
		ClientPortfolioStruct clientPortfolio;
		for (int i=0; i<itemList.size(); i++) {
			clientPortfolio = itemList.get(i);
			if (clientPortfolio.getStockCode().length()!=0)
				codeSet.add(APIConstants.EXCHANGE_CODE_MAP.get(clientPortfolio.getExchangeCode())+Util.trimStockCode(clientPortfolio.getStockCode()));		
		} 
		if (codeSet.size()>0) {
			codes.addAll(codeSet);	
			fieldIDs.add("34");
			fieldIDs.add("49");
			sendRequest(codes, fieldIDs, false); 
		}	
		
	}
	
	// reloads the list or the account detail, depending on which one is showing
	public Handler refHandler= new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isStopLoading) {
				return;
			}
			// An INVISIBLE list means detail mode, since both showAccountInfo(true) and
			// setAccountInfoRequest set it, so account info is requested again. Any other state
			// goes through the hide path, which fetches the holdings again.
			if (lv_client_portfolio != null && lv_client_portfolio.getVisibility() == View.INVISIBLE) {
				iv_btn_porfolio_expand.performClick();
			} else {
				iv_btn_porfolio_hide.performClick();
			}
		}
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When hidden, the fragment unsubscribes and stops. When shown, it clears the stop flag,
		// restores the streaming nominal subscription, and posts a reload through refHandler.
		if(!isVisibleToUser){
			removeRequest(codes, fieldIDs);
			codes.clear();
			fieldIDs.clear();
			stopLoading();

		}else{
			isStopLoading = false;
			sendSteamingNominalReqeust();
			onDataRefresh();
		}
			
	}	
}

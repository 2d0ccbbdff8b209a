/*
 * Shows a trading account's order book under five filter tabs, its portfolio holdings under a
 * sixth tab, and the account's buying power. sendAPIInfoRequest puts up the loading overlay, then
 * posts an account-info request plus either an order-book or a portfolio request through TradeApi.
 * Replies come back through Handlers that parse JSON or delimited text into lists and error
 * strings. afterUpdateData then subscribes quotes for the listed stocks, and the display waits for
 * refresh() unless nothing needed quoting. The fields curTabIdx, sendType, isLoading and the
 * codes/fieldIDs subscription tie these steps together.
 */
package com.telvezo.tradeland;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.struct.OrderStruct;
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

/**
 * isSS, init, sendRequest and removeRequest are not declared here, so they come from
 * QuoteIntegrate or above; quote replies arrive through the refresh override.
 */
public class TradeLandscapeFM extends QuoteIntegrate{
	private static final String TAG = "TradeLandscapeActivity";
	/**
	 * Read once in onCreateView from ConnectionTool.loginDataMap and passed to every TradeApi
	 * call.
	 */
	private String sessionId = null;
	/**
	 * Written by updateOrderBook and updateCancelOrder, while updatePortfolioHolding uses a local
	 * of the same name. The cancel-result dialog reads this field when its button is pressed, not
	 * when the dialog is built.
	 */
	private String returnCode = "";
	
	ImageView iv_refresh;
	private boolean isRefreshing = false;
	private int refreshInterval = 0;
	/**
	 * Holds the order between showing the cancel confirmation and the user's choice; both buttons
	 * reset it to null.
	 */
	private OrderStruct selectedOrder = null;
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	// for stock info request/response
	private List<String> codes = new ArrayList<String>();
	/**
	 * Together with codes, this is the quote subscription currently open, kept so removeRequest
	 * can drop it before a new one is sent or when the fragment pauses.
	 */
	private List<String> fieldIDs = new ArrayList<String>();
	
	/**
	 * Tab labels indexed 0 to 5: indexes 0 to 4 filter the order book and 5 shows the portfolio.
	 */
	TextView[] tv_tab=new TextView[6];
	
	/**
	 * Background drawables per tab index; residsel marks the selected tab and residnormal restores
	 * the others.
	 */
	int [] residnormal=new int[6];
	int [] residsel=new int[6];
	
	TableRow tr_orderStatus = null;
	TableRow tr_portfolio = null;
	
	/**
	 * preTabIdx starts at -1 so the first tab click never matches it.
	 */
	int curTabIdx = 0;
	int preTabIdx = -1;
	/**
	 * Filled from the account-info reply and shown as currency plus amount by showAccountInfo.
	 */
	private double purPower = 0.0;
	private String acctCCY = "";
	/**
	 * Full parsed order book; updateOrderBook replaces it on every reply, and the tab filters read
	 * from it.
	 */
	private ArrayList<OrderStruct> orderBookListItem = new ArrayList<OrderStruct>();
	/**
	 * Rows actually handed to the order-status adapter: the current tab's subset plus EX_ROWS
	 * padding rows.
	 */
	private ArrayList<OrderStruct> orderBookListFilter = new ArrayList<OrderStruct>();
	private ArrayList<ClientPortfolioStruct> portfolioItemList = new ArrayList<ClientPortfolioStruct>();
	/**
	 * An empty string means the matching reply succeeded; any other text is shown in tl_msg
	 * instead of a list.
	 */
	private String errMsgOrdBook = "";
	private String errMsgPortfolio = "";
	private String errMsgAcct = "";
	View v = null;
	ProgressDialog pd = null;
	/**
	 * True from sendAPIInfoRequest until the order-book or portfolio reply is parsed. Refresh
	 * clicks are ignored while it is set, and the account handler waits for it to clear.
	 */
	boolean isLoading = false;
	/**
	 * Created without a Looper, so it runs on the thread that builds the fragment. Replies are
	 * dropped when the fragment is no longer added, when obj is not a String, or when
	 * MQS.checkErrorMsg returns true.
	 */
	private Handler apiAccInfoMsgHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(isAdded() && (msg.obj instanceof String)){
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				
				if(MQS.checkErrorMsg(msg.obj.toString(),false)){
					return;
				}else{
					updateAccountInfo(msg.obj.toString());
					// the order book or portfolio reply may have come first and shown the buying power already
					if(!isLoading && errMsgAcct.equals(""))
						showAccountInfo();
				}
			}
		}
	};
	
	/**
	 * Dismisses the progress dialog before any check, so it closes even when the reply is dropped.
	 */
	private Handler apiCancelOrderMsgHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			dissmissProgressDiog();
			if(isAdded() && (msg.obj instanceof String)){
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				
				if(MQS.checkErrorMsg(msg.obj.toString(),false)){
					return;
				}else{
					updateCancelOrder(msg.obj.toString());
				}
			}
		}
	};
	
	/**
	 * Same guards as the account handler; a passing reply goes to updateOrderBook, which ends the
	 * loading phase.
	 */
	private Handler apiOrderBookMsgHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(isAdded() && (msg.obj instanceof String)){
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				
				if(MQS.checkErrorMsg(msg.obj.toString(),false)){
					return;
				}else{
					updateOrderBook(msg.obj.toString());
				}
			}
		}
	};
	
	/**
	 * Same guards; a passing reply goes to updatePortfolioHolding.
	 */
	private Handler apiPortfolioHoldingMsgHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(isAdded() && (msg.obj instanceof String)){
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				
				if(MQS.checkErrorMsg(msg.obj.toString(),false)){
					return;
				}else{
					updatePortfolioHolding(msg.obj.toString());
				}
			}
		}
	};
	/**
	 * Number of blank rows added to the end of each list; the scroll listener counts them when it
	 * snaps the list back.
	 */
	public static final int EX_ROWS = 5;
	
	private ListView lv_trade_sts;
	private ListView lv_client_portfolio;
	TextView tv_tiptext;
	private TextView tv_msg;
	private TableLayout tl_msg;
	private LinearLayout fullscreen_loading_style;
	TextView tv_acc_no;
	TextView tv_pp_value;
	
	BidAskTicketForQuoteFM ticket;
	BidAskChinaTicketForQuoteFM chinaTicket;
	
	@Override  	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Applies the saved language before inflating so the layout's strings use it.
		SettingHandler.changeLan(MQS.overall_context, Integer.valueOf(SettingHandler.globalLan));
        
		v = inflater.inflate(R.layout.trade_landscape, null);
        
		// Resets the tab state whenever the view is rebuilt, so the view starts on tab 0.
		curTabIdx = 0;
		preTabIdx = -1;
        
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		
		try {
			// The refresh_interval string resource is parsed as an integer; non-numeric text falls
			// back to 0.
			refreshInterval = Integer.parseInt(this.getResources().getText(R.string.refresh_interval).toString());
		} catch(NumberFormatException e) {
			refreshInterval = 0;
		}
        
		tv_acc_no = (TextView) v.findViewById(R.id.tv_acc_no);
		tv_pp_value = (TextView) v.findViewById(R.id.tv_pp_value);
		tr_orderStatus = (TableRow)v.findViewById(R.id.tr_orderStatus);
		tr_portfolio = (TableRow)v.findViewById(R.id.tr_portfolio);
        lv_trade_sts = (ListView) v.findViewById(R.id.lv_trade_landscape_orderbook);
        lv_client_portfolio = (ListView) v.findViewById(R.id.lv_client_portfolio);
        tv_tiptext = (TextView) v.findViewById(R.id.tv_tiptext);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tl_msg = (TableLayout) v.findViewById(R.id.tl_msg);
        fullscreen_loading_style = (LinearLayout) v.findViewById(R.id.fullscreen_loading_style);
        
		trade_landscape_btn = (ImageButton) v.findViewById(R.id.trade_landscape_btn);
		
		tv_acc_no.setText(ConnectionTool.loginDataMap.get("accountId"));
		iv_refresh = (ImageView) v.findViewById(R.id.iv_refresh);
		
		tv_tab[0]=(TextView) v.findViewById(R.id.tv_tab_0);
		tv_tab[1]=(TextView) v.findViewById(R.id.tv_tab_1);
		tv_tab[2]=(TextView) v.findViewById(R.id.tv_tab_2);
		tv_tab[3]=(TextView) v.findViewById(R.id.tv_tab_3);
		tv_tab[4]=(TextView) v.findViewById(R.id.tv_tab_4);
		tv_tab[5]=(TextView) v.findViewById(R.id.tv_tab_5);
		
		residnormal[0] = R.drawable.trad_land1_nor;
		residnormal[1] = R.drawable.trad_land2_nor;
		residnormal[2] = R.drawable.trad_land3_nor;
		residnormal[3] = R.drawable.trad_land4_nor;
		residnormal[4] = R.drawable.trad_land5_nor;
		residnormal[5] = R.drawable.trad_land6_nor;

		residsel[0] = R.drawable.trad_land1_sel;
		residsel[1] = R.drawable.trad_land2_sel;
		residsel[2] = R.drawable.trad_land3_sel;
		residsel[3] = R.drawable.trad_land4_sel;
		residsel[4] = R.drawable.trad_land5_sel;
		residsel[5] = R.drawable.trad_land6_sel;
		ticket = new BidAskTicketForQuoteFM(this);
		chinaTicket = new BidAskChinaTicketForQuoteFM(this);
		
        iv_refresh.setOnClickListener(new MyImageClickListener());
        
        for(int i=0;i<tv_tab.length;i++){
        	// Tabs and the refresh icon share one listener class, and onClick tells them apart by
        	// comparing view identity.
        	tv_tab[i].setOnClickListener(new MyImageClickListener(){});
        }
        
        // keeps the padding rows at the end of the list from being scrolled fully into view
        class MyCrollListener implements AbsListView.OnScrollListener {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: 15 real rows plus 5 padding rows gives a count of 20, so lastItemID
					// = 20 - 5 - 1 = 14, the last real row. If scrolling stops with row 14 or
					// later at the top, the list jumps back to row 14.
					int lastItemID = view.getCount() - EX_ROWS - 1;
					if(view.getFirstVisiblePosition() >= lastItemID) {
						view.setSelection(lastItemID);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		}
        lv_trade_sts.setOnScrollListener(new MyCrollListener());
        lv_client_portfolio.setOnScrollListener(new MyCrollListener());
        // initial orderBook Data
        sendAPIInfoRequest(curTabIdx);
        // Resets the tip line to the plain refresh hint until a single-stock quote adds a
        // timestamp.
        tv_tiptext.setText(getResources().getString(R.string.trade_land_refreshinfo));
        
        trade_landscape_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole hosting activity, not only this fragment.
				getActivity().finish();
			}
		});
        
        return v;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
	}
	
	/**
	 * Quote callback. sendType picks the branch: 1 is the list subscription from
	 * sendStockInfoRequest, and any other value, including 2 from getStockPrice, is the
	 * single-stock quote. An empty list leaves the screen unchanged, including the loading
	 * overlay.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		
		if(list.size() > 0) {
			// Maps quote code to nominal price and skips quotes whose nominal is null or empty.
			// Only the portfolio pass below reads it.
			HashMap<String, String> codeNominalMap = new HashMap<String, String>();
			for(int i = 0; i < list.size(); i++) {
				RecentSearchStruct rss = list.get(i);
				if (rss.getNominal()!=null && !"".equals(rss.getNominal()))
					codeNominalMap.put(rss.getCode(), rss.getNominal());
			}
			if (sendType==1){
				String resultMsg = "";
				for(int i = 0; i < orderBookListItem.size(); i++) {
					OrderStruct order = orderBookListItem.get(i);
					if(order.getStockCode().length() != 0) {
						// Key is the exchange prefix from EXCHANGE_CODE_MAP plus the trimmed stock
						// code, the same form sendStockInfoRequest subscribes with, so cache
						// lookups match.
						String code = APIConstants.EXCHANGE_CODE_MAP.get(order.getExchangeCode()) + Util.trimStockCode(order.getStockCode());
						
						// Only codes of at most five digits are filled from the cache: "00700"
						// passes, while a six-digit or alphanumeric code keeps the name from the
						// reply.
						if (!TextUtils.isEmpty(order.getStockCode()) && TextUtils.isDigitsOnly(order.getStockCode()) && order.getStockCode().length() <= 5) {
							// A null result means the stock is not cached, and the order keeps its
							// parsed name and currency.
							RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
							if (rss!=null){
								if (rss.getName()!=null && !rss.getName().equals("")) {
									order.setStockName(rss.getName());
								}
								order.setStockCcy(rss.getCurrency().trim());
							}
						}								
					}
				}
				
				for(int i = 0; i < portfolioItemList.size(); i++) {
					ClientPortfolioStruct cp = portfolioItemList.get(i);
					if(cp.getStockCode().length() != 0) {
						String code = APIConstants.EXCHANGE_CODE_MAP.get(cp.getExchangeCode()) + Util.trimStockCode(cp.getStockCode());
						
						// Same five-digit numeric rule as the order loop above.
						if (!TextUtils.isEmpty(cp.getStockCode()) && TextUtils.isDigitsOnly(cp.getStockCode()) && cp.getStockCode().length() <= 5) {
							RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
							if (rss!=null){
								if (rss.getName()!=null && !rss.getName().equals("")) {
									cp.setStockName(rss.getName());
								}
								cp.setStockCurrency(rss.getCurrency().trim());
								String nominalStr = codeNominalMap.get(code);
								cp.setQodChange(rss.getChg());
								// Stock on hand was stored as a formatted string, so commas are
								// removed before parsing: "1,000" becomes 1000.
								int stockOnHand = Integer.parseInt(cp.getStockOnHand().replaceAll(",", ""));
								// Without a nominal price the market value from the reply stays.
								// Otherwise it is recomputed: nominal 3.5 for 1,000 shares gives
								// 3500, formatted. An unparseable nominal leaves 0, giving a value
								// of 0.
								if (nominalStr!=null && !nominalStr.equals("")){
									double nominal = 0;
									try{
										nominal = Double.parseDouble(nominalStr);
									}catch(Exception e){}
									cp.setNominal(Util.getFormattedMoney(nominal));
									cp.setMktValue(Util.getFormattedAmountMoney((nominal * stockOnHand)));
								}
							}
						}								
					}
				}

				lastRefreshTime = new Timestamp(System.currentTimeMillis());
				isRefreshing = false;
				
				// The overlay put up by beforeUpdateData is taken down only here or in
				// afterUpdateData, so the list shows after quotes are merged.
				fullscreen_loading_style.setVisibility(View.GONE);
				
				if(resultMsg.equals("")) {
					showInfo();
				} else {
					tv_msg.setText(resultMsg);
					tl_msg.setVisibility(View.VISIBLE);
				}	
			}else{
				// Reset so later callbacks stay in this branch until sendStockInfoRequest sets 1
				// again.
				sendType = 0;
				RecentSearchStruct tmpRss = list.get(0);
				// Only the first quote is used, and only when its trimmed code matches the stock
				// the order-status adapter last asked about, so a reply for another stock changes
				// nothing.
				if (tmpRss!=null && Util.trimStockCode(TradeLandscapeOrdStatusAdapter.stockCode).equals(Util.trimStockCode(tmpRss.getCode()))){
					// Writes into the adapter's static views and the cached price strings; each
					// view is null-checked because it may not exist.
					if (tmpRss.getBid()!=null && TradeLandscapeOrdStatusAdapter.bPrice!=null){
						TradeLandscapeOrdStatusAdapter.bPrice.setText(tmpRss.getBid());
						TradeLandscapeOrdStatusAdapter.bp = tmpRss.getBid();
					}
					if (tmpRss.getAsk()!=null && TradeLandscapeOrdStatusAdapter.aPrice!=null){
						TradeLandscapeOrdStatusAdapter.aPrice.setText(tmpRss.getAsk());
						TradeLandscapeOrdStatusAdapter.ap = tmpRss.getAsk();
					}
					if (tmpRss.getNominal()!=null && TradeLandscapeOrdStatusAdapter.nPrice!=null){
						TradeLandscapeOrdStatusAdapter.nPrice.setText(tmpRss.getNominal());
						TradeLandscapeOrdStatusAdapter.np = tmpRss.getNominal();
					}
					// The timestamp tip is skipped when the inherited isSS flag is set.
					if (!isSS()){
						String lastTime = tmpRss.getTimestamp();
						String quoteType = tmpRss.getQuoteType();
						Resources res = getActivity().getResources();
						String tipText = res.getString(R.string.label_refresh) + ":" + lastTime + ", ";
						// Quote type "D" adds the delayed-quote note and "R" adds the quote count;
						// any other type shows only the refresh time.
						if(null != quoteType && quoteType.equals("D")) {
							tipText += res.getString(R.string.dl15min);
						} else if(null != quoteType && quoteType.equals("R")) {
							tipText += res.getString(R.string.quotecount) + tmpRss.getQuoteCount();
						}
						tv_tiptext.setText(tipText + ", " + res.getString(R.string.trade_land_refreshinfo));
					}
				}
			}
		}
	}
	
	private void disconnect() {
		ProcessorController.activity = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		LogUtil.e("error", "TradeLandscapeActivity onResume");
		// Registers this fragment as MQS.currentMainFragment each time it becomes visible.
		MQS.currentMainFragment = this;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		LogUtil.e("error", "TradeLandscapeActivity onStop");
		Intent intent = new Intent(CHANGE_CLICK);
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Clears isRefreshing once the view is gone.
		stopLoading();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Lists are emptied and released when the fragment is destroyed.
		orderBookListItem.clear();
		orderBookListFilter.clear();
		portfolioItemList.clear();
		orderBookListItem =  null;
		orderBookListFilter = null;
		portfolioItemList = null;
	}
	
	/**
	 * Shared key name for the change-click intent action.
	 */
	public static String CHANGE_CLICK = "change_click";
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops the quote subscription while paused; onResume does not resend it, so the next
		// subscription comes from a reload or a tab switch.
		removeRequest(codes, fieldIDs);
	}
	
	/**
	 * Sets isLoading before anything else so refresh clicks are ignored at once. beforeUpdateData
	 * clears the screen, then two independent requests go out. The account reply only stores data.
	 * The order-book or portfolio reply clears isLoading and starts the display.
	 */
	private void sendAPIInfoRequest(int curIdx) {
		isLoading = true;
		LogUtil.e("info", "TradeLandscapeActivity--sendAPIInfoRequest()");
		
		beforeUpdateData();
		
		// Account info is requested on every reload; tab 5 then asks for holdings and every other
		// tab for the order book.
		sendAPIAccountInfoRequest();
		if(curIdx == 5)
			sendAPIPortfolioHolding();
		else
			sendAPIOrderBookRequest();
	}
	/**
	 * Public entry point that reloads for whichever tab is current.
	 */
	public void sendAPIInfoRequest() {
		sendAPIInfoRequest(curTabIdx);
	}
	
	private void sendAPIAccountInfoRequest() {
		TradeApi.sendAPIAccountInfoRequest(this, sessionId, apiAccInfoMsgHandler);
	}
	
	private void sendAPIOrderBookRequest() {
		isRefreshing = true;
		TradeApi.sendAPIOrderBookRequest(this, sessionId, "", "", "", apiOrderBookMsgHandler);
	}
	
	private void sendAPIPortfolioHolding() {
		TradeApi.sendAPIPortfolioHolding(this, sessionId, "", "", apiPortfolioHoldingMsgHandler);
	}
	
	/**
	 * Blanks the message area, hides both lists and the buying power, and shows the full-screen
	 * loading overlay until a reply is processed.
	 */
	private void beforeUpdateData() {
		tv_msg.setText("");
		if(tl_msg.getVisibility() != View.GONE)
			tl_msg.setVisibility(View.GONE);
		
		tv_tiptext.setText(getResources().getString(R.string.trade_land_refreshinfo));
		
		tv_msg.setText("");
		if(tl_msg.getVisibility() != View.GONE)
			tl_msg.setVisibility(View.GONE);
		if(lv_trade_sts.getVisibility() != View.GONE)
			lv_trade_sts.setVisibility(View.GONE);
		if(lv_client_portfolio.getVisibility() != View.GONE)
			lv_client_portfolio.setVisibility(View.GONE);
		tv_pp_value.setText("");
		if(fullscreen_loading_style.getVisibility() != View.VISIBLE)
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * When every stock was resolved from the cache, or there are no stocks, nothing is subscribed,
	 * so the display is done here. Otherwise refresh() shows it when the quotes arrive.
	 */
	private void afterUpdateData() {
		sendStockInfoRequest();
        
        if(codes.size() == 0) {
        	showInfo();
    		
    		lastRefreshTime = new Timestamp(System.currentTimeMillis());
    		isRefreshing = false;
    		
    		fullscreen_loading_style.setVisibility(View.GONE);
        }
	}
	
	/**
	 * errorCode starts as "RTN00001", and a reply that is exactly that string skips parsing. JSON
	 * needs both returnCode and accountId, or an errorCode, to avoid "RTN00002". Delimited text
	 * takes the code from field 0 and buying power from field 3: fields [RTN00000, a, b, 50000]
	 * give 50000.
	 */
	private void updateAccountInfo(String responseMsg) {
		String errorCode = "RTN00001";
		String errorMsg = "";
		Resources res = getResources();
		
		if(!responseMsg.equals("RTN00001")) {
			if(Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
	
				if(dataMap.containsKey("returnCode")) {
					if(dataMap.containsKey("accountId")) {
						errorCode = dataMap.get("returnCode");
						
						if(dataMap.containsKey("purchasingPower"))
							purPower = Double.parseDouble(dataMap.get("purchasingPower"));
						if(dataMap.containsKey("ccy"))
							acctCCY = dataMap.get("ccy");
					} else
						errorCode = "RTN00002";		// unexpected response
				} else {
					if(dataMap.containsKey("errorCode")) {
						if(dataMap.containsKey("errorMessage"))
							errorMsg = dataMap.get("errorMessage");
						errorCode = dataMap.get("errorCode");
					} else
						errorCode = "RTN00002";		// unexpected response
				}
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				
				if(dataArray.length == 1)
					errorCode = dataArray[0];
				else {
					errorCode = dataArray[0];
					
					purPower = Double.parseDouble(dataArray[3]);
				}
			}
		}
		
		
		// Only "RTN00000" clears the error. Otherwise the server message goes through
		// Util.turnUnicode, falling back to the raw text if that throws, and to
		// TradeMain.getRespString for the code when it is empty.
		if(errorCode.equals("RTN00000")) {
			errMsgAcct = "";
		} else {
			try {
				errMsgAcct = Util.turnUnicode(errorMsg);
			} catch(Exception e) {
				errMsgAcct = errorMsg;
			}
			
			if(errMsgAcct == null || errMsgAcct.equals("")) {
				errMsgAcct = TradeMain.getRespString(errorCode, res);
			} 
		}
	}
	
	/**
	 * The list is cleared first, so a failed reply leaves no stale orders behind. Parsing follows
	 * the same pattern as updateAccountInfo, but success needs totalRecord and uses the shared
	 * returnCode field.
	 */
	private void updateOrderBook(String responseMsg) {
		String errorMsg = "";
		Resources res = getResources();
		
		orderBookListItem.clear();
		
		returnCode = "RTN00001";
		if(!responseMsg.equals("RTN00001")) {
			if(Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);

				if(dataMap.containsKey("returnCode")) {
					if(dataMap.containsKey("totalRecord")) {
						returnCode = dataMap.get("returnCode");
						
						// Orders are parsed only when the count is positive and, for JSON,
						// orderBookList is present. A count of 0 leaves the list empty, so a
						// successful reply shows the R.string.RTN00004 text.
						int totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
						if(totalRecord > 0) {
							if(dataMap.containsKey("orderBookList")) {
								orderBookListItem = getJSONOrders(responseMsg);
							}
						}
					} else
						returnCode = "RTN00002";		// unexpected response
				} else {
					if(dataMap.containsKey("errorCode")) {						
						returnCode = dataMap.get("errorCode");
					} else
						returnCode = "RTN00002";		// unexpected response
				}
				
				// errorMessage is read whether or not returnCode was present.
				if(dataMap.containsKey("errorMessage"))
					errorMsg = dataMap.get("errorMessage");
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				
				if(dataArray.length == 1)
					returnCode = dataArray[0];
				else {
					returnCode = dataArray[0];
					
					// In delimited replies field 1 is the record count, and the records start at
					// field 2.
					int totalRecord = Integer.parseInt(dataArray[1]);
					if(totalRecord > 0) {
						orderBookListItem = getDELIMOrders(dataArray, totalRecord);
					}
				}
			}
		}
		
		if(returnCode.equals("RTN00000")) {
			if(orderBookListItem.size() == 0) {
				errMsgOrdBook = res.getText(R.string.RTN00004).toString();
			} else {
				errMsgOrdBook = "";
			}
		} else {
			try {
				errMsgOrdBook = Util.turnUnicode(errorMsg);
			} catch(Exception e) {
				errMsgOrdBook = errorMsg;
			}
			
			if(errMsgOrdBook == null || errMsgOrdBook.equals("")) {
				errMsgOrdBook = TradeMain.getRespString(returnCode, res);
			}
			
			// Util.turnNewline is applied only to error text, never to the success case.
			errMsgOrdBook = Util.turnNewline(errMsgOrdBook);
		}
		
		// Cleared before afterUpdateData so a refresh click works again once the list is on
		// screen.
		isLoading = false;
		afterUpdateData();
	}
	
	/**
	 * Mirrors updateOrderBook for holdings, keyed on portfolioHoldingList and writing
	 * errMsgPortfolio.
	 */
	private void updatePortfolioHolding(String responseMsg) {
		Resources res = getResources();
		String errorMsg = "";
		
		portfolioItemList.clear();
		
		LogUtil.v(TAG, responseMsg);
		// Local variable, so a holdings reply never changes the returnCode field the cancel dialog
		// reads.
		String returnCode = "RTN00001";
		if(!responseMsg.equals("RTN00001")) {
			if(Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
	
				if(dataMap.containsKey("returnCode")) {
					if(dataMap.containsKey("totalRecord")) {
						returnCode = dataMap.get("returnCode");
						
						int totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
						if(totalRecord > 0) {
							if(dataMap.containsKey("portfolioHoldingList")) {
								portfolioItemList = getJSONClientPortfolio(responseMsg);
							}
						}
					} else
						returnCode = "RTN00002";		// unexpected response
				} else {
					if(dataMap.containsKey("errorCode")) {
						returnCode = dataMap.get("errorCode");
					} else
						returnCode = "RTN00002";		// unexpected response
				}
				
				if(dataMap.containsKey("errorMessage"))
					errorMsg = dataMap.get("errorMessage");
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				
				if(dataArray.length == 1)
					returnCode = dataArray[0];
				else {
					returnCode = dataArray[0];
					
					int totalRecord = Integer.parseInt(dataArray[1]);
					if(totalRecord > 0) {
						portfolioItemList = getDELIMClientPortfolio(dataArray, totalRecord);
					}
				}
			}
		}
		
		if(returnCode.equals("RTN00000")) {
			if(portfolioItemList.size() == 0) {
				errMsgPortfolio = res.getText(R.string.RTN00004).toString();
			} else {
				errMsgPortfolio = "";
			}
		} else {
			LogUtil.e("errorMsg", responseMsg);
			
			try {
				errMsgPortfolio = Util.turnUnicode(errorMsg);
			} catch(Exception e) {
				errMsgPortfolio = errorMsg;
			}
			
			if(errMsgPortfolio == null || errMsgPortfolio.equals("")) {
				errMsgPortfolio = TradeMain.getRespString(returnCode, res);
			}
			
			errMsgPortfolio = Util.turnNewline(errMsgPortfolio);
		}
		
		isLoading = false;
		afterUpdateData();
	}
	
	/**
	 * Turns each map in portfolioHoldingList into a holding and formats numbers into display
	 * strings at parse time, which is why later code strips commas. A missing currency becomes
	 * "--". A missing or empty exchange code becomes "HKEX", which decides both the quote prefix
	 * and which ticket opens.
	 */
	private ArrayList<ClientPortfolioStruct> getJSONClientPortfolio(String responseMsg) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		ArrayList<HashMap<String,String>> list = Util.getJSONContect(responseMsg, "portfolioHoldingList");
		
		for(int i=0; i <list.size(); i++){
			HashMap<String,String> dataMap = (list.get(i));
			ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
			
			if(dataMap.containsKey("recordIndex"))
				clientPortfolio.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			
			if(dataMap.containsKey("stockCode"))
				clientPortfolio.setStockCode(dataMap.get("stockCode"));
			if(dataMap.containsKey("stockName"))
				clientPortfolio.setStockName(dataMap.get("stockName"));
			if(dataMap.containsKey("stockOnHand"))
				clientPortfolio.setStockOnHand(Util.getFormattedQty(Integer.parseInt(dataMap.get("stockOnHand"))));
			
			if(dataMap.containsKey("marketValue"))
				clientPortfolio.setMktValue(Util.getFormattedMoney(Double.parseDouble(dataMap.get("marketValue"))));
			
			if(dataMap.containsKey("avgPrice"))
				clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataMap.get("avgPrice"))));
			if(dataMap.containsKey("profitLoss"))
				clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataMap.get("profitLoss"))));
			
			if(dataMap.containsKey("currency"))
				clientPortfolio.setCurrency(dataMap.get("currency"));
			else
				clientPortfolio.setCurrency("--");
			
			if(dataMap.containsKey("stockCcy"))
				clientPortfolio.setStockCurrency(dataMap.get("stockCcy"));
			
			if(dataMap.containsKey("dtdcStockCode"))
				clientPortfolio.setDtdcStockCode(dataMap.get("dtdcStockCode"));
			if(dataMap.containsKey("dtdcStockOnHand"))
				clientPortfolio.setDtdcStockOnHand(dataMap.get("dtdcStockOnHand"));
			
			if(dataMap.containsKey("exchangeCode") && !dataMap.get("exchangeCode").equals(""))
				clientPortfolio.setExchangeCode(dataMap.get("exchangeCode"));
			else
				clientPortfolio.setExchangeCode("HKEX");
			
			stockList.add(clientPortfolio);
		}
		
		return stockList;
	}
	
	/**
	 * Each record takes 15 fields starting at index 2, and only offsets 0, 1, 2, 3, 8, 11 and 12
	 * are read. Example: the second record starts at 17, so its average price is field 25. The
	 * array must hold 2 + 15 × totalRecord fields, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<ClientPortfolioStruct> getDELIMClientPortfolio(String[] dataArray, int totalRecord) {
		ArrayList<ClientPortfolioStruct> stockList = new ArrayList<ClientPortfolioStruct>();
		
		if (totalRecord>0){
			int pos = 2;

			for(int i = 0; i < totalRecord; i++) {
				ClientPortfolioStruct clientPortfolio = new ClientPortfolioStruct();
	
		        clientPortfolio.setRecordIndex(Integer.parseInt(dataArray[pos]));;										// recordIndex
		        clientPortfolio.setStockCode(dataArray[pos+1]);															// stockCode
		        clientPortfolio.setStockName(dataArray[pos+2]);															// stockName
		        clientPortfolio.setStockOnHand(Util.getFormattedQty(Integer.parseInt(dataArray[pos+3])));           			// stockOnHand
		        clientPortfolio.setAvgPrice(Util.getFormattedPrice(Double.parseDouble(dataArray[pos+8])));      				// avgPrice		        
		        clientPortfolio.setMktValue(Util.getFormattedAmountMoney(Double.parseDouble(dataArray[pos+11])));        		// marketValue
		        clientPortfolio.setProfitLoss(Util.getFormattedAmountMoney(Double.parseDouble(dataArray[pos+12])));      	// profitLoss
		        
		        stockList.add(clientPortfolio);
		        
		        pos = pos + 15;
			}
		}
		
		return stockList;
	}
	
	/**
	 * Missing price or quantities default to 0, and quantities are parsed as doubles then cut to
	 * int: "1000.0" becomes 1000. Amount is price × quantity. The modifiable quantity is ordered
	 * minus executed: 2,000 ordered with 500 executed leaves 1,500.
	 */
	private ArrayList<OrderStruct> getJSONOrders(String responseMsg) {
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		
		ArrayList<HashMap<String,String>> list = Util.getJSONContect(responseMsg, "orderBookList");
		
		for(int i=0; i <list.size(); i++){
			HashMap<String,String> dataMap = (list.get(i));
			OrderStruct order = new OrderStruct();
			
			if(dataMap.containsKey("recordIndex"))
				order.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			
			if(dataMap.containsKey("orderType"))
				order.setOrderType(dataMap.get("orderType"));
			if(dataMap.containsKey("stockCode"))
				order.setStockCode(dataMap.get("stockCode"));
			if(dataMap.containsKey("stockName"))
				order.setStockName(dataMap.get("stockName"));
			
			double orderPrice = 0.0;
			if(dataMap.containsKey("orderPrice"))
				orderPrice = Double.parseDouble(dataMap.get("orderPrice"));
			order.setOrderPrice(orderPrice);
			
			double orderQty = 0;
			if(dataMap.containsKey("orderQty"))
				orderQty = Double.parseDouble(dataMap.get("orderQty"));
			order.setOrderQty((int)orderQty);
			
			if(dataMap.containsKey("avgExePrice"))
				order.setAvgExePrice(Double.parseDouble(dataMap.get("avgExePrice")));
			
			double exeQty = 0;
			if(dataMap.containsKey("exeQty"))
				exeQty = Double.parseDouble(dataMap.get("exeQty"));
			order.setExeQty((int)exeQty);
			
			if(dataMap.containsKey("status"))
				order.setStatus(dataMap.get("status"));
			if(dataMap.containsKey("stockCcy"))
				order.setStockCcy(dataMap.get("stockCcy"));
			if(dataMap.containsKey("queueType"))
				order.setQueueType(dataMap.get("queueType"));
			if(dataMap.containsKey("orderDatetime"))
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("orderDatetime")));
			if(dataMap.containsKey("goodTillDate"))
				order.setGoodTillDate(Util.getUIDateFromStoreDatetime(dataMap.get("goodTillDate")));
			
			if(dataMap.containsKey("refNumber"))
				order.setRefNumber(dataMap.get("refNumber"));
			
			// An empty or missing exchange code defaults to "HKEX", the value
			// openModifyPopupWindow checks to pick the ticket.
			if(dataMap.containsKey("exchangeCode") && !dataMap.get("exchangeCode").equals(""))
				order.setExchangeCode(dataMap.get("exchangeCode"));
			else
				order.setExchangeCode("HKEX");
			
			double amount = orderPrice * orderQty;
			order.setAmount(amount);
			
			double modifyQty = orderQty - exeQty;
			order.setModifyQty((int)modifyQty);
			
			orderList.add(order);
		}
		
		return orderList;
	}
	
	/**
	 * pos starts at 1 and is incremented before each read, so the first record uses fields 2 to 13
	 * and the next starts at 14, which is 12 fields per record. Currency, good-till date and
	 * exchange code are not in this layout and are not set.
	 */
	private ArrayList<OrderStruct> getDELIMOrders(String[] dataArray, int totalRecord) {
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		
		if (totalRecord>0){
			int pos = 1;

			for(int i = 0; i < totalRecord; i++) {
				OrderStruct order = new OrderStruct();
				
				pos++;
		        order.setRecordIndex(Integer.parseInt(dataArray[pos]));
		        
		        // order type
		        pos++;
		        order.setOrderType(dataArray[pos]);;	
		        
		        // stock code
		        pos++;
		        order.setStockCode(dataArray[pos]);
		        
		        // stock name
		        pos++;
		        order.setStockName(dataArray[pos]);
		        
		        // order price
		        pos++;
		        double orderPrice = Double.parseDouble(dataArray[pos]);
		        order.setOrderPrice(orderPrice);
		        
		        // order qty
		        pos++;
		        double orderQty = Double.parseDouble(dataArray[pos]);
		        order.setOrderQty((int)orderQty);
		        
		        // avg execute price
		        pos++;
		        order.setAvgExePrice(Double.parseDouble(dataArray[pos]));
		        
		        // execute qty
		        pos++;
		        double exeQty = Double.parseDouble(dataArray[pos]);
		        order.setExeQty((int)exeQty);
		        
		        // status
		        pos++;
		        order.setStatus(dataArray[pos]);
		        
		        // que type
		        pos++;
		        order.setQueueType(dataArray[pos]);
		        
		        pos++;
		        order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataArray[pos]));
		        
		        //refId
		        pos++;
		        order.setRefNumber(dataArray[pos]);
		        
		        double amount = orderPrice * orderQty;
		        order.setAmount(amount);
		        
		        double modifyQty = orderQty - exeQty;
		        order.setModifyQty((int)modifyQty);
		        
		        orderList.add(order);
			}
		}
		
		return orderList;
	}
	
	/**
	 * Drops the old subscription before building a new one. The HashSet stops two orders in the
	 * same stock from subscribing twice. sendType 1 sends the reply down refresh()'s list branch.
	 */
	protected void sendStockInfoRequest() {
		removeRequest(codes, fieldIDs);
		fieldIDs.clear();
		codes.clear();
		
		HashSet<String> codeSet = new HashSet<String>();
		// The curTabIdx tests in the two loop conditions mean only one loop runs: order-book tabs
		// here, the portfolio tab below.
		for(int i = 0; curTabIdx!=5 && i < orderBookListItem.size(); i++) {
			OrderStruct order = orderBookListItem.get(i);
			if(order.getStockCode().length() != 0) {
				String code = APIConstants.EXCHANGE_CODE_MAP.get(order.getExchangeCode()) + Util.trimStockCode(order.getStockCode());
				if (!TextUtils.isEmpty(order.getStockCode()) && TextUtils.isDigitsOnly(order.getStockCode()) && order.getStockCode().length() <= 5) {
					RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
					// Name and currency are blanked first. A stock that Util.needFromJson says is
					// cached takes them from the cache at once, and any other stock is queued for
					// a quote.
					order.setStockName("");
					order.setStockCcy("");
					if (Util.needFromJson(rss)){
						codeSet.add(code);
					}else{
						order.setStockName(rss.getName());
						order.setStockCcy(rss.getCurrency());
					}
				}								
			}
		}
		
		// Every holding with a code is subscribed, cached or not, because refresh() needs its
		// nominal price to compute market value.
		for(int i = 0; curTabIdx==5 && i < portfolioItemList.size(); i++) {
			ClientPortfolioStruct clientPortfolio = portfolioItemList.get(i);
			if(clientPortfolio.getStockCode().length() != 0) {
				String code = APIConstants.EXCHANGE_CODE_MAP.get(clientPortfolio.getExchangeCode()) + Util.trimStockCode(clientPortfolio.getStockCode());	
				codeSet.add(code);
			}
		}

		if(codeSet.size() > 0) {
			codes.addAll(codeSet);

			// quote field ids to subscribe for the listed stocks
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			fieldIDs.add("34");
			sendType = 1;
			sendRequest(codes, fieldIDs, false);
		}
	}
	
	/**
	 * An account error takes priority and replaces both lists with the message; otherwise buying
	 * power is shown, then the current tab's list.
	 */
	private void showInfo() {
		LogUtil.e("info", "show info");
		if(!errMsgAcct.equals("")) {
			tv_msg.setText(errMsgAcct);
			tl_msg.setVisibility(View.VISIBLE);
			fullscreen_loading_style.setVisibility(View.GONE);
			
			isRefreshing = false;
		} else{
			showAccountInfo();
			if(curTabIdx == 5)
				showPortfolioInfo();
			else
				showOrderBookInfo();
		}
	}
	
	/**
	 * Currency code, a space, then the buying power through Util.getFormattedAmountMoneyNoDec.
	 */
	private void showAccountInfo() {
		tv_pp_value.setText(acctCCY + " " + Util.getFormattedAmountMoneyNoDec(purPower));
	}
	
	/**
	 * Builds a new adapter for each display and passes both tickets so rows can open order popups.
	 */
	private void showPortfolioInfo() {
		if(errMsgPortfolio.equals("")) {
			// EX_ROWS blank rows with empty codes are appended as padding for the scroll listener.
			// They are added to a copy of the data list, so a second showInfo without a reload
			// does not add more.
			ArrayList<ClientPortfolioStruct> portfolioShownList = new ArrayList<ClientPortfolioStruct>(portfolioItemList);
			for(int i = 0; i < EX_ROWS; i++){
				ClientPortfolioStruct tmp = new ClientPortfolioStruct();
				tmp.setStockCode("");
				portfolioShownList.add(tmp);	
			}
			TradeLandscapePortfolioAdapter clientPortfolioAdapter = new	
					TradeLandscapePortfolioAdapter(TradeLandscapeFM.this, portfolioShownList, ticket, chinaTicket);
			lv_client_portfolio.setDividerHeight(0);
			lv_client_portfolio.setAdapter(clientPortfolioAdapter);
			
			lv_trade_sts.setVisibility(View.GONE);
			lv_client_portfolio.setVisibility(View.VISIBLE);

		} else {
			tv_msg.setText(errMsgPortfolio);
			tl_msg.setVisibility(View.VISIBLE);
			fullscreen_loading_style.setVisibility(View.GONE);
			
			isRefreshing = false;
		}
	}
	/**
	 * Tab 0 keeps every order with a stock code, tab 1 keeps statuses in
	 * ORDER_STATUS_FILTER_EXECUTED_GRP, and tab 2 keeps pending orders. Tab 3 keeps pending orders
	 * except type "S", and tab 4 keeps pending orders except type "B". orderBookListFilter is
	 * cleared at the start, so the padding rows never pile up.
	 */
	private void showOrderBookInfo(){
		if(errMsgOrdBook.equals("")) {
			orderBookListFilter.clear();
			if(curTabIdx == 0) {
				for(int i = 0; i < orderBookListItem.size(); i++) {
					OrderStruct order = orderBookListItem.get(i);
					if(!order.getStockCode().equals(""))
						orderBookListFilter.add(orderBookListItem.get(i));
				}
			} else if(curTabIdx == 1) {
				for(int i = 0; i < orderBookListItem.size(); i++) {
					OrderStruct order = orderBookListItem.get(i);
					if(!order.getStockCode().equals("")) {
						if(APIConstants.ORDER_STATUS_FILTER_EXECUTED_GRP.contains(order.getStatus()))
							orderBookListFilter.add(order);
					}
				}
			} else if(curTabIdx == 2 || curTabIdx==3 || curTabIdx==4) {
				for(int i = 0; i < orderBookListItem.size(); i++) {
					OrderStruct order = orderBookListItem.get(i);
					if(!order.getStockCode().equals("") && 
							!(curTabIdx==3 && order.getOrderType().equals("S")) && 
							!(curTabIdx==4 && order.getOrderType().equals("B")) ) {
						if(Util.isPendingStatus(order))
							orderBookListFilter.add(order);
					}
				}
			}
			for(int i = 0; i < EX_ROWS; i++){
				OrderStruct tmpOrder = new OrderStruct();
				tmpOrder.setStockCode("");
				orderBookListFilter.add(tmpOrder);	
			}
			// The adapter keeps a static vItemList, which is emptied before each new adapter is
			// built.
			TradeLandscapeOrdStatusAdapter.vItemList.clear();
			TradeLandscapeOrdStatusAdapter tradeLandStatusAdapter = new TradeLandscapeOrdStatusAdapter(TradeLandscapeFM.this, orderBookListFilter,
					ticket,chinaTicket);
			lv_trade_sts.setDividerHeight(0);
			lv_trade_sts.setAdapter(tradeLandStatusAdapter);
			
			lv_client_portfolio.setVisibility(View.GONE);
			lv_trade_sts.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setText(errMsgOrdBook);
			tl_msg.setVisibility(View.VISIBLE);
			fullscreen_loading_style.setVisibility(View.GONE);
			
			isRefreshing = false;
		}
	}
	
	/**
	 * Closes any open ticket popup first. Padding rows have an empty code, so they produce no
	 * dialog. The dialog cannot be dismissed without choosing a button.
	 */
	public void cancelOrder(OrderStruct order) {
		if(ticket!=null){
			ticket.dismissPopupWindow();
		}
		
		if(chinaTicket!=null){
			chinaTicket.dismissPopupWindow();
		}
		
		Resources res = getResources();
		
		selectedOrder = order;
		if (order.getStockCode()!=null && !"".equals(order.getStockCode())){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(res.getText(R.string.trdsts_cancel))
			.setMessage(res.getText(R.string.trdsts_ref_no) + " : " + order.getRefNumber())
			.setCancelable(false)
			.setPositiveButton(res.getText(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Reads selectedOrder rather than the parameter, then clears it.
					sendAPICancelOrderRequest(selectedOrder);
					selectedOrder = null;
				}
			})
			.setNegativeButton(res.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					selectedOrder = null;
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private void sendAPICancelOrderRequest(OrderStruct order) {
		// The progress dialog stays up until the cancel handler dismisses it.
		showProgressDiog(getActivity());
		
		TradeApi.sendAPICancelOrderRequest(this, sessionId, order.getRefNumber(), order.getStockCode(), order.getExchangeCode(), apiCancelOrderMsgHandler);
	}
	
	/**
	 * Exposes the inherited isSS flag to the adapters.
	 */
	public boolean isSS() {
		return isSS;
	}
	/**
	 * Success needs returnCode together with refNum in JSON, or field 1 in delimited text. Failure
	 * text goes through the same unicode, fallback and newline steps as the other replies. The
	 * reference number is added whenever one came back.
	 */
	private void updateCancelOrder(String responseMsg) {
		dissmissProgressDiog();
		
		Resources res = getResources();
		String errorMsg = "";
		returnCode = "RTN00001";
		
		String returnRefNum = null;
		if(!responseMsg.equals("RTN00001")) {
			if(Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				
				if(dataMap.containsKey("returnCode")) {
					if(dataMap.containsKey("refNum")) {
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");
					} else
						returnCode = "RTN00002";		// unexpected response
				} else {
					if(dataMap.containsKey("errorCode")) {
						returnCode = dataMap.get("errorCode");
					} else
						returnCode = "RTN00002";		// unexpected response
				}
				
				if(dataMap.containsKey("errorMessage"))
					errorMsg = dataMap.get("errorMessage");
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				if(dataArray.length == 1)
					returnCode = dataArray[0];
				else {
					returnCode = dataArray[0];
					
					returnRefNum = dataArray[1];
				}
			}
		}
		
			
		String resultMsg = "";
		String title;
		if(returnCode.equals("RTN00000")) {
			title = res.getText(R.string.trdsts_cancel_success).toString();
		} else {
			title = res.getText(R.string.trdsts_cancel_fail).toString();
			
			LogUtil.e("errorMsg", responseMsg);
			try {
	    		resultMsg = Util.turnUnicode(errorMsg);
			} catch(Exception e) {
	    		resultMsg = errorMsg;
	    	}
			
			if(resultMsg == null || resultMsg.equals("")) {
				resultMsg = TradeMain.getRespString(returnCode, res);
			}
			
			resultMsg = Util.turnNewline(resultMsg);
			// Separates the error text from the reference line: a failure with reference 12345
			// reads "<error>\n<ref label> : 12345".
			resultMsg += "\n";
		}
		if(returnRefNum != null)
			resultMsg += res.getText(R.string.trdsts_ref_no) + " : " + returnRefNum;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
			.setMessage(resultMsg)
			.setCancelable(false)
			.setPositiveButton(res.getText(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The code is read from the field at click time; "RTN00003" sends the user to
					// logout.
					if(returnCode.equals("RTN00003"))
						LogoutInterface.goToLogout();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
		
		// For "RTN00003" the reload is skipped because the dialog leads to logout; for any other
		// result the tab reloads straight away behind the dialog.
		if(!returnCode.equals("RTN00003"))
			sendAPIInfoRequest(curTabIdx);
	}
	/**
	 * Opens a modify ("M") ticket for an existing order, prefilled with its code, price, quantity,
	 * queue type and reference. Buy orders ("B") map to BID_ASK "B", and every other type maps to
	 * "A". Dashes in the good-till date become slashes. "HKEX" orders go to ticket and all others
	 * go to chinaTicket.
	 */
	public void openModifyPopupWindow(final OrderStruct order, final int pos, final double price) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", order.getStockCode());
		bundle.putString("BID_ASK", order.getOrderType().equals("B") ? "B" : "A");
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putString("ALLOW_ACTION", "C");
    	bundle.putDouble("PRICE", price);
    	bundle.putInt("QTY", order.getOrderQty());
    	bundle.putString("QUEUE_TYPE", order.getQueueType());
    	bundle.putBoolean("FLOAT_WIN", true);
    	bundle.putBoolean("RT_QUOTE", false);
    	
    	bundle.putString("ORDER_ACTION", "M");
    	bundle.putString("REF_NO", order.getRefNumber());
    	bundle.putString("STOCK_NAME", order.getStockName());
    	bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_TRADE_LAND_ORDER);
    	bundle.putString("GTD", order.getGoodTillDate().replace("-", "/"));
    	bundle.putBoolean("ISFOCUS", false);
    	bundle.putString("EXCHANGE_CODE", order.getExchangeCode());  
    	
        intent.putExtras(bundle);
        
        if (order.getExchangeCode().equals("HKEX"))        	
        	ticket.showPopupWindow(intent, getActivity());
        else
        	chinaTicket.showPopupWindow(intent, getActivity());
	}
	/**
	 * Opens a new ("N") sell-side ("A") ticket for the shares on hand, with queue type "E".
	 * Util.Str2Num removes the formatting before parsing. Any exception leaves the quantity at 0,
	 * and 0 opens nothing, so padding rows open no popup. DTDC keys are added only when a DTDC
	 * code is present.
	 */
	public void openNewPopupWindow(ClientPortfolioStruct clientPortfolioStruct, final int pos, double dPrice) {
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        int qty = 0;
        
        try {
        	qty = Integer.parseInt(Util.Str2Num(clientPortfolioStruct.getStockOnHand()));
		} catch (Exception e) {
			
		}
        
        if (qty>0){
        	bundle.putString("BID_ASK", "A");
	    	bundle.putString("STOCK_CODE", clientPortfolioStruct.getStockCode());
	    	bundle.putInt("QTY", qty);
	    	bundle.putBoolean("SET_NOMINAL_PRICE", false);
	    	bundle.putString("ALLOW_ACTION", "C");
	    	bundle.putBoolean("FLOAT_WIN", true);
	    	bundle.putString("QUEUE_TYPE", "E");
	    	bundle.putBoolean("RT_QUOTE", false);
	    	bundle.putString("ORDER_ACTION", "N");
	    	bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_TRADE_LAND_PLF);
	    	bundle.putString("STOCK_NAME", clientPortfolioStruct.getStockName());
	    	bundle.putString("CURRENCY", clientPortfolioStruct.getStockCurrency());
	    	bundle.putDouble("PRICE", dPrice);
	    	bundle.putBoolean("ISFOCUS", false);
	    	bundle.putString("EXCHANGE_CODE", clientPortfolioStruct.getExchangeCode());
	    	if (clientPortfolioStruct.getDtdcStockCode()!=null && !clientPortfolioStruct.getDtdcStockCode().equals("")){
	    		bundle.putString("DTDC_STOCK", clientPortfolioStruct.getDtdcStockCode());
	    		bundle.putString("DTDC_STOCK_ONHAND", clientPortfolioStruct.getDtdcStockOnHand());
	    	}
	        intent.putExtras(bundle);
	        if (clientPortfolioStruct.getExchangeCode().equals("HKEX"))
	        	ticket.showPopupWindow(intent, getActivity());
	        else
	        	chinaTicket.showPopupWindow(intent, getActivity());
        }
	}
	/**
	 * 0 means no pending request, 1 the list subscription, 2 a single-stock price; refresh()
	 * branches on it.
	 */
	int sendType = 0;
	/**
	 * Replaces the list subscription with one for the adapter's static stockCode. It uses the
	 * trimmed code alone, without the exchange prefix the list codes carry.
	 */
	public void getStockPrice() {
		String stockCode =  Util.trimStockCode(TradeLandscapeOrdStatusAdapter.stockCode);
		removeRequest(codes, fieldIDs);
		fieldIDs.clear();
		codes.clear();
		codes.add(stockCode);
		fieldIDs.add("34");
		fieldIDs.add("52");
		fieldIDs.add("53");
		sendType = 2;
		sendRequest(codes, fieldIDs, true);
	}
	public void stopLoading() {
		isRefreshing = false;
	}
	
	/**
	 * Goes through the refresh icon's click handler, so the isLoading guard applies here too.
	 */
	@Override
	public void onDataRefresh() {
		iv_refresh.performClick();
	}
	
	/**
	 * Handles both the tab labels and the refresh icon. Moving onto or off tab 5 reloads from the
	 * server, because holdings and orders come from different requests. Switching among tabs 0 to
	 * 4 only refilters the loaded order book through showInfo.
	 */
	class MyImageClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			if(v != iv_refresh){
				
				// Keeps the old tab, since the loop below overwrites curTabIdx.
				preTabIdx = curTabIdx;
				
				for(int i=0;i<tv_tab.length;i++){
					if(v == tv_tab[i]){
						curTabIdx = i;
						break;
					}
				}
				
				// Clicking the tab that is already selected does nothing.
				if(curTabIdx == preTabIdx)
					return;
				
				if(ticket!=null){
					ticket.dismissPopupWindow();
				}
				if(chinaTicket!=null){
					chinaTicket.dismissPopupWindow();
				}
				if(preTabIdx >= 0){
					tv_tab[preTabIdx].setBackgroundResource(residnormal[preTabIdx]);;
				}
				tv_tab[curTabIdx].setBackgroundResource(residsel[curTabIdx]);
				
				if(curTabIdx == 5){
					preTabIdx = curTabIdx;
					sendAPIInfoRequest(curTabIdx);
				} else{
					// preTabIdx still holds the previous tab here; it is set to the new tab in
					// both branches.
					if(preTabIdx != 5){
						preTabIdx = curTabIdx;
						showInfo();
					} else{
						preTabIdx = curTabIdx;
						sendAPIInfoRequest(curTabIdx);
					}
				}
			} else {
				
				
				// A refresh click during loading is ignored entirely, popups included.
				if(isLoading)
					return;
				
					sendAPIInfoRequest(curTabIdx);
					if(ticket!=null){
						ticket.dismissPopupWindow();
					}
					if(chinaTicket!=null){
						chinaTicket.dismissPopupWindow();
					}
			}
			
			// Swaps the header row to match the list shown: the portfolio header for tab 5, the
			// order-status header for all others.
			if(curTabIdx == 5){
				tr_portfolio.setVisibility(View.VISIBLE);
				tr_orderStatus.setVisibility(View.GONE);

			}else{
				tr_portfolio.setVisibility(View.GONE);
				tr_orderStatus.setVisibility(View.VISIBLE);
			}
		}
	}
	private ImageButton trade_landscape_btn;
	
    /**
     * The dialog is created once and reused, so it stays bound to the first Context passed. It
     * cannot be cancelled by the user and closes only through dissmissProgressDiog.
     */
    public void showProgressDiog(Context ct) {
	    if(pd == null) {
	    	pd = new ProgressDialog(ct);
	    }
	    pd.setCancelable(false);
	    pd.setMessage(getActivity().getResources().getString(R.string.loading));
	    pd.show();
    }
    /**
     * Does nothing when no dialog is showing, so the second call made during a cancel reply has no
     * effect.
     */
    public void dissmissProgressDiog() {
	    if(pd != null && pd.isShowing()) {
	    	pd.dismiss();
	    }
    }
}

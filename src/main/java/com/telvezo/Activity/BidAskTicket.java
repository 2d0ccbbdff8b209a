/*
 * Implements a stock order ticket that builds its form from intent extras, fills stock and quote
 * details from quote refreshes, validates price, quantity and trigger price, and submits new or
 * modify orders through the shared APIMsgThread queue. onCreate runs refreshOrderTicket, which
 * copies the extras into fields such as stockInt, queueType, orderAction and origRefNo and then
 * calls init, so init always sees those fields already set. Quote results arrive through refresh,
 * where requestType chooses between updating only the quote panel and applying full stock info;
 * order replies arrive through apiMsgHandler, which matches each APIMsgResponse to newOrderReqNo
 * or modifyOrderReqNo. pageIndex selects a Hong Kong layout or a non-HK layout, and a market
 * switch re-runs init after resetUI, while the static bidAskInfo carries the HK entries across
 * stops and switches. Input fields are set to TYPE_NULL and edited through a popup keypad, a
 * values spinner and press-and-hold plus/minus runnables.
 */
package com.telvezo.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.CodeNameProcess;
import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.login.LoginFormatter;
import com.dorravio.android.quote.DLQuoteFormatter;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.Formatter;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* reqNo is delivered from the output msg of APIMsgThread when sending a request into the queue. 
 * when data is received, it will return a APIMsgResponse to the reqActivity. 
 * Use reqNo to compare which APIMsgRequest get the APIMsgResponse back. */
public class BidAskTicket extends QuoteIntegrate {
	
	protected static final String TAG = "BidAskTicket";
	/**
	 * Static, so the saved HK ticket outlives this activity instance; saveBidAskTicketInfo writes
	 * it on stop and before leaving the HK page, and resetBidAskTicketInfo and onResume read it
	 * back.
	 */
	public static BidAskTicketInfo bidAskInfo;
	public static QuoteQueue quoteQueue;
	/**
	 * Static code of the stock last requested or restored. sendStockInfoRequest compares it with
	 * stockInt to decide whether to wipe the form, and the code-field focus listener pads it with
	 * Formatter.format5DigitCode before comparing, because writers store both forms, e.g. '5' from
	 * sendStockInfoRequest and '00005' from refreshOrderTicket.
	 */
	protected static String previousStockCode = ""; 	// previous StockCode
	/**
	 * Pixels from the bottom of the screen up to 20 px above the price field, written by
	 * setPricePosByScreen; it keeps -100 until that method first runs.
	 */
	public static int rtQuotePosY = -100; // position of quote window
	/**
	 * Points at whichever ticket last ran refreshOrderTicket(); refreshOrderTicket(Intent) does
	 * not update it.
	 */
	public static BidAskTicket cur_instance = null;
	public static boolean isPoputWindow = false;
	/**
	 * Static queue that apiMsgHandler drains; every entry is matched only by its request number,
	 * so numbers from other requests are taken off and dropped.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	
	/**
	 * Replaced each time init inflates a layout, so lookups through view always follow the current
	 * market page.
	 */
	protected View view; // keep the reference of root view in order to find children
	
	/**
	 * Milliseconds between repeats while a plus/minus button is held, after the first 300 ms delay
	 * posted by the long-click listeners.
	 */
	protected final static int upDownButtonInteval = 80;
	// View
	protected TextView quote_nominal_text;
	protected TextView quote_bid_text;
	protected TextView quote_ask_text;
	protected TextView Ord_QuoteDiff;
	protected TextView Ord_QuoteDiffBy;
	protected ImageView Ord_QuoteImg;
	protected EditText stockCodeEdit;
	protected EditText et_price;
	protected EditText et_triggerPrice;
	protected EditText et_qty;
	protected Button bidAskButton;
	protected Button resetButton;
	/**
	 * Kept so that tapping a submit button while this dialog is already showing does not stack a
	 * second one.
	 */
	private AlertDialog confirmDialog;
	protected LinearLayout linearLayout3;
	protected LinearLayout LinearLayout02; 
	protected LinearLayout linearLayout5;
	protected SharedPreferences pref;
	/**
	 * qtySpinnerCount and priceSpinnerCount cap how many steps initSpinner lists below and above
	 * the current value, and they are printed in the spinner remark text.
	 */
	private int qtySpinnerCount = 50;	
	private int priceSpinnerCount = 50;
	/**
	 * False makes initSpinner reverse its list, so the largest value comes first and the selected
	 * index is mirrored.
	 */
	private boolean sortASC = false;
	/**
	 * Both remark strings are built on first use by getSpinnerRemark and then reused as they are.
	 */
	private String qtySpinnerRemark = null;
	private String priceSpinnerRemark = null;
	protected Spinner ordTypeSpinner;
	protected Spinner ordCriteriaSpinner;
	protected Spinner marketSpinner;
	protected Button priceDownButton;
	protected Button priceUpButton;
	protected Button qtyDownButton;
	protected Button qtyUpButton;
	protected TableLayout tl_ticket;
	protected TableRow tr_ordType;
	protected TextView tv_title;
	protected TextView tv_stockName;
	protected TextView tv_currency;
	protected TextView tv_lotsize;
	protected TextView tv_quote_time;
	protected TextView tv_quotecnt;
	protected TextView tv_orderType;
	protected ImageView market_localImg;
	protected ImageView market_worldImg;
	/**
	 * Focus target used by onResume and resetBidAskTicketInfo to pull focus away from the input
	 * fields, so no keypad opens on return.
	 */
	LinearLayout linearLayout8;//大布局
	String lan;
	/**
	 * Read from ConnectionTool.loginDataMap in init and URL-encoded as the first item of every
	 * order message.
	 */
	protected String sessionId = null;
	/**
	 * A field rather than a local because the result dialogs' button handlers read it later to
	 * decide on the login redirect and the field reset.
	 */
	protected String returnCode = "";	// Return Code from Server
	// market spinner
	protected List<String> market_names = new ArrayList<String>();
	/**
	 * market_names and market_codes are parallel lists filled by init on the non-HK page; one
	 * marketSpinner position indexes both in getMarketName and getMarketCode, so they must be
	 * added in step.
	 */
	protected List<String> market_codes = new ArrayList<String>();
	/**
	 * Set from the BID_ASK extra or by the tapped submit button; 'B' is sent as buy and any other
	 * value as sell 'S'.
	 */
	protected String BID_ASK = "B";		// bid or ask
	/**
	 * Numeric stock code; 0 or less means no stock, and every plus/minus step and refresh first
	 * checks that stockInfo matches it.
	 */
	protected int stockInt = 0;
	/**
	 * QTY extra; init shows it only when positive, else 0.
	 */
	protected int inQty = -1;
	protected double price = 0;
	/**
	 * Order-type letter from QUEUE_TYPE; empty leaves the type row visible and editable at
	 * position 1, any other letter hides the row and locks the spinner at getSpinnerPosition's
	 * match.
	 */
	protected String queueType = "";
	protected String allowAction = "R";	// Allow Buy Sell
	/**
	 * 'N' builds and sends a new order; any other value uses the modify layout and
	 * sendAPIModifyOrderRequest, and only 'M' can skip the confirm dialog.
	 */
	protected String orderAction = "N";	// Order Action
	protected String origRefNo = "";	// reference no. for Modify Order only
	/**
	 * When true the price is filled from stockInfo's nominal price and refreshOrderTicket ignores
	 * any PRICE extra.
	 */
	protected boolean setNominal = false;
	protected boolean isRTQuote = true;
	/**
	 * When true, the next successful updateStockInfo opens the real-time quote window once and
	 * clears the flag.
	 */
	protected boolean isOpenRTQuoteWin = false;
	/**
	 * The four held flags are set by the long-click listeners, cleared on ACTION_UP or by the
	 * following click, and checked by the repeat runnables before they post themselves again.
	 */
	protected boolean priceDownBtnDown = false;
	protected boolean priceUpBtnDown = false;
	protected boolean qtyDownBtnDown = false;
	protected boolean qtyUpBtnDown = false;
	/**
	 * Once set, the price watcher's first-fill branch stops; any quantity edit sets it, and
	 * updateStockInfo clears it when new stock info is applied.
	 */
	protected boolean isChangePrice = false; //本次点击面板时，是否需要改价量转换                                 当点击报价买入按钮时
	protected boolean isNewsContent = false; //是否为行情新闻页面   因为用这个方法时需要在另一方法中起到作用
	/**
	 * isHKMarket tests for 1; the two market images change it and re-run init.
	 */
	private int pageIndex = 1; //1代表香港市场，2代表美股、F股、沪深
	/**
	 * Set by init from the modify_comfirmation string; false lets a modify order skip the confirm
	 * dialog.
	 */
	protected boolean bModifyConfirm = false;
	
	protected StockInfoStruct stockInfo = new StockInfoStruct();
	
	/**
	 * Always prints three decimals with grouping, e.g. 1234.5 becomes '1,234.500'; getPrice and
	 * getTriggerPrice parse text back with the same pattern, so commas are accepted.
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	/**
	 * Groups thousands with no decimals, e.g. 12000 becomes '12,000'; getQty parses the commas
	 * back out.
	 */
	protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");

	/**
	 * Runs the press-and-hold runnables on the UI thread; refreshOrderTicket removes all four
	 * before reloading so no repeat survives a reload.
	 */
	protected Handler handler = new Handler();
	/*--------request about APIMsgThread--------*/
	protected int newOrderReqNo = -1;
	/**
	 * -1 means no reply is awaited; each holds the number APIMsgThread.addQueue returned and is
	 * reset to -1 when apiMsgHandler meets that number.
	 */
	protected int modifyOrderReqNo = -1;
	/**
	 * The current quote subscription, kept so removeRequest can drop exactly what sendRequest
	 * added, on pause or before another stock is subscribed; onResume re-sends it when isSS is
	 * set.
	 */
	protected List<String> codes = new ArrayList<String>();
	protected List<String> fieldIDs = new ArrayList<String>();
	/*--------------------*/
	
	protected DLQuoteFormatter dlq = new DLQuoteFormatter();
	/**
	 * requestType tells refresh how to apply the next result: TYPE_REQUEST_QUOTE updates only the
	 * quote panel, any other value applies full stock info; updateQuoteInfo sets it back to 0.
	 */
	final int TYPE_REQUEST_STOCKINFO = 1;
	final int TYPE_REQUEST_QUOTE = 2;
	int requestType = 0;
	String stockCode = "";
	
	// request a quote update for the current stock
	public Handler refHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Setting the type before the request makes sendStockInfoRequest clear only the quote
			// fields and keep price and quantity, and routes the answer to updateQuoteInfo.
			requestType = TYPE_REQUEST_QUOTE;
			sendStockInfoRequest();
		}
	};
	
	// dispatch the responses of APIMsgThread by their reqNo
	public Handler apiMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drains every pending response in one message, so a burst is handled at once; a
			// response matching neither number is dequeued and discarded.
			while (apiMsgQueue.size() > 0) {
				APIMsgResponse response = apiMsgQueue.dequeue();
				Log.e("response.getReqNo", String.valueOf(response.getReqNo()));
				Log.e("response.getReturnMsg", String.valueOf(response.getReturnMsg()));
				if (newOrderReqNo == response.getReqNo()) {
					// Cleared before the result dialog is built, so a later response carrying the
					// same number is not handled again.
					newOrderReqNo = -1;
					updateNewOrder(response.getReturnMsg());
					continue;
				}
				if (modifyOrderReqNo == response.getReqNo()) {
					modifyOrderReqNo = -1;
					updateModifyOrder(response.getReturnMsg());
				}
			}
		}
	};
	
	public BidAskTicket(){

	}
	
	/**
	 * Puts the cursor after the new text so keypad input appends, e.g. '12.500' leaves the cursor
	 * at 6.
	 */
	private void setText(EditText et,String str){
		int strLen = str.length();
		et.setText(str);
		et.setSelection(strLen,strLen);
	}
	
	//判断输入栏的代码是否为上次的代码
	private boolean checkStockExist(int pStockInt){
		String stockCode = stockInfo.getStockCode();
		// True only when stockInfo holds a non-empty code whose numeric value equals pStockInt,
		// e.g. '00005' matches 5; parseInt throws on a non-numeric code.
		return stockCode != null  && stockCode.length()>0 && Integer.parseInt(stockCode) == pStockInt;
	}
	private boolean isHKMarket(){
		return pageIndex==1;
	}
	
	/**
	 * Rebuilds the whole screen for the current pageIndex: inflates the HK or non-HK layout, looks
	 * up views, wires every listener and fills fields from the values refreshOrderTicket stored.
	 * Because it runs again on each market switch and reload, all listeners are attached to
	 * freshly inflated views each time.
	 */
	@Override
	protected void init() {
		if(!isHKMarket()){
			view = LayoutInflater.from(getParent()).inflate(R.layout.order_ticket_world, null);
		}else{
			view = LayoutInflater.from(getParent()).inflate(R.layout.order_ticket, null);
		}
        setContentView(view);
		// Forces the ticket table to at least the full screen width in pixels.
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		findViewById(R.id.TicketLayout).setMinimumWidth(width);
		
        pref = getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE);
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
        
		tl_ticket = (TableLayout)findViewById(R.id.TicketLayout);
		tv_title = (TextView)findViewById(R.id.TextView_Title);
		tv_stockName = (TextView)findViewById(R.id.TextView_StockName);
		tv_currency = (TextView)view.findViewById(R.id.TextView_Currency);
		tv_lotsize = (TextView)view.findViewById(R.id.TextView_Lot);
		
		stockCodeEdit = (EditText)findViewById(R.id.EditTextStockCode);
		et_price = (EditText)findViewById(R.id.EditTextPrice);
		et_triggerPrice = (EditText)findViewById(R.id.triggerPrice);
		
		quote_bid_text = (TextView)view.findViewById(R.id.quote_bid_text);
		quote_nominal_text = (TextView)view.findViewById(R.id.quote_nominal_text);
		Ord_QuoteDiff = (TextView)view.findViewById(R.id.Ord_QuoteDiff);
		Ord_QuoteDiffBy = (TextView)view.findViewById(R.id.Ord_QuoteDiffBy);
		quote_ask_text = (TextView)view.findViewById(R.id.quote_ask_text);
		Ord_QuoteImg = (ImageView)view.findViewById(R.id.Ord_QuoteImg);
		market_localImg = (ImageView)view.findViewById(R.id.market_local);
		market_worldImg = (ImageView)view.findViewById(R.id.market_world);
		linearLayout3 = (LinearLayout)view.findViewById(R.id.linearLayout3);
		LinearLayout02 = (LinearLayout)view.findViewById(R.id.LinearLayout02);
		linearLayout5 = (LinearLayout)view.findViewById(R.id.linearLayout5);
		tv_quote_time = (TextView)view.findViewById(R.id.tv_quote_time);
		tv_quotecnt = (TextView)view.findViewById(R.id.tv_quotecnt);
		linearLayout8 = (LinearLayout)findViewById(R.id.linearLayout8);
		// Tapping the bid, nominal or ask cell copies that text into the price field; empty cells
		// are ignored, and the price watcher may then fill a default quantity.
		linearLayout3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!quote_bid_text.getText().equals("")){
					et_price.setText(quote_bid_text.getText());
				}
			}
		});
		LinearLayout02.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!quote_nominal_text.getText().equals("")){
					et_price.setText(quote_nominal_text.getText());
				}
			}
		});
		linearLayout5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!quote_ask_text.getText().equals("")){
					et_price.setText(quote_ask_text.getText());
				}
			}
		});
		
		// update account number
		TextView accno = (TextView)findViewById(R.id.tv_acc_no);
		accno.setText(ConnectionTool.loginDataMap.get("accountId"));
		
		// Plus/minus buttons exist only on the HK layout; when plusMinusLayout is not '0' each
		// pair swaps roles and labels, so priceUpButton is then the view with id Btn_PriceMinus.
		if(isHKMarket()){
			if("0".equals(ConnectionTool.plusMinusLayout)){
				priceUpButton = (Button)findViewById(R.id.Btn_PricePlus);
				priceDownButton = (Button)findViewById(R.id.Btn_PriceMinus);
				qtyUpButton = (Button)findViewById(R.id.Btn_QtyPlus);
				qtyDownButton = (Button)findViewById(R.id.Btn_QtyMinus);
			}else {
				String plus = getString(R.string.OrdTicket_Plus);
				String minus = getString(R.string.OrdTicket_Minus);
				
				priceUpButton = (Button)findViewById(R.id.Btn_PriceMinus);
				priceUpButton.setText(plus);
				priceDownButton = (Button)findViewById(R.id.Btn_PricePlus);
				priceDownButton.setText(minus);
				qtyUpButton = (Button)findViewById(R.id.Btn_QtyMinus);
				qtyUpButton.setText(plus);
				qtyDownButton = (Button)findViewById(R.id.Btn_QtyPlus);
				qtyDownButton.setText(minus);
			}
		}
		et_qty = (EditText)findViewById(R.id.EditTextQty);
		tr_ordType = (TableRow)findViewById(R.id.TableRow_OrdType);
		ordCriteriaSpinner = (Spinner)findViewById(R.id.OrdConditionSpinner);
		
		// On the non-HK page the order type is fixed text and the market spinner lists exchanges.
		if(!isHKMarket()){
			tv_orderType = (TextView)findViewById(R.id.tv_orderType); 
			tv_orderType.setText(R.string.orderType_PL);
			marketSpinner = (Spinner)findViewById(R.id.MarketSpinner);
			// Picks the name key for the language ConnectionTool.checkLan reports, falling back to
			// 'tcName'.
			String lan;
			if(ConnectionTool.checkLan("sc")){
				lan = "scName";
			}else if(ConnectionTool.checkLan("en")){
				lan = "enName";
			}else{
				lan = "tcName";
			}
			market_names.clear();
			market_codes.clear();
			int exchangeSize = ConnectionTool.getExchangeList().size();
			for (int i=0; i<exchangeSize;i++){
				// The HKEX entry is skipped because this list serves only the non-HK page;
				// getMarketName and getMarketCode handle HKEX separately.
				if(!"HKEX".equals(((HashMap<String, String>)ConnectionTool.getExchangeList().get(i)).get("exchangeCode")))
				{
					market_names.add(((HashMap<String, String>)ConnectionTool.getExchangeList().get(i)).get(lan));
					market_codes.add(((HashMap<String, String>)ConnectionTool.getExchangeList().get(i)).get("exchangeCode"));
				}
			}
			marketSpinner.setAdapter(getArrayAdapter(market_names));
		}
		
		// Padding is narrower for English, 9 instead of 12.
		View padding = findViewById(R.id.OrdTicket_Padding);
		if(ConnectionTool.checkLan("en")){
			padding.setMinimumWidth(9);
		}else{
			padding.setMinimumWidth(12);
		}
		
		/*---------touch event---------*/
		class ShowKeyBoard implements View.OnTouchListener{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The fields use TYPE_NULL, so touching one only takes focus; the listener then
				// opens the parent's keypad popup, binds its keys with keyBoradInit and shows
				// layoutForTicket at least title-height tall. Returning false lets the field still
				// handle the touch.
				v.requestFocus();
				LinearLayout layoutForTicket = (LinearLayout)view.findViewById(R.id.layoutForTicket);
				//添加动态背景透明布局
				ScrollableTabActivity sta = (ScrollableTabActivity)getParent().getParent();
				// Requires this activity to sit two levels inside a ScrollableTabActivity;
				// otherwise the cast above throws.
				int titleHeight = sta.getTitleHeight();
				PopupWindow keyboard = sta.showKeyBoard();
				keyBoradInit(keyboard.getContentView());
				layoutForTicket.setVisibility(View.VISIBLE);
				layoutForTicket.setMinimumHeight(titleHeight);
				return false;
		}
	}
		//港股代码键盘的case
		if(isHKMarket()){
			// Only the HK code field uses the custom keypad; on the non-HK page it keeps normal
			// typed input.
			stockCodeEdit.setInputType(InputType.TYPE_NULL);
			stockCodeEdit.setOnTouchListener(new ShowKeyBoard());
		}
		// Price, trigger and quantity take input only from the keypad on both pages.
		et_triggerPrice.setInputType(InputType.TYPE_NULL);
		et_price.setInputType(InputType.TYPE_NULL);
		et_qty.setInputType(InputType.TYPE_NULL);
		
		et_price.setOnTouchListener(new ShowKeyBoard());
		et_qty.setOnTouchListener(new ShowKeyBoard());
		et_triggerPrice.setOnTouchListener(new ShowKeyBoard());
		
		//香港market
		if(isHKMarket()){
			// Init order type spinner
			ordTypeSpinner = (Spinner)findViewById(R.id.OrdTypeSpinner);
			ordTypeSpinner.setAdapter(getArrayAdapter(R.array.OrdTypeArray));
		}
		ordCriteriaSpinner.setAdapter(getArrayAdapter(R.array.OrdCriteriaArray));
		
		/*---------market switch---------*/
		market_localImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returning to HK re-runs init and then restores the saved entries; the pageIndex
				// check ignores taps on the page already shown.
				if(pageIndex!=1){
					pageIndex=1;
					resetUI();
					init();
					resetBidAskTicketInfo();
				}
			}
		});
		market_worldImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(pageIndex!=2){
					// Saving must run before pageIndex changes, because saveBidAskTicketInfo does
					// nothing unless isHKMarket is true.
					saveBidAskTicketInfo();
					pageIndex=2;
					resetUI();
					init();
				}
			}
		});
		
		/*---------------set listener for type spinner---------*/
		ordTypeSpinner.setSelection(1);
		// Position 1 maps to type 'E' in getOrderType and is the default selection everywhere the
		// form resets.
		ordTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 3 is type 'A', which carries no price, so the field is cleared and
				// price stepping disabled until another type is chosen.
				if(isOrdTypeAUCTION(position)){
					
					et_price.setText("");
					et_price.setEnabled(false);
					priceUpButton.setEnabled(false);
					priceDownButton.setEnabled(false);
					
				}else{
					et_price.setEnabled(true);
					priceUpButton.setEnabled(true);
					priceDownButton.setEnabled(true);
				}
								
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		/*---------------set listener for ordCriteriaSpinner spinner---------*/
		ordCriteriaSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 maps to 'NOW', which needs no trigger; writing '0' makes
				// getTriggerPrice read zero. Other positions copy a non-zero price as the starting
				// trigger, else clear the field and show the hint.
				if (position == 0){
					et_triggerPrice.setText("0");
					et_triggerPrice.setEnabled(false);
				}
				else {
					et_triggerPrice.setEnabled(true);
					String priceStr = et_price.getText().toString();
					if (!"".equals(priceStr) && Double.parseDouble(Util.Str2Num(priceStr)) != 0){
						et_triggerPrice.setText(priceStr);
					}
					else {
						et_triggerPrice.setText("");
						et_triggerPrice.setHint(R.string.OrdTicket_TriggerPrice);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		/*---------------set listener for ordCriteriaSpinner Image---------*/
		ImageView imgViewLeft = (ImageView)findViewById(R.id.IOrdConditionLeft);
		ImageView imgViewRight = (ImageView)findViewById(R.id.IOrdConditionRight);
		// The arrow images are optional in a layout, hence the null checks; either one opens the
		// criteria spinner.
		class OrdConditionClick implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				Log.e("click","click ordCriteriaSpinner");
				ordCriteriaSpinner.performClick();
			}
		}
		if (imgViewLeft != null){
			imgViewLeft.setOnClickListener(new OrdConditionClick());
		}
		if (imgViewRight != null){
			imgViewRight.setOnClickListener(new OrdConditionClick());
		}
		
		/*---------------set listener for buttons---------*/
		bidAskButton = (Button)findViewById(R.id.Btn_BidAsk);
		resetButton = (Button)findViewById(R.id.Btn_Reset);
		
		//get the value of modify_comfirmation from string.xml
		Resources res = getResources();
		// Any value other than 'N' or 'n' keeps the modify confirmation on.
		String strNeedModifyComfirmation = res.getText(R.string.modify_comfirmation).toString();
		
		//check "R.string.modify_comfirmation" 
		if(strNeedModifyComfirmation.equals("N") ||  strNeedModifyComfirmation.equals("n"))
		{
			bModifyConfirm  = false;
		}
		else
		{
		    bModifyConfirm  = true;
		}
		
		/*---------------check in parameter---------*/
		if(queueType.equals("")){
 			// Empty queueType means a free new order with an editable type; a preset letter hides
 			// the row and fixes the type, e.g. 'A' selects position 3.
 			tr_ordType.setVisibility(View.VISIBLE);
			ordTypeSpinner.setSelection(1);
			ordTypeSpinner.setEnabled(true);
		}
		else{
			tr_ordType.setVisibility(View.GONE);
			ordTypeSpinner.setSelection(getSpinnerPosition(queueType));
			ordTypeSpinner.setEnabled(false);
		}

		// Pre-fill order: nominal price first, then a non-zero PRICE extra, else '0'.
		if(inQty > 0){
			et_qty.setText(qtyFormatter.format(inQty));
		} else { et_qty.setText(qtyFormatter.format(0)); }
		if(setNominal){
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		} else if(price != 0){
			et_price.setText(priceFormatter.format(price));
		}else{
			et_price.setText("0");
		};
		
		/*-----------add text change listener-----------*/
		et_price.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// fill in one lot when a price is entered while the qty is still 0
				if(getQty()<=0){
					// Fires on every change, including programmatic ones from setText; it acts
					// only while the quantity is 0 or less and stockInfo matches stockInt. getQty
					// also writes '0' into an empty quantity field.
					if(checkStockExist(stockInt)){
							// This branch runs once per stock until isChangePrice is set; the next
							// check keeps refilling whenever the quantity drops back to 0 while
							// the price is neither empty nor '0'.
							if(!isChangePrice && !"0".equals(s.toString()) && !"".equals(s.toString())){
								int qty = Util.getQtyUp(0, stockInfo.getLotSize());
								et_qty.setText(qtyFormatter.format(qty));
								isChangePrice = true;
							} 
							if(getQty()==0&&!"".equals(s.toString())&&!"0".equals(s.toString())){
								int qty = Util.getQtyUp(0, stockInfo.getLotSize());
								et_qty.setText(qtyFormatter.format(qty));
							}
					}
				}
			}
		});

		et_qty.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Every quantity change sets the flag, including the fills the price watcher
				// makes.
				isChangePrice = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		
		/*-----------add focus change listener-----------*/
		stockCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				
				// On the HK page losing focus commits the code: empty becomes 0, a non-positive
				// value falls back to a non-zero previousStockCode, and a positive one is padded,
				// e.g. 5 becomes '00005', before info is requested.
				if(!hasFocus) { // lost focus
					if(!isHKMarket()){
						closeKeyBoard();

						// Hide soft Keyboard
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
					}else{
						// check if stockcode EditText empty
						Editable editStockCode = stockCodeEdit.getEditableText();
						if(editStockCode.toString().equals("")){
							// Writing '0' keeps parseInt below from failing on an empty string.
							stockCodeEdit.setText("0");	// set to 0 when empty
						}
						
						editStockCode = stockCodeEdit.getEditableText();
						// parseInt throws on text that is not a plain integer.
						stockInt = Integer.parseInt(editStockCode.toString());
						
						if(!previousStockCode.equals("")&&!previousStockCode.equals("0") && stockInt<=0){	// recover previous stock code
							stockInt = Integer.parseInt(previousStockCode);
						}
						if(stockInt <= 0){	// clear stock info & reset fields when stock code < 0
							resetStockInfo();
						} else {
							// reformat 5-digit code, if it is less than 5-digit long
							String stockCode = String.format("%05d", stockInt);
							stockCodeEdit.setText(stockCode);
							
							// Both branches request info only when the padded code differs from
							// the padded previousStockCode, e.g. typing 5 while previousStockCode
							// is '00005' sends nothing and keeps stockInfo.
							if(!isSS){
								/*	IF
								 * 	1. the stockCode != previous stockCode AND No recent stock info
								 * 	OR
								 * 	2. stockCode != previous stockCode
								 *  Send REST request to get stock info
								 */
								if((!Formatter.format5DigitCode(previousStockCode).equals(stockCode) || (bidAskInfo == null || !bidAskInfo.stockCode.equals(stockCode))) && !Formatter.format5DigitCode(previousStockCode).equals(stockCode)){
									stockInfo.clear();
									sendStockInfoRequest();
								}
							}else{
								if(!Formatter.format5DigitCode(previousStockCode).equals(stockCode)){
									stockInfo.clear();
									sendStockInfoRequest();
								}
							}	
						}
					}
				} else {
					// On gaining focus an empty code field clears stock info; the non-HK page also
					// closes the custom keypad so the system keyboard is used.
					if(!isHKMarket()){
						closeKeyBoard();
					}
					String stockName = stockCodeEdit.getEditableText().toString();
					if("".equals(stockName)){
						resetStockInfo();
					}
				}
			}
		});

		
		// Normalises the price on blur, e.g. '12.5' becomes '12.500'; text getPrice cannot parse
		// yields 0 and is shown as '0.000'.
		et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) { // lost focus
					String priceStr = et_price.getText().toString();
					if("".equals(priceStr)) {
						et_price.setText("0");
					} else {
						et_price.setText(priceFormatter.format(getPrice()));
					}
				}
			}
		});
		
		// Press-and-hold: the long-click sets the held flag and posts the repeat runnable after
		// 300 ms, ACTION_UP clears the flag and removes the runnable, and each onClick stops a
		// repeat if the flag is still set instead of stepping.
		if(isHKMarket()){
			qtyUpButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					qtyUpBtnDown = true;
					handler.postDelayed(qtyUpDelayed,300);
					return false;
				}
			});
			qtyDownButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					qtyDownBtnDown = true;
					handler.postDelayed(qtyDownDelayed,300);
					return false;
				}
			});
			priceUpButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						if(priceUpBtnDown) {
							priceUpBtnDown = false;
							handler.removeCallbacks(priceUpDelayed);
						}
					}
					return false;
				}
			});
			priceUpButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					System.out.println("priceUpButton.setOnLongClickListener");
					priceUpBtnDown = true;
					handler.postDelayed(priceUpDelayed,300);
					return false;
				}
			});
			priceUpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(priceUpBtnDown){
						priceUpBtnDown = false;
						handler.removeCallbacks(priceUpDelayed);
					} else{
						// The step depends on stockInfo's spread type, so nothing happens until
						// info for stockInt has been loaded.
						if(checkStockExist(stockInt)){
							double price = getPrice();	// get current price
							price = Util.getPriceUp(stockInfo.getSpreadType(), price); // +1 tick
							setText(et_price,priceFormatter.format(price));
						}
					}
					
				}
	
			});
			priceDownButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						if(priceDownBtnDown) {
							priceDownBtnDown = false;
							handler.removeCallbacks(priceDownDelayed);
						}
					}
					return false;
				}
			});
			priceDownButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					priceDownBtnDown = true;
					handler.postDelayed(priceDownDelayed,300);
					return false;
				}
			});
			priceDownButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(priceDownBtnDown) {
						priceDownBtnDown = false;
						handler.removeCallbacks(priceDownDelayed);
					} else{
						if(checkStockExist(stockInt)){
							double price = getPrice();	// get current price
							price = Util.getPriceDown(stockInfo.getSpreadType(), price);
							setText(et_price,priceFormatter.format(price));
						}
					}
				}
	
			});
			qtyUpButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(qtyUpBtnDown) {
							qtyUpBtnDown = false;
							handler.removeCallbacks(qtyUpDelayed);
						}
					}
					return false;
				}
			});
			qtyUpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(qtyUpBtnDown) {
						qtyUpBtnDown = false;
						handler.removeCallbacks(qtyUpDelayed);
					}else{
						// The step uses stockInfo's lot size, so it too waits for matching stock
						// info.
						if(checkStockExist(stockInt)){
							int qty = getQty();	// get current qty
							qty = Util.getQtyUp(qty, stockInfo.getLotSize());
	
							setText(et_qty,qtyFormatter.format(qty));
						}
					}
				}
	
			});
			qtyDownButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(qtyDownBtnDown) {
							qtyDownBtnDown = false;
							handler.removeCallbacks(qtyDownDelayed);
						}
					}
					return false;
				}
			});
			qtyDownButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(qtyDownBtnDown) {
						qtyDownBtnDown = false;
						handler.removeCallbacks(qtyDownDelayed);
					}else{
						if(checkStockExist(stockInt)){
							int qty = getQty();	// get current qty
							qty = Util.getQtyDown(qty, stockInfo.getLotSize());
	
							setText(et_qty,qtyFormatter.format(qty));
						}
					}
				}
			});
		}
		
		// Enabled on every init; confirming an order disables both buttons until its result dialog
		// is dismissed.
		setBidAskBtnEnabled(true);

		/*---------------confirm view onClickListener---------*/
		class BidAskClickListner implements View.OnClickListener{
			/**
			 * One class serves both submit buttons; each click copies its type into BID_ASK, which
			 * the later request reads, so the last tapped button decides buy or sell.
			 */
			private String BidAskType = "B";
			
			public BidAskClickListner(String BidAskType){
				this.BidAskType = BidAskType;
			}
			
			@Override
			public void onClick(View v) {
				BID_ASK = BidAskType;
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				closeKeyBoard();
				// Validation shows its own toast on failure; at most one confirm dialog is open at
				// a time.
				if (validation() && (confirmDialog == null || !confirmDialog.isShowing()))
				{
					Context mContext = v.getContext();
					LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					View layout;
					// Both confirm layouts must hold the same value view ids that are looked up
					// below.
					if(orderAction.equals("N")){
						layout = inflater.inflate(R.layout.orderconfirm, (ViewGroup)findViewById(R.id.ConfirmView_Layout_Root));
					}else{
						layout = inflater.inflate(R.layout.modify_order_confirm, (ViewGroup)findViewById(R.id.ConfirmView_Layout_Root));
					}
					
					if(BID_ASK.equals("B")){
						layout.setBackgroundResource(R.drawable.bidconfirmbg);
					} else if(BID_ASK.equals("A")) {
						layout.setBackgroundResource(R.drawable.askconfirmbg);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					confirmDialog = builder.create();
					
					if(orderAction.equals("N")){
						confirmDialog.setTitle(getResources().getText(R.string.order_confirm));
					}else{
						confirmDialog.setTitle(getResources().getText(R.string.modOrd_confirm));
					}
					double price = getPrice();
					int qty = getQty();

					NumberFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
					String sPrice = textPriceFormatter.format(price);
					boolean isAUCTION = isOrdTypeAUCTION(); 
					
					TextView text = (TextView)layout.findViewById(R.id.AccNo_Val);
					String AccNo = ConnectionTool.loginDataMap.get("accountId");						// Account No
					text.setText(AccNo + "        ");
					
					text = (TextView)layout.findViewById(R.id.Action_Val);
					String actionType = "";
					if(isHKMarket()){
						// For these array adapters the selected item id equals the position.
						actionType = getSpinnerText((int)ordTypeSpinner.getSelectedItemId());
					}else{
						actionType = tv_orderType.getText().toString();
					}
					
					text.setText(actionType);	// Action Type
					
					text = (TextView)layout.findViewById(R.id.BidAsk_Val);

					if(BID_ASK.equals("B")){
						text.setText(getResources().getText(R.string.OrdTicket_Bid));
					} else if(BID_ASK.equals("A")) {
						text.setText(getResources().getText(R.string.OrdTicket_Ask));
					}
					
					// checking for reentering the order 
					if(stockInfo.getStockCode()!=null&&!stockInfo.getStockCode().equals("")){
						// Prefers the code from loaded stock info, else the raw field; the result
						// goes into the stockCode field that sendAPINewOrderRequest sends for HK
						// orders, so this dialog must be built before confirming.
						stockCode = stockInfo.getStockCode();
					}else{
						stockCode = stockCodeEdit.getText().toString();
					}
					if(isHKMarket()){
						// HK codes are shown padded, e.g. '5' as '00005'; parseInt throws on
						// non-numeric text.
						int stCodeInt = Integer.parseInt(stockCode);
						text = (TextView)layout.findViewById(R.id.StockCode_Val);
						text.setText(String.format("%05d", stCodeInt));
						
						//HKMarket
						layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
						text = (TextView)layout.findViewById(R.id.StockName_Val);
						text.setText(stockInfo.getStockName());
						
						text = (TextView)layout.findViewById(R.id.Price_Val);
						if(isAUCTION){
							text.setText(stockInfo.getCurrency() + " - ");
						}else{
							text.setText(stockInfo.getCurrency() + " " + sPrice);
						}
					}else{

						//美股
						layout.findViewById(R.id.tr_stockName).setVisibility(View.GONE);
						text = (TextView)layout.findViewById(R.id.StockCode_Val);
						text.setText(stockCodeEdit.getText().toString());
						text = (TextView)layout.findViewById(R.id.Price_Val);
						text.setText(sPrice);
					}
					
					text = (TextView)layout.findViewById(R.id.Market_Val);
					text.setText(getMarketName());

					text = (TextView)layout.findViewById(R.id.Criteria_Val);
					String criteriaStr = getOrderCriteriaText();
					// A condition adds its trigger, e.g. 'UT 12.500'.
					if (ordCriteriaSpinner.getSelectedItemId() != 0){
						criteriaStr += " " + textPriceFormatter.format(getTriggerPrice());
					}
					text.setText(criteriaStr);

					text = (TextView)layout.findViewById(R.id.Qty_Val);
					text.setText(qtyFormatter.format(qty));

					text = (TextView)layout.findViewById(R.id.Amount_Val);

					// Price times quantity, e.g. 12.5 × 2000 gives 25000.0 before
					// Util.getFormattedAmountMoney; auction orders show a dash because they carry
					// no price.
					double amount = price * qty;
					//HKMarket
					if(isHKMarket()){
						if(isAUCTION){
							text.setText(stockInfo.getCurrency() + " - ");
						}else{
							text.setText(stockInfo.getCurrency()+" "+Util.getFormattedAmountMoney(amount));
						}
					}else{
					//美股
						text.setText(Util.getFormattedAmountMoney(amount));
					}
					
					// Confirm sends the request and disables the submit buttons; only the result
					// dialog in updateNewOrder or updateModifyOrder enables them again.
					confirmDialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            	if(orderAction.equals("N")){
			            		sendAPINewOrderRequest();
			            	}else{
			            		sendAPIModifyOrderRequest();
			            	}
			            	setBidAskBtnEnabled(false);
			            }
					});


					confirmDialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            }
			        });
					
					// With confirmation off a modify order is sent at once without showing the
					// built dialog, and the submit buttons stay enabled on this path.
					if(!bModifyConfirm && orderAction.equals("M"))
					{
						//bypass dialog
						sendAPIModifyOrderRequest();
					}
					else
					{
						confirmDialog.show();
					}

				}
			}
		}
		// resetButton submits with 'A', the ask side.
		bidAskButton.setOnClickListener(new BidAskClickListner("B"));
		resetButton.setOnClickListener(new BidAskClickListner("A"));

		/*---------------set listener for key return---------*/
        et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning false leaves the default editor action in place after the keyboard is
            // hidden.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(et_qty.getWindowToken(), 0);
            	return false;
            }
        });
        
        /*---------初始化数据---------*/
        quote_nominal_text.setText("");
		// The quote panel stays blank until the first quote arrives through refresh.
		quote_bid_text.setText("");
		quote_ask_text.setText("");
		Ord_QuoteDiff.setText("");
		Ord_QuoteDiffBy.setText("");
		if(!setNominal && price == 0)
			et_price.setText("0");
		if(inQty <= 0)
			et_qty.setText("0");
		if(Ord_QuoteImg!=null)
			Ord_QuoteImg.setVisibility(View.INVISIBLE);
		if(queueType.equals(""))
			ordTypeSpinner.setSelection(1);
		if(tv_quote_time!=null)
			tv_quote_time.setText("");
		if(tv_quotecnt!=null)
			tv_quotecnt.setText("");
		// With isSS set the quote time and count are hidden.
		if(isSS){
			if(tv_quote_time!=null)
				tv_quote_time.setVisibility(View.INVISIBLE);
			if(tv_quotecnt!=null)
				tv_quotecnt.setVisibility(View.INVISIBLE);
		}
		//判断用户的产品模式
		if(isHKMarket()){
			// The quote count label is only managed on the HK page.
			setMsg();
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// super.init() runs the parent class's version, not this class's override;
    	// refreshOrderTicket then reads the extras and runs this class's init.
    	super.init();
    	refreshOrderTicket();
    	
        //上下滑动动画
    	overridePendingTransition(R.anim.push_up_in, R.anim.push_up_in);

    }
    
    @Override  
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
	protected void onResume() {
    	// onPause removed the subscription, so it is sent again here when isSS is set.
    	if(isSS){
    		sendRequest(codes,fieldIDs,true);
    	}
    	// Restoring previousStockCode from the saved ticket keeps an unchanged code from being
    	// requested again.
    	if(bidAskInfo != null && bidAskInfo.rss != null && bidAskInfo.rss.getCode() != null){
    		previousStockCode = bidAskInfo.rss.getCode();
    	}    	
    	//clear focus
    	linearLayout8.requestFocus();
    	super.onResume();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Measures from the screen bottom: on a 1920 px tall screen with the price field at y = 700, y
	 * becomes 680 and rtQuotePosY 1240.
	 */
	public void setPricePosByScreen() {
    	int[] location = new int[2];  
    	et_price.getLocationOnScreen(location);  
    	location[1] = location[1] - 20;
    	int y = location[1];    	
    	
    	// get screen Height
    	DisplayMetrics  dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screen_height = dm.heightPixels;
    	
    	//Set y pos
    	rtQuotePosY = screen_height - y;
    	
    	return;
    }
    
    /**
     * Starts the real-time quote screen with the shown code and name; setting previousStockCode
     * first keeps the returning focus change from requesting info again.
     */
    protected void openRTQuoteWin() {
		// Hide soft Keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", stockCodeEdit.getText().toString());
		bundle.putString("STOCK_NAME", tv_stockName.getText().toString());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		previousStockCode = stockCodeEdit.getText().toString(); // avoid getting stock info
		intent.setClass(getParent(), RTQuoteActivity.class);
		
		// Request code 3 must match the check in onActivityResult that reads RT_PRICE back.
		getParent().startActivityForResult(intent, 3);	// start rt quote activity for result

		setPricePosByScreen();
    }
    
    /**
     * Position 3 is the only position getOrderType maps to 'A'.
     */
    private boolean isOrdTypeAUCTION(int position) {
    	return "A".equals(getOrderType(position));
    }
    private boolean isOrdTypeAUCTION() {
    	return "A".equals(getOrderType(ordTypeSpinner.getSelectedItemPosition()));
    }
    /**
     * Returns false at the first failed check. The non-HK page needs a code and a non-zero price,
     * quantity and, with a condition, trigger; the HK page checks price and lot validity through
     * Util against stockInfo, a known order type and the trigger.
     */
    protected boolean validation(){
    	
    	Resources res = getResources();
		if(!isHKMarket()){
			if("".equals(stockCodeEdit.getText().toString())) {
				return false;	
			}
			
			//	Price
			if (getPrice() == 0) {
				Toast toast = Toast.makeText(this, res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float)0.2);
				toast.show();
				return false;
			}
			
			// Qty
			if (getQty() == 0) {
				Toast toast = Toast.makeText(this, res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float)0.2);
				toast.show();
				return false;
			}
			
			if (ordCriteriaSpinner.getSelectedItemId() != 0 && getTriggerPrice() == 0){
				Toast toast = Toast.makeText(this, res.getText(R.string.OrdTicket_invalid_triggerPrice), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float)0.2);
				toast.show();
				return false;
			}
		}
    	else{
			String stockCode = stockCodeEdit.getText().toString();
			
			// check if stock code is empty  
			if(stockCode.equals("")) {
				return false;	// check if stock code is empty when select auction
			}
			String.valueOf(Integer.parseInt(stockCode));
			
			// Auction orders skip the price check because they carry no price.
			if(!isOrdTypeAUCTION()){	// check price if it is not auction
				
				double price = getPrice();
				
				if (!Util.isValidPrice(stockInfo.getSpreadType(), price)) {
					Toast toast = Toast.makeText(this, res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
					toast.setMargin(0, (float)0.2);
					toast.show();
					return false;
				}
			}
			
			int qty = getQty();													// Qty
			System.out.println("qty : " + qty);
			System.out.println("stockInfo.getLotSize() : " + stockInfo.getLotSize());
			
			// The lot check uses stockInfo's lot size, so it depends on loaded stock info.
			if (!Util.isValidQty(qty, stockInfo.getLotSize())) {
				Toast toast = Toast.makeText(this, res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float)0.2);
				toast.show();
				return false;
			}
			
			//check the Order Type
			int spinnerPos = (int)ordTypeSpinner.getSelectedItemId();
			
			// getOrderType returns '' for positions outside 0 to 6, which is rejected here.
			String orderType = getOrderType(spinnerPos);
			
			if(orderType.equals("")){
				Toast toast = Toast.makeText(this, res.getText(R.string.RTN00202), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float)0.2);
				toast.show();
				return false;
			}
			if (ordCriteriaSpinner.getSelectedItemId() != 0 && getTriggerPrice() == 0){
				Toast toast = Toast.makeText(this, res.getText(R.string.OrdTicket_invalid_triggerPrice), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float)0.2);
				toast.show();
				return false;
			}
		}
    	
    	return true;
    }
    
    /* Send order confirmation request to THREAD */
    protected void sendAPINewOrderRequest(){
    	
    	// Builds a '|'-separated message of URL-encoded items in a fixed order: session, side,
    	// code, type, price, quantity, trade date, market, criteria, trigger. A 'NOW' buy might
    	// read 'sid|B|00005|E|12.5|2000|tradeDate|HKEX|+|', the '+' being the encoded space and
    	// the last slot empty.
    	Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.new_order_url).toString();
    	
		StringBuffer sb = new StringBuffer();
		// UTF-8 is a charset every Java platform supports, so the catch branches throughout only
		// append the raw value.
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		
		sb.append("|");
		String BuySell;
		// Any side other than 'B' is sent as 'S'.
		if(BID_ASK.equals("B")) {
			BuySell = "B";
		} else {
			BuySell = "S";
		}
		try {
			sb.append(URLEncoder.encode(BuySell, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(BuySell);
		}
		// Stock code
		sb.append("|");
		// HK orders send the stockCode field set while building the confirm dialog; the non-HK
		// page sends the typed code.
		if(isHKMarket()){
			try {
				sb.append(URLEncoder.encode(stockCode, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(stockCode);
			}
		}else{
			String stockStr = stockCodeEdit.getText().toString();
			try {
				sb.append(URLEncoder.encode(stockStr, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(stockStr);
			}
		}	
		
		// Order Type
		sb.append("|");
		// Non-HK orders send the fixed type 'PL' instead of a spinner letter.
		int spinnerPos = 0;
		if(isHKMarket()){
			spinnerPos = (int)ordTypeSpinner.getSelectedItemId();								// spinner position which is the order type
		}
		String orderType = getOrderType(spinnerPos);
		if(isHKMarket()){
			try {
				sb.append(URLEncoder.encode(orderType, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(orderType);
			}
		}else{
			try {
				sb.append(URLEncoder.encode("PL", "UTF-8"));
				
			} catch (UnsupportedEncodingException e) {
				sb.append("PL");
			}
		}

		// Price
		sb.append("|");
		// Double.toString drops the formatting, e.g. '1,234.500' is sent as '1234.5'.
		String price = Double.toString(getPrice());											// price
		try {
			sb.append(URLEncoder.encode(price, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(price);
		}

		// Qty
		sb.append("|");
		// Likewise '12,000' is sent as '12000'.
		String qty = Integer.toString(getQty());											// qty
		try {
			sb.append(URLEncoder.encode(qty, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(qty);
		}
		
		// Trade Date
		sb.append("|");
		String tradeDate = ConnectionTool.loginDataMap.get("tradeDate");				// tradeDate
		try {
			sb.append(URLEncoder.encode(tradeDate, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(tradeDate);
		}
		
		// Market Code
		sb.append("|");
		String marketCode = getMarketCode();												// market code
		try { 
			sb.append(URLEncoder.encode(marketCode, "UTF-8")); 
		} catch (UnsupportedEncodingException e) { 
			sb.append(marketCode); 
		}
		
		// Order criteria; the trigger price is only sent when a condition is set
		sb.append("|");
		// 'NOW' means no condition: it is sent as a single space and no trigger follows.
		boolean con = true;
		String criteria = getOrderCriteria((int) ordCriteriaSpinner.getSelectedItemPosition());
		if ("NOW".equals(criteria)){
			con = false;
			criteria = " ";
		}
		try{
			sb.append(URLEncoder.encode(criteria, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(criteria);
		}
		
		sb.append("|");
		if(con){
			String triggerPrice = et_triggerPrice.getText().toString();
			try {
	    		// The trigger is parsed with the price pattern; text it cannot parse is sent as
	    		// '0'.
	    		double dPrice = this.priceFormatter.parse(triggerPrice).doubleValue();
	    		triggerPrice = String.valueOf(dPrice);
	    	} catch (ParseException e) {
	    		triggerPrice = "0";
	    	}
			try{
				sb.append(URLEncoder.encode(triggerPrice, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(triggerPrice);
			}
		}
		
    	//  call APIMsgThread  
    	APIMsgRequest request = new APIMsgRequest();
    	request.setUrlPath(urlPath);
    	request.setReqMsg(sb.toString());
    	// A reply is required; the number addQueue returns is the one apiMsgHandler matches in
    	// newOrderReqNo.
    	request.setRequiredReturn(true);
    	request.setReqActivity(this);
    	
    	// The request is queued before the thread is notified.
    	newOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
		return;
    }

	private void setBidAskBtnEnabled(boolean enable) {
		bidAskButton.setEnabled(enable);
		resetButton.setEnabled(enable);	// Reset Button
	}
	/**
	 * On the HK page returns the localized name of the HKEX exchange entry, or '' if none; if
	 * several match, the last wins. Otherwise it returns the name at the market spinner's
	 * position.
	 */
	protected String getMarketName(){
		if(pageIndex==1){
			String market_name = "";
			String lan;
			if(ConnectionTool.checkLan("sc")){
				lan = "scName";
			}else if(ConnectionTool.checkLan("en")){
				lan = "enName";
			}else{
				lan = "tcName";
			}
			int exchangeSize = ConnectionTool.getExchangeList().size();
			for (int i=0; i<exchangeSize;i++){
				if("HKEX".equals(((HashMap<String, String>)ConnectionTool.getExchangeList().get(i)).get("exchangeCode")))
				{
					market_name = ((HashMap<String, String>)ConnectionTool.getExchangeList().get(i)).get(lan);
				}
			}
			return market_name;
		}else{
			return market_names.get(marketSpinner.getSelectedItemPosition());
		}
	}
	/**
	 * The code sent in the order message: fixed 'HKEX' on the HK page, otherwise the code at the
	 * market spinner's position.
	 */
	protected String getMarketCode(){
		if(pageIndex==1){
			return "HKEX";
		}else{
			return market_codes.get(marketSpinner.getSelectedItemPosition());
		}
	}
    
	/* Get Returned order confirmation msg from APIMsgThread */
	protected void updateNewOrder(String responseMsg){
		// Turns the reply into returnCode, error text and reference number, then shows a modal
		// result dialog; the literal reply 'RTN00001' keeps the default code.
		Log.e("updateNewOrder", responseMsg);

		Resources res = getResources();
		
		// new order
		returnCode = "RTN00001";			// undefined response error
		String errorMsg = "";
		String returnRefNum = "";
		if(!responseMsg.equals("RTN00001")) {
			String returnItem[] = null;
			
			// Handling new JSON data normally
			if(Util.isJSON(responseMsg)){
			    // JSON replies succeed only with both returnCode and refNum; errorCode is used
			    // when returnCode is absent, and any other shape becomes 'RTN00002'.
			    Map<String, String> dataMap = Util.getJSONData(responseMsg);
			    if(dataMap.containsKey("returnCode")){
				    if(dataMap.containsKey("refNum")){
				    	returnCode = dataMap.get("returnCode");
				    	returnRefNum = dataMap.get("refNum");
				    }else{
				    	returnCode = "RTN00002";
				    }
			    }else if(dataMap.containsKey("errorCode")){
			    	returnCode = dataMap.get("errorCode");
			    }else{
			    	returnCode = "RTN00002";
			    }
			    if(dataMap.containsKey("errorMessage")){
			    	errorMsg = dataMap.get("errorMessage");
			    }
			}else{
				
				// Handling normal data,as old data 
				returnItem = Util.getDELIMData(responseMsg);
			    // Plain replies give the code alone or code and reference; any other item count
			    // becomes 'RTN00002'.
			    if(returnItem.length == 1){
			    	returnCode = returnItem[0];
			    }else if(returnItem.length == 2) {
				    returnCode = returnItem[0];
				    returnRefNum = returnItem[1];
			    }else{
			    	returnCode = "RTN00002";
			    }
			}
			
		}

		// 'RTN00003' returns RESULT_CANCELED and, once the dialog is confirmed, sends the user to
		// login.
		if(returnCode.equals("RTN00003")) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK);
		}
		String title;
		String resultMsg = "";
		
		// Only 'RTN00000' counts as success; any other code shows the fail title with the server's
		// error text after unicode and newline handling.
		if(returnCode.equals("RTN00000")){
			title = res.getText(R.string.new_order_success).toString();
		}else {
			title = res.getText(R.string.new_order_fail).toString();
			Log.e("errorMsg", responseMsg);
			try {
				resultMsg = LoginFormatter.turnUnicode(errorMsg);
			} catch (Exception e) {
				resultMsg = errorMsg;
			}
			resultMsg = Util.turnNewline(resultMsg);			
			resultMsg = resultMsg + "\n";
		}
		
		// The reference number is shown whenever one came back, on success or failure.
		if(!returnRefNum.equals("")){
			resultMsg += res.getText(R.string.OrdTicket_RefNo) + ": " + returnRefNum;
		}

		Context alertContext = view.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
		builder.setTitle(title);
		builder.setMessage(resultMsg)
		       .setCancelable(false)
		       .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   // force to go back to login page
		        	   if(returnCode.equals("RTN00003")){
		        		   Util.GLOBAL_ACTIVITY.goToLogin();
		        	   }
		        	   if(returnCode.equals("RTN00000")){	// reset all fields when return successfully
		        		   et_price.setText("0");
		        		   et_qty.setText("0");
		        		   ordTypeSpinner.setSelection(1);
		        		   ordCriteriaSpinner.setSelection(0);
		        	   }
		        	   // The submit buttons are enabled again only here, after the user dismisses
		        	   // the result.
		        	   setBidAskBtnEnabled(true);
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends a shorter message: session, origRefNo, stockInfo's code, price and quantity, each
	 * URL-encoded and '|'-separated; type, market and criteria are not sent, and the code comes
	 * from stockInfo rather than the field.
	 */
	protected void sendAPIModifyOrderRequest() {
		
    	Resources res = getResources();

    	//get information from ticket UI
		String price = Double.toString(getPrice());
		String qty = Integer.toString(getQty());
		
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.modify_order_url).toString();
    	
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(origRefNo, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(origRefNo);
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(stockInfo.getStockCode(), "UTF-8"));							//stock code
		} catch (UnsupportedEncodingException e) {
			sb.append(stockInfo.getStockCode());
		}
		
		//Price
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(price, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(price);
		}
		
		//Qty
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(qty, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(qty);
		}
		
    	/*  call APIMsgThread  */
    	APIMsgRequest request = new APIMsgRequest();
    	request.setUrlPath(urlPath);
    	request.setReqMsg(sb.toString());
    	request.setRequiredReturn(true);
    	request.setReqActivity(this);
    	// The stored number lets apiMsgHandler route the reply to updateModifyOrder.
    	modifyOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
		return;
	}
	
	/**
	 * Parses replies like updateNewOrder, but the reference starts as origRefNo and is shown only
	 * on success.
	 */
	protected void updateModifyOrder(String responseMsg){
		Resources res = getResources();
		
		returnCode = "RTN00001";			// undefined response error
		String errorMsg = "";
		String returnRefNum = origRefNo;
		if(!responseMsg.equals("RTN00001")) {
			String returnItem[] = null;
			
			// Handling new JSON data normally
			if(Util.isJSON(responseMsg)){
			    Map<String, String> dataMap = Util.getJSONData(responseMsg);
			    if(dataMap.containsKey("returnCode")){
				    if(dataMap.containsKey("refNum")){
				    	returnCode = dataMap.get("returnCode");
				    	returnRefNum = dataMap.get("refNum");
				    }else{
				    	returnCode = "RTN00002";
				    }
			    }else if(dataMap.containsKey("errorCode")){
			    	returnCode = dataMap.get("errorCode");
			    }else{
			    	returnCode = "RTN00002";
			    }
			    if(dataMap.containsKey("errorMessage")){
			    	errorMsg = dataMap.get("errorMessage");
			    }
			}else{
			
				// Handling normal data,as old data 
				returnItem = Util.getDELIMData(responseMsg);
			    // A plain reply with more than one item takes the second as the new reference.
			    if(returnItem.length == 1){
			    	returnCode = returnItem[0];
			    }else{
				    returnCode = returnItem[0];
				    returnRefNum = returnItem[1];
			    }
			}
		}
		
		if(returnCode.equals("RTN00003")) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK);
		}
		
		String title;
		String resultMsg = "";
		if(returnCode.equals("RTN00000")) {
			title = res.getText(R.string.modOrd_change_success).toString();
		} else {
			title = res.getText(R.string.modOrd_change_fail).toString();
			Log.e("errorMsg", responseMsg);
			try {
				resultMsg = LoginFormatter.turnUnicode(errorMsg);
			} catch (Exception e) {
				resultMsg = errorMsg;
			}
			resultMsg = Util.turnNewline(resultMsg);
			resultMsg = resultMsg + "\n";
		}
		
		// Unlike a new order, the reference is not shown on failure.
		if(returnRefNum != null  && returnCode.equals("RTN00000")) {
			resultMsg += res.getText(R.string.OrdTicket_RefNo) + ": " + returnRefNum;
		} 
	
		Context alertContext = view.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
		builder.setTitle(title);
		builder.setMessage(resultMsg)
		       .setCancelable(false)
		       .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   // force to go back to login page
		        	   if(returnCode.equals("RTN00003")){
		        		   Util.GLOBAL_ACTIVITY.goToLogin();
		        	   }
		        	
		        	   setBidAskBtnEnabled(true);
		       		
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    /**
     * Empty text and unparseable text both yield 0.0; DecimalFormat.parse reads the leading number
     * and ignores what follows, e.g. '12.5abc' gives 12.5.
     */
    protected double getPrice() {
    	
    	String tempStr = et_price.getText().toString();
    	if(tempStr.equals("")) { tempStr = "0.0"; }
    	
    	double price = 0.0;
    	try {
    		price = this.priceFormatter.parse(tempStr).doubleValue();
    	} catch (ParseException e) {
    		if (Log.isLoggable(TAG, Log.ERROR))
    			Log.e(TAG, e.toString());
    	}
    	return price;
    }
    
    /**
     * Same parsing rules as getPrice, applied to the trigger field.
     */
    protected double getTriggerPrice() {
    	String tempStr = et_triggerPrice.getText().toString();
    	if(tempStr.equals("")) { tempStr = "0.0"; }
    	
    	double price = 0.0;
    	try {
    		price = priceFormatter.parse(tempStr).doubleValue();
    	} catch (ParseException e) {
    		if (Log.isLoggable(TAG, Log.ERROR))
    			Log.e(TAG, e.toString());
    	}
    	return price;
    }
    
    /**
     * Writes '0' back into an empty field, which also fires the quantity watcher; intValue
     * truncates, e.g. '1,500.7' gives 1500.
     */
    protected int getQty() {

		String tempStr = et_qty.getText().toString();
		if(tempStr.equals("")) { tempStr = "0"; et_qty.setText(tempStr);}
		
		int qty = 0;
		try {
			qty = qtyFormatter.parse(tempStr).intValue();
		} catch (ParseException e) {
			if (Log.isLoggable(TAG, Log.ERROR))
				Log.e(TAG, e.toString());
			else 
				qty = 0;
		}
		return qty;
    }
    
	/**
	 * Maps spinner positions 0 to 6 to order-type letters; any other position gives '', which
	 * validation rejects. getSpinnerPosition is the reverse mapping.
	 */
	protected String getOrderType(int spinnerPos){
		
		String queueType = "";
		
		switch(spinnerPos){
		
		case 0:
			queueType = "L";
			break;
		case 1:
			queueType = "E";
			break;
		case 2:
			queueType = "S";
			break;
		case 3:
			queueType = "A";
			break;
		case 4:
			queueType = "I";
			break;
		case 5:
			queueType = "O";
			break;
		case 6:
			queueType = "P";
			break;
		}

		return queueType;
	}
    
	/**
	 * Positions 0 to 2 give 'NOW', 'UT' or 'DT'; any other position gives ''.
	 */
	protected String getOrderCriteria(int spinnerPos){
		
		String criteria = "";
		
		switch(spinnerPos){
		case 0:
			criteria = "NOW";
			break;
		case 1:
			criteria = "UT";
			break;
		case 2:
			criteria = "DT";
			break;
		}
		
		return criteria;
	}
	
	/**
	 * Position 0 uses the criteria array's display text, positions 1 and 2 their codes, for the
	 * confirm dialog.
	 */
	protected String getOrderCriteriaText() {
		CharSequence[] strings = getResources().getTextArray(R.array.OrdCriteriaArray);
		int curSel = (int)ordCriteriaSpinner.getSelectedItemId();
		
		String ordCriterText = "";

		switch(curSel) {
		case 0:
			ordCriterText = strings[curSel].toString();
			break;
		case 1:
			ordCriterText = "UT";
			break;
		case 2:
			ordCriterText = "DT";
			break;
		}

		return ordCriterText;
	}
	
	/**
	 * Unknown letters fall back to position 0, type 'L'.
	 */
	protected int getSpinnerPosition(String queueType){
		
		int spinnerPos = 0;
		
		if(queueType.equals("L")){
			spinnerPos = 0;
		}else if(queueType.equals("E")){
			spinnerPos = 1;
		}else if(queueType.equals("S")){
			spinnerPos = 2;
		}else if(queueType.equals("A")){
			spinnerPos = 3;
		}else if(queueType.equals("I")){
			spinnerPos = 4;
		}else if(queueType.equals("O")){
			spinnerPos = 5;
		}else if(queueType.equals("P")){
			spinnerPos = 6;
		}
		
		return spinnerPos;
	}

	/**
	 * Positions 0 to 4 read the label of the spinner's current selection, which callers pass as
	 * position; 5 and 6 use dedicated strings and others give ''.
	 */
	protected String getSpinnerText(int position){
		String spinnerText;
		
		switch(position){

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			CharSequence[] strings = getResources().getTextArray(R.array.OrdTypeArray);
			spinnerText = strings[(int)ordTypeSpinner.getSelectedItemId()].toString();
			break;
		case 5: spinnerText = getResources().getText(R.string.queue_type_O).toString();	break;
		case 6: spinnerText = getResources().getText(R.string.queue_type_P).toString();	break;
		default: spinnerText = "";
		}
		
		return spinnerText;
	}
	
    /**
     * Only stores the intent; nothing is reloaded until a refreshOrderTicket method runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	this.setIntent(intent);
    }

    /**
     * Clears code, price, quantity, stockInfo and previousStockCode and hides both keyboards, so
     * the next code entered is requested afresh; called before init on a market switch.
     */
    protected void resetUI(){
    	stockInt = 0;
  		previousStockCode ="";
  		et_price.setText("0");
  		et_qty.setText(qtyFormatter.format(0));
  		tv_stockName.setText("");
    	stockCodeEdit.setText("");
    	ordTypeSpinner.setSelection(1);
  		stockInfo.clear();
		// hide the keyboards
		closeKeyBoard();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (Log.isLoggable(TAG, Log.VERBOSE))
			Log.v(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 with RESULT_OK is handled, and data must then be non-null.
		if(requestCode == 3 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.containsKey("RT_PRICE")){
				updatePrice(extras.getDouble("RT_PRICE"));
			}
		}
	} 
	
    /**
     * With isAlert false nothing happens; otherwise a non-cancelable dialog sends the user to
     * login.
     */
    protected void forceLogoutBySessionExpired(boolean isAlert) {
    	

    	if(isAlert) {
	    	Context alertContext = view.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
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
    }

	/**
	 * Copies the resource strings into a String array so the spinner uses the platform item
	 * layouts; the custom item layout only serves loading the texts.
	 */
	private ArrayAdapter<String> getArrayAdapter(int textArrayId) { 
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter.createFromResource(this, textArrayId, R.layout.my_normal_spinner_item_style); 
		int itemCnt = adaptertmp.getCount();
		String[] tradeItem = new String[itemCnt];
		for(int i = 0; i < itemCnt; i++) {
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}
	
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tradeItem);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	
		return adapter; 
	}

	private ArrayAdapter<String> getArrayAdapter(List<String> arrayStr) { 
	
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayStr);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	
		return adapter; 
	}
	
	/**
	 * Sets the returned price, then fills a default quantity from the lot size if the quantity is
	 * still 0.
	 */
	public void updatePrice(double price) {
		et_price.setText(priceFormatter.format(price));			

		if(getQty() == 0 && getPrice() >= 0){
			int qty = Util.getQtyUp(0, stockInfo.getLotSize());
			et_qty.setText(qtyFormatter.format(qty));	
		}

	}

	
	/**
	 * Clears stock state and the code field; the price is reset only when it came from the nominal
	 * price.
	 */
	protected void resetStockInfo(){
		stockInfo.clear(); 
		previousStockCode = "";	// if stock code is not empty, stock code will always be reset until user re-entering stockcode
		tv_stockName.setText("");
		stockCodeEdit.setText("");
		if(setNominal){
			et_price.setText("0");
		}
	}
	
	/**
	 * Applies Util's cached info for stockInt to stockInfo and the labels, doing nothing for
	 * stockInt of 0 or less or with no cached entry.
	 */
	protected void updateStockInfo(){
		
		if(stockInt > 0) {
			if(Util.isExistStockInfo(stockInt)){
				stockInfo.setValues(Util.getStockInfo(stockInt));					// update stock info
				
				tv_stockName.setText(stockInfo.getStockName());
				stockCodeEdit.setText(stockInfo.getStockCode());
				tv_currency.setText(stockInfo.getCurrency());
				Resources res = getResources();
				// The lot label reads like ' 1000 / ' followed by the lot string.
				tv_lotsize.setText(" " + stockInfo.getLotSize() + " / " + res.getString(R.string.OrdTicket_Lot));
				// A different code than previousStockCode clears price, quantity and type before
				// the nominal price may refill the price.
				if(previousStockCode==null || !previousStockCode.equals(stockInfo.getStockCode())){
					et_price.setText("0");
					et_qty.setText("0");
					ordTypeSpinner.setSelection(1);
				}

				
				if(setNominal){
					et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
				}

				if(isOpenRTQuoteWin){
					isOpenRTQuoteWin = false;
					openRTQuoteWin();
				}
			    isChangePrice = false;
			}
		}
	}
	
	/**
	 * Updates only the parts present in rss and leaves the rest; ending with requestType = 0 sends
	 * the next refresh to full stock info.
	 */
	protected void updateQuoteInfo(RecentSearchStruct rss){

		if(rss.getNominal()!=null){
			quote_nominal_text.setText(rss.getNominal());
			// chg stays null when the change text is missing or not numeric.
			Double chg = null;
			try{
				chg = Double.parseDouble(rss.getChg());
			}catch(Exception e){}
			// The result is used as text color, image resource and visibility, in that order.
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(this,chg,R.color.black);
			quote_nominal_text.setTextColor(array[0]);
			Ord_QuoteImg.setBackgroundResource(array[1]);
			Ord_QuoteImg.setVisibility(array[2]);
		}
		if(rss.getBid()!=null){
			quote_bid_text.setText(rss.getBid());
		}
		if(rss.getAsk()!=null){
			quote_ask_text.setText(rss.getAsk());
		}
		if(tv_quote_time!=null){
			tv_quote_time.setText(rss.getTimestamp());
		}
		if(tv_quotecnt!=null){
			setMsg();
		}
		if(rss.getChg()!=null){
			Ord_QuoteDiff.setText(rss.getChg());
		}
		if(rss.getChgPer()!=null){
			Ord_QuoteDiffBy.setText(rss.getChgPer());
		}
		requestType = 0;
	}
	
	/**
	 * Applies a refresh only when rss's code equals stockInt as a decimal string, e.g. '5' for 5,
	 * not '00005'; parts missing in rss fall back to ConnectionTool's cached entry.
	 */
	protected void updateStockInfo(RecentSearchStruct rss){

		if(stockInt > 0) {
			RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));
			if(rss!=null&&rss.getCode()!=null&&rss.getCode().equals(String.valueOf(stockInt))){
                String stockCode = String.format("%05d", stockInt);
                stockCodeEdit.setText(stockCode);
                updateQuoteInfo(rss);
                if(rss.getCurrency()!=null){
                	tv_currency.setText(rss.getCurrency().trim());
                }else if(rsscache!=null){
                	tv_currency.setText(rsscache.getCurrency().trim());
                }
                if(rss.getBoardLot()!=null && !"".equals(rss.getBoardLot())){
                	tv_lotsize.setText(" " + rss.getBoardLot() + " / " + getResources().getString(R.string.OrdTicket_Lot));
                }else if(rsscache!=null && !"".equals(rsscache.getBoardLot())){
                	tv_lotsize.setText(" " + rsscache.getBoardLot() + " / " + getResources().getString(R.string.OrdTicket_Lot));
                }
                if(rss.getName()!=null){
                	tv_stockName.setText(CodeNameProcess.processCodeName(rss.getName_tc(),rss.getName_sc(),rss.getName_eng()));
                }else if(rsscache!=null){
                	tv_stockName.setText(CodeNameProcess.processCodeName(rsscache.getName_tc(),rsscache.getName_sc(),rsscache.getName_eng()));
                }
                if(rss.getChg()!=null){
        			Ord_QuoteDiff.setText(rss.getChg());
        		}
                if(rss.getChgPer()!=null){
        			Ord_QuoteDiffBy.setText(rss.getChgPer());
        		}

                // With isSS the cache wins when it has a non-empty name, else rss; without it the
                // cache wins whenever present.
                if(isSS){
					if(rsscache!=null && !rsscache.getName().equals("")){
						stockInfo.setValuesFromRecent(rsscache);
					}else if(rss!=null && !rss.getName().equals("")){
						stockInfo.setValuesFromRecent(rss);
					}
				}else if(rsscache!=null)
                	stockInfo.setValuesFromRecent(rsscache);
				else if(rss!=null)
					stockInfo.setValuesFromRecent(rss);
			}
		}
	}

	/**
	 * Only the first entry is used and an empty list is ignored.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if(list.size()>0){
			if(requestType == TYPE_REQUEST_QUOTE )
				updateQuoteInfo(list.get(0));
			else
				updateStockInfo(list.get(0));
		}
	}

	/**
	 * previousStockCode is static, so clearing it keeps the next ticket from skipping its first
	 * request.
	 */
	@Override  
    protected void onDestroy() {  
        Log.e("!!!!", "---- onDestroy");
        previousStockCode = "";
        super.onDestroy();  
    } 
	
	/**
	 * Does nothing for stockInt of 0 or less. A quote refresh clears only the quote panel; a new
	 * code clears the whole form and records it in previousStockCode; the same code with no quote
	 * refresh returns without sending.
	 */
	protected void sendStockInfoRequest() {
		String code = String.valueOf(stockInt);
			if(stockInt > 0) {
				//update current stack efficiently, if requstType is quote update
				if(requestType == TYPE_REQUEST_QUOTE){
					quote_nominal_text.setText("");
					quote_bid_text.setText("");
					quote_ask_text.setText("");
					Ord_QuoteDiff.setText("");
					Ord_QuoteDiffBy.setText("");
					Ord_QuoteImg.setVisibility(View.INVISIBLE);
					tv_quote_time.setText("");
					tv_quotecnt.setText("");
				}
				else if(previousStockCode == null || !previousStockCode.equals(code)){
					quote_nominal_text.setText("");
					quote_bid_text.setText("");
					quote_ask_text.setText("");
					Ord_QuoteDiff.setText("");
					Ord_QuoteDiffBy.setText("");
					et_price.setText("0");		
					et_qty.setText("0");		
					Ord_QuoteImg.setVisibility(View.INVISIBLE);
					ordTypeSpinner.setSelection(1);
					
					tv_currency.setText("");
					tv_lotsize.setText("");
					tv_stockName.setText("");
					tv_quote_time.setText("");
					tv_quotecnt.setText("");
					previousStockCode = code;
				}else
					return;
				
				// The old subscription is removed before codes and fieldIDs are overwritten,
				// because removeRequest takes these same lists.
				removeRequest(codes,fieldIDs);
				codes.clear();
				codes.add(code);
				fieldIDs.clear();
				// With no cached entry the request asks for a larger set of field ids; with one,
				// only the smaller set.
				RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(code);
				//判断增量更新所传递的域,2、3、4、84、85、201用于StockInfoRequest 
		    	if(cacheStockInfo == null){
		    		fieldIDs.add("2");
		    		fieldIDs.add("3");
		    		fieldIDs.add("4");
		    		fieldIDs.add("84");
		    		fieldIDs.add("85");
		    		fieldIDs.add("201");
		    		fieldIDs.add("34");
		    		fieldIDs.add("52");
		    		fieldIDs.add("53");
		    		fieldIDs.add("40");
		    		fieldIDs.add("36");
		    	}else{
		    		fieldIDs.add("34");
		    		fieldIDs.add("52");
		    		fieldIDs.add("53");
		    		fieldIDs.add("40");
		    		fieldIDs.add("36");
		    	}
				sendRequest(codes,fieldIDs,true);
			}
	}
	
	
	//刷新下单窗口
	public void refreshOrderTicket(){
		// Stops any running press-and-hold repeat before the form is rebuilt.
		handler.removeCallbacks(priceUpDelayed);
		handler.removeCallbacks(priceDownDelayed);
		handler.removeCallbacks(qtyUpDelayed);
		handler.removeCallbacks(qtyDownDelayed);
		
		//从bidaskTicket的onnewIntent中获取传递迄来的数据
		Bundle bundle = getIntent().getExtras();
		// Requires the intent to carry extras; each known key gets a default when missing, so
		// values from an earlier intent do not carry over.
		if (bundle.containsKey("BID_ASK")) {
			BID_ASK = bundle.getString("BID_ASK");
		} else {BID_ASK = "B";};

		if(bundle.containsKey("STOCK_CODE")) {
			stockInt = bundle.getInt("STOCK_CODE");
			// The padded code stored here is cleared again before init, so init starts with no
			// previous code.
			previousStockCode = Formatter.format5DigitCode(stockInt+"");
		} else { stockInt = 0; }
		if(bundle.containsKey("QTY")) {
			inQty = bundle.getInt("QTY");
		} else { inQty = 0; }
		if(bundle.containsKey("SET_NOMINAL_PRICE")) {
			setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
		} else { setNominal = false; }
		if(bundle.containsKey("NEWS_CONTENT")) {
			isNewsContent = bundle.getBoolean("NEWS_CONTENT");
		} else { isNewsContent = false; }
		// A nominal-price request ignores any PRICE extra.
		if(!setNominal && bundle.containsKey("PRICE")) {
			price = bundle.getDouble("PRICE");
		} else { price = 0; }
		if(bundle.containsKey("ALLOW_ACTION")) {
			allowAction = bundle.getString("ALLOW_ACTION");
		}else { allowAction = "R"; }
		if(bundle.containsKey("RT_QUOTE")) {
			isRTQuote = bundle.getBoolean("RT_QUOTE");
		} else { isRTQuote = true; }
		if(bundle.containsKey("QUEUE_TYPE")) {
			queueType = bundle.getString("QUEUE_TYPE");
		} else { queueType = ""; }
		if(bundle.containsKey("ORDER_ACTION")){
			orderAction = bundle.getString("ORDER_ACTION");
		}else { orderAction = "N"; }
		if(bundle.containsKey("REF_NO")){
			origRefNo = bundle.getString("REF_NO");
		}else { origRefNo = ""; }
		cur_instance = this;
		previousStockCode ="";
		init();
	}

	/**
	 * Same mapping for a given intent, but it skips NEWS_CONTENT, keeps the padded
	 * previousStockCode, and leaves cur_instance and pending repeats alone.
	 */
	public void refreshOrderTicket(Intent intent){
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("BID_ASK")) {
			BID_ASK = bundle.getString("BID_ASK");
		} else {BID_ASK = "B";};

		if(bundle.containsKey("STOCK_CODE")) {
			stockInt = bundle.getInt("STOCK_CODE");
			previousStockCode = Formatter.format5DigitCode(stockInt+"");
		} else { stockInt = 0; }
		if(bundle.containsKey("QTY")) {
			inQty = bundle.getInt("QTY");
		} else { inQty = 0; }
		if(bundle.containsKey("SET_NOMINAL_PRICE")) {
			setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
		} else { setNominal = false; }
		if(!setNominal && bundle.containsKey("PRICE")) {
			price = bundle.getDouble("PRICE");
		} else { price = 0; }
		if(bundle.containsKey("ALLOW_ACTION")) {
			allowAction = bundle.getString("ALLOW_ACTION");
		}else { allowAction = "R"; }
		if(bundle.containsKey("RT_QUOTE")) {
			isRTQuote = bundle.getBoolean("RT_QUOTE");
		} else { isRTQuote = true; }
		if(bundle.containsKey("QUEUE_TYPE")) {
			queueType = bundle.getString("QUEUE_TYPE");
		} else { queueType = ""; }
		if(bundle.containsKey("ORDER_ACTION")){
			orderAction = bundle.getString("ORDER_ACTION");
		}else { orderAction = "N"; }
		if(bundle.containsKey("REF_NO")){
			origRefNo = bundle.getString("REF_NO");
		}else { origRefNo = ""; }
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the grandparent activity so the tab host handles it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return getParent().getParent().onKeyDown(keyCode, event);
		}
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			System.out.println("Input Enter Key");
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Hides the parent's keypad popup and the ticket's overlay layout together.
     */
    public void closeKeyBoard(){
    	((ScrollableTabActivity)getParent().getParent()).hideKeyBoard();
    	((LinearLayout)view.findViewById(R.id.layoutForTicket)).setVisibility(View.GONE);
    }
    
    // bind the custom number keyboard to the focused input field
    protected void keyBoradInit(View contentView) {
      // Every key shares one listener that acts on whichever of the four fields has focus at tap
      // time; the values row is shown only on the HK page for price or quantity.
      TableRow tr_spinner          = (TableRow)contentView.findViewById(R.id.tableRowSpinner);
      TextView tv_key              = (TextView)contentView.findViewById(R.id.tv_key);
      Spinner keySpinner           = (Spinner)contentView.findViewById(R.id.keySpinner);
   
      class DigOnClickListener implements View.OnClickListener {
       public void onClick(View v) {
  
       // A tap with none of the four fields focused does nothing.
       EditText focus = null;
       if (et_price.isFocused()) {
         focus = et_price;
       } else if (et_qty.isFocused()) {
         focus = et_qty;
       } else if (stockCodeEdit.isFocused()){
         focus = stockCodeEdit;
       } else if (et_triggerPrice.isFocused()) {
           focus = et_triggerPrice;
       }
  
       if(focus != null) {
         if(v.getId()==R.id.bt_close) {
        	 closeKeyBoard();
         } else if(v.getId() == R.id.bt_del) {
         // handle del button
           int st = focus.getSelectionStart();
           int end = focus.getSelectionEnd();
           
           // With no selection deletes the character before the cursor, e.g. '12.5' with the
           // cursor at the end becomes '12.'; with a selection deletes it.
           if (st == end) {
             if (st > 0) {
           focus.getText().delete(st-1, end);
             }  
           } else {
           focus.getText().delete(st, end);
           }
         } else if (v.getId() == R.id.bt_dot) {
             String str = (String)((TextView) v).getText();
             if (et_price == focus || et_triggerPrice == focus) {
                 // The dot goes only into price or trigger, and only if the text has none yet.
                 if (focus.getText().toString().indexOf('.') < 0) {
                     int st = focus.getSelectionStart();
                         int end = focus.getSelectionEnd();
                         if (end != st) {
                           focus.getText().delete(st, end);
                         }    
                         focus.getText().insert(st, str);
                 }
             }
         } else if (v.getId() == R.id.keyreturn) {
           // Moves focus code, price, quantity, then trigger if enabled, closing the keypad at the
           // end; the values row follows the newly focused price or quantity field.
           EditText et = null;
           if (focus == stockCodeEdit) {
             et_price.requestFocus();
             et = et_price;
           } else if (focus == et_price) {
             et_qty.requestFocus();
             et = et_qty;
           } else if (focus == et_qty) {
             if (et_triggerPrice.isEnabled()) {
                 et_triggerPrice.requestFocus();
             } else {
               closeKeyBoard();
             }
           } else if (focus == et_triggerPrice) {
             closeKeyBoard();
           }
           if (isHKMarket() && et != null) {
               tr_spinner.setVisibility(View.VISIBLE);
               showSpinner(tv_key, keySpinner, et);
           } else {
             tr_spinner.setVisibility(View.GONE);
           }
          } else {
           // Digit keys insert their label at the cursor, replacing any selection.
           String str = (String)((TextView)v).getText();
           int st = focus.getSelectionStart();
           int end = focus.getSelectionEnd();
      
           if (end != st) {
               focus.getText().delete(st, end);
           }    
           focus.getText().insert(st, str);
        } 
       }
      }
     }

    View bt1 = (View)contentView.findViewById( R.id.dig1);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig2);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig3);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig4);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig5);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig6);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig7);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig8);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig9);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig0);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig20);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.dig30);
    bt1.setOnClickListener(new DigOnClickListener());  
    bt1 = (View)contentView.findViewById(R.id.keyreturn);
    bt1.setOnClickListener(new DigOnClickListener());
    bt1 = (View)contentView.findViewById(R.id.bt_dot);
    bt1.setOnClickListener(new DigOnClickListener());
    View imageView1 = contentView.findViewById(R.id.bt_del);
    imageView1.setOnClickListener(new DigOnClickListener());
    imageView1 = contentView.findViewById(R.id.bt_close);
    imageView1.setOnClickListener(new DigOnClickListener());
      
    // Shows the values row for the field focused when the keypad opens.
    EditText focus = null;
    if (et_price.isFocused()) {
        focus = et_price;
    } else if (et_qty.isFocused()) {
         focus = et_qty;
    }
    
    if (isHKMarket() && focus != null) {
        tr_spinner.setVisibility(View.VISIBLE);
        showSpinner(tv_key, keySpinner, focus);
    } else {
        tr_spinner.setVisibility(View.GONE);
    }
  }

  /**
   * The remark shows the step count; tapping it builds the values from the field's current text,
   * and a selection writes the value back with the cursor at its end.
   */
  private void showSpinner(TextView tv_key, Spinner keySpinner, final EditText et) {
    tv_key.setText(getSpinnerRemark(et));
    keySpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
      @Override
      public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
                String value = parent.getItemAtPosition(position).toString();
                et.setText(value);
                et.setSelection(value.length());
            }
  
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
            }
    });
    tv_key.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        initSpinner(keySpinner, et);
        keySpinner.performClick();
      }
    });
  }

  private String getSpinnerRemark(EditText et) {
    String spinnerRemark = "";
    if (et == et_price) {
        // Built once; later changes to the step counts would not show.
        if (priceSpinnerRemark == null) {
          priceSpinnerRemark = getResources().getString(R.string.orderSpinnerValue_left)
          + " " + priceSpinnerCount + " " + getResources().getString(R.string.orderSpinnerValue_right); 
        }
        spinnerRemark = priceSpinnerRemark;
    } else if (et == et_qty) {
      if (qtySpinnerRemark == null) {
        qtySpinnerRemark = getResources().getString(R.string.orderSpinnerValue_left)
         + " " + qtySpinnerCount + " " + getResources().getString(R.string.orderSpinnerValue_right); 
      }    
      spinnerRemark = qtySpinnerRemark;
    }  
    
    return spinnerRemark; 
  }
  
	/**
	 * Closes the keypad and drops the quote subscription; onResume re-sends it only when isSS is
	 * set.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		closeKeyBoard();
		removeRequest(codes,fieldIDs);
	}
    /**
     * Lists steps below and above the current value and selects it; the value is first moved up to
     * a valid lot or tick through Util.
     */
    private void initSpinner(Spinner spinner, EditText focus) {
    	RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));
    	
    	List<String> values = new ArrayList<String>();
    	// With no cached entry the list is just '0'.
    	if (rsscache == null){  
    		if (focus == et_qty ) {
    			values.add("0");
    			spinner.setPrompt(getResources().getString(R.string.OrdTicket_Qty));
    		} else if (focus  == et_price ) {
    			values.add("0");
    			spinner.setPrompt(getResources().getString(R.string.OrdTicket_Price));
    		}
    		
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(BidAskTicket.this, android.R.layout.simple_spinner_item, values);
    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spinner.setAdapter(adapter);
    		return;
    	}
    	
    	String str = focus.getText().toString();
			
		// parseInt throws if the cached spread type or board lot is not numeric.
		int spreadType = Integer.parseInt(rsscache.getSpreadType());
    	int lotSize = Integer.parseInt(rsscache.getBoardLot());
		
		int index = -1;
		
		if (focus == et_qty) {
			int qty = 0;
			if (!"".equals(str)) {
				try {
					qty = qtyFormatter.parse(str).intValue();
				} catch (ParseException e) {
					// Text the formatter rejects is parsed as a plain integer, which throws on
					// non-numeric text.
					qty = Integer.parseInt(str);
				}
			}
			if (!Util.isValidQty(qty, lotSize)) {
				qty = Util.getQtyUp(qty, lotSize);
			}
			
			values.add(0, qtyFormatter.format(qty));
			int underQty = qty; 
			for (int i = 0; i < qtySpinnerCount; i++) {
				
				// Steps down at most qtySpinnerCount times and stops once a step reaches 0 or
				// below.
				underQty = Util.getQtyDown(underQty, lotSize);
				if (underQty > 0) {
					values.add(0, qtyFormatter.format(underQty));
				} else {
					break;
				}
			}
			
			// index points at the current value, just after the smaller values.
			index = values.size() - 1;
			
			for (int i = 0; i < qtySpinnerCount; i++) {
				qty = Util.getQtyUp(qty, lotSize);
				values.add(qtyFormatter.format(qty));
			}

			spinner.setPrompt(getResources().getString(R.string.OrdTicket_Qty));
		}
		else if (focus  == et_price) {
			double price = 0.0;
			if (!"".equals(str)) {
				try {
					price = priceFormatter.parse(str).doubleValue();
				} catch (ParseException e) {
					price = Double.parseDouble(str);
				}
			}
			if (!Util.isValidPrice(spreadType, price)) {
				price = Util.getPriceUp(spreadType, price);
			}
			values.add(0, priceFormatter.format(price));

			double underPrice = price;
			for (int i = 0; i < priceSpinnerCount; i++) {
				double previousPrice = underPrice; 
				underPrice = Util.getPriceDown(spreadType, underPrice);
				
				// Stops once getPriceDown returns the same price, which ends the list at its
				// lowest step.
				if (previousPrice != underPrice) {
					values.add(0, priceFormatter.format(underPrice));
				} else {
					break;
				}
			}
			
			index = values.size() - 1;
			
			for (int i = 0; i < priceSpinnerCount; i++) {					
				price = Util.getPriceUp(spreadType, price);
				values.add(priceFormatter.format(price));
			}
			spinner.setPrompt(getResources().getString(R.string.OrdTicket_Price));
		}

		if (!sortASC) {
			List<String> valuesDESC = new ArrayList<String>();
			int valueCount = values.size();
			for (int i = valueCount - 1; i >= 0; i--) {
				valuesDESC.add(values.get(i));
			}			
			values = valuesDESC;
			
			// Mirrors the index, e.g. 3 smaller values plus 50 larger give 54 items; index 3
			// ascending becomes 54 - 3 - 1 = 50.
			index = valueCount - index - 1;
		}		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(BidAskTicket.this, android.R.layout.simple_spinner_item, values);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    spinner.setSelection(index);
    }
    
/*-----------------------------恢复保存BidAsk状态------------------------------------*/  

  	public void resetBidAskTicketInfo(){
  		// Restores the HK entries saved by saveBidAskTicketInfo after init, re-showing the saved
  		// quote first; these writes also fire the price and quantity watchers.
  		if(isHKMarket()){
	  		if(bidAskInfo != null){
	  			if(bidAskInfo.rss != null){
	  				resetStockInfo(bidAskInfo.rss);
	  			}
	  			stockCodeEdit.setText(bidAskInfo.stockCode);
		        et_price.setText(bidAskInfo.price);
		        et_qty.setText(bidAskInfo.qty);
		        ordTypeSpinner.setSelection(bidAskInfo.orderType);
		        ordCriteriaSpinner.setSelection(bidAskInfo.ordCriteria);
		        et_triggerPrice.setText(bidAskInfo.triggerPrice);
		        
				// With no stock selected, the saved code becomes stockInt and previousStockCode,
				// so it is not requested again on blur.
				if(stockInt <=0 && bidAskInfo.rss != null && bidAskInfo.rss.getCode() != null && !bidAskInfo.rss.getCode().equals("")) {
					stockInt = Integer.valueOf(bidAskInfo.rss.getCode());
					previousStockCode = bidAskInfo.rss.getCode();
				}
	  		}
	  		//clear focus
	    	linearLayout8.requestFocus();
  		}
  	}
  	
  	/**
  	 * Like updateStockInfo(rss) but with no code check; each part falls back to ConnectionTool's
  	 * cached entry for rss's code.
  	 */
  	protected void resetStockInfo(RecentSearchStruct rss){

		if(rss!=null){
			updateQuoteInfo(rss);
			RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(rss.getCode()));
            if(rss.getCurrency()!=null){
            	tv_currency.setText(rss.getCurrency().trim());
            }else if(rsscache!=null && rsscache.getCurrency()!=null){
            	tv_currency.setText(rsscache.getCurrency().trim());
            }
            if(rss.getBoardLot()!=null && !"".equals(rss.getBoardLot())){
            	tv_lotsize.setText(" " + rss.getBoardLot() + " / " + getResources().getString(R.string.OrdTicket_Lot));
            }else if(rsscache!=null){
            	tv_lotsize.setText(" " + rsscache.getBoardLot() + " / " + getResources().getString(R.string.OrdTicket_Lot));
            }
            if(rss.getName()!=null){
            	tv_stockName.setText(CodeNameProcess.processCodeName(rss.getName_tc(),rss.getName_sc(),rss.getName_eng()));
            }else if(rsscache!=null){
            	tv_stockName.setText(CodeNameProcess.processCodeName(rsscache.getName_tc(),rsscache.getName_sc(),rsscache.getName_eng()));
            }

            // stockInfo takes rss when it has a board lot, else the cache; without isSS it is set
            // only when a cached entry exists.
            if(isSS){
				if(rss != null && rss.getBoardLot()!= null && !"".equals(rss.getBoardLot())){
					stockInfo.setValuesFromRecent(rss);
				}else if(rsscache!=null){
					stockInfo.setValuesFromRecent(rsscache);
				}
			}else if(rsscache!=null){
				if(rss != null && rss.getBoardLot()!= null && !"".equals(rss.getBoardLot())){
	        		stockInfo.setValuesFromRecent(rss);
				}else{
					stockInfo.setValuesFromRecent(rsscache);
				}
        	}
		}
	}
    
    /**
     * Runs only on the HK page. Field texts and spinner positions are always saved; the quote
     * snapshot is updated only when the code field is non-empty and ConnectionTool has a cached
     * entry.
     */
    public void saveBidAskTicketInfo(){
    	if(isHKMarket()){
	    	if(bidAskInfo == null){
	    		bidAskInfo = new BidAskTicketInfo();
	    	}
	    	
	    	bidAskInfo.stockCode = stockCodeEdit.getText().toString();
	    	bidAskInfo.price = et_price.getText().toString();
	    	bidAskInfo.qty = et_qty.getText().toString();
	    	bidAskInfo.orderType = ordTypeSpinner.getSelectedItemPosition();
			bidAskInfo.ordCriteria = ordCriteriaSpinner.getSelectedItemPosition();	
	    	bidAskInfo.triggerPrice = et_triggerPrice.getText().toString();	
	    	if(bidAskInfo.rss == null){
	    		bidAskInfo.rss = new RecentSearchStruct();
	    	}
	    	// checking to avoid NPE
	    	Editable editStockCode = stockCodeEdit.getEditableText();
	    	if(editStockCode ==null || editStockCode.toString().equals("")){
	    		return;
	    	}
	    	
	    	// parseInt drops the padding, e.g. '00005' becomes 5 and the cache is looked up as
	    	// '5'.
	    	int stockCode = Integer.parseInt(stockCodeEdit.getEditableText().toString());
			RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockCode));
			// Shown quote texts are combined with cached static data; without a cached entry the
			// previous snapshot is left as it was.
			if(rsscache!=null){
		    	bidAskInfo.rss.setAsk(quote_ask_text.getText().toString());
		    	bidAskInfo.rss.setBid(quote_bid_text.getText().toString());
		    	bidAskInfo.rss.setNominal(quote_nominal_text.getText().toString());
		    	bidAskInfo.rss.setBoardLot(rsscache.getBoardLot());
		    	bidAskInfo.rss.setChg(Ord_QuoteDiff.getText().toString());
		    	bidAskInfo.rss.setChgPer(Ord_QuoteDiffBy.getText().toString());
		    	bidAskInfo.rss.setCode(rsscache.getCode());
		    	bidAskInfo.rss.setCurrency(rsscache.getCurrency());
		    	bidAskInfo.rss.setName(rsscache.getName());
		    	bidAskInfo.rss.setName_eng(rsscache.getName_eng());
		    	bidAskInfo.rss.setName_sc(rsscache.getName_sc());
		    	bidAskInfo.rss.setName_tc(rsscache.getName_tc());
		    	bidAskInfo.rss.setQuoteCount(rsscache.getQuoteCount());
		    	bidAskInfo.rss.setQuoteType(rsscache.getQuoteType());
		    	bidAskInfo.rss.setSpreadType(rsscache.getSpreadType());
		    	bidAskInfo.rss.setTimestamp(rsscache.getTimestamp());
			}
    	}
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// Saving on stop lets the HK entries return through bidAskInfo when the ticket comes back.
    	saveBidAskTicketInfo();
    }
    
    /**
     * Holder for the ticket's field texts, spinner positions and last quote snapshot, kept in the
     * static bidAskInfo.
     */
    private class BidAskTicketInfo{
    	
    	String stockCode = "";
    	String price = "";
    	String qty = "";
    	int orderType = 0;
    	int orderGtd = 0;
    	int ordCriteria = 0;
    	String triggerPrice = "0";
    	
    	RecentSearchStruct rss = null;
    	
    	public BidAskTicketInfo(){
    		
    	}
    	
    }

    /**
     * Product '1' shows the count only when positive; product '3' shows the label as is; any other
     * product hides it.
     */
    private void setMsg(){
    	if(ConnectionTool.userProductId.equals("1")){
			// Integer.valueOf throws if getUserCount is not numeric.
			int count = Integer.valueOf(ConnectionTool.getUserCount());
			System.out.println("count : " + count);
			if(count>0){
				String str =" "+count;
				tv_quotecnt.setText(str);
			}
			else{
				tv_quotecnt = (TextView)view.findViewById(R.id.tv_quotecnt);
			}
			tv_quotecnt.setVisibility(View.VISIBLE);
		}else if(ConnectionTool.userProductId.equals("3")){
			tv_quotecnt.setVisibility(View.VISIBLE);
		}else{
			tv_quotecnt.setVisibility(View.GONE);
		}
    }
    
    /* Price Delay button functions*/
    protected Runnable priceUpDelayed = new Runnable(){
		// Each run steps once and re-posts itself every upDownButtonInteval ms while the held flag
		// stays set; if stock info stops matching stockInt the chain ends.
		public void run() {
			if(checkStockExist(stockInt)){
				double price = getPrice();
				price = Util.getPriceUp(stockInfo.getSpreadType(), price); // +1 tick
				setText(et_price,priceFormatter.format(price));
				
				if(priceUpBtnDown) handler.postDelayed(this, upDownButtonInteval);
			}
		}
    };
    
    /**
     * Same chain as priceUpDelayed, stepping the price down.
     */
    protected Runnable priceDownDelayed = new Runnable(){
		public void run() {
			if(checkStockExist(stockInt)){
				double price = getPrice();
				price = Util.getPriceDown(stockInfo.getSpreadType(), price);
				setText(et_price,priceFormatter.format(price));
				
				if(priceDownBtnDown) handler.postDelayed(this, upDownButtonInteval);
			}
		}
    };
    
 
    /* Qty Delay button functions*/
    protected Runnable qtyUpDelayed = new Runnable(){
		// Same chain for quantity, stepping up through the lot size.
		public void run() {
			if(checkStockExist(stockInt)){
				int qty = getQty();
				qty = Util.getQtyUp(qty, stockInfo.getLotSize());
				setText(et_qty,qtyFormatter.format(qty));
				if(qtyUpBtnDown) handler.postDelayed(this, upDownButtonInteval);
			}
		}
    };
 
    /**
     * Same chain for quantity, stepping down through the lot size.
     */
    protected Runnable qtyDownDelayed = new Runnable(){
		public void run() {
			if(checkStockExist(stockInt)){
				int qty = getQty();
				qty = Util.getQtyDown(qty, stockInfo.getLotSize());
				setText(et_qty,qtyFormatter.format(qty));
				if(qtyDownBtnDown) handler.postDelayed(this, upDownButtonInteval);
			}
		}
    };
}

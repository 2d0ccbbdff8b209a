/*
 * Builds and runs an order entry screen for a selected market and stock: the user picks a market,
 * enters a stock code, price, quantity and an order criteria with an optional trigger price, then
 * confirms and the order goes out through TradeApi. onCreateView calls refreshOrderTicket, which
 * copies the activity's intent extras into fields and then runs init to wire the views. Stock
 * details and quotes arrive through the inherited sendRequest/refresh pair, and requestType
 * decides whether a reply updates only the quote area or the stock details as well. Order replies
 * come back on Handlers that parse the reply and show result dialogs. The ticket state is saved
 * into bidAskInfo when the screen pauses, stops or is hidden, and is restored when it resumes or
 * becomes visible again.
 */
package com.telvezo.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.TradeUtil;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.android.quote.DLQuoteFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.Formatter;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.struct.OrderTypeStruct;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.trademain.TradeMain;
import com.telvezo.trademain.TradeMainFM;
import com.telvezo.util.MyKeyboard;
import com.telvezo.util.TradeApi;
import com.telvezo.util.TradeConfigUtils;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Order ticket screen
 */
public class BidAskChinaTicketFM extends QuoteIntegrate {
	/**
	 * Log tag for this class; getPrice and getQty log a parse failure only when Log.isLoggable
	 * reports that ERROR level is enabled for this tag.
	 */
	protected static final String TAG = "BidAskTicket";
	
	protected LinearLayout LinearLayout02;
	
	/**
	 * Number of lot steps that initSpinner adds below and above the current quantity;
	 * getSpinnerRemark also shows this count in the quantity remark text.
	 */
	private int qtySpinnerCount = 50;
	/**
	 * Number of price steps that initSpinner adds below and above the current price;
	 * getSpinnerRemark also puts this count in the price remark text.
	 */
	private int priceSpinnerCount = 50;
	/**
	 * When false, initSpinner reverses its value list so the highest value comes first, and it
	 * remaps the selected index to match.
	 */
	private boolean sortASC = false;
	/**
	 * Remark texts that getSpinnerRemark builds on first use and then reuses; null means the text
	 * has not been built yet.
	 */
	private String qtySpinnerRemark = null;
	private String priceSpinnerRemark = null;

	/**
	 * Read from the login data in init and passed to both the new-order call and the modify-order
	 * call.
	 */
	protected String sessionId = null;

	protected Spinner ordCriteriaSpinner;
	protected TextView tv_retaininfo;

	/**
	 * Result code of the last order reply. updateNewOrder and updateModifyOrder set it, and their
	 * dialog button listeners read it later. It has to be a field because those listeners run
	 * after the method has returned.
	 */
	protected String returnCode = "";

	protected TableLayout toBidAskLayout;
	protected Button bidAskButton;
	protected Button resetButton;
	protected Button toBidButton;
	protected Button toAskButton;
	protected Spinner marketSpinner;

	// default value = Bid
	protected String BID_ASK = "B";

	/**
	 * Numeric stock code without an exchange prefix; 0 or less means no stock is selected. Request
	 * and cache codes are the EXCHANGE_CODE_MAP prefix for exchangeCode followed by this number,
	 * e.g. a prefix P and 600000 give "P600000".
	 */
	protected int stockInt = 0;
	/**
	 * Quantity passed in the intent extras; init shows it only when it is positive and shows 0
	 * otherwise.
	 */
	protected int inQty = -1;
	/**
	 * Starting price from the PRICE extra, read only when SET_NOMINAL_PRICE is false. A value of 0
	 * leaves the price box at "0".
	 */
	protected double price = 0;
	/**
	 * An empty value shows the order type row in init; any non-empty value hides it.
	 */
	protected String queueType = "";
	protected String allowAction = "R";
	/**
	 * "N" marks a new order. Any other value switches the title, the confirm layout and the send
	 * path to modifying the order origRefNo.
	 */
	protected String orderAction = "N";
	/**
	 * Reference number of the order being modified. It is appended to the title, sent with the
	 * modify request, and used as the default reference in updateModifyOrder.
	 */
	protected String origRefNo = "";
	/**
	 * When true, the price box is filled from stockInfo's nominal price and init always sends a
	 * fresh stock info request instead of using cached info.
	 */
	protected boolean setNominal = false;
	protected boolean isRTQuote = true;
	/**
	 * One-shot flag: updateStockInfo clears it and then calls openRTQuoteWin.
	 */
	protected boolean isOpenRTQuoteWin = false;

	/**
	 * Hold flags for the four step buttons. A long click sets the flag, and while it stays true
	 * the matching Runnable posts itself again every upDownButtonInteval ms. On finger release the
	 * touch listener clears the flag and removes pending callbacks.
	 */
	protected boolean priceDownBtnDown = false;
	protected boolean priceUpBtnDown = false;
	protected boolean qtyDownBtnDown = false;
	protected boolean qtyUpBtnDown = false;

	/**
	 * Set by any quantity edit, and by the first non-empty, non-"0" price entered while quantity
	 * is 0 and stock info is loaded; updateStockInfo resets it to false.
	 */
	protected boolean isChangePrice = false;
	/**
	 * Set from the NEWS_CONTENT extra. With a stock code present it hides the title but still
	 * locks the code box and loads stock info.
	 */
	protected boolean isNewsContent = false;

	/**
	 * Last stock code requested or restored. In info mode, sendStockInfoRequest returns early when
	 * this equals the plain code, and onDataRefresh sets it to null to force a new request. After
	 * a restore it holds the prefixed code from the saved quote.
	 */
	protected String previousStockCode = "";
	/**
	 * Set in init from the modify_comfirmation string: "N" or "n" gives false, any other text
	 * gives true.
	 */
	protected boolean bModifyConfirm = false;

	/**
	 * Code, name, lot size, spread type, currency and nominal price of the selected stock.
	 * checkStockExist compares its code, validation reads its spread type and lot size, and the
	 * step buttons read its lot size.
	 */
	protected StockInfoStruct stockInfo = new StockInfoStruct();

	/**
	 * Three fixed decimals with grouping, e.g. 1234.5 formats as "1,234.500"; getPrice parses the
	 * box with the same pattern.
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	/**
	 * Whole numbers with grouping, e.g. 12000 formats as "12,000"; getQty removes the commas
	 * before parsing.
	 */
	protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");

	/**
	 * Runs the repeating step Runnables on the thread that created the fragment, which lets them
	 * write to the edit boxes.
	 */
	protected Handler handler = new Handler();

	/**
	 * Current quote subscription: one prefixed stock code and its field IDs. removeRequest must be
	 * called with the old lists before they are cleared and refilled. onPause, onResume and
	 * setUserVisibleHint pass these same lists to remove or resend the subscription.
	 */
	protected List<String> codes = new ArrayList<String>();
	protected List<String> fieldIDs = new ArrayList<String>();

	protected DLQuoteFormatter dlq = new DLQuoteFormatter();

	/**
	 * Raw dates in sorted order, saved by initGTDate before they are reformatted;
	 * sendAPINewOrderRequest sends the first entry as the trade date.
	 */
	private String[] goodTillDates = null;

	/**
	 * requestType tells refresh which path a reply takes: TYPE_REQUEST_QUOTE goes to
	 * updateQuoteInfo, and any other value goes to updateStockInfo. updateQuoteInfo resets it to
	 * 0.
	 */
	final int TYPE_REQUEST_STOCKINFO = 1, TYPE_REQUEST_QUOTE = 2;
	int requestType = 0;

	protected TableLayout tl_ticket;

	protected TextView tv_title;
	protected TextView tv_stockName;
	protected TextView tv_currency;
	protected TextView tv_lotsize;

	protected EditText stockCodeEdit;
	protected EditText et_price;
	protected EditText et_qty;
	
	protected EditText et_triggerPrice;

	protected Button rtQuoteButton;
	protected Button priceUpButton;
	protected Button priceDownButton;
	protected Button qtyUpButton;
	protected Button qtyDownButton;
	protected TableRow tr_ordType;
	protected TextView tv_orderType;
	String stockCode = "";

	TableRow quote_row;
	protected TextView quote_nominal_text;
	protected TextView Ord_QuoteDiff;
	protected TextView Ord_QuoteDiffBy;
	protected TextView quote_bid_text, quote_ask_text;
	protected ImageView Ord_QuoteImg;
	protected LinearLayout linearLayout3;
	protected LinearLayout linearLayout5;
	protected TextView tv_quote_time;
	protected TextView tv_quotecnt;
	LinearLayout linearLayout8;
	ImageView separator;
	RelativeLayout rl_acc;

	public static QuoteQueue quoteQueue;
	/**
	 * Distance from the bottom of the screen to 20 px above the price box; setPricePosByScreen
	 * sets it. It is static, so every instance shares it.
	 */
	public static int rtQuotePosY = -100;
	public static boolean isPoputWindow = false;

	/**
	 * Snapshot of the ticket saved on pause, stop or hide and restored on resume or show; it stays
	 * null until the first save.
	 */
	public BidAskTicketInfo bidAskInfo;
	/**
	 * Delay in ms between repeats while a step button is held; the first repeat waits 300 ms after
	 * the long click.
	 */
	protected static final int upDownButtonInteval = 80;
	protected View view;
	LinearLayout LinearLayout01 ;

	/**
	 * Key into each exchange map that gives the display name in the current language; init sets
	 * it.
	 */
	String lan;
	String DTDCStock = "0";
	/**
	 * Transfer value returned with an RTN00221 reply. It is shown in the prompt, copied to
	 * sendDtdcCode when the user confirms, and reset to "0" on cancel or on any other reply.
	 */
	String transferRequest = "0";
	/**
	 * Sent with every new order: "0" for a normal send, and the transfer value when the order is
	 * resent after the RTN00221 prompt.
	 */
	private String sendDtdcCode = "0";
	/**
	 * Set in onCreateView; setUserVisibleHint ignores visibility changes until it is true, because
	 * the views do not exist before then.
	 */
	boolean isCreated = false;
	/**
	 * Custom keypad, created once by the first init call; later refreshOrderTicket calls reuse it
	 * with the exchange code it was built with.
	 */
	MyKeyboard keyboard = null;
	/**
	 * Guards updateStockInfo and updateQuoteInfo so that replies arriving while the screen is
	 * hidden leave the views alone.
	 */
	private boolean isVisible = false;
	/**
	 * Key into EXCHANGE_CODE_MAP for the request prefix. It starts as "SH-A" and is replaced with
	 * the market spinner's code only when a new order is sent.
	 */
	String exchangeCode = "SH-A";
	/**
	 * Parallel lists filled in init from the exchange list with HKEX skipped; one spinner position
	 * selects both the displayed name and the code that getMarketCode returns.
	 */
	protected List<String> market_names = new ArrayList<String>();
	protected List<String> market_codes = new ArrayList<String>();
	
	TradeMainFM tradeMainFM;
	public BidAskChinaTicketFM() {
	}
	/**
	 * Keeps the parent fragment, which init later hands to MyKeyboard; the no-argument constructor
	 * leaves it null.
	 */
	public BidAskChinaTicketFM(TradeMainFM tradeMainFM) {
		this.tradeMainFM = tradeMainFM;
	}

	/**
	 * Any message starts a quote-only refresh. requestType is set before sending so that refresh
	 * routes the reply to updateQuoteInfo; in this mode sendStockInfoRequest clears only the quote
	 * views and skips its same-code check.
	 */
	public Handler refHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			requestType = TYPE_REQUEST_QUOTE;
			sendStockInfoRequest();
		}
	};
	
	/**
	 * Sets the text and moves the cursor to the end, so repeated steps keep the caret after the
	 * last digit.
	 */
	private void setText(EditText et, String text) {
		int textLen = text.length();
		et.setText(text);
		et.setSelection(textLen, textLen);
	}
	
	/**
	 * True only when stockInfo holds the prefixed form of pStockInt, e.g. prefix P with 600519
	 * needs the code "P600519". The step buttons, the repeat Runnables and the price watcher do
	 * nothing until stock info for the current number has loaded.
	 */
	private boolean checkStockExist(int pStockInt) {
		String stockCode = this.stockInfo.getStockCode();
		return stockCode != null && stockCode.length() > 0 &&  
				stockCode.equals(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+pStockInt);
	}
	
	/**
	 * Builds the ticket from the fields that refreshOrderTicket has just set, so it must run after
	 * them. It looks up the views and wires their listeners, fills the market spinner, then either
	 * locks the code box and loads info for a passed stock or leaves the box editable. It ends by
	 * clearing the quote area and applying the zero defaults.
	 */
	@Override
	protected void init() {
		// min width of the ticket
		DisplayMetrics dm = new DisplayMetrics();
		// Stretches the ticket to at least the full screen width in pixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		view.findViewById(R.id.TicketLayout).setMinimumWidth(width);

		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		tl_ticket = (TableLayout) view.findViewById(R.id.TicketLayout);
		toBidAskLayout = (TableLayout) view.findViewById(R.id.ToBidAskLayout);
		toBidButton = (Button) view.findViewById(R.id.Btn_ToBid);
		toAskButton = (Button) view.findViewById(R.id.Btn_ToAsk);

		tv_title = (TextView) view.findViewById(R.id.TextView_Title);
		tv_stockName = (TextView) view.findViewById(R.id.TextView_StockName);
		tv_currency = (TextView) view.findViewById(R.id.TextView_Currency);
		tv_lotsize = (TextView) view.findViewById(R.id.TextView_Lot);

		stockCodeEdit = (EditText) view.findViewById(R.id.EditTextStockCode);
		stockCodeEdit.setText("");
		et_price = (EditText) view.findViewById(R.id.EditTextPrice);
		et_price.setBackgroundResource(R.drawable.edittext_bg);

		et_triggerPrice=(EditText)view.findViewById(R.id.triggerPrice);

		quote_bid_text = (TextView) view.findViewById(R.id.quote_bid_text);
		quote_nominal_text = (TextView) view.findViewById(R.id.quote_nominal_text);
		
		Ord_QuoteDiff = (TextView) view.findViewById(R.id.Ord_QuoteDiff);
		Ord_QuoteDiffBy = (TextView) view.findViewById(R.id.Ord_QuoteDiffBy);
		quote_ask_text = (TextView) view.findViewById(R.id.quote_ask_text);
		Ord_QuoteImg = (ImageView) view.findViewById(R.id.Ord_QuoteImg);
		linearLayout3 = (LinearLayout) view.findViewById(R.id.linearLayout3);
		LinearLayout02=(LinearLayout)view.findViewById(R.id.LinearLayout02);
		linearLayout5 = (LinearLayout) view.findViewById(R.id.linearLayout5);
		tv_quote_time = (TextView) view.findViewById(R.id.tv_quote_time);
		tv_quotecnt = (TextView) view.findViewById(R.id.tv_quotecnt);
		tv_retaininfo=(TextView)view.findViewById(R.id.tv_retaininfo);
		linearLayout8 = (LinearLayout) view.findViewById(R.id.linearLayout8);
		separator=(ImageView)view.findViewById(R.id.separator);
		rl_acc=(RelativeLayout)view.findViewById(R.id.rl_acc);
		separator.setVisibility(View.GONE);
		rl_acc.setVisibility(View.GONE);
		LinearLayout01 = (LinearLayout) view.findViewById(R.id.LinearLayout01);
		// The LinearLayout01 area is shown only when some A-share type is configured.
		if(MQS.getAShareType() == MQS.AShare_Type.ASHARE_NONE){
			LinearLayout01.setVisibility(View.GONE);
		}else{
			LinearLayout01.setVisibility(View.VISIBLE);
		}
		// Tapping the bid area copies the bid into the price box and sets the quantity to
		// Util.getQtyUp from 0 with the lot size. An empty bid leaves both boxes unchanged. The
		// nominal and ask areas below do the same with their own values.
		linearLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isOrdTypeAUCTION() ) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				} else {
				if (!quote_bid_text.getText().equals("")) {
					et_price.setText(quote_bid_text.getText());
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				}
				setSelect();
				}
			}
		});

		LinearLayout02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isOrdTypeAUCTION() ) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				} else {
				if (!quote_nominal_text.getText().equals("")) {
					et_price.setText(quote_nominal_text.getText());
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				}
				setSelect();
				}
			}
		});

		linearLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isOrdTypeAUCTION() ) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				} else {
				if (!quote_ask_text.getText().equals("")) {
					et_price.setText(quote_ask_text.getText());
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				}
				setSelect();
				}
			}
		});
		
		TextView accno = (TextView) view.findViewById(R.id.tv_acc_no);
		accno.setText(ConnectionTool.loginDataMap.get("accountId"));
		// buttonType "0" keeps the layout's plus and minus buttons as they are. Any other value
		// swaps the two buttons and rewrites their labels, so priceUpButton always raises the
		// price whichever side it sits on.
		if ("0".equals(SettingHandler.buttonType)) {
			priceUpButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
		} else {
			String plus = getString(R.string.OrdTicket_Plus);
			String minus = getString(R.string.OrdTicket_Minus);
			priceUpButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			priceUpButton.setText(plus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton.setText(minus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
			qtyUpButton.setText(plus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton.setText(minus);
		}
		et_qty = (EditText) view.findViewById(R.id.EditTextQty);
		et_qty.setBackgroundResource(R.drawable.edittext_bg);

		tr_ordType = (TableRow) view.findViewById(R.id.TableRow_OrdType);


		ordCriteriaSpinner = (Spinner) view.findViewById(R.id.ordCriteriaSpinner);
		marketSpinner = (Spinner) view.findViewById(R.id.MarketSpinner);
		
		// Picks the name key for simplified Chinese, English, or traditional Chinese as the
		// fallback.
		if( SettingHandler.checkLan( "sc" ) ) {
			lan = "scName";
		}else if( SettingHandler.checkLan( "en" ) ){ 
			lan = "enName";
		}else{ 
			lan = "tcName";
		}
		market_names.clear();
		market_codes.clear(); 
		// HKEX is skipped, so spinner positions line up with market_codes but not with the raw
		// exchange list indices.
		for( int i =0 ;i < ConnectionTool.getExchangeList().size(); i++ ) {
			if( "HKEX".equals(ConnectionTool.getExchangeList().get(i).get( "exchangeCode" ))){
				continue;
			}
			market_names.add( ConnectionTool.getExchangeList().get(i).get( lan ) );
			market_codes.add( ConnectionTool.getExchangeList().get(i).get( "exchangeCode" ) );
		}
		marketSpinner.setAdapter( getArrayAdapter( market_names ) );
		
		if (keyboard == null) {
			keyboard = new MyKeyboard(getActivity().getBaseContext(), false, tradeMainFM, true, exchangeCode);
		}

		// From Honeycomb on, the boxes keep a text input type and the touch listener suppresses
		// the system keyboard. Older versions get input type 0, so no system keyboard opens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			stockCodeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
			et_price.setInputType(InputType.TYPE_CLASS_TEXT);
			et_qty.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			stockCodeEdit.setInputType(0);
			et_price.setInputType(0);
			et_qty.setInputType(0);
		}
		stockCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					et_price.requestFocus();
					return true;
				}
				return false;
			}
		});
		// Touch handler that opens the custom keypad for the touched box in the given mode. On
		// newer systems it passes the touch to the box while the input type is TYPE_NULL, so the
		// cursor moves without the system keyboard; it then restores the type and consumes the
		// event.
		class ShowKeyBoard implements View.OnTouchListener {
			int etType;

			public ShowKeyBoard(int etType) {
				this.etType = etType;
			}

			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					int inType = ((EditText) v).getInputType(); // Backup the
																// input type
					((EditText) v).setInputType(InputType.TYPE_NULL); // Temporarily
																		// disable
																		// soft
																		// input
					((EditText) v).onTouchEvent(event); // Call native handler
					((EditText) v).setInputType(inType); // Restore input type
					returnValue = true;
					v.requestFocus();
				} else {
					v.requestFocus();
				}
				keyboard.showKeyboard((EditText) v, etType, stockInt, false);
				return returnValue;
			}
		};
		et_triggerPrice.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_PRICE_TYPE));
		et_price.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_PRICE_TYPE));
		et_qty.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_QTY_TYPE));
		// Closing the keypad clears focus only from the code and trigger boxes; the price and
		// quantity boxes keep focus.
		keyboard.setMyKeyboardCallBack(new MyKeyboard.MyKeyboardCallBack() {

			@Override
			public void keyboardCallback(int returnEtType, boolean isFromClose) {
				// returnEtType is the keypad type given to showKeyboard. Closing clears focus, and
				// pressing next moves focus forward.
				if (isFromClose) {
					if (returnEtType == MyKeyboard.ET_STOCK_TYPE) {
						stockCodeEdit.clearFocus();
					}
					if(returnEtType == MyKeyboard.ET_TRIGPRICE_TYPE){
						et_triggerPrice.clearFocus();
					}
					
				} else if( isOrdTypeAUCTION() ){
					if (returnEtType == MyKeyboard.ET_STOCK_TYPE) {
						et_qty.requestFocus();
					}
				} else if (returnEtType == MyKeyboard.ET_STOCK_TYPE) {
					et_price.requestFocus();
				} else if (returnEtType == MyKeyboard.ET_PRICE_TYPE) {
					et_qty.requestFocus();
				} else if(returnEtType == MyKeyboard.ET_TRIGPRICE_TYPE){
					et_triggerPrice.requestFocus();
				}
			}
		});

		ordCriteriaSpinner.setAdapter(getArrayAdapter(R.array.OrdCriteriaArray));
		ordCriteriaSpinner.setSelection(0);
		
		// Position 0 writes "0" into the trigger box and disables it. Any other position enables
		// it and copies the price into it when the price is non-zero; otherwise it clears the box
		// so the hint shows.
		ordCriteriaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(arg2!=0){
					et_triggerPrice.setEnabled(true);
					String priceStr = et_price.getText().toString();
					if("".equals(priceStr) || Double.parseDouble(Util.Str2Num(priceStr))== 0){
						et_triggerPrice.setText("");
						et_triggerPrice.setHint(R.string.OrdTicket_TriggerPrice);
					}else{
						et_triggerPrice.setText(priceStr);
					}
				}else{
					et_triggerPrice.setText("0");
					et_triggerPrice.setEnabled(false);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		Resources res = this.getActivity().getResources();

		// initGTDate decodes and sorts the server's comma list. If it returned null, a single
		// empty entry keeps goodTillDates[0] readable.
		String[] tmpgtd = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));

		if (null == tmpgtd) {
			tmpgtd = new String[1];
			tmpgtd[0] = "";
			goodTillDates = tmpgtd;
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>( this.getActivity(), 
																			android.R.layout.simple_spinner_item, 
																			tmpgtd );
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		bidAskButton = (Button) view.findViewById(R.id.Btn_BidAsk);
		resetButton = (Button) view.findViewById(R.id.Btn_Reset);
		// The resource string controls modify confirmation: "N" in either case turns it off.
		String strNeedModifyComfirmation = res.getText(R.string.modify_comfirmation).toString();
		if (strNeedModifyComfirmation.equals("N") || strNeedModifyComfirmation.equals("n")) {
			bModifyConfirm = false;
		} else {
			this.bModifyConfirm = true;
		}
		
		if (stockInt != 0 && !isNewsContent) // opened with a specific stock code
		{
			toBidAskLayout.setVisibility(View.GONE);
			stockCodeEdit.setEnabled(false);
			stockCodeEdit.setFocusable(false);

			if (orderAction.equals("N")) {
				if (BID_ASK.equals("B"))
					tv_title.setText(res.getText(R.string.OrdTicket_Bid));
				else
					tv_title.setText(res.getText(R.string.OrdTicket_Ask));
			} else {
				if (BID_ASK.equals("B"))
					tv_title.setText(res.getText(R.string.modOrd_bid_title));
				else
					tv_title.setText(res.getText(R.string.modOrd_ask_title));
				tv_title.setText(tv_title.getText() + "(" + origRefNo + ")");
			}

			tv_title.setVisibility(View.VISIBLE);

			// Cached stock info is applied directly unless the nominal price is wanted, which
			// always needs a fresh request.
			if (!setNominal && Util.isExistStockInfo(stockInt)) {
				updateStockInfo();
			} else {
				sendStockInfoRequest();
			}
		} else if (stockInt != 0 && isNewsContent) {
			tv_title.setVisibility(View.GONE);
			stockCodeEdit.setEnabled(false);
			stockCodeEdit.setFocusable(false);

			if (!setNominal && Util.isExistStockInfo(stockInt)) {
				updateStockInfo();
			} else {
				sendStockInfoRequest();
			}

		} else { // stock code entered manually
			tv_title.setVisibility(View.GONE);
			stockCodeEdit.setEnabled(true);
			stockCodeEdit.setFocusable(true);
		}

		if (queueType.equals("")) {
			tr_ordType.setVisibility(View.VISIBLE);
		} else {
			tr_ordType.setVisibility(View.GONE);
		}

		// Shows the passed quantity when it is positive, otherwise 0.
		if (inQty > 0) {
			et_qty.setText(qtyFormatter.format(inQty));
		} else {
			et_qty.setText(qtyFormatter.format((long) 0));
		}

		// Price priority: the nominal from stockInfo, then the passed price, then "0".
		if (setNominal) {
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		} else if (price != 0) {
			et_price.setText(priceFormatter.format(price));
		} else {
			et_price.setText("0");
		}
		
		

		stockCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Marks the price as user-changed the first time a non-empty, non-"0" value
				// appears while the quantity is 0 or less and stock info for stockInt is loaded.
				if (getQty() <= 0 && checkStockExist(stockInt)) {

					if (!isChangePrice) {
						if (!"0".equals(s.toString())) {
							if (!"".equals(s.toString())) {
								isChangePrice = true;

							}
						}
					}

					if (getQty() == 0 && !"".equals(s.toString())) {
						"0".equals(s.toString());
					}
				}
			}
		});
		et_qty.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChangePrice = true;
			}
		});

		// Leaving the code box hides the soft input and runs formatstockdisplay, which parses the
		// code and may send a stock request. Entering an empty code box clears the stock info
		// first; otherwise the text is selected or the cursor moved by setSelect.
		stockCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
					formatstockdisplay();
				} else {
					Editable editStockCode = stockCodeEdit.getEditableText();
					if ("".equals(editStockCode.toString())) {
						resetStockInfo();
					} else {
						setSelect();
					}

				}
			}

		});
		et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss an empty price becomes "0" and any other text is reformatted, e.g.
				// "12.3" becomes "12.300". Unparsable text reads as 0 and shows "0.000".
				if (!hasFocus) {
					String priceStr = et_price.getText().toString();
					if( isOrdTypeAUCTION() ) {
						et_price.setText("");
					} else {
					if ("".equals(priceStr))
						et_price.setText("0");
					else
						et_price.setText(priceFormatter.format(getPrice()));
					}

				} else
				{
					if( !isOrdTypeAUCTION() ) {
					keyboard.showKeyboard((EditText) v, MyKeyboard.ET_PRICE_TYPE, stockInt, false);
					setSelect();
					}
				}
			}
		});
		et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboard.showKeyboard((EditText) v, MyKeyboard.ET_QTY_TYPE, stockInt, false);
					setSelect();

				}
			}
		});

		// Starts the repeat after 300 ms; the touch listener stops it when the finger lifts.
		qtyUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				qtyUpBtnDown = true;
				handler.postDelayed(qtyUpDelayed, 300);
				return false;
			}
		});

		qtyDownButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				qtyDownBtnDown = true;
				handler.postDelayed(qtyDownDelayed, 300);
				return false;
			}
		});

		// Touch listeners run before the view's own touch handling, so on release this clears the
		// flag and cancels pending repeats. Returning false keeps the normal click and long-click
		// detection.
		priceUpButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // finger released
					if (priceUpBtnDown) {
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
				priceUpBtnDown = true;
				handler.postDelayed(priceUpDelayed, 300);
				return false;
			}
		});

		// A tap steps the price once through Util.getChinaPriceUp with a step count of 1, and only
		// after stock info has loaded. If the hold flag is still set, the tap instead stops the
		// repeat.
		priceUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (priceUpBtnDown) {
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				}else{
					if(checkStockExist(stockInt)){
						double price = getPrice();
						price = Util.getChinaPriceUp(1, price);
						setText(et_price, priceFormatter.format(price));
					}
				}
			}
		});

		priceDownButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // finger released
					if (priceDownBtnDown) {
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
				handler.postDelayed(priceDownDelayed, 300);
				return false;
			}
		});

		priceDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (priceDownBtnDown) {
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				}else{
					if(checkStockExist(stockInt)){
						double price = getPrice();
						price = Util.getChinaPriceDown(1, price);
						setText(et_price, priceFormatter.format(price));
					}
				}
			}
		});

		qtyUpButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // finger released
					if (qtyUpBtnDown) {
						qtyUpBtnDown = false;
						handler.removeCallbacks(qtyUpDelayed);
					}

				}

				return false;

			}
		});

		// A tap steps the quantity once through Util.getQtyUp with the stock's lot size; nothing
		// happens before stock info has loaded.
		qtyUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (qtyUpBtnDown) {
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				}else{
					if(checkStockExist(stockInt)){
						int qty = getQty();
						qty = Util.getQtyUp(qty, stockInfo.getLotSize());
						setText(et_qty, qtyFormatter.format(qty));
					}
				}
			}
		});

		qtyDownButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) { // finger released
					if (qtyDownBtnDown) {
						qtyDownBtnDown = false;
						handler.removeCallbacks(qtyDownDelayed);
					}
				}
				return false;
			}
		});

		// A tap steps the quantity down once through Util.getQtyDown with the lot size; nothing
		// happens before stock info has loaded.
		qtyDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (qtyDownBtnDown) {
					qtyDownBtnDown = false;
					handler.removeCallbacks(qtyDownDelayed);
				} else {
					if (checkStockExist(stockInt)) {
						int qty = getQty();
						qty = Util.getQtyDown(qty, stockInfo.getLotSize());
						setText(et_qty, qtyFormatter.format(qty));
					}
				}
			}
		});

		// The buttons start enabled. The confirm action disables them while an order is in flight,
		// and each order response handler enables them again.
		setBidAskBtnEnabled(true);

		// Shared handler for both send buttons: it records the side, closes the keypad, and opens
		// the confirm dialog only after validation passes and when no confirm dialog is already
		// showing. bidAskButton sends as bid "B" and resetButton as ask "A".
		class BidAskClickListner implements View.OnClickListener {
			private String BidAskType = "B";

			public BidAskClickListner(String BidAskType) {
				this.BidAskType = BidAskType;
			}

			public void onClick(View v) {
				BID_ASK = BidAskType;
				closeKeyBoard();

				if (validation()) {
					if (confirmDialog == null || (!confirmDialog.isShowing())) {
						// getQty writes "0" into an empty quantity box before the dialog reads it.
						getPrice();
						getQty();
						showConfirmDialog();
					}
				}
			}
		}
		bidAskButton.setOnClickListener(new BidAskClickListner("B"));
		resetButton.setOnClickListener(new BidAskClickListner("A"));
		// Switches to bid only when the ticket is currently ask, swapping the background, title
		// and button drawables to the bid versions.
		toBidButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (BID_ASK.equals("A")) {
					BID_ASK = "B";
					tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);
					tv_title.setBackgroundResource(R.drawable.bidheaderbg);
					tv_title.setText(R.string.OrdTicket_Bid);
					bidAskButton.setBackgroundResource(R.drawable.bidbutton);
					bidAskButton.setText(R.string.OrdTicket_Bid);
				}
			}
		});
		// The ask counterpart of the bid switch: it acts only when the ticket is currently bid.
		toAskButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (BID_ASK.equals("B")) {
					BID_ASK = "A";
					tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);
					tv_title.setBackgroundResource(R.drawable.askheaderbg);
					tv_title.setText(R.string.OrdTicket_Ask);
					bidAskButton.setBackgroundResource(R.drawable.askbutton);
					bidAskButton.setText(R.string.OrdTicket_Ask);
				}
			}
		});
		
		et_qty.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_qty.getWindowToken(), 0);

				return false;
			}
		});
		
		// clear any quote values left from a previous stock
		quote_nominal_text.setText("");
		quote_bid_text.setText("");
		quote_ask_text.setText("");
		Ord_QuoteDiff.setText("");
		Ord_QuoteDiffBy.setText("");
		
		// The zero defaults are applied again after all listeners are attached, for a ticket
		// opened without a nominal price, a passed price or a quantity.
		if (!setNominal && price == 0)
			et_price.setText("0");
		if (inQty <= 0)
			et_qty.setText("0");

		if (Ord_QuoteImg != null)
			Ord_QuoteImg.setVisibility(View.INVISIBLE);
		
		if (tv_quote_time != null)
			tv_quote_time.setText("");
	
		if (tv_quotecnt != null)
			tv_quotecnt.setVisibility(View.GONE);

		// In isSS mode the time and count views keep their space but stay hidden.
		if (this.isSS) {
			if (tv_quote_time != null)
				tv_quote_time.setVisibility(View.INVISIBLE);
			
			if (tv_quotecnt != null)
				tv_quotecnt.setVisibility(View.INVISIBLE);
		}

		setMsg();
		quote_row = (TableRow) view.findViewById(R.id.quote_row);
		// The quote row is shown only when MQS.containAShare is set.
		if(MQS.containAShare) {
			quote_row.setVisibility(View.VISIBLE);
		}else {
			quote_row.setVisibility(View.GONE);
		}

	}

	/**
	 * Decodes the URL-encoded comma list, sorts it as strings, keeps a sorted raw copy in
	 * goodTillDates, and returns the entries reformatted for display. String order equals date
	 * order because every entry has a fixed-width year-month-day layout. Each entry needs at least
	 * 6 characters or substring throws.
	 */
	private String[] initGTDate(String gtdStr) {
		try {
			gtdStr = URLDecoder.decode(gtdStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String[] tmpgtd = gtdStr.split(",");
		Comparator<String> stringCmp = new Comparator<String>() {
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		};
		Arrays.sort(tmpgtd, stringCmp);

		// The clone is taken before the loop rewrites tmpgtd, so goodTillDates keeps the raw form
		// that the order request sends.
		goodTillDates = tmpgtd.clone();
		// yyyyMMdd -> dd/MM/yyyy
		for (int i = 0; i < tmpgtd.length; i++) {
			String d = tmpgtd[i];
			tmpgtd[i] = new String(d.substring(6) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4));
		}
		return tmpgtd;
	}

	/**
	 * Steps the price once, then posts itself again every upDownButtonInteval ms while the button
	 * is held. It stops when the flag is cleared or when stock info no longer matches stockInt.
	 */
	protected Runnable priceUpDelayed = new Runnable() {

		public void run() {
			if( checkStockExist(stockInt) ) {
				double price = getPrice();
				price = Util.getChinaPriceUp(1, price);
				setText(et_price, priceFormatter.format(price));
				if (priceUpBtnDown) {
					handler.postDelayed(this, upDownButtonInteval);
				}
			}
		}
	};

	/**
	 * Repeating price step down; it uses the same timing and stop rules as priceUpDelayed.
	 */
	protected Runnable priceDownDelayed = new Runnable() {

		public void run() {
			if( checkStockExist(stockInt) ) {
				double price = getPrice();
				price = Util.getChinaPriceDown(1, price);
				setText(et_price, priceFormatter.format(price));
				if (priceDownBtnDown) {
					handler.postDelayed(this, upDownButtonInteval);
				}
			}
		}
	};

	/**
	 * Repeating quantity step up by the lot size, posting again while qtyUpBtnDown stays true.
	 */
	protected Runnable qtyUpDelayed = new Runnable() {

		public void run() {
			if( checkStockExist(stockInt) ) {
				int qty = getQty();
				qty = Util.getQtyUp(qty, stockInfo.getLotSize());
				setText(et_qty,  qtyFormatter.format(qty));
				if (qtyUpBtnDown) {
					handler.postDelayed(this, upDownButtonInteval);
				}
			}
		}
	};

	/**
	 * Repeating quantity step down by the lot size, posting again while qtyDownBtnDown stays true.
	 */
	protected Runnable qtyDownDelayed = new Runnable() {

		public void run() {
			if( checkStockExist(stockInt)) {
				int qty = getQty();
				qty = Util.getQtyDown(qty, stockInfo.getLotSize());
				setText(et_qty,  qtyFormatter.format(qty));
				if (qtyDownBtnDown) {
					handler.postDelayed(this, upDownButtonInteval);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the A-share ticket layout, fills it from the intent through refreshOrderTicket,
	 * then restores any saved ticket. isCreated is set first, so setUserVisibleHint starts acting
	 * from this point.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_ticket_for_ashares, null);
		
		isCreated = true;
		super.init();//抽象类初始化
		refreshOrderTicket();
		resetBidAskTicketInfo();

		return view;
	}
	
	/**
	 * Restores the saved ticket only when a saved quote code exists, setting previousStockCode to
	 * that code first. In isSS mode the current subscription is sent again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		linearLayout8.requestFocus();
		
		setMsg();
		
		if(isSS) {
			sendRequest(codes,fieldIDs,true);
		}

		if ((bidAskInfo != null) && (bidAskInfo.rss != null) && (bidAskInfo.rss.getCode() != null)) {
			previousStockCode = bidAskInfo.rss.getCode();
			resetBidAskTicketInfo();
		}
		setMsg();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * e.g. a price box top at y=500 on a 1920 px tall screen gives 500 - 20 = 480, so rtQuotePosY
	 * = 1920 - 480 = 1440.
	 */
	public void setPricePosByScreen() {
		int[] location = new int[2];
		et_price.getLocationOnScreen(location);
		location[1] = location[1] - 20;
		int y = location[1];

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screen_height = dm.heightPixels;

		rtQuotePosY = screen_height - y;
	}
	/**
	 * Hides the soft keyboard, records the shown code as previousStockCode, and updates
	 * rtQuotePosY from the price box position.
	 */
	protected void openRTQuoteWin()
	{
		
		FragmentActivity activity = this.getActivity();
		activity = this.getActivity();
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		Bundle bundle = new Bundle();

		bundle.putString("STOCK_CODE", stockCodeEdit.getText().toString());
		bundle.putString("STOCK_NAME", tv_stockName.getText().toString());
		
		Intent intent = new Intent();
		intent.putExtras(bundle);

		previousStockCode = stockCodeEdit.getText().toString();

		setPricePosByScreen();
	}

	/**
	 * True when the order type at this position has the code "A".
	 */
	private boolean isOrdTypeAUCTION(int position) {
		return "A".equals(OrderTypeStruct.getOrderTypeStruct(position, getActivity().getBaseContext()).getOderTypeCode());
	}

	private boolean isOrdTypeAUCTION() {

		return false;
	}

	/**
	 * Requires a non-empty code, a price that Util.isValidPrice accepts for the stock's spread
	 * type, and a quantity that Util.isValidQty accepts for its lot size. Each failure shows a
	 * toast placed a fifth of the way down the screen and returns false.
	 */
	protected boolean validation() {
		boolean isValid = false;

		Resources res = this.getActivity().getResources();
		if (!stockCodeEdit.getText().toString().equals("")) {
			
			if (! isOrdTypeAUCTION() ) {
				double price = getPrice();

				if (!Util.isValidPrice(stockInfo.getSpreadType(), price)) {
					Toast toast = Toast.makeText(this.getActivity(),
							res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
					toast.setMargin(0, (float) 0.2);
					toast.show();
					return isValid;
				}
			}
			
			int qty = getQty();

			if (!Util.isValidQty(qty, stockInfo.getLotSize())) {
				Toast toast = Toast.makeText(this.getActivity(),
						res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
				toast.setMargin(0, (float) 0.2);
				toast.show();
			} else
				isValid = true;
		}
		return isValid;
	}

	
	/**
	 * Maps BID_ASK "B" to buy "B" and any other value to sell "S". It also takes exchangeCode from
	 * the market spinner here, so later prefix and cache lookups use the market the order went to.
	 */
	protected void sendAPINewOrderRequest() {
		String BuySell = "B";
		if (BID_ASK.equals("B"))
			BuySell = "B"; // Buy
		else
			BuySell = "S"; // BID_ASK.equals("A")

		String tradeDate = goodTillDates[0];

		String stockStr = stockCodeEdit.getText().toString();
		exchangeCode = getMarketCode();
		boolean con=true;
		String criteria=TradeUtil.getOrderCriteria(ordCriteriaSpinner.getSelectedItemPosition());
		// The criteria "NOW" is sent as a single space, with the trigger box text sent unchanged.
		// Other criteria send the trigger parsed by priceFormatter, e.g. "1,234.500" becomes
		// "1234.5", and unparsable text becomes "0".
		if("NOW".equals(criteria)){
			criteria=" ";
			con=false;
		}
		String triggerPrice=et_triggerPrice.getText().toString();
		if(con){
			try {
				double dPrice = priceFormatter.parse(triggerPrice).doubleValue();
				triggerPrice =String.valueOf(dPrice);
			} catch (ParseException e) {
				triggerPrice="0";
			}
		}
		TradeApi.sendAPINewOrder(BidAskChinaTicketFM.this, sessionId, 
								 BuySell, stockStr, "PL", getPrice(), getQty(), tradeDate, 
								 sendDtdcCode, exchangeCode,criteria,triggerPrice,
								 apiNewOrderHandler);
	}
	
	private void setBidAskBtnEnabled(boolean enable) {
		bidAskButton.setEnabled(enable);
		resetButton.setEnabled(enable);
	}
	
	/**
	 * For each message it first closes the progress dialog and enables the buttons. It handles a
	 * String reply only while the fragment is attached; if MQS.checkErrorMsg returns true,
	 * handling stops there.
	 */
	private Handler apiNewOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);
			if( isAdded() ) {
				if ((msg.obj instanceof String)) {
					LogUtil.d("msg", "toString = " + msg.obj.toString());
					if (MQS.checkErrorMsg(msg.obj.toString(),true)) return;
					updateNewOrder(msg.obj.toString());
				}
			}
		}
	};
	
	
	/**
	 * Turns a new-order reply into returnCode, a reference number and transfer fields, then shows
	 * a dialog. A bare "RTN00001" keeps that code. JSON with returnCode but no refNum becomes
	 * "RTN00002"; JSON with neither returnCode nor errorCode also becomes "RTN00002".
	 */
	protected void updateNewOrder(String responseMsg) {
		Resources res = this.getActivity().getResources();
		returnCode = "RTN00001";
		String errorMsg = "";
		String returnRefNum = "";
		String dtdcStockCode = "";
		
		if (!responseMsg.equals("RTN00001")) {
			if( Util.isJSON(responseMsg)) {
				Map<String,String> dataMap = Util.getJSONData(responseMsg);
				if( dataMap.containsKey("returnCode") ) {
					if( dataMap.containsKey("refNum")) {
						returnCode = dataMap.get("returnCode"); 
						returnRefNum = dataMap.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
					if( dataMap.containsKey("dtdcStockCode")) {
						dtdcStockCode = dataMap.get("dtdcStockCode");
					}
					if( dataMap.containsKey("transferRequest")) {
						transferRequest = dataMap.get("transferRequest");
					}
				} else {
					if( dataMap.containsKey("errorCode")) {
						returnCode = dataMap.get("errorCode");
					}
					else {
						returnCode = "RTN00002";
					}
				}
				if( dataMap.containsKey("errorMessage")) {
					errorMsg = dataMap.get("errorMessage");
				}
			} else {
				// A delimited reply with one part is just the code and with two parts is code and
				// reference; any other count becomes "RTN00002".
				String[] dataArray = Util.getDELIMData(responseMsg);
				if( dataArray.length == 1) {
					returnCode = dataArray[0];
				} else if (dataArray.length == 2) {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				} else {
					returnCode = "RTN00002";
				}
			}
		}

		// RTN00003 sets the activity result to cancelled; every other code sets OK.
		if (returnCode.equals("RTN00003")) {
			this.getActivity().setResult(Activity.RESULT_CANCELED);
		} else {
			this.getActivity().setResult(Activity.RESULT_OK);
		}

		String title;
		String resultMsg = "";
		Context alertContext;

		// RTN00221 asks the user to approve a stock transfer. Confirming resends the same order
		// with sendDtdcCode set to the transfer value, and cancelling resets the transfer value to
		// "0".
		if (returnCode.equals("RTN00221")) {
		
			// strip trailing zeros and a trailing dot from a decimal value
			String transfer = transferRequest.contains(".") ? transferRequest.replaceAll("0+$", "") : transferRequest;
			// Continues the strip above, e.g. "100.500" gives "100.5", and "200.000" gives "200."
			// and then "200".
			transfer = transfer.replaceAll("[.]$", "");
			// Placeholder words in the message are replaced in order. dtdcStockCode has to be
			// replaced before stockCode because "stockCode" also occurs inside "dtdcStockCode".
			// Slashes then become spaces.
			resultMsg = res.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transfer);
			resultMsg = resultMsg.replace("dtdcStockCode", dtdcStockCode);
			resultMsg = resultMsg.replace("stockCode", StockFormatter.formatCode(stockCode));
			resultMsg = resultMsg.replaceAll("/", " ");
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

			builder.setTitle(R.string.stock_transfer);
			builder.setMessage(resultMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					sendDtdcCode = transferRequest;
					showProgressDiog(getActivity());
					sendAPINewOrderRequest();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					transferRequest = "0";

				}
			});	
			
			// Closes the progress dialog and any earlier transfer prompt before the new prompt
			// shows.
			dissmissProgressDiog();
			if (alertDialog != null && alertDialog.isShowing()){
				alertDialog.dismiss();
			}
			alertDialog = builder.create();
			alertDialog.show();
			setBidAskBtnEnabled(true);
		} else {
			transferRequest = "0";
			
			// Failures use errorMessage decoded by Util.turnUnicode, falling back to the raw text,
			// and then to the message for the code when both are empty.
			if (returnCode.equals("RTN00000")) {
				title = res.getText(R.string.new_order_success).toString();
			} else {
				title = res.getText(R.string.new_order_fail).toString();
				
				LogUtil.e("errorMsg" ,responseMsg);
				try {
					resultMsg = Util.turnUnicode(errorMsg);
				} catch (Exception e) {
					resultMsg = errorMsg;
				}
				if( resultMsg == null || resultMsg.equals("")) {
					resultMsg = TradeMain.getRespString(returnCode, res);
				}
				resultMsg = Util.turnNewline(resultMsg);
				resultMsg += "\n";
			}
			
			// The reference number is appended whenever one came back, whether the order succeeded
			// or not.
			if (!returnRefNum.equals("")) { 
				resultMsg += res.getText(R.string.OrdTicket_RefNo) + " : " + returnRefNum;
			}
			
			alertContext = view.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
			
			builder.setTitle(title);
			// Confirming an RTN00003 logs the user out; confirming a success resets price and
			// quantity to "0".
			builder.setMessage(resultMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (returnCode.equals("RTN00003")) { // required to re-login
						LogoutInterface.goToLogout();
					}
					if(returnCode.equals("RTN00000")){
						et_price.setText("0");
						et_qty.setText("0");
						setSelect();
					}
					setBidAskBtnEnabled(true);
				}
			});
			dissmissProgressDiog();
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same flow as apiNewOrderHandler, but it passes false to MQS.checkErrorMsg and routes the
	 * reply to updateModifyOrder.
	 */
	private Handler apiModifyOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);
			if( isAdded() ) {
				if ((msg.obj instanceof String)) {
					LogUtil.d("msg", "toString = " + msg.obj.toString());
					if (MQS.checkErrorMsg(msg.obj.toString(),false)) return;
					updateModifyOrder(msg.obj.toString());
				}
			}
		}
	};
	
	/**
	 * Parses a modify reply the same way as updateNewOrder, without the transfer fields. The
	 * reference starts as origRefNo, and a delimited reply with more than one part takes its code
	 * and reference from the first two parts.
	 */
	protected void updateModifyOrder(String responseMsg) {
		Resources res = this.getActivity().getResources();
		returnCode = "RTN00001";
		String errorMsg = "";
		String returnRefNum = origRefNo;
		
		if (!responseMsg.equals("RTN00001")) {
			if( Util.isJSON(responseMsg)) {
				Map<String,String> dataMap = Util.getJSONData(responseMsg);
				if( dataMap.containsKey("returnCode") ) {
					if( dataMap.containsKey("refNum")) {
						returnCode = dataMap.get("returnCode"); 
						returnRefNum = dataMap.get("refNum");
					} else {
						returnCode = "RTN00002";
					}
				} else {
					if( dataMap.containsKey("errorCode")) {
						returnCode = dataMap.get("errorCode");
					}
					else {
						returnCode = "RTN00002";
					}
				}
				if( dataMap.containsKey("errorMessage")) {
					errorMsg = dataMap.get("errorMessage");
				}
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				if( dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}
		
		if (returnCode.equals("RTN00003")) {
			this.getActivity().setResult(Activity.RESULT_CANCELED);
		} else {
			this.getActivity().setResult(Activity.RESULT_OK);
		}
		
		String title;
		String resultMsg = "";
		Context alertContext;

			if (returnCode.equals("RTN00000")) {
				title = res.getText(R.string.modOrd_change_success).toString();
			} else {
				title = res.getText(R.string.modOrd_change_fail).toString();
				LogUtil.e("errorMsg" ,responseMsg);
				try {
					resultMsg = Util.turnUnicode(errorMsg);
				} catch (Exception e) {
					resultMsg = errorMsg;
				}
				if( resultMsg == null || resultMsg.equals("")) {
					resultMsg = TradeMain.getRespString(returnCode, res);
				}
				resultMsg = Util.turnNewline(resultMsg);
				resultMsg += "\n";
			}
			// The reference number is appended only on success, unlike the new-order dialog.
			if ((returnRefNum != null) && (returnCode.equals("RTN00000"))) { 
				resultMsg += res.getText(R.string.OrdTicket_RefNo) + " : " + returnRefNum;
			}
			alertContext = view.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);	
			builder.setTitle(title);
			
			builder.setMessage(resultMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (returnCode.equals("RTN00003")) { // required to re-login
						LogoutInterface.goToLogout();
					}
					setBidAskBtnEnabled(true);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
	}
	
	/**
	 * Empty text counts as 0.0, and unparsable text returns 0. DecimalFormat.parse reads a leading
	 * number, so "1,234.5abc" gives 1234.5.
	 */
	protected double getPrice() {
		String tempStr = et_price.getText().toString();
		if (tempStr.equals(""))
			tempStr = "0.0";

		double price = 0;
		try {
			price = priceFormatter.parse(tempStr).doubleValue();
		} catch (ParseException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				LogUtil.e(TAG, e.toString());
			}
		}
		return price;
	}

	/**
	 * Removes commas, e.g. "12,000" gives 12000. It also writes "0" into an empty box, so calling
	 * it can change the view and fire the quantity watcher.
	 */
	protected int getQty() {
		String tempStr = et_qty.getText().toString().replaceAll(",", "");
		if (tempStr.equals("")) {
			tempStr = "0";
			et_qty.setText(tempStr);
		}
		int qty = 0;
		try {
			qty = Integer.valueOf(tempStr);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				LogUtil.e(TAG, e.toString());
			} else
				qty = 0;
		}
		return qty;
	}
	
	/**
	 * Returns the ticket to a blank state, clears stockInfo so checkStockExist fails, and closes
	 * both the custom keypad and the system keyboard.
	 */
	protected void resetUI() {
		stockInt = 0;
		previousStockCode = "";
		et_price.setText("0");
		et_qty.setText(qtyFormatter.format((long) 0));
		tv_stockName.setText("");
		stockCodeEdit.setText("");
		stockInfo.clear();
		closeKeyBoard();
		FragmentActivity activity = this.getActivity();
		activity = this.getActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
	}

	/**
	 * Shows the RTN00003 message with a single button that logs out; with isAlert false nothing
	 * happens.
	 */
	protected void forceLogoutBySessionExpired(boolean isAlert) {
		Context alertContext;
		if (isAlert) {
			alertContext = view.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);

			builder.setTitle(R.string.message);
			builder.setMessage(R.string.RTN00003).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					LogoutInterface.goToLogout();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	

	/**
	 * Copies the resource array into plain Strings, so both overloads return the same adapter type
	 * with my_spinner_text as the closed view.
	 */
	private ArrayAdapter<String> getArrayAdapter(int textArrayId){
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter.createFromResource(this.getActivity(), textArrayId, R.layout.my_normal_spinner_item_style);
		int itemCnt = adaptertmp.getCount();
		String [] tradeItem = new String  [itemCnt];
		for(int i =0; i <itemCnt;i++){
			tradeItem[i]=adaptertmp.getItem(i).toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.my_spinner_text,
						tradeItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
	/**
	 * Wraps the given list directly, so the adapter shows the list as it stands.
	 */
	private ArrayAdapter<String> getArrayAdapter(List<String> arrayStr){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.my_spinner_text,
				arrayStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Sets the price and, when the quantity is still 0, fills in the quantity from Util.getQtyUp
	 * starting at 0 with the lot size.
	 */
	public void updatePrice(double price) {

		et_price.setText(priceFormatter.format(price));

		if (getQty() == 0 && getPrice() >= 0) {
			int qty = Util.getQtyUp(0, stockInfo.getLotSize());

			et_qty.setText(qtyFormatter.format(qty));
		}
	}

	/**
	 * Clears stock details and the code box; the price goes back to "0" only in nominal mode.
	 */
	protected void resetStockInfo() {
		stockInfo.clear();

		previousStockCode = "";
		tv_stockName.setText("");
		stockCodeEdit.setText("");

		if (setNominal) {
			et_price.setText("0");
		}
	}

	/**
	 * Fills stock details from Util's cached info. It does nothing when the screen is hidden,
	 * stockInt is not positive or no cached info exists. Price and quantity reset to "0" only when
	 * the loaded code differs from previousStockCode.
	 */
	protected void updateStockInfo() {
		if (!(isVisible && stockInt > 0 && Util.isExistStockInfo(stockInt)))
			return;
		
		stockInfo.setValues(Util.getStockInfo(stockInt));
	
		tv_stockName.setText(stockInfo.getStockName());
		stockCodeEdit.setText(stockInfo.getStockCode());
		tv_currency.setText(Util.getCcy(stockInfo.getCurrency()));
		
		Resources res = this.getActivity().getResources();

		tv_lotsize.setText(" " + stockInfo.getLotSize() + " / " + res.getString(R.string.OrdTicket_Lot));

		if (previousStockCode == null || !previousStockCode.equals(stockInfo.getStockCode())) {
			et_price.setText("0");
			et_qty.setText("0");
		}

		if (setNominal) {
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		}

		if (isOpenRTQuoteWin) {
			isOpenRTQuoteWin = false;
			openRTQuoteWin();
		}
		isChangePrice = false;
	}

	/**
	 * Each non-null field updates its view, and a null field keeps the old text. requestType is
	 * reset to 0 at the end, so the next refresh goes to updateStockInfo unless refHandler sets
	 * quote mode again.
	 */
	protected void updateQuoteInfo(RecentSearchStruct rss) {
		if (!isVisible)
			return;

		if (rss.getNominal() != null) {   //nominal
			quote_nominal_text.setText(rss.getNominal());
			
			// Fills the nominal in only when the price is empty or "0". The quantity then gets the
			// board lot from the reply, or from the recent-stock cache when the reply has none.
			if( et_price.getText() == null || et_price.getText().toString().equals("") 
					|| et_price.getText().toString().equals("0")) {
				et_price.setText(rss.getNominal());
				if( rss.getBoardLot() != null && ! rss.getBoardLot().equals("")) {
					et_qty.setText(qtyFormatter.format(Integer.valueOf(rss.getBoardLot())));
				} else {
					RecentSearchStruct rsscache = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockInt);
					if( rsscache != null && ! "".equals(rsscache.getBoardLot())) {
						et_qty.setText(qtyFormatter.format(Integer.valueOf(rsscache.getBoardLot())));
					}
					
				}
			}
			
			// An empty or non-numeric change leaves chg null. The array returned by ColorArrowUtil
			// gives the text color, the arrow drawable and the arrow visibility in that order.
			Double chg = null;
			try {
			chg = Double.parseDouble(rss.getChg());//这里可能为“”转为 double
			}catch (Exception e) {
			}
			int[] array = ColorArrowUtil.getCurrentColorArrowInt(getActivity(), chg, R.color.black);
			quote_nominal_text.setTextColor(array[0]);
			Ord_QuoteImg.setBackgroundResource(array[1]);
			Ord_QuoteImg.setVisibility(array[2]);
			

		}
		if (rss.getBid() != null) {   //bid
			quote_bid_text.setText(rss.getBid());
		}
		if (rss.getAsk() != null) {   //ask
			quote_ask_text.setText(rss.getAsk());
		}	
	
		if (tv_quote_time != null) { //timestamp
			tv_quote_time.setText(rss.getTimestamp());
		}
		
		if (tv_quotecnt != null) {
			setMsg();
		}
		
		if (rss.getChg() != null) { //chg
			Ord_QuoteDiff.setText(rss.getChg());
		}

		if (rss.getChgPer() != null) { //chgper
			Ord_QuoteDiffBy.setText(rss.getChgPer());
		}

		requestType = 0;
	}


	/**
	 * Applies a reply only when its code equals the prefixed current stock; replies for any other
	 * code are ignored. Currency, lot and name fall back to the recent-stock cache when the reply
	 * lacks them.
	 */
	protected void updateStockInfo(RecentSearchStruct rss) {
		if (!(isVisible&&stockInt>0))
			return;

		RecentSearchStruct rsscache = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockInt);
		
		if (rss != null && rss.getCode() != null && rss.getCode().equals(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockInt)) {
		
			// Zero-pads to six digits, e.g. 600 becomes "000600".
			String stockCode = String.format("%06d", stockInt);
			this.stockCodeEdit.setText(stockCode);
			
			updateQuoteInfo(rss);
			
			if (rss.getCurrency() != null) {
				tv_currency.setText(Util.getCcy(rss.getCurrency().trim()));
			} else if( rsscache!= null){
				tv_currency.setText(Util.getCcy(rsscache.getCurrency().trim()));
			}
			
			if (rss.getBoardLot() != null&&!"".equals(rss.getBoardLot())) {
				tv_lotsize.setText(" " + rss.getBoardLot() + " / "
						+ getActivity().getResources().getString(R.string.OrdTicket_Lot));
			}else if( rsscache!= null){
				if(!"".equals(rsscache.getBoardLot()))
				tv_lotsize.setText(" " + rsscache.getBoardLot() + " / "
						+ getActivity().getResources().getString(R.string.OrdTicket_Lot));
			}
			
			if (rss.getName() != null) {
				tv_stockName.setText(MQS.processCodeName(rss.getName_tc(), rss.getName_sc(), rss.getName_eng()));
			} else if( rsscache!= null){
				tv_stockName.setText(MQS.processCodeName(rsscache.getName_tc(), rsscache.getName_sc(), rsscache.getName_eng()));
			}
			
			
			// Choosing the source for stockInfo: isSS prefers the cache when its name is
			// non-empty, then the reply. Other modes take the cache first and the reply otherwise.
			if (isSS) {
				if(rsscache != null&&!rsscache.getName().equals("")){
					stockInfo.setValuesFromRecent(rsscache);
				}
				else if(rss !=null&&!rss.getName().equals("")) {
					stockInfo.setValuesFromRecent(rss);
				}
			} else if( rsscache!= null){
				stockInfo.setValuesFromRecent(rsscache);
			}else if (rss!= null){
				stockInfo.setValuesFromRecent(rss);
			}
		}
	}

	/**
	 * Only the first item is used, and an empty list is ignored. Text in a focused box is selected
	 * again because the updates may have replaced it.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if (list.size() > 0) {
			if (requestType == TYPE_REQUEST_QUOTE) {
				updateQuoteInfo(list.get(0));
			} else {
				updateStockInfo(list.get(0));
			}
			if (et_price.isFocused())
				et_price.selectAll();
			if (et_qty.isFocused())
				et_qty.selectAll();
		}
	}

	
	@Override
	public void onDestroy() {
		LogUtil.e("!!!!", "---- onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Quote mode clears only the quote area. Info mode returns early when previousStockCode equals
	 * the plain code; otherwise it clears all details, resets price and quantity, and records the
	 * code. The old subscription is then removed before the lists are rebuilt for the prefixed
	 * code.
	 */
	protected void sendStockInfoRequest() {
		String code = String.valueOf(stockInt);
		if (stockInt <= 0) {
			return;
		}

		if (requestType==TYPE_REQUEST_QUOTE) {
			quote_nominal_text.setText("");
			quote_bid_text.setText("");
			quote_ask_text.setText("");
			Ord_QuoteDiff.setText("");
			Ord_QuoteDiffBy.setText("");
			Ord_QuoteImg.setVisibility(View.INVISIBLE);
			tv_quote_time.setText("");
		} else {
			if( previousStockCode != null && previousStockCode.equals(code)) return;

			quote_nominal_text.setText("");
			quote_bid_text.setText("");
			quote_ask_text.setText("");
			Ord_QuoteDiff.setText("");
			Ord_QuoteDiffBy.setText("");
			et_price.setText("0");
			et_qty.setText("0");

			Ord_QuoteImg.setVisibility(View.INVISIBLE);
			tv_currency.setText("");
			tv_lotsize.setText("");
			tv_stockName.setText("");
			tv_quote_time.setText("");
			previousStockCode = code;
		}
		removeRequest(codes, fieldIDs);
		codes.clear();
		codes.add(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+code);
		fieldIDs.clear();
		RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+code);
		
		// Without cached details the request adds six extra field IDs; with a cache only the five
		// shared ones are requested.
		if (null == cacheStockInfo) {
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
		} else {
			fieldIDs.add("34");
			fieldIDs.add("52");
			fieldIDs.add("53");
			fieldIDs.add("40");
			fieldIDs.add("36");

		}
		sendRequest(codes, fieldIDs,true);
	}

	/**
	 * Cancels pending step repeats, copies each intent extra into its field or a default when
	 * absent, then runs init. It expects the activity intent to carry an extras bundle.
	 */
	public void refreshOrderTicket() {
		handler.removeCallbacks(priceUpDelayed);
		handler.removeCallbacks(priceDownDelayed);
		handler.removeCallbacks(qtyUpDelayed);
		handler.removeCallbacks(qtyDownDelayed);

		Bundle bundle = getActivity().getIntent().getExtras();

		if (bundle.containsKey("BID_ASK"))
			BID_ASK = bundle.getString("BID_ASK");
		else
			BID_ASK = "B";

		if (bundle.containsKey("STOCK_CODE")) {
			stockInt = bundle.getInt("STOCK_CODE");
			previousStockCode = Formatter.format5DigitCode(String.valueOf(stockInt));
		} else
			stockInt = 0;
		if (bundle.containsKey("QTY"))
			inQty = bundle.getInt("QTY");
		else
			inQty = 0;
		if (bundle.containsKey("SET_NOMINAL_PRICE"))
			setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
		else
			setNominal = false;
		if (bundle.containsKey("NEWS_CONTENT"))
			isNewsContent = bundle.getBoolean("NEWS_CONTENT");
		else
			isNewsContent = false;
		// The passed price is read only when nominal mode is off; otherwise it is 0.
		if ((!setNominal) && bundle.containsKey("PRICE"))
			price = bundle.getDouble("PRICE");
		else
			price = 0;
		if (bundle.containsKey("ALLOW_ACTION"))
			allowAction = bundle.getString("ALLOW_ACTION");
		else
			allowAction = "R";
		if (bundle.containsKey("RT_QUOTE"))
			isRTQuote = bundle.getBoolean("RT_QUOTE");
		else
			isRTQuote = true;
		if (bundle.containsKey("QUEUE_TYPE"))
			queueType = bundle.getString("QUEUE_TYPE");
		else
			queueType = "";
		if (bundle.containsKey("ORDER_ACTION"))
			orderAction = bundle.getString("ORDER_ACTION");
		else
			orderAction = "N";
		if (bundle.containsKey("REF_NO"))
			origRefNo = bundle.getString("REF_NO");
		else
			origRefNo = "";

		init();
	}

	/**
	 * Safe to call before init, because the keypad may still be null.
	 */
	public void closeKeyBoard() {
		if (keyboard != null) {
			keyboard.closeKeyBoard();
		}
	}

	/**
	 * Binds every key of a keypad view to one listener that acts on whichever of the four boxes
	 * has focus; keys do nothing when none has focus. The spinner row starts hidden.
	 */
	protected void keyBoradInit(View contentView) {
		final TableRow tr_spinner = (TableRow) contentView.findViewById(R.id.tableRowSpinner);
		final TextView view  = (TextView) contentView.findViewById(R.id.tv_key);
		final Spinner spinner = (Spinner) contentView.findViewById(R.id.keySpinner);
		tr_spinner.setVisibility(View.GONE);

		View bt1 = contentView.findViewById(R.id.dig1);
		class DigOnClickListener implements View.OnClickListener {
			public void onClick(View v) {
				EditText focus =null;
				if(et_price.isFocused()){
					focus = et_price;
				}else if(et_qty.isFocused()){
					focus = et_qty;
				}else if(stockCodeEdit.isFocused()){
					focus = stockCodeEdit;
				}else if(et_triggerPrice.isFocused()){
					focus = et_triggerPrice;
				}
				
				if(focus==null)
					return;
				else{
					if(v.getId()==R.id.bt_close){
						closeKeyBoard();
					}else if (v.getId() == R.id.bt_del) {
					
						// Backspace with no selection removes one character, or two when the
						// character before the cursor is a comma, so the separator goes with its
						// digit. A selection is deleted whole. For quantity the text is then
						// regrouped and the cursor shifted by the length change, e.g. "1,234" with
						// the cursor at 5 becomes "123" with the cursor at 3.
						int beforeLenght=focus.getText().toString().length();
						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();
						if(st==end){
							if(st>0){
								String last_st = String.valueOf( focus.getText().charAt(st-1));
								if(last_st!=null && !last_st.equals("")){
									if(last_st.equals(",")){
										focus.getText().delete(st-2, end);
									}else{
										focus.getText().delete(st-1, end);
									}
								}
							}
						}else{
							focus.getText().delete(st, end);
						}
						
						if(et_qty.isFocused() && et_qty.getText()!=null && !et_qty.getText().toString().equals("")){
					
							String text = focus.getText().toString().replaceAll(",", "");
							et_qty.setText(qtyFormatter.format(Long.valueOf(text)));
						
							int afterLength=focus.getText().toString().length();
							int spread = afterLength-beforeLenght;
							if((st+spread)>=0){
								et_qty.setSelection(st+spread);
							}else{
								et_qty.setSelection(0);
							}
							
						}

					} else if (v.getId() == R.id.bt_dot) {
				
						String digit = (String) ( (TextView) v).getText();
						// Only the price and trigger boxes accept a dot, and only when they have
						// none yet; a selection is replaced by it.
						if( (et_price == focus || et_triggerPrice == focus) && focus.getText().toString().indexOf('.') < 0) {
							
							int st =focus.getSelectionStart();
							int end = focus.getSelectionEnd();
							if(end!=st){
								focus.getText().delete(st, end);
							}
							focus.getText().insert(st, digit);
						}
						
					}else if (v.getId() == R.id.keyreturn) {
						// Return moves focus from code to price to quantity, then to the trigger
						// box when it is enabled, and closes the keypad after the last box.
						EditText et = null;
						if(focus==stockCodeEdit){
							et_price.requestFocus();
							et=et_price;
						}else if(focus==et_price){
							et_qty.requestFocus();
							et=et_qty;
						}else if(focus==et_qty){
							if( et_triggerPrice.isEnabled()) 
								et_triggerPrice.requestFocus();
							else 
								closeKeyBoard();
						}else if(focus==et_triggerPrice){
							closeKeyBoard();
						}
							
						if (et == null) {
							tr_spinner.setVisibility(View.GONE);
						}
					} else {
					
						
						// Inserts the key text at the cursor, replacing any selection. In the
						// quantity box it regroups and keeps the cursor by the length change, e.g.
						// "1,234" plus 5 at the end becomes "12,345" with the cursor moving from 5
						// to 6.
						int beforeLenght=focus.getText().toString().length();
						
						String digit = (String) ( (TextView) v).getText();
						int st =focus.getSelectionStart();
						int end = focus.getSelectionEnd();
						if(end!=st){
							focus.getText().delete(st, end);
						}
						focus.getText().insert( st, digit );

						// reformat the quantity with thousands separators and keep the cursor position
						if (et_qty.isFocused()) {
							et_qty.setText(qtyFormatter.format(getQty()));
							int afterLength=focus.getText().toString().length();
							int spread = afterLength-beforeLenght;
							if((st+spread)>0){
								et_qty.setSelection(st+spread);
							}else{
								et_qty.setSelection(1);
							}
						}
					}
				}	
			}
		}
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig2);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig3);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig4);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig5);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig6);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig7);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig8);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig9);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig0);
		bt1.setOnClickListener(new DigOnClickListener());

		bt1 = contentView.findViewById(R.id.dig20);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = contentView.findViewById(R.id.dig30);
		bt1.setOnClickListener(new DigOnClickListener());

		bt1 = contentView.findViewById(R.id.keyreturn);
		bt1.setOnClickListener(new DigOnClickListener());

		bt1 = contentView.findViewById(R.id.bt_dot);
		bt1.setOnClickListener(new DigOnClickListener());

		View imageView1 = contentView.findViewById(R.id.bt_del);
		imageView1.setOnClickListener(new DigOnClickListener());

		View imageView2 = contentView.findViewById(R.id.bt_close);
		imageView2.setOnClickListener(new DigOnClickListener());

		EditText focus =null;
		if(et_price.isFocused()){
			focus = et_price;
		}else if(et_qty.isFocused()){
			focus = et_qty;
		}

		if (focus== null) {
			tr_spinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the remark for the box and makes any spinner choice overwrite the box, with the cursor
	 * placed at the end.
	 */
	private void showSpinner(TextView tv_key , Spinner keySpinner, final EditText et ) {
		tv_key.setText(this.getSpinnerRemark(et));
		
		
			keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					String value = arg0.getItemAtPosition(arg2).toString();
					et.setText(value);
					et.setSelection(value.length());
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
	}
	/**
	 * Builds the remark for the price or quantity box once and caches it; any other box gets an
	 * empty string.
	 */
	private String getSpinnerRemark( final EditText et ){
		String spinnerRemark ="";
		if( et == et_price ){
			if( priceSpinnerRemark == null ){
				priceSpinnerRemark =  getActivity().getResources().getString(R.string.orderSpinnerValue_left) 
						+ " " + priceSpinnerCount + " " 
						+ getActivity().getResources().getString(R.string.orderSpinnerValue_price_right);
			}
			spinnerRemark = priceSpinnerRemark;
		}else if ( et == et_qty ){
			
			if (qtySpinnerRemark == null) {
				qtySpinnerRemark = getActivity().getResources().getString(
						R.string.orderSpinnerValue_left) 
						+ " " + qtySpinnerCount + " "
						+ getActivity().getResources().getString(
								R.string.orderSpinnerValue_qty_right);
			}
			spinnerRemark = qtySpinnerRemark;
		}
		return spinnerRemark;
	}

	/**
	 * Saves the ticket and marks the screen hidden, so late replies are ignored.
	 */
	@Override
	public void onStop() {
		super.onStop();
		saveBidAskTicketInfo();
		isVisible = false;
	}
	/**
	 * Removes the live subscription, saves the ticket and closes the keypad.
	 */
	@Override
	public void onPause() {
		super.onPause();
		removeRequest(codes, fieldIDs);
		saveBidAskTicketInfo();
		closeKeyBoard();
	}
	
	/**
	 * Without a cached stock the list holds only "0". Otherwise it centres a list on the current
	 * value: the value itself, up to qtySpinnerCount steps below (stopping at 0) and the same
	 * number above, with index on the current value. e.g. 2 values below and 50 above put it at
	 * index 2, and after the reversal of 53 items at 53 - 2 - 1 = 50.
	 */
	@SuppressWarnings("unused")
	private void initSpinner(Spinner spinner ,EditText focus){
		RecentSearchStruct rsscache = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockInt);
		List<String> values = new ArrayList<String>();
		if( rsscache == null ) {
			if (focus == et_qty) {
				values.add("0");
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Qty));
			} else if (focus == et_price) {
				values.add("0");
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Price));
			} 
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
					values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {
			String str = focus.getText().toString();
			
			int lotSize = Integer.parseInt( rsscache.getBoardLot() );
			int index =-1;
			if (focus == et_qty) {
				int qty = 0;
				if( !"".equals( str ) ) {
					try {
						qty = qtyFormatter.parse(str).intValue();
					} catch (ParseException e) {
						qty = Integer.parseInt( str );
					}
				}
				if( !Util.isValidQty(qty, lotSize) ) qty = Util.getQtyUp(qty, lotSize);
				values.add(0, qtyFormatter.format(qty));
				int underQty = qty;
				for (int j = 0; j < qtySpinnerCount; j++) {
					underQty = Util.getQtyDown(underQty, lotSize); // under qty
					if( underQty <= 0) break;
					values.add(0, qtyFormatter.format(underQty));
				}
				index=values.size()-1;
				for (int j = 0; j < qtySpinnerCount; j++) {
					qty = Util.getQtyUp(qty, lotSize); // plus qty
					values.add(qtyFormatter.format(qty));
				}
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Qty));
			} else if (focus == et_price) {
				double price = 0.0;
				if( ! "".equals( str ) ) {
					try {
						price = priceFormatter.parse(str).doubleValue();
					} catch (ParseException e) {
						price = Double.parseDouble(str);
					}
				}
				// Price steps use spread type 1 for both the check and the steps. The lower loop
				// stops once a step down no longer changes the price.
				if( ! Util.isValidPrice(1, price) )	{				
					price = Util.getChinaPriceUp(1, price); 
				}
				
				values.add(0, priceFormatter.format(price));

				double underPrice = price;
				for (int i = 0; i < priceSpinnerCount; i++) {
					double previousPrice = underPrice;
					underPrice = Util.getChinaPriceDown(1, underPrice); // under price
					if (previousPrice == underPrice) {
						break; // lower bound
					}
					values.add(0, priceFormatter.format(underPrice));
				}
				index=values.size()-1;
				for (int i = 0; i < priceSpinnerCount; i++) {
					price = Util.getChinaPriceUp(1, price); // up price
					values.add(priceFormatter.format(price));
				}
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Price));
			}
			if(!sortASC){
				List<String> valuesDESC = new ArrayList<String>();
				int valueCount = values.size();
				for( int i =valueCount -1 ;i >=0;i--){
					valuesDESC.add(values.get(i));
				}
				values=valuesDESC;
				index = (valueCount-index)-1;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
					values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(index);
		}
	}

	/**
	 * Holder for what saveBidAskTicketInfo captures and resetBidAskTicketInfo restores.
	 */
	private class BidAskTicketInfo {
		String stockCode = "";
		String price = "";
		String qty = "";
		int orderType = 1;
		int orderGtd = 0; 
		int ordCriteria = 0;
		String triggerPrice ="0";
		RecentSearchStruct rss = null;
	}
	/**
	 * Always saves the boxes, the criteria and the trigger. Quote fields go into rss only when the
	 * code box is non-empty and the recent-stock cache knows the prefixed code; otherwise rss
	 * keeps whatever it held before.
	 */
	public void saveBidAskTicketInfo() {
		if (bidAskInfo == null) {
			bidAskInfo = new BidAskTicketInfo();
		}
		bidAskInfo.stockCode = stockCodeEdit.getText().toString();
		bidAskInfo.price = et_price.getText().toString();
		bidAskInfo.qty = et_qty.getText().toString();
		bidAskInfo.ordCriteria = ordCriteriaSpinner.getSelectedItemPosition();
		bidAskInfo.triggerPrice = et_triggerPrice.getText().toString();

		
		if (bidAskInfo.rss == null) {
			bidAskInfo.rss = new RecentSearchStruct();
		}
		
		Editable editStockCode = stockCodeEdit.getEditableText();
		if (editStockCode != null && !editStockCode.toString().equals("")) {
			editStockCode = stockCodeEdit.getEditableText();
			RecentSearchStruct rsscache = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+editStockCode);
			if(rsscache != null ) {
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

	/**
	 * Restores the saved quote first, then the boxes. If stockInt is unset, it recovers the number
	 * by removing the exchange prefix from the saved code, e.g. prefix P and "P600000" give
	 * 600000; the prefix is applied as a regular expression.
	 */
	public void resetBidAskTicketInfo() {
		
		if (bidAskInfo != null) {
			if (bidAskInfo.rss != null) {
				resetStockInfo(bidAskInfo.rss);
			}
			
			stockCodeEdit.setText(bidAskInfo.stockCode);
			
			et_price.setText(bidAskInfo.price);			
			et_qty.setText(bidAskInfo.qty);
			
			if (stockInt <= 0 && bidAskInfo.rss != null && bidAskInfo.rss.getCode() != null && !bidAskInfo.rss.getCode().equals("")) {
			
				// strip the exchange prefix from the saved code
				stockInt = Integer.valueOf(bidAskInfo.rss.getCode().replaceAll(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode), ""));
			}
		}
		
		linearLayout8.requestFocus();
	}
	
	/**
	 * One dialog is reused across calls. It is shown non-cancelable, so the user waits until a
	 * response handler dismisses it.
	 */
	ProgressDialog pd = null;
	public void showProgressDiog(Context ct){
		if(pd == null){
			pd = new ProgressDialog(ct);
		}
		pd.setCancelable(false);
		pd.setMessage(ct.getResources().getString(R.string.loading));
		pd.show();
	}
	public void dissmissProgressDiog(){
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
	}
	/**
	 * Hides the retain-info text for the BMP and streaming A-share types; for other types its
	 * visibility is left as it is.
	 */
	private void setMsg() {
		if(MQS.getAShareType() == MQS.AShare_Type.ASHARE_BMP || MQS.getAShareType() == MQS.AShare_Type.ASHARE_STREAMING) {
			tv_retaininfo.setVisibility(View.GONE);
		}
	}
	/**
	 * Restores quote, currency, lot and name from a saved quote, falling back to the recent-stock
	 * cache for missing fields. isSS prefers the saved quote when it has a board lot; other modes
	 * update stockInfo only when a cache entry exists.
	 */
	protected void resetStockInfo(RecentSearchStruct rss) {
		if( rss !=null ) {
			updateQuoteInfo(rss);
			RecentSearchStruct rsscache = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+rss.getCode());
			if (rss.getCurrency() != null) {
				tv_currency.setText(Util.getCcy(rss.getCurrency().trim()));
			} else if( rsscache!= null && rsscache.getCurrency() !=null){
				tv_currency.setText(Util.getCcy(rsscache.getCurrency().trim()));
			}
			
			if (rss.getBoardLot() != null&&!"".equals(rss.getBoardLot())) {
				tv_lotsize.setText(" " + rss.getBoardLot() + " / "
						+ getActivity().getResources().getString(R.string.OrdTicket_Lot));
			}else if( rsscache!= null) {
				tv_lotsize.setText(" " + rsscache.getBoardLot() + " / "
						+ getActivity().getResources().getString(R.string.OrdTicket_Lot));
			}
			
			if (rss.getName() != null) {
				tv_stockName.setText(MQS.processCodeName(rss.getName_tc(), rss.getName_sc(), rss.getName_eng()));
			} else if( rsscache!= null){
				tv_stockName.setText(MQS.processCodeName(rsscache.getName_tc(), rsscache.getName_sc(), rsscache.getName_eng()));
			}
			
			if( isSS ) {
				if( rss != null && rss.getBoardLot() != null&&!"".equals(rss.getBoardLot())) {
					stockInfo.setValuesFromRecent(rss);
				} else if( rsscache!= null){
					stockInfo.setValuesFromRecent(rsscache);
				}
			} else { 
				if( rsscache!= null) {
					if( rss != null && rss.getBoardLot() != null&&!"".equals(rss.getBoardLot())) {
						stockInfo.setValuesFromRecent(rss);
					} else {
						stockInfo.setValuesFromRecent(rsscache);
					}
				}
			}

		}
	}
	/**
	 * Rebuilds and resends the subscription like sendStockInfoRequest, but it neither clears views
	 * nor checks previousStockCode.
	 */
	public void reSendStockQuote() {
		String code = String.valueOf(stockInt);
		if (stockInt <= 0) {
			return;
		}
		
		removeRequest(codes, fieldIDs);
		codes.clear();
		// This code is sent with the same exchange prefix that sendStockInfoRequest adds, as
		// the cache lookup below also uses the prefixed form.
		codes.add(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+code);
		fieldIDs.clear();
		RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+code);
		
		if (null == cacheStockInfo) {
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
		} else {
			fieldIDs.add("34");
			fieldIDs.add("52");
			fieldIDs.add("53");
			fieldIDs.add("40");
			fieldIDs.add("36");

		}
		sendRequest(codes, fieldIDs,true);
	}

	/**
	 * Parses the code box into stockInt and shows it zero-padded to six digits, e.g. 600 shows
	 * "000600". A stock info request is sent only when the code differs from the previous one, and
	 * a non-positive result clears stock info instead.
	 */
	private void formatstockdisplay() {
		Editable editStockCode = stockCodeEdit.getEditableText();
		if( editStockCode.toString().equals("")) stockCodeEdit.setText("0");
		stockInt = Integer.parseInt(stockCodeEdit.getEditableText().toString());
			
		// An empty or zero entry falls back to the previous stock code when there is one. parseInt
		// throws on text that is not a number. A refresh clears the previous code to null, which
		// sends a new lookup.
		if ( previousStockCode != null && !previousStockCode.equals("") && ! previousStockCode.equals("0") && stockInt <= 0 ) 
			stockInt = Integer.parseInt(previousStockCode);
		
		if(stockInt<=0){
			resetStockInfo();
		}else{
			String stockCode = String.format("%06d", stockInt);
			
			stockCodeEdit.setText(stockCode);
			if (!isSS) {
				if (previousStockCode == null || (!Formatter.format5DigitCode(previousStockCode).equals(stockCode) || bidAskInfo == null
						|| !bidAskInfo.stockCode.equals(stockCode))
						&& !Formatter.format5DigitCode(previousStockCode).equals(stockCode)) {
					stockInfo.clear();
					sendStockInfoRequest();
				}
			} else {
				if (previousStockCode == null || !Formatter.format5DigitCode(previousStockCode).equals(stockCode)) {
					stockInfo.clear();
					sendStockInfoRequest();
				}
			}
		}
	}

	/**
	 * TradeConfigUtils.HIGHLIGHT_OR_CURSOR chooses between selecting all text and putting the
	 * caret at the end of the focused box; focus on the code box also closes the keypad.
	 */
	private void setSelect() {
		if(TradeConfigUtils.HIGHLIGHT_OR_CURSOR) {
			if (et_qty != null && et_qty.isFocused()) {
				et_qty.selectAll();
			} else if (et_price != null && et_price.isFocused()) {
				et_price.selectAll();
			} else if (stockCodeEdit != null && stockCodeEdit.isFocused()) {
				closeKeyBoard();
				stockCodeEdit.selectAll();
			}
		}else {
			if (et_qty != null && et_qty.isFocused()) {
				et_qty.setSelection(et_qty.getText().toString().length());
			} else if (et_price != null && et_price.isFocused()) {
				et_price.setSelection(et_price.getText().toString().length());
			} else if (stockCodeEdit != null && stockCodeEdit.isFocused()) {
				closeKeyBoard();
				stockCodeEdit.setSelection(stockCodeEdit.getText().toString().length());
			}
		}
	
	}
	
	/**
	 * Showing the screen resends an isSS subscription and restores a saved ticket, while hiding it
	 * removes the subscription, saves the ticket and closes the keypad. Nothing happens before
	 * onCreateView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if(isCreated){
			if (isVisibleToUser) {
				if(isSS) {
					sendRequest(codes,fieldIDs,true);
				}

				if ((bidAskInfo != null) && (bidAskInfo.rss != null) && (bidAskInfo.rss.getCode() != null)) {
					previousStockCode = bidAskInfo.rss.getCode();
					resetBidAskTicketInfo();
				}
				setMsg();
			}else{
				removeRequest(codes, fieldIDs);
				saveBidAskTicketInfo();
				closeKeyBoard();
			}
		}
	}
	
	/**
	 * Any side other than "B" is sent as "S"; the reply goes to apiOrderChargeHandler, which opens
	 * the confirm dialog.
	 */
	protected void sendAPIOrderChargeRequest(Fragment fragment, String sessionID, String orderSide, String stockCode, String orderType, double dPrice, int iQty) {
		TradeApi.getRefPrice( fragment, sessionID, orderSide.equals("B") ? "B" : "S", stockCode, orderType, dPrice, iQty, exchangeCode,
				apiOrderChargeHandler);
	}

	private AlertDialog confirmDialog;
	private AlertDialog alertDialog;
	
	/**
	 * Fills the confirm view from the current boxes and stock info. The amount is price times
	 * quantity, e.g. 12.5 × 1,000 gives 12,500. The stockCode field is set here as well, and the
	 * RTN00221 prompt reads it later.
	 */
	void showConfirmDialog() {
		// show confirm popup
		if (confirmDialog == null || (!confirmDialog.isShowing())) {				
			Context mContext = this.getActivity();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			double price = getPrice();
			int qty = getQty();
			String ccy = stockInfo.getCurrency();
			double amount = price * qty;
			View layout;

			if (orderAction.equals("N")) {
				layout = inflater.inflate(R.layout.orderconfirm, (ViewGroup) view.findViewById(R.id.ConfirmView_Layout_Root));
			} else {
				layout = inflater.inflate(R.layout.modify_order_confirm, (ViewGroup) view.findViewById(R.id.ConfirmView_Layout_Root));
			}
			if (BID_ASK.equals("B")) // Confirm View Set To BidAsk Color
				layout.setBackgroundResource(R.drawable.bidconfirmbg);
			else if (BID_ASK.equals("A"))
				layout.setBackgroundResource(R.drawable.askconfirmbg);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(layout);
			confirmDialog = builder.create();
			if (orderAction.equals("N")) {
				confirmDialog.setTitle(this.getActivity().getResources().getText(R.string.order_confirm));
			} else {
				confirmDialog.setTitle(this.getActivity().getResources().getText(R.string.modOrd_confirm));
			}

			NumberFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
			String sPrice = textPriceFormatter.format(price);
			boolean isAUCTION = isOrdTypeAUCTION();

			TextView text = (TextView) layout.findViewById(R.id.AccNo_Val);
			String AccNo = ConnectionTool.loginDataMap.get("accountId");
			text.setText(AccNo + "        ");

			text = (TextView) layout.findViewById(R.id.Action_Val);
			String actionType = this.getActivity().getResources().getString(R.string.order_type_L);
			text.setText(actionType);

			text = (TextView) layout.findViewById(R.id.BidAsk_Val);
			if (BID_ASK.equals("B")) {
				text.setText(this.getActivity().getResources().getText(R.string.OrdTicket_Bid));
				text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
				text.setText(this.getActivity().getResources().getString(R.string.OrdTicket_Amount_B));
			} else if (BID_ASK.equals("A")) {
				text.setText(this.getActivity().getResources().getText(R.string.OrdTicket_Ask));
				text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
				text.setText(this.getActivity().getResources().getString(R.string.OrdTicket_Amount_S));
			}

			if (stockInfo.getStockCode() != null && !stockInfo.getStockCode().equals("")) {
				stockCode = stockInfo.getStockCode();
			} else {
				stockCode = stockCodeEdit.getText().toString();
			}
			text = (TextView) layout.findViewById(R.id.StockCode_Val);
			text.setText(stockCodeEdit.getText().toString());

			layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);

			text = (TextView) layout.findViewById(R.id.StockName_Val);
			text.setText(stockInfo.getStockName());
	
			text = (TextView) layout.findViewById(R.id.Price_Val);
			if (isAUCTION)
				text.setText(Util.getCcy(stockInfo.getCurrency()) + " - ");
			else
				text.setText(Util.getCcy(stockInfo.getCurrency()) + " " + sPrice);

			text = (TextView) layout.findViewById(R.id.Qty_Val);
			text.setText(qtyFormatter.format(qty));

			text = (TextView) layout.findViewById(R.id.Goodtilldate);
			String criteriaStr=TradeUtil.getOrderCriteriaText(ordCriteriaSpinner);
			if(ordCriteriaSpinner.getSelectedItemId() != 0) {
				criteriaStr= criteriaStr+ " "+textPriceFormatter.format(TradeUtil.getTriggerPrice(et_triggerPrice));
			} 
			text.setText(criteriaStr);

			text = (TextView) layout.findViewById(R.id.Amount_Val);
			text.setText(Util.getCcy(ccy) + " " + Util.getFormattedAmountMoney(amount));
			
			text = (TextView) layout.findViewById(R.id.exchange_code);
			// Reads the displayed market name at the spinner's current position.
			text.setText(market_names.get(marketSpinner.getSelectedItemPosition()));

			confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getActivity().getResources().getText(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// New orders ("N") are sent as new orders and any other action as a
							// modify of origRefNo. Both buttons are disabled until a response
							// handler enables them again.
							if (orderAction.equals("N")) {
								showProgressDiog(BidAskChinaTicketFM.this.getActivity());
								sendDtdcCode = "0";
								sendAPINewOrderRequest();
							} else {
								showProgressDiog(BidAskChinaTicketFM.this.getActivity());
								TradeApi.sendAPIModifyOrder(BidAskChinaTicketFM.this, sessionId, origRefNo, stockCodeEdit.getText().toString(), getPrice(), getQty(), exchangeCode, apiModifyOrderHandler);
							}
							// Runs after the request has started, so both buttons stay disabled
							// until a response handler enables them.
							setBidAskBtnEnabled(false);
						}
					});
			confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getActivity().getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			confirmDialog.show();
		}
	}

	/**
	 * Closes the progress dialog and, for an attached fragment with a String reply that passes
	 * MQS.checkErrorMsg, opens the confirm dialog.
	 */
	private Handler apiOrderChargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			if( isAdded() ) {
				if ((msg.obj instanceof String)) {
					if (MQS.checkErrorMsg(msg.obj.toString(),false)) return;
					showConfirmDialog();
				}
			}
		}
	};
	
	/**
	 * Returns the net charge, net amount and currency at indexes 0 to 2, each left empty when
	 * absent. It returns null after showing the logout prompt for an RTN00003 errorCode. A bare
	 * "RTN00001" or a non-JSON reply gives three empty strings.
	 */
	public String[] updateOrderCharge(String responseMsg ) {
		String[] refPrice = { "", "", "" };

		LogUtil.e("info", "orderCharge response:" +responseMsg);
		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
				String retCode = Util.getJSONData(responseMsg).get("errorCode");
				if(retCode != null && retCode.equals("RTN00003")){
					Context alertContext = getActivity();
					AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
					builder.setMessage(TradeMain.getRespString(retCode, getActivity().getResources() ))
							   .setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int id) {
							    	LogoutInterface.goToLogout();
							    }
							    });
						AlertDialog alert = builder.create();
						alert.show();
						refPrice = null;
				} else {
					Map<String, String> dataMap = Util.getJSONData(responseMsg);
					if( dataMap.containsKey("returnCode")) { 
						if( dataMap.containsKey("netCharge")) {
							refPrice[0] = dataMap.get("netCharge");
						}
						if( dataMap.containsKey("netAmount")) {
							refPrice[1] = dataMap.get("netAmount");
						}
						if( dataMap.containsKey("ccy")) {
							refPrice[2] = dataMap.get("ccy");
						}
					}
				}
			}
		}
		
		return refPrice;
	}
	/**
	 * Clearing previousStockCode lets sendStockInfoRequest get past its same-code check and send a
	 * fresh request.
	 */
	@Override
	public void onDataRefresh() {
		previousStockCode = null;
		sendStockInfoRequest();
	}
	
	/**
	 * Same position as the displayed name, because market_codes and market_names are filled in the
	 * same order.
	 */
	protected String getMarketCode() {
		return market_codes.get( marketSpinner.getSelectedItemPosition() );
	}

}

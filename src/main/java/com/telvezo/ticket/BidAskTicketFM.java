/*
 * Runs a stock order ticket fragment. The user enters a stock code, price, quantity, order type
 * and criterion on a custom keypad, then submits a bid or an ask as a new order or as a modify.
 * onCreateView inflates the layout. refreshOrderTicket copies the host intent's extras into fields
 * and calls init to bind views and listeners, and saved values in bidAskInfo are then laid over
 * the form. Leaving the code field starts sendStockInfoRequest, and the answers come back through
 * refresh, which passes them to updateStockInfo or updateQuoteInfo according to requestType.
 * Submitting runs validation, then showConfirmDialog, whose confirm button sends the request; the
 * handlers pass the reply to updateNewOrder or updateModifyOrder, which show a result dialog.
 */
package com.telvezo.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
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
 * Relies on QuoteIntegrate for sendRequest, removeRequest, super.init, the isSS flag and the
 * refresh and onDataRefresh callbacks overridden below. Quote data arrives through refresh, not as
 * the return value of a request.
 */
public class BidAskTicketFM extends QuoteIntegrate{
	protected static final String TAG = "BidAskTicket";
	public static QuoteQueue quoteQueue;
	/**
	 * Holds the form's last saved values. saveBidAskTicketInfo fills it when the fragment pauses,
	 * stops or is hidden, and resetBidAskTicketInfo copies it back into the views.
	 */
	public BidAskTicketInfo bidAskInfo;
	protected TableLayout tl_ticket;
	protected TableLayout toBidAskLayout;
	protected Button toBidButton,toAskButton;
	protected TextView tv_title;
	protected TextView quote_nominal_text, quote_bid_text , quote_ask_text ;
	protected LinearLayout  LinearLayout02, linearLayout5,linearLayout3;
	protected TextView Ord_QuoteDiff, Ord_QuoteDiffBy;
	protected ImageView Ord_QuoteImg;
	
	protected TextView tv_stockName,tv_currency,tv_lotsize;
	protected Button resetButton, priceUpButton, priceDownButton, qtyDownButton, qtyUpButton;
	protected Spinner ordTypeSpinner, ordCriteriaSpinner;
	protected EditText stockCodeEdit, et_price, et_qty, et_triggerPrice;
	protected TextView tv_quote_time,tv_quotecnt,tv_retaininfo;
	protected Button rtQuoteButton,bidAskButton;
	/**
	 * Number of preset steps listed on each side of the current value in the keypad spinner, so a
	 * list holds up to 101 entries.
	 */
	private int qtySpinnerCount = 50;// set the qty spinner count
	private int priceSpinnerCount = 50;// set the price spinner count
	/**
	 * While false, initSpinner reverses the list so the highest value comes first.
	 */
	private boolean sortASC = false;// the values from bottom to top or top to bottom - the way of values arranged
	/**
	 * Built once by getSpinnerRemark and reused after that.
	 */
	private String qtySpinnerRemark = null;// display remark
	private String priceSpinnerRemark = null;// display remark
	protected TableRow tr_ordType;
	protected TextView tv_orderType; 
	
	protected String sessionId = null;
	
	protected String returnCode = "";
	/**
	 * "B" for a bid and "A" for an ask. sendAPINewOrderRequest maps any value other than "B" to
	 * the sell side "S".
	 */
	protected String BID_ASK = "B";
	/**
	 * Set by showConfirmDialog just before an order is sent. The new-order request, the modify
	 * request and the transfer prompt all read it from here.
	 */
	String stockCode = "";
	/**
	 * Numeric stock code. A value of 0 or less means no stock is chosen, and the stock and quote
	 * lookups do nothing then.
	 */
	protected int stockInt = 0;
	/**
	 * Quantity passed in through the extras. refreshOrderTicket sets it to 0 when the key is
	 * absent, and init shows it only when it is above 0.
	 */
	protected int inQty = -1;
	protected double price = 0;
	protected String queueType = "";
	protected String allowAction ="R";
	/**
	 * "N" opens the ticket for a new order. Any other value makes the confirm button send a modify
	 * of origRefNo, and it also switches the titles and the confirm layout.
	 */
	protected String orderAction = "N";
	protected String origRefNo = "";
	/**
	 * When true, the price field starts at the stock's nominal price and any PRICE extra is
	 * ignored.
	 */
	protected boolean setNominal = false;
	protected boolean isRTQuote = true;
	protected boolean isOpenRTQuoteWin = false;
	/**
	 * Distance from the bottom of the screen to just above the price field, written by
	 * setPricePosByScreen. It stays -100 until that method runs.
	 */
	public static int rtQuotePosY = -100;
	/**
	 * Set by a long press on the matching button and cleared on release. While it is set, the
	 * matching Runnable keeps posting itself again.
	 */
	protected boolean priceDownBtnDown = false;
	protected boolean priceUpBtnDown = false;
	protected boolean qtyDownBtnDown = false;
	protected boolean qtyUpBtnDown = false;
	public static boolean isPoputWindow = false;
	protected boolean isChangePrice= false;
	protected boolean isNewsContent= false;
	
	/**
	 * Code of the stock last looked up. sendStockInfoRequest compares against it to skip a repeat
	 * request, and updateStockInfo compares against it to decide whether to clear price and
	 * quantity. A null value forces a new lookup.
	 */
	protected String previousStockCode = "";
	protected boolean bModifyConfirm = false;
	protected StockInfoStruct stockInfo = new StockInfoStruct();
	/**
	 * Milliseconds between repeated steps while an up or down button is held.
	 */
	protected static final int upDownButtonInteval = 80;
	/**
	 * Formats prices with grouping and three decimals, so 1234.5 becomes "1,234.500". It also
	 * parses typed prices.
	 */
	protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	/**
	 * Formats quantities with grouping, so 2000 becomes "2,000". getQty strips the commas again
	 * before parsing.
	 */
	protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
	protected Handler handler = new Handler(); 
	/**
	 * Together with fieldIDs, describes the single current quote subscription.
	 * sendStockInfoRequest removes that subscription before it replaces both lists.
	 */
	protected List<String> codes = new ArrayList<String>();
	protected List<String> fieldIDs = new ArrayList<String>();
	protected DLQuoteFormatter dlq = new DLQuoteFormatter();
	final int TYPE_REQUEST_STOCKINFO = 1;
	final int TYPE_REQUEST_QUOTE = 2;
	/**
	 * Decides where refresh sends an answer: TYPE_REQUEST_QUOTE goes to updateQuoteInfo and any
	 * other value goes to updateStockInfo. updateQuoteInfo sets it back to 0.
	 */
	int requestType = 0; 
	String DTDCStock = "0";
	/**
	 * Transfer amount from the last RTN00221 response, kept so the transfer prompt's confirm
	 * button can resend it. It goes back to "0" when the prompt is declined or any other code
	 * arrives.
	 */
	String transferRequest = "0";
	/**
	 * Sent with each new order. It is "0" for a normal submit and holds the server's
	 * transferRequest value once the user accepts the transfer prompt.
	 */
	private String sendDtdcCode = "0";
	/**
	 * Only one transfer prompt is kept, and a prompt still showing is dismissed before a new one
	 * opens.
	 */
	private AlertDialog alertDialog;
	/**
	 * Kept so that a second tap on Bid or Ask while the confirm dialog is open does not open
	 * another one.
	 */
	private AlertDialog confirmDialog;
	protected View view;
	String lan ;
	ProgressDialog pd= null;
	/**
	 * Handed to the custom keypad when init creates it.
	 */
	TradeMainFM tradeMainFM;

	/**
	 * Any message here asks for a fresh quote of the current stock. TYPE_REQUEST_QUOTE makes
	 * sendStockInfoRequest clear only the quote fields, and it routes the answer to
	 * updateQuoteInfo.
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
	 * Receives the new-order response. The progress dialog and the buttons are reset first, so
	 * they recover even when the response is skipped. The response is handled only while the
	 * fragment is attached, only when the message carries a String, and only when
	 * MQS.checkErrorMsg returns false for it.
	 */
	private Handler apiNewOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);
			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), true)) {
					updateNewOrder(msg.obj.toString());
				}
			}
		}
	};

	/**
	 * Works like the new-order handler but for a modify. It passes false to MQS.checkErrorMsg and
	 * hands the response to updateModifyOrder.
	 */
	private Handler apiModifyOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);
			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					updateModifyOrder(msg.obj.toString());
				}
			}
		}
	};

	/**
	 * Charge responses are only screened for errors here; nothing is written to the ticket.
	 */
	private Handler apiOrderChargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			if (isAdded() && msg.obj instanceof String) {
				MQS.checkErrorMsg(msg.obj.toString(), false);
			}
		}
	};

	/**
	 * Repeat step for a held price-up button. Nothing changes unless stockInfo belongs to
	 * stockInt, because the step size comes from that stock's spread type. The task posts itself
	 * again every 80 ms while priceUpBtnDown stays true.
	 */
	protected Runnable priceUpDelayed = new Runnable()
	{
		@Override
		public void run() { 
			if(checkStockExist(stockInt)){
				double price = getPrice();
				price = Util.getPriceUp(stockInfo.getSpreadType(), price);
				setText(et_price,priceFormatter.format(price));
				if (priceUpBtnDown)
				    handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};   
	
	/**
	 * Mirror of priceUpDelayed that steps the price down under the same hold rule.
	 */
	protected Runnable priceDownDelayed = new Runnable()
	{
		@Override
		public void run() { 
			if(checkStockExist(stockInt)){
				double price = getPrice();
				price = Util.getPriceDown(stockInfo.getSpreadType(), price);
				setText(et_price,priceFormatter.format(price));
				if (priceDownBtnDown)
				    handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};   
	
	/**
	 * Steps the quantity up by the loaded stock's lot size, repeating while qtyUpBtnDown stays
	 * true.
	 */
	protected Runnable qtyUpDelayed = new Runnable()
	{
		@Override
		public void run() { 
			if(checkStockExist(stockInt)){
				int qty = getQty();
				qty = Util.getQtyUp(qty, stockInfo.getLotSize());
				setText(et_qty,qtyFormatter.format(qty));
				if (qtyUpBtnDown)
				    handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};   
	
	/**
	 * Steps the quantity down by the lot size, repeating while qtyDownBtnDown stays true.
	 */
	protected Runnable qtyDownDelayed = new Runnable()
	{
		@Override
		public void run() { 
			if(checkStockExist(stockInt)){
				int qty = getQty();
				qty = Util.getQtyDown(qty, stockInfo.getLotSize());
				setText(et_qty,qtyFormatter.format(qty));
				if (qtyDownBtnDown)
				    handler.postDelayed(this,upDownButtonInteval);
			}
		}
	};    

	/**
	 * Writes the text and puts the cursor at its end, so repeated steps leave the caret after the
	 * last digit.
	 */
	private void setText(EditText et,String text){
		int textLen=text.length();
		et.setText(text);
		et.setSelection(textLen, textLen);
	}
	/**
	 * True only when the loaded stockInfo has a code whose numeric value equals pStockInt, so
	 * "00005" matches 5. A null or empty code gives false, and a non-numeric code throws
	 * NumberFormatException.
	 */
	private boolean checkStockExist(int pStockInt){
		boolean isExist = false;
		String stockCode = stockInfo.getStockCode();
		if (stockCode!=null&&stockCode.length()>0){
			if (Integer.parseInt(stockCode)==pStockInt){
				isExist=true;
			}
		}
		return isExist;
	}
	/**
	 * Binds every view and listener, then fills the form from the fields that refreshOrderTicket
	 * read from the extras. It runs again on each refreshOrderTicket, and each run attaches new
	 * listeners to the same views.
	 */
	@Override
	protected void init(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Makes the ticket table at least as wide as the screen, for example 1080 px on a display
		// 1080 px wide.
		int width = dm.widthPixels;
		view.findViewById(R.id.TicketLayout).setMinimumWidth(width);
		if(bidAskInfo == null){
			bidAskInfo = new BidAskTicketInfo();
		}
		// Session id from the login data, sent with every order and modify request.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		
		tl_ticket=(TableLayout) view.findViewById(R.id.TicketLayout);
		toBidAskLayout=(TableLayout) view.findViewById(R.id.ToBidAskLayout);
		toBidButton=(Button) view.findViewById(R.id.Btn_ToBid);
		toAskButton=(Button) view.findViewById(R.id.Btn_ToAsk);
		tv_title=(TextView) view.findViewById(R.id.TextView_Title);
		
		tv_stockName=(TextView) view.findViewById(R.id.TextView_StockName);
		tv_currency=(TextView) view.findViewById(R.id.TextView_Currency);
		tv_lotsize =(TextView) view.findViewById(R.id.TextView_Lot);
		
		//EditTextStockCode
		stockCodeEdit=(EditText) view.findViewById(R.id.EditTextStockCode);
		stockCodeEdit.setText("");
		et_price=(EditText) view.findViewById(R.id.EditTextPrice);
		et_price.setBackgroundResource(R.drawable.edittext_bg);
		et_triggerPrice=(EditText) view.findViewById(R.id.triggerPrice);
		
		quote_bid_text =(TextView) view.findViewById(R.id.quote_bid_text );
		quote_nominal_text=(TextView) view.findViewById(R.id.quote_nominal_text);
		Ord_QuoteDiff =(TextView) view.findViewById(R.id.Ord_QuoteDiff);
		Ord_QuoteDiffBy =(TextView) view.findViewById(R.id.Ord_QuoteDiffBy);
		quote_ask_text  =(TextView) view.findViewById(R.id.quote_ask_text);
		Ord_QuoteImg =(ImageView) view.findViewById(R.id.Ord_QuoteImg);
		linearLayout3 =(LinearLayout) view.findViewById(R.id.linearLayout3);
		LinearLayout02 =(LinearLayout) view.findViewById(R.id.LinearLayout02);
		linearLayout5 =(LinearLayout) view.findViewById(R.id.linearLayout5);
		tv_quote_time =(TextView) view.findViewById(R.id.tv_quote_time);
		tv_quotecnt=(TextView)view.findViewById(R.id.tv_quotecnt);
		tv_retaininfo=(TextView)view.findViewById(R.id.tv_retaininfo);
		linearLayout8 = (LinearLayout)view.findViewById(R.id.linearLayout8);
		separator=(ImageView)view.findViewById(R.id.separator);
		rl_acc=(RelativeLayout)view.findViewById(R.id.rl_acc);
		rl_acc.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);
		// Tapping the bid row copies the bid into the price and sets the quantity to one lot
		// through getQtyUp from 0. For an auction order only the quantity is set, because the
		// price field is locked then. An empty bid leaves both fields as they are.
		linearLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOrdTypeAUCTION() ) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
			    } else {
					if( !quote_bid_text.getText().equals("") ) {
						et_price.setText(quote_bid_text.getText());
						int qty = Util.getQtyUp(0, stockInfo.getLotSize());								
						et_qty.setText(qtyFormatter.format(qty));
					}
					setSelect();
			    }
			}
		});
		// Same rule for the nominal row: it copies the nominal price and one lot, or only the lot
		// for an auction order.
		LinearLayout02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOrdTypeAUCTION()) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
			    } else {
					if( !quote_nominal_text.getText().equals("") ) {
						et_price.setText(quote_nominal_text.getText());
						int qty = Util.getQtyUp(0, stockInfo.getLotSize());								
						et_qty.setText(qtyFormatter.format(qty));
					}
					setSelect();
			    }
			}
		});
		// Same rule for the ask row: it copies the ask and one lot, or only the lot for an auction
		// order.
		linearLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOrdTypeAUCTION() ) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
			    } else {
					if( !quote_ask_text.getText().equals("") ) {
						et_price.setText(quote_ask_text.getText());
						int qty = Util.getQtyUp(0, stockInfo.getLotSize());								
						et_qty.setText(qtyFormatter.format(qty));
					}
					setSelect();
			    }
			}
		});
		TextView accno = (TextView)view.findViewById(R.id.tv_acc_no);
		accno.setText(ConnectionTool.loginDataMap.get("accountId"));
		
		// With buttonType "0" each button keeps its laid-out role. Otherwise the views swap roles,
		// so the view laid out as minus raises the value and is relabelled with the plus text, and
		// the reverse for the other view.
		if("0".equals(SettingHandler.buttonType)){
			priceUpButton=(Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton=(Button) view.findViewById(R.id.Btn_PriceMinus);
			qtyUpButton=(Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton=(Button) view.findViewById(R.id.Btn_QtyMinus);
		}else{
			String plus = getString(R.string.OrdTicket_Plus);
			String minus = getString(R.string.OrdTicket_Minus);
			priceUpButton=(Button) view.findViewById(R.id.Btn_PriceMinus);
			priceUpButton.setText(plus);
			priceDownButton=(Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton.setText(minus);
			qtyUpButton=(Button) view.findViewById(R.id.Btn_QtyMinus);
			qtyUpButton.setText(plus);
			qtyDownButton=(Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton.setText(minus);
		}
		
		
		
		et_qty=(EditText) view.findViewById(R.id.EditTextQty);
		et_qty.setBackgroundResource(R.drawable.edittext_bg);
		tr_ordType =(TableRow) view.findViewById(R.id.TableRow_OrdType);
		ordTypeSpinner =(Spinner) view.findViewById(R.id.OrdTypeSpinner);
		ordCriteriaSpinner = (Spinner) view.findViewById(R.id.OrdConditionSpinner);
		View padding = view.findViewById(R.id.OrdTicket_Padding);
		
		// The padding is 9 wide for English and 12 for any other language.
		if(MQS.checkLan("en")){
			padding.setMinimumWidth(9);
		}else{
			padding.setMinimumWidth(12);
		}
		
		// The keypad is created once and kept across later calls to init.
		if (keyboard == null) 
			keyboard = new MyKeyboard(getActivity().getBaseContext(), false,tradeMainFM);
		
		//to hide soft key board
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			stockCodeEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
			et_price.setInputType(InputType.TYPE_CLASS_TEXT);
			et_qty.setInputType(InputType.TYPE_CLASS_TEXT);
			et_triggerPrice.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			stockCodeEdit.setInputType(InputType.TYPE_NULL);
			et_price.setInputType(InputType.TYPE_NULL);
			et_qty.setInputType(InputType.TYPE_NULL);
			et_triggerPrice.setInputType(InputType.TYPE_NULL);
		}
		// Opens the custom keypad of etType on touch. On Honeycomb and later the input type is
		// TYPE_NULL only while the touch is passed to the field, which places the cursor without
		// raising the system keyboard. The original type is then restored, and returning true
		// marks the touch as handled.
		class ShowKeyBoard implements View.OnTouchListener{
			 int etType;
			 public ShowKeyBoard(int etType) {
				 this.etType = etType;
			}
			@Override
			public boolean onTouch(View v,MotionEvent event) {
				boolean returnValue = false;
				
				int inType ;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					inType = ((EditText)v).getInputType();
					((EditText) v).setInputType(InputType.TYPE_NULL);
					((EditText) v).onTouchEvent(event);
					
					((EditText) v).setInputType(inType);
					returnValue = true;
					v.requestFocus();
				}else{
					v.requestFocus();
				}
				
				keyboard.showKeyboard((EditText)v, etType,stockInt,true);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutForTicket);
				return returnValue;
			}

			
		}
		
		
		// The trigger price field uses the price keypad type.
		stockCodeEdit.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_STOCK_TYPE));
		et_price.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_PRICE_TYPE));
		et_qty.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_QTY_TYPE));
		et_triggerPrice.setOnTouchListener(new ShowKeyBoard(MyKeyboard.ET_PRICE_TYPE));
		// Runs after the keypad closes or moves on. A close from the stock or trigger-price keypad
		// drops focus from that field. Otherwise focus moves from stock to price to quantity, and
		// in auction mode it goes straight from stock to quantity because price is locked.
		keyboard.setMyKeyboardCallBack(new MyKeyboard.MyKeyboardCallBack() {

			@Override
			public void keyboardCallback(int returnEtType, boolean isFromClose) {
					if (isFromClose){
						if(returnEtType == MyKeyboard.ET_STOCK_TYPE) stockCodeEdit.clearFocus();
						if(returnEtType == MyKeyboard.ET_TRIGPRICE_TYPE) et_triggerPrice.clearFocus();
					} else {
						if (isOrdTypeAUCTION()){
							if(returnEtType == MyKeyboard.ET_STOCK_TYPE) et_qty.requestFocus();
						} else{
							if(returnEtType == MyKeyboard.ET_STOCK_TYPE) et_price.requestFocus();
							else if(returnEtType == MyKeyboard.ET_PRICE_TYPE) et_qty.requestFocus();
							else if(returnEtType == MyKeyboard.ET_TRIGPRICE_TYPE) et_triggerPrice.requestFocus();
						}
					}
				
				
			}
			
		});
		
		ordTypeSpinner =(Spinner) view.findViewById(R.id.OrdTypeSpinner);
		ordTypeSpinner.setAdapter(OrderTypeStruct.getArrayAdapter(getActivity())); 
		
		
		
		 // The good-till-date list from the login data is URL-decoded, sorted and reformatted,
		 // with a one-entry array of "" used if the result is null. The criteria spinner itself is
		 // filled from the OrdCriteriaArray resource.
		 String[] tmpgtd = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));
		 if (tmpgtd == null) {
			 tmpgtd = new String[]{""};			
			 goodTillDates = tmpgtd;
		 }
		 ArrayAdapter<String> ordCriteriaAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),R.layout.my_spinner_text,tmpgtd);
         ordCriteriaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         ordCriteriaSpinner.setAdapter(getArrayAdapter(R.array.OrdCriteriaArray));
		 
		 ordCriteriaSpinner.setSelection(0);
		 // Position 0 has no trigger, so the trigger price is forced to "0" and disabled. Any
		 // other criterion enables the trigger and copies the current price into it. When the
		 // price is empty or parses to zero, as "0.000" does, the trigger is cleared and shows its
		 // hint instead.
		 ordCriteriaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0){
						et_triggerPrice.setText("0");
						et_triggerPrice.setEnabled(false);
					}else{
						et_triggerPrice.setEnabled(true);
						String priceStr = et_price.getText().toString();
						if ("".equals(priceStr) || Double.parseDouble(Util.Str2Num(priceStr))==0) {
							et_triggerPrice.setText("");
							et_triggerPrice.setHint(R.string.OrdTicket_TriggerPrice);
						} else {
							et_triggerPrice.setText(priceStr);
						}
						
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			
			ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
			// An auction order type has no price: the price field is cleared and locked, the price
			// step buttons are disabled and the keypad closes. Other types unlock them but keep
			// whatever price text is already there.
			ordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if(isOrdTypeAUCTION(position))
					{
						et_price.setText("");
						et_price.setEnabled(false);
						priceUpButton.setEnabled(false);
						priceDownButton.setEnabled(false);
						if(keyboard != null){
							keyboard.closeKeyBoard();
						}

					}else{
						et_price.setEnabled(true);
						priceUpButton.setEnabled(true);
						priceDownButton.setEnabled(true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
				
		
		bidAskButton=(Button) view.findViewById(R.id.Btn_BidAsk);
		
		resetButton=(Button) view.findViewById(R.id.Btn_Reset);
		Resources res = getActivity().getResources();
		
		// A resource value of "N" or "n" clears bModifyConfirm, and any other value sets it.
		String strNeedModifyComfirmation = res.getText(R.string.modify_comfirmation).toString();
		if (strNeedModifyComfirmation.equals("N") || strNeedModifyComfirmation.equals("n")) 
			bModifyConfirm = false;
		else 
			bModifyConfirm = true;	
		
		    // When a stock is passed in without the news flag, the ticket is fixed to that stock.
		    // The bid/ask switch is hidden, the code cannot be edited, and the title shows the
		    // side, with the original reference number in brackets for a modify. Cached stock info
		    // is loaded at once when it exists, unless the nominal price was requested.
		    if((stockInt != 0)&&!isNewsContent){
    			toBidAskLayout.setVisibility(View.GONE);
				stockCodeEdit.setEnabled(false);
				stockCodeEdit.setFocusable(false);

				if (orderAction.equals("N"))
					if (BID_ASK.equals("B")) 
					    tv_title.setText(res.getText(R.string.OrdTicket_Bid));
					else 
					    tv_title.setText(res.getText(R.string.OrdTicket_Ask));
				else{
						if (BID_ASK.equals("B")) 
						    tv_title.setText(res.getText(R.string.modOrd_bid_title));
						else 
						    tv_title.setText(res.getText(R.string.modOrd_ask_title));									    	    
					    tv_title.setText(tv_title.getText()+ "(" +  origRefNo + ")");
				}
			
				tv_title.setVisibility(View.VISIBLE);
				if (!setNominal&&Util.isExistStockInfo(stockInt))
				   updateStockInfo();
		}else if((stockInt != 0) && isNewsContent ){
			tv_title.setVisibility(View.GONE);
			stockCodeEdit.setEnabled(false);
			stockCodeEdit.setFocusable(false);
			if (!setNominal&&Util.isExistStockInfo(stockInt))
				   updateStockInfo();
		}else{
				tv_title.setVisibility(View.GONE);
				stockCodeEdit.setEnabled(true);
				stockCodeEdit.setFocusable(true);
        }
		
	
		// Without a queue type the user picks the order type. With one, the spinner is set to that
		// type and disabled, and its row is hidden.
		if (queueType.equals("")){
			tr_ordType.setVisibility(View.VISIBLE);
			ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
			ordTypeSpinner.setEnabled(true);
		}else{
			tr_ordType.setVisibility(View.GONE);
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, getActivity().getBaseContext());
			ordTypeSpinner.setSelection(orderTypeStruct.getOrderTypePosition());	
			ordTypeSpinner.setEnabled(false);
		}
		
		if(inQty>0)
			  et_qty.setText(qtyFormatter.format(inQty));
		  else
			  et_qty.setText(qtyFormatter.format(0));
		
		
		// The starting price is the nominal price when requested, otherwise the PRICE extra,
		// otherwise "0".
		if(setNominal){
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		}else if (price != 0){
		    et_price.setText(priceFormatter.format(price));
		}else{
			et_price.setText("0");
		}	
		// Marks a price change only while the quantity is 0 or less and the loaded stock matches
		// stockInt, and only for text other than "" and "0".
		et_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(getQty()<=0 && checkStockExist(stockInt)){
					if(!isChangePrice && !"0".equals(s.toString()) && !"".equals(s.toString())){
						isChangePrice=true;
					}
					if(getQty()==0 && !"".equals(s.toString()) && !"0".equals(s.toString())){
					}
				}
			}
		});

		// Any edit to the quantity marks isChangePrice.
		et_qty.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				isChangePrice=true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
		
		// Leaving the code field formats the code and looks it up. Entering it opens the stock
		// keypad, then clears the loaded stock if the field is empty or sets the selection if it
		// is not.
		stockCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					formatstockdisplay();
				}else{
					keyboard.showKeyboard((EditText)v , MyKeyboard.ET_STOCK_TYPE,stockInt,true);
					String stockText = stockCodeEdit.getEditableText().toString();
					if ("".equals(stockText)){
						
						resetStockInfo();
					}else{
						setSelect();
					}
				}
			}
		});
		
		// Leaving the price field normalises it: "" for an auction order, "0" when empty, and
		// otherwise reformatted, so "12.5" becomes "12.500". Entering it opens the price keypad
		// unless the order is an auction.
		et_price.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String priceStr = et_price.getText().toString();
					if (isOrdTypeAUCTION()) {
						et_price.setText("");
					} else {
						if ("".equals(priceStr)){
							et_price.setText("0");
						}else{
							et_price.setText(priceFormatter.format(getPrice()));
						}
					}
					}else{
						if(!isOrdTypeAUCTION()){
							keyboard.showKeyboard((EditText)v , MyKeyboard.ET_PRICE_TYPE,stockInt,true);
							setSelect();
						}
				}
			}
			
		});
		



			// Entering the quantity field opens the quantity keypad and sets the selection.
			et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus){
						keyboard.showKeyboard((EditText)v , MyKeyboard.ET_QTY_TYPE,stockInt,true);
						setSelect();
					}
				}
			});
			
		
		// A long press starts the repeat after 300 ms. Returning false lets the button go on
		// handling the touch.
		priceUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				priceUpBtnDown = true;
				handler.postDelayed(priceUpDelayed, 300);
				return false;
			}
		});
		
		// On release the repeat flag is cleared and any pending step is removed.
		priceUpButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (priceUpBtnDown) {
						priceUpBtnDown = false;
						handler.removeCallbacks(priceUpDelayed);
					}
				}
				return false;
			}
		});
		
		// A click while the repeat flag is still set only stops the repeat. Otherwise it steps the
		// price up once, provided the stock is loaded.
		priceUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (priceUpBtnDown) {
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				}else if(checkStockExist(stockInt)){
					double price = getPrice();
					price = Util.getPriceUp(stockInfo.getSpreadType(), price);
					setText(et_price,priceFormatter.format(price));
				}
			}
	    });
		
		priceDownButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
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
		
		// Follows the same press, hold, release and click rules as the price-up button, stepping
		// the price down.
		priceDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (priceDownBtnDown) {
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				}else if(checkStockExist(stockInt)){
					double price = getPrice();
					price = Util.getPriceDown(stockInfo.getSpreadType(), price);
					setText(et_price,priceFormatter.format(price));
				}	
			}
		});
		
		qtyUpButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (qtyUpBtnDown) {
						qtyUpBtnDown = false;
					    handler.removeCallbacks(qtyUpDelayed);
					}
				} 
				return false;
			}
		});
		
		// A click stops a running repeat, and otherwise adds one lot when the stock is loaded.
		qtyUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qtyUpBtnDown) {
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				}else if(checkStockExist(stockInt)){
					int qty = getQty();
					qty = Util.getQtyUp(qty, stockInfo.getLotSize());
					setText(et_qty,qtyFormatter.format(qty));
				}
			}
	    });
		
		qtyDownButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (qtyDownBtnDown) {
						qtyDownBtnDown = false;
				    	handler.removeCallbacks(qtyDownDelayed);
					}
				} 
				return false;
			}
		});
		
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
		
		// A click stops a running repeat, and otherwise removes one lot when the stock is loaded.
		qtyDownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qtyDownBtnDown) {
					qtyDownBtnDown = false;
			    	handler.removeCallbacks(qtyDownDelayed);
				}else if(checkStockExist(stockInt)){
					int qty = getQty();
					qty = Util.getQtyDown(qty, stockInfo.getLotSize());
					setText(et_qty,qtyFormatter.format(qty));
				}
			}
	    });
		
		// The buttons start enabled. The confirm button disables them, and the response handlers
		// or result dialogs enable them again.
		setBidAskBtnEnabled(true);
		// Sets BID_ASK to the button's side before validating, so the confirm dialog and the
		// request use the side of the button pressed. bidAskButton submits as "B" and resetButton
		// as "A".
		class BidAskClickListner implements View.OnClickListener{
			private String BidAskType = "B";
			public BidAskClickListner(String BidAskType){
				 this.BidAskType = BidAskType;
			 }
			
			@Override
			public void onClick(View v) {
				BID_ASK = BidAskType;

				closeKeyBoard();
				if (validation()) { 
					if (confirmDialog == null || !confirmDialog.isShowing()) 
						showConfirmDialog(); // Show confirm dialog before submit new order
				}
			}	
		}
		
		bidAskButton.setOnClickListener(new BidAskClickListner("B"));
		resetButton.setOnClickListener(new BidAskClickListner("A"));
		// Switches the ticket to the bid side and restyles it only when it is currently an ask, so
		// a repeated tap does nothing.
		toBidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BID_ASK.equals("A")) {
					BID_ASK = "B";
				    tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);
				    tv_title.setBackgroundResource(R.drawable.bidheaderbg);
				    tv_title.setText(R.string.OrdTicket_Bid);
				    bidAskButton.setBackgroundResource(R.drawable.bidbutton);
				    bidAskButton.setText(R.string.OrdTicket_Bid);
				}
			}
	    });
		
		// Switches to the ask side and restyles the ticket only when it is currently a bid.
		toAskButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BID_ASK.equals("B")) {
					BID_ASK = "A";
				    tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);
				    tv_title.setBackgroundResource(R.drawable.askheaderbg);
				    tv_title.setText(R.string.OrdTicket_Ask);
				    bidAskButton.setBackgroundResource(R.drawable.askbutton);
				    bidAskButton.setText(R.string.OrdTicket_Ask);
				}
			}
	    });
		
		
		// The system keyboard's action key on the quantity hides the soft keyboard. Returning
		// false keeps the default action.
		et_qty.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,	KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_qty.getWindowToken(), 0);
				return false;
			}});
		
		// These resets run at the end of init; the price, quantity and order type set above from
		// the bundle are kept. Saved values come back later through resetBidAskTicketInfo.
		quote_nominal_text.setText("");
		quote_bid_text.setText("");
		quote_ask_text.setText("");
		Ord_QuoteDiff.setText("");
		Ord_QuoteDiffBy.setText("");
		
		if(!setNominal && price == 0) et_price.setText("0");
		if(inQty <= 0) et_qty.setText("0");
		if(Ord_QuoteImg!=null)Ord_QuoteImg.setVisibility(View.INVISIBLE);
		if(queueType.equals("")) ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
		ordCriteriaSpinner.setSelection(0);
		if(tv_quote_time!=null)tv_quote_time.setText("");
		if(tv_quotecnt!=null)	tv_quotecnt.setVisibility(View.GONE);
		if(isSS){
			if(tv_quote_time!=null)tv_quote_time.setVisibility(View.INVISIBLE);
			if(tv_quotecnt!=null)tv_quotecnt.setVisibility(View.INVISIBLE);
		}
		setMsg();
	}
	
	/**
	 * Turns the comma-separated, URL-encoded list into display dates. Entries are sorted as plain
	 * strings, and goodTillDates keeps a copy of the sorted raw entries before they are
	 * reformatted. Each entry needs at least six characters or substring throws. The first four
	 * characters move to the end, the next two stay in the middle and the rest go first, so
	 * "ABCDEFGH" becomes "GH/EF/ABCD".
	 */
	private String[] initGTDate(String str){
		try {
			str = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String[] tmpgtd = str.split(",");
		Comparator<String> stringCmp = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		};
		Arrays.sort(tmpgtd, stringCmp);
		goodTillDates = tmpgtd.clone();
		// reorder each date string into day/month/year order
		for (int i = 0; i < tmpgtd.length; i++) {
			String d = tmpgtd[i];
			tmpgtd[i] = d.substring(6) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4);
		}
		return tmpgtd;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * True when the order type at this position has code "A", which the ticket treats as an
	 * auction order with no price.
	 */
	private boolean isOrdTypeAUCTION(int position){
		return "A".equals(OrderTypeStruct.getOrderTypeStruct(position, getActivity().getBaseContext()).getOderTypeCode()); 
	}
	/**
	 * Same check as the overload above, applied to the order type spinner's current selection.
	 */
	private boolean isOrdTypeAUCTION(){
		return "A".equals(OrderTypeStruct.getOrderTypeStruct(ordTypeSpinner.getSelectedItemPosition(), getActivity().getBaseContext()).getOderTypeCode()); 
	}
	
	/**
	 * Returns true only when a code is entered, the price suits the spread type (skipped for
	 * auction orders), the quantity suits the lot size and the order type has a code. Each failure
	 * shows a toast and returns false, except an empty code, which returns false with no message.
	 */
	protected boolean validation() {
		//====Check price / Qty / Order character====
		boolean result = false;
		Resources res = getActivity().getResources();
		String stockCode1 = stockCodeEdit.getText().toString();
		if (!stockCode1.equals("")){
		     // A code that is not all digits throws NumberFormatException here.
		     String stockInt =String.valueOf(Integer.parseInt(stockCode1));
		     //Check price
		     if (!isOrdTypeAUCTION()){
			     double price = getPrice();
			     if (!Util.isValidPrice(stockInfo.getSpreadType(), price)) { 
				    Toast toast = Toast.makeText(getActivity().getBaseContext(), res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
		    	    toast.setMargin(0, (float) 0.2);
		    	    toast.show(); 
		    	    return result;
			      }
		     }
		     // The quantity is checked against the loaded stock's lot size. An invalid one is
		     // selected so it can be typed over.
		     int qty = getQty();
			     if (!Util.isValidQty(qty, stockInfo.getLotSize())) { 
				      Toast toast = Toast.makeText(getActivity().getBaseContext(), res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
					  et_qty.selectAll();
				      toast.setMargin(0, (float) 0.2);
				      toast.show();
			     }
			     else{
				     // For an ArrayAdapter-backed spinner the item id equals the position.
				     int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
					    OrderTypeStruct  orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(spinnerPos, getActivity().getBaseContext());
					    String orderTypeCode = orderTypeStruct.getOderTypeCode();
					    if (orderTypeCode.equals("")) {
					  	  Toast toast = Toast.makeText(getActivity().getBaseContext(), res.getText(R.string.RTN00202), Toast.LENGTH_SHORT);
					  	  toast.setMargin(0, (float) 0.2);
					      toast.show();
					    }
					    else
				    	   result = true;
			     }
		    }
		return result;
	}
	
	/**
	 * Builds and sends a new order from the form. It reads stockCode, which showConfirmDialog
	 * sets, so the confirm dialog must run first. The "NOW" criterion is sent as a single space
	 * with no trigger price. Any other criterion sends the trigger as a plain number, so
	 * "1,234.500" becomes "1234.5", or "0" when it cannot be parsed. The answer arrives on
	 * apiNewOrderHandler.
	 */
	protected void sendAPINewOrderRequest() {
		String BuySell;
		if (BID_ASK.equals("B")) BuySell = "B"; else BuySell = "S";
	    int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
	    OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(spinnerPos, getActivity().getBaseContext());
	    String orderType = orderTypeStruct.getOderTypeCode();
	    int i = (int) ordCriteriaSpinner.getSelectedItemId();
	    String tradeDate = ConnectionTool.loginDataMap.get("tradeDate");
	    boolean con = true;
	    String triggerPrice = et_triggerPrice.getText().toString();
		String  criteria = TradeUtil.getOrderCriteria(ordCriteriaSpinner.getSelectedItemPosition());
	    if("NOW".equals(criteria)) {
	    	 criteria = " ";
	    	 con = false;
	    	 triggerPrice = null;
	    }
	    if(con){
	    	try {
				double dPrice = priceFormatter.parse(triggerPrice).doubleValue();
				triggerPrice = String.valueOf(dPrice);
			} catch (ParseException e) {
				triggerPrice = "0";
			}
	    }
		TradeApi.sendAPINewOrder(this, sessionId, BuySell, stockCode, orderType,getPrice(), getQty(), tradeDate,sendDtdcCode,exchangeCode,criteria,triggerPrice,apiNewOrderHandler);
	}
	
	/**
	 * Both submit buttons are enabled or disabled together.
	 */
	private void setBidAskBtnEnabled(boolean enable) {
		bidAskButton.setEnabled(enable);
		resetButton.setEnabled(enable);
	}
	
	/**
	 * Reads a return code, a reference number and an optional message from either a JSON or a
	 * delimited response, then shows a result dialog. A bare "RTN00001" keeps that code. In JSON,
	 * returnCode counts only together with refNum, or the code becomes RTN00002; errorCode is used
	 * when returnCode is missing, and if neither is present the code is RTN00002. In delimited
	 * form, one value is the code, two are code and reference, and any other count gives RTN00002.
	 */
	protected void updateNewOrder(String responseMsg) {
		
		Resources res = getActivity().getResources();
	    returnCode = "RTN00001";
	    String errorMsg = "";
	    String returnRefNum = "";
	    String dtdcStockCode = "";
	    if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
			    Map<String, String> dataMap = Util.getJSONData(responseMsg);
			    if (dataMap.containsKey("returnCode")) {
				    if (dataMap.containsKey("refNum")) {
				    	returnCode = dataMap.get("returnCode");
				    	returnRefNum = dataMap.get("refNum");
				    } else 
			    	    returnCode = "RTN00002";
				    if (dataMap.containsKey("dtdcStockCode")) {
				    	dtdcStockCode = dataMap.get("dtdcStockCode");
				    }
				    if (dataMap.containsKey("transferRequest")) {
				    	transferRequest = dataMap.get("transferRequest");
				    }
			    	
			    } else if (dataMap.containsKey("errorCode")) 
			    	returnCode = dataMap.get("errorCode");
			    else 
			    	returnCode = "RTN00002";
			    
			    if (dataMap.containsKey("errorMessage")) 
				    errorMsg = dataMap.get("errorMessage");
			    
			} else {
			    String[] dataArray = Util.getDELIMData(responseMsg);
			    if (dataArray.length == 1) 
				    returnCode = dataArray[0];
			    else if (dataArray.length == 2) {
			        returnCode = dataArray[0];
			        returnRefNum = dataArray[1];
			    } else 
			    	returnCode = "RTN00002";
			}
	    }
	    
	    // RTN00003 sets RESULT_CANCELED and every other code sets RESULT_OK. The same code makes
	    // the dialog's Confirm button call goToLogout.
	    if (returnCode.equals("RTN00003")) {
			getActivity().setResult(Activity.RESULT_CANCELED);
	    }else
	    	getActivity().setResult(Activity.RESULT_OK);
	    
	    String title = new String();
	    String resultMsg = ""; 
		// RTN00221 asks the user to approve a stock transfer instead of showing a result. The
		// message resource's placeholders are replaced with the transfer amount, the transfer
		// stock code and the formatted order stock code, then every "/" becomes a space.
		// Confirming resends the same order with the transfer amount as its transfer code, and
		// cancelling zeroes the stored amount.
		if(returnCode.equals("RTN00221") ){
		    	// Strips trailing zeros and then a trailing dot from the server value before
		    	// showing it, so "100.00" becomes "100" and "2.50" becomes "2.5". A value with no
		    	// dot is shown as it is.
		    	String transfer = transferRequest.contains(".") ? transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "") : transferRequest;
		    	
		    	resultMsg = res.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest",transfer).replace("dtdcStockCode",dtdcStockCode).replace("stockCode",StockFormatter.formatCode(stockCode)).replaceAll("/"," ");
						    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		    	builder.setTitle(R.string.stock_transfer);
		    	builder.setMessage(resultMsg)
		    	    .setCancelable(false)
		    	    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		    	        public void onClick(DialogInterface dialog, int id) {
						    sendDtdcCode = transferRequest;
						    showProgressDiog(getActivity());
						    sendAPINewOrderRequest();
		    	        }
		    	    })
		    	    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    	        @Override
		    			public void onClick(DialogInterface dialog, int which) {
		    	        	transferRequest = "0";
		    	        }
		    	    });
		    	// This path ends without a result dialog, so the progress dialog is closed and the
		    	// buttons are enabled here.
		    	dissmissProgressDiog();
		    	if (alertDialog != null && alertDialog.isShowing()) {
		    		alertDialog.dismiss();
			    }
		    	alertDialog =builder.create();
		    	alertDialog.show();
		    	setBidAskBtnEnabled(true);
		}else{
			transferRequest = "0";
			// Any code other than RTN00000 is a failure. Its text is the server's errorMessage
			// passed through turnUnicode, or the raw message if turnUnicode throws. When that text
			// is empty or null, the message for the code is used instead.
			if (returnCode.equals("RTN00000"))
				title = res.getText(R.string.new_order_success).toString();
				else{
				   title = res.getText(R.string.new_order_fail).toString();
				   
				   String turnUnicode;
				   
				   LogUtil.e("errorMsg", responseMsg);
				   try {
					   turnUnicode = Util.turnUnicode(errorMsg);
				   } catch(Exception e){
					   turnUnicode = errorMsg;
				   }
				   
				   if (turnUnicode == null || turnUnicode.equals(""))
					   turnUnicode = TradeMain.getRespString(returnCode, res);
				   
				   resultMsg = turnUnicode;
				   
				   resultMsg = Util.turnNewline(resultMsg);
				   resultMsg += "\n";
				}

		// The reference number is added whenever the response carried one, whether the order
		// succeeded or failed.
		if (!returnRefNum.equals(""))
			resultMsg += res.getText(R.string.OrdTicket_RefNo)+ " : " + returnRefNum;
				Context alertContext;
				alertContext = view.getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
				builder.setTitle(title);
				// On confirm, RTN00003 logs out. RTN00000 clears the price, the quantity and both
				// spinners for the next order but keeps the stock.
				builder.setMessage(resultMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int id) {
			    		if (returnCode.equals("RTN00003"))
			    			LogoutInterface.goToLogout();
			    		if (returnCode.equals("RTN00000")) {
				    		et_price.setText("0");
				    		et_qty.setText("0");
				    		ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
				    		ordCriteriaSpinner.setSelection(0);				    	    			    		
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
	 * Parses like updateNewOrder, except that the reference defaults to origRefNo and a delimited
	 * response with two or more values takes the first two.
	 */
	protected void updateModifyOrder(String responseMsg) {
	
		Resources res = getActivity().getResources();
	    returnCode = "RTN00001";
	    String errorMsg = "";
	    String returnRefNum = origRefNo;
	    if (!responseMsg.equals("RTN00001")) {
	    	if (Util.isJSON(responseMsg)) {
			    Map<String, String> dataMap = Util.getJSONData(responseMsg);
			    if (dataMap.containsKey("returnCode")) {
				    if (dataMap.containsKey("refNum")) {
					    returnCode = dataMap.get("returnCode");
					    returnRefNum = dataMap.get("refNum");
				    } else 
				    	returnCode = "RTN00002";
			    } else if (dataMap.containsKey("errorCode")) 
				    returnCode = dataMap.get("errorCode");
			    else 
			    	returnCode = "RTN00002";
			    if (dataMap.containsKey("errorMessage")) 
			    	errorMsg = dataMap.get("errorMessage");
			} else {
		    	String[] dataArray = Util.getDELIMData(responseMsg);
			    if (dataArray.length == 1) 
				    returnCode = dataArray[0];
			    else {
			        returnCode = dataArray[0];
			        returnRefNum = dataArray[1];
			    }
			}
	    }
	    if (returnCode.equals("RTN00003")) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			
	    }else
	    	getActivity().setResult(Activity.RESULT_OK);
	         
		String title=" ";
		String resultMsg = "";
		if (returnCode.equals("RTN00000"))
			title = res.getText(R.string.modOrd_change_success).toString();
			else{
			   title = res.getText(R.string.modOrd_change_fail).toString();
			   
			   String turnUnicode;
			   
			   LogUtil.e("errorMsg", responseMsg);
			   try {
				   turnUnicode = Util.turnUnicode(errorMsg);
			   } catch(Exception e){
				   turnUnicode = errorMsg;
			   }
			   
			   if (turnUnicode == null || turnUnicode.equals(""))
				   turnUnicode = TradeMain.getRespString(returnCode, res);
			   
			   resultMsg = turnUnicode;
			   
			   resultMsg = Util.turnNewline(resultMsg);
			   resultMsg += "\n";
			}
	    // For a modify, the reference is shown only on success.
	    if (returnRefNum != null && returnCode.equals("RTN00000"))
	    	resultMsg += res.getText(R.string.OrdTicket_RefNo)+ " : " + returnRefNum;
			Context alertContext;
			alertContext = view.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
			builder.setTitle(title);
			// On confirm, RTN00003 logs out. The form keeps its values in every case.
			builder.setMessage(resultMsg).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		if (returnCode.equals("RTN00003")) LogoutInterface.goToLogout();
		    		setBidAskBtnEnabled(true);
			   	}
		    }); 
			AlertDialog alert = builder.create();
			alert.show();
	
	}
	
	/**
	 * Empty text counts as 0. DecimalFormat parses the leading number, so "1,234.500" gives
	 * 1234.5. Text that cannot be parsed gives 0 and is logged only when the tag allows error
	 * logging.
	 */
	protected double getPrice() {
		String tempStr = et_price.getText().toString();
		if (tempStr.equals("")) tempStr = "0.0";
		double price = 0.0;
		try {
			price = priceFormatter.parse(tempStr).doubleValue();
		}
		catch (ParseException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) 
			    LogUtil.e(TAG, e.toString());
		}
		return price;
	}
	
	/**
	 * Commas are removed before parsing, so "2,000" gives 2000. Empty text is also written back as
	 * "0", which fires the quantity watchers. Decimal or out-of-range text such as "3000000000"
	 * gives 0.
	 */
	protected int getQty() {
		String tempStr = et_qty.getText().toString().replaceAll(",", "");
		if (tempStr.equals("")) {
			tempStr = "0";
			et_qty.setText(tempStr);
		}
		int qty = 0;
		try{
			qty = Integer.valueOf(tempStr);
		} catch (Exception e){
			
			if (Log.isLoggable(TAG, Log.ERROR)) 
			    LogUtil.e(TAG, e.toString());
			qty = 0;
		}
		return qty;
	}
	
	/**
	 * The position argument is not read; the label comes from the order type spinner's current
	 * selection.
	 */
	protected String getSpinnerText(int position){
		//Get the string to display at spinner
		
		OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct((int) ordTypeSpinner.getSelectedItemId(), getActivity().getBaseContext());
		return getActivity().getResources().getString(orderTypeStruct.getOderTypeStringId());
	}
	/**
	 * Shows the session-expired message only when isAlert is true. Its confirm button only closes
	 * the dialog.
	 */
	protected void forceLogoutBySessionExpired (boolean isAlert) {
		if (isAlert){
		   Context alertContext;
			   alertContext = view.getContext();
		   AlertDialog.Builder builder = new AlertDialog.Builder(alertContext);
		   builder.setTitle(R.string.message);
		   builder.setMessage(R.string.RTN00003).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		      	public void onClick(DialogInterface dialog, int id) {
		           } 
		    }); 
			AlertDialog alert = builder.create();
			alert.show();
		}
	
	}
	
	/**
	 * Copies the resource entries into a String array so the adapter can be typed as
	 * ArrayAdapter<String> with the ticket's spinner layout.
	 */
	private ArrayAdapter<String> getArrayAdapter(int textArrayId){
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter.createFromResource(getActivity(),
				textArrayId, R.layout.my_spinner_text);
		
		int itemCnt =  adaptertmp.getCount();
		String[] tradeItem =new String [itemCnt];
		for(int i=0 ;i < itemCnt;i++){
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}
		
		 ArrayAdapter<String>  adapter = new ArrayAdapter<String>(getActivity(),R.layout.my_spinner_text,tradeItem);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		return adapter;
	}
	
	private ArrayAdapter<String> getArrayAdapter(List<String> arrayStr){
	
		
		 ArrayAdapter<String>  adapter = new ArrayAdapter<String>(getActivity().getBaseContext(),R.layout.my_spinner_text,arrayStr);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		return adapter;
	}
	

	/**
	 * Sets the price, and when the quantity is still 0, fills in one lot.
	 */
	public void updatePrice(double price) {
		
		et_price.setText(priceFormatter.format(price));
		if(getQty()==0&&getPrice()>=0){
			int qty = Util.getQtyUp(0, stockInfo.getLotSize());
			et_qty.setText(qtyFormatter.format(qty));
		}
		
	}	
	
	/**
	 * Clears the loaded stock, its name and its code. Setting previousStockCode to "" makes the
	 * next code count as a new stock. With setNominal the price also goes back to "0".
	 */
	protected void resetStockInfo() {
		stockInfo.clear();
		previousStockCode = "";
		tv_stockName.setText("");
		stockCodeEdit.setText("");
		if(setNominal){
			et_price.setText("0");
		}
	}
	
	/**
	 * Loads the cached info for stockInt into stockInfo and the labels, and does nothing when
	 * stockInt is 0 or less or nothing is cached. A code different from previousStockCode also
	 * resets price, quantity, order type and criterion, but previousStockCode itself is not
	 * changed here. A pending quote-window request is served once, and the price-change flag is
	 * cleared.
	 */
	protected void updateStockInfo() {
		if ((stockInt>0)&&(Util.isExistStockInfo(stockInt))){
			 stockInfo.setValues(Util.getStockInfo(stockInt));
		     tv_stockName.setText(stockInfo.getStockName());
		     stockCodeEdit.setText(stockInfo.getStockCode());
		     tv_currency.setText(stockInfo.getCurrency());
		     Resources res = getActivity().getResources();
		     tv_lotsize.setText(" " + stockInfo.getLotSize() + " / " + res.getString(R.string.OrdTicket_Lot));
		     if ((previousStockCode == null)||(!previousStockCode.equals(stockInfo.getStockCode()))){
		    	 et_price.setText("0");
				 et_qty.setText("0");
				 ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
				 ordCriteriaSpinner.setSelection(0);
		     }
		     if(setNominal){
		    	    et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
			}
	        if (isOpenRTQuoteWin){
	    		  isOpenRTQuoteWin = false;
	    		  openRTQuoteWin();
	    	}
			
		    isChangePrice = false;
		}
	}
	
	/**
	 * Sorted raw good-till-date entries, set by initGTDate.
	 */
	private String [] goodTillDates = null;
	
	/**
	 * Shows quote fields only while the fragment is visible, and a null field keeps its old text.
	 * The change value sets the nominal price's colour and the arrow image and its visibility
	 * through ColorArrowUtil; if the change does not parse, null is passed. requestType goes back
	 * to 0 so the next answer goes to updateStockInfo.
	 */
	protected void updateQuoteInfo(RecentSearchStruct rss) {
		if (isVisible){
			if (rss.getNominal()!=null){
				quote_nominal_text.setText(rss.getNominal());
				Double chg = null;
				try { chg=Double.parseDouble(rss.getChg());  } catch (Exception e) {}
				int[] array=ColorArrowUtil.getCurrentColorArrowInt(getActivity().getBaseContext(), chg, R.color.black);
				quote_nominal_text.setTextColor(array[0]);
				Ord_QuoteImg.setBackgroundResource(array[1]);
				Ord_QuoteImg.setVisibility(array[2]);
			}
			if (rss.getBid()!=null){
				quote_bid_text.setText(rss.getBid());
			} 	
			
			if (rss.getAsk()!=null){
				quote_ask_text.setText(rss.getAsk());
			}	
			if (tv_quote_time!=null)tv_quote_time.setText(rss.getTimestamp());
			if (tv_quotecnt!=null) setMsg();
			if (rss.getChg()!=null){
				Ord_QuoteDiff.setText(rss.getChg());
			}	
			if (rss.getChgPer()!=null){
				Ord_QuoteDiffBy.setText(rss.getChgPer());
			}
			requestType = 0;	
		}
	}
	
	/**
	 * Accepts an answer only when its code equals stockInt written without padding, such as "5"
	 * for stock 5. It then shows the padded code "00005" and the quote, and fills currency, lot
	 * and name from the answer, falling back to the cached record. stockInfo takes the cached
	 * record first when one exists, and in SS mode a record is used only when its name is
	 * non-empty.
	 */
	protected void updateStockInfo(RecentSearchStruct rss) {
		if (isVisible &&(stockInt > 0)){
		    RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));
		    if ((rss != null)&& (rss.getCode() != null) && rss.getCode().equals(String.valueOf(stockInt))){
			      String stockCode = String.format("%05d", stockInt);
			      stockCodeEdit.setText(stockCode);
			      updateQuoteInfo(rss);
			      if (rss.getCurrency()!=null){
			    	  tv_currency.setText(rss.getCurrency().trim());
			      }
			      else if (rsscache != null){
			    	  tv_currency.setText(rsscache.getCurrency().trim());
			      }
			      if ((rss.getBoardLot() != null)&&!"".equals(rss.getBoardLot())){
				      tv_lotsize.setText(" " + rss.getBoardLot() + " / " +   getActivity().getResources().getString(R.string.OrdTicket_Lot));
			      } else if (rsscache != null){
			    	  if(!"".equals(rsscache.getBoardLot()))
					      tv_lotsize.setText(" " + rsscache.getBoardLot() + " / " +  getActivity().getResources().getString(R.string.OrdTicket_Lot));
			      }
			      if (rss.getName() != null){
			          tv_stockName.setText(MQS.processCodeName(rss.getName_tc(),rss.getName_sc(),rss.getName_eng()));
			      } else if (rsscache != null){
			    	  tv_stockName.setText(MQS.processCodeName(rsscache.getName_tc(),rsscache.getName_sc(),rsscache.getName_eng()));
			      }  
			      
			      if (isSS){
				      if ((rsscache != null)&& !rsscache.getName().equals(""))
				             stockInfo.setValuesFromRecent(rsscache);
				      else if (( rss != null)&& !rss.getName().equals(""))
					         stockInfo.setValuesFromRecent(rss);	      
				  }else{
					   if (rsscache != null)
				             stockInfo.setValuesFromRecent(rsscache);
					   else if (rss != null)
						     stockInfo.setValuesFromRecent(rss);
				  }
			}
        }
	}
	
	/**
	 * Only the first item is used, and an empty list is ignored.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list){
		    if (list.size() > 0){
		    	  if (requestType == TYPE_REQUEST_QUOTE){
		    		    updateQuoteInfo(list.get(0)); 
		    	  } else {
		    		    updateStockInfo(list.get(0)); 
		    	  }
		    } 
	}
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
		super._refresh(dataStructList);
	}
	@Override
	public void onDestroy() { 
		LogUtil.e("!!!!", "---- onDestroy");
		super.onDestroy();
	} 
	/**
	 * Requests data for stockInt and does nothing for 0 or less. A quote refresh clears only the
	 * quote fields. A stock lookup is skipped when the code equals previousStockCode; otherwise it
	 * clears the quote, price, quantity and stock labels and records the code. The old
	 * subscription is then replaced by this one code, and for a stock already cached only the last
	 * five IDs of the full field list are requested.
	 */
	protected void sendStockInfoRequest() {
	    String code = String.valueOf(stockInt);
	    if (stockInt > 0) {	
	    	   if (requestType == TYPE_REQUEST_QUOTE){
	    		   quote_nominal_text.setText("");
	    		   quote_bid_text.setText("");
	    		   quote_ask_text.setText("");
	    		   Ord_QuoteDiff.setText("");
	    		   Ord_QuoteDiffBy.setText("");
	    		   Ord_QuoteImg.setVisibility(View.INVISIBLE);
	    		   tv_quote_time.setText("");
	    	   } else{	    		   
	    		  if ((previousStockCode != null)&&previousStockCode.equals(code)) return;   		          		  
	    		   quote_nominal_text.setText("");
		    		   quote_bid_text.setText("");
		    		   quote_ask_text.setText("");
		    		   Ord_QuoteDiff.setText("");
		    		   Ord_QuoteDiffBy.setText("");
		    		   // An auction order's price stays blank rather than "0".
		    		   if (isOrdTypeAUCTION())et_price.setText("");
		    		   else et_price .setText("0");
		    		   et_qty.setText("0");
		    		   Ord_QuoteImg.setVisibility(View.INVISIBLE);
		    		   tv_currency.setText("");
		    		   tv_lotsize.setText("");
		    		   tv_stockName.setText("");
		    		   tv_quote_time.setText("");
		    		   previousStockCode = code;
	    	   }
	    	          	   	   
	           removeRequest(codes,fieldIDs);
	           codes.clear();
	           codes.add(code);
	           fieldIDs.clear();
	           RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(code);
	           
	           if (cacheStockInfo == null) {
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
	           //Request Stock Info
	           sendRequest(codes,fieldIDs,true);
	    }
	}
	
	public void registerBoradcastReceiver(){ 
    }
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * Stops any held-button repeat, then reads the ticket parameters from the host activity's
	 * intent extras, using a default for each missing key, and rebuilds the form with init. PRICE
	 * is read only when the nominal price is not requested. A passed stock code is also stored in
	 * previousStockCode through Formatter.format5DigitCode.
	 */
	public void refreshOrderTicket() {
		
		handler.removeCallbacks(priceUpDelayed); 
		handler.removeCallbacks(priceDownDelayed);
		handler.removeCallbacks(qtyUpDelayed);
		handler.removeCallbacks(qtyDownDelayed);
		
    	Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
	    if (bundle!=null&&bundle.containsKey("BID_ASK"))
	    	BID_ASK = bundle.getString("BID_ASK");
	    else 
	    	BID_ASK = "B";
	   
	    if (bundle!=null&&bundle.containsKey("STOCK_CODE")){
	    	stockInt = bundle.getInt("STOCK_CODE");
	    	previousStockCode = Formatter.format5DigitCode(stockInt + "");
	    }
	    else 
	    	stockInt = 0;
	    if (bundle!=null&&bundle.containsKey("QTY"))
	    	inQty = bundle.getInt("QTY");
	    else 
	    	inQty = 0;
	    if (bundle!=null&&bundle.containsKey("SET_NOMINAL_PRICE"))
	    	setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
	    else 
	    	setNominal = false;
	    
	    if (bundle!=null&&bundle.containsKey("NEWS_CONTENT"))
	    	isNewsContent = bundle.getBoolean("NEWS_CONTENT");
	    else 
	    	isNewsContent = false;
	    
	    if (bundle!=null && !setNominal && bundle.containsKey("PRICE"))
	        price = bundle.getDouble("PRICE");
	    else	
	        price = 0;
	    if (bundle!=null&&bundle.containsKey("ALLOW_ACTION"))
	    	allowAction = bundle.getString("ALLOW_ACTION");
	    else 
	    	allowAction = "R";
	    if (bundle!=null&&bundle.containsKey("RT_QUOTE"))
		    isRTQuote = bundle.getBoolean("RT_QUOTE");
		else 
		    isRTQuote = true;
	    if (bundle!=null&&bundle.containsKey("QUEUE_TYPE"))
	    	queueType = bundle.getString("QUEUE_TYPE");
	    else 
	    	queueType = "";
	    if (bundle!=null&&bundle.containsKey("ORDER_ACTION"))
	    	orderAction = bundle.getString("ORDER_ACTION");
	    else 
	    	orderAction = "N";
	    if (bundle!=null&&bundle.containsKey("REF_NO"))
	    	origRefNo = bundle.getString("REF_NO");
	    else 
	    	origRefNo = "";
	        init();
	}
	
	/**
	 * Custom keypad, created once by init.
	 */
	MyKeyboard keyboard = null;
	/**
	 * Set in onCreateView. setUserVisibleHint ignores visibility changes until then.
	 */
	boolean isCreated = false;
	
	public void closeKeyBoard(){
		if(keyboard != null){
			keyboard.closeKeyBoard();
		}
	}

	/**
	 * Wires the keypad view. Each key acts on whichever of price, quantity, stock code or trigger
	 * price has focus, and a preset spinner row is shown for price and quantity.
	 */
	protected void keyBoradInit(View contentView) {
		TableRow tr_spinner = (TableRow) contentView.findViewById(R.id.tableRowSpinner);
        final TextView tv_key = (TextView) contentView.findViewById(R.id.tv_key); 
        final Spinner keySpinner =  (Spinner)contentView.findViewById(R.id.keySpinner);
		
		View bt1 = contentView.findViewById(R.id.dig1);
		// A key does nothing when none of the four fields has focus.
		class DigOnClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View v) {
				EditText focus = null;
				if(et_price.isFocused()){
					focus = et_price;
				}else if(et_qty.isFocused()){
					focus = et_qty;
				}else if(stockCodeEdit.isFocused()){
					focus = stockCodeEdit;
				}else if(et_triggerPrice.isFocused()){
					focus = et_triggerPrice;
				}

				if(focus != null){
					if(v.getId() == R.id.bt_close){
						closeKeyBoard();
					}else if(v.getId() == R.id.bt_del){
						int beforeLenght = focus.getText().toString().length();;
						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();
						
						if(st == end){
							if(st > 0){
								String last_st = String.valueOf(focus.getText().charAt(st - 1));
								if(last_st != null && !last_st.equals("")){
									if(last_st.equals(",")){
										focus.getText().delete(st-2, end);
									}else{
										focus .getText().delete(st-1, end);
									}
								}
							}
						}else{
							focus.getText().delete(st, end);
						}
						
						if(et_qty.isFocused()){
							if(et_qty.getText() != null && !et_qty.getText().toString().equals("")){
								String text = focus.getText().toString().replaceAll(",", "");
								et_qty.setText(qtyFormatter.format(Long.valueOf(text)));
								int afterLength = focus.getText().toString().length();;
								int spread = afterLength - beforeLenght;
								if(st + spread>=0)
									et_qty.setSelection(st+spread);
								else
									et_qty.setSelection(0);
							}
						}
					}else if(v.getId() == R.id.bt_dot){
						String keyText = (String) ((TextView)v).getText();
						if((et_price == focus || et_triggerPrice == focus) && focus.getText().toString().indexOf('.')<0){
							int st = focus.getSelectionStart();
							int end = focus.getSelectionEnd();
							if(end != st){
								focus .getText().delete(st, end);
							}
							focus.getText().insert(st, keyText);
						}
					}else if(v.getId() == R.id.keyreturn){
						EditText et = null;
						if(focus == stockCodeEdit){
							et_price.requestFocus();
							et = et_price;
						}else if(focus == et_price){
							et_qty.requestFocus();
							et = et_qty;
						}else if(focus == et_qty){
							if (et_triggerPrice.isEnabled()){
								et_triggerPrice.requestFocus();
							}else{
								closeKeyBoard();
							}
						}else if(focus == et_triggerPrice){
							closeKeyBoard();
						}
						if (et == null){
	            			tr_spinner.setVisibility(View.GONE);
	            		}else{
	            			tr_spinner.setVisibility(View.VISIBLE);
	            			showSpinner(tv_key, keySpinner, et);
	            		}
					}else{
						int beforeLenght = focus.getText().toString().length();
						String keyText = (String) ((TextView)v).getText();
						
						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();
						if(end != st){
							focus .getText().delete(st, end);
						}
						focus.getText().insert(st, keyText);
						if(et_qty.isFocused()){

							et_qty.setText(qtyFormatter.format(getQty()));
							int afterLength = focus.getText().toString().length();;
							int spread = afterLength - beforeLenght;
							if(st + spread >0)
							et_qty.setSelection(st+spread);
							else
								et_qty.setSelection(1);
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
		
		// The spinner row starts visible only when price or quantity already has focus.
		EditText focus = null;
		if(et_price.isFocused()){
			focus = et_price;
		}else if(et_qty.isFocused()){
			focus = et_qty;
		}

		if (focus == null){
			tr_spinner.setVisibility(View.GONE);
		}else{
			tr_spinner.setVisibility(View.VISIBLE);
			showSpinner(tv_key, keySpinner, focus);
		}
	}
	/**
	 * Shows the remark for the field. Picking an entry writes it into the field with the cursor at
	 * its end. Tapping the remark rebuilds the list around the field's current value before
	 * opening it.
	 */
	private void showSpinner(TextView tv_key,final Spinner keySpinner, final EditText et){
		tv_key.setText(getSpinnerRemark(et));
		keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String value = parent.getItemAtPosition(position).toString();
				et.setText(value);
				et.setSelection(value.length());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		tv_key.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSpinner(keySpinner,et);
		        keySpinner.performClick();
			}
		});
	}
	
	/**
	 * Built once per field from string resources around the count, giving the left text, " 50 ",
	 * then the right text. Any other field gets "".
	 */
	private String getSpinnerRemark(EditText et){
		String spinnerRemark = "";
		if (et == et_price){
			if (priceSpinnerRemark == null){
				priceSpinnerRemark = getActivity().getResources().getString(R.string.orderSpinnerValue_left)
						+ " " + priceSpinnerCount 
						+ " " + getActivity().getResources().getString(R.string.orderSpinnerValue_price_right);
			}
			spinnerRemark = priceSpinnerRemark;
		} else if (et ==et_qty){
			if (qtySpinnerRemark == null){
				qtySpinnerRemark = getActivity().getResources().getString(R.string.orderSpinnerValue_left)
						+ " " + qtySpinnerCount 
						+ " " + getActivity().getResources().getString(R.string.orderSpinnerValue_qty_right);
			}
			spinnerRemark = qtySpinnerRemark;
		}
		return spinnerRemark;
	}

	/**
	 * Marks the fragment hidden so quote answers stop updating the views, then saves the form.
	 */
	@Override
	public void onStop() {
		super.onStop();
		isVisible = false;
		saveBidAskTicketInfo();
	}
	private boolean isVisible = false;
	
	/**
	 * Drops the quote subscription, saves the form and closes the keypad.
	 */
	@Override
    public void onPause() {      
        super.onPause();  
        removeRequest(codes,fieldIDs);
        saveBidAskTicketInfo();
        closeKeyBoard();
    } 
	
	/**
	 * Fills the preset spinner around the field's value. Without cached stock data it offers only
	 * "0". Otherwise the value is parsed and moved up to a valid step if needed, then up to 50
	 * steps below and exactly 50 above are listed. The lower run stops early once a quantity step
	 * reaches 0 or a price step no longer changes the value, and index marks the current value.
	 */
	private void initSpinner(Spinner spinner,EditText focus) {
		RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockInt));
		List<String> values = new ArrayList<String>() ;
		int index = -1;
		if (rsscache == null) {
			if (focus == et_qty){
				values.add("0");
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Qty));
			}
			else if (focus == et_price){
				values.add("0");
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Price));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_spinner_item,values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {
		
			String text = focus.getText().toString();
			// The cached spread type and board lot must be numeric text, or parseInt throws.
			int spreadType = Integer.parseInt(rsscache.getSpreadType());
			int lotSize = Integer.parseInt(rsscache.getBoardLot());
			
			if (focus == et_qty){
				int qty = 0;
				if(!"".equals(text)){
					try {
						qty = qtyFormatter.parse(text).intValue();
					} catch (ParseException e) {
						qty = Integer.parseInt(text);
					}
				}
				if(!Util.isValidQty(qty, lotSize)){
					qty = Util.getQtyUp(qty, lotSize);
				}
				values.add(0,qtyFormatter.format(qty));
				int underQty = qty;
				for(int i=0;i<qtySpinnerCount;i++){
					underQty = Util.getQtyDown(underQty, lotSize);
					if(underQty<=0){
						break;
					}
					values.add(0,qtyFormatter.format(underQty));
				}
				index = values.size()-1;
				
				for(int i=0;i<qtySpinnerCount;i++){
					qty = Util.getQtyUp(qty, lotSize);
					values.add(qtyFormatter.format(qty));
				}
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Qty));
			} else if (focus == et_price){
				double price = 0;
				if(!"".equals(text)){
					try{
						price = priceFormatter.parse(text).doubleValue();
					} catch(ParseException e){
						price = Double.parseDouble(text);
					}
				}
				if(!Util.isValidPrice(spreadType, price)){
					price = Util.getPriceUp(spreadType, price);
				}
				values.add(0,priceFormatter.format(price));
				
				double underPrice = price;
				for(int i=0;i<priceSpinnerCount;i++){
					double previousPrice = underPrice;
					underPrice = Util.getPriceDown(spreadType, underPrice);
					if(previousPrice == underPrice){
						break;
					}
					values.add(0,priceFormatter.format(underPrice));
				}
				index = values.size()-1;
				
				for(int i=0;i<priceSpinnerCount;i++){
					price = Util.getPriceUp(spreadType, price);
					values.add(priceFormatter.format(price));
				}
				spinner.setPrompt(getActivity().getResources().getString(R.string.OrdTicket_Price));
			}
			// By default the list is reversed so the largest value comes first, and index is
			// mirrored. For example, with 3 values below, the current value sits at position 3 of
			// 54 and moves to 54-3-1 = 50.
			if (!sortASC){
				List<String> valuesDESC = new ArrayList<String>() ;
				int valueCount = values.size();
				for (int i=valueCount-1;i>=0;i--){
					valuesDESC.add(values.get(i));
				}
				values = valuesDESC;
				index = valueCount-index-1;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(),android.R.layout.simple_spinner_item,values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(index);
		}
	}
	
	/**
	 * Copies the visible form into bidAskInfo, with both orderGtd and ordCriteria taken from the
	 * criteria spinner position. A quote snapshot is taken only when a code is entered and the
	 * stock is cached: displayed prices and change come from the views, and static data comes from
	 * the cache.
	 */
	public void saveBidAskTicketInfo() {
		if(bidAskInfo == null){
			bidAskInfo = new BidAskTicketInfo();
		}
		bidAskInfo.stockCode =  stockCodeEdit.getText().toString();
		bidAskInfo.price = et_price.getText().toString();
		bidAskInfo.qty = et_qty.getText().toString();
		bidAskInfo.orderType = ordTypeSpinner.getSelectedItemPosition();
		bidAskInfo.orderGtd = ordCriteriaSpinner.getSelectedItemPosition();
		bidAskInfo.ordCriteria = ordCriteriaSpinner.getSelectedItemPosition();
		bidAskInfo.triggerPrice = et_triggerPrice.getText().toString();
		if(bidAskInfo.rss==null){
			bidAskInfo.rss = new RecentSearchStruct();
		}
		Editable editStockCode = stockCodeEdit.getEditableText();
		if (editStockCode != null && !editStockCode.toString().equals("")) {
			// The saved code must be all digits here, or parseInt throws.
			int stockCode = Integer.parseInt(stockCodeEdit.getEditableText().toString());
			RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(stockCode));
			if(rsscache != null){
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
				bidAskInfo.rss.setTimestamp(tv_quote_time.getText().toString());
			}
		}
		
	}
	
	/**
	 * Restores the saved quote first through resetStockInfo(rss), then the field texts and spinner
	 * positions. stockInt is recovered from the saved code when no stock is set, and focus then
	 * moves to linearLayout8 so no input field keeps it.
	 */
	public void resetBidAskTicketInfo() {
		if(bidAskInfo != null){
			if (bidAskInfo.rss!=null)
				resetStockInfo(bidAskInfo.rss);
			stockCodeEdit.setText(bidAskInfo.stockCode);
			et_price.setText((bidAskInfo.price));
			et_qty.setText((bidAskInfo.qty));
			et_triggerPrice.setText(bidAskInfo.triggerPrice);
			ordTypeSpinner.setSelection(bidAskInfo.orderType);
			ordCriteriaSpinner.setSelection(bidAskInfo.orderGtd);
			if (stockInt<=0&&bidAskInfo.rss!=null&&bidAskInfo.rss.getCode()!=null&&!bidAskInfo.rss.getCode().equals(""))
				stockInt=Integer.valueOf(bidAskInfo.rss.getCode());
		}
		linearLayout8.requestFocus();
	}
	/**
	 * Holds the saved form: text values as shown, spinner positions and a quote snapshot in rss.
	 * cleanBid restores the defaults, including order type position 1.
	 */
	private class BidAskTicketInfo{
		String stockCode = "";
		String price = "";
		String qty = "";
		int orderType = 1;
		int orderGtd = 0;
		int ordCriteria = 0;
		String triggerPrice = "0";
		RecentSearchStruct rss =null;
		
		public void cleanBid(){
			stockCode = "";
			price = "";
			qty = "";
			orderType = 1;
			orderGtd = 0;
			ordCriteria = 0;
			triggerPrice = "0";
			rss = null;
		}
	}

	/**
	 * A single progress dialog is made with the first context given and reused after that. The
	 * user cannot cancel it.
	 */
	public void showProgressDiog(Context ct) {
		if (pd == null)
			pd = new ProgressDialog(ct);
		
		pd.setCancelable(false);
		pd.setMessage(getActivity().getResources().getString(R.string.loading));
		pd.show();
	}
	
	public void dissmissProgressDiog(){
		if(pd != null&&pd.isShowing())
			pd.dismiss();
	}
	
	/**
	 * The host is kept so init can hand it to the keypad.
	 */
	public BidAskTicketFM(TradeMainFM tradeMainFM) {
		this.tradeMainFM=tradeMainFM;
	}
	LinearLayout linearLayout8;ImageView separator;RelativeLayout rl_acc;
	/**
	 * The order matters. The view must exist before init looks up views, isCreated lets
	 * setUserVisibleHint act, and refreshOrderTicket reads the extras and builds the form. Only
	 * then are the saved values laid over it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.order_ticket, null);
		isCreated = true;
		super.init();
		refreshOrderTicket();
		resetBidAskTicketInfo();
		return view;
	}
	
	/**
	 * Product "1" always shows the count view, with the count text and the retain info only when
	 * ConnectionTool.getUserCount is above 0. Product "3" shows the count view without the retain
	 * info, and any other product hides both. A non-numeric count throws NumberFormatException.
	 */
	private void setMsg(){
		if(ConnectionTool.userProductId.equals("1")){
			int count=Integer.valueOf(ConnectionTool.getUserCount());
			if(count>0){
				tv_retaininfo.setVisibility(View.VISIBLE);
				String countText=" " + count;
				tv_quotecnt.setText(countText);
			}else{
				tv_quotecnt=(TextView)view.findViewById(R.id.tv_quotecnt);
				tv_retaininfo.setVisibility(View.GONE);
			}
			tv_quotecnt.setVisibility(View.VISIBLE);	
		}else if(ConnectionTool.userProductId.equals("3")){
			tv_retaininfo.setVisibility(View.GONE);
			tv_quotecnt.setVisibility(View.VISIBLE);
		}else{
			tv_retaininfo.setVisibility(View.GONE);
			tv_quotecnt.setVisibility(View.GONE);
		}

	}

	/**
	 * Restores labels and stockInfo from a saved quote, falling back to the cached record for each
	 * missing field. stockInfo uses the saved record when it has a board lot and the cached one
	 * otherwise. Outside SS mode, nothing is set unless a cached record exists.
	 */
	protected void resetStockInfo(RecentSearchStruct rss) {
		if (rss!= null){
			      updateQuoteInfo(rss);
			      RecentSearchStruct rsscache = ConnectionTool.getRecentStock(String.valueOf(rss.getCode()));
			      if (rss.getCurrency()!=null){
			    	  tv_currency.setText(rss.getCurrency().trim());
			      }
			      else if (rsscache != null && rsscache.getCurrency()!=null){
			    	  tv_currency.setText(rsscache.getCurrency().trim());
			      }
			      if ((rss.getBoardLot() != null)&&!"".equals(rss.getBoardLot())){
				      tv_lotsize.setText(" " + rss.getBoardLot() + " / " +   getActivity().getResources().getString(R.string.OrdTicket_Lot));
			      } else if (rsscache != null){
					      tv_lotsize.setText(" " + rsscache.getBoardLot() + " / " +  getActivity().getResources().getString(R.string.OrdTicket_Lot));
			      }
			      if (rss.getName() != null){
			          tv_stockName.setText(MQS.processCodeName(rss.getName_tc(),rss.getName_sc(),rss.getName_eng()));
			      } else if (rsscache != null){
			    	  tv_stockName.setText(MQS.processCodeName(rsscache.getName_tc(),rsscache.getName_sc(),rsscache.getName_eng()));
			      }   
			      
			      if (isSS){
				      if (rss!= null&&rss.getBoardLot()!=null&&!"".equals(rss.getBoardLot()))
				             stockInfo.setValuesFromRecent(rss);
				      else if ((rsscache != null))
					         stockInfo.setValuesFromRecent(rsscache);	      
				  }else if (rsscache != null){
					   if (rss!= null&&rss.getBoardLot()!=null&&!"".equals(rss.getBoardLot()))
				            stockInfo.setValuesFromRecent(rss);
					   else
						    stockInfo.setValuesFromRecent(rsscache);
				  }
			}
     }
	/**
	 * Empty text becomes "0". A code of zero or less falls back to the previous stock, if there is
	 * one, and otherwise clears the stock. A valid code is padded to five digits, e.g. 5 becomes
	 * "00005", and a lookup is sent only when it differs from the previous code or a refresh has
	 * cleared that code.
	 */
	private void formatstockdisplay(){
		Editable editStockCode = stockCodeEdit.getEditableText(); 
		if(editStockCode .toString().equals("")){
			stockCodeEdit.setText("0");
		}
		// Text that is not all digits throws NumberFormatException here.
		stockInt = Integer.parseInt(stockCodeEdit.getEditableText().toString());
		if (previousStockCode != null&&!previousStockCode.equals("")&&!previousStockCode.equals("0")&&stockInt<=0) {
			stockInt = Integer.parseInt(previousStockCode);
		}
	    if (stockInt <= 0){
	    	resetStockInfo();
	    }
	    else {
	    	String stockCode = String.format("%05d", stockInt);
	    	stockCodeEdit.setText(stockCode);
			if (!isSS){
				if (previousStockCode == null || !Formatter.format5DigitCode(previousStockCode).equals(stockCode)) {
		    		   stockInfo.clear();
		               sendStockInfoRequest();
			    }
			}
			else{
				if(previousStockCode == null || !Formatter.format5DigitCode(previousStockCode).equals(stockCode)){
					stockInfo.clear();
		            sendStockInfoRequest(); 
				}
			}	     	
	    }
		    
	}
	/**
	 * With HIGHLIGHT_OR_CURSOR the focused field's text is fully selected, and otherwise the
	 * cursor goes to its end. Only the first focused field among quantity, price and stock code is
	 * changed.
	 */
	private void setSelect() {
		if (TradeConfigUtils.HIGHLIGHT_OR_CURSOR){
			if (et_qty != null && et_qty.isFocused()) {
				et_qty.selectAll();
			} else if(et_price != null && et_price.isFocused()){
				et_price.selectAll();
			} else if(stockCodeEdit != null && stockCodeEdit.isFocused()) {
				stockCodeEdit.selectAll();
			}
		} else {
			if (et_qty != null && et_qty.isFocused()) {
				et_qty.setSelection(et_qty.getText().toString().length());
			} else if(et_price != null && et_price.isFocused()){
				et_price.setSelection(et_price.getText().toString().length());
			} else if(stockCodeEdit != null && stockCodeEdit.isFocused()) {
				stockCodeEdit.setSelection(stockCodeEdit.getText().toString().length());
			}			
		}
	}

	/**
	 * Does nothing until onCreateView has run. Becoming visible resubscribes in SS mode, restores
	 * any saved stock after setting previousStockCode to its code, and refreshes the count line.
	 * Becoming hidden drops the subscription, saves the form and closes the keypad.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isCreated) {
			if (isVisibleToUser) {
				if (isSS)
					sendRequest(codes,fieldIDs,true);
				if (bidAskInfo != null && bidAskInfo.rss != null && bidAskInfo.rss.getCode() != null) {
					previousStockCode = bidAskInfo.rss.getCode();
					resetBidAskTicketInfo();
				}
				setMsg();
			} else {
				removeRequest(codes,fieldIDs);
				saveBidAskTicketInfo();
				closeKeyBoard();
			}
		}
	}
	
	/**
	 * Performs the same restore as setUserVisibleHint, before super.onResume. isVisible is set
	 * first so that restored quotes are shown.
	 */
	@Override
	public void onResume() { 
		isVisible = true;
		linearLayout8.requestFocus();
		setMsg();
		if (isSS)
			sendRequest(codes,fieldIDs,true);
		if (bidAskInfo != null && bidAskInfo.rss != null && bidAskInfo.rss.getCode() != null) {
			previousStockCode = bidAskInfo.rss.getCode();
			resetBidAskTicketInfo();
		}
		setMsg();
		super.onResume();
	} 
	
	/**
	 * For a 1920 px screen with the price field's top at 620, y is 600 and rtQuotePosY becomes
	 * 1320.
	 */
	public void setPricePosByScreen(){
		// on-screen location of the price field, raised by 20px
		int[] location = new int[2];
		et_price.getLocationOnScreen(location);
		location[1] -= 20;
		int y = location[1];
		
		//getting device screen_height
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_height = dm.heightPixels;

		// distance from the bottom of the screen
		rtQuotePosY = screen_height - y;
	}

	/**
	 * Hides the system keyboard, records the current code as previousStockCode and stores the
	 * price field's position in rtQuotePosY.
	 */
	protected void openRTQuoteWin(){
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				Bundle bundle = new Bundle();
				bundle.putString("STOCK_CODE", stockCodeEdit.getText().toString());
				bundle.putString("STOCK_NAME", tv_stockName.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				
				previousStockCode = stockCodeEdit.getText().toString();   
				
				setPricePosByScreen();
		
	}
	

	@Override
	public void onDetach() {

		super.onDetach();
	}
	/**
	 * Setting previousStockCode to null means sendStockInfoRequest never skips the lookup as a
	 * repeat.
	 */
	@Override
	public void onDataRefresh() {
		previousStockCode = null;
		sendStockInfoRequest();
		
	}

	/**
	 * Builds the confirm dialog from the form, one at a time. It also sets stockCode, from
	 * stockInfo when loaded and from the code field otherwise, and that value is what the order
	 * request sends. New orders use the order layout with the reference row hidden, and other
	 * actions use the modify layout.
	 */
	void showConfirmDialog(){
		dissmissProgressDiog();
		if (confirmDialog == null || !confirmDialog.isShowing()) {
			
			Context mContext = getActivity();
			LayoutInflater inflater = (LayoutInflater)
			 mContext.getSystemService("layout_inflater");
			double price = getPrice();
			int qty = getQty();
			String ccy = stockInfo.getCurrency();
			double d = price * qty;
			View layout;
				
			if (orderAction.equals("N")){ 
				layout = inflater.inflate(
						R.layout.orderconfirm,
						(ViewGroup)view.findViewById(R.id.ConfirmView_Layout_Root));
				layout.findViewById(R.id.tr_refval).setVisibility(View.GONE);
			}
			else
				layout = inflater.inflate(
						R.layout.modify_order_confirm,
						(ViewGroup)view.findViewById(R.id.ConfirmView_Layout_Root));			
			
			if (BID_ASK.equals("B")) layout.setBackgroundResource(R.drawable.bidconfirmbg);
			else if (BID_ASK.equals("A")) layout.setBackgroundResource(R.drawable.askconfirmbg);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(layout);
			confirmDialog = builder.create();
			
			if (orderAction.equals("N")) confirmDialog.setTitle(getActivity().getResources().getText(R.string.order_confirm));
			else confirmDialog.setTitle(getActivity().getResources().getText(R.string.modOrd_confirm));
			
			TextView text;
			String valueText;
			DecimalFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
			String sPrice = textPriceFormatter.format(price);
			boolean isAUCTION = isOrdTypeAUCTION();
			
			//Set Acc number
			text = (TextView)layout.findViewById(R.id.AccNo_Val);
			String AccNo = ConnectionTool.loginDataMap.get("accountId");
			text.setText(AccNo + "        ");
			
			text = (TextView)layout.findViewById(R.id.Action_Val);
			valueText = getSpinnerText((int) ordTypeSpinner.getSelectedItemId());
			text.setText(valueText);
				
			text = (TextView)layout.findViewById(R.id.BidAsk_Val);
			if (BID_ASK.equals("B")){ 
				text.setText(getActivity().getResources().getText(R.string.OrdTicket_Bid));
				((TextView)layout.findViewById(R.id.tv_totalAmt_label)).setText(getActivity().getResources().getString(R.string.OrdTicket_Amount_B));
			}
			else if (BID_ASK.equals("A")) {
			    text.setText(getActivity().getResources().getText(R.string.OrdTicket_Ask));
			    ((TextView)layout.findViewById(R.id.tv_totalAmt_label)).setText(getActivity().getResources().getString(R.string.OrdTicket_Amount_S));
			}	
			
			if ((stockInfo.getStockCode()==null)||(stockInfo.getStockCode().equals(""))){
		    	 stockCode = stockCodeEdit.getText().toString();
			}
			else{
		    	stockCode = stockInfo.getStockCode();
			}
			int stCodeInt = Integer.parseInt(stockCode);	 
			
			text = (TextView)layout.findViewById(R.id.StockCode_Val);
		    text.setText(String.format("%05d", stCodeInt));
		    
			layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
			text = (TextView)layout.findViewById(R.id.StockName_Val);
			text.setText(stockInfo.getStockName());
			
			// An auction order shows the currency followed by " - " instead of a price.
			text = (TextView)layout.findViewById(R.id.Price_Val);
			if (isAUCTION){
				text.setText(stockInfo.getCurrency() + " - ");
			}
			else{
			    text.setText(stockInfo.getCurrency() + " " + sPrice);
			}
			text = (TextView)layout.findViewById(R.id.Qty_Val);
			text.setText(qtyFormatter.format(qty));
			
			text = (TextView)layout.findViewById(R.id.Goodtilldate);
			valueText = TradeUtil.getOrderCriteriaText(ordCriteriaSpinner);
			// Any criterion other than the first also shows its trigger price.
			if(ordCriteriaSpinner.getSelectedItemId()!=0)
				valueText+=" "+textPriceFormatter.format(TradeUtil.getTriggerPrice(et_triggerPrice));
			text.setText(valueText);
			
			//Show Total amount
				text = (TextView)layout.findViewById(R.id.Amount_Val);
				// For example, a price of 1.5 and a quantity of 2000 show an amount of 3000 in the
				// stock's currency.
				double amount = price * qty;
				text.setText(ccy + " " +  Util.getFormattedAmountMoney(amount));
				
			text = (TextView)layout.findViewById(R.id.exchange_code);
			text.setText(TradeUtil.getMarketName());
			
			confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getText(R.string.confirm), new DialogInterface.OnClickListener()  {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// New orders ("N") are sent as new orders. Any other action sends a modify of
					// origRefNo.
					if (orderAction.equals("N")){
						showProgressDiog(getActivity());
						sendDtdcCode = "0";
						sendAPINewOrderRequest();
					} else {
						showProgressDiog(getActivity());
						TradeApi.sendAPIModifyOrder(BidAskTicketFM.this, sessionId, origRefNo, stockCode, getPrice(), getQty(), exchangeCode, apiModifyOrderHandler);
					}
					// The buttons stay disabled after either request until the response handler
					// enables them.
					setBidAskBtnEnabled(false);
				}
			}  );
			
			confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getResources().getText(R.string.cancel), new DialogInterface.OnClickListener()  {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}  );
			confirmDialog.show();
		}
	}
	
	/**
	 * Exchange code sent with every order, modify and charge request.
	 */
	String exchangeCode = "HKEX";

	

	/**
	 * Requests the order charge. Any side other than "B" is sent as "S", and the answer goes to
	 * apiOrderChargeHandler.
	 */
	protected void sendAPIOrderChargeRequest(Fragment fragment,String sessionID,String orderSide,String stockCode,String orderType,double dPrice,int iQty) {
		
		String BuySell;
		if (orderSide.equals("B")) BuySell = "B"; else BuySell = "S";
		
	    TradeApi.getRefPrice(fragment,sessionID,BuySell,stockCode,orderType, dPrice,iQty, exchangeCode, apiOrderChargeHandler);
	    
	}

	/**
	 * Returns net charge, net amount and currency in that order, each "" when missing. Values are
	 * filled only when the JSON has a returnCode, and a bare "RTN00001" or non-JSON text returns
	 * three empty strings. An errorCode of RTN00003 shows a logout prompt and returns null, so
	 * callers must check for null.
	 */
	public String[] updateOrderCharge(String responseMsg){
		String[] refPrice = new String[]{"",""  ,""};
		LogUtil.e("info", "orderCharge response:"+responseMsg);
		if (!responseMsg.equals("RTN00001")) {

			if (Util.isJSON(responseMsg)) {
				String retCode = Util.getJSONData(responseMsg).get("errorCode");
				if (retCode != null && retCode.equals("RTN00003")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(TradeMain.getRespString(retCode, getActivity().getResources())).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LogoutInterface.goToLogout();
							}
					});
					AlertDialog alert = builder.create();
					alert.show();
					refPrice=null;
				} else {
					
					Map<String, String> dataMap = Util.getJSONData(responseMsg);
					if (dataMap.containsKey("returnCode")) {
						
						if (dataMap.containsKey("netCharge")) 
							refPrice[0] =  dataMap.get("netCharge");
						if (dataMap.containsKey("netAmount")) 
							refPrice[1] = dataMap.get("netAmount");
						if (dataMap.containsKey("ccy")) 
							refPrice[2] = dataMap.get("ccy");
						
					}

				}
			}
		}
		return refPrice;
	}
}

/*
 * Builds and runs a bottom popup order ticket that places a new buy or sell order or changes an
 * existing one, with price steps from the Util China price helpers and quantity steps from the lot
 * size. showPopupWindow inflates or reuses the ticket and keypad popups, then setView and
 * refreshOrderTicket read the intent extras, and init wires every widget. Stock details come back
 * through sendStockInfoRequest and the inherited refresh callback. The bid/ask button runs
 * validation and then showConfirmDialog, whose confirm sends the order through TradeApi. The reply
 * handlers pass the response to updateNewOrder or updateModifyOrder, which show a result dialog, a
 * share-transfer prompt or a logout prompt. Fields such as BID_ASK, orderAction, stockInfo and the
 * popup references carry state from one step to the next.
 */
package com.telvezo.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.TradeUtil;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.rtquote.RTQuoteActivityForFM;
import com.telvezo.struct.OrderTypeStruct;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.trademain.TradeMain;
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
 * Inherits init, sendRequest, removeRequest and the refresh(list) callback from QuoteIntegrate,
 * which is how stock data is requested and delivered to this ticket.
 */
public class BidAskChinaTicketForQuoteFM extends QuoteIntegrate{
	
	public static QuoteQueue quoteQueue;
	/**
	 * Milliseconds between repeated steps while a +/- button is held; the first repeat is posted
	 * 300 ms after the long press.
	 */
	private static final int upDownButtonInteval = 80;
	/**
	 * Starts at -100 and is overwritten by setPricePosByScreen with the ticket layout's measured
	 * height.
	 */
	public static int rtQuotePosY = -100;
	/**
	 * Source tags matched against the "SRC" extra; they decide the title, which rows show, the
	 * popup height and which keypad layout is used.
	 */
	public static String FROM_QUOTE = "1";
	public static String FROM_TRADE_STAUS = "2";
	public static String FROM_PORTFOLIO = "3";
	public static String FROM_NEWS = "4";
	public static String FROM_TRADE_LAND_ORDER = "5";
	public static String FROM_TRADE_LAND_PLF = "6";
	/**
	 * Used with isFloatWindow in updateModifyOrder: when both are true, the result dialog is built
	 * on the fragment's activity instead of alertContext.
	 */
	public static boolean isPoputWindow = false;
	/**
	 * Created or reused by showPopupWindow and then handed to setView, so within that flow it is
	 * the same window as popWindow.
	 */
	public PopupWindow popupWindow;
	/**
	 * Keypad popups are cached per layout (portrait and landscape); mKeyboard is pointed at
	 * whichever one the current source needs.
	 */
	public PopupWindow mKeyboardPort;
	public PopupWindow mKeyboard_land;
	
	private  TableLayout toBidAskLayout;
	private  LinearLayout lv_title;
	private  TableLayout layout_ticket;
	private  LinearLayout tl_ticket;
	private  TextView tv_title;
	private  TextView tv_stockName;
	private  TextView tv_stockCode;
	private  TextView tv_currency;
	private  TextView tv_lotsize;
	private Button toAskButton;
	private Button toBidButton;
	private Button rtQuoteButton;
	private TableRow tr_ordType;
	private TableRow tr_spinner;
	private static final String TAG = "BidAskTicketForQuote";
	
	private TextView tv_ordertype_land;
	private TextView tv_orderType2;
	private Button bidAskButton;
	private Button resetButton;
	private Spinner keySpinner;
	private EditText et_price;
	private Button priceUpButton;
	private Button priceDownButton;
	private Button qtyUpButton;
	private Button qtyDownButton;
	private EditText et_qty;
	/**
	 * Reapplied through setHeight after every bid/ask repaint so that a background change does not
	 * alter the button height.
	 */
	private final int BIDASKBUTTOM_HEIGHT=40;
	public final int KEYBORAD_HEIGHT = 320;
	public final int KEYBORAD_GLOBAL_HEIGHT = 280;
	/**
	 * When true, updateModifyOrder builds its alert on parent and applies a transition, and
	 * setPricePosByScreen reads the title position instead of the price field.
	 */
	boolean isFloatWindow=true;
	private ImageButton dtdc_btn; 
	
	private String sessionId = null;
	private String returnCode = "";
	private Activity parent;
	/**
	 * the current view
	 */
	private View view;
	
	/**
	 * Extra vertical offset used when the ticket is repositioned below API N; setButtomHeight sets
	 * it.
	 */
	private int buttomHeight=0;
	private int ishowbuttomHeight=110;
	
	/**
	 * Set by setView; every widget lookup goes through view, which is popWindow's content.
	 */
	private PopupWindow popWindow = null;
	private PopupWindow mKeyboard = null;
	/**
	 * "B" means bid and "A" means ask; it drives colours, titles and the "B"/"S" flag sent with a
	 * new order.
	 */
	private String BID_ASK = "B";
	/**
	 * Stock code without an exchange prefix; cache lookups and requests prepend the
	 * EXCHANGE_CODE_MAP entry for exchangeCode.
	 */
	private String stockStr = "";
	
	/**
	 * Overwritten with the earliest good-till date before a new order is sent and while the
	 * confirm dialog is built.
	 */
	String tradeDate = null;
	
	/**
	 * Quantity from the "QTY" extra; it is -1 until refreshOrderTicket runs and 0 when the extra
	 * is absent, and only a positive value takes precedence over the lot size.
	 */
	private int inQty = -1;
	/**
	 * Price from the "PRICE" extra, forced to 0 when SET_NOMINAL_PRICE asks for the stock's
	 * nominal price instead.
	 */
	private double price = 0;
	
	/**
	 * Largest number of spinner steps built on each side of the current value, and the number
	 * quoted in the spinner remark.
	 */
	private int qtySpinnerCount = 50;
	private int priceSpinnerCount = 50;
	/**
	 * Remarks are built once on first use and cached for the life of this object.
	 */
	private String qtySpinnerRemark = null;
	private String priceSpinnerRemark = null;
	/**
	 * When false, initSpinner reverses the list it built and remaps the selected index.
	 */
	private boolean sortASC = false;
	/**
	 * "A" makes getPrice read 0 regardless of the field text; any non-empty value hides the
	 * order-type row.
	 */
	private String queueType = "";
	/**
	 * "R" labels the reset button Reset and "C" labels it Close; the button closes the ticket
	 * either way.
	 */
	private String allowAction = "R";
	/**
	 * "N" is a new order; any other value takes the modify path, which refers to the order in
	 * origRefNo.
	 */
	private String orderAction = "N";
	private String origRefNo = "";
	private boolean setNominal = false;
	private boolean isOpenRTQuoteWin = false;
	/**
	 * Hold flags: a long click sets them, a touch-up or a click clears them, and the repeat
	 * runnables check them before re-posting themselves.
	 */
	private boolean priceDownBtnDown = false;
	private boolean priceUpBtnDown = false;
	private boolean qtyDownBtnDown = false;
	private boolean qtyUpBtnDown = false;
	protected boolean isNewsContent = false;
	private String fromSrc = FROM_QUOTE;
	/**
	 * Filled from cached or pushed stock data; it supplies lot size, currency and nominal price.
	 * dtdcStockInfo holds the alternate code shown by the toggle button.
	 */
	private StockInfoStruct stockInfo = new StockInfoStruct();
	private StockInfoStruct dtdcStockInfo = new StockInfoStruct();
	/**
	 * Grouped with three decimals, for example 1234.5 becomes "1,234.500", and parse reads the
	 * grouped text back; qtyFormatter turns 12000 into "12,000".
	 */
	private NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	private NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
	/**
	 * Runs the repeat runnables on the thread that created this object.
	 */
	private Handler handler = new Handler();
	/**
	 * Code and field lists of the current subscription; each new request removes the old
	 * subscription before reusing the lists.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	Resources res = null;
	/**
	 * Alternate code from "DTDC_STOCK"; a non-empty value shows the toggle button, dtdcChange
	 * records which code is displayed, and isGetDtdc routes the next refresh.
	 */
	private String dtdcStock = "";
	boolean dtdcChange = false;
	boolean isGetDtdc = false;
	/**
	 * "0" on ordinary sends; after the user accepts the transfer prompt it carries transferRequest
	 * into the resent order.
	 */
	private String sendDtdcCode = "0";
	String transferRequest="0";
	/**
	 * When true, closing the ticket or a successful order broadcasts an "isQuoteDual" intent and
	 * then clears the flag, so the broadcast happens once per opening.
	 */
	boolean isQuoteDual = false;
	/**
	 * Cleared on each refresh so that the first stock-info update fills the quantity field and
	 * later updates leave it alone.
	 */
	boolean isSet = false;
	/**
	 * Whether the previous showPopupWindow call carried "IS_QUOTE"; showPopupWindow uses it to
	 * choose between a light update and a full re-initialisation.
	 */
	public boolean preQuote = false;
	/**
	 * Kept so a second tap cannot stack another confirm dialog; alertDialog holds the transfer
	 * prompt, which is replaced when a new one is shown.
	 */
	private AlertDialog confirmDialog;
	private AlertDialog alertDialog;
	
	
	Fragment fm;
	/**
	 * Stores the host fragment and publishes this instance in Util.GLOBAL_CHINA_TICKET, where the
	 * most recently constructed ticket replaces any earlier one.
	 */
	public BidAskChinaTicketForQuoteFM(Fragment fm){
		this.fm= fm;
		Util.GLOBAL_CHINA_TICKET=this;
	}
	/**
	 * Only the most recent progress dialog is kept, so dissmissProgressDiog can close only that
	 * one.
	 */
	ProgressDialog pd =null;
	public void setButtomHeight(int buttomHeight){
		this.buttomHeight=buttomHeight;
	}
	/**
	 * Must run before refreshOrderTicket, because init and keyBoradInit look up every widget
	 * through view and mKeyboard.
	 */
	public void setView(Activity parent,
			PopupWindow pWin,PopupWindow mKeyboard){
		this.parent=parent;
		this.popWindow = pWin;
		this.mKeyboard = mKeyboard;
		this.view = pWin.getContentView();
	}
	
	private int getKeyBoardHeight(){
			return KEYBORAD_HEIGHT;
	}
	
	/**
	 * Adds nothing to the base Handler; incoming messages are simply passed to super.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);	
		}
	};
	
	// repeated price / qty steps while a +/- button is held down
	private Runnable priceUpDelayed = new Runnable() {
		@Override
		public void run() {
			// Each run steps once from the field's current text, writes the result back with the
			// cursor at the end, and re-posts itself every 80 ms while priceUpBtnDown is still
			// set.
			double price = getPrice();
			price = Util.getChinaPriceUp(1, price);
			setText(et_price, priceFormatter.format(price));
			if (priceUpBtnDown){
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};
	private Runnable priceDownDelayed = new Runnable() {
		@Override
		public void run() {
			double price = getPrice();
			price = Util.getChinaPriceDown(1, price);
			setText(et_price, priceFormatter.format(price));
			if (priceDownBtnDown){
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};
	private Runnable qtyUpDelayed = new Runnable() {
		@Override
		public void run() {
			// Quantity repeat steps use stockInfo's lot size, so the step size follows whichever
			// stock was loaded last.
			int qty = getQty();
			qty = Util.getQtyUp(qty, stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyUpBtnDown){
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};
	private Runnable qtyDownDelayed = new Runnable() {
		@Override
		public void run() {
			int qty = getQty();
			qty = Util.getQtyDown(qty, stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyDownBtnDown){
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};
	
	/**
	 * Parses a modify-order reply, sets the activity result, dismisses progress and shows a result
	 * dialog, returning true only when the code is "RTN00000". The reply may be the bare text
	 * "RTN00001", JSON, or delimited text.
	 */
	public boolean updateModifyOrder(String responseMsg){
		Resources res = view.getResources();
		LogUtil.e("updateModifyOrder  msg --- ",responseMsg);
		boolean success = false;
		// Default code, kept as is when the reply is exactly "RTN00001", because parsing is
		// skipped in that case.
		returnCode = "RTN00001";
		String errorMsg = "";
		// Defaults to the original reference, so a successful reply without a reference still
		// shows the order number.
		String returnRefNum = origRefNo;
		if (!responseMsg.equals("RTN00001")){
			if (Util.isJSON(responseMsg)){
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				// A returnCode counts only when refNum is also present; a JSON reply with
				// returnCode but no refNum becomes "RTN00002", and errorCode is used only when
				// returnCode is absent.
				if(dataMap.containsKey("returnCode")){
					if(dataMap.containsKey("refNum")){
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");						
					}else{
						returnCode = "RTN00002";
					}
				}else if (dataMap.containsKey("errorCode")){
					returnCode = dataMap.get("errorCode");
					
				}else{
					returnCode = "RTN00002";
				}
				
				if(dataMap.containsKey("errorMessage")){
					errorMsg = dataMap.get("errorMessage");
				}
			}else{
				// With one field the reply carries only a code; otherwise the first two fields are
				// code and reference, and any further fields are ignored.
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1){
					// DELIM mode output
					returnCode = dataArray[0];
				}else{
					returnCode = dataArray[0];
					returnRefNum = (dataArray[1]);
				}
			}
		}
		
		// "RTN00003" sets RESULT_CANCELED and later leads to a logout dialog; every other code,
		// failures included, sets RESULT_OK.
		if (returnCode.equals("RTN00003")){
			fm.getActivity().setResult(fm.getActivity().RESULT_CANCELED);
		}else{
			fm.getActivity().setResult(fm.getActivity().RESULT_OK);
		}		
		
		String title;
		String resultMsg = "";
		
		// On success the ticket is closed before the dialog appears, and a pending quote-dual
		// broadcast is sent.
		if (returnCode.equals("RTN00000")){
			title = res.getText(R.string.modOrd_change_success).toString();
			success = true;
			popWindow.dismiss();
			if(isQuoteDual){
				Intent mIntent = new Intent("isQuoteDual");
				parent.sendBroadcast(mIntent);
				isQuoteDual = false;
			}
		}else{
			title = res.getText(R.string.modOrd_change_fail).toString();
			LogUtil.e("errorMsg",responseMsg);
			// If turnUnicode throws, the raw message is kept; an empty message falls back to the
			// text TradeMain.getRespString gives for the code.
			try{
				errorMsg = Util.turnUnicode(errorMsg);
			} catch (Exception e){
				// keep the raw message
			}
			
			if(errorMsg == null || errorMsg.equals(""))
				errorMsg = TradeMain.getRespString(returnCode, res);
			resultMsg = Util.turnNewline(errorMsg);
			resultMsg += "\n";
		}
		// The reference line is appended only on success.
		if (returnRefNum != null && returnCode.equals("RTN00000")){
			resultMsg += res.getText(R.string.OrdTicket_RefNo)+": "+returnRefNum;
		}
		
		Context alertContext ;
		if (isFloatWindow) {
			alertContext = parent;
			parent.overridePendingTransition(R.anim.push_down_out, R.anim.push_down_out);
		} else {
			alertContext = view.getContext();
		}
		
		AlertDialog.Builder builder ;
		if(isFloatWindow && isPoputWindow) {
			builder =new AlertDialog.Builder(fm.getActivity());
		} else {
			builder =new AlertDialog.Builder(alertContext);
		}			
		
		// This dialog has no title and cannot be cancelled; its only button starts the logout.
		if (returnCode.equals("RTN00003")){
			builder.setMessage(res.getText(R.string.RTN00003).toString())
			.setCancelable(false)
			.setPositiveButton(
					res.getText(R.string.confirm).toString(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							LogoutInterface.goToLogout();
						}
					});
		}else{
			builder.setTitle(title);
			builder.setMessage(resultMsg).setCancelable(false)
					.setPositiveButton(res.getText(R.string.confirm).toString(),
							new DialogInterface.OnClickListener() {
								// On success the host fragment is refreshed when it is a
								// QuoteIntegrate.
								public void onClick(DialogInterface dialog, int id) {
									if(returnCode.equals("RTN00003")){
										LogoutInterface.goToLogout();
									}else if (returnCode.equals("RTN00000") && fm instanceof QuoteIntegrate){
										((QuoteIntegrate) fm).onDataRefresh();
									}
								}
							});
		}
		// Progress is dismissed just before the result dialog is shown, so the two never overlap.
		dissmissProgressDiog();
		AlertDialog alert = builder.create();
		alert.show();
		
		return success;	
	}
	
	/**
	 * Places the cursor after the new text so that further keypad input appends to it.
	 */
	private void setText(EditText et, String str){
		int strLen = str.length();
		
		et.setText(str);
		et.setSelection(strLen,strLen);
	}
	/**
	 * A negative price leaves the field untouched but still refreshes the quote button text and
	 * selection; for an auction order type the price is blanked and all price inputs are disabled.
	 */
	public void setPrice (double price){
		if (price >= 0){
			
			if (isOrdTypeAUCTION()){
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			}else{
				et_price.setText(priceFormatter.format(price));
				et_price.setEnabled(true);	
				priceUpButton.setEnabled(true);
				priceDownButton.setEnabled(true);
			}
		}

		setRtQuoteBtnText();
	}
	/**
	 * Labels the quote button by MQS.getAShareType, leaving the text unchanged for any other type,
	 * then reapplies the highlight or cursor rule through setSelect.
	 */
	private void setRtQuoteBtnText(){
		if (MQS.getAShareType()== MQS.AShare_Type.ASHARE_BMP){
			rtQuoteButton.setText(res.getString(R.string.quotelink_BMP));
		}else if (MQS.getAShareType()== MQS.AShare_Type.ASHARE_STREAMING){
			rtQuoteButton.setText(res.getString(R.string.quotelink_S));
		}
		
		setSelect();
	}
	private double getPrice(){
		// Parses grouped text, so "1,234.500" gives 1234.5; empty text gives 0.0, queueType "A"
		// always gives 0.0, and a parse failure is logged and leaves 0.0.
		String tempStr = this.et_price.getText().toString();
		
		if(queueType.equals("A"))
			tempStr = "";
		if (tempStr.equals(""))
			tempStr = "0.0";
		
		double price = 0.0;
		try{
			price = priceFormatter.parse(tempStr).doubleValue();
		}catch (ParseException e){
			if (Log.isLoggable(TAG, Log.ERROR)) {
				LogUtil.e(TAG, e.toString());
		    }
		}
		
		return price;
	}
	private int getQty(){
		// Commas are stripped, so "12,000" gives 12000; an empty field is rewritten to "0" as a
		// side effect.
		String tempStr = this.et_qty.getText().toString().replaceAll(",", "");
		if (tempStr.equals("")){
			tempStr = "0";
			this.et_qty.setText(tempStr);
		}
		
		int qty = 0;
		try{
			qty = Integer.valueOf(tempStr).intValue();
		}catch (Exception e){
			if (Log.isLoggable(TAG, Log.ERROR)) {
				LogUtil.e(TAG, e.toString());
		    }else {
		    	qty = 0;
			}
		}
		
		return qty;
	}
	
	protected void sendAPIModifyOrderRequest(){
		// Sends the original reference together with the current field values, and the reply goes
		// to apiModifyOrderHandler.
		TradeApi.sendAPIModifyOrder(fm, sessionId, origRefNo, 
					this.stockStr, getPrice(), getQty(), exchangeCode, apiModifyOrderHandler);
	}
	/**
	 * inital parameters and UI when the new search is set
	 */
	public void refreshOrderTicket(Intent intent){
		// Every extra except DTDC_STOCK falls back to a default, so a reused ticket does not keep
		// values from an earlier order; the intent must carry a non-null extras bundle.
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("BID_ASK")){
			BID_ASK = bundle.getString("BID_ASK");
		}else{
			BID_ASK = "B";
		}
		
		if (bundle.containsKey("STOCK_CODE")){
			this.stockStr = bundle.getString("STOCK_CODE");
		}else{
			this.stockStr = "";
		}
		
		if(bundle.containsKey("IS_QUOTE_DUAL")){
			if(bundle.getString("IS_QUOTE_DUAL").equals("Y")){
				isQuoteDual= true;
			}else{
				isQuoteDual= false;
			}
		}else{
			isQuoteDual= false;
		}
		
		if (bundle.containsKey("GTD")){
			this.tradeDate = bundle.getString("GTD");
		}else{
			this.tradeDate = "";
		}
		
		if (bundle.containsKey("QTY")){
			inQty = bundle.getInt("QTY");
		}else{
			inQty = 0;
		}
		
		if (bundle.containsKey("SET_NOMINAL_PRICE")){
			setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
		}else{
			setNominal = false;
		}
		
		if (bundle.containsKey("NEWS_CONTENT")){
			isNewsContent = bundle.getBoolean("NEWS_CONTENT");
		}else{
			isNewsContent = false;
		}
		
		// When a nominal price is requested, the passed PRICE is ignored and price stays 0 until
		// stock info supplies the nominal price.
		if (!setNominal && bundle.containsKey("PRICE")){
			price = bundle.getDouble("PRICE");
		}else{
			price = 0;
		}

		if (bundle.containsKey("ALLOW_ACTION")){
			allowAction = bundle.getString("ALLOW_ACTION");
		}else{
			allowAction = "R";
		}
		if (bundle.containsKey("QUEUE_TYPE")){
			queueType = bundle.getString("QUEUE_TYPE");
		}else{
			queueType = "";
		}
		if (bundle.containsKey("ORDER_ACTION")){
			orderAction = bundle.getString("ORDER_ACTION");
		}else{
			orderAction = "N";
		}
		if (bundle.containsKey("REF_NO")){
			origRefNo = bundle.getString("REF_NO");
		}else{
			origRefNo = "";
		}
		if (bundle.containsKey("SRC")){
			fromSrc = bundle.getString("SRC");
		}else{
			fromSrc = FROM_QUOTE;
		}
		// Unlike the other extras this one has no default, so an earlier value stays when the
		// extra is absent.
		if(bundle.containsKey("DTDC_STOCK")){
			dtdcStock = bundle.getString("DTDC_STOCK");
		}

		// init must come before keyBoradInit because the keypad listeners rely on et_price and
		// et_qty, which init looks up.
		isSet = false;
		init();
		keyBoradInit();
	}
	private TextView tv_key;
	/**
	 * Binds the digit, dot, delete, return and close keys of the current keypad popup, and finds
	 * the spinner row and remark inside that keypad.
	 */
	private void keyBoradInit() {
		tr_spinner = (TableRow) mKeyboard.getContentView().findViewById(R.id.tableRowSpinner);
		tv_key = (TextView) mKeyboard.getContentView().findViewById(R.id.tv_key);
		keySpinner = (Spinner) mKeyboard.getContentView().findViewById(R.id.keySpinner);
		// Edits whichever of the price or quantity field has focus, looking both up through view
		// on each click; when neither has focus a key press does nothing.
		class DigOnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				EditText priceEdit = (EditText) view.findViewById(R.id.EditTextPrice);
				EditText qtyEdit = (EditText) view.findViewById(R.id.EditTextQty);
				EditText focus = null;
				
				if(priceEdit.isFocused()){
					focus = priceEdit;
				}else if (qtyEdit.isFocused()){
					focus = qtyEdit;
				}
				
				if (focus != null) {
					if(v.getId()==R.id.bt_close){
						mKeyboard.dismiss();
						setBottomPopupWindow(false);
						updateBidAskButton();
					}else if(v.getId()==R.id.bt_del){//del
						int beforeLenght;
						beforeLenght=focus.getText().toString().length();
						
						int st=focus.getSelectionStart();
						int end=focus.getSelectionEnd();
						if(st==end){//no select text
							if (st > 0) {
								String last_st = String.valueOf(focus.getText().charAt(st - 1));
								if (last_st != null && !last_st.equals("") && last_st.equals(",")) {
									focus.getText().delete(st - 2, end);
								} else {
									focus.getText().delete(st - 1, end);
								}
							}
						}else{// select text
							focus.getText().delete(st,end);
						}
						
						// After a deletion in the quantity field the text is regrouped, and the
						// cursor moves by the change in length so it stays beside the same digits.
						if(et_qty.isFocused()){
							if(et_qty.getText()!=null&&!et_qty.getText().toString().equals("")){
								String text=focus.getText().toString().replaceAll(",", "");
								et_qty.setText(qtyFormatter.format(Long.valueOf(text)));
								
								int afterLength;
								int spread ;
								afterLength=focus.getText().toString().length();
								spread=afterLength-beforeLenght;
								
								if(st+spread>=0){
									et_qty.setSelection(st+spread);
								}else{
									et_qty.setSelection(0);
								}
							}
						}
					}else if(v.getId()==R.id.bt_dot){//dot
						String st2 = (String) ((TextView) v).getText();
						if(priceEdit==focus){// edit price
							if (focus.getText().toString().indexOf('.') < 0) {
								int st=focus.getSelectionStart();
								int end=focus.getSelectionEnd();
								if(end!=st){//select text
									focus.getText().delete(st,end);
								}
								focus.getText().insert(st,st2);
							}
						}
					}else if(v.getId()== R.id.keyreturn){
						EditText et=null;
						if(focus==priceEdit){
							qtyEdit.requestFocus();
							et=et_qty;
						}else if(focus==qtyEdit){
							mKeyboard.dismiss();
							setBottomPopupWindow(false);
							updateBidAskButton();
						}
						tr_spinner.setVisibility(View.VISIBLE);
						showSpinner(tv_key, keySpinner, et);
					}else{
						int beforeLenght;
						beforeLenght=focus.getText().toString().length();
						
						String st2 = (String) ((TextView) v).getText();
						int st=focus.getSelectionStart();
						int end=focus.getSelectionEnd();
						if(end!=st){//select text
							focus.getText().delete(st,end);
						}
						focus.getText().insert(st,st2);
						
						
						if(et_qty.isFocused()){
							et_qty.setText(qtyFormatter.format(getQty()));
							
							int afterLength;
							int spread;
							afterLength=focus.getText().toString().length();
							spread=afterLength-beforeLenght;
							
							if(st+spread>0){
								et_qty.setSelection(st+spread);
							}else{
								et_qty.setSelection(1);
							}
						}
					}
				}
			}
		}

		// Each key gets its own listener instance; calling this again on a later refresh replaces
		// the earlier listeners.
		View bt1= mKeyboard.getContentView().findViewById(R.id.dig1);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig2);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig3);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig4);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig5);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig6);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig7);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig8);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig9);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig0);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig20);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.dig30);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.keyreturn);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.bt_dot);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.bt_del);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1= mKeyboard.getContentView().findViewById(R.id.bt_close);
		bt1.setOnClickListener(new DigOnClickListener());

	}
	/**
	 * Shows the remark for the field; choosing a spinner item writes it into the field with the
	 * cursor at the end, and tapping the remark rebuilds the list from the field's current text
	 * before opening it.
	 */
	private void showSpinner(TextView tv_key, final Spinner keySpinner,final EditText et) {
		tv_key.setText(getSpinnerRemark(et));
		keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String value = arg0.getItemAtPosition(arg2).toString();
				et.setText(value);
				et.setSelection(value.length());
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		tv_key.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initSpinner(keySpinner, et);
				keySpinner.performClick();
			}
		});
	}

	/**
	 * Built once per field, for example left text + " 50 " + right text; any other field, or null,
	 * gives "".
	 */
	private String getSpinnerRemark(EditText et) {
		String remarkText="";
		if(et==et_price){//for Price
			if(priceSpinnerRemark==null){
				priceSpinnerRemark =fm.getActivity().getResources().getString(R.string.orderSpinnerValue_left)
				+" "+priceSpinnerCount+" "+fm.getActivity().getResources().getString(R.string.orderSpinnerValue_price_right);
			}
			remarkText=priceSpinnerRemark;
		}else if(et==et_qty){//for Qty
			if(qtySpinnerRemark==null){
				qtySpinnerRemark = fm.getActivity().getResources().getString(R.string.orderSpinnerValue_left)
						+" "+qtySpinnerCount+" "+fm.getActivity().getResources().getString(R.string.orderSpinnerValue_qty_right);
			}
			remarkText=qtySpinnerRemark;
		}
		return remarkText;
	}

	@Override
	protected void init() {
		super.init();
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		tl_ticket = (LinearLayout) view.findViewById(R.id.TicketLayout);
		toBidAskLayout=(TableLayout)view.findViewById(R.id.ToBidAskLayout);
		layout_ticket = (TableLayout) view.findViewById(R.id.layout_ticket);
		res = view.getContext().getResources();
		tv_title = (TextView) view.findViewById(R.id.TextView_Title);
		lv_title = (LinearLayout) view.findViewById(R.id.lv_title);
		tv_stockName =(TextView) view.findViewById(R.id.StockNameValue);
		tv_ordertype_land = (TextView) view.findViewById(R.id.tv_ordertype_land);
		tv_orderType2 = (TextView) view.findViewById(R.id.tv_orderType2);
		tv_stockName.setText("");
		tv_stockCode = (TextView) view.findViewById(R.id.StockCodeValue);
		tv_stockCode.setText("");
		
		tv_currency = (TextView) view.findViewById(R.id.TextView_Currency);
		tv_lotsize = (TextView) view.findViewById(R.id.TextView_Lot);
		rtQuoteButton = (Button) view.findViewById(R.id.Btn_RTQuote);
		
		et_price = (EditText) view.findViewById(R.id.EditTextPrice);
		et_price.setBackgroundResource(R.drawable.edittext_bg);
		et_price.setEnabled(true);
		et_price.setText("");
		/******* default layout *********/
		String plus= view.getContext().getString(R.string.OrdTicket_Plus);
		String minus= view.getContext().getString(R.string.OrdTicket_Minus);
		// When buttonType is not "0" the roles swap: the view with the Plus id becomes the down
		// button and vice versa, while each label follows the role.
		if("0".equals(SettingHandler.buttonType)){
			priceUpButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
			priceUpButton.setText(plus);
			priceDownButton.setText(minus);
			qtyUpButton.setText(plus);
			qtyDownButton.setText(minus);
		}else{
			priceUpButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			priceUpButton.setText(plus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton.setText(minus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
			qtyUpButton.setText(plus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton.setText(minus);
		}
		
		priceUpButton.setEnabled(true);
		priceDownButton.setEnabled(true);
		
		///////////////to bid/////////
		toBidButton = (Button) view.findViewById(R.id.Btn_ToBid);
		toBidButton.setText(R.string.OrdTicket_Bid);
		toAskButton = (Button) view.findViewById(R.id.Btn_ToAsk);
		toAskButton.setText(R.string.OrdTicket_Ask);
		
		/////////////////////////////
		et_qty = (EditText) view.findViewById(R.id.EditTextQty);
		et_qty.setBackgroundResource(R.drawable.edittext_bg);
		et_qty.setText("");
		tr_ordType = (TableRow) view.findViewById(R.id.TableRow_OrdType);
		view.setFocusableInTouchMode(true);
		// Back on key-down closes the ticket, and any key event closes the keypad; returning false
		// lets the event continue to other handlers.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(popWindow!=null){
							popWindow.dismiss();
						}

					} 
				}
				if(mKeyboard!=null){
					mKeyboard.dismiss();
				}
				return false;
			}
		});
		
		bidAskButton = (Button) view.findViewById(R.id.Btn_BidAsk);
		setBidAskBtnEnabled(true);
		resetButton = (Button) view.findViewById(R.id.Btn_Reset);
		// Needs bidAskButton and resetButton, which must already be looked up.
		resetLandSize();
		TextView label = (TextView) view.findViewById(R.id.TextView_StockCode);
		label = (TextView) view.findViewById(R.id.TextView_Price);
		label.setText(res.getString(R.string.OrdTicket_Price));
		label = (TextView) view.findViewById(R.id.TextView_Qty);
		label.setText(res.getString(R.string.OrdTicket_Qty));
		label = (TextView) view.findViewById(R.id.TextView_OrdType);
		label.setText(res.getString(R.string.OrdTicket_OrderType));
		label = (TextView) view.findViewById(R.id.TextView_OrdType1);
		label.setText(res.getString(R.string.OrdTicket_OrderType));
		
		/*
		 * RTQuote
		 */
		rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));
		updateBidAskButton();
		// On Honeycomb and later the fields keep a text input type, and their touch handlers
		// switch it off briefly; earlier versions get TYPE_NULL outright.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			et_price.setInputType(InputType.TYPE_CLASS_TEXT);
			et_qty.setInputType(InputType.TYPE_CLASS_TEXT);
		}else {
			et_price.setInputType(InputType.TYPE_NULL);
			et_qty.setInputType(InputType.TYPE_NULL);
		}
		
		dtdc_btn = (ImageButton) view.findViewById(R.id.dtdc_btn);
		if (dtdcStock != null && !dtdcStock.equals("")) {
			dtdc_btn.setVisibility(View.VISIBLE);
		} else {
			dtdc_btn.setVisibility(View.GONE);
		}
		
		// Toggles between the alternate code and the loaded stock. Integer.parseInt drops leading
		// zeros, so "0123" is sent as "123". A cache miss requests data with isGetDtdc set, so the
		// reply fills the alternate fields.
		dtdc_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!dtdcChange) {
					stockStr = String.valueOf(Integer.parseInt(dtdcStock));
					tv_stockCode.setText(dtdcStock);
					
					RecentSearchStruct cacheStockInfo =ConnectionTool.getRecentStock(String.valueOf(Integer.parseInt(dtdcStock))); 
					if(cacheStockInfo==null){
						DTDCsendStockInfoRequest(String.valueOf(Integer.parseInt(dtdcStock)));
					} else {
						tv_stockName.setText(cacheStockInfo.getName());
						tv_currency.setText(Util.getCcy(cacheStockInfo.getCurrency()));
					}
					
					dtdcChange = true;
				} else {
					stockStr = String.valueOf(Integer.parseInt(stockInfo.getStockCode()));
					tv_stockCode.setText(StockFormatter.formatCode(stockStr));
					tv_stockName.setText(stockInfo.getStockName());
					tv_currency.setText(Util.getCcy(stockInfo.getCurrency()));
					dtdcChange = false;
				}
			}
		});
		// Title and stock loading run only when a code was passed. A modify title carries the
		// original reference in brackets.
		if (!"".equals(stockStr)){
			if(isNewsContent){
				lv_title.setVisibility(View.GONE);
				toBidAskLayout.setVisibility(View.VISIBLE);
			}else{
				lv_title.setVisibility(View.VISIBLE);
				toBidAskLayout.setVisibility(View.GONE);
			}
			if (orderAction.equals("N")){
				if (BID_ASK.equals("B")){
					tv_title.setText(res.getText(R.string.OrdTicket_Bid));
				}else{
					tv_title.setText(res.getText(R.string.OrdTicket_Ask));
				}
			}else{
				if (BID_ASK.equals("B")){
					tv_title.setText(res.getText(R.string.modOrd_bid_title));
				}else{
					tv_title.setText(res.getText(R.string.modOrd_ask_title));
				}
				tv_title.setText(tv_title.getText()+"("+origRefNo+")");
			}
			tv_orderType2.setVisibility(View.GONE);
			RecentSearchStruct rss = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockStr);
			// Cached data is used only when no nominal price is needed; otherwise a fresh request
			// is sent and its result arrives through refresh.
			if (!setNominal && rss != null){
				this.updateStockInfo();
			}else{
				this.sendStockInfoRequest();
			}
			tv_stockCode.setText(stockStr);
			tv_title.setTextColor(Color.rgb(255, 255, 255));
			
		}
		if (fromSrc.equals(FROM_PORTFOLIO) || fromSrc.equals(FROM_TRADE_LAND_PLF)){
			tv_title.setText(res.getText(R.string.portfolio_liquidate_sell).toString().trim());
		}
		// Closes the keypad, stores the ticket height for the quote window, then starts the quote
		// activity.
		rtQuoteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mKeyboard.dismiss();
				setPricePosByScreen();
				isOpenRTQuoteWin = false;
				if (!isOpenRTQuoteWin) {
					openRTQuoteWin();
				}
			}
		});

		// Without a positive passed quantity the field starts at Util.getQtyUp from 0 with the
		// current lot size; stockInfo may still hold the previous stock at this point.
		if (this.inQty > 0){
			et_qty.setText(qtyFormatter.format(inQty));
		}else{
			int qty = Util.getQtyUp(0, stockInfo.getLotSize());
			et_qty.setText(qtyFormatter.format(qty));
		}

		// A zero or missing price still shows as "0.000", the formatter's output for 0.
		if (setNominal){
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		}else{
			if (price != 0)
				et_price.setText(priceFormatter.format(price));
			else
				et_price.setText(priceFormatter.format(0));
		}


		if (allowAction.equals("R")){
			resetButton.setText(R.string.OrdTicket_Reset);
			
		}else if (allowAction.equals("C")){
			resetButton.setText(R.string.OrdTicket_Close);
		}

		
		if (queueType.equals("")){
			// 0 is View.VISIBLE.
			tr_ordType.setVisibility(0);
		}else{
			tr_ordType.setVisibility(View.GONE);
		}
		// The held-button repeat runs like this: a long click sets the flag and posts the runnable
		// after 300 ms, the runnable re-posts itself every 80 ms, and a touch-up clears the flag
		// and removes the pending post. These touch listeners return false, so normal click
		// handling still runs.
		priceUpButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP){
					if (priceUpBtnDown){
						priceUpBtnDown = false;
						handler.removeCallbacks(priceUpDelayed);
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
		priceUpButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				priceUpBtnDown = true;
				handler.postDelayed(priceUpDelayed, 300);
				return false;
			}
		});
		priceDownButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP){
					if (priceDownBtnDown){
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
		// A click either ends a running repeat or, when none is running, takes a single step.
		priceUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (priceUpBtnDown){
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				}else{
					double price = getPrice();
					price = Util.getChinaPriceUp(1, price);
					setText(et_price, priceFormatter.format(price));
				}				
			}
		});
		priceDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (priceDownBtnDown){
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				}else{
					double price = getPrice();
					price = Util.getChinaPriceDown(1, price);
					setText(et_price, priceFormatter.format(price));
				}				
			}
		});
		qtyUpButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP){
					if (qtyUpBtnDown){
						qtyUpBtnDown = false;
						handler.removeCallbacks(qtyUpDelayed);
					}
				}
				return false;
			}
		});
		qtyUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (qtyUpBtnDown){
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				}else{
					int qty = getQty();
					qty = Util.getQtyUp(qty, stockInfo.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});
		qtyDownButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP){
					if (qtyDownBtnDown){
						qtyDownBtnDown = false;
						handler.removeCallbacks(qtyDownDelayed);
					}						
				}
				return false;
			}
		});
		qtyDownButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (qtyDownBtnDown){
					qtyDownBtnDown = false;
					handler.removeCallbacks(qtyDownDelayed);
				}else {
					int qty = getQty();
					qty = Util.getQtyDown(qty, stockInfo.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});
		// Sends any pending quote-dual broadcast, then closes both the ticket and the keypad.
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isQuoteDual){
					Intent mIntent = new Intent("isQuoteDual");
					parent.sendBroadcast(mIntent);
					isQuoteDual = false;
				}
				popWindow.dismiss();
				mKeyboard.dismiss();
			}
		});
		toBidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBidAsk("B");
				
			}
		});
		toAskButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeBidAsk("A");
				
			}
		});
		// Repaints the button, closes the keypad, and opens the confirm dialog only when
		// validation passes and no confirm dialog is already showing; both order actions open the
		// same dialog.
		bidAskButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateBidAskButton();
				if(mKeyboard.isShowing()){
					mKeyboard.dismiss();
					setBottomPopupWindow(false);
				}
				if (validation()){
					//show OrdTicket Confirm
					if( confirmDialog != null && confirmDialog.isShowing() == true){
						return;
					}
					
					if (orderAction.equals("N")){						
						showConfirmDialog(null);						
					}else{
						showConfirmDialog(null);
					}
				}
				

			}
		});
		// Opens the keypad anchored to the fragment's view at the bottom and lifts the ticket
		// above it when it is not already showing.
		et_price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tr_spinner.setVisibility(View.VISIBLE);
				showSpinner(tv_key, keySpinner,et_price);
				if(!mKeyboard.isShowing()){
					setBottomPopupWindow(true);
					updateBidAskButton();
					mKeyboard.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
				}
			}
		});
		et_price.setOnTouchListener(new View.OnTouchListener() {
			
			// On Honeycomb and later, the touch is dispatched with the input type set to TYPE_NULL
			// and the type restored afterwards, and the event is consumed; requestFocus then
			// triggers the focus listener that shows the keypad.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tr_spinner.setVisibility(View.VISIBLE);
				boolean returnValue = false;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						int inType = ((EditText) v).getInputType();
						((EditText) v).setInputType(InputType.TYPE_NULL);
						((EditText) v).onTouchEvent(event);
						((EditText) v).setInputType(inType);
						returnValue = true;
						v.requestFocus();
				} else {
						((EditText) v).selectAll();
				}

				showSpinner(tv_key, keySpinner,et_price);
				return returnValue;
			}
		});
		et_qty.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tr_spinner.setVisibility(View.VISIBLE);
				boolean returnValue = false;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						int inType = ((EditText) v).getInputType();
						((EditText) v).setInputType(InputType.TYPE_NULL);
						((EditText) v).onTouchEvent(event);
						((EditText) v).setInputType(inType);
						returnValue = true;
						v.requestFocus();
				} else {
						((EditText) v).selectAll();
				}

				showSpinner(tv_key, keySpinner,et_qty);
				return returnValue;
			}
		});
		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Entering a non-empty price other than "0" while the quantity is 0 fills the
				// quantity with one lot step from Util.getQtyUp.
				if((getQty()==0)&&(!"".equals(s.toString()))&&(!"0".equals(s.toString()))){
					int qty =Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus rebinds the spinner, applies the highlight or cursor rule, lifts
				// the ticket, and shows the keypad when it is hidden.
				if (hasFocus) {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner,et_price);

					setSelect();
					setBottomPopupWindow(true);
					if(!mKeyboard.isShowing()){
						updateBidAskButton();
						mKeyboard.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
					}


				}
			}
		});
		et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner,et_qty);

					setSelect();

					setBottomPopupWindow(true);
					if(!mKeyboard.isShowing()){
						updateBidAskButton();
						mKeyboard.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
					}

				}
			}
		});
		et_qty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tr_spinner.setVisibility(View.VISIBLE);
				showSpinner(tv_key, keySpinner,et_qty);
				if(!mKeyboard.isShowing()){
					setBottomPopupWindow(true);
					updateBidAskButton();
					mKeyboard.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
				}
			}
		});
		// The +/- buttons are hidden here, so stepping is done through the keypad and the spinner;
		// their listeners stay bound.
		rtQuoteButton.setVisibility(View.VISIBLE);
		priceUpButton.setVisibility(View.GONE);
		priceDownButton.setVisibility(View.GONE);
		qtyUpButton.setVisibility(View.GONE);
		qtyDownButton.setVisibility(View.GONE);
		tv_currency.setVisibility(View.VISIBLE);
		tv_lotsize.setVisibility(View.VISIBLE);

		View tmpView = view.findViewById(R.id.StockName_row);
		// Opened from a quote, the ticket hides the stock-name row and gives the price row 25 px
		// of top padding.
		if (fromSrc.equals(FROM_QUOTE)){
			tmpView.setVisibility(View.GONE);
			tmpView = view.findViewById(R.id.stockPrice_row);
			tmpView.setPadding(tmpView.getPaddingLeft(), 25, tmpView.getPaddingRight(), tmpView.getPaddingBottom());
		}else{
			tmpView.setVisibility(View.VISIBLE);
		}
		if (fromSrc.equals(FROM_PORTFOLIO) || fromSrc.equals(FROM_TRADE_LAND_PLF)){
			tv_title.setText(res.getText(R.string.portfolio_liquidate_sell).toString().trim());
		}
		tmpView = view.findViewById(R.id.OrderType_Row1);
		tmpView.setVisibility(View.GONE);
		tv_ordertype_land.setVisibility(View.GONE);
		tmpView = view.findViewById(R.id.TableRow_OrdType);
		// From trade status, the editable order-type row is swapped for a fixed row that shows the
		// order_type_L text.
		if (fromSrc.equals(FROM_TRADE_STAUS)){
			tmpView = view.findViewById(R.id.OrderType_Row1);
			tmpView.setVisibility(View.VISIBLE);
			tmpView = view.findViewById(R.id.TableRow_OrdType);
			tmpView.setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.TextView_OrderTypeValue);
			tv.setText(fm.getActivity().getResources().getString(R.string.order_type_L));
		}else if (fromSrc.equals(FROM_TRADE_LAND_ORDER) || fromSrc.equals(FROM_TRADE_LAND_PLF)){
			rtQuoteButton.setVisibility(View.GONE);
			tv_ordertype_land.setVisibility(View.VISIBLE);
			OrderTypeStruct.getOrderTypeStruct(queueType, fm.getActivity());	
			tv_ordertype_land.setText(fm.getActivity().getResources().getString(R.string.order_type_L));
		}
		
		// With no A-share quote type configured, the quote button is hidden whatever the source.
		if (MQS.getAShareType() == MQS.AShare_Type.ASHARE_NONE)
			rtQuoteButton.setVisibility(View.GONE);
		
		setRtQuoteBtnText();
	}
	

	/**
	 * Only the landscape trade sources are affected: button heights shrink by 12 and 8 px, rows
	 * get small negative margins, and both input fields widen by 100 px.
	 */
	private void resetLandSize(){
		if (fromSrc.equals(FROM_TRADE_LAND_ORDER) || fromSrc.equals(FROM_TRADE_LAND_PLF)){
			LayoutParams lp1 = bidAskButton.getLayoutParams();
			LayoutParams lp2 = resetButton.getLayoutParams();
			lp1.height -= 12;
			lp2.height -= 8;
			bidAskButton.setLayoutParams(lp1);
			resetButton.setLayoutParams(lp2);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, -3, 0, -3);
			View v = view.findViewById(R.id.stockPrice_row);
			v.setLayoutParams(lp);
			v = view.findViewById(R.id.stockQty_row);
			v.setLayoutParams(lp);
			v = view.findViewById(R.id.TableRow_OrdType);
			v.setLayoutParams(lp);
			v = view.findViewById(R.id.TableRow_bidAskBtn);
			v.setLayoutParams(lp);
			v = view.findViewById(R.id.StockName_row);
			v.setLayoutParams(lp);
			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpt.setMargins(0, -4, 0, -1);
			v = view.findViewById(R.id.TextView_Currency);
			v.setLayoutParams(lpt);
			v = view.findViewById(R.id.TextView_Lot);
			v.setLayoutParams(lpt);
			
			LayoutParams lp_price = et_price.getLayoutParams();
			LayoutParams lp_qty = et_qty.getLayoutParams();
			lp_price.width += 100;
			lp_qty.width += 100;
			et_price.setLayoutParams(lp_price);
			et_qty.setLayoutParams(lp_qty);
		}
	}
	

	
	private Handler apiNewOrderHandler = new Handler() {
		// Dismisses progress and re-enables the button first, then drops the reply if the fragment
		// is gone; a String reply reaches updateNewOrder only when MQS.checkErrorMsg returns
		// false.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);		
			if (fm == null || !fm.isAdded())
				return;
			if (msg.obj instanceof String){
				LogUtil.d("msg", "toString = "+msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), true))
					updateNewOrder(msg.obj.toString());
			}			
		};
	};
	
	/**
	 * Repaints only when the side actually changes, so asking for the current side leaves colours
	 * and title as they are. The trade-status label and the fixed height are applied every time.
	 */
	public void changeBidAsk(String bid_ask){
		Resources res = view.getResources();
		
		if ("A".equals(bid_ask)){
			if (BID_ASK.equals("B")){
				BID_ASK = "A";
				tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);
				lv_title.setBackgroundResource(R.drawable.askheaderbg);
				tv_title.setText(R.string.OrdTicket_Ask);
				bidAskButton.setBackgroundResource(R.drawable.askbutton);
				bidAskButton.setText(R.string.OrdTicket_Ask);
			}
		}else if ("B".equals(bid_ask)){
			if (BID_ASK.equals("A")){
				BID_ASK = "B";
				tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);
				lv_title.setBackgroundResource(R.drawable.bidheaderbg);
				tv_title.setText(R.string.OrdTicket_Bid);
				bidAskButton.setBackgroundResource(R.drawable.bidbutton);
				bidAskButton.setText(R.string.OrdTicket_Bid);
			}
		}
		if (fromSrc.equals(FROM_TRADE_STAUS)){			
			bidAskButton.setText(R.string.confirm);
		}
		bidAskButton.invalidate();
		bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
		bidAskButton.invalidate();
	}
	/**
	 * Repaints everything from the current BID_ASK unconditionally; the title is set only for new
	 * orders, and portfolio sources replace it with the liquidate-sell text.
	 */
	private void updateBidAskButton() {
		Resources res = view.getResources();
		
		if ("N".equals(orderAction)) {
			if (BID_ASK.equals("B")){
				tv_title.setText(R.string.OrdTicket_Bid);
			} else if (BID_ASK.equals("A")) {
				tv_title.setText(R.string.OrdTicket_Ask);
			}
		}
		
		if (BID_ASK.equals("B")) {
			tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);
			lv_title.setBackgroundResource(R.drawable.bidheaderbg);
			bidAskButton.setBackgroundResource(R.drawable.bidbutton);
			bidAskButton.setText(R.string.OrdTicket_Bid);
		} else if (BID_ASK.equals("A")) {
			tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);
			lv_title.setBackgroundResource(R.drawable.askheaderbg);
			bidAskButton.setBackgroundResource(R.drawable.askbutton);
			bidAskButton.setText(R.string.OrdTicket_Ask);
		}
		
		if (fromSrc.equals(FROM_PORTFOLIO) || fromSrc.equals(FROM_TRADE_LAND_PLF)){
			tv_title.setText(res.getText(R.string.portfolio_liquidate_sell).toString().trim());
		}
		
		if (fromSrc.equals(FROM_TRADE_STAUS)){				
			bidAskButton.setText(R.string.confirm);
		}
		bidAskButton.invalidate();
		bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
		bidAskButton.invalidate();
	}
	/**
	 * Sent as the order type with every new order; isOrdTypeAUCTION compares it with "A", and
	 * validation rejects it when empty.
	 */
	private  String defaultOrderType = "PL";
	/**
	 * Replaced from the "EXCHANGE_CODE" extra each time showPopupWindow runs, falling back to
	 * "HKEX".
	 */
	String exchangeCode="HKEX";

	
	private void sendAPINewOrderRequest(){
		// The ticket's "A" side is sent as "S".
		String buySell;
		if (BID_ASK.equals("B")){
			buySell = "B";
		}else{
			buySell = "S";
		}
		  

		// Uses the first date after initGTDate's ascending string sort, or an empty date when none
		// is available.
		String gtds[] = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));
		if( gtds!= null && gtds.length > 0){
			tradeDate = gtds[0];
		} else {
			tradeDate = "";
		}
					
		String criteria = "NOW";
		String minQty = "0";
		
			// The reply goes to apiNewOrderHandler; sendDtdcCode is "0" unless the user accepted a
			// transfer prompt.
			TradeApi.sendAPINewOrder(fm, sessionId, buySell, stockStr, 
				defaultOrderType, getPrice(), getQty(), tradeDate, 
				sendDtdcCode, exchangeCode, criteria, minQty, 
				apiNewOrderHandler);
	
	}

	public void setBidAskBtnEnabled(boolean enable){
		bidAskButton.setEnabled(enable);
	}
	
	/**
	 * Copies cached or pushed data into stockInfo and the labels; the lot label appears only for a
	 * positive lot size, and a requested nominal price overwrites the price field on every update.
	 */
	private void updateStockInfo(RecentSearchStruct rss){
		if (rss != null){
			stockInfo.setValuesFromRecent(rss);
			stockInfo.setStockCode(StockFormatter.formatCode(stockStr));
			String stockCode = stockInfo.getStockCode();
			tv_stockName.setText(stockInfo.getStockName());
			tv_stockCode.setText(StockFormatter.formatCode(stockCode));
			tv_currency.setText(Util.getCcy(stockInfo.getCurrency()));
			Resources res = view.getContext().getResources();
			if (stockInfo.getLotSize() > 0){
				tv_lotsize.setText(stockInfo.getLotSize()+" / "+res.getString(R.string.OrdTicket_Lot));
				// The passed quantity, or the lot size, fills the quantity only on the first
				// update, so later refreshes keep what the user typed.
				if (!isSet){
					et_qty.setText(qtyFormatter.format(inQty > 0 ? inQty : stockInfo.getLotSize()));
					isSet = true;
				}
			}
			if (setNominal){
				et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
			}
			if(isOpenRTQuoteWin){
				isOpenRTQuoteWin = false;
			}
			
		}
	}

	private void updateStockInfo(){
		if (!"".equals(stockStr)){
			// Looks up the cache with the exchange prefix; a miss passes null, which leaves the
			// labels unchanged.
			RecentSearchStruct rss = ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockStr);
			updateStockInfo(rss);
		}
	}
	
	private void sendStockInfoRequest(){
		
		// Clears the labels and quantity so stale details are not shown while the request is
		// pending, then replaces the previous subscription.
		tv_stockName.setText("");
		tv_stockCode.setText("");
		tv_currency.setText("");
		tv_lotsize.setText("");
		et_qty.setText("");

		removeRequest(codes,fieldIDs);
						
		String code = APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+String.valueOf(this.stockStr);
		
		codes.clear();
		codes.add(code);
		fieldIDs.clear();
		
		RecentSearchStruct cacheStockInfo =ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+code); 
		// Field IDs are added only on a cache miss; on a hit the request goes out with an empty
		// field list.
		if(cacheStockInfo==null) {
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
		}
		
		sendRequest(codes, fieldIDs, false);
					
	}
	
	private void DTDCsendStockInfoRequest(String dStock){
		// Uses the code as given, without an exchange prefix, and sets isGetDtdc so that refresh
		// sends the reply to updateDtdcStockInfo.
		isGetDtdc = true;
		removeRequest(codes,fieldIDs);
		
						
		String code = String.valueOf(dStock);
		
		codes.clear();
		codes.add(code);
		fieldIDs.clear();
		
		RecentSearchStruct cacheStockInfo =ConnectionTool.getRecentStock(code); 
		if(cacheStockInfo==null) {
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
		}
		
		sendRequest(codes, fieldIDs, false);
					
	}
	
	private boolean isOrdTypeAUCTION(int position){
		// Looks up the order type at a list position and checks whether its code is "A".
		return "A".equals(OrderTypeStruct.getOrderTypeStruct(position, fm.getActivity()).getOderTypeCode());
	}
	
	private boolean isOrdTypeAUCTION(){
		return "A".equals(defaultOrderType);
	}
	
	private boolean validation(){
		// Checks price, then quantity against the lot size, then order type; the first failure
		// shows a toast and returns false, and an invalid quantity is also selected for retyping.
		Resources res = view.getResources();
		double price = getPrice();
		if(!Util.isChinaValidPrice(1, price)){
			Toast.makeText(view.getContext(), res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT).show();			
		}else {
			int qty = getQty();

			if (!Util.isValidQty(qty, stockInfo.getLotSize())){
				Toast.makeText(view.getContext(), res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT).show();
				et_qty.selectAll();
				
			}else if (defaultOrderType.equals("")){
				Toast.makeText(view.getContext(), res.getText(R.string.RTN00202), Toast.LENGTH_SHORT).show();				
			}else{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Parses a new-order reply like updateModifyOrder, but also reads dtdcStockCode and
	 * transferRequest, and maps delimited replies of three or more fields to "RTN00002".
	 * "RTN00221" shows a transfer prompt; any other code shows a result dialog.
	 */
	public boolean updateNewOrder(String responseMsg){
		Resources res = view.getResources();
		boolean success = false;
		returnCode = "RTN00001";
		String errorMsg = "";
		String returnRefNum = "";
		String dtdcStockCode = "" ;
		if (!responseMsg.equals("RTN00001")){
			if (Util.isJSON(responseMsg)){
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if(dataMap.containsKey("returnCode")){
					if(dataMap.containsKey("refNum")){
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");						
					}else{						
						returnCode = "RTN00002";
					}
					if(dataMap.containsKey("dtdcStockCode")){
						dtdcStockCode = dataMap.get("dtdcStockCode");
					}	
					if(dataMap.containsKey("transferRequest")){
						transferRequest = dataMap.get("transferRequest");
					}						
				}else if (dataMap.containsKey("errorCode")){
					returnCode = dataMap.get("errorCode");
				}else{
					returnCode = "RTN00002";
				}
				
				if(dataMap.containsKey("errorMessage")){
					errorMsg = dataMap.get("errorMessage");
				}
			}else{
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1){
					// DELIM mode output
					returnCode = dataArray[0];
				}else if (dataArray.length == 2) {
					returnCode = dataArray[0];
					returnRefNum = (dataArray[1]);
				} else {
					returnCode = "RTN00002";
				}
			}
		}
		
		if (returnCode.equals("RTN00003")){
			fm.getActivity().setResult(fm.getActivity().RESULT_CANCELED);
		}else{
			fm.getActivity().setResult(fm.getActivity().RESULT_OK);	
		}
		
		String title;
		String resultMsg="";
		
		if (returnCode.equals("RTN00221")) {
			// Trailing zeros are trimmed only when there is a dot: "100.500" becomes "100.5",
			// "100.000" becomes "100" once the bare dot goes, and "100" stays "100" instead of
			// losing its zeros.
			String transfer = transferRequest.contains(".") ? transferRequest.replaceAll("0+$","") : transferRequest;
			transfer = transfer.replaceAll("[.]$","");
			// Placeholder words in the string resource are replaced with the amount and both
			// codes, and slashes become spaces.
			resultMsg = res.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transfer);
			resultMsg = resultMsg.replace("dtdcStockCode", dtdcStockCode).replace("stockCode",stockStr).replaceAll("/", " ");
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(R.string.stock_transfer);
			builder.setMessage(resultMsg).setCancelable(false)
			.setPositiveButton(res.getText(R.string.confirm).toString(),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Accepting resends the same order with the transfer amount; the reply
							// comes back through updateNewOrder again.
							sendDtdcCode = transferRequest;
							
							showProgressDiog(fm.getActivity()); 
							sendAPINewOrderRequest();							
						}
					}).setNegativeButton(res.getText(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							transferRequest = "0";
						}
					});
			dissmissProgressDiog();
			if(alertDialog!=null && alertDialog.isShowing()){				
			    alertDialog.dismiss();
			}
			alertDialog  = builder.create();
			alertDialog.show();
		} else {	
			// Any reply other than the transfer prompt clears the transfer amount, so the next
			// order starts from "0".
			transferRequest = "0";
		if (returnCode.equals("RTN00000")){
			success = true;
			title = res.getText(R.string.new_order_success).toString();
			popWindow.dismiss();
			if(isQuoteDual){
				Intent mIntent = new Intent("isQuoteDual");
				parent.sendBroadcast(mIntent);
				isQuoteDual = false;
			}
		}else{
			title = res.getText(R.string.new_order_fail).toString();
			LogUtil.e("errorMsg",responseMsg);
			try{
				resultMsg = Util.turnUnicode(errorMsg);
			} catch (Exception e){
				resultMsg = errorMsg;
			}
			
			if(errorMsg == null || errorMsg.equals(""))
				resultMsg = TradeMain.getRespString(returnCode, res);
			
			resultMsg = Util.turnNewline(resultMsg);
			resultMsg += "\n";
		}
		// Any non-empty reference is appended, even when the order failed.
		if (!returnRefNum.equals("")){
			resultMsg += res.getText(R.string.OrdTicket_RefNo)+": "+returnRefNum;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		
		if (returnCode.equals("RTN00003")){
			builder.setMessage(res.getText(R.string.RTN00003).toString())
			.setCancelable(false)
			.setPositiveButton(
					res.getText(R.string.confirm).toString(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							LogoutInterface.goToLogout();
						}
					});
		}else{
			builder.setTitle(title);
			builder.setMessage(resultMsg).setCancelable(false)
					.setPositiveButton(res.getText(R.string.confirm).toString(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									if(returnCode.equals("RTN00003")){
										LogoutInterface.goToLogout();
									}
									// On success, confirming also resets the price to "0" and
									// closes the keypad and ticket; the quote-dual broadcast
									// repeats only if the flag was set again after the earlier
									// one.
									if (returnCode.equals("RTN00000")){
										et_price.setText("0");
										mKeyboard.dismiss();
										popWindow.dismiss();
										if(isQuoteDual){
											Intent mIntent = new Intent("isQuoteDual");
											parent.sendBroadcast(mIntent);
											isQuoteDual = false;
										}
									}
									if (returnCode.equals("RTN00000") && fm instanceof QuoteIntegrate){
										((QuoteIntegrate) fm).onDataRefresh();
									}
								}
							});
		}
		dissmissProgressDiog();
		AlertDialog alert = builder.create();
		alert.show();
	  }
		return success;	
	}
	/**
	 * Has no body; it does nothing.
	 */
	public static void callback(Object obj) {
		//do nothing	
	}
	/************* Real time Quotation Window ***************/
	protected void openRTQuoteWin() {		
		// Passes the displayed code and name, the auction flag and the exchange to the quote
		// activity, started from the fragment's activity.
		Bundle bundle = new Bundle();
		bundle.putString(("STOCK_CODE"), tv_stockCode.getText().toString());
		bundle.putString(("STOCK_NAME"), tv_stockName.getText().toString());
		bundle.putBoolean(("IS_AUCTION"), isOrdTypeAUCTION());
		bundle.putString(("EXCHANGE_CODE"), exchangeCode);
		Intent intent =new Intent();
		intent.putExtras(bundle);
		intent.setClass(fm.getActivity(), RTQuoteActivityForFM.class);
		fm.getActivity().startActivity(intent);
	}
	
	// set rtq screen Position;
	public void setPricePosByScreen() {
		
		// Only the ticket layout's measured height is stored in rtQuotePosY; the screen location
		// and display metrics read here do not change it.
		final int[] location = new int[2];
		if (isFloatWindow){
			tv_title.getLocationOnScreen(location);
		}
		else {
			et_price.getLocationOnScreen(location);
			location[1] -= 20;
		}
		int i = location[1];
		DisplayMetrics dm = new DisplayMetrics();
		fm.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		
		rtQuotePosY = tl_ticket.getMeasuredHeight();
	}
	/********************************************************************************/
	
	private void initSpinner(Spinner spinner, EditText focus) {
		// Without cached data for the stock, the spinner offers just "0". With data, the list is
		// built around the field's value using the cached board lot.
		RecentSearchStruct rsscache =ConnectionTool.getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode)+stockStr); 
		List<String> values = new ArrayList<String>();
		
		if(rsscache==null){
			if(focus==et_qty){// qty
				values.add("0");
				spinner.setPrompt(fm.getActivity().getResources().getString(R.string.OrdTicket_Qty));
			}else if(focus==et_price){// price
				values.add("0");
				spinner.setPrompt(fm.getActivity().getResources().getString(R.string.OrdTicket_Price));
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}else{
			String str = focus.getText().toString();
			int lotSize = Integer.parseInt(rsscache.getBoardLot());
			
			int index = -1;
	
			int i;
			
			if(focus==et_qty){// qty
				int qty = 0;
				if(!"".equals(str)){
					try {
						qty = qtyFormatter.parse(str).intValue();
					} catch (ParseException e) {
						qty = Integer.parseInt(str);
					}
				}
				
				// An invalid quantity is first moved up to a valid one, then up to 50 lower steps
				// are added in front, stopping once a step reaches zero or less, and 50 higher
				// steps are appended; index marks the current value.
				if (!Util.isValidQty(qty, lotSize)) {
					qty = Util.getQtyUp(qty, lotSize);
				}
				
				values.add(0, qtyFormatter.format(qty));
				int underQty = qty;
				for (i = 0; i < qtySpinnerCount; i++) {
					underQty = Util.getQtyDown(underQty, lotSize);
					if (underQty <= 0) 
						break;
					values.add(0, qtyFormatter.format(underQty));
				}
				
				index = values.size() - 1;
				for (i = 0; i < qtySpinnerCount; i++) {
					qty = Util.getQtyUp(qty, lotSize);
					values.add(qtyFormatter.format(qty));
				}
				spinner.setPrompt(fm.getActivity().getResources().getString(R.string.OrdTicket_Qty));
			}else if(focus==et_price){// price
				double price = 0.0;
				if(!"".equals(str)){
					try {
						price = priceFormatter.parse(str).doubleValue();
					} catch (ParseException e) {
						price = Double.parseDouble(str);
					}
				}
				
				// The current price is stepped up once, lower steps are added in front until 50
				// are added or a step stops changing the price, and index points at the entry just
				// below the stepped-up price.
				price = Util.getChinaPriceUp(1, price);
				
				values.add(0, priceFormatter.format(price));
								
				double underPrice = price;
				for (i = 0; i < priceSpinnerCount; i++) {
					double previousPrice = underPrice;
					underPrice = Util.getChinaPriceDown(1, underPrice);
						
					if (previousPrice == underPrice) 
						break;
						
					values.add(0, priceFormatter.format(underPrice));
				}
				
				index = values.size() - 1 - 1;
				for (i = 0; i < priceSpinnerCount; i++) {
					price = Util.getChinaPriceUp(1, price);
					values.add(priceFormatter.format(price));
				}
				spinner.setPrompt(fm.getActivity().getResources().getString(R.string.OrdTicket_Price));
			}	
			
			// Reversal remaps the index as count − index − 1; with 11 values an index of 9 becomes
			// 1.
			if (!this.sortASC) {
				List<String> valuesDESC = new ArrayList<String>();
				
				int valueCount = values.size();
				for (i = valueCount - 1; i >= 0; i--) {
					valuesDESC.add(values.get(i));
				}
				values = valuesDESC;
				
				index = valueCount - index - 1;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_spinner_item, values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(index);
		}
	
	}

	@Override
	public void onDataRefresh() {
	}
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if(list.size()>0){
			if (!isGetDtdc) {
				updateStockInfo(list.get(0));
			} else {
				updateDtdcStockInfo(list.get(0));
			}
		}
	}

	
	/**
	 * URL-decodes the comma-separated list, splits it and sorts it as strings, so fixed-width
	 * digit dates come out earliest first; if decoding fails the text is split undecoded.
	 */
	String[] initGTDate(String str){
		String[] tmpgtd=null;
		
		try {
			str = URLDecoder.decode(str,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
			tmpgtd=str.split(",");
			Comparator<String> stringCmp = new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}
			};
			Arrays.sort(tmpgtd, stringCmp);

		return tmpgtd;
	}
	
	
	/**
	 * Creates a new non-cancellable dialog on each call and keeps only the newest one in pd.
	 */
	public void showProgressDiog(Context ct){
		pd =new ProgressDialog(ct);
		pd.setCancelable(false);
		pd.setMessage(fm.getActivity().getResources().getString(R.string.loading));
		pd.show(); 
	}
	
	public void dissmissProgressDiog(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	/**
	 * Shows the alternate stock's name, code and currency, then clears isGetDtdc so later replies
	 * go to stockInfo again.
	 */
	private void updateDtdcStockInfo(RecentSearchStruct rss) {
		if (rss != null) {
			dtdcStockInfo.setValuesFromRecent(rss);
			dtdcStockInfo.setStockCode(StockFormatter.formatCode(dtdcStock));
			String stockCode = dtdcStockInfo.getStockCode();
			tv_stockName.setText(dtdcStockInfo.getStockName());
			tv_stockCode.setText(stockCode);
			tv_currency.setText(Util.getCcy(dtdcStockInfo.getCurrency()));

			isGetDtdc = false;
		}
	}
	
	/**
	 * With HIGHLIGHT_OR_CURSOR the focused field's text is selected, otherwise the cursor goes to
	 * its end; with neither field focused the quantity field is used.
	 */
	private void setSelect() {
		if(TradeConfigUtils.HIGHLIGHT_OR_CURSOR){
			if(et_qty!=null && et_qty.isFocused()) {
				et_qty.selectAll();
			}else if(et_price!=null && et_price.isFocused()) {
				et_price.selectAll();
			}else {
				et_qty.selectAll();
			}
		} else {
			if(et_qty!=null && et_qty.isFocused()) {
				et_qty.setSelection(et_qty.getText().toString().length());
			}else if(et_price!=null && et_price.isFocused()) {
				et_price.setSelection(et_price.getText().toString().length());
			}else {
				et_qty.setSelection(et_qty.getText().toString().length());
			}
		}
	}
	
	/**
	 * Creates the ticket popup only when none is showing, chooses the keypad for the source, and
	 * either updates just the side and price or fully re-initialises the ticket. The intent must
	 * carry extras.
	 */
	public void showPopupWindow(Intent intent, Activity activity) {

		Bundle bundle0 = intent.getExtras();
		boolean isQuote =false;
		if(bundle0.containsKey("IS_QUOTE")){
			isQuote =true;
		}
		String fromSrc = BidAskChinaTicketForQuoteFM.FROM_QUOTE;
		if (bundle0.containsKey("SRC")){
			fromSrc = bundle0.getString("SRC");
		}
		if (bundle0.containsKey("EXCHANGE_CODE")){
			exchangeCode = bundle0.getString("EXCHANGE_CODE");
		}else{
			exchangeCode = "HKEX";
		}
		
		Display d = activity.getWindowManager().getDefaultDisplay();
		
		boolean isnewpopwin=false;
		if (popupWindow == null || !popupWindow.isShowing()){
			isnewpopwin = true;
			if (MQS.isLandscape){
				popupWindow = new PopupWindow(activity.getLayoutInflater().inflate(
						R.layout.order_china_ticket_quote_land, null), LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}else{
				popupWindow = new PopupWindow(activity.getLayoutInflater().inflate(
						R.layout.order_china_ticket_quote, null), LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			
		}
		
		// Quote and trade-status sources on a display at most 600 px high get half its height, so
		// 600 gives 300; landscape trade sources get 52%, so 1000 gives 520.
		if( ( fromSrc.equals(BidAskChinaTicketForQuoteFM.FROM_QUOTE) || fromSrc.equals(BidAskChinaTicketForQuoteFM.FROM_TRADE_STAUS)) && !(d.getHeight() > 600) ){
			popupWindow.setHeight(d.getHeight()/2);
		}else if(fromSrc.equals(BidAskChinaTicketForQuoteFM.FROM_TRADE_LAND_PLF) || fromSrc.equals(BidAskChinaTicketForQuoteFM.FROM_TRADE_LAND_ORDER)){
			popupWindow.setHeight((int)(d.getHeight()*0.52));
		}else{
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		
		if (fromSrc.equals(BidAskChinaTicketForQuoteFM.FROM_TRADE_LAND_PLF) || fromSrc.equals(BidAskChinaTicketForQuoteFM.FROM_TRADE_LAND_ORDER)){
			// Keypads are inflated once per layout and reused; mKeyboard is repointed on every
			// call.
			if (mKeyboard_land == null)
				mKeyboard_land = new PopupWindow(activity.getLayoutInflater()
						.inflate(R.layout.keyboard2_land, null), LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			mKeyboard = mKeyboard_land;
		}else{
			if (mKeyboardPort == null)
				mKeyboardPort = new PopupWindow(activity.getLayoutInflater()
						.inflate(R.layout.keyboard2, null), LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			mKeyboard = mKeyboardPort;
		}

		if(preQuote) {
			// When both the previous and the current call come from a quote and the window was
			// already showing, only the side and price change, keeping the fields and listeners
			// already bound.
			if(isQuote && !isnewpopwin){// previous and current state are quote
				Bundle bundle = intent.getExtras();
				changeBidAsk(bundle.getString("BID_ASK"));
				setPrice(bundle.getDouble("PRICE"));
			} else {
				preQuote = isQuote;
				setView(activity, popupWindow, mKeyboard);
				refreshOrderTicket(intent);
			}
		} else {// previous state is not quote
			preQuote = isQuote;
			setView(activity, popupWindow, mKeyboard);
			refreshOrderTicket(intent);
		}

		// A window that is already showing is not shown again; focusability comes from "ISFOCUS",
		// which defaults to false.
		if (!popupWindow.isShowing()){
			boolean isFocus = false;
			Bundle bundle = intent.getExtras();
			if (bundle.containsKey("ISFOCUS")) {
				isFocus =  bundle.getBoolean("ISFOCUS");
			}
			popupWindow.setFocusable(isFocus);
			popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
			popupWindow.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
		}
	}	
	
	protected void sendAPIOrderChargeRequest(Fragment fm, String sessionId, 
			String orderAction, String stockCode, String orderType, double dPrice, int iQty) {
		
		// Only "B" is sent as a buy; any other action is sent as "S". The reply goes to
		// apiOrderChargeHandler.
		TradeApi.getRefPrice(fm, sessionId, orderAction.equals("B") ? "B":"S" , 
				stockCode, orderType, dPrice, iQty , exchangeCode, apiOrderChargeHandler);
	}
	
	public void showConfirmDialog(String[] refPrice) {
		// Returns early when a confirm dialog is already on screen, so repeated taps do not stack
		// dialogs.
		dissmissProgressDiog();
		if( confirmDialog != null && confirmDialog.isShowing() == true){
			return;			
		}
		Context mContext = fm.getActivity();
		LayoutInflater inflater = (LayoutInflater) fm.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* Start - collect data from screen fields */
		
		double price = getPrice();
		int qty = getQty();
		String ccy = stockInfo.getCurrency();

		double amount = 0;
		// Plain product of the field values; 12.34 at 2,000 shares gives 24,680.
		amount = price*qty;

		View layout;
		
		// The layout follows "N" versus everything else, while the field filling below follows "M"
		// versus everything else.
		if ( orderAction.equals("N") ) {
			layout = inflater.inflate(R.layout.orderconfirm,
					(ViewGroup) view.findViewById(R.id.ConfirmView_Layout_Root));
		} else {
			layout = inflater.inflate(R.layout.modify_order_confirm,
					(ViewGroup) view.findViewById(R.id.ConfirmView_Layout_Root));
		}
		
		// Set Background ASK/BID
		if (BID_ASK.equals("B")){
			layout.setBackgroundResource(R.drawable.bidconfirmbg);
		}else if (BID_ASK.equals("A")){
			layout.setBackgroundResource(R.drawable.askconfirmbg);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		confirmDialog = builder.create();
		if ( orderAction.equals("N") ) {
			confirmDialog.setTitle(view.getResources().getText(R.string.order_confirm));
		} else {
			confirmDialog.setTitle(view.getResources().getText(R.string.modOrd_confirm));
		}
		
		final NumberFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
		TextView text ;
		String sPrice = textPriceFormatter.format(price);
		
		
		boolean isAUCTION = isOrdTypeAUCTION();
		if (orderAction.equals("M")){
			
			text = (TextView) layout.findViewById(R.id.AccNo_Val);
			String AccNo = ConnectionTool.loginDataMap.get("accountId");
			text.setText(AccNo + "        ");
			text = (TextView) layout.findViewById(R.id.RefNo_Val);
			text.setText(origRefNo);
			text = (TextView) layout.findViewById(R.id.Action_Val);
			text.setText(fm.getActivity().getResources().getString(R.string.orderType_PL));
			
			text = (TextView) layout.findViewById(R.id.BidAsk_Val);
			if (BID_ASK.equals("B")){
				text.setText(view.getResources().getText(R.string.OrdTicket_Bid));
				text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
				text.setText(view.getResources().getString(R.string.OrdTicket_Amount_B));
			}else if (BID_ASK.equals("A")){
				text.setText(view.getResources().getText(R.string.OrdTicket_Ask));
				text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
				text.setText(view.getResources().getString(R.string.OrdTicket_Amount_S));
			}
			text = (TextView) layout.findViewById(R.id.StockCode_Val);
			if (tv_stockCode.getText() != null && !tv_stockCode.getText().toString().equals("")){
				text.setText(tv_stockCode.getText().toString());
			}else{
				text.setText(stockInfo.getStockCode());
			}
			layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
			text = (TextView) layout.findViewById(R.id.StockName_Val);
			text.setText(tv_stockName.getText());
			text = (TextView) layout.findViewById(R.id.Price_Val);
			// For an auction order type the price shows as a dash, and the ticket's price field is
			// also cleared and disabled.
			if(isAUCTION){
				text.setText(Util.getCcy(stockInfo.getCurrency())+" - ");
				et_price.setText("");
				et_price.setEnabled(false);
			}else{
				text.setText(Util.getCcy(stockInfo.getCurrency())+" "+sPrice);
			}
		}
		else {

			text = (TextView) layout.findViewById(R.id.AccNo_Val);
			String AccNo = ConnectionTool.loginDataMap.get("accountId");
			text.setText(AccNo + "        ");
			
			text = (TextView) layout.findViewById(R.id.Action_Val);
			text.setText(R.string.order_type_L);
			
			text = (TextView) layout.findViewById(R.id.BidAsk_Val);
			if (BID_ASK.equals("B")){
				text.setText(view.getResources().getText(R.string.OrdTicket_Bid));
				text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
				text.setText(view.getResources().getString(R.string.OrdTicket_Amount_B));
			}else if (BID_ASK.equals("A")){
				text.setText(view.getResources().getText(R.string.OrdTicket_Ask));
				text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
				text.setText(view.getResources().getString(R.string.OrdTicket_Amount_S));
			}
			text = (TextView) layout.findViewById(R.id.StockCode_Val);
			if (tv_stockCode.getText() != null && !tv_stockCode.getText().toString().equals("")){
				text.setText(tv_stockCode.getText().toString());
			}else{
				text.setText(stockInfo.getStockCode());
			}
			
			text.setText(tv_stockCode.getText().toString());
			
			layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
			text = (TextView) layout.findViewById(R.id.StockName_Val);
			text.setText(tv_stockName.getText());
			layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
			text = (TextView) layout.findViewById(R.id.Price_Val);
			if(isAUCTION){
				text.setText(Util.getCcy(stockInfo.getCurrency())+" - ");
			}else{
				text.setText(Util.getCcy(stockInfo.getCurrency())+" "+sPrice);
			}
		}
		
		text = (TextView) layout.findViewById(R.id.Qty_Val);
		text.setText(qtyFormatter.format(qty));
		
		// Outside the trade-status and landscape-order sources, the earliest good-till date is
		// rewritten from YYYYMMDD to DD/MM/YYYY when it has at least 8 characters.
		if (fromSrc.equals(FROM_TRADE_STAUS) ||fromSrc.equals(FROM_TRADE_LAND_ORDER)){
			//do nothing
		}else{
			String gtds[] = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));
			if(gtds== null ) {
				gtds = new String[1];
				gtds[0] = "";
			}
			tradeDate = gtds[0];
			
			if( tradeDate.length() >= 8 ){
				tradeDate = new String(tradeDate.substring(6) + "/" 
					+ tradeDate.substring(4, 6) + "/"
					+ tradeDate.substring(0,4) );			
			}
		}
		
		text = (TextView) layout.findViewById(R.id.Goodtilldate);
		text.setText( TradeUtil.getOrderCriteriaText(null) );
		text = (TextView) layout.findViewById(R.id.Amount_Val);
		text.setText(Util.getCcy(ccy) + " " + Util.getFormattedAmountMoney(amount));
		
		text = (TextView) layout.findViewById(R.id.exchange_code);
		text.setText(exchangeCode);
		
		// Confirming shows progress and disables the bid/ask button until the reply handler
		// re-enables it; a new order resets sendDtdcCode to "0" first.
		confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, view.getResources().getText(R.string.confirm), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (orderAction.equals("N")){
					showProgressDiog(fm.getActivity());
					sendDtdcCode = "0";
					sendAPINewOrderRequest();
				}else{
					showProgressDiog(fm.getActivity());
					sendAPIModifyOrderRequest();
				}
				setBidAskBtnEnabled(false);
				
			}
			
		});
		// Cancel only closes the dialog, leaving the ticket as it was.
		confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, view.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
          });

		
		confirmDialog.show();
	}
	
	private Handler apiModifyOrderHandler = new Handler() {
		// Same pattern as the new-order handler, but it passes false to MQS.checkErrorMsg and
		// hands the reply to updateModifyOrder.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);		
			if (fm == null || !fm.isAdded())
				return;
			if (msg.obj instanceof String){
				LogUtil.d("msg", "toString = "+msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), false))
					updateModifyOrder(msg.obj.toString());
			}			
		};
	};
	private Handler apiOrderChargeHandler = new Handler() {
		// Turns a charge reply into the confirm dialog; it does not touch the bid/ask button.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			dissmissProgressDiog();
			if (fm == null || !fm.isAdded())
				return;
			if (msg.obj instanceof String){
				if (!MQS.checkErrorMsg(msg.obj.toString(), false))
					showConfirmDialog(updateOrderCharge(msg.obj.toString()));				
			}
		};
	};
	
	/**
	 * Returns net charge, net amount and currency in that order, each "" when missing; it returns
	 * null after showing a logout dialog for "RTN00003".
	 */
	public String[] updateOrderCharge(String responseMsg){
		String refPrice[] = {"", "", ""};

		LogUtil.e("info", "orderCharge response:" + responseMsg);
		if (!responseMsg.equals("RTN00001")){
			if (Util.isJSON(responseMsg)){
				
				String retCode = Util.getJSONData(responseMsg).get("errorCode");
				
				if(retCode != null && retCode.equals("RTN00003")) {
					refPrice = null;
					AlertDialog.Builder builder =new AlertDialog.Builder(fm.getActivity()); 
						builder.setMessage(TradeMain.getRespString(retCode,
								fm.getActivity().getResources()))
						.setCancelable(false)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LogoutInterface.goToLogout();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				
				}else {
					Map<String, String> dataMap = Util.getJSONData(responseMsg);
					if(dataMap.containsKey("returnCode")){
						if(dataMap.containsKey("netCharge")){
							refPrice[0] = dataMap.get("netCharge");
						}
						if(dataMap.containsKey("netAmount")){
							refPrice[1] = dataMap.get("netAmount");
						}
						if(dataMap.containsKey("ccy")){
							refPrice[2] = dataMap.get("ccy");
						}
					}
				}
			}
		}
		return refPrice;
	}
	
	/**
	 * Ignored unless the ticket popup is on screen.
	 */
	public void setBidAskTicketPrice(double price){
		if (popupWindow != null && popupWindow.isShowing())
			setPrice(price);
	}
	public boolean isPopWinShowing(){
		if (popupWindow != null)
			return popupWindow.isShowing();
		else
			return false;
	}
	
	/**
	 * Closing through this method also blanks the stock name and clears stockInfo, so a later
	 * ticket cannot reuse its details.
	 */
	public void dismissPopupWindow(){
		if (popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			tv_stockName.setText("");
			stockInfo.clear();
		}
	}
	
	
	
	/**
	 * Moves the ticket with PopupWindow.update, where -1 keeps its size. Below API N the offset is
	 * the keypad height plus buttomHeight, so 500 + 0 gives 500; from N on it is the screen height
	 * minus both heights, so 1920 − 600 − 500 gives 820.
	 */
	private void setBottomPopupWindow(boolean isNeedBottomPadding){
		if(popWindow!=null){
			if(isNeedBottomPadding
					&& mKeyboard!=null && mKeyboard.getContentView()!=null){
				// Measures unconstrained first so that getMeasuredHeight reflects the keypad's
				// current content.
				mKeyboard.getContentView().measure(0,0);
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
				if(isNeedBottomPadding
						&& mKeyboard!=null && mKeyboard.getContentView()!=null){
					popWindow.update(0, mKeyboard.getContentView().getMeasuredHeight()+buttomHeight, -1, -1);
				}else{
					popWindow.update(0, buttomHeight, -1, -1);
				}

			} else {
				if(popWindow.getContentView()!=null){
					popWindow.getContentView().measure(0,0);

					if(isNeedBottomPadding
						&& mKeyboard!=null && mKeyboard.getContentView()!=null){
						popWindow.update(0, MQS.screenHeight- popWindow.getContentView().getMeasuredHeight()
							-mKeyboard.getContentView().getMeasuredHeight(), -1, -1);
					}else{
						popWindow.update(0, MQS.screenHeight- popWindow.getContentView().getMeasuredHeight(), -1, -1);
					}
				}
			}
		}
	}


}

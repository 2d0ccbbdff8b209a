package com.telvezo.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
 * Extends QuoteIntegrate, which supplies init, sendRequest and removeRequest; quote replies for
 * the requested stock come back through the refresh(list) override further down.
 */
public class BidAskTicketForQuoteFM extends QuoteIntegrate{
	private static final String TAG = "BidAskTicketForQuote";
    /**
     * Delay in milliseconds between repeated steps while a step button is held; the first repeat
     * is posted 300 ms after the long press starts.
     */
    private static final int upDownButtonInteval = 80;
    /**
     * Passed to Button.setHeight, which takes pixels, each time the bid/ask button is restyled.
     */
    private final int BIDASKBUTTOM_HEIGHT = 40;
	private Activity parent;
	private PopupWindow popWindow;
	/**
	 * Static so other screens can read it; setPricePosByScreen overwrites it with the ticket
	 * layout's measured height, and -100 is only the value before that first runs.
	 */
	public  static int rtQuotePosY = -100;
	//button
	private Button priceUpButton, priceDownButton; 
	private Button qtyUpButton, qtyDownButton;
	private Button toBidButton, toAskButton;
	private Button bidAskButton;
	private Button resetButton;
	public final int KEYBORAD_HEIGHT = 320;
	public final int KEYBORAD_GLOBAL_HEIGHT = 280;
	private Button rtQuoteButton;
	private ImageButton dtdc_btn;
	//textView
	private TextView tv_stockCode,tv_stockName;
	private TextView tv_currency;
	private TextView tv_lotsize;
	private TextView tv_orderType2;
	private TextView tv_ordertype_land;
	private TextView tv_title;
	private TextView tv_key;
	
	private LinearLayout tl_ticket;
	private LinearLayout lv_title;
	private TableLayout  toBidAskLayout;

	private TableLayout  layout_ticket;
	//EditText
	private EditText et_price,et_qty;
	private TableRow tr_ordType;

	private TableRow tr_spinner;
	//spinner
    private Spinner ordTypeSpinner;
    private Spinner keySpinner;
    //PopupWindow
	//To process key event
	private View view;
	/**
	 * The ticket popup created and reused by showPopupWindow; popWindow holds the same object once
	 * setView has run.
	 */
	public PopupWindow popupWindow;
	/**
	 * Number pads cached per layout: the portrait one is created on first need and reused, the
	 * landscape one likewise, and mKeyboard is pointed at one of them on each showing.
	 */
	public PopupWindow mKeyboardPort;
	public PopupWindow mKeyboard_land;
	/**
	 * Values of the "SRC" extra; fromSrc is compared with them to choose the title, the visible
	 * rows and the popup height.
	 */
	public static String FROM_QUOTE = "1";
	public static String FROM_TRADE_STAUS = "2";
	public static String FROM_PORTFOLIO = "3";
	public static String FROM_NEWS = "4";
	public static String FROM_TRADE_LAND_ORDER = "5";
	public static String FROM_TRADE_LAND_PLF = "6";
	/**
	 * Static flag read only in updateModifyOrder: together with isFloatWindow it makes the result
	 * dialog use the fragment's activity as context.
	 */
	public static boolean isPoputWindow = false;
	
	/**
	 * The pad that is in use now; every pad show, dismiss and lookup in this class goes through
	 * this field.
	 */
	public PopupWindow mKeyboard;
	private AlertDialog alertDialog;
	private AlertDialog confirmDialog;
	
	/**
	 * When true, modify-order result dialogs use parent as context with a push-down transition,
	 * and setPricePosByScreen reads the title's position instead of the price field's.
	 */
	boolean isFloatWindow = true;
	
	private String sessionId = null;
	/**
	 * A field rather than a local because the result dialogs' click listeners read it later, when
	 * the user presses confirm, so they see the code from the latest parsed reply.
	 */
	private String returnCode = "";
	/**
	 * Vertical offset used by setBottomPopupWindow on API levels below N; set through
	 * setButtomHeight.
	 */
	private int buttomHeight = 0;
	private int ishowbuttomHeight = 110;
		
	/**
	 * "B" for bid and "A" for ask; sendAPINewOrderRequest turns "A" into "S" for the request, and
	 * every style and label choice in this class keys off this value.
	 */
	private String BID_ASK = "B";
	/**
	 * Stock code without leading zeros, because refreshOrderTicket runs it through
	 * Integer.parseInt (for example "00005" becomes "5"); StockFormatter.formatCode is applied
	 * again whenever it is sent or shown.
	 */
	private String stockStr = "";
	String tradeDate = null;
	/**
	 * Quantity from the "QTY" extra; a value above zero replaces the lot-based default both in
	 * init and on the first stock-info update.
	 */
	private int inQty = -1;
	private double price = 0.0d;
	/**
	 * Number of drop-down entries initSpinner adds on each side of the current quantity, and the
	 * count shown in the quantity remark text.
	 */
	private int qtySpinnerCount = 50;
	private int priceSpinnerCount = 50;
	/**
	 * Remark texts built on first use by getSpinnerRemark and reused afterwards.
	 */
	private String qtySpinnerRemark = null;
	private String priceSpinnerRemark = null;
	/**
	 * When false, initSpinner reverses its list so the largest value comes first.
	 */
	private boolean sortASC = false;
	
	/**
	 * Order type code from the "QUEUE_TYPE" extra. Empty means the order type spinner is shown and
	 * editable; any other value fixes the spinner to that type and hides its row, and "A" also
	 * makes getPrice ignore the price field.
	 */
	private String queueType = "";
	/**
	 * "R" labels the reset button as reset and "C" labels it as close; both just dismiss the
	 * popups.
	 */
	private String allowAction = "R";
	/**
	 * "N" sends a new order from the confirm dialog; any other value sends a modify request for
	 * origRefNo and uses the modify confirmation layout.
	 */
	private String orderAction = "N";
	
	/**
	 * Reference of the order being modified: appended to the title, sent in the modify request,
	 * and reported in the result when the reply carries no reference of its own.
	 */
	private String origRefNo = "";
	/**
	 * From "SET_NOMINAL_PRICE"; when true the PRICE extra is ignored, the price comes from
	 * stockInfo's nominal price, and init always sends a stock request instead of using the cache.
	 */
	private boolean setNominal = false;
	
	private boolean isOpenRTQuoteWin = false;
	
	/**
	 * Set while a long press repeat is running; cleared on ACTION_UP or in the click handler, and
	 * the repeat runnables stop reposting once their flag is false.
	 */
	private boolean priceDownBtnDown = false, priceUpBtnDown = false;
	private boolean qtyDownBtnDown = false, qtyUpBtnDown = false;
	
	protected boolean isNewsContent = false;
	private String fromSrc = FROM_QUOTE;
	/**
	 * Details of the ticket's own stock, filled from the cache or a quote reply; its spread type
	 * and lot size drive every price and quantity step, validation and default.
	 */
	private StockInfoStruct stockInfo = new StockInfoStruct();		
	/**
	 * Details of the alternate stock that dtdc_btn switches to; filled by updateDtdcStockInfo.
	 */
	private StockInfoStruct dtdcStockInfo = new StockInfoStruct();	

	/**
	 * Formats prices with grouping and three decimals, for example 1234.5 becomes "1,234.500", and
	 * getPrice parses that text back with the same pattern.
	 */
	private NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	/**
	 * Formats quantities with grouping and no decimals, for example 12000 becomes "12,000"; getQty
	 * strips the commas before parsing.
	 */
	private NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
	
	/**
	 * Created with no Looper argument, so it posts the step repeat runnables to the thread that
	 * built this object.
	 */
	private Handler handler = new Handler();
	
	/**
	 * The last quote subscription; kept so removeRequest can cancel it before the lists are
	 * refilled for the next stock.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	public static QuoteQueue quoteQueue;
	Fragment fm = null;
	Resources res = null;
	ProgressDialog pd = null; 
	/**
	 * Alternate stock code from the "DTDC_STOCK" extra; it is not cleared when a later intent
	 * lacks that extra, so it carries over to the next refresh.
	 */
	private String dtdcStock = "";
	/**
	 * True while the ticket shows the alternate stock instead of its own.
	 */
	boolean dtdcChange = false;
	/**
	 * Set before an alternate-stock request so the next refresh goes to updateDtdcStockInfo;
	 * cleared there once the reply is applied.
	 */
	boolean isGetDtdc = false;
	/**
	 * Sent with each new order; the confirm dialog resets it to "0", and only the stock transfer
	 * prompt sets it to transferRequest before resending.
	 */
	private String sendDtdcCode = "0";
	/**
	 * Value from the last new-order reply that carried "transferRequest"; reset to "0" on cancel
	 * and on any reply other than RTN00221.
	 */
	String transferRequest="0";
	/**
	 * From "IS_QUOTE_DUAL" equal to "Y"; while true, a successful order or the reset button
	 * broadcasts an "isQuoteDual" intent and clears it.
	 */
	boolean isQuoteDual = false;
	/**
	 * Lets updateStockInfo fill the default quantity only once per refresh; refreshOrderTicket
	 * clears it.
	 */
	boolean isSet = false;
	
	/**
	 * Whether the last full refresh came from an intent with "IS_QUOTE"; showPopupWindow uses it
	 * to decide whether an open ticket only needs its side and price updated.
	 */
	public boolean preQuote = false;
	
	/**
	 * Sent with every new and modify request and shown in the confirmation dialog.
	 */
	String exchangeCode ="HKEX";
    /**
     * Stores itself in the static Util.GLOBAL_TICKET; the fragment supplies the activity for
     * dialogs, resources and results, and its view is the anchor for both popups.
     */
    public BidAskTicketForQuoteFM(Fragment fm) {
    	this.fm = fm;
    	Util.GLOBAL_TICKET = this;
    	
    }
    
	/**
	 * Read by setBottomPopupWindow only on API levels below N.
	 */
	public void setButtomHeight(int h) {
		this.buttomHeight = h;
    } 
	
	/**
	 * Must run before refreshOrderTicket, because init and the pad listeners find every widget
	 * through view, which is the ticket popup's content view.
	 */
	public void setView (Activity activity,PopupWindow pWin,PopupWindow keyboard) {
		this.parent = activity;
		this.popWindow = pWin;
		this.mKeyboard = keyboard;
    	this.view = popWindow.getContentView();
    	
	}
	
	private int getKeyBoardHeight(){
		return KEYBORAD_HEIGHT;
		
	}

	/**
	 * Parses a modify-order reply and reports it. The reply is either the literal "RTN00001", a
	 * JSON map, or delimited fields, where the first field is the code and the second the
	 * reference. A JSON map with returnCode but no refNum, or with neither returnCode nor
	 * errorCode, becomes RTN00002. Returns true only for RTN00000, which also dismisses the ticket
	 * before the result dialog appears.
	 */
	@SuppressLint("ShowToast")
	public boolean updateModifyOrder(String responseMsg) {
		Resources res = view.getResources();
		LogUtil.e("updateModifyOrder  msg --- ", responseMsg);
		boolean success = false;
    	// Default code kept when the reply matches none of the shapes below.
    	returnCode = "RTN00001";
    	String errorMsg = "";
    	// Falls back to the original reference, so a success reply without a reference still
    	// reports one.
    	String returnRefNum = origRefNo;
    	if (responseMsg.equals("RTN00001")) {
    		returnCode = "RTN00001";
    	} else if (Util.isJSON(responseMsg)) {
    		Map<String, String> dataMap = Util.getJSONData(responseMsg);
    		if (dataMap.containsKey("returnCode")) {
    			if (dataMap.containsKey("refNum")) {
	    			returnCode = dataMap.get("returnCode");
	    			returnRefNum = dataMap.get("refNum");
    			} else {
    				returnCode = "RTN00002";
    			}
    		} else if (dataMap.containsKey("errorCode")) {
    			returnCode = dataMap.get("errorCode");
    		} else {
	    		returnCode = "RTN00002";
    		}
    		if (dataMap.containsKey("errorMessage")) {
    			errorMsg = dataMap.get("errorMessage");
    		}
    	} else {
    		String[] dataArray = Util.getDELIMData(responseMsg);
    		// With a single field only the code is set; with two or more, the first two are used
    		// as code and reference and the rest are ignored.
    		if (dataArray.length == 1) {
    			returnCode = dataArray[0];
    		} else {
    			returnCode = dataArray[0];
    			returnRefNum = dataArray[1];
    		}
    	}
    	
    	//==============Set Result of Activity===============
    	if (returnCode.equals("RTN00003")) {
    		// RTN00003 gives RESULT_CANCELED; every other code, failures included, gives
    		// RESULT_OK.
    		fm.getActivity().setResult(fm.getActivity().RESULT_CANCELED);
    		
    	} else {
    		fm.getActivity().setResult(fm.getActivity().RESULT_OK);
    	}
    	//=====================================================
    	
    	String title = "";
    	// On failure this becomes the server's errorMessage, or, when that is empty, the text
    	// TradeMain.getRespString gives for the code, followed by a newline.
    	String resultMsg="";
    	if (returnCode.equals("RTN00000")) {
    		title = res.getText(R.string.modOrd_change_success).toString();
    		success = true;
    		popWindow.dismiss();
    		if(isQuoteDual){
    			Intent mIntent = new Intent("isQuoteDual");
    		   parent.sendBroadcast(mIntent);
    		   isQuoteDual = false;
    		}
    	} else {
    		title = res.getText(R.string.modOrd_change_fail).toString();
    		LogUtil.e("errorMsg",responseMsg);
    		// Util.turnUnicode is tried first; if it throws, the raw errorMessage is shown
    		// instead.
    		try {
    			resultMsg = Util.turnUnicode(errorMsg);
    		}catch(Exception e) {
    			resultMsg = errorMsg;
    		}
    		if (errorMsg == null || errorMsg.equals("")) {
    			resultMsg = TradeMain.getRespString(returnCode, res);
	    	}
	    	resultMsg = Util.turnNewline(resultMsg);
	    	resultMsg = resultMsg + "\n";
    	}
    	// The reference line is added only on success.
    	if (returnRefNum != null && returnCode.equals("RTN00000")) {
    		resultMsg = resultMsg + res.getText(R.string.OrdTicket_RefNo) + ": " + returnRefNum;
    	}
		//=====================================================
    	
    	//========================= Dialog ===================================
    	Context alertContext = view.getContext();
		// A floating ticket uses the parent activity as dialog context and plays the push-down
		// transition on it; otherwise the ticket view's own context is used.
		if(this.isFloatWindow) {
			alertContext = parent; 
    		parent.overridePendingTransition(R.anim.push_down_out, R.anim.push_down_out);
		} else {
			alertContext = view.getContext();
		}
		Builder builder =null;
		// Both flags true switches the builder to the fragment's activity, overriding the context
		// chosen above.
		if(this.isFloatWindow && isPoputWindow){
			builder = new AlertDialog.Builder(fm.getActivity());
		}else{
			builder = new AlertDialog.Builder(alertContext);
		}
    	// RTN00003 shows a fixed message whose confirm button logs out; every other code gets the
    	// title and message built above.
    	if (returnCode.equals("RTN00003")) {
    		builder.setMessage(R.string.RTN00003)
			.setCancelable(false)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					LogoutInterface.goToLogout();
				}
			});
    	} else {
    		builder.setTitle(title);
    		builder.setMessage(resultMsg)
    		.setCancelable(false)
    		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				if (returnCode.equals("RTN00003")) {
    					LogoutInterface.goToLogout();
    				}
    				// After a success the hosting fragment reloads its data, but only when it is
    				// itself a QuoteIntegrate.
    				if (returnCode.equals("RTN00000") && fm instanceof QuoteIntegrate) {
    					((QuoteIntegrate)fm).onDataRefresh();
    				}
    			}
    		});
    	}
    	// The progress dialog opened before sending is closed here so it does not sit over the
    	// result dialog.
    	dissmissProgressDiog();
    	AlertDialog alert = builder.create();
    	alert.show();
    	//============================================================
    	return success;
	}	
	
	/**
	 * Puts the cursor at the end, so the next pad key appends rather than inserting at the old
	 * position.
	 */
	private void setText(EditText et, String str) {
		int strLen = str.length();
		et.setText(str);
		et.setSelection(strLen, strLen);
	}
	
	/**
	 * Negative prices leave the field untouched but the quote button label is still refreshed.
	 * With an auction order type the price field is cleared and locked along with both price step
	 * buttons; otherwise the formatted price is written and editing is unlocked.
	 */
	public void setPrice(double p) {
		if(p >= 0) {
			if (isOrdTypeAUCTION()) {
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			} else {
				et_price.setText(priceFormatter.format(p));
				et_price.setEnabled(true);
				priceUpButton.setEnabled(true);
				priceDownButton.setEnabled(true);
			}
		}
		setRtQuoteBtnText();
	}
	
	/**
	 * Chooses the quote button label from ConnectionTool.userProductId: "1" gives the real-time
	 * label only when the user count parses to a number above zero, "3" gives the delay label, and
	 * any other value gives the real-time label. Finishes with setSelect so the focused field
	 * keeps its highlight or cursor rule.
	 */
	private void setRtQuoteBtnText() {
		//check if Delay or Real Time
		if (ConnectionTool.userProductId.equals("1")) { //Real Time
			int userCnt = 0;
			try {
				// A missing or unparsable count leaves userCnt at 0, which picks the delay label.
				userCnt = Integer.parseInt(ConnectionTool.getUserCount());
			} catch (Exception ex) {}
			
			if (userCnt <= 0) { //No User, so Delay Quote
				rtQuoteButton.setText(res.getString(R.string.OrdTicket_DLQuote));
			} else {
				rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));
			}
		} else if (ConnectionTool.userProductId.equals("3")) { //Delay Quote
			rtQuoteButton.setText(res.getString(R.string.OrdTicket_DLQuote));
		} else {
			rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));
		}
		setSelect();
	}
	/**
	 * Returns 0.0 for an empty field, for queue type "A" whatever the field holds, and for text
	 * that fails to parse (logged). Grouped text parses back, for example "1,234.500" gives
	 * 1234.5.
	 */
	private double getPrice() {
		String tempStr = et_price.getText().toString();
		// Queue type "A" forces a zero price into both new and modify requests.
		if (queueType.equals("A")) {
			tempStr = "";
		}

		if (tempStr.equals(""))
			tempStr = "0.0";
		double price = 0.0d;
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
	 * Returns the field as an int after removing commas, for example "12,000" gives 12000. An
	 * empty field is written back as "0", so calling this can change the field; text that does not
	 * parse, including numbers too large for an int, returns 0.
	 */
	private int getQty() {
		String tempStr = et_qty.getText().toString();
		tempStr = tempStr.replaceAll(",", "");
		if (tempStr.equals("")) {
			tempStr = "0";
			et_qty.setText(tempStr);
		}
		
		int qty = 0;
		try {
			qty = Integer.valueOf(tempStr);
		}catch(Exception e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				LogUtil.e(TAG, e.toString());
			}else {
				qty = 0;
			}
		}
		
		return qty;
	}
	
	 // sessionID, orderRef, stockCode, price, qty, exchangeCode
	protected void sendAPIModifyOrderRequest() {
		// The modify request carries the original reference, the formatted stock code and the
		// current price and quantity; the reply arrives on apiModifyOrderHandler.
		TradeApi.sendAPIModifyOrder(fm, sessionId, origRefNo,
				StockFormatter.formatCode(stockStr), getPrice(),getQty(), exchangeCode, apiModifyOrderHandler);
	}
	
	/**
	 * Loads one ticket from intent extras, giving each absent extra a default (bid side, empty
	 * code, zero quantity, no nominal price, reset action, no queue type, new order, quote
	 * source), then rebuilds the views with init and rewires the pad with keyBoradInit. The extras
	 * must be read first because init reads almost every field set here.
	 */
	public void refreshOrderTicket(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle.containsKey("BID_ASK")) {
			BID_ASK = bundle.getString("BID_ASK");
		} else {
			BID_ASK = "B";
		}
		if (bundle.containsKey("STOCK_CODE")) {
			stockStr = bundle.getString("STOCK_CODE");
		} else {
			stockStr = "";
		}
		// Drops leading zeros; STOCK_CODE must be present and numeric, since an empty or
		// non-numeric code makes Integer.parseInt throw NumberFormatException.
		stockStr = String.valueOf(Integer.parseInt(stockStr));
		if(bundle.containsKey("IS_QUOTE_DUAL")){
			if(bundle.getString("IS_QUOTE_DUAL").equals("Y")){
				isQuoteDual = true;
			}else{
				isQuoteDual = false;
			}
		}else{
			isQuoteDual = false;
		}
		if (bundle.containsKey("GTD")) {
			tradeDate = bundle.getString("GTD");
		} else {
			tradeDate = "";
		}
		if (bundle.containsKey("QTY")) {
			inQty = bundle.getInt("QTY");
		} else {
			inQty = 0;
		}
		if (bundle.containsKey("SET_NOMINAL_PRICE")) {
			setNominal = bundle.getBoolean("SET_NOMINAL_PRICE");
		} else {
			setNominal = false;
		}
		if (bundle.containsKey("NEWS_CONTENT")) {
			isNewsContent = bundle.getBoolean("NEWS_CONTENT");
		} else {
			isNewsContent = false;
		}
		// A nominal-price ticket ignores PRICE, so init takes the nominal price instead.
		if (!setNominal && bundle.containsKey("PRICE")) {
			price = bundle.getDouble("PRICE");
		} else {
			price = 0.0d;
		}
		
		if (bundle.containsKey("ALLOW_ACTION")) {
			allowAction = bundle.getString("ALLOW_ACTION");
		} else {
			allowAction = "R";
		}
		if (bundle.containsKey("QUEUE_TYPE")) {
			queueType = bundle.getString("QUEUE_TYPE");
		} else {
			queueType = "";
		}
		if (bundle.containsKey("ORDER_ACTION")) {
			orderAction = bundle.getString("ORDER_ACTION");
		} else {
			orderAction = "N";
		}
		if (bundle.containsKey("REF_NO")) {
			origRefNo = bundle.getString("REF_NO");
		} else {
			origRefNo = "";
		}
		if (bundle.containsKey("SRC")) {
			fromSrc = bundle.getString("SRC");
		}else{
			fromSrc = FROM_QUOTE;
		}
		// Unlike the other extras there is no else branch, so a previous alternate code stays when
		// this extra is absent.
		if (bundle.containsKey("DTDC_STOCK")) {
			dtdcStock = bundle.getString("DTDC_STOCK");
		}
		// Cleared so the next stock-info update may apply the default quantity again.
		isSet = false;
		init();
		keyBoradInit();
	}
	

	
	/**
	 * Finds the pad's spinner row, remark text and drop-down, and attaches one DigOnClickListener
	 * to each key, the return key, the dot, delete and close. Must run after init, because the
	 * listeners read et_qty and et_price set there.
	 */
	private void keyBoradInit() {
		
		tr_spinner = (TableRow) mKeyboard.getContentView().findViewById(R.id.tableRowSpinner);
		tv_key = (TextView)mKeyboard.getContentView().findViewById(R.id.tv_key);
		keySpinner = (Spinner) mKeyboard.getContentView().findViewById(R.id.keySpinner);
		View bt1 = mKeyboard.getContentView().findViewById(R.id.dig1);
		// Acts only on whichever of the price and quantity fields has focus; with neither focused
		// a key press does nothing. Close hides the pad, delete removes text, the dot is allowed
		// only once and only in price, return moves on, and every other key inserts its own label
		// text.
		class DigOnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Looked up from view at click time, so the listener follows whatever content view
				// the ticket currently has.
				EditText price = (EditText)view.findViewById(R.id.EditTextPrice);
				EditText qty  = (EditText)view.findViewById(R.id.EditTextQty);
				EditText focus = null;
				if(price.isFocused()){
					focus = price;
				}else if(qty.isFocused()){
					focus = qty;
				}else{
					focus = null;
				}
				if(focus != null){
					if(v.getId() == R.id.bt_close) {
						mKeyboard.dismiss();
						setBottomPopupWindow(false);
						updateBidAskButton();
					} else  if(v.getId() == R.id.bt_del) {
						// With no selection, delete removes the character before the cursor, or
						// the comma and the digit before it when that character is a grouping
						// comma; a selection is removed whole.
						int beforeLenght = focus.getText().toString().length();
						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();	
						if (st == end) {
							if (st > 0){
								String last_st = String.valueOf(focus.getText().charAt(st-1));
								if(last_st != null && !last_st.equals("")){
									// For example "1,000" with the cursor after the comma
									// (position 2) deletes positions 0 to 2, leaving "000".
									if(last_st.equals(",")){
										focus.getText().delete(st-2, end);
									}else{
										focus.getText().delete(st-1, end);
									}
								}
								
							}
						} else {
							focus.getText().delete(st, end);
						}
						
						
						// Quantity is regrouped after deleting, and the cursor is moved by the
						// change in length so it stays by the same digit. For "12,345" with the
						// cursor at 6, deleting "5" gives "12,34", regrouped to "1,234"; the
						// length goes 6 to 5, so the cursor goes to 5, the end. In the "1,000"
						// case the text becomes "0", the shift is -4, and the cursor falls back to
						// 0.
						if(et_qty.isFocused()){
							if(et_qty.getText() != null && !et_qty.getText().toString().equals("")){
								String text = focus.getText().toString().replaceAll(",", "");
								et_qty.setText(qtyFormatter.format(Long.valueOf(text)));
								int afterLength = focus.getText().toString().length();
								int spread = afterLength - beforeLenght;
								if(st+spread >= 0){
									et_qty.setSelection(st+spread);
								}else{
									et_qty.setSelection(0);
								}
							}
						}
					} else if(v.getId() == R.id.bt_dot) {
						// The dot is inserted only into price and only when it has no '.' yet, so
						// price keeps at most one decimal point and quantity never gets one.
						String keyText = (String)((TextView)v).getText();
						if(price == focus && focus.getText().toString().indexOf('.') < 0){
							int st = focus.getSelectionStart();
							int end = focus.getSelectionEnd();	
							if (end != st){
								focus.getText().delete(st, end);
							}
							focus.getText().insert(st, keyText);
						}
					} else if(v.getId() == R.id.keyreturn){
						// From price, focus moves to quantity and the drop-down row is rebound to
						// it; from quantity, the pad closes, the ticket moves back down and et
						// stays null, so the remark text shows nothing.
						EditText et = null;
						if(focus == price){
							qty.requestFocus();
							et = et_qty;
						}else if(focus == qty){
							mKeyboard.dismiss();
							setBottomPopupWindow(false);
							updateBidAskButton();
						}
							
						tr_spinner.setVisibility(View.VISIBLE);
						showSpinner(tv_key, keySpinner,et);
					}else {
						// Replaces any selection with the key's label and inserts it at the
						// cursor. In quantity the text is regrouped through getQty and the cursor
						// shifted by the length change: "1,234" with the cursor at 5, typing 5,
						// gives "1,2345", then "12,345", a shift of 1 and a cursor at 6. When the
						// shifted position is not above 0 the cursor is put at 1.
						int beforeLenght = focus.getText().toString().length();
						String keyText = (String)((TextView)v).getText();
						int st = focus.getSelectionStart();
						int end = focus.getSelectionEnd();
						if (end != st){
							focus.getText().delete(st, end);
						}
						focus.getText().insert(st, keyText);
						if(et_qty.isFocused()){
							et_qty.setText(qtyFormatter.format(getQty()));
							int afterLength = focus.getText().toString().length();
							int spread = afterLength - beforeLenght;
							if(st+spread > 0){
								et_qty.setSelection(st+spread);
							}else{
								et_qty.setSelection(1);
							}
						}
							
					}
				}	
			}
		}
		// A fresh listener instance per key; they share no state, so one instance would behave the
		// same.
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig2);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig3);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig4);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig5);
		bt1.setOnClickListener(new DigOnClickListener());	
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig6);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig7);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig8);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig9);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig0);
		bt1.setOnClickListener(new DigOnClickListener());
		// dig20 and dig30 go through the same default branch, inserting whatever text their labels
		// carry.
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig20);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.dig30);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.keyreturn);
		bt1.setOnClickListener(new DigOnClickListener());
		bt1 = mKeyboard.getContentView().findViewById(R.id.bt_dot);
		bt1.setOnClickListener(new DigOnClickListener());
		View imageView1 = mKeyboard.getContentView().findViewById(R.id.bt_del);
		imageView1.setOnClickListener(new DigOnClickListener());
		View imageView2 = mKeyboard.getContentView().findViewById(R.id.bt_close);
		imageView2.setOnClickListener(new DigOnClickListener());
	}
	
	/**
	 * Shows the remark for et, makes drop-down picks overwrite et and put the cursor at the end,
	 * and makes a tap on the remark rebuild the list around et's current value before opening it.
	 * The listeners are replaced on each call, so the drop-down always writes into the field it
	 * was last bound to.
	 */
	private void showSpinner(TextView tv_key, final Spinner keySpinner,final EditText et){
		tv_key.setText(getSpinnerRemark(et));
		keySpinner.setOnItemSelectedListener( 
				new AdapterView.OnItemSelectedListener() {  
		        public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lg) { 
		        	String value = adapterView.getItemAtPosition(i).toString();
		       	 	et.setText(value);
		       	 	et.setSelection(value.length());
		        }
		        public void onNothingSelected(AdapterView<?> arg0) {}
			}
		);
		
		tv_key.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initSpinner(keySpinner,et);
				keySpinner.performClick();
			}
		});
	}
	
	/**
	 * Price and quantity each get a remark such as "<left text> 50 <right text>", built once from
	 * the counts and then cached; any other field, including null, gets "".
	 */
	private String getSpinnerRemark(EditText et) {
		String remark = "";
		if (et == et_price) {
			if (priceSpinnerRemark == null) {
				priceSpinnerRemark = fm.getActivity().getResources().getString(R.string.orderSpinnerValue_left) + " "
				+ priceSpinnerCount + " " + fm.getActivity().getResources().getString(R.string.orderSpinnerValue_price_right);
			}
			remark = priceSpinnerRemark;
		} else if (et == et_qty) {
			if (qtySpinnerRemark == null) {
				qtySpinnerRemark = fm.getActivity().getResources().getString(R.string.orderSpinnerValue_left) + " "
				+ qtySpinnerCount + " " + fm.getActivity().getResources().getString(R.string.orderSpinnerValue_qty_right);
				}
			remark = qtySpinnerRemark;
		}
		
		return remark;
	}
	
	
	/**
	 * Wires the whole ticket for the stock and mode loaded by refreshOrderTicket: finds views,
	 * binds the step buttons, fills the stock details from the cache or sends a request, sets
	 * default quantity, price and order type, then attaches every listener and sets the visibility
	 * for the source screen. Listeners are attached after the initial values so the price text
	 * watcher does not fire while defaults are written.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void init() {
		super.init();
		// Session id read once from the login data and sent with both new and modify requests.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		tl_ticket = (LinearLayout) view.findViewById(R.id.TicketLayout);
		toBidAskLayout = (TableLayout) view.findViewById(R.id.ToBidAskLayout);
		layout_ticket  = (TableLayout) view.findViewById(R.id.layout_ticket);
		
		res = view.getContext().getResources();
		tv_title = (TextView) view.findViewById(R.id.TextView_Title);
		lv_title = (LinearLayout) view.findViewById(R.id.lv_title);
		tv_stockName = (TextView) view.findViewById(R.id.StockNameValue);
		tv_ordertype_land = (TextView) view.findViewById(R.id.tv_ordertype_land);
		tv_orderType2 = (TextView) view.findViewById(R.id.tv_orderType2);
		tv_stockCode = (TextView) view.findViewById(R.id.StockCodeValue);
		tv_stockName.setText("");
		tv_stockCode.setText("");
		tv_currency = (TextView) view.findViewById(R.id.TextView_Currency);
		tv_lotsize = (TextView) view.findViewById(R.id.TextView_Lot);
		/* All button */
		rtQuoteButton = (Button) view.findViewById(R.id.Btn_RTQuote);
		/* Price area */
		et_price = (EditText) view.findViewById(R.id.EditTextPrice);
		et_price.setBackgroundResource(R.drawable.edittext_bg);
		et_price.setEnabled(true);
		et_price.setText("");
		String plus = view.getContext().getString(R.string.OrdTicket_Plus);
		String minus = view.getContext().getString(R.string.OrdTicket_Minus);
		// With button type "0" the plus ids step up and the minus ids step down. With any other
		// type the bindings swap, so the view in the minus position steps up, and the labels are
		// set again so each button shows what it now does.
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
		/* ToBid, ToAsk, BidAsk buttons */
		toBidButton = (Button) view.findViewById(R.id.Btn_ToBid);
		toBidButton.setText(R.string.OrdTicket_Bid);
		toAskButton = (Button) view.findViewById(R.id.Btn_ToAsk);

		toAskButton.setText(R.string.OrdTicket_Ask);
		/* Qty area */
		et_qty = (EditText) view.findViewById(R.id.EditTextQty);
		et_qty.setBackgroundResource(R.drawable.edittext_bg);
		et_qty.setText("");
		//==== Order Type ==== 
		tr_ordType = (TableRow) view.findViewById(R.id.TableRow_OrdType);
		ordTypeSpinner = (Spinner) view.findViewById(R.id.OrdTypeSpinner);
		ordTypeSpinner.setAdapter(OrderTypeStruct.getArrayAdapter(fm.getActivity()));
		view.setFocusableInTouchMode(true);
        // Back pressed down dismisses the ticket. The pad is dismissed on every key event, down or
        // up, and returning false lets the event continue to other handlers.
        view.setOnKeyListener(new OnKeyListener() {

        	@SuppressLint("NewApi") @Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (popWindow != null) {
							popWindow.dismiss();
						}
					}
				}
				if (mKeyboard != null){
					mKeyboard.dismiss();
				}
				return false;
			}
        });
		/* Reset and BidAsk buttons */
		bidAskButton = (Button) view.findViewById(R.id.Btn_BidAsk);
		// Re-enabled here because a sent order leaves the button disabled until its reply is
		// handled.
		setBidAskBtnEnabled(true);
		resetButton = (Button) view.findViewById(R.id.Btn_Reset);
		
		// Runs after bidAskButton, resetButton and both fields are found, since it resizes them
		// for the landscape sources.
		resetLandSize();
		TextView view1 = (TextView) view.findViewById(R.id.TextView_StockCode);
		TextView label = (TextView) view.findViewById(R.id.TextView_Price);
		label.setText(res.getString(R.string.OrdTicket_Price));
		label.setTextAppearance(view.getContext(), R.style.LabelText);
		TextView label1 = (TextView) view.findViewById(R.id.TextView_Qty);
		label1.setText(res.getString(R.string.OrdTicket_Qty));
		label1.setTextAppearance(view.getContext(), R.style.LabelText);
		TextView label2 = (TextView) view.findViewById(R.id.TextView_OrdType);
		label2.setText(res.getString(R.string.OrdTicket_OrderType));
		label2.setTextAppearance(view.getContext(), R.style.LabelText);
		TextView label3 = (TextView) view.findViewById(R.id.TextView_OrdType1);
		label3.setText(res.getString(R.string.OrdTicket_OrderType));
		label3.setTextAppearance(view.getContext(), R.style.LabelText);
		
		rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));

        
        updateBidAskButton();
		// From Honeycomb on the fields keep a text input type, and the touch listeners below
		// switch it to TYPE_NULL only while passing the touch through; before Honeycomb the fields
		// are TYPE_NULL throughout. Both keep the system keyboard away so the pad is the only
		// input.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			et_price.setInputType(InputType.TYPE_CLASS_TEXT);
			et_qty.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			et_price.setInputType(InputType.TYPE_NULL);
			et_qty.setInputType(InputType.TYPE_NULL);
		}
		dtdc_btn = (ImageButton)view.findViewById(R.id.dtdc_btn);
		// The alternate stock button is shown only when an alternate code is present.
		if(dtdcStock!=null&&!dtdcStock.equals("")){
			dtdc_btn.setVisibility(View.VISIBLE);
		}else{
			dtdc_btn.setVisibility(View.GONE);
		}
		
		dtdc_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The first press switches stockStr to the alternate code, so orders then go
					// to that stock, and fills name and currency from the cache or requests them.
					// The next press switches back to stockInfo's code and details.
					if (!dtdcChange) {
						stockStr = String.valueOf(Integer.parseInt(dtdcStock));
						tv_stockCode.setText(dtdcStock);
						// Leading zeros are dropped before the cache lookup, the same way stockStr
						// is normalised.
						RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(String.valueOf(Integer.parseInt(dtdcStock)));
						if (cacheStockInfo == null) {
							DTDCsendStockInfoRequest(String.valueOf(Integer.parseInt(dtdcStock)));
						} else {
							tv_stockName.setText(cacheStockInfo.getName());
							tv_currency.setText(cacheStockInfo.getCurrency());
						}
						dtdcChange = true;
					} else {
						// stockInfo's code is run through Integer.parseInt, so it must hold a
						// numeric code at this point.
						stockStr = String.valueOf(Integer.parseInt(stockInfo.getStockCode()));
						tv_stockCode.setText(StockFormatter.formatCode(stockStr));
						tv_stockName.setText(stockInfo.getStockName());
						tv_currency.setText(stockInfo.getCurrency());
						dtdcChange = false;
					}
			}
		});
		
		/* Dynamic set some parameters */
		if (!"".equals(stockStr)) {
			// News tickets hide the title bar and show the bid/ask switch buttons; all other
			// tickets show the title bar and hide the switch buttons.
			if (isNewsContent) {
				lv_title.setVisibility(View.GONE);
				toBidAskLayout.setVisibility(View.VISIBLE);
			} else {
				lv_title.setVisibility(View.VISIBLE);
				toBidAskLayout.setVisibility(View.GONE);
			}
			// New orders are titled by side; modify orders use the modify titles with the
			// reference in brackets, for example "(123)" when origRefNo is "123".
			if (orderAction.equals("N")) {
				if (BID_ASK.equals("B")) {
					tv_title.setText(res.getText(R.string.OrdTicket_Bid));
		        } else {
		        	tv_title.setText(res.getText(R.string.OrdTicket_Ask));
		        }
			} else {
				if (BID_ASK.equals("B")) {
					tv_title.setText(res.getText(R.string.modOrd_bid_title));
					
		         } else {
		        	 tv_title.setText(res.getText(R.string.modOrd_ask_title));
		         }
				tv_title.setText(tv_title.getText() + "(" + origRefNo + ")");
			}
			//==========
			ordTypeSpinner.setVisibility(View.VISIBLE);
			tv_orderType2.setVisibility(View.GONE);
			// A cached stock fills the labels at once, unless a nominal price is wanted; otherwise
			// a quote request is sent and the reply fills them through refresh.
			RecentSearchStruct rss = ConnectionTool.getRecentStock(stockStr);
			if(!setNominal && rss != null){
				updateStockInfo();
			}else{
				sendStockInfoRequest();
			}
			tv_title.setTextSize(18);;
			tv_title.setTextColor(Color.rgb(255, 255, 255));
		}
		// Portfolio sources always show the liquidate-sell title, overriding the side-based title
		// set above.
		if (fromSrc.equals(FROM_PORTFOLIO) || fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate_sell).toString().trim());
		}
		// Closes the pad, moves the ticket down, records the ticket height in rtQuotePosY, then
		// opens the quote screen.
		rtQuoteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mKeyboard.dismiss();
				setBottomPopupWindow(false);
				setPricePosByScreen();
				// Cleared just before it is tested, so every click opens the quote screen.
				isOpenRTQuoteWin = false;
				if (!isOpenRTQuoteWin) {
					openRTQuoteWin();
				}
			}
		});
		
		// The default quantity is Util.getQtyUp(0, lot size) from stockInfo, which may still be
		// empty while a stock request is pending; updateStockInfo sets the quantity again when the
		// details arrive.
		if (inQty > 0) {
			et_qty.setText(qtyFormatter.format(inQty));
		} else {
			int qty = Util.getQtyUp(0, stockInfo.getLotSize());
			et_qty.setText(qtyFormatter.format(qty));
		}
		
		//==== Price area ====
		if (setNominal) {
			// Price comes from the nominal price when requested, then from a non-zero PRICE extra,
			// and otherwise starts at "0.000".
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		} else if (price != 0.0d) {
			et_price.setText(priceFormatter.format(price));
		} else {
			et_price.setText(priceFormatter.format(0.0d));
		}
		
		//==== Reset and BidAsk buttons ====
		if(allowAction.equals("R")) {
			// "R" and "C" only change the label; any other value leaves whatever label the button
			// already had.
			resetButton.setText(R.string.OrdTicket_Reset);
		} else if(allowAction.equals("C")){
			resetButton.setText(R.string.OrdTicket_Close);
		}
			
		
		// With no queue type the order type row is shown at the default position and can be
		// changed.
		if(queueType.equals("")) {
			tr_ordType.setVisibility(View.VISIBLE);
			ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
			ordTypeSpinner.setEnabled(true);
		} else {
			// With a queue type the row is hidden and the spinner is locked on that type's
			// position; an auction type clears and locks the price.
			tr_ordType.setVisibility(View.GONE);
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fm.getActivity());
			int position = orderTypeStruct.getOrderTypePosition();
			ordTypeSpinner.setSelection(position);
			ordTypeSpinner.setEnabled(false);
			if (isOrdTypeAUCTION(position)) {
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			}
		}
		// Step button pattern used for all four buttons: a long press sets the button's flag and
		// posts its repeat runnable after 300 ms, the runnable steps and reposts every 80 ms while
		// the flag stays set, and ACTION_UP clears the flag and removes pending runs. Returning
		// false keeps the button's own touch and click handling.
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
		
		// Returning false from the long-click handler does not consume the press.
		qtyUpButton.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				qtyUpBtnDown = true;
				handler.postDelayed(qtyUpDelayed, 300);
				return false;
			}
		});
		
		qtyDownButton.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				qtyDownBtnDown = true;
				handler.postDelayed(qtyDownDelayed, 300);
				return false;
			}
		});
		
		priceUpButton.setOnLongClickListener(new OnLongClickListener() {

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
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (priceDownBtnDown) {
						priceDownBtnDown = false;
						handler.removeCallbacks(priceDownDelayed);
					}
				}
				return false;
			}
		});
		
		priceDownButton.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				priceDownBtnDown = true;
				handler.postDelayed(priceDownDelayed, 300);
				return false;
			}
		});
		
		// The first branch stops a repeat that is still flagged; otherwise one price step up is
		// taken using Util.getPriceUp with the stock's spread type, and the cursor goes to the
		// end.
		priceUpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (priceUpBtnDown) {
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				} else {
					double price = getPrice();
					price = Util.getPriceUp(stockInfo.getSpreadType(), price);
					setText(et_price, priceFormatter.format(price));
				}
			}
		});
		
		priceDownButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (priceDownBtnDown) {
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				} else {
					double price = getPrice();
					price = Util.getPriceDown(stockInfo.getSpreadType(), price);
					setText(et_price, priceFormatter.format(price));
				}
			}
		});
		
		// Same release handling as the price buttons, for the quantity repeat.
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
		
		qtyUpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (qtyUpBtnDown) {
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				} else {
					int qty = getQty();
					qty = Util.getQtyUp(qty, stockInfo.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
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
		
		qtyDownButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (qtyDownBtnDown) {
					qtyDownBtnDown = false;
					handler.removeCallbacks(qtyDownDelayed);
				} else {
					int qty = getQty();
					qty = Util.getQtyDown(qty, stockInfo.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});
		
		
		// Only closes the ticket and the pad and, for a dual-quote ticket, broadcasts
		// "isQuoteDual"; the entered values stay in the fields.
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(isQuoteDual){
					Intent mIntent = new Intent("isQuoteDual");
				   parent.sendBroadcast(mIntent);
		    		isQuoteDual = false;
				}
				popWindow.dismiss();
				mKeyboard.dismiss();
			}
		});
		
		// With no queue type this resets to position 1; a queue type (a modify order, or a
		// landscape portfolio sell with "E") keeps the position chosen above. The listener
		// attached next then runs with the order type that is finally selected.
		if (queueType.equals("")) {
			ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE); //set default order type
		}
		// Attached after the initial selection. Choosing an auction type clears and locks the
		// price; any other type unlocks it without restoring the cleared text. The button is
		// restyled in both cases.
		ordTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The listener receives a position, and isOrdTypeAUCTION(int) maps it to an order
				// type code.
				if (isOrdTypeAUCTION(position)) {
					et_price.setText("");
					et_price.setEnabled(false);
					priceUpButton.setEnabled(false);
					priceDownButton.setEnabled(false);
				} else {
					et_price.setEnabled(true);
					priceUpButton.setEnabled(true);
					priceDownButton.setEnabled(true);
				}
				updateBidAskButton();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				updateBidAskButton();
			}
		});
		
		toBidButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changeBidAsk("B");
			}
		});
		
		toAskButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changeBidAsk("A");
			}
		});
		
		// Restyles, closes the pad if it is open, then validates. The order is not sent here: the
		// confirm button of the dialog opened by showConfirmDialog sends it, and no second dialog
		// opens while one is showing.
		bidAskButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateBidAskButton();
				if (mKeyboard.isShowing()) {
					mKeyboard.dismiss();
					setBottomPopupWindow(false);
				}
				// A failed check shows its own toast and leaves the ticket open for correction.
				if (validation()) {
					if (confirmDialog == null || !confirmDialog.isShowing()) {
						if (orderAction.equals("M")) {
						}
						showConfirmDialog();
						double price = getPrice();
						if (isOrdTypeAUCTION()) {
						}
						int qty = getQty();
					}
				}
			}

		});
		
		// Shows the drop-down row bound to price, and when the pad is hidden moves the ticket up
		// and shows the pad at the bottom of the fragment's view.
		et_price.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tr_spinner.setVisibility(View.VISIBLE);
				showSpinner(tv_key, keySpinner,et_price);
				
				if(!mKeyboard.isShowing()){
					setBottomPopupWindow(true);
					updateBidAskButton();
					mKeyboard.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
				}
				
			}
		});
		// From Honeycomb on, the touch is passed to the field with its input type set to
		// TYPE_NULL, so the cursor moves without the system keyboard opening; the type is restored
		// and the touch consumed. Before Honeycomb all text is selected and the touch passes on.
		et_price.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;
				tr_spinner.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
		
		// Same touch handling as price, with the drop-down row bound to quantity.
		et_qty.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;
				tr_spinner.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
		
		
		// When price text is non-empty and not exactly "0" while quantity is 0, quantity is set to
		// the lot-based default. "0.000" is not equal to "0", so the initial formatted price also
		// triggers it.
		et_price.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// getQty writes "0" into an empty quantity field as a side effect of this check.
				if(getQty() == 0 && (!"".equals(s.toString()) && !"0".equals(s.toString()))) {
					int qty = Util.getQtyUp(0, stockInfo.getLotSize());
					et_qty.setText(qtyFormatter.format(qty));
				}
			}  
		});
		
		// Gaining focus shows the drop-down row for price, applies setSelect's highlight or cursor
		// rule, moves the ticket up for the pad, and shows the pad if it is hidden.
		et_price.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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
		
		// Same focus handling as price, bound to quantity.
		et_qty.setOnFocusChangeListener(new OnFocusChangeListener() {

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
		
		et_qty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tr_spinner.setVisibility(View.VISIBLE);
				showSpinner(tv_key, keySpinner,et_qty);
				
				if(!mKeyboard.isShowing()){
					setBottomPopupWindow(true);
					updateBidAskButton();
					mKeyboard.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
				}
				
			}
		});
		// ================= set which view should visible =================
		rtQuoteButton.setVisibility(View.VISIBLE);
		priceUpButton.setVisibility(View.VISIBLE);
		priceDownButton.setVisibility(View.VISIBLE);
		qtyUpButton.setVisibility(View.VISIBLE);
		qtyDownButton.setVisibility(View.VISIBLE);
		tv_currency.setVisibility(View.VISIBLE);
		tv_lotsize.setVisibility(View.VISIBLE);
		// The stock name row is hidden for quote tickets and shown for all other sources.
		View tmpView = view.findViewById(R.id.StockName_row);
		if (fromSrc.equals(FROM_QUOTE)) {
			tmpView.setVisibility(View.GONE);
			View stockPriceRow = view.findViewById(R.id.stockPrice_row);
			// With the name row gone the price row gets 25 px of top padding instead.
			stockPriceRow.setPadding(stockPriceRow.getPaddingLeft(), 25, stockPriceRow.getPaddingRight(), stockPriceRow.getPaddingBottom());
		} else {
			tmpView.setVisibility(View.VISIBLE);
		}
		if (fromSrc.equals(FROM_PORTFOLIO) || fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate_sell).toString().trim());
		}
		tmpView = view.findViewById(R.id.OrderType_Row1);
		tmpView.setVisibility(View.GONE);
		tv_ordertype_land.setVisibility(View.GONE);
		View orderType = view.findViewById(R.id.TableRow_OrdType);
		// Trade status shows the fixed order type as text in place of the spinner row; the
		// landscape sources hide the quote button and show the order type label; every other
		// source shows the spinner row.
		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			tmpView.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			TextView orderTypeValue = (TextView) view.findViewById(R.id.TextView_OrderTypeValue);
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fm.getActivity());
			orderTypeValue.setText(orderTypeStruct.getOderTypeStringId());
		} else if (fromSrc.equals(FROM_TRADE_LAND_ORDER) || fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			// Landscape sources take their order type label from queueType.
			rtQuoteButton.setVisibility(View.GONE);
			tv_ordertype_land.setVisibility(View.VISIBLE);
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fm.getActivity());
			tv_ordertype_land.setText(orderTypeStruct.getOderTypeStringId());
		} else {
			orderType.setVisibility(View.VISIBLE);
		}
		setRtQuoteBtnText();
	}
	
	//resize positive and reset button is landspace layout
	private void resetLandSize() {
		// Applies only to the two landscape sources: shrinks the bid/ask and reset buttons by 12
		// and 8 px, pulls the rows together with small negative margins, and widens both input
		// fields by 100 px.
		if (fromSrc.equals(FROM_TRADE_LAND_ORDER) || fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			
			ViewGroup.LayoutParams lp1 = bidAskButton.getLayoutParams();
			ViewGroup.LayoutParams lp2 = resetButton.getLayoutParams();

			
			// Each call subtracts from the current layout params, so the change builds on whatever
			// height the view already has.
			lp1.height = lp1.height-12;
			lp2.height = lp2.height-8;
			bidAskButton.setLayoutParams(lp1);
			resetButton.setLayoutParams(lp2);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,  
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);    
			// Negative top and bottom margins of 3 px are shared by all five rows through one
			// params object.
			lp.setMargins(0, -3, 0, -3);      
			
			View v = view.findViewById(R.id.stockPrice_row);   
			v.setLayoutParams(lp);
			view.findViewById(R.id.stockQty_row).setLayoutParams(lp);
			view.findViewById(R.id.TableRow_OrdType).setLayoutParams(lp);
			view.findViewById(R.id.TableRow_bidAskBtn).setLayoutParams(lp);
			view.findViewById(R.id.StockName_row).setLayoutParams(lp);
			
			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,  
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);    
			lpt.setMargins(0, -4, 0, -1); 
			view.findViewById(R.id.TextView_Currency).setLayoutParams(lpt);
			view.findViewById(R.id.TextView_Lot).setLayoutParams(lpt);
			
			ViewGroup.LayoutParams lp_price = et_price.getLayoutParams();
			ViewGroup.LayoutParams lp_qty = et_qty.getLayoutParams();
			// Width is taken from the current params, so this widens whatever width the field
			// already has.
			lp_price.width=lp_price.width+100;
			lp_qty.width = lp_qty.width+100;
			et_price.setLayoutParams(lp_price);
			et_qty.setLayoutParams(lp_qty);
		}
	}

	/**
	 * Switches side only on a real change, "A" while on "B" or "B" while on "A", restyling
	 * background, header, title and button to match. The same side or any other value leaves the
	 * style alone; trade-status tickets keep the confirm label either way.
	 */
	public void changeBidAsk(String bid_ask) {
		Resources res = view.getResources();
		// Does nothing to the title here for portfolio sources; updateBidAskButton reapplies the
		// sell title.
		if ("A".equals(bid_ask)) {
            if (BID_ASK.equals("B")) {
            	BID_ASK = "A";
            	tl_ticket.setBackgroundResource(R.drawable.bgtrade_ask2);
            	lv_title.setBackgroundResource(R.drawable.askheaderbg);
            	tv_title.setText(R.string.OrdTicket_Ask);
            	
            	bidAskButton.setBackgroundResource(R.drawable.askbutton);
            	bidAskButton.setText(R.string.OrdTicket_Ask);
            }
        } else if ("B".equals(bid_ask)) {
        	if (BID_ASK.equals("A")) {
        		BID_ASK = "B";
        		tl_ticket.setBackgroundResource(R.drawable.bgtrade_buy2);
        		lv_title.setBackgroundResource(R.drawable.bidheaderbg);
        		tv_title.setText(R.string.OrdTicket_Bid);
        		bidAskButton.setBackgroundResource(R.drawable.bidbutton);
        		bidAskButton.setText(R.string.OrdTicket_Bid);
        	}
        }
		if(fromSrc.equals(FROM_TRADE_STAUS)) {
			bidAskButton.setText(R.string.confirm);
		}
        bidAskButton.invalidate();
        // The height is set again after every restyle because a new background can change the
        // button's size.
        bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
        bidAskButton.invalidate();
	}

	/**
	 * Restyles the ticket from the current BID_ASK, title included only for new orders, then
	 * applies the portfolio title and trade-status label overrides. Called after any change that
	 * may have reset these views, such as focus changes and pad closing.
	 */
	private void updateBidAskButton() {
		Resources res = view.getResources();
		
		// Modify tickets keep the title with the reference set by init.
		if ("N".equals(orderAction)) {
			if (BID_ASK.equals("B")) {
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
		// Portfolio sources always end with the liquidate-sell title whatever the side.
		if (fromSrc.equals(FROM_PORTFOLIO) || fromSrc.equals(FROM_TRADE_LAND_PLF)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate_sell).toString().trim());
		}
		if(fromSrc.equals(FROM_TRADE_STAUS)) {
			bidAskButton.setText(R.string.confirm);
		}
		
        bidAskButton.invalidate();
        bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
        bidAskButton.invalidate();
	}
	
	/**
	 * Builds and sends a new order: side "B" or "S", order type code from the spinner, good-till
	 * date, current price and quantity, sendDtdcCode and exchange. The reply arrives on
	 * apiNewOrderHandler.
	 */
	private void sendAPINewOrderRequest() {
		TradeUtil.getOrderCriteria(0);
		String buySell = "";
		if (BID_ASK.equals("B")) {
			buySell = "B";
		} else {
			buySell = "S";
		}
		// For an ArrayAdapter the item id equals the position, so this is the selected position.
		int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
		OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(spinnerPos, fm.getActivity());
		String orderType = orderTypeStruct.getOderTypeCode();
		// The good-till date is the first entry of the login "goodTillDates" list after initGTDate
		// sorts it, that is the smallest in string order; this replaces any GTD extra read
		// earlier.
		String[] gtd = initGTDate(ConnectionTool.loginDataMap.get("goodTillDates"));
		// An empty list still gives one empty entry from split, so tradeDate becomes "".
		if (gtd != null && gtd.length > 0) {
			tradeDate = gtd[0];
		} else {
			tradeDate = "";
		}
		
		TradeApi.sendAPINewOrder(fm, sessionId, buySell, 
				StockFormatter.formatCode(stockStr), orderType, getPrice(), getQty(), tradeDate,sendDtdcCode,
				exchangeCode, " ", null, apiNewOrderHandler);
	}
	
	public void setBidAskBtnEnabled(boolean b) {
		bidAskButton.setEnabled(b);
	}
	
	/**
	 * Uses the spinner's current selection to find the order type and returns its display string.
	 */
	private String getSpinnerText(int position) {
		OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct((int) ordTypeSpinner.getSelectedItemId(), fm.getActivity());
		return fm.getActivity().getResources().getString(orderTypeStruct.getOderTypeStringId());
	}
	
	/**
	 * Copies a cached or freshly received stock record into stockInfo, writes name, code, currency
	 * and lot size to the labels, and sets the default quantity and nominal price where wanted.
	 * Null input is ignored.
	 */
	private void updateStockInfo(RecentSearchStruct rss) {
		if (rss != null) {
			stockInfo.setValuesFromRecent(rss);
			stockInfo.setStockCode(StockFormatter.formatCode(stockStr));
			String stockCode = stockInfo.getStockCode();
			tv_stockName.setText(stockInfo.getStockName());
			tv_stockCode.setText(StockFormatter.formatCode(stockCode));
			tv_currency.setText(stockInfo.getCurrency());
			Resources res = view.getContext().getResources();
			// With a lot size of 500, for example, the label reads "500 / " followed by the lot
			// text; a lot size of 0 or less leaves the lot label and the quantity untouched.
			if (stockInfo.getLotSize() > 0) {
				tv_lotsize.setText((stockInfo.getLotSize() + " / " + res.getString(R.string.OrdTicket_Lot)));
				// The quantity defaults to the passed quantity, or one lot, only on the first info
				// update, so it does not overwrite the user's entry when a later refresh arrives.
				if(!isSet){
					et_qty.setText(qtyFormatter.format(inQty > 0 ? inQty : stockInfo.getLotSize()));
					isSet = true;
				}
			}
			// A nominal-price ticket takes its price from each info update, overwriting what the
			// user typed.
			if (setNominal) {
				et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
			}
			if (isOpenRTQuoteWin) {
				isOpenRTQuoteWin = false;
			}
		}
	}
	
	/**
	 * Looks up the current stock in the cache and applies it; an empty code or a cache miss
	 * changes nothing.
	 */
	private void updateStockInfo() {
		if (!"".equals(stockStr)) {
			RecentSearchStruct rss = ConnectionTool.getRecentStock(""+stockStr);
			updateStockInfo(rss);
		}
	}
	
	
	/**
	 * Clears the stock labels and quantity, cancels the previous subscription, and requests the
	 * current stock; the reply comes through refresh and fills them again. The field list is sent
	 * only when the stock is not cached, otherwise an empty field list goes with the request.
	 */
	private void sendStockInfoRequest() {
		tv_stockName.setText("");
		tv_stockCode.setText("");
		tv_currency.setText("");
		tv_lotsize.setText("");
		et_qty.setText("");
		// Must run before the lists are cleared, so the old stock's subscription is the one
		// removed.
		removeRequest(codes, fieldIDs);
		String code = String.valueOf(stockStr);
		codes.clear();
		codes.add(code);
		
		fieldIDs.clear();
		RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(code);
		// request the stock fields only when the stock is not cached
		if (cacheStockInfo == null) {
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
		}
		// The third argument is passed as false to QuoteIntegrate.sendRequest.
		sendRequest(codes,fieldIDs, false);
	}
	
	/**
	 * Requests the alternate stock in the same way, but keeps the current labels until the reply
	 * arrives.
	 */
	private void DTDCsendStockInfoRequest(String dStock) {
		// Set first so refresh routes the reply to updateDtdcStockInfo instead of the main stock.
		isGetDtdc = true;
		removeRequest(codes, fieldIDs);
		String code = String.valueOf(dStock);
		codes.clear();
		codes.add(code);
		fieldIDs.clear();
		RecentSearchStruct cacheStockInfo = ConnectionTool.getRecentStock(code);
		// request the stock fields only when the stock is not cached
		if (cacheStockInfo == null) {
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
		}
		sendRequest(codes,fieldIDs, false);
	}
	
	/**
	 * An order type counts as auction when its code is "A"; this variant takes the position from a
	 * spinner listener.
	 */
	private boolean isOrdTypeAUCTION(int position) {
		return "A".equals(OrderTypeStruct.getOrderTypeStruct(position, fm.getActivity()).getOderTypeCode());
	}
	
	/**
	 * Same test for the spinner's current selection.
	 */
	private boolean isOrdTypeAUCTION() {
		return "A".equals(OrderTypeStruct.getOrderTypeStruct(ordTypeSpinner.getSelectedItemPosition(), fm.getActivity()).getOderTypeCode());
	}
	
	/**
	 * Checks the ticket before confirmation and toasts the first problem. Price is checked against
	 * the spread type unless the order type, from the queue type or else the spinner, is auction;
	 * quantity must pass Util.isValidQty for the lot size; and the spinner's order type code must
	 * not be empty.
	 */
	private boolean validation() {
		Resources res = view.getResources();
		OrderTypeStruct ots;
		// A modify ticket is judged by its fixed queue type, a new ticket by the spinner.
		if (queueType == null || queueType.equals("")) {
			ots = OrderTypeStruct.getOrderTypeStruct((int) ordTypeSpinner.getSelectedItemId(), fm.getActivity());
		} else {
			ots = OrderTypeStruct.getOrderTypeStruct(queueType, fm.getActivity());
		}
		// Both the chosen type and the spinner selection must be non-auction for the price to be
		// checked.
		if (!ots.getOderTypeCode().equals("A") && !isOrdTypeAUCTION()) {
			double price = getPrice();
			if (!Util.isValidPrice(stockInfo.getSpreadType(), price)) {
				Toast.makeText(view.getContext(), res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		int qty = getQty();
		// On a bad quantity the field text is selected so the next key replaces it.
		if(!Util.isValidQty(qty,stockInfo.getLotSize())) {
			Toast.makeText(view.getContext(), res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT).show();
			et_qty.selectAll();
			return false;
		} else {
			int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
			OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(spinnerPos, fm.getActivity());
			// The order type check runs only when the quantity passed.
			if (orderTypeStruct.getOderTypeCode().equals("")) {
				Toast.makeText(view.getContext(), res.getText(R.string.RTN00202), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses a new-order reply in the same three shapes as updateModifyOrder, but a JSON reply may
	 * also carry dtdcStockCode and transferRequest, and delimited replies with more than two
	 * fields become RTN00002. RTN00221 opens a stock transfer prompt instead of a result; any
	 * other code reports the result. Returns true only for RTN00000.
	 */
	public boolean updateNewOrder(String responseMsg) {
		Resources res = view.getResources();
		boolean success = false;
    	returnCode = "RTN00001";
    	String errorMsg = "";
    	String returnRefNum = "";
    	String dtdcStockCode = "";
    	// The literal RTN00001 is taken as the code directly, without parsing.
    	if (responseMsg.equals("RTN00001")) {
    		returnCode = "RTN00001";
    	} else if (Util.isJSON(responseMsg)) {
    		Map<String, String> dataMap = Util.getJSONData(responseMsg);
    		if (dataMap.containsKey("returnCode")) {
    			if (dataMap.containsKey("refNum")) {
	    			returnCode = dataMap.get("returnCode");
	    			returnRefNum = dataMap.get("refNum");
    			} else {
    				returnCode = "RTN00002";
    			}
    			// Read only when returnCode is present, so an error-only reply keeps the previous
    			// transferRequest until the branch below resets it.
    			if(dataMap.containsKey("dtdcStockCode")){
    				dtdcStockCode = dataMap.get("dtdcStockCode");
    			}
    			if(dataMap.containsKey("transferRequest")){
    				transferRequest = dataMap.get("transferRequest");
    			}
    		} else if (dataMap.containsKey("errorCode")) {
    			returnCode = dataMap.get("errorCode");
    		} else {
	    		returnCode = "RTN00002";
    		}
    		if (dataMap.containsKey("errorMessage")) {
    			errorMsg = dataMap.get("errorMessage");
    		}
    	} else {
    		String[] dataArray = Util.getDELIMData(responseMsg);
    		// One field gives just the code; exactly two give code and reference; any other count
    		// is RTN00002.
    		if (dataArray.length == 1) {
    			returnCode = dataArray[0];
    		} else if (dataArray.length != 2) {
    			returnCode = "RTN00002";
    		} else {
    			returnCode = dataArray[0];
    			returnRefNum = dataArray[1];
    		}
    	}
    	//================= Set Result of Activity =============================
    	if (returnCode.equals("RTN00003")) {
    		// As in the modify path, only RTN00003 cancels the activity result.
    		fm.getActivity().setResult(fm.getActivity().RESULT_CANCELED);
    	} else {
    		fm.getActivity().setResult(fm.getActivity().RESULT_OK);
    	}
    	//======================================================================
    	String title = "";
    	String resultMsg = "";
    	// RTN00221 asks the user to agree to a stock transfer; agreeing resends the same order
    	// with sendDtdcCode set to the returned transferRequest.
    	if(returnCode.equals("RTN00221")){
    		// Trailing zeros are trimmed only from decimal values, then a bare trailing point:
    		// "1500.00" becomes "1500" and "2.50" becomes "2.5", while "1500" has no point and is
    		// left alone.
    		String transfer = transferRequest.contains(".") ? transferRequest.replaceAll("0+$", "") : transferRequest;
    		transfer = transfer.replaceAll("[.]$", "");
    		// The literal words transferRequest, dtdcStockCode and stockCode in the string
    		// resource are replaced with the values.
    		resultMsg = res.getString(R.string.dtdcagree_prompt_msg);
    		resultMsg = resultMsg.replace("transferRequest",transfer);
    		resultMsg = resultMsg.replace("dtdcStockCode",dtdcStockCode);
    		resultMsg = resultMsg.replace("stockCode",StockFormatter.formatCode(stockStr));
    		// Every "/" in the filled message is replaced with a space.
    		resultMsg = resultMsg.replaceAll("/", " ");
    		// The transfer prompt uses the ticket view's context.
    		Builder builder = new AlertDialog.Builder(view.getContext());
    		 builder.setTitle(R.string.stock_transfer);
    		 builder.setMessage(resultMsg)
			.setCancelable(false).
			setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Resending with the transfer code goes through sendAPINewOrderRequest
					// directly, without a second confirmation.
					sendDtdcCode = transferRequest;
					showProgressDiog(fm.getActivity());
					sendAPINewOrderRequest();
				}
			}).
			setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Cancelling resets the transfer value so it is not sent with a later order.
	        	   transferRequest = "0";
	           }
	       });
    		 dissmissProgressDiog();
    		 // An earlier transfer prompt still showing is closed, so only the newest one is
    		 // visible.
    		 if(alertDialog != null && alertDialog.isShowing()){
    			 alertDialog.dismiss();
    		 }
			 alertDialog = builder.create();
			 alertDialog.show();
    	}else{
    		// Any other reply clears the transfer value before the result is shown.
    		transferRequest = "0";
			// Success dismisses the ticket at once; the result dialog opens after it.
			if (returnCode.equals("RTN00000")) {
	    		success = true;
				title = res.getText(R.string.new_order_success).toString();
				popWindow.dismiss();
				if(isQuoteDual){
					Intent mIntent = new Intent("isQuoteDual");
				   parent.sendBroadcast(mIntent);
		    		isQuoteDual = false;
				}
			} else {
				title = res.getText(R.string.new_order_fail).toString();
				LogUtil.e("errorMsg",responseMsg);
				try {
	    			resultMsg = Util.turnUnicode(errorMsg);
	    		}catch(Exception e) {
	    			resultMsg =errorMsg;
	    		}
				
	    		if (errorMsg == null || errorMsg.equals("")) {
	    			resultMsg = TradeMain.getRespString(returnCode, res);
		    	}
		    	resultMsg = Util.turnNewline(resultMsg);
		    	resultMsg = resultMsg + "\n";
	    	}
			// Unlike the modify path, a reference is appended whenever one was returned, failures
			// included.
			if (!returnRefNum.equals("")) {
				resultMsg = resultMsg + res.getText(R.string.OrdTicket_RefNo) + ": " + returnRefNum;
			}
			Builder builder = new AlertDialog.Builder(view.getContext());
	    	if (returnCode.equals("RTN00003")) {
	    		builder.setMessage(R.string.RTN00003)
				.setCancelable(false).
				setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogoutInterface.goToLogout();
					}
				});
	    	} else {
	    		builder.setTitle(title);
	    		builder.setMessage(resultMsg)
	    		.setCancelable(false).
	    		setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				if (returnCode.equals("RTN00003")) {
	    					LogoutInterface.goToLogout();
	    				}
	    				// On confirming a success the fields go back to "0" and the default order
	    				// type, and the pad and ticket are closed.
	    				if (returnCode.equals("RTN00000")) {
	    					et_price.setText("0");
	    					et_qty.setText("0");
	    					ordTypeSpinner.setSelection(TradeConfigUtils.ORDER_TYPE_DEFAULT_VALUE);
	    					mKeyboard.dismiss();
	    					popWindow.dismiss();
	    					if(isQuoteDual){
	    						Intent mIntent = new Intent("isQuoteDual");
	    						parent.sendBroadcast(mIntent);
	    						isQuoteDual = false;
	    					}
	    				}
	    				// The fragment reloads its data only after a success, and only when it is
	    				// itself a QuoteIntegrate.
	    				if (returnCode.equals("RTN00000") && fm instanceof QuoteIntegrate) {
	    					((QuoteIntegrate)fm).onDataRefresh();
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
	
	public static void callback(Object o) {
	}
	
	/**
	 * Opens RTQuoteActivityForFM with the code and name as shown on the ticket, so after a
	 * dtdc_btn switch it shows the alternate stock, along with whether the selected order type is
	 * auction.
	 */
	protected void openRTQuoteWin() {
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", tv_stockCode.getText().toString());
		bundle.putString("STOCK_NAME", tv_stockName.getText().toString());
		bundle.putBoolean("IS_AUCTION", isOrdTypeAUCTION());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(fm.getActivity(), RTQuoteActivityForFM.class);
		fm.getActivity().startActivity(intent);
	}
	
	/**
	 * Stores the ticket layout's measured height in the static rtQuotePosY; the screen position
	 * and display height read here are not used to compute that value.
	 */
	public void setPricePosByScreen() {
		int[] location = new int[2];
		if (isFloatWindow) {
			tv_title.getLocationOnScreen(location);
		} else {
			et_price.getLocationOnScreen(location);
			location[1] = location[1] - 20;
		}
		int i = location[1];
		DisplayMetrics dm = new DisplayMetrics();
		fm.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		rtQuotePosY = tl_ticket.getMeasuredHeight();
	}
	
	//=========================== Handler for API ======================================
	private Handler apiNewOrderHandler = new Handler() {
		// Handles the new-order reply: closes the progress dialog and re-enables the bid/ask
		// button in every case, then parses the reply only when the fragment is still added and
		// the payload is a String.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);

			// A detached fragment cannot host the result dialog, so the reply is dropped after the
			// cleanup above.
			if(fm != null && fm.isAdded()){
				if (msg.obj instanceof String) {
					LogUtil.d("msg", "toString = " +msg.obj.toString());
					setBidAskBtnEnabled(true);
					// updateNewOrder runs only when MQS.checkErrorMsg returns false for the reply.
					if (!MQS.checkErrorMsg(msg.obj.toString(), true))
						updateNewOrder(msg.obj.toString());
				}
			}
		}
	};
	
	/**
	 * Same flow as the new-order handler for modify replies; MQS.checkErrorMsg gets false as its
	 * second argument here and true in the new-order handler.
	 */
	private Handler apiModifyOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissmissProgressDiog();
			setBidAskBtnEnabled(true);

			if(fm != null && fm.isAdded()){
				if (msg.obj instanceof String) {
					LogUtil.d("msg", "toString = " +msg.obj.toString());
					setBidAskBtnEnabled(true);
					if (!MQS.checkErrorMsg(msg.obj.toString(), false))
						updateModifyOrder(msg.obj.toString());
				}
			}
		}
	};
	
	/**
	 * Hands a String reply to MQS.checkErrorMsg while the fragment is added; nothing else is done
	 * with it here.
	 */
	private Handler apiOrderChargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fm != null && fm.isAdded()) {
				if (msg.obj instanceof String) {
					MQS.checkErrorMsg(msg.obj.toString(), false);
				}
			}
		}
	};
	
	/**
	 * Takes one price step up per run and reposts itself every 80 ms while priceUpBtnDown stays
	 * true; the other three runnables follow the same pattern.
	 */
	private Runnable  priceUpDelayed = new Runnable() {
		
		@Override
		public void run() {
			double price = getPrice();
			price = Util.getPriceUp(stockInfo.getSpreadType(), price);
			setText(et_price, priceFormatter.format(price));
			// The flag is checked after the step, so one step is taken even when release has just
			// cleared it before this run was removed.
			if (priceUpBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};
	
	private Runnable priceDownDelayed = new Runnable() {
		
		@Override
		public void run() {
			double price = getPrice();
			price = Util.getPriceDown(stockInfo.getSpreadType(), price);
			setText(et_price, priceFormatter.format(price));
			if (priceDownBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};
	
	private Runnable qtyUpDelayed = new Runnable() {
		
		@Override
		public void run() {
			int qty = getQty();
			qty = Util.getQtyUp(qty, stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyUpBtnDown) {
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
			if (qtyDownBtnDown) {
				handler.postDelayed(this, upDownButtonInteval);
			}
		}
	};

	@Override
	public void onDataRefresh() {
		
	}

	/**
	 * Applies the first stock record of a quote reply; an empty list changes nothing.
	 */
	@Override
	public void refresh(ArrayList<RecentSearchStruct> list) {
		// isGetDtdc decides whether the record belongs to the alternate stock or the ticket's own
		// stock.
		if(list.size()>0){
			if(!isGetDtdc){
				updateStockInfo(list.get(0));
			}else{
				updateDtdcStockInfo(list.get(0));
			}
			
		}
	}
	
	/**
	 * Turns the URL-encoded, comma-separated good-till date list from the login data into a sorted
	 * array.
	 */
	String[] initGTDate(String str) {
		try {
			
			// An encoding failure is only printed, and the undecoded text is split instead.
			str = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// split drops trailing empty strings but keeps a single empty entry for empty input.
		String tmpgtd[] = str.split(",");
		// Plain String.compareTo, so the order is the same as natural string order: "b,a" sorts to
		// ["a", "b"].
		Comparator<String> stringCmp = new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		};
		Arrays.sort(tmpgtd, stringCmp);
		
		return tmpgtd;
	}
	
	/**
	 * Entry point for showing a ticket. Builds a new popup when none is showing (landscape layout
	 * when MQS.isLandscape), sizes it for the source, picks the matching pad, then either updates
	 * side and price on the open ticket or runs a full setView and refreshOrderTicket, and finally
	 * shows the popup if it is not already visible.
	 */
	public void showPopupWindow(Intent intent,Activity activity){
		Bundle bundle0 = intent.getExtras();
		boolean isQuote = false;
		if(bundle0.containsKey("IS_QUOTE")){
			isQuote = true;
		}
		String fromSrc = "";
		if (bundle0.containsKey("SRC")) {
			fromSrc = bundle0.getString("SRC");
		}else{
			fromSrc = FROM_QUOTE;
		}
		
		Display d = activity.getWindowManager().getDefaultDisplay(); 
		boolean isnewpopwin = false;
		// A ticket that is still showing is reused with its current content; a hidden one is
		// replaced by a freshly inflated popup.
		if(popupWindow == null || !popupWindow.isShowing()){
			isnewpopwin = true;
			if (MQS.isLandscape) {
				popupWindow = new PopupWindow(activity.getLayoutInflater()
						.inflate(R.layout.order_ticket_quote_land, null),
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				popupWindow = new PopupWindow(
						activity.getLayoutInflater().inflate(R.layout.order_ticket_quote, null),
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			}
		}
		// Quote and trade-status tickets wrap their content on displays taller than 600 px,
		// otherwise take half the height: 480 px gives 240.
		if (fromSrc.equals(FROM_QUOTE)|| fromSrc.equals(FROM_TRADE_STAUS)) {
			if(d.getHeight() > 600){
				popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			}else{
				popupWindow.setHeight(d.getHeight()/2);
			}
		}else{
			// Landscape sources get 52% of the display height, truncated: 1080 px gives 561.
			if (fromSrc.equals(FROM_TRADE_LAND_PLF) || fromSrc.equals(FROM_TRADE_LAND_ORDER)) {
				popupWindow.setHeight((int) (0.52 * d.getHeight()));
			} else {
				popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		
		// Each pad layout is inflated once and reused on later showings.
		if (fromSrc.equals(FROM_TRADE_LAND_PLF) || fromSrc.equals(FROM_TRADE_LAND_ORDER)) {
			if(mKeyboard_land == null){
				mKeyboard_land = new PopupWindow(activity.getLayoutInflater().inflate(R.layout.keyboard2_land, null),LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
			mKeyboard = mKeyboard_land;
		} else {
			if(mKeyboardPort == null){
				mKeyboardPort = new PopupWindow(activity.getLayoutInflater().inflate(R.layout.keyboard2, null),LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
			mKeyboard = mKeyboardPort;
		}
		// A quote tap while the same quote ticket is already open only switches side and price,
		// keeping the other fields; every other case reloads the ticket from the intent.
		if(preQuote && isQuote && !isnewpopwin){
			Bundle bundle = intent.getExtras();
			changeBidAsk(bundle.getString("BID_ASK"));
			setPrice(bundle.getDouble("PRICE"));
		}else{
			// Remembered for the next call, which compares against it.
			preQuote = isQuote;
			setView(activity, popupWindow,mKeyboard);
			refreshOrderTicket(intent);
		}
		// Focusability comes from "ISFOCUS" and defaults to false when absent.
		if(!popupWindow.isShowing()){
			boolean isFocus = false;
			Bundle bundle = intent.getExtras();
			if (bundle.containsKey("ISFOCUS")) {
				isFocus = bundle.getBoolean("ISFOCUS");
			}
			popupWindow.setFocusable(isFocus);
			popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
			popupWindow.showAtLocation(fm.getView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Blocks the screen until dissmissProgressDiog; each call makes a new dialog and keeps only
	 * the newest in pd.
	 */
	public void showProgressDiog(Context ct){
		pd = new ProgressDialog(ct);
		pd.setCancelable(false);
		pd.setMessage(fm.getActivity().getResources().getString(R.string.loading));
		pd.show();
	}
	
	/**
	 * Safe to call when nothing is showing: it acts only on a showing pd.
	 */
	public void dissmissProgressDiog(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	/**
	 * Fills the alternate stock's details and labels from a quote reply, then clears isGetDtdc so
	 * later replies go to the main stock.
	 */
	private void updateDtdcStockInfo(RecentSearchStruct rss) {
		if (rss != null) {
			dtdcStockInfo.setValuesFromRecent(rss);
			dtdcStockInfo.setStockCode(StockFormatter.formatCode(dtdcStock));
			String stockCode = dtdcStockInfo.getStockCode();
			tv_stockName.setText(dtdcStockInfo.getStockName());
			tv_stockCode.setText(StockFormatter.formatCode(stockCode));
			tv_currency.setText(dtdcStockInfo.getCurrency());
			isGetDtdc = false;
		}
	}
	
	/**
	 * Builds the confirmation dialog from the fields as they are now. The amount is price times
	 * quantity, for example 3.5 × 2000 = 7000.0, formatted by Util.getFormattedAmountMoney.
	 * Confirm sends the new or modify order and disables the bid/ask button until the reply
	 * handler re-enables it; cancel only closes the dialog.
	 */
	public void showConfirmDialog() {
		dissmissProgressDiog();
		// Guards against stacking a second confirmation over one already showing.
		if (confirmDialog == null || !confirmDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) fm.getActivity().getSystemService(fm.getActivity().LAYOUT_INFLATER_SERVICE);
			double price = getPrice();
			int qty = getQty();
			String ccy = stockInfo.getCurrency();
			double amount = price * qty;
			
			View layout;
			// New orders use the order confirmation layout; any other action uses the modify
			// layout.
			if(orderAction.equals("N")) {
				layout = 
				        inflater.inflate(R.layout.orderconfirm, (ViewGroup) view.findViewById(R.id.ConfirmView_Layout_Root));
			} else {
				layout = 
				        inflater.inflate(R.layout.modify_order_confirm, (ViewGroup) view.findViewById(R.id.ConfirmView_Layout_Root));
			}
	        if (BID_ASK.equals("B")){
	        	layout.setBackgroundResource(R.drawable.bidconfirmbg);
	        } else if (BID_ASK.equals("A")) {
	        	layout.setBackgroundResource(R.drawable.askconfirmbg);
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(fm.getActivity());
	        builder.setView(layout);
	        confirmDialog = builder.create();
	        if(orderAction.equals("N")) {
	        	confirmDialog.setTitle(view.getResources().getText(R.string.order_confirm));
	        } else {
	        	confirmDialog.setTitle(view.getResources().getText(R.string.modOrd_confirm));
	        }
			TextView text;
			NumberFormat textPriceFormatter = new DecimalFormat("#,###,##0.000");
			
			String sPrice = textPriceFormatter.format(price);
			
			boolean isAUCTION = isOrdTypeAUCTION();
	        // Only "M" fills the modify fields; any other non-"N" action still gets the modify
	        // layout but the new-order fields below.
	        if (orderAction.equals("M")) {
	        	text = (TextView) layout.findViewById(R.id.AccNo_Val);
	        	String AccNo = ConnectionTool.loginDataMap.get("accountId");
				text.setText(AccNo + "        ");
				
	        	text = (TextView) layout.findViewById(R.id.RefNo_Val);
	        	text.setText(origRefNo);
	        	
	        	text = (TextView) layout.findViewById(R.id.Action_Val);
	        	OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(queueType, fm.getActivity());
	        	text.setText(orderTypeStruct.getOderTypeStringId());
	        	
	        	text = (TextView) layout.findViewById(R.id.BidAsk_Val);
	        	if (BID_ASK.equals("B")) {
	        		text.setText(view.getResources().getText(R.string.OrdTicket_Bid));
	        		text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
	        		text.setText(view.getResources().getString(R.string.OrdTicket_Amount_B));
	        	} else if (BID_ASK.equals("A")) {
	        		text.setText(view.getResources().getText(R.string.OrdTicket_Ask));
	        		text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
	        		text.setText(view.getResources().getString(R.string.OrdTicket_Amount_S));
	        	}
	        	text = (TextView) layout.findViewById(R.id.StockCode_Val);
	        	// The code shown comes from the code label, or from stockInfo when the label is
	        	// empty, and must be numeric; "%05d" pads it, so 5 is shown as "00005".
	        	final int stCodeInt;
	        	if (tv_stockCode.getText() == null || tv_stockCode.getText().toString().equals("")) {
	        		stCodeInt = Integer.parseInt(stockInfo.getStockCode());
	        	} else {
	        		stCodeInt = Integer.parseInt(tv_stockCode.getText().toString());
	        	} 
	        	
	        	text.setText(String.format("%05d", stCodeInt));
	        	
				layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
				text = (TextView) layout.findViewById(R.id.StockName_Val);
	        	text.setText(tv_stockName.getText());
	        	text = (TextView) layout.findViewById(R.id.Price_Val);
	        	
	        	// For an auction modify the price shows as "-", and the ticket's price field is
	        	// cleared and locked as a side effect.
	        	if (!isAUCTION && !orderTypeStruct.getOderTypeCode().equals("A")) {
	        		text.setText(tv_currency.getText() + " " + sPrice);
				} else {
					text.setText(tv_currency.getText() + " - ");
					et_price.setText("");
					et_price.setEnabled(false);
				}				
	        } else {
	        	// New-order branch: the action comes from the spinner and the price currency from
	        	// stockInfo rather than the currency label.
	        	text = (TextView) layout.findViewById(R.id.AccNo_Val);
	        	String AccNo = ConnectionTool.loginDataMap.get("accountId");
				text.setText(AccNo + "        ");
				
				
	        	text = (TextView) layout.findViewById(R.id.Action_Val);
	        	// The argument is not read by getSpinnerText; the current selection is used.
	        	String actionType = getSpinnerText((int) ordTypeSpinner.getSelectedItemId());
	        	text.setText(actionType);
	        	
	        	text = (TextView) layout.findViewById(R.id.BidAsk_Val);
	        	if (BID_ASK.equals("B")) {
	        		text.setText(view.getResources().getText(R.string.OrdTicket_Bid));
	        		text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
	        		text.setText(view.getResources().getString(R.string.OrdTicket_Amount_B));
	        	} else if (BID_ASK.equals("A")) {
	        		text.setText(view.getResources().getText(R.string.OrdTicket_Ask));
	        		text = (TextView) layout.findViewById(R.id.tv_totalAmt_label);
	        		text.setText(view.getResources().getString(R.string.OrdTicket_Amount_S));
	        	}
	        	
	        	text = (TextView) layout.findViewById(R.id.StockCode_Val);
	        	final int stCodeInt;
	        	if (tv_stockCode.getText() == null || tv_stockCode.getText().toString().equals("")) {
	        		stCodeInt = Integer.parseInt(stockInfo.getStockCode());
	        	} else {
	        		stCodeInt = Integer.parseInt(tv_stockCode.getText().toString());
	        	} 
	        	
	        	text.setText(String.format("%05d", stCodeInt));
	        	
				layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
				text = (TextView) layout.findViewById(R.id.StockName_Val);
	        	text.setText(tv_stockName.getText());
	        	
	        	layout.findViewById(R.id.tr_stockName).setVisibility(View.VISIBLE);
				
	        	text = (TextView) layout.findViewById(R.id.Price_Val);
				// Auction orders show "-" in place of a price.
				if (isAUCTION) {
					text.setText(stockInfo.getCurrency() + " - ");
				} else {
					text.setText(stockInfo.getCurrency() + " " + sPrice);
				}
	        }
	        
	        text = (TextView) layout.findViewById(R.id.Qty_Val);
        	text.setText(qtyFormatter.format(qty));
        	
        	text = (TextView) layout.findViewById(R.id.Goodtilldate);
        	// The good-till text comes from TradeUtil, not from the tradeDate field.
        	String gtd = TradeUtil.getOrderCriteriaText(null);
        	text.setText(gtd);
        	
        	text = (TextView) layout.findViewById(R.id.Amount_Val);
			// Uses stockInfo's currency, read when the dialog was built.
			text.setText(ccy + " " + Util.getFormattedAmountMoney(amount));
			
			text = (TextView) layout.findViewById(R.id.exchange_code);
        	
        	text.setText(exchangeCode);
        	
        	
        	// The progress dialog opens before the request so the user cannot act until the reply
        	// handler closes it.
        	confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, view.getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            	// A new order resets sendDtdcCode to "0" first, so a transfer code from an
	            	// earlier prompt is not sent again.
	            	if(orderAction.equals("N")) {
		            	showProgressDiog(fm.getActivity());
		            	sendDtdcCode = "0";
		            	sendAPINewOrderRequest();      
					} else {
						showProgressDiog(fm.getActivity());
						sendAPIModifyOrderRequest() ;
					}
	            	// Disabled after sending to block duplicate orders; both API handlers
	            	// re-enable it when the reply arrives.
	            	setBidAskBtnEnabled(false);
	            }
	        });
	        
        	confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, view.getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            }
	        });
	        
        	confirmDialog.show();
		}
	}
	/**
	 * Reads an order charge reply into [netCharge, netAmount, ccy], each "" when missing. Returns
	 * null after showing a logout dialog for errorCode RTN00003; the literal RTN00001 and non-JSON
	 * replies give three empty strings.
	 */
	public String[] updateOrderCharge(String responseMsg) {
		String[] refPrice = new String[3];
		refPrice[0] = "";
		refPrice[1] = "";
		refPrice[2] = "";
		LogUtil.e("info", "orderCharge response:" + responseMsg);
		// The literal RTN00001 is excluded before JSON parsing.
		if (!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)) {
			Map<String, String> dataMap = Util.getJSONData(responseMsg);
			String retCode = dataMap.get("errorCode");
			// RTN00003 is looked up under errorCode here, not returnCode.
			if (retCode != null && retCode.equals("RTN00003")) {
				refPrice = null;
				Builder builder = new AlertDialog.Builder(fm.getActivity());
		    	builder.setMessage(TradeMain.getRespString(retCode, fm.getActivity().getResources()))
				.setCancelable(false).
				setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LogoutInterface.goToLogout();
					}
				});
		    	AlertDialog alert = builder.create();
		    	alert.show();
			} else {
				// The three values are read only when the map has returnCode.
				if (dataMap.containsKey("returnCode")) {
					if (dataMap.containsKey("netCharge")) {
						refPrice[0] = dataMap.get("netCharge");
					}
					if (dataMap.containsKey("netAmount")) {
						refPrice[1] = dataMap.get("netAmount");
					}
					if (dataMap.containsKey("ccy")) {
						refPrice[2] = dataMap.get("ccy");
					}
				}
			}
		}
		return refPrice;
	}
	/**
	 * A price tap reaches the ticket only while it is showing; a hidden ticket ignores it.
	 */
	public void setBidAskTicketPrice(double price){
		if(popupWindow != null && popupWindow.isShowing()){
			setPrice(price);
		}
	}
	/**
	 * False when no ticket has been created yet.
	 */
	public boolean isPopWinShowing(){
		if(popupWindow != null){
			return popupWindow.isShowing();
		}else{
			return false;
		}
	}
	public void dismissPopupWindow(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	

			
	/**
	 * With HIGHLIGHT_OR_CURSOR set, the focused field's text is selected so the next key replaces
	 * it; otherwise the cursor goes to the end. Quantity is used when neither field has focus.
	 */
	private void setSelect(){
			
			// Read on every call, so changing the setting takes effect at the next focus change.
			if (TradeConfigUtils.HIGHLIGHT_OR_CURSOR) {
				
			if(et_qty!=null && et_qty.isFocused()){
				et_qty.selectAll();
			}else if(et_price!=null && et_price.isFocused()){
				et_price.selectAll();
			}else{
				et_qty.selectAll();
			}
		}else{
			//set Cursor to end
			if(et_qty!=null && et_qty.isFocused()){
				et_qty.setSelection(et_qty.getText().toString().length());
			}else if(et_price!=null && et_price.isFocused()){
				et_price.setSelection(et_price.getText().toString().length());
			}else{
				et_qty.setSelection(et_qty.getText().toString().length());
			}
		}
    }
	
	/**
	 * Fills the drop-down with valid values around the field's current one and selects it. The
	 * current value is first moved up to a valid step, then up to qtySpinnerCount or
	 * priceSpinnerCount lower steps go before it and the same number of higher steps after it.
	 * Without a cached stock the list is a single "0".
	 */
	private void initSpinner(Spinner spinner,EditText focus){
		RecentSearchStruct rsscache = ConnectionTool.getRecentStock(stockStr);
		List<String> values = new ArrayList<String>();
		// The lot size and spread type come from the cache, so a stock fetched only by quote
		// request still needs its cache entry here.
		if (rsscache != null ) {
			String str = focus.getText().toString();
			
			int spreadType = Integer.parseInt(rsscache.getSpreadType());
			int lotSize = Integer.parseInt(rsscache.getBoardLot());
			
			int index = -1;
			// Grouped quantity text is parsed by qtyFormatter; text it rejects goes to
			// Integer.parseInt instead.
			if (focus == et_qty) {
				int qty = 0;
				if (!"".equals(str)) {
					try {
						qty = qtyFormatter.parse(str).intValue();
					} catch (ParseException e) {
						qty = Integer.parseInt(str);
					}
				}
				// An invalid quantity is moved to the next valid one up before the list is built.
				if (!Util.isValidQty(qty, lotSize)) {
					qty = Util.getQtyUp(qty, lotSize);
				}
				values.add(0, qtyFormatter.format(qty));
				int underQty = qty;
				// Lower values stop early once a step down reaches 0 or less, so the list may hold
				// fewer than 50 below.
				for (int i = 0; i < qtySpinnerCount; i++){
					underQty = Util.getQtyDown(underQty, lotSize);
					if (underQty <= 0){
						break;
					} else {
						values.add(0, qtyFormatter.format(underQty));
					}
				}
				
				// With 3 lower values added, the current value sits at index 3; 50 higher values
				// follow it.
				index = values.size() - 1;					//special for arrayAdaper position
				int upQty = qty;
				for(int i = 0; i < qtySpinnerCount; i++){
					upQty = Util.getQtyUp(upQty, lotSize);
					values.add(qtyFormatter.format(upQty));
				}
				spinner.setPrompt(fm.getActivity().getResources().getString(R.string.OrdTicket_Qty));
			} else if (focus == et_price) {
				double price = 0.0d;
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
				double previousDown;
				double underPrice = price;
				
				// The price list stops going down once Util.getPriceDown returns the same price,
				// that is at its lowest step.
				for (int i = 0; i < priceSpinnerCount; i++) {
					previousDown = underPrice;
					underPrice = Util.getPriceDown(spreadType, underPrice);
					if (previousDown == underPrice) {
						break;
					} else {
						values.add(0, priceFormatter.format(underPrice));
					}
					
				}
				index = values.size() - 1;					//special for arrayAdaper position
				double upPrice = price;
				for(int i = 0; i < priceSpinnerCount; i++){
					upPrice = Util.getPriceUp(spreadType, upPrice);
					values.add(priceFormatter.format(upPrice));
				}
				spinner.setPrompt(fm.getActivity().getResources().getString(R.string.OrdTicket_Price));
			}
			
			// Reversing keeps the current value selected by mirroring the index: 54 values with
			// the current one at 3 end up with it at 54 - 3 - 1 = 50.
			if (!sortASC) {
				List<String> valuesDESC = new ArrayList<String>();
				int valueCount = values.size();
				for (int i = valueCount-1; i >= 0; i--) {
					valuesDESC.add(values.get(i));
				}
				values = valuesDESC;
				index = valueCount - index -1;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_spinner_item,values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			
			// Selects the current value so the list opens on it.
			spinner.setSelection(index);
		} else {
			// Without cached stock details no steps can be computed, so only "0" is offered.
			if (focus == et_qty) {
				values.add("0");
				spinner.setPrompt(getResources().getString(R.string.OrdTicket_Qty));
			} else if (focus == et_price) {
				values.add("0");
				spinner.setPrompt(getResources().getString(R.string.OrdTicket_Price));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent, android.R.layout.simple_spinner_item,values);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
	}
	/**
	 * Moves the ticket popup so it sits above the pad when padding is wanted, or back down when it
	 * is not. Below API level N the y offset is the pad's height plus buttomHeight, or
	 * buttomHeight alone; from N on it is screen height minus ticket height and pad height, for
	 * example 1920 - 800 - 600 = 520, or without the pad 1920 - 800 = 1120.
	 */
	private void setBottomPopupWindow(boolean isNeedBottomPadding) {
		if (popWindow != null) {
			// measure(0, 0) asks for the pad's natural size, which must be known before its
			// measured height is read below.
			if (isNeedBottomPadding && mKeyboard != null && mKeyboard.getContentView() != null) {
				mKeyboard.getContentView().measure(0, 0);
			}
			// Before N the offset is built from the pad's height and buttomHeight; from N on it is
			// computed from MQS.screenHeight.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				if (isNeedBottomPadding && mKeyboard != null && mKeyboard.getContentView() != null) {
					popWindow.update(0, mKeyboard.getContentView().getMeasuredHeight() + buttomHeight, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				} else {
					popWindow.update(0, buttomHeight, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				}
			} else if (popWindow.getContentView() != null) {
				// The ticket's own natural height is needed from N on.
				popWindow.getContentView().measure(0,0);
				if (isNeedBottomPadding && mKeyboard != null && mKeyboard.getContentView() != null) {
					// Both heights come from the measure calls above, so changes in their content
					// are picked up on each call.
					popWindow.update(0, MQS.screenHeight-popWindow.getContentView().getMeasuredHeight()-mKeyboard.getContentView().getMeasuredHeight() , LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				} else {
					popWindow.update(0, MQS.screenHeight-popWindow.getContentView().getMeasuredHeight(),LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				}
			}
		}
	}
}

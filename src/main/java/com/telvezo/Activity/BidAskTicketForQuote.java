/*
 * Runs a buy/sell order ticket inside a popup window, with a second popup acting as a numeric
 * keypad. refreshOrderTicket copies Intent extras into fields, then init wires the ticket and
 * keyBoradInit wires the keypad; setView must run first because both work through the popup's
 * content view. A confirmed ticket is validated and turned into a pipe-delimited, URL-encoded
 * new-order or modify-order message queued on APIMsgThread. Replies come back through the static
 * apiMsgQueue, which apiMsgHandler drains and routes by request number to updateNewOrder or
 * updateModifyOrder. For HKEX stocks, tick and lot data come from ConnectionTool's recent-stock
 * cache or from a quote request whose answer arrives through refresh.
 */
package com.telvezo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.login.LoginFormatter;
import com.dorravio.android.quote.DLQuoteFormatter;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.StockFormatter;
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

/**
 * Ticket controller built on QuoteIntegrate, whose init, sendRequest and removeRequest it uses to
 * subscribe to the quote of the single stock on the ticket. Fields set by refreshOrderTicket
 * decide the ticket's mode: new versus modify (orderAction), buy versus sell (BID_ASK), HKEX
 * versus global (exChangeCode), and where the ticket was opened from (fromSrc).
 */
public class BidAskTicketForQuote extends QuoteIntegrate {

	private static final String TAG = "BidAskTicketForQuote";
	public static QuoteQueue quoteQueue;
	/**
	 * Milliseconds between repeated steps while a +/- button is held; the first repeat starts 300
	 * ms after the long press.
	 */
	private static final int upDownButtonInteval = 80;

	/**
	 * 即時報價窗口的Y位置
	 */
	public static int rtQuotePosY = -100;
	/**
	 * 通過即時報價傳值
	 */
	public static String FROM_QUOTE = "1";
	/**
	 * 在trade status 頁面改單時彈出
	 */
	public static String FROM_TRADE_STAUS = "2";
	/**
	 * liquidate功能時彈出
	 */
	public static String FROM_PORTFOLIO = "3";
	/**
	 * 在news頁面彈出
	 */
	public static String FROM_NEWS = "4";
	/**
	 * 彈出窗口狀態
	 */
	public static boolean isPoputWindow = false;
	/**
	 * API消息隊列
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();

	/**
	 * Height in pixels re-applied to the bid/ask button by both changeBidAsk and
	 * updateBidAskButton after each restyle.
	 */
	private final int BIDASKBUTTOM_HEIGHT = 40;
	/**
	 * getKeyBoardHeight returns the same two values as literals: 320 for HKEX and 280 for global
	 * tickets.
	 */
	public final int KEYBORAD_HEIGHT = 320;
	public final int KEYBORAD_GLOBAL_HEIGHT = 280;

	String lan;

	private SharedPreferences pref;
	// isFloatWindow 决定buy是掉出tarde頁面
	// 還是整個android頁面
	boolean isFloatWindow = true;
	/**
	 * Read from ConnectionTool.loginDataMap on every init; it is the first field of both the
	 * new-order and the modify-order message.
	 */
	private String sessionId = null;
	/**
	 * A field rather than a local because the result dialogs' confirm buttons read it when
	 * pressed, after the update method has returned.
	 */
	private String returnCode = "";

	/**
	 * Host activity. Its R.id.popupLayout view anchors the keypad popup, and the reset button
	 * casts it to ScrollableTabActivity.
	 */
	private Activity parent;

	/**
	 * The ticket popup; setView takes its content view as `view`, and the ticket is moved with
	 * update(0, y, -1, -1) when the keypad opens or closes.
	 */
	private PopupWindow popWindow;
	private PopupWindow mKeyboard;
	private View view;
	private TableLayout tl_ticket;
	/** Bid or Ask */
	private TableLayout toBidAskLayout;
	/**
	 * Bottom offset in pixels for both popups. With the keypad open, the ticket is lifted to
	 * getKeyBoardHeight() + buttomHeight so it sits above the keypad.
	 */
	private int buttomHeight = 0;

	/**
	 * 1. Title of OrderTicket /BidAskTicket 2. bidaskTitle of TradeStatus /
	 * ModifyOrder
	 */
	private TextView tv_title, tv_exchangeCode;

	private TextView tv_stockName;

	/**
	 * order type text for global stocks
	 */
	private TextView tv_orderType2;
	private TextView tv_stockCode;
	private TextView tv_currency;
	private TextView tv_lotsize;
	private EditText et_price;
	private EditText et_qty;
	private Button priceUpButton, priceDownButton;
	private Button qtyDownButton, qtyUpButton;
	private Button toBidButton, toAskButton;
	private Button resetButton;
	private Button rtQuoteButton;
	private Button bidAskButton;
	/**
	 * "B" for bid or "A" for ask. In the new-order message, any value other than "B" is sent as
	 * "S".
	 */
	private String BID_ASK = "B";
	private LinearLayout lv_title;
	/** stock code */
	private String stockStr = "";
	private String stockName = "";
	private String exChangeCode = ""; // 交易所代碼
	private String currency = ""; //货币代码
	/**
	 * -1 until refreshOrderTicket runs, then the bundle's QTY or 0. Only a positive value
	 * overrides the one-lot default quantity.
	 */
	private int inQty = -1;
	private double price = 0;
	/**
	 * Number of steps listed on each side of the current value in the keypad spinner; the same
	 * count appears in the remark label built by getSpinnerRemark.
	 */
	private int qtySpinnerCount = 50;
	private int priceSpinnerCount = 50;
	/**
	 * Built lazily once per instance by getSpinnerRemark. Changing the spinner counts afterwards
	 * does not rebuild the label.
	 */
	private String qtySpinnerRemark = null;
	private String priceSpinnerRemark = null;
	/**
	 * false makes initSpinner reverse its ascending list so the highest value comes first, and it
	 * mirrors the selected index to match.
	 */
	private boolean sortASC = false;

	/**
	 * Empty for a new order. Otherwise it holds the existing order's type code, which fixes the
	 * spinner to that type and disables it.
	 */
	private String queueType = "";

	// R <-> C
	private String allowAction = "R";
	/**
	 * "N" selects the new-order layout, message and title. The confirm dialog fills its
	 * modify-only fields only when this is exactly "M".
	 */
	private String orderAction = "N";
	/**
	 * Reference of the order being modified. It is sent in the modify message, shown in the title,
	 * and used as the reported ref when the reply carries none.
	 */
	private String origRefNo = "";

	/**
	 * When true, the bundle's PRICE is ignored, the price field is filled from stockInfo's nominal
	 * price, and a fresh quote request is always sent.
	 */
	private boolean setNominal = false;

	private TableRow tr_ordType;
	private Spinner ordTypeSpinner;
	private HashMap<String, String> resultMap;
	/**
	 * Kept so a second tap while the dialog is still showing does not stack another dialog.
	 */
	private AlertDialog confirmDialog;
	private boolean isOpenRTQuoteWin = false;
	/**
	 * Set by a long press and cleared on ACTION_UP or by the click handler. While set, the
	 * matching delayed runnable keeps reposting itself.
	 */
	private boolean priceDownBtnDown = false;
	private boolean priceUpBtnDown = false;
	private boolean qtyDownBtnDown = false;
	private boolean qtyUpBtnDown = false;
	protected boolean isNewsContent = false;
	/**
	 * 如果是從 listview點進來的(quotePage) = 1 如果是從trade的 portfolio 頁面點進來的(Liquidate事件)
	 * = 3
	 */
	private String fromSrc = FROM_QUOTE;

	/**
	 * Filled from a RecentSearchStruct. Its spread type drives price ticks and price validation;
	 * its lot size drives quantity steps and quantity validation.
	 */
	private StockInfoStruct stockInfo = new StockInfoStruct();
	/**
	 * Three decimals with thousands grouping, so 1234.5 shows as "1,234.500". getPrice parses this
	 * same pattern back to a number.
	 */
	private NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");
	/**
	 * Integer with grouping, so 12000 shows as "12,000". getQty parses it back.
	 */
	private NumberFormat qtyFormatter = new DecimalFormat("#,###,###");
	/**
	 * Posts the hold-to-repeat runnables on the thread that created this instance.
	 */
	private Handler handler = new Handler();
	/**
	 * -1 means no new order is pending. It holds the number returned by APIMsgThread.addQueue
	 * until the matching response arrives.
	 */
	private int newOrderReqNo = -1;

	private int modifyOrderReqNo = -1;
	/**
	 * The current quote subscription. sendStockInfoRequest removes it before refilling both lists.
	 */
	private List<String> codes = new ArrayList<String>(), fieldIDs = new ArrayList<String>();
	private DLQuoteFormatter dlq = new DLQuoteFormatter();

	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Drains the whole shared queue on each message. A message that finds the queue empty returns
	 * at once.
	 */
	public Handler apiMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (apiMsgQueue.size() == 0) {
				return;
			}
			while (apiMsgQueue.size() > 0) {
				APIMsgResponse response = apiMsgQueue.dequeue();
				// Matches the response to this ticket's pending request and re-enables the bid/ask
				// button before the result dialog is built.
				if (newOrderReqNo == response.getReqNo()) {
					setBidAskBtnEnabled(true);
					// Reset to -1 so a later response with the same number is not handled a second
					// time.
					newOrderReqNo = -1;
					updateNewOrder(response.getReturnMsg());
				} else if (modifyOrderReqNo == response.getReqNo()) {
					setBidAskBtnEnabled(true);
					modifyOrderReqNo = -1;
					updateModifyOrder(response.getReturnMsg());
					// A modify result closes the ticket. If TradeMain is the current activity, its
					// trade-status or portfolio view is refreshed; any other activity gets no
					// refresh.
					popWindow.dismiss();
					if (Util.GLOBAL_ACTIVITY.activityManager
							.getCurrentActivity() instanceof TradeMain) {
						Activity act = ((TradeMain) Util.GLOBAL_ACTIVITY.activityManager
								.getCurrentActivity()).currentAct;
						if (act instanceof TradeStatusActivity) {
							((TradeMain) Util.GLOBAL_ACTIVITY.activityManager
									.getCurrentActivity()).refreshTradeStatus();
						} else if (act instanceof ClientPortfolioActivity) {
							((TradeMain) Util.GLOBAL_ACTIVITY.activityManager
									.getCurrentActivity())
									.refreshClientPortfolio();
						}
					}

				}
			}
		}
	};

	/**
	 * Must be set before the keypad is first shown; it is the y offset for both popups.
	 */
	public void setButtomHeight(int height) {
		buttomHeight = height;
	}

	/**
	 * Must be called before refreshOrderTicket, since init and every findViewById go through the
	 * view taken from pWin.
	 */
	public void setView(Activity parent, PopupWindow pWin,
			PopupWindow keyboard) {
		this.parent = parent;
		this.popWindow = pWin;
		this.mKeyboard = keyboard;
		view = pWin.getContentView();
	}

	/**
	 * Keypad height in pixels that the ticket is lifted by, on top of buttomHeight.
	 */
	private int getKeyBoardHeight() {
		return isGlobal() ? 280 : 320;
	}

	/**
	 * Resolves resources through the popup's view, so getSpinnerRemark and initSpinner use the
	 * popup's context.
	 */
	public Resources getResources() {
		return view.getResources();
	}

	/**
	 * 修改請求完成之後
	 */
	protected void updateModifyOrder(String responseMsg) {
		// Turns the modify reply into returnCode and a ref number, then shows a success or failure
		// dialog.
		Resources res = view.getResources();
		Log.e("updateModifyOrder  msg --- ", responseMsg);
		// Default code. A reply that is exactly "RTN00001" is not parsed and keeps it, which
		// counts as a failure.
		returnCode = "RTN00001";
		String errorMsg = "";
		// Starts as the original ref, so a reply without a ref still reports the order being
		// modified.
		String returnRefNum = origRefNo;

		if (!responseMsg.equals("RTN00001")) {
			// For JSON, returnCode is accepted only when refNum is also present; otherwise the
			// code becomes RTN00002. The errorMessage key is read in every JSON case.
			if (Util.isJSON(responseMsg)) {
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
				// For a delimited reply, a single field is the code. Any other length reads field
				// 0 as the code and field 1 as the ref.
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}

		// RTN00003 sets RESULT_CANCELED; the dialog's confirm button then calls goToLogin.
		if (returnCode.equals("RTN00003")) {
			// 需要跳轉至登陸頁面
			this.setResult(Activity.RESULT_CANCELED);
		} else {
			this.setResult(Activity.RESULT_OK);
		}

		String title;
		String resultMsg = "";
		// Only RTN00000 counts as success; every other code, including the RTN00001 default, gets
		// the failure title and the error text.
		if (returnCode.equals("RTN00000")) {
			title = res.getText(R.string.modOrd_change_success).toString();

		} else {
			title = res.getText(R.string.modOrd_change_fail).toString();

			Log.e("errorMsg", responseMsg);
			// A failed unicode conversion is swallowed, so the unconverted error message is shown
			// instead.
			try {
				errorMsg = LoginFormatter.turnUnicode(errorMsg);
			} catch (Exception e) {
			}
			resultMsg = Util.turnNewline(errorMsg);
			resultMsg += "\n";
		}
		// The ref line is added only on success.
		if (returnRefNum != null && returnCode.equals("RTN00000")) {
			resultMsg += res.getText(R.string.OrdTicket_RefNo) + ": "
					+ returnRefNum;
		}

		Context alertContext;
		// This activity is finished before the dialog is built, so a float window uses
		// Util.GLOBAL_ACTIVITY as the dialog context.
		if (isFloatWindow) {
			alertContext = Util.GLOBAL_ACTIVITY;
			finish();
			parent.overridePendingTransition(R.anim.push_down_out,
					R.anim.push_down_out);
		} else {
			alertContext = view.getContext();
		}

		AlertDialog.Builder builder;
		// When the static isPoputWindow flag is also set, the dialog is built on getParent()
		// instead.
		if (isFloatWindow && isPoputWindow) {
			builder = new AlertDialog.Builder(getParent());
		} else {
			builder = new AlertDialog.Builder(alertContext);
		}

		builder.setTitle(title);
		builder.setMessage(resultMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Reads returnCode when the button is pressed, not when the dialog
								// was built.
								if (returnCode.equals("RTN00003")) {
									// 需要跳轉至登陸頁面
									Util.GLOBAL_ACTIVITY.goToLogin();
								}
							}
						});
		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * Places the cursor at the end of the new text, e.g. after "1.230" at index 5, so keypad
	 * digits append.
	 */
	private void setText(EditText et, String str) {
		int strLen = str.length();
		et.setText(str);
		et.setSelection(strLen, strLen);
	}

	/**
	 * A negative price leaves the field untouched but still refreshes the RT quote button label.
	 * An auction order type blanks the price and disables it with its step buttons.
	 */
	public void setPrice(double price) {
		if (price >= 0) {
			if (isOrdTypeAUCTION()) {
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			} else {
				et_price.setText(priceFormatter.format(price));
				et_price.setEnabled(true);
				priceUpButton.setEnabled(true);
				priceDownButton.setEnabled(true);
			}

		}
		setRtQuoteBtnText();

	}

	/**
	 * DL quote = 散户报价 RT quote = 即时班
	 */
	private void setRtQuoteBtnText() {
		// Product "1" shows the DL label when the user count is 0, negative or unparsable, and the
		// RT label otherwise. Product "3" always shows DL; any other product shows RT.
		if (ConnectionTool.userProductId.equals("1")) {
			int userCnt = 0;
			try {
				userCnt = Integer.parseInt(ConnectionTool.getUserCount());
			} catch (Exception e) {
			}
			if (userCnt <= 0) {
				rtQuoteButton.setText(view.getContext().getString(
						R.string.OrdTicket_DLQuote));
			} else {
				rtQuoteButton.setText(view.getContext().getString(
						R.string.OrdTicket_RTQuote));
			}
		} else if (ConnectionTool.userProductId.equals("3")) {
			rtQuoteButton.setText(view.getContext().getString(
					R.string.OrdTicket_DLQuote));
		} else {
			rtQuoteButton.setText(view.getContext().getString(
					R.string.OrdTicket_RTQuote));
		}
	}

	/**
	 * An empty field reads as 0.0, and a parse failure is logged and also returns 0. DecimalFormat
	 * parses a leading number, so "1,234.500" gives 1234.5.
	 */
	private double getPrice() {
		String tempStr = et_price.getText().toString();
		if (tempStr.equals(""))
			tempStr = "0.0";

		double price = 0.0;
		try {
			price = priceFormatter.parse(tempStr).doubleValue();
		} catch (ParseException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, e.toString());
			}
		}
		return price;
	}

	/**
	 * An empty field is written back as "0" before parsing. Parse failures return 0.
	 */
	private int getQty() {
		String tempStr = et_qty.getText().toString();
		if (tempStr.equals("")) {
			tempStr = "0";
			et_qty.setText(tempStr);
		}

		int qty = 0;
		try {
			qty = qtyFormatter.parse(tempStr).intValue();
		} catch (ParseException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, e.toString());
			}
		}
		return qty;
	}

	/**
	 * Global tickets always get "PL". HKEX spinner positions 0 to 6 map to L, E, S, A, I, O, P;
	 * any other position gives "", which validation rejects with RTN00202.
	 */
	private String getOrderType(int spinnerPos) {
		String s;
		if (isGlobal()) {
			s = "PL";
		} else {
			switch (spinnerPos) {
			case 0:
				s = "L";
				break;
			case 1:
				s = "E";
				break;
			case 2:
				s = "S";
				break;
			case 3:
				s = "A";
				break;
			case 4:
				s = "I";
				break;
			case 5:
				s = "O";
				break;
			case 6:
				s = "P";
				break;
			default:
				s = "";
				break;
			}
		}
		return s;
	}

	/**
	 * 發送修改單指令至API服務器
	 */
	protected void sendAPIModifyOrderRequest() {
		// Builds "session|origRef|stock|price|qty" with each field URL-encoded and no trailing
		// pipe.
		Resources res = view.getResources();
		// Double.toString carries no grouping, so 1234.5 is sent as "1234.5" rather than the
		// displayed "1,234.500".
		String price = Double.toString(getPrice());
		String qty = Integer.toString(getQty());
		String urlPath = ConnectionTool.trade_url
				+ res.getText(R.string.modify_order_url).toString();

		StringBuffer sb = new StringBuffer();
		/** sessionId */
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		/* 原始下單参考号 */
		try {
			sb.append(URLEncoder.encode(origRefNo, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(origRefNo);
		}
		sb.append("|");
		/* 股票代碼 */
		try {
			sb.append(URLEncoder.encode(stockStr, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(stockStr);
		}
		sb.append("|");
		/* 价格 */
		try {
			sb.append(URLEncoder.encode(price, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(price);
		}
		sb.append("|");
		/* 数量 */
		try {
			sb.append(URLEncoder.encode(qty, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(qty);
		}

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// Stores the queue number so apiMsgHandler can recognise the reply.
		modifyOrderReqNo = APIMsgThread.addQueue(request);

		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * Reads each extra from the intent's bundle, falling back to a default when the key is absent,
	 * then rebuilds the ticket. The intent must carry an extras bundle.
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

		if (bundle.containsKey("STOCK_NAME")) {
			stockName = bundle.getString("STOCK_NAME");
		} else {
			stockName = "";
		}
		if (bundle.containsKey("EXCHANGE_CODE")) {
			exChangeCode = bundle.getString("EXCHANGE_CODE");
		} else {
			// A missing exchange code defaults to HKEX, which makes the ticket non-global.
			exChangeCode = "HKEX";
		}
		// HKEX codes are normalised through an integer, e.g. "00005" becomes "5", so a non-empty
		// HKEX code must be numeric.
		if ("HKEX".equals(exChangeCode) && !"".equals(stockStr)) {
			stockStr = String.valueOf(Integer.parseInt(stockStr));
		}
		if (bundle.containsKey("CURRENCY")) {
			currency = bundle.getString("CURRENCY");
		} else {
			currency = "";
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

		// PRICE is honoured only when SET_NOMINAL_PRICE is false; otherwise price is 0 and the
		// nominal price is used instead.
		if (!setNominal && bundle.containsKey("PRICE")) {
			price = bundle.getDouble("PRICE");
		} else {
			price = 0;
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

		// modify order related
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
		} else {
			fromSrc = FROM_QUOTE;
		}

		// init must run after the fields above are set because it branches on them. keyBoradInit
		// fills tr_spinner, tv_key and keySpinner, which init's listeners read when they fire.
		init();
		keyBoradInit();
	}

	/**
	 * Keypad row holding the remark label and value spinner; it is hidden for global tickets.
	 */
	private TableRow tr_spinner;
	private TextView tv_key;
	private Spinner keySpinner;

	/**
	 * Gives every digit, dot, delete, return and close key its own DigOnClickListener. The
	 * listener keeps no state, so all keys share the same logic.
	 */
	private void keyBoradInit() {
		tr_spinner = (TableRow) mKeyboard.getContentView().findViewById(
				R.id.tableRowSpinner);
		tv_key = (TextView) mKeyboard.getContentView().findViewById(R.id.tv_key);
		keySpinner = (Spinner) mKeyboard.getContentView().findViewById(
				R.id.keySpinner);

		View bt1 = mKeyboard.getContentView().findViewById(R.id.dig1);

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
		View imageView2 = mKeyboard.getContentView().findViewById(
				R.id.bt_close);
		imageView2.setOnClickListener(new DigOnClickListener());

	}

	/**
	 * Acts on whichever of the price and qty fields has focus. If neither is focused, every key
	 * press, including close, is ignored.
	 */
	class DigOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditText price = (EditText) view.findViewById(R.id.EditTextPrice);
			EditText qty = (EditText) view.findViewById(R.id.EditTextQty);
			EditText focus = null;
			if (price.isFocused())
				focus = price;
			else if (qty.isFocused())
				focus = qty;
			if (focus != null) {

				// Close hides the keypad, drops the ticket back to buttomHeight and restyles the
				// button.
				if (v.getId() == R.id.bt_close) {
					mKeyboard.dismiss();
					popWindow.update(0, buttomHeight, -1, -1);
					updateBidAskButton();
				} else if (v.getId() == R.id.bt_del) {
					// With no selection, delete removes the character before the cursor (nothing
					// at position 0), so "12.5" with the cursor at 4 becomes "12.". With a
					// selection, it removes the selection.
					int st = focus.getSelectionStart(), end = focus
							.getSelectionEnd();
					if (st == end) {
						if (st > 0)
							focus.getText().delete(st - 1, end);
					} else {

						focus.getText().delete(st, end);
					}
				} else if (v.getId() == R.id.bt_dot) {
					// The dot goes only into the price field, and only when it has no '.' yet, so
					// qty stays whole and a price gets at most one point.
					String str = (String) ((TextView) v).getText();

					if (price == focus)
						if (focus.getText().toString().indexOf('.') < 0) {
							int st = focus.getSelectionStart(), end = focus
									.getSelectionEnd();
							if (end != st) {
								focus.getText().delete(st, end);
							}
							focus.getText().insert(st, str);
						}
				} else if (v.getId() == R.id.keyreturn) {
					// Return moves focus from price to qty and shows the qty spinner. From qty it
					// closes the keypad; et stays null there, so the spinner row is hidden.
					EditText et = null;
					if (focus == price) {
						qty.requestFocus();
						et = et_qty;

					} else if (focus == qty) {
						mKeyboard.dismiss();
						popWindow.update(0, buttomHeight, -1, -1);
						updateBidAskButton();

					}

					if (isGlobal() || et == null) {
						tr_spinner.setVisibility(View.GONE);
					} else {
						tr_spinner.setVisibility(View.VISIBLE);
						showSpinner(tv_key, keySpinner, et);
					}
				} else {
					// Any other key replaces the selection, then inserts the key's label text at
					// the cursor.
					String str = (String) ((TextView) v).getText();
					int st = focus.getSelectionStart(), end = focus
							.getSelectionEnd();
					if (end != st) {
						focus.getText().delete(st, end);
					}
					focus.getText().insert(st, str);
				}

			}
		}

	}

	/**
	 * Labels the spinner row for et and binds a selection to write into et. The spinner's values
	 * are built only when the label is tapped, by initSpinner followed by performClick.
	 */
	private void showSpinner(TextView tv_key, Spinner keySpinner,
			final EditText et) {

		tv_key.setText(getSpinnerRemark(et));

		keySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Values are formatter strings, so getPrice and getQty parse a chosen value
				// directly; the cursor goes to its end.
				String value = arg0.getItemAtPosition(arg2).toString();
				et.setText(value);
				et.setSelection(value.length());
			}

			@Override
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
	 * Builds "<left> 50 <right>" from the two string resources and the step count, cached
	 * separately for price and qty. Any other field gets "".
	 */
	private String getSpinnerRemark(EditText et) {

		if (et == et_price) {
			if (priceSpinnerRemark == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(
						getResources().getString(R.string.orderSpinnerValue_left))
						.append(" ").append(priceSpinnerCount).append(" ")
						.append(
								getResources().getString(
										R.string.orderSpinnerValue_right))
						.toString();
				priceSpinnerRemark = sb.toString();
			}
			return priceSpinnerRemark;
		} else if (et == et_qty) {
			if (qtySpinnerRemark == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(
						getResources().getString(R.string.orderSpinnerValue_left))
						.append(" ").append(qtySpinnerCount).append(" ")
						.append(
								getResources().getString(
										R.string.orderSpinnerValue_right))
						.toString();
				qtySpinnerRemark = sb.toString();
			}
			return qtySpinnerRemark;
		} else {
			return "";
		}

	}

	/**
	 * Looks up every ticket view, applies the mode fields, loads stock data and installs all
	 * listeners. Calls super.init first.
	 */
	protected void init() {
		super.init();
		Context context = view.getContext();
		pref = context.getSharedPreferences("PrefsETrade",
				Activity.MODE_PRIVATE);
		sessionId = ConnectionTool.loginDataMap.get("sessionId");

		tl_ticket = (TableLayout) view.findViewById(R.id.TicketLayout);

		toBidAskLayout = (TableLayout) view.findViewById(R.id.ToBidAskLayout);

		Resources res = view.getContext().getResources();
		tv_title = (TextView) view.findViewById(R.id.TextView_Title);
		tv_exchangeCode = (TextView) view.findViewById(R.id.exChangeCode);
		lv_title = (LinearLayout) view.findViewById(R.id.lv_title);

		tv_stockName = (TextView) view.findViewById(R.id.StockNameValue);
		tv_orderType2 = (TextView) view.findViewById(R.id.tv_orderType2);
		tv_stockCode = (TextView) view.findViewById(R.id.StockCodeValue);
		tv_stockName.setText("");
		tv_stockCode.setText("");

		tv_currency = (TextView) view.findViewById(R.id.TextView_Currency);

		tv_lotsize = (TextView) view.findViewById(R.id.TextView_Lot);
		rtQuoteButton = (Button) view.findViewById(R.id.Btn_RTQuote);
		et_price = (EditText) view.findViewById(R.id.EditTextPrice);
		et_price.setEnabled(true);
		et_price.setText("");

		String plus = view.getContext().getString(R.string.OrdTicket_Plus);
		String minus = view.getContext().getString(R.string.OrdTicket_Minus);

		// With plusMinusLayout "0" the buttons keep their ids' roles. Otherwise the roles are
		// swapped, so the PricePlus id acts as the down button, and the labels are set to match
		// each role.
		if ("0".equals(ConnectionTool.plusMinusLayout)) {
			priceUpButton = (Button) view.findViewById(R.id.Btn_PricePlus);
			priceDownButton = (Button) view.findViewById(R.id.Btn_PriceMinus);
			qtyUpButton = (Button) view.findViewById(R.id.Btn_QtyPlus);
			qtyDownButton = (Button) view.findViewById(R.id.Btn_QtyMinus);
			priceUpButton.setText(plus);
			priceDownButton.setText(minus);
			qtyUpButton.setText(plus);
			qtyDownButton.setText(minus);
		} else {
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

		toBidButton = (Button) view.findViewById(R.id.Btn_ToBid);
		toBidButton.setText(R.string.OrdTicket_Bid);
		toAskButton = (Button) view.findViewById(R.id.Btn_ToAsk);
		toAskButton.setText(R.string.OrdTicket_Ask);

		et_qty = (EditText) view.findViewById(R.id.EditTextQty);
		et_qty.setText("");
		tr_ordType = (TableRow) view.findViewById(R.id.TableRow_OrdType);
		ordTypeSpinner = (Spinner) view.findViewById(R.id.OrdTypeSpinner);

		View tmpView = view.findViewById(R.id.StockName_row);
		// Tickets opened from a quote hide the stock-name row and give the price row a top padding
		// of 25.
		if (fromSrc.equals(FROM_QUOTE)) {
			// 從即時報價來的stockName 不顯示出来
			tmpView.setVisibility(View.GONE);
			View stockPriceRow = view.findViewById(R.id.stockPrice_row);
			// 从即时班进入,隐藏tmpView,并恢复原间隔
			stockPriceRow.setPadding(stockPriceRow.getPaddingLeft(), 25,
					stockPriceRow.getPaddingRight(), stockPriceRow
							.getPaddingBottom());
		} else {
			tmpView.setVisibility(View.VISIBLE);
		}

		tmpView = view.findViewById(R.id.OrderType_Row1);
		View orderType = view.findViewById(R.id.TableRow_OrdType);
		// Trade-status tickets show the existing order type as read-only text built from queueType
		// and hide the spinner row.
		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			tmpView.setVisibility(View.VISIBLE);
			orderType.setVisibility(View.GONE);
			TextView orderTypeValue = (TextView) view
					.findViewById(R.id.TextView_OrderTypeValue);
			orderTypeValue.setText(getOrderType(res, queueType));
		} else {
			tmpView.setVisibility(View.GONE);
			orderType.setVisibility(View.VISIBLE);
		}
		// Copies the type labels into a String adapter that uses the platform spinner layouts.
		// Positions stay aligned with getOrderType and getSpinnerPosition.
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter
				.createFromResource(view.getContext(),
						R.array.OrdTypeArray,
						R.layout.my_normal_spinner_item_style);
		int itemCnt = adaptertmp.getCount();
		String[] tradeItem = new String[itemCnt];
		for (int i = 0; i < itemCnt; i++) {
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				view.getContext(), android.R.layout.simple_spinner_item,
				tradeItem);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ordTypeSpinner.setAdapter(adapter);

		view.setFocusableInTouchMode(true);
		// Back dismisses the ticket, and every key event closes the keypad. Returning false lets
		// the event continue.
		view.setOnKeyListener(new android.view.View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("keyDown");
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (popWindow != null) {
							popWindow.dismiss();
						}

					}
				}
				if (mKeyboard != null) {
					mKeyboard.dismiss();
				}

				return false;
			}
		});

		bidAskButton = (Button) view.findViewById(R.id.Btn_BidAsk);
		// Re-enabled on every init, clearing any disabled state left by an earlier pending order.
		setBidAskBtnEnabled(true);
		resetButton = (Button) view.findViewById(R.id.Btn_Reset);
		tv_exchangeCode.setText(exChangeCode);
		TextView view1 = (TextView) view.findViewById(R.id.TextView_StockCode);

		view1 = (TextView) view.findViewById(R.id.TextView_Price);
		view1.setText(res.getString(R.string.OrdTicket_Price));
		view1.setTextAppearance(view.getContext(), R.style.LabelText);
		view1 = (TextView) view.findViewById(R.id.TextView_Qty);
		view1.setText(res.getString(R.string.OrdTicket_Qty));
		view1.setTextAppearance(view.getContext(), R.style.LabelText);

		view1 = (TextView) view.findViewById(R.id.TextView_OrdType);
		view1.setText(res.getString(R.string.OrdTicket_OrderType));
		view1.setTextAppearance(view.getContext(), R.style.LabelText);

		view1 = (TextView) view.findViewById(R.id.TextView_OrdType1);
		view1.setText(res.getString(R.string.OrdTicket_OrderType));
		view1.setTextAppearance(view.getContext(), R.style.LabelText);

		rtQuoteButton.setText(res.getString(R.string.OrdTicket_RTQuote));

		updateBidAskButton();

		// Make EditText read only
		et_price.setInputType(android.text.InputType.TYPE_NULL);
		// TYPE_NULL keeps the soft keyboard away, so only the custom keypad edits these fields.
		et_qty.setInputType(android.text.InputType.TYPE_NULL);

		// if stock code has value
		// then update stockName and stockCode
		if (!"".equals(stockStr)) {
			// 从新闻页面过来的
			if (isNewsContent) {
				lv_title.setVisibility(View.GONE);
				toBidAskLayout.setVisibility(View.VISIBLE);
			} else {
				lv_title.setVisibility(View.VISIBLE);
				toBidAskLayout.setVisibility(View.GONE);
			}

			if (orderAction.equals("N")) {
				if (BID_ASK.equals("B")) {
					tv_title.setText(res.getText(R.string.OrdTicket_Bid));

				} else {
					tv_title.setText(res.getText(R.string.OrdTicket_Ask));

				}
			} else {
				// modify order
				if (BID_ASK.equals("B")) {
					tv_title.setText(res.getText(R.string.modOrd_bid_title));

				} else {
					tv_title.setText(res.getText(R.string.modOrd_ask_title));

				}
				// A modify title ends with the ref, e.g. "…(12345)".
				tv_title.setText(tv_title.getText() + "(" + origRefNo + ")");
			}

			if (!isGlobal()) {
				// For HKEX stock
				ordTypeSpinner.setVisibility(View.VISIBLE);
				tv_orderType2.setVisibility(View.GONE);

				RecentSearchStruct rss = ConnectionTool
						.getRecentStock(stockStr);
				// A quote request is sent when a nominal price is needed or nothing is cached;
				// otherwise the ticket fills at once from the cache.
				if (setNominal || rss == null) {
					sendStockInfoRequest();
				} else {
					// update current page from the cached stock
					updateStockInfo();
				}
			}

			tv_title.setTextSize(18);
			tv_title.setTextColor(Color.rgb(255, 255, 255));
		}

		if (fromSrc.equals(FROM_PORTFOLIO)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate).toString()
					.trim());

			tv_exchangeCode.setVisibility(View.VISIBLE);
		} else {
			tv_exchangeCode.setVisibility(View.GONE);
		}

		// The flag is cleared just before it is tested, so every tap closes the keypad and opens
		// the RT quote screen.
		rtQuoteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mKeyboard.dismiss();
				popWindow.update(0, buttomHeight, -1, -1);
				isOpenRTQuoteWin = false;
				if (!isOpenRTQuoteWin) {
					openRTQuoteWin();
				}
			}
		});

		// Without a positive passed quantity, qty starts at one step up from 0 using stockInfo's
		// lot size. That lot size may not be loaded yet, and updateStockInfo overwrites qty when
		// data arrive.
		if (inQty > 0) {
			et_qty.setText(qtyFormatter.format(inQty));
		} else {
			int qty = Util.getQtyUp(0, stockInfo.getLotSize());
			et_qty.setText(qtyFormatter.format(qty));
		}

		// The nominal price is read from stockInfo as it stands now; updateStockInfo applies it
		// again when fresh data arrive.
		if (setNominal) {
			et_price.setText(priceFormatter.format(stockInfo.getNominalPrice()));
		} else {
			if (price != 0) {
				et_price.setText(priceFormatter.format(price));
			} else {
				et_price.setText(priceFormatter.format(0.0));
			}
		}

		// "R" labels the button Reset and "C" labels it Close; any other value keeps the previous
		// label.
		if (allowAction.equals("R")) {
			resetButton.setText(R.string.OrdTicket_Reset);

		} else {
			if (allowAction.equals("C")) {
				resetButton.setText(R.string.OrdTicket_Close);

			}
		}

		// for new order, queue type = ""
		// for modify order, queue type has value thus only allow modify related
		// value

		if (queueType.equals("")) {
			tr_ordType.setVisibility(View.VISIBLE);
			ordTypeSpinner.setSelection(1);
			ordTypeSpinner.setEnabled(true);
		} else {
			tr_ordType.setVisibility(View.GONE);
			int position = getSpinnerPosition(queueType);
			ordTypeSpinner.setSelection(position);
			ordTypeSpinner.setEnabled(false);
			if (position == 3) {
				// set Auction price
				et_price.setText("");
				et_price.setEnabled(false);
				priceUpButton.setEnabled(false);
				priceDownButton.setEnabled(false);
			}
		}

		// Hold-to-repeat: a long press sets the flag and posts the runnable after 300 ms. The
		// runnable steps and reposts while the flag is set. ACTION_UP clears the flag and removes
		// pending callbacks. Returning false keeps normal click handling.
		priceUpButton.setOnTouchListener(new OnTouchListener() {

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

		priceDownButton.setOnTouchListener(new OnTouchListener() {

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

		priceUpButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (priceUpBtnDown) {
					priceUpBtnDown = false;
					handler.removeCallbacks(priceUpDelayed);
				} else {
					// Increase price by one tick
					//
					double price = getPrice();
					// One tick up, using the spread type from stockInfo.
					price = Util.getPriceUp(stockInfo.getSpreadType(), price);
					setText(et_price, priceFormatter.format(price));
				}
			}
		});

		priceDownButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (priceDownBtnDown) {
					priceDownBtnDown = false;
					handler.removeCallbacks(priceDownDelayed);
				} else {
					// Decrease price by one tick
					//
					double price = getPrice();
					price = Util.getPriceDown(stockInfo.getSpreadType(), price);
					setText(et_price, priceFormatter.format(price));
				}
			}
		});

		qtyUpButton.setOnTouchListener(new OnTouchListener() {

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

		qtyUpButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (qtyUpBtnDown) {
					qtyUpBtnDown = false;
					handler.removeCallbacks(qtyUpDelayed);
				} else {
					// Increase qty by one lot size
					//
					int qty = getQty();
					qty = Util.getQtyUp(qty, stockInfo.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});

		qtyDownButton.setOnTouchListener(new OnTouchListener() {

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

		qtyDownButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (qtyDownBtnDown) {
					qtyDownBtnDown = false;
					handler.removeCallbacks(qtyDownDelayed);
				} else {
					// Decrease qty by one lot size
					//
					int qty = getQty();
					qty = Util.getQtyDown(qty, stockInfo.getLotSize());
					setText(et_qty, qtyFormatter.format(qty));
				}
			}
		});

		// Reset and Close behave the same way: clear the host's preQuote flag and dismiss both
		// popups.
		resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((ScrollableTabActivity) parent).preQuote = false;
				popWindow.dismiss();
				mKeyboard.dismiss();
			}
		});
		// Only a new order resets to position 1; a modify order keeps the queueType-based
		// selection above. The listener below is attached afterwards, so it sees the final
		// selection.
		if (queueType.equals("")) {
			ordTypeSpinner.setSelection(1);
		}

		// Attached after the selections above. Choosing auction blanks and disables the price; any
		// other type re-enables it.
		ordTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (isOrdTypeAUCTION(position)) {
					// set Auction price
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

		toBidButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				changeBidAsk("B");

			}
		});

		toAskButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				changeBidAsk("A");
			}
		});

		// Flow on tap: restyle the button, close the keypad, validate, then build the confirmation
		// dialog unless one is already showing.
		bidAskButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateBidAskButton();
				if (mKeyboard.isShowing()) {
					mKeyboard.dismiss();
					popWindow.update(0, buttomHeight, -1, -1);
				}
				if (validation()) {

					if (confirmDialog == null || !confirmDialog.isShowing()) {

						Context mContext = v.getContext();
						LayoutInflater inflater = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View layout;
						// The layout is chosen by orderAction "N"; the fields below are filled
						// according to whether it is "M".
						if (orderAction.equals("N")) {
							layout = inflater
									.inflate(
											R.layout.orderconfirm,
											(ViewGroup) view
													.findViewById(R.id.ConfirmView_Layout_Root));
						} else {
							layout = inflater
									.inflate(
											R.layout.modify_order_confirm,
											(ViewGroup) view
													.findViewById(R.id.ConfirmView_Layout_Root));
						}
						if (BID_ASK.equals("B")) {
							layout
									.setBackgroundResource(R.drawable.bidconfirmbg);
						} else if (BID_ASK.equals("A")) {
							layout
									.setBackgroundResource(R.drawable.askconfirmbg);
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);

						builder.setView(layout);
						confirmDialog = builder.create();

						if (orderAction.equals("N")) {
							confirmDialog
									.setTitle(view.getResources().getText(
											R.string.order_confirm));
						} else {
							confirmDialog
									.setTitle(view.getResources().getText(
											R.string.modOrd_confirm));
						}

						double price = getPrice();
						int qty = getQty();
						NumberFormat textPriceFormatter = new DecimalFormat(
								"#,###,##0.000");				
						String sPrice = textPriceFormatter.format(price);
						boolean isAUCTION = isOrdTypeAUCTION();
						
						TextView text;

						if (orderAction.equals("M")) {

							text = (TextView) layout
									.findViewById(R.id.AccNo_Val);
							String AccNo = ConnectionTool.loginDataMap
									.get("accountId");
							text.setText(AccNo + "        ");
							text = (TextView) layout.findViewById(R.id.RefNo_Val);
							text.setText(origRefNo);
							text = (TextView) layout.findViewById(R.id.Action_Val);
							// With an ArrayAdapter the selected item id equals its position.
							text.setText(getSpinnerText((int) ordTypeSpinner
									.getSelectedItemId()));
							text = (TextView) layout
									.findViewById(R.id.BidAsk_Val);
							if (BID_ASK.equals("B")) {
								text.setText(view.getResources().getText(
										R.string.OrdTicket_Bid));
							} else if (BID_ASK.equals("A")) {
								text.setText(view.getResources().getText(
										R.string.OrdTicket_Ask));
							}
							text = (TextView) layout
									.findViewById(R.id.StockCode_Val);
							if (isGlobal()) {
								text.setText(stockStr);
								layout.findViewById(R.id.tr_stockName)
										.setVisibility(View.GONE);
							} else {
								// HKEX codes are shown zero-padded to five digits, so "5" appears
								// as "00005".
								int stCodeInt = Integer.parseInt(stockInfo
										.getStockCode());
								text
										.setText(String.format("%05d",
												stCodeInt));
								layout.findViewById(R.id.tr_stockName)
										.setVisibility(View.VISIBLE);
                                text = (TextView) layout
									.findViewById(R.id.StockName_Val);
								text.setText(stockInfo.getStockName());
							}
							text = (TextView) layout.findViewById(R.id.Price_Val);
							if(isAUCTION){
								text.setText(stockInfo.getCurrency() + " - ");
							}else{
							text.setText(stockInfo.getCurrency() + " "
									+ sPrice);
							}
						} else {
							text = (TextView) layout
									.findViewById(R.id.AccNo_Val);
							String AccNo = ConnectionTool.loginDataMap
									.get("accountId");
							text.setText(AccNo + "        ");
							text = (TextView) layout.findViewById(R.id.Action_Val);

							String actionType = getSpinnerText((int) ordTypeSpinner
									.getSelectedItemId());
							text.setText(actionType);
							text = (TextView) layout
									.findViewById(R.id.BidAsk_Val);
							if (BID_ASK.equals("B")) {
								text.setText(view.getResources().getText(
										R.string.OrdTicket_Bid));
							} else if (BID_ASK.equals("A")) {
								text.setText(view.getResources().getText(
										R.string.OrdTicket_Ask));
							}
							text = (TextView) layout
									.findViewById(R.id.StockCode_Val);
							if (isGlobal()) {
								text.setText(stockStr);
								text = (TextView) layout
										.findViewById(R.id.StockName_Val);
								text.setText(stockName);
								if (stockName.length() == 0) {
									layout.findViewById(R.id.tr_stockName)
											.setVisibility(View.GONE);
								} else {
									layout.findViewById(R.id.tr_stockName)
											.setVisibility(View.VISIBLE);
								}
							} else {
								int stCodeInt = Integer.parseInt(stockInfo
										.getStockCode());
								text
										.setText(String.format("%05d",
												stCodeInt));
								layout.findViewById(R.id.tr_stockName)
										.setVisibility(View.VISIBLE);
                                text = (TextView) layout
									.findViewById(R.id.StockName_Val);
								text.setText(stockInfo.getStockName());
								layout.findViewById(R.id.tr_stockName)
										.setVisibility(View.VISIBLE);
							}
							text = (TextView) layout.findViewById(R.id.Price_Val);
							if(isAUCTION){
								text.setText(stockInfo.getCurrency() + " - ");
							}else{
							text.setText(stockInfo.getCurrency() + " "
									+ sPrice);
							}
							text = (TextView) layout.findViewById(R.id.Market_Val);
							text.setText(getMarketName(exChangeCode));
							text = (TextView) layout
									.findViewById(R.id.Criteria_Val);
							text.setText(getOrderCriteriaText());
						}

						text = (TextView) layout.findViewById(R.id.Qty_Val);
						text.setText(qtyFormatter.format(qty));
						text = (TextView) layout.findViewById(R.id.Amount_Val);
						// Shown as price times quantity, e.g. 12.5 × 1000 = 12500. An auction
						// shows "-" for both price and amount.
						double amount = price * qty;
						
						// Global tickets use the currency from the bundle; HKEX tickets use
						// stockInfo's currency.
						String ccy = stockInfo.getCurrency();
						if (isGlobal()) {
							ccy = currency;
						}
						if(isAUCTION){
							text.setText(ccy + " - ");
						}else{
						text.setText(ccy + " "
								+ Util.getFormattedAmountMoney(amount));
						}
						confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								view.getResources().getText(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (orderAction.equals("N")) {
											sendAPINewOrderRequest();
										} else {
											sendAPIModifyOrderRequest();
										}
										// The button stays disabled until apiMsgHandler sees the
										// matching reply. Cancel sends nothing and leaves it
										// enabled.
										setBidAskBtnEnabled(false);
									}
								});
						confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								view.getResources().getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Do nothing
									}
								});
						confirmDialog.show();
					}
				}
			}
		});

		// Tapping price shows the spinner row (HKEX only) and, if the keypad is hidden, lifts the
		// ticket and opens the keypad at buttomHeight.
		et_price.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (isGlobal()) {
					tr_spinner.setVisibility(View.GONE);
				} else {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner, et_price);
				}
				if (!mKeyboard.isShowing()) {
					popWindow.update(0, getKeyBoardHeight() + buttomHeight, -1,
							-1);
					updateBidAskButton();
					mKeyboard.showAtLocation(parent
							.findViewById(R.id.popupLayout), Gravity.BOTTOM,
							0, buttomHeight);
				}
			}
		});
		// Only switches the spinner row to price. Returning false lets focus and click handling
		// proceed.
		et_price.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isGlobal()) {
					tr_spinner.setVisibility(View.GONE);
				} else {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner, et_price);
				}
				return false;
			}
		});

		et_qty.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isGlobal()) {
					tr_spinner.setVisibility(View.GONE);
				} else {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner, et_qty);
				}
				return false;
			}
		});

		// When qty reads 0 and the price text becomes something other than "" or "0", qty is
		// filled with one lot. getQty writes "0" into an empty qty first.
		et_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (getQty() == 0) {
					if (!"".equals(s.toString()) && !"0".equals(s.toString())) {
						int qty = Util.getQtyUp(0, stockInfo.getLotSize());
						et_qty.setText(qtyFormatter.format(qty));

					}
				}
			}

		});

		// Gaining focus shows the keypad the same way a tap does.
		et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					if (isGlobal()) {
						tr_spinner.setVisibility(View.GONE);
					} else {
						tr_spinner.setVisibility(View.VISIBLE);
						showSpinner(tv_key, keySpinner, et_price);
					}
				}

				if (hasFocus) {
					if (!mKeyboard.isShowing()) {
						popWindow.update(0, getKeyBoardHeight()
								+ buttomHeight, -1, -1);
						updateBidAskButton();
						mKeyboard.showAtLocation(parent
								.findViewById(R.id.popupLayout),
								Gravity.BOTTOM, 0, buttomHeight);
					}
				}
			}
		});

		et_qty.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (isGlobal()) {
						tr_spinner.setVisibility(View.GONE);
					} else {
						tr_spinner.setVisibility(View.VISIBLE);
						showSpinner(tv_key, keySpinner, et_qty);
					}
				}

				if (hasFocus) {
					if (!mKeyboard.isShowing()) {
						popWindow.update(0, getKeyBoardHeight()
								+ buttomHeight, -1, -1);
						updateBidAskButton();
						mKeyboard.showAtLocation(parent
								.findViewById(R.id.popupLayout),
								Gravity.BOTTOM, 0, buttomHeight);
					}
				}

			}
		});

		et_qty.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isGlobal()) {
					tr_spinner.setVisibility(View.GONE);
				} else {
					tr_spinner.setVisibility(View.VISIBLE);
					showSpinner(tv_key, keySpinner, et_qty);
				}
				if (!mKeyboard.isShowing()) {
					popWindow.update(0, getKeyBoardHeight() + buttomHeight, -1,
							-1);
					updateBidAskButton();
					mKeyboard.showAtLocation(parent
							.findViewById(R.id.popupLayout), Gravity.BOTTOM,
							0, buttomHeight);
				}
			}
		});

		// Global tickets hide the step buttons, RT quote, currency and lot size, show the code and
		// name from the bundle, and show the fixed PL order-type label.
		if (isGlobal()) {

			rtQuoteButton.setText("");
			rtQuoteButton.setVisibility(View.GONE);
			priceUpButton.setVisibility(View.INVISIBLE);
			priceDownButton.setVisibility(View.INVISIBLE);

			qtyUpButton.setVisibility(View.INVISIBLE);
			qtyDownButton.setVisibility(View.INVISIBLE);
			tv_currency.setVisibility(View.GONE);
			tv_lotsize.setVisibility(View.GONE);

			tv_stockCode.setText(stockStr);
			tv_stockName.setText(stockName);

			ordTypeSpinner.setVisibility(View.GONE);
			tv_orderType2.setVisibility(View.VISIBLE);
			tv_orderType2.setText(R.string.orderType_PL);

		} else {
			rtQuoteButton.setVisibility(View.VISIBLE);
			priceUpButton.setVisibility(View.VISIBLE);
			priceDownButton.setVisibility(View.VISIBLE);

			qtyUpButton.setVisibility(View.VISIBLE);
			qtyDownButton.setVisibility(View.VISIBLE);
			tv_currency.setVisibility(View.VISIBLE);
			tv_lotsize.setVisibility(View.VISIBLE);

		}

		// Hidden first, then shown again only for trade-status tickets.
		view.findViewById(R.id.OrderType_Row1).setVisibility(View.GONE);
		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			view.findViewById(R.id.OrderType_Row1).setVisibility(View.VISIBLE);
		} else if (fromSrc.equals(FROM_PORTFOLIO)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate).toString()
					.trim());
		}
		// Runs last, so it replaces the RT label set earlier in init.
		setRtQuoteBtnText();
	}

	/**
	 * Returns the first entry of the criteria array for the confirmation dialog; the new-order
	 * message itself sends a single space as the criteria.
	 */
	protected String getOrderCriteriaText() {
		return view.getContext().getResources().getTextArray(
				R.array.OrdCriteriaArray)[0].toString();
	}

	/**
	 * Picks the sc, en or tc name key from the language, then scans the exchange list; the last
	 * matching entry wins, and no match gives "".
	 */
	private String getMarketName(String exchangeCode) {
		String hk_market = "";
		String lan;
		if (ConnectionTool.checkLan("sc")) {
			lan = "scName";
		} else if (ConnectionTool.checkLan("en")) {
			lan = "enName";
		} else {
			lan = "tcName";
		}
		int exchangeSize = ConnectionTool.getExchangeList().size();
		for (int i = 0; i < exchangeSize; i++) {
			if (exchangeCode.equals(((HashMap) ConnectionTool.getExchangeList()
					.get(i)).get("exchangeCode"))) {
				hk_market = (String) ((HashMap) ConnectionTool
						.getExchangeList().get(i)).get(lan);
			}
		}
		return hk_market;
	}

	/**
	 * Restyles only when the side actually changes; asking for the current side just re-applies
	 * the button height. Trade-status tickets keep the confirm label.
	 */
	public void changeBidAsk(String bid_ask) {

		Resources res = view.getResources();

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

		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			bidAskButton.setText(R.string.confirm);
		}

		bidAskButton.invalidate();
		bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
		bidAskButton.invalidate();
	}

	/**
	 * Re-applies the colours, button text and title from BID_ASK. The title changes only for new
	 * orders, and portfolio tickets always show the liquidate title.
	 */
	private void updateBidAskButton() {
		Resources res = view.getResources();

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

		if (fromSrc.equals(FROM_PORTFOLIO)) {
			tv_title.setText(res.getText(R.string.portfolio_liquidate).toString()
					.trim());

		}

		if (fromSrc.equals(FROM_TRADE_STAUS)) {
			bidAskButton.setText(R.string.confirm);
		}

		bidAskButton.invalidate();
		bidAskButton.setHeight(BIDASKBUTTOM_HEIGHT);
		bidAskButton.invalidate();
	}

	/**
	 * 發送新建單指令至API服務器
	 */
	private void sendAPINewOrderRequest() {
		// Builds "session|B or S|stock|type|price|qty|tradeDate|exchange|criteria|" with every
		// field URL-encoded and a trailing pipe.
		Resources res = view.getResources();

		String urlPath = ConnectionTool.trade_url
				+ res.getText(R.string.new_order_url).toString();

		StringBuffer sb = new StringBuffer();
		/** sessionId */
		try {
			sb.append(URLEncoder.encode(sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(sessionId);
		}
		sb.append("|");
		/* 买卖行为 */
		String BuySell;
		if (BID_ASK.equals("B")) {
			BuySell = "B";
		} else {
			BuySell = "S";
		}
		try {
			sb.append(URLEncoder.encode(BuySell, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(BuySell);
		}
		sb.append("|");
		/* 股票代碼 */
		try {
			sb.append(URLEncoder.encode(stockStr, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(stockInfo.getStockCode());
		}
		sb.append("|");
		/* 订单类型 */
		String orderType;
		if (!isGlobal()) {
			// HKEX tickets send the type for the spinner position; global tickets always send
			// "PL".
			int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
			orderType = getOrderType(spinnerPos);
			try {
				sb.append(URLEncoder.encode(orderType, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(orderType);
			}
		} else {
			try {
				sb.append(URLEncoder.encode("PL", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append("PL");
			}
		}
		sb.append("|");
		/* 价格 */
		String price = Double.toString(getPrice());
		try {
			sb.append(URLEncoder.encode(price, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(price);
		}
		sb.append("|");
		/* 数量 */
		String qty = Integer.toString(getQty());
		try {
			sb.append(URLEncoder.encode(qty, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(qty);
		}
		sb.append("|");
		/** 交易日期 */
		String tradeDate = ConnectionTool.loginDataMap.get("tradeDate");
		try {
			sb.append(URLEncoder.encode(tradeDate, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(tradeDate);
		}
		sb.append("|");
		/** 交易所代碼 */
		try {
			sb.append(URLEncoder.encode(exChangeCode, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(exChangeCode);
		}
		sb.append("|");
		/** 订单条件 */
		String criteria = " ";
		try {
			sb.append(URLEncoder.encode(criteria , "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(criteria);
		}
		sb.append("|");

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(this);
		// The queue number is stored so apiMsgHandler can pick out this reply.
		newOrderReqNo = APIMsgThread.addQueue(request);

		ScrollableTabActivity.notifyAPIMsgThread();
	}

	private void setBidAskBtnEnabled(boolean enable) {
		bidAskButton.setEnabled(enable);
	}

	/**
	 * Inverse of getOrderType: "A" gives 3, for example. "PL" and unknown codes give 0.
	 */
	private int getSpinnerPosition(String queueType) {
		return (queueType.equals("L") || queueType.equals("PL")) ? 0
				: (queueType.equals("E") ? 1
						: (queueType.equals("S") ? 2
								: (queueType.equals("A") ? 3
										: (queueType.equals("I") ? 4
												: (queueType.equals("O") ? 5
														: (queueType.equals("P") ? 6
																: 0))))));
	}

	/**
	 * Global tickets always show the PL label. Positions 0–4 take the OrdTypeArray label at the
	 * spinner's current selection, and 5 and 6 use the queue-type strings.
	 */
	private String getSpinnerText(int position) {
		String s;
		if (isGlobal()) {
			s = view.getContext().getResources().getText(R.string.orderType_PL)
					.toString();
		} else {
			switch (position) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				CharSequence[] strings = view.getContext().getResources()
						.getTextArray(R.array.OrdTypeArray);

				s = strings[(int) ordTypeSpinner.getSelectedItemId()]
						.toString();
				break;
			case 5:
				s = view.getContext().getResources().getText(
						R.string.queue_type_O).toString();
				break;
			case 6:
				s = view.getContext().getResources().getText(
						R.string.queue_type_P).toString();
				break;
			default:
				s = "";
				break;
			}
		}
		return s;
	}

	/**
	 * Fills the ticket from cached or pushed stock data. A missing or non-positive lot size shows
	 * 0 and sets qty to 0. Otherwise qty is set to the passed quantity, or one lot if none.
	 */
	private void updateStockInfo(RecentSearchStruct rss) {
		if (rss != null) {
			stockInfo.setValuesFromRecent(rss);
			// The code is rebuilt from stockStr after copying the cached values. validation later
			// requires tv_stockCode's text to equal stockInfo's code.
			stockInfo.setStockCode(StockFormatter.formatCode(stockStr));

			tv_stockName.setText(stockInfo.getStockName());
			String stockCode = stockInfo.getStockCode();
			tv_stockCode.setText(StockFormatter.formatCode(stockCode));
			tv_currency.setText(stockInfo.getCurrency());

			Resources res = view.getContext().getResources();

			if (stockInfo.getLotSize() <= 0) {
				tv_lotsize.setText("0" + " / "
						+ res.getString(R.string.OrdTicket_Lot));
				et_qty.setText("0");
			} else {
				tv_lotsize.setText(stockInfo.getLotSize() + " / "
						+ res.getString(R.string.OrdTicket_Lot));
				et_qty.setText(qtyFormatter.format(inQty > 0 ? inQty : stockInfo
						.getLotSize()));
			}

			if (setNominal) {
				et_price.setText(priceFormatter.format(stockInfo
						.getNominalPrice()));
			}

			if (isOpenRTQuoteWin) {
				isOpenRTQuoteWin = false;
			}
		}
	}

	/**
	 * Fills the ticket from the cache for stockStr. With no cached entry the ticket is left
	 * unchanged.
	 */
	private void updateStockInfo() {
		if (!"".equals(stockStr)) {

			RecentSearchStruct rss = ConnectionTool
					.getRecentStock("" + stockStr);

			updateStockInfo(rss);

		}
	}

	/**
	 * Blanks the stock fields, removes the previous subscription, then subscribes to this one
	 * code. Field ids are added only when the code is not cached; otherwise the request goes out
	 * with an empty field list.
	 */
	private void sendStockInfoRequest() {
		tv_stockName.setText("");
		tv_stockCode.setText("");
		tv_currency.setText("");
		tv_lotsize.setText("");
		et_qty.setText("");

		removeRequest(codes, fieldIDs);
		String code = stockStr + "";
		codes.clear();
		codes.add(code);
		fieldIDs.clear();
		RecentSearchStruct cacheStockInfo = ConnectionTool
				.getRecentStock(code);
		if (cacheStockInfo == null) {
			fieldIDs.add("" + 2);
			fieldIDs.add("" + 3);
			fieldIDs.add("" + 4);
			fieldIDs.add("" + 84);
			fieldIDs.add("" + 85);
			fieldIDs.add("" + 201);
		}
		sendRequest(codes, fieldIDs, false);
	}

	/**
	 * One tick up, then reposts itself after upDownButtonInteval for as long as priceUpBtnDown is
	 * set.
	 */
	private Runnable priceUpDelayed = new Runnable() {

		@Override
		public void run() {
			double price = getPrice();
			price = Util.getPriceUp(stockInfo.getSpreadType(), price);
			setText(et_price, priceFormatter.format(price));
			if (priceUpBtnDown)
				handler.postDelayed(this, upDownButtonInteval);
		}
	};

	/**
	 * One tick down, repeating on the same terms as priceUpDelayed.
	 */
	private Runnable priceDownDelayed = new Runnable() {

		@Override
		public void run() {

			double price = getPrice();
			price = Util.getPriceDown(stockInfo.getSpreadType(), price);
			setText(et_price, priceFormatter.format(price));
			if (priceDownBtnDown)
				handler.postDelayed(this, upDownButtonInteval);
		}
	};

	/**
	 * One lot up, repeating while qtyUpBtnDown is set.
	 */
	private Runnable qtyUpDelayed = new Runnable() {

		@Override
		public void run() {

			int qty = getQty();
			qty = Util.getQtyUp(qty, stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyUpBtnDown)
				handler.postDelayed(this, upDownButtonInteval);
		}
	};

	/**
	 * One lot down, repeating while qtyDownBtnDown is set.
	 */
	private Runnable qtyDownDelayed = new Runnable() {
		@Override
		public void run() {

			int qty = getQty();
			qty = Util.getQtyDown(qty, stockInfo.getLotSize());
			setText(et_qty, qtyFormatter.format(qty));
			if (qtyDownBtnDown)
				handler.postDelayed(this, upDownButtonInteval);
		}
	};

	/**
	 * Auction means type "A". Global tickets never count as auction because getOrderType always
	 * returns "PL" for them.
	 */
	private boolean isOrdTypeAUCTION(int position) {
		String type = getOrderType(position);
		// Auction need not pass price value
		return "A".equals(type);
	}

	/**
	 * Checks the spinner's current position.
	 */
	private boolean isOrdTypeAUCTION() {
		int position = ordTypeSpinner.getSelectedItemPosition();
		return isOrdTypeAUCTION(position);
	}

	/**
	 * Any exchange code other than "HKEX", including an empty one, counts as global.
	 */
	private boolean isGlobal() {
		return !"HKEX".equals(exChangeCode);
	}

	/**
	 * Global tickets need only a nonzero price and quantity. HKEX tickets need a loaded stock code
	 * matching the shown one, a valid tick price unless auction, a whole-lot quantity and a known
	 * order type. The first failure shows a toast and returns false.
	 */
	private boolean validation() {
		boolean z = false;

		Resources res = view.getResources();

		if (isGlobal()) {
			if (getPrice() == 0) {
				Toast.makeText(view.getContext(),
						res.getText(R.string.OrdTicket_invalid_price),
						Toast.LENGTH_SHORT).show();
			} else if (getQty() == 0) {
				Toast.makeText(view.getContext(),
						res.getText(R.string.OrdTicket_invalid_qty),
						Toast.LENGTH_SHORT).show();
			} else {
				z = true;
			}
		} else {
			if (stockInfo.getStockCode().equals("")
					|| !tv_stockCode.getText().toString()
							.equals(stockInfo.getStockCode())) {
				Toast.makeText(view.getContext(),
						res.getText(R.string.RTN00207), Toast.LENGTH_SHORT)
						.show();
				return z;
			}

			// Price is skipped both when the existing order is an auction and when the selected
			// type is.
			if (!queueType.equals("A") && !isOrdTypeAUCTION()) {
				double price = getPrice();
				if (!Util.isValidPrice(stockInfo.getSpreadType(), price)) {
					Toast.makeText(view.getContext(),
							res.getText(R.string.OrdTicket_invalid_price),
							Toast.LENGTH_SHORT).show();
					return z;
				}
			}

			int qty = getQty();
			if (!Util.isValidQty(qty, stockInfo.getLotSize())) {
				Toast
						.makeText(view.getContext(),
								res.getText(R.string.OrdTicket_invalid_qty),
								Toast.LENGTH_SHORT).show();
			} else {
				int spinnerPos = (int) ordTypeSpinner.getSelectedItemId();
				if (getOrderType(spinnerPos).equals("")) {
					Toast.makeText(view.getContext(),
							res.getText(R.string.RTN00202),
							Toast.LENGTH_SHORT).show();
				} else {
					z = true;
				}
			}
		}
		return z;
	}

	/**
	 * Same reply parsing as updateModifyOrder, except the ref starts empty and a delimited reply
	 * with more than two fields becomes RTN00002.
	 */
	private void updateNewOrder(String responseMsg) {
		Resources res = view.getResources();
		returnCode = "RTN00001";
		String errorMsg = "";
		String returnRefNum = "";

		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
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
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else if (dataArray.length == 2) {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				} else {
					returnCode = "RTN00002";
				}
			}
		}

		if (returnCode.equals("RTN00003")) {
			// 需要跳轉至登陸頁面
			this.setResult(Activity.RESULT_CANCELED);
		} else {
			this.setResult(Activity.RESULT_OK);
		}

		String title;
		String resultMsg = "";
		if (returnCode.equals("RTN00000")) {
			title = res.getText(R.string.new_order_success).toString();

		} else {
			title = res.getText(R.string.new_order_fail).toString();
			Log.e("errorMsg", responseMsg);
			try {
				errorMsg = LoginFormatter.turnUnicode(errorMsg);
			} catch (Exception e) {
			}
			resultMsg = Util.turnNewline(errorMsg);
			resultMsg += "\n";
		}
		// The ref line appears whenever the reply carried one, on failure as well as success.
		if (!returnRefNum.equals("")) {
			resultMsg += res.getText(R.string.OrdTicket_RefNo) + ": "
					+ returnRefNum;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(title);
		builder.setMessage(resultMsg)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (returnCode.equals("RTN00003")) {
									// 需要跳轉至登陸頁面
									Util.GLOBAL_ACTIVITY.goToLogin();
								}
								// On success, confirm resets price and qty to "0" and the type to
								// position 1, then closes both popups.
								if (returnCode.equals("RTN00000")) {
									et_price.setText("0");
									et_qty.setText("0");
									ordTypeSpinner.setSelection(1);
									mKeyboard.dismiss();
									popWindow.dismiss();
								}
							}
						});
		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * Passes the shown code and name to RTQuoteActivity with request code 3, then records where
	 * the quote window should sit.
	 */
	protected void openRTQuoteWin() {

		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", tv_stockCode.getText().toString());
		bundle.putString("STOCK_NAME", tv_stockName.getText().toString());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if (isFloatWindow) {
			intent.setClass(view.getContext(), RTQuoteActivity.class);
			Util.GLOBAL_ACTIVITY.startActivityForResult(intent, 3);
		} else {
			intent.setClass(getParent(), RTQuoteActivity.class);
			getParent().startActivityForResult(intent, 3);
		}

		setPricePosByScreen();
	}

	/**
	 * For example, a 1280-pixel screen with the title at y 400 gives rtQuotePosY 880. Non-float
	 * tickets measure from the price field, 20 pixels higher.
	 */
	public void setPricePosByScreen() {

		int[] location = new int[2];

		if (isFloatWindow) {
			tv_title.getLocationOnScreen(location);
		} else {
			et_price.getLocationOnScreen(location);
			location[1] -= 20;

		}
		int y = location[1];
		DisplayMetrics dm = new DisplayMetrics();
		Util.GLOBAL_ACTIVITY.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screen_height = dm.heightPixels;
		rtQuotePosY = screen_height - y;

	}

	/**
	 * Maps an order type code to its display label; "PL" uses its own string and unknown codes
	 * give "".
	 */
	private String getOrderType(Resources res, String type) {
		String[] strArray = res.getStringArray(R.array.OrdTypeArray);
		String strItem = "";
		if (type.equals("L")) {
			strItem = strArray[0];
		} else if (type.equals("PL")) {
			strItem = res.getString(R.string.orderType_PL);
		} else if (type.equals("E")) {
			strItem = strArray[1];
		} else if (type.equals("S")) {
			strItem = strArray[2];
		} else if (type.equals("A")) {
			strItem = strArray[3];
		} else if (type.equals("I")) {
			strItem = strArray[4];
		} else if (type.equals("O")) {
			strItem = strArray[5];
		} else if (type.equals("P")) {
			strItem = strArray[6];
		}
		return strItem;
	}

	/**
	 * With no cache the spinner holds only "0". Otherwise it snaps the field's value up to a valid
	 * step, lists up to the step count below it and the same count above, and selects the current
	 * value.
	 */
	private void initSpinner(Spinner spinner, final EditText focus) {
		RecentSearchStruct rsscache = ConnectionTool
				.getRecentStock(stockStr);

		List<String> values = new ArrayList<String>();

		if (rsscache == null) {

			if (focus == et_qty) {
				values.add("0");
				spinner.setPrompt(getResources().getString(
						R.string.OrdTicket_Qty));
			} else if (focus == et_price) {
				values.add("0");
				spinner.setPrompt(getResources().getString(
						R.string.OrdTicket_Price));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
					android.R.layout.simple_spinner_item, values);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {

			String str = focus.getText().toString();

			// Both cached values must be numeric strings.
			int spreadType = Integer.parseInt(rsscache.getSpreadType());
			int lotSize = Integer.parseInt(rsscache.getBoardLot());
			int index = -1;
			int i;

			if (focus == et_qty) {
				int qty = 0;
				if (!"".equals(str)) {
					try {
						qty = qtyFormatter.parse(str).intValue();
					} catch (ParseException e) {
						// Used when the formatter cannot parse the text; plain integer parsing is
						// tried instead.
						qty = Integer.parseInt(str);
					}
				}
				if (!Util.isValidQty(qty, lotSize)) {
					qty = Util.getQtyUp(qty, lotSize);
				}

				values.add(0, qtyFormatter.format(qty));
				int underQty = qty;
				int k;
				for (k = 0; k < qtySpinnerCount; k++) {

					underQty = Util.getQtyDown(underQty, lotSize);
					// Stops early once a step down reaches 0 or below.
					if (underQty <= 0)
						break;

					values.add(0, qtyFormatter.format(underQty));

				}
				index = values.size() - 1;
				for (k = 0; k < qtySpinnerCount; k++) {
					qty = Util.getQtyUp(qty, lotSize);
					values.add(qtyFormatter.format(qty));
				}
				spinner.setPrompt(getResources().getString(
						R.string.OrdTicket_Qty));
			} else if (focus == et_price) {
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
				for (i = 0; i < priceSpinnerCount; i++) {
					double previousPrice = underPrice;
					underPrice = Util.getPriceDown(spreadType, underPrice);
					// Stops early once stepping down no longer changes the price.
					if (previousPrice == underPrice)
						break;

					values.add(0, priceFormatter.format(underPrice));

				}
				index = values.size() - 1;
				for (i = 0; i < priceSpinnerCount; i++) {
					price = Util.getPriceUp(spreadType, price);
					values.add(priceFormatter.format(price));
				}
				spinner.setPrompt(getResources().getString(
						R.string.OrdTicket_Price));
			}

			// Reversal mirrors the index: with 5 values and the current value at index 1, it moves
			// to 5 − 1 − 1 = 3.
			if (!sortASC) {
				List<String> valuesDESC = new ArrayList<String>();
				int valueCount = values.size();
				for (i = valueCount - 1; i >= 0; i--) {
					valuesDESC.add(values.get(i));
				}
				values = valuesDESC;
				index = valueCount - index - 1;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
					android.R.layout.simple_spinner_item, values);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(adapter);
			spinner.setSelection(index);

		}

	}

	/**
	 * An empty list is ignored; only the first struct is applied.
	 */
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if (list.size() > 0) {
			updateStockInfo(list.get(0));
		}
	}

}

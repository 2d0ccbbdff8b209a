/*
 * Shows the logged-in account's order book in a list and lets the user filter, cancel or modify
 * orders. refreshTradeStatus sends the order-book request, and apiOrderBookMsgHandler passes the
 * reply to updateOrderBook. updateOrderBook parses the reply, which is JSON or delimited, into
 * OrderStruct rows in listItem. sendStockInfoRequest then fills stock names from the recent-stock
 * cache or subscribes to quotes for the codes it lacks; in that case refresh(list) finishes the
 * display. The spinner rebuilds a filtered copy of listItem, and isRefreshing, isStopLoading and
 * lastRefreshTime together gate how often a request can be sent.
 */
package com.telvezo.orderbook;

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
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.OrderStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.trademain.TradeMain;
import com.telvezo.trademain.TradeMainFM;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TradeStatusFM extends QuoteIntegrate {

	/**
	 * Keeps the TradeMainFM that is passed into every TradeStatusAdapter2 this fragment builds.
	 */
	public TradeStatusFM(TradeMainFM tradeMainFM) {
		super();
		this.tradeMainFM = tradeMainFM;
	}

	/**
	 * Number of blank padding rows, each with an empty stock code, appended to a displayed list
	 * that has more than one order; the scroll listener subtracts it to find the last real row.
	 */
	public static final int EX_ROWS = 1;

	// view variable
	private View view;
	private TextView tv_acc_no;
	private LinearLayout fullscreen_loading_style;
	private TableLayout tl_msg;
	private TextView tv_msg;
	private ListView lv_trade_sts;
	/**
	 * Static, so it outlives any one fragment instance; onDestroy resets it to 0.
	 */
	public static int layoutWidth = 0;
	public static int LAST_ITEM_HEIGHT = 0;
	/**
	 * Computed once, when still 0, in updateOrderBook as the loading view's height minus the
	 * rl_acc header's height; being static, later instances reuse it.
	 */
	public static int LIST_HEIGHT = 0;

	/**
	 * Holds the orders from the latest reply, plus padding rows once displayed; the parsers
	 * replace the list object rather than filling it.
	 */
	private ArrayList<OrderStruct> listItem = new ArrayList<OrderStruct>();
	/**
	 * Rebuilt on every spinner selection from listItem; rows with an empty stock code are skipped,
	 * so listItem's padding is never copied and padding is added afresh.
	 */
	ArrayList<OrderStruct> listOrderFilter = new ArrayList<OrderStruct>();
	protected Spinner ordStatusSpinner;

	/**
	 * Holds the order between cancelOrder opening its dialog and a dialog button being pressed;
	 * both buttons clear it.
	 */
	private OrderStruct selectedOrder = null;
	private String sessionId = null;
	/**
	 * An empty value means the list is shown; any other value is shown in tv_msg instead.
	 */
	private String resultMsg = "";
	/**
	 * Shared with the cancel-result dialog's click handler, which reads it when the button is
	 * pressed.
	 */
	private String returnCode = "";
	/**
	 * True from when a request is sent until the list or message is shown; while true, throttled
	 * refreshes are skipped.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by stopLoading so that late replies and refresh callbacks return without touching the
	 * views.
	 */
	private boolean isStopLoading = false;
	/**
	 * Minimum time between throttled refreshes, compared with a millisecond difference; 0 or less
	 * disables throttling.
	 */
	private int refreshInterval = 0;
	private Timestamp lastRefreshTime = new Timestamp(
			System.currentTimeMillis());
	/**
	 * Codes and field ids of the current quote subscription; removeRequest is called with them
	 * before they are replaced or dropped.
	 */
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	public static QuoteQueue quoteQueue;

	private static final String TAG = "TradeStatusActivity";
	public int position = -1;
	/**
	 * Both tickets are created on first use in openModifyPopupWindow and then reused.
	 */
	BidAskTicketForQuoteFM ticket = null;
	BidAskChinaTicketForQuoteFM chinaTicket;
	TradeMainFM tradeMainFM;
	String lan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.init();
		view = inflater.inflate(R.layout.trade_status, null);

		// Read once per view creation and used by the order-book and cancel requests.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		try {
			// A refresh_interval value that is not a number falls back to 0, which lets every
			// refreshTradeStatus call through.
			refreshInterval = Integer.parseInt(getResources().getText(
					R.string.refresh_interval).toString());
		} catch (NumberFormatException ex) {
			refreshInterval = 0;
		}

		// Cleared so that a freshly created view accepts replies again after an earlier
		// stopLoading.
		isStopLoading = false;

		tv_acc_no = (TextView) view.findViewById(R.id.tv_acc_no);
		tv_acc_no.setText(ConnectionTool.loginDataMap.get("accountId"));

		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tl_msg = (TableLayout) view.findViewById(R.id.tl_msg);
		lv_trade_sts = (ListView) view.findViewById(R.id.lv_trade_sts);

		fullscreen_loading_style = (LinearLayout) view
				.findViewById(R.id.fullscreen_loading_style);

		lv_trade_sts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// keep the trailing blank rows from being scrolled into view alone
					int lastItemID = (lv_trade_sts.getCount() - 1) - EX_ROWS;
					// Example: with 10 rows, one of them padding, lastItemID is 10 - 1 - 1 = 8;
					// once the first visible row is 8 or later, the list snaps back to row 8.
					if (lv_trade_sts.getFirstVisiblePosition() >= lastItemID) {
						lv_trade_sts.setSelection(lastItemID);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		ordStatusSpinner = (Spinner) view.findViewById(R.id.status_spinner);
		// Spinner positions 0 to 2 drive the all, executed and pending filters in the listener
		// below.
		ordStatusSpinner.setAdapter(getArrayAdapter(R.array.orderStatusArray));

		ordStatusSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						listOrderFilter.clear();

						switch (arg2) {
						case 0: // all
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))
									listOrderFilter.add(listItem.get(i));
							}
							break;
						// Executed means status FEX or PEX.
						case 1: // executed
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))
									if (order.getStatus().equals("FEX")
											|| order.getStatus().equals("PEX"))
										listOrderFilter.add(order);
							}
							break;
						// Pending means any status other than FEX, PEX, CAN or REJ.
						case 2: // pending
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))
									if (!(order.getStatus().equals("FEX")
											|| order.getStatus().equals("PEX")
											|| order.getStatus().equals("CAN") || order
											.getStatus().equals("REJ")))
										listOrderFilter.add(order);
							}
							break;
						// Any other position behaves the same as position 0.
						default:
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))
									listOrderFilter.add(listItem.get(i));
							}
							break;
						}

						// pad the list with blank rows at the end
						for (int i = 0; i < EX_ROWS; i++) {
							// Padding is added only when more than one order passed the filter.
							// For example, 3 matches give 4 rows, while 1 match gives 1 row.
							if (listOrderFilter.size() > 1) {
								OrderStruct tmpOrder = new OrderStruct();
								tmpOrder.setStockCode("");
								listOrderFilter.add(tmpOrder);
							}
						}

						// The adapter is bound only while the fragment is attached.
						if (isAdded()) {
							TradeStatusAdapter2 tradeStatusAdapter = new TradeStatusAdapter2(
									TradeStatusFM.this, listOrderFilter,
									lv_trade_sts, tradeMainFM);
							lv_trade_sts.setDividerHeight(0);
							lv_trade_sts.setAdapter(tradeStatusAdapter);
							lv_trade_sts.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		return view;
	}

	/**
	 * Drops the previous quote subscription, then visits each order with a stock code. For codes
	 * of at most five digits it clears the name and currency. It then fills them from the
	 * recent-stock cache, or queues the code when Util.needFromJson says the cached entry will not
	 * do. The lookup key is the exchange prefix from EXCHANGE_CODE_MAP followed by the trimmed
	 * stock code. The HashSet collapses orders for the same stock into one request. If nothing is
	 * queued, codes stays empty, and updateOrderBook reads that as the signal to finish the
	 * display itself.
	 */
	protected void sendStockInfoRequest() {
		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
		OrderStruct order;
		String code;
		RecentSearchStruct rss;
		HashSet<String> codeSet = new HashSet<String>();
		for (int i = 0; i < listItem.size(); i++) {
			order = listItem.get(i);
			if (order.getStockCode().length() != 0) {
				code = APIConstants.EXCHANGE_CODE_MAP.get(order.getExchangeCode()) + Util.trimStockCode(order.getStockCode());

				if (!TextUtils.isEmpty(order.getStockCode())
						&& TextUtils.isDigitsOnly(order.getStockCode())
						&& order.getStockCode().length() <= 5) {

					rss = ConnectionTool.getRecentStock(code);
					order.setStockName("");
					order.setStockCcy("");
					if (Util.needFromJson(rss))
						codeSet.add(code);
					else {
						order.setStockName(rss.getName());
						order.setStockCcy(rss.getCurrency());
					}
				}

			}
		}
		if (codeSet.size() > 0) {
			codes.addAll(codeSet);
			// The same six field ids are requested for every queued code.
			fieldIDs.add("2");
			fieldIDs.add("3");
			fieldIDs.add("4");
			fieldIDs.add("84");
			fieldIDs.add("85");
			fieldIDs.add("201");
			sendRequest(codes, fieldIDs, false);
			LogUtil.e(TAG, "Send request to server for stockInfo");
		}
	}

	/**
	 * The reply arrives as a String in msg.obj on apiOrderBookMsgHandler.
	 */
	private void sendAPIOrderBookRequest() {
		TradeApi.sendAPIOrderBookRequest(this, sessionId, "", "", "",
				apiOrderBookMsgHandler);
	}

	private Handler apiOrderBookMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Non-string payloads, messages arriving after the fragment is detached, and replies
			// that checkErrorMsg reports are not rendered; they only clear the loading view and
			// isRefreshing so later refreshes are not blocked.
			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					// Returning skips the reset below; updateOrderBook, or later refresh, hides
					// the loading view and clears isRefreshing itself.
					updateOrderBook(msg.obj.toString());
					return;
				}
			}
			fullscreen_loading_style.setVisibility(View.GONE);
			isRefreshing = false;
		}
	};

	/**
	 * Hides the list and message and shows the loading view. It then parses the reply into
	 * listItem and a returnCode, and maps that code to resultMsg. It shows the list or message at
	 * once only when no quote lookup was queued; otherwise the loading view stays up and
	 * isRefreshing stays true until refresh runs.
	 */
	private void updateOrderBook(String responseMsg) {
		if (!isAdded() || isStopLoading)
			return;
		if (getActivity() == null)
			return;
		tv_msg.setText("");
		if (tl_msg.getVisibility() != View.GONE) {
			tl_msg.setVisibility(View.GONE);
		}
		if (lv_trade_sts.getVisibility() != View.GONE) {
			lv_trade_sts.setVisibility(View.GONE);
		}
		if (fullscreen_loading_style.getVisibility() != View.VISIBLE) {
			fullscreen_loading_style.setVisibility(View.VISIBLE);
		}
		String totalRecord = "";
		Resources res;

		res = getActivity().getBaseContext().getResources();

		// Cleared first so that any reply without orders leaves an empty list.
		listItem.clear();

		if (isStopLoading)
			return;
		// Default code, kept when the reply is exactly this string, since parsing is then skipped.
		returnCode = "RTN00001";

		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) {
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode")) {
					// A JSON reply with returnCode but no totalRecord is reported as RTN00002;
					// orders are read only when totalRecord is above 0 and orderBookList is
					// present.
					if (!dataMap.containsKey("totalRecord")) {
						returnCode = "RTN00002";
					}
					else {
						returnCode = dataMap.get("returnCode");
						totalRecord = dataMap.get("totalRecord");
						if (Integer.parseInt(totalRecord) > 0 && dataMap.containsKey("orderBookList"))
							listItem = getJSONOrders(responseMsg);
					}
				} else if (dataMap.containsKey("errorCode")) {
					returnCode = dataMap.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				// A delimited reply with a single field carries only a code; otherwise field 0 is
				// the code and field 1 is the record count.
				if (dataArray.length == 1) { // fail case
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					totalRecord = dataArray[1];
					if (Integer.parseInt(totalRecord) > 0)
						listItem = getDELIMOrders(dataArray,
								Integer.parseInt(totalRecord));
				}
			}
		}
		if (isStopLoading)
			return;
		// Only RTN00000 counts as success; a successful reply with no orders shows the RTN00004
		// text, and any other code is turned into text by TradeMain.getRespString.
		if (returnCode.equals("RTN00000")) {
			if (listItem.size() == 0)
				resultMsg = res.getText(R.string.RTN00004).toString();
			else
				resultMsg = "";
		} else {
			resultMsg = TradeMain.getRespString(returnCode, res);
		}

		if (isStopLoading)
			return;
		if (LIST_HEIGHT == 0) {
			LIST_HEIGHT = fullscreen_loading_style.getHeight()
					- view.findViewById(R.id.rl_acc).getHeight();
		}
		sendStockInfoRequest();
		// A non-empty codes list means names are still pending, so the display is left to refresh.
		if (codes.size() == 0) {
			if (resultMsg.equals("")) {
				for (int i = 0; i < EX_ROWS; i++) {
					if (listItem.size() > 1) {
						OrderStruct tmpOrder = new OrderStruct();
						tmpOrder.setStockCode("");
						listItem.add(tmpOrder);
					}
				}
				// Binds listItem directly; refreshTradeStatus has already put the spinner back on
				// the all entry.
				TradeStatusAdapter2 tradeStatusAdapter = new TradeStatusAdapter2(
						this, listItem, lv_trade_sts, tradeMainFM);
				lv_trade_sts.setDividerHeight(0);
				lv_trade_sts.setAdapter(tradeStatusAdapter);
				lv_trade_sts.setVisibility(View.VISIBLE);
			} else {
				tv_msg.setText(resultMsg);
				tl_msg.setVisibility(View.VISIBLE);
			}
			fullscreen_loading_style.setVisibility(View.GONE);
			// update the lastRefreshTime and set isRefreshing to false
			if (isStopLoading)
				return;
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
		}
	}

	/**
	 * Resets the static layoutWidth because static fields outlive this fragment.
	 */
	public void onDestroy() {
		super.onDestroy();
		layoutWidth = 0;
	}

	/**
	 * Builds one OrderStruct per map in orderBookList. Missing keys leave their setter uncalled,
	 * except price, quantity and executed quantity, which default to 0. Quantities are parsed as
	 * doubles and truncated to int. Amount is price times quantity, and modifyQty is quantity
	 * minus executed quantity. Example: price 12.5, quantity 2000 and executed 500 give amount
	 * 25000 and modifyQty 1500.
	 */
	private ArrayList<OrderStruct> getJSONOrders(String responseMsg) {
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();

		String key = "orderBookList";
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(
				responseMsg, key);

		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> dataMap = list.get(i);
			OrderStruct order = new OrderStruct();

			if (dataMap.containsKey("recordIndex")) {
				order.setRecordIndex(Integer.parseInt(dataMap
						.get("recordIndex")));
			}
			if (dataMap.containsKey("orderType")) {
				order.setOrderType((dataMap.get("orderType")));
			}
			if (dataMap.containsKey("stockCode")) {
				order.setStockCode((dataMap.get("stockCode")));
			}
			if (dataMap.containsKey("stockName")) {
				order.setStockName((dataMap.get("stockName")));
			}
			double orderPrice = 0;
			if (dataMap.containsKey("orderPrice")) {
				orderPrice = Double.parseDouble(dataMap
						.get("orderPrice"));
			}
			order.setOrderPrice(orderPrice);
			double orderQty = 0;

			if (dataMap.containsKey("orderQty")) {
				orderQty = Double.parseDouble(dataMap
						.get("orderQty"));
			}
			order.setOrderQty((int) orderQty);
			if (dataMap.containsKey("avgExePrice")) {
				order.setAvgExePrice(Double.parseDouble(dataMap
						.get("avgExePrice")));
			}
			double exeQty = 0;
			if (dataMap.containsKey("exeQty")) {
				exeQty = Double.parseDouble(dataMap
						.get("exeQty"));
			}
			order.setExeQty((int) exeQty);
			if (dataMap.containsKey("status")) {
				order.setStatus((dataMap.get("status")));
			}
			if (dataMap.containsKey("stockCcy")) {
				order.setStockCcy((dataMap.get("stockCcy")));
			}
			if (dataMap.containsKey("queueType")) {
				order.setQueueType((dataMap.get("queueType")));
			}

			if (dataMap.containsKey("orderDatetime")) {
				order.setOrderDatetime(Util
						.getUIDatetimeFromStoreDatetime(dataMap
								.get("orderDatetime")));
			}
			if (dataMap.containsKey("goodTillDate")) {
				order.setGoodTillDate(Util.getUIDateFromStoreDatetime(dataMap
						.get("goodTillDate"))); // GTD
			}
			if (dataMap.containsKey("refNumber")) {
				order.setRefNumber(dataMap.get("refNumber"));
			}
			// A missing or empty exchange code becomes HKEX, and openModifyPopupWindow uses that
			// value to choose the HKEX ticket.
			if (dataMap.containsKey("exchangeCode") && !dataMap.get("exchangeCode").equals(""))
				order.setExchangeCode(dataMap.get("exchangeCode"));
			else
				order.setExchangeCode("HKEX");

			double amount = orderPrice * orderQty;
			order.setAmount(amount);
			double modifyQty = orderQty - exeQty;
			order.setModifyQty((int) modifyQty);
			orderList.add(order);
		}
		return orderList;
	}

	/**
	 * Reads totalRecord fixed-width records of 12 fields each. pos starts at 1 and is incremented
	 * before every read, so record 0 uses indices 2 to 13, record 1 uses 14 to 25, and record i
	 * starts at 2 + 12i. This format supplies no currency, exchange code or good-till date.
	 */
	private ArrayList<OrderStruct> getDELIMOrders(String[] dataArray,
			int totalRecord) {
		OrderStruct order;
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		if (totalRecord > 0) {
			int pos = 1;
			for (int i = 0; i < totalRecord; i++) {
				order = new OrderStruct();

				pos++;
				order.setRecordIndex(Integer.parseInt(dataArray[pos]));
				pos++;
				order.setOrderType((dataArray[pos]));
				pos++;
				order.setStockCode((dataArray[pos]));
				pos++;
				order.setStockName((dataArray[pos]));
				pos++;
				double orderPrice = Double.parseDouble(dataArray[pos]);
				order.setOrderPrice(orderPrice);
				pos++;
				double orderQty = Double.parseDouble(dataArray[pos]);
				order.setOrderQty((int) orderQty);

				pos++;
				order.setAvgExePrice(Double.parseDouble(dataArray[pos]));

				pos++;
				double exeQty = Double.parseDouble(dataArray[pos]);
				order.setExeQty((int) exeQty);
				pos++;
				order.setStatus((dataArray[pos]));

				pos++;
				order.setQueueType((dataArray[pos]));
				pos++;
				order.setOrderDatetime(Util
						.getUIDatetimeFromStoreDatetime(dataArray[pos]));
				pos++;
				order.setRefNumber(dataArray[pos]);

				double amount = orderPrice * orderQty;
				order.setAmount(amount);
				double modifyQty = orderQty - exeQty;
				order.setModifyQty((int) modifyQty);
				orderList.add(order);
			}
		}
		return orderList;
	}

	/**
	 * Asks for confirmation with the order's reference number. The dialog cannot be dismissed
	 * without a button, and only Confirm sends the cancel request.
	 */
	public void cancelOrder(OrderStruct order) {

		Resources res = getResources();
		selectedOrder = order;

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(res.getText(R.string.trdsts_cancel))
				.setMessage(
						res.getText(R.string.trdsts_ref_no) + " : "
								+ order.getRefNumber())
				.setCancelable(false)
				.setPositiveButton(res.getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendAPICancelOrderRequest(selectedOrder);
								selectedOrder = null;
							}
						})
				.setNegativeButton(res.getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								selectedOrder = null;
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The progress dialog is shown before sending; apiCancelOrderMsgHandler dismisses it.
	 */
	private void sendAPICancelOrderRequest(OrderStruct order) {
		showProgressDiog(getActivity());
		TradeApi.sendAPICancelOrderRequest(this, sessionId,
				order.getRefNumber(), order.getStockCode(),
				order.getExchangeCode(), apiCancelOrderMsgHandler);
	}

	private Handler apiCancelOrderMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before any check, so the dialog closes even when the reply is dropped.
			dissmissProgressDiog();
			if (isAdded() && msg.obj instanceof String) {
				LogUtil.d("msg", "toString = " + msg.obj.toString());
				if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					updateCancelOrder(msg.obj.toString());
				}
			}
		}
	};

	/**
	 * Parses the cancel reply the same way as the order book, with refNum in place of totalRecord.
	 * On failure the message is the code's text plus a newline. A reference line is appended
	 * whenever a refNum came back, so a failure with refNum 123 shows the error text, then the
	 * reference label followed by 123.
	 */
	private void updateCancelOrder(String responseMsg) {
		dissmissProgressDiog();
		Resources res = getResources();

		returnCode = "RTN00001";
		CharSequence title;
		String returnRefNum = null;

		if (!responseMsg.equals("RTN00001")) {
			if (Util.isJSON(responseMsg)) { // JSON
				Map<String, String> dataMap = Util.getJSONData(responseMsg);
				if (dataMap.containsKey("returnCode")) {
					if (!dataMap.containsKey("refNum")) {
						returnCode = "RTN00002";
					}
					else {
						returnCode = dataMap.get("returnCode");
						returnRefNum = dataMap.get("refNum");
					}
				} else if (dataMap.containsKey("errorCode")) {
					returnCode = dataMap.get("errorCode");
				} else {
					returnCode = "RTN00002";
				}
			} else {
				String[] dataArray = Util.getDELIMData(responseMsg);
				if (dataArray.length == 1) {
					returnCode = dataArray[0];
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}

		resultMsg = "";
		if (returnCode.equals("RTN00000")) {
			title = res.getText(R.string.trdsts_cancel_success).toString();
		} else {
			title = res.getText(R.string.trdsts_cancel_fail).toString();

			resultMsg = TradeMain.getRespString(returnCode, res);
			resultMsg = resultMsg + "\n";
		}
		if (returnRefNum != null)
			resultMsg += res.getText(R.string.trdsts_ref_no) + " : "
					+ returnRefNum;
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

		builder.setTitle(title)
				.setMessage(resultMsg)
				.setCancelable(false)
				.setPositiveButton(res.getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Reads the shared returnCode when the button is pressed, not when
								// the dialog was built.
								if (returnCode.equals("RTN00003"))
									LogoutInterface.goToLogout();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

		// RTN00003 leads to logout from the dialog instead of a refresh; any other result
		// refreshes at once, bypassing the interval.
		if (!returnCode.equals("RTN00003")) {
			refreshTradeStatus(true); // do refresh immediately
		}
	}

	/***** MODIFY ORDER *********************************************************/

	public void openModifyPopupWindow(OrderStruct order) {
		// Packs the order into a bundle with ORDER_ACTION M for the ticket popup. Any order type
		// other than B is sent as A, and dashes in the good-till date become slashes. HKEX orders
		// open BidAskTicketForQuoteFM, and every other exchange opens the China ticket.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("STOCK_CODE", order.getStockCode());
		bundle.putString("BID_ASK",
				(order.getOrderType().equals("B") ? "B"
						: "A"));
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putString("ALLOW_ACTION", "C");
		bundle.putDouble("PRICE", order.getOrderPrice());
		bundle.putInt("QTY", order.getOrderQty());
		bundle.putString("QUEUE_TYPE", order.getQueueType());
		bundle.putBoolean("FLOAT_WIN", true);
		bundle.putBoolean("RT_QUOTE", true);

		bundle.putString("ORDER_ACTION", "M");

		bundle.putString("REF_NO", order.getRefNumber());
		bundle.putString("STOCK_NAME", order.getStockName());
		bundle.putString("SRC", BidAskTicketForQuoteFM.FROM_TRADE_STAUS);
		bundle.putString("GTD", order.getGoodTillDate().replace("-", "/"));
		bundle.putBoolean("ISFOCUS", true);
		bundle.putString("EXCHANGE_CODE", order.getExchangeCode());
		intent.putExtras(bundle);
		if (order.getExchangeCode() != null && order.getExchangeCode().equals("HKEX")) {
			if (ticket == null)
				ticket = new BidAskTicketForQuoteFM(this);
			ticket.showPopupWindow(intent,getActivity());
		} else {
			if (chinaTicket == null)
				chinaTicket = new BidAskChinaTicketForQuoteFM(this);
			chinaTicket.showPopupWindow(intent,getActivity());
		}
	}

	private void forceLogoutBySessionExpired(boolean isAlert) {

		// Does nothing when isAlert is false; otherwise it shows a dialog that cannot be dismissed
		// and whose only button logs out.
		if (isAlert) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle(R.string.message);
			builder.setMessage(R.string.RTN00003)
					.setCancelable(false)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									LogoutInterface.goToLogout();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public void stopLoading() {
		// A reply still in flight is dropped; the next refreshTradeStatus sends it again.
		isStopLoading = true;
		// Setting the time to 0 makes the elapsed-time check pass, so the next
		// refreshTradeStatus(false) sends the dropped request.
		if (isRefreshing)
			lastRefreshTime = new Timestamp(0);
		isRefreshing = false;
	}

	public void refreshTradeStatus(boolean ignoreInterval) {
		isStopLoading = false;
		// Passes when ignoreInterval is set, when throttling is off, or when no request is pending
		// and at least refreshInterval ms have passed. Example: with a 5000 ms interval and a
		// refresh 3000 ms ago, a throttled call is skipped. ignoreInterval also bypasses
		// isRefreshing.
		if (ignoreInterval
				|| refreshInterval <= 0
				|| ((!isRefreshing) && (new Timestamp(
						System.currentTimeMillis()).getTime() - lastRefreshTime
						.getTime()) >= refreshInterval)) {
			isRefreshing = true;
			listItem.clear();
			// Puts the filter back on the all entry so that the new data is shown unfiltered.
			ordStatusSpinner.setSelection(0);
			tv_msg.setText("");
			if (tl_msg.getVisibility() != View.GONE) {
				tl_msg.setVisibility(View.GONE);
			}
			if (lv_trade_sts.getVisibility() != View.GONE) {
				lv_trade_sts.setVisibility(View.GONE);
			}
			if (fullscreen_loading_style.getVisibility() != View.VISIBLE) {
				fullscreen_loading_style.setVisibility(View.VISIBLE);
			}
			sendAPIOrderBookRequest();
		}
	}

	/**
	 * Runs after quote data is in place. It re-reads the recent-stock cache for each code of at
	 * most five digits, filling name and trimmed currency where an entry exists, and then shows
	 * the list or message the same way updateOrderBook does. It drops the quote subscription only
	 * if loading was not stopped.
	 */
	public void refresh(ArrayList<RecentSearchStruct> list) {
		if (this.isAdded()) {
			OrderStruct order;
			String code;
			RecentSearchStruct rss;
			for (int i = 0; i < listItem.size(); i++) {
				order = listItem.get(i);
				if (order.getStockCode().length() != 0) {
					code = APIConstants.EXCHANGE_CODE_MAP.get(order.getExchangeCode()) + Util.trimStockCode(order.getStockCode());

					if (!TextUtils.isEmpty(order.getStockCode())
							&& TextUtils.isDigitsOnly(order.getStockCode())
							&& order.getStockCode().length() <= 5) {
						rss = ConnectionTool.getRecentStock(code);
						if (rss != null) {
							order.setStockName(rss.getName());
							order.setStockCcy(rss.getCurrency().trim());
						}
					}

				}
			}

			if (resultMsg.equals("")) {
				for (int i = 0; i < EX_ROWS; i++) {
					if (listItem.size() > 1) {
						OrderStruct tmpOrder = new OrderStruct();
						tmpOrder.setStockCode("");
						listItem.add(tmpOrder);
					}
				}
				TradeStatusAdapter2 tradeStatusAdapter = new TradeStatusAdapter2(
						this, listItem, lv_trade_sts, tradeMainFM);
				lv_trade_sts.setDividerHeight(0);
				lv_trade_sts.setAdapter(tradeStatusAdapter);
				lv_trade_sts.setVisibility(View.VISIBLE);
			} else {
				tv_msg.setText(resultMsg);
				tl_msg.setVisibility(View.VISIBLE);
			}
			fullscreen_loading_style.setVisibility(View.GONE);
			// update the lastRefreshTime and set isRefreshing to false
			if (isStopLoading)
				return;
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;
			if (codes.size() > 0) {
				removeRequest(codes, fieldIDs);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Copies the resource strings into a String array, so the spinner uses the platform's simple
	 * spinner layouts; the custom layout is used only by the temporary adapter.
	 */
	private ArrayAdapter<String> getArrayAdapter(int textArrayId) {
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter
				.createFromResource(getActivity(), textArrayId,
						R.layout.my_normal_spinner_item_style);
		int itemCnt = adaptertmp.getCount();
		String[] tradeItem = new String[itemCnt];
		for (int i = 0; i < itemCnt; i++) {
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, tradeItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	public void onDataRefresh() {
		// Posts to refHandler so that the refresh runs later on that handler's thread rather than
		// inside the caller.
		refHandler.sendEmptyMessage(201);
	}

	public Handler refHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A pending request suppresses this throttled refresh.
			if (!isRefreshing)
				refreshTradeStatus(false);
		};
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible triggers a throttled refresh; becoming hidden drops the quote
		// subscription and stops loading.
		if (isVisibleToUser) { // visible
			onDataRefresh();
		} else {
			removeRequest(codes, fieldIDs);
			stopLoading();
		}
	}

	ProgressDialog pd = null;

	/**
	 * The dialog is created once with the first context and then reused; only its message and
	 * visibility are updated.
	 */
	public void showProgressDiog(Context ct) {

		if (pd == null) {
			pd = new ProgressDialog(ct);
		}
		pd.setCancelable(false);
		pd.setMessage(getActivity().getResources().getString(R.string.loading));
		pd.show();

	}

	/**
	 * Does nothing when no dialog exists or it is hidden, so both the cancel handler and
	 * updateCancelOrder can call it.
	 */
	public void dissmissProgressDiog() {
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops loading and drops the subscription, so late replies are ignored once the view is
		// gone.
		stopLoading();
		removeRequest(codes, fieldIDs);
	}
}

/*
 * Shows the logged-in account's order book as a list, filters it by order status, and lets the
 * user cancel or modify an order. refreshTradeStatus shows the loading view and queues an
 * order-book request with APIMsgThread. When apiMsgHandler runs, it matches queued responses
 * against the stored request numbers and passes them to updateOrderBook or updateCancelOrder.
 * updateOrderBook parses a JSON or delimited reply into listItem and calls sendStockInfoRequest.
 * If no stock names must be fetched, the list is shown at once; otherwise display waits for
 * refresh(list), which fills names from ConnectionTool's recent-stock cache. The isStopLoading,
 * isRefreshing and lastRefreshTime flags, together with the pending request numbers, decide
 * whether late replies touch the views and whether a new refresh may start.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorravio.android.CodeNameProcess;
import com.dorravio.android.ConnectionTool;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.dorravio.android.login.LoginFormatter;
import com.dorravio.android.quote.DLQuoteFormatter;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.telvezo.msg.APIMsgQueue;
import com.telvezo.msg.APIMsgRequest;
import com.telvezo.msg.APIMsgResponse;
import com.telvezo.msg.APIMsgThread;
import com.telvezo.struct.OrderStruct;
import com.telvezo.struct.StockInfoStruct;
import com.telvezo.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TradeStatusActivity extends QuoteIntegrate {
	private static final String TAG = "TradeStatusActivity";
	private View view;
	private TextView tv_acc_no, tv_msg;
	private TableLayout tl_msg;
	private ListView lv_trade_sts;
	private LinearLayout fullscreen_loading_style;
	/**
	 * Orders parsed from the latest order-book reply, which the spinner filters; for display it
	 * may end with one blank-code padding row.
	 */
	private ArrayList<OrderStruct> listItem = new ArrayList<OrderStruct>();
	protected Spinner ordStatusSpinner;
	private OrderStruct selectedOrder = null;
	private HashMap<String, String> resultMap = new HashMap<String, String>();
	private String sessionId = null;
	/**
	 * An empty value means the order list is shown; any other text is shown in tl_msg in place of
	 * the list.
	 */
	private String resultMsg = "";
	private String returnCode = "";
	/**
	 * Set when an order-book request is sent and cleared once the list is displayed or loading is
	 * stopped; while it is set, only forced or unthrottled refreshes go through.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by stopLoading so that a reply arriving later leaves the views and timestamps alone;
	 * refreshTradeStatus clears it again.
	 */
	private boolean isStopLoading = false;
	/**
	 * Minimum gap in milliseconds between non-forced refreshes, compared against lastRefreshTime;
	 * zero or less turns the throttle off.
	 */
	private int refreshInterval = 0;
	private Timestamp lastRefreshTime = new Timestamp(System.currentTimeMillis());
	private SharedPreferences pref;
	public static QuoteQueue quoteQueue;
	public static int layoutWidth = 0;
	/**
	 * Shared by every instance; apiMsgHandler drains it and keeps only responses whose request
	 * number matches a pending one.
	 */
	public static APIMsgQueue apiMsgQueue = new APIMsgQueue();
	
	/**
	 * A value of -1 means no request of that kind is pending. Each matching response resets its
	 * number to -1, so a second response with the same number is dropped.
	 */
	private int orderBookReqNo = -1;
	private int cancelOrderReqNo = -1;
	private int viewOrderDetail = -1;
	private List<String> codes = new ArrayList<String>();
	private List<String> fieldIDs = new ArrayList<String>();
	private DLQuoteFormatter dlq = new DLQuoteFormatter();
	/**
	 * Number of blank rows appended after a list of two or more orders; the scroll listener stops
	 * that row from sitting alone at the top.
	 */
	public static final int EX_ROWS = 1;// for extra 1 row data
	/**
	 * Any message posted here runs refresh(), which caches stock info in Util.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refresh();
		}
	};

	public static int LAST_ITEM_HEIGHT = 0;
	/**
	 * Static, so it is measured only once across instances, on the first order-book reply.
	 */
	public static int LIST_HEIGHT = 0;
	String lan;
	/**
	 * Drains the shared queue. When viewOrderDetail is 1, the first loop removes every queued
	 * response and resets viewOrderDetail if the order-book reply was among them, so the second
	 * loop finds the queue empty on that pass. Otherwise each response goes to the handler whose
	 * pending number it matches, and responses with other numbers are removed and ignored.
	 */
	public Handler apiMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// get the result from Queue (Handle multiple response first)
			if (apiMsgQueue.size() != 0) {

				if (viewOrderDetail == 1) {
					while (apiMsgQueue.size() > 0) {
						APIMsgResponse resMsg = apiMsgQueue.dequeue();
						if (orderBookReqNo == resMsg.getReqNo()) {
							viewOrderDetail = -1;
						}
					}
				}
				while (apiMsgQueue.size() > 0) {
					APIMsgResponse resMsg = apiMsgQueue.dequeue();

					if (orderBookReqNo == resMsg.getReqNo()) {
						orderBookReqNo = -1;
						updateOrderBook(resMsg.getReturnMsg());
					} else if (cancelOrderReqNo == resMsg.getReqNo()) {
						cancelOrderReqNo = -1;
						updateCancelOrder(resMsg.getReturnMsg());
					}
				}
			}

		}
	};
	/**
	 * Filtered copy of listItem that the spinner listener rebuilds from scratch on every
	 * selection.
	 */
	ArrayList<OrderStruct> listOrderFilter = new ArrayList<OrderStruct>();

	/**
	 * Reads the session and account ids from ConnectionTool.loginDataMap, sets the refresh
	 * interval, and wires the list and spinner. It sends no request itself; the list fills only
	 * after refreshTradeStatus runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		view = LayoutInflater.from(getParent()).inflate(R.layout.trade_status,null);
		setContentView(view);
		pref = getSharedPreferences("PrefsETrade", 0);
		sessionId = ConnectionTool.loginDataMap.get("sessionId");

		try {
			// A resource value that is not an integer leaves the interval at 0, so every refresh
			// request goes through.
			refreshInterval = Integer.parseInt(getResources().getText(R.string.refresh_interval).toString());
		} catch (NumberFormatException e) {
			refreshInterval = 0;
		}
		this.isStopLoading = false;

		tv_acc_no = (TextView) findViewById(R.id.tv_acc_no);

		tv_acc_no.setText(ConnectionTool.loginDataMap.get("accountId"));
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tl_msg = (TableLayout) findViewById(R.id.tl_msg);
		lv_trade_sts = (ListView) findViewById(R.id.lv_trade_sts);
		fullscreen_loading_style = (LinearLayout) findViewById(R.id.fullscreen_loading_style);

		lv_trade_sts.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// keep the extra last row from being scrolled into view on its own
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The last real order sits one row above the padding row. For example, 9
					// orders plus padding give a count of 10 and lastItemID 8; if scrolling stops
					// with row 8 or later first, the list snaps back to show row 8 first.
					int lastItemID = lv_trade_sts.getCount() - 1 - 1;
					if (lv_trade_sts.getFirstVisiblePosition() >= lastItemID) {
						lv_trade_sts.setSelection(lastItemID);
					}
				}
			}
		});
		this.ordStatusSpinner = (Spinner) this.findViewById(R.id.status_spinner);
		ordStatusSpinner.setAdapter(getArrayAdapter(R.array.orderStatusArray));
		ordStatusSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Orders with an empty stock code, including any padding row already in
						// listItem, are skipped in every case, so padding is never duplicated.
						listOrderFilter.clear();

						switch (arg2) {
						case 0: // all orders
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))
									listOrderFilter.add(order);
							}

							break;
						// FEX and PEX are the only statuses kept here, and case 2 excludes them.
						case 1: // fully or partly executed
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals("")) {
									if (order.getStatus().equals("FEX")
											|| order.getStatus().equals("PEX"))
										listOrderFilter.add(order);
								}

							}
							break;
						case 2: // neither executed, cancelled nor rejected
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))

									if (!order.getStatus().equals("FEX")
											&& !order.getStatus().equals("PEX")
											&& !order.getStatus().equals("CAN")
											&& !order.getStatus().equals("REJ"))
										listOrderFilter.add(order);

							}
							break;

						// Any position beyond the three known entries behaves like case 0.
						default: // all orders
							for (int i = 0; i < listItem.size(); i++) {
								OrderStruct order = listItem.get(i);
								if (!order.getStockCode().equals(""))
									listOrderFilter.add(order);
							}
							break;
						}

						// for extra 1 lines data
						for (int i = 0; i < EX_ROWS; i++)
							if (listOrderFilter.size() > 1) {
								// Padding is added only when at least two orders match. For
								// example, 3 matches give 4 rows, while 1 or 0 matches get no
								// blank row.
								OrderStruct tmpOrder = new OrderStruct();
								tmpOrder.setStockCode("");
								listOrderFilter.add(tmpOrder);
							}

						// A new adapter is built on every selection rather than the old one being
						// updated.
						TradeStatusAdapter tradeHistAdapter = new TradeStatusAdapter(
								TradeStatusActivity.this, listOrderFilter);

						lv_trade_sts.setDividerHeight(0);
						lv_trade_sts.setAdapter(tradeHistAdapter);
						lv_trade_sts.setVisibility(View.VISIBLE);

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * Stores stock info in Util for codes not yet cached. For product ids "1" and "3", it reads a
	 * single stock from resultMap; otherwise it walks every entry in quoteQueue. A
	 * NumberFormatException ends the whole pass, so entries after a bad one in the queue are not
	 * cached.
	 */
	private void refresh() {
		StockInfoStruct struct = new StockInfoStruct();
		if (ConnectionTool.userProductId.equals("1")|| ConnectionTool.userProductId.equals("3")) {
			try {
				if (resultMap.containsKey("code")) {
					String stockCode = resultMap.get("code");
					// A non-numeric "code" value throws here, and nothing is cached for this
					// stock.
					int code = Integer.parseInt(stockCode);
					if (!Util.isExistStockInfo(code)) {
						struct.setStockCode(stockCode);
						if (resultMap.containsKey("name")|| resultMap.containsKey("nameeng")) {
							struct.setStockName(CodeNameProcess.processCodeName(resultMap.get("name"),resultMap.get("nameeng")));
						}
						if (resultMap.containsKey("lot")) {
							struct.setLotSize(Integer.parseInt(resultMap.get("lot")));
						}
						if (resultMap.containsKey("currency")) {
							struct.setCurrency(resultMap.get("currency"));
						}
						if (resultMap.containsKey("spreadtype")) {
							int spreadType = Integer.parseInt(resultMap.get("spreadtype"));
							struct.setSpreadType(spreadType);
						}
							Util.updateStockInfo(code, struct);
					}
				}
			} catch (NumberFormatException e) {
				// do nothing
			}
		} else {
			try {
				List<QuoteStruct> list = quoteQueue.getQueue();
				for (QuoteStruct qs : list) {
					int code = Integer.parseInt(qs.getCode());
					if (!Util.isExistStockInfo(code)) {
						Map<String, Object> fieldValueMap = qs.getFieldValueMap();

						// The code is zero-padded to five digits, so 5 becomes "00005".
						struct.setStockCode(String.format("%05d", code));
						if (fieldValueMap.containsKey("2")) {
							struct.setStockName(CodeNameProcess.processCodeName(fieldValueMap.get("2"),fieldValueMap.get("3"), fieldValueMap.get("4")));
						}
						if (fieldValueMap.containsKey("84")) {
							// Field 84 is read as a Long and round-tripped through a String to
							// become an int lot size.
							struct.setLotSize(Integer.parseInt(String.valueOf((Long) fieldValueMap.get("84"))));
						}
						if (fieldValueMap.containsKey("85")) {
							struct.setCurrency((String) fieldValueMap.get("85"));
						}
						if (fieldValueMap.containsKey("201")) {
							String spreadType = (String) fieldValueMap.get("201");
							// This path stores the spread type plus one, so "0" becomes 1. The
							// resultMap path above stores the parsed value unchanged.
							struct.setSpreadType(Integer.parseInt(spreadType) + 1);
						}
						Util.updateStockInfo(code, struct);
					}
				}
			} catch (NumberFormatException e) {
				// do nothing
			}
		}
	}

	/**
	 * Builds the order-book request: the URL-encoded session id followed by "|||". The returned
	 * request number is kept so apiMsgHandler can recognise the reply, and the API thread is then
	 * woken.
	 */
	private void sendAPIOrderBookRequest() {
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.orderbook_url).toString();
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(this.sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(this.sessionId);
		}
		sb.append("|||");
		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(TradeStatusActivity.this);
		orderBookReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * Runs only while loading has not been stopped, and rechecks isStopLoading between stages so a
	 * stop during parsing skips the remaining view updates.
	 */
	private void updateOrderBook(String responseMsg) {
		if (!isStopLoading) {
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

			Resources res = getResources();
			// Clearing first means a reply that yields no orders leaves an empty list, not the
			// previous one.
			this.listItem.clear();

			if (!isStopLoading) {
				// RTN00001 is the default. If the reply is exactly that string, nothing is parsed
				// and the message comes from TradeMain.getRespString.
				this.returnCode = "RTN00001";
				if (!responseMsg.equals("RTN00001")) {
					if (Util.isJSON(responseMsg)) {
						Map<String, String> dataMap = Util.getJSONData(responseMsg);
						if (dataMap.containsKey("returnCode")) {
							// In JSON, returnCode is accepted only when totalRecord is also
							// present; otherwise RTN00002 is used. An errorCode key without
							// returnCode becomes the code itself.
							if (dataMap.containsKey("totalRecord")) {
								returnCode = dataMap.get("returnCode");

								// A non-numeric totalRecord throws NumberFormatException, which
								// this method does not catch.
								int totalRecord = Integer.parseInt(dataMap.get("totalRecord"));
								if (totalRecord > 0) {
									if (dataMap.containsKey("orderBookList")) {
										listItem = getJSONOrders(responseMsg);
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
					} else {
						// Delimited form: element 0 is the return code and element 1 the record
						// count, with records from element 2 on. A single element means only a
						// code came back.
						String[] dataArray = Util.getDELIMData(responseMsg);
						if (dataArray.length == 1) {
							// error
							returnCode = dataArray[0];
						} else {
							returnCode = dataArray[0];
							int totalRecord = Integer.parseInt(dataArray[1]);
							if (totalRecord > 0) {
								listItem = getDELIMOrders(dataArray,
										totalRecord);
							}
						}
					}
				}
				if (!isStopLoading) {
					// A successful reply with no orders still shows a message, RTN00004, instead
					// of an empty list.
					if (this.returnCode.equals("RTN00000")) {
						if (this.listItem.size() == 0) {
							this.resultMsg = res.getText(R.string.RTN00004)
									.toString();
						} else {
							this.resultMsg = "";
						}
					} else {
						this.resultMsg = TradeMain.getRespString(returnCode,
								res);
					}
					if (!isStopLoading) {
						if (LIST_HEIGHT == 0) {
							// The usable list height is the loading view's height minus the
							// account row's height.
							LIST_HEIGHT = fullscreen_loading_style.getHeight()
									- findViewById(R.id.rl_acc).getHeight(); // save
							// height
						}
						// This fills codes when some names must come from the quote server. With
						// codes empty the list is shown here; otherwise showing it waits for
						// refresh(list).
						sendStockInfoRequest();

						if (codes.size() == 0) {
							// no stock info pending, show the list right away
							if (this.resultMsg.equals("")) {
								// for extra 1 lines data
								for (int i = 0; i < EX_ROWS; i++)
									if (listItem.size() > 1) {
										OrderStruct tmpOrder = new OrderStruct();
										tmpOrder.setStockCode("");
										listItem.add(tmpOrder);
									}
								TradeStatusAdapter tradeHistAdapter = new TradeStatusAdapter(
										TradeStatusActivity.this, listItem);
								lv_trade_sts.setDividerHeight(0);
								lv_trade_sts.setAdapter(tradeHistAdapter);
								lv_trade_sts.setVisibility(View.VISIBLE);
							} else {
								tv_msg.setText(resultMsg);
								tl_msg.setVisibility(View.VISIBLE);
							}
							fullscreen_loading_style
									.setVisibility(View.GONE);

							if (!isStopLoading) {
								// Set last Refresh time
								lastRefreshTime = new Timestamp(System.currentTimeMillis());
								isRefreshing = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resets the static width so the next instance starts from 0.
	 */
	protected void onDestroy() {
		super.onDestroy();
		layoutWidth = 0;
	}

	/**
	 * Turns each orderBookList entry into an OrderStruct, and missing numeric fields count as 0.
	 * The amount is price times quantity, and modifyQty is quantity minus executed quantity. For
	 * example, price 12.5, qty 2000 and exe 500 give an amount of 25000.0 and a modifyQty of 1500.
	 */
	private ArrayList<OrderStruct> getJSONOrders(String responseMsg) {

		Log.e("--- getJSONOrders ", responseMsg);
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		ArrayList<HashMap<String, String>> list = Util.getJSONContect(responseMsg,"orderBookList");
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> dataMap = list.get(i);
			OrderStruct order = new OrderStruct();
			double orderPrice = 0;
			double orderQty = 0;
			double exeQty = 0;
			if (dataMap.containsKey("recordIndex")) {
				order.setRecordIndex(Integer.parseInt(dataMap.get("recordIndex")));
			}
			if (dataMap.containsKey("orderType")) {
				order.setOrderType(dataMap.get("orderType"));
			}
			if (dataMap.containsKey("stockCode")) {
				order.setStockCode(dataMap.get("stockCode"));
			}
			if (dataMap.containsKey("stockName")) {
				order.setStockName(dataMap.get("stockName"));
			}
			if (dataMap.containsKey("exchangeCode")) {
				order.setExchangeCode(dataMap.get("exchangeCode"));
			}
			if (dataMap.containsKey("holdReleaseCondition")) {
				order.setHoldReleaseCondition(dataMap.get("holdReleaseCondition"));
			}
			if (dataMap.containsKey("orderPrice")) {
				orderPrice = Double.parseDouble(dataMap.get("orderPrice"));
			}
			order.setOrderPrice(orderPrice);
			
			// A blank hold condition counts as NOW. Any case of "now" is then replaced by the
			// first entry of OrdCriteriaArray for display.
			if(order.getHoldReleaseCondition().trim().length()==0) order.setHoldReleaseCondition("NOW");
			if(order.getHoldReleaseCondition().toUpperCase().equals("NOW")) {
				order.setHoldReleaseCondition((getResources().getStringArray(R.array.OrdCriteriaArray)[0]));
			}
			
			if (dataMap.containsKey("orderQty")) {
				orderQty = Double.parseDouble(dataMap.get("orderQty"));
			}
			// Quantities are parsed as doubles and truncated, so "1000.0" becomes 1000 and "999.9"
			// becomes 999.
			order.setOrderQty((int) orderQty);
			if (dataMap.containsKey("avgExePrice")) {
				order.setAvgExePrice(Double.parseDouble(dataMap.get("avgExePrice")));
			}
			if (dataMap.containsKey("exeQty")) {
				exeQty = Double.parseDouble(dataMap.get("exeQty"));
			}
			order.setExeQty((int) exeQty);
			if (dataMap.containsKey("status")) {
				order.setStatus(dataMap.get("status"));
			}
			if (dataMap.containsKey("stockCcy")) {
				order.setStockCcy(dataMap.get("stockCcy"));
			}
			if (dataMap.containsKey("queueType")) {
				order.setQueueType(dataMap.get("queueType"));
			}
			if (dataMap.containsKey("orderDatetime")) {
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataMap.get("orderDatetime")));
			}
			if (dataMap.containsKey("refNumber")) {
				order.setRefNumber(dataMap.get("refNumber"));
			}
			double amount = orderPrice * orderQty;
			order.setAmount(amount);
			double modifyQty = orderQty - exeQty;
			order.setModifyQty((int) modifyQty);

			orderList.add(order);
		}
		return orderList;
	}

	/**
	 * Reads 12 fixed fields per record, in setter order. pos starts at 1 and is pre-incremented,
	 * so record i covers indices 2+12i to 13+12i; two records use indices 2 to 25. A shorter array
	 * throws ArrayIndexOutOfBoundsException. This form sets no exchange code, stock currency or
	 * hold condition.
	 */
	private ArrayList<OrderStruct> getDELIMOrders(String[] dataArray,int totalRecord) {
		ArrayList<OrderStruct> orderList = new ArrayList<OrderStruct>();
		if (totalRecord > 0) {
			int pos = 1;
			for (int i = 0; i < totalRecord; i++) {
				OrderStruct order = new OrderStruct();

				order.setRecordIndex(Integer.parseInt(dataArray[++pos]));
				order.setOrderType(dataArray[++pos]);
				order.setStockCode(dataArray[++pos]);
				order.setStockName(dataArray[++pos]);
				double orderPrice = Double.parseDouble(dataArray[++pos]);
				order.setOrderPrice(orderPrice);
				double orderQty = Double.parseDouble(dataArray[++pos]);
				order.setOrderQty((int) orderQty);
				order.setAvgExePrice(Double.parseDouble(dataArray[++pos]));
				double exeQty = Double.parseDouble(dataArray[++pos]);
				order.setExeQty((int) exeQty);
				order.setStatus(dataArray[++pos]);
				order.setQueueType(dataArray[++pos]);
				order.setOrderDatetime(Util.getUIDatetimeFromStoreDatetime(dataArray[++pos]));
				order.setRefNumber(dataArray[++pos]);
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
	 * Asks for confirmation, showing the order's reference number. The order waits in
	 * selectedOrder until a button is pressed: confirm sends the cancel request, and either button
	 * then clears it.
	 */
	public void cancelOrder(OrderStruct order) {
		Resources res = getResources();

		this.selectedOrder = order;

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(res.getText(R.string.trdsts_cancel))
				.setMessage(res.getText(R.string.trdsts_ref_no) + " : "+ order.getRefNumber())
				.setCancelable(false)
				.setPositiveButton(res.getText(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendAPICancelOrderRequest(selectedOrder);
								selectedOrder = null;
							}
						})
				.setNegativeButton(res.getText(R.string.cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								selectedOrder = null;
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The message is the session id, the order reference number and the stock code, each
	 * URL-encoded and joined by "|". Its request number is stored for apiMsgHandler.
	 */
	private void sendAPICancelOrderRequest(OrderStruct order) {
		Resources res = getResources();
		String urlPath = ConnectionTool.trade_url + res.getText(R.string.cancel_order_url).toString();

		StringBuffer sb = new StringBuffer();
		try {
			sb.append(URLEncoder.encode(this.sessionId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(this.sessionId);
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(order.getRefNumber(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(order.getRefNumber());
		}
		sb.append("|");
		try {
			sb.append(URLEncoder.encode(order.getStockCode(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append(order.getStockCode());
		}

		APIMsgRequest request = new APIMsgRequest();
		request.setUrlPath(urlPath);
		request.setReqMsg(sb.toString());
		request.setRequiredReturn(true);
		request.setReqActivity(TradeStatusActivity.this);
		cancelOrderReqNo = APIMsgThread.addQueue(request);
		ScrollableTabActivity.notifyAPIMsgThread();
	}

	/**
	 * Parses the cancel reply into a code and reference number, then shows a success or failure
	 * dialog. In JSON, returnCode counts only together with refNum, and errorMessage supplies the
	 * failure text. In delimited form, element 0 is the code and element 1 the reference.
	 */
	private void updateCancelOrder(String responseMsg) {
		Resources res = getResources();

		this.returnCode = "RTN00001";
		String errorMsg = "";
		String returnRefNum = null;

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
				} else {
					returnCode = dataArray[0];
					returnRefNum = dataArray[1];
				}
			}
		}

		CharSequence title;
		this.resultMsg = "";
		if (this.returnCode.equals("RTN00000")) {
			title = res.getText(R.string.trdsts_cancel_success).toString();
		} else {
			title = res.getText(R.string.trdsts_cancel_fail).toString();
			Log.e("errorMsg", responseMsg);
			try {
				// The server text passes through LoginFormatter.turnUnicode; if that throws, the
				// raw text is used.
				resultMsg = LoginFormatter.turnUnicode(errorMsg);
			} catch (Exception e) {
				resultMsg = errorMsg;
			}
			// The newline puts the reference line, when present, beneath the error text.
			this.resultMsg = resultMsg + "\n";
		}
		// With a reference, for example, a successful reply shows the localised "ref no" label
		// followed by " : " and the number.
		if (returnRefNum != null) {
			this.resultMsg = resultMsg + res.getText(R.string.trdsts_ref_no)+ " : " + returnRefNum;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(title)
				.setMessage(resultMsg)
				.setCancelable(false)
				.setPositiveButton(res.getText(R.string.confirm),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// RTN00003 sends the user to login once the dialog is confirmed.
								if (returnCode.equals("RTN00003")) {
									Util.GLOBAL_ACTIVITY.goToLogin();
								}
							}
						});

		AlertDialog alert = builder.create();
		alert.show();

		// Every outcome except RTN00003 forces an immediate refresh that ignores the interval, so
		// the cancelled order's new status appears.
		if (!this.returnCode.equals("RTN00003")) {
			refreshTradeStatus(true);
		}
	}

	/**
	 * Opens the order ticket as a popup in modify mode, with ORDER_ACTION "M" and the order's
	 * reference number. It is prefilled with the order's exchange, code, price, quantity and queue
	 * type. Order type "B" maps to "B"; every other type maps to "A".
	 */
	public void openModifyPopupWindow(View v, OrderStruct order) {

		Intent intent = new Intent();
		intent.setClass(getParent(), BidAskTicket.class);
		Bundle bundle = new Bundle();
		bundle.putString("EXCHANGE_CODE", order.getExchangeCode());
		bundle.putString("STOCK_CODE", order.getStockCode());
		bundle.putString("BID_ASK", (order.getOrderType().equals("B") ? "B" : "A"));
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
		bundle.putString("SRC", BidAskTicketForQuote.FROM_TRADE_STAUS);
		bundle.putBoolean("ISFOCUS", true);
		intent.putExtras(bundle);
		Util.GLOBAL_ACTIVITY.showPopupWindow(intent);
	}

	/**
	 * Shows the RTN00003 message when isAlert is true, and sends the user to login on confirm;
	 * with false it does nothing.
	 */
	private void forceLogoutBySessionExpired(boolean isAlert) {
		if (isAlert) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(R.string.message);
			builder.setMessage(R.string.RTN00003).setCancelable(false).setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									Util.GLOBAL_ACTIVITY.goToLogin();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Drops the pending order-book request from APIMsgThread and sets isStopLoading, so a reply
	 * already in flight is ignored by updateOrderBook and refresh(list).
	 */
	public void stopLoading() {
		isStopLoading = true;
		APIMsgThread.removeQueue(orderBookReqNo);
		orderBookReqNo = -1;
		isRefreshing = false;
	}

	/**
	 * A refresh runs if it is forced, if the interval is zero or less, or if none is running and
	 * the interval has passed. For example, with a 30000 ms interval and the last refresh 20 s
	 * ago, a non-forced call does nothing; at 35 s it sends a request.
	 */
	public void refreshTradeStatus(boolean ignoreInterval) {
		isStopLoading = false;
		if (ignoreInterval || refreshInterval <= 0
				|| (!isRefreshing && new Timestamp(System.currentTimeMillis()).getTime()
				- lastRefreshTime.getTime() >= refreshInterval)) {
			isRefreshing = true;
			this.listItem.clear();
			// Puts the spinner back on its first entry, matching the full list that the new reply
			// will show.
			this.ordStatusSpinner.setSelection(0);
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
	 * Replaces the previous quote subscription with one for the current orders. Only orders with a
	 * stock code and exchange code "HKEX" are considered, and their name and currency are blanked
	 * first. Codes that Util.needFromJson flags for fetching go into a set, so two orders for one
	 * stock request it once; the rest are filled from the recent-stock cache.
	 */
	protected void sendStockInfoRequest() {

		removeRequest(codes, fieldIDs);
		codes.clear();
		fieldIDs.clear();
		HashSet<String> codeSet = new HashSet<String>();
		for (int i = 0; i < listItem.size(); i++) {
			OrderStruct order = listItem.get(i);
			if (order.getStockCode().length() != 0 && order.getExchangeCode().equals("HKEX")) {
				String code = Util.trimStockCode(order.getStockCode());
				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				order.setStockName("");
				order.setStockCcy("");
				if (Util.needFromJson(rss)) {
					codeSet.add(code);
				} else {
					order.setStockName(rss.getName());
					order.setStockCcy(rss.getCurrency().trim());
				}
			}
		}

		if (codeSet.size() > 0) {
			codes.addAll(codeSet);
			fieldIDs.add("2"); // Company
			fieldIDs.add("3"); // tchi
			fieldIDs.add("4"); // nameeng
			fieldIDs.add("84"); // lot size
			fieldIDs.add("85"); // CCY
			fieldIDs.add("201"); // Spread Type

			// Requests names, lot size, currency and spread type for every collected code in one
			// call.
			sendRequest(codes, fieldIDs, false);
			Log.e("TradeHistActivity","Send request to server for stockInfo");
		}
	}

	/**
	 * Fills each order's name and currency from ConnectionTool's recent-stock cache, then shows
	 * the list or resultMsg and hides the loading view. Unless loading was stopped, it also stamps
	 * the refresh time and drops the quote subscription.
	 */
	public void refresh(ArrayList<RecentSearchStruct> list) {
		for (int i = 0; i < listItem.size(); i++) {
			OrderStruct order = listItem.get(i);
			if (order.getStockCode().length() != 0) {
				String code = Util.trimStockCode(order.getStockCode());

				RecentSearchStruct rss = ConnectionTool.getRecentStock(code);
				// A stock missing from the cache keeps the empty name and currency set in
				// sendStockInfoRequest.
				if (rss != null) {
					order.setStockName(rss.getName());
					order.setStockCcy(rss.getCurrency().trim());
				}
			}
		}

		if (resultMsg.equals("")) {

			// for extra 1 lines data
			for (int i = 0; i < EX_ROWS; i++)
				if (listItem.size() > 1) {
					OrderStruct tmpOrder = new OrderStruct();
					tmpOrder.setStockCode("");
					listItem.add(tmpOrder);
				}

			TradeStatusAdapter tradeHistAdapter = new TradeStatusAdapter(
					TradeStatusActivity.this, listItem);

			lv_trade_sts.setDividerHeight(0);
			lv_trade_sts.setAdapter(tradeHistAdapter);
			lv_trade_sts.setVisibility(View.VISIBLE);
		} else {
			tv_msg.setText(resultMsg);
			tl_msg.setVisibility(View.VISIBLE);
		}
		fullscreen_loading_style.setVisibility(View.GONE);

		if (!isStopLoading) {
			// Set last Refresh time
			lastRefreshTime = new Timestamp(System.currentTimeMillis());
			isRefreshing = false;

			// Remove request after data refresh
			if (codes.size() > 0) {
				removeRequest(codes, fieldIDs);
			}
		}
	}

	/**
	 * Drops quote subscriptions while the screen is not in front.
	 */
	protected void onPause() {
		super.onPause();
		removeRequest(codes, fieldIDs);
	}

	protected void onResume() {
		super.onResume();
		// INVISIBLE hides the loading view but keeps its layout space.
		fullscreen_loading_style.setVisibility(View.INVISIBLE);
	}

	/**
	 * Copies a string-array resource into a plain String adapter that uses the platform spinner
	 * layouts. The custom layout passed to createFromResource serves only to read the items.
	 */
	private ArrayAdapter<String> getArrayAdapter(int textArrayId) {
		ArrayAdapter<CharSequence> adaptertmp = ArrayAdapter
				.createFromResource(this, textArrayId,
						R.layout.my_normal_spinner_item_style);
		String tradeItem[] = new String[adaptertmp.getCount()];
		for (int i = 0; i < tradeItem.length; i++) {
			tradeItem[i] = adaptertmp.getItem(i).toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tradeItem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}

/*
 * Fetches one order's details by its reference number and shows them, including its trades merged
 * per execution price. onStart calls refresh(Bundle), which reads orderRef, StockName and
 * exchangeCode from the fragment arguments, clears earlier trade rows, shows the overlay and sends
 * the enquiry through TradeApi. The reply arrives at apiOrderDetailMsgHandler, which passes it to
 * updateOrderDetail. That method parses the JSON into an OrderDetailStruct and either shows a
 * message or calls viewOrderDetailinfo. Later reloads go through refHandler or onDataRefresh to
 * refresh(), which reuses the stored orderRef. isLoading is set when a request is sent and cleared
 * on reply or view destruction, and tradeTotal records how many generated rows the next refresh
 * must remove.
 */
package com.telvezo.orderdetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.integrate.QuoteIntegrate;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.APIConstants;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.OrderDetailStruct;
import com.telvezo.struct.OrderStatusStruct;
import com.telvezo.struct.OrderTypeStruct;
import com.telvezo.trademain.TradeMain;
import com.telvezo.util.ComparatorOrderDetailList;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the details and trades of a single order.
 */
public class OrderDetailsFM extends QuoteIntegrate {

    /** The Constant TAG. Use for generate log. */
    private static final String TAG = "OrderDetailsActivity";

    /**
     * Header fields of the detail table; each is bound in onCreateView and filled by
     * viewOrderDetailinfo from the parsed OrderDetailStruct.
     */
    private TextView tv_orderdetail_accno, tv_orderdetail_msg, tv_orderdetail_datetime, tv_orderdetail_refno,
            tv_orderdetail_ordertype, tv_orderdetail_stockcode, tv_orderdetail_stockname, tv_orderdetail_avgexeprice,
            tv_orderdetail_offerprice, tv_orderdetail_sharesunit, tv_orderdetail_status, tv_orderdetail_class,
            tv_orderdetail_reasonrj;

    /**
     * tl_orderdetail_msg holds the message shown instead of the detail; the price and quantity
     * tables receive one generated row per merged trade, inserted at the top.
     */
    private TableLayout tl_orderdetail_msg, tablelayout_Qty, tablelayout_avgexeprice, tablelayout_price;

    /**
     * Only one of these two rows is visible at a time; setTradeVisiable picks it from whether any
     * quantity has executed.
     */
    private TableRow tr_orderdetail_info, tr_tradedetail_transnothing;

    private LinearLayout layout_orderdetail;

    /**
     * totalQty shows the executed quantity and is only rewritten when at least one trade row is
     * drawn.
     */
    private TextView tv_zero, tv_trans, tv_price, tv_qty, totalQty;
    TextView remark_title;
    /**
     * Number of rows after the first in tablelayout_avgexeprice that both refresh methods remove;
     * index 0 of that table is always kept.
     */
    int exTotal = 0;
    /**
     * Number of generated rows at the top of the price and quantity tables; both refresh methods
     * remove exactly this many from index 0, so it must match what viewOrderDetailinfo inserted.
     */
    int tradeTotal = 0;

    /**
     * Read from ConnectionTool.loginDataMap on each view creation and sent with every enquiry.
     */
    private String sessionId = null;

    /**
     * Code of the latest reply; updateOrderDetail starts it at "RTN00001", and "RTN00000" clears
     * resultMsg so the detail view can be drawn.
     */
    private String returnCode = "";

    /**
     * Set from the fragment arguments by refresh(Bundle) and reused by refresh(); no enquiry is
     * sent while it is null or empty.
     */
    public String orderRef = "";

    public String unitString = "";

    private String errorCode = "";

    /**
     * Taken from the fragment arguments rather than the server reply, then copied into the parsed
     * struct for display.
     */
    private String stockname = "";

    /**
     * Kept across replies; assigned only when returnCode is "RTN00000" or the reply carries no
     * errorMessage.
     */
    private String resultMsg;

    OrderDetailStruct ordedetail;
    View view;

    /**
     * Groups thousands with no decimals, e.g. 12000 becomes "12,000"; used for the total executed
     * quantity.
     */
    protected NumberFormat qtyFormatter = new DecimalFormat("#,###,###");

    /**
     * Three decimals with grouping, e.g. 1234.5 becomes "1,234.500"; used for the order price.
     */
    protected NumberFormat priceFormatter = new DecimalFormat("#,###,##0.000");

    /**
     * Pattern of orderDateTime in the reply, from four-digit year down to seconds with no
     * separators.
     */
    private static final String DATETIME_FORMAT_DATE = "yyyyMMddHHmmss";

    /**
     * Display pattern passed to Android's DateFormat.format for the order time.
     */
    private static final String DATETIME_FORMAT_VIEW = "dd-MM-yyyy kk:mm";

    /**
     * Loading overlay shown by refresh(Bundle); hidden by the reply handler or by
     * updateOrderDetail.
     */
    private LinearLayout fullscreen_loading_style;

    /**
     * Guard against overlapping enquiries; refHandler, onDataRefresh and refresh(Bundle) check it,
     * refresh() itself does not.
     */
    private boolean isLoading = false;

    /**
     * Created on the first refresh() call and reused afterwards.
     */
    ProgressDialog pd = null;

    /** The exchange code of the order detail belonged to */
    private String exchangeCode = "";

    /** Reloads the order detail unless a request is already in progress. */
    public Handler refHandler = new Handler() {
        // Any message triggers a reload; a no-argument Handler delivers on the looper of the
        // thread that constructed the fragment.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isLoading) {
                refresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and every widget below is looked up from it, so
        // this must run before any refresh or reply handling.
        view = inflater.inflate(R.layout.order_details, null);
        // A freshly inflated layout has no generated trade rows, so the first refresh must remove
        // none.
        tradeTotal = 0;
        Resources res = getResources();
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
        tv_orderdetail_accno = (TextView) view.findViewById(R.id.tv_orderdetail_accno);
        // The account number comes from the login data, not from the order reply.
        tv_orderdetail_accno.setText(ConnectionTool.loginDataMap.get("accountId"));

        tv_orderdetail_msg = (TextView) view.findViewById(R.id.tv_orderdetail_msg);

        tv_orderdetail_datetime = (TextView) view.findViewById(R.id.tv_orderdetail_datetime);
        tv_orderdetail_refno = (TextView) view.findViewById(R.id.tv_orderdetail_refno);
        tv_orderdetail_ordertype = (TextView) view.findViewById(R.id.tv_orderdetail_ordertype);

        tv_orderdetail_stockcode = (TextView) view.findViewById(R.id.tv_orderdetail_stockcode);
        tv_orderdetail_stockname = (TextView) view.findViewById(R.id.tv_orderdetail_stockname);
        tv_zero = (TextView) view.findViewById(R.id.tv_zero);
        tv_zero.setText("0 " + res.getString(R.string.stock_unit));
        tv_trans = (TextView) view.findViewById(R.id.tv_trans);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_qty = (TextView) view.findViewById(R.id.tv_qty);
        layout_orderdetail = (LinearLayout) view.findViewById(R.id.layout_orderdetail);
        totalQty = (TextView) view.findViewById(R.id.totalQty);
        tablelayout_price = (TableLayout) view.findViewById(R.id.tablelayout_price);
        tablelayout_Qty = (TableLayout) view.findViewById(R.id.tablelayout_Qty);
        tablelayout_avgexeprice = (TableLayout) view.findViewById(R.id.tablelayout_avgexeprice);

        tv_orderdetail_avgexeprice = (TextView) view.findViewById(R.id.tv_orderdetail_avgexeprice);
        tv_orderdetail_offerprice = (TextView) view.findViewById(R.id.tv_orderdetail_offerprice);
        tv_orderdetail_sharesunit = (TextView) view.findViewById(R.id.tv_orderdetail_sharesunit);
        tv_orderdetail_status = (TextView) view.findViewById(R.id.tv_orderdetail_status);
        tv_orderdetail_class = (TextView) view.findViewById(R.id.tv_orderdetail_class);
        tv_orderdetail_reasonrj = (TextView) view.findViewById(R.id.tv_orderdetail_reasonrj);
        tl_orderdetail_msg = (TableLayout) view.findViewById(R.id.tl_orderdetail_msg);

        tr_orderdetail_info = (TableRow) view.findViewById(R.id.tr_orderdetail_info);
        // Appended after the executed and ordered quantities in viewOrderDetailinfo.
        unitString = (String) res.getText(R.string.stock_unit);

        fullscreen_loading_style = (LinearLayout) view.findViewById(R.id.layout_screenLoading);

        tr_tradedetail_transnothing = (TableRow) view.findViewById(R.id.tr_tradedetail_transnothing);
        remark_title = (TextView) view.findViewById(R.id.remark_title);

        return view;
    }

    /**
     * Enable the trade main layout
     *
     * @param visibility
     *            The function decides it is visible or not.
     */
    private void setTradeVisiable(boolean visibility) {

        // True shows the trade info row; false hides it and shows the row for an order with
        // nothing traded.
        if (visibility) {
            tr_orderdetail_info.setVisibility(View.VISIBLE);
            tr_tradedetail_transnothing.setVisibility(View.GONE);
        } else {
            tr_orderdetail_info.setVisibility(View.GONE);
            tr_tradedetail_transnothing.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing while a request is pending; otherwise it resets the generated rows and counters
     * before reading the new arguments.
     */
    public void refresh(Bundle b) {
        if (!isLoading) {
            tl_orderdetail_msg.setVisibility(View.GONE);
            layout_orderdetail.setVisibility(View.VISIBLE);
            // Generated rows sit at the top of these tables, so removing tradeTotal views from
            // index 0 drops exactly the rows the last render added.
            tablelayout_price.removeViews(0, tradeTotal);
            tablelayout_Qty.removeViews(0, tradeTotal);
            tablelayout_avgexeprice.removeViews(1, exTotal);
            tradeTotal = 0;
            exTotal = 0;
            fullscreen_loading_style.setVisibility(View.VISIBLE);
            orderRef = b.getString("orderRef");
            stockname = b.getString("StockName");
            exchangeCode = b.getString("exchangeCode");
            // A missing or empty reference sends nothing.
            if (orderRef != null && !orderRef.equals("")) {
                sendAPIOrderDetailsEnquiryRequest(orderRef);
            }
        }
    }

    /**
     * Only clears and hides the message area; RefNo is not read.
     */
    public void getOrderdetailinfo(String RefNo) {
        tv_orderdetail_msg.setText("");
        if (tl_orderdetail_msg.getVisibility() != View.GONE) {
            tl_orderdetail_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Send order detail inquiry request to server.
     *
     * @param RefNo
     *            The reference number required to query order detail
     */
    private void sendAPIOrderDetailsEnquiryRequest(String RefNo) {
        // Set before sending so refHandler, onDataRefresh and refresh(Bundle) skip overlapping
        // requests; it is cleared when the reply is handled (error replies included) or by
        // stopLoading.
        isLoading = true;
        // The reply is delivered as a Message to apiOrderDetailMsgHandler.
        TradeApi.sendAPIOrderDetailsEnquiryRequest(this, sessionId, RefNo, apiOrderDetailMsgHandler);
    }

    /**
     * Handles the enquiry reply: closes the progress dialog, then either renders the payload or
     * only ends the loading state.
     */
    private Handler apiOrderDetailMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dissmissProgressDiog();
            // Replies that arrive after the fragment is detached are not rendered, because
            // getActivity() and getResources() would fail in updateOrderDetail; like error
            // replies, they only clear the loading overlay and flag.
            if (isAdded() && msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                // When MQS.checkErrorMsg returns false, the text is parsed. updateOrderDetail
                // hides the overlay and clears isLoading itself, hence the early return.
                if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    updateOrderDetail(msg.obj.toString());
                    return;
                }
            }
            fullscreen_loading_style.setVisibility(View.GONE);
            isLoading = false;
        };
    };

    /**
     * Parses the reply and picks what to show. A reply that is exactly "RTN00001" or is not JSON
     * keeps that code. A reply with returnCode and totalRecord takes its returnCode and builds
     * ordedetail. One with returnCode but no totalRecord, or with neither returnCode nor
     * errorCode, gets "RTN00002". An errorCode reply shows its errorMessage, or without one uses
     * errorCode as returnCode.
     */
    private void updateOrderDetail(String responseMsg) {

        tv_orderdetail_msg.setText("");
        if (tl_orderdetail_msg.getVisibility() != View.GONE) {
            tl_orderdetail_msg.setVisibility(View.GONE);
        }

        LogUtil.e("----responseMsg ", responseMsg);
        returnCode = "RTN00001";
        String errorMessage = "";

        if (!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)) {
            Map<String, String> dataMap = Util.getJSONData(responseMsg);

            if (dataMap.containsKey("returnCode")) {
                if (dataMap.containsKey("totalRecord")) {
                    returnCode = dataMap.get("returnCode");
                    ordedetail = new OrderDetailStruct();
                    // Missing or empty numeric fields become 0 through infoString2Double and
                    // infoString2Int; a non-numeric value throws.
                    ordedetail.setAvgExePrice(infoString2Double(dataMap.get("avgExePrice")));
                    ordedetail.setErrorCode(dataMap.get("errorCode"));
                    ordedetail.setExeQty(infoString2Int(dataMap.get("exeQty")));
                    // exeQty is read as a double and truncated, so "1500.0" gives 1500.
                    ordedetail.setExeQty((int) infoString2Double(dataMap.get("exeQty")));
                    ordedetail.setOrderDatetime(dataMap.get("orderDateTime"));
                    ordedetail.setOrderPrice(infoString2Double(dataMap.get("orderPrice")));
                    ordedetail.setOrderQty(infoString2Int(dataMap.get("orderQty")));
                    ordedetail.setOrderType(dataMap.get("orderType"));
                    ordedetail.setQueueType(dataMap.get("queueType"));
                    ordedetail.setRecordIndex(infoString2Int(dataMap.get("recordIndex")));
                    ordedetail.setReturnCode(dataMap.get("returnCode"));
                    ordedetail.setRefNumber(dataMap.get("refNum"));
                    ordedetail.setStatus(dataMap.get("status"));
                    ordedetail.setStockCcy(dataMap.get("stockCcy"));
                    ordedetail.setStockCode(dataMap.get("stockCode"));
                    ordedetail.setStockName(stockname);
                    ordedetail.setTotalRecord(infoString2Int(dataMap.get("totalRecord")));
                    // orderDetailsTradeList arrives as a JSON array string and becomes one map per
                    // trade.
                    ordedetail
                            .setTradeList(getOrderDetailsTradeList(dataMap.get("orderDetailsTradeList")));
                    ordedetail.setRemark(dataMap.get("remark"));
                    // An absent or empty exchangeCode in the reply is stored as "HKEX".
                    if (dataMap.containsKey("exchangeCode") && !dataMap.get("exchangeCode").equals("")) {
                        ordedetail.setExchangeCode(dataMap.get("exchangeCode"));
                    } else {
                        ordedetail.setExchangeCode("HKEX");
                    }
                    // Zero executed quantity switches to the nothing-traded row; any other value
                    // shows the trade info row.
                    if (ordedetail.getExeQty() == 0) {
                        setTradeVisiable(false);
                    } else {
                        setTradeVisiable(true);
                    }
                } else {
                    returnCode = "RTN00002";
                }
            } else if (dataMap.containsKey("errorCode")) {
                if (dataMap.containsKey("errorMessage")) {
                    errorMessage = dataMap.get("errorMessage");
                } else {
                    returnCode = dataMap.get("errorCode");
                }
            } else {
                returnCode = "RTN00002";
            }
        }
        // getActivity() is available here because the reply handler only calls this method while
        // isAdded() is true.
        Resources res = getActivity().getResources();

        // "RTN00000" clears the message. Any other code is turned into text by
        // TradeMain.getRespString, unless the reply carried its own errorMessage.
        if (returnCode.equals("RTN00000")) {
            resultMsg = "";
        } else if (errorMessage == null || "".equals(errorMessage)) {
            // Show order detail inquiry result message
            resultMsg = TradeMain.getRespString(returnCode, res);
        }

        // If either text is non-empty, the message area replaces the detail layout, and the
        // server's errorMessage takes precedence. Otherwise the detail is drawn. E.g. "RTN00002"
        // gets its text from getRespString and the detail layout is hidden.
        if (!"".equals(resultMsg) || !"".equals(errorMessage)) {
            tl_orderdetail_msg.setVisibility(View.VISIBLE);
            layout_orderdetail.setVisibility(View.GONE);
            if ("".equals(errorMessage)) {
                tv_orderdetail_msg.setText(resultMsg);
            } else {
                tv_orderdetail_msg.setText(errorMessage);
            }
        } else {
            viewOrderDetailinfo();
        }
        // Both outcomes end the loading state here, so refHandler and onDataRefresh can send
        // again.
        fullscreen_loading_style.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Null or empty becomes 0.0; any other string must parse as a double or NumberFormatException
     * is thrown.
     */
    private double infoString2Double(String info) {
        if (info == null || info.equals("")) {
            info = "0.0";
        }
        return new Double(info);
    }

    /**
     * Parses through double and truncates toward zero, so "12.9" gives 12 and "-3.5" gives -3;
     * null or empty gives 0.
     */
    private int infoString2Int(String info) {
        if (info == null || info.equals("")) {
            info = "0";
        }
        return Double.valueOf(info).intValue();
    }

    /**
     * Display order detail
     */
    private void viewOrderDetailinfo() {
        if (errorCode != null || !errorCode.equals("")) {
            tv_orderdetail_refno.setText(ordedetail.getRefNumber());
            Resources res = getResources();
            LogUtil.e("----responseMsg ", ordedetail.toString());
            // The reply time is reformatted from DATETIME_FORMAT_DATE to DATETIME_FORMAT_VIEW; a
            // null or unparseable value leaves the previous text in place.
            String dateTime = ordedetail.getOrderDatetime();
            SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT_DATE);
            if (dateTime != null) {
                try {
                    Date date = dateformat.parse(dateTime);
                    tv_orderdetail_datetime.setText(DateFormat.format(DATETIME_FORMAT_VIEW, date).toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String orderTypeText, orderType = ordedetail.getOrderType();

            // Only "B" counts as buy; every other code is shown as sell with the sell color.
            if (orderType.equals("B")) {
                orderTypeText = (String) res.getText(R.string.buy);
                tv_orderdetail_ordertype.setTextColor(res.getColor(R.color.trdsts_buy_color));
            } else {
                orderTypeText = (String) res.getText(R.string.sell);
                tv_orderdetail_ordertype.setTextColor(res.getColor(R.color.trdsts_sell_color));
            }

            tv_orderdetail_ordertype.setText(orderTypeText);

            tv_orderdetail_stockcode.setText(ordedetail.getStockCode());
            // The lookup key joins the EXCHANGE_CODE_MAP entry for the exchangeCode from the
            // fragment arguments with the trimmed stock code.
            ConnectionTool
                    .getRecentStock(APIConstants.EXCHANGE_CODE_MAP.get(exchangeCode) + Util.trimStockCode(ordedetail.getStockCode()));
            ordedetail.setStockName(ordedetail.getStockName());
            tv_orderdetail_stockname.setText(ordedetail.getStockName());
            tv_orderdetail_avgexeprice.setText(Util.getFormattedPrice(ordedetail.getAvgExePrice()));

            // The formatted price is parsed back to a number; if that parse fails the field shows
            // 0.000.
            double orderPrice = 0;
            try {
                orderPrice = Double.valueOf(Util.getFormattedPrice(ordedetail.getOrderPrice()));
            } catch (Exception e) {
            }
            tv_orderdetail_offerprice.setText(priceFormatter.format(orderPrice));

            // Executed over ordered quantity plus the unit, e.g. exeQty 500 and orderQty 1000 give
            // the two formatted values joined by "/" followed by unitString.
            tv_orderdetail_sharesunit.setText(Util.getFormattedQty(ordedetail.getExeQty()) + "/"
                    + Util.getFormattedQty(ordedetail.getOrderQty()) + " " + unitString);

            tv_orderdetail_status.setText(getOrderStatus(ordedetail.getStatus()));

            // Queue types that OrderTypeStruct cannot map are labelled with the orderType_PL
            // string.
            OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(ordedetail.getQueueType(),
                    getActivity());
            if (orderTypeStruct != null) {
                tv_orderdetail_class.setText(orderTypeStruct.getOderTypeStringId());
            } else {
                "PL".equals(ordedetail.getQueueType());
                tv_orderdetail_class.setText(getActivity().getResources().getString(R.string.orderType_PL));
            }

            // A missing or empty remark shows as "---"; status "X" titles it as the reject cause,
            // any other status as a plain remark.
            String remark = ordedetail.getRemark();
            if (remark == null || "".equals(remark)) {
                remark = "---";
            }

            if ("X".equals(ordedetail.getStatus())) {
                remark_title.setText(R.string.ordTicketDetail_rejectcause);
            } else {
                remark_title.setText(R.string.eipoapplications_label_remark);
            }
            tv_orderdetail_reasonrj.setText(remark);

            List<HashMap<String, String>> tradeList = ordedetail.getTradeList();

            // Merge trades with the same execution price into one entry
            tradeTotal = tradeList.size();
            HashMap<Double, String> priceMap = new HashMap<Double, String>();

            // Example: trades at (10.0, 100), (10.5, 200) and (10.0, 300). i=0 maps 10.0 to
            // "0|100.0" and i=1 maps 10.5 to "1|200.0". At i=2, price 10.0 is found, so entry 0
            // gets tradeQty "400.0" and entry 2 is removed, leaving two. Stored indices are always
            // below i, so removing entry i never shifts them.
            for (int i = 0; i < tradeTotal; i++) {
                // Each trade map must hold numeric tradeQty and exePrice strings; prices merge
                // only when the parsed doubles are equal.
                double qty = Double.parseDouble(tradeList.get(i).get("tradeQty"));

                double price = Double.parseDouble(tradeList.get(i).get("exePrice"));
                if (priceMap.containsKey(price)) {
                    String index_qty = priceMap.get(price);
                    int index = Integer.parseInt(index_qty.split("\\|")[0]);
                    double qty0 = Double.parseDouble(index_qty.split("\\|")[1]);
                    qty = qty + qty0;
                    priceMap.put(price, String.valueOf(index) + "|" + qty);
                    tradeList.get(index).put("tradeQty", String.valueOf(qty));
                    tradeList.remove(i);
                    i--;
                    tradeTotal--;
                } else {
                    priceMap.put(price, String.valueOf(i) + "|" + qty);
                }
            }
            // Sorting happens after merging, with the order defined by ComparatorOrderDetailList.
            Collections.sort(tradeList, new ComparatorOrderDetailList());

            // The merged count is both the number of rows drawn below and the number the next
            // refresh removes.
            tradeTotal = tradeList.size();

            exTotal = 0;
            float textSize = 16.0F;
            // Row text is 16 scaled by MQS.resize.
            float originalTextSize = textSize * MQS.resize;
            for (int i = 0; i < tradeTotal; i++) {

                TableRow tr2 = new TableRow(getActivity());
                tr2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tr2.setGravity(Gravity.CENTER);
                TableRow tr3 = new TableRow(getActivity());
                tr3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                tr3.setGravity(Gravity.CENTER);

                // totalQty is set on the first row only, so with no trades it keeps its earlier
                // text.
                if (i == 0) {
                    totalQty.setText(qtyFormatter.format(ordedetail.getExeQty()) + " "
                            + res.getString(R.string.stock_unit));
                    totalQty.setTextColor(res.getColor(R.color.black));
                }
                TextView tv2 = new TextView(getActivity());
                tv2.setTextColor(res.getColor(R.color.black));
                tv2.setTextSize(originalTextSize);
                tv2.setText(Util.getFormattedPrice(Double.parseDouble(tradeList.get(i).get("exePrice"))));
                tr2.addView(tv2);
                // Inserting at index i keeps generated rows in list order at the top of the table,
                // which removeViews(0, tradeTotal) relies on.
                tablelayout_price.addView(tr2, i);

                TextView tv3 = new TextView(getActivity());
                tv3.setTextColor(res.getColor(R.color.black));
                tv3.setTextSize(originalTextSize);
                // Merged quantities are stored as strings like "400.0", so they are parsed and
                // truncated to int before formatting.
                tv3.setText(Util.getFormattedQty((int) Double.parseDouble(tradeList.get(i).get("tradeQty"))));
                tr3.addView(tv3);
                tablelayout_Qty.addView(tr3, i);
            }

        }

    }

    /**
     * Maps a status code to its label via OrderStatusStruct and sets the status text color as a
     * side effect. A null status is looked up as "", and a struct with string id 0 leaves the raw
     * code as the label.
     */
    private String getOrderStatus(String status) {

        Resources res = getResources();

        String orderstatus = status == null ? "" : status;
        OrderStatusStruct orderStatusStruct = OrderStatusStruct.getOrderStatusStruct(getActivity(), orderstatus);
        if (orderStatusStruct.getStatusStringId() != 0) {
            orderstatus = (String) res.getText(orderStatusStruct.getStatusStringId());
        }
        tv_orderdetail_status.setTextColor(orderStatusStruct.getStatusColorId());
        return orderstatus;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isLoading when the view goes away lets the next onStart send a new enquiry even
        // if no reply arrived.
        stopLoading();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Copies exePrice, exeTime, recordIndex, tradeQty and tradeRef from each element, as strings,
     * only when present. On a JSONException the elements read before it are returned, possibly an
     * empty list.
     */
    public List<HashMap<String, String>> getOrderDetailsTradeList(String jsonArray) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                if (jo.has("exePrice")) {
                    map.put("exePrice", jo.getString("exePrice"));
                }
                if (jo.has("exeTime")) {
                    map.put("exeTime", jo.getString("exeTime"));
                }
                if (jo.has("recordIndex")) {
                    map.put("recordIndex", jo.getString("recordIndex"));
                }
                if (jo.has("tradeQty")) {
                    map.put("tradeQty", jo.getString("tradeQty"));
                }
                if (jo.has("tradeRef")) {
                    map.put("tradeRef", jo.getString("tradeRef"));
                }
                list.add(map);
            }
        } catch (JSONException jsone) {
            // Logged only when Android's log level for TAG allows ERROR.
            if (Log.isLoggable(TAG, Log.ERROR)) {
                LogUtil.e(TAG, "JSONException:" + jsone.getMessage());
            }
        }
        return list;
    }

    /**
     * Logs the current orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Orientation is read from MQS.overall_resources rather than newConfig, and is only
        // logged.
        if (MQS.overall_resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.i("info", "landscape");
        } else if (MQS.overall_resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.i("info", "portrait");
        }
    }

    /**
     * Reloads with the stored orderRef for refHandler and onDataRefresh, which check isLoading
     * first. It shows the progress dialog instead of the overlay, and the reply handler dismisses
     * it.
     */
    public void refresh() {
        tablelayout_price.removeViews(0, tradeTotal);
        tablelayout_Qty.removeViews(0, tradeTotal);
        tablelayout_avgexeprice.removeViews(1, exTotal);
        tradeTotal = 0;
        exTotal = 0;
        showProgressDiog(getActivity());
        if (orderRef != null && !orderRef.equals("")) {
            sendAPIOrderDetailsEnquiryRequest(orderRef);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start re-reads the arguments and queries again, so returning to the fragment
        // reloads the order.
        refresh(getArguments());
    }

    /**
     * Shows a non-cancelable loading dialog.
     *
     * @param ctx
     */
    public void showProgressDiog(Context ctx) {
        // The dialog is built once with the first context and reused; being non-cancelable, it
        // stays until the reply handler dismisses it.
        if (pd == null) {
            pd = new ProgressDialog(ctx);
        }
        pd.setCancelable(false);
        pd.setMessage(getActivity().getResources().getString(R.string.loading));
        pd.show();
    }

    /**
     * Dismisses the loading dialog if it is showing.
     */
    public void dissmissProgressDiog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onDataRefresh() {
        // Skipped while a request is pending, so repeated data refreshes do not stack enquiries.
        if (!isLoading) {
            refresh();
        }
    }

    /**
     * Clears the loading flag.
     */
    public void stopLoading() {
        // The overlay and the dialog are left as they are.
        isLoading = false;
    }

    /**
     * Recent-search updates from QuoteIntegrate are ignored by this fragment.
     */
    @Override
    public void refresh(ArrayList<RecentSearchStruct> recentSearchList) {
    }
}

/*
 * Shows a quote snapshot for the current search code, with its five-minute mini chart and, for
 * trade logins, the user's holding of that stock. When the fragment becomes visible, a worker
 * thread waits until the views are built and then posts message 201, which runs getData. getData
 * clears the fields and starts the quote request and the chart request on separate threads. The
 * parsed quote lands in listItem, and message 1000 then runs setValue on the handler to fill
 * labels, captions, colors and the VCM/CAS rows. The holding reply arrives on its own handler and
 * is kept in clientPortfolioStruct, which setValue reuses so that each new nominal price
 * recomputes the market value. Bid and ask taps open an order ticket popup, which is dismissed
 * when the fragment is hidden or stopped.
 */
package com.talrotia.android.quote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.ChartActivity;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.chart.ChartCommand;
import com.talrotia.aoschart.SmallChartForMinute;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.telvezo.portfolio.ClientPortfolioFM;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskTicketForQuoteFM;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteQuoteBmpFrag extends RefreshContentFragment implements View.OnClickListener {

    /**
     * view is the main layout returned to the host; view1 is the detail layout, inflated
     * separately and placed inside display_ll.
     */
    private View view, view1;
    private ImageView enlarge, arrow_img, image_ask, image_bid, rotate;
    private TransTextView nominal, updown, updown_num, open, peratio, ask, bid, high, low, previousclose, turnover, volume, boardlot, spread, yield, NoofTr, currency, shortsell, marketcap, estperatio, estyield, onemthhigh, onemthlow, q52whigh, q52wlow, yield_t, peratio_t, shortsell_t, marketcap_t, vcmcas_refprice, vcmcas_refuplowlimit, cas_direction, cas_balance_qty, onHand, mkvalue, stock_code, stock_onHand, dtdc_stock_code, dtdc_stock_onHand;
    /**
     * Exchange code sent with every holding request; nothing in this class reassigns it.
     */
    String exchangeCode = "HKEX";
    private LinearLayout tr_cas_signal, tr_vcmcas_price, tr_holding, display_ll, tr_dtdc;
    private Animation ani;
    /**
     * Last parsed holding for the current code, or null while loading or when there is none.
     * setValue passes it back to setHolding so the market value follows the latest nominal price.
     */
    private ClientPortfolioStruct clientPortfolioStruct;

    /**
     * codetype is not reset between quotes, so a quote without "type" keeps the previous value,
     * and "Stock" applies when none was ever set. curCode is a snapshot of MQS.searchCode taken in
     * getData and used for the requests, the chart launch and orders.
     */
    private String codetype = "", curCode = "";

    /**
     * Written on the quote thread and read on the UI thread by setValue only after message 1000
     * has been posted.
     */
    private HashMap<String, String> listItem;

    private View chartView;
    /**
     * Drawable set as chartView's background; a worker thread loads its data, and setValue sets
     * its previous close.
     */
    private SmallChartForMinute chartForMinute = new SmallChartForMinute();

    private final int DRAWCHART = 1;

    /**
     * The open order popup. It is created lazily and set back to null on dismiss, so the next tap
     * builds a fresh one.
     */
    BidAskTicketForQuoteFM ticket;

    /**
     * The isAdded check drops replies that arrive after the fragment is detached, because
     * setHolding writes to views. A non-string or error reply leaves the holding row in its "---"
     * loading state.
     */
    private Handler apiPortfolioHoldingMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAdded() && msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    clientPortfolioStruct = updatePortfolioHolding(msg.obj.toString());
                    setHolding(clientPortfolioStruct);
                }
            }
        }
    };

    /**
     * Pushed data lists are ignored; this fragment fills itself from its own quote request.
     */
    @Override
    public void _refresh(List<DataStruct> _datas) {
    }

    /**
     * 201 starts a load and 1000 applies listItem to the views. Exceptions are printed and
     * swallowed, so fields that were set before a failure stay as set.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 201:
                try {
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1000:
                try {
                    setValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * On becoming visible, a thread polls isPrepared every 100 ms until onCreateView has bound the
     * views, then posts 201 so getData runs on the handler rather than on this thread. On hiding,
     * onShowPopupBar closes any open ticket.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new Thread() {
                public void run() {
                    while (true) {
                        if (isPrepared) break;
                        try {
                            sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.sendEmptyMessage(201);
                }
            }.start();
        } else {

            onShowPopupBar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // isPrepared stays false while the fields are being bound, so a waiting visibility thread
        // cannot post 201 against null views. It becomes true only after view1 is attached.
        isPrepared = false;
        view = inflater.inflate(R.layout.quote_quote_main, null, false);
        view1 = inflater.inflate(R.layout.quote_for_hk_dl, null, false);

        initViews();

        // view1's fields were already bound by initViewsForHK inside initViews before it is added
        // here.
        display_ll.addView(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        isPrepared = true;
        return view;

    }

    /**
     * The VCM/CAS rows and the holding row start hidden; setValue and getHolding show them.
     * tr_dtdc keeps its inflated visibility until getHolding hides it. The shortsell and marketcap
     * captions are hidden here, although setValue still writes text into them.
     */
    private void initViewsForHK(View view) {

        tr_vcmcas_price = (LinearLayout) view.findViewById(R.id.tr_vcmcas_price);
        tr_cas_signal = (LinearLayout) view.findViewById(R.id.tr_cas_signal);
        tr_vcmcas_price.setVisibility(android.view.View.GONE);
        tr_cas_signal.setVisibility(android.view.View.GONE);

        vcmcas_refprice = (TransTextView) view.findViewById(R.id.vcmcas_refprice);
        vcmcas_refuplowlimit = (TransTextView) view.findViewById(R.id.vcmcas_refuplowlimit);
        cas_direction = (TransTextView) view.findViewById(R.id.cas_direction);
        cas_balance_qty = (TransTextView) view.findViewById(R.id.cas_balance_qty);

        NoofTr = (TransTextView) view.findViewById(R.id.NoofTr);
        boardlot = (TransTextView) view.findViewById(R.id.boardlot);
        peratio = (TransTextView) view.findViewById(R.id.peratio);
        q52whigh = (TransTextView) view.findViewById(R.id.q52whigh);
        q52wlow = (TransTextView) view.findViewById(R.id.q52wlow);
        spread = (TransTextView) view.findViewById(R.id.spread);
        turnover = (TransTextView) view.findViewById(R.id.turnover);
        volume = (TransTextView) view.findViewById(R.id.volume);
        yield = (TransTextView) view.findViewById(R.id.yield);
        currency = (TransTextView) view.findViewById(R.id.currency);
        shortsell = (TransTextView) view.findViewById(R.id.shortsell);
        marketcap = (TransTextView) view.findViewById(R.id.marketcap);

        yield_t = (TransTextView) view.findViewById(R.id.yield_t);
        peratio_t = (TransTextView) view.findViewById(R.id.peratio_t);
        shortsell_t = (TransTextView) view.findViewById(R.id.shortsell_t);
        marketcap_t = (TransTextView) view.findViewById(R.id.marketcap_t);

        tr_holding = (LinearLayout) view.findViewById(R.id.tr_holding);
        onHand = (TransTextView) view.findViewById(R.id.onHand);
        mkvalue = (TransTextView) view.findViewById(R.id.marketvolume);
        tr_holding.setVisibility(android.view.View.GONE);

        // for DTDC
        tr_dtdc = (LinearLayout) view.findViewById(R.id.tr_dtdc);
        stock_code = (TransTextView) view.findViewById(R.id.stock_code);
        stock_onHand = (TransTextView) view.findViewById(R.id.stock_onHand);
        dtdc_stock_code = (TransTextView) view.findViewById(R.id.dtdc_stock_code);
        dtdc_stock_onHand = (TransTextView) view.findViewById(R.id.dtdc_stock_onHand);

        shortsell_t.setVisibility(android.view.View.GONE);
        marketcap_t.setVisibility(android.view.View.GONE);

    }

    @SuppressLint("NewApi")
    private void initViews() {
        display_ll = (LinearLayout) view.findViewById(R.id.display_ll);
        enlarge = (ImageView) view.findViewById(R.id.enlargeImage);
        arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
        nominal = (TransTextView) view.findViewById(R.id.nominal);
        updown = (TransTextView) view.findViewById(R.id.updown);
        updown_num = (TransTextView) view.findViewById(R.id.updown_num);
        open = (TransTextView) view.findViewById(R.id.open);
        previousclose = (TransTextView) view.findViewById(R.id.previousclose);
        high = (TransTextView) view.findViewById(R.id.high);
        low = (TransTextView) view.findViewById(R.id.low);

        ask = (TransTextView) view.findViewById(R.id.ask);
        bid = (TransTextView) view.findViewById(R.id.bid);

        image_ask = (ImageView) view.findViewById(R.id.image_ask);
        image_bid = (ImageView) view.findViewById(R.id.image_bid);

        rotate = (ImageView) view.findViewById(R.id.rotate);

        // The hint icon fades in (alpha 200) when the animation starts and disappears (alpha 0)
        // when it ends.
        ani = AnimationUtils.loadAnimation(MQS.overall_activity, R.anim.my_rotate_action);
        ani.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                rotate.setAlpha(200);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                rotate.setAlpha(0);
            }
        });
        initViewsForHK(view1);

        chartView = view.findViewById(R.id.fiveminutechart_main);

        // setLayerType exists only from API 11, hence the version check before the chart gets a
        // software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        chartView.setBackgroundDrawable(chartForMinute);
        // The chart mode applies only when this fragment is the first tab of its parent. Mode "1"
        // lets both the chart and the enlarge icon open the full chart, with a toast. Any other
        // mode removes the click, hides the icon and plays the rotate hint.
        if (judgeParent()) {
            if (SettingHandler.chartMode.equals("1")) {
                rotate.setVisibility(View.GONE);
                Toast.makeText(MQS.overall_context, R.string.jump_to_chart, Toast.LENGTH_SHORT).show();
                chartView.setOnClickListener(this);
                enlarge.setVisibility(View.VISIBLE);
                enlarge.setOnClickListener(this);
            } else {
                chartView.setOnClickListener(null);
                enlarge.setVisibility(View.GONE);
                rotate.setVisibility(View.VISIBLE);
                rotate.startAnimation(ani);
            }
        }
        // With trading available, the bid/ask buttons get their active images and open order
        // tickets. Otherwise they get the alternate images and no click listener.
        if (MQS.isContainTrade) {
            image_bid.setImageResource(R.drawable.btn_bid);
            image_ask.setImageResource(R.drawable.btn_ask);
            image_bid.setOnClickListener(this);
            image_ask.setOnClickListener(this);
        } else {
            image_bid.setImageResource(R.drawable.btn_bid_dl);
            image_ask.setImageResource(R.drawable.btn_ask_dl);
            image_bid.setOnClickListener(null);
            image_ask.setOnClickListener(null);
        }

    }

    /**
     * Chooses the parent by login state: a logged-in RT user checks QuoteRTMainFM, everyone else
     * QuoteBmpMainFM. It returns true only when that parent's selectIndex is 0.
     */
    private boolean judgeParent() {
        if (MQS.isLoginOn && MQS.isRTUser()) {
            if (QuoteRTMainFM.instance.selectIndex != 0) return false;
        } else {
            if (QuoteBmpMainFM.instance.selectIndex != 0) return false;
        }
        return true;
    }

    /**
     * Shows the holding row in place of the DTDC row and requests the holding when logged in.
     */
    private void getHolding() {
        tr_dtdc.setVisibility(android.view.View.GONE);
        tr_holding.setVisibility(android.view.View.VISIBLE);
        if (MQS.isLoginOn) {
            sendAPIPortfolioHolding();
        }
    }

    /**
     * Order matters. The VCM/CAS indicators are hidden and the fields cleared first, so values
     * from the previous code never mix with the new one. The code is then snapshotted before any
     * request reads it. The quote and chart threads run independently, and setValue does not wait
     * for the chart.
     */
    private void getData() {
        if (QuoteBmpMainFM.vcm_icon != null)
            QuoteBmpMainFM.vcm_icon.setVisibility(View.GONE);
        tr_vcmcas_price.setVisibility(android.view.View.GONE);
        tr_cas_signal.setVisibility(android.view.View.GONE);
        clearAll();
        curCode = MQS.searchCode;

        if (MQS.isLoginOn) {
            getHolding();
        }

        new Thread() {
            public void run() {

                DLQuoteFormatter dlqf = new DLQuoteFormatter();

                String lan, urlString;
                // The language parameter is "schi" for simplified Chinese and "chi" otherwise.
                if (MQS.checkLan("sc")) lan = "schi";
                else lan = "chi";

                // Form-encoded body holding the login timestamp, the snapshot code, the language
                // and feed=true.
                urlString = "LOGIN_TIMESTAMP=" + ConnectionTool.dl_timestamp + "&code=" + curCode + "&lang=" + lan + "&feed=true";
                String result = ConnectionTool.post(ConnectionTool.quoteDL_url, urlString).toString();
                // listItem is replaced as a whole, so setValue only ever sees one complete reply.
                listItem = dlqf.formatDLQuote(result);

                // An empty result sends LOGOUT, which the base handler takes as a logout and does
                // not pass to _refreshUI, so the cleared fields stay blank.
                if (listItem.isEmpty()) mHandler.sendEmptyMessage(LOGOUT);
                else mHandler.sendEmptyMessage(1000);
            }
        }.start();

        sendChartData(curCode);
    }

    /**
     * Fetches five-minute ("I5") mini chart data and the trading time info for the code on a
     * worker thread and stores both in chartForMinute. The redraw is posted to chartView because
     * views may only be invalidated on the UI thread.
     */
    private void sendChartData(final String code) {
        new Thread() {
            public void run() {
                if (chartView != null) {
                    List<String> data = ChartCommand.sendGetData4MiniChart(code, "I5", HTTPConnectController.ReqTypeOfChart.Stock, true);
                    TradingTimeInfo timeInfo = ChartDataFormatter.getTimeInfo(code);
                    OriginalData chartData = ChartDataFormatter.createChartData(code, data, "I5");
                    chartForMinute.setTimeInfo(timeInfo);
                    chartForMinute.setChartData(chartData);
                    chartView.post(new Runnable() {
                        public void run() {
                            chartView.invalidate();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Applies every key present in listItem. A missing key leaves the blank text that clearAll
     * set.
     */
    private void setValue() {
        if (listItem != null) {

            // The timestamp goes into the parent's shared update label.
            QuoteBmpMainFM.updateTime.setText("* " + StockFormatter.formatWhenNull(listItem.get("timestamp")) + " ");
            // Records the code in recent searches with the name in the current script. Currency is
            // cut to its first three characters, and a value shorter than three passes null, so
            // "HKD" stays and "HK" becomes null. The quote type is the first letter of snapshot in
            // upper case, e.g. "delay" gives "D".
            RecentSearchStruct rss = new RecentSearchStruct();
            rss.setCode(MQS.searchCode);
            if (MQS.checkLan("sc")) rss.setName_sc(StockFormatter.formatWhenNull(listItem.get("name")));
            else rss.setName_tc(StockFormatter.formatWhenNull(listItem.get("name")));
            rss.setName_eng(StockFormatter.formatWhenNull(listItem.get("nameeng")));
            rss.setBoardLot(StockFormatter.formatWhenNull(listItem.get("lot")));
            rss.setCurrency(StockFormatter.formatWhenNull(listItem.get("currency") == null ? null : (listItem.get("currency").length() >= 3 ? listItem.get("currency").substring(0, 3) : null)));
            rss.setSpreadType(StockFormatter.formatWhenNull(listItem.get("spreadtype")));
            rss.setQuoteType(listItem.get("snapshot") != null && listItem.get("snapshot").length() > 0 ? listItem.get("snapshot").substring(0, 1).toUpperCase() : null);
            ConnectionTool.saveSearchStock(rss);
            // Nominal is set before setHolding so the market value uses the new price.
            // ColorArrowUtil's array is applied in the order text color, arrow drawable, arrow
            // visibility, all derived from chg.
            if (listItem.containsKey("nominal")) {
                nominal.setText(StockFormatter.formatnormal(listItem.get("nominal")));
                setHolding(clientPortfolioStruct);

                int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_activity, listItem.get("chg"));
                nominal.setTextColor(array[0]);
                arrow_img.setBackgroundResource(array[1]);
                arrow_img.setVisibility(array[2]);
            }
            if (listItem.containsKey("perchg")) {
                // The percentage is shown as "(x%)" only when the formatted value is non-empty;
                // e.g. a formatted "1.25" gives "(1.25%)".
                String chg_per = StockFormatter.formatChg(listItem.get("perchg"));
                if (chg_per != null && !chg_per.equals(""))
                    updown.setText("(" + chg_per + "%)");
            }
            if (listItem.containsKey("chg")) updown_num.setText(StockFormatter.formatChg(listItem.get("chg")));
            if (listItem.containsKey("high"))
                high.setText(StockFormatter.formatRoundNumber3DB(listItem.get("high")));
            if (listItem.containsKey("low"))
                low.setText(StockFormatter.formatRoundNumber3DB(listItem.get("low")));
            // The previous close also sets the chart's baseline, so the chart is redrawn here.
            if (listItem.containsKey("prevcls")) {
                previousclose.setText(StockFormatter.formatRoundNumber3DB(listItem.get("prevcls")));
                chartForMinute.setPrevClose(listItem.get("prevcls"));
                chartView.invalidate();
            }
            if (listItem.containsKey("open"))
                open.setText(StockFormatter.formatRoundNumber3DB(listItem.get("open")));

            if (listItem.containsKey("bid"))
                bid.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(listItem.get("bid"))));
            if (listItem.containsKey("ask"))
                ask.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(listItem.get("ask"))));

            if (listItem.containsKey("turnover"))
                turnover.setText(StockFormatter.formatWhenNull(listItem.get("turnover")));
            if (listItem.containsKey("volume"))
                volume.setText(StockFormatter.formatBigNumVolumeFromString(listItem.get("volume")));
            if (listItem.containsKey("NoOfTrans"))
                NoofTr.setText(StockFormatter.formatWhenNull(listItem.get("NoOfTrans")));
            if (listItem.containsKey("lot"))
                boardlot.setText(StockFormatter.formatWhenNull(listItem.get("lot")));
            // Bid and ask spreads are joined as "bid/ask", e.g. "0.01" and "0.02" give
            // "0.01/0.02". When only the ask key exists the text starts with "/", and a lone "/"
            // from two empty values is blanked.
            String tempSpread = "";
            if (listItem.containsKey("spreadbid"))
                tempSpread += StockFormatter.formatWhenNull(listItem.get("spreadbid"));
            if (listItem.containsKey("spreadask"))
                tempSpread += ("/" + StockFormatter.formatWhenNull(listItem.get("spreadask")));

            if (tempSpread.equals("/")) tempSpread = "";
            spread.setText(tempSpread);

            // The instrument type picks the captions and what fills the yield and P/E cells. A
            // Warrant shows IV in the yield cell, a CBBC shows its call price there, and both show
            // strike in the P/E cell. Any other type shows P/E and yield.
            if (listItem.containsKey("type"))
                codetype = StockFormatter.formatWhenNull(listItem.get("type"));
            if (codetype.equals("")) codetype = "Stock";
            String yieldname, perationame, shortsellname, marketcapname;

            Resources res = MQS.overall_resources;

            if (codetype.equals("Warrant")) {
                yieldname = res.getString(R.string.exercseprice);
                perationame = res.getString(R.string.periv);
                shortsellname = res.getString(R.string.availabletradingday);
                marketcapname = res.getString(R.string.effectivegearingratio);

                if (listItem.containsKey("IV"))
                    yield.setText(StockFormatter.formatRoundNumber3DB(listItem.get("IV")));

                if (listItem.containsKey("strike"))
                    peratio.setText(StockFormatter.formatRoundNumber3DB(listItem.get("strike")));

                shortsell.setText("");
                marketcap.setText("");

            } else if (codetype.equals("CBBC")) {
                yieldname = res.getString(R.string.callprice);
                perationame = res.getString(R.string.periv);
                shortsellname = res.getString(R.string.availabletradingday);
                marketcapname = res.getString(R.string.gearingratio);

                if (listItem.containsKey("callprice"))
                    yield.setText(StockFormatter.formatRoundNumber3DB(listItem.get("callprice")));

                if (listItem.containsKey("strike"))
                    peratio.setText(StockFormatter.formatRoundNumber3DB(listItem.get("strike")));

                shortsell.setText("");
                marketcap.setText("");
            } else {
                yieldname = res.getString(R.string.yield);
                perationame = res.getString(R.string.peratio);
                shortsellname = res.getString(R.string.listprice);
                marketcapname = res.getString(R.string.marketcap);

                if (listItem.containsKey("p/er")) {
                    String tempPeratio = StockFormatter.formatRoundNumber3DB(listItem.get("p/er"));
                    peratio.setText(tempPeratio);
                }

                if (listItem.containsKey("peryield")) {
                    // "%" is appended only to a non-empty yield.
                    String yieldValue = StockFormatter.formatRoundNumber3DB(listItem.get("peryield"));
                    yield.setText(yieldValue.equals("") ? yieldValue : yieldValue + "%");
                }

                shortsell.setText("");
                marketcap.setText("");

            }
            yield_t.setText(yieldname);
            peratio_t.setText(perationame);
            shortsell_t.setText(shortsellname);
            marketcap_t.setText(marketcapname);

            if (listItem.containsKey("currency"))
                currency.setText(StockFormatter.formatWhenNull(listItem.get("currency")));
            if (listItem.containsKey("52weekhigh"))
                q52whigh.setText(listItem.get("52weekhigh") == null ? "" : StockFormatter.formatRoundNumber3DB(listItem.get("52weekhigh")));
            if (listItem.containsKey("52weeklow"))
                q52wlow.setText(listItem.get("52weeklow") == null ? "" : StockFormatter.formatRoundNumber3DB(listItem.get("52weeklow")));

            // High and low are reset to black first, so colors from a previous code never carry
            // over. They are recolored only when both the day value and the 52-week value are
            // non-empty and the comparison helper returns true. arrowColor "0" uses the up color
            // for a new high and the down color for a new low; other settings swap them.
            high.setTextColor(res.getColor(R.color.black));
            if (!q52whigh.getText().toString().equals("") && !high.getText().toString().equals("")) {
                if (StockFormatter.formatAndCompareStockHigh(high.getText().toString(), q52whigh.getText().toString())) {
                    int i = SettingHandler.arrowColor.equals("0") ? res.getColor(R.color.up) : res.getColor(R.color.down);
                    high.setTextColor(i);
                } else high.setTextColor(res.getColor(R.color.black));
            }

            low.setTextColor(res.getColor(R.color.black));
            if (!q52wlow.getText().toString().equals("") && !low.getText().toString().equals("")) {
                if (StockFormatter.formatAndCompareStockLow(low.getText().toString(), q52wlow.getText().toString())) {
                    int i = SettingHandler.arrowColor.equals("0") ? res.getColor(R.color.down) : res.getColor(R.color.up);
                    low.setTextColor(i);
                } else low.setTextColor(res.getColor(R.color.black));
            }

            // vcmcas
            if (listItem.containsKey("vcmTrigger")) {
                LogUtil.d("DEMO_VCMCAS", "vcmTrigger = " + listItem.get("vcmTrigger"));
                String vcmTrigger = listItem.get("vcmTrigger");
                if (vcmTrigger != null) {

                    vcmcas_refuplowlimit.setText("");

                    String[] dataList = vcmTrigger.split("#", -1);
                    String lastData = dataList[dataList.length - 1];
                    String[] dataItem = lastData.split("\\|", -1);

                    if (dataItem.length == 7 && dataItem[6].equals("1")) {
                        ConnectionTool.isVCM = true;
                        tr_vcmcas_price.setVisibility(android.view.View.VISIBLE);
                        vcmcas_refprice.setText(StockFormatter.formatRoundNumber3DBor2DB(dataItem[3]));
                        vcmcas_refuplowlimit.setText(StockFormatter.formatRoundNumber3DBor2DB(dataItem[4]) + " - " + StockFormatter.formatRoundNumber3DBor2DB(dataItem[5]));

                        if (QuoteBmpMainFM.vcm_icon != null)
                            QuoteBmpMainFM.vcm_icon.setVisibility(View.VISIBLE);
                    } else {
                        ConnectionTool.isVCM = false;
                        tr_vcmcas_price.setVisibility(android.view.View.GONE);
                        if (QuoteBmpMainFM.vcm_icon != null)
                            QuoteBmpMainFM.vcm_icon.setVisibility(View.GONE);
                    }
                }
            }
            // casstatus is handled before the other CAS keys because they all read the global
            // isCAS flag it sets. Without this key, isCAS keeps the value from an earlier quote.
            // "1" shows both the price row and the signal row.
            if (listItem.containsKey("casstatus")) {
                LogUtil.d("DEMO_VCMCAS", "CASStatus = " + listItem.get("casstatus"));
                String CASStatus = listItem.get("casstatus");
                if (CASStatus.equals("1")) {
                    ConnectionTool.isCAS = true;
                    tr_vcmcas_price.setVisibility(android.view.View.VISIBLE);
                    tr_cas_signal.setVisibility(android.view.View.VISIBLE);
                } else {
                    ConnectionTool.isCAS = false;
                    tr_cas_signal.setVisibility(android.view.View.GONE);
                }
            }
            // While CAS is active, its reference price overwrites the VCM reference price in the
            // shared cell.
            if (listItem.containsKey("casRefPrice")) {
                LogUtil.d("DEMO_VCMCAS", "casRefPrice = " + listItem.get("casRefPrice"));
                String casRefPrice = listItem.get("casRefPrice");
                if (ConnectionTool.isCAS) {
                    vcmcas_refprice.setText(StockFormatter.formatRoundNumber3DBor2DB(casRefPrice));
                }
            }
            if (listItem.containsKey("casBalanceQTY")) {
                LogUtil.d("DEMO_VCMCAS", "casBalanceQTY = " + listItem.get("casBalanceQTY"));
                String casBalanceQTY = listItem.get("casBalanceQTY");
                if (ConnectionTool.isCAS) {
                    // A balance of "0" or "" leaves the cell blank from clearAll.
                    if (casBalanceQTY.equals("0") || casBalanceQTY.equals("")) {

                    } else {
                        cas_balance_qty.setText("(" + StockFormatter.formatBigNumVolumeFromString(casBalanceQTY) + ")");
                    }
                }
            }
            if (listItem.containsKey("casDirection")) {
                LogUtil.d("DEMO_VCMCAS", "casDirection = " + listItem.get("casDirection"));
                String casDirection = listItem.get("casDirection");
                if (ConnectionTool.isCAS) {
                    // Only "B", "S" and "N" map to direction strings; any other value leaves the
                    // cell unchanged.
                    if (casDirection.equals("B")) {
                        cas_direction.setText(getResources().getString(R.string.cas_direction_b));
                    } else if (casDirection.equals("S")) {
                        cas_direction.setText(getResources().getString(R.string.cas_direction_s));
                    } else if (casDirection.equals("N")) {
                        cas_direction.setText(getResources().getString(R.string.cas_direction_n));
                    }
                }
            }
            // While CAS is active and both limits are non-empty, the IEP range overwrites the VCM
            // range, shown as "lower - upper".
            if (listItem.containsKey("iepRefPriceUpLimit") && listItem.containsKey("iepRefPriceLowLimit")) {
                LogUtil.d("DEMO_VCMCAS", "iepRefPriceUpLimit / Down = " + listItem.get("iepRefPriceUpLimit") + " / " + listItem.get("iepRefPriceLowLimit"));
                String iepRefPriceUpLimit = listItem.get("iepRefPriceUpLimit");
                String iepRefPriceLowLimit = listItem.get("iepRefPriceLowLimit");
                if (ConnectionTool.isCAS) {
                    if (iepRefPriceLowLimit.equals("") || iepRefPriceUpLimit.equals("")) {

                    } else {
                        vcmcas_refuplowlimit.setText(StockFormatter.formatRoundNumber3DBor2DB(iepRefPriceLowLimit) + " - " + StockFormatter.formatRoundNumber3DBor2DB(iepRefPriceUpLimit));
                    }
                }
            }
        }
    }

    /**
     * Entries whose views were never bound are null and skipped. The holding cells are not listed
     * because setHolding manages them, and the arrow is hidden until setValue sets it again.
     */
    public void clearAll() {
        TransTextView[] fvalue = {nominal, updown, updown_num, open, peratio, ask, bid, previousclose, NoofTr, boardlot, high, low, q52whigh, q52wlow
                , spread, turnover, volume, yield, currency, shortsell, marketcap, estperatio, estyield, onemthhigh, onemthlow, vcmcas_refprice, vcmcas_refuplowlimit, cas_direction, cas_balance_qty};
        for (TransTextView tv : fvalue)
            if (tv != null)
                tv.setText("");

        if (arrow_img != null)
            arrow_img.setVisibility(View.GONE);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The enlarge icon and the chart itself both open the full chart for curCode at the
            // "I5" interval.
            case R.id.enlargeImage:
            case R.id.fiveminutechart_main://enlarge image
                Intent intent = new Intent(MQS.overall_activity, ChartActivity.class);
                intent.putExtra("code", curCode);
                intent.putExtra("interval", "I5");
                startActivity(intent);
                break;
            case R.id.image_bid:
                // A tap needs a code and a bid that parses as a double. A price that does not
                // parse, e.g. one with separators, is logged and ignored. The ticket opens as a
                // floating window tagged "B" at the bid price.
                if (curCode.equals("") || bid.getText().equals("")) break;
                else {
                    try {
                        double bidPrice = Double.parseDouble(bid.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("STOCK_CODE", curCode);
                        bundle.putString("BID_ASK", "B");
                        bundle.putBoolean("SET_NOMINAL_PRICE", false);
                        bundle.putString("ALLOW_ACTION", "C");
                        bundle.putDouble("PRICE", bidPrice);
                        bundle.putBoolean("FLOAT_WIN", true);
                        bundle.putBoolean("RT_QUOTE", false);
                        bundle.putString("ORDER_ACTION", "N");
                        openNewOrderWindow(this.getView(), bundle);
                    } catch (NumberFormatException e) {
                        Log.e("Quote", "NumberFormatException, when click image_bid. _code=" + curCode + ", bid price =" + bid.getText());
                    }
                }
                break;
            case R.id.image_ask:
                // Mirrors the bid case, tagged "A" at the ask price.
                if (curCode.equals("") || ask.getText().equals("")) break;
                else {
                    try {
                        double askPrice = Double.parseDouble(ask.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("STOCK_CODE", curCode);
                        bundle.putString("BID_ASK", "A");
                        bundle.putBoolean("SET_NOMINAL_PRICE", false);
                        bundle.putString("ALLOW_ACTION", "C");
                        bundle.putDouble("PRICE", askPrice);
                        bundle.putBoolean("FLOAT_WIN", true);
                        bundle.putBoolean("RT_QUOTE", false);
                        bundle.putString("ORDER_ACTION", "N");
                        openNewOrderWindow(this.getView(), bundle);
                    } catch (NumberFormatException e) {
                        Log.e("Quote", "NumberFormatException, when click image_ask. _code=" + curCode + ", ask price =" + ask.getText());
                    }
                }
                break;
        }
    }

    /**
     * Reuses the open ticket or creates one, then shows it. On dismiss, QuoteBmpMainFM becomes the
     * current main fragment again and the ticket is dropped, so the next tap builds a new one.
     */
    public void openNewOrderWindow(View v, Bundle intentBundle) {
        Intent i = new Intent();
        i.putExtras(intentBundle);

        if (ticket == null) {
            ticket = new BidAskTicketForQuoteFM(this);
        }
        ticket.showPopupWindow(i, getActivity());

        ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                MQS.currentMainFragment = QuoteBmpMainFM.instance;
                ticket = null;
            }
        });
    }

    private void sendAPIPortfolioHolding() {
        // Holdings come from the trade API: only a trade login has a session for it.
        if (!MQS.isContainTrade) return;
        // set loading format
        clientPortfolioStruct = null;
        onHand.setText("---");
        mkvalue.setText("---");
        tr_holding.setBackgroundColor(Color.TRANSPARENT);

        // The code is zero-padded to five digits, e.g. "5" becomes "00005". Integer.valueOf throws
        // NumberFormatException on a non-numeric code.
        TradeApi.sendAPIPortfolioHolding(this, ConnectionTool.loginDataMap.get("sessionId"), String.format("%05d", Integer.valueOf(MQS.searchCode)), exchangeCode, apiPortfolioHoldingMsgHandler);
    }

    private void setHolding(ClientPortfolioStruct clientPortfolioStruct) {
        if (clientPortfolioStruct != null) {
            onHand.setText(clientPortfolioStruct.getStockOnHand());
            String nominalStr;
            if (nominal.getText() == null)
                nominalStr = "0";
            else
                nominalStr = nominal.getText().toString();
            float nominal = 0, onHand = 0;
            try {
                nominal = Float.valueOf(nominalStr);
                onHand = Float.valueOf(Util.Str2Num(clientPortfolioStruct.getStockOnHand()));
            } catch (Exception e) {
            }
            mkvalue.setText(Util.getFormattedAmountMoneyNoDec(nominal * onHand));

            tr_holding.setBackgroundColor(Color.YELLOW);
        } else {
            onHand.setText("---");
            mkvalue.setText("---");
            tr_holding.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * "RTN00001" and non-JSON replies yield null. A JSON reply must carry returnCode, totalRecord
     * and portfolioHoldingList before it is parsed, and only the first holding is used.
     */
    private ClientPortfolioStruct updatePortfolioHolding(String responseMsg) {

        ClientPortfolioStruct clientPortfolioStruct = null;
        ArrayList<ClientPortfolioStruct> itemList = new ArrayList<>();

        // process JSON
        if (!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)) {
            Map<String, String> dataMap = Util.getJSONData(responseMsg);
            if (dataMap.containsKey("returnCode") && dataMap.containsKey("totalRecord") && dataMap.containsKey("portfolioHoldingList"))
                itemList = ClientPortfolioFM.getJSONClientPortfolio(responseMsg, false);
        }

        if (itemList != null && itemList.size() > 0) {
            clientPortfolioStruct = itemList.get(0);
        }
        return clientPortfolioStruct;
    }

    /**
     * Besides the base behavior, closes any open order ticket; it runs when the fragment is hidden
     * or stopped.
     */
    public void onShowPopupBar() {
        super.onShowPopupBar();
        if (ticket != null) ticket.dismissPopupWindow();
    }

    /**
     * Stopping closes the ticket so no popup outlives the fragment's visible life.
     */
    public void onStop() {
        super.onStop();
        onShowPopupBar();
    }
}

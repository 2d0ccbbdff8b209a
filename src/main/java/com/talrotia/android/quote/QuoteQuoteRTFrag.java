/*
 * Shows a real-time quote panel for one stock code: price fields, a small intraday chart, the
 * user's holding, and bid/ask buttons that open an order ticket. onCreateView inflates the main
 * and detail layouts, binds the views and sets isPrepared. Once the page is visible,
 * setUserVisibleHint posts 201 to mHandler, and _refreshUI runs getData for that code. getData
 * clears the fields, asks for the holding, posts 1000 so setValue fills the fields from
 * QuoteRTMainFM.totalMap, and fetches chart data on a background thread. State is shared through
 * static fields of QuoteRTMainFM, MQS and ConnectionTool, including the isVCM and isCAS flags that
 * setValue writes and later reads.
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

/**
 * Listens for clicks on the bid and ask images, the enlarge icon and the chart view; onClick tells
 * them apart by view id.
 */
public class QuoteQuoteRTFrag extends RefreshContentFragment implements View.OnClickListener {
    /**
     * view is the main layout and view1 the detail layout that onCreateView adds into display_ll;
     * chartView draws chartForMinute as its background.
     */
    private View view, view1, chartView;
    private TransTextView stock_code, nominal, updown, updown_num, open,
            high, q52whigh, spread, NoofTr, previousclose, bid, ask, boardlot, volume, currency, turnover,
            peratio, q52wlow, low, yield, shortsell, marketcap, estperatio, estyield, onemthhigh, onemthlow, peratio_t, yield_t,
            shortsell_t, marketcap_t, onHand, stock_onHand, dtdc_stock_code, dtdc_stock_onHand, mkvalue,vcmcas_refprice,vcmcas_refuplowlimit,
            cas_direction,cas_balance_qty;
    private ImageView arrow_img, enlarge, image_ask, image_bid, rotate;
    /**
     * Holds the instrument type across setValue calls, so a map without a "type" key reuses the
     * type from the last call; it falls back to "Stock" only while still empty.
     */
    private String codetype = "";
    /**
     * A drawable that is both the chart's background and its data holder: sendChartData sets its
     * time info and data from a worker thread, and setValue sets its previous close.
     */
    private SmallChartForMinute chartForMinute = new SmallChartForMinute();
    /**
     * Rotation played on the rotate icon when tapping the chart does not open the chart screen;
     * its listener shows the icon only while it runs.
     */
    private Animation ani;
    private LinearLayout display_ll, tr_holding, tr_dtdc,tr_vcmcas_price,tr_cas_signal;
    private final int DRAWCHART = 1;
    /**
     * Latest holding for the current code. It is null while a request is pending or when the reply
     * held no item, and setHolding then shows placeholders.
     */
    private ClientPortfolioStruct clientPortfolioStruct;
    private HashMap<String, String> listItem;

    /**
     * Created lazily by openNewOrderWindow and set back to null when its popup is dismissed, so
     * each new tap after a dismiss builds a fresh ticket.
     */
    BidAskTicketForQuoteFM ticket;

    /**
     * When the page becomes visible, a worker thread polls every 100 ms until onCreateView has set
     * isPrepared, then posts 201 so getData never runs against unbound views. When the page is
     * hidden, any open order ticket is dismissed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            new Thread() {
                public void run() {
                    while (!isPrepared)
                        try {
                            sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // Posting through mHandler moves the call back to the thread that owns the
                    // handler; the polling thread itself touches no views.
                    mHandler.sendEmptyMessage(201);
                }

                ;
            }.start();
        } else {
            isVisible = false;
            onShowPopupBar();
        }

    }

    /**
     * Dispatches the two codes this class posts: 1000 fills the fields and 201 reloads everything
     * for the current code. Each call is wrapped so that an exception from a malformed field is
     * printed and does not escape the handler.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 1000:
                try {
                    setValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 201:
                try {
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Pushed data lists are ignored; setValue reads its values from QuoteRTMainFM.totalMap
     * instead.
     */
    @Override
    public void _refresh(List<DataStruct> datalist) {

    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public QuoteQuoteRTFrag() {
    }

    /**
     * Views are inflated with no parent, so layout parameters come only from addView below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so a polling thread from setUserVisibleHint cannot post 201 while the
        // views are still being bound.
        isPrepared = false;
        view = inflater.inflate(R.layout.quote_quote_main, null, false);
        view1 = inflater.inflate(R.layout.quote_for_hk_dl, null, false);
        initViews();
        // The two -1 arguments are the MATCH_PARENT value, so the detail table fills display_ll in
        // both width and height.
        display_ll.addView(view1, -1, -1);
        // Set only after initViews has bound both layouts; the visibility thread waits on this
        // flag.
        isPrepared = true;
        // A logged-in user's holding is requested at once, so the row can fill before the first
        // quote arrives.
        if (MQS.isLoginOn) {
            sendAPIPortfolioHolding();
        }
        return view;
    }

    /**
     * Binds the detail table in view1. The VCM/CAS rows, the holding row and two of the label
     * views start hidden; setValue and getHolding show them when data calls for it.
     */
    private void initViewsForHK(View view) {
        tr_vcmcas_price = (LinearLayout) view.findViewById(R.id.tr_vcmcas_price);
        tr_cas_signal = (LinearLayout) view.findViewById(R.id.tr_cas_signal);
        tr_vcmcas_price.setVisibility(View.GONE);
        tr_cas_signal.setVisibility(View.GONE);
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
        onHand = (TransTextView)view.findViewById(R.id.onHand);
        mkvalue = (TransTextView)view.findViewById(R.id.marketvolume);
        tr_holding.setVisibility(View.GONE);
        tr_dtdc = (LinearLayout)view.findViewById(R.id.tr_dtdc);
        stock_code = (TransTextView) view.findViewById(R.id.stock_code);
        stock_onHand = (TransTextView) view.findViewById(R.id.stock_onHand);
        dtdc_stock_code = (TransTextView)view.findViewById(R.id.dtdc_stock_code);
        dtdc_stock_onHand = (TransTextView) view.findViewById(R.id.dtdc_stock_onHand);
        shortsell_t.setVisibility(View.GONE);
        marketcap_t.setVisibility(View.GONE);

    }

    /**
     * Binds the header views of the main layout, sets up the rotate animation and the chart's
     * click mode, and enables the bid/ask buttons only for trade logins.
     */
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
        // While the rotation runs the icon is drawn at alpha 200; at the end it drops to 0 so the
        // icon disappears without changing its visibility.
        ani = AnimationUtils.loadAnimation(MQS.overall_activity, R.anim.my_rotate_action);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rotate.setAlpha(200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotate.setAlpha(0);
            }
        });
        // Must run here, because clearAll, getData and setValue all use the detail views it binds.
        initViewsForHK(view1);
        chartView = view.findViewById(R.id.fiveminutechart_main);
        // setLayerType exists only from API 11, hence the version guard before switching the chart
        // view to software drawing.
        if (android.os.Build.VERSION.SDK_INT >= 11)
            chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chartView.setBackgroundDrawable(chartForMinute);
        // && binds tighter than ||: the block runs only when the main fragment for the current
        // login state has selectIndex 0. With chartMode "1", tapping the chart or the enlarge icon
        // opens ChartActivity and a toast hints at this; with any other mode the click is removed
        // and the rotate animation plays. Any other selectIndex leaves the layout defaults.
        if (!MQS.isLoginOn && QuoteBmpMainFM.instance.selectIndex == 0 || MQS.isLoginOn && QuoteRTMainFM.instance.selectIndex == 0) {
            if (SettingHandler.chartMode.equals("1")) {
                rotate.setVisibility(View.GONE);
                Toast.makeText(MQS.overall_context,R.string.jump_to_chart,Toast.LENGTH_SHORT).show();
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

        // Trade-enabled logins get active button images with click handlers. Other logins get the
        // disabled images, and their listeners are cleared so taps do nothing.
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
     * Swaps the dtdc row for the holding row and asks for a fresh holding of the current code.
     */
    private void getHolding() {
        tr_dtdc.setVisibility(View.GONE);
        tr_holding.setVisibility(View.VISIBLE);
        if(MQS.isLoginOn) {
            sendAPIPortfolioHolding();
        }
    }

    /**
     * Reloads the panel for QuoteRTMainFM.curCode and does nothing while it is null. Fields are
     * blanked first so values from a previously viewed code cannot linger. The VCM icon and both
     * VCM/CAS rows are hidden until setValue finds active flags.
     */
    private void getData() {
        if (QuoteRTMainFM.curCode != null) {
            clearAll();
            if (QuoteRTMainFM.vcm_icon != null) {
                QuoteRTMainFM.vcm_icon.setVisibility(View.GONE);
            }
            tr_vcmcas_price.setVisibility(View.GONE);
            tr_cas_signal.setVisibility(View.GONE);
            if (MQS.isLoginOn) {
                getHolding();
            }
            // setValue runs later through the 1000 message rather than directly, so it reads
            // whatever totalMap holds when the handler processes the message.
            mHandler.sendEmptyMessage(1000);
            sendChartData(QuoteRTMainFM.curCode);
        }
    }


    /**
     * Network fetch and parsing run on a new thread. The parsed data goes into chartForMinute, and
     * only the invalidate is posted back to the view's UI thread, since views may only be redrawn
     * there.
     */
    private void sendChartData(final String code) {
        new Thread() {
            public void run() {
                // A chart is fetched only if the chart view was bound; the interval passed is
                // "I5", the same value onClick hands to ChartActivity.
                if (chartView != null) {
                    List<String> data1 = ChartCommand.sendGetData4MiniChart(code, "I5", HTTPConnectController.ReqTypeOfChart.Stock, true);
                    TradingTimeInfo timeInfo = ChartDataFormatter.getTimeInfo(code);
                    OriginalData chartData = ChartDataFormatter.createChartData(code, data1, "I5");
                    chartForMinute.setTimeInfo(timeInfo);
                    chartForMinute.setChartData(chartData);
                    chartView.post(new Runnable() {
                        @Override
                        public void run() {
                            chartView.invalidate();
                        }
                    });
                }
            }

            ;
        }.start();
    }

    /**
     * Fills every field from the "hs" map of QuoteRTMainFM.totalMap. Each field is set only when
     * its key is present, so a missing key leaves the blank that clearAll wrote. The same pass
     * stores the stock as a recent search and sets the VCM/CAS rows and flags.
     */
    private void setValue() {
        HashMap<String, String> listItem = null;
        if (QuoteRTMainFM.totalMap != null) {
            listItem = (HashMap<String, String>) QuoteRTMainFM.totalMap.get("hs");
        }
        // A null map or one with fewer than two entries is skipped entirely, including the
        // update-time label and the recent-search save.
        if (listItem != null && listItem.size() >= 2) {
            QuoteRTMainFM.updateTime
                    .setText("* " + StockFormatter.formatWhenNull(listItem.get("timestamp"))
                            + ", " + MQS.overall_resources
                            .getString(R.string.tip_submenu_datafrometnet2));
            // The recent-search entry is keyed by MQS.searchCode, not curCode. The localized name
            // goes into the simplified or traditional name slot depending on the current language.
            RecentSearchStruct rss = new RecentSearchStruct();
            rss.setCode(MQS.searchCode);
            if (MQS.checkLan("sc")) {
                rss.setName_sc(StockFormatter.formatWhenNull(listItem.get("name")));
            } else
                rss.setName_tc(StockFormatter.formatWhenNull(listItem.get("name")));

            rss.setName_eng(StockFormatter.formatWhenNull(listItem.get("nameeng")));
            rss.setBoardLot(StockFormatter.formatWhenNull(listItem.get("lot")));
            // Only the first three characters of currency are kept, and a value shorter than three
            // gives null. For example "HKD$" is saved as "HKD", while "HK" is saved as null.
            rss.setCurrency(StockFormatter
                    .formatWhenNull(listItem.get("currency") == null ? null : listItem.get(
                            "currency").length() >= 3 ? listItem.get("currency").substring(
                            0, 3) : null));
            rss.setSpreadType(StockFormatter.formatWhenNull(listItem.get("spreadtype")));
            // Quote type is the first character of snapshot upper-cased, so "realtime" gives "R";
            // an empty or missing snapshot gives null.
            rss.setQuoteType(listItem.get("snapshot") == null ? null : listItem.get("snapshot").length() > 0 ? listItem.get("snapshot").substring(0, 1).toUpperCase() : null);

            ConnectionTool.saveSearchStock(rss);
            // setHolding runs right after the nominal text changes, because it computes market
            // value from that text. The colour helper returns an array of text colour, arrow
            // background resource and arrow visibility, all derived from chg.
            if (listItem.containsKey("nominal")) {
                nominal.setText(StockFormatter.formatnormal(listItem.get("nominal")));
                setHolding(clientPortfolioStruct);
                int[] array = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_activity, listItem.get("chg"));
                nominal.setTextColor(array[0]);
                arrow_img.setBackgroundResource(array[1]);
                arrow_img.setVisibility(array[2]);
            }
            if (listItem.containsKey("perchg")) {
                // The percent sign is stripped before formatting and added back inside brackets,
                // so "1.25%" is shown as "(x%)", where x is the formatted number. An empty result
                // leaves the view blank.
                String chg_per = StockFormatter.formatChg(listItem.get("perchg").replaceAll("%", ""));
                if (chg_per != null && !chg_per.equals(""))
                    updown.setText("(" + chg_per + "%" + ")");
            }
            if (listItem.containsKey("chg")) {
                updown_num.setText(StockFormatter.formatChg(listItem.get("chg")));
            }
            if (listItem.containsKey("high"))
                high.setText(StockFormatter.formatRoundNumber3DB(listItem.get("high")));

            if (listItem.containsKey("low"))
                low.setText(StockFormatter.formatRoundNumber3DB(listItem.get("low")));

            if (listItem.containsKey("prevcls")) {
                previousclose.setText(StockFormatter.formatRoundNumber3DB(listItem.get("prevcls")));
                // The chart needs the previous close as its reference line, so it is redrawn
                // whenever that value arrives.
                chartForMinute.setPrevClose(listItem.get("prevcls"));
                chartView.invalidate();
            }

            if (listItem.containsKey("open")) {
                open.setText(StockFormatter.formatRoundNumber3DB(listItem.get("open")));
            }

            // onClick parses these texts with Double.parseDouble to price the order ticket, so
            // text that does not parse blocks the ticket.
            if (listItem.containsKey("bid"))
                bid.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(listItem.get("bid"))));

            if (listItem.containsKey("ask"))
                ask.setText(StockFormatter.formatnormal(StockFormatter.formatWhenNull(listItem.get("ask"))));

            if (listItem.containsKey("turnover")) {
                turnover.setText(StockFormatter.formatWhenNull(listItem.get("turnover")));
            }
            if (listItem.containsKey("volume")) {
                volume.setText(StockFormatter.formatBigNumVolumeFromString(listItem.get("volume")));
            }
            if (listItem.containsKey("NoOfTrans")) {
                NoofTr.setText(StockFormatter.formatWhenNull(listItem.get("NoOfTrans")));
            }
            if (listItem.containsKey("lot")) {
                boardlot.setText(StockFormatter.formatWhenNull(listItem.get("lot")));
            }

            // Joins the two spread values as "bid/ask", for example "0.01/0.02". If only spreadask
            // is present the text starts with "/". A bare "/" from two empty values is blanked.
            String tempSpread = "";
            if (listItem.containsKey("spreadbid")) {
                tempSpread += StockFormatter.formatWhenNull(listItem.get("spreadbid"));
            }
            if (listItem.containsKey("spreadask")) {
                tempSpread += "/" + StockFormatter.formatWhenNull(listItem.get("spreadask"));
            }
            if (tempSpread.equals("/"))
                tempSpread = "";
            spread.setText(tempSpread);

            if (listItem.containsKey("type")) {
                codetype = StockFormatter.formatWhenNull(listItem.get("type"));
            }
            if (codetype.equals("")) {
                codetype = "Stock";
            }

            String yieldname;
            String perationame;
            String shortsellname;
            String marketcapname;
            Resources res = MQS.overall_resources;
            // Warrants and CBBCs reuse the yield and P/E views for other values (IV or call price,
            // and strike) and relabel them, while stocks show yield and P/E. The short-sell and
            // market-cap views are blanked in all three branches.
            if (codetype.equals("Warrant")) {
                yieldname = res.getString(R.string.exercseprice);
                perationame = res.getString(R.string.periv);
                shortsellname = res.getString(R.string.availabletradingday);
                marketcapname = res.getString(R.string.effectivegearingratio);
                if (listItem.containsKey("IV")) {
                    yield.setText(StockFormatter.formatRoundNumber3DB(listItem.get("IV")));
                }
                if (listItem.containsKey("strike")) {
                    peratio.setText(StockFormatter.formatRoundNumber3DB(listItem.get("strike")));
                }

                shortsell.setText("");
                marketcap.setText("");
            } else if (codetype.equals("CBBC")) {
                yieldname = res.getString(R.string.callprice);
                perationame = res.getString(R.string.periv);
                shortsellname = res.getString(R.string.availabletradingday);
                marketcapname = res.getString(R.string.gearingratio);
                if (listItem.containsKey("callprice")) {
                    yield.setText(StockFormatter.formatRoundNumber3DB(listItem.get("callprice")));
                }
                if (listItem.containsKey("strike")) {
                    peratio.setText(StockFormatter.formatRoundNumber3DB(listItem.get("strike")));
                }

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
                    String yieldValue = StockFormatter.formatRoundNumber3DB(listItem.get("peryield"));
                    // The percent sign is added only to a non-empty value, so a missing yield
                    // stays blank instead of showing "%".
                    yield.setText(yieldValue.equals("") ? yieldValue : yieldValue + "%");
                }
                shortsell.setText("");
                marketcap.setText("");
            }

            yield_t.setText(yieldname);
            peratio_t.setText(perationame);
            shortsell_t.setText(shortsellname);
            marketcap_t.setText(marketcapname);

            if (listItem.containsKey("currency")) {
                currency.setText(StockFormatter.formatWhenNull(listItem.get("currency")));
            }

            // A key that is present but null shows as blank instead of going through the
            // formatter.
            if (listItem.containsKey("52weekhigh")) {
                q52whigh.setText(listItem.get("52weekhigh") == null ? "" : StockFormatter.formatRoundNumber3DB(listItem.get("52weekhigh")));
            }
            if (listItem.containsKey("52weeklow")) {
                q52wlow.setText(listItem.get("52weeklow") == null ? "" : StockFormatter.formatRoundNumber3DB(listItem.get("52weeklow")));
            }

            int i;
            // High is reset to black before the test so a highlight from an earlier code or update
            // cannot persist. When the formatter's comparison says high has reached the 52-week
            // high, it takes the up colour, or the down colour when arrowColor is not "0", so the
            // user's arrow preference swaps the palette. Low below mirrors this with the colours
            // reversed.
            high.setTextColor(res.getColor(R.color.black));

            if (!q52whigh.getText().toString().equals("") && !high.getText().toString().equals("")) {
                if (StockFormatter.formatAndCompareStockHigh(high.getText().toString(), q52whigh.getText().toString())) {
                    i = SettingHandler.arrowColor.equals("0") ? res.getColor(R.color.up) : res.getColor(R.color.down);
                    high.setTextColor(i);
                } else
                    high.setTextColor(res.getColor(R.color.black));
            }

            low.setTextColor(res.getColor(R.color.black));
            if (!q52wlow.getText().toString().equals("") && !low.getText().toString().equals("")) {
                if (StockFormatter.formatAndCompareStockLow(low.getText().toString(), q52wlow.getText().toString())) {
                    i = SettingHandler.arrowColor.equals("0") ? res.getColor(R.color.down) : res.getColor(R.color.up);
                    low.setTextColor(i);
                } else
                    low.setTextColor(res.getColor(R.color.black));
            }

            // Splitting with a -1 limit keeps trailing empty fields, so a last record such as
            // "a|b|c|10.0|9.5|10.5|1" always yields exactly seven items. Item 3 becomes the
            // reference price and items 4 and 5 the range "9.5 - 10.5". Any other count or flag
            // clears isVCM and hides the price row.
            if (listItem.containsKey("vcmTrigger")) {
                LogUtil.d("DEMO_VCMCAS", "vcmTrigger = " + listItem.get("vcmTrigger"));
                String vcmTrigger = listItem.get("vcmTrigger");
                if (vcmTrigger != null) {
                    vcmcas_refuplowlimit.setText("");
                    // only the last '#'-separated record counts; its 7th field flags an active VCM
                    String[] dataList = vcmTrigger.split("#", -1);
                    String lastData = dataList[dataList.length - 1];
                    String[] dataItem = lastData.split("\\|", -1);
                    if (dataItem.length == 7 && dataItem[6].equals("1")) {
                        ConnectionTool.isVCM = true;
                        tr_vcmcas_price.setVisibility(View.VISIBLE);
                        vcmcas_refprice.setText(StockFormatter.formatRoundNumber3DBor2DB(dataItem[3]));
                        vcmcas_refuplowlimit.setText(StockFormatter.formatRoundNumber3DBor2DB(dataItem[4]) + " - " + StockFormatter.formatRoundNumber3DBor2DB(dataItem[5]));
                        if (QuoteRTMainFM.vcm_icon != null) {
                            QuoteRTMainFM.vcm_icon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ConnectionTool.isVCM = false;
                        tr_vcmcas_price.setVisibility(View.GONE);
                        if (QuoteRTMainFM.vcm_icon != null) {
                            QuoteRTMainFM.vcm_icon.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // CAS status "1" shows both rows and sets isCAS. Any other value hides only the signal
            // row and leaves the price row as the VCM step left it.
            if (listItem.containsKey("casstatus")) {
                LogUtil.d("DEMO_VCMCAS", "CASStatus = " + listItem.get("casstatus"));
                String CASStatus = listItem.get("casstatus");
                if (CASStatus.equals("1")) {
                    ConnectionTool.isCAS = true;
                    tr_vcmcas_price.setVisibility(View.VISIBLE);
                    tr_cas_signal.setVisibility(View.VISIBLE);
                } else {
                    ConnectionTool.isCAS = false;
                    tr_cas_signal.setVisibility(View.GONE);
                }
            }
            // The CAS fields below all read ConnectionTool.isCAS. They rely on casstatus being
            // handled earlier in this same call; without a casstatus key, the flag from an earlier
            // update or code applies.
            if (listItem.containsKey("casRefPrice")) {
                LogUtil.d("DEMO_VCMCAS", "casRefPrice = " + listItem.get("casRefPrice"));
                String casRefPrice = listItem.get("casRefPrice");
                if (ConnectionTool.isCAS)
                    vcmcas_refprice.setText(StockFormatter.formatRoundNumber3DBor2DB(casRefPrice));
            }
            // A zero or empty balance leaves the quantity blank, as clearAll set it; any other
            // value is shown in brackets.
            if (listItem.containsKey("casBalanceQTY")) {
                LogUtil.d("DEMO_VCMCAS", "casBalanceQTY = " + listItem.get("casBalanceQTY"));
                String casBalanceQTY = listItem.get("casBalanceQTY");
                if (ConnectionTool.isCAS) {
                    if (!casBalanceQTY.equals("0") && !casBalanceQTY.equals("")) {
                        cas_balance_qty.setText("(" + StockFormatter.formatBigNumVolumeFromString(casBalanceQTY) + ")");
                    }
                }
            }
            // Only the codes B, S and N map to localized text; any other direction leaves the view
            // blank.
            if (listItem.containsKey("casDirection")) {
                LogUtil.d("DEMO_VCMCAS", "casDirection = " + listItem.get("casDirection"));
                String casDirection = listItem.get("casDirection");
                if (ConnectionTool.isCAS) {
                    if (casDirection.equals("B")) {
                        cas_direction.setText(getResources().getString(R.string.cas_direction_b));
                    } else if (casDirection.equals("S")) {
                        cas_direction.setText(getResources().getString(R.string.cas_direction_s));
                    } else if (casDirection.equals("N")) {
                        cas_direction.setText(getResources().getString(R.string.cas_direction_n));
                    }
                }
            }
            // Both limits must be present and non-empty. The range is shown low first, then up,
            // and replaces the VCM range text when CAS is active.
            if (listItem.containsKey("iepRefPriceUpLimit") && listItem.containsKey("iepRefPriceLowLimit")) {
                LogUtil.d("DEMO_VCMCAS", "iepRefPriceUpLimit / Down = " + listItem.get("iepRefPriceUpLimit") + " / " + listItem.get("iepRefPriceLowLimit"));
                String iepRefPriceUpLimit = listItem.get("iepRefPriceUpLimit");
                String iepRefPriceLowLimit = listItem.get("iepRefPriceLowLimit");
                if (ConnectionTool.isCAS) {
                    if (!iepRefPriceLowLimit.equals("") && !iepRefPriceUpLimit.equals("")) {
                        vcmcas_refuplowlimit.setText(StockFormatter.formatRoundNumber3DBor2DB(iepRefPriceLowLimit) + " - " + StockFormatter.formatRoundNumber3DBor2DB(iepRefPriceUpLimit));
                    }
                }
            }
        }
    }

    /**
     * Null entries are skipped, so this can run for views that were never bound. The arrow is
     * hidden too, because setValue shows it again only when a nominal arrives.
     */
    public void clearAll() {
        TransTextView[] fvalue = {nominal, updown, updown_num, open, peratio, ask, bid, previousclose,
                NoofTr, boardlot, high, low, q52whigh, q52wlow, spread, turnover, volume, yield, currency,
                shortsell, marketcap, estperatio, estyield, onemthhigh, onemthlow, vcmcas_refprice,vcmcas_refuplowlimit,cas_direction,cas_balance_qty};
        for (TransTextView n : fvalue) {
            if (n != null)
                n.setText("");
        }
        if (arrow_img != null) {
            arrow_img.setVisibility(View.GONE);
        }
    }

    /**
     * Bid and ask taps build the same ticket bundle and differ only in side ("B" or "A") and
     * price, which is parsed from the displayed text. If parsing fails, the error is logged and no
     * ticket opens. The chart view and the enlarge icon both open ChartActivity for the current
     * code with interval "I5".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_bid:
                // Needs a non-empty current code and a non-empty bid text before any parsing is
                // attempted.
                if (QuoteRTMainFM.curCode != null && !QuoteRTMainFM.curCode.equals("") && bid != null && !bid.getText().equals("")) {
                    try {
                        double bidPrice = Double.parseDouble(bid.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("STOCK_CODE", QuoteRTMainFM.curCode);
                        bundle.putString("BID_ASK", "B");
                        bundle.putBoolean("SET_NOMINAL_PRICE", false);
                        bundle.putString("ALLOW_ACTION", "C");
                        bundle.putDouble("PRICE", bidPrice);
                        bundle.putBoolean("FLOAT_WIN", true);
                        bundle.putBoolean("RT_QUOTE", false);
                        bundle.putString("ORDER_ACTION", "N");
                        openNewOrderWindow(getView(), bundle);
                    } catch (NumberFormatException e) {
                        Log.e("Quote", "NumberFormatException, when click image_bid. _code=" +
                                QuoteRTMainFM.curCode + ", bid price =" + bid.getText());
                    }
                }
                break;
            case R.id.image_ask:
                // Same guard as the bid case, using the ask text.
                if (QuoteRTMainFM.curCode != null && !QuoteRTMainFM.curCode.equals("") && ask != null && !ask.getText().equals("")) {
                    try {
                        double askPrice = Double.parseDouble(ask.getText().toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("STOCK_CODE", QuoteRTMainFM.curCode);
                        bundle.putString("BID_ASK", "A");
                        bundle.putBoolean("SET_NOMINAL_PRICE", false);
                        bundle.putString("ALLOW_ACTION", "C");
                        bundle.putDouble("PRICE", askPrice);
                        bundle.putBoolean("FLOAT_WIN", true);
                        bundle.putBoolean("RT_QUOTE", false);
                        bundle.putString("ORDER_ACTION", "N");

                        openNewOrderWindow(getView(), bundle);
                    } catch (NumberFormatException e) {
                        Log.e("Quote", "NumberFormatException, when click image_ask. _code=" +
                                QuoteRTMainFM.curCode + ", ask price =" + ask.getText());
                    }

                }
                break;
            case R.id.enlargeImage:
            case R.id.fiveminutechart_main:
                Intent intent = new Intent(MQS.overall_activity, ChartActivity.class);
                intent.putExtra("code", QuoteRTMainFM.curCode);
                intent.putExtra("interval", "I5");
                startActivity(intent);
        }
    }

    /**
     * An existing ticket is reused while its popup is open. On dismiss, the app's current main
     * fragment is set back to QuoteRTMainFM.instance and the ticket is dropped, so the next tap
     * creates a new one.
     */
    public void openNewOrderWindow(View avtarImage, Bundle bundle) {
        Intent i = new Intent();
        i.putExtras(bundle);
        if (ticket == null) {
            ticket = new BidAskTicketForQuoteFM(this);
        }
        ticket.showPopupWindow(i, getActivity());
        ticket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MQS.currentMainFragment = QuoteRTMainFM.instance;
                ticket = null;
            }
        });

    }

    private void sendAPIPortfolioHolding() {
        // Holdings come from the trade API: only a trade login has a session for it.
        if (!MQS.isContainTrade) return;
        // The holding is reset and the placeholders shown before the request, so a reply for an
        // earlier code cannot stay on screen meanwhile. The search code is zero-padded to five
        // digits, so "5" is sent as "00005". A non-numeric code makes Integer.valueOf throw before
        // any request is sent.
        clientPortfolioStruct = null;
        onHand.setText("---");
        mkvalue.setText("---");
        tr_holding.setBackgroundColor(Color.TRANSPARENT);
        TradeApi.sendAPIPortfolioHolding(this, ConnectionTool.loginDataMap.get("sessionId"), String.format("%05d", Integer.valueOf(MQS.searchCode)), exchangeCode, apiPortfolioHoldingMsgHandler);
    }


    /**
     * Market value is nominal times shares on hand; for example a nominal of 12.5 and 2000 shares
     * give 25000 before formatting. If nominal fails to parse, both numbers stay 0 and the value
     * shows as zero. The local floats hide the fields of the same names. A found holding gets a
     * yellow row, and a null one shows "---" on a transparent row.
     */
    private void setHolding(ClientPortfolioStruct clientPortfolioStruct) {
        if (clientPortfolioStruct != null) {
            onHand.setText(clientPortfolioStruct.getStockOnHand());
            String nominalStr;
            if (nominal.getText() == null) {
                nominalStr = "0";
            } else {
                nominalStr = nominal.getText().toString();
            }
            float nominal = 0;
            float onHand = 0;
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
     * Exchange sent with every holding request.
     */
    String exchangeCode = "HKEX";

    /**
     * Replies are used only while the fragment is attached and the payload is a String. Messages
     * that MQS.checkErrorMsg flags as errors are ignored, so the "---" placeholders stay.
     */
    private Handler apiPortfolioHoldingMsgHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (isAdded() && msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                if(!MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    clientPortfolioStruct = updatePortfolioHolding(msg.obj.toString());
                    setHolding(clientPortfolioStruct);
                }

            }
        }
    };

    /**
     * Parses a holding reply and returns its first item, or null. A reply equal to "RTN00001", a
     * reply that is not JSON, or one missing returnCode, totalRecord or portfolioHoldingList
     * yields no items and so null.
     */
    private ClientPortfolioStruct updatePortfolioHolding(String responseMsg) {
        ClientPortfolioStruct clientPortfolioStruct = null;
        ArrayList<ClientPortfolioStruct> itemList = new ArrayList<ClientPortfolioStruct>();


        if (!responseMsg.equals("RTN00001") && Util.isJSON(responseMsg)) {
            Map<String, String> dataMap = Util.getJSONData(responseMsg);
            if (dataMap.containsKey("returnCode") && dataMap.containsKey("totalRecord") && dataMap.containsKey("portfolioHoldingList")) {
                itemList = ClientPortfolioFM.getJSONClientPortfolio(responseMsg, false);
            }
        }
        if (itemList != null && itemList.size() > 0) {
            clientPortfolioStruct = itemList.get(0);
        }

        return clientPortfolioStruct;
    }

    /**
     * Extends the base behaviour by also closing any open order ticket popup.
     */
    @Override
    public void onShowPopupBar() {
        super.onShowPopupBar();
        if (ticket != null) {
            ticket.dismissPopupWindow();
        }
    }

    /**
     * Stopping the fragment closes the ticket popup too, so it cannot stay on screen after its
     * host has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        onShowPopupBar();
    }
}

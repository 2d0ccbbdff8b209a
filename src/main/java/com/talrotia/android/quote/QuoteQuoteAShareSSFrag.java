/*
 * Shows a live quote page for one Shanghai A-share code. It subscribes to streaming quote fields
 * and a five-minute minute chart for the current search code. Each incoming batch is formatted on
 * a background executor into a map of field ID to display text. That map is posted through
 * mHandler and applied to the views by setValue and setValueForAShare. Subscriptions start when
 * the page becomes visible (once onCreateView has set isPrepared) or on message 201, and are
 * removed when the page is hidden, paused, or on REMOVEREQUEST. With a trade login it also shows
 * the holding for the code, and tapping the bid or ask icon opens an order ticket popup.
 */
package com.talrotia.android.quote;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.talrotia.android.MenuFragment;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.chart.ChartCommand;
import com.talrotia.android.chart.ChartModel;
import com.talrotia.aoschart.SmallChartForMinute;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.TradingTimeInfo;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.OrderRatioStruct;
import com.talrotia.storage.struct.fieldstruct.TurnOverRateStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.LogUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;
import com.telvezo.portfolio.ClientPortfolioFM;
import com.telvezo.struct.ClientPortfolioStruct;
import com.telvezo.ticket.BidAskChinaTicketForQuoteFM;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteQuoteAShareSSFrag extends RefreshContentFragment implements View.OnClickListener{
    private View view;
    private View view2;
    private LinearLayout display_ll;
    private TransTextView nominal, updown, updown_num, open, ask, bid, high, low, high_tv, low_tv, previousclose;
    private ImageView rotate;
    private Animation ani;
    private Resources res;
    private View chartView;
    QuoteChartTool quoteChartTool;
    private ChartModel chartModel;
    private TradingTimeInfo timeInfo;

    private String curCode = "";
    /**
     * Core quote field IDs, as setValue uses them: 34 nominal, 36 percent change, 40 change, 53
     * bid, 52 ask, 54 open, 41 high, 42 low and 49 previous close.
     */
    private String[] fid={"34","36","40","53","52","54","41","42","49"};
    private TransTextView volume_a, turnover_a, NoofTr_a, peratio_a, onemthhigh_a, onemthlow_a, q52whigh_a, q52wlow_a, boardlot_a, spread_a, currency_a, limit_up, limit_down, volume_ratio, order, turnover_rate, fr_float_mkt, admissionfee, one_month_chg, three_month_chg, six_month_chg, one_year_chg, s10d_sma, s20d_sma,s50d_sma, s250d_sma;
    private LinearLayout tr_holding;
    private TransTextView onHand, mkvalue;
    private ImageView enlarge;
    /**
     * A-share detail field IDs; setValueForAShare maps each to one of the detail views, and 84
     * also feeds the admission fee calculation.
     */
    private String[] fid_a={
            //A-share Field
            "38","37","39","43",
            "325","326","327","59","18","9","10","11","12",
            "84","34","86","85",//boardlot=84

            "5","6","7","8",
            "237","238","239","323"
    };
    /**
     * Named fields that are not plain numeric IDs; initField passes them through
     * MQS.reformToRealFieldID before requesting them. setReturnCodeData reads them back under
     * these names as OrderRatioStruct and TurnOverRateStruct objects.
     */
    private String[] special = {
            "OrderRatioAH",
            "324S1"
    };
    private ImageView arrow_img;
    /**
     * Message codes handled in _refreshUI; code 201 is handled there as a literal.
     */
    private final int REFRESH = 1000, REMOVEREQUEST = 1001;
    /**
     * Minute chart drawable used as chartView's background and shared with quoteChartTool; its
     * previous close is set from field 49.
     */
    private SmallChartForMinute chart = new SmallChartForMinute();
    private ImageView image_bid, image_ask;
    /**
     * Order ticket popup, created lazily in openNewOrderWindow and set back to null when it is
     * dismissed.
     */
    BidAskChinaTicketForQuoteFM chinaTicket;
    /**
     * Board lot from the last field 84 received. It is written on the executor thread and read on
     * the UI thread. While it is 0, no admission fee is computed.
     */
    long Doardlot;
    /**
     * Exchange passed to the holding request in sendAPIPortfolioHolding.
     */
    String exchangeCode = "SH-A";

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        MyRunnable _myRunnable = new MyRunnable();
        _myRunnable.setDataStructList(dataStructList);
        MQS.refreshExecutorService.execute(_myRunnable);
    }

    /**
     * Filters a batch down to the current code, formats its fields into one map for the UI, and
     * feeds minute-chart ticks to the chart tool.
     */
    private class MyRunnable implements Runnable {
        private List<DataStruct> dataStructList;
        public void setDataStructList(List<DataStruct> dataStructList) {
            // Copies the list so the iteration on the executor thread does not see later changes
            // to the caller's list.
            this.dataStructList = new ArrayList<DataStruct>(dataStructList);
        }
        public void run() {
            // Built fresh for each batch. Keys are field IDs and values are display strings,
            // except 84, which ends up as a Long.
            HashMap<String,Object> map = new HashMap<String, Object>();
            for(DataStruct dataStruct : dataStructList){
                if(dataStruct instanceof QuoteQueue){
                    QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
                    if(quoteQueue.size()>0){
                        List<QuoteStruct> queue = quoteQueue.getQueue();
                        // When a chart is set and codeFieldMapping is empty, this runs
                        // reformToRealFieldID for the chart code and its interval. The returned
                        // list is not kept, so only the call's own effects matter here.
                        if(chartModel!=null&&codeFieldMapping.isEmpty()) {
                            ArrayList<String> tmpCodes = new ArrayList<String>(1);
                            ArrayList<String> tmpFields = new ArrayList<String>(1);
                            tmpCodes.add(chartModel.getCode());
                            tmpFields.add(chartModel.getInterval());
                            MQS.reformToRealFieldID(tmpFields, false, tmpCodes);
                        }
                        for(QuoteStruct qs : queue){
                            String returnCode = qs.getCode();
                            // Skips quotes for any other code. Both codes go through
                            // StockFormatter.formatCode before comparing, so two spellings it maps
                            // to the same form still match.
                            if(!StockFormatter.formatCode(curCode).equals(StockFormatter.formatCode(returnCode))) continue;
                            Map<String , Object> fieldValueMap = qs.getFieldValueMap();
                            if(returnCode!=null && !"".equals(returnCode)){
                                setReturnCodeData(returnCode, map, fieldValueMap);
                            }
                            // Chart updates apply only to the chart's own code, and only when the
                            // tick carries the "I5A" interval key.
                            if(returnCode != null && returnCode.equals(chartModel.getCode()) && fieldValueMap.containsKey("I5A")){
                                try{
                                    if(fieldValueMap.get(chartModel.getInterval())!=null){
                                        // Holds the chartModel lock while choosing a path. If
                                        // history is already loaded (getChartData non-null), the
                                        // tick is merged into the chart. Otherwise it is queued in
                                        // ssDataBeforHistory.
                                        synchronized (chartModel) {
                                            if(chartModel.getChartData()!=null)
                                                quoteChartTool.updateDataForChart(returnCode,fieldValueMap,chartModel,timeInfo,false);
                                            else chartModel.ssDataBeforHistory.add(fieldValueMap);
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            Message msg =new Message();
            msg.obj= map;
            msg.what = REFRESH;
            // A message is sent only when at least one field for the current code was formatted,
            // so batches for other codes cause no UI work.
            if(map.size() > 0) mHandler.sendMessage(msg);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Runs on the handler's thread. REFRESH applies a formatted map, 201 resets the page and
        // subscribes again, and REMOVEREQUEST only unsubscribes.
        switch (msg.what){
            case REFRESH:
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                setValue(map);
                break;
            // Blanks every value view before subscribing again, so values from the previous code
            // do not stay on screen while new data arrives. The holding is also requested again if
            // logged in.
            case 201:
                clearAll();
                sendSSAndHttpRequest();
                if (MQS.isLoginOn) {
                    sendAPIPortfolioHolding();
                }
                break;
            case REMOVEREQUEST:
                removeSSRequest();
                break;
        }
        // Reset after every message, whatever its code.
        MQS.isRefresh = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            MQS.executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Loops for as long as isPrepared stays false, so sendSSAndHttpRequest here
                    // always runs on the executor thread, not the UI thread.
                    while (!isPrepared) {
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendSSAndHttpRequest();
                }
            });
        } else {
            isVisible = false;
            removeSSRequest();
            onShowPopupBar();
        }
    }

    /**
     * Unsubscribes only while visible, because hiding the page already removed the subscriptions
     * in setUserVisibleHint.
     */
    public void onPause(){
        super.onPause();
        MQS.canShowChar = false;
        if(isVisible)
            removeSSRequest();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept false while inflating and binding, so the waiting thread started in
        // setUserVisibleHint cannot subscribe against views that do not exist yet.
        isPrepared = false;
        res = MQS.overall_resources;
        view = inflater.inflate(R.layout.quote_quote_main,null,false);
        // The A-share detail layout is inflated apart and must exist before initViews, which binds
        // its views through initViewsForAShare(view2).
        view2 = inflater.inflate(R.layout.quote_for_ashare_ss, null, false);
        initViews();
        // -1, -1 is MATCH_PARENT for both width and height, so the detail block fills display_ll.
        display_ll.addView(view2, -1, -1);
        isPrepared = true;
        if (MQS.isLoginOn) {
            sendAPIPortfolioHolding();
        }
        return view;
    }

    /**
     * Re-enables chart display, which onPause turns off.
     */
    public void onResume() {
        super.onResume();
        MQS.canShowChar = true;
    }

    /**
     * Builds fieldList as fid, then fid_a, then the converted special names. It reads codes, so it
     * must run after codes holds the current code, as sendSSAndHttpRequest arranges.
     */
    private void initField() {
        // A new list on every call, so repeated subscriptions do not pile up fields.
        // removeSSRequest later unsubscribes this same list.
        fieldList=new ArrayList<String>();
        for(String fieldName:fid) fieldList.add(fieldName);
        for(String fieldName:fid_a) fieldList.add(fieldName);
        ArrayList<String> fids = new ArrayList<String>();
        for(String s : special){
            fids.add(s);
        }
        fieldList.addAll(MQS.reformToRealFieldID(fids, false, codes));
    }

    // A share
    private void initViewsForAShare(View viwe){
        // Every view here is looked up in the passed-in detail layout, not in the main layout.
        volume_a = (TransTextView) viwe.findViewById(R.id.volume);
        turnover_a = (TransTextView) viwe.findViewById(R.id.turnover);
        NoofTr_a = (TransTextView) viwe.findViewById(R.id.NoofTr);
        peratio_a = (TransTextView) viwe.findViewById(R.id.peratio);
        onemthhigh_a = (TransTextView) viwe.findViewById(R.id.onemthhigh);
        onemthlow_a = (TransTextView) viwe.findViewById(R.id.onemthlow);
        q52whigh_a = (TransTextView) viwe.findViewById(R.id.q52whigh);
        q52wlow_a = (TransTextView) viwe.findViewById(R.id.q52wlow);
        boardlot_a = (TransTextView) viwe.findViewById(R.id.boardlot);
        spread_a = (TransTextView) viwe.findViewById(R.id.spread);
        currency_a = (TransTextView) viwe.findViewById(R.id.currency);
        limit_up = (TransTextView) viwe.findViewById(R.id.limit_up);
        limit_down = (TransTextView) viwe.findViewById(R.id.limit_down);
        volume_ratio = (TransTextView) viwe.findViewById(R.id.volume_ratio);
        order = (TransTextView) viwe.findViewById(R.id.order);
        turnover_rate = (TransTextView) viwe.findViewById(R.id.turnover_rate);
        fr_float_mkt = (TransTextView) viwe.findViewById(R.id.fr_float_mkt);
        admissionfee = (TransTextView) viwe.findViewById(R.id.admissionfee);
        one_month_chg = (TransTextView) viwe.findViewById(R.id.one_month_chg);
        three_month_chg = (TransTextView) viwe.findViewById(R.id.three_month_chg);
        six_month_chg = (TransTextView) viwe.findViewById(R.id.six_month_chg);
        one_year_chg = (TransTextView) viwe.findViewById(R.id.one_year_chg);
        s10d_sma = (TransTextView) viwe.findViewById(R.id.s10d_sma);
        s20d_sma = (TransTextView) viwe.findViewById(R.id.s20d_sma);
        s50d_sma = (TransTextView) viwe.findViewById(R.id.s50d_sma);
        s250d_sma = (TransTextView) viwe.findViewById(R.id.s250d_sma);

        tr_holding = (LinearLayout) viwe.findViewById(R.id.tr_holding);
        // The holding row stays hidden until setHolding makes it visible.
        tr_holding.setVisibility(View.GONE);
        onHand = (TransTextView) viwe.findViewById(R.id.onHand);
        mkvalue = (TransTextView) viwe.findViewById(R.id.marketvolume);
    }

    /**
     * Binds the main quote views, wires the chart and order icons, and sets up chart interaction
     * according to login state and chart mode.
     */
    private void initViews() {
        display_ll = (LinearLayout) view.findViewById(R.id.display_ll);
        enlarge = (ImageView) view.findViewById(R.id.enlargeImage);
        arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
        image_bid = (ImageView) view.findViewById(R.id.image_bid);
        image_ask = (ImageView) view.findViewById(R.id.image_ask);
        nominal = (TransTextView) view.findViewById(R.id.nominal);
        updown = (TransTextView) view.findViewById(R.id.updown);
        updown_num = (TransTextView) view.findViewById(R.id.updown_num);
        open = (TransTextView) view.findViewById(R.id.open);
        ask = (TransTextView) view.findViewById(R.id.ask);
        bid = (TransTextView) view.findViewById(R.id.bid);
        high = (TransTextView) view.findViewById(R.id.high);
        low = (TransTextView) view.findViewById(R.id.low);
        high_tv = (TransTextView) view.findViewById(R.id.high_tv);
        low_tv = (TransTextView) view.findViewById(R.id.low_tv);
        previousclose = (TransTextView) view.findViewById(R.id.previousclose);

        initViewsForAShare(view2);

        rotate = (ImageView) view.findViewById(R.id.rotate);
        rotate.setVisibility(View.GONE);
        // The rotate image is faded in at alpha 200 when the animation starts and set to alpha 0
        // when it ends, so it shows only while the animation runs.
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

        chartView = view.findViewById(R.id.fiveminutechart_main);
        quoteChartTool = new QuoteChartTool(chartView, chart);
        // The chart is drawn as a background drawable on a software layer.
        chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        chartView.setBackgroundDrawable(chart);
        image_ask.setOnClickListener(this);
        image_bid.setOnClickListener(this);
        // Applies only when logged in and QuoteSSMainFM.instance.selectIndex is 0. Chart mode "1"
        // makes the chart and the enlarge icon open ChartActivity and shows a hint toast. Any
        // other mode removes the chart click and plays the rotate animation. If the condition
        // fails, rotate stays GONE and the chart gets no click listener.
        if(MQS.isLoginOn && QuoteSSMainFM.instance.selectIndex == 0){
            if(SettingHandler.chartMode.equals("1")){
                rotate.setVisibility(View.GONE);
                Toast.makeText(MQS.overall_context, R.string.jump_to_chart, Toast.LENGTH_SHORT).show();
                chartView.setOnClickListener(this);
                enlarge.setVisibility(View.VISIBLE);
                enlarge.setOnClickListener(this);
            }else {
                chartView.setOnClickListener(null);
                enlarge.setVisibility(View.GONE);
                rotate.setVisibility(View.VISIBLE);
                rotate.startAnimation(ani);
            }
        }
    }

    /**
     * Blanks the price and detail views and hides the arrow. The holding row is not touched here.
     */
    private void clearAll() {
        TransTextView[] fvalue = {nominal, updown, updown_num, open, previousclose, ask, bid, high, low, volume_a, turnover_a, NoofTr_a, peratio_a, onemthhigh_a, onemthlow_a, q52whigh_a, q52wlow_a, boardlot_a, spread_a, currency_a, limit_up, limit_down, volume_ratio, order, turnover_rate, fr_float_mkt, admissionfee, one_month_chg, three_month_chg, six_month_chg, one_year_chg, s10d_sma, s20d_sma, s50d_sma, s250d_sma};
        for (TransTextView view : fvalue) {
            view.setText("");
        }
        arrow_img.setVisibility(View.GONE);
    }

    /**
     * A view changes only when its key is in the map, so fields missing from a batch keep their
     * earlier text.
     */
    private void setValueForAShare(HashMap<String, Object> valueMap){
        if(valueMap.containsKey("37")) turnover_a.setText(valueMap.get("37").toString());
        if(valueMap.containsKey("38")) volume_a.setText(valueMap.get("38").toString());
        if(valueMap.containsKey("39")) NoofTr_a.setText(valueMap.get("39").toString());
        if(valueMap.containsKey("84")) boardlot_a.setText(valueMap.get("84").toString());
        if(valueMap.containsKey("86")) spread_a.setText(valueMap.get("86").toString());
        if(valueMap.containsKey("85")) currency_a.setText(valueMap.get("85").toString());
        if(valueMap.containsKey("11")) q52whigh_a.setText(valueMap.get("11").toString());
        if(valueMap.containsKey("12")) q52wlow_a.setText(valueMap.get("12").toString());
        if(valueMap.containsKey("9")) onemthhigh_a.setText(valueMap.get("9").toString());
        if(valueMap.containsKey("10")) onemthlow_a.setText(valueMap.get("10").toString());
        if(valueMap.containsKey("43")) peratio_a.setText(valueMap.get("43").toString());
        if(valueMap.containsKey("325")) limit_up.setText(valueMap.get("325").toString());
        if(valueMap.containsKey("326")) limit_down.setText(valueMap.get("326").toString());
        // Runs after setValue has set the arrow from field 40, so when 327 is in the same batch,
        // AShareTool gets the last say on arrow_img.
        if(valueMap.containsKey("327")) AShareTool.checkLimitUpAndDown(valueMap.get("327").toString(),arrow_img);

        if(valueMap.containsKey("59")) volume_ratio.setText(valueMap.get("59").toString());
        if(valueMap.containsKey("OrderRatioAH")) order.setText(valueMap.get("OrderRatioAH").toString());
        if(valueMap.containsKey("324S1")) turnover_rate.setText(valueMap.get("324S1").toString());
        if(valueMap.containsKey("18")) fr_float_mkt.setText(valueMap.get("18").toString());
        // Admission fee is board lot times last price. For example, lot 100 and price 12.34 give
        // 1234.0 before formatRoundNumber1DB. If the formatted price text does not parse as a
        // double, the exception is printed and the fee keeps its earlier text.
        if(Doardlot!=0L&&valueMap.containsKey("34")&&!valueMap.get("34").equals("")) {
            try {
                double last = Double.valueOf(valueMap.get("34").toString());
                admissionfee.setText(StockFormatter.formatRoundNumber1DB( Doardlot * last+""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(valueMap.containsKey("237")) one_month_chg.setText(valueMap.get("237").toString());
        if(valueMap.containsKey("323")) three_month_chg.setText(valueMap.get("323").toString());
        if(valueMap.containsKey("238")) six_month_chg.setText(valueMap.get("238").toString());
        if(valueMap.containsKey("239")) one_year_chg.setText(valueMap.get("239").toString());
        if(valueMap.containsKey("5")) s10d_sma.setText(valueMap.get("5").toString());
        if(valueMap.containsKey("6")) s20d_sma.setText(valueMap.get("6").toString());
        if(valueMap.containsKey("7")) s50d_sma.setText(valueMap.get("7").toString());
        if(valueMap.containsKey("8")) s250d_sma.setText(valueMap.get("8").toString());

        // Reset to black first so an earlier highlight does not linger. The comparison reads the
        // displayed texts, so it also uses values left over from earlier batches.
        high.setTextColor(Color.BLACK);
        if(!q52whigh_a.getText().toString().equals("") && !high.getText().toString().equals("")){
            if(!StockFormatter.formatAndCompareStockHigh(high.getText().toString(), q52whigh_a.getText().toString())){
                high.setTextColor(Color.BLACK);
            }else{
                int i;
                // Setting "0" marks a day high that passes formatAndCompareStockHigh against the
                // 52-week high with the up colour. Any other setting uses the down colour.
                if(SettingHandler.arrowColor.equals("0")){
                    i = res.getColor(R.color.up);
                }else{
                    i = res.getColor(R.color.down);
                }
                high.setTextColor(i);
            }
        }

        // Mirrors the high check against the 52-week low. The colours are swapped: down for
        // setting "0", up otherwise.
        low.setTextColor(Color.BLACK);
        if(!q52wlow_a.getText().toString().equals("") && !low.getText().toString().equals("")){
            if(!StockFormatter.formatAndCompareStockLow(low.getText().toString(), q52wlow_a.getText().toString())){
                low.setTextColor(Color.BLACK);
            }else{
                int i;
                if(SettingHandler.arrowColor.equals("0")){
                    i = res.getColor(R.color.down);
                }else{
                    i = res.getColor(R.color.up);
                }
                low.setTextColor(i);
            }
        }
    }

    /**
     * Applies the core quote fields, then always calls setValueForAShare with the same map.
     */
    private void setValue(HashMap<String, Object> valueMap) {
        if(valueMap.containsKey("34")) nominal.setText(valueMap.get("34").toString());
        if(valueMap.containsKey("36")) updown.setText(valueMap.get("36").toString());
        if(valueMap.containsKey("40")) {
            String lastData = valueMap.get("40").toString();
            updown_num.setText(lastData);
            // ColorArrowUtil turns the signed change text into an int array: [0] is the nominal
            // text colour, [1] is the arrow background resource and [2] is the arrow visibility.
            int[] currentColorArrowInt = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, lastData);
            nominal.setTextColor(currentColorArrowInt[0]);
            arrow_img.setBackgroundResource(currentColorArrowInt[1]);
            arrow_img.setVisibility(currentColorArrowInt[2]);
        }
        if(valueMap.containsKey("53")) bid.setText(valueMap.get("53").toString());
        if(valueMap.containsKey("52")) ask.setText(valueMap.get("52").toString());
        if(valueMap.containsKey("54")) open.setText(valueMap.get("54").toString());
        if(valueMap.containsKey("41")) high.setText(valueMap.get("41").toString());
        if(valueMap.containsKey("42")) low.setText(valueMap.get("42").toString());
        if(valueMap.containsKey("49")) {
            previousclose.setText(valueMap.get("49").toString());
        }
        setValueForAShare(valueMap);
    }

    /**
     * Runs on the executor thread and only builds display strings in valueMap. A key that is
     * present but null maps to "", so the view is blanked rather than left unchanged.
     */
    private void setReturnCodeData(String returnCode, HashMap<String, Object> valueMap, Map<String, Object> fieldValueMap) {
        if (fieldValueMap.containsKey("34"))
            valueMap.put("34", fieldValueMap.get("34") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("34"))));
        // Positive percentages get a "+" and every value is wrapped as "(…%)". For example, 1.5
        // becomes "(+" plus the 3-decimal form plus "%)". Zero and negative values get no added
        // sign. The value must be a Double, or the cast fails.
        if (fieldValueMap.containsKey("36"))
            valueMap.put("36", fieldValueMap.get("36") == null ? "" : "("+ (((Double) fieldValueMap.get("36")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("36").toString()))+"%)");
        if (fieldValueMap.containsKey("40"))
            valueMap.put("40", fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()) : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("40").toString()));
        if (fieldValueMap.containsKey("53"))
            valueMap.put("53", fieldValueMap.get("53") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("53"))));
        if (fieldValueMap.containsKey("52"))
            valueMap.put("52", fieldValueMap.get("52") == null ? "" : StockFormatter.formatnormal(String.valueOf(fieldValueMap.get("52"))));
        if (fieldValueMap.containsKey("41"))
            valueMap.put("41", fieldValueMap.get("41") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("41").toString()));
        if (fieldValueMap.containsKey("42"))
            valueMap.put("42", fieldValueMap.get("42") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("42").toString()));
        if (fieldValueMap.containsKey("49")) {
            String prevClose = fieldValueMap.get("49") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("49").toString());
            // The previous close goes straight to the chart drawable from this thread. Only the
            // redraw is posted to chartView's UI thread.
            if(chartView != null){
                chart.setPrevClose(prevClose);
                chartView.post(new Runnable() {
                    @Override
                    public void run() {
                        chartView.invalidate();
                    }
                });
            }
            valueMap.put("49", prevClose);
        }
        if (fieldValueMap.containsKey("54"))
            valueMap.put("54", fieldValueMap.get("54") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("54").toString()));
        // Keeps the first three characters of the currency. Strings shorter than three give "".
        if (fieldValueMap.containsKey("85"))
            valueMap.put("85", fieldValueMap.get("85") == null ? "" : ((String) fieldValueMap.get("85")).length() >= 3 ? ((String) fieldValueMap.get("85")).substring(0, 3) : "");
        if (fieldValueMap.containsKey("11"))
            valueMap.put("11", fieldValueMap.get("11") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("11").toString()));
        if (fieldValueMap.containsKey("12"))
            valueMap.put("12", fieldValueMap.get("12") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("12").toString()));
        if (fieldValueMap.containsKey("9"))
            valueMap.put("9", fieldValueMap.get("9") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("9").toString()));
        if (fieldValueMap.containsKey("10"))
            valueMap.put("10", fieldValueMap.get("10") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("10").toString()));
        // Turnover and volume must arrive as Long for this cast, and are then shortened by
        // bigNumVolumeFormatEx1.
        if (fieldValueMap.containsKey("37"))
            valueMap.put("37", fieldValueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("37")));
        if (fieldValueMap.containsKey("38"))
            valueMap.put("38", fieldValueMap.get("38") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) fieldValueMap.get("38")));
        if (fieldValueMap.containsKey("39"))
            valueMap.put("39", fieldValueMap.get("39") == null ? "" : String.valueOf(fieldValueMap.get("39")));
        if (fieldValueMap.containsKey("84"))
            valueMap.put("84", fieldValueMap.get("84") == null ? "" : String.valueOf(fieldValueMap.get("84")));
        // The spread arrives as "a|b" and is shown reversed as "b/a". When one side is empty,
        // split leaves a single part: a leading "|" means the first side is missing, giving "b/".
        // Otherwise the trailing "|" is dropped, giving "/a". An empty string is also a one-part
        // result and is shown as blank.
        if (fieldValueMap.containsKey("86")) {
            String formatValue0 = "";
            if (fieldValueMap.get("86") != null) {
                String origin = ((String) fieldValueMap.get("86"));
                String[] vals = ((String) fieldValueMap.get("86")).split("\\|");
                // Example: "0.01|0.02" splits into two parts, each is formatted to 3 decimals, and
                // the result shows as "0.02/0.01". An empty side is left as "" and is not
                // formatted.
                if (vals.length == 2) {
                    if (!vals[0].equals(""))
                        vals[0] = StockFormatter.formatRoundNumber3DB(vals[0]);
                    if (!vals[1].equals(""))
                        vals[1] = StockFormatter.formatRoundNumber3DB(vals[1]);
                    formatValue0 = vals[1] + "/" + vals[0];
                } else if (vals.length == 1) {
                    // A trailing-empty input such as "0.01|" splits to one part and becomes
                    // "/0.01" by dropping the last character, without the formatting used in the
                    // two-part branch.
                    if (origin.startsWith("|"))
                        formatValue0 = origin.substring(1, origin.length()).toString() + "/";
                    else if (origin.length() > 0)
                        formatValue0 = "/" + origin.substring(0, origin.length() - 1).toString();
                }
            }
            valueMap.put("86", formatValue0);
        }
        if (fieldValueMap.containsKey("325"))
            valueMap.put("325", fieldValueMap.get("325") == null ? "" : StockFormatter.formatRoundNumber2DB(fieldValueMap.get("325").toString()));
        if (fieldValueMap.containsKey("326"))
            valueMap.put("326", fieldValueMap.get("326") == null ? "" : StockFormatter.formatRoundNumber2DB(fieldValueMap.get("326").toString()));
        // Stored only when non-null. A null 327 therefore leaves the arrow state as it was, unlike
        // the other fields, which blank.
        if (fieldValueMap.containsKey("327")) {
            if (fieldValueMap.get("327") != null)
                valueMap.put("327", fieldValueMap.get("327").toString());
        }
        if (fieldValueMap.containsKey("43"))
            valueMap.put("43", fieldValueMap.get("43") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("43").toString()));
        if (fieldValueMap.containsKey("59"))
            valueMap.put("59", fieldValueMap.get("59") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("59").toString()));
        // A positive order ratio gets a "+". A null struct adds nothing to the map.
        if (fieldValueMap.containsKey("OrderRatioAH")) {
            if (fieldValueMap.get("OrderRatioAH") != null) {
                double value = ((OrderRatioStruct) fieldValueMap.get("OrderRatioAH")).getOrderRatio();
                String ovalue = value > 0 ? "+" + StockFormatter.formatRoundNumber3DB(String.valueOf(value)) : StockFormatter.formatRoundNumber3DB(String.valueOf(value));
                valueMap.put("OrderRatioAH", ovalue);
            }
        }
        if (fieldValueMap.containsKey("324S1")) {
            TurnOverRateStruct t = (TurnOverRateStruct) fieldValueMap.get("324S1");
            if (t != null) {
                // The rate is scaled by 100 and suffixed with "%". For example, 0.05 becomes 5.0,
                // formatted to 3 decimals, then "%".
                String s = StockFormatter.formatRoundNumber3DB((t.getTurnOverRate() * 100) + "");
                valueMap.put("324S1", s + "%");
            }
        }
        if (fieldValueMap.containsKey("18")) {
            // Field 18 must be a Double. It is rounded to the nearest long before big-number
            // formatting.
            valueMap.put("18", fieldValueMap.get("18") == null ? "" : StringUtil.bigNumVolumeFormatEx1(Long.valueOf(Math.round((double) fieldValueMap.get("18")))));
        }
        // Overwrites the string stored for 84 above with the Long itself, and updates the board
        // lot used for the admission fee. setValueForAShare calls toString, so the text shown is
        // the same.
        if (fieldValueMap.containsKey("84") && fieldValueMap.get("84") != null) {
            Doardlot = (long) fieldValueMap.get("84");
            valueMap.put("84", Doardlot);
        }
        if (fieldValueMap.containsKey("5"))
            valueMap.put("5", fieldValueMap.get("5") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("5").toString()));
        if (fieldValueMap.containsKey("6"))
            valueMap.put("6", fieldValueMap.get("6") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("6").toString()));
        if (fieldValueMap.containsKey("7"))
            valueMap.put("7", fieldValueMap.get("7") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("7").toString()));
        if (fieldValueMap.containsKey("8"))
            valueMap.put("8", fieldValueMap.get("8") == null ? "" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("8").toString()));

        // The period changes get a "+" when positive and always end in "%". The value must be a
        // Double.
        if (fieldValueMap.containsKey("237"))
            valueMap.put("237", fieldValueMap.get("237") == null ? "" : ((Double) fieldValueMap.get("237")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("237").toString()) + "%" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("237").toString()) + "%");
        if (fieldValueMap.containsKey("323"))
            valueMap.put("323", fieldValueMap.get("323") == null ? "" : ((Double) fieldValueMap.get("323")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("323").toString()) + "%" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("323").toString()) + "%");
        if (fieldValueMap.containsKey("238"))
            valueMap.put("238", fieldValueMap.get("238") == null ? "" : ((Double) fieldValueMap.get("238")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("238").toString()) + "%" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("238").toString()) + "%");
        if (fieldValueMap.containsKey("239"))
            valueMap.put("239", fieldValueMap.get("239") == null ? "" : ((Double) fieldValueMap.get("239")) > 0 ? "+" + StockFormatter.formatRoundNumber3DB(fieldValueMap.get("239").toString()) + "%" : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("239").toString()) + "%");

    }

    /**
     * Parses value as exactly three "|" parts: days, then event code. The value 100 means absent,
     * and if either is absent the view is hidden. Event 1 to 3 picks a label and navigates to the
     * dividend menu on click. Event 4 shows results and is not clickable. Any other event hides
     * the view, though its text is still set.
     */
    private void showReminder4DivResult(TransTextView tv, String value) {
        int resID = res.getColor(R.color.white); // default text color
        String whichEvent = "", t = "";
        int days = 100, event = 100; // 100 = not progress
        boolean canClick = true;
        if (value != null && !value.equals("")) {
            String[] vals = value.split("\\|");
            if (vals.length == 3) {
                if (vals[0] != null && !vals[0].equals(""))
                    days = Integer.valueOf(vals[0]);
                else
                    days = 100;
                if (vals[1] != null && !vals[1].equals(""))
                    event = Integer.valueOf(vals[1]);
                else
                    event = 100;
            }
        }
        tv.setOnClickListener(null);
        if (days != 100 && event != 100) {
            tv.setVisibility(View.VISIBLE);
            switch (event) {
                case 1:
                    whichEvent = res.getString(R.string.reminder_exdate);
                    break;
                case 2:
                    whichEvent = res.getString(R.string.reminder_paydate);
                    break;
                case 3:
                    whichEvent = res.getString(R.string.reminder_dividend);
                    break;
                case 4:
                    whichEvent = res.getString(R.string.reminder_results);
                    canClick = false;
                    resID = res.getColor(R.color.white);
                    break;
                default:
                    tv.setVisibility(View.GONE);
                    break;
            }

            // Two or more days gives the count followed by the trading-day label, padded with
            // spaces in English. For example, 3 gives "3" then the label. 1 means next trading
            // day, 0 means today, and a negative count uses the latest label.
            if (days >= 2) {
                t = res.getString(R.string.reminder_tranday);
                if (MQS.checkLan("en"))
                    t = " " + t + " ";
                t = days + t;
            } else if (days == 1) {
                t = res.getString(R.string.reminder_nexttranday);
            } else if (days == 0) {
                t = res.getString(R.string.reminder_today);
            } else if (days < 0) {
                t = res.getString(R.string.reminder_latest);
            }
            if (MQS.checkLan("en"))
                t += " ";

            String temp = t + whichEvent;

            tv.setText(temp);
            tv.setTextColor(resID);
            tv.setUnderlineText(true);
            if (canClick) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MenuFragment.changeMainMenu(MenuFragment.DIVIDEN);
                    }
                });
            } else {
                tv.setOnClickListener(null);
            }
        } else
            tv.setVisibility(View.GONE);
    }

    /**
     * Switches subscriptions to the current MQS.searchCode. The chart and quote requests both use
     * command type "2" when SettingHandler.updateType is "1", and "1" otherwise.
     */
    public void sendSSAndHttpRequest() {
        // send quote request
        curCode = MQS.searchCode;
        // Cleared first so only the current code is subscribed and later removed.
        codes.clear();
        codes.add(curCode);
        initField();
        if(SettingHandler.updateType.equals("1")){
            sendChartData("2");
            sendQuoteRequest(codes, fieldList,"2");
        }else{
            sendChartData("1");
            sendQuoteRequest(codes, fieldList,"1");
        }
    }

    /**
     * Unsubscribes the codes and fieldList from the last subscribe, plus the chart's code and
     * interval if a chart model exists.
     */
    private void removeSSRequest() {
        removeQuoteRequest(codes, fieldList);
        if(chartModel != null)
            ChartCommand.unsubscribeSSData(chartModel.getCode(), chartModel.getInterval());
    }

    /**
     * Creates a fresh ChartModel for the "I5A" interval on every subscribe, replacing the one
     * MyRunnable checks. It clears the drawable's data and previous close so the old code's line
     * is not drawn over the new one.
     */
    private void sendChartData(String commandType) {
        String code = curCode;
        chartModel = new ChartModel();
        chartModel.setCode(code);
        chartModel.setInterval("I5A");
        timeInfo = ChartDataFormatter.getTimeInfo(code);
        quoteChartTool.setTimeInfo(timeInfo);
        chart.setChartData(null);
        chart.setPrevClose(null);
        quoteChartTool.subscribeDataForMinute(chartModel,commandType);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.enlargeImage:
            case R.id.fiveminutechart_main:
                Intent intent = new Intent(MQS.overall_activity, ChartActivity.class);
                intent.putExtra("code", curCode);
                intent.putExtra("interval", "I5A");
                startActivity(intent);
                break;
            case R.id.image_bid:
                // Needs a search code and a non-blank bid. The price is parsed from the displayed
                // text, and a parse failure is only logged, so no ticket opens.
                if (!MQS.searchCode.equals("") && !bid.getText().equals("")) {
                    try {
                        double bidPrice = Double.parseDouble(bid.getText().toString());
                        Bundle extras = new Bundle();
                        // Drops the "SH." prefix for the ticket. For example, "SH.123456" becomes
                        // "123456".
                        extras.putString("STOCK_CODE", MQS.searchCode.startsWith("SH.") ? MQS.searchCode.replace("SH.", "") : MQS.searchCode);
                        extras.putString("BID_ASK", "B");
                        extras.putBoolean("SET_NOMINAL_PRICE", false);
                        extras.putString("ALLOW_ACTION", "C");
                        extras.putDouble("PRICE", bidPrice);
                        extras.putBoolean("FLOAT_WIN", true);
                        extras.putBoolean("RT_QUOTE", false);
                        extras.putString("ORDER_ACTION", "N");
                        extras.putString("EXCHANGE_CODE", "SH-A");
                        openNewOrderWindow(getView(), extras);
                    } catch (NumberFormatException nfe) {
                        Log.e("Quote", "NumberFormatException, when click image_bid. _code=" + MQS.searchCode + ", bid price =" + bid.getText());
                    }
                }
                break;
            case R.id.image_ask:
                // Same as the bid path, but with "A" and the displayed ask price.
                if (!MQS.searchCode.equals("") && !ask.getText().equals("")) {
                    try {
                        double askPrice = Double.parseDouble(ask.getText().toString());
                        Bundle extras = new Bundle();
                        extras.putString("STOCK_CODE", MQS.searchCode.startsWith("SH.") ? MQS.searchCode.replace("SH.", "") : MQS.searchCode);
                        extras.putString("BID_ASK", "A");
                        extras.putBoolean("SET_NOMINAL_PRICE", false);
                        extras.putString("ALLOW_ACTION", "C");
                        extras.putDouble("PRICE", askPrice);
                        extras.putBoolean("FLOAT_WIN", true);
                        extras.putBoolean("RT_QUOTE", false);
                        extras.putString("ORDER_ACTION", "N");
                        extras.putString("EXCHANGE_CODE", "SH-A");
                        openNewOrderWindow(getView(), extras);
                    } catch (NumberFormatException nfe) {
                        Log.e("Quote", "NumberFormatException, when click image_ask. _code=" + MQS.searchCode + ", ask price =" + ask.getText());
                    }
                }
                break;
        }
    }

    /**
     * Reuses a ticket that is still open or creates one. On dismiss it restores
     * QuoteSSMainFM.instance as the current main fragment and drops the reference, so the next tap
     * builds a new ticket.
     */
    public void openNewOrderWindow(View v, Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        if (chinaTicket == null) {
            chinaTicket = new BidAskChinaTicketForQuoteFM(this);
        }
        chinaTicket.showPopupWindow(intent, getActivity());
        chinaTicket.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MQS.currentMainFragment = QuoteSSMainFM.instance;
                chinaTicket = null;
            }
        });
    }

    private void sendAPIPortfolioHolding() {
        // Holdings come from the trade API: only a trade login has a session for it.
        if (!MQS.isContainTrade) return;
        // Placeholders shown while the request is pending. The row itself becomes visible only
        // when setHolding runs.
        onHand.setText("---");
        mkvalue.setText("---");
        tr_holding.setBackgroundColor(Color.TRANSPARENT);
        // Uses the session id from the login data and the code without its "SH." prefix. The reply
        // arrives on apiPortfolioHoldingMsgHandler.
        TradeApi.sendAPIPortfolioHolding(this, ConnectionTool.loginDataMap.get("sessionId"),
                MQS.searchCode.startsWith("SH.") ? MQS.searchCode.replace("SH.", "") : MQS.searchCode,
                exchangeCode, apiPortfolioHoldingMsgHandler);
    }

    /**
     * Makes the row visible in both cases. A holding shows its quantity and market value on a
     * yellow background. No holding shows "---" on a transparent background.
     */
    private void setHolding(ClientPortfolioStruct clientPortfolioStruct){
        tr_holding.setVisibility(View.VISIBLE);
        if(clientPortfolioStruct != null){
            onHand.setText(clientPortfolioStruct.getStockOnHand());
            mkvalue.setText(Util.getFormattedAmountMoneyNoDec(clientPortfolioStruct.getMktValue()));
            tr_holding.setBackgroundColor(Color.YELLOW);
        }else{
            onHand.setText("---");
            mkvalue.setText("---");
            tr_holding.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Acts only on String replies while the fragment is attached. Replies that MQS.checkErrorMsg
     * flags leave the placeholders in place.
     */
    private Handler apiPortfolioHoldingMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAdded() && msg.obj instanceof String) {
                ClientPortfolioStruct clientPortfolioStruct;
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    clientPortfolioStruct = updatePortfolioHolding(msg.obj.toString());
                    setHolding(clientPortfolioStruct);
                }
            }
        }
    };

    /**
     * The literal "RTN00001", non-JSON text, or JSON missing returnCode, totalRecord or
     * portfolioHoldingList all give null. Otherwise the first parsed holding is returned, and an
     * empty list also gives null.
     */
    private ClientPortfolioStruct updatePortfolioHolding(String responseMsg) {
        ArrayList<ClientPortfolioStruct> itemList = new ArrayList<ClientPortfolioStruct>();
        ClientPortfolioStruct clientPortfolioStruct = null;
        if (!responseMsg.equals("RTN00001")) {
            Map<String, String> resultMap = null;
            if (Util.isJSON(responseMsg)) {
                resultMap = Util.getJSONData(responseMsg);
                if (resultMap.containsKey("returnCode") && resultMap.containsKey("totalRecord") && resultMap.containsKey("portfolioHoldingList"))
                    itemList = ClientPortfolioFM.getJSONClientPortfolio(responseMsg, false);
            }
        }
        if (itemList != null && itemList.size() > 0)
            clientPortfolioStruct = itemList.get(0);
        return clientPortfolioStruct;
    }

    @Override
    public void onShowPopupBar() {
        super.onShowPopupBar();
        if (chinaTicket != null) {
            chinaTicket.dismissPopupWindow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onShowPopupBar();
    }
}

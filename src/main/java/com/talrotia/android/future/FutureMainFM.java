/*
 * Hosts the futures screen: a header quoting one index (value, change and percent change) above a
 * child fragment that is either FutureContentFrag or FutureDepthFrag, swapped by two buttons
 * through changeMenu. The spinner position decides the index code, whether an index line is drawn
 * on the child's chart, and which two contract codes _refreshCodes builds from MQS.FUTURE_MAP.
 * Requests go out for a market-state field on HSI and for four index fields, then for the child's
 * own data; pushed data arrives in _refresh, is handed to the child's handler and updates the
 * header. onResume fetches the market status off the main thread and then posts SELECTED_SPINNER
 * to choose the starting future.
 */
package com.talrotia.android.future;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.SpinerArrayAdapter;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FutureMainFM extends BaseFragment {
    /**
     * Set to the fragment each time it resumes.
     */
    public static FutureMainFM instance;
    public static String[] futures_options;
    /**
     * Code of the index shown in the header and requested with indexFieldList; reset to HSIS.HSI
     * in initView and changed by the spinner listener.
     */
    public static String indexBarCode = "HSIS.HSI";
    /**
     * Together with dnominal, holds the latest field 49 and field 34 values for the index; both
     * are cleared to null by clearAll, passed to the child's updatePrem, and used to pick the
     * chart line in changeIndexLineAndDrawChart.
     */
    public static Double dclose;
    public static Double dnominal;
    public static Button btn_return_futures;
    public static TransTextView title;
    /**
     * Selected spinner position; static, so it outlives a view, is set by onResume before the
     * spinner is synced, and is reset to 0 in onDestroyView.
     */
    public static int currentFutureIndex;
    public static boolean two_decimal_places = false;
    /**
     * Set true on every spinner change that happens while a child exists.
     */
    public static boolean isNeedInitFVS = true;
    /**
     * Set true just before the depth or return button swaps the child.
     */
    public static boolean isNeedSendRequestByChild = false;

    /**
     * The task only posts message 201; scheduling is done by sendRequestByRefreshType, not by
     * initTimer.
     */
    public TimerTask futuresTask;
    public Timer futuresTimer;
    /**
     * Value last passed to the child's refreshChart; changeIndexLineAndDrawChart compares against
     * it so the chart is redrawn only when the value changes.
     */
    public String indexDrawLine;
    /**
     * True for spinner positions above 4.
     */
    public boolean isNeedDrawLine;
    public Button btn_depth;
    /**
     * Lets onResume pick a default position only on the first resume that has no jumpto target.
     */
    public boolean isFirstComeIn = true;

    TransTextView index_title, tvChange, perchange, nominal;
    Spinner spinner;
    private View view;
    private ImageView refresh, btn_chart;
    private FutureRefreshBaseFrag childFM;
    /**
     * Snapshot of MQS.hqi_qizhi_statue taken in initField; incoming field 292 values are compared
     * with it.
     */
    private int marketState;
    private String returnCode;

    /**
     * State request: code HSI with field 292. Index request: indexBarCode with fields 34, 36, 40
     * and 49, its code list rebuilt in sendRequestByRefreshType.
     */
    private List<String> stateCodeList = new ArrayList<String>();
    private List<String> stateFieldList = new ArrayList<String>();
    private List<String> indexCodeList = new ArrayList<String>();
    private List<String> indexFieldList = new ArrayList<String>();
    /**
     * The two contract codes for the current future; copied into childFM.codes, and emptied by
     * clearAll so the next sendRequestByRefreshType rebuilds them.
     */
    List<String> codes = new ArrayList<String>();
    private final int SELECTED_SPINNER = 1;

    /**
     * "2" in real-time mode and "1" in polled or manual mode, as set in sendRequestByRefreshType;
     * sent with every quote request and passed to the child.
     */
    public String commandType = "2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resetting isFirst makes the first sendRequest after each new view a no-op.
        view = inflater.inflate(R.layout.future_main_layout, null);
        isFirst = true;
        initView();
        return view;
    }

    private void initView() {

        initField();
        FutureChartForMinute.width = 0;
        FutureChartForMinute.height = 0;
        indexBarCode = "HSIS.HSI";
        futures_options = MQS.overall_resources.getStringArray(R.array.futures_options);

        index_title = (TransTextView) view.findViewById(R.id.index_hsi_title);
        nominal = (TransTextView) view.findViewById(R.id.nominal);
        tvChange = (TransTextView) view.findViewById(R.id.change);
        perchange = (TransTextView) view.findViewById(R.id.perchange);
        btn_return_futures = (Button) view.findViewById(R.id.btn_return_futures);
        btn_depth = (Button) view.findViewById(R.id.btn_depth);
        spinner = (Spinner) view.findViewById(R.id.spinner1);

        SpinerArrayAdapter spinnerAdapter = new SpinerArrayAdapter(MQS.overall_activity, R.layout.futures_spinner, futures_options);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // The listener does nothing while childFM is null.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long arg3) {
                if (childFM != null) {
                    isNeedInitFVS = true;
                    // Requests are removed while indexCodeList still holds the old index code,
                    // before indexBarCode changes; clearAll then empties codes so they are rebuilt
                    // for the new position.
                    removeRequest();
                    index_title.setText("");
                    clearAll();
                    // Positions 0, 1, 5, 6 quote HSI, positions 2, 3, 7, 8 quote CEI, and every
                    // other position, 4 included, quotes VHS; for example position 7 gives
                    // HSIS.CEI with isNeedDrawLine true.
                    if (position == 0 || position == 1 || position == 5 || position == 6) {
                        indexBarCode = "HSIS.HSI";
                        index_title.setText(MQS.overall_resources.getString(R.string.index_hsi));
                    } else if (position == 2 || position == 3 || position == 7 || position == 8) {
                        indexBarCode = "HSIS.CEI";
                        index_title.setText(MQS.overall_resources.getString(R.string.index_cei));
                    } else {
                        indexBarCode = "HSIS.VHS";
                        index_title.setText(MQS.overall_resources.getString(R.string.vhsString));
                    }

                    if (position > 4) {
                        isNeedDrawLine = true;
                    } else {
                        isNeedDrawLine = false;
                    }

                    if (position == 4) {
                        two_decimal_places = true;
                    } else {
                        two_decimal_places = true;
                    }
                    // arg1 can be null, in which case neither the colours nor the child's text
                    // change.
                    changeSpinnerBgByPosition(position, arg1);
                    // currentFutureIndex must be set before the request call below, because
                    // _refreshCodes reads it to build the contract codes.
                    currentFutureIndex = position;
                    // refresh data when switching index
                    sendRequestByRefreshType();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        title = (TransTextView) view.findViewById(R.id.futures_title);

        refresh = (ImageView) view.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends with the current commandType; it is swallowed if it is the first send
                // since the view was created.
                sendRequest();
            }
        });
        btn_chart = (ImageView) view.findViewById(R.id.btn_chart);
        // 8 is the value of View.GONE.
        btn_chart.setVisibility(8);

        btn_return_futures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button does nothing if its child type is already shown; otherwise
                // changeMenu replaces the child.
                if (childFM != null && !(childFM instanceof FutureContentFrag)) {
                    isNeedSendRequestByChild = true;
                    changeMenu(0);
                }
            }
        });
        btn_depth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childFM != null && !(childFM instanceof FutureDepthFrag)) {
                    isNeedSendRequestByChild = true;
                    changeMenu(1);
                }
            }
        });
        // changeMenu(0) makes btn_depth visible, so the MQS.contain503 check must come after it
        // for that flag to decide the final visibility.
        changeMenu(0);
        if (MQS.contain503 == false) {
            btn_depth.setVisibility(View.GONE);
        } else {

            btn_depth.setVisibility(View.VISIBLE);
        }
    }


    /**
     * In _refresh, field 34 feeds the header value and dnominal, 36 the percent change, 40 the
     * change and the value's colour, and 49 dclose.
     */
    private void initField() {
        marketState = MQS.hqi_qizhi_statue;
        stateCodeList.clear();
        stateCodeList.add("HSI");
        stateFieldList.clear();
        stateFieldList.add("292");
        indexFieldList.clear();
        indexFieldList.add("34");
        indexFieldList.add("36");
        indexFieldList.add("40");
        indexFieldList.add("49");
    }

    /**
     * Positions above 4 get white text on dropdown_fullt, others black text on dropdown_full; the
     * child is told the new position too.
     */
    private void changeSpinnerBgByPosition(int position, View arg1) {
        TextView tv = (TextView) arg1;
        if (tv != null) {
            if (position > 4) {
                tv.setTextColor(MQS.overall_resources.getColor(R.color.White));
                spinner.setBackgroundResource(R.drawable.dropdown_fullt);
            } else {
                tv.setTextColor(MQS.overall_resources.getColor(R.color.black));
                spinner.setBackgroundResource(R.drawable.dropdown_full);
            }
            if (childFM != null)
                childFM.changeTextByIndex(position);
        }
    }

    private void clearAll() {
        dnominal = null;
        dclose = null;
        codes.clear();
        nominal.setText("");
        tvChange.setText("");
        perchange.setText("");
        if (childFM != null) {
            // Both contract-month slots of the child, 0 and 1, are cleared.
            childFM.clearMonth(0);
            childFM.clearMonth(1);
        }
    }

    /**
     * Cancels any earlier timer first so a previous one is not left running; the daemon timer's
     * task only posts 201, so sendRequest runs through mHandler rather than on the timer thread.
     */
    public void initTimer() {
        destoryTimer();
        futuresTimer = new Timer(true);
        futuresTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(201);
            }
        };
    }

    public void destoryTimer() {
        if (futuresTask != null) {
            futuresTask.cancel();
            futuresTask = null;
        }
        if (futuresTimer != null) {
            futuresTimer.cancel();
            futuresTimer = null;
        }
    }

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        // An empty push is ignored entirely, so MQS.isRefresh and the child are not touched.
        if (dataStructList.size() == 0) {
            return;
        }
        MQS.isRefresh = true;
        if (childFM != null) {
            // The child receives the whole list with what = 756934658 before the header is
            // processed, including entries the header ignores.
            childFM.mHandler.sendMessage(Message.obtain(childFM.mHandler, 756934658, dataStructList));
        }
        for (DataStruct quoteQuote : dataStructList) {
            if (quoteQuote instanceof QuoteQueue) {
                List<QuoteStruct> list = ((QuoteQueue) quoteQuote).getQueue();
                for (QuoteStruct qs : list) {
                    returnCode = qs.getCode();
                    Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                    // update market state
                    if (returnCode.equals("HSI") && fieldValueMap.containsKey("292")) {
                        MQS.fi = (FieldInfoList) fieldValueMap.get("292");
                        String s = MQS.fi.getList().get(0).getValue();
                        if (s != null && !s.equals("")) {
                            try {
                                // When it differs from marketState, the global state is stored and
                                // a content child gets its index line and both month charts
                                // refreshed.
                                if (marketState != (Integer.parseInt(s))) {
                                    MQS.hqi_qizhi_statue = Integer.parseInt(s);
                                    if (childFM != null && childFM instanceof FutureContentFrag) {
                                        changeIndexLineAndDrawChart();
                                        ((FutureContentFrag) childFM).refreshChartWhenStateChanged(0);
                                        ((FutureContentFrag) childFM).refreshChartWhenStateChanged(1);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (returnCode.equals(indexBarCode)) {
                        // Fields 34 and 49 may arrive separately; the missing one keeps its
                        // previous value, which is null after clearAll, and the child gets both.
                        if (fieldValueMap.containsKey("34") || fieldValueMap.containsKey("49")) {
                            if (fieldValueMap.containsKey("34")) {
                                dnominal = (Double) fieldValueMap.get("34");
                            }
                            if (fieldValueMap.containsKey("49")) {
                                dclose = (Double) fieldValueMap.get("49");
                            }
                            if (childFM != null) {
                                childFM.updatePrem(dnominal, dclose);
                            }
                            // refresh line in trend
                            if (childFM != null && childFM instanceof FutureContentFrag) {
                                changeIndexLineAndDrawChart();
                            }
                        }
                    }

                    if (returnCode.equals(indexBarCode)) {
                        if (fieldValueMap.containsKey("40")) {
                            // Positive changes get a leading "+"; the value's text colour follows
                            // the change through ColorArrowUtil.
                            tvChange.setText(fieldValueMap.get("40") == null ? "" : ((Double) fieldValueMap.get("40")) > 0 ? "+" + StockFormatter.format3decimals(2, ((Double) fieldValueMap.get("40"))) : StockFormatter.format3decimals(2, ((Double) fieldValueMap.get("40"))));
                            int color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, fieldValueMap.get("40") + "");
                            nominal.setTextColor(color);
                        }
                        if (fieldValueMap.containsKey("49")) {
                            // If field 36 is in the same update, the text set here is replaced
                            // below, because 36 is handled after 49.
                            perchange.setText(fieldValueMap.get("49") == null ? "" : StockFormatter.formatRoundNumber2DB(String.valueOf(fieldValueMap.get("49"))));
                        }

                        if (fieldValueMap.containsKey("36")) {
                            String changeper = fieldValueMap.get("36") == null ? "" : StockFormatter.format3decimals(3, (Double) fieldValueMap.get("36"));
                            try {
                                if (changeper.equals("")) {
                                    changeper = "";
                                } else {
                                    // A positive value gains "+" and the result is wrapped, so
                                    // "1.234" becomes "(+1.234%)"; a string Double.valueOf cannot
                                    // parse throws and is shown as formatted, unwrapped.
                                    changeper = changeper.equals("") ? "" : Double.valueOf(changeper) > 0 ? "+" + changeper : changeper;
                                    changeper = "(" + changeper + "%)";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            perchange.setText(changeper);
                        }

                        if (fieldValueMap.containsKey("34")) {
                            nominal.setText(fieldValueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) fieldValueMap.get("34")));
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the index line value, dclose when MQS.hqi_qizhi_statue is 0 and dnominal otherwise,
     * and redraws only if that text differs from the previous indexDrawLine, lines are enabled for
     * the position and a child exists. Both callers check that the child is a FutureContentFrag,
     * which the cast below relies on.
     */
    private void changeIndexLineAndDrawChart() {
        String preClose = indexDrawLine;
        if (MQS.hqi_qizhi_statue == 0) {
            indexDrawLine = String.valueOf(dclose);
        } else {
            if (String.valueOf(dnominal) != null && !String.valueOf(dnominal).equals("")) {
                indexDrawLine = String.valueOf(dnominal);
            } else {
                indexDrawLine = String.valueOf(dclose);
            }
        }
        boolean isSamePreClose;
        if (indexDrawLine == null) {
            if (preClose == null) {
                isSamePreClose = true;
            } else {
                isSamePreClose = false;
            }
        } else {
            isSamePreClose = indexDrawLine.equals(preClose);
        }

        if (!isSamePreClose && isNeedDrawLine && childFM != null) {
            ((FutureContentFrag) childFM).refreshChart(indexDrawLine);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // setSelection to a different position fires the spinner listener, which sends the
            // requests; when the position already matches, Android does not call the listener
            // again, so the request is sent here.
            case SELECTED_SPINNER:
                removeRequest();
                if (spinner.getSelectedItemPosition() != currentFutureIndex) {
                    spinner.setSelection(currentFutureIndex);
                } else {
                    sendRequestByRefreshType();
                }
                break;
            // 201 is the tick posted by initTimer's task.
            case 201:
                sendRequest();
                break;
        }

    }

    @Override
    public void changeMenu(int index) {
        // The old child's requests are removed before it is replaced; an index other than 0 or 1
        // re-attaches the current child.
        removeRequest();
        switch (index) {
            case 0:
                childFM = new FutureContentFrag();
                btn_depth.setVisibility(View.VISIBLE);
                btn_return_futures.setVisibility(View.GONE);
                break;
            case 1:
                childFM = new FutureDepthFrag();
                btn_return_futures.setVisibility(View.VISIBLE);
                btn_depth.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        MQS.switchFragment(this, R.id.future_content, childFM);
    }

    @Override
    public void onResume() {
        super.onResume();
        MQS.currentMainFragment = this;
        instance = this;

        // Runs off the main thread because FutureTool.futMktStatu makes an HTTP call; its result
        // is written to the global state before a position is chosen.
        MQS.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String futMktStatusUrl = MQS.overall_context.getString(R.string.futures_market_status);
                MQS.hqi_qizhi_statue = FutureTool.futMktStatu(futMktStatusUrl);
                // A jumpto target of futures_FHSI or futures_FHHI maps to 5 or 7 when the state is
                // 1 and to 0 or 2 otherwise, and is then cleared so it applies once.
                if (MQS.jumpto != null && (MQS.jumpto.equals("futures_FHSI") || MQS.jumpto.equals("futures_FHHI"))) {
                    if (MQS.hqi_qizhi_statue == 1) {
                        if (MQS.jumpto.equals("futures_FHSI"))
                            currentFutureIndex = 5;
                        else if (MQS.jumpto.equals("futures_FHHI"))
                            currentFutureIndex = 7;
                    } else {
                        if (MQS.jumpto.equals("futures_FHSI"))
                            currentFutureIndex = 0;
                        else if (MQS.jumpto.equals("futures_FHHI"))
                            currentFutureIndex = 2;
                    }
                    MQS.jumpto = null;
                } else {
                    // Without a target, only the first resume picks a position, 5 when the state
                    // is 1 and 0 otherwise; later resumes keep currentFutureIndex.
                    if (((FutureMainFM) MQS.currentMainFragment).isFirstComeIn) {
                        if (MQS.hqi_qizhi_statue == 1)
                            currentFutureIndex = 5;
                        else currentFutureIndex = 0;
                        ((FutureMainFM) MQS.currentMainFragment).isFirstComeIn = false;
                    }
                }
                // Handled in _refreshUI, which syncs the spinner and starts the requests.
                mHandler.sendEmptyMessage(SELECTED_SPINNER);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling and subscriptions and clears the header and codes, so the next resume
        // rebuilds the codes.
        destoryTimer();
        removeRequest();
        clearAll();
    }

    /**
     * Rebuilds the index request for the current indexBarCode, then either builds codes or
     * recopies them into the child, so a newly created child gets them too.
     */
    public void sendRequestByRefreshType() {
        indexCodeList.clear();
        indexCodeList.add(indexBarCode);

        if (codes.size() == 0) {
            _refreshCodes();
        } else {
            if (childFM != null) {
                childFM.codes.clear();
                childFM.codes.addAll(codes);
            }
        }
        refresh.setVisibility(View.GONE);
        // updateType "1" sends once with commandType "2"; "2" and "3" poll every 3000 and 5000 ms,
        // the first tick at once; "0" sends once and shows the refresh button; any other value
        // sends nothing and leaves the button hidden.
        if (SettingHandler.updateType.equals("1")) {//real time
            commandType = "2";
            sendRequest();
        } else if (SettingHandler.updateType.equals("2")) {
            commandType = "1";
            initTimer();
            futuresTimer.scheduleAtFixedRate(futuresTask, 0, 3000);
        } else if (SettingHandler.updateType.equals("3")) {
            commandType = "1";
            initTimer();
            futuresTimer.scheduleAtFixedRate(futuresTask, 0, 5000);
        } else if (SettingHandler.updateType.equals("0")) {//manual
            commandType = "1";
            refresh.setVisibility(View.VISIBLE);
            sendRequest();
        }
    }

    /**
     * Makes the first sendRequest after onCreateView a no-op; onCreateView resets it.
     */
    private boolean isFirst = true;

    private void sendRequest() {
        if (isFirst) {
            isFirst = false;
        } else {
            sendQuoteRequest(stateCodeList, stateFieldList, commandType);
            sendQuoteRequest(indexCodeList, indexFieldList, commandType);
            // The child is asked only once its layout is ready, and its text is updated before its
            // request goes out.
            if (childFM != null && childFM.hadInitializeLayout) {
                childFM.changeTextByIndex(currentFutureIndex);
                childFM.sendRequest(commandType);
            }
        }
    }

    /**
     * Removes whatever the lists currently hold, so it must run before indexCodeList or
     * indexBarCode change.
     */
    public void removeRequest() {
        removeQuoteRequest(stateCodeList, stateFieldList);
        removeQuoteRequest(indexCodeList, indexFieldList);
        if (childFM != null)
            childFM.removeRequest();
    }

    private void _refreshCodes() {
        // curFuture is characters 1 to 3 of the option label; if FUTURE_MAP is null or empty
        // nothing changes and codes keep their value.
        String curFuture = futures_options[currentFutureIndex].substring(1, 4);
        if (MQS.FUTURE_MAP != null && MQS.FUTURE_MAP.size() > 0) {
            codes.clear();
            if (currentFutureIndex > 4) {
                // Positions above 4 look up the first two characters plus the digit 1, falling
                // back to curFuture, and prefix the codes the same way; for a label "[ABC]" with
                // month list [M1, M2] under "AB1", codes become AB1.M1 and AB1.M2.
                String temCode = curFuture.substring(0, 2) + "1";
                List<String> temCodes;
                if (MQS.FUTURE_MAP.containsKey(temCode))
                    temCodes = MQS.FUTURE_MAP.get(temCode);
                else {
                    temCode = curFuture;
                    temCodes = MQS.FUTURE_MAP.get(temCode);
                }
                if (temCodes != null && temCodes.size() > 1) {
                    codes.add(curFuture.substring(0, 2) + 1 + "." + temCodes.get(0));
                    codes.add(curFuture.substring(0, 2) + 1 + "." + temCodes.get(1));
                }
            } else {
                // Two contract months are required; otherwise codes stays empty.
                List<String> curCodes = MQS.FUTURE_MAP.get(curFuture);
                if (curCodes != null && curCodes.size() > 1) {
                    codes.add(curFuture + "." + curCodes.get(0));
                    codes.add(curFuture + "." + curCodes.get(1));
                }
            }
            // The child's copy is replaced even when fewer than two months were found, leaving it
            // empty.
            if (childFM != null) {
                childFM.codes.clear();
                childFM.codes.addAll(codes);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts at position 0 unless onResume picks another.
        currentFutureIndex = 0;
    }
}

/*
 * Shows market index rows in three tabs: local (pageIndex 0), China (1) and global (2). A tab
 * click sets pageIndex, the type letter and the URL, then calls getData. For the local and global
 * tabs, getData fetches over HTTP on a new thread, copies the rows into the shared listItem under
 * its lock, and sends mHandler message 0 or 2. For the China tab, getData only sends a quote
 * request; _refresh then hands copies of the pushed data to MyRunnable on the refresh executor,
 * which builds rows and sends message 1. _refreshUI uses the message's what code to put the rows
 * into the adapter and set the time caption.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.android.adapter.MarketIndexesAdapter;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.android.formatter.MarketFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketIndexBMPFrag extends RefreshContentFragment implements View.OnClickListener {
    private View view;
    private LinearLayout loadingLayout;
    private ListView market_indexes_listview;
    private MarketIndexesAdapter adapter;
    /**
     * Selected tab: 0 local, 1 China, 2 global. It starts at 0. Background threads check it before
     * writing listItem, and the adapter receives it to pick the row layout.
     */
    private int pageIndex;
    private TransTextView market_indexes_local, market_indexes_global,
            market_indexes_china, time;
    private TransTextView[] btn_titles;
    /**
     * type ("L", "C" or "G") and urlString always describe the current tab together, so onResume
     * and changeCode can repeat the last request unchanged.
     */
    private String urlString, type;
    private String timestamp = "";
    /**
     * The four China arrays are read with one shared index, so all must keep the same length and
     * order. For example, position 1 picks the second name in each language array.
     */
    private String[] chinaIndex = new String[]{"GLOBAL.CS300", "GLOBAL.SHCI", "GLOBAL.SH180", "GLOBAL.SH380", "GLOBAL.SHEA", "GLOBAL.SHEB"};
    private String[] chinaIndexSCName = new String[]{"沪深300", "上证综合指数", "上证180指数", "上证380指数", "上海A股指数", "上海B股指数"};
    private String[] chinaIndexTCName = new String[]{"滬深300", "上證綜合指數", "上證180指數", "上證380指數", "上海A股指數", "上海B股指數"};
    private String[] chinaIndexECName = new String[]{"CSI300", "Shanghai Composite", "SSE 180", "SSE 380", "Shanghai A Share", "Shanghai B Share"};
    /**
     * Comma-joined request list built in initView, e.g. "GLOBAL.CS300,GLOBAL.SHCI,…,GLOBAL.SHEB,",
     * including a trailing comma.
     */
    private String chinaIndexCodes = "";
    private MarketFormatter marketFormatter;
    /**
     * Rows the adapter displays. Worker threads replace its contents and _refreshUI reads it, each
     * inside synchronized on this same object.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private String currentCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment opens on the local tab, so the global flag starts true; onClick resets it
        // on each tab change.
        MQS.isLocalIndex = true;
        view = inflater.inflate(R.layout.market_indexes, null);
        initView();
        return view;
    }


    private void initView() {
        // Adds each China code to the inherited codes list, which MyRunnable later uses to accept
        // or drop pushed quotes.
        for (String s : chinaIndex) {
            chinaIndexCodes += s + ",";
            codes.add(s);
        }
        time = (TransTextView) view.findViewById(R.id.time);
        time.setVisibility(View.VISIBLE);
        market_indexes_listview = (ListView) view.findViewById(R.id.market_indexes_listview);
        // The adapter holds this same listItem, so clearing and refilling it in place appears
        // after notifyDataSetChanged.
        adapter = new MarketIndexesAdapter(MQS.overall_context, listItem, pageIndex);
        addFooter(pageIndex);
        market_indexes_listview.setAdapter(adapter);
        market_indexes_local = (TransTextView) view.findViewById(R.id.market_indexes_iv1);
        market_indexes_china = (TransTextView) view.findViewById(R.id.market_indexes_iv2);
        market_indexes_global = (TransTextView) view.findViewById(R.id.market_indexes_iv3);
        btn_titles = new TransTextView[]{market_indexes_local, market_indexes_china, market_indexes_global};
        loadingLayout = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);

        marketFormatter = new MarketFormatter();
        market_indexes_local.setOnClickListener(this);
        market_indexes_china.setOnClickListener(this);
        market_indexes_global.setOnClickListener(this);
        // The chart button lives on MarketBmpMainFM and is static. This fragment takes over its
        // clicks but hides it at start.
        MarketBmpMainFM.btn_chart.setOnClickListener(this);
        MarketBmpMainFM.btn_chart.setVisibility(View.GONE);

        type = "L";
        // isHourlyDelayIndex chooses between the indexurl_dl60 and indexurl resources for the
        // local list. onClick repeats the same choice.
        if (MQS.isHourlyDelayIndex) {
            urlString = MQS.overall_resources.getString(R.string.indexurl_dl60) + "?type=local";
        } else {
            urlString = MQS.overall_resources.getString(R.string.indexurl) + "?type=local";
        }

        market_indexes_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row selection applies only on the local tab, and the bounds keep listItem.get in
                // range. A row whose "index" value is X stores "HSIS.X" as the code the chart
                // button opens.
                if (pageIndex == 0 && position >= 1 && position < listItem.size()) {
                    MQS.market_Inedx_code = "HSIS." + listItem.get(position).get("index");
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Marks the title for pageIndex 0 as the selected one.
        AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);

    }

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        MyRunnable myRunnable = new MyRunnable();
        myRunnable.setCodes(codes);
        myRunnable.setDataStructs(dataStructList);
        MQS.refreshExecutorService.execute(myRunnable);
    }

    class MyRunnable implements Runnable {

        private List<String> codes;
        private List<DataStruct> dataStructList;

        public void setCodes(List<String> codes) {
            this.codes = new ArrayList<String>(codes);
        }

        public void setDataStructs(List<DataStruct> dataStructList) {
            this.dataStructList = new ArrayList<DataStruct>(dataStructList);
        }

        @Override
        public void run() {
            // A new local list, deliberately shadowing the field, so this thread never touches the
            // list the adapter reads. It is passed to the main side as msg.obj.
            ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
            for (DataStruct dataStruct : dataStructList) {
                if (dataStruct instanceof QuoteQueue) {
                    QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
                    if (quoteQueue.size() > 0) {
                        List<QuoteStruct> list = quoteQueue.getQueue();
                        for (int i = 0; i < list.size(); i++) {
                            String returnCode = list.get(i).getCode();
                            Map<String, Object> fieldValueMap = list.get(i).getFieldValueMap();
                            // indexOf returns -1 for any code outside chinaIndex. Together with
                            // the null, empty and codes checks below, this keeps unrelated quotes
                            // out of the rows.
                            int position = Arrays.asList(chinaIndex).indexOf(returnCode);
                            if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode) && position >= 0) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                // The code's position in chinaIndex picks the display name, so
                                // names match whatever order the quotes arrive in.
                                setReturnCode(position, fieldValueMap, map);
                                listItem.add(map);
                            }
                        }
                    }
                }
            }
            // Message 1 is sent even when no quote matched. On the China tab, _refreshUI then
            // clears the rows and shows an empty list.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = listItem;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // canShowChar stays true only while the fragment is resumed; onPause clears it.
        MQS.canShowChar = true;
        // Reloads whichever tab was last selected, using the stored type and urlString.
        getData(type, urlString);
    }

    @Override
    public void onPause() {
        super.onPause();
        MQS.canShowChar = false;
    }

    @Override
    public void _refreshUI(Message msg) {
        // Takes the same lock as the worker threads, so a clear-and-refill cannot run in the
        // middle of handing the list to the adapter.
        synchronized (listItem) {
            // Every message hides the loading view, including a message 1 that arrives while
            // another tab is shown.
            showListView(true);
            if (msg.what == 0) {
                // For message 0, the getData thread has already copied the rows into listItem, so
                // only the adapter and the caption change here.
                adapter.setList(listItem);
                adapter.setPageIndex(pageIndex);
                adapter.notifyDataSetChanged();
                time.setText(MQS.overall_resources.getString(R.string.tip_market_indexes_hk_dl15));
            } else if (msg.what == 1 && pageIndex == 1) {
                // China data only while the China page is shown, so a late push cannot replace another tab's rows
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, Object>> listItem = (ArrayList<HashMap<String, Object>>) msg.obj;
                if (listItem != null) {
                    this.listItem.clear();
                    this.listItem.addAll(listItem);
                }

                adapter.setList(this.listItem);
                adapter.setPageIndex(pageIndex);
                adapter.notifyDataSetChanged();
                time.setText(MQS.overall_resources.getString(R.string.tip_market_indexes_china));
            } else if (msg.what == 2) {
                // Same as message 0; the global rows were copied into listItem by getData before
                // message 2 was sent.
                adapter.setList(listItem);
                adapter.setPageIndex(pageIndex);
                adapter.notifyDataSetChanged();
                time.setText(MQS.overall_resources.getString(R.string.tip_market_indexes_global));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chart:
                // The chart opens only after a local row has set a code; an empty code ignores the
                // click.
                if (!MQS.market_Inedx_code.equals("")) {
                    MQS.jumpToChartPage(MQS.overall_activity, MQS.market_Inedx_code);
                }

                break;
            case R.id.market_indexes_iv1:
                // Each tab branch checks pageIndex first, so tapping the tab already shown does
                // not reload it.
                if (pageIndex != 0) {
                    MQS.isLocalIndex = true;
                    pageIndex = 0;
                    AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
                    type = "L";
                    if (MQS.isHourlyDelayIndex) {
                        urlString = MQS.overall_resources.getString(R.string.indexurl_dl60) + "?type=local";
                    } else {
                        urlString = MQS.overall_resources.getString(R.string.indexurl) + "?type=local";
                    }
                    getData(type, urlString);
                }
                break;
            case R.id.market_indexes_iv2:
                if (pageIndex != 1) {
                    MQS.isLocalIndex = false;
                    pageIndex = 1;
                    AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
                    type = "C";
                    // The China branch of getData never reads the URL, so an empty string is
                    // enough.
                    urlString = "";
                    getData(type, urlString);
                }
                break;
            case R.id.market_indexes_iv3:
                if (pageIndex != 2) {
                    MQS.isLocalIndex = false;
                    pageIndex = 2;
                    AShareTool.changeGrayTitleMenu(btn_titles, pageIndex);
                    type = "G";
                    urlString = MQS.overall_resources.getString(R.string.indexurl) + "?type=global";
                    getData(type, urlString);
                }
                break;
        }

    }

    @Override
    public void changeCode(String code) {
        // After the base class handles the new code, the current tab is fetched again.
        super.changeCode(code);
        getData(type, urlString);
    }

    public void getData(final String type, final String url) {
        // The loading view stays visible until _refreshUI receives a message. For China, that
        // message only comes from a later _refresh.
        showListView(false);
        new Thread() {
            @SuppressWarnings("unchecked")
            public void run() {
                super.run();
                if (type.equals("L")) {
                    HashMap<String, Object> result;
                    result = marketFormatter.formatIndexesLocal(ConnectionTool.GetFromHttpServerForFree(url));
                    // A missing timestamp is stored as "" rather than null.
                    timestamp = (String) result.get("timestamp");
                    if (timestamp == null) {
                        timestamp = "";
                    }
                    ArrayList<HashMap<String, Object>> listItem = (ArrayList<HashMap<String, Object>>) result.get("local");
                    synchronized (MarketIndexBMPFrag.this.listItem) {
                        // The pageIndex check inside the lock drops rows from a slow response once
                        // the user has moved to another tab.
                        if (pageIndex == 0) {
                            MarketIndexBMPFrag.this.listItem.clear();
                            MarketIndexBMPFrag.this.listItem.addAll(listItem);
                        }
                    }
                    mHandler.sendEmptyMessage(0);
                } else if (type.equals("C")) {
                    // China indexes arrive through the quote push and are handled in _refresh
                    ConnectionTool.sendQuoteRequestBmp(MQS.overall_resources.getString(R.string.market_chinaindex), chinaIndexCodes);
                } else if (type.equals("G")) {
                    ArrayList<HashMap<String, Object>> listItem = marketFormatter.formatIndexesGlobal_fromOcean(ConnectionTool.GetFromHttpServerForFree(url));
                    synchronized (MarketIndexBMPFrag.this.listItem) {
                        if (pageIndex == 2) {
                            MarketIndexBMPFrag.this.listItem.clear();
                            MarketIndexBMPFrag.this.listItem.addAll(listItem);
                        }
                    }
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    public void addFooter(int pageIndex) {
    }

    /**
     * Fills one row map from quote fields. Each key is written only if the field is present, and a
     * null value becomes "". Fields "36" and "40" must hold Double values for the casts to
     * succeed. A value above zero gets a "+" prefix, e.g. 1.5 becomes "+" followed by
     * format3decimals(3, 1.5). Zero and negative values get no prefix, and "percentagechange" also
     * gets "%".
     */
    private void setReturnCode(int position, Map<String, Object> fieldValueMap, HashMap<String, Object> map) {
        if (fieldValueMap.containsKey("34")) {
            map.put("nominal", fieldValueMap.get("34") == null ? ""
                    : StockFormatter.formatRoundNumber3DB(fieldValueMap.get("34")
                    .toString()));
        }
        if (fieldValueMap.containsKey("36")) {
            map.put("percentagechange",
                    fieldValueMap.get("36") == null ? ""
                            : fieldValueMap.get("36") == null ? ""
                            : ((Double) fieldValueMap.get("36")) > 0 ? "+"
                            + StockFormatter
                            .format3decimals(3,
                                    ((Double) fieldValueMap
                                            .get("36")))
                            + "%"
                            : StockFormatter
                            .format3decimals(
                                    3,
                                    ((Double) fieldValueMap
                                            .get("36")))
                            + "%");
        }
        if (fieldValueMap.containsKey("40")) {
            map.put("change",
                    fieldValueMap.get("40") == null ? ""
                            : fieldValueMap.get("40") == null ? ""
                            : ((Double) fieldValueMap.get("40")) > 0 ? "+"
                            + StockFormatter
                            .format3decimals(3,
                                    ((Double) fieldValueMap
                                            .get("40")))
                            : StockFormatter
                            .format3decimals(
                                    3,
                                    ((Double) fieldValueMap
                                            .get("40"))));
        }
        // The display name comes from the array for the current language. If none of "tc", "sc" or
        // "en" matches, no "indexname" entry is written.
        if (MQS.checkLan("tc")) {
            map.put("indexname", chinaIndexTCName[position]);
        } else if (MQS.checkLan("sc")) {
            map.put("indexname", chinaIndexSCName[position]);
        } else if (MQS.checkLan("en")) {
            map.put("indexname", chinaIndexECName[position]);
        }
    }

    /**
     * true shows the list and hides the loading layout; false does the reverse, so exactly one of
     * the two is visible.
     */
    private void showListView(boolean b) {
        if (b) {
            loadingLayout.setVisibility(View.GONE);
            market_indexes_listview.setVisibility(View.VISIBLE);
        } else {
            market_indexes_listview.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Lists a fixed set of stock codes with their latest quotes and keeps them updated. sendRequest
 * clears the inherited codes and resultMap and loads the code list from DataLoadScreen on
 * MQS.executorService. It sorts the list, then fills codes and resultMap on the UI thread and
 * starts a MyThread quote request for the rows chosen by AShareTool.getTempList. Pushed quotes
 * arrive in _refresh and are applied to resultMap on MQS.refreshExecutorService. The list is
 * redrawn through mHandler messages that _refreshUI handles. A new request runs on every resume,
 * every changeCode call and every time scrolling stops, and requestSeq makes sure only the newest
 * code load is applied.
 */
package com.talrotia.android.market;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareNominalChgAdapter;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.ashare.MyCodeAscComapre;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 南向交易
 */
public class MarketSouthboundBmpFrag extends RefreshContentFragment implements AbsListView.OnScrollListener {

    private LayoutInflater mInflater;
    /**
     * Written by MyThread with the result of sendQuoteRequestBmp and read when a REFRESH_TIME
     * message is handled.
     */
    private String[] times;
    private String returnCode;

    /** 界面控件 */
    private TransTextView noDta, updated;
    private View industrytop20;
    private View view;
    private MyListViewItemNoMove listView;
    private AShareNominalChgAdapter adapter;
    private LinearLayout loading;

    private final int REFRESH_TIME = 1,
            REFRESH_ADAPTER = 2;
    /**
     * Raised when a quote updates at least one row of a queue and lowered again before the message
     * is sent, so each changed queue posts a single REFRESH_ADAPTER.
     */
    private boolean isNeedRefresh;
    /**
     * Bumped by every sendRequest; a code load whose captured number no longer matches is
     * discarded on the UI thread.
     */
    private int requestSeq;

    /**
     * updatedTitle is the text shown in the time label before times arrive; listUrl is the base
     * address every MyThread request uses.
     */
    private String updatedTitle,listUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        view = mInflater.inflate(R.layout.market_southbound_main, null);
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts from an empty list, so returning to the screen always reloads codes
        // and quotes.
        sendRequest();
    }

    @Override
    public void changeCode(String code) {
        super.changeCode(code);
        sendRequest();
    }

    private void initViews() {
        if (view != null) {
            updatedTitle = MQS.overall_resources.getString(R.string.tip_market_dl15min2);
            updated = (TransTextView) view.findViewById(R.id.time);
            updated.setVisibility(View.VISIBLE);
            listUrl = MQS.overall_resources.getString(R.string.assistant_underlying);
            listView = (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
            loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
            noDta = (TransTextView) view.findViewById(R.id.no_data);
            industrytop20 = view.findViewById(R.id.industrytop20);
            // The adapter is built over the inherited codes and resultMap objects; sendRequest
            // clears and refills them in place instead of replacing them, which keeps the adapter
            // pointing at live data.
            adapter = new AShareNominalChgAdapter(codes, resultMap, mInflater);

            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes codes directly; the chosen code becomes MQS.searchCode and
                    // the main menu switches to the quote page.
                    MQS.searchCode= codes.get(position);
                    MQS.jumpToQuote = MQS.isRTUser();
                    MenuFragment.changeMainMenu(MenuFragment.QUOTE);
                }
            });
        }
    }

    private void sendRequest() {
        // Resets the screen to its loading state: empty list, spinner shown, and both the list
        // container and the no-data text hidden until REFRESH_ADAPTER decides which one to show.
        updated.setText(updatedTitle);
        codes.clear();
        resultMap.clear();
        adapter.setList(codes);
        listView.setAdapter(adapter);
        loading.setVisibility(View.VISIBLE);
        industrytop20.setVisibility(View.GONE);
        noDta.setVisibility(View.GONE);
        final int seq = ++requestSeq;
        MQS.executorService.submit(new Runnable() {
            @Override
            public void run() {
                // The list is built on a worker thread and handed to codes on the UI thread, where
                // the adapter reads it. A load replaced by a newer request is dropped.
                final List<String> loaded = new ArrayList<String>(DataLoadScreen.getAShare_ConState_HList());// 添加股票数据
                Collections.sort(loaded, new MyCodeAscComapre());
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != requestSeq) {
                            return;
                        }
                        codes.addAll(loaded);
                        AShareTool.structureData(codes, resultMap);// 更新resultMap
                        // REFRESH_ADAPTER hides the spinner and shows either the list or the
                        // no-data text, depending on whether codes ended up empty.
                        mHandler.sendEmptyMessage(REFRESH_ADAPTER);
                        List<String> reqList = new ArrayList<String>();
                        // The first request after a load passes true to getTempList; the scroll
                        // handler passes false.
                        reqList = AShareTool.getTempList(listView, codes, true);
                        new MyThread(reqList).start();
                    }
                });
            }
        });
    }

    /**
     * Joins the trimmed codes with a trailing comma and adds the group parameter. For example,
     * ["00700 ", "0005"] becomes "00700,0005,&groupID=dl", which is sent with listUrl and whose
     * reply replaces times. An empty reqList sends just "&groupID=dl".
     */
    class MyThread extends Thread {
        List<String> reqList;

        public MyThread(List<String> reqList) {
            this.reqList = reqList;
        }

        @Override
        public void run() {
            super.run();
            String str = "";
            for (String s : reqList) {
                str += s.trim() + ",";
            }
            times = ConnectionTool.sendQuoteRequestBmp(listUrl, str+"&groupID=dl");
        }
    };

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        // The setters copy both lists, so the background run iterates snapshots even if
        // sendRequest clears codes in the meantime.
        MyRunnable myRunnable = new MyRunnable();
        myRunnable.setDataStructs(dataStructList);
        myRunnable.setCodes(codes);
        MQS.refreshExecutorService.execute(myRunnable);
    }

    class MyRunnable implements Runnable {
        private List<DataStruct> dataStructList;
        private List<String> codes;

        public void setCodes(List<String> codes) {
            this.codes = new ArrayList<String>(codes);
        }

        public void setDataStructs(List<DataStruct> dataStructList) {
            this.dataStructList = new ArrayList<DataStruct>(dataStructList);
        }

        @Override
        public void run() {
            for (DataStruct dataStruct : dataStructList) {
                // Only non-empty QuoteQueue entries are read. A quote counts only if its code is
                // non-empty, is in the codes snapshot and already has an entry in resultMap; that
                // entry must be a PorDataStruct for the cast to succeed.
                if (dataStruct instanceof QuoteQueue) {
                    QuoteQueue quoteQueue = (QuoteQueue) dataStruct;
                    if (quoteQueue.size() > 0) {
                        List<QuoteStruct> list = quoteQueue.getQueue();
                        for (QuoteStruct qs : list) {
                            returnCode = qs.getCode();
                            Map<String, Object> fieldValueMap = qs.getFieldValueMap();
                            if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
                                PorDataStruct ds = (PorDataStruct) resultMap.get(returnCode);
                                if (ds != null) {
                                    AShareTool.setReturnCodeData(returnCode, ds, fieldValueMap);
                                    isNeedRefresh = true;
                                }
                            }

                        }
                        if (isNeedRefresh) {
                            isNeedRefresh = false;
                            mHandler.sendEmptyMessage(REFRESH_ADAPTER);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // REFRESH_TIME formats times into the time label. REFRESH_ADAPTER rebinds codes and
        // switches between the list and the no-data text.
        switch (msg.what) {
            case REFRESH_TIME:
                AShareTool.setRefreshTimeForHK(times, updated, updatedTitle);
                break;
            case REFRESH_ADAPTER:
                adapter.setList(codes);
                loading.setVisibility(View.GONE);
                if (codes.size() != 0) {
                    industrytop20.setVisibility(View.VISIBLE);
                    noDta.setVisibility(View.GONE);
                } else {
                    industrytop20.setVisibility(View.GONE);
                    noDta.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only when scrolling stops are quotes requested for the codes getTempList picks; requests
        // are not sent while the list is still moving.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            List<String> reqList = new ArrayList<String>();
            // 获取当前页面股票代码集合
            reqList = AShareTool.getTempList(listView, codes, false);
            // 发送请求获取时间
            new MyThread(reqList).start();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}

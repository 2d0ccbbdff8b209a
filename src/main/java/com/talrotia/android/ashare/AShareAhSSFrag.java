/*
 * Shows the same list of AHMAP stock pairs, but fetches quotes through the request machinery of
 * AShareSSBaseFrag (curList, preList, fieldList, commandType, the timer) instead of its own
 * thread. onResume first rebuilds every list with clearAll and then, depending on
 * SettingHandler.updateType, either sends one request or schedules futuresTask repeatedly. Pushed
 * data goes through _refresh to MyRunnable on MQS.refreshExecutorService. MyRunnable merges only
 * the fields that isNeedRefreshContent accepts and posts REFRESH_ADAPTER to mHandler. onPause
 * withdraws the request for curList and fieldList and then empties all lists.
 */
package com.talrotia.android.ashare;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.adapter.AShareAHAdapter;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AShareAhSSFrag extends AShareSSBaseFrag {
    /**
     * Fragment field overwritten by MyRunnable for every QuoteStruct it handles, on the executor
     * thread.
     */
    private String returnCode;
    private LinearLayout loading;
    private View view, industrytop20;
    private LayoutInflater mInflater;
    private AShareAHAdapter adapter;
    private boolean isNeedRefresh;

    /**
     * Sorted row list shared with the adapter. A click position indexes it.
     */
    private List<String> AH_hkcodes = new ArrayList<String>();

    private final int REFRESH_ADAPTER = 2;

    /**
     * Field ids turned into fieldList once the view is built. onPause passes fieldList to
     * removeQuoteRequest.
     */
    private String[] fieldIds = new String[]{"2", "3", "4", "34", "40", "107", "315"};
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        view = inflater.inflate(R.layout.ashare_ah_main, null);
        initViews();
        return view;
    }

     @Override
    public void onResume() {
        super.onResume();
        // clearAll runs before any request, so curList and resultMap are filled when the request
        // or timer starts.
        clearAll();
        // updateType "0" or "1" sends a single request, with commandType "1" or "2". Types "2" and
        // "3" start futuresTimer, passing 0 and then 3000 or 5000 to scheduleAtFixedRate. Any
        // other value sends nothing.
        if (SettingHandler.updateType.equals("1")) {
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
        } else if (SettingHandler.updateType.equals("0")) {
            commandType = "1";
            sendRequest();
        }
    }
    
    @Override
    public void changeCode(String code) {
        // A code change rebuilds the lists and sends one request; any running timer is left as it
        // is.
        super.changeCode(code);
        clearAll();
        sendRequest();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The request is withdrawn before curList is cleared, because removeQuoteRequest receives
        // curList itself.
        removeQuoteRequest(curList, fieldList);
        curList.clear();
        preList.clear();
        codes.clear();
        resultMap.clear();
        AH_hkcodes.clear();
        adapter.setList(AH_hkcodes);
    }

    private void initViews() {
        if (view != null) {
            listView = (MyListViewItemNoMove) view.findViewById(R.id.industry_top20_list);
            loading = (LinearLayout) view.findViewById(R.id.fullscreen_loading_style);
            industrytop20 = view.findViewById(R.id.industrytop20);
            adapter = new AShareAHAdapter(AH_hkcodes, resultMap, mInflater);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The looked-up pair may be missing, so the dot-stripping and "SH." prefixing
                    // happen only for a non-null code that passes isAShareCode.
                    MQS.searchCode = DataLoadScreen.AHMAP.get(AH_hkcodes.get(position));
                    if (MQS.searchCode != null) {
                        MQS.searchCode = MQS.searchCode.substring(MQS.searchCode.indexOf(".") + 1);
                        if (DataLoadScreen.isAShareCode(MQS.searchCode)) {
                            MQS.searchCode = "SH." + MQS.searchCode;
                            MQS.jumpToQuote = MQS.isRTUser();
                            MenuFragment.changeMainMenu(MenuFragment.QUOTE);
                        }
                    }
                }
            });
            // fieldList is built only here, so it exists only after the view has been created.
            fieldList = AShareTool.getList(fieldIds);
        }

    }

    /**
     * Every request path, including message 201, ends in the base class thread.
     */
    private void sendRequest() {
        new AShareSSBaseFrag.MyThread().start();

    }
    
    /**
     * Order matters. The lists are emptied and the loading view shown, the codes are rebuilt, the
     * adapter is rebound to the new rows, and then curList is refilled. structureData runs last,
     * so resultMap covers every code before data can arrive.
     */
    private void clearAll() {
        resultMap.clear();
        codes.clear();
        AH_hkcodes.clear();
        preList.clear();
        adapter.setList(AH_hkcodes);
        loading.setVisibility(View.VISIBLE);
        industrytop20.setVisibility(View.GONE);
        initCodes();
        adapter.setList(AH_hkcodes);
        curList.clear();
        // curList receives every code in codes, both map keys and paired values, not only the
        // visible rows.
        curList.addAll(codes);
        structureData(curList, new ArrayList<>());
    }

    /**
     * Same rebuild as the Bmp list: keys go to both lists, non-blank values go only to codes, and
     * the rows are sorted with MyCodeAscComapre.
     */
    private void initCodes() {
        AH_hkcodes.clear();
        codes.clear();
        Iterator<Map.Entry<String, String>> iter1 = DataLoadScreen.AHMAP.entrySet().iterator();
        while (iter1.hasNext()) {
            Map.Entry<String, String> entry = iter1.next();
            String hkStock1 = entry.getKey().toString().trim();
            String aStock1 = entry.getValue().toString().trim();
            if (hkStock1 != null && !"".equals(hkStock1)) {
                codes.add(hkStock1);
                AH_hkcodes.add(hkStock1);
            }
            if (aStock1 != null && !"".equals(aStock1)) {
                codes.add(aStock1);
            }
        }
        Collections.sort(AH_hkcodes, new MyCodeAscComapre());
    }

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
        // MyRunnable copies both lists, so a later clearAll cannot change what it iterates.
        MyRunnable myRunnable = new MyRunnable();
        myRunnable.setDataStructs(dataStructList);
        myRunnable.setCodes(codes);
        MQS.refreshExecutorService.execute(myRunnable);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Besides rebinding the rows and hiding the loading view, this resets MQS.isRefresh to
            // false.
            case REFRESH_ADAPTER:
                adapter.setList(AH_hkcodes);
                loading.setVisibility(View.GONE);
                industrytop20.setVisibility(View.VISIBLE);
                MQS.isRefresh = false;
                break;
            // Message 201 starts another request.
            case 201:
                sendRequest();
                break;
        }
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

        public void run() {
            PorDataStruct ds;
            List<QuoteStruct> list;
            Map<String, Object> fieldValueMap;
            QuoteQueue quoteQueue;
            for (DataStruct dataStruct : dataStructList) {
                if (dataStruct instanceof QuoteQueue) {
                    quoteQueue = (QuoteQueue) dataStruct;
                    if (quoteQueue.size() > 0) {
                        list = quoteQueue.getQueue();
                        for (QuoteStruct qs : list) {
                            returnCode = qs.getCode();
                            fieldValueMap = qs.getFieldValueMap();
                            if (returnCode != null && !"".equals(returnCode) && codes.contains(returnCode)) {
                                ds = (PorDataStruct) resultMap.get(returnCode);
                                // Compared with the Bmp version, a row is merged only when
                                // isNeedRefreshContent accepts the code together with the field
                                // ids present in this QuoteStruct.
                                if (ds != null && isNeedRefreshContent(returnCode, new ArrayList<String>(fieldValueMap.keySet()))) {
                                    AShareTool.setReturnCodeDataForAH(returnCode, ds, fieldValueMap);
                                    isNeedRefresh = true;
                                }
                            }
                        }
                        // At most one redraw is posted per queue that changed something.
                        if (isNeedRefresh) {
                            isNeedRefresh = false;
                            mHandler.sendEmptyMessage(REFRESH_ADAPTER);
                        }
                    }

                }
            }
        }
    }

}

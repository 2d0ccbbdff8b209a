/*
 * Keeps the server's quote subscriptions matched to the codes a scrolling list shows, and holds
 * the per-code result and field maps. When scrolling stops, the visible codes go into curList and
 * a MyThread diffs a copy of them against preList, then unsubscribes the codes that left the view
 * and subscribes the new ones. structureData applies the same kind of diff to resultMap and
 * codeFields. Sort subscriptions go over TCP, and seqNo carries the sequence number between add
 * and remove. A daemon timer and task that post message 201 are built here and cancelled on pause
 * in update modes "2" and "3".
 */
package com.talrotia.android.ashare;

import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.MyListViewItemNoMove;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AShareSSBaseFrag extends RefreshContentFragment implements AbsListView.OnScrollListener {

    public static final int SHOW_LOADING = 1001;
    public MyListViewItemNoMove listView;
    public List<String> curList = new ArrayList<>();//当前list的codes
    public List<String> preList = new ArrayList<>();//上一次list的codes
    /**
     * A value of -1 means no sort request is registered, and removeSortRequest sends nothing while
     * it holds.
     */
    public int seqNo = -1;
    /**
     * The same command type goes to both quote subscriptions and sort commands.
     */
    public String commandType = "2";
    public LinearLayout loading;
    public View industrytop20;
    public Timer futuresTimer;
    public TimerTask futuresTask;

    public void _refresh(List<DataStruct> ds) {
    }

    @Override
    public void _refreshUI(Message addr) {
    }

    /**
     * Here code is the wanted set and newcodes the set already held. Example: code [A,B] and
     * newcodes [B,C] add a fresh entry for A, drop C and leave B's data untouched. newcodes must
     * be non-null whenever code has entries.
     */
    public void structureData(List<String> code, List<String> newcodes) {
        if (codeFields == null || resultMap == null) {
            return;
        }
        if (code != null && code.size() != 0) {
            if (newcodes.size() != 0) {
                for (int i = 0; i < code.size(); i++) {
                    String co = code.get(i);
                    if (!newcodes.contains(co)) {
                        resultMap.put(co, new PorDataStruct(co));
                        codeFields.put(co, fieldList);
                    }
                }
                for (int i = 0; i < newcodes.size(); i++) {
                    String co = newcodes.get(i);
                    if (!code.contains(co)) {
                        resultMap.remove(co);
                        codeFields.remove(co);
                    }
                }
            } else {
                // With nothing held, both maps are rebuilt from code alone.
                codeFields.clear();
                resultMap.clear();
                for (int i = 0; i < code.size(); i++) {
                    String co = code.get(i);
                    codeFields.put(co, fieldList);
                    resultMap.put(co, new PorDataStruct(co));
                }
            }
        } else {
            // A null or empty code list empties both maps.
            codeFields.clear();
            resultMap.clear();
        }
    }

    /**
     * Returns [codes only in curList, codes only in preList], each in input order. Example: cur
     * [A,B,C] and pre [B,D] give [[A,C],[D]].
     */
    public List<String>[] checkCodes(List<String> curList, List<String> preList) {
        List<String> curList2 = new ArrayList<>();
        List<String> preList2 = new ArrayList<>();
        curList2.addAll(curList);
        preList2.addAll(preList);
        // Java cannot create a generic array, so a raw ArrayList array is used through an
        // unchecked conversion.
        List<String>[] arry = new ArrayList[2];

        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();

        for (String cur : curList2) {
            if (preList2.contains(cur)) {
                continue;
            }
            list1.add(cur);
        }

        for (String pre : preList2) {
            if (curList2.contains(pre)) {
                continue;
            }
            list2.add(pre);
        }
        arry[0] = list1;
        arry[1] = list2;
        return arry;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 0 is AbsListView.SCROLL_STATE_IDLE, so subscriptions update only once the list stops
        // moving.
        if (scrollState == 0) {
            curList.clear();
            // The list is replaced rather than refilled, and a MyThread still running works on
            // the copy of the codes it took when it was created.
            curList = AShareTool.getCurrentCodeListWithCache(listView, codes);
            new MyThread().start();
        }
    }


    /**
     * Unsubscribes codes no longer visible and subscribes newly visible ones.
     */
    public class MyThread extends Thread {
        /**
         * The copy is taken when the thread object is built, on the caller's thread, so later
         * changes to curList do not reach this run.
         */
        private final List<String> codesSnapshot = new ArrayList<>(curList);

        @Override
        public void run() {
            super.run();
            // Locking on preList makes concurrent threads run one at a time. Each thread diffs
            // against the preList left by the one before it.
            synchronized (preList) {

            List<String>[] arry = checkCodes(codesSnapshot, preList);

            // Stale subscriptions are dropped before new ones are requested.
            removeQuoteRequest(arry[1], fieldList);
            sendQuoteRequest(arry[0], fieldList, commandType);

            preList.clear();
            preList.addAll(codesSnapshot);
            }
        }
    }

    /**
     * The current seqNo is passed in and the sender's reply replaces it. If the call throws, the
     * old value is kept and returned.
     */
    public int sendSortRequest(String reqId, String optionId, String sortFieldId, String sortFieldType, int sequence, int quoteNum, String quoteFieldIds, String quoteFieldTypes) {
        try {
            seqNo = TCPCommunicate.tcpConnectController.getTCPSender().sendAddSortCommand(reqId, seqNo, commandType, optionId, sortFieldId, sortFieldType, sequence, quoteNum, quoteFieldIds, quoteFieldTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seqNo;
    }

    /**
     * The seqNo parameter hides the field, so callers choose which sequence to remove.
     */
    public void removeSortRequest(String ReqId, int seqNo, String str) {
        if (TCPCommunicate.tcpConnectController != null && TCPCommunicate.tcpConnectController.getTCPSender() != null && seqNo != -1) {
            TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveSortCommand(ReqId, seqNo, str);
        }
    }


    /**
     * Any earlier timer is cancelled first, so only one exists at a time. The timer runs on a
     * daemon thread. This method does not schedule the task.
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

    /**
     * Fields are nulled after cancelling, so calls after the first do nothing.
     */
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
    public void onPause() {
        super.onPause();
        if (SettingHandler.updateType.equals("2") || SettingHandler.updateType.equals("3")) {
            destoryTimer();
        }
    }

}

/*
 * Shows four push-notification toggles plus "all on" and "all off" rows, and saves each change to
 * the server through TradeApi.sendAPIUserSettings. A tap shows an uncancellable progress dialog,
 * sets the toggles to the intended state, sends the setting and stores the affected toggles under
 * key 0 of reqNumToTBMap. The reply reaches apiUserSettingsMsgHandler, which passes it to
 * handleTradeResponse. That method posts a code to the main-looper handler, which either writes
 * the new Y/N values into ConnectionTool.loginDataMap or restores the toggles and shows an error
 * toast. setUpToggleButtons reads the same loginDataMap keys, so that map is the saved state the
 * UI falls back to.
 */
package com.talrotia.android.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TradeNotification extends RefreshContentFragment {
    /**
     * Read once in onCreateView and reused for every request this screen sends.
     */
    protected String sessionId;
    private View tradeNotificationView;
    private Button btnBack;
    ToggleButton tb_trade_q, tb_trade_pf, tb_trade_ff, tb_trade_x;
    RelativeLayout row_trade_all_on, row_trade_all_off;
    ProgressDialog progressDialog;
    /**
     * Holds the toggles behind the pending request, always under key 0. Only one request is
     * tracked at a time; the progress dialog cannot be cancelled, so no second tap comes before
     * the reply.
     */
    SparseArray<List<ToggleButton>> reqNumToTBMap;

    private Handler apiUserSettingsMsgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(isAdded() && msg.obj instanceof String){
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                // When MQS.checkErrorMsg returns true, only the dialog is closed: toggles are
                // neither committed nor reverted, and the entry under key 0 stays until the next
                // tap overwrites it.
                if (MQS.checkErrorMsg(msg.obj.toString(), false)) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                handleTradeResponse(msg.obj.toString());
            }
        }
    };

    /**
     * A JSON reply with returnCode "RTN00000" posts what=1 (commit). Any other reply, JSON or not,
     * posts what=2 (revert), so the progress dialog, which cannot be cancelled, always closes.
     */
    public void handleTradeResponse(String s){
        if(Util.isJSON(s)){
            Map<String, String> m = Util.getJSONData(s);

            if(m.containsKey("returnCode") && m.get("returnCode").equals("RTN00000")){
                // Return code success
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                // Return code missing or failed
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Bound to the main looper, so every case runs after the tap's onClick has returned and key 0
     * is already filled. what 0 only closes the dialog, what 1 commits the toggles and what 2
     * reverts them.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            List<ToggleButton> tBList;

            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    break;

                case 1:
                    tBList = reqNumToTBMap.get(0);

                    // Each toggle's checked state is written as Y or N under the key matching its
                    // id; for example, after "all off" succeeds all four keys become N. An id
                    // outside the four falls to default and is skipped.
                    for (ToggleButton tB: tBList) {
                        String s = "N";

                        if (tB.isChecked()) s = "Y";

                        switch (tB.getId()) {
                            case R.id.tb_trade_q:
                                ConnectionTool.loginDataMap.put("PUSH_ENABLE_Q", s);
                                break;

                            case R.id.tb_trade_pf:
                                ConnectionTool.loginDataMap.put("PUSH_ENABLE_PF", s);
                                break;

                            case R.id.tb_trade_ff:
                                ConnectionTool.loginDataMap.put("PUSH_ENABLE_FF", s);
                                break;

                            case R.id.tb_trade_x:
                                ConnectionTool.loginDataMap.put("PUSH_ENABLE_X", s);
                                break;

                            default:
                                break;
                        }
                    }

                    // Only key 0 is ever put, so this removal empties the map and the size check
                    // always closes the dialog.
                    reqNumToTBMap.remove(0);
                    if (reqNumToTBMap.size() == 0) dismissProgressDialog();
                    break;

                case 2:
                    tBList = reqNumToTBMap.get(0);

                    // Revert the toggle(s) to their previous state on failure
                    if (tBList.size() == 1) {
                        ToggleButton tB = tBList.get(0);
                        tB.setChecked(!tB.isChecked());
                    } else {
                        setUpToggleButtons();
                    }

                    reqNumToTBMap.remove(0);
                    if (reqNumToTBMap.size() == 0) dismissProgressDialog();
                    showErrorMessage();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tradeNotificationView = inflater.inflate(R.layout.trade_notification, null);
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
        reqNumToTBMap = new SparseArray<List<ToggleButton>>();
        progressDialog = new ProgressDialog(MQS.overall_activity);
        progressDialog.setCancelable(false);
        // initViews must run before addListeners, since the listeners attach to the views it looks
        // up; it also seeds the toggles from loginDataMap.
        initViews(tradeNotificationView);
        addListeners();

        return tradeNotificationView;
    }

    private void initViews(View parentView){
        btnBack = (Button) parentView.findViewById(R.id.newsContent_returnbutton);
        row_trade_all_on = (RelativeLayout) parentView.findViewById(R.id.row_trade_all_on);
        row_trade_all_off = (RelativeLayout) parentView.findViewById(R.id.row_trade_all_off);
        tb_trade_q = (ToggleButton) parentView.findViewById(R.id.tb_trade_q);
        tb_trade_pf = (ToggleButton) parentView.findViewById(R.id.tb_trade_pf);
        tb_trade_ff = (ToggleButton) parentView.findViewById(R.id.tb_trade_ff);
        tb_trade_x = (ToggleButton) parentView.findViewById(R.id.tb_trade_x);
        setUpToggleButtons();
    }

    private void addListeners() {
        row_trade_all_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggles are checked before the request goes out, so the UI shows the
                // intended state during the save. The put into key 0 after the send is still in
                // time, because the reply is handled on the main looper only after this onClick
                // returns.
                showProgressDialog();
                tb_trade_q.setChecked(true);
                tb_trade_pf.setChecked(true);
                tb_trade_ff.setChecked(true);
                tb_trade_x.setChecked(true);

                TradeApi.sendAPIUserSettings(sessionId, "PUSH_ENABLE_ALL", "Y", TradeNotification.this, apiUserSettingsMsgHandler);

                List<ToggleButton> listT = new ArrayList<ToggleButton>();
                listT.add(tb_trade_q);
                listT.add(tb_trade_pf);
                listT.add(tb_trade_ff);
                listT.add(tb_trade_x);
                reqNumToTBMap.put(0, listT);
            }
        });

        row_trade_all_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the all-on row, with every toggle cleared and N sent for
                // PUSH_ENABLE_ALL.
                showProgressDialog();
                tb_trade_q.setChecked(false);
                tb_trade_pf.setChecked(false);
                tb_trade_ff.setChecked(false);
                tb_trade_x.setChecked(false);

                TradeApi.sendAPIUserSettings(sessionId, "PUSH_ENABLE_ALL", "N", TradeNotification.this, apiUserSettingsMsgHandler);

                List<ToggleButton> listT = new ArrayList<ToggleButton>();
                listT.add(tb_trade_q);
                listT.add(tb_trade_pf);
                listT.add(tb_trade_ff);
                listT.add(tb_trade_x);
                reqNumToTBMap.put(0, listT);
            }
        });

        tb_trade_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // ToggleButton flips its own state before this listener runs, so isChecked already
                // holds the new value; for example, switching Q on sends PUSH_ENABLE_Q with Y.
                String s = tb_trade_q.isChecked()? "Y": "N";

                TradeApi.sendAPIUserSettings(sessionId, "PUSH_ENABLE_Q", s, TradeNotification.this, apiUserSettingsMsgHandler);

                List<ToggleButton> listT = new ArrayList<ToggleButton>();
                listT.add(tb_trade_q);
                reqNumToTBMap.put(0, listT);
            }
        });

        tb_trade_pf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // Same flow as the Q toggle, using the PUSH_ENABLE_PF key.
                String s = tb_trade_pf.isChecked()? "Y": "N";

                TradeApi.sendAPIUserSettings(sessionId, "PUSH_ENABLE_PF", s, TradeNotification.this, apiUserSettingsMsgHandler);

                List<ToggleButton> listT = new ArrayList<ToggleButton>();
                listT.add(tb_trade_pf);
                reqNumToTBMap.put(0, listT);
            }
        });

        tb_trade_ff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // Same flow as the Q toggle, using the PUSH_ENABLE_FF key.
                String s = tb_trade_ff.isChecked()? "Y": "N";

                TradeApi.sendAPIUserSettings(sessionId, "PUSH_ENABLE_FF", s, TradeNotification.this, apiUserSettingsMsgHandler);

                List<ToggleButton> listT = new ArrayList<ToggleButton>();
                listT.add(tb_trade_ff);
                reqNumToTBMap.put(0, listT);
            }
        });

        tb_trade_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // Same flow as the Q toggle, using the PUSH_ENABLE_X key.
                String s = tb_trade_x.isChecked()? "Y": "N";

                TradeApi.sendAPIUserSettings(sessionId, "PUSH_ENABLE_X", s, TradeNotification.this, apiUserSettingsMsgHandler);

                List<ToggleButton> listT = new ArrayList<ToggleButton>();
                listT.add(tb_trade_x);
                reqNumToTBMap.put(0, listT);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and onBackPressed both lead to MQS.backNotificationPage, so the
                // two exits behave the same.
                MQS.backNotificationPage();
            }
        });
    }

    @Override
    public void _refresh(List<DataStruct> structList) {}

    @Override
    public boolean onBackPressed() {
        MQS.backNotificationPage();
        // Returns true after navigating, reporting the back press as handled here.
        return true;
    }

    @Override
    public void _refreshUI(Message msg) {}

    private void showProgressDialog(){
        // Shows the dialog only when it is not already visible, so a repeated call does nothing;
        // the style and message are set again each time.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(MQS.overall_resources.getString(R.string.is_saving));
            progressDialog.show();
        }
    }

    private void dismissProgressDialog(){
        // The isShowing check makes extra dismiss calls harmless, for example case 0 arriving when
        // no dialog is up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showErrorMessage() {
        // Called after every reverted reply in case 2, but not for replies caught by checkErrorMsg
        // in case 0.
        Toast toast = Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.saving_error), Toast.LENGTH_LONG);
        toast.show();
    }

    private void setUpToggleButtons() {
        // Each toggle is checked only when its loginDataMap value is exactly "Y", and any other
        // value unchecks it. All four keys must be present, since equals is called on the value
        // that comes back.
        if (ConnectionTool.loginDataMap.get("PUSH_ENABLE_Q").equals("Y")) tb_trade_q.setChecked(true);
        else tb_trade_q.setChecked(false);

        if (ConnectionTool.loginDataMap.get("PUSH_ENABLE_PF").equals("Y")) tb_trade_pf.setChecked(true);
        else tb_trade_pf.setChecked(false);

        if (ConnectionTool.loginDataMap.get("PUSH_ENABLE_FF").equals("Y")) tb_trade_ff.setChecked(true);
        else tb_trade_ff.setChecked(false);

        if (ConnectionTool.loginDataMap.get("PUSH_ENABLE_X").equals("Y")) tb_trade_x.setChecked(true);
        else tb_trade_x.setChecked(false);
    }
}

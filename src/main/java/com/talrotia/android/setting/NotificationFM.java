/*
 * A settings screen that lets the user switch push-notification types on or off: news, IPO, and
 * dividend, where dividend has ex-day and pay-day sub-options. initViews loads each option's state
 * from SettingHandler strings, and setListener routes each click to statusChange. statusChange
 * registers or unregisters the matching topic with the server on a worker thread, saves all five
 * status ints together, and posts message codes back through mHandler. Those codes are the cases
 * handled by _refreshUI, which shows or hides the progress dialog, shows errors, flips controls
 * back after a failure, and keeps the dividend toggle and its two checkboxes consistent.
 */
package com.talrotia.android.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dorravio.android.R;
import com.dorravio.android.gcm.ServerUtilities;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.storage.struct.DataStruct;

import java.util.List;

public class NotificationFM extends RefreshContentFragment {
    private View notificationView;
    private ToggleButton newsToggle;
    private ToggleButton ipoToggle;
    RelativeLayout notify_combinat, row_trade;
    ToggleButton tb_new, tb_ipo, tb_dividend;
    CheckBox ex_day, pay_day;
    LinearLayout notifyCombination;
    private Button backMorePage;
    /**
     * Per-option state kept in step with the controls: 0 means the option is on (checked) and 1
     * means off. statusChange always passes all five values to saveNotificationSetting together.
     */
    int tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status;
    /**
     * Set while a statusChange worker is running, so further clicks are ignored until it finishes.
     */
    private boolean isRunTime = false;
    private ProgressDialog pd;
    /**
     * Message codes for the progress dialog and the error toast, chosen apart from the small
     * per-control codes 1-5 and 101-505.
     */
    private final int SHOW_DialogBox_MESS = 999;
    private final int DISMISS_DialogBox = 1000;
    private final int SHOW_ERROR_MESS = 1001;
    /**
     * Carries the wanted enabled state of the two dividend checkboxes into message 5, so it must
     * be set before that message is posted.
     */
    public boolean is_checked = false;

    @Override
    public void _refresh(List<DataStruct> data) {

    }

    @Override
    public void _refreshUI(Message msg) {
        // Codes 1 and 2 follow a save that turned dividend off: the master toggle is cleared
        // unless the other checkbox is still checked.
        if (msg.what == 1) {
            if (!pay_day.isChecked()) {
                tb_dividend.setChecked(false);
            }
        } else if (msg.what == 2) {
            if (!ex_day.isChecked()) {
                tb_dividend.setChecked(false);
            }
        } else if (msg.what == 3) {

        } else if (msg.what == 4) {

        } else if (msg.what == 5) {
            // Code 5 makes both checkboxes match is_checked and enables them only when dividend is
            // on, so sub-options cannot be changed while the master is off.
            if (is_checked) {
                ex_day.setChecked(true);
                pay_day.setChecked(true);
                ex_day.setEnabled(true);
                pay_day.setEnabled(true);
            } else {
                ex_day.setChecked(false);
                pay_day.setChecked(false);
                ex_day.setEnabled(false);
                pay_day.setEnabled(false);
            }
        } else if (msg.what == 101) {
            // Codes 101 to 505 undo the user's click on one control after its server call failed,
            // by inverting its current checked state.
            ex_day.setChecked((!ex_day.isChecked()));
        } else if (msg.what == 202) {
            pay_day.setChecked((!pay_day.isChecked()));
        } else if (msg.what == 303) {
            tb_new.setChecked((!tb_new.isChecked()));
        } else if (msg.what == 404) {
            tb_ipo.setChecked((!tb_ipo.isChecked()));
        } else if (msg.what == 505) {
            tb_dividend.setChecked((!tb_dividend.isChecked()));
        } else if (msg.what == SHOW_DialogBox_MESS) {
            // Each show creates a new dialog, which is non-cancelable so the user cannot interact
            // until DISMISS_DialogBox arrives at the end of the worker.
            pd = new ProgressDialog(MQS.overall_activity);
            pd.setCancelable(false);
            pd.setMessage(MQS.overall_resources.getString(R.string.is_saving));
            pd.show();
        } else if (msg.what == DISMISS_DialogBox) {
            // Any exception while dismissing is ignored, and pd is cleared so a later dismiss does
            // nothing.
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
            } catch (Exception e) {
            }
        } else if (msg.what == SHOW_ERROR_MESS) {
            Toast.makeText(MQS.overall_activity, MQS.overall_resources.getString(R.string.saving_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before listeners are attached, because setListener uses every field
        // that initViews fills.
        notificationView = inflater.inflate(R.layout.notification, null);
        initViews(notificationView);
        setListener();
        return notificationView;
    }

    /**
     * set Listeners
     */
    private void setListener() {
        ex_day.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked() here already reflects the new state after the click, so statusChange
                // receives the value the user wants.
                statusChange(MQS.overall_activity, 1, ex_day.isChecked());
            }
        });
        pay_day.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(MQS.overall_context, 2, pay_day.isChecked());
                System.out.println("Notification " + pay_day.isChecked());
            }
        });
        // row_trade is hidden in initViews, so this listener only matters if the row is made
        // visible again.
        row_trade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MQS.switchFragment(MQS.overall_activity, R.id.main_content, new TradeNotification(),
                        R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        notify_combinat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation to the combination screen happens only when MQS.isContainTrade is
                // set; otherwise the click does nothing.
                if (MQS.isContainTrade) {
                    MQS.switchFragment(MQS.overall_activity, R.id.main_content, new NotifyCombination(),
                            R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        tb_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(MQS.overall_context, 3, tb_new.isChecked());
            }
        });
        tb_ipo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(MQS.overall_context, 4, tb_ipo.isChecked());
            }
        });
        tb_dividend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusChange(MQS.overall_context, 5, tb_dividend.isChecked());
            }
        });
        backMorePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the main content with a new MoreFrag without adding the transaction to
                // the back stack.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                MoreFrag fragment = new MoreFrag();
                fragmentTransaction.replace(R.id.main_content, fragment);
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * initViews
     */
    private void initViews(View v) {
        tb_new = (ToggleButton) v.findViewById(R.id.news_toggle);
        tb_ipo = (ToggleButton) v.findViewById(R.id.ipo_toggle);
        tb_dividend = (ToggleButton) v.findViewById(R.id.tb_dividend);
        notify_combinat = (RelativeLayout) v.findViewById(R.id.notify_combinat);
        row_trade = (RelativeLayout) v.findViewById(R.id.row_trade);
        ex_day = (CheckBox) v.findViewById(R.id.ex_day);
        pay_day = (CheckBox) v.findViewById(R.id.pay_day);
        notifyCombination = (LinearLayout) v.findViewById(R.id.notifyCombination);
        backMorePage = (Button) v.findViewById(R.id.more_return);
        // The trade row is always hidden, and the new-stock row gets a bottom-corner background,
        // apparently because it becomes the last visible row.
        row_trade.setVisibility(View.GONE);
        RelativeLayout rowNewStock=(RelativeLayout) v.findViewById(R.id.row_newStock);
        rowNewStock.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bottom_corner_no_top_line));
        if (!MQS.isLoginOn) {
            notifyCombination.setVisibility(View.GONE);
        }
        // Stored settings are strings; a value ending in "0" means on (checked, status 0), and
        // anything else means off (status 1).
        if (SettingHandler.notificat_ex_day.endsWith("0")) {
            ex_day.setChecked(true);
            ex_day_status = 0;
        } else {
            ex_day.setChecked(false);
            ex_day_status = 1;
        }
        if (SettingHandler.notificat_pay_day.endsWith("0")) {
            pay_day.setChecked(true);
            pay_day_status = 0;
        } else {
            pay_day.setChecked(false);
            pay_day_status = 1;
        }
        // When dividend is off, both sub-checkboxes are forced off too, whatever their own stored
        // values say.
        if (SettingHandler.notificat_tb_dividend.endsWith("0")) {
            tb_dividend.setChecked(true);
            tb_dividend_status = 0;
        } else {
            tb_dividend.setChecked(false);
            pay_day.setChecked(false);
            ex_day.setChecked(false);
            tb_dividend_status = 1;
        }
        // When dividend is off, message 5 is posted with is_checked false, so the two checkboxes
        // are also disabled once the message runs.
        if (!tb_dividend.isChecked()) {
            is_checked = false;
            mHandler.sendEmptyMessage(5);
        }
        if (SettingHandler.notificat_tb_ipo.endsWith("0")) {
            tb_ipo.setChecked(true);
            tb_ipo_status = 0;
        } else {
            tb_ipo.setChecked(false);
            tb_ipo_status = 1;
        }
        if (SettingHandler.notificat_tb_new.endsWith("0")) {
            tb_new.setChecked(true);
            tb_new_status = 0;
        } else {
            tb_new.setChecked(false);
            tb_new_status = 1;
        }
    }

    /**
     * Registers or unregisters the chosen notification type on a background thread
     * and saves the settings; on failure the UI state is reverted.
     *
     * @param id        1 ex-day, 2 pay-day, 3 news, 4 ipo, 5 dividend
     * @param isChecked new checked state of the control
     */
    public void statusChange(final Context context, final int id, final boolean isChecked) {
        // A second call made while a worker runs is dropped rather than queued, and the click's
        // visual change stays as it is.
        if (isRunTime) {
            return;
        }
        new Thread() {
            public void run() {
                // The flag is set inside the new thread, and the progress dialog is requested
                // before any network call.
                isRunTime = true;
                mHandler.sendEmptyMessage(SHOW_DialogBox_MESS);
                switch (id) {
                    case 1://Ex-Day
                    {
                        boolean isSuccess;
                        // isb controls whether the both-unchecked check below runs. It stays true
                        // on success; on failure it takes the checkbox's current state.
                        boolean isb = true;
                        if (isChecked) {
                            ex_day_status = 0;
                            // Ex-day uses topic "103". The status is updated before the call so
                            // that a successful save writes the new value.
                            isSuccess = ServerUtilities.register(context, MQS.regId, "103");
                        } else {
                            ex_day_status = 1;
                            is_checked = isChecked;
                            isSuccess = ServerUtilities.unregister(context, MQS.regId, "103");
                        }
                        if (isSuccess) {
                            SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                        } else {
                            // On failure the status is inverted back to its value before the click
                            // (checked then failed: 0 becomes 1), and code 101 flips the checkbox
                            // back.
                            ex_day_status = ex_day_status == 0 ? 1 : 0;
                            isb = ex_day.isChecked();
                            mHandler.sendEmptyMessage(SHOW_ERROR_MESS);
                            mHandler.sendEmptyMessage(101);
                        }
                        if (isb) {
                            // The XOR is false when both boxes agree, so with ex_day unchecked
                            // this means both are off. Example: pay-day already off, user unchecks
                            // ex-day, unregister succeeds, and dividend is then turned off as a
                            // whole.
                            boolean b = ex_day.isChecked() ^ pay_day.isChecked();
                            if (!b && !ex_day.isChecked()) {
                                is_checked = false;
                                // All three dividend statuses become 1 and are saved again.
                                // Message 1 clears the master toggle, and message 5 with
                                // is_checked false unchecks and disables both boxes.
                                tb_dividend_status = 1;
                                ex_day_status = 1;
                                pay_day_status = 1;

                                SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                                mHandler.sendEmptyMessage(1);
                                mHandler.sendEmptyMessage(5);
                            }
                        }
                        break;
                    }
                    case 2://pay-Day
                    {
                        boolean isSuccess;
                        boolean isb = true;
                        if (isChecked) {
                            pay_day_status = 0;
                            // Pay-day mirrors the ex-day case with topic "104", failure code 202,
                            // and message 2 to clear the master toggle.
                            isSuccess = ServerUtilities.register(context, MQS.regId, "104");
                        } else {
                            pay_day_status = 1;
                            is_checked = isChecked;
                            isSuccess = ServerUtilities.unregister(context, MQS.regId, "104");
                        }
                        if (isSuccess) {
                            SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                        } else {
                            pay_day_status = pay_day_status == 0 ? 1 : 0;
                            isb = pay_day.isChecked();
                            mHandler.sendEmptyMessage(SHOW_ERROR_MESS);
                            mHandler.sendEmptyMessage(202);
                        }
                        if (isb) {
                            boolean b = ex_day.isChecked() ^ pay_day.isChecked();
                            // The test is the same as in the ex-day case, but keyed on pay_day
                            // being unchecked.
                            if (!b && !pay_day.isChecked()) {
                                is_checked = false;
                                tb_dividend_status = 1;
                                ex_day_status = 1;
                                pay_day_status = 1;
                                SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                                mHandler.sendEmptyMessage(2);
                                mHandler.sendEmptyMessage(5);
                            }
                        }
                        break;
                    }
                    case 3: //new
                    {
                        boolean isSuccess;
                        if (isChecked) {
                            tb_new_status = 0;
                            // News uses topic "001". It has no dependent controls, so only its own
                            // status is inverted back on failure, and code 303 restores the
                            // toggle.
                            isSuccess = ServerUtilities.register(context, MQS.regId, "001");
                        } else {
                            tb_new_status = 1;
                            isSuccess = ServerUtilities.unregister(context, MQS.regId, "001");
                        }
                        if (isSuccess) {
                            SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                        } else {
                            tb_new_status = tb_new_status == 0 ? 1 : 0;
                            mHandler.sendEmptyMessage(SHOW_ERROR_MESS);
                            mHandler.sendEmptyMessage(303);
                        }
                        break;
                    }
                    case 4://ipo
                    {

                        boolean isSuccess;
                        if (isChecked) {
                            tb_ipo_status = 0;
                            // IPO uses topic "002" and, like news, only inverts its own status and
                            // posts 404 on failure.
                            isSuccess = ServerUtilities.register(context, MQS.regId, "002");
                        } else {
                            tb_ipo_status = 1;
                            isSuccess = ServerUtilities.unregister(context, MQS.regId, "002");
                        }
                        if (isSuccess) {
                            SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                        } else {
                            tb_ipo_status = tb_ipo_status == 0 ? 1 : 0;
                            mHandler.sendEmptyMessage(SHOW_ERROR_MESS);
                            mHandler.sendEmptyMessage(404);
                        }
                        break;
                    }

                    case 5://dividend
                    {
                        boolean isSuccess;
                        // is_checked is updated before the call, so message 5 on success enables
                        // or disables the checkboxes to match the new master state.
                        is_checked = isChecked;
                        if (isChecked) {
                            // Both sub-topics are registered in one call, and the three statuses
                            // change only on success. On failure they keep their old values and
                            // code 505 flips the toggle back.
                            isSuccess = ServerUtilities.register(context, MQS.regId, "103", "104");
                            if (isSuccess) {
                                tb_dividend_status = 0;
                                ex_day_status = 0;
                                pay_day_status = 0;
                            }
                        } else {
                            isSuccess = ServerUtilities.unregister(context, MQS.regId, "103", "104");
                            if (isSuccess) {
                                tb_dividend_status = 1;
                                ex_day_status = 1;
                                pay_day_status = 1;
                            }
                        }
                        if (isSuccess) {
                            // Message 5 here also checks or unchecks both sub-boxes, so turning
                            // dividend on turns both ex-day and pay-day on.
                            mHandler.sendEmptyMessage(5);
                            SettingHandler.saveNotificationSetting(tb_dividend_status, tb_ipo_status, tb_new_status, ex_day_status, pay_day_status);
                        } else {
                            mHandler.sendEmptyMessage(505);
                            mHandler.sendEmptyMessage(SHOW_ERROR_MESS);
                        }
                        break;
                    }


                    default:
                        break;
                }
                // These steps run after every case, including default, so the dialog is always
                // dismissed and the guard is cleared when the worker ends.
                mHandler.sendEmptyMessage(DISMISS_DialogBox);
                isRunTime = false;
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Delegates to MQS.backToMorePage and returns true.
        MQS.backToMorePage();
        return true;
    }
}

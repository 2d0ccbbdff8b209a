/*
 * Collects the old, new and confirmation passwords, checks them locally, then sends a
 * change-password request through TradeApi using the session id from ConnectionTool.loginDataMap.
 * The reply reaches apiModifyPwdMsgHandler, which closes the spinner, stops if the owning fragment
 * is detached and screens the text with MQS.checkErrorMsg. It then passes the text to
 * handleModifyPwdResponse. That method parses the JSON, turns its returnCode or errorCode into one
 * of six message codes and posts it to handler, which shows a result alert. Of these, only the
 * success alert closes this dialog, and only after the user confirms it.
 */
package com.talrotia.android.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordDialog extends AlertDialog {

    private TextView tvPwd;
    private EditText etOldPwd, etNewPwd, etConfirm;
    private Button btnConfirm, btnCancel;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private String newPwd;
    private String userName;
    private SharedPreferences pref;
    private String sessionId;
    private String errorMsg;

    private Fragment fragment;
    /**
     * Maps server complexity codes to string resources; codes missing from the map are skipped
     * when the requirement message is built.
     */
    private HashMap<String, Integer> complexityCodeMap = new HashMap<String, Integer>();

    /**
     * These message codes link handleModifyPwdResponse to handler; each one selects a single alert
     * in handler's switch.
     */
    private final int CHANGE_PWD_IS_SUCCESS = 1;
    private final int OLD_PWD_IS_ERROR = 2;
    private final int NEW_PWD_IS_ERROR = 3;
    private final int NEW_PWD_IS_SAME = 4;
    private final int PWD_REQUIREMENT = 5;
    private final int OTHER_ERROR = 6;
    /**
     * Set to true only for an RTN00000 reply, and nothing in this class sets it back to false.
     */
    public boolean isChangePWSuccess = false;

    /**
     * initChangePwParams must run before initChangePwViews, because the heading text is formatted
     * with userName.
     */
    protected ChangePasswordDialog(Context context, LayoutInflater inflater, Fragment fragment) {
        super(context);
        View dialogView = inflater.inflate(R.layout.change_password_dialog, null);
        setTitle(R.string.modify_pwd_menu);
        this.fragment = fragment;
        initChangePwParams();
        initChangePwViews(dialogView);
        setView(dialogView);
    }

    private void initChangePwParams() {
        pref = MQS.overall_context.getSharedPreferences("PrefsETrade", Context.MODE_PRIVATE);
        // Uses ConnectionTool.accountId when the stored loginId preference is missing.
        userName = pref.getString("loginId", ConnectionTool.accountId);
        // Read once when the dialog is built, so every request from this dialog uses this session
        // id.
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
        complexityCodeMap.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
        complexityCodeMap.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
        complexityCodeMap.put("REQ_NUM", R.string.pwd_requirement_number);
        complexityCodeMap.put("INV_SPACE", R.string.pwd_requirement_nospace);
    }

    private void initChangePwViews(View dialogView) {
        tvPwd = (TextView) dialogView.findViewById(R.id.tvModifyPwd);
        tvPwd.setText(String.format(MQS.overall_resources.getString(R.string.modify_pwd), userName));
        etOldPwd = (EditText) dialogView.findViewById(R.id.etOldPwd);
        etNewPwd = (EditText) dialogView.findViewById(R.id.etNewPwd);
        etConfirm = (EditText) dialogView.findViewById(R.id.etConfirmPwd);
        btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
        btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        addListeners();
    }

    private void addListeners() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field, and all three inputs are trimmed, so " abc " is checked and
                // sent as "abc".
                newPwd = etNewPwd.getText().toString().trim();
                String oldPwd = etOldPwd.getText().toString().trim();
                String confirmPwd = etConfirm.getText().toString().trim();
                // The checks run in order; the first one that fails shows its alert and no request
                // is sent.
                if (oldPwd.equals("")) {
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), MQS.overall_resources.getString(R.string.old_pwd_isNull));
                } else if (newPwd.equals("")) {
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), MQS.overall_resources.getString(R.string.new_pwd_isNull));
                } else if (confirmPwd.equals("")) {
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), MQS.overall_resources.getString(R.string.confirm_pwd_isNull));
                } else if (!confirmPwd.equals(newPwd)) {
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), MQS.overall_resources.getString(R.string.confirm_pwd_isError));
                } else {
                    //api call
                    showProgressDialog();

                    TradeApi.changePassword(sessionId, oldPwd, newPwd, MQS.overall_activity, fragment,
                            apiModifyPwdMsgHandler);
                }
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Runs the reply on the looper of the thread that built the dialog and decides whether the
     * text reaches handleModifyPwdResponse.
     */
    private Handler apiModifyPwdMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner is closed first, so it goes away even when the fragment is detached or
            // the reply is an error.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Stops here when the fragment is no longer attached, so no alert is raised for a
            // screen that has gone.
            if (!fragment.isAdded()) return;

            // Only String payloads are examined; any other payload ends here with only the spinner
            // closed.
            if (msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                // A true result means checkErrorMsg handled the text as an error, so the reply is
                // not parsed further.
                boolean error = MQS.checkErrorMsg(msg.obj.toString(), true);
                if (!error)
                    handleModifyPwdResponse(msg.obj.toString());
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void showProgressDialog() {
        // A new spinner is built on each request and replaces the one held in the field.
        progressDialog = new ProgressDialog(MQS.overall_activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(MQS.overall_resources.getString(R.string.modify_pwd_going));

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showAlertDialog(String title, String msg) {
        // The OK button has no listener, so it only closes the alert and leaves the password
        // dialog open.
        alertDialog = new AlertDialog.Builder(MQS.overall_activity).setTitle(title).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
    }

    /**
     * Turns the message codes posted by handleModifyPwdResponse into alerts; msg.obj, when
     * present, carries extra text for the alert.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Defaults to an empty string, so the splits below still work when no text was
            // attached.
            String additional_msg = "";
            if (msg.obj != null)
                additional_msg = msg.obj.toString();
            switch (msg.what) {
                case CHANGE_PWD_IS_SUCCESS:
                    alertDialog = new AlertDialog.Builder(MQS.overall_activity)
                            .setTitle(MQS.overall_resources.getString(R.string.modify_pwd_title_success))
                            .setMessage(MQS.overall_resources.getString(R.string.modify_pwd_success))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChangePasswordDialog.this.dismiss();
                                }
                            }).show();
                    break;
                case OLD_PWD_IS_ERROR:
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), MQS.overall_resources.getString(R.string.pwd_incorrect));
                    break;
                case NEW_PWD_IS_ERROR:
                    //RTN00101; keep empty parts so a missing min or max length still yields two entries
                    String[] split1 = additional_msg.split(",", -1);
                    // For example, "8,16" gives {"8","16"}, and these two values fill the
                    // placeholders of newpwd_wrong_length.
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), String.format(MQS.overall_resources.getString(R.string.newpwd_wrong_length), split1[0], split1[1]));
                    break;
                case NEW_PWD_IS_SAME:
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), MQS.overall_resources.getString(R.string.newpwd_same));
                    break;
                case PWD_REQUIREMENT:
                    //RTN00105
                    String[] complexityCode = additional_msg.split(",");
                    StringBuilder sb = new StringBuilder(MQS.overall_resources.getString(R.string.pwd_requirement));
                    for (String code : complexityCode) {
                        if (complexityCodeMap.containsKey(code)) {
                            sb.append(MQS.overall_resources.getString(complexityCodeMap.get(code)));
                            sb.append("\n");
                            // Logs the resource id of each requirement that is appended.
                            LogUtil.e("modifyPwd pwd_requirement", complexityCodeMap.get(code) + "");
                        }
                    }
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), sb.toString());
                    break;
                case OTHER_ERROR:
                    // Keeps the last non-empty server text in errorMsg; when no text arrives, the
                    // field keeps what it held before, which is null until a text has been stored.
                    if (!TextUtils.isEmpty(additional_msg)) {
                        errorMsg = additional_msg;
                    }
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error), errorMsg);
                    break;
            }
        }

    };

    public void handleModifyPwdResponse(String webResponse) {
        // A reply that is not JSON becomes OTHER_ERROR with no text attached.
        if (Util.isJSON(webResponse)) {
            Map<String, String> parsedMap = Util.getJSONData(webResponse);

            // Success needs returnCode to be exactly RTN00000 and is checked before errorCode;
            // JSON that has neither of these posts nothing, and no alert appears.
            if (parsedMap.containsKey("returnCode") && parsedMap.get("returnCode").equals("RTN00000")) {
                isChangePWSuccess = true;
                Message msg = Message.obtain();
                msg.what = CHANGE_PWD_IS_SUCCESS;
                handler.sendMessage(msg);
            } else if (parsedMap.containsKey("errorCode")) {
                Message msg = Message.obtain();

                if (parsedMap.get("errorCode").equals("RTN00100")) {//Old Password incorrect
                    msg.what = OLD_PWD_IS_ERROR;
                    handler.sendMessage(msg);
                } else if (parsedMap.get("errorCode").equals("RTN00101")) {//New Password length incorrect
                    // Builds "min,max", for example "8,16"; without a maxLength the text is "8,",
                    // and the comma is always present.
                    StringBuilder additional_message = new StringBuilder();
                    if (parsedMap.containsKey("minLength")) {
                        additional_message.append(parsedMap.get("minLength"));
                    }
                    additional_message.append(",");
                    if (parsedMap.containsKey("maxLength")) {
                        additional_message.append(parsedMap.get("maxLength"));
                    }
                    // The payload is a StringBuilder, and handler reads it through toString.
                    msg.obj = additional_message;
                    msg.what = NEW_PWD_IS_ERROR;
                    handler.sendMessage(msg);
                } else if (parsedMap.get("errorCode").equals("RTN00104")) {//New Password is same as old password
                    msg.what = NEW_PWD_IS_SAME;
                    handler.sendMessage(msg);
                } else if (parsedMap.get("errorCode").equals("RTN00105")) {
                    String additional_message = "";
                    // The comma-separated code list is passed on unchanged for handler to split.
                    if (parsedMap.containsKey("complexityCode")) {
                        additional_message = parsedMap.get("complexityCode");
                    }
                    msg.what = PWD_REQUIREMENT;
                    msg.obj = additional_message;
                    handler.sendMessage(msg);
                } else {
                    msg.what = OTHER_ERROR;
                    LogUtil.d("ChangePW", "errorMsg = " + parsedMap.get("errorMsg"));
                    // The server text is attached only when it is non-empty; otherwise handler
                    // falls back to errorMsg.
                    if (!TextUtils.isEmpty(parsedMap.get("errorMsg")))
                        msg.obj = parsedMap.get("errorMsg");
                    handler.sendMessage(msg);
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = OTHER_ERROR;
            handler.sendMessage(msg);
        }
    }
}

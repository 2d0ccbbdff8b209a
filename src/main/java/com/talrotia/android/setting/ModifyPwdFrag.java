/*
 * Lets the logged-in user change their password. The confirm button checks the three fields
 * locally, shows a spinner and calls TradeApi.changePassword, whose String reply reaches
 * apiModifyPwdMsgHandler. That handler drops the reply if the fragment is detached or if
 * MQS.checkErrorMsg returns true. Otherwise handleModifyPwdResponse maps the JSON codes to one of
 * the six message constants and posts it to handler, which closes the spinner and shows a dialog
 * with the matching text. The back button, the cancel button and the system back key all return to
 * the settings page and hide the keyboard.
 */
package com.talrotia.android.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyPwdFrag extends RefreshContentFragment {

    /**
     * These values of msg.what are posted by handleModifyPwdResponse and switched on in handler.
     */
    private final int CHANGE_PWD_IS_SUCCESS = 1;
    private final int OLD_PWD_IS_ERROR = 2;
    private final int NEW_PWD_IS_ERROR = 3;
    private final int NEW_PWD_IS_SAME = 4;
    private final int PWD_REQUIREMENT = 5;
    private final int OTHER_ERROR = 6;
    private View modifyPwdView;
    private TextView tvPwd;
    private EditText etOldPwd, etNewPwd, etConfirm;
    private Button btnBack, btnConfirm, btnCancel;
    private String userName, newPwd, sessionId;

    SharedPreferences pref;

    ProgressDialog progressDialog;

    String errorMsg;

    AlertDialog alertDialog;
    /**
     * Maps the complexity codes that can come with RTN00105 to the string resources that describe
     * each rule; it is filled in initParams.
     */
    HashMap<String, Integer> complexityCodeMap = new HashMap<String, Integer>();

    private Handler apiModifyPwdMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment has been removed from its activity is
            // ignored.
            if(!isAdded()){
                return;
            }

            // Only String payloads are parsed, and anything else is dropped silently.
            if(!(msg.obj instanceof String)){
                return;
            }
            LogUtil.d("msg", "toString = " + msg.obj.toString());
            // When MQS.checkErrorMsg returns true, the reply is not parsed here and no dialog is
            // posted, so the spinner is not closed by this class.
            if (MQS.checkErrorMsg(msg.obj.toString(), false)) {
                return;
            } else {
                handleModifyPwdResponse(msg.obj.toString());
            }

        }
    };

    /**
     * A returnCode of RTN00000 means success. Error codes map as follows: RTN00100 wrong old
     * password, RTN00101 bad length, RTN00104 password unchanged, RTN00105 complexity rules not
     * met, and any other errorCode becomes OTHER_ERROR. A non-JSON reply also becomes OTHER_ERROR,
     * but JSON that has neither key posts nothing.
     */
    public void handleModifyPwdResponse(String result) {
        // result: JSON with "returnCode" on success or "errorCode" on failure
        if (Util.isJSON(result)) {
            Map<String, String> dataMap = Util.getJSONData(result);

            // A returnCode with a different value falls through to the errorCode check.
            if (dataMap.containsKey("returnCode") && dataMap.get("returnCode").equals("RTN00000")) {
                Message msg = Message.obtain();
                msg.what = CHANGE_PWD_IS_SUCCESS;
                handler.sendMessage(msg);
            } else if (dataMap.containsKey("errorCode")) {
                Message msg = Message.obtain();
                if (dataMap.get("errorCode").equals("RTN00100")) {
                    msg.what = OLD_PWD_IS_ERROR;
                    handler.sendMessage(msg);
                } else if (dataMap.get("errorCode").equals("RTN00101")) {
                    // Builds "min,max" and keeps the comma even when a bound is missing. For
                    // example, minLength 8 and maxLength 16 give "8,16", and a missing maxLength
                    // gives "8,". handler relies on this two-slot shape.
                    StringBuilder additional_message = new StringBuilder();
                    if (dataMap.containsKey("minLength")) {
                        additional_message.append(dataMap.get("minLength"));
                    }
                    additional_message.append(",");
                    if (dataMap.containsKey("maxLength")) {
                        additional_message.append(dataMap.get("maxLength"));
                    }
                    msg.obj = additional_message;
                    msg.what = NEW_PWD_IS_ERROR;
                    handler.sendMessage(msg);
                } else if (dataMap.get("errorCode").equals("RTN00104")) {
                    msg.what = NEW_PWD_IS_SAME;
                    handler.sendMessage(msg);
                } else if (dataMap.get("errorCode").equals("RTN00105")) {
                    // The complexity codes arrive as a comma-separated list such as
                    // "REQ_NUM,INV_SPACE" and are passed on unchanged; the list is empty when the
                    // key is absent.
                    String additional_message = "";
                    if (dataMap.containsKey("complexityCode")) {
                        additional_message = dataMap.get("complexityCode");
                    }
                    msg.what = PWD_REQUIREMENT;
                    msg.obj = additional_message;
                    handler.sendMessage(msg);
                } else {
                    msg.what = OTHER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = OTHER_ERROR;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public void _refresh(List<DataStruct> dataStructList) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        modifyPwdView = inflater.inflate(R.layout.modify_password, null);

        initParams();
        initViews(modifyPwdView);
        return modifyPwdView;
    }

    /**
     * Reads the login id from the "PrefsETrade" preferences, falling back to
     * ConnectionTool.accountId. This must run before initViews, which puts userName into the title
     * text.
     */
    private void initParams() {
        pref = MQS.overall_context.getSharedPreferences(
                "PrefsETrade", 0);
        userName = pref.getString("loginId",
                ConnectionTool.accountId);
        // The session id from the login response is sent with the change request.
        sessionId = ConnectionTool.loginDataMap.get("sessionId");
        complexityCodeMap.put("REQ_U_OR_L", R.string.pwd_requirement_upper_or_lower);
        complexityCodeMap.put("REQ_U_AND_L", R.string.pwd_requirement_upper_and_lower);
        complexityCodeMap.put("REQ_NUM", R.string.pwd_requirement_number);
        complexityCodeMap.put("INV_SPACE", R.string.pwd_requirement_nospace);
    }


    private void initViews(View parentView) {

        tvPwd = (TextView) parentView.findViewById(R.id.tvModifyPwd);
        tvPwd.setText(String.format(
                MQS.overall_resources.getString(R.string.modify_pwd), userName));
        etOldPwd = (EditText) parentView.findViewById(R.id.etOldPwd);
        etNewPwd = (EditText) parentView.findViewById(R.id.etNewPwd);
        etConfirm = (EditText) parentView.findViewById(R.id.etConfirmPwd);
        btnBack = (Button) parentView.findViewById(R.id.newsContent_returnbutton);
        btnConfirm = (Button) parentView.findViewById(R.id.btnConfirm);
        btnCancel = (Button) parentView.findViewById(R.id.btnCancel);
        btnBack.setVisibility(View.VISIBLE);
        addListeners();

    }

    private void addListeners() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three inputs are trimmed, so a field holding only spaces counts as empty,
                // and edge spaces are never sent as part of a password.
                newPwd = etNewPwd.getText().toString().trim();
                String oldPwd = etOldPwd.getText().toString().trim();
                String confirmPwd = etConfirm.getText().toString().trim();
                // The checks run in order: empty old password, empty new password, empty
                // confirmation, then mismatch. Only the first failure is shown, and the request is
                // sent only when all of them pass.
                if (oldPwd.equals("")) {
                    showAlertDialog(
                            MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            MQS.overall_resources.getString(R.string.old_pwd_isNull));
                } else if (newPwd.equals("")) {
                    showAlertDialog(
                            MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            MQS.overall_resources.getString(R.string.new_pwd_isNull));
                } else if (confirmPwd.equals("")) {
                    showAlertDialog(
                            MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            MQS.overall_resources.getString(R.string.confirm_pwd_isNull));
                } else if (!confirmPwd.equals(newPwd)) {
                    showAlertDialog(
                            MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            MQS.overall_resources.getString(R.string.confirm_pwd_isError));
                } else {
                    // The spinner stays up until handler cancels it on one of the mapped replies.
                    showProgressDialog();
                    // The server's reply comes back through apiModifyPwdMsgHandler.
                    TradeApi.changePassword(sessionId, oldPwd, newPwd, MQS.overall_activity, ModifyPwdFrag.this, apiModifyPwdMsgHandler);
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToLastPage();
            }
        });


        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToLastPage();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastPage();
        // Returning true marks the back press as handled by this fragment.
        return true;
    }


    private void backToLastPage() {
        MQS.backToSettingPage();
        InputMethodManager imm = (InputMethodManager) MQS.overall_activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the window token of the old-password field.
        imm.hideSoftInputFromWindow(etOldPwd.getWindowToken(), 0);
    }

    private void showProgressDialog() {
        // A new dialog is created on each call, and the field keeps only the latest one, which
        // handler later cancels.
        progressDialog = new ProgressDialog(MQS.overall_activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(MQS.overall_resources
                .getString(R.string.modify_pwd_going));
        progressDialog.show();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the StringBuilder or String built in handleModifyPwdResponse, and
            // toString yields the same text for either.
            String additional_msg = "";
            if (msg.obj != null) {
                additional_msg = msg.obj.toString();
            }
            String[] infos;
            switch (msg.what) {
                case CHANGE_PWD_IS_SUCCESS:
                    progressDialog.cancel();
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_success),
                            MQS.overall_resources.getString(R.string.modify_pwd_success));
                    break;

                case OLD_PWD_IS_ERROR:
                    progressDialog.cancel();
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            MQS.overall_resources.getString(R.string.pwd_incorrect));
                    break;

                case NEW_PWD_IS_ERROR:
                    progressDialog.cancel();
                    // A limit of -1 keeps trailing empty parts, so "8," splits into "8" and "" and
                    // infos[1] always exists. The two parts fill the placeholders of
                    // newpwd_wrong_length.
                    infos = additional_msg.split(",", -1);
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            String.format(MQS.overall_resources.getString(R.string.newpwd_wrong_length), infos[0], infos[1]));
                    break;

                case NEW_PWD_IS_SAME:
                    progressDialog.cancel();
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            MQS.overall_resources.getString(R.string.newpwd_same));
                    break;

                case PWD_REQUIREMENT:
                    progressDialog.cancel();
                    // For example, "REQ_NUM,INV_SPACE" adds two rule lines under the heading, each
                    // followed by a newline. Unknown codes are skipped, so an empty list shows
                    // only the heading.
                    infos = additional_msg.split(",");
                    StringBuilder sb = new StringBuilder();
                    sb.append(MQS.overall_resources.getString(R.string.pwd_requirement));
                    for (String string : infos) {
                        if (complexityCodeMap.containsKey(string)) {
                            sb.append(MQS.overall_resources.getString(complexityCodeMap.get(string)));
                            sb.append("\n");
                            LogUtil.e("modifyPwd pwd_requirement", String.valueOf(complexityCodeMap.get(string)));
                        }
                    }
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            sb.toString());

                    break;
                case OTHER_ERROR:
                    progressDialog.cancel();
                    showAlertDialog(MQS.overall_resources.getString(R.string.modify_pwd_title_error),
                            errorMsg);
                    break;
            }
        }
    };

    /**
     * The positive button has no listener, so tapping it only closes the dialog; alertDialog keeps
     * the most recent dialog.
     */
    private void showAlertDialog(String title, String msg) {
        alertDialog = new AlertDialog.Builder(
                MQS.overall_activity).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.confirm, null).show();
    }
}

/*
 * Logout screen. On create it reads the session id and client name from
 * ConnectionTool.loginDataMap for a debug log. It then starts a worker thread that removes the
 * stored login keys from the "PrefsETrade" preferences. Two buttons, reachable by touch or the
 * Enter key, either reopen Login or quit the app. The Back key also quits rather than returning to
 * an earlier screen.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;

public class LogoutActivity extends Activity {

    private static final String TAG = "LogoutActivity";

    private Button btn_back_login;
    private Button btn_exit;

    /**
     * Both stay null when loginDataMap is null or lacks the key; they are used only in the log
     * line.
     */
    private String sessionId = null;
    private String clientName = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout);

        if (ConnectionTool.loginDataMap != null) {
            if (ConnectionTool.loginDataMap.containsKey("sessionId")) {
                sessionId = ConnectionTool.loginDataMap.get("sessionId");
            }
            if (ConnectionTool.loginDataMap.containsKey("clientName")) {
                clientName = ConnectionTool.loginDataMap.get("clientName");
            }
        }

        // Logs only whether a session id exists, not its value.
        Log.d(TAG, "sessionId present [" + (sessionId != null) + "], clientName [" + clientName + "]");

        btn_back_login = (Button) findViewById(R.id.btn_back_login);
        btn_exit = (Button) findViewById(R.id.btn_exit);

        btn_back_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });

        btn_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });

        // Acts on Enter key-down and returns true only for that case, so other keys keep their
        // default handling.
        btn_back_login.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        goToLogin();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        btn_exit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        leave();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        // call logout in background
        new Thread() {
            @Override
            public void run() {
                super.run();
                logout(getBaseContext());
            }
        }.start();

    }

    private void goToLogin() {
        Intent intent = new Intent();
        // Login is started before this activity finishes, so the logout screen does not stay in
        // the back stack.
        intent.setClass(LogoutActivity.this, Login.class);
        startActivity(intent);
        this.finish();
    }

    private void leave() {
        finish();
        // finish alone would only close this screen; killing the process ends the whole app.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back always exits the app; every other key falls through to the default Activity
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            leave();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void logout(Context context) {

        context.getResources();
        SharedPreferences prefs = getSharedPreferences("PrefsETrade",
                Context.MODE_PRIVATE);

        // Removes exactly these seven keys in one chained edit applied by a single commit; any
        // other keys in "PrefsETrade" are kept.
        prefs.edit().remove("language").remove("sessionId")
                .remove("clientName").remove("accountId").remove("iqLogin")
                .remove("iqPwd").remove("tradeDate").commit();

    }

}

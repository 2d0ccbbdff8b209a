/*
 * Re-establishes the server link while a non-cancellable screen is shown, and reports the outcome
 * to the calling activity. onCreate tears down the TCP link and stops heartbeat counting. A worker
 * thread then retries SSIP setup and the TCP connection, and mHandler takes its outcome back to
 * the main thread. The result is RESULT_OK after a successful reconnect or when initSSIP reports
 * RECONNECT_TCP_ERROR. It is 1 when the user backs out or confirms logout, and 0 after the failure
 * dialog.
 */
package com.talrotia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.TCPCommunicate;

public class Reconnect extends Activity {

    LinearLayout reconnect;

    Intent        intent;
    /**
     * One counter for both retry loops, so at most three 5-second waits happen in total; two
     * failed SSIP waits leave one wait for the TCP loop.
     */
    private int     times;
    Thread t;
    public AlertDialog alert;
    /**
     * what 0 shows the failure dialog; what 1 reports success.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    showDialog();
                    break;
                case 1:
                    // reconnected: RESULT_OK, as when initSSIP gives RECONNECT_TCP_ERROR; the default
                    // result 0 would log out
                    Reconnect.this.setResult(RESULT_OK,intent);
                    Reconnect.this.finish();
                    MQS.isReconneting=false;
                    break ;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconnect);
        times = 0;
        // Touches outside the window cannot dismiss the screen, so only back, a dialog or the
        // worker ends it.
        this.setFinishOnTouchOutside(false);
        intent = getIntent();
        Thread t1 = new Thread() {
            public void run() {
                TCPCommunicate.destory1();
            }
        };
        t1.start();
        try {
            // Joining makes onCreate wait until teardown finishes, so reconnect attempts never
            // overlap the old connection.
            t1.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if(TCPCommunicate.processorController != null){
            TCPCommunicate.processorController.getHeartBeatProcessor().stopCounting();
        }
        t = new Thread() {
            public void run() {
                // Each loop check calls initSSIP again, so SSIP setup is retried rather than read
                // once.
                if(ConnectionTool.initSSIP() != ConnectionTool.RECONNECT_TCP_ERROR) {
                    // Stops on success, on interruption, or once three waits are used; an
                    // interrupted sleep throws and the thread returns without setting a result.
                    while (!isInterrupted() && ConnectionTool.initSSIP() != ConnectionTool.RECONNECT_TCP_OK && times<3) {
                        try {
                            times++;
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    boolean connected = false;
                    // initConnection is evaluated before the times check, so at least one TCP
                    // attempt is made even when the SSIP loop used all waits.
                    while(!isInterrupted() && !(connected = TCPCommunicate.initConnection()) && times<3) {
                        try {
                            times++;
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    if (isInterrupted()) {
                        return;
                    }
                    // Success needs both a live TCP connection and a fresh OK from initSSIP;
                    // either failing leads to the dialog.
                    if (!connected || ConnectionTool.initSSIP() != ConnectionTool.RECONNECT_TCP_OK) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }else{
                    Reconnect.this.setResult(RESULT_OK,intent);
                    Reconnect.this.finish();
                }
            }
        };
        t.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean suppressKey = true;
        // Back interrupts the worker so it won't post its outcome, then returns result 1; other
        // keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            t.interrupt();
            setResult(1,intent);
            this.finish();
        } else {
            suppressKey = super.onKeyDown(keyCode, event);
        }
        return suppressKey;
    }

    /**
     * Non-cancellable confirmation: confirm behaves like back with result 1, cancel leaves the
     * reconnect running.
     */
    public void openLogoutDialogForBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MQS.overall_resources.getText(R.string.message)).
                setMessage(MQS.overall_resources.getText(R.string.logout_logout_req)).setCancelable(false)
                .setPositiveButton(MQS.overall_resources.getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        t.interrupt();
                        setResult(1, intent);
                        Reconnect.this.finish();
                    }
                })
                .setNegativeButton(MQS.overall_resources.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Held in a local, so the alert field keeps only the failure dialog from showDialog.
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shown after retries fail; its only button interrupts the worker and returns result 0.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(MQS.overall_resources.getString(R.string.reconnect_fail))
                .setCancelable(false)
                .setNegativeButton(MQS.overall_resources.getString(R.string.confirm_border),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	alert.hide();
                        t.interrupt();
                        setResult(0,intent);

                        Reconnect.this.finish();
                    }
                });
        alert = builder.create();
        alert.show();
    }

}

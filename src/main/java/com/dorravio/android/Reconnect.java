/*
 * Shows a reconnecting screen while a background thread rebuilds the server link, then closes
 * itself. onCreate tears down the current connection and heartbeat counting. It then starts a
 * thread that retries ConnectionTool.initSSIP and then ConnectionTool.initConnection until each
 * returns true. On success, mHandler finishes the activity on the main thread and clears
 * ConnectionTool.isReconneting. The back key instead opens a confirmation dialog, and confirming
 * stops the thread and finishes with RESULT_OK.
 */
package com.dorravio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class Reconnect extends Activity{
	LinearLayout reconnect;
	
	Intent intent;
	Thread t;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reconnect);
		
		intent = getIntent();
		
	    ConnectionTool.destory1();			
	    
    	// Any exception from stopping the heartbeat count is only logged, so the reconnect thread
    	// still starts.
    	try{
    		ConnectionTool.processorController.getHeartBeatProcessor().stopCounting();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		
		// Retry every 5 seconds until the server address is fetched and the connection is re-established
		t = new Thread() {
			public void run() {

				while (!isInterrupted() && !ConnectionTool.initSSIP()) {
					try {
						Thread.sleep(5000);
						Log.v("Reconnect", "reconnecting for getSSIP...");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				
				// Reached after the address step succeeds, or when an interrupt made the first
				// loop exit at its check; in that case this loop also exits at once and the
				// message below is still sent.
				while (!isInterrupted() && !ConnectionTool.initConnection()) {
					try {
						Thread.sleep(5000);
						Log.v("Reconnect", "reconnecting for connect SS...");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				// mHandler was created on the main thread with the activity, so finish runs there
				// rather than on this worker thread.
				mHandler.sendEmptyMessage(0);
				Log.e("reconnect", "done...");
			}
		};
		
		

		t.start();
	
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Reconnect.this.finish();
			ConnectionTool.isReconneting = false;
		};
	};
	
	/**
	 * Returning true for back consumes the key, so this screen closes only through the dialog or a
	 * successful reconnect.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			openLogoutDialogForBack();
		} else {
		    result= super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void openLogoutDialogForBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.message))
        .setMessage(getResources().getText(R.string.logout_logout_req))
       .setCancelable(false)
       .setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
           
        	   t.interrupt();
        	   
        	   setResult(RESULT_OK, intent);
        	   
        	   finish();
           }
       })
        .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                //  Action for 'NO' Button
           }
       });
        AlertDialog alert = builder.create();
       alert.show();
      }

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e("Reconnect", "onResume");
	}

}

/*
 * Checks whether a connection works again by fetching the trading-day list on a 500 ms timer for
 * about five seconds. If the first load was finished (MQS.isFinish_ini108Data), success needs a
 * fetched list equal in order to MQS.TRADING_DAY_LIST; otherwise any loaded list is enough.
 * Success updates MQS flags and finishes with RESULT_OK. Failure posts a dialog offering a retry,
 * plus "Try later" with RESULT_CANCELED after a finished load. Back finishes with -100. Timer
 * threads and the UI share state through MQS static fields and Correct_TDL.
 */
package com.talrotia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.utilities.TradingDayFormatter;
import com.telvezo.util.TradeApi;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class CheckReconnect extends Activity {
	public AlertDialog alert;
	public boolean Correct_TDL = true;// Correct_TradingDayList
	public boolean backButton = false;
	public LinearLayout background;
	Intent intent;
	Timer timer;
	TimerTask timerTask;
	Long startTime;
	Thread t;
	Thread t2;
	View reconnectView;

	/**
	 * Timer threads post message 0 here to show the failure dialog on the main thread; nothing is
	 * shown once Back was pressed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!backButton){
				showDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reconnect);
		intent = getIntent();
		MQS.countDisplay = 0;
		
		// The outer thread only starts t2, which runs isReconnect off the main thread.
		t = new Thread(){
			public void run(){
				 t2 = new Thread(){
					public void run(){
						isReconnect();
					}
				};
				t2.start();
				
			}
		};
		t.start();
		
	}

	public void isReconnect() {
		MQS.checkNetwork = true;
		Correct_TDL = true;
		if (MQS.isFinish_ini108Data) {// Normal connection
			Correct_TDL = false;
			// poll the trading day list every 0.5 seconds and compare it with
			// the one loaded before
			startTime = System.currentTimeMillis();
			timer = new Timer();
			timerTask = new myTimerTask2();
			// First run at once, then every 500 ms until a task cancels the timer.
			timer.schedule(timerTask, 0, 500);
			// Clearing the list drops an earlier fetch, so only lists fetched by this timer can
			// count.
			if (MQS.TRADING_DAY_LIST_RECONNECT != null)
				MQS.TRADING_DAY_LIST_RECONNECT.clear();

		} else {
			MQS.TRADING_DAY_LIST_RECONNECT = new  Vector<String>();
			// Leaves the field null, so myTimerTask counts it as loaded only after getTradeDayList
			// stores a list.
			MQS.TRADING_DAY_LIST_RECONNECT = null;
			Correct_TDL = false;
			// poll the trading day list every 0.5 seconds until it is loaded
			startTime = System.currentTimeMillis();
			timer = new Timer();
			timerTask = new myTimerTask();
			timer.schedule(timerTask, 0, 500);
			
		}
	}

	private class myTimerTask extends TimerTask {
		@Override
		public void run() {
			// Ticks come just after 0, 500, 1000 ms and so on: ticks near an odd 500 ms fetch,
			// ticks near a whole second check the result. The tick near 5000 ms passes 4900 and
			// ends the run, after about five fetches.
			long endTime = System.currentTimeMillis() - startTime;
			if (endTime > (500 * 10) - 100) {// the overall countdown to show
				// that Reconnect Fail
				checkResult();
				timer.cancel();
			} else if (endTime % 1000 > 400) {
				getTradeDayList();
			} else {
				if (MQS.TRADING_DAY_LIST_RECONNECT != null) {
					Correct_TDL = true;
					checkResult();
					timer.cancel();
				}
			}
		}
	}

	private class myTimerTask2 extends TimerTask {
		@Override
		public void run() {
			long endTime = System.currentTimeMillis() - startTime;
			// getTradeDayList sets the field to null after a failed fetch, so it is recreated
			// before isEmpty is called.
			if (MQS.TRADING_DAY_LIST_RECONNECT == null) {
				MQS.TRADING_DAY_LIST_RECONNECT = new Vector<String>();
			}
			if (endTime > (500 * 10) - 100) {// the overall countdown to show
												// that Reconnect Fail
				compareTradingDayList();
				checkResult();
				timer.cancel();
			} else if (endTime % 1000 > 400) {
				getTradeDayList();
			} else {
				// A non-empty list means a fetch succeeded; compareTradingDayList can still set
				// Correct_TDL back to false.
				if (!MQS.TRADING_DAY_LIST_RECONNECT.isEmpty()) {
					Correct_TDL = true;
					compareTradingDayList();
					checkResult();
					timer.cancel();
				}
			}
		}
	}

	/**
	 * Called on the timer thread; failure goes through mHandler so the dialog is built on the main
	 * thread.
	 */
	public void checkResult() {
		if (!Correct_TDL) {
			mHandler.sendEmptyMessage(0);
		} else {
			MQS.isReconneting = false;
			MQS.isConnectWork = true;
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Compares element by element and copies the fetched list into TRADING_DAY_LIST on any
	 * mismatch. Example: [A] against [B] sets Correct_TDL false and TRADING_DAY_LIST becomes [B].
	 * A size difference only sets Correct_TDL false, and a null list on either side leaves it
	 * unchanged.
	 */
	public void compareTradingDayList() {
		if (MQS.TRADING_DAY_LIST_RECONNECT != null
				&& MQS.TRADING_DAY_LIST != null) {
			if (MQS.TRADING_DAY_LIST_RECONNECT.size() == MQS.TRADING_DAY_LIST
					.size()) {

				for (int i = 0; i < MQS.TRADING_DAY_LIST.size(); i++) {
					if (!MQS.TRADING_DAY_LIST.get(i).equals(
							MQS.TRADING_DAY_LIST_RECONNECT.get(i))) {
						Correct_TDL = false;
						MQS.TRADING_DAY_LIST = new Vector<String>(MQS.TRADING_DAY_LIST_RECONNECT);
					}
				}
			} else {
				Correct_TDL = false;
			}
		}
	}

	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Fail to Connect Network")
				.setMessage("Try to connect again?").setCancelable(false)
				.setNegativeButton("Try", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Hides the dialog and runs isReconnect again on a new thread,
								// which creates a fresh timer.
								alert.hide();
								t2 = new Thread(){
									public void run(){
										isReconnect();
									}
								};
								t2.start();
							}
						});
		// "Try later" is offered only after a finished first load; otherwise the dialog has only
		// "Try".
		if (MQS.isFinish_ini108Data) {
			builder.setNeutralButton("Try later",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					MQS.canTryHTTP = false;
					MQS.checkNetwork = false;
					MQS.isReconneting = false;
					MQS.isConnectWork = false;
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}
			});
		}
		alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		backButton = true;
		// Drops a pending dialog message; backButton also stops any later one from showing the
		// dialog.
		mHandler.removeMessages(0);
		// -100 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a Back
		// press apart.
		setResult(-100, intent);
		finish();
	}

	public void getTradeDayList() {
		String temp_token = ConnectionTool.getTempToken();

		String tdl_url = TradeApi.sendRequest(ConnectionTool.tradeDay_url
				+ "?uid=" + "sample_client" + "&token=" + temp_token).toString();

		if (tdl_url != null && !tdl_url.equals("")) {
			TradingDayFormatter tdf = new TradingDayFormatter();
			Vector<String> temp = tdf.formatData(tdl_url);
			// Only a parsed result with exactly one element is kept; null, empty or longer results
			// set the field to null.
			if (temp != null && temp.size() == 1) {
				if (MQS.TRADING_DAY_LIST_RECONNECT == null) {
					MQS.TRADING_DAY_LIST_RECONNECT = new Vector<String>();
				}
				// clear and addAll keep the same Vector object in MQS.
				MQS.TRADING_DAY_LIST_RECONNECT.clear();
				MQS.TRADING_DAY_LIST_RECONNECT.addAll(temp);
			} else {
				MQS.TRADING_DAY_LIST_RECONNECT = null;
			}
		} else {
			MQS.TRADING_DAY_LIST_RECONNECT = null;
		}
	}

	/**
	 * Gets a temporary token, clears loaded data, and asks for broker names only when a user is
	 * logged in.
	 */
	public static void getData() {
		ConnectionTool.getTempToken();
		DataLoadScreen.clearForLoginOrLoginOut();
		if (MQS.isLoginOn) {
			TCPConnectController.getInstance().getBns().requestBrokerNames();
		}
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// re-apply the selected language after a configuration change
		SettingHandler.changeLan(MQS.overall_context,
				Integer.valueOf(SettingHandler.globalLan));
	}

}

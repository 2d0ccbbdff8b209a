/*
 * Tracks whether the app has left the foreground and logs the user out on return if they were away
 * too long. After a client binds, takes the service from MyStatusBinder and calls checkAppStatus,
 * a thread checks the process importance once a second. It records when the app leaves the
 * foreground. On return it logs out, with a toast posted through a main-thread handler, if login
 * is on and the time away exceeds SettingHandler.timeoutIndex minutes. onDestroy sets stoped so
 * the loop ends.
 */
package com.talrotia.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.home.LogoutInterface;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;

import java.util.List;

public class AppStatusService extends Service {
	private boolean stoped = false;
	/**
	 * Static, so the background state is shared by every instance of this class.
	 */
	public static boolean haveGoneToBackground = false;
	private long onBackgroundStartTime = 0;
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so the
	 * toast is shown there and not on the polling thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.timeout_logout), Toast.LENGTH_SHORT).show();
		}
	};
	private MyStatusBinder myBinder = new MyStatusBinder();


	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	public class MyStatusBinder extends Binder{
		public AppStatusService getService(){
			return AppStatusService.this;
		}
	}

	/**
	 * Sets the fields that isAppOnForeground needs before starting the loop; each call starts
	 * another polling thread.
	 */
	public void checkAppStatus() {
		activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					while (!stoped) {
						if (isAppOnForeground()) {
							if (haveGoneToBackground) {
								haveGoneToBackground = false;
								// log out when the app stayed in the background longer than the timeout setting (minutes)
								boolean isTimeout = System.currentTimeMillis()-onBackgroundStartTime>SettingHandler.timeoutIndex*60*1000;
								if (MQS.isLoginOn&&isTimeout) {
									mHandler.sendEmptyMessage(0);
									LogoutInterface.goToLogout();
								}
							}
						} else {
							// Only the first background tick stores the start time, so later ticks
							// don't move it forward.
							if(!haveGoneToBackground) {
								onBackgroundStartTime = System.currentTimeMillis();
								haveGoneToBackground = true;
							}
						}
						Thread.sleep(1000 * 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Returns false when the process list is null or has no process named after the package; only
	 * the first match's importance is checked.
	 */
	public boolean isAppOnForeground() {
		boolean result = false;
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)) {
					result = (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The polling loop checks this flag before each pass.
		stoped = true;
	}


}

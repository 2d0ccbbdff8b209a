package com.talrotia.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talrotia.global.MQS;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * The application: gives MQS the context and resources, holds the cookie store of the HTTP
 * requests, tracks whether an activity of the app is visible and starts the background watch
 * (AppStatusService) that logs out after a long time in the background.
 */
public class MyApplication extends Application {
	/**
	 * Set as the JVM-wide default CookieHandler in onCreate, so every HttpURLConnection request in
	 * the process shares this cookie store.
	 */
	public static CookieManager cookieManager;
	/**
	 * Static, so it is one flag for the whole process; the last activityResumed or activityPaused
	 * call decides it.
	 */
	private static boolean activityVisible;

	private final ServiceConnection statusConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a binder of this service's own type is used; any other binder is ignored.
			if (service instanceof AppStatusService.MyStatusBinder) {
				((AppStatusService.MyStatusBinder) service).getService().checkAppStatus();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		MQS.overall_context = getApplicationContext();
		MQS.overall_resources = getResources();
		cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);
		// BIND_AUTO_CREATE starts the service if it is not running. checkAppStatus runs later,
		// from onServiceConnected on the main thread, after onCreate has returned.
		bindService(new Intent(this, AppStatusService.class), statusConnection, Context.BIND_AUTO_CREATE);
	}

	public boolean isActivityVisible() {
		return activityVisible;
	}

	public void activityResumed() {
		activityVisible = true;
	}

	public void activityPaused() {
		activityVisible = false;
	}
}

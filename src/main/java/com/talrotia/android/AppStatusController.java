/*
 * Restarts the app by scheduling Welcome through an alarm and then exiting the process, and can
 * kill the package's background processes. A counter in the "PrefAll" preferences limits restarts
 * in a row: relaunch reads it, raises it, and after three relaunches resets it and only exits.
 */
package com.talrotia.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;

public class AppStatusController {
	private static final String TAG = "AppStatusController";
	public static void relaunch(){
		Context context = MQS.overall_context;
		SharedPreferences pre = context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
    	int relaunchCount = pre.getInt("relaunchCount", 0);
    	LogUtil.e(TAG, "AppRestartProcessor relaunch count="+relaunchCount);
    	// Trace from a stored 0: calls one to three store 1, 2 and 3 and relaunch; the fourth sees
    	// 3, resets to 0 and exits without scheduling Welcome.
    	if(relaunchCount>2){
    		// commit writes synchronously, so the new count is saved before System.exit ends the
    		// process.
    		pre.edit().putInt("relaunchCount", 0).commit();
    		System.exit(0);
    	}else{
    		pre.edit().putInt("relaunchCount", relaunchCount+1).commit();
    		Intent mStartActivity = new Intent(context, Welcome.class);
    		// Math.round(1000 * random) gives a request code from 0 to 1000 inclusive.
    		long randomRelaunchId = Math.round(1000*Math.random());
		    int mPendingIntentId = (int)randomRelaunchId;
		    PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
		    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    // RTC fires 100 ms after the current wall-clock time, and the alarm outlives the exit
		    // on the next line.
		    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		    System.exit(0);
    	}
    }
    
	
	/**
	 * Kills the application's background processes when requested.
	 * @param isBackgroundProcess true will kill the background processes, otherwise nothing is done
	 */
	public static void tryToKillProcesss(boolean isBackgroundProcess){
		// When the flag is false, nothing is done.
		if(isBackgroundProcess)
    	{
    		ActivityManager am = (ActivityManager) MQS.overall_context.getSystemService(Context.ACTIVITY_SERVICE);
    		am.killBackgroundProcesses(MQS.overall_context.getPackageName());
    	}
	}
}

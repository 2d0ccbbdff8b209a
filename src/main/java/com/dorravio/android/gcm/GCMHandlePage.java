/*
 * Handles a tap on a push notification: the notification's PendingIntent starts this service with
 * an optional "jump2" extra carrying the message type. If MQS.overall_activity is set, it brings
 * MainActivity forward when the app is not visible, then after one second switches MenuFragment to
 * the menu matching jump2. Otherwise it starts Welcome and hands jump2 on. Each start ends by
 * stopping the service itself.
 */
package com.dorravio.android.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.talrotia.android.MainActivity;
import com.talrotia.android.MenuFragment;
import com.talrotia.android.MyApplication;
import com.talrotia.android.Welcome;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;

public class GCMHandlePage extends Service {
    /**
     * Written on every start and read by the delayed runnable, so a second start within the
     * one-second delay overwrites the value the first runnable will see.
     */
    public String jump2 = "";


    public GCMHandlePage() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("GCM Service", "onStartCommand");
        jump2 = intent.getStringExtra("jump2");
        // overall_activity being null is the sign that no activity is running, so the app must
        // start fresh through Welcome.
        if (MQS.overall_activity != null) {
            LogUtil.d("GCM", "CommonUtils.curActivity = " + MQS.overall_activity.getClass().toString());
            // 跳用，当程式未打开，先跳去MainActivity，延迟1秒，任何情况都跳，因用场景分tab，所以` 先跳去各tab的跟目录才跳页。
            MyApplication application = (MyApplication) getApplication();
            if(!application.isActivityVisible()) {
                LogUtil.d("GCM Service", "go to MainActivity");
                Intent resuleIntent = new Intent(this, MainActivity.class);
                resuleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(resuleIntent);
            }
            // The Handler is created on the thread running onStartCommand, the main thread, so the
            // menu change runs there. The 1000 ms wait also covers the MainActivity launch issued
            // just above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // open the menu page that belongs to the message type
                    if ("101".equals(jump2)) {
                        if (MQS.isLoginOn) {
                            MenuFragment.changeMainMenu(MenuFragment.PRICE_ALERT);
                        }
                        else {
                            MenuFragment.changeMainMenu(MenuFragment.HOME);
                        }
                    } else if ("001".equals(jump2)) {
                        MenuFragment.changeMainMenu(MenuFragment.MARKET);

                    } else if ("002".equals(jump2)) {
                        MenuFragment.changeMainMenu(MenuFragment.IPO);
                    }
                }
            }, 1000);
        } else {
            LogUtil.d("GCM Service", "go to Welcome");
            Intent resuleIntent = new Intent(this, Welcome.class);
            resuleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only a non-null, non-empty type is forwarded, so Welcome gets no "jump2" extra at
            // all otherwise.
            if (jump2 != null && !jump2.equals("")) {
                resuleIntent.putExtra("jump2", jump2);
            }
            startActivity(resuleIntent);
        }
        // Stops this service right after the activity launch or the delayed post has been issued;
        // the posted runnable still runs because it lives on the main Handler, not in the service.
        Intent intent2 = new Intent(this, GCMHandlePage.class);
        stopService(intent2);
        return flags;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

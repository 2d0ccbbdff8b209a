/*
 * Receives GCM callbacks through GCMBaseIntentService and turns them into UI broadcasts, server
 * calls and notifications. A new registration id goes to ConnectionTool.registerAlert4Server. On
 * unregister, ServerUtilities.unregister runs only if GCMRegistrar says the device is registered
 * on the server. Incoming and deleted-message events become notifications whose tap starts
 * GCMHandlePage, with the message "typeId" passed as "jump2". A static counter gives each
 * notification its own id.
 */
package com.dorravio.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorravio.android.R;
import com.talrotia.gcm.GCMBaseIntentService;
import com.talrotia.gcm.GCMRegistrar;
import com.talrotia.global.ConnectionTool;
import com.talrotia.utilities.LogUtil;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender id handed to the base class is the GCM project id from CommonUtilities.
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        LogUtil.i(TAG, "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
        ConnectionTool.registerAlert4Server(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogUtil.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));

        if (GCMRegistrar.isRegisteredOnServer(context)) {
            // No message types are passed, so the unregister request carries no messageTypeID or
            // status fields.
            ServerUtilities.unregister(context, registrationId);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        LogUtil.i(TAG, "DEMO Received message");
        String message = intent.getStringExtra("message");
        // This type value becomes the jump2 extra, which chooses the menu opened when the
        // notification is tapped.
        String messageType = intent.getStringExtra("typeId");
        LogUtil.i(TAG, "DEMO Received message = " + message);
        LogUtil.i(TAG, "DEMO Received messageType = " + messageType);

        generateNotification(context, message, messageType);
    }

    @Override
    protected void onDeletedMessages(Context context, String message) {
        LogUtil.i(TAG, "Received deleted messages notification");
        String message2 = message;
        CommonUtilities.displayMessage(context, message2);
        // notifies user
        generateNotification(context, message2, null);
    }

    @Override
    public void onError(Context context, String errorId) {
        LogUtil.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        LogUtil.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Shared by every notification and incremented after each notify, so ids run 0, 1, 2 and no
     * notification replaces an earlier one.
     */
    private static int num = 0;

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message, String jump2) {
        int icon = R.drawable.ic_launcher_iq2;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, GCMHandlePage.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // The request code is the numeric value of the type: "101" gives 101, "001" gives 1 and
        // "002" gives 2. Extras do not make PendingIntents distinct, so differing codes keep one
        // PendingIntent per type.
        int sendJupm2 = 0;
        if (jump2 != null) {
            notificationIntent.putExtra("jump2", jump2);
            try {
                sendJupm2 = Integer.parseInt(jump2);
            } catch (Exception e) {
                // non-numeric types keep request code 0
            }
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Flags 0 means an existing PendingIntent with the same request code and intent is
        // returned as is, rather than a new one being created.
        PendingIntent intent = PendingIntent.getService(context, sendJupm2, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        // Auto-cancel removes the notification from the status bar once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Play default notification sound and vibrate
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        notificationManager.notify(num, notification);
        num++;
    }

}

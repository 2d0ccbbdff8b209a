package com.dorravio.android.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to communicate with the demo server.
 */
public final class CommonUtilities {

    /**
     * Base URL of the message server.
     */
    public static String SERVER_URL = "http://push-gateway.example/MessageManager";//prod server
    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.talrotia.android.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers match on this exact action string, so it must stay equal to the action in the
        // filter they register with.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // This is a normal global broadcast, so any receiver registered for this action sees the
        // message.
        context.sendBroadcast(intent);
    }

}

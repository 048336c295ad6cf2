package com.lordeza.infochannel.object;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and a helper for push registration and for broadcasting messages to the UI.
 */
public final class CommonUtilities {

    // give your server registration url here
    static final String SERVER_URL =Const.URL_WEB + "register.php";
    // Google project id
    static final String SENDER_ID ="YOUR_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";


    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Receivers registered for DISPLAY_MESSAGE_ACTION get the text under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}

package com.brirolor.blelib.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system screen where the user lets the app read notifications.
 */
public class NotificationMsgUtil {

    /**
     * Only opens the settings screen; it neither waits for nor reports what the user chooses.
     */
    public static void goToSettingNotificationAccess(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // The context may be a service or the application, so the screen opens in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

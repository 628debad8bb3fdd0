package com.brirolor.blelib.push;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Reads the notifications that other apps post, once the user has allowed it
 * (PhoneStateMonitor.openNotificationSettings), and hands each one to PushDispatcher.
 */
public class MsgNotificationListener extends NotificationListenerService {

    /**
     * The system calls this for every posted notification, including updates of ones already
     * shown.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        // A missing title or text is passed on as an empty string.
        String title = extras.getCharSequence(Notification.EXTRA_TITLE, "").toString();
        String text = extras.getCharSequence(Notification.EXTRA_TEXT, "").toString();
        // The package name goes out twice: as it is, and mapped through
        // AppNotifyType.fromPackageName.
        PushDispatcher.getInstance().dispatchAppMessage(this, packageName, AppNotifyType.fromPackageName(packageName), title, text);
    }
}

package callback;

import android.content.Context;

import com.brirolor.blelib.push.AppNotifyType;

/**
 * Receives the push events that PushDispatcher routes: app notifications, call state changes and
 * incoming SMS.
 */
public interface PushCallback {
    void dispatchAppMessage(Context context, String packageName, AppNotifyType type, String title, String text);

    void dispatchPhoneIncoming(String handUpNumber, String phoneNumber, int state);

    void dispatchSms(String sender, String time, String content);
}

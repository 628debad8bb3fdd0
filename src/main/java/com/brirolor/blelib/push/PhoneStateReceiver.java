package com.brirolor.blelib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS and hands each one to PushDispatcher.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Register the receiver with this filter; it matches only the incoming SMS action.
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A null or empty array from the intent means there is no text to forward.
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long SMS arrives in several parts: their bodies are joined into one text. The time is
        // the first part's timestamp in milliseconds.
        StringBuilder content = new StringBuilder();
        for (SmsMessage message : messages) {
            content.append(message.getMessageBody());
        }
        // Sender and time come from the first part only; the joined body covers every part.
        PushDispatcher.getInstance().dispatchSms(messages[0].getOriginatingAddress(),
                String.valueOf(messages[0].getTimestampMillis()), content.toString());
    }
}

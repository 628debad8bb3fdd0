package system;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brirolor.blelib.push.PushDispatcher;

/**
 * Hands call state changes to PushDispatcher. The state is TelephonyManager's: ringing is 1, the
 * incoming-call code that WriteCommandToBle.sendInCall also sends; offhook (answered) is 2 and idle
 * (ended) is 0.
 */
public class PhoneListener extends PhoneStateListener {
    /**
     * The number of the call that rang, or null when no incoming call is under way.
     */
    private String ringingNumber = null;

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // A null number becomes "", so ringingNumber stays non-null until the call goes idle.
            ringingNumber = phoneNumber == null ? "" : phoneNumber;
            // Ringing goes out with an empty first argument; the later states repeat the number in
            // both.
            PushDispatcher.getInstance().dispatchPhoneIncoming("", ringingNumber, state);
        } else if (ringingNumber != null) {
            // Answered or ended: reported for the call that rang, whose number the system may no
            // longer pass. An outgoing call, or the idle state reported on registering, never rang
            // and is not reported.
            PushDispatcher.getInstance().dispatchPhoneIncoming(ringingNumber, ringingNumber, state);
            // Offhook keeps the number, so the idle that ends the same call is still reported.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                ringingNumber = null;
            }
        }
    }
}

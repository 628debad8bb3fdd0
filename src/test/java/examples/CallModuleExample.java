/*
 * Runs CallModule once, in a fixed order, and prints every callback payload instead of asserting
 * on it. The output then reads as a transcript. The order carries meaning: the permission grant
 * sits between the two ringingCall/endCall pairs so that their output can be compared, and
 * unregisterReceiver comes before the last ring so that the ring's silence shows.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.TelephonyManager;

import com.kj.kjcallv2.CallModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * CallModule as the JS layer drives it: the uni-app host (played here) gives the module an
 * Activity and callbacks that print what they get; the telephony shadow moves a call through its
 * states. ringingCall and endCall are called without, then with ANSWER_PHONE_CALLS.
 */
@RunWith(RobolectricTestRunner.class)
public class CallModuleExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CallModule module = new CallModule();
        // The module reaches its Context only through this lambda.
        module.mUniSDKInstance = () -> activity;
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));

        System.out.println("CallState:");
        // The callback stays registered, so each of the three state changes below prints one line.
        module.CallState(data -> System.out.println("  call state <- " + data));
        System.out.println("ringing from 13800138000, answered, hung up:");
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);

        System.out.println("without ANSWER_PHONE_CALLS:");
        module.ringingCall(data -> System.out.println("  ringingCall <- " + data));
        module.endCall(data -> System.out.println("  endCall <- " + data));
        // The permission is granted to the application, which the Activity shares.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        System.out.println("with ANSWER_PHONE_CALLS granted:");
        module.ringingCall(data -> System.out.println("  ringingCall <- " + data));
        module.endCall(data -> System.out.println("  endCall <- " + data));

        module.unregisterReceiver(data -> System.out.println("unregisterReceiver <- " + data));
        System.out.println("another call rings after unregisterReceiver (nothing is reported):");
        // A second number, so that any output from this ring can be told apart from the first
        // call.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13900139000");
        System.out.println("done");
    }
}

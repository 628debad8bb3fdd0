/*
 * Tests CallModule under Robolectric through the payloads it hands to JS callbacks. setUp gives
 * the module an Activity through mUniSDKInstance and keeps the shadow of that Activity's
 * TelephonyManager, so that setCallState moves the call through its states. Each test passes
 * js::add as the callback, so every payload lands in js. After registering, a test clears js so
 * that only later reports are compared. states() turns each report into "callState incomingNumber"
 * strings.
 */
package com.kj.kjcallv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CallModuleTest {

    /**
     * A fresh list for each test. The expected lists hold both JSONObject payloads and Map.of
     * values, which compare equal when their entries match.
     */
    private final List<Object> js = new ArrayList<>();
    private Activity activity;
    private CallModule module;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new CallModule();
        // The module reaches its Context only through this lambda, so it always gets the test's
        // Activity.
        module.mUniSDKInstance = () -> activity;
        phone = shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    /**
     * Each payload must be a JSONObject, or the cast throws. A report without a number shows up as
     * "null" in the string, as in "offhook null".
     */
    private List<String> states(List<Object> payloads) {
        List<String> states = new ArrayList<>();
        for (Object payload : payloads) {
            JSONObject json = (JSONObject) payload;
            states.add(json.getString("callState") + " " + json.getString("incomingNumber"));
        }
        return states;
    }

    @Test
    public void callStateReportsEachStateWithItsName() {
        module.CallState(js::add);
        // Drops whatever the registration call itself passed back, so the assertion sees only the
        // reports of state changes.
        js.clear();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // 7 is none of the three CALL_STATE constants. The expected list reports it as "other".
        phone.setCallState(7);
        assertEquals(List.of("ringing 13800138000", "offhook null", "idle null", "other null"), states(js));
    }

    @Test
    public void nothingIsReportedAfterUnregisterReceiver() {
        module.CallState(js::add);
        js.clear();
        // unregisterReceiver reports {result: true} into the same list. The ring that follows must
        // add nothing, so that one map is all the list holds.
        module.unregisterReceiver(js::add);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertEquals(List.of(Map.of("result", true)), js);
    }

    @Test
    public void answeringAndEndingNeedAnswerPhoneCalls() {
        module.ringingCall(js::add);
        module.endCall(js::add);
        // Before the grant, both methods are expected to report this refusal map. The message
        // string is compared exactly.
        Map<String, Object> refused = Map.of("result", false, "error", "没有 ANSWER_PHONE_CALLS 权限");
        assertEquals(List.of(refused, refused), js);

        js.clear();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        module.ringingCall(js::add);
        module.endCall(js::add);
        Map<String, Object> done = Map.of("result", true, "error", "");
        assertEquals(List.of(done, done), js);
    }

    @Test
    public void aLaterCallStateCallerReplacesTheEarlierCallback() {
        // Receives only what the first registration reports. Once CallState is called again, the
        // ring must reach js alone.
        List<Object> earlier = new ArrayList<>();
        module.CallState(earlier::add);
        module.CallState(js::add);
        earlier.clear();
        js.clear();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertEquals(List.of(), earlier);
        assertEquals(List.of("ringing 13800138000"), states(js));
    }
}

/*
 * Checks how phone events (a ringing call, an SMS broadcast and posted notifications) turn into
 * frames to a connected StandInWatch, and what holds them back: the switches saved in NotifyCache,
 * BleDeviceConfig's static flags, the writer's status and the connection. Setup registers
 * PhoneStateMonitor with MsgPushHelper as its listener, connects, and marks NotifyWriteUtils idle.
 * pushed() decodes every recorded frame into a "main/key type text" string so that whole sequences
 * can be compared. tearDown unregisters the monitor, resets the writer and clears the static
 * flags, which would otherwise carry into the next test.
 */
package com.brirolor.blelib.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.brirolor.blelib.BleDeviceConfig;
import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bean.NotifyBean;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.enums.DataStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.helper.HexUtils;
import callback.PushCallback;
import prefs.NotifyCache;
import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class MsgPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One NotifyBean per test, changed and saved again through NotifyCache each time a switch
     * should flip.
     */
    private final NotifyBean switches = new NotifyBean();
    private StandInWatch watch;

    @Before
    public void connectWatch() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BleManager.getInstance().init(app);
        PhoneStateMonitor.getInstance().register(app);
        // MsgPushHelper turns calls and SMS into frames; the SMS test swaps in its own listener
        // and restores this one.
        PhoneStateMonitor.getInstance().setListener(MsgPushHelper.getInstance());
        watch = new StandInWatch("C0:11:22:33:44:66", new byte[]{2, 1, 6}, false);
        watch.setReadValue("00002A27-0000-1000-8000-00805F9B34FB", "V3".getBytes());
        watch.setReadValue("00002A26-0000-1000-8000-00805F9B34FB", "FW1".getBytes());
        // No 0xAA marker: every feature flag of the watch is off until a test sets it.
        watch.setReadValue("00002A28-0000-1000-8000-00805F9B34FB", new byte[]{0});
        // NotifyWriteUtils adds itself 100 ms after it is made, on its own thread, whose queue
        // Robolectric clears after each test: if an earlier test made it, do that step here.
        BleManager.getInstance().addBleDataListener(NotifyWriteUtils.getInstance());
        connect();
    }

    private void connect() {
        // Cleared first, so the wait below ends on this connection's read of 2A26 ("FW1") and not
        // on a value left over from an earlier connect.
        BleDeviceConfig.FIRMWARE_REVISION = null;
        BleManager.getInstance().connect(watch.device.getAddress());
        watch.acceptConnection();
        StandInWatch.await(() -> "FW1".equals(BleDeviceConfig.FIRMWARE_REVISION));
        // What the host does once it has synced the watch's data: app messages wait for an idle writer.
        NotifyWriteUtils.getInstance().setStatus(DataStatus.IDLE);
    }

    @After
    public void tearDown() {
        PhoneStateMonitor.getInstance().unregister(app);
        BleAdapterManager.getInstance().disconnect();
        NotifyWriteUtils.getInstance().reset();
        // These static flags outlive the test, and the tests that set them rely on them starting
        // false.
        BleDeviceConfig.isPushCall = BleDeviceConfig.isSupportViber = BleDeviceConfig.isNewMsgPushSetting = false;
    }

    /** The frames that reached the watch: "main/key state-or-type text". */
    private List<String> pushed(int count) {
        // Waits for at least count frames and returns all of them, so a frame that should have
        // been held back shows up as an extra entry. Byte 4 is the main command, byte 6 the key
        // and byte 9 the state or app type. The text starts at 11 for call frames (key 17) and at
        // 12 otherwise, so "2/17 1 13912345678" is main 2, key 17, state 1.
        StandInWatch.await(() -> watch.frames().size() >= count);
        List<String> list = new ArrayList<>();
        for (byte[] frame : watch.frames()) {
            int textStart = frame[6] == 17 ? 11 : 12;
            list.add(frame[4] + "/" + frame[6] + " " + frame[9] + " " + new String(frame, textStart, frame.length - textStart, StandardCharsets.UTF_8));
        }
        return list;
    }

    private void post(String packageName, String title, String text) {
        // The notification is handed straight to a newly created MsgNotificationListener,
        // bypassing the system notification manager.
        Notification notification = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build();
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0);
        Robolectric.buildService(MsgNotificationListener.class).create().get().onNotificationPosted(sbn);
    }

    @Test
    public void ringingCallReachesWatchAsCommand17() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Neither classic Bluetooth nor call push: the watch hears nothing of this call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        // Going back to idle ends the first call before isPushCall is set.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        BleDeviceConfig.isPushCall = true;
        // With call push on, ringing is pushed with state 1 and going off-hook with state 2; the
        // off-hook frame repeats the ringing number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(Arrays.asList("2/17 1 13912345678", "2/17 2 13912345678"), pushed(2));
    }

    @Test
    public void smsBroadcastReachesWatchAsCommand18() {
        List<String> heard = new ArrayList<>();
        // A listener of its own shows that PhoneStateMonitor decodes the PDU into sender and text
        // regardless of any switch.
        PhoneStateMonitor.getInstance().setListener(new PushCallback() {
            public void dispatchAppMessage(Context c, String p, AppNotifyType t, String title, String text) { }
            public void dispatchPhoneIncoming(String h, String n, int s) { }
            public void dispatchSms(String sender, String time, String content) { heard.add(sender + " " + content); }
        });
        receive("Hi Bob");
        assertEquals("+15551234567 Hi Bob", heard.get(0));

        PhoneStateMonitor.getInstance().setListener(MsgPushHelper.getInstance());
        // With the SMS switch at 0 nothing is pushed. Because pushed(1) returns all frames, "not
        // pushed" getting through would appear as an extra entry.
        switches.setSmsNotify(0);
        NotifyCache.saveNotify(app, switches);
        receive("not pushed");
        switches.setSmsNotify(1);
        NotifyCache.saveNotify(app, switches);
        receive("Hi Bob");
        assertEquals(Arrays.asList("2/18 1 Hi Bob"), pushed(1));
    }

    /** Broadcasts SMS_RECEIVED with one SMS-DELIVER PDU from +15551234567, its text in UCS-2. */
    private void receive(String body) {
        // The length byte after the fixed header is the UTF-16BE byte count: "Hi Bob" has 6
        // characters, so the byte is 12.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = HexUtils.hexToBytes("00040B915155214365F7000842103121430000");
        byte[] pdu = Arrays.copyOf(head, head.length + 1 + text.length);
        pdu[head.length] = (byte) text.length;
        System.arraycopy(text, 0, pdu, head.length + 1, text.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Runs the receiver, which the broadcast only queues on the main looper, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whatsappNotificationReachesWatchAsCommand18() {
        post("com.whatsapp", "Bob", "see you");
        // WhatsApp is type 8, and the text is the title, a colon, then the body.
        assertEquals(Arrays.asList("2/18 8 Bob:see you"), pushed(1));
        // While the writer is busy a message waits in the queue until the host flushes it
        NotifyWriteUtils.getInstance().setStatus(DataStatus.SYNCHRONIZE);
        post("com.whatsapp", "Bob", "later");
        NotifyWriteUtils.getInstance().setStatus(DataStatus.IDLE);
        // Flushing queues a write on the main looper, so the looper has to be idled before the
        // frame exists.
        MsgPushHelper.getInstance().flushPendingMessages();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2/18 8 Bob:see you", "2/18 8 Bob:later"), pushed(2));
    }

    @Test
    public void switchesFlagsAndTextDecideWhatIsPushed() {
        // Legacy format: Messenger goes as Facebook (4) and follows its switch; Viber only with
        // isSupportViber; the text is cut at 196 bytes.
        switches.setFacebookNotify(0);
        NotifyCache.saveNotify(app, switches);
        post("com.facebook.orca", "Ann", "off");
        // Neither this Viber message nor the switched-off Messenger one yields a frame.
        post("com.viber.voip", "Ann", "no viber support");
        switches.setFacebookNotify(1);
        NotifyCache.saveNotify(app, switches);
        post("com.facebook.orca", "Ann", "legacy");
        BleDeviceConfig.isSupportViber = true;
        // Even with Viber support this text is not among the expected frames while the long text
        // below is, so content alone can hold a message back.
        post("com.viber.voip", "Ann", "missed call (2:15)");
        // 300 bytes of 'x': the frame keeps "Ann:" plus 192 of them, 4 + 192 = 196 bytes.
        char[] longText = new char[300];
        Arrays.fill(longText, 'x');
        post("com.viber.voip", "Ann", new String(longText));
        // New format: Messenger has its own code (19) and needs its show flag too; unknown apps
        // are pushed as Other (13).
        BleDeviceConfig.isNewMsgPushSetting = true;
        switches.setMessengerNotify(1);
        NotifyCache.saveNotify(app, switches);
        // In the new format the Messenger switch alone is not enough; this message is held back
        // because the show flag is not yet set.
        post("com.facebook.orca", "Ann", "hidden");
        switches.setShowMessengerNotify(1);
        switches.setShowOtherNotify(1);
        switches.setOtherNotify(1);
        NotifyCache.saveNotify(app, switches);
        post("com.facebook.orca", "Ann", "new");
        post("org.example.app", "Ann", "other");
        // Exactly four frames: legacy Messenger, the cut Viber text, new Messenger and Other.
        List<String> frames = pushed(4);
        assertEquals(Arrays.asList("2/18 4 Ann:legacy", "2/18 11 Ann:" + new String(longText, 0, 192),
                "2/18 19 Ann:new", "2/18 13 Ann:other"), frames);

        // While disconnected nothing is pushed.
        BleAdapterManager.getInstance().disconnect();
        // Posted while disconnected. pushed(5).get(4) being "again" shows this message was not
        // sent after reconnecting either.
        post("org.example.app", "Ann", "later");
        // connect also clears FIRMWARE_REVISION and marks the writer idle, both of which come
        // before pushing resumes.
        connect();
        BleDeviceConfig.isNewMsgPushSetting = true;
        post("org.example.app", "Ann", "again");
        assertEquals("2/18 13 Ann:again", pushed(5).get(4));
    }
}

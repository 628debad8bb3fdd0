/*
 * Drives OTA uploads of dial images and firmware files against a StandInWatch. The watch records
 * every frame the phone writes to the OTA characteristic, and the test injects the watch's
 * replies. Expected frames are rebuilt with d5, crc8 and concat and compared one by one. The
 * callback and a connection listener append to the shared events list, which each test checks for
 * progress, finish and error in order. The last test covers DF frames on the command channel that
 * reach OTAUpgradeListener, and tearDown disconnects and resets both writer singletons because
 * they outlive each test.
 */
package com.brirolor.blelib.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.WriteCommandToBle;
import com.brirolor.blelib.bean.WatchFaceBean;
import com.brirolor.blelib.bledata.BleDataProcessing;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.ConnectStateListener;
import com.brirolor.blelib.listener.OTAUpgradeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ble.helper.PrefsUtils;
import standin.StandInWatch;

/**
 * Firmware and dial OTA over FF00/FF01 (job 5): the watch's 0x81/0x82/0x83 replies are given here.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    private static final String MAC = "C0:11:22:33:44:55";
    /**
     * Synchronized because the callback and the connection listener can be called from the link's
     * threads while the test thread reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback becomes one string ("p" plus the percentage, "finish" or "error"), so a test
     * can assert the exact order of events.
     */
    private final OTAUtils.Callback callback = new OTAUtils.Callback() {
        public void progress(int progress) { events.add("p" + progress); }
        public void OTAFinish() { events.add("finish"); }
        public void OTAError() { events.add("error"); }
    };
    private StandInWatch watch;

    @Before
    public void connect() {
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        watch = new StandInWatch(MAC, new byte[]{2, 1, 6}, false);
        // The values the watch returns when the phone reads the standard Device Information
        // characteristics 2A27 (hardware revision), 2A26 (firmware revision) and 2A28 (software
        // revision) after connecting.
        watch.setReadValue("00002A27-0000-1000-8000-00805F9B34FB", "V3.1".getBytes());
        watch.setReadValue("00002A26-0000-1000-8000-00805F9B34FB", "FW1.0".getBytes());
        watch.setReadValue("00002A28-0000-1000-8000-00805F9B34FB", new byte[]{(byte) 0xAA, 0, 0, 0});
        // reconnect removes "connected" again, so an OTA test's events list starts with only OTA
        // events; "lost" stays until assertOneError clears the list.
        BleManager.getInstance().addConnectStateListener(new ConnectStateListener() {
            public void onStartConnect() { }
            public void onConnectSuccess() { events.add("connected"); }
            public void onConnectFail(BleException e) { }
            public void onDisConnected() { events.add("lost"); }
        });
        // NotifyWriteUtils joins the data listeners 100 ms after it is made, on the fake clock of that test
        BleManager.getInstance().addBleDataListener(NotifyWriteUtils.getInstance());
        reconnect();
    }

    /**
     * Also used after a case that ends the link. remove returns true only once the listener has
     * added "connected", so the wait ends exactly when the connection succeeds and leaves no trace
     * of it in events.
     */
    private void reconnect() {
        BleManager.getInstance().connect(MAC);
        watch.acceptConnection();
        StandInWatch.await(() -> events.remove("connected"));
    }

    @After
    public void tearDown() {
        // The singletons keep their state between tests, so the link and both writers' queues are
        // reset here before the next test connects.
        BleAdapterManager.getInstance().disconnect();
        NotifyWriteUtils.getInstance().reset();
        OTANotifyWriteUtils.getInstance().resetAll();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, such as delayed
     * OTA steps or the timeout.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The frames the phone wrote to FF02. */
    private List<byte[]> otaWrites() {
        return watch.writes(StandInWatch.OTA_WRITE);
    }

    /**
     * Waits for at least count frames, then asserts exactly count, so an unexpected extra frame
     * fails the test.
     */
    private void awaitOtaWrites(int count) {
        StandInWatch.await(() -> otaWrites().size() >= count);
        assertEquals(count, otaWrites().size());
    }

    /** D5 bank sub cmd 00 status lenH lenL payload checksum: the OTA frame layout both ways. */
    private static byte[] d5(int bank, int cmd, int status, int... payload) {
        // Bytes 4 and 6 stay zero, so only payload lengths up to 255 fit in byte 7. The last byte
        // is the low byte of the sum of all the others; for d5(5, 0x82, 0) that is D5 05 01 82 00
        // 00 00 00, sum 0xD5+5+1+0x82 = 349, checksum 349 & 0xFF = 0x5D.
        byte[] f = new byte[9 + payload.length];
        f[0] = (byte) 0xD5;
        f[1] = (byte) bank;
        f[2] = 1;
        f[3] = (byte) cmd;
        f[5] = (byte) status;
        f[7] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) f[8 + i] = (byte) payload[i];
        // The checksum slot is still zero while summing, so it does not count itself.
        int sum = 0;
        for (byte b : f) sum += b & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static int crc8(byte[] data, int from, int to) {
        // CRC-8 over data[from, to) with polynomial 0x31, initial value 0, most significant bit
        // first and no final XOR. The & 0xFF keeps each shift inside eight bits.
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x31) & 0xFF : (crc << 1) & 0xFF;
        }
        return crc;
    }

    private static byte[] image(int length) {
        // A fixed pattern in which neighbouring bytes differ (11, 48, 85, ...), so a slice sent
        // from the wrong offset fails the comparison.
        byte[] image = new byte[length];
        for (int i = 0; i < length; i++) image[i] = (byte) (i * 37 + 11);
        return image;
    }

    /** The 0x81 reply: packets of 16 bytes, 20 ms apart, two per group, timeout in 5 s units. */
    private void replyStart(int bank, int timeoutUnits) {
        // timeoutUnits 60 gives the watch 300 s; the error test passes 1, which is a 5 s timeout.
        watch.notify(StandInWatch.OTA_NOTIFY, d5(bank, 0x81, 0, 0, 16, 0, 20, 2, timeoutUnits));
    }

    @Test
    public void dialPushRunsToFinish() {
        byte[] image = image(40);
        WriteCommandToBle.pushDial(image, callback);
        awaitOtaWrites(1);
        // Start request for bank 5; its last payload byte is the image length, 40.
        assertArrayEquals(d5(5, 1, 0, 0, 247, 0, 0, 0, 40), otaWrites().get(0));
        replyStart(5, 60);
        // 40 bytes in packets of 15 (16 less the D6 marker): groups of 2 + 1 packets, each with its CRC
        awaitOtaWrites(4);
        // An 0x82 reply with status 0 acknowledges the first group, which lets the phone send the
        // last packet and its CRC (frames 5 and 6).
        watch.notify(StandInWatch.OTA_NOTIFY, d5(5, 0x82, 0));
        awaitOtaWrites(6);
        // Acknowledging the last group makes the phone send command 3 with the CRC of the whole
        // image.
        watch.notify(StandInWatch.OTA_NOTIFY, d5(5, 0x82, 0));
        awaitOtaWrites(7);
        List<byte[]> w = otaWrites();
        // Worked split: the packets carry 15, 15 and 10 image bytes. Group one covers bytes 0 to
        // 30, and its CRC frame follows packet two; group two covers bytes 30 to 40.
        assertArrayEquals(concat(0xD6, image, 0, 15), w.get(1));
        assertArrayEquals(concat(0xD6, image, 15, 30), w.get(2));
        assertArrayEquals(d5(5, 2, 0, crc8(image, 0, 30)), w.get(3));
        assertArrayEquals(concat(0xD6, image, 30, 40), w.get(4));
        assertArrayEquals(d5(5, 2, 0, crc8(image, 30, 40)), w.get(5));
        // The final check covers all 40 bytes, unlike the per-group CRCs above.
        assertArrayEquals(d5(5, 3, 0, crc8(image, 0, 40)), w.get(6));
        // The 0x83 reply completes the dial, and "finish" is reported without any further OTA
        // frame.
        watch.notify(StandInWatch.OTA_NOTIFY, d5(5, 0x83, 0));
        assertEquals(Arrays.asList("p0", "p50", "p75", "finish"), events);
        // the dial needs no reboot: 2 s later the command channel (6E400003) is back
        idle(2100);
        // A new frame on the command channel after requestStartOTA shows that this channel is in
        // use again once the 2 s have passed.
        int frames = watch.frames().size();
        WriteCommandToBle.requestStartOTA();
        StandInWatch.await(() -> watch.frames().size() > frames);
        assertEquals(7, otaWrites().size()); // and no reboot frame
    }

    @Test
    public void firmwareFileEndsWithReboot() throws IOException {
        // 15 bytes fill exactly one packet, so there is one group and one 0x82 reply.
        byte[] image = image(15);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        // Constructing OTAUtils reads the file and sends the start frame by itself; the object is
        // not kept.
        new OTAUtils((byte) 1, (byte) 1, file.getPath(), callback);
        awaitOtaWrites(1);
        assertArrayEquals(d5(1, 1, 0, 0, 247, 0, 0, 0, 15), otaWrites().get(0));
        replyStart(1, 60);
        awaitOtaWrites(3);
        watch.notify(StandInWatch.OTA_NOTIFY, d5(1, 0x82, 0));
        awaitOtaWrites(4);
        watch.notify(StandInWatch.OTA_NOTIFY, d5(1, 0x83, 0));
        awaitOtaWrites(5);
        List<byte[]> w = otaWrites();
        assertArrayEquals(concat(0xD6, image, 0, 15), w.get(1));
        assertArrayEquals(d5(1, 2, 0, crc8(image, 0, 15)), w.get(2));
        // With a single group, the whole-image CRC equals the group CRC.
        assertArrayEquals(d5(1, 3, 0, crc8(image, 0, 15)), w.get(3));
        // Unlike the dial, the firmware upload ends with command 4, which has no payload, after
        // the 0x83 reply.
        assertArrayEquals(d5(1, 4, 0), w.get(4));
        assertEquals(Arrays.asList("p0", "p50", "finish"), events);
    }

    /** Sends a 40-byte dial up to its first group CRC. */
    private void startDial(int timeoutUnits) {
        // Counting from the current size lets this be called again in a test whose earlier frames
        // stay in the watch's log. before + 4 is the start frame, two packets and the first group
        // CRC.
        int before = otaWrites().size();
        WriteCommandToBle.pushDial(image(40), callback);
        awaitOtaWrites(before + 1);
        replyStart(5, timeoutUnits);
        awaitOtaWrites(before + 4);
    }

    /**
     * Waits for the first error, then runs 2.1 s more of the main looper so that a duplicate
     * report would have time to arrive, then counts. Iterating a synchronizedList needs its lock
     * held, and the list is cleared for the next case.
     */
    private void assertOneError() {
        StandInWatch.await(() -> events.contains("error"));
        idle(2100);
        synchronized (events) { // the link's own threads may still add to it
            assertEquals(1, Collections.frequency(events, "error"));
        }
        events.clear();
    }

    @Test
    public void errorsReportOtaErrorOnce() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File empty = new File(dir, "empty.bin");
        assertTrue(empty.createNewFile());
        // A missing file and an empty file each fail before any frame is sent.
        new OTAUtils((byte) 1, (byte) 1, new File(dir, "missing.bin").getPath(), callback);
        assertOneError();
        new OTAUtils((byte) 1, (byte) 1, empty.getPath(), callback);
        assertOneError();
        // An empty dial image is refused too.
        WriteCommandToBle.pushDial(new byte[0], callback);
        assertOneError();
        // A stored watch face whose default dial size (39) is below the image length (40) makes
        // pushDial refuse the image. The assert below shows that none of these four cases wrote a
        // frame.
        WatchFaceBean face = new WatchFaceBean();
        face.setDefaultDialSize(39);
        PrefsUtils.putObject(RuntimeEnvironment.getApplication(), "SHAREDPREFERENCES_KEY_WATCH_FACE_SETTING", face);
        WriteCommandToBle.pushDial(image(40), callback);
        assertOneError();
        assertEquals(0, otaWrites().size());
        // an image of exactly the stored size goes; then an error reply
        face.setDefaultDialSize(40);
        PrefsUtils.putObject(RuntimeEnvironment.getApplication(), "SHAREDPREFERENCES_KEY_WATCH_FACE_SETTING", face);
        startDial(60);
        // Status 1 in the group reply ends the upload with one error.
        watch.notify(StandInWatch.OTA_NOTIFY, d5(5, 0x82, 1));
        assertOneError();
        // the watch stops answering: after the 5 s the 0x81 reply set, cancelSend ends the link
        startDial(1);
        // the writer's thread arms the timeout just after the write: advance until it fires
        StandInWatch.await(() -> {
            idle(1000);
            return events.contains("error");
        });
        assertOneError();
        // The timeout also ends the link.
        assertFalse(BleManager.getInstance().isConnect());
        // a lost connection
        reconnect();
        startDial(60);
        // Dropping the link mid-upload reports one error, not one per pending step.
        watch.dropConnection();
        assertOneError();
    }

    @Test
    public void otaInfoAndStartRepliesReachListener() {
        List<String> got = new ArrayList<>();
        BleDataProcessing.getInstance().setOtaUpgradeListener(new OTAUpgradeListener() {
            public void ready(String newVersion) { got.add(newVersion); }
            public void otaStatus(int state) { got.add("status " + state); }
        });
        // With autoAck off, the watch acknowledges only when the test calls ack, so each request
        // is confirmed before its reply is sent.
        watch.autoAck = false;
        WriteCommandToBle.requestOTAInfo();
        StandInWatch.await(() -> watch.frames().size() == 1);
        watch.ack();
        // type, id, two flags, version "V1" and name "W7": the unique code is their hex
        watch.send(df(1, 1, 2, 0, 0, 2, 'V', '1', 2, 'W', '7'));
        // Worked hex: the data bytes 01 02 00 00 02 56 31 02 57 37 ('V' 0x56, '1' 0x31, 'W' 0x57,
        // '7' 0x37) are joined with their length bytes included.
        assertEquals(Collections.singletonList("01020000025631025737"), got);
        WriteCommandToBle.requestStartOTA();
        StandInWatch.await(() -> watch.frames().size() == 2);
        watch.ack();
        // Four replies under key 2 give three statuses, 2, 4 and 3 in that order. idle(10) lets
        // anything posted to the main looper run before the check.
        for (int reply = 1; reply <= 4; reply++) watch.send(df(2, reply));
        idle(10);
        assertEquals(Arrays.asList("status 2", "status 4", "status 3"), got.subList(1, got.size()));
        List<byte[]> frames = watch.frames();
        // The phone's requests follow the df layout too: main command 0x13 at byte 4, key at 6,
        // length at 8. The info request is key 1 with no data, and the start request is key 2 with
        // one data byte, 1.
        assertEquals(0x13, frames.get(0)[4]);
        assertArrayEquals(new byte[]{1, 0, 0}, Arrays.copyOfRange(frames.get(0), 6, 9));
        assertEquals(0x13, frames.get(1)[4]);
        assertArrayEquals(new byte[]{2, 0, 1, 1}, Arrays.copyOfRange(frames.get(1), 6, 10));
    }

    /** A DF frame from the watch with main command 0x13, the key and the data, checksum at [3]. */
    private static byte[] df(int key, int... data) {
        // Byte 2 counts the bytes from index 4 to the end, 5 + data.length. The checksum is the
        // low byte of the sum taken while byte 3 is zero, and signed and unsigned sums agree in
        // that byte. For df(2, 1), DF 00 06 __ 13 00 02 00 01 01 gives 223 + 29 = 252, checksum
        // 0xFC.
        byte[] f = new byte[9 + data.length];
        f[0] = (byte) 0xDF;
        f[2] = (byte) (5 + data.length);
        f[4] = 0x13;
        f[6] = (byte) key;
        f[8] = (byte) data.length;
        for (int i = 0; i < data.length; i++) f[9 + i] = (byte) data[i];
        int sum = 0;
        for (byte b : f) sum += b;
        f[3] = (byte) sum;
        return f;
    }

    private static byte[] concat(int head, byte[] data, int from, int to) {
        // One byte longer than the slice: concat(0xD6, image, 30, 40) gives 11 bytes, the marker
        // followed by image bytes 30 to 39.
        byte[] out = new byte[to - from + 1];
        out[0] = (byte) head;
        System.arraycopy(data, from, out, 1, to - from);
        return out;
    }
}

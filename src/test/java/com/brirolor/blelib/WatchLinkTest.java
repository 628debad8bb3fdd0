/*
 * Drives BleManager, WriteCommandToBle and BleDataProcessing against a StandInWatch through
 * scanning, connecting, the key exchange, command writes, incoming health frames, link loss and
 * unbinding. Each test first builds a WatchRig, which resets the shared singletons and registers
 * itself as the listener. The test then acts and uses StandInWatch.await to wait on the lists that
 * those listeners fill. Results are checked as the strings in those lists and as the raw frames
 * the watch recorded. Because the singletons carry over from test to test, the After method lets
 * pending work run and then tears the link down.
 */
package com.brirolor.blelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.scan.BleScanConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ble.helper.PrefsUtils;
import standin.StandInWatch;

/**
 * Jobs 1 to 4 of the watch link against the stand-in watch, and the rules of the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    @After
    public void tearDown() {
        // finish idles before it tears down, so the watch's last acknowledgement is in before the
        // scan, link and write queue are reset for the next test.
        WatchRig.finish();
    }

    /**
     * Only the timeout is set. The 1000 ms scans end by themselves, while the 60000 ms scans in
     * these tests end only through stopScan.
     */
    private static BleScanConfig scanFor(long millis) {
        return new BleScanConfig.ScanConfigBuilder().setScanTimeOut(millis).build();
    }

    @Test
    public void scanReportsTheAdvertisingWatchUntilTheTimeout() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0);
        List<String> scan = new CopyOnWriteArrayList<>();
        BleManager.getInstance().startScan(scanFor(1000), rig.scanListener(scan));
        rig.watch.advertise(-50);
        new StandInWatch("C0:11:22:33:44:56", null, false).advertise(-60); // no scan record
        // Nothing calls stopScan here, so "finished" can only come from the 1000 ms timeout.
        StandInWatch.await(() -> scan.contains("finished"));
        // The watch's record appears as spaced hex of the bytes WatchRig gave it, and the device
        // without a record logs "null".
        assertEquals(Arrays.asList("started true", "found " + WatchRig.MAC + " 02 01 06 03 ff 12 34",
                "found C0:11:22:33:44:56 null", "finished"), scan);
        assertFalse(BleManager.getInstance().isScanning());
    }

    @Test
    public void secondScanIsRefusedAndStopScanFinishesTheScan() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0);
        List<String> first = new CopyOnWriteArrayList<>();
        List<String> second = new CopyOnWriteArrayList<>();
        BleManager.getInstance().startScan(scanFor(60000), rig.scanListener(first));
        BleManager.getInstance().startScan(scanFor(60000), rig.scanListener(second));
        // Checked without waiting: the refusal reaches the second listener before startScan
        // returns, while the first scan's success arrives later.
        assertEquals(Arrays.asList("started false"), second);
        StandInWatch.await(() -> first.contains("started true"));
        BleManager.getInstance().stopScan();
        StandInWatch.await(() -> first.contains("finished"));
        assertEquals(Arrays.asList("started true", "finished"), first);
        assertFalse(BleManager.getInstance().isScanning());

        // Bluetooth goes off during a scan: stopping it still ends it, so the next scan starts
        List<String> third = new CopyOnWriteArrayList<>();
        // The first listener's log is reused here; only the third listener's log is checked.
        BleManager.getInstance().startScan(scanFor(60000), rig.scanListener(first));
        ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());
        bluetooth.setBleScanAlwaysAvailable(false);
        bluetooth.setEnabled(false);
        // stopScan runs while the adapter is off and BLE scanning is not always available.
        BleManager.getInstance().stopScan();
        bluetooth.setEnabled(true);
        // If that stopScan had left the scanning state set, this scan would be refused and
        // "started true" would never come.
        BleManager.getInstance().startScan(scanFor(60000), rig.scanListener(third));
        StandInWatch.await(() -> third.contains("started true"));
    }

    @Test
    public void connectReadsTheDeviceInformationThenReportsSuccess() {
        // Feature bytes 0xAA and 0x93 give the flags and language list asserted below.
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0x93).connect(); // languages named, but no bytes for them
        assertEquals(Arrays.asList("start", "success"), rig.events);
        assertTrue(BleManager.getInstance().isConnect());
        assertEquals(3, BleDeviceConfig.PROTOCOL_VERSION);
        // This is the value WatchRig sets for the 2A26 read.
        assertEquals("FW1.2", BleDeviceConfig.FIRMWARE_REVISION);
        assertTrue(BleDeviceConfig.IS_SUPPORT_CLASSIC && BleDeviceConfig.IS_SUPPORT_TEMPERATURE && BleDeviceConfig.IS_SUPPORT_BLOOD_OXYGEN);
        assertFalse(BleDeviceConfig.IS_SUPPORT_CONTACT || BleDeviceConfig.isSDKDevice);
        assertEquals(Arrays.asList(0, 1), BleDeviceConfig.LanguageCodeList);
        // Without the 0x10 feature byte used in the next test, connecting writes no frame at all.
        assertTrue(rig.watch.frames().isEmpty());
    }

    @Test
    public void sdkDeviceExchangesTheRandomKeyThenSendsTheBindCode() {
        byte[] features = new byte[16];
        features[0] = (byte) 0xAA;
        // Sixteen feature bytes with 0x10 last make the link start the F0 key exchange before it
        // reports success.
        features[15] = 0x10;
        WatchRig rig = new WatchRig(features).connect();
        StandInWatch.await(() -> rig.watch.frames().size() == 1);
        WatchRig.idle(); // the watch's acknowledgement first: one notification at a time
        byte[] key = rig.watch.frames().get(0);
        assertEquals((byte) 0xF0, key[4]);
        // The 9-byte header plus eight key bytes.
        assertEquals(17, key.length);
        int sum = 0;
        // The expected answer sums each key byte XOR 0xFF. For example, key byte 0x05 adds 0xFA.
        // Only the low byte is sent, because frame narrows each int, so the sign extension of
        // negative bytes does not change it.
        for (int i = 9; i < 17; i++) sum += key[i] ^ 0xFF;
        rig.watch.send(WatchRig.frame(0xF0, 0, 0, sum + 1)); // wrong key checksum: no F1
        rig.watch.send(WatchRig.frame(0xF0, 0, 0, sum));
        StandInWatch.await(() -> rig.watch.frames().size() == 2);
        WatchRig.idle();
        // The watch accepts F1 with data 1, and the phone then sends frame main 3 carrying the
        // bind code.
        rig.watch.send(WatchRig.frame(0xF1, 0, 1));
        StandInWatch.await(() -> rig.watch.frames().size() == 3);
        List<byte[]> frames = rig.watch.frames();
        assertEquals((byte) 0xF1, frames.get(1)[4]);
        assertEquals(3, frames.get(2)[4]);
        // The bind code is kept in prefs as 8 characters, and those characters are the bytes after
        // frame 3's header.
        String bindCode = (String) PrefsUtils.getValue(RuntimeEnvironment.getApplication(), NotifyWriteUtils.BIND_CODE_KEY, "");
        assertEquals(8, bindCode.length());
        assertArrayEquals(bindCode.getBytes(), Arrays.copyOfRange(frames.get(2), 9, frames.get(2).length));
        assertEquals("success", rig.events.get(rig.events.size() - 1));
    }

    @Test
    public void commandsAreWrittenAcknowledgedAndReported() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        WriteCommandToBle.setDeviceTime();
        WriteCommandToBle.setTargetStep(8000);
        WriteCommandToBle.getDeviceBattery();
        // Three results arrive but only two frames go out. The battery result is the 87 that
        // WatchRig sets for the 2A19 read.
        StandInWatch.await(() -> rig.got.size() == 3);
        // Compared as sets because the three callbacks may come in any order.
        assertEquals(new HashSet<>(Arrays.asList("battery 87", "setting 1 true", "setting 3 true")), new HashSet<>(rig.got));
        List<byte[]> frames = rig.watch.frames();
        assertEquals(2, frames.size());
        for (byte[] f : frames) {
            assertEquals(2, f[4]);
            assertEquals(WatchRig.checksum(f), f[3]);
        }
        // Frames go out in call order, with the setting key at [6]: time is 1 and target step is
        // 3, the same keys as in the setting results.
        assertEquals(1, frames.get(0)[6]);
        assertEquals(3, frames.get(1)[6]);
    }

    @Test
    public void heartRateFrameFromTheWatchIsAcknowledgedAndParsed() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0).connect();
        // Records at second 3725 (01:02:05) and second 48600 (13:30:00), with values 72 and 95.
        rig.watch.send(WatchRig.frame(5, 4, WatchRig.records(3725, 0, 72, 48600, 0, 95)));
        StandInWatch.await(() -> rig.got.size() == 2 && rig.acks().size() == 1);
        assertEquals(Arrays.asList("hr 2024-01-15 01:02:05 72", "hr 2024-01-15 13:30:00 95"), rig.got);
        // One FD acknowledgement is written for the whole frame, alongside the two parsed
        // readings.
        assertEquals(Arrays.asList("fd 00 05 0c 05 04 00 00 01"), rig.acks());
    }

    @Test
    public void failedAndLostConnectionsReachTheListenerAndALostOneClearsTheQueue() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0);
        BleManager.getInstance().connect(WatchRig.MAC);
        rig.watch.refuseConnection();
        StandInWatch.await(() -> rig.events.size() == 2);
        // A refused connection reports start, then the failure with its code, and no "lost".
        assertEquals(Arrays.asList("start", "fail 102"), rig.events);

        rig.connect();
        rig.watch.autoAck = false;
        WriteCommandToBle.setTargetStep(8000);
        WriteCommandToBle.setWearHand(true); // waits behind the unacknowledged frame
        StandInWatch.await(() -> rig.watch.frames().size() == 1);
        // One frame is unacknowledged and one is queued when the link drops.
        rig.watch.dropConnection();
        StandInWatch.await(() -> rig.events.contains("lost"));
        rig.connect();
        WatchRig.idle();
        // Still one frame after the reconnect: the queued wear-hand command was dropped with the
        // lost link rather than sent.
        assertEquals(1, rig.watch.frames().size());
        WriteCommandToBle.setVibrationEnable(true);
        StandInWatch.await(() -> rig.watch.frames().size() == 2);
        // A fresh command goes out as the second frame with key 8, so the queue works again after
        // the loss.
        assertEquals(8, rig.watch.frames().get(1)[6]);
    }

    @Test
    public void nothingIsWrittenWhileDisconnected() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0);
        WriteCommandToBle.setTargetStep(8000);
        WriteCommandToBle.getDeviceBattery();
        // writeData refuses at once without a link.
        assertFalse(BleManager.getInstance().writeData(new byte[]{1}));
        rig.connect();
        rig.watch.dropConnection();
        StandInWatch.await(() -> rig.events.contains("lost"));
        WriteCommandToBle.setTargetStep(8000);
        WriteCommandToBle.getDeviceBattery();
        // Gives the write thread and the main looper time, so empty lists mean nothing was sent
        // rather than not yet sent.
        WatchRig.idle();
        assertTrue(rig.watch.writes().isEmpty());
        assertTrue(rig.got.isEmpty());
    }

    @Test
    public void unbindWhileDisconnectedClearsTheBindCodeAndReportsSuccess() {
        WatchRig rig = new WatchRig((byte) 0xAA, (byte) 0);
        PrefsUtils.putValue(RuntimeEnvironment.getApplication(), NotifyWriteUtils.BIND_CODE_KEY, "1a2b3c4d");
        // Succeeds without a link: the stored code is cleared, onUnbindSuccess fires, and nothing
        // is written.
        WriteCommandToBle.unbindDevice();
        assertEquals("", PrefsUtils.getValue(RuntimeEnvironment.getApplication(), NotifyWriteUtils.BIND_CODE_KEY, ""));
        assertEquals(Arrays.asList("unbind"), rig.got);
        assertTrue(rig.watch.writes().isEmpty());
    }
}

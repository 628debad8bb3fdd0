/*
 * Runs WriteCommandToBle.startOTA and requestOTAInfo against a StandInWatch on the 5610 OTA
 * characteristics, with the test answering for the watch. await blocks until the phone has written
 * the expected D5 frame, and reply then notifies a D6 answer. Each test alternates these calls in
 * the order the transfer needs. It then compares every written frame with those rebuilt by frame
 * and expectedFrames, and compares the Callback events through milestones. The Before method
 * connects through BleManager, and the After method drops the link and resets both write queues.
 */
package com.brirolor.blelib.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.WriteCommandToBle;
import com.brirolor.blelib.bean.OtaBean;
import com.brirolor.blelib.bean.OtaUpdateInfo;
import com.brirolor.blelib.bledata.BleDataProcessing;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.ConnectStateListener;
import com.brirolor.blelib.listener.OTAUpgradeListener;
import com.brirolor.blelib.ota.zk.Cus5610OTANotifyWriteUtils;
import com.brirolor.blelib.ota.zk.Cus5610OTAUtils;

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

import ble.helper.HexUtils;
import standin.StandInWatch;

/**
 * The 5610 multi-partition OTA (job 6): the watch's D6 replies are given here. MTU 247 gives data
 * packets of 233 bytes, 18 to a 4 KB block.
 */
@RunWith(RobolectricTestRunner.class)
public class Cus5610OtaTest {
    private static final String MAC = "C0:11:22:33:44:66";
    /**
     * Synchronized because the callbacks may run on the link's threads while the test reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Cus5610OTAUtils.Callback callback = new Cus5610OTAUtils.Callback() {
        public void otaPart(int index, int total) { events.add("part " + index + "/" + total); }
        public void progress(int progress) { events.add("p" + progress); }
        public void OTAFinish() { events.add("finish"); }
        public void OTAError() { events.add("error"); }
    };
    private StandInWatch watch;
    /**
     * The number of writes seen when the last reply went out; await only accepts a frame written
     * after it.
     */
    private int replied;

    @Before
    public void connect() {
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        watch = new StandInWatch(MAC, new byte[]{2, 1, 6}, true);
        BleManager.getInstance().addConnectStateListener(new ConnectStateListener() {
            public void onStartConnect() { }
            public void onConnectSuccess() { events.add("connected"); }
            public void onConnectFail(BleException e) { }
            public void onDisConnected() { }
        });
        // NotifyWriteUtils joins the data listeners 100 ms after it is made, on the fake clock of that test
        BleManager.getInstance().addBleDataListener(NotifyWriteUtils.getInstance());
        reconnect();
    }

    private void reconnect() {
        BleManager.getInstance().connect(MAC);
        watch.acceptConnection();
        // remove both checks for and consumes the event, so the next reconnect waits for a fresh
        // success and milestones never sees it.
        StandInWatch.await(() -> events.remove("connected"));
    }

    @After
    public void tearDown() {
        BleAdapterManager.getInstance().disconnect();
        NotifyWriteUtils.getInstance().reset();
        Cus5610OTANotifyWriteUtils.getInstance().resetAll();
    }

    private static void idle(long ms) {
        // Advances only the main looper's fake clock, which is how the 10 s reply timeouts are
        // made to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<byte[]> writes() {
        return watch.writes(StandInWatch.OTA_5610_WRITE);
    }

    /**
     * Waits until the phone, after the last reply, has written a frame [fun, package] and stops,
     * then lets the writer's thread arm its reply timeout (it does so after the write).
     */
    private void await(int fun, int packageNum) {
        StandInWatch.await(() -> {
            List<byte[]> w = writes();
            byte[] last = w.isEmpty() ? null : w.get(w.size() - 1);
            // The size check comes first, so last is never read when nothing was written. The
            // package number is big-endian in [4] and [5].
            return w.size() > replied && last[1] == fun && ((last[4] & 0xFF) << 8 | last[5] & 0xFF) == packageNum;
        });
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A D6 reply: fun, device 1, status 1 (correct), the payload length at [8] and the payload. */
    private void reply(int fun, int... payload) {
        // Recorded before notifying, so the next await ignores frames already written.
        replied = writes().size();
        byte[] f = new byte[9 + payload.length];
        f[0] = (byte) 0xD6;
        f[1] = (byte) fun;
        f[2] = 1;
        f[3] = 1;
        f[8] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) f[9 + i] = (byte) payload[i];
        watch.notify(StandInWatch.OTA_5610_NOTIFY, f);
    }

    /** D5 fun 01 part pkgH pkgL serial sumH sumL lenH lenL payload; the sum covers all else. */
    private static byte[] frame(int fun, int packageNum, int serial, byte[] payload) {
        // Eleven header bytes come before the payload. The sum is unsigned and is taken while [7]
        // and [8] are still zero. For example, frame(0x0E, 0, 0, empty) sums 0xD5 + 0x0E + 1 + 1 =
        // 229, so [7] = 00 and [8] = E5.
        byte[] f = new byte[11 + payload.length];
        f[0] = (byte) 0xD5;
        f[1] = (byte) fun;
        f[2] = 1;
        f[3] = 1;
        f[4] = (byte) (packageNum >> 8);
        f[5] = (byte) packageNum;
        f[6] = (byte) serial;
        f[9] = (byte) (payload.length >> 8);
        f[10] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 11, payload.length);
        int sum = 0;
        for (byte b : f) sum += b & 0xFF;
        f[7] = (byte) (sum >> 8);
        f[8] = (byte) sum;
        return f;
    }

    /**
     * Big-endian, four bytes per value; be32(0x1000) is 00 00 10 00.
     */
    private static byte[] be32(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) out[i * 4 + k] = (byte) (values[i] >> (24 - 8 * k));
        }
        return out;
    }

    private static int sum(byte[] data, int from, int to) {
        // Unsigned sum of data[from] up to but not including data[to].
        int sum = 0;
        for (int i = from; i < to; i++) sum += data[i] & 0xFF;
        return sum;
    }

    /**
     * The frames of one file (at most ten blocks): the group check, from the given block on each
     * block's 18 packets and its block check, then the total check.
     */
    private static List<byte[]> expectedFrames(int fun, byte[] image, int fromBlock) {
        // Rounds up to whole blocks, so 5000 bytes make 2 blocks padded with zeros to 8192.
        int blocks = (image.length + 4095) / 4096;
        byte[] padded = Arrays.copyOf(image, blocks * 4096);
        List<byte[]> frames = new ArrayList<>();
        // Room for ten 4-byte block sums, with unused slots left zero. The group check always goes
        // out as package 0 with every block's sum, even when sending resumes later.
        byte[] group = new byte[40];
        for (int k = 0; k < blocks; k++) System.arraycopy(be32(sum(padded, k * 4096, k * 4096 + 4096)), 0, group, k * 4, 4);
        frames.add(frame(2, 0, 0, group));
        for (int k = fromBlock; k < blocks; k++) {
            for (int i = 0; i < 18; i++) {
                int from = k * 4096 + i * 233;
                // The data packets use the partition id as fun, the block as package and the
                // packet index as serial. The last of the 18 packets holds 4096 - 17 * 233 = 135
                // bytes, and a short image still sends its zero padding.
                frames.add(frame(fun, k, i, Arrays.copyOfRange(padded, from, Math.min(from + 233, k * 4096 + 4096))));
            }
            frames.add(frame(2, k, 0, be32(sum(padded, k * 4096, k * 4096 + 4096))));
        }
        // The total check sums the unpadded image.
        frames.add(frame(0x0A, 0, 0, be32(sum(image, 0, image.length))));
        return frames;
    }

    private static String file(String name, byte[] content) throws IOException {
        // Written to the app's cache dir, since startOTA takes a path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file.getPath();
    }

    private static byte[] image(int length, int seed) {
        byte[] image = new byte[length];
        // The seed makes the two partitions' bytes differ, so a frame sent from the wrong file
        // would not match.
        for (int i = 0; i < length; i++) image[i] = (byte) (i * seed + i / 7);
        return image;
    }

    private static OtaUpdateInfo.BinListBean bin(int id, int address, int length) {
        OtaUpdateInfo.BinListBean bin = new OtaUpdateInfo.BinListBean();
        bin.setPart_id(id);
        bin.setPart_addr(address);
        bin.setPart_len(length);
        return bin;
    }

    private static void assertFrames(List<byte[]> expected, List<byte[]> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            // Compared as hex with the frame index, so a failure shows which frame and which bytes
            // differ.
            assertEquals("frame " + i, HexUtils.toSpacedHex(expected.get(i)), HexUtils.toSpacedHex(actual.get(i)));
        }
    }

    /** Events without progress, and checks that progress rose to 100 before each part ended. */
    private List<String> milestones() {
        List<String> out = new ArrayList<>();
        int last = -1;
        for (String e : events) {
            // "part" also starts with p, so progress entries are told apart by that second check.
            if (e.startsWith("p") && !e.startsWith("part")) {
                int p = Integer.parseInt(e.substring(1));
                assertTrue(e, p >= last);
                last = p;
            } else {
                // Each milestone after the first requires the preceding progress to have ended at
                // 100, and then resets the tracking. For example, part 1/2, p40, p100, part 2/2,
                // p100, finish yields part 1/2, part 2/2, finish.
                if (!out.isEmpty()) assertEquals(e, 100, last);
                last = -1;
                out.add(e);
            }
        }
        return out;
    }

    @Test
    public void twoPartitionsRunToFinish() throws IOException {
        byte[] code = image(5000, 31);
        byte[] font = image(100, 7);
        WriteCommandToBle.startOTA(Arrays.asList(bin(4, 0x1000, 0x2000), bin(6, 0x3000, 0x1000)),
                Arrays.asList(new OtaBean((byte) 0, (byte) 4, file("code.bin", code)),
                        new OtaBean((byte) 0, (byte) 6, file("font.bin", font))), callback);
        await(3, 0);
        reply(3);
        await(2, 0);
        reply(2, 0); // group check: the watch holds none of the blocks, send from block 0
        await(2, 0);
        reply(2);
        await(2, 1);
        reply(2);
        await(0x0A, 0);
        reply(0x0A);
        await(2, 0);
        reply(2, 0);
        await(2, 0);
        reply(2);
        await(0x0A, 0);
        reply(0x0A);
        await(0x0E, 0);
        List<byte[]> expected = new ArrayList<>();
        // Partition table, per bin: id, then address and length, each big-endian over four bytes
        // (4, 0x1000, 0x2000 and 6, 0x3000, 0x1000). The lengths come from the bins, not from the
        // files.
        expected.add(frame(3, 0, 0, new byte[]{4, 0, 0, 0x10, 0, 0, 0, 0x20, 0, 6, 0, 0, 0x30, 0, 0, 0, 0x10, 0}));
        expected.addAll(expectedFrames(4, code, 0));
        expected.addAll(expectedFrames(6, font, 0));
        expected.add(frame(0x0E, 0, 0, new byte[0]));
        assertFrames(expected, writes());
        watch.dropConnection(); // the watch reboots
        assertEquals(Arrays.asList("part 1/2", "part 2/2", "finish"), milestones());
    }

    @Test
    public void groupCheckResumesFromNamedBlock() throws IOException {
        // 40960 bytes fill exactly ten blocks, the most the group check holds.
        byte[] code = image(40960, 13);
        byte[] font = image(300, 5);
        WriteCommandToBle.startOTA(Arrays.asList(bin(4, 0, 40960), bin(6, 40960, 300)),
                Arrays.asList(new OtaBean((byte) 0, (byte) 4, file("code.bin", code)),
                        new OtaBean((byte) 0, (byte) 6, file("font.bin", font))), callback);
        await(3, 0);
        reply(3);
        await(2, 0);
        reply(2, 8); // of the group's ten blocks the watch holds eight: resume from block 8
        await(2, 8);
        reply(2);
        await(2, 9);
        reply(2);
        await(0x0A, 0);
        reply(0x0A);
        await(2, 0);
        reply(2, 0xFF); // the watch holds the whole group: only the total check follows
        await(0x0A, 0);
        reply(0x0A);
        await(0x0E, 0);
        List<byte[]> expected = new ArrayList<>();
        // 40960 is 00 00 A0 00 and 300 is 00 00 01 2C.
        expected.add(frame(3, 0, 0, new byte[]{4, 0, 0, 0, 0, 0, 0, (byte) 0xA0, 0, 6, 0, 0, (byte) 0xA0, 0, 0, 0, 1, 0x2C}));
        expected.addAll(expectedFrames(4, code, 8));
        // The font has one block, so starting from block 1 leaves only its group check and total
        // check.
        expected.addAll(expectedFrames(6, font, 1));
        expected.add(frame(0x0E, 0, 0, new byte[0]));
        assertFrames(expected, writes());
        assertEquals(Arrays.asList("part 1/2", "part 2/2", "finish"), milestones());
    }

    @Test
    public void failedTotalCheckSendsThePartitionAgain() throws IOException {
        byte[] code = image(4096, 3);
        start(file("code.bin", code));
        await(2, 0);
        reply(2, 0);
        await(2, 0);
        reply(2);
        await(0x0A, 0);
        // Set by hand because reply always sends status 1.
        replied = writes().size();
        watch.notify(StandInWatch.OTA_5610_NOTIFY, new byte[]{(byte) 0xD6, 0x0A, 1, 3, 0, 0, 0, 0, 0}); // status 3: checksum wrong
        await(2, 0);
        reply(2, 0xFF);
        await(0x0A, 0);
        reply(0x0A);
        await(0x0E, 0);
        List<byte[]> expected = new ArrayList<>();
        expected.add(frame(3, 0, 0, new byte[]{4, 0, 0, 0, 0, 0, 0, 0x10, 0}));
        expected.addAll(expectedFrames(4, code, 0));
        // One block resumed from block 1, so the resend is only the group check and the total
        // check.
        expected.addAll(expectedFrames(4, code, 1));
        expected.add(frame(0x0E, 0, 0, new byte[0]));
        assertFrames(expected, writes());
        assertEquals(Arrays.asList("part 1/1", "part 1/1", "finish"), milestones());
    }

    private void assertOneError() {
        StandInWatch.await(() -> events.contains("error"));
        // Gives a delayed second report 2.1 s of fake clock to appear before counting.
        idle(2100);
        // Collections.frequency iterates, and iterating a synchronized list must hold its lock.
        synchronized (events) { // the link's own threads may still add to it
            assertEquals(1, Collections.frequency(events, "error"));
        }
        // Cleared so the next case's milestones and counts start empty.
        events.clear();
    }

    private void start(String path) {
        // One 4096-byte partition at address 0; start waits for the table frame and answers it.
        WriteCommandToBle.startOTA(Collections.singletonList(bin(4, 0, 4096)),
                Collections.singletonList(new OtaBean((byte) 0, (byte) 4, path)), callback);
        await(3, 0);
        reply(3);
    }

    @Test
    public void errorsReportOtaErrorOnce() throws Exception {
        // Missing, empty and unreadable files each end in exactly one OTAError after the table
        // reply.
        start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.bin").getPath());
        assertOneError();
        start(file("empty.bin", new byte[0]));
        assertOneError();
        start(RuntimeEnvironment.getApplication().getCacheDir().getPath()); // a folder: it cannot be read
        assertOneError();
        // the watch stops answering: 10 s after the group check, its timeout drops the link
        String code = file("code.bin", image(4096, 3));
        start(code);
        await(2, 0);
        idle(10000);
        assertOneError();
        // The reply timeout also drops the link, so the next case reconnects first.
        assertFalse(BleManager.getInstance().isConnect());
        // a lost connection
        reconnect();
        start(code);
        await(2, 0);
        watch.dropConnection();
        assertOneError();
        // the failed transfer's reply timeout does not end the next link
        reconnect();
        // If the failed transfer's timeout were still armed, these 10 s would drop the new link.
        idle(10000);
        Thread.sleep(200); // the writer's own thread runs what came due
        assertTrue(BleManager.getInstance().isConnect());
    }

    @Test
    public void dfuOtaInfoReachesReady() {
        List<String> got = new ArrayList<>();
        BleDataProcessing.getInstance().setOtaUpgradeListener(new OTAUpgradeListener() {
            public void ready(String newVersion) { got.add(newVersion); }
            public void otaStatus(int state) { got.add("status " + state); }
        });
        // Asks for the watch's OTA info with a fun 1 frame that carries no payload.
        WriteCommandToBle.requestOTAInfo();
        await(1, 0);
        assertFrames(Collections.singletonList(frame(1, 0, 0, new byte[0])), writes());
        // type, id, two flags, version "V2" and name "X": the unique code is their hex
        reply(1, 3, 1, 0, 0, 2, 'V', '2', 1, 'X');
        // ready receives the nine payload bytes as unspaced upper-case hex: 'V' is 0x56, '2' is
        // 0x32 and 'X' is 0x58. No status entry is added.
        assertEquals(Collections.singletonList("030100000256320158"), got);
    }
}

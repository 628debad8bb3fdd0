/*
 * Couples one StandInWatch with the library's listeners and turns each callback into a short
 * string, in events for the connection and got for data, so tests compare plain lists. The
 * constructor resets the shared singletons, sets the values the watch answers to reads, and
 * registers itself, so a test builds it before acting. Static helpers build DF frames with their
 * checksum and the health payloads a watch would send. Other helpers run the main looper and the
 * write thread, and tear everything down between tests.
 */
package com.brirolor.blelib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirolor.blelib.bean.AlarmClockBean;
import com.brirolor.blelib.bean.BloodOxygenBean;
import com.brirolor.blelib.bean.BloodPressureBean;
import com.brirolor.blelib.bean.DayStepBean;
import com.brirolor.blelib.bean.HeartRateBean;
import com.brirolor.blelib.bean.SleepInfoBean;
import com.brirolor.blelib.bean.TemperatureBean;
import com.brirolor.blelib.bledata.BleDataProcessing;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.BleScanListener;
import com.brirolor.blelib.listener.ConnectStateListener;
import com.brirolor.blelib.listener.OnAlarmClockChangeListener;
import com.brirolor.blelib.listener.OnBindDeviceListener;
import com.brirolor.blelib.listener.OnDataChangeListener;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ble.helper.HexUtils;
import standin.StandInWatch;

/**
 * Shared by the watch-link tests: the stand-in watch, what the connection listener heard (events),
 * what the data listeners of BleDataProcessing got (got), and frames as the watch sends them.
 */
class WatchRig implements ConnectStateListener, OnDataChangeListener, OnAlarmClockChangeListener, OnBindDeviceListener {
    static final String MAC = "C0:11:22:33:44:55";
    /**
     * Copy-on-write because the library's threads may append while the test thread polls these
     * lists in await.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<String> got = new CopyOnWriteArrayList<>();
    final StandInWatch watch;

    /** A watch whose 2A28 read answers the given feature bytes. */
    WatchRig(byte... features) {
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // tearDown also clears the connect-state listeners, so this rig registers itself only
        // afterwards.
        tearDown(); // the singletons outlive a test: no scan, no link, an empty write queue
        // NotifyWriteUtils joins the data listeners 100 ms after it is made, on the fake clock of that test
        BleManager.getInstance().addBleDataListener(NotifyWriteUtils.getInstance());
        // These are the scan-record bytes that the scan test expects back as hex.
        watch = new StandInWatch(MAC, new byte[]{2, 1, 6, 3, (byte) 0xFF, 0x12, 0x34}, false);
        watch.setReadValue("00002A27-0000-1000-8000-00805F9B34FB", "V3.1".getBytes());
        watch.setReadValue("00002A26-0000-1000-8000-00805F9B34FB", "FW1.2".getBytes());
        watch.setReadValue("00002A28-0000-1000-8000-00805F9B34FB", features);
        watch.setReadValue("00002A19-0000-1000-8000-00805F9B34FB", new byte[]{87});
        BleManager.getInstance().addConnectStateListener(this);
        BleDataProcessing data = BleDataProcessing.getInstance();
        // Data listeners are setters, so each new rig replaces the previous test's rig.
        data.setOnDataChangeListener(this);
        data.setOnAlarmClockChangeListener(this);
        data.setOnBindDeviceListener(this);
        data.setOnSettingResultListener((key, ok) -> got.add("setting " + key + " " + ok));
        data.setOnReadBatteryListener(battery -> got.add("battery " + battery));
    }

    /** Connects the watch and waits for the next onConnectSuccess. */
    WatchRig connect() {
        // Counting earlier successes lets a second connect on the same rig wait for a new
        // onConnectSuccess instead of returning on an old one.
        long before = events.stream().filter("success"::equals).count();
        BleManager.getInstance().connect(MAC);
        watch.acceptConnection();
        StandInWatch.await(() -> events.stream().filter("success"::equals).count() > before);
        return this;
    }

    /** The FD frames that the phone wrote to the watch, in hex. */
    List<String> acks() {
        List<String> acks = new ArrayList<>();
        for (byte[] value : watch.writes(StandInWatch.UART_WRITE)) {
            // Only writes starting with 0xFD count; DF command frames on the same characteristic
            // are skipped.
            if (value[0] == (byte) 0xFD) acks.add(hex(value));
        }
        return acks;
    }

    BleScanListener scanListener(List<String> log) {
        return new BleScanListener() {
            public void onScanStarted(boolean success) { log.add("started " + success); }
            public void onLeScan(BleDevice d) { log.add("found " + d.getMac() + " " + hex(d.getScanRecord())); }
            // Left empty, so the log holds only the start, the onLeScan reports and the finish.
            public void onScanning(BleDevice d) { }
            public void onScanFinished() { log.add("finished"); }
        };
    }

    /** A frame from the watch: DF, length, checksum, main, sequence, key, data length, data. */
    static byte[] frame(int main, int key, byte... data) {
        // Nine header bytes come before the data. The length field is big-endian over [1] and [2]
        // and covers data plus 5. The sequence is fixed at 1. For example, frame(0xF1, 0, 1) is 10
        // bytes with [2] = 6 and [8] = 1.
        byte[] f = new byte[9 + data.length];
        f[0] = (byte) 0xDF;
        f[1] = (byte) ((data.length + 5) >> 8);
        f[2] = (byte) (data.length + 5);
        f[4] = (byte) main;
        f[5] = 1;
        f[6] = (byte) key;
        f[7] = (byte) (data.length >> 8);
        f[8] = (byte) data.length;
        System.arraycopy(data, 0, f, 9, data.length);
        // Computed last, after every other byte is in place.
        f[3] = checksum(f);
        return f;
    }

    static byte[] frame(int main, int key, int... data) {
        byte[] bytes = new byte[data.length];
        // Each int is narrowed to its low byte, so a running sum can be passed whole.
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return frame(main, key, bytes);
    }

    /** The sum of all bytes but [3], low byte. */
    static byte checksum(byte[] f) {
        int sum = 0;
        // Signed bytes are summed, but only the low byte is kept, so it equals the unsigned sum.
        // For frame(0xF1, 0, 1): 223 + 6 + 241 + 1 + 1 + 1 = 473 = 0x1D9, so [3] is 0xD9.
        for (int i = 0; i < f.length; i++) if (i != 3) sum += f[i];
        return (byte) sum;
    }

    /** A health payload dated 2024-01-15 with 8-byte records given as (second of day, byte 6, byte 7). */
    static byte[] records(int... triples) {
        // A trailing one or two values that do not form a full triple are ignored. The count goes
        // into [3].
        int n = triples.length / 3;
        byte[] p = new byte[4 + n * 8];
        p[0] = 0x30;
        p[1] = 0x2F;
        p[3] = (byte) n;
        for (int i = 0; i < n; i++) {
            // Each 8-byte record starts with the second of day, big-endian; bytes 4 and 5 stay
            // zero. For example, (3725, 0, 72) gives 00 00 0E 8D 00 00 00 48.
            for (int b = 0; b < 4; b++) p[4 + i * 8 + b] = (byte) (triples[i * 3] >> (24 - 8 * b));
            p[10 + i * 8] = (byte) triples[i * 3 + 1];
            p[11 + i * 8] = (byte) triples[i * 3 + 2];
        }
        return p;
    }

    static String hex(byte[] bytes) {
        return HexUtils.toSpacedHex(bytes);
    }

    /** Lets the write thread and the fake clock run for a while. */
    static void idle() {
        // The 300 ms of fake clock runs the posted main-looper tasks that come due, such as
        // NotifyWriteUtils joining the listeners at 100 ms. The 200 ms real sleep is for the write
        // thread, which the fake clock does not drive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the test's scan and link once the watch's last acknowledgement is in. */
    static void finish() {
        idle();
        tearDown();
    }

    static void tearDown() {
        // Stops the scan, drops the link, empties the write queue, and finally detaches the
        // connection listeners so an old rig hears nothing more.
        BleManager.getInstance().stopScan();
        BleAdapterManager.getInstance().disconnect();
        NotifyWriteUtils.getInstance().reset();
        BleManager.getInstance().getConnectStateListenerSet().clear();
    }

    public void onStartConnect() { events.add("start"); }
    public void onConnectSuccess() { events.add("success"); }
    public void onConnectFail(BleException e) { events.add("fail " + e.getCode()); }
    public void onDisConnected() { events.add("lost"); }

    /**
     * Each reading in a list adds its own entry, so two heart-rate readings raise got.size() by
     * two.
     */
    public void onHRChange(List<HeartRateBean> list) {
        for (HeartRateBean b : list) got.add("hr " + b.getTime() + " " + b.getValue());
    }
    public void onBPChange(List<BloodPressureBean> list) {
        for (BloodPressureBean b : list) got.add("bp " + b.getTime() + " " + b.getBpSystolic() + "/" + b.getBpDiastolic());
    }
    public void onBOChange(BloodOxygenBean b) { got.add("bo " + b.getTime() + " " + b.getValue()); }
    public void onTemperatureChange(List<TemperatureBean> list) {
        for (TemperatureBean b : list) got.add("temp " + b.getTime() + " " + b.getValue());
    }
    public void onRealTimeStepChange(int step, int distance, int calories) { got.add("steps " + step + " " + distance + " " + calories); }
    public void onSleepChange(SleepInfoBean b) { got.add("sleep " + b.getDate()); }
    public void onDayStepChange(DayStepBean b) {
        StringBuilder s = new StringBuilder("day " + b.getDate());
        for (DayStepBean.HourDataBean h : b.getHourDataList()) s.append(" ").append(h.getStep()).append("/").append(h.getDistance()).append("/").append(h.getCalorie());
        got.add(s.toString());
    }
    public void onChange(List<AlarmClockBean> list) {
        StringBuilder s = new StringBuilder("alarms");
        for (AlarmClockBean a : list) s.append(" ").append(a.getHour()).append(":").append(a.getMinute()).append(" ").append(a.getRepeat());
        got.add(s.toString());
    }
    public void onBind(boolean isBind) { got.add("bind " + isBind); }
    public void onRefuse() { got.add("refuse"); }
    public void onUnbindSuccess() { got.add("unbind"); }
}

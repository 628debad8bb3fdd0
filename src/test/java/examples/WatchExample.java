/*
 * Drives the BLE library end to end under Robolectric against StandInWatch. The steps are scan,
 * connect, two commands, a heart-rate frame, a battery read, a pushed incoming call, and a
 * keep-alive reconnect. Every listener goes through print, which writes a line and appends it to
 * got. Each step then waits with StandInWatch.await, which idles the main looper until a condition
 * on got, the watch or the manager holds, or fails after five seconds. The order matters:
 * permissions and the enabled adapter come before the keep-alive job, the read values before
 * connect, startScan before advertise, and connect before acceptConnection.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import com.brirolor.blelib.*;
import com.brirolor.blelib.bean.*;
import com.brirolor.blelib.bledata.BleDataProcessing;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.*;
import com.brirolor.blelib.scan.BleScanConfig;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.brirolor.blelib.push.MsgPushHelper;
import com.brirolor.blelib.push.PhoneStateMonitor;
import com.brirolor.blelib.service.AliveJobService;
import com.brirolor.blelib.service.JobScheduleHelper;
import com.brirolor.blelib.service.MsgPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ble.helper.HexUtils;
import prefs.DeviceCache;
import standin.StandInWatch;

/** Scan, connect, two commands, heart rate and battery against the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchExample {
    /**
     * A CopyOnWriteArrayList, because the watch's acknowledgements come from its own handler
     * thread while await streams over the list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Set by onLeScan and null until then. connect reads its MAC, so the scan must have finished
     * first.
     */
    private BleDevice found;

    private void print(String line) {
        System.out.println(line);
        got.add(line);
    }

    @Test
    public void run() {
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        // The manager registers its data listener some time after init. Commands sent before then
        // could go unheard.
        StandInWatch.await(() -> !ble.getDataListenerSet().isEmpty()); // the command channel joins 100 ms later
        // keep-alive: the scheduled job starts MsgPushService, which saves a watch that connects as bound
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the job runs, so the service it starts finds these permissions in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(ble.getBluetoothAdapter()).setEnabled(true);
        JobScheduleHelper.getInstance(app).scheduleJob();
        AliveJobService job = Robolectric.buildService(AliveJobService.class).create().get();
        // Runs the job directly with null parameters. It is expected to start MsgPushService,
        // whose Intent is taken from the application shadow on the next line.
        job.onStartJob(null);
        ServiceController<MsgPushService> keepAlive = Robolectric.buildService(MsgPushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The boolean leaves out the watch's 5610 service.
        StandInWatch watch = new StandInWatch("C0:11:22:33:44:55", new byte[]{2, 1, 6, 3, -1, 0x12, 0x34}, false);
        // The shared suffix of the 16-bit Bluetooth UUIDs. Each value below answers reads of the
        // characteristic named in front of it.
        String b = "-0000-1000-8000-00805F9B34FB";
        watch.setReadValue("00002A27" + b, "V3.1".getBytes());
        watch.setReadValue("00002A26" + b, "FW1.2".getBytes());
        watch.setReadValue("00002A28" + b, new byte[]{(byte) 0xAA, (byte) 0x91}); // features
        watch.setReadValue("00002A19" + b, new byte[]{87});

        BleDataProcessing data = BleDataProcessing.getInstance();
        // The listeners are set before any traffic, so no early report is missed.
        data.setOnSettingResultListener((key, ok) -> print("setting: key " + key + ", ok " + ok));
        data.setOnReadBatteryListener(battery -> print("battery: " + battery + "%"));
        data.setOnDataChangeListener(new OnDataChangeListener() {
            public void onHRChange(List<HeartRateBean> list) {
                for (HeartRateBean hr : list) print("heart rate: " + hr.getTime() + " " + hr.getValue() + " bpm");
            }
            public void onBPChange(List<BloodPressureBean> l) { }
            public void onBOChange(BloodOxygenBean b) { }
            public void onTemperatureChange(List<TemperatureBean> l) { }
            public void onRealTimeStepChange(int s, int d, int c) { }
            public void onSleepChange(SleepInfoBean b) { }
            public void onDayStepChange(DayStepBean b) { }
        });
        ble.addConnectStateListener(new ConnectStateListener() {
            public void onStartConnect() { print("connect: started"); }
            public void onConnectSuccess() { print("connect: success"); }
            public void onConnectFail(BleException e) { print("connect: failed " + e.getCode()); }
            public void onDisConnected() { print("connect: lost"); }
        });

        // 1. scan
        ble.startScan(new BleScanConfig.ScanConfigBuilder().setScanTimeOut(1000).build(), new BleScanListener() {
            public void onScanStarted(boolean success) { print("scan started: " + success); }
            public void onLeScan(BleDevice d) {
                print("scan found: " + (found = d).getMac() + " " + HexUtils.toSpacedHex(d.getScanRecord()));
            }
            public void onScanning(BleDevice d) { }
            public void onScanFinished() { print("scan finished"); }
        });
        // Must follow startScan: advertise hands the result only to scan callbacks that are
        // already running. The scan then ends by its 1000 ms timeout, which await reaches by
        // idling the main looper.
        watch.advertise(-50);
        StandInWatch.await(() -> got.contains("scan finished"));

        // 2. connect: notify on, device information read
        ble.connect(found.getMac());
        // Takes the last GATT connection the phone opened, so it must follow connect.
        watch.acceptConnection();
        StandInWatch.await(() -> got.contains("connect: success"));
        print("device: protocol " + BleDeviceConfig.PROTOCOL_VERSION + ", firmware " + BleDeviceConfig.FIRMWARE_REVISION);

        // 3. two commands, acknowledged
        WriteCommandToBle.setDeviceTime();
        WriteCommandToBle.setTargetStep(8000);
        // One "setting" line per command. The watch acknowledges each DF frame with an FD frame
        // about 20 ms later, from its own thread.
        StandInWatch.await(() -> got.stream().filter(s -> s.startsWith("setting")).count() == 2);

        // 4. heart rate from the watch (2024-01-15 01:02:05 72, 13:30:00 95), battery
        byte[] frame = {(byte) 0xDF, 0, 25, 0, 5, 1, 4, 0, 20, 0x30, 0x2F, 0, 2,
                0, 0, 0x0E, (byte) 0x8D, 0, 0, 0, 72, 0, 0, (byte) 0xBD, (byte) 0xD8, 0, 0, 0, 95};
        // The sum is taken while byte 3 still holds 0. Its low byte is therefore the sum of all
        // the other bytes, cut to 8 bits.
        int sum = 0;
        for (byte x : frame) sum += x;
        frame[3] = (byte) sum; // checksum
        // The length field, bytes 1 and 2, gives 25, so the frame is 4 + 25 = 29 bytes long.
        // send() splits it into notifications of 20 and 9 bytes.
        watch.send(frame);
        WriteCommandToBle.getDeviceBattery();
        StandInWatch.await(() -> got.stream().anyMatch(s -> s.startsWith("battery")));

        // 5. push: an incoming call (this watch has classic Bluetooth) reaches it as command 17
        PhoneStateMonitor.getInstance().register(app);
        PhoneStateMonitor.getInstance().setListener(MsgPushHelper.getInstance());
        // The count of frames before the ring. The first frame after it is the one printed as the
        // push.
        int sent = watch.frames().size();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        StandInWatch.await(() -> watch.frames().size() > sent);
        print("push: call " + HexUtils.toSpacedHex(watch.frames().get(sent)));

        // 6. the watch drops; the job's next run restarts the service, which reconnects 2 s later
        watch.dropConnection();
        // The count of GATT connections opened so far. A reconnect shows up as one more.
        int asked = shadowOf(watch.device).getBluetoothGatts().size();
        job.onStartJob(null);
        // Delivers the new start Intent to the same running service, with start id 2.
        keepAlive.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        StandInWatch.await(() -> shadowOf(watch.device).getBluetoothGatts().size() > asked);
        watch.acceptConnection();
        // Waits until the manager reports itself connected again.
        StandInWatch.await(ble::isConnect);
        print("keep-alive: reconnected to bound watch " + DeviceCache.getDevice(app).getmMac());

        // Disconnects at the end, so the connection does not outlast the run.
        BleAdapterManager.getInstance().disconnect();
    }
}

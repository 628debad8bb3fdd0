/*
 * Tests the pieces that keep the link alive. JobScheduleHelper schedules AliveJobService, whose
 * run schedules itself again and starts MsgPushService, and MsgPushService reconnects after 2 s to
 * the watch saved in DeviceCache if it is stored as bound and auto-reconnect is on.
 * reconnectsAfterStart detects a connection attempt by the number of BluetoothGatt objects the
 * shadow device has handed out. tearDown removes the services registered as connection listeners
 * and restores auto-reconnect, since BleManager keeps both across tests.
 */
package com.brirolor.blelib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bean.DeviceBean;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import prefs.DeviceCache;
import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh watch with an empty frame
     * log.
     */
    private final StandInWatch watch = new StandInWatch("C0:11:22:33:44:77", new byte[]{2, 1, 6}, false);
    private MsgPushService service;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleManager.getInstance().init(app);
        watch.setReadValue("00002A27-0000-1000-8000-00805F9B34FB", "V3".getBytes());
        watch.setReadValue("00002A26-0000-1000-8000-00805F9B34FB", "FW1".getBytes());
        watch.setReadValue("00002A28-0000-1000-8000-00805F9B34FB", new byte[]{0});
        // NotifyWriteUtils adds itself 100 ms after it is made, on its own thread, whose queue
        // Robolectric clears after each test: if an earlier test made it, do that step here.
        BleManager.getInstance().addBleDataListener(NotifyWriteUtils.getInstance());
    }

    @After
    public void tearDown() {
        // Each MsgPushService created here joins the singleton's listener set; without this
        // removal it would hear the next test's connection events.
        BleManager.getInstance().getConnectStateListenerSet().removeIf(listener -> listener instanceof MsgPushService);
        BleAdapterManager.getInstance().disconnect();
        NotifyWriteUtils.getInstance().reset();
        BleManager.getInstance().setAutoReconnect(true);
    }

    private void saveWatch(boolean bound) {
        // The MAC is passed for both constructor arguments, and setBandle stores whether the watch
        // counts as bound.
        DeviceBean bean = new DeviceBean(watch.device.getAddress(), watch.device.getAddress());
        bean.setBandle(bound);
        DeviceCache.saveDevice(app, bean);
    }

    /** Starts MsgPushService and tells whether it asked the watch for a connection 2 s later. */
    private boolean reconnectsAfterStart(Intent intent) {
        // Checks the exact 2000 ms boundary: there is no new gatt at 1999 ms (asserted), and a new
        // one after one more millisecond means the service asked to connect.
        int connects = shadowOf(watch.device).getBluetoothGatts().size();
        service = Robolectric.buildService(MsgPushService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(connects, shadowOf(watch.device).getBluetoothGatts().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return shadowOf(watch.device).getBluetoothGatts().size() > connects;
    }

    @Test
    public void scheduledJobStartsServiceThatReconnectsToBoundWatch() {
        // The helper keeps the context of its first caller: start from this test's application.
        ReflectionHelpers.setStaticField(JobScheduleHelper.class, "instance", null);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A job with another id is scheduled first to show that scheduleJob leaves it pending.
        scheduler.schedule(new JobInfo.Builder(7, new ComponentName(app, AliveJobService.class)).setMinimumLatency(1).build());
        JobScheduleHelper.getInstance(app).scheduleJob();
        assertNotNull(scheduler.getPendingJob(7)); // the host's other jobs stay
        // The helper's own job uses id 1, runs AliveJobService and waits at least 10 s.
        assertEquals(AliveJobService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());
        assertEquals(10000L, scheduler.getPendingJob(1).getMinLatencyMillis());
        // The host runs the job, which is then no longer pending: the job schedules itself again.
        scheduler.cancelAll();
        // Running the job puts job 1 back in the scheduler and starts MsgPushService, which is
        // recorded as the next started service.
        Robolectric.buildService(AliveJobService.class).create().get().onStartJob(null);
        assertNotNull(scheduler.getPendingJob(1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MsgPushService.class.getName(), started.getComponent().getClassName());

        saveWatch(true);
        assertTrue(reconnectsAfterStart(started));
        // The notification is shown once, not again on a second start.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        // A second start with start id 2 keeps the same notification object and leaves a single
        // active notification.
        service.onStartCommand(started, 0, 2);
        assertSame(shown, shadowOf(service).getLastForegroundNotification());
        assertEquals(1, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);

        // Accepting the attempt made at 2000 ms completes the connection.
        watch.acceptConnection();
        StandInWatch.await(BleManager.getInstance()::isConnect);
    }

    @Test
    public void connectedWatchIsSavedAsBoundAndOnlyABoundWatchIsReconnected() {
        Intent intent = new Intent(app, MsgPushService.class);
        // With no saved device, and then with an unbound one, there is no reconnect attempt.
        assertFalse(reconnectsAfterStart(intent));
        saveWatch(false);
        assertFalse(reconnectsAfterStart(intent));

        // A successful connection saves the watch as bound under its MAC.
        BleManager.getInstance().connect(watch.device.getAddress());
        watch.acceptConnection();
        StandInWatch.await(() -> DeviceCache.getDevice(app).isBandle());
        assertEquals(watch.device.getAddress(), DeviceCache.getDevice(app).getmMac());
        BleAdapterManager.getInstance().disconnect();
        // With auto-reconnect off even a bound watch is left alone; tearDown turns it back on.
        BleManager.getInstance().setAutoReconnect(false);
        assertFalse(reconnectsAfterStart(intent));
    }
}

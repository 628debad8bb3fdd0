/*
 * Foreground service that tries to reconnect to a cached, bound BLE device and reacts to
 * connection events. Creation and each start command queue one reconnect message 2000 ms later on
 * the main looper, removing any earlier one first, so only the latest request runs. The reconnect
 * checks auto-reconnect, permissions, Bluetooth and connection state before connecting to the
 * cached MAC, and a successful connection writes the connected device back to the cache as bound.
 * The service registers as a connection listener in onCreate and unregisters in onDestroy.
 */
package com.brirolor.blelib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.R;
import com.brirolor.blelib.bean.DeviceBean;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.BleScanListener;
import com.brirolor.blelib.listener.ConnectStateListener;

import ble.helper.LhzhLogger;

import prefs.DeviceCache;

/**
 * <p>描述：消息推送服务</p>
 */
public class MsgPushService extends Service implements ConnectStateListener {


    private static final int NOTIFICATION_ID = 101;
    private static MsgPushService instance;

    private static final String TAG = "MsgPushService";

    private DeviceBean savedDevice;//缓存设备

    /**
     * Bound to the main looper, so reconnect work runs on the main thread.
     */
    private Handler pushHandler;

    final int reconnectMsg = 100;

    /**
     * Counts connection attempts made after a scan match; a successful connection resets it to 0.
     */
    private int retryCount = 0;

    public MsgPushService() {
        pushHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The message carries no data; if pushes are suppressed it is dropped,
                    // otherwise one reconnect attempt runs.
                    case reconnectMsg://连接消息处理
                        if (isPushSuppressed()) {
                            return;
                        }
                        reconnectSavedDevice();
                        break;
                }
            }
        };
    }

    private final BleScanListener scanListener = new BleScanListener() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onLeScan(BleDevice device) {
                if(savedDevice == null)
                    return;
                // The advertised address is compared with the cached MAC ignoring case, and the
                // scan is stopped before connecting.
                if (device.getDevice().getAddress().equalsIgnoreCase(savedDevice.getmMac())) {
                    BleManager.getInstance().stopScan();
                    retryCount++;
                    connectSavedDevice();
                }
            }

            @Override
            public void onScanning(BleDevice result) {

            }

            @Override
            public void onScanFinished() {

            }
    };

    private void connectSavedDevice() {
        // Connects only when the adapter reports CONNECT_DISCONNECT or CONNECT_FAILURE, so a
        // connection already in progress or established is not started a second time.
        if (BleAdapterManager.getInstance().getConnectionState() != BleAdapterManager.ConnectionState.CONNECT_DISCONNECT && BleAdapterManager.getInstance().getConnectionState() != BleAdapterManager.ConnectionState.CONNECT_FAILURE) {
            return;
        }
        BleManager.getInstance().connect(savedDevice.getmMac());
    }

    private boolean isPushSuppressed() {
        // Returns false, so every guard that calls it lets its work proceed.
        return false;
    }

    private boolean hasScanPermissions() {
        // Fine location is required on every API level; from API 31 BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT must also both be granted.
        boolean hasLocation = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasLocation
                    && checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return hasLocation;
    }

    public static boolean isRunning() {
        return instance != null;
    }


    private void reconnectSavedDevice() {
        if (!BleManager.getInstance().isAutoReconnect() || !hasScanPermissions()) {
            return;
        }
        // The device is reloaded from the cache on each attempt, so a device saved after the
        // service started is picked up.
        savedDevice = DeviceCache.getDevice(this);
        LhzhLogger.debug("MsgPushService - reConnectDevice: " + (savedDevice != null ? savedDevice.isBandle() : "null") + " " + BleManager.getInstance().isConnect());
        if (!BleManager.getInstance().isBluetoothEnabled()) {
            return;
        }
        // Only a cached device marked bound and not currently connected is reconnected; a null
        // cache entry ends the attempt here.
        if (savedDevice != null && savedDevice.isBandle()) {
            if (!BleManager.getInstance().isConnect()) {
                // A running scan is stopped before connecting directly to the cached address.
                if (BleManager.getInstance().isScanning()) {
                    BleManager.getInstance().stopScan();
                }
                LhzhLogger.error("MsgPushService - reConnectDevice " + "设备信息：" + savedDevice.getmMac());
                connectSavedDevice();
            }
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LhzhLogger.debug("MsgPushService - onCreate:");
        instance = this;
        BleManager.getInstance().addConnectStateListener(this);
        if (!isPushSuppressed()) {
            // Removing first leaves at most one reconnect pending; a later onStartCommand replaces
            // it the same way.
            pushHandler.removeMessages(reconnectMsg);
            pushHandler.sendEmptyMessageDelayed(reconnectMsg, 2000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LhzhLogger.debug("MsgPushService - onStartCommand: ");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // Looking for NOTIFICATION_ID among the active notifications avoids recreating the
            // channel and calling startForeground again on repeated start commands.
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            // 前台通知已显示时不再重复创建
            boolean alreadyShown = false;
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == NOTIFICATION_ID) {
                    alreadyShown = true;
                    break;
                }
            }
            if (!alreadyShown) {
                String channelId = "com.whs.ylsh.notification.sport";
                // IMPORTANCE_LOW, with lights and vibration turned off, keeps the ongoing
                // notification silent.
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("");
                //是否开启指示灯
                channel.enableLights(false);
                channel.setLightColor(Color.RED);
                //是否允许震动
                channel.enableVibration(false);
                //设置震动模式
                channel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(this, channelId);
                builder.setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.text_running))
                        .setSmallIcon(R.mipmap.ic_launcher);

                Notification notification = builder.build();
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        if (!isPushSuppressed()) {
            pushHandler.removeMessages(reconnectMsg);
            pushHandler.sendEmptyMessageDelayed(reconnectMsg, 2000);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and queues a fresh reconnect.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending reconnect and the connection listener are dropped, then the service starts
        // itself again as a foreground service.
        pushHandler.removeCallbacksAndMessages(null);
        BleManager.getInstance().getConnectStateListenerSet().remove(this);
        instance = null;
        Intent intent = new Intent(this, MsgPushService.class);
        startForegroundService(intent);
        super.onDestroy();
    }

    @Override
    public void onStartConnect() {
    }

    /*断连接*/
    @Override
    public void onDisConnected() {
        if (isPushSuppressed()) {
            return;
        }
        NotifyWriteUtils.getInstance().reset();//清除发数据队列任务
    }

    /*连接成功*/
    @Override
    public void onConnectSuccess() {
        if(BleAdapterManager.getInstance().getConnectedDevice() != null) {
            // The cached bean is built from the connected device's MAC and its Bluetooth address
            // and marked bound, which is the condition reconnectSavedDevice checks on later
            // attempts.
            DeviceBean bean = new DeviceBean(BleAdapterManager.getInstance().getConnectedDevice().getMac(), BleAdapterManager.getInstance().getConnectedDevice().getDevice().getAddress());
            bean.setBandle(true);
            DeviceCache.saveDevice(this, bean);
            retryCount = 0;
            if (isPushSuppressed()) {
                return;
            }
            // Reads the Software Revision String characteristic (0x2A28) of the standard Device
            // Information service (0x180A) from the connected device.
            BleManager.getInstance().readData("0000180A-0000-1000-8000-00805F9B34FB", "00002A28-0000-1000-8000-00805F9B34FB");
        }
    }

    /*连接失败*/
    @Override
    public void onConnectFail(BleException exception) {
        if (isPushSuppressed()) {
            return;
        }
        if (savedDevice != null) {
            savedDevice.isBandle();
        }
    }
}

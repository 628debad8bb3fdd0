/*
 * Lazily created singleton in front of two other singletons: scanning goes to ScanManager, and
 * connecting, writes and reads go to BleAdapterManager. init must run first, because connect needs
 * the adapter kept here and BleAdapterManager opens the GATT with this context. The two listener
 * sets are only stored and handed out; this class never fires them itself.
 */
package com.brirolor.blelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.bluetooth.BleAdapterManager;
import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.data.BleScanState;
import com.brirolor.blelib.listener.BleScanListener;
import com.brirolor.blelib.listener.ConnectStateListener;
import com.brirolor.blelib.scan.BleScanConfig;
import com.brirolor.blelib.scan.ScanManager;

import callback.BleDataListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entry point of the library: init with the caller's context, then scan, connect, write and read.
 */
public class BleManager {
    /**
     * Default target of writeData(byte[]); BleAdapterManager parses both strings with
     * UUID.fromString on every write, so they must stay valid UUID text.
     */
    private static final String SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9F";
    private static final String WRITE_UUID = "6E400002-B5A3-F393-E0A9-E50E24DCCA9F";

    private static BleManager instance;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private boolean autoReconnect = true;
    /**
     * Copy-on-write sets: iteration runs over a snapshot, so a listener may add or remove itself
     * during dispatch, and adding the same listener twice keeps one entry.
     */
    private final Set<ConnectStateListener> connectStateListenerSet = new CopyOnWriteArraySet<>();
    private final Set<BleDataListener> dataListenerSet = new CopyOnWriteArraySet<>();

    private BleManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) instance = new BleManager();
        return instance;
    }

    /**
     * Keeps the application context and the adapter, and sets up the command channel
     * (NotifyWriteUtils registers itself as the connect callback and data listener).
     */
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so this singleton does not hold
        // a short-lived Activity.
        this.context = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on a device without Bluetooth; isBluetoothEnabled then
        // reports false.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The returned instance is discarded; only its construction matters.
        NotifyWriteUtils.getInstance();
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void startScan(BleScanConfig config, BleScanListener listener) {
        // Only the timeout is taken from the config.
        ScanManager.getInstance().startScan(config.getScanTimeOut(), listener);
    }

    public void stopScan() {
        ScanManager.getInstance().stopScan();
    }

    public boolean isScanning() {
        return ScanManager.getInstance().getState() == BleScanState.STATE_SCANNING;
    }

    public void connect(String mac) {
        // Builds a BleDevice with rssi 0 and no scan record. The boolean from
        // BleAdapterManager.connect is dropped, so a refused attempt gives no sign here.
        BleAdapterManager.getInstance().connect(new BleDevice(bluetoothAdapter.getRemoteDevice(mac), 0, null));
    }

    public boolean isConnect() {
        // True only after service discovery, not as soon as the link comes up.
        return BleAdapterManager.getInstance().getConnectionState() == BleAdapterManager.ConnectionState.CONNECT_CONNECTED;
    }

    /**
     * Writes to the command characteristic; returns whether the write was started.
     */
    public boolean writeData(byte[] data) {
        return writeData(data, SERVICE_UUID, WRITE_UUID);
    }

    public boolean writeData(byte[] data, String serviceUuid, String characteristicUuid) {
        // False when no link stands, the service or characteristic is missing, or BluetoothGatt
        // refuses to start the write; the outcome arrives later through the write-result
        // notification.
        return BleAdapterManager.getInstance().writeCharacteristic(serviceUuid, characteristicUuid, data);
    }

    /**
     * Returns whether the read was started, i.e. the characteristic exists.
     */
    public boolean readData(String serviceUuid, String characteristicUuid) {
        return BleAdapterManager.getInstance().readCharacteristic(serviceUuid, characteristicUuid);
    }

    public Set<ConnectStateListener> getConnectStateListenerSet() {
        // Returns the live set, so callers see and change the same listeners.
        return connectStateListenerSet;
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        connectStateListenerSet.add(listener);
    }

    public Set<BleDataListener> getDataListenerSet() {
        return dataListenerSet;
    }

    public void addBleDataListener(BleDataListener listener) {
        dataListenerSet.add(listener);
    }
}

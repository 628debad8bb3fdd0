/*
 * Drives one GATT link through ConnectionState: connect moves to CONNECTING, the link comes up,
 * the MTU is requested, services are discovered, and only then is the state CONNECTED and
 * onConnectSuccess sent. Every ending, whether failure, timeout or disconnect, goes through
 * closeGatt, which picks onConnectFail or onDisConnected by whether CONNECTED had been reached.
 * The bluetoothGatt field marks the current attempt: platform callbacks and closes for any other
 * gatt are ignored. Platform callbacks may arrive on another thread than the main-looper timeout,
 * and connect, disconnect and closeGatt hold the instance lock.
 */
package com.brirolor.blelib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.exception.OtherException;
import com.brirolor.blelib.exception.TimeoutException;

import ble.helper.DataListenerNotifier;
import ble.helper.LhzhLogger;
import ble.helper.PrefsUtils;
import callback.BleConnectCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * GATT layer: one connection to one watch on BluetoothGatt. Connection events go to the connect
 * callback and every added listener; data events go to DataListenerNotifier.
 */
public class BleAdapterManager {
    /**
     * Key under which onServicesDiscovered saves the connected BleDevice through PrefsUtils.
     */
    public static final String KEY_BLE_DEVICE = "SHAREDPREFERENCES_KEY_BLEDEVICE";
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902); writing it tells the
     * watch to send notifications.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /**
     * Requested size only; the watch may grant less. With 247 granted, getMaxPacketSize gives 244.
     */
    private static final int REQUEST_MTU = 247;
    /**
     * One 10 s budget for the whole attempt: link, MTU exchange and service discovery. It is
     * removed only when discovery succeeds or closeGatt runs.
     */
    private static final long CONNECT_TIMEOUT = 10000;

    public enum ConnectionState {
        CONNECT_CONNECTING,
        CONNECT_CONNECTED,
        CONNECT_DISCONNECT,
        CONNECT_FAILURE
    }

    private static BleAdapterManager instance;

    private ConnectionState connectionState = ConnectionState.CONNECT_DISCONNECT;
    private BluetoothGatt bluetoothGatt;
    private BleDevice connectedDevice;
    private BleConnectCallback connectCallback;
    private final Set<BleConnectCallback> listeners = new CopyOnWriteArraySet<>();
    /**
     * The default ATT MTU; connect resets it so a larger value from an earlier link is not reused.
     */
    private int mtu = 23;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads bluetoothGatt when it fires, so it closes whichever gatt is current then, and
     * closeGatt reports onConnectFail with a TimeoutException.
     */
    private final Runnable connectTimeout = () -> closeGatt(bluetoothGatt, new TimeoutException());

    private BleAdapterManager() {
    }

    public static synchronized BleAdapterManager getInstance() {
        if (instance == null) instance = new BleAdapterManager();
        return instance;
    }

    /**
     * Connects to the device unless a connection is being made or stands; onStartConnect first,
     * then onConnectSuccess once the MTU is negotiated and the services are discovered.
     */
    public synchronized boolean connect(BleDevice bleDevice) {
        // Refuses while an attempt or link stands; DISCONNECT and FAILURE both allow a new
        // attempt.
        if (connectionState == ConnectionState.CONNECT_CONNECTING || connectionState == ConnectionState.CONNECT_CONNECTED) {
            return false;
        }
        connectedDevice = bleDevice;
        connectionState = ConnectionState.CONNECT_CONNECTING;
        mtu = 23;
        // Sent before connectGatt, so listeners hear it even when connectGatt then fails and
        // onConnectFail follows at once.
        for (BleConnectCallback callback : callbacks()) callback.onStartConnect();
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
        // autoConnect false makes one direct attempt; TRANSPORT_LE forces the LE transport on
        // dual-mode devices.
        bluetoothGatt = bleDevice.getDevice().connectGatt(BleManager.getInstance().getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (bluetoothGatt == null) {
            // Passes closeGatt's check because bluetoothGatt is null too; the state is CONNECTING,
            // so listeners get onConnectFail, the state becomes FAILURE and the timeout is
            // removed.
            closeGatt(null, new OtherException("connectGatt failed"));
            return false;
        }
        return true;
    }

    /**
     * Ends the link: the listeners hear onDisConnected (or onConnectFail while still connecting).
     */
    public synchronized void disconnect() {
        // Local copy, because closeGatt clears the field.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) return;
        gatt.disconnect();
        // Closed right away instead of waiting for the disconnect callback; if that callback still
        // comes, its gatt no longer matches and it is ignored.
        closeGatt(gatt, new OtherException("disconnected"));
    }

    /**
     * The watch stopped answering an OTA frame: the link is dropped so that the transfer ends and
     * its listeners hear onDisConnected.
     */
    public void cancelSend() {
        LhzhLogger.error("BleAdapterManager - cancelSend");
        disconnect();
    }

    /**
     * The watch did not acknowledge a command in time: the link is dropped, which clears the
     * write queue and tells every ConnectStateListener.
     */
    public void onWriteTimeout() {
        LhzhLogger.error("BleAdapterManager - onWriteTimeout");
        disconnect();
    }

    /**
     * Idempotent end of a connection attempt or of a connection.
     */
    private synchronized void closeGatt(BluetoothGatt gatt, BleException failure) {
        // Only the current gatt gets past this. After the first close the field is null, so a late
        // disconnect callback or a second call with the same gatt returns here; a null gatt passes
        // only while no gatt is held, which is the connectGatt failure path.
        if (gatt != bluetoothGatt) return;
        handler.removeCallbacks(connectTimeout);
        // Picks the event: CONNECTED leads to onDisConnected and DISCONNECT; CONNECTING leads to
        // onConnectFail with the given failure and FAILURE.
        boolean wasConnected = connectionState == ConnectionState.CONNECT_CONNECTED;
        bluetoothGatt = null;
        if (gatt != null) gatt.close();
        // The state is set before the callbacks run, so a listener may call connect from inside
        // one; the lock is reentrant on this thread.
        connectionState = wasConnected ? ConnectionState.CONNECT_DISCONNECT : ConnectionState.CONNECT_FAILURE;
        for (BleConnectCallback callback : callbacks()) {
            if (wasConnected) callback.onDisConnected();
            else callback.onConnectFail(failure);
        }
    }

    public void setConnectCallback(BleConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public void addListener(BleConnectCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(BleConnectCallback listener) {
        listeners.remove(listener);
    }

    /**
     * A fresh list on each call, connect callback first, then the listeners, so dispatch is
     * unaffected by listeners added or removed meanwhile. An object that is both the connect
     * callback and a listener gets each event twice.
     */
    private List<BleConnectCallback> callbacks() {
        List<BleConnectCallback> list = new ArrayList<>();
        if (connectCallback != null) list.add(connectCallback);
        list.addAll(listeners);
        return list;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public BleDevice getConnectedDevice() {
        return connectedDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public int getMtu() {
        return mtu;
    }

    /**
     * The MTU less the 3-byte ATT header.
     */
    public int getMaxPacketSize() {
        // For example 23 gives 20 bytes per packet and 247 gives 244.
        return mtu - 3;
    }

    private BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) return null;
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        // Null when no gatt is held or the service or characteristic is absent; a malformed UUID
        // string makes UUID.fromString throw instead.
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    public boolean enableNotify(String serviceUuid, String characteristicUuid) {
        return enableNotify(serviceUuid, characteristicUuid, true);
    }

    /**
     * Switches notification of the characteristic on or off by writing its CCC descriptor;
     * onNotifySuccess follows when switching on succeeds.
     */
    public boolean enableNotify(String serviceUuid, String characteristicUuid, boolean enable) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
        // Both steps are needed: setCharacteristicNotification enables local delivery, the
        // descriptor write switches the watch on. When no gatt is held the descriptor is null, so
        // the short circuit never touches a null gatt.
        if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            // Only a failed enable is reported; a failed disable just returns false.
            if (enable) {
                for (BleConnectCallback callback : callbacks()) {
                    callback.onNotifyFail(new OtherException("notify not supported: " + characteristicUuid));
                }
            }
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // True means the write was started; the result comes in onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) return false;
        characteristic.setValue(data);
        // The result arrives in onCharacteristicWrite, which reports it to the data listeners.
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Starts a read; returns whether the characteristic exists and the read was started.
     */
    public boolean readCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        return characteristic != null && bluetoothGatt.readCharacteristic(characteristic);
    }

    private static String uuidOf(BluetoothGattCharacteristic characteristic) {
        // Upper case, because UUID.toString gives lower case while the UUID strings here, such as
        // BleManager's, are upper case.
        return characteristic.getUuid().toString().toUpperCase();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LhzhLogger.debug("onConnectionStateChange status: " + status + " newState: " + newState);
            // Callbacks from a closed or replaced gatt are dropped.
            if (gatt != bluetoothGatt) return;
            // MTU exchange comes first; onMtuChanged then starts discovery. If the request cannot
            // be started, discovery starts at once with the default MTU. A non-success status with
            // STATE_CONNECTED matches neither branch and is left to the timeout.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.requestMtu(REQUEST_MTU)) gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt(gatt, new OtherException("connect failed, status " + status));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int newMtu, int status) {
            // A failed exchange keeps the default 23, and discovery still goes ahead.
            if (status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu;
            // The CONNECTING check keeps an MTU change on an established link from starting
            // discovery again.
            if (gatt == bluetoothGatt && connectionState == ConnectionState.CONNECT_CONNECTING) gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != bluetoothGatt) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Disconnect before closeGatt, so the link itself is dropped and not only the
                // local handle.
                gatt.disconnect();
                closeGatt(gatt, new OtherException("service discovery failed, status " + status));
                return;
            }
            // Cancels the timeout before marking the link connected, so it cannot close a finished
            // connection.
            handler.removeCallbacks(connectTimeout);
            connectionState = ConnectionState.CONNECT_CONNECTED;
            // Saved as JSON; the BluetoothDevice is not kept, only the address and scan record.
            PrefsUtils.putObject(BleManager.getInstance().getContext(), KEY_BLE_DEVICE, connectedDevice);
            for (BleConnectCallback callback : callbacks()) callback.onConnectSuccess();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the CCC descriptor matters; other descriptor writes are ignored.
            if (!CLIENT_CONFIG_DESCRIPTOR.equals(descriptor.getUuid())) return;
            String uuid = uuidOf(descriptor.getCharacteristic());
            if (status != BluetoothGatt.GATT_SUCCESS) {
                for (BleConnectCallback callback : callbacks()) {
                    callback.onNotifyFail(new OtherException("notify failed: " + uuid + ", status " + status));
                }
            } else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                for (BleConnectCallback callback : callbacks()) callback.onNotifySuccess(uuid);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Both signatures are handled so that data is delivered whichever one the platform
            // calls.
            DataListenerNotifier.notifyDataReceived(uuidOf(characteristic), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            DataListenerNotifier.notifyDataReceived(uuidOf(characteristic), value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped: no listener hears of them, unlike writes.
            if (status == BluetoothGatt.GATT_SUCCESS) DataListenerNotifier.notifyDataRead(uuidOf(characteristic), characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) DataListenerNotifier.notifyDataRead(uuidOf(characteristic), value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each write completion is reported, with false on any non-success status.
            DataListenerNotifier.notifyWriteResult(uuidOf(characteristic), status == BluetoothGatt.GATT_SUCCESS);
        }
    };
}

package com.brirolor.blelib.data;

import android.bluetooth.BluetoothDevice;

/**
 * One advertising watch as a scan found it. It is saved with Gson (PrefsUtils), which cannot
 * write a BluetoothDevice: that field is transient, and the address and the scan record are kept
 * as plain fields, so getMac() and getScanRecord() survive the round trip; getDevice() is null
 * after it.
 */
public class BleDevice {

    /**
     * Null after a Gson round trip.
     */
    private transient BluetoothDevice device;
    private String mac;
    private int rssi;
    private byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        // device must not be null. The address is copied here so it survives when device is lost.
        this.mac = device.getAddress();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return mac;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}

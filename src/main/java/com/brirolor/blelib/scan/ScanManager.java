/*
 * Keeps one process-wide scan session, tracking whether it is idle or scanning and starting or
 * stopping the platform LE scanner together with the BleScanner that relays its results. Start and
 * stop are both synchronized on the instance, so state changes and scanner calls do not
 * interleave.
 */
package com.brirolor.blelib.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.data.BleScanState;
import com.brirolor.blelib.listener.BleScanListener;

public class ScanManager {

    private BleScanState state = BleScanState.STATE_IDLE;
    private static volatile ScanManager instance;
    private BleScanner scanner;
    private ScanSettings scanSettings;


    private ScanManager() {
        scanner = new BleScanner();
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        scanSettings = builder.build();
    }

    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * A second start while a scan runs reports onScanStarted(false) and leaves the current scan
     * untouched. Otherwise the relay thread is set up before the platform scan so early results
     * find its handler, and beginScan(true) then arms the timeout and reports success.
     */
    private synchronized void startScanLocked(long timeOut,BleScanListener listener) {
        if (state != BleScanState.STATE_IDLE) {
            if(listener != null)
                listener.onScanStarted(false);
            return;
        }
        scanner.startScan(timeOut,listener);
        BleManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner().startScan(null, scanSettings, scanner.scanCallback);
        state = BleScanState.STATE_SCANNING;
        scanner.beginScan(true);
    }

    public BleScanState getState() {
        return state;
    }

    public void startScan(long timeOut,BleScanListener listener) {
        startScanLocked(timeOut,listener);
    }

    public synchronized void stopScan() {
        // Returning when idle makes repeated stops, such as a timeout firing after a manual stop,
        // do nothing.
        if (state == BleScanState.STATE_IDLE) {
            return;
        }
        // With Bluetooth off there is no scanner, and the platform has ended the scan already.
        BluetoothLeScanner leScanner = BleManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
        if (leScanner != null) leScanner.stopScan(scanner.scanCallback);
        state = BleScanState.STATE_IDLE;
        scanner.stopScan();
    }
}

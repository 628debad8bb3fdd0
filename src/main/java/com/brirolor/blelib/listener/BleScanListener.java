/*
 * Callbacks for a scan: whether starting succeeded, each found or scanned BleDevice, and the
 * scan's end.
 */
package com.brirolor.blelib.listener;

import com.brirolor.blelib.data.BleDevice;

public interface BleScanListener {
    //扫描开始
    void onScanStarted(boolean success);

    //周围有新的设备找到
    void onLeScan(final BleDevice bleDevice);

    //扫描进行中
    void onScanning(BleDevice bleDevice);
    //扫描结束
    void onScanFinished();
}

/*
 * Receives BLE advertisements from either the legacy adapter callback or the ScanCallback, wraps
 * each in a BleDevice and hands it to a per-scan HandlerThread, whose handler posts it back to the
 * main thread for the listener. startScan must run first, because it creates the thread and the
 * scanHandler that the callbacks, beginScan and cancelPending all use. beginScan arms a
 * main-thread timeout that ends the scan through ScanManager, and stopScan clears the flag, quits
 * the thread, drops pending work and reports the finish. The scanning flag decides which results
 * are forwarded.
 */
package com.brirolor.blelib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brirolor.blelib.data.BleDevice;
import com.brirolor.blelib.listener.BleScanListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>描述：蓝牙扫描类</p>
 */
public class BleScanner {
    private boolean scanning;
    private long timeOut;
    private HandlerThread scanThread;
    private BleScanListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler scanHandler;


    public BleScanner() {

    }


    /**
     * Holds the scanner weakly so queued messages do not keep it reachable; once it has been
     * collected, messages are dropped. A message with what 0 carries a BleDevice, and other codes
     * are ignored.
     */
    private static final class ScanResultHandler extends Handler {
        private final WeakReference<BleScanner> scanner;

        ScanResultHandler(Looper looper, BleScanner scanner) {
            super(looper);
            this.scanner = new WeakReference<>(scanner);
        }

        @Override
        public void handleMessage(Message msg) {
            BleScanner scanner = this.scanner.get();
            if (scanner == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    BleDevice result = (BleDevice) msg.obj;
                    if (result != null) {
                        scanner.dispatchDevice(result);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if(device == null)
                return;
            // Results that arrive before startScan or after stopScan are not forwarded; because
            // scanning starts false, this check also keeps scanHandler from being used before
            // startScan creates it.
            if (scanning) {
                Message msg = scanHandler.obtainMessage();
                msg.what = 0;
                msg.obj = new BleDevice(device, rssi, scanRecord);
                scanHandler.sendMessage(msg);
            }
        }
    };

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // The listener is told first, then ScanManager.stopScan resets the manager state so a new
            // scan can start.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanFinished();
                    }
                    ScanManager.getInstance().stopScan();
                }
            });
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if(device == null)
                return;
            if (scanning) {
                // A result without a scan record is forwarded with a null record instead of
                // failing.
                byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                int rssi = result.getRssi();
                Message msg = scanHandler.obtainMessage();
                msg.what = 0;
                msg.obj = new BleDevice(device, rssi, scanRecord);
                scanHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 将扫描设备信息返回给主线程
     */
    private void dispatchDevice(final BleDevice result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLeScan(result);//主线程进行回调
                }
            }
        });
    }

    public final void stopScan() {
        scanning = false;
        scanThread.quit();//终止扫描线程
        // cancelPending must run before the finish post below, since it clears every main-thread
        // callback and would otherwise remove that post too; it also removes any armed timeout.
        cancelPending();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScanFinished();//主线程回调
                }
            }
        });
    }

    public void startScan(long timeOut,BleScanListener listener) {
        this.timeOut = timeOut;
        this.listener = listener;
        scanThread = new HandlerThread("a");
        scanThread.start();
        scanHandler = new ScanResultHandler(scanThread.getLooper(), this);
        scanning = true;
    }

    public final void beginScan(final boolean resetTimeout) {
        cancelPending();

        // With timeOut 15000 and resetTimeout true, ScanManager.stopScan runs on the main thread
        // 15 s later; a timeout of 0 or less arms no timer, so the scan runs until it is stopped.
        // The cancelPending call above keeps an earlier timer from firing.
        if (resetTimeout && timeOut > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScanManager.getInstance().stopScan();
                }
            }, timeOut);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScanStarted(resetTimeout);
                }
            }
        });
    }

    /**
     * 取消在主线程和扫描线程延迟或者即时执行的任务
     */
    public final void cancelPending() {
        // Passing null removes every callback and message on both handlers, including device
        // results not yet delivered and the timeout.
        mainHandler.removeCallbacksAndMessages(null);
        scanHandler.removeCallbacksAndMessages(null);
    }


}

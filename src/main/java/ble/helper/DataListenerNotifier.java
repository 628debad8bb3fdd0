package ble.helper;

import com.brirolor.blelib.BleManager;

import callback.BleConnectCallback;

import java.util.Set;

/**
 * Fans one data event out to every registered BleConnectCallback.
 */
public class DataListenerNotifier {
    public static void notifyStateChanged(String mac, boolean success) {
        Set<BleConnectCallback> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        // A null listener set means no listener is registered, so the event is dropped quietly.
        if (dataListenerSet != null) {
            for (BleConnectCallback set : dataListenerSet) {
                set.onStateChanged(mac, success);
            }
        }
    }

    public static void notifyDataWrite(String mac, byte[] value) {
        Set<BleConnectCallback> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleConnectCallback set : dataListenerSet) {
                set.onDataWrite(mac, value);
            }
        }
    }

    public static void notifyDataReceived(String mac, byte[] value) {
        Set<BleConnectCallback> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleConnectCallback set : dataListenerSet) {
                set.onDataReceived(mac, value);
            }
        }
    }
}

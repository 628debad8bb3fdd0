package ble.helper;

import com.brirolor.blelib.BleManager;

import callback.BleDataListener;

import java.util.Set;

/**
 * Fans one data event out to every registered BleDataListener.
 */
public class DataListenerNotifier {
    public static void notifyStateChanged(String mac, boolean success) {
        Set<BleDataListener> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        // A null listener set means no listener is registered, so the event is dropped quietly.
        if (dataListenerSet != null) {
            for (BleDataListener set : dataListenerSet) {
                set.onWrite2(mac, success);
            }
        }
    }

    public static void notifyDataWrite(String mac, byte[] value) {
        Set<BleDataListener> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleDataListener set : dataListenerSet) {
                set.onRead(mac, value);
            }
        }
    }

    public static void notifyDataReceived(String mac, byte[] value) {
        Set<BleDataListener> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleDataListener set : dataListenerSet) {
                set.onChange2(mac, value);
            }
        }
    }
}

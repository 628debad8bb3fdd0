/*
 * Relays BLE write results, read values and change values, each keyed by a UUID string, to the
 * listeners that BleManager returns from getDataListenerSet. Each method fetches the set again and
 * drops the event when it is null.
 */
package ble.helper;

import com.brirolor.blelib.BleManager;

import callback.BleDataListener;

import java.util.Set;

/**
 * Fans one data event out to every registered BleDataListener.
 */
public class DataListenerNotifier {
    public static void notifyWriteResult(String uuid, boolean success) {
        Set<BleDataListener> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleDataListener listener : dataListenerSet) {
                listener.onWrite(uuid, success);
            }
        }
    }

    /**
     * Every listener gets the same byte array, so a listener that changes it changes what later
     * listeners see.
     */
    public static void notifyDataRead(String uuid, byte[] value) {
        Set<BleDataListener> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleDataListener listener : dataListenerSet) {
                listener.onRead(uuid, value);
            }
        }
    }

    public static void notifyDataReceived(String uuid, byte[] value) {
        Set<BleDataListener> dataListenerSet = BleManager.getInstance().getDataListenerSet();
        if (dataListenerSet != null) {
            for (BleDataListener listener : dataListenerSet) {
                listener.onChange(uuid, value);
            }
        }
    }
}

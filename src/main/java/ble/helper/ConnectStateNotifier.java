/*
 * Broadcasts connection lifecycle events to the ConnectStateListener set held by BleManager's
 * singleton. Each of the four methods fetches that set, does nothing when it is null, and calls
 * the matching callback on every listener in the set's iteration order. The caller decides when to
 * fire start, success, failure or disconnect.
 */
package ble.helper;

import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.exception.BleException;
import com.brirolor.blelib.listener.ConnectStateListener;

import java.util.Set;

public class ConnectStateNotifier {
    public static void notifyConnectSuccess() {
        // The set is fetched on each call rather than cached, so an event reaches whatever set
        // BleManager returns at that moment.
        Set<ConnectStateListener> connectStateListenerSet = BleManager.getInstance().getConnectStateListenerSet();
        if (connectStateListenerSet != null) {
            for (ConnectStateListener bleConnectStateListener : connectStateListenerSet) {
                bleConnectStateListener.onConnectSuccess();
            }
        }
    }

    /**
     * The same exception instance is handed to every listener.
     */
    public static void notifyConnectFail(BleException bleException) {
        Set<ConnectStateListener> connectStateListenerSet = BleManager.getInstance().getConnectStateListenerSet();
        if (connectStateListenerSet != null) {
            for (ConnectStateListener bleConnectStateListener : connectStateListenerSet) {
                bleConnectStateListener.onConnectFail(bleException);
            }
        }
    }

    public static void notifyDisconnected() {
        Set<ConnectStateListener> connectStateListenerSet = BleManager.getInstance().getConnectStateListenerSet();
        if (connectStateListenerSet != null) {
            for (ConnectStateListener listener : connectStateListenerSet) {
                listener.onDisConnected();
            }
        }
    }

    public static void notifyStartConnect() {
        Set<ConnectStateListener> listSet = BleManager.getInstance().getConnectStateListenerSet();
        if (listSet != null) {
            for (ConnectStateListener listener : listSet) {
                listener.onStartConnect();
            }
        }
    }
}

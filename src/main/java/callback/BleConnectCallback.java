/*
 * Six events that BleAdapterManager delivers in one loop each, first to its connect callback and
 * then to every added listener.
 */
package callback;

import com.brirolor.blelib.exception.BleException;

/**
 * Connection events of the GATT layer.
 */
public interface BleConnectCallback {
    void onStartConnect();

    void onConnectSuccess();

    void onConnectFail(BleException bleException);

    void onDisConnected();

    void onNotifySuccess(String bleUuid);

    void onNotifyFail(BleException bleException);
}

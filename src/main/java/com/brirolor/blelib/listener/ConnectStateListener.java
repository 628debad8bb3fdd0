/*
 * Callbacks for a connection attempt: its start, its success, its failure with a BleException, and
 * a disconnection.
 */
package com.brirolor.blelib.listener;

import com.brirolor.blelib.exception.BleException;

public interface ConnectStateListener {

    void onStartConnect();
    //连接成功
    void onConnectSuccess();
    void onConnectFail(BleException exception);
    //连接断开
    void onDisConnected();
}

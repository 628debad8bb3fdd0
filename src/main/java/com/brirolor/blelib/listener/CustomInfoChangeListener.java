/*
 * A single callback that receives a one-byte info type and its raw byte payload.
 */
package com.brirolor.blelib.listener;

public interface CustomInfoChangeListener {

    void onCustomInfoChange(byte infoType, byte[] data);
}

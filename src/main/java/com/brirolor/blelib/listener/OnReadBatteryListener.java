/*
 * A single callback that receives a battery reading as one int.
 */
package com.brirolor.blelib.listener;

public interface OnReadBatteryListener {

    void onReadBattery(int battery);
}

/*
 * Four no-argument callbacks, one each for the HR, BP, BO and temperature measurement exits.
 */
package com.brirolor.blelib.listener;

public interface OnMeasureExitListener {

    void onHRExit();

    void onBPExit();

    void onBOExit();

    void onTemperatureExit();

}

package com.brirolor.blelib.listener;

/**
 * Bind results from the watch: bound or not, refused, and a finished unbind.
 */
public interface OnBindDeviceListener {

    /**
     * isBind carries the watch's answer: true when the device is bound, false when it is not.
     */
    void onBind(boolean isBind);

    void onRefuse();

    void onUnbindSuccess();
}

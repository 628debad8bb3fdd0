/*
 * Enumerates whether a scan is idle or running, each paired with an integer code, -1 or 1.
 */
package com.brirolor.blelib.data;

public enum BleScanState {
    /*
     * 结束/未开始
     */
    STATE_IDLE(-1),

    /*
     * 扫描中
     */
    STATE_SCANNING(1);

    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.brirolor.blelib.bean;

/**
 * Plain holder for one blood oxygen reading.
 */
public class BloodOxygenBean {

    /**
     * Kept as a String, "yyyy-MM-dd HH:mm:ss" as BleDataProcessing builds it.
     */
    private String time;
    /**
     * Stored as the watch reports it. No range is checked here.
     */
    private int value;

    public String getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

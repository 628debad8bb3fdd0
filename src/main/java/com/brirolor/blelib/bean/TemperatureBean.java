package com.brirolor.blelib.bean;

/**
 * Plain holder for one body temperature reading, in degrees with one decimal.
 */
public class TemperatureBean {

    /**
     * Kept as a String, "yyyy-MM-dd HH:mm:ss" as BleDataProcessing builds it.
     */
    private String time;
    /**
     * A double, so a reading like 36.6 may not compare exactly equal to a literal.
     */
    private double value;

    public String getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(double value) {
        this.value = value;
    }
}

/*
 * Holds one blood-pressure reading as two ints and a time string, with no checks or conversion
 * between what the setters store and what the getters return.
 */
package com.brirolor.blelib.bean;

public class BloodPressureBean {

    private int bpDiastolic;
    private int bpSystolic;
    /**
     * The string is stored exactly as given, and no date or time format is parsed or enforced.
     */
    private String time;

    public int getBpDiastolic() {
        return bpDiastolic;
    }

    public int getBpSystolic() {
        return bpSystolic;
    }

    public String getTime() {
        return time;
    }

    public void setBpDiastolic(int bpDiastolic) {
        this.bpDiastolic = bpDiastolic;
    }

    public void setBpSystolic(int bpSystolic) {
        this.bpSystolic = bpSystolic;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

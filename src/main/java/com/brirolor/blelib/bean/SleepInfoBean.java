package com.brirolor.blelib.bean;

/**
 * One night of sleep: the date, the start and end times and the light, deep and REM durations, as
 * the watch sends them.
 */
public class SleepInfoBean {

    private String date;
    /**
     * Units are the watch's own. Nothing here converts them or checks the durations against end
     * minus start.
     */
    private int startTime;
    private int lightTime;
    private int deepTime;
    private int remTime;
    private int endTime;

    public String getDate() {
        return date;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public int getRemTime() {
        return remTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public void setRemTime(int remTime) {
        this.remTime = remTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}

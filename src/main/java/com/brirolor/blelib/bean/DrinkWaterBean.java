/*
 * Holds six int settings for a drink-water reminder. The no-argument constructor fills in fixed
 * defaults, the other constructor takes all six at once, and setters can then change any field.
 */
package com.brirolor.blelib.bean;

public class DrinkWaterBean {

    private int lunchBreak;
    private int switchCtr;
    private int time;
    private int startTime;
    private int endTime;
    private int repeat;

    public DrinkWaterBean() {
        this.lunchBreak = 1;
        this.switchCtr = 1;
        this.time = 45;
        this.startTime = 8;
        this.endTime = 22;
        // 0x7F equals 127, binary 1111111, so all seven low bits of repeat are set by default.
        this.repeat = 0x7F;
    }

    /**
     * Values are stored as passed with no range checks, so startTime is not compared with endTime
     * and time can be any int.
     */
    public DrinkWaterBean(int lunchBreak, int switchCtr, int time, int startTime, int endTime, int repeat) {
        this.lunchBreak = lunchBreak;
        this.switchCtr = switchCtr;
        this.time = time;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeat = repeat;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getLunchBreak() {
        return lunchBreak;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getSwitchCtr() {
        return switchCtr;
    }

    public int getTime() {
        return time;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setLunchBreak(int lunchBreak) {
        this.lunchBreak = lunchBreak;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setSwitchCtr(int switchCtr) {
        this.switchCtr = switchCtr;
    }

    public void setTime(int time) {
        this.time = time;
    }
}

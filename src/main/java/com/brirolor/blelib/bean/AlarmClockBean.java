package com.brirolor.blelib.bean;

/**
 * One alarm: hour, minute and the repeat mask (low seven bits, one per weekday).
 */
public class AlarmClockBean {

    private int hour;
    private int minute;
    /**
     * The low seven bits are the weekdays. Higher bits are not masked here.
     */
    private int repeat;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
}

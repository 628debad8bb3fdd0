/*
 * Plain holder for custom watch-face settings: six int fields and one string code, each with a
 * getter and setter and no validation.
 */
package com.brirolor.blelib.bean;

import java.io.Serializable;

/**
 * Implements Serializable and holds only ints and a String, so an instance can go through standard
 * Java serialization whole.
 */
public class CustomizeWatchFaceBean implements Serializable {

    private int aboveTime;
    private int belowTime;
    private int bgUpdate;
    private int color;
    /**
     * Null until setFaceCode is called, while the int fields start at 0.
     */
    private String faceCode;
    /**
     * timeX and timeY are set independently, and nothing here ties them together or bounds them.
     */
    private int timeX;
    private int timeY;

    public int getAboveTime() {
        return aboveTime;
    }

    public int getBelowTime() {
        return belowTime;
    }

    public int getBgUpdate() {
        return bgUpdate;
    }

    public int getColor() {
        return color;
    }

    public String getFaceCode() {
        return faceCode;
    }

    public int getTimeX() {
        return timeX;
    }

    public int getTimeY() {
        return timeY;
    }

    public void setAboveTime(int aboveTime) {
        this.aboveTime = aboveTime;
    }

    public void setBelowTime(int belowTime) {
        this.belowTime = belowTime;
    }

    public void setBgUpdate(int bgUpdate) {
        this.bgUpdate = bgUpdate;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFaceCode(String faceCode) {
        this.faceCode = faceCode;
    }

    public void setTimeX(int timeX) {
        this.timeX = timeX;
    }

    public void setTimeY(int timeY) {
        this.timeY = timeY;
    }
}

/*
 * Pairs one date string with a list of per-entry step, distance and calorie values. The outer bean
 * keeps the list reference, and each entry is an independent HourDataBean.
 */
package com.brirolor.blelib.bean;

import java.util.List;

public class DayStepBean {

    private String date;
    /**
     * Null until setHourDataList runs. The setter stores the caller's own list, so later changes
     * to that list are seen here.
     */
    private List<HourDataBean> hourDataList;

    /**
     * Static, so entries can be built without a DayStepBean instance, and each int starts at 0.
     */
    public static class HourDataBean {

        private int calorie;
        private int distance;
        private int step;

        public int getCalorie() {
            return calorie;
        }

        public int getDistance() {
            return distance;
        }

        public int getStep() {
            return step;
        }

        public void setCalorie(int calorie) {
            this.calorie = calorie;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    public String getDate() {
        return date;
    }

    public List<HourDataBean> getHourDataList() {
        return hourDataList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHourDataList(List<HourDataBean> hourDataList) {
        this.hourDataList = hourDataList;
    }
}

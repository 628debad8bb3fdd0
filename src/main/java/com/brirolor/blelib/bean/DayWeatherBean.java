/*
 * Mutable holder filled field by field through its setters; nothing checks the values, so month,
 * day and weatherCode carry whatever the caller set.
 */
package com.brirolor.blelib.bean;

/**
 * One day of the weather forecast. The temperatures are in degrees; the sender floors the minimum
 * and ceils the maximum.
 */
public class DayWeatherBean {

    private int year;
    private int month;
    private int day;
    private int weatherCode;
    /**
     * Kept as double: a floored -2.6 becomes -3.0 and stays a double until a caller narrows it to
     * whole degrees.
     */
    private double tempMin;
    private double tempMax;

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public double getTempMax() {
        return tempMax;
    }

    public double getTempMin() {
        return tempMin;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public int getYear() {
        return year;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setTempMax(double tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(double tempMin) {
        this.tempMin = tempMin;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public void setYear(int year) {
        this.year = year;
    }
}

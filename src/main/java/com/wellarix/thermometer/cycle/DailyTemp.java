/*
 * Plain holder pairing a date string with one temperature reading.
 */
package com.wellarix.thermometer.cycle;

/**
 * 每天的体温记录
 *
 */
public class DailyTemp {
    public String date;
    public float temperature;
}

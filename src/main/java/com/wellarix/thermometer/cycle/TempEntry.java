/*
 * Date string with a temperature and a selected flag that starts false. The empty constructor
 * leaves date null.
 */
package com.wellarix.thermometer.cycle;

/**
 * 日期与体温的记录条目
 *
 */
public class TempEntry {
    public boolean selected = false;
    public String date;
    public float temperature;
    public TempEntry(String date, float temperature) {

        this.date = date;
        this.temperature = temperature;
    }
    public TempEntry()
    {
    	
    }
}

package com.wellarix.thermometer.entity.db;

/**
 * Plain holder for one raw temperature sample from the device; twin of SleepBean. time and value
 * are strings (value in degrees, e.g. "36.45").
 */
public class TemperatureBean {

    private String time;
    private String value;

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

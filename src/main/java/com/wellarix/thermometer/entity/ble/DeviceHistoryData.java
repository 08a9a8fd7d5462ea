/*
 * Mutable record of one history entry: a date-time string, two readings T1 and T2 held as text, an
 * int sleep state and an int move count. Setters store what they get without checks, so unset
 * strings read back as null and unset ints as 0.
 */
package com.wellarix.thermometer.entity.ble;

public class DeviceHistoryData {
    private String dateTime;
    private String T1;
    private String T2;
    private int sleepState;
    private int moveTimes;

    public String getDateTime() {
        return dateTime;
    }

    public int getMoveTimes() {
        return moveTimes;
    }

    public int getSleepState() {
        return sleepState;
    }

    public String getT1() {
        return T1;
    }

    public String getT2() {
        return T2;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setMoveTimes(int moveTimes) {
        this.moveTimes = moveTimes;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public void setT1(String t1) {
        T1 = t1;
    }

    public void setT2(String t2) {
        T2 = t2;
    }
}

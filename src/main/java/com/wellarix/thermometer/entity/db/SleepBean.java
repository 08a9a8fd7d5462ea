/*
 * Unpersisted holder for one sleep sample: a time string, an int sleep state and an int move
 * count, with plain getters and setters and a toString that prints all three.
 */
package com.wellarix.thermometer.entity.db;

public class SleepBean {

    /**
     * time has no initializer and stays null until setTime is called, while the ints start at 0.
     */
    private String time;
    private int sleepState;
    private int moveTimes;

    public int getMoveTimes() {
        return moveTimes;
    }

    public int getSleepState() {
        return sleepState;
    }

    public String getTime() {
        return time;
    }

    public void setMoveTimes(int moveTimes) {
        this.moveTimes = moveTimes;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "SleepBean{" +
                "time='" + time + '\'' +
                ", sleepState=" + sleepState +
                ", moveTimes=" + moveTimes +
                '}';
    }
}

/*
 * LitePal row summarizing one date's sleep: start and stop times as strings, four int durations,
 * an info-list string and a status string. Setters return this for chaining and store values as
 * given, except setSleepInfoList, which replaces empty input through an empty check with "" as the
 * fallback.
 */
package com.wellarix.thermometer.entity.db;

import com.wellarix.thermometer.utils.TextDefaults;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 睡眠
 */
public class SleepDB extends LitePalSupport {
    @Column(nullable = false)
    private String date;
    /**
     * Start and stop times default to the string "0" rather than an empty string, so an unset row
     * still reads as number-like text.
     */
    private String startSleepTime = "0";
    private String stopSleepTime = "0";
    /**
     * Each duration is stored independently, and nothing checks that deep, shallow and wake add up
     * to totalTime.
     */
    private int totalTime = 0;
    private int deepTime = 0;
    private int shallowTime = 0;
    private int wakeTime = 0;
    /**
     * sleepInfoList starts as "" while sleepStatus has no initializer, so an unset status reads
     * null.
     */
    @Column(nullable = true)
    private String sleepInfoList = "";
    @Column(nullable = true)
    private String sleepStatus;

    public String getDate() {
        return date;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public int getShallowTime() {
        return shallowTime;
    }

    public String getSleepInfoList() {
        return sleepInfoList;
    }

    public String getSleepStatus() {
        return sleepStatus;
    }

    public String getStartSleepTime() {
        return startSleepTime;
    }

    public String getStopSleepTime() {
        return stopSleepTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getWakeTime() {
        return wakeTime;
    }

    public SleepDB setDate(String date) {
        this.date = date;
        return this;
    }

    public SleepDB setDeepTime(int deepTime) {
        this.deepTime = deepTime;
        return this;
    }

    public SleepDB setShallowTime(int shallowTime) {
        this.shallowTime = shallowTime;
        return this;
    }

    public SleepDB setSleepInfoList(String sleepInfoList) {
        this.sleepInfoList = TextDefaults.defaultIfEmpty(sleepInfoList, "");
        return this;
    }

    public SleepDB setSleepStatus(String sleepStatus) {
        this.sleepStatus = sleepStatus;
        return this;
    }

    public SleepDB setStartSleepTime(String startSleepTime) {
        this.startSleepTime = startSleepTime;
        return this;
    }

    public SleepDB setStopSleepTime(String stopSleepTime) {
        this.stopSleepTime = stopSleepTime;
        return this;
    }

    public SleepDB setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    public SleepDB setWakeTime(int wakeTime) {
        this.wakeTime = wakeTime;
        return this;
    }
}

/*
 * LitePal row for one temperature reading tied to a login id, with date, temperature, sleep state
 * and move count behind getters and chained setters. Both loginId and date are declared non-null
 * columns, so both need values before the row is saved. No setter validates its argument.
 */
package com.wellarix.thermometer.entity.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 经体温信息
 */
public class MTempreatureDB extends LitePalSupport {
    @Column(nullable = false)
    private String loginId;
    @Column(nullable = false)
    private String date;
    /**
     * The three numeric fields have no initializer, so they read 0 until set.
     */
    private float temperature1;
    private int sleepState;
    private int moveTimes;

    public String getDate() {
        return date;
    }

    public String getLoginId() {
        return loginId;
    }

    public int getMoveTimes() {
        return moveTimes;
    }

    public int getSleepState() {
        return sleepState;
    }

    public float getTemperature1() {
        return temperature1;
    }

    public MTempreatureDB setDate(String date) {
        this.date = date;
        return this;
    }

    public MTempreatureDB setLoginId(String loginId) {
        this.loginId = loginId;
        return this;
    }

    public MTempreatureDB setMoveTimes(int moveTimes) {
        this.moveTimes = moveTimes;
        return this;
    }

    public MTempreatureDB setSleepState(int sleepState) {
        this.sleepState = sleepState;
        return this;
    }

    public MTempreatureDB setTemperature1(float temperature1) {
        this.temperature1 = temperature1;
        return this;
    }
}

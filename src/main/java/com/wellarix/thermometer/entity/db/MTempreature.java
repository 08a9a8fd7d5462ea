/*
 * LitePal row with public fields for a dated temperature reading, sleep state and move count; date
 * is a non-null column and the numbers start at 0. toString prints date, temperature1 and
 * sleepState.
 */
package com.wellarix.thermometer.entity.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 经体温信息
 */
public class MTempreature extends LitePalSupport {
    @Column(nullable = false)
    public String date;
    public float temperature1 = 0;
    public int sleepState = 0;
    public int moveTimes = 0;

    @Override
    public String toString() {
        return "MTempreature{" +
                "date='" + date + '\'' +
                ", temperature1=" + temperature1 +
                ", sleepState=" + sleepState +
                '}';
    }
}

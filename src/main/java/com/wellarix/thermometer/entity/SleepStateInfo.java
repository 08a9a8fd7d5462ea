/*
 * Serializable day-level sleep summary: a date, a list of SleepInfo entries, start and stop time
 * strings, a status string, and integer times that default to 0.
 */
package com.wellarix.thermometer.entity;

import java.io.Serializable;
import java.util.List;

public class SleepStateInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    public String date;
    public List<SleepInfo> sleepInfoList;

    public String startSleepTime;
    public String stopSleepTime;
    public String sleepStatus;

    public int totalTime = 0;
    public int deepTime = 0;
    public int shallowTime = 0;
    public int wakeTime = 0;
}

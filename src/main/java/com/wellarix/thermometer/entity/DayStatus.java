/*
 * Holder for a day's display strings, plus daysOfMonth, which defaults to 30.
 */
package com.wellarix.thermometer.entity;

public class DayStatus {

    public int daysOfMonth = 30;
    public String currentDay = "";
    public String weekDay = "";
    public String currentStageName = "";
    public String NextStageName = "";
    public String NextStageDay = "";

}

/*
 * LitePal row for one day's calendar note, holding the date, period flag, same-room value and two
 * white-discharge values as strings. Fields are private and reached through getters and setters
 * that return this, so a row can be filled in one chained expression before saving.
 */
package com.wellarix.thermometer.entity.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class CalendarNotesDB extends LitePalSupport {

    @Column(nullable = false)
    private String mTime = "";//日期
    private String mMCome = ""; //经期是否到来
    /**
     * The Java initial value "" differs from the declared column default "-1".
     */
    @Column(defaultValue = "-1")
    private String mSameRoom = "";//同房
    @Column(defaultValue = "-1")
    private String mWhiteColor = "-1";//白带颜色
    @Column(defaultValue = "-1")
    private String mWhiteStatus = "-1";//白带状态

    /**
     * Declaring the five-argument constructor removes Java's implicit default one, so this
     * constructor keeps no-argument construction available.
     */
    public CalendarNotesDB() {
    }

    public String getMCome() {
        return mMCome;
    }

    public String getSameRoom() {
        return mSameRoom;
    }

    public String getTime() {
        return mTime;
    }

    public String getWhiteColor() {
        return mWhiteColor;
    }

    public String getWhiteStatus() {
        return mWhiteStatus;
    }

    public CalendarNotesDB setMCome(String MCome) {
        mMCome = MCome;
        return this;
    }

    public CalendarNotesDB setSameRoom(String sameRoom) {
        mSameRoom = sameRoom;
        return this;
    }

    public CalendarNotesDB setTime(String time) {
        mTime = time;
        return this;
    }

    public CalendarNotesDB setWhiteColor(String whiteColor) {
        mWhiteColor = whiteColor;
        return this;
    }

    public CalendarNotesDB setWhiteStatus(String whiteStatus) {
        mWhiteStatus = whiteStatus;
        return this;
    }

    /**
     * Assigns all five values as given, so nulls passed here replace the "" and "-1" initial
     * values.
     */
    public CalendarNotesDB(String time, String MCome, String sameRoom, String whiteColor, String whiteStatus) {
        mTime = time;
        mMCome = MCome;
        mSameRoom = sameRoom;
        mWhiteColor = whiteColor;
        mWhiteStatus = whiteStatus;
    }
}

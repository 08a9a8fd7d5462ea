/*
 * LitePal-persisted note with string values; mTime is a non-null column, and both white fields
 * default to "-1" in Java and in the column definition.
 */
package com.wellarix.thermometer.entity.db;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class CalendarNotesBean extends LitePalSupport {
    @Column(nullable = false)
    public String mTime = "";
    public String mMCome = "";
    public String mSameRoom = "";
    @Column(defaultValue = "-1")
    public String mWhiteColor = "-1";
    @Column(defaultValue = "-1")
    public String mWhiteStatus = "-1";
}

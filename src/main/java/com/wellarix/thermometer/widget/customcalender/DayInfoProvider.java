package com.wellarix.thermometer.widget.customcalender;

/**
 * Per-day extra content, tag and detail for CalendarAdapter. No source of such data exists, so every
 * day has empty content and detail and tag 0 (none).
 */
public class DayInfoProvider {
    public int tag = 0;

    public String getContent(int year) {
        return "";
    }

    public String getDetail(int year) {
        return "";
    }
}

package com.wellarix.thermometer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Day keys are yyyyMMdd; day differences count calendar days. */
public class DateUtils2Test {

    @Test
    public void dayKeyArithmetic() {
        assertEquals(9, DateUtils2.daysBetween("20240225", "20240305"));
        assertEquals(-31, DateUtils2.daysBetween("20240401", "20240301"));
        assertEquals("20231231", DateUtils2.addDays("20240101", -1));
        // BBT date against a date-time: only the day parts count.
        assertEquals(12, DateUtils2.getInterval("20240101", "202401131200"));
        assertEquals("2024.03.05", DateUtils2.formatDateString("20240305", "yyyyMMdd"));
    }

    @Test
    public void syncTimestampStartsWithMinuteKey() {
        String time = DateUtils.formatTime(DateUtils2.parseDate("202403051230", "yyyyMMddHHmm").getTime());
        assertEquals("20240305123000", time);
        assertEquals(14, DateUtils2.getCurrentDateTime().length());
    }
}

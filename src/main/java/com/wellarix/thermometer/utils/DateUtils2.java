package com.wellarix.thermometer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day keys are yyyyMMdd. "Now" strings are yyyyMMddHHmmss (file-name safe, HHmm at 8-11).
 */
public class DateUtils2 {
    private static final String DAY = "yyyyMMdd";
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // null when the text does not match.
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String day) {
        return parseDate(day, DAY);
    }

    public static Date stringToDate(String day) {
        return parseDate(day);
    }

    public static Date getNowDate() {
        return new Date();
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DAY).format(date);
    }

    public static String getyyyyMMdd(Date date) {
        return formatDate(date);
    }

    // month is 1-12.
    public static String formatDate(int year, int month, int day) {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    // Re-renders a date given in pattern for display.
    public static String formatDateString(String date, String pattern) {
        return new SimpleDateFormat("yyyy.MM.dd").format(parseDate(date, pattern));
    }

    // Today as yyyyMMdd; callers wanting a Date use getNowDate.
    public static String getCurrentDate() {
        return formatDate(new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }

    public static String getTodayString() {
        return getCurrentDate();
    }

    public static String getCurrentDateString() {
        return getCurrentDate();
    }

    public static String getCurrentDay() {
        return getCurrentDate();
    }

    public static String getCurrentTime() {
        return DateUtils.getCurrentTime();
    }

    public static String getCurrentDateTime() {
        return getCurrentTime();
    }

    public static String getTimeString() {
        return getCurrentTime();
    }

    public static String getExcelPath() {
        return getCurrentTime();
    }

    public static String getExcelFilePath() {
        return getCurrentTime();
    }

    public static String addDays(String day, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(day));
        calendar.add(Calendar.DATE, days);
        return formatDate(calendar.getTime());
    }

    public static String addDaysToDate(String day, int days) {
        return addDays(day, days);
    }

    // Whole days from start to end (negative when end is earlier); counted in UTC so DST cannot cut a day.
    public static int daysBetween(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(DAY);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) ((format.parse(end).getTime() - format.parse(start).getTime()) / (24 * 60 * 60 * 1000L));
        } catch (ParseException e) {
            return 0;
        }
    }

    // Days between the yyyyMMdd prefixes of two date or date-time strings.
    public static int getInterval(String lastDay, String now) {
        return daysBetween(lastDay.substring(0, 8), now.substring(0, 8));
    }

    // Calendar.DAY_OF_WEEK (1 = Sunday) to its Chinese name.
    public static String getWeekName(int dayOfWeek) {
        return WEEK_NAMES[dayOfWeek - 1];
    }
}

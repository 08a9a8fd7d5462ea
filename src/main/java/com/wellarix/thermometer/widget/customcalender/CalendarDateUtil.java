/*
 * Date arithmetic for the month grid: leap-year test, month length and the weekday of a month's
 * first day, called in that order by CalendarAdapter.setYearMonth. Results are also kept in
 * fields, so a month number outside 1..12 returns the value stored by the previous matching call,
 * or 0 if none has matched yet.
 */
package com.wellarix.thermometer.widget.customcalender;

import java.util.Calendar;

/**
 * 日历中需要用到的日期
 */
public class CalendarDateUtil {

    private int daysInMonth = 0;//记录某月的天数
    private int firstWeekday = 0;//记录某月的第一天是星期几

    /**
     * 判断是否是闰年
     * 1、能被4整除并且不能被100整除；
     * 2、能被4整除，又能被100整除，也能被400整除
     */
    public boolean isLeapYear(int year) {
        // Example: 1900 is divisible by 100 but not by 400, so it is not leap; 2000 and 2024 are
        // leap.
        if ((year % 100 != 0 && year % 4 == 0)
                || (year % 100 == 0 && year % 400 == 0)) {
            return true;
        }
        return false;
    }

    /**
     * 获取指定月的天数
     */
    public int getDaysInMonth(boolean isLeapYear, int month) {

        switch (month) {
            case 1:

            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;

            case 2:
                if (isLeapYear) {
                    daysInMonth = 29;
                } else {
                    daysInMonth = 28;
                }
                break;

            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
        }
        return daysInMonth;
    }

    /**
     * 获取某月的第一天是星期几
     * 返回0表示星期日
     */
    public int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0..6,
        // which CalendarAdapter uses as its count of leading cells. Only the date fields are set,
        // so the time of day stays at the current time.
        calendar.set(year, month - 1, 1);

        //month-1是因为在Calendar中1月是0
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }
}

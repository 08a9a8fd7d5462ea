/*
 * Holds shared cache constants: millisecond durations, where an hour is 3,600,000, a day 24 hours
 * (86,400,000) and a week 7 days, plus string keys for cached entries.
 */
package com.wellarix.thermometer.cache;

public class CacheKeys {
    public static final long dayMillis = 86400000;
    public static final long hourMillis = 3600000;
    public static final long minuteMillis = 60000;
    public static final long sixHoursMillis = 21600000;
    public static final long weekMillis = 604800000;
    public static final String bbtKey = "key_bbt";
    public static final String homeCalculateKey = "HomeCalculateDataKey";
    public static final String menstrualCycleHistoryKey = "key_history_menstrual_cycle";
    public static final String sleepKey = "key_sleep";
}

package com.wellarix.thermometer.utils;

import com.wellarix.thermometer.preferences.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sync and device timestamps: yyyyMMddHHmmss in local time, whose first 12 characters are the
 * minute key.
 */
public class DateUtils {

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    // Millis as text, as PreferenceStore.getLastSyncTime gives them.
    public static String formatTime(String millis) {
        return formatTime(Long.parseLong(millis));
    }

    public static String getCurrentTime() {
        return formatTime(getEpochMillis());
    }

    public static String getCurrentTimestamp() {
        return getCurrentTime();
    }

    // Display text for the device screen.
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    // 0 before the first recorded sync: no records are expected yet.
    public static int getElapsedSecondsSinceRecord() {
        long last = Long.parseLong(PreferenceStore.getLastSyncTime(AppContext.getContext()));
        return last == 0 ? 0 : (int) ((getEpochMillis() - last) / 1000);
    }
}

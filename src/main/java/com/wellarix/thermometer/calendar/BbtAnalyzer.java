/*
 * Decides whether enough basal body temperature readings exist to show them, and how many more are
 * needed, by comparing readings in TemperatureDao against the span from
 * CycleCalculator.getTotalCycleDays. Both static methods run the same three checks in order. The
 * first asks whether enough calendar days have passed since the user's reference date. The second
 * asks whether the span holds enough readings. The third walks back from today and stops at a run
 * of empty days. getState turns the outcome into a BbtState, while getMissingBbtCount turns it
 * into a count of readings.
 */
package com.wellarix.thermometer.calendar;

import android.content.Context;

import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 基础体温信息对用户状态的影响
 */
public class BbtAnalyzer {

    /**
     * Fraction of the span that must have readings; for a 56-day span the target is 56 * 0.75 =
     * 42.
     */
    public static float RATIO_THRESHOLD = 0.75f;
    /**
     * Length of the run of consecutive days without a reading that ends the backward walk.
     */
    public static int MAX_EMPTY_DAYS = 5;

    public enum BbtState {
        BBT_LITTLE,
        VISIBLE,
        EMPTY_BBT_MORE
    }


    public static BbtState getState(Context context) {
        // Default returned both when too little time has passed and when too few readings exist.
        BbtState result = BbtState.BBT_LITTLE;
        int totalDays = CycleCalculator.getTotalCycleDays(context);

        String referenceDate = UserInfoStore.getReferenceDate(context);
        // Only the first eight characters are used as the day key; a shorter string throws
        // StringIndexOutOfBoundsException.
        String referenceDay8 = referenceDate.substring(0, 8);
        String today = DateUtils2.getToday();
        int calendarDays = DateUtils2.daysBetween(referenceDay8, today);
        if (totalDays > calendarDays) {
            return result;
        }



        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, totalDays * -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Start of the span, totalDays before today, formatted as yyyyMMdd for the DAO query.
        String begin = format.format(calendar.getTime());

        TemperatureDao temperatureDao = TemperatureDao.getInstance(context);
        float totalBbtCount = temperatureDao.countBbtSince(begin);

        if (totalBbtCount >= totalDays * RATIO_THRESHOLD) {
            result = BbtState.VISIBLE;
        } else {
            return result;
        }
        Calendar today1 = Calendar.getInstance();
        float count = 0;
        int emptyCount = 0;
        // Walks back one day per pass, starting at today; count counts every day visited, filled
        // or not, and emptyCount resets on each day that has a reading. For example, if today and
        // the four days before it are empty, the loop breaks with count 4, below 42, so the state
        // becomes EMPTY_BBT_MORE.
        while (count < totalDays * RATIO_THRESHOLD) {
            SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
            String date = format2.format(today1.getTime());
            BbtRecord record = temperatureDao.getBbtByDate(date);
            // A stored reading of 0 counts as missing, the same as having no row.
            if (record == null || record.bbt == 0) {
                emptyCount++;
            } else {
                emptyCount = 0;
            }
            // 连续缺少体温的天数达到上限时停止
            if (emptyCount >= MAX_EMPTY_DAYS) {
                break;
            }

            today1.add(Calendar.DATE, -1);

            count++;


        }
        // The loop only ends normally once count reaches the target, so count can be below it here
        // only after the break, and a recent gap downgrades VISIBLE.
        if (count < totalDays * RATIO_THRESHOLD) {
            result = BbtState.EMPTY_BBT_MORE;
        }
        return result;
    }


    public static  int getMissingBbtCount(Context context){
        int totalDays = CycleCalculator.getTotalCycleDays(context);

        String referenceDate = UserInfoStore.getReferenceDate(context);
        String referenceDay8 = referenceDate.substring(0, 8);
        String today = DateUtils2.getToday();
        int calendarDays = DateUtils2.daysBetween(referenceDay8, today);
        // When not enough days have passed, the shortfall in days is returned, e.g. 56 - 20 = 36.
        if (totalDays > calendarDays) {
            return totalDays - calendarDays;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, totalDays * -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String begin = format.format(calendar.getTime());

        TemperatureDao temperatureDao = TemperatureDao.getInstance(context);
        float totalBbtCount = temperatureDao.countBbtSince(begin);
        float missingCount = 0.0f;
        // When there are too few readings overall, the gap to the target is truncated to an int,
        // e.g. 42 - 30 = 12, or 42.75 - 30 = 12.75 giving 12 for a 57-day span.
        if (totalBbtCount < totalDays * RATIO_THRESHOLD){
            missingCount = totalDays * RATIO_THRESHOLD - totalBbtCount;
            return (int) missingCount;
        }

        Calendar today1 = Calendar.getInstance();
            float count = 0;
            int emptyCount = 0;
        while (count < totalDays * RATIO_THRESHOLD) {
            SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
            String date = format2.format(today1.getTime());
            BbtRecord record = temperatureDao.getBbtByDate(date);
            if (record == null || record.bbt == 0) {
                emptyCount++;
            } else {
                emptyCount = 0;
            }

            // On hitting the empty run, count is raised to include the current day and the run
            // length is subtracted, which leaves the days visited before the run. For example, ten
            // days followed by five empty ones gives count 15 and 42 - 10 = 32.
            if (emptyCount >= MAX_EMPTY_DAYS) {
                count++;
                missingCount = totalDays * RATIO_THRESHOLD - (count - MAX_EMPTY_DAYS);
                return (int) missingCount;
            }else {
                today1.add(Calendar.DATE, -1);
                count++;
            }
        }
        // The walk covered the whole target without such a gap, so nothing is reported missing.
        return 0;
    }
}

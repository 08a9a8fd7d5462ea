/*
 * Static helpers that turn the user's recorded cycle lengths into day spans. Each reads the cycle
 * list from GlobalLockList; when that list is null or empty, it falls back to the cycle length
 * stored in UserPrefs. getCappedCycleDays and getCycleStartDate also limit the span by the days
 * elapsed since the reference date in UserInfoStore. Nothing is cached, so every call reads these
 * stores again.
 */
package com.wellarix.thermometer.calendar;

import android.content.Context;
import android.text.TextUtils;

import com.wellarix.thermometer.entity.GlobalLockList;
import com.wellarix.thermometer.entity.MenstruationDay;
import com.wellarix.thermometer.entity.net.LockCycle;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.preferences.UserPrefs;
import com.wellarix.thermometer.utils.DateUtils2;

import java.util.List;

public class CycleCalculator {

    public final static float FEVER_THRESHOLD = 37.5f;

    /**
     * 最近两个周期的总天数
     */
    public static int getTotalCycleDays(Context context) {
        // Sums the last two list entries, e.g. entries ending 28, 30 give 58; a single entry of 28
        // is doubled to 56. With no list, a stored "28天" has its suffix stripped and is doubled.
        // With neither source the result is 0, and a stored value that still holds non-digits
        // after stripping throws NumberFormatException.
        int totalDays = 0;

        List<LockCycle> mensesCycleList = GlobalLockList.getInstans(context).getList();
        if(mensesCycleList != null && mensesCycleList.size() > 0){
            if(mensesCycleList.size() >= 2){
                totalDays = totalDays + mensesCycleList.get(mensesCycleList.size()-2).menses_cycle + mensesCycleList.get(mensesCycleList.size()-1).menses_cycle;
            }else {
                totalDays = totalDays + mensesCycleList.get(mensesCycleList.size()-1).menses_cycle * 2;
            }
        }else {
            MenstruationDay mensesCycleDays = UserPrefs.getMensesCycleDay(context);
            if (mensesCycleDays != null && !TextUtils.isEmpty(mensesCycleDays.value)) {
                totalDays += 2 * Integer.parseInt(mensesCycleDays.value.replace("天",""));
            }
        }
        return totalDays;

    }

    /**
     * 参考日期至今的天数，最多为最近两个周期的总天数
     */
    public static int getCappedCycleDays(Context context) {
        int totalDays = 0;
        String referenceDate = UserInfoStore.getReferenceDate(context);
        // The reference day is the first eight characters, so a shorter string throws
        // StringIndexOutOfBoundsException.
        String referenceDay8 = referenceDate.substring(0, 8);
        String today = DateUtils2.getToday();
        int calendarDays = DateUtils2.daysBetween(referenceDay8, today);


        // The total is computed exactly as in getTotalCycleDays.
        List<LockCycle> mensesCycleList = GlobalLockList.getInstans(context).getList();
        //计算月经周期总和
        if(mensesCycleList != null && mensesCycleList.size() > 0){
            if(mensesCycleList.size() >= 2){
                totalDays = totalDays + mensesCycleList.get(mensesCycleList.size()-2).menses_cycle + mensesCycleList.get(mensesCycleList.size()-1).menses_cycle;
            }else {
                totalDays = totalDays + mensesCycleList.get(mensesCycleList.size()-1).menses_cycle * 2;
            }
        }else {
            MenstruationDay mensesCycleDays = UserPrefs.getMensesCycleDay(context);
            if (mensesCycleDays != null && !TextUtils.isEmpty(mensesCycleDays.value)) {
                totalDays += 2 * Integer.parseInt(mensesCycleDays.value.replace("天",""));
            }
        }

        // Returns the smaller of the two values, e.g. 10 days since the reference date against a
        // 58-day total gives 10.
        if(calendarDays <= totalDays){
            return calendarDays;
        }else {
            return totalDays;
        }

    }

    /**
     * 计算有效周期开始时间
     */
    public static String getCycleStartDate(Context context){
        String startDate;
        int totalDays = 0;
        String referenceDate = UserInfoStore.getReferenceDate(context);
        String referenceDay8 = referenceDate.substring(0, 8);
        String today = DateUtils2.getToday();
        int calendarDays = DateUtils2.daysBetween(referenceDay8, today);
        //计算周期总和
        List<LockCycle> mensesCycleList = GlobalLockList.getInstans(context).getList();
        //计算月经周期总和
        if(mensesCycleList != null && mensesCycleList.size() > 0){
            // Three-cycle span: the last three entries are summed. With two entries the older one
            // counts twice, e.g. 28 and 30 give 86. A single entry, or the stored preference, is
            // tripled.
            if(mensesCycleList.size() > 2){
                int len1 = mensesCycleList.get(mensesCycleList.size()-3).menses_cycle;
                int len2 = mensesCycleList.get(mensesCycleList.size()-2).menses_cycle;
                int len3 = mensesCycleList.get(mensesCycleList.size()-1).menses_cycle;
                totalDays = 0 + len1 + len2 + len3;
            }else if(mensesCycleList.size() == 2){
                totalDays = totalDays + mensesCycleList.get(mensesCycleList.size()-2).menses_cycle* 2 + mensesCycleList.get(mensesCycleList.size()-1).menses_cycle;
            }else {
                totalDays = totalDays + mensesCycleList.get(mensesCycleList.size()-1).menses_cycle * 3;
            }
        }else {
            MenstruationDay mensesCycleDays = UserPrefs.getMensesCycleDay(context);
            if (mensesCycleDays != null && !TextUtils.isEmpty(mensesCycleDays.value)) {
                totalDays += 3 * Integer.parseInt(mensesCycleDays.value.replace("天",""));
            }
        }

        // The start is today minus the smaller of the elapsed days and the total, so it never lies
        // before the reference day; e.g. 100 elapsed days against 86 gives today minus 86.
        if(calendarDays <= totalDays){
            startDate = DateUtils2.addDays(DateUtils2.getToday(), -1 * calendarDays);
        }else {
            startDate = DateUtils2.addDays(DateUtils2.getToday(), -1 * totalDays);
        }

        return startDate;
    }

}

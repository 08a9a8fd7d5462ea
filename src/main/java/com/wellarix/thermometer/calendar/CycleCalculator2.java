/*
 * Holds one shared list of per-day cycle results, which callers hand in through updateCalendar or
 * setBeans or which loadAsync reads back from a JSON cache, and answers calendar queries from it.
 * The list is saved under one cache key after each change. Its first entry is stored as the
 * earliest viewable day. After updateCalendar or extendCalendar, the result goes to the callback
 * if one is given, or else out as an ACTION_CALCULATE local broadcast. updateCalendar and
 * updateHealthData also derive the current symptom, cycle length and next menses date into the
 * stored user health data, and updateHealthData uploads that data when a network is available.
 * getInstance must run before any other use, and reset drops the instance so the next getInstance
 * rebuilds it.
 */
package com.wellarix.thermometer.calendar;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.CalendarHealthy;
import com.wellarix.thermometer.entity.net.CalendarHealthy.IndexCalendarHealthyBean;
import com.wellarix.thermometer.entity.net.UserHealthBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.PatternStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.preferences.UserPrefs;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.utils.NetworkUtils;
import com.wellarix.thermometer.utils.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CycleCalculator2 {

    /**
     * Created lazily by getInstance and cleared by reset, so every value read in the constructor
     * stays fixed until reset.
     */
    private static CycleCalculator2 instance;

    /**
     * The code treats index 0 as the earliest day (saved as the min date) and the last entry as
     * the latest day, which extendCalendar continues from.
     */
    private List<CalendarHealthy.IndexCalendarHealthyBean> healthyBeans;

    /**
     * Temperature records read once in the constructor; only hasPositiveValue reads them, so
     * records added later are not seen until reset.
     */
    private List<BbtRecord> dataList;

    /**
     * The first eight characters of the user's start time, used as a yyyyMMdd day for the day
     * count in getSymptomId and the bound in getEarliestDate.
     */
    private String cacheDatePrefix;

    // The settings' cycle-prediction switch: while it is off there is no ovulation forecast.
    private boolean predictionOn;

    /**
     * Receives the list after updateCalendar or extendCalendar; when no callback is given, those
     * methods send ACTION_CALCULATE instead.
     */
    public static interface CalculateCallback {

        void onCalculated(List<CalendarHealthy.IndexCalendarHealthyBean> beans);
    }

    /**
     * Sent when results change without a callback, and by afterRefresh when the prediction switch
     * flips.
     */
    public static final String ACTION_CALCULATE = "calculateaction";

    public static final String KEY_IS_LOADED = "isloadedkey";

    /**
     * A start time shorter than eight characters makes substring throw, so no instance is created.
     */
    private CycleCalculator2(Context context) {
        TemperatureDao dao = TemperatureDao.getInstance(context);
        cacheDatePrefix = UserInfoStore.getStartTime(context).substring(0, 8);
        predictionOn = PatternStore.isPeriodicPredictionOn(context);
        loadBeans(dao);
    }

    /**
     * Scans from the end, so with duplicate dates the last entry wins; returns null when today is
     * absent.
     */
    private IndexCalendarHealthyBean findTodayInList(Context context, List<IndexCalendarHealthyBean> listBeans) {
        String today = DateUtils2.getTodayString();
        for (int i = listBeans.size() - 1; i >= 0; i--) {
            if (today.equals(listBeans.get(i).getToday_date())) {
                return listBeans.get(i);
            }
        }
        return null;
    }


    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static CycleCalculator2 getInstance(Context context) {
        if (instance == null) {
            instance = new CycleCalculator2(context);
        }
        return instance;
    }

    /**
     * True as soon as any record has a BBT above zero; a null or empty list gives false.
     */
    private boolean hasPositiveValue() {
        if (dataList != null && dataList.size() > 0) {
            for (int i = dataList.size() - 1; i >= 0; i--) {
                if (dataList.get(i).bbt > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the whole current list under the same key that loadAsync reads back.
     */
    private void saveCache(Context context) {
        JsonCache.getInstance().saveList(context, "HomeCalculateDataKey", healthyBeans);
    }

    private void checkStoredState(Context context) {
        hasStoredState(context);
    }

    /**
     * 根据当天的数据保存生理期信息, 有网络时上传
     */
    public void updateHealthData(Context context, List<IndexCalendarHealthyBean> listBeans) {
        // Acts only when the list has an entry dated today; otherwise nothing is saved, refreshed
        // or uploaded.
        if (listBeans != null && listBeans.size() > 0) {
            IndexCalendarHealthyBean todayBean = findTodayInList(context, listBeans);
            if (todayBean != null) {
                // A today entry with symptom id 7 also recomputes the stored due date from this
                // list.
                if (todayBean.getHealth_symptom_id() == 7) {
                    saveDueDate(context, listBeans);
                }
                UserHealthBean.Data userHealthData = UserPrefs.getUserHealthData(context);
                userHealthData.menses_cycle = todayBean.getCycle_days();
                if (!TextUtils.isEmpty(todayBean.getNext_menses_date())) {
                    // The yyyyMMdd string is parsed to the same eight digits as an int; a
                    // non-numeric value throws NumberFormatException.
                    userHealthData.menses_date = Integer.parseInt(todayBean.getNext_menses_date());
                }
                userHealthData.float_day = 6;
                userHealthData.symptom_id = todayBean.getHealth_symptom_id();
                UserPrefs.saveUserHealthData(context, userHealthData);
                // Refresh runs before the upload, so the prediction switch is re-read even when
                // there is no network.
                refresh(context);
                // The upload runs on the thread pool, so this method returns before the server
                // answers.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    uploadMenses(userHealthData, context);
                }
            }
        }
    }

    private void loadBeans(TemperatureDao dao) {
        dataList = dao.getAllBbtAsc();
    }

    /**
     * 保存预产期
     */
    private void saveDueDate(Context context, List<IndexCalendarHealthyBean> listBeans) {
        // Uses the last entry that has a next menses date; if none has one, no due date is
        // written.
        if (listBeans == null || listBeans.size() <= 0) {
            return;
        }
        IndexCalendarHealthyBean lastBean = null;
        for (int i = listBeans.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(listBeans.get(i).getNext_menses_date())) {
                lastBean = listBeans.get(i);
                break;
            }
        }
        if (lastBean == null || TextUtils.isEmpty(lastBean.getNext_menses_date())) {
            return;
        }

        // Steps back one cycle from the next menses date, then keeps stepping back until the date
        // is not after that entry's own day. Example: cycle 28, next menses 30 days after the
        // entry: the first step lands 2 days after it, the loop steps back to 26 days before it,
        // and the due date is 280 days after that. The loop ends only if the cycle length is
        // positive.
        String calculatedDate = DateUtils2.addDays(lastBean.getNext_menses_date(), -lastBean.getCycle_days());
        String todayStr = lastBean.getToday_date();
        int today = Integer.parseInt(todayStr);
        int calculated = Integer.parseInt(calculatedDate);
        while (calculated > today) {
            calculatedDate = DateUtils2.addDays(calculatedDate, -lastBean.getCycle_days());
            calculated = Integer.parseInt(calculatedDate);
        }
        String dueDate = DateUtils2.addDays(calculatedDate, 280);
        PreferenceStore.putString(context, "expected_date_of_confinement_key", dueDate);
    }

    private boolean hasStoredState(Context context) {
        return PatternStore.hasStoredPattern(context);
    }

    /**
     * The given list is stored as is, not copied, so later changes through setBeans,
     * extendCalendar or reset act on the caller's list.
     */
    public synchronized void updateCalendar(Context context, List<IndexCalendarHealthyBean> beans, CalculateCallback callback) {
        healthyBeans = beans;
        if (healthyBeans != null && healthyBeans.size() > 0) {
            saveMinDate(context, healthyBeans.get(0).getToday_date());
        }

        // This must follow the assignment above, because getSymptomId and saveDueDate read
        // healthyBeans.
        int code = getSymptomId(context);
        if (code == 7) {
            saveDueDate(context, healthyBeans);
        }
        UserHealthBean.Data userHealthData = UserPrefs.getUserHealthData(context);
        userHealthData.symptom_id = code;
        // With no entry for today, the cycle length and next menses date keep their stored values
        // and only the symptom id changes.
        IndexCalendarHealthyBean todayData = findToday();
        if (todayData != null) {
            userHealthData.menses_cycle = todayData.getCycle_days();
            if (!TextUtils.isEmpty(todayData.getNext_menses_date())) {
                userHealthData.menses_date = Integer.parseInt(todayData.getNext_menses_date());
            }
        }
        UserPrefs.saveUserHealthData(context, userHealthData);
        // The health data is saved and refreshed before the cache write and the notification, so
        // listeners see the stored values.
        refresh(context);
        saveCache(context);
        if (callback != null) {
            callback.onCalculated(beans);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CALCULATE));
        }
    }

    /**
     * 计算当前的症状, 默认为 8
     */
    private int getSymptomId(Context context) {
        // A start on the current day gives 0, which is raised to 1 so a single-entry list counts
        // as one entry per day.
        int days = DateUtils2.daysBetween(cacheDatePrefix, DateUtils2.getTodayString());
        if (days == 0) {
            days = 1;
        }
        int code = 8;
        if (healthyBeans != null && healthyBeans.size() > 0) {
            // Example: the start was 3 days ago and the list has 3 entries, so the recent symptom
            // is taken only if some stored temperature is above zero; any other list size takes it
            // directly.
            if (healthyBeans.size() == days) {
                // 条数与天数一致时, 只有存在有效体温才取最近的症状
                if (hasPositiveValue()) {
                    code = getCurrentSymptom();
                }
            } else {
                code = getCurrentSymptom();
            }
        } else {
            // 没有计算结果时使用保存的症状
            UserHealthBean.Data healthData = UserPrefs.getUserHealthData(context);
            if (healthData == null || healthData.symptom_id == 0) {
                return code;
            }
            code = healthData.symptom_id;
        }
        return code;
    }

    /**
     * Walks back to the latest entry with a positive symptom id and uses it only if its day is at
     * most 14 days before today. For example, 10 days back gives its id, and 15 days back gives
     * the default 8. A later day gives a negative count and is also used. Any exception gives 8.
     */
    private int getCurrentSymptom() {
        try {
            if (healthyBeans == null || healthyBeans.size() <= 0) {
                return 8;
            }
            IndexCalendarHealthyBean todayData = null;
            for (int i = healthyBeans.size() - 1; i >= 0; i--) {
                if (healthyBeans.get(i).getHealth_symptom_id() > 0) {
                    todayData = healthyBeans.get(i);
                    break;
                }
            }
            if (todayData != null) {
                String currentDate = DateUtils2.getTodayString();
                int count = DateUtils2.daysBetween(todayData.getToday_date(), currentDate);
                if (count <= 14) {
                    return todayData.getHealth_symptom_id();
                }
            }
            return 8;
        } catch (Exception e) {
            return 8;
        }
    }

    /**
     * Re-reads the prediction switch through afterRefresh, which may broadcast.
     */
    public void refresh(Context context) {
        checkStoredState(context);
        afterRefresh(context);
    }

    /**
     * clear() empties the list object itself, so a caller that passed it in or got it through a
     * callback sees it emptied too.
     */
    public static void reset() {
        if (instance != null) {
            if (instance.healthyBeans != null) {
                instance.healthyBeans.clear();
            }
            instance = null;
        }
    }

    /**
     * Same search as findTodayInList, but over the held list.
     */
    private IndexCalendarHealthyBean findToday() {
        if (healthyBeans != null && healthyBeans.size() > 0) {
            String today = DateUtils2.getTodayString();
            for (int i = healthyBeans.size() - 1; i >= 0; i--) {
                if (today.equals(healthyBeans.get(i).getToday_date())) {
                    return healthyBeans.get(i);
                }
            }
        }
        return null;
    }

    /**
     * With a list, fills each day from the last entry up to today with an offline placeholder that
     * keeps the cycle length and advances the in-cycle day, wrapping to 1 after the cycle length.
     * Example: last entry 3 days ago, day 27 of 28: the new entries get 28, 1, 2. A cycle length
     * of 0 makes every new day 1. The cache is saved only when days were added.
     */
    private synchronized void extendCalendar(Context context, final CalculateCallback callback, boolean isFromCache, boolean isLoaded) {
        if (healthyBeans != null && healthyBeans.size() > 0) {
            int lastIndex = healthyBeans.size() - 1;
            int need = DateUtils2.daysBetween("" + healthyBeans.get(lastIndex).getToday_date(), DateUtils2.getTodayString());
            int cycle_days = healthyBeans.get(lastIndex).getCycle_days();
            int day = healthyBeans.get(lastIndex).getIn_cycle_num();
            if (need > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtils2.parseDate(healthyBeans.get(lastIndex).getToday_date() + ""));
                for (int i = 0; i < need; i++) {
                    CalendarHealthy.IndexCalendarHealthyBean todayBean = new CalendarHealthy.IndexCalendarHealthyBean();
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    todayBean.setToday_date(DateUtils2.formatDate(calendar.getTime()));
                    todayBean.setCycle_days(cycle_days);
                    day = day >= cycle_days ? 1 : day + 1;
                    todayBean.setIn_cycle_num(day);
                    todayBean.setIndex_ring_color("#FF94A3");
                    todayBean.setIndex_ring_pregnancy_rate("网络连接不可用");
                    todayBean.setIndex_ring_prompt("请联网后重试");
                    healthyBeans.add(todayBean);
                }
                saveCache(context);
            }
        } else {
            // With no cached list, a single offline entry for today on cycle day 1 is created and
            // cached.
            healthyBeans = new ArrayList<CalendarHealthy.IndexCalendarHealthyBean>();
            CalendarHealthy.IndexCalendarHealthyBean todayBean = new CalendarHealthy.IndexCalendarHealthyBean();
            todayBean.setIndex_ring_pregnancy_rate("网络连接不可用");
            todayBean.setIndex_ring_prompt("请联网后重试");
            todayBean.setToday_date(DateUtils2.getTodayString());
            todayBean.setIn_cycle_num(1);
            healthyBeans.add(todayBean);
            saveCache(context);
        }
        if (healthyBeans != null && healthyBeans.size() > 0) {
            saveMinDate(context, healthyBeans.get(0).getToday_date());
        }

        if (callback != null) {
            callback.onCalculated(healthyBeans);
        } else {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CALCULATE));
        }
    }

    /**
     * The callback or broadcast runs on this new thread, not the caller's, and the lock keeps the
     * cache load and extension from overlapping with the other synchronized methods.
     */
    public void loadAsync(final Context context, final CalculateCallback callback, final boolean isLoaded) {
        new Thread() {

            @Override
            public void run() {
                synchronized (CycleCalculator2.this) {
                    healthyBeans = (List<CalendarHealthy.IndexCalendarHealthyBean>) JsonCache.getInstance()
                            .loadList(context, "HomeCalculateDataKey", CalendarHealthy.IndexCalendarHealthyBean.class);
                    extendCalendar(context, callback, true, isLoaded);
                }
            }
        }.start();
    }

    /**
     * The old list is cleared before it is replaced. If the same list object is passed back in, it
     * is emptied first. The returned list is the stored object itself, and the cache is written
     * even for null.
     */
    public synchronized List<IndexCalendarHealthyBean> setBeans(Context context, List<IndexCalendarHealthyBean> beans) {
        if (healthyBeans != null && healthyBeans.size() > 0) {
            healthyBeans.clear();
        }
        healthyBeans = beans;
        if (beans != null && beans.size() > 0) {
            saveMinDate(context, beans.get(0).getToday_date());
        }
        saveCache(context);
        return healthyBeans;
    }

    /**
     * Builds one entry per day of the month as yyyyMMdd, padding days 1 to 9 with a zero (i = 8
     * gives "09", i = 9 gives "10"). Days with no result get tag -1 and an empty prompt.
     */
    public ArrayList<CalendarDay> buildMonth(Calendar firstDateOfMonth) {
        int count = firstDateOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<CalendarDay> calendars = new ArrayList<CalendarDay>();
        String monthPrefix = new SimpleDateFormat("yyyyMM").format(firstDateOfMonth.getTime());
        for (int i = 0; i < count; i++) {
            String date = i < 9 ? monthPrefix + "0" + (i + 1) : monthPrefix + (i + 1);
            CalendarDay day = new CalendarDay();
            IndexCalendarHealthyBean dayData = findByDate(date);
            if (dayData != null) {
                day.tagId = dayData.getCalendar_tag_id();
                day.prompt = dayData.getCalendar_prompt();
            } else {
                day.tagId = -1;
                day.prompt = "";
            }
            calendars.add(day);
        }
        return calendars;
    }

    /**
     * 返回日历上一天的数据.
     */
    public IndexCalendarHealthyBean findByDate(String date) {
        // Needs an exact yyyyMMdd string match; the last matching entry wins, and null comes back
        // when none matches or the list is empty.
        if (healthyBeans == null || healthyBeans.size() <= 0) {
            return null;
        }
        int index = -1;
        for (int i = healthyBeans.size() - 1; i >= 0; i--) {
            if (date.equals(healthyBeans.get(i).getToday_date())) {
                index = i;
                break;
            }
        }
        IndexCalendarHealthyBean bean = null;
        if (index != -1) {
            bean = healthyBeans.get(index);
        }
        return bean;
    }

    /**
     * getEarliestDate reads this value back.
     */
    private void saveMinDate(Context context, String viewDate) {
        PreferenceStore.putString(context, "minvaluekey_string", viewDate);
    }

    /**
     * An inner class, so each instance belongs to a calculator; buildMonth creates them.
     */
    public class CalendarDay {

        /**
         * 类型
         */
        public long tagId;

        /**
         * 提示
         */
        public String prompt;
    }

    /**
     * Skips the upload when not logged in. A return code of "0" clears the save-critical flag and
     * any other code sets it to "1". A null or differently typed response leaves the flag
     * unchanged. menses_day is sent as stored, since this class never sets it.
     */
    private void uploadMenses(final UserHealthBean.Data data, final Context context) {
        Runnable upload = new Runnable() {

            @Override
            public void run() {
                UserLoginInfo user = UserInfoStore.getLoginInfo(context);
                if (!user.isLogin) {
                    return;
                }
                List list = CommonUtils.createParamList();
                list.add(new BasicNameValuePair("uid", user.id));
                list.add(new BasicNameValuePair("symptom_id", data.symptom_id + ""));
                list.add(new BasicNameValuePair("menses_date", data.menses_date + ""));
                list.add(new BasicNameValuePair("menses_cycle", data.menses_cycle + ""));
                list.add(new BasicNameValuePair("menses_day", data.menses_day + ""));
                list.add(new BasicNameValuePair("float_day", data.float_day + ""));
                Object o = WellarixApi.editUserHealth(list, context);
                if (o == null) {
                    return;
                }
                if (o instanceof BaseResponsBean) {
                    BaseResponsBean ret = (BaseResponsBean) o;
                    if ("0".equals(ret.return_code)) { //成功
                        PreferenceStore.putString(context, "save_critical_key", "");
                    } else {
                        PreferenceStore.putString(context, "save_critical_key", "1");
                    }
                }
            }
        };
        ThreadPool.getDefaultInstance().execute(upload);
    }

    /**
     * 根据当前时间返回排卵日的时间
     */
    public Calendar getOvulationCalendar() {
        // Returns null when the cached switch is off, the list is empty, there is no entry for
        // today, or that entry has no ovulation date. The switch is updated only through refresh.
        if (!predictionOn || healthyBeans == null || healthyBeans.size() <= 0) {
            return null;
        }
        String today = DateUtils2.getTodayString();
        for (int i = healthyBeans.size() - 1; i >= 0; i--) {
            if (today.equals(healthyBeans.get(i).getToday_date())) {
                if (!TextUtils.isEmpty(healthyBeans.get(i).getNext_cycle_ovulation_date())) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(DateUtils2.parseDate(healthyBeans.get(i).getNext_cycle_ovulation_date()));
                    return calendar;
                }
            }
        }
        return null;
    }

    /**
     * Returns the later of the stored min date and the start-time day, comparing both as numbers.
     * An empty stored value falls back to today, and a non-numeric value throws
     * NumberFormatException.
     */
    public String getEarliestDate(Context context) {
        String today = DateUtils2.getTodayString();
        String startDate = PreferenceStore.getString(context, "minvaluekey_string");
        if (TextUtils.isEmpty(startDate)) {
            startDate = today;
        }

        if (!TextUtils.isEmpty(cacheDatePrefix) && Long.parseLong(cacheDatePrefix) >= Long.parseLong(startDate)) {
            return cacheDatePrefix;
        }
        return startDate;
    }

    // A change of the switch is taken in, and open screens redraw their forecast.
    private void afterRefresh(Context context) {
        // The broadcast goes out only when the switch differs from the value last read, which was
        // first read in the constructor.
        boolean on = PatternStore.isPeriodicPredictionOn(context);
        if (on != predictionOn) {
            predictionOn = on;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CALCULATE));
        }
    }
}

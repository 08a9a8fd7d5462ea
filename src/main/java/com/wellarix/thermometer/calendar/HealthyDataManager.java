/*
 * Fetches index calendar health data through WellarixApi and passes the response on to
 * CycleCalculator2, PreferenceStore and JsonCache. A lazily created singleton owns one
 * single-thread executor, so fetchHealthyAsync and fetchCalendarHealthy run their requests one
 * after another in the order they were submitted. fetchHealthy hands the index list to
 * CycleCalculator2.updateCalendar together with the caller's callback. fetchCalendarHealthy
 * instead stores the list through saveIndexCalendar, rebuilds the cached temperature and sleep
 * chart lists from local DAO data, and announces the change with a local broadcast. Both paths
 * store non-empty curve sections as JSON.
 */
package com.wellarix.thermometer.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.callback.ResultCallback;
import com.wellarix.thermometer.chartdata.ChartDataHelper;
import com.wellarix.thermometer.database.SleepDao;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.SeelpInfo;
import com.wellarix.thermometer.entity.SleepStateInfo;
import com.wellarix.thermometer.entity.net.CalendarHealthy;
import com.wellarix.thermometer.entity.net.CalendarHealthyBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HealthyDataManager {

    /**
     * Single worker thread, created once per instance and stopped by shutdown.
     */
    private ExecutorService executor;
    private static HealthyDataManager instance;

    private HealthyDataManager() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Stops the worker and drops the singleton, so the next getInstance builds a fresh instance
     * with a new executor.
     */
    public static void release() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }


    public static HealthyDataManager getInstance() {
        if (instance == null) {
            instance = new HealthyDataManager();
        }

        return instance;
    }

    /**
     * Returns today's stored temperature as text through float concatenation, e.g. "36.5", or "0"
     * when today has no row.
     */
    public String getLatestBaseline(Context context) {
        TemperatureDao temperatureDao = TemperatureDao.getInstance(context);
        BbtRecord record = temperatureDao.getBbtByDate(DateUtils2.getToday());
        String todayBbt = "";
        if (record != null) {
            todayBbt = record.bbt + "";
        } else {
            todayBbt = "0";
        }
        return todayBbt;

    }


    /**
     * Queues fetchHealthy on the worker thread; the callback is only passed along, so it runs
     * wherever CycleCalculator2 invokes it.
     */
    public void fetchHealthyAsync(final Context context, final String uid, final CycleCalculator2.CalculateCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fetchHealthy(context, uid, callback);
            }
        };
        executor.execute(runnable);
    }

    /**
     * 拟合曲线
     */
    private void saveCurveChart(Context context, List<CalendarHealthy.CurveChartHealthSectionBean> curveChartHealthSections) {
        // Overwrites any previous value under this key with the whole list as JSON.
        PreferenceStore.saveString(context, "pathological_markers_key", JSON.toJSONString(curveChartHealthSections));
    }


    /**
     * Runs the request on the calling thread; fetchHealthyAsync is the queued form of this call.
     */
    public void fetchHealthy(final Context context, final String uid, final CycleCalculator2.CalculateCallback callback) {
        List<NameValuePair> paramList = CommonUtils.createParamList();
        paramList.add(createParam("uid", uid));
        requestHealthy(context, paramList, callback);
    }

    /**
     * 日历数据
     */
    public void fetchCalendarHealthy(final Context context) {
        try {
            // The response callback runs on the worker thread, so saveIndexCalendar and its DAO
            // reads happen there as well.
            requestWithUser(context, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (result != null && (result instanceof CalendarHealthyBean)) {
                        CalendarHealthyBean healthyBean = (CalendarHealthyBean) result;
                        if ("0".equals(healthyBean.return_code)) {
                            CalendarHealthy calendarHealthy = healthyBean.return_data;
                            if (calendarHealthy != null) {
                                List<CalendarHealthy.IndexCalendarHealthyBean> indexCalendarHealthyList = calendarHealthy.getIndex_calendar_healthy();
                                List<CalendarHealthy.CurveChartHealthSectionBean> curveChartHealthSections = calendarHealthy.getCurve_chart_health_section();
                                if (curveChartHealthSections != null && curveChartHealthSections.size() > 0) {
                                    saveCurveChart(context, curveChartHealthSections);
                                }
                                // Called even when the list is null, since saveIndexCalendar
                                // checks for that itself.
                                saveIndexCalendar(context, indexCalendarHealthyList);
                            }
                        }
                    }
                }
            });

        } catch (final Exception e) {
        }
    }

    public void requestHealthy(final Context context, final List<NameValuePair> paramList, final CycleCalculator2.CalculateCallback callback) {

        Object result = WellarixApi.getIndexCalendarHealthy(context, paramList);

        // Only a CalendarHealthyBean with return code "0" is used; for any other result this
        // method returns without touching the callback.
        if (result != null && (result instanceof CalendarHealthyBean)) {

            CalendarHealthyBean healthyBean = (CalendarHealthyBean) result;

            if ("0".equals(healthyBean.return_code)) {
                CalendarHealthy calendarHealthy = healthyBean.return_data;
                if (calendarHealthy != null) {
                    List<CalendarHealthy.IndexCalendarHealthyBean> indexCalendarHealthyList = calendarHealthy.getIndex_calendar_healthy();
                    if (indexCalendarHealthyList != null && indexCalendarHealthyList.size() > 0) {
                        // The callback reaches CycleCalculator2 only when the index list is
                        // non-empty.
                        CycleCalculator2.getInstance(context).updateCalendar(context, indexCalendarHealthyList, callback);
                    }
                    List<CalendarHealthy.CurveChartHealthSectionBean> curveChartHealthSections = calendarHealthy.getCurve_chart_health_section();
                    if (curveChartHealthSections != null && curveChartHealthSections.size() > 0) {
                        saveCurveChart(context, curveChartHealthSections);
                    }
                }
            }
        }
    }

    private void requestWithUser(final Context context, final ResultCallback callback) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The user id is read when the task runs, not when it is queued.
                String id = UserInfoStore.getUserInfo(context).id;
                List<NameValuePair> paramList = CommonUtils.createParamList();
                paramList.add(createParam(UID_PARAM, id));
                Object result = WellarixApi.getIndexCalendarHealthy(context, paramList);
                callback.onResult(result);
            }
        });
    }

    private void saveIndexCalendar(Context context, List<CalendarHealthy.IndexCalendarHealthyBean> indexCalendarHealthyList) {
        if (indexCalendarHealthyList != null && indexCalendarHealthyList.size() > 0) {
            // setBeans returns the list whose first element's date starts the chart range, while
            // updateHealthData receives the raw response list.
            List<CalendarHealthy.IndexCalendarHealthyBean> mCalendarList = CycleCalculator2.getInstance(context).setBeans(context, indexCalendarHealthyList);
            CycleCalculator2.getInstance(context).updateHealthData(context, indexCalendarHealthyList);

            //生成图表数据，本地体温数据
            if (mCalendarList != null && mCalendarList.size() > 0) {

                // Days from the first calendar date to today. A negative value, meaning the first
                // date is after today, skips the chart rebuild, but the broadcast is still sent.
                int diff = DateUtils2.daysBetween(mCalendarList.get(0).getToday_date(), DateUtils2.getToday());
                if (diff >= 0) {
                    TemperatureDao mTempDao = TemperatureDao.getInstance(context);
                    SleepDao mSleepDao = SleepDao.getInstance(context);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(DateUtils2.parseDate(mCalendarList.get(0).getToday_date()));
                    List<BbtRecord> bbtList = new ArrayList<>();
                    List<SleepStateInfo> sleepList = new ArrayList<>();

                    // Stepped back one day because the loop advances the date before reading it,
                    // so the first pass lands on the first calendar date.
                    calendar.add(Calendar.DATE, -1);
                    String refDate = UserInfoStore.getReferenceDate(context);
                    long startDate;
                    // Days before the reference day are left out; without a reference date, the
                    // first calendar date becomes the lower bound.
                    if (!TextUtils.isEmpty(refDate)){
                        startDate = Long.parseLong(refDate.substring(0, 8));
                    }else {
                        startDate = Long.parseLong(mCalendarList.get(0).getToday_date());
                    }

                    // Covers diff + 1 days inclusive, e.g. diff 3 gives the first date plus the
                    // three days after it, ending today.
                    for (int i = 0; i <= diff; i++) {
                        BbtRecord record = new BbtRecord();
                        calendar.add(Calendar.DATE, 1);

                        String date = DateUtils2.formatDate(calendar.getTime());
                        // Compared as numbers, which orders correctly only while both strings are
                        // digits in the same most-significant-first layout; any other text throws
                        // NumberFormatException.
                        if (Long.parseLong(date) >= startDate){
                            BbtRecord body = mTempDao.getBbtByDate(date);
                            // A day without a stored reading gets a placeholder with temperature
                            // 0, so the chart keeps one entry per day.
                            if (body == null) {
                                record.date = date;
                                record.bbt = 0f;
                                bbtList.add(record);
                            } else {
                                bbtList.add(body);
                            }

                            //获取睡眠数据
                            SleepStateInfo sleepInfo = mSleepDao.getSleepStateByDate(date);
                            if (sleepInfo != null) {
                                sleepList.add(sleepInfo);
                            } else {
                                // In the same way, a day without sleep data gets an empty entry
                                // that carries only the date.
                                sleepInfo = new SleepStateInfo();
                                sleepInfo.date = date;
                                sleepList.add(sleepInfo);
                            }
                        }
                    }


                    List<BBTData> bbtDatas = ChartDataHelper.getInstance().buildBbtData(bbtList);
                    // Each cache is written only when its built list is non-empty, so an empty
                    // result keeps the previous cache.
                    if (bbtDatas != null && bbtDatas.size() > 0) {
                        JsonCache.getInstance().saveList(context, "key_bbt", bbtDatas);
                    }
                    List<SeelpInfo> sleepInfoList = ChartDataHelper.getInstance().buildSleepData(sleepList);
                    if (sleepInfoList != null && sleepInfoList.size() > 0) {
                        JsonCache.getInstance().saveList(context, "key_sleep", sleepInfoList);
                    }
                }
            }


            // Sent for every non-empty input list, whether or not the chart rebuild ran.
            Intent intent = new Intent("calculateaction");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Returns the parsed ring color of the calendar entry whose date matches data.day, but only
     * when data has a former temperature above 0; otherwise, or when nothing matches, it returns
     * -1. A color string that Color.parseColor cannot read throws IllegalArgumentException.
     */
    private int findRingColor(List<CalendarHealthy.IndexCalendarHealthyBean> indexCalendarHealthyList, BBTData data) {
        for (CalendarHealthy.IndexCalendarHealthyBean health : indexCalendarHealthyList) {
            if (health.getToday_date().equals(data.day)) {
                if (data.getFormerBBT() > 0) {
                    return Color.parseColor(health.getIndex_ring_color());
                }
            }

        }
        return -1;

    }

//#FF776D  经期
//#AD65F6  后排卵期
//#FFB03E  排卵日
//#92CF6B  其他

    private int getSectionColor(String value){
        // Labels are matched exactly; any other label, including null, gets the default color.
        if("排卵日".equals(value)){
            return Color.parseColor("#FFB03E");
        }else if("后排卵期".equals(value)){
            return Color.parseColor("#AD65F6"); //紫色
        }else if("经期".equals(value)){
            return Color.parseColor("#FF776D"); //红色
        }else {
            return Color.parseColor("#92CF6B");//绿色
        }
    }


    /**
     * Key for the user id in requestWithUser's parameter list.
     */
    private static String UID_PARAM = "uid";


    private BasicNameValuePair createParam(String key, String val) {
        return new BasicNameValuePair(key, val);
    }


    /**
     * Tasks already queued still finish, but later execute calls on this instance throw
     * RejectedExecutionException; release also clears the singleton.
     */
    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}

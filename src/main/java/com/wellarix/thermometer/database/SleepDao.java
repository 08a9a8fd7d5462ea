/*
 * Keeps one sleep summary per day in the LitePal table of SleepDB, with the minute-level
 * sleepInfoList stored as a fastjson string that is written from, and parsed back into, SleepInfo
 * objects. Device results go in through saveSleepStates, which upserts by date, and server results
 * go in through saveServerSleepData; getAllSleepStates and getSleepStateByDate turn rows back into
 * SleepStateInfo. A second, per-user SQLite file, opened by openDatabase through
 * SleepDatabaseHelper, is read only by readSleepRecords with raw SQL, so openDatabase has to run
 * first. One shared instance comes from getInstance and is dropped by release or clearAll.
 */
package com.wellarix.thermometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.entity.SleepInfo;
import com.wellarix.thermometer.entity.SleepStateInfo;
import com.wellarix.thermometer.entity.db.SleepDB;
import com.wellarix.thermometer.entity.net.SleepDataBean;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.AppContext;
import com.wellarix.thermometer.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 数据库操作类：分钟睡眠状态信息dao
 */

public class SleepDao {
    public static final String DB_NAME_PREFIX = "Sleep";
    public static final int MAX_COUNT = 5000;
    public static final String TAG = "SleepInfoDao";
    /**
     * Shared instance; null before the first getInstance call and again after release.
     */
    private static SleepDao INSTANCE;
    /**
     * Set only by openDatabase; readSleepRecords and closeDatabase depend on it.
     */
    private SleepDatabaseHelper dbHelper;

    private SleepDao(Context context) {
    }

    public static synchronized SleepDao getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SleepDao(context);
        }
        return INSTANCE;
    }

    /**
     * Only forgets the shared instance; the next getInstance builds a new one whose helper stays
     * unset until openDatabase runs.
     */
    public static void release() {
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    /**
     * Logout: deletes every sleep row, closes the database (its file is deleted next) and drops
     * the shared instance.
     */
    public static void clearAll() {
        LitePal.deleteAll(SleepDB.class);
        LitePal.close();
        release();
    }

    public static void deleteAll() {
        clearAll();
    }


    /**
     * Null or empty input writes nothing. Each state becomes a SleepDB row, and saveOrUpdate with
     * date=? updates the rows already stored for that date or inserts one when none match, so
     * saving the same day twice leaves its latest values.
     */
    public void saveSleepStates(List<SleepStateInfo> sleepStateInfos) {
        if (sleepStateInfos == null || sleepStateInfos.size() == 0) {
            return;
        }
        for (SleepStateInfo sleepStateInfo : sleepStateInfos) {
            SleepDB db = new SleepDB();
            db.setDate(sleepStateInfo.date)
                    .setDeepTime(sleepStateInfo.deepTime).setShallowTime(sleepStateInfo.shallowTime)
                    .setSleepStatus(sleepStateInfo.sleepStatus).setStartSleepTime(sleepStateInfo.startSleepTime)
                    .setSleepInfoList(JSON.toJSONString(sleepStateInfo.sleepInfoList))
                    .setWakeTime(sleepStateInfo.wakeTime).setTotalTime(sleepStateInfo.totalTime)
                    .setStopSleepTime(sleepStateInfo.stopSleepTime);
            db.saveOrUpdate("date=?", db.getDate());
        }

    }

    /**
     * Loads every row and returns how many there are.
     */
    public int countSleepRecords() {
        return LitePal.findAll(SleepDB.class).size();
    }

    /**
     * Ordering is on the stored date text, so the first row is the latest date as the strings
     * sort; an empty table gives an empty string.
     */
    public String getLastSleepDate() {
        SleepDB sleepRecord = LitePal.order("date desc").findFirst(SleepDB.class);
        return sleepRecord != null ? sleepRecord.getDate() : "";
    }

    /**
     * Reads the sleepInfo table of the helper's file, not the LitePal table, and copies
     * sleepInfoList through as the raw stored string. Any exception, including an unset helper
     * before openDatabase, is printed and the rows gathered so far are returned.
     */
    public List<SleepDB> readSleepRecords() {
        List<SleepDB> List = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select * from sleepInfo", null);
            while (cursor.moveToNext()) {
                SleepStateInfo sleep_record = new SleepStateInfo();
                sleep_record.date = cursor.getString(cursor.getColumnIndex("date"));
                sleep_record.startSleepTime = cursor.getString(cursor.getColumnIndex("startSleepTime"));
                sleep_record.stopSleepTime = cursor.getString(cursor.getColumnIndex("stopSleepTime"));

                sleep_record.totalTime = cursor.getInt(cursor.getColumnIndex("totalTime"));
                sleep_record.deepTime = cursor.getInt(cursor.getColumnIndex("deepTime"));
                sleep_record.shallowTime = cursor.getInt(cursor.getColumnIndex("shallowTime"));
                sleep_record.wakeTime = cursor.getInt(cursor.getColumnIndex("wakeTime"));
                sleep_record.sleepStatus = cursor.getString(cursor.getColumnIndex("sleepStatus"));
                String sleepInfoList = cursor.getString(cursor.getColumnIndex("sleepInfoList"));
                SleepDB sleepDB = new SleepDB();
                sleepDB.setDate(sleep_record.date)
                        .setDeepTime(sleep_record.deepTime).setShallowTime(sleep_record.shallowTime)
                        .setSleepStatus(sleep_record.sleepStatus).setStartSleepTime(sleep_record.startSleepTime)
                        .setSleepInfoList(sleepInfoList)
                        .setWakeTime(sleep_record.wakeTime).setTotalTime(sleep_record.totalTime)
                        .setStopSleepTime(sleep_record.stopSleepTime);

                List.add(sleepDB);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return List;
    }

    public void openDatabase() {
        // One file per logged-in user, e.g. id 7 gives Sleep7.db.
        String name = DB_NAME_PREFIX + UserInfoStore.getLoginInfo(AppContext.getContext()).id + ".db";
        dbHelper = new SleepDatabaseHelper(name, AppContext.getContext(), 1);

        LogUtils.logWarn(TAG, name);
    }

    public void closeDatabase() {
        // Requires openDatabase to have run, otherwise dbHelper is null.
        dbHelper.close();
    }

    /**
     * Each bean is inserted with save() without matching on date, so unlike saveSleepStates a date
     * that is already stored gains another row. Null or empty input writes nothing.
     */
    public void saveServerSleepData(List<SleepDataBean> sleep_data) {
        if (sleep_data != null && sleep_data.size() > 0) {
            for (SleepDataBean sleepDataBean : sleep_data) {
                SleepDB sleepDB = new SleepDB();
                sleepDB.setDate(sleepDataBean.create_date)
                        .setDeepTime(sleepDataBean.deep_sleep).setShallowTime(sleepDataBean.shallow_sleep)
                        .setSleepStatus(sleepDataBean.sleep_status).setStartSleepTime(sleepDataBean.start_time)
                        .setSleepInfoList(sleepDataBean.sleep_info)
                        .setWakeTime(sleepDataBean.clear_head).setTotalTime(sleepDataBean.sleep_time)
                        .setStopSleepTime(sleepDataBean.end_time);
                sleepDB.save();
            }
        }
    }

    /**
     * Parses each row's sleepInfoList text back into SleepInfo objects.
     */
    public List<SleepStateInfo> getAllSleepStates() {
        List<SleepStateInfo> sleepStates = new ArrayList<>();
        List<SleepDB> allDb = LitePal.findAll(SleepDB.class);
        for (SleepDB s : allDb) {
            SleepStateInfo info = new SleepStateInfo();
            info.date = s.getDate();
            info.startSleepTime = s.getStartSleepTime();
            info.stopSleepTime = s.getStopSleepTime();
            info.totalTime = s.getTotalTime();
            info.deepTime = s.getDeepTime();
            info.shallowTime = s.getShallowTime();
            info.wakeTime = s.getWakeTime();
            info.sleepStatus = s.getSleepStatus();

            info.sleepInfoList = JSON.parseArray(s.getSleepInfoList(), SleepInfo.class);
            sleepStates.add(info);
        }

        return sleepStates;
    }

    /**
     * With several rows for the date, each one overwrites info, so the last one found is returned;
     * no match returns null.
     */
    public SleepStateInfo getSleepStateByDate(String date) {
        SleepStateInfo info = null;
        List<SleepDB> allDb = LitePal.where("date = ?", date).order("date").find(SleepDB.class);
        for (SleepDB s : allDb) {
            info = new SleepStateInfo();
            info.date = s.getDate();
            info.startSleepTime = s.getStartSleepTime();
            info.stopSleepTime = s.getStopSleepTime();
            info.totalTime = s.getTotalTime();
            info.deepTime = s.getDeepTime();
            info.shallowTime = s.getShallowTime();
            info.wakeTime = s.getWakeTime();
            info.sleepStatus = s.getSleepStatus();

            info.sleepInfoList = JSON.parseArray(s.getSleepInfoList(), SleepInfo.class);
        }
        return info;
    }
}

/*
 * Stores minute temperature samples and daily basal body temperature (BBT) results for the
 * logged-in user. The LitePal models MTempreature (minute rows) and TemperatureDB (one row per
 * date) carry the upserts, range queries, ordered lists and trimming, and getBbtOrdered and
 * getBbtByDate map TemperatureDB rows into BbtRecord. A separate SQLite file per user, opened by
 * openDatabase through TemperatureDatabaseHelper, is read with raw SQL from its mtemperature and
 * dayBBT tables by the two count methods and the two read-all methods. openDatabase must run
 * before those and before closeDatabase. getInstance hands out one shared instance, which release
 * and clearAll drop.
 */
package com.wellarix.thermometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.db.TemperatureDB;
import com.wellarix.thermometer.entity.net.BBT2ServerInfo;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.AppContext;
import com.wellarix.thermometer.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 数据库操作类：分钟温度
 */

public class TemperatureDao {
    public static final int MAX_RECORDS = 5000;
    public static final String TAG = "MTemperatureDao";
    /**
     * Shared instance; getInstance creates it under the class lock after a second null check.
     */
    private static TemperatureDao INSTANCE;
    /**
     * Set only by openDatabase; the raw-SQL methods and closeDatabase need it.
     */
    private TemperatureDatabaseHelper dbHelper;

    private TemperatureDao(Context context) {
    }

    public static TemperatureDao getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TemperatureDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TemperatureDao(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only forgets the shared instance; a later getInstance returns a new one with no helper until
     * openDatabase runs.
     */
    public static void release() {
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    /**
     * Logout: deletes every minute and daily row, closes the database (its file is deleted next)
     * and drops the shared instance.
     */
    public static void clearAll() {
        LitePal.deleteAll(MTempreature.class);
        LitePal.deleteAll(TemperatureDB.class);
        LitePal.close();
        release();
    }

    public static void deleteAll() {
        clearAll();
    }

    /**
     * Keeps the newest MAX_RECORDS minute rows by date text. With 5200 rows, moreSize is 200, so
     * the 200 earliest rows are fetched and deleted one by one and 5000 remain; at 5000 or fewer
     * nothing is deleted.
     */
    public void trimOldRecords() {
        List<MTempreature> recordList = LitePal.select("date").order("date asc").find(MTempreature.class);
        int size1 = recordList.size();
        LogUtils.logWarn(TAG, "历史分钟数据条数：" + size1);
        if (size1 > 0) {
            if (size1 > MAX_RECORDS) {
                int moreSize = size1 - MAX_RECORDS;
                LogUtils.logWarn(TAG, "需要清除的历史分钟数据条数：" + moreSize);
                List<MTempreature> limits = LitePal.select("date").order("date asc").limit(moreSize).offset(0).find(MTempreature.class);
                for (MTempreature db : limits) {
                    db.delete();
                }
                LogUtils.logWarn(TAG, "历史分钟数据清除完成");
            }
        }
    }

    /**
     * Counts rows of dayBBT in the helper's file, and closing the helper closes the database it
     * opened. Any exception, such as an unset helper, is printed and count is returned as it
     * stood, 0 if the query never ran.
     */
    public int countBbtRecords() {

        int count = 0;
        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select count(*) from dayBBT", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();

        }


        return count;
    }

    /**
     * Same count for the mtemperature table, closing the database rather than the helper.
     */
    public int countTemperatureRecords() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select count(*) from mtemperature", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return count;
    }

    /**
     * Minute rows whose date text is on or after the given date, ordered ascending.
     */
    public List<MTempreature> findTemperaturesFrom(String date) {
        List<MTempreature> temperatures = new ArrayList<>();
        temperatures = LitePal.where("date >= ?", date).order("date").find(MTempreature.class);
        return temperatures;
    }

    /**
     * Runs the same query as findTemperaturesFrom; the leading space in the condition does not
     * change it.
     */
    public List<MTempreature> findTemperaturesSince(String date) {
        List<MTempreature> temperatures = new ArrayList<>();
        temperatures = LitePal.where(" date >= ?", date).order("date").find(MTempreature.class);
        return temperatures;
    }

    public List<MTempreature> getAllTemperaturesAsc() {
        return getTemperaturesOrdered("date asc");
    }

    public List<MTempreature> getAllTemperaturesDesc() {
        return getTemperaturesOrdered(" date desc");
    }

    public List<BbtRecord> getAllBbtAsc() {
        return getBbtOrdered("date asc");
    }

    public List<BbtRecord> getAllBbtDesc() {
        return getBbtOrdered("date desc");
    }

    /**
     * Earliest daily BBT date, or an empty string when no TemperatureDB row exists; getLastDate
     * mirrors it with descending order.
     */
    public String getFirstDate() {

        TemperatureDB record = LitePal.select("date").order("date asc").findFirst(TemperatureDB.class);
        return record != null ? record.getDate() : "";

    }

    public String getLastDate() {

        TemperatureDB record = LitePal.select("date").order("date desc").findFirst(TemperatureDB.class);
        return record != null ? record.getDate() : "";

    }

    /**
     * Loads every daily row newest first and returns the date of the first one whose type is "1",
     * the basal-temperature type, or an empty string if none has it.
     */
    public String getLastBaseTemperatureDate() {
        String date = "";
        List<TemperatureDB> records = LitePal.order("date desc").find(TemperatureDB.class);
        for (TemperatureDB db : records) {
            if (db.getType().equals("1")) {
                date = db.getDate();
                LogUtils.logWarn(TAG, "最后一天计算出基础体温时间----" + date);
                break;
            }
        }
        return date;
    }

    /**
     * Latest minute-sample date, or an empty string when there are no minute rows.
     */
    public String getLatestTemperatureDate() {
        MTempreature record = LitePal.select("date").order("date desc").findFirst(MTempreature.class);
        return record != null ? record.date : "";
    }

    /**
     * Reads all minute rows from the helper's file inside a transaction, oldest first, reading the
     * text-typed temperature1 with getFloat. On an exception the transaction ends without being
     * marked successful, the stack trace is printed, and the rows read so far are returned. The
     * finally block ends the transaction and closes the database whenever one was opened.
     */
    public List<MTempreature> readAllTemperatures() {
        List<MTempreature> list = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {

            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select * from mtemperature order by date asc", null);
            while (cursor.moveToNext()) {

                MTempreature record = new MTempreature();
                record.date = cursor.getString(cursor.getColumnIndex("date"));
                record.temperature1 = cursor.getFloat(cursor.getColumnIndex("temperature1"));

                record.sleepState = cursor.getInt(cursor.getColumnIndex("sleepState"));
                record.moveTimes = cursor.getInt(cursor.getColumnIndex("moveTimes"));
                Log.e("分钟数据", "日期:" + record.date + "====BBT: " + record.temperature1);
                list.add(record);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return list;
    }

    /**
     * order goes straight to LitePal as the ORDER BY text. Each TemperatureDB becomes a BbtRecord,
     * with isAdorn mapped to valid, isFever to shifted, isCommitServer to mode and type to method;
     * period is left unset.
     */
    public List<BbtRecord> getBbtOrdered(String order) {
        List<BbtRecord> bbtRecords = new ArrayList<>();
        List<TemperatureDB> list = LitePal.order(order).find(TemperatureDB.class);
        for (TemperatureDB temperatureDB : list) {
            BbtRecord record = new BbtRecord();
            record.bbt = temperatureDB.getBbt();
            record.range = temperatureDB.getBbtRange();
            record.date = temperatureDB.getDate();
            record.valid = temperatureDB.isAdorn();
            record.mode = temperatureDB.getIsCommitServer();
            record.shifted = temperatureDB.isFever();
            record.method = temperatureDB.getType();
            bbtRecords.add(record);
        }

        return bbtRecords;
    }

    public List<MTempreature> getTemperaturesOrdered(String order) {
        List<MTempreature> temperatures = new ArrayList<>();
        temperatures = LitePal.order(order).find(MTempreature.class);
        return temperatures;
    }

    /**
     * Rebuilds daily records from the dayBBT table of the helper's file, ordered by its day
     * column. Rows with a bbt of 0, or with a day of "0" or empty, are skipped, and an empty
     * bbtRange becomes 0.
     */
    public List<TemperatureDB> readBbtRecords() {

        List<TemperatureDB> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {

            db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery("select * from dayBBT order by day asc", null);
            while (cursor.moveToNext()) {
                BbtRecord record = new BbtRecord();
                // A null or non-numeric bbt text throws, which ends the loop and returns the rows
                // collected so far.
                record.bbt = Float.parseFloat(cursor.getString(cursor.getColumnIndex("bbt")));
                if (record.bbt != 0) {
                    String day = cursor.getString(cursor.getColumnIndex("day"));
                    LogUtils.logWarn(TAG, "从数据库中读取保存基础体温时间----" + day);
                    if ("0".equals(day) || "".equals(day)) {
                        continue;
                    }
                    record.date = day;
                    //1表示基础体温
                    record.method = cursor.getString(cursor.getColumnIndex("type"));
                    // Flags are stored as text and count as true only for the exact string "true".
                    record.valid = cursor.getString(cursor.getColumnIndex("isAdorn")).equals("true");
                    record.shifted = cursor.getString(cursor.getColumnIndex("isFever")).equals("true");
                    record.period = cursor.getString(cursor.getColumnIndex("tiemRange"));
                    String bbtRnage = cursor.getString(cursor.getColumnIndex("bbtRange"));
                    if (!TextUtils.isEmpty(bbtRnage))
                        record.range = Float.parseFloat(bbtRnage);
                    else
                        record.range = 0;
                    record.mode = cursor.getString(cursor.getColumnIndex("isCommitServer"));

                    //基础体温四舍五入保留两位小数
                    record.bbt = (float) Math.round(record.bbt * 100) / 100;
                    // By the rounding above, 36.456 becomes Math.round(3645.6) = 3646, then 3646 /
                    // 100 = 36.46 as a float, before the record is copied into a new
                    // TemperatureDB.
                    list.add(new TemperatureDB(record.date, record.bbt, record.method, record.valid, record.shifted, record.range, record.mode));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;

    }

    /**
     * The last TemperatureDB row found for the date wins; no row returns null.
     */
    public BbtRecord getBbtByDate(String date) {
        BbtRecord record = null;
        List<TemperatureDB> records = LitePal.where("date = ?", date).find(TemperatureDB.class);
        for (TemperatureDB db : records) {
            record = new BbtRecord();
            record.bbt = db.getBbt();
            record.range = db.getBbtRange();
            record.date = db.getDate();
            record.valid = db.isAdorn();
            record.mode = db.getIsCommitServer();
            record.shifted = db.isFever();
            record.method = db.getType();
        }
        return record;
    }

    public void openDatabase() {
        // One file per logged-in user, e.g. id 7 gives MTemperature7.db; with version 1, the
        // helper's onCreate runs only when the file is new.
        String name = "MTemperature" + UserInfoStore.getLoginInfo(AppContext.getContext()).id + ".db";
        dbHelper = new TemperatureDatabaseHelper(name, AppContext.getContext(), 1);
    }

    /**
     * Requires openDatabase to have run first.
     */
    public void closeDatabase() {
        dbHelper.close();
    }

    public void saveTemperatures(List<MTempreature> list) {
        // Inserts every minute row as given, with no check against dates already stored.
        LitePal.saveAll(list);

    }

    /**
     * Counts daily rows dated on or after date with a bbt above 0.0, so days stored with bbt 0 are
     * left out.
     */
    public int countBbtSince(String date) {
        return LitePal.where("date >= ? and bbt > ?", date, "0.0").count(TemperatureDB.class);
    }

    /**
     * Upserts one daily record by date: rows already stored for that date are updated, otherwise
     * one is inserted.
     */
    public void saveBbt(BbtRecord record) {
        TemperatureDB db = new TemperatureDB();
        db.setDate(record.date).setBbt(record.bbt)
                .setAdorn(record.valid).setBbtRange(record.range).setFever(record.shifted)
                .setIsCommitServer(record.mode).setType(record.method);
        db.saveOrUpdate("date=?", db.getDate());
    }

    /**
     * Null or empty input writes nothing. Each server entry is upserted by date with
     * isCommitServer set to "1"; an empty temperature or range text becomes 0, and adorn and fever
     * are true only for the text "true".
     */
    public void saveServerBbts(List<BBT2ServerInfo> bbt2ServerInfos) {
        if (bbt2ServerInfos == null || bbt2ServerInfos.size() < 1) {

        } else {
            for (BBT2ServerInfo bbt2Server : bbt2ServerInfos) {
                TemperatureDB db = new TemperatureDB();
                db.setDate(bbt2Server.create_date)
                        .setBbt(TextUtils.isEmpty(bbt2Server.temperature_value) ? 0 : Float.valueOf(bbt2Server.temperature_value))
                        .setAdorn(bbt2Server.is_adorn.equals("true"))
                        .setBbtRange(TextUtils.isEmpty(bbt2Server.bbt_range) ? 0 : Float.valueOf(bbt2Server.bbt_range))
                        .setFever(bbt2Server.is_fever.equals("true"))
                        .setIsCommitServer("1")
                        .setType(bbt2Server.type);
                db.saveOrUpdate("date=?", db.getDate());
            }
        }
    }

    /**
     * Upserts each computed daily record by date, keeping the mode it carries; null or empty input
     * only logs.
     */
    public void saveComputedBbts(ArrayList<BbtRecord> bbtRecordList) {

        if (bbtRecordList == null || bbtRecordList.size() < 1) {
            LogUtils.logWarn(TAG, "此次同步分钟数据未计算出BBT");
        } else {
            LogUtils.logWarn(TAG, "此次同步分钟数据计算出BBT的个数为：" + bbtRecordList.size());
            for (BbtRecord recorde : bbtRecordList) {
                TemperatureDB db = new TemperatureDB();
                db.setDate(recorde.date)
                        .setBbt(recorde.bbt)
                        .setAdorn(recorde.valid)
                        .setBbtRange(recorde.range)
                        .setFever(recorde.shifted)
                        .setIsCommitServer(recorde.mode)
                        .setType(recorde.method);
                db.saveOrUpdate("date=?", db.getDate());
            }
        }

    }
}

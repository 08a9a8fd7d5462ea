/*
 * Creates the per-user SQLite file behind SleepDao.readSleepRecords, holding a single sleepInfo
 * table whose column names match the ones that method reads.
 */
package com.wellarix.thermometer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBHelper:分钟睡眠状态信息
 */

public class SleepDatabaseHelper extends SQLiteOpenHelper {
    public SleepDatabaseHelper(String name, Context context, int version) {
        super(context, name, null, version);
    }

    /**
     * Every column is varchar(20), so numeric fields are stored as text and SleepDao reads them
     * back with getInt.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建睡眠信息表
        db.execSQL("create table sleepInfo (id integer primary key autoincrement ," +
                "date varchar(20), startSleepTime varchar(20), stopSleepTime varchar(20), totalTime varchar(20), " +
                "deepTime varchar(20), sleepStatus varchar(20), shallowTime varchar(20), wakeTime varchar(20), sleepInfoList varchar(20))");
    }

    /**
     * Empty, so a raised version number leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

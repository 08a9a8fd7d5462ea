/*
 * Creates the per-user SQLite file read by TemperatureDao's raw-SQL methods, with an mtemperature
 * table for minute samples and a dayBBT table for daily results.
 */
package com.wellarix.thermometer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBHelper:分钟温度与每日基础体温存储
 */

public class TemperatureDatabaseHelper extends SQLiteOpenHelper {

    public TemperatureDatabaseHelper(String name, Context context, int version) {
        super(context, name, null, version);
    }

    /**
     * Every column is varchar(20), so numbers come back as text; the column names, tiemRange
     * included, must match the strings TemperatureDao reads or its reads fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //创建分钟温度表
        db.execSQL("create table mtemperature (id integer primary key autoincrement ," +
                "date varchar(20), temperature1 varchar(20), sleepState varchar(20), moveTimes varchar(20))");

        //创建每天基础体温表（计算后） BBT：每日基础体温值
        // type：1-基础体温
        db.execSQL("create table dayBBT (id integer primary key autoincrement ," +
                "day varchar(20), bbt varchar(20), type varchar(20), isAdorn varchar(20), " +
                "isFever varchar(20), tiemRange varchar(20), bbtRange varchar(20), isCommitServer varchar(20))");
    }

    /**
     * Empty, so raising the version leaves both tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

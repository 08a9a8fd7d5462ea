/*
 * Opens a SQLite file per logged-in user for temporary calendar notes, named after the table plus
 * the user id, e.g. temporarycalendarNotes7 for id 7. The file holds one table with a time column
 * and four note columns. getInstance builds the helper once from the login info current at that
 * call and keeps returning it until release clears it, so after a user switch release must run
 * before the next getInstance picks up the new id.
 */
package com.wellarix.thermometer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.preferences.UserInfoStore;

/**
 * 临时记事数据库，每个用户一个
 */
public class TemporaryNotesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Instance fields naming the table and the columns that onCreate creates.
     */
    public final String tableName = "temporarycalendarNotes";
    public final String timeColumn = "time";
    public final String comeColumn = "mMCOME";
    public final String sameRoomColumn = "mSameRoom";
    public final String whiteColorColumn = "mWhiteColor";
    public final String whiteStatusColumn = "mWhiteStatus";
    public static final String TABLE_NAME = "temporarycalendarNotes";
    private static TemporaryNotesDatabaseHelper INSTANCE;

    public TemporaryNotesDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static TemporaryNotesDatabaseHelper getInstance(Context context) {
        if (INSTANCE == null) {
            UserLoginInfo loginInfo = UserInfoStore.getLoginInfo(context);
            String name = TABLE_NAME + loginInfo.id;
            INSTANCE = new TemporaryNotesDatabaseHelper(context, name);
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " (id integer primary key autoincrement,"
                + " time varchar(20), mMCOME varchar(20),"
                + " mSameRoom varchar(20), "
                + "mWhiteColor varchar(20), mWhiteStatus varchar(20))");

    }

    /**
     * Drops and recreates the table on a version change, discarding its stored notes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public static void release() {
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }
}

/*
 * Stores calendar notes in two places. The LitePal-managed CalendarNotesBean table is used by
 * saveNote, loadAllNotes and deleteAllNotes. A separate temporary table is read and written with
 * raw SQLite through the TemporaryNotesDatabaseHelper singleton. The constructor sets nothing, so
 * initDatabase must run before countTemporaryNotes, loadTemporaryNotes or deleteTemporaryNote,
 * because those dereference dbHelper.
 */
package com.wellarix.thermometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellarix.thermometer.entity.db.CalendarNotesBean;
import com.wellarix.thermometer.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class CalendarNotesDao {
    /**
     * Stays null until initDatabase assigns the shared helper instance.
     */
    private TemporaryNotesDatabaseHelper dbHelper;


    /**
     * The context argument is ignored; the helper comes from the application context in
     * initDatabase.
     */
    public CalendarNotesDao(Context context) {

    }

    public void saveNote(CalendarNotesBean calendarNotesBean) {
        // saveOrUpdate updates every stored row whose mTime equals this bean's mTime and inserts a
        // new row if none matches, so mTime acts as the key of a note.
        calendarNotesBean.saveOrUpdate("mTime=?", calendarNotesBean.mTime);
    }
    public int countTemporaryNotes() {
        int counter = 0;
        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Rows are counted by selecting all of them and taking the cursor's row count. If any
            // step throws, the method returns the value reached so far, which is 0 when the throw
            // comes before getCount.
            String sql = "select * from temporarycalendarNotes";
            Cursor cursor = db.rawQuery(sql,null);
            if (null != cursor) {
                counter = cursor.getCount();
            }
            cursor.close();
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return counter;
    }


    public List<CalendarNotesBean> loadTemporaryNotes(){

        List<CalendarNotesBean> calendarNotesBeenList = new ArrayList<>();

        SQLiteDatabase db = null;

        try {

            db = dbHelper.getReadableDatabase();

            // The read runs in a transaction that is marked successful only after every row has
            // been read. endTransaction and close in the finally block release it on both paths.
            db.beginTransaction();
            String sql = "select * from " + dbHelper.tableName ;
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                CalendarNotesBean calendarNotesBean = new CalendarNotesBean();

                // Each row fills five bean fields, looked up by the helper's column names. Other
                // bean fields keep their defaults.
                calendarNotesBean.mTime = cursor.getString(cursor.getColumnIndex(dbHelper.timeColumn));
                calendarNotesBean.mMCome = cursor.getString(cursor.getColumnIndex(dbHelper.comeColumn));
                calendarNotesBean.mSameRoom = cursor.getString(cursor.getColumnIndex(dbHelper.sameRoomColumn));
                calendarNotesBean.mWhiteColor = cursor.getString(cursor.getColumnIndex(dbHelper.whiteColorColumn));
                calendarNotesBean.mWhiteStatus = cursor.getString(cursor.getColumnIndex(dbHelper.whiteStatusColumn));

                calendarNotesBeenList.add(calendarNotesBean);

            }

            cursor.close();
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        // If reading fails partway, the rows already added are still returned.
        return calendarNotesBeenList;

    }

    public void initDatabase(){
        dbHelper = TemporaryNotesDatabaseHelper.getInstance(AppContext.getContext());
    }

    public List<CalendarNotesBean> loadAllNotes() {
        List<CalendarNotesBean> allBbt = new ArrayList<>();
        // The result is LitePal's own list of every stored CalendarNotesBean.
        return LitePal.findAll(CalendarNotesBean.class);
    }

    public boolean deleteTemporaryNote(String time){

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String queryNoteByTime = "select * from " + dbHelper.tableName  + " where " + dbHelper.timeColumn + "=? ";

        Cursor cursor = db.rawQuery(queryNoteByTime,new String[]{ time});

        // The existence check runs first, so the method returns true only when at least one row
        // has this time. The delete then removes every row with that time, not just the first.
        if (cursor.getCount() > 0 && cursor.moveToNext()) {

            db.delete(dbHelper.tableName, dbHelper.timeColumn  + "=?", new String[]{ time});

            cursor.close();

            db.close();

            return true;

        }

        cursor.close();

        return false;
    }

    public boolean deleteAllNotes() {
        try {
            // Every CalendarNotesBean row is removed. Failures are only printed, so the method
            // returns true in every case.
            LitePal.deleteAll(CalendarNotesBean.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}

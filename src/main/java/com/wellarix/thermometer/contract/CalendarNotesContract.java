/*
 * Pairs a calendar-notes view with its presenter. The view shows a date with its cycle day and
 * state, a note with its BBT, and a day's abnormal state, and it hands back the typed note text or
 * a stored note for a date. The presenter takes date selections and the result of each load or
 * save.
 */
package com.wellarix.thermometer.contract;

import com.wellarix.thermometer.callback.Completion;
import com.wellarix.thermometer.callback.ResultCallback;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.entity.calendarnotes.UserCalendarNotes;
import com.wellarix.thermometer.entity.db.CalendarNotesBean;
import com.wellarix.thermometer.entity.net.CalendarTagItem;

import java.util.Calendar;
import java.util.List;

/**
 * 记事
 */
public interface CalendarNotesContract {

    interface CalendarNotesView extends Completion {

        void showDate(int cycleDay, int cycleState, Calendar selectCalendar);

        void showNote(String noteString, float bbt, int state, boolean isBbtMain);

        String getNoteContent();

        CalendarNotesBean getNoteByDate(String date);
        void showNoteContent(String content);

        void showDayState(boolean isAbnormal, Calendar date);

        void refresh();

    }

    interface CalendarNotesPresenter extends ResultCallback<CalendarNotesView> {

        void onDateSelected(String date);

        void onDateChanged(Calendar calendar);

        void onNoteLoaded(CalendarNotesBean noteBean);

        void onNoteSaved(String response);

        void onTagsLoaded(List<CalendarTagItem> tagItems);

        /**
         * Receives a page of notes as the total count plus the list of entries.
         */
        void onNotesLoaded(Integer totalCount, List<UserCalendarNotes> list);

        void onTemperatureLoaded(BbtRecord bbtRecord);

        void onNotesSaved(List<UserCalendarNotes> list);

    }

}

/*
 * Builds synthetic nights of minute readings with night() and sends them through TempratureParser
 * or straight into TemperatureDao and SleepDao. Each test then reads the rows back through the
 * same DAOs to check their order, the BBT per morning, a hand edit replacing a computed BBT, and
 * that clearAll empties the tables. The first test polls because the parser saves minutes off the
 * test thread, while the BBT asserts that follow are read without waiting.
 */
package com.wellarix.thermometer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.entity.SleepStateInfo;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.parser2.TempratureParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Minute temperatures, daily BBTs and sleep nights on the device, through the DAOs and the real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * The Robolectric application context, which gives each DAO its context and SQLite database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Obtained once per test instance; the logout test fetches fresh instances after clearing
     * instead of using this field.
     */
    private final TemperatureDao dao = TemperatureDao.getInstance(app);

    /**
     * One night of minute readings at a steady temperature, 21:00 before the given day to 07:00 on
     * it: active the first and last hour, still in between but for a turn every 30 minutes.
     */
    private static List<MTempreature> night(String day, float temperature) throws Exception {
        // Minute keys such as 202403020700, in the default time zone, which is also the format of
        // every date the tests compare.
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar time = Calendar.getInstance();
        time.setTime(minute.parse(day + "0700"));
        // 600 minutes back from 07:00 on the given day lands on 21:00 the evening before, e.g.
        // 202403020700 becomes 202403012100.
        time.add(Calendar.MINUTE, -600);
        List<MTempreature> list = new ArrayList<>();
        // The bound i <= 600 gives 601 readings, from 21:00 through 07:00 inclusive; the calendar
        // is advanced after each reading is built.
        for (int i = 0; i <= 600; i++, time.add(Calendar.MINUTE, 1)) {
            MTempreature reading = new MTempreature();
            reading.date = minute.format(time.getTime());
            reading.temperature1 = temperature;
            // Index 0 to 59 (21:00 to 21:59) and 541 to 600 (06:01 to 07:00) get 5 moves. Every
            // 30th index in between, such as 60 (22:00) or 540 (06:00), gets 1; all other minutes
            // get 0.
            reading.moveTimes = i < 60 || i > 540 ? 5 : i % 30 == 0 ? 1 : 0;
            list.add(reading);
        }
        return list;
    }

    /**
     * Reduces readings to their date keys, so two lists compare by order and content alone.
     */
    private static List<String> dates(List<MTempreature> list) {
        List<String> dates = new ArrayList<>();
        for (MTempreature reading : list) {
            dates.add(reading.date);
        }
        return dates;
    }

    @Test
    public void syncOfTwoNightsStoresTheMinutesInOrderAndEachNightsBbtAndSleep() throws Exception {
        // With no active network in the Robolectric shadow, the parser runs as it would on a phone
        // that is offline.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // Night of the 2nd spans 21:00 on the 1st to 07:00 on the 2nd, and night of the 3rd spans
        // 21:00 to 07:00 on the 3rd. The keys are therefore strictly ascending with a gap and no
        // overlap, and the 1202 inputs are already in the expected stored order.
        List<MTempreature> minutes = night("20240302", 36.4f);
        minutes.addAll(night("20240303", 36.7f));

        new TempratureParser(app).onMinuteDataReady(minutes);

        // The minutes are saved on their own thread.
        for (int i = 0; i < 100 && dao.getAllTemperaturesAsc().size() < minutes.size(); i++) {
            // At most 100 waits of 100 ms, about 10 s, for the count to reach 1202; a timeout
            // falls through to the assertion below, which then fails with the lists shown.
            Thread.sleep(100);
        }
        // Equality of the key lists means no minute was lost, duplicated or reordered by
        // getAllTemperaturesAsc.
        assertEquals(dates(minutes), dates(dao.getAllTemperaturesAsc()));

        BbtRecord first = dao.getBbtByDate("20240302");
        BbtRecord second = dao.getBbtByDate("20240303");
        // Every minute of a night has the same temperature, so the BBT of each morning must equal
        // that value, whatever reading the parser picks.
        assertEquals(36.4f, first.bbt, 0.001f);
        assertEquals(36.7f, second.bbt, 0.001f);
        // "1" marks a BBT computed by the parser; the hand-edit test contrasts it with "2".
        assertEquals("1", second.method);
        // Valid: a sleep night was found for that morning.
        assertTrue(first.valid && second.valid);
        // The later of the two mornings.
        assertEquals("20240303", dao.getLastBaseTemperatureDate());
    }

    @Test
    public void handEditOverridesTheComputedBbtOfThatDay() throws Exception {
        // Called directly, without onMinuteDataReady, and read back at once with no polling.
        new TempratureParser(app).computeBbt(night("20240302", 36.4f));
        assertEquals("1", dao.getBbtByDate("20240302").method);

        BbtRecord edit = new BbtRecord();
        edit.date = "20240302";
        edit.bbt = 36.55f;
        edit.method = "2";
        // Same date as the computed record, so saving is expected to replace that row.
        dao.saveBbt(edit);

        BbtRecord shown = dao.getBbtByDate("20240302");
        assertEquals(36.55f, shown.bbt, 0.001f);
        assertEquals("2", shown.method);
        // A single row left shows the edit replaced the day's record instead of adding a second
        // one.
        assertEquals(1, dao.getAllBbtAsc().size());
    }

    @Test
    public void nightEndingBeforeMidnightKeepsTheDateOfItsMorning() throws Exception {
        // Full night of the 2nd plus the first 180 minutes of the night of the 3rd, indices 0 to
        // 179.
        List<MTempreature> minutes = night("20240302", 36.4f);
        // 21:00 to 23:59 on the 2nd: the night of the 3rd, taken off before midnight.
        minutes.addAll(night("20240303", 36.7f).subList(0, 180));
        new TempratureParser(app).computeBbt(minutes);
        // The partial night must not disturb the complete night before it.
        assertEquals(36.4f, dao.getBbtByDate("20240302").bbt, 0.001f);
        // The three hours before midnight are dated the 2nd, yet their BBT must land on the 3rd.
        assertEquals(36.7f, dao.getBbtByDate("20240303").bbt, 0.001f);
    }

    @Test
    public void logoutLeavesTheTablesEmpty() throws Exception {
        // Puts one row or night into each table, so every clear below has something to remove.
        dao.saveTemperatures(night("20240302", 36.4f));
        BbtRecord bbt = new BbtRecord();
        bbt.date = "20240302";
        bbt.bbt = 36.4f;
        dao.saveBbt(bbt);
        SleepStateInfo sleep = new SleepStateInfo();
        sleep.date = "20240302";
        SleepDao.getInstance(app).saveSleepStates(Collections.singletonList(sleep));

        // As HealthFragment.logout, before it deletes the files in databases/.
        TemperatureDao.clearAll();
        // Called statically, without a context, before the instances are fetched again for the
        // checks.
        SleepDao.clearAll();

        assertTrue(TemperatureDao.getInstance(app).getAllTemperaturesAsc().isEmpty());
        assertTrue(TemperatureDao.getInstance(app).getAllBbtAsc().isEmpty());
        assertTrue(SleepDao.getInstance(app).getAllSleepStates().isEmpty());
    }
}

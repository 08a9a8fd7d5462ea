/*
 * Exercises the BBT analysis screen, BBT list editing, the reference-curve and history pages, and
 * the minute-temperature detail list under Robolectric, with a StubServer started for each test.
 * Tests seed readings through TemperatureDao and, where uploads matter, register and log in a user
 * through WellarixApi. They build the activities directly and then call waitFor, which pumps the
 * main looper while background tasks and server calls finish. Assertions read view text, the
 * key_bbt chart cache, the database, and the server's private maps through reflection.
 * CycleCalculator2 is reset on both sides of every test because its state outlives a test.
 */
package com.wellarix.thermometer.activity.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HistoricalTemperatureActivity;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.db.MTempreature;
import com.wellarix.thermometer.entity.net.BBT2ServerInfo;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.entity.net.UserBBTResponse;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.parser2.TempratureParser;
import com.wellarix.thermometer.preferences.CalendarTagHelper;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;
import com.wellarix.thermometer.widget.LineChartView;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The BBT analysis screen, the BBT list, and the health calendar from the stand-in server (wellarix.server). */
@RunWith(RobolectricTestRunner.class)
public class BbtScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Screens reach the application context through this static, so it is pointed at this
        // test's application.
        SmartPregnancyApplication.appContext = app; // set once per process by the app; each test has a new one
        CycleCalculator2.reset();
        // The server listens on the port of the wellarix.server URL; the tests reach it through
        // WellarixApi.
        server = new StubServer(URI.create(System.getProperty("wellarix.server")).getPort(), new byte[16], "1.1");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        CycleCalculator2.reset();
    }

    /**
     * Formats today shifted by offset days as yyyyMMdd, in the default time zone; day(-22), for
     * example, is the date 22 days ago.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /**
     * Saves one BbtRecord per value on consecutive days starting at fromOffset, each with method
     * "2", and returns them in order. store(-5, six values), for example, covers day(-5) through
     * day(0).
     */
    private List<BbtRecord> store(int fromOffset, float... bbts) {
        List<BbtRecord> list = new ArrayList<>();
        for (int i = 0; i < bbts.length; i++) {
            BbtRecord record = new BbtRecord();
            record.date = day(fromOffset + i);
            record.bbt = bbts[i];
            record.method = "2";
            TemperatureDao.getInstance(app).saveBbt(record);
            list.add(record);
        }
        return list;
    }

    /** A user registered on the stand-in server and logged in on the device. */
    private String logIn() {
        // Registration needs a verification code, so the test asks for one first and reads back
        // the code the server issued for that number.
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("mobile_number", "13800000000"));
        WellarixApi.sendRegisterVerifyCode(form, app);
        form.add(new BasicNameValuePair("verify_code", server.issuedCode("13800000000")));
        form.add(new BasicNameValuePair("pass_word", "pw"));
        UserLoginInfo info = new UserLoginInfo();
        // The uid returned by registration becomes the logged-in id, so the server's maps are
        // keyed by it.
        info.id = ((LoginResBean) WellarixApi.basicRegister(form, app)).return_data.uid;
        info.isLogin = true;
        UserInfoStore.saveLoginInfo(app, info);
        return info.id;
    }

    /** Runs the main looper, letting background tasks and server calls finish, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after at most 400 passes of 25 ms (about ten seconds) without failing. Callers
        // assert afterwards, so a timeout shows up as a failed assertion.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitText(Activity activity, int id, String expected) throws Exception {
        // The assertion after the wait turns a timeout into a mismatch message showing the text
        // actually on screen.
        waitFor(() -> expected.equals(text(activity, id)));
        assertEquals(expected, text(activity, id));
    }

    /** The app's start: the home screen fetches the health titles and calendar tags. */
    private HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Non-empty calendar tags show that the home screen's startup fetches have finished.
        waitFor(() -> !CalendarTagHelper.getTagItems(app).isEmpty());
        return home;
    }

    private TemperatureAnalyseActivity analysis() {
        return Robolectric.buildActivity(TemperatureAnalyseActivity.class).setup().get();
    }

    @Test
    public void uploadedBbtsBringTheHealthCalendarToTheAnalysisScreen() throws Exception {
        String uid = logIn();
        // In use for 23 days: five low readings, then high ones (a pregnancy on the stand-in server's calendar).
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("referenceDate", day(-22)).commit();
        float[] bbts = new float[23];
        // Days 0–4 read 36.3, days 5–21 read 36.8, and day 22 (today) reads 39.55. Today's reading
        // is the one the screen shows as the BBT.
        for (int i = 0; i < bbts.length; i++) bbts[i] = i < 5 ? 36.3f : i < 22 ? 36.8f : 39.55f;
        List<BbtRecord> records = store(-22, bbts);
        home();
        // The test waits until the key_bbt cache exists before opening the screen, because the
        // chart data is built after the upload.
        TempratureParser.uploadBbtData(app, records); // as a sync ends; the calendar fetch after it builds the chart
        waitFor(() -> JsonCache.getInstance().loadList(app, "key_bbt", BBTData.class) != null);
        TemperatureAnalyseActivity analysis = analysis();
        // The expected due date is 280 days after the reference date. The yyyyMMdd string is split
        // by substring, so "20250101" becomes "2025年01月01日".
        String due = day(-22 + 280);
        awaitText(analysis, R.id.textview_ovulatory_day_forecast, due.substring(0, 4) + "年" + due.substring(4, 6) + "月" + due.substring(6) + "日");
        assertEquals("推测预产期在", text(analysis, R.id.textview_ovulatory_day));
        assertEquals("体温持续偏高，可能怀孕了", text(analysis, R.id.textview_health_state));
        assertEquals("BBT: 39.55℃", text(analysis, R.id.textview_bbt));
        assertEquals("怀孕期", text(analysis, R.id.textview_stage));
        // health is the server's private map, keyed by uid. The health record is sent only after
        // the calendar fetch, so the test waits for the key.
        Map<String, Map<String, String>> health = ReflectionHelpers.getField(server, "health"); // sent after the calendar fetch
        waitFor(() -> health.containsKey(uid));
        assertEquals("7", health.get(uid).get("symptom_id"));
        // Opened again the same day, the screen starts from the chart cache with the same reading.
        assertEquals("BBT: 39.55℃", text(analysis(), R.id.textview_bbt));
    }

    @Test
    public void listEditReachesDatabaseChartAndServer() throws Exception {
        String uid = logIn();
        // A single reading of 36.5 for today, which becomes row 0 of the list.
        store(0, 36.5f);
        HomeActivity home = home();
        TemperatureAnalyseActivity analysis = analysis();
        // The click starts BBTListActivity for a result. Its intent is taken from the shadow and
        // used to build that screen.
        analysis.findViewById(R.id.linearlayout).performClick();
        Intent open = shadowOf(analysis).getNextStartedActivityForResult().intent;
        ActivityController<BBTListActivity> list = Robolectric.buildActivity(BBTListActivity.class, open).setup();
        ListView rows = list.get().findViewById(R.id.lv_list);
        waitFor(() -> rows.getAdapter() != null);
        rows.performItemClick(null, 0, 0); // today, 36.50
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker decimals = picker.findViewById(R.id.np_s);
        // Calls the decimal picker's listener directly with old 50 and new 82, as a user scroll
        // would, so 36.50 becomes 36.82.
        shadowOf(decimals).getOnValueChangeListener().onValueChange(decimals, 50, 82);
        picker.findViewById(R.id.btn_ok).performClick();
        // Because the new value differs from the stored one, a second dialog asks for confirmation
        // before the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // "与原体温(36.50℃)不同,是否修改"
        assertEquals(36.82f, TemperatureDao.getInstance(app).getBbtByDate(day(0)).bbt, 0.001f);
        // The analysis screen rebuilds its chart data on the list's broadcast.
        Callable<List<BBTData>> chart = () -> JsonCache.getInstance().loadList(app, "key_bbt", BBTData.class);
        waitFor(() -> chart.call() != null);
        // The first cache entry's former BBT must carry the edited value, which shows the analysis
        // screen rebuilt its chart after the edit.
        assertEquals(36.82f, chart.call().get(0).getFormerBBT(), 0.001f);
        list.pause();
        // The upload brings the server's health calendar: next ovulation 42 days ahead; the chart redrawn with it.
        Calendar ovulation = Calendar.getInstance();
        ovulation.add(Calendar.DAY_OF_MONTH, 42);
        // Calendar.MONTH counts from zero, hence the +1. An ovulation day of March 5, for example,
        // gives "3月5日(" plus the week name plus ")".
        String forecast = (ovulation.get(Calendar.MONTH) + 1) + "月" + ovulation.get(Calendar.DAY_OF_MONTH) + "日("
                + DateUtils2.getWeekName(ovulation.get(Calendar.DAY_OF_WEEK)) + ")";
        awaitText(analysis, R.id.textview_ovulatory_day_forecast, forecast);
        // The settings' cycle-prediction switch: off, no forecast; on again, it is back.
        home.findViewById(R.id.tv_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tb_periodic).performClick();
        // With prediction off, the forecast shows "--". The second click turns it back on and
        // restores the same date.
        awaitText(analysis, R.id.textview_ovulatory_day_forecast, "--");
        home.findViewById(R.id.tb_periodic).performClick();
        awaitText(analysis, R.id.textview_ovulatory_day_forecast, forecast);
        assertEquals("BBT: 36.82℃", text(analysis, R.id.textview_bbt));
        List<NameValuePair> query = CommonUtils.createParamList();
        query.add(new BasicNameValuePair("uid", uid));
        // Fetches the user's BBT list from the server. One entry holding "36.82" shows the edit
        // replaced the upload for that date rather than adding a second one.
        List<BBT2ServerInfo> onServer = ((UserBBTResponse) WellarixApi.getUserBaseTemperature(query, app)).return_data;
        assertEquals(1, onServer.size());
        assertEquals("36.82", onServer.get(0).temperature_value);
    }

    @Test
    public void referenceCurvePageSurvivesTheTripThroughTheHistoryChart() throws Exception {
        // The reference date and the stored minimum date are both five days ago, which matches the
        // six readings from day(-5) to day(0).
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("referenceDate", day(-5)).commit();
        PreferenceStore.putString(app, "minvaluekey_string", day(-5));
        store(-5, 36.3f, 36.4f, 36.5f, 36.6f, 36.7f, 36.8f);
        // The id extra picks the page that opens first; the test identifies that page by its model
        // text.
        BBT_SVActivity sv = Robolectric.buildActivity(BBT_SVActivity.class, new Intent(app, BBT_SVActivity.class).putExtra("id", 4)).setup().get();
        assertEquals("黄体浓度不够", text(sv, R.id.textview_model));
        sv.findViewById(R.id.imagebutton_right).performClick();
        assertEquals("疑似流产", text(sv, R.id.textview_model));
        sv.findViewById(R.id.imagebutton_centre).performClick();
        // The centre button starts the history chart, which is built from the captured intent.
        Activity history = Robolectric.buildActivity(BBT_HistoryActivity.class, shadowOf(sv).getNextStartedActivity()).setup().get();
        // Six days: zooming in, then out twice, stops at 6 / 2 + 1 visible days.
        LineChartView chart = history.findViewById(R.id.lineChartView);
        // The chart fills bbtList in the background, so the zoom clicks wait until all six
        // readings are loaded.
        waitFor(() -> ((List<?>) ReflectionHelpers.getField(chart, "bbtList")).size() == 6);
        history.findViewById(R.id.imagebutton_minus).performClick();
        history.findViewById(R.id.imagebutton_add).performClick();
        history.findViewById(R.id.imagebutton_add).performClick();
        // Zooming in and then out twice stops at 6 / 2 + 1 = 4 visible days, so the second "add"
        // click leaves the count unchanged.
        assertEquals(4, (int) ReflectionHelpers.getField(chart, "visibleCount"));
        history.findViewById(R.id.imagebutton_centre).performClick();
        // The history screen's centre button reopens the curve page, which should come back on the
        // page the user had moved to.
        Activity back = Robolectric.buildActivity(BBT_SVActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("疑似流产", text(back, R.id.textview_model));
    }

    @Test
    public void temperatureDetailListsMinuteReadingsNewestFirst() throws Exception {
        List<MTempreature> minutes = new ArrayList<>();
        // Two readings one minute apart, with times written as yyyyMMddHHmm.
        for (String time : new String[]{"202403020700", "202403020701"}) {
            MTempreature reading = new MTempreature();
            reading.date = time;
            reading.temperature1 = 36.4f;
            minutes.add(reading);
        }
        TemperatureDao.getInstance(app).saveTemperatures(minutes);
        ListView rows = Robolectric.buildActivity(TemperatureDetailActivity.class).setup().get().findViewById(R.id.lv);
        waitFor(() -> rows.getAdapter() != null);
        // Row 0 holds the later reading, so the list runs newest first.
        assertEquals("202403020701", ((MTempreature) rows.getAdapter().getItem(0)).date);
        // The historical-temperature screen is only set up over the same data; the test makes no
        // assertion about it.
        Robolectric.buildActivity(HistoricalTemperatureActivity.class).setup();
    }
}

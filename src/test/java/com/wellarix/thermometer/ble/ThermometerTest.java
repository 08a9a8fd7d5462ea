/*
 * Runs the thermometer's jobs from the app's screens under Robolectric: scanning and binding,
 * history sync, realtime reading, the low-battery alert, a device that falls silent, and OTA. A
 * FakeThermometer at ADDRESS answers the app's GATT traffic through main-looper posts. setUp
 * clears the app's statics and enables the adapter. startServices creates BLeService and
 * HomeService the way the app starts them, so BLeService connects to whatever storeDevice saved.
 * Work happens both on the looper and on background threads, so checks poll with until, which
 * advances the looper clock in 50 ms steps. Sync tests give the fake a night of samples through
 * night; one test also uploads to a StubServer.
 */
package com.wellarix.thermometer.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.activity.device.MyDeviceActivity;
import com.wellarix.thermometer.activity.device.MyDeviceOtaActivity;
import com.wellarix.thermometer.activity.device.MyDeviceRtdActivity;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.entity.net.UserBBTResponse;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.parser2.TempratureParser;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.service.HomeService;
import com.wellarix.thermometer.widget.PromptDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The thermometer's jobs from the app's screens, against the stand-in device (FakeThermometer). */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {

    /**
     * The stored device and the fake share this address; the scan test's second device uses a
     * different one.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeThermometer device;

    @Before
    public void setUp() {
        // The app keeps these in statics, which outlive one test's application.
        ReflectionHelpers.setStaticField(PrefsDeviceStore.class, "instance", null);
        SmartPregnancyApplication.syncChecked = false;
        SmartPregnancyApplication.syncState = null;
        DataSyncManager.listeners.clear();
        TempratureParser.clearLoginInfo();
        PromptDialogs.alertDialog = null;
        // Robolectric's adapter starts disabled; the app's scan and connect paths need it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each test gets a new fake, which hooks its device's GATT connections and sets the fake's
        // defaults for firmware, battery and samples.
        device = new FakeThermometer("wellarix-T1", ADDRESS);
    }

    /** HomeService as SplashActivity starts it; it binds BLeService, which connects to a stored device. */
    private void startServices() {
        BLeService ble = Robolectric.buildService(BLeService.class).create().get();
        // Ties the BLeService intent to this instance's binder, so HomeService's bind reaches the
        // service created just above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BLeService.class),
                new ComponentName(app, BLeService.class), ble.onBind(null));
        Robolectric.buildService(HomeService.class).create();
        // Idling delivers the binding, and with it BLeService's attempt to connect to a stored
        // device.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same name and address as the fake, so BLeService's reconnect lands on it.
     */
    private void storeDevice() {
        SmartDevice stored = new SmartDevice();
        stored.setDeviceName("wellarix-T1");
        stored.setDeviceAddress(ADDRESS);
        PrefsDeviceStore.getInstance(app).setDevice(stored);
    }

    /** Runs the main looper in 50 ms steps, giving background threads time, until done or the time is up. */
    private static boolean until(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each pass moves the looper clock 50 ms forward, which also runs delayed posts such as
        // timeouts, and sleeps 5 ms of real time for background threads. seconds × 20 passes
        // therefore cover that much looper time. The method reports the final state instead of
        // failing.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanAndBindStoresTheDevice() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Grants the permission the scan screen checks before it scans.
        shadowOf(app).grantPermissions(com.yanzhenjie.permission.e.a_2.d);
        startServices();
        MyDeviceActivity screen = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        // tv_top starts the scan. Two devices then advertise, and the list must end up holding
        // only one of them.
        screen.findViewById(R.id.tv_top).performClick();
        new FakeThermometer("other-band", "C0:11:22:33:44:66").advertise();
        device.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.lv_device_list);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the row binds the device, after which the screen's title changes to the
        // bound-device title.
        shadowOf(list).performItemClick(0);
        assertTrue(until(() -> "我的设备".equals(text(screen, R.id.tv_base_title_content)), 10));
        assertEquals(ADDRESS, PreferenceStore.getString(app, "deviceAddress"));
        assertEquals(SmartPregnancyApplication.BindState.MY_DEVICE, SmartPregnancyApplication.bindState);
    }

    /** 300 one-minute samples from 23:00 to 04:00 of the night daysBack nights ago, still every 20th minute: two parts. */
    private void night(int daysBack) {
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DAY_OF_MONTH, -daysBack);
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 0);
        night.set(Calendar.SECOND, 0);
        // Midnight of that day minus 3600 s is 23:00 the evening before. With 60 s intervals,
        // sample n falls at start + (n + 1) × 60, so sample 299 lands at 04:00.
        device.start = night.getTimeInMillis() / 1000 - 3600;
        device.temps = new double[300];
        device.moves = new int[300];
        for (int i = 0; i < 300; i++) {
            // Temperatures cycle 36.40, 36.41, … 36.49 by i % 10, so index 9 and every tenth
            // reading after it hold the night's highest value, 36.49.
            device.temps[i] = 36.40 + (i % 10) / 100.0;
            // Samples 19, 39, 59 and so on get a move count of 2; all others get 0. The fake sends
            // at most 223 samples per part, so 300 samples take two parts (223 + 77).
            device.moves[i] = i % 20 == 19 ? 2 : 0;
        }
    }

    /**
     * Logs in uid, stores the device, and sets the fake's firmware before the services start, so
     * the sync after connection reads the new night.
     */
    private BbtRecord syncsHistory(float firmware, String uid, int daysBack) throws Exception {
        UserLoginInfo user = new UserLoginInfo();
        user.id = uid;
        user.isLogin = true;
        UserInfoStore.saveLoginInfo(app, user);
        storeDevice();
        night(daysBack);
        device.firmware = firmware;
        startServices();
        Robolectric.buildActivity(HomeActivity.class).setup();
        TemperatureDao dao = TemperatureDao.getInstance(app);
        // Up to 60 s for the sync flag, all 300 minute rows and at least one BBT row. Each piece
        // is written at a different stage, so all three are checked.
        assertTrue(until(() -> PreferenceStore.isDataSynced(app) && dao.getAllTemperaturesAsc().size() == 300
                && dao.getAllBbtAsc().size() > 0, 60));
        assertEquals(36.49f, dao.getAllTemperaturesAsc().get(9).temperature1, 0.001);
        BbtRecord bbt = dao.getAllBbtAsc().get(0);
        // The stored BBT equals the night's highest reading, 36.49.
        assertEquals(36.49f, bbt.bbt, 0.001);
        // The info chain before the history reads every sampling interval.
        SmartDevice read = SmartPregnancyApplication.bleService.device;
        // The fake answers all four interval commands with the same interval, so equal T1 and step
        // intervals show both were read.
        assertEquals(read.getT1AdapotInterval(), read.getStepAdapotInterval());
        return bbt;
    }

    /** 手动同步 on the device screen, once the device has answered its info. */
    private MyDeviceActivity syncAgain() throws Exception {
        MyDeviceActivity screen = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        // Waits until the version line has been filled from the device's firmware reply (52.x or
        // 53.x) before syncing.
        until(() -> text(screen, R.id.tv_version).startsWith("版本号: 5"), 5);
        // Clearing the flag means isDataSynced turns true only when this manual sync completes.
        PreferenceStore.setSyncSucceeded(app, false);
        screen.findViewById(R.id.tv_top).performClick();
        assertTrue(until(() -> PreferenceStore.isDataSynced(app) && "数据同步完成".equals(ShadowToast.getTextOfLatestToast()), 60));
        return screen;
    }

    /** Also uploads, for a user registered on the stand-in server: device binding, minutes, BBT, then the health calendar. */
    @Test
    public void syncNewFirmwareStoresMinuteTemperaturesAndBbt() throws Exception {
        StubServer server = new StubServer(URI.create(System.getProperty("wellarix.server")).getPort(), new byte[16], "1.1");
        server.start();
        try {
            List<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("mobile_number", "13800000000"));
            WellarixApi.sendRegisterVerifyCode(form, app);
            form.add(new BasicNameValuePair("verify_code", server.issuedCode("13800000000")));
            form.add(new BasicNameValuePair("pass_word", "pw"));
            // The server's issued code completes the registration; the returned uid keys every map
            // checked below.
            String uid = ((LoginResBean) WellarixApi.basicRegister(form, app)).return_data.uid;
            BbtRecord bbt = syncsHistory(53f, uid, 0);
            Map<String, Map<String, ?>> minutes = ReflectionHelpers.getField(server, "minuteTemps");
            // The cycle calculator learning the BBT date shows that the health-calendar fetch, the
            // last upload step, has run.
            assertTrue(until(() -> CycleCalculator2.getInstance(app).findByDate(bbt.date) != null, 10));
            // One minute-temperature entry per sample reached the server for this user.
            assertEquals(300, minutes.get(uid).size());
            Map<String, Map<String, String>> devices = ReflectionHelpers.getField(server, "devices");
            // The device binding sent to the server carries the fake's MAC address.
            assertEquals(ADDRESS, devices.get(uid).get("device_mac"));
            List<NameValuePair> query = new ArrayList<>();
            query.add(new BasicNameValuePair("uid", uid));
            UserBBTResponse onServer = (UserBBTResponse) WellarixApi.getUserBaseTemperature(query, app);
            assertEquals(bbt.date, onServer.return_data.get(0).create_date);
            assertEquals("36.49", onServer.return_data.get(0).temperature_value);
            Map<String, Map<String, ?>> sleeps = ReflectionHelpers.getField(server, "sleeps");
            assertTrue(until(() -> sleeps.containsKey(uid), 10));
            assertTrue(sleeps.get(uid).containsKey(bbt.date));
            assertTrue(((List<?>) ReflectionHelpers.getField(server, "printLogs")).size() > 0);
            // The same night again: one BBT row for the date, and the progress bar ends full.
            ProgressBar bar = syncAgain().findViewById(R.id.pb_syncing);
            assertEquals(1, TemperatureDao.getInstance(app).getAllBbtAsc().size());
            assertTrue(bar.getMax() > 0);
            assertEquals(bar.getMax(), bar.getProgress());
        } finally {
            server.stop();
        }
    }

    @Test
    public void syncOldFirmwareWithSleepPartsStoresEachNightOnce() throws Exception {
        // Firmware 52 is below the fake's 52.8 threshold, so the fake packs T1 samples as plain
        // temperatures and carries move counts only in the sleep parts.
        syncsHistory(52f, "42", 1);
        // A second night, ending today, is loaded on the fake before the next sync.
        night(0);
        syncAgain();
        TemperatureDao dao = TemperatureDao.getInstance(app);
        // Waits for at least 600 rows, then expects exactly 600: two nights of 300, with no
        // duplicates.
        assertTrue(until(() -> dao.getAllTemperaturesAsc().size() >= 600, 10));
        assertEquals(600, dao.getAllTemperaturesAsc().size());
    }

    @Test
    public void realtimeReadingIsShown() throws Exception {
        storeDevice();
        device.realtime = 36.72;
        startServices();
        // 2 is BluetoothProfile's connected state.
        until(() -> SmartPregnancyApplication.bleService.connectionState == 2, 5);
        MyDeviceRtdActivity rtd = Robolectric.buildActivity(MyDeviceRtdActivity.class).setup().get();
        assertTrue(until(() -> "36.72℃".equals(text(rtd, R.id.tv_content)), 5));
        assertEquals("实时温度", text(rtd, R.id.tv_title));
    }

    /** 手动同步 on the device screen, once the device has answered its info; it falls silent after the given notifications. */
    private MyDeviceActivity syncFallingSilentAfter(int frames) throws Exception {
        startServices();
        MyDeviceActivity screen = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        until(() -> "版本号: 53.0".equals(text(screen, R.id.tv_version)), 5);
        // The frame budget is set only after the version line is filled, so the info chain that
        // fills it is not cut short.
        device.framesLeft = frames;
        screen.findViewById(R.id.tv_top).performClick();
        return screen;
    }

    @Test
    public void realtimeReadingIsShownWhileAHistoryPartWaitsForFramesThatStopped() throws Exception {
        storeDevice();
        night(0);
        device.realtime = 36.72;
        syncFallingSilentAfter(12 + 1 + 10); // the info chain, the T1 header, then ten frames of the first part
        // Waits until the fake has spent its budget, then lets it answer again so the realtime
        // reading can come through.
        assertTrue(until(() -> device.framesLeft <= 0, 10));
        device.framesLeft = Integer.MAX_VALUE;
        MyDeviceRtdActivity rtd = Robolectric.buildActivity(MyDeviceRtdActivity.class).setup().get();
        // Sooner than the screen's 30 s sync timeout: the history command holds the queue 8 s at most.
        assertTrue(until(() -> "36.72℃".equals(text(rtd, R.id.tv_content)), 20));
    }

    @Test
    public void readingsOutOfRangeAreNotTakenAsStable() throws Exception {
        storeDevice();
        // 34.1 °C should keep the screen in its correcting state; the assertFalse below waits the
        // full 30 s to show it never turns stable.
        device.realtime = 34.1;
        startServices();
        until(() -> SmartPregnancyApplication.bleService.connectionState == 2, 5);
        MyDeviceRtdActivity rtd = Robolectric.buildActivity(MyDeviceRtdActivity.class).setup().get();
        assertFalse(until(() -> "平稳温度".equals(text(rtd, R.id.tv_title)), 30));
        assertEquals("温度校正中", text(rtd, R.id.tv_title));
        // Once the reading returns to a normal value, the screen should reach its stable state.
        device.realtime = 36.72;
        assertTrue(until(() -> "平稳温度".equals(text(rtd, R.id.tv_title)), 30));
    }

    @Test
    public void lowBatteryShowsHomeAlert() throws Exception {
        storeDevice();
        // A battery level of 15 should trigger the low-battery dialog once both screens are up.
        device.battery = 15;
        startServices();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(MyDeviceActivity.class).setup();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && "设备电量不足".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()), 10));
    }

    @Test
    public void deviceSilentMidSyncEndsInSyncError() throws Exception {
        storeDevice();
        // 300 identical samples, so the first part needs the full 25 frames and stalls after seven
        // of them.
        device.temps = new double[300];
        device.moves = new int[300];
        Arrays.fill(device.temps, 36.5);
        MyDeviceActivity screen = syncFallingSilentAfter(12 + 1 + 7); // the info chain, the T1 header, then seven frames of the first part
        // Up to 80 s of looper time for the sync to time out and show the failure toast.
        assertTrue(until(() -> "数据同步失败".equals(ShadowToast.getTextOfLatestToast()), 80));
        assertFalse(PreferenceStore.isDataSynced(app));
        device.framesLeft = Integer.MAX_VALUE; // answering again: the next manual sync completes
        // The same button starts the retry on the same screen.
        screen.findViewById(R.id.tv_top).performClick();
        assertTrue(until(() -> PreferenceStore.isDataSynced(app), 30));
    }

    private MyDeviceOtaActivity startOta() throws Exception {
        storeDevice();
        startServices();
        until(() -> SmartPregnancyApplication.bleService.connectionState == 2, 5);
        // A 1000-byte image whose bytes hold i cast to byte, so the values repeat from 0 to 255.
        File image = new File(app.getFilesDir(), "iSarah53.1.img");
        byte[] bytes = new byte[1000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        DeviceStore.saveOtaImagePath(app, image.getPath());
        // The extra carries the new version, the device's current version and the description, in
        // the same layout the firmware check produces.
        Intent intent = new Intent(app, MyDeviceOtaActivity.class).putStringArrayListExtra(
                "com.wellarix.smartpregnancy.DEVICE_IMG_V", new ArrayList<>(Arrays.asList("53.1", "53.0", "修复")));
        MyDeviceOtaActivity ota = Robolectric.buildActivity(MyDeviceOtaActivity.class, intent).setup().get();
        // Request comes first, then start. The screen finishes when the transfer ends, whether it
        // succeeds or fails.
        ota.findViewById(R.id.btn_request_ota).performClick();
        ota.findViewById(R.id.btn_start_ota).performClick();
        until(ota::isFinishing, 30);
        return ota;
    }

    @Test
    public void otaWithMatchingLengthSucceeds() throws Exception {
        MyDeviceOtaActivity ota = startOta();
        assertTrue(ota.isFinishing());
        // The fake counted every byte written to its patch characteristic, and the count matches
        // the image's 1000 bytes.
        assertEquals(1000, device.otaBytes);
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otaWithWrongLengthFails() throws Exception {
        // MEM_INFO now reports 1001 bytes against 1000 sent, so the length check after the
        // transfer fails.
        device.lengthError = 1;
        MyDeviceOtaActivity ota = startOta();
        assertTrue(ota.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("升级失败"));
    }
}

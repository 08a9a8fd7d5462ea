/*
 * Checks the firmware check that follows a sync, and the about link on the device page, against a
 * StubServer on the port taken from the wellarix.server property. Each test starts from a
 * logged-in app whose HomeService has bound a BLeService. It then broadcasts the sync-end action
 * or clicks the about button, and polls the main looper until an activity start appears. The test
 * checks the started intent, then builds the target screen from it to confirm what that screen
 * shows. serve starts the server for a test, and stopServer stops it afterwards.
 */
package com.wellarix.thermometer.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.BLeService;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.service.HomeService;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Firmware check after a sync (BLeService's receiver → FirmwareUpdater → download → ACTION_OTA_REQUEST → HomeActivity
 * opens the OTA screen) and the about page from MyDeviceActivity, against the stand-in server on wellarix.server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {

    /**
     * Base URL of the server. Its port is where serve listens, and the whole string is the
     * expected about URL, so it needs an explicit port.
     */
    private static final String SERVER = System.getProperty("wellarix.server");
    /**
     * Eight-byte image the server hands out. The newer-firmware test compares the downloaded file
     * to it byte for byte.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4, 5, 6, 7, 8};
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * These static flags outlive the per-test Application, so each one is reset before the
     * services start.
     */
    @Before
    public void freshApp() throws Exception {
        // A new process: no OTA screen open, no device page resumed, no device bound, Bluetooth off (Robolectric's default).
        SmartPregnancyApplication.appReady = false;
        SmartPregnancyApplication.otaRunning = false;
        SmartPregnancyApplication.bindState = null;
        UserLoginInfo user = new UserLoginInfo();
        user.id = "42";
        user.isLogin = true;
        // The user is stored as logged in before HomeService is created, so the services start as
        // they would for a logged-in user.
        UserInfoStore.saveLoginInfo(app, user);
        // As SplashActivity does: HomeService binds BLeService, which becomes SmartPregnancyApplication.bleService.
        BLeService service = Robolectric.buildService(BLeService.class).create().get();
        // Maps the BLeService component to this instance's binder, so HomeService's bindService
        // connects to the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLeService.class), service.onBind(new Intent()));
        Robolectric.buildService(HomeService.class).create();
        // Idling delivers the bind callbacks, so SmartPregnancyApplication.bleService is set
        // before syncEnds reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        // server stays null in aboutWithoutServerShowsErrorView, which never calls serve.
        if (server != null) server.stop();
    }

    private void serve(String version) throws Exception {
        // The server reports version as its newest firmware and serves IMAGE as the download.
        server = new StubServer(URI.create(SERVER).getPort(), IMAGE, version);
        server.start();
    }

    /** Runs the main looper while the background check and download finish (real threads), up to ms. */
    private Intent waitForStart(long ms) throws InterruptedException {
        // Polls until the deadline, sleeping 20 ms between passes so the real background threads
        // can progress. It returns the first started activity, or null if none starts in time.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
        }
        return null;
    }

    /** A sync ends with the device on firmware `deviceVersion` (as the 01 reply stores it: float hex). */
    private Intent syncEnds(float deviceVersion, long ms) throws InterruptedException {
        BLeService service = SmartPregnancyApplication.bleService;
        service.device.setSnNumber("0102030405060708");
        // Stores the version as the eight hex digits of the float's bits, so 52.8f becomes
        // "42533333" and 53.0f becomes "42540000".
        service.device.setDeviceVersion(String.format("%08X", Float.floatToIntBits(deviceVersion)));
        // HomeActivity is what opens the OTA screen, so it is set up before the broadcast.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any starts caused by HomeActivity's setup, so waitForStart sees only the starts
        // that follow the broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("com.wellarix.thermometer.ACTION_SYNC_DATA_END"));
        Intent started = waitForStart(ms);
        // HomeActivity is torn down only after the wait, because it has to stay alive while the
        // download finishes.
        home.pause().stop().destroy();
        return started;
    }

    @Test
    public void newerFirmwareIsDownloadedAndOpensOtaScreen() throws Exception {
        serve("53.0");
        // The server offers 53.0 and the device reports 52.8, so the server has the newer version.
        Intent ota = syncEnds(52.8f, 10000);
        assertEquals(MyDeviceOtaActivity.class.getName(), ota.getComponent().getClassName());
        // The extra carries the new version, the device's current version and the server's
        // description, in that order.
        assertEquals(Arrays.asList("53.0", "52.8", "固件 53.0"),
                ota.getStringArrayListExtra("com.wellarix.smartpregnancy.DEVICE_IMG_V"));
        assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(DeviceStore.getFirmwarePath(app))));
        ActivityController<MyDeviceOtaActivity> screen = Robolectric.buildActivity(MyDeviceOtaActivity.class, ota).setup();
        assertEquals("V53.0", ((TextView) screen.get().findViewById(R.id.tv_new_version)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void equalFirmwareDoesNothing() throws Exception {
        serve("53.0");
        // Same version on both sides. The test waits two seconds, expects no screen, and expects
        // no firmware path to be stored.
        assertNull(syncEnds(53.0f, 2000));
        assertNull(DeviceStore.getFirmwarePath(app));
    }

    private Intent aboutButton() throws InterruptedException {
        ActivityController<MyDeviceActivity> page = Robolectric.buildActivity(MyDeviceActivity.class).setup();
        // The click fetches the about URL in the background, so the started intent is collected by
        // polling.
        page.get().findViewById(R.id.tv_bottom).performClick();
        Intent about = waitForStart(10000);
        page.pause().stop().destroy();
        return about;
    }

    @Test
    public void aboutButtonOpensServersUrl() throws Exception {
        serve("53.0");
        Intent about = aboutButton();
        assertEquals(SERVER + "/about", about.getStringExtra(MyDeviceActivity.SHOP_URL_KEY));
        KnowAboutWellarixActivity page = Robolectric.buildActivity(KnowAboutWellarixActivity.class, about).setup().get();
        assertEquals(SERVER + "/about", shadowOf((WebView) page.findViewById(R.id.wb)).getLastLoadedUrl());
    }

    @Test
    public void aboutWithoutServerShowsErrorView() throws Exception {
        Intent about = aboutButton();
        // With no server running, the URL extra is the literal "failed", and the page switches its
        // ViewSwitcher to child 1.
        assertEquals("failed", about.getStringExtra(MyDeviceActivity.SHOP_URL_KEY));
        KnowAboutWellarixActivity page = Robolectric.buildActivity(KnowAboutWellarixActivity.class, about).setup().get();
        assertEquals(1, ((ViewSwitcher) page.findViewById(R.id.viewswitcher)).getDisplayedChild());
    }
}

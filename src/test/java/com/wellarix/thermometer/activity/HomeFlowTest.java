/*
 * Robolectric tests for how the launcher routes at start-up and how the home screen behaves: tab
 * switching, sync state broadcasts, the history link, double back press and logout from either
 * tab. Login state is written straight into UserInfoStore and PatternStore, so no server is
 * needed. Each test uses `home()` to build a resumed HomeActivity and records its controller, so
 * the @After hook can tear it down. Time moves only through `idle`, which advances the paused main
 * looper, so delayed splash routing and sync timers fire on demand.
 */
package com.wellarix.thermometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.account.UserLoginActivity;
import com.wellarix.thermometer.activity.fragment.HealthFragment;
import com.wellarix.thermometer.activity.fragment.SettingFragment;
import com.wellarix.thermometer.activity.health.TemperatureAnalyseActivity;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.preferences.PatternStore;
import com.wellarix.thermometer.preferences.UserInfoStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launch routing, and the home screen: tabs, sync broadcasts, the history link, back and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /**
     * The real application context under Robolectric, shared by the stores and the
     * SharedPreferences that the tests read and write.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroyed so their fragments leave DataSyncManager's static listener list. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            // Runs the full pause/stop/destroy lifecycle on every HomeActivity a test built,
            // including each one created inside the logout loop.
            controller.destroy();
        }
    }

    /**
     * Stores a logged-in user and a non-empty gesture password value, so the logout test can see
     * both cleared back to "".
     */
    private void logIn() {
        UserLoginInfo info = new UserLoginInfo();
        info.id = "42";
        info.userName = "13800000000";
        info.loginType = "local";
        info.isLogin = true;
        UserInfoStore.saveLoginInfo(app, info);
        PatternStore.saveGesturePassword(app, "[]");
    }

    private static void idle(int seconds) {
        // Advances the main looper clock and runs every posted task due within that span; e.g.
        // `idle(60)` runs a sync-timeout callback scheduled for anything under 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the manifest's launcher activity and returns the class of the screen it opens. */
    @SuppressWarnings("unchecked")
    private String launch() throws Exception {
        // The launcher is resolved from the manifest rather than named, so these tests follow
        // whichever activity the manifest declares as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, intent).setup().get();
        // Two seconds lets the splash's delayed routing run; if nothing was started,
        // `getNextStartedActivity()` returns null and the test fails with a NullPointerException.
        idle(2);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    private HomeActivity home() {
        // `setup()` drives create, start and resume; the one-second idle then lets work the screen
        // posted on start-up finish before assertions.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(controller);
        HomeActivity home = controller.get();
        idle(1);
        return home;
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        // Returns the first attached fragment of the type, or null; callers dereference the
        // result, so a missing fragment shows up as a NullPointerException.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensLoginWithoutUser() throws Exception {
        // No `logIn()` here, so no stored user exists and the launcher must route to the login
        // screen.
        assertEquals(UserLoginActivity.class.getName(), launch());
    }

    @Test
    public void launcherOpensHomeForStoredUser() throws Exception {
        logIn();
        assertEquals(HomeActivity.class.getName(), launch());
    }

    @Test
    public void tabSwitchShowsItsFragment() {
        HomeActivity home = home();
        home.findViewById(R.id.tv_my).performClick();
        idle(1);
        // Both fragments stay in the fragment manager after the click, so the tabs switch by
        // show/hide: the settings fragment is visible and the health one hidden.
        assertTrue(fragment(home, SettingFragment.class).isVisible());
        assertTrue(fragment(home, HealthFragment.class).isHidden());
    }

    @Test
    public void healthTabShowsStateAndSyncEndWithoutFalseTimeout() {
        HomeActivity home = home();
        assertEquals("未绑定", text(home, R.id.tv_device_state));
        assertTrue(((TextView) home.findViewById(R.id.tv_version)).getHint().toString().startsWith("当前版本号: V"));
        // The start broadcast is sent through the activity itself; the idle lets the registered
        // receiver run before the state label is read.
        home.sendBroadcast(new Intent("com.wellarix.thermometer.ACTION_SYNC_DATA_START"));
        idle(1);
        assertEquals("正在同步", text(home, R.id.tv_device_state));
        // Reports progress through the application's static BLE service before the end broadcast,
        // so the flow sees a sync in progress rather than a bare end.
        SmartPregnancyApplication.bleService.syncController.notifyProgress(50, 100);
        home.sendBroadcast(new Intent("com.wellarix.thermometer.ACTION_SYNC_DATA_END"));
        // Sixty seconds is long enough for any pending sync timeout to fire; the label must still
        // read success and the latest toast must not be the timeout text.
        idle(60);
        assertEquals("同步成功", text(home, R.id.tv_device_state));
        assertNotEquals("数据同步超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyLinkOpensTemperatureAnalysis() {
        HomeActivity home = home();
        home.findViewById(R.id.tv_history).performClick();
        // The click only starts the analysis screen; the intent is read back from the home
        // activity's shadow without building the target.
        assertEquals(TemperatureAnalyseActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        HomeActivity home = home();
        // No time passes between the two presses, so the second one lands inside whatever window
        // the first opened, and only then does the activity finish.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFromHealthAndSettingsReturnsToLoginWithStoresEmpty() {
        // Each pass logs in again and builds a new HomeActivity, because the previous pass's
        // logout emptied the stores and finished that screen.
        for (int tab : new int[]{R.id.tv_health, R.id.tv_my}) {
            logIn();
            HomeActivity home = home();
            home.findViewById(tab).performClick();
            idle(1);
            Fragment shown = tab == R.id.tv_health ? fragment(home, HealthFragment.class) : fragment(home, SettingFragment.class);
            // Seeds an avatar URL under the "iamge_url" file before logout; `commit()` writes
            // synchronously, so the later read sees the cleared value.
            app.getSharedPreferences("iamge_url", 0).edit().putString("USER_IMAGE", "http://127.0.0.1/portrait/42.jpg").commit();
            // Each tab's fragment carries its own `btn_unLogin`, found inside that fragment's view
            // rather than the activity's.
            shown.getView().findViewById(R.id.btn_unLogin).performClick();
            assertEquals(UserLoginActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", UserInfoStore.getLoginInfo(app).id);
            assertEquals("", PatternStore.getGesturePassword(app));
            assertEquals("", app.getSharedPreferences("iamge_url", 0).getString("USER_IMAGE", "")); // no avatar for the next user
            assertTrue(home.isFinishing());
        }
    }
}

package com.wellarix.thermometer.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SplashActivity;
import com.wellarix.thermometer.activity.fragment.SettingFragment;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.UserInfoStore;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the screens from the app's start, against the stand-in server on the port of wellarix.server. */
public class AppScreens {

    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(URI.create(System.getProperty("wellarix.server")).getPort(), new byte[16], "1.1");
        server.start();
        return server;
    }

    /** Starts the app (SplashActivity) and opens the screen it routes to. */
    public static <T extends Activity> T launch(Class<T> expected) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(expected);
    }

    /** Opens the screen the app started last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; server replies come back from AsyncTask threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Registers on the server through the app's API (a token "QQ:…" binds QQ); returns the uid. */
    public static String register(StubServer server, String mobile, String password, String token) {
        Context context = RuntimeEnvironment.getApplication();
        WellarixApi.sendRegisterVerifyCode(form("mobile_number", mobile), context);
        List<NameValuePair> form = form("mobile_number", mobile, "verify_code", server.issuedCode(mobile), "pass_word", password);
        if (token != null) form.add(new BasicNameValuePair("token_value", token));
        return ((LoginResBean) WellarixApi.basicRegister(form, context)).return_data.uid;
    }

    public static List<NameValuePair> form(String... keyValues) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < keyValues.length; i += 2) list.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        return list;
    }

    /** Stores the user as a login does, starts the app (it opens Home) and shows the settings tab. */
    public static SettingFragment settingsTab(String uid, String mobile, String loginType) {
        UserLoginInfo info = new UserLoginInfo();
        info.id = uid;
        info.userName = mobile;
        info.loginType = loginType;
        info.isLogin = true;
        UserInfoStore.saveLoginInfo(RuntimeEnvironment.getApplication(), info);
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.tv_my);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return (SettingFragment) f;
        }
        throw new AssertionError("no settings tab");
    }
}

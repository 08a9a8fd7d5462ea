/*
 * End-to-end tests of the account screens (login, registration, password recovery), each started
 * from the splash and run against a StubServer started before and stopped after every test.
 * Navigation goes through AppScreens helpers: `launch` builds the splash and opens the screen it
 * routes to, and `next` builds whatever activity was started last and asserts its class. Server
 * replies come back off the main thread, so results are polled with `await`, which pumps the main
 * looper until a condition holds or about 10 s pass. Input checks that need no server are asserted
 * right after the click, with no waiting.
 */
package com.wellarix.thermometer.activity.account;

import static com.wellarix.thermometer.activity.account.AppScreens.await;
import static com.wellarix.thermometer.activity.account.AppScreens.click;
import static com.wellarix.thermometer.activity.account.AppScreens.launch;
import static com.wellarix.thermometer.activity.account.AppScreens.next;
import static com.wellarix.thermometer.activity.account.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.widget.PromptDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and password recovery, each from the app's start (Splash opens the login screen). */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean toastIs(String text) {
        // Calls `equals` on the expected text, so a null latest toast gives false instead of
        // throwing, which `await` needs while polling.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean loadingShown() {
        // Reads the static loading dialog held by PromptDialogs; the null check covers the case
        // where no dialog was ever created.
        return PromptDialogs.loadingDialog != null && PromptDialogs.loadingDialog.isShowing();
    }

    /** Logs in on the login screen; true when it closed and opened Home. */
    private static void logIn(UserLoginActivity login, String mobile, String password) throws Exception {
        type(login, R.id.et_cellphone, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // The method returns nothing: it fails through `await`'s timeout if the login screen never
        // finishes, or through `next`'s assertion if Home was not the last screen started.
        await(login::isFinishing);
        next(HomeActivity.class);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordThenOpensHome() throws Exception {
        // Creates the account directly through the API before any screen opens; the returned uid
        // is checked against the stored login once Home opens.
        String uid = AppScreens.register(server, "13800000010", "secret1", null);
        UserLoginActivity login = launch(UserLoginActivity.class);
        click(login, R.id.btn_login);
        // Both empty-field toasts are asserted with no wait, so this validation runs synchronously
        // before any request is sent.
        assertEquals(login.getString(R.string.user_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_cellphone, "13800000010");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong00");
        click(login, R.id.btn_login);
        // The wrong password is rejected by the server, so the mismatch toast arrives
        // asynchronously and the login screen must stay open.
        await(() -> toastIs("用户名密码不匹配"));
        assertFalse(login.isFinishing());
        logIn(login, "13800000010", "secret1");
        assertEquals(uid, UserInfoStore.getLoginInfo(RuntimeEnvironment.getApplication()).id);
    }

    @Test
    public void registrationWithTheSmsCodeEndsLoggedInOnHome() throws Exception {
        UserLoginActivity login = launch(UserLoginActivity.class);
        click(login, R.id.tv_regist);
        UserRegistActivity regist = next(UserRegistActivity.class);
        type(regist, R.id.et_cellphone, "13800000011");
        click(regist, R.id.btn_send_phonenumber);
        // Waits for the send-code request to finish so the server has issued a code for this
        // number before it is read back.
        await(() -> !regist.loading);
        String code = server.issuedCode("13800000011");
        // Chooses a code guaranteed to differ from the issued one: if the server issued "000000"
        // it types "111111", otherwise "000000", e.g. issued "123456" gives "000000".
        type(regist, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        type(regist, R.id.et_password, "secret1");
        click(regist, R.id.btn_regist);
        await(() -> toastIs("验证码错误"));
        assertFalse(regist.isFinishing());
        type(regist, R.id.et_auth_code, code);
        click(regist, R.id.btn_regist);
        await(regist::isFinishing);
        // A successful registration closes the login screen as well as itself, and must dismiss
        // its loading dialog before Home is opened.
        assertTrue(login.isFinishing());
        assertFalse(loadingShown());
        next(HomeActivity.class);
        assertTrue(UserInfoStore.getLoginInfo(RuntimeEnvironment.getApplication()).isLogin);
    }

    @Test
    public void recoveredPasswordLogsIn() throws Exception {
        AppScreens.register(server, "13800000012", "oldpass1", null);
        UserLoginActivity login = launch(UserLoginActivity.class);
        click(login, R.id.tv_forget_password);
        FindPassWordActivity find = next(FindPassWordActivity.class);
        type(find, R.id.et_cellphone, "13800000012");
        click(find, R.id.btn_send_phonenumber);
        // Recovery uses the same send-code round trip as registration; the typed code is the one
        // the server issued for this number.
        await(() -> !find.loading);
        type(find, R.id.et_auth_code, server.issuedCode("13800000012"));
        click(find, R.id.btn_regist);
        // The first press of `btn_regist` only checks the code; the new password section `ll_down`
        // appears after the reply, and a second press of the same button submits the new password.
        await(() -> find.findViewById(R.id.ll_down).getVisibility() == View.VISIBLE);
        type(find, R.id.et_password, "newpass1");
        click(find, R.id.btn_regist);
        await(find::isFinishing);
        // Logs in on the original login screen, which stayed open under the recovery screen, using
        // the new password.
        logIn(login, "13800000012", "newpass1");
    }

    @Test
    public void codeCheckWithoutServerShowsTheErrorAndClosesLoading() throws Exception {
        // Stops the server before the flow, so the code check request fails; the code is typed
        // without ever being requested.
        server.stop();
        UserLoginActivity login = launch(UserLoginActivity.class);
        click(login, R.id.tv_forget_password);
        FindPassWordActivity find = next(FindPassWordActivity.class);
        type(find, R.id.et_cellphone, "13800000013");
        type(find, R.id.et_auth_code, "123456");
        click(find, R.id.btn_regist);
        // The loading dialog is asserted right after the click, before the failed request returns,
        // and then must close with some error toast shown.
        assertTrue(loadingShown());
        await(() -> !loadingShown());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}

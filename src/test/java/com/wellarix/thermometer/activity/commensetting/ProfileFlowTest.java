/*
 * End-to-end tests of the settings tab and the profile screens reached from it, for a user written
 * into UserInfoStore so the app starts on Home. Most tests first register a real account on the
 * StubServer so profile requests succeed. They then open the settings tab through `settingsTab`
 * and the profile through `profile`, which waits for its initial load. Child screens are built
 * with `next`. Their results are handed back by hand with `receiveResult`, and server-side effects
 * are checked by reading StubServer's private `accounts` map.
 */
package com.wellarix.thermometer.activity.commensetting;

import static com.wellarix.thermometer.activity.account.AppScreens.await;
import static com.wellarix.thermometer.activity.account.AppScreens.click;
import static com.wellarix.thermometer.activity.account.AppScreens.next;
import static com.wellarix.thermometer.activity.account.AppScreens.register;
import static com.wellarix.thermometer.activity.account.AppScreens.settingsTab;
import static com.wellarix.thermometer.activity.account.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellarix.stubserver.StubServer;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.ChangeEmailActivity;
import com.wellarix.thermometer.activity.ChangeNicknameActivity;
import com.wellarix.thermometer.activity.ChangePasswordActivity;
import com.wellarix.thermometer.activity.ChangePhoneNumberActivity;
import com.wellarix.thermometer.activity.account.AppScreens;
import com.wellarix.thermometer.activity.fragment.SettingFragment;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.PatternStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings tab and the profile screens it opens, for a stored user (the app then starts on Home). */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppScreens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes a root view, so the same helper reads labels from fragment views and from activity
     * decor views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static UserInfoActivity profile(SettingFragment settings) throws Exception {
        // Opens the profile from the settings tab and waits until its initial load clears the
        // `loading` flag, so later clicks hit a settled screen.
        settings.getView().findViewById(R.id.ll_user_info).performClick();
        UserInfoActivity info = next(UserInfoActivity.class);
        await(() -> !info.loading);
        return info;
    }

    @Test
    public void settingsTabShowsTheUserClearsCachesAndSwitchesPrediction() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Caches a bitmap under uid "42" before the tab is shown; the avatar view must then be
        // laid out at 80 dp wide.
        CommonUtils.saveBitmapToCache("42", bitmap);
        View view = settingsTab("42", "13800000020", "local").getView();
        assertEquals(CommonUtils.dp2px(app, 80), view.findViewById(R.id.iv_user_image).getLayoutParams().width);
        assertEquals("还没有设置昵称哦~~~", text(view, R.id.tv_nickname));
        assertEquals("13800000020", text(view, R.id.tv_cellphone));
        // Seeds the image loader's memory cache so the clear can be observed; the emptying is
        // awaited because it may finish after the toast.
        ImageLoader.getInstance().getMemoryCache().put("avatar", bitmap);
        view.findViewById(R.id.ll_clear_cache).performClick();
        assertEquals("清理成功!", ShadowToast.getTextOfLatestToast());
        await(() -> ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        // The assertions fix the result of one click on each toggle: periodic prediction ends up
        // off and the reminder ends up on.
        view.findViewById(R.id.tb_periodic).performClick();
        assertFalse(PatternStore.isPeriodicPredictionOn(app));
        view.findViewById(R.id.tb_receive).performClick();
        assertTrue(PatternStore.isReminderOn(app));
        view.findViewById(R.id.ll_user_info).performClick();
        next(UserInfoActivity.class);
    }

    @Test
    public void cameraAvatarIsCroppedCachedUploadedAndShownInSettings() throws Exception {
        String uid = register(server, "13800000021", "secret1", null);
        SettingFragment settings = settingsTab(uid, "13800000021", "local");
        UserInfoActivity info = profile(settings);
        click(info, R.id.ll_image);
        // The avatar click first shows an explanation dialog; permissions are granted before its
        // positive button is pressed, then the idle lets the source picker appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camer).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data intent, so the app must continue from its own
        // EXTRA_OUTPUT URI, which must become the crop request's data.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        // No crop activity runs, so the test writes a 300×300 JPEG to the crop's output path
        // itself before reporting success.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // After the crop result the bitmap must be cached under the uid, the settings avatar shown
        // at 80 dp, and, once the upload replies, the stored avatar URL must contain "/portrait/"
        // plus the uid.
        assertNotNull(CommonUtils.getCachedBitmap(uid));
        await(() -> settings.getView().findViewById(R.id.iv_user_image).getLayoutParams().width == CommonUtils.dp2px(app, 80));
        await(() -> app.getSharedPreferences("iamge_url", 0).getString("USER_IMAGE", "").contains("/portrait/" + uid));
    }

    @Test
    public void birthdayIsSavedAfterTheBindingsCouldNotBeFetched() throws Exception {
        // The server is down while the profile loads, so its bindings fetch fails; a fresh server
        // is then started for the save.
        server.stop();
        UserInfoActivity info = profile(settingsTab("10001", "13800000022", "local"));
        server = AppScreens.startServer();
        // The new server's first registration returns uid "10001", matching the stored user id, so
        // the later birthday save applies to an existing account.
        assertEquals("10001", register(server, "13800000022", "secret1", null));
        click(info, R.id.ll_birthday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) dialog.findViewById(R.id.ll_content)).getChildAt(0)).updateDate(1990, 4, 17);
        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> text(info.getWindow().getDecorView(), R.id.tv_birthday).equals("1990-5-17"));
        assertEquals(4, UserInfoStore.getBirthday(app).monthOfYears);
    }

    @Test
    public void passwordChangedOnTheProfileLogsIn() throws Exception {
        String uid = register(server, "13800000023", "oldpass1", null);
        UserInfoActivity info = profile(settingsTab(uid, "13800000023", "local"));
        click(info, R.id.tv_reset_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        type(change, R.id.et_old_pw, "oldpass1");
        type(change, R.id.et_new_pw1, "newpass1");
        type(change, R.id.et_new_pw2, "newpass1");
        click(change, R.id.btn_save);
        await(change::isFinishing);
        // Saved, but only as a salted hash.
        assertFalse(UserInfoStore.getLoginInfo(app).passWord.isEmpty());
        // `getAll().toString()` covers every value in the "user_info" file, so the new password
        // must not appear in any field in plain text.
        assertFalse(app.getSharedPreferences("user_info", 0).getAll().toString().contains("newpass1"));
        // Logging in through the API with the new password proves the server accepted the change
        // and still maps the number to the same uid.
        LoginResBean login = (LoginResBean) WellarixApi.localLogin(AppScreens.form("mobile_number", "13800000023", "pass_word", "newpass1"), app);
        assertEquals(uid, login.return_data.uid);
    }

    @Test
    public void nicknameAndEmailChangedOnTheProfileReachTheServer() throws Exception {
        String uid = register(server, "13800000025", "secret1", null);
        SettingFragment settings = settingsTab(uid, "13800000025", "local");
        UserInfoActivity info = profile(settings);
        click(info, R.id.ll_nickname);
        ChangeNicknameActivity nickname = next(ChangeNicknameActivity.class);
        click(nickname, R.id.btn_save);
        // An empty nickname is refused locally with a toast, with no wait for a reply.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.et_content, "小雨");
        click(nickname, R.id.btn_save);
        await(nickname::isFinishing);
        // The finished child's result is fed back with result code 4, as the profile screen's
        // handler expects for the nickname; the email uses 6 and the phone number 5.
        shadowOf(info).receiveResult(nickname.getIntent(), 4, null);
        assertEquals("小雨", text(info.getWindow().getDecorView(), R.id.tv_nickname));
        click(info, R.id.ll_email);
        ChangeEmailActivity email = next(ChangeEmailActivity.class);
        type(email, R.id.et_content, "yu@example.com");
        click(email, R.id.btn_save);
        await(email::isFinishing);
        shadowOf(info).receiveResult(email.getIntent(), 6, null);
        assertEquals("yu@example.com", text(info.getWindow().getDecorView(), R.id.tv_email));
        click(info, R.id.btn_base_title_left);
        // The profile's own result code and intent are passed to the settings activity by hand,
        // which is how the settings tab learns the new nickname.
        shadowOf(settings.getActivity()).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("小雨", text(settings.getView(), R.id.tv_nickname));
        // Reads StubServer's private per-uid field map by reflection, to prove both changes
        // reached the server and not only the screens.
        Map<String, Map<String, String>> accounts = ReflectionHelpers.getField(server, "accounts");
        assertEquals("小雨", accounts.get(uid).get("nick_name"));
        assertEquals("yu@example.com", accounts.get(uid).get("email"));
    }

    @Test
    public void qqUserChangesPhoneAndUnbindsQq() throws Exception {
        // The "QQ:" token binds QQ at registration, and the stored login type "QQ" makes the
        // profile show the QQ row.
        String uid = register(server, "13800000024", "secret1", "QQ:openid");
        UserInfoActivity info = profile(settingsTab(uid, "13800000024", "QQ"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_qq).getVisibility());
        click(info, R.id.ll_cellphone);
        ChangePhoneNumberActivity change = next(ChangePhoneNumberActivity.class);
        type(change, R.id.et_content, "13900000024");
        click(change, R.id.btn_save);
        await(change::isFinishing);
        shadowOf(info).receiveResult(change.getIntent(), 5, null);
        assertEquals("13900000024", text(info.getWindow().getDecorView(), R.id.tv_cellphone));
        click(info, R.id.img_qq);
        // Confirming the unbind dialog sends the request; the third-party section is hidden only
        // after the reply arrives.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> info.findViewById(R.id.ll_thirdParty).getVisibility() == View.GONE);
    }
}

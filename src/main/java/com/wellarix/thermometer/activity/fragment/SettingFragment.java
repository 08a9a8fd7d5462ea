/*
 * Settings screen that shows the login state and avatar, holds the reminder and cycle-prediction
 * toggles, opens the user-info or login screen, clears caches, and logs out by wiping local data.
 * onCreateView binds views and sets the toggles from PatternStore. onViewCreated draws the header
 * and registers a global login-status receiver and a local avatar receiver, and both redraw the
 * header; onDestroy unregisters them. The avatar comes from the bitmap cached for the user id,
 * then from the URL saved in the "iamge_url" preferences through ImageLoader, and otherwise from
 * the default drawable. isLoggedIn refreshes userLoginInfo, which refreshUserLabels reads later,
 * so isLoggedIn must run first in each refresh.
 */
package com.wellarix.thermometer.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.activity.account.UserLoginActivity;
import com.wellarix.thermometer.activity.commensetting.UserInfoActivity;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.database.SleepDao;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.GlobalLockList;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.parser2.TempratureParser;
import com.wellarix.thermometer.preferences.AppPrefs;
import com.wellarix.thermometer.preferences.BbtStore;
import com.wellarix.thermometer.preferences.CycleStore;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.NoteStore;
import com.wellarix.thermometer.preferences.PatternStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.SymptomStore;
import com.wellarix.thermometer.preferences.ThirdPartyPrefs;
import com.wellarix.thermometer.preferences.TipsStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.preferences.UserPrefs;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.AppContext;
import com.wellarix.thermometer.utils.CacheUtils;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wellarix.thermometer.widget.togglebutton.ToggleButton;

import java.io.File;

/**
 * @ClassName SettingFragment
 * @Description 设置页面
 */
public class SettingFragment extends BaseFragment {

    private Button leftTitleButton;
    private TextView titleContent;
    private ImageButton rightTitleButton;
    private LinearLayout rightTitleLayout;
    private LinearLayout userInfoLayout;
    private ImageView userImage;
    private TextView nicknameView;
    private TextView cellphoneView;
    private LinearLayout favoriteLayout;
    private LinearLayout menstruationCycleLayout;
    private LinearLayout feedbackLayout;
    private ToggleButton receiveToggle;
    private LinearLayout clearCacheLayout;
    private LinearLayout aboutUsLayout;
    private Button logoutButton;
    /**
     * Login info last read by isLoggedIn; refreshUserLabels uses it without reading it again, so
     * it reflects the most recent isLoggedIn call.
     */
    private UserLoginInfo userLoginInfo;
    /**
     * Non-null once registerReceivers has run; it acts as the guard against registering twice.
     */
    private SettingReciver settingReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private ReceiveImageBroadcastReceiver receiveImageReceiver;
    /**
     * Mirrors PatternStore's periodic-prediction flag; changes write back to the flag and trigger
     * a cycle recalculation.
     */
    private ToggleButton periodicToggle;//周期预测开关

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's own layout parameters from the XML are
        // not applied.
        View rootView = View.inflate(activity, R.layout.settingfragment_layout, null);
        bindViews(rootView);
        // Must follow bindViews, because the toggles are looked up there.
        initToggles();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshUserAvatar();
        // Both receivers are registered here and stay registered until onDestroy, which assumes
        // this registration has happened.
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(settingReceiver);
        localBroadcastManager.unregisterReceiver(receiveImageReceiver);
    }

    /**
     * 查找view
     */
    private void bindViews(View rootView) {
        leftTitleButton = (Button) rootView.findViewById(R.id.btn_base_title_left);
        titleContent = (TextView) rootView.findViewById(R.id.tv_base_title_content);
        rightTitleButton = (ImageButton) rootView.findViewById(R.id.btn_base_title_rigth);
        rightTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_base_title_rigth);
        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_user_info);
        userImage = (ImageView) rootView.findViewById(R.id.iv_user_image);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
        cellphoneView = (TextView) rootView.findViewById(R.id.tv_cellphone);
        favoriteLayout = (LinearLayout) rootView.findViewById(R.id.ll_shoucang);
        menstruationCycleLayout = (LinearLayout) rootView.findViewById(R.id.ll_menstruation_cycle);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ll_feedback);


        // Hides the title-bar side controls with INVISIBLE rather than GONE, so they keep their
        // space and the centered "设置" title does not shift.
        leftTitleButton.setVisibility(View.INVISIBLE);
        titleContent.setText("设置");
        rightTitleLayout.setVisibility(View.INVISIBLE);
        rightTitleButton.setVisibility(View.INVISIBLE);
        TextView tv = (TextView) rootView.findViewById(R.id.textview_label);
        tv.setOnClickListener(this);

        userInfoLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
        menstruationCycleLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        receiveToggle = (ToggleButton) rootView.findViewById(R.id.tb_receive);
        clearCacheLayout = (LinearLayout) rootView.findViewById(R.id.ll_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.ll_about_us);
        aboutUsLayout.setOnClickListener(this);
        logoutButton = (Button) rootView.findViewById(R.id.btn_unLogin);
        logoutButton.setOnClickListener(this);
        periodicToggle = (ToggleButton) rootView.findViewById(R.id.tb_periodic);
    }

    /**
     * 初始化控件
     */
    private void initToggles() {
        initReceiveToggle();
        //周期预测
        initPeriodicToggle();
    }

    /**
     * 控件的点击事件处理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_user_info:
                // A logged-in user opens UserInfoActivity with request code 1, whose result
                // onActivityResult checks; otherwise the login screen opens.
                if (isLoggedIn()) {
                    intent = new Intent(activity, com.wellarix.thermometer.activity.commensetting.UserInfoActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    goToLogin();
                }
                break;
            case R.id.btn_unLogin:
                logout();
                break;
            case R.id.ll_clear_cache:
                // A short-lived WebView is used only to clear the WebView cache on the UI thread
                // (true includes disk files), and it is then destroyed. The app cache and
                // ImageLoader's memory and disk caches are cleared on a background thread.
                WebView wv = new WebView(activity);
                wv.clearCache(true);
                wv.clearHistory();
                wv.destroy();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CacheUtils.clearAllCache(SmartPregnancyApplication.appContext);
                            ImageLoader.getInstance().clearMemoryCache();
                            ImageLoader.getInstance().clearDiskCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The success toast appears right away, before the background clearing finishes;
                // failures there are only printed.
                showToast("清理成功!");
                break;
        }
    }

    /**
     * 初始化周期预测控件
     */
    private void initPeriodicToggle() {
        // The toggle shows the stored flag before the change listener is attached.
        if (PatternStore.isPeriodicPredictionOn(activity)) {
            periodicToggle.setToggleOn();
        } else {
            periodicToggle.setToggleOff();
        }


        periodicToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // Saves the new flag first, so CycleCalculator2's refresh computes the prediction
                // with the updated setting.
                PatternStore.setPeriodicPredictionOn(activity, on);
                //预测周期开关
                CycleCalculator2.getInstance(activity).refresh(activity);

            }
        });
    }

    /**
     * 初始化提醒的设置控件
     */
    private void initReceiveToggle() {
        if (PatternStore.isReminderOn(activity)) {
            receiveToggle.setToggleOn();
        } else {
            receiveToggle.setToggleOff();
        }
        receiveToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // Only saves the flag; no other state is refreshed.
                PatternStore.setReminderOn(activity, on);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws only for request code 1 when the result carries "upDateUI" true; a result with
        // null data, such as a cancelled screen, is ignored.
        if (requestCode == 1 && data != null && data.getBooleanExtra("upDateUI", false)) {
            refreshUserAvatar();
        }
    }

    /**
     * 判断用户是否登录
     */
    private boolean isLoggedIn() {
        // Reads the login info again on every call and caches it in userLoginInfo for
        // refreshUserLabels.
        userLoginInfo = UserInfoStore.getLoginInfo(activity);
        return userLoginInfo.isLogin;
    }

    /**
     * 刷新用户头像和资料, 未登录时显示默认头像
     */
    private void refreshUserAvatar() {
        // Logged out: default avatar, a login prompt in place of the nickname, and the phone line
        // hidden.
        if (!isLoggedIn()) {
            showDefaultAvatar();
            nicknameView.setText("请先登录");
            cellphoneView.setVisibility(View.GONE);
        } else {
            // A bitmap cached for the user id is shown cropped round in an 80dp square with 10dp
            // margins, with no network load.
            Bitmap bitmap = CommonUtils.getCachedBitmap(userLoginInfo.id);
            if (null != bitmap) {
                int width = CommonUtils.dp2px(activity, 80.0F);
                int height = width;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                int margin = CommonUtils.dp2px(activity, 10.0F);
                layoutParams.setMargins(margin, margin, margin, margin);
                bitmap = CommonUtils.toRoundBitmap(bitmap);
                userImage.setLayoutParams(layoutParams);
                userImage.setImageBitmap(bitmap);
            } else {
                // Fallback to the avatar URL kept under "USER_IMAGE" in the "iamge_url"
                // preferences, the same file that logout clears.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("iamge_url", Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("USER_IMAGE", "");
                LogUtils.logError("url", string);
                if (!TextUtils.isEmpty(string)) {
                    // While loading, and after a cancel or a failure, the default picture is shown
                    // at wrap_content; on success the bitmap is cropped round and sized like the
                    // cached case.
                    ImageLoader.getInstance().displayImage(string, userImage,new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            int margin = CommonUtils.dp2px(activity, 10.0F);
                            layoutParams.setMargins(margin, margin, margin, margin);
                            userImage.setLayoutParams(layoutParams);
                            userImage.setImageResource (R.drawable.img_user);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            int margin = CommonUtils.dp2px(activity, 10.0F);
                            layoutParams.setMargins(margin, margin, margin, margin);
                            userImage.setLayoutParams(layoutParams);
                            userImage.setImageResource (R.drawable.img_user);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            int margin = CommonUtils.dp2px(activity, 10.0F);
                            layoutParams.setMargins(margin, margin, margin, margin);
                            userImage.setLayoutParams(layoutParams);
                            userImage.setImageResource (R.drawable.img_user);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            int width = CommonUtils.dp2px(activity, 80.0F);
                            int height = width;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                            int margin = CommonUtils.dp2px(activity, 10.0F);
                            layoutParams.setMargins(margin, margin, margin, margin);
                            bitmap = CommonUtils.toRoundBitmap(bitmap);
                            userImage.setLayoutParams(layoutParams);
                            userImage.setImageBitmap(bitmap);
                        }

                    });
                }else {
                    showDefaultAvatar();
                }
            }
            // Shown again here because the logged-out branch hides it.
            cellphoneView.setVisibility(View.VISIBLE);
            refreshUserLabels();
        }
    }

    // 注册广播接收者
    private void registerReceivers() {
        // Guards against registering twice when onViewCreated runs again on the same fragment
        // instance.
        if (settingReceiver != null) {
            return;
        }
        settingReceiver = new SettingReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellarix.smartpergnancy.ACTION_UPDATE_LONGIN_STATUS");
        // The login-status receiver goes through the CommonUtils helper on the activity and the
        // avatar receiver through LocalBroadcastManager; onDestroy unregisters each through the
        // matching mechanism.
        CommonUtils.registerReceiver(activity, settingReceiver, intentFilter);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        receiveImageReceiver = new ReceiveImageBroadcastReceiver();
        localBroadcastManager.registerReceiver(receiveImageReceiver, new IntentFilter("receive_head_portrait_image_action"));
    }

    /**
     * Default picture at wrap_content with 10dp margins, unlike the 80dp square used for real
     * avatars.
     */
    private void showDefaultAvatar() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = CommonUtils.dp2px(activity, 10.0F);
        layoutParams.setMargins(margin, margin, margin, margin);
        userImage.setLayoutParams(layoutParams);
        userImage.setImageResource(R.drawable.img_user);
    }

    /**
     * 刷新昵称和手机号显示
     */
    private void refreshUserLabels() {
        String nickname = UserInfoStore.getNickname(activity);
        String mobile = UserInfoStore.getMobile(activity);
        // An empty stored nickname shows a placeholder prompt instead.
        if (nickname.equals("")) {
            nicknameView.setText("还没有设置昵称哦~~~");
        } else {
            nicknameView.setText(nickname);
        }
        // A "local" login shows its user name in the phone slot; any other login type shows the
        // stored mobile number, or a placeholder when it is empty.
        if (userLoginInfo.loginType.equals("local")) {
            String userName = userLoginInfo.userName;
            cellphoneView.setText(userName);
        } else {
            if (mobile.equals("")) {
                cellphoneView.setText("未设置手机号码");
            } else {
                cellphoneView.setText(mobile);
            }
        }
    }

    /**
     * 广播接收者
     */
    public class SettingReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the header only for the login-status action it was registered for.
            if (intent.getAction().equals("com.wellarix.smartpergnancy.ACTION_UPDATE_LONGIN_STATUS")) {
                refreshUserAvatar();
            }
        }
    }

    /**
     * 广播接收者, 接收新头像并更新显示
     */
    public class ReceiveImageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("receive_head_portrait_image_action".equals(action)) {
                // Avatar bytes arrive under "iamgeKey"; a missing or empty array leaves the avatar
                // unchanged.
                byte[] byteArrayExtra = intent.getByteArrayExtra("iamgeKey");
                if (byteArrayExtra == null || byteArrayExtra.length == 0) {
                    return;
                }
                try {
                    // Decodes the bytes and shows them as a round 80dp image; any exception is
                    // printed and the previous avatar stays.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayExtra, 0, byteArrayExtra.length);
                    int width = CommonUtils.dp2px(activity, 80.0F);
                    int height = width;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    int margin = CommonUtils.dp2px(activity, 10.0F);
                    layoutParams.setMargins(margin, margin, margin, margin);
                    bitmap = CommonUtils.toRoundBitmap(bitmap);
                    userImage.setLayoutParams(layoutParams);
                    userImage.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private void goToLogin() {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        startActivity(intent);
    }

    private void logout() {

        // The login screen starts first, and all user data is then wiped on the UI thread before
        // HomeActivity is finished at the end.
        Intent intent = new Intent(activity, UserLoginActivity.class);
        startActivity(intent);

        // Clears every per-user preference store; UserPrefs is cleared both before and after the
        // avatar-URL preferences.
        PatternStore.clear(this.activity);
        DeviceStore.clear(this.activity);
        CycleStore.clear(this.activity);
        NoteStore.clear(this.activity);
        SymptomStore.clear(this.activity);
        BbtStore.clear(this.activity);
        TipsStore.clear(this.activity);
        ThirdPartyPrefs.clearAll(this.activity);

        UserPrefs.clearAll(this.activity);
        UserInfoStore.clear(activity);
        activity.getSharedPreferences("iamge_url", Context.MODE_PRIVATE).edit().clear().commit();
        UserPrefs.clearAll(this.activity);
        PreferenceStore.clear(SmartPregnancyApplication.appContext);
        AppPrefs.clear(this.activity);
        // Deletes stored temperature and sleep rows and the parser's login data.
        TemperatureDao.deleteAll();
        TempratureParser.clearLoginInfo();
        SleepDao.deleteAll();
        // Empties the shared GlobalLockList and then releases its instance.
        GlobalLockList.getInstans(activity).clearListAll();
        GlobalLockList.releaseInstans();

        // Drops cached images so the next user does not see the previous avatar.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        AppContext.reset();


        // The databases folder is found next to the files folder; for example "<app data>/files"
        // gives "<app data>/databases/".
        File dataDir =  new File(SmartPregnancyApplication.appContext.getFilesDir().getParentFile().getPath()+"/databases/");
        deleteFilesIn(dataDir);

        File cacheDir = activity.getCacheDir();
        deleteFilesIn(cacheDir);

        // The external cache is cleared only when external storage is mounted.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File externalCacheDir = activity.getExternalCacheDir();
            deleteFilesIn(externalCacheDir);
        }


        // Removes the cached sleep, BBT, cycle-history and home-calculation JSON by key, then
        // resets the JsonCache singleton.
        JsonCache.getInstance().remove(activity, "key_sleep");
        JsonCache.getInstance().remove(activity, "key_bbt");
        JsonCache.getInstance().remove(activity, "key_history_menstrual_cycle");
        JsonCache.getInstance().remove(activity, "HomeCalculateDataKey");
        JsonCache.reset();

        CycleCalculator2.reset();

        // Clears the static login info shared across the application.
        SmartPregnancyApplication.loginInfo = null;

        //关闭HomeActivity
        ActivityStackManager.getInstance().finishActivity(HomeActivity.instance);
    }

    private void deleteFilesIn(File dir) {
        // Does nothing for a null path, a missing path or a path that is not a directory. Only
        // direct children are deleted, so a non-empty subdirectory remains because File.delete
        // cannot remove it, and delete results are ignored.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }
}

/*
 * Shows the health screen's device-status area and drives its sync indicator from two sources:
 * progress callbacks from DataSyncManager and start/end/error broadcasts received by
 * HealthBroadCastRcv. A shared RotateAnimation, a progress bar and a status label are switched by
 * the show* methods. A 40-second timer posted when sync starts is re-armed at 30 seconds on each
 * progress step and cancelled on end or error; if it fires, the sync is stopped. The unlogin
 * button runs logout, which wipes stores, databases, caches and singletons and then finishes the
 * home activity.
 */
package com.wellarix.thermometer.activity.fragment;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.activity.account.UserLoginActivity;
import com.wellarix.thermometer.activity.device.MyDeviceActivity;
import com.wellarix.thermometer.activity.device.MyDeviceRtdActivity;
import com.wellarix.thermometer.activity.health.TemperatureAnalyseActivity;
import com.wellarix.thermometer.ble.DataSyncManager;
import com.wellarix.thermometer.cache.JsonCache;
import com.wellarix.thermometer.calendar.CycleCalculator2;
import com.wellarix.thermometer.database.SleepDao;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.GlobalLockList;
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
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.widget.customhome.DragViewGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The fragment registers itself with DataSyncManager and as the DragViewGroup listener; it also
 * passes itself as the click listener for its views, so every click arrives at onClick.
 */
public class HealthFragment extends BaseFragment implements DragViewGroup.OnExpandListener,DataSyncManager.ProgressListener,DragViewGroup.OnEdgeListener,DragViewGroup.OnDragActionListener{

  private DragViewGroup dragViewGroup;

  public static String ME_PAGER_DATE = "ME_PAGER_DATE";
  private ImageView rtdImage;

  private ImageView deviceStateImage;

  private ProgressBar syncProgressBar;
  private TextView deviceStateText;

  private View rootView;

  private Button unLoginButton;
  /**
   * Created in onCreate and unregistered in onDestroy, so it stays registered for the whole
   * fragment lifetime, not only while views are shown.
   */
  private HealthBroadCastRcv syncReceiver;

  public static final String ACTION_INVALID_BBT = "com.wellarix.smartpregnancy.ACTION_INVALID_BBT";

  public static final String PARSE_INVALID_DATA_TITLE = "com.wellarix.smartpregnancy.PARSE_INVALID_DATA_TITLE";

  /**
   * Its handlers touch syncProgressBar and the timeout handler, so it depends on initViews having
   * run before a broadcast arrives.
   */
  public class HealthBroadCastRcv extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.wellarix.thermometer.ACTION_SYNC_DATA_END".equals(action)) {
        // Calling onSyncProgress with equal values fills the bar, because the progress is clamped
        // to the maximum. Because size is positive, that call also re-posts the 30-second timeout,
        // so the removeCallbacks on the next line must come after it.
        onSyncProgress(progressMax, progressMax);
        timeoutHandler.removeCallbacks(timeoutRunnable);
        syncProgressBar.setVisibility(View.GONE);
      } else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_START".equals(action)) {
        // Starts the first timeout window; each progress callback replaces it with a 30-second
        // one.
        timeoutHandler.postDelayed(timeoutRunnable, 40000);
        syncProgressBar.setVisibility(View.VISIBLE);
      } else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR".equals(action)) {
        timeoutHandler.removeCallbacks(timeoutRunnable);
        syncProgressBar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    registerListener();
    initViews();
    initData();
  }

  /**
   * The login screen is started first, then every local store, both DAOs, the lock list, the image
   * caches, the database and cache directories and the JSON cache are cleared. Static state such
   * as loginInfo is dropped, and the home activity is finished last.
   */
  private void logout(){
	  Intent intent = new Intent(activity, UserLoginActivity.class);
      startActivity(intent);
      
      PatternStore.clear(activity);
      DeviceStore.clear(activity);
      CycleStore.clear(activity);
      NoteStore.clear(activity);
      SymptomStore.clear(activity);
      TipsStore.clear(activity);
      ThirdPartyPrefs.clearAll(activity);
      UserPrefs.clearAll(activity);
      UserInfoStore.clear(activity);
      // This preferences file is cleared by its literal name, so it must match the name the writer
      // uses exactly.
      activity.getSharedPreferences("iamge_url", Context.MODE_PRIVATE).edit().clear().commit();
      UserPrefs.clearAll(activity);
      PreferenceStore.clear(SmartPregnancyApplication.appContext);
      BbtStore.clear(activity);
      AppPrefs.clear(activity);
      
      TemperatureDao.clearAll();
      TempratureParser.clearLoginInfo();
      SleepDao.clearAll();
      
      GlobalLockList.getInstans(activity).clearListAll();
      GlobalLockList.releaseInstans();

      ImageLoader.getInstance().clearMemoryCache();
      ImageLoader.getInstance().clearDiskCache();
      AppContext.reset();
      // delete database directory
      String dbPath = SmartPregnancyApplication
          .appContext.getFilesDir().getParentFile().getPath() + "/databases/";
      // The path is built as the parent of the files directory plus "/databases/", which is where
      // the app's SQLite files live.
      clearDirectory(new File(dbPath));
      // cache dir
      clearDirectory(activity.getCacheDir());
      // The external cache is touched only when external storage is mounted.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        clearDirectory(activity.getExternalCacheDir());
      }
      
      // The listed keys are removed one at a time before JsonCache.reset drops the singleton
      // itself.
      JsonCache.getInstance().remove(activity, "key_sleep");
      JsonCache.getInstance().remove(activity, "key_bbt");
      JsonCache.getInstance().remove(activity, "key_history_menstrual_cycle");

      JsonCache.getInstance().remove(activity, "HomeCalculateDataKey");

      JsonCache.reset();

      CycleCalculator2.reset();
      SmartPregnancyApplication.loginInfo = null;
      // HomeActivity.instance is read from a static field, and finishing it ends the screen that
      // hosts this fragment.
      ActivityStackManager.getInstance().finishActivity(HomeActivity.instance);
  }
  private void registerListener(){
    DataSyncManager.addListener(this);
  }
  
  /**
   * Requires rootView from onCreateView, which is why onActivityCreated calls this after the view
   * exists.
   */
  private void initViews(){
    
    dragViewGroup = (DragViewGroup) rootView.findViewById(R.id.dragview_health_fragment);
    dragViewGroup.setScrollStateListener(this);
    dragViewGroup.setEdgeListener(this);
    dragViewGroup.setActionListener(this);
    rtdImage = (ImageView) rootView.findViewById(R.id.img_home_rtd);
    rtdImage.setOnClickListener(this);
    deviceStateImage = (ImageView) rootView.findViewById(R.id.img_device_state);
    deviceStateText = (TextView) rootView.findViewById(R.id.tv_device_state);
    deviceStateImage.setOnClickListener(this);
    syncProgressBar = (ProgressBar) rootView.findViewById(R.id.pbar_syncing);
    syncProgressBar.setVisibility(View.GONE);
    unLoginButton = (Button) rootView.findViewById(R.id.btn_unLogin);
    unLoginButton.setOnClickListener(this);
    TextView textView = (TextView) rootView.findViewById(R.id.tv_version);
    // The version name goes into the hint rather than the text, so it shows only while the field
    // has no text.
    textView.setHint("当前版本号: V" + CommonUtils.getVersionName((Context) activity));
    
    TextView tv_history = (TextView) rootView.findViewById(R.id.tv_history);
    tv_history.setOnClickListener(this);
	}

  private void registerSyncReceiver() {

    syncReceiver = new HealthBroadCastRcv();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_END");
    intentFilter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_START");
    intentFilter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR");
    // Registration goes through CommonUtils, while unregisterSyncReceiver calls
    // activity.unregisterReceiver directly on the same receiver.
    CommonUtils.registerReceiver(activity, syncReceiver, intentFilter);
  }

  private void unregisterSyncReceiver() {
    activity.unregisterReceiver(syncReceiver);
  }

  public void showSyncSucceed() {
    deviceStateImage.setBackgroundResource(R.drawable.icon_sync_succeed);
    rotateAnimation.cancel();
    deviceStateText.setText("同步成功");
  }

  /**
   * Configures the shared rotation each time: 800 ms per turn, linear speed, and a repeat count of
   * -1 so it loops until cancel is called.
   */
  public void showSyncing() {
    rotateAnimation.setDuration(800);
    LinearInterpolator linearInterpolator = new LinearInterpolator();
    rotateAnimation.setInterpolator(linearInterpolator);
    rotateAnimation.setRepeatCount(-1);

    deviceStateImage.startAnimation(rotateAnimation);
    deviceStateImage.setBackgroundResource(R.drawable.icon_syncing);
    syncProgressBar.setVisibility(View.GONE);
    deviceStateText.setText("正在同步");

  }

  /**
   * Records lowBattery, which later makes showSyncFailed and showSyncSucceedWithRetry schedule a
   * return to this view. If a sync is still running, it swaps back to the spinning state with the
   * progress bar shown.
   */
  public void showLowBattery() {
    deviceStateImage.setBackgroundResource(R.drawable.icon_bl_low);
    lowBattery = true;
    syncProgressBar.setVisibility(View.GONE);
    deviceStateText.setText("设备电量不足");

    if (SmartPregnancyApplication.syncState == SmartPregnancyApplication.SyncState.SYNCING) {
      showSyncingVisible();
    } else {
      rotateAnimation.cancel();
    }
  }

  public void showUnbound() {
    deviceStateImage.setBackgroundResource(R.drawable.icon_bound_failed);
    syncProgressBar.setVisibility(View.GONE);
    deviceStateText.setText("未绑定");
    rotateAnimation.cancel();
  }

  public void showDisconnected() {
    deviceStateImage.setBackgroundResource(R.drawable.icon_bound_failed);
    syncProgressBar.setVisibility(View.GONE);
    deviceStateText.setText("断开连接");
    rotateAnimation.cancel();
  }

  /**
   * Same as showSyncing except that the progress bar is made visible rather than hidden.
   */
  public void showSyncingVisible() {
    rotateAnimation.setDuration(800);
    LinearInterpolator linearInterpolator = new LinearInterpolator();
    rotateAnimation.setInterpolator(linearInterpolator);
    rotateAnimation.setRepeatCount(-1);

    deviceStateImage.startAnimation(rotateAnimation);
    deviceStateImage.setBackgroundResource(R.drawable.icon_syncing);
    syncProgressBar.setVisibility(View.VISIBLE);
    deviceStateText.setText("正在同步");
  }

  /**
   * When the battery was low, the failure view stays for 5 seconds before retryRunnable restores
   * the low-battery view.
   */
  public void showSyncFailed() {
    deviceStateImage.setBackgroundResource(R.drawable.icon_sync_failed);
    syncProgressBar.setVisibility(View.GONE);
    deviceStateText.setText("同步失败");
    
    if (lowBattery) {
      retryHandler.postDelayed(retryRunnable, 5000);
    }
    rotateAnimation.cancel();
  }

  /**
   * Like showSyncSucceed, but it also hides the progress bar and, on low battery, schedules the
   * same 5-second return to the low-battery view.
   */
  public void showSyncSucceedWithRetry() {
    deviceStateImage.setBackgroundResource(R.drawable.icon_sync_succeed);
    syncProgressBar.setVisibility(View.GONE);
    deviceStateText.setText("同步成功");
    if (lowBattery) {
      retryHandler.postDelayed(retryRunnable, 5000);
    }

    rotateAnimation.cancel();
  }

  /**
   * Holds half of the last reported size; the END broadcast reuses it to fill the bar.
   */
  private int progressMax = 0;

  private int themeColor = Color.parseColor("#ff94a3");

  /**
   * The Handler is built on the thread that creates the fragment, so its runnables run there and
   * may touch views.
   */
  private Handler timeoutHandler = new Handler();

  private Runnable timeoutRunnable = new Runnable() {

    @Override
    public void run() {
      syncProgressBar.setVisibility(View.GONE);
      // While an OTA update is running, only the bar is hidden; no toast is shown and the sync is
      // not stopped.
      if (!SmartPregnancyApplication.otaRunning) {
        showToast("数据同步超时");
        SmartPregnancyApplication.bleService.stopSync();
      }
    }
  };
  
  /**
   * A single instance is shared by all show* methods, so cancelling it in one state stops the spin
   * started by another.
   */
  private RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
  
  private Handler retryHandler = new Handler();
  /**
   * Set true by showLowBattery; no code shown sets it back.
   */
  private boolean lowBattery = false;
  /**
   * Re-shows the low-battery view after the 5-second delay posted by the failure and
   * success-with-retry views.
   */
  private Runnable retryRunnable = new Runnable() {
    
    @Override
    public void run() {
      showLowBattery();
    }
  };

  @Override
  public void onExpandChanged(boolean newExpandState) {

  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
    case R.id.btn_unLogin:
    	logout();
      break;
    case R.id.img_home_rtd:
      launchActivityClass(MyDeviceRtdActivity.class);
      break;
    case R.id.img_device_state:
      // When the device is already connected, bindState is set before launching, so
      // MyDeviceActivity opens in its my-device mode.
      if (SmartPregnancyApplication.bleService.connectionState == BluetoothProfile.STATE_CONNECTED) {
        SmartPregnancyApplication.bindState = SmartPregnancyApplication.BindState.MY_DEVICE;
      }
      Intent intent = new Intent(activity, MyDeviceActivity.class);
      launchIntent(intent);
      break;
    case R.id.tv_history:
      launchActivityClass(TemperatureAnalyseActivity.class);
      break;
    }
  }

  @Override
  public void onCollapseChanged(boolean newExpandState) {

  }
  private void initData(){
    
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerSyncReceiver();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated without a parent, so no container layout params are applied.
    rootView = View.inflate(activity, R.layout.healthfragment_layout, null);
    return rootView;
  }
  
  /**
   * Clears pending timeout and retry callbacks so neither fires against views of a destroyed
   * fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterSyncReceiver();
    DataSyncManager.removeListener(this);
    timeoutHandler.removeCallbacks(timeoutRunnable);
    retryHandler.removeCallbacks(retryRunnable);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // reset the child fragment manager so a detached fragment does not keep a stale one
    try {
      // The support Fragment field is looked up by name. If the lookup or the write fails, the
      // error is rethrown unchecked and crashes the detach.
      Field childFm = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFm.setAccessible(true);
      childFm.set(this, null);

    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }

  }
  
  
  @Override
  public void onAction() {
    
    
  }
  
  @Override
  public void onBottomReached() {

  }

  @Override
  public void onTopReached() {

  }

  /**
   * Does nothing for null, missing or non-directory input. Only direct entries are deleted; a
   * subdirectory is removed only if it is already empty, since File.delete does not recurse.
   */
  private void clearDirectory(File directory) {
    if (directory == null || !directory.exists() || !directory.isDirectory()) {
      return;
    }
    for (File item : directory.listFiles()) {
      item.delete();
    }
  }
  
  /**
   * Example: size 120 and untransmittedSizeFinaly 80 give a maximum of 60; since 80 is not below
   * 60, progress is clamped to 60. With size 0 the maximum becomes 0 and the method returns
   * without re-arming the timeout.
   */
  @Override
  public void onSyncProgress(int untransmittedSizeFinaly, int size) {
    // The pending timeout is cancelled first, so each progress step restarts the window instead of
    // stacking timers.
    timeoutHandler.removeCallbacks(timeoutRunnable);
    progressMax = size / 2;
    syncProgressBar.setMax(progressMax);
    if (untransmittedSizeFinaly < progressMax) {
      syncProgressBar.setProgress(untransmittedSizeFinaly);
    } else {
      syncProgressBar.setProgress(progressMax);
    }
    if (size <= 0) {
      return;
    }
    // Re-arms the watchdog: if no further progress, end or error arrives within 30 seconds,
    // timeoutRunnable stops the sync.
    timeoutHandler.postDelayed(timeoutRunnable, 30000);

    LogUtils.logWarn("HealthFragment", "progress = " + untransmittedSizeFinaly + " / " + progressMax);

  }
  /**
   * Passes themeColor and the value 40 to StatusBarUtils to recolour the activity's status bar.
   */
  public void showThemedToast() {
    StatusBarUtils.setStatusBarColor2(activity, themeColor, 40);
  }
  
}

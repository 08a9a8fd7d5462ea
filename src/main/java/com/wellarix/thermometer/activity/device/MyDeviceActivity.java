/*
 * Drives the screen for pairing, reconnecting, syncing and unpairing one BLE thermometer. Button
 * clicks, a BLE scan callback, connection events from the shared bleService and broadcasts caught
 * by stateReceiver all feed one state machine. That state lives in the application-wide bindState
 * and syncState, and each step redraws the page through one of the show...View helpers. Whether a
 * device counts as bound is read each time from the device persisted in PrefsDeviceStore, so
 * saving or clearing it there changes which branch later callbacks take. Three Handler timeouts
 * (scan, bind, sync) guard the slow steps and are posted and cancelled as the state moves;
 * cancelAllCallbacks drops all three on destroy.
 */
package com.wellarix.thermometer.activity.device;

import a.b.a.g0;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseActivity;
import com.wellarix.thermometer.activity.HomeActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.activity.SmartPregnancyApplication.BindState;
import com.wellarix.thermometer.activity.SmartPregnancyApplication.SyncState;
import com.wellarix.thermometer.adapter.DeviceListAdapter;
import com.wellarix.thermometer.ble.BleDataParser;
import com.wellarix.thermometer.ble.BleDataListener;
import com.wellarix.thermometer.ble.PrefsDeviceStore;
import com.wellarix.thermometer.ble.DataSyncManager;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.entity.net.KnowAboutWellarixUrl;
import com.wellarix.thermometer.entity.net.KnowAboutWellarixUrlBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils;
import com.wellarix.thermometer.utils.HexUtils;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.widget.PromptDialogs;
import com.wellarix.thermometer.widget.RoundProgressBar;
import com.yanzhenjie.permission.b;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import static com.wellarix.thermometer.activity.SmartPregnancyApplication.appContext;
import static com.wellarix.thermometer.activity.SmartPregnancyApplication.bindState;
import static com.wellarix.thermometer.activity.SmartPregnancyApplication.bleService;
import static com.wellarix.thermometer.activity.SmartPregnancyApplication.foundDevices;
import static com.wellarix.thermometer.activity.SmartPregnancyApplication.otaRunning;
import static com.wellarix.thermometer.activity.SmartPregnancyApplication.syncChecked;
import static com.wellarix.thermometer.activity.SmartPregnancyApplication.syncState;

/**
 * Registered as a listener on bleService and DataSyncManager in initData and removed in onDestroy;
 * list taps arrive through onItemClick and button taps through the overridden onClick, which
 * bindViews sets on each button.
 */
public class MyDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener, BleDataListener, DataSyncManager.ProgressListener {

    /**
     * Scan window: setSearching posts scanTimeoutTask with this delay, so a scan stops itself
     * after 12 seconds unless stopped earlier.
     */
    private static final long            SCAN_TIMEOUT_MS      = 12000;
    /**
     * Number of disconnects tolerated while pairing a new device; onItemClick and the reconnect
     * branch of the top button reset remainingBindRetries to it, and onStatusChanged counts it
     * down.
     */
    private              int             MAX_BIND_RETRIES     = 3;
    private              int             remainingBindRetries = MAX_BIND_RETRIES;
    /**
     * Extra key under which the about-page URL, or the text "failed" when fetching it fails, is
     * handed to KnowAboutWellarixActivity.
     */
    public static final  String          SHOP_URL_KEY         = "wellarix_wei_shop_url";
    private              AnimationDrawable      guideAnimation;
    private              BluetoothAdapter       bluetoothAdapter;
    private              ImageView              guideImage;
    private              RelativeLayout         coverLayout;
    private              DeviceListAdapter      deviceAdapter;
    private              ProgressBar            syncProgressBar;
    private              RelativeLayout         boundSearchLayout;
    private              RelativeLayout         activeDeviceLayout;
    private              RoundProgressBar       batteryProgressBar;
    private              TextView               activeDeviceText;
    private              RelativeLayout         batteryLevelLayout;
    private              TextView               versionText;
    private              TextView               syncTimeText;
    private              ListView               deviceListView;
    private              TextView               topButton;
    private              TextView               bottomButton;
    private              RelativeLayout         doingLayout;
    private              TextView               doingText;
    private              PrefsDeviceStore       bleDeviceStore;
    private              TextView               titleText;
    private              BluetoothDevice        selectedDevice;
    /**
     * Set by the first battery broadcast, so later battery broadcasts neither redraw the gauge nor
     * resend the type 1 frame; it is cleared only when a refresh request is consumed on the next
     * connect.
     */
    private              boolean                batteryLevelReceived = false;
    /**
     * Half of the max last passed to onSyncProgress; the sync-end broadcast reuses it to fill the
     * bar.
     */
    private              int                    syncTargetCount      = 0;
    /**
     * Set by the refresh broadcast and consumed on the next STATE_CONNECTED of a bound device,
     * where it re-arms batteryLevelReceived.
     */
    private              boolean                refreshRequested     = false;

    private Handler scanHandler = new Handler();
    /**
     * Runs when the scan window ends and has the same effect as setSearching(false), except that
     * it does not need to remove itself from the handler.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            setButtonEnabled(topButton, true);
            bluetoothAdapter.stopLeScan(scanCallback);
            bindState = BindState.SEARCH_FINISHED;
        }
    };

    private Handler bindHandler = new Handler();
    /**
     * Posted with a 60 second delay whenever a connect is started or awaited, and cancelled
     * directly or through showBoundView and showUnboundView once an outcome is known.
     */
    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // A stored device means this was a reconnect; the bindTimedOut flag set below makes
            // onStatusChanged drop later events for it until the top button starts a new
            // reconnect.
            if (isDeviceBound()) {
                bindState = BindState.BOUND_SEARCH_FAILED;
                showBoundView(false);
                showToast("连接失败");
                bindTimedOut = true;
            } else {
                bindState = BindState.BOUND_SEARCH_FAILED;
                // showBindingView disables both buttons and shows the busy overlay; the following
                // setSyncingView(false, false) hides the overlay and re-enables them so the user
                // can retry or leave.
                showBindingView();
                showToast("绑定超时");
                setSyncingView(false, false);
            }
        }
    };

    private Handler syncHandler = new Handler();
    /**
     * Armed for 40 seconds by the sync-start broadcast and re-armed for 30 seconds after each
     * progress update with a positive max; when it fires it ends the overlay and asks bleService
     * to stop syncing.
     */
    private Runnable syncTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showToast("数据同步超时");
            setSyncingView(true, false);
            bleService.stopSync();
        }
    };

    private String logTag = "MyDeviceActivity";

    /**
     * True after a reconnect timed out; while it is set, onStatusChanged ignores events for the
     * bound device. The reconnect branch of the top button clears it before connecting again.
     */
    private boolean bindTimedOut = false;
    /**
     * Set when the starting Intent carries any extras. Then the guide cover is shown on start, and
     * back, the title's left button and leaving after unbinding open HomeActivity first.
     */
    private boolean launchedFromHome = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        if (getIntent().getExtras() != null) {
            launchedFromHome = true;
        }
        // Views must be bound before initData, which reads the stored device and draws through
        // these fields.
        bindViews();

        StatusBarUtils.setStatusBarColor2(this, Color.parseColor("#FF94A3"), 40);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here and set again in each onResume.
        otaRunning = false;

        // 停用可能的任务
        cancelAllCallbacks();

        // Undoes the listener registrations made in initData.
        DataSyncManager.removeListener(this);
        bleService.removeListener(this);

        // With a stored device, BOUNDING and BOUND_SEARCH_FAILED are kept for the next visit and
        // any other state becomes MY_DEVICE. Without one, a running scan is stopped, the service
        // binding and the store are cleared and the state returns to NOT_BOUND, so an unfinished
        // pairing is abandoned.
        if (isDeviceBound()) {
            if (bindState != BindState.BOUNDING) {
                if (bindState == BindState.BOUND_SEARCH_FAILED) {
                    bindState = BindState.BOUND_SEARCH_FAILED;
                } else {
                    bindState = BindState.MY_DEVICE;
                }
            }
        } else {
            if (bindState == BindState.SEARCHING) {
                setSearching(false);
            }

            bleService.unbindDevice();
            bleDeviceStore.clearDevice();
            bindState = BindState.NOT_BOUND;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so broadcasts are handled only while the
        // activity is resumed.
        CommonUtils.registerReceiver(this, stateReceiver, createStateFilter());
        otaRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

    @Override
    public void onBackPressed() {
        // When started with extras, HomeActivity is opened before this activity is finished.
        if (launchedFromHome) {
            openActivity(HomeActivity.class);
        }
        finishActivity();
    }

    /**
     * Scanning needs BLE support, an enabled adapter and the permission checked by
     * hasBlePermission. A missing permission first shows an explanation dialog, and unusable
     * Bluetooth leaves the unbound page.
     */
    private void checkAndStartSearch() {
        if (checkBluetoothAvailable()) {
            if (hasBlePermission()) {
                startScanning();
            } else {
                showPermissionDialog();
            }
        } else {
            showUnboundView();
        }
    }

    /**
     * Each timeout is posted on its own handler, so each must be removed from that handler.
     */
    private void cancelAllCallbacks() {
        scanHandler.removeCallbacks(scanTimeoutTask);
        bindHandler.removeCallbacks(bindTimeoutTask);
        syncHandler.removeCallbacks(syncTimeoutTask);
    }

    /**
     * Reached only from the confirm button of the explanation dialog. The builder asks for the
     * same permission that hasBlePermission checks; the first registered callback starts scanning
     * and the second hands its list back to the library together with this activity.
     */
    private void requestBlePermission() {
        new com.yanzhenjie.permission.h.a_2() {
            @Override
            public void a() {
                startScanning();
            }
        };
        b.b(this)
                .c()
                .a(com.yanzhenjie.permission.e.a_2.d)
                .a(new com.yanzhenjie.permission.a_2<List<String>>() {
                    @Override
                    public void a(List<String> data) {
                        startScanning();
                    }
                })
                .b(new com.yanzhenjie.permission.a_2<List<String>>() {
                    @Override
                    public void a(@g0 List<String> data) {
                        b.a(MyDeviceActivity.this, data);
                    }
                })
                .start();
    }

    /**
     * bindState is set before drawing so that onItemClick, onDestroy and the unbind dialog can see
     * that a scan is running and stop it.
     */
    private void startScanning() {
        bindState = BindState.SEARCHING;
        showDeviceListView();
        setSearching(true);
    }

    /**
     * Shows the stored time of the last sync, or a not-yet-synced note when no data has been
     * synced.
     */
    private void updateSyncTime() {
        if (PreferenceStore.hasSyncedData(appContext)) {
            String syncTime = DateUtils.formatTime(PreferenceStore.getLastSyncTime(appContext));
            syncTimeText.setText("已同步至: " + syncTime);
        } else {
            syncTimeText.setText("数据还未同步");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A running scan is stopped first so the list is not refilled while a connection is being
        // set up.
        if (bindState == BindState.SEARCHING) {
            setSearching(false);
        }

        BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
        // Kept so bindSelectedDevice can save this device once onStatusChanged reports
        // STATE_CONNECTED; nothing is stored yet, so the unbound branch of onStatusChanged handles
        // the result.
        selectedDevice = device;

        syncChecked = true;
        remainingBindRetries = MAX_BIND_RETRIES;

        bleService.connectDevice(device.getName(), device.getAddress());
        deviceAdapter.clearDevices();
        bindState = BindState.BOUNDING;
        showBindingView();
        // If no outcome arrives within 60 seconds, bindTimeoutTask takes its unbound branch and
        // returns to the binding page.
        bindHandler.postDelayed(bindTimeoutTask, 60000L);
    }

    /**
     * Besides checking, this assigns bluetoothAdapter, which setSearching and scanTimeoutTask use;
     * every path to startScanning passes through here first.
     */
    private boolean checkBluetoothAvailable() {
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }

        BluetoothManager bleManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bleManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            showToast("蓝牙尚未可用，请确认蓝牙是否已经打开。");
            return false;
        }

        return true;
    }

    private void updateViewByBindState() {
        if (isDeviceBound()) {
            goToMyDevice2();
        } else {
            showUnboundView();
        }
    }

    /**
     * Redraws from bindState. MY_DEVICE and BOUND_SEARCH_FAILED show the device page and send a
     * type 11 frame. BOUNDING shows the page without device data and restarts the 60 second bind
     * timeout. Any other state draws nothing here.
     */
    private void goToMyDevice2() {
        LogUtils.logWarn(logTag, "goToMyDevice() -- " + SmartPregnancyApplication.bindState + " - " + SmartPregnancyApplication.syncState);

        // 绑定成功
        if (bindState == BindState.MY_DEVICE ||
                bindState == BindState.BOUND_SEARCH_FAILED)
        {
            // Only MY_DEVICE shows the battery percentage; a failed search shows the empty gauge
            // and placeholder texts.
            if (bindState == BindState.BOUND_SEARCH_FAILED) {
                showBoundView(false);
            } else {
                showBoundView(true);
            }

            // 同步
            if (syncState == SyncState.SYNCING) {
                setSyncingView(true, true);
            } else {
                setSyncingView(true, false);
            }

            byte[] cmd = BleDataParser.buildType11();
            bleService.sendFrame(cmd, true);
        }

        // 仍在绑定中, 继续等待
        else if (bindState == BindState.BOUNDING) {
            // showBoundView removes bindTimeoutTask, so the timer has to be posted after it or it
            // would be cancelled straight away.
            showBoundView(false);
            setSyncingView(false, true);
            bindHandler.postDelayed(bindTimeoutTask, 60000L);
        }
    }

    private boolean hasBlePermission() {
        return b.b(this, com.yanzhenjie.permission.e.a_2.d);
    }

    private void finishActivity() {
        ActivityStackManager.getInstance().finishActivity(this);
    }

    /**
     * Registered only between onResume and onPause. The optional EXTRA_DATA string is read for
     * every action before it dispatches on the action name.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        String tag = "MyDeviceActivity";
        String extraData;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            extraData = intent.getStringExtra("com.wellarix.thermometer.EXTRA_DATA");
            LogUtils.logWarn(tag, action);

            if ("com.wellarix.thermometer.ACTION_REFRESH_MYDEVICE_ACTIVITY".equals(action)) {
                // Only marks the request; the battery gate is reset on the next connect of the
                // bound device.
                refreshRequested = true;

            } else if ("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL1".equals(action)
                    || "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL2".equals(action)
                    || "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL3".equals(action)
                    || "com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL_NORMAL".equals(action))
            {
                LogUtils.logWarn(tag, "ACTION_RTD_BATTERY_LEVEL1,2,3");
                // Only the first battery report is handled. extraData must be a decimal integer
                // string, or parseInt throws. The type 1 frame and the sync-time refresh also
                // happen once each time the gate opens.
                if (batteryLevelReceived == false) {
                    batteryLevelReceived = true;
                    batteryProgressBar.setShowPercent(true);
                    batteryProgressBar.setProgress(Integer.parseInt(extraData));

                    byte[] cmd = BleDataParser.buildType1();
                    bleService.sendFrame(cmd, true);
                    updateSyncTime();
                }
            }

            else if ("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4".equals(action)) {
                // A too-low battery is treated as a failed bind. The binding page it shows leaves
                // both buttons disabled with the overlay on.
                showToast("设备电量太低, 请充电");
                bindState = BindState.BOUND_SEARCH_FAILED;
                showBindingView();
            } else if ("com.wellarix.thermometer.ACTION_RTD_DEVICE_VERSION".equals(action)) {
                // EXTRA_DATA holds a hex string; its bytes are read as a float from offset 0 and
                // shown as the version.
                float version = ByteUtils.bytesToFloat(ByteUtils.hexStringToBytes(extraData), 0);

                String versionInfo = "版本号: " + String.valueOf(version);
                versionText.setText(versionInfo);
            }

            else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_END".equals(action)) {
                showToast("数据同步完成");
                updateSyncTime();
                // Fills the bar by passing the stored target as both count and max. Example: a
                // sync reported max 20, so syncTargetCount is 10; this call sets max and progress
                // to 10 / 2 = 5 and posts a new 30 second timeout. The next line removes that
                // timeout, so the order must stay.
                onSyncProgress(syncTargetCount, syncTargetCount);
                syncHandler.removeCallbacks(syncTimeoutTask);
                setSyncingView(true, false);
            }

            else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_START".equals(action)) {
                // The 40 second timeout covers the gap until the first progress update, which
                // replaces it with a 30 second one.
                setSyncingView(true, true);
                syncHandler.postDelayed(syncTimeoutTask, 40000);
            }

            else if ("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR".equals(action)) {
                syncHandler.removeCallbacks(syncTimeoutTask);

                showToast("数据同步失败");
                setSyncingView(true, false);
            }

            else if ("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST".equals(action)) {
                // Forwards every extra of the broadcast unchanged to the OTA screen.
                Intent otaIntent = new Intent();
                otaIntent.putExtras(intent.getExtras());
                otaIntent.setClass(MyDeviceActivity.this, MyDeviceOtaActivity.class);
                startActivity(otaIntent);
            }
        }
    };

    /**
     * Each action added here must match a string tested in stateReceiver, and the two prefixes
     * must be copied exactly. ACTION_INVALID_BBT has no branch there, so it is only logged.
     */
    private static IntentFilter createStateFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL1");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL2");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL3");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL_NORMAL");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_RTD_DEVICE_VERSION");

        intentFilter.addAction("com.wellarix.thermometer.ACTION_REFRESH_MYDEVICE_ACTIVITY");

        intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST");

        intentFilter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_END");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_START");
        intentFilter.addAction("com.wellarix.thermometer.ACTION_SYNC_DATA_ERROR");

        intentFilter.addAction("com.wellarix.smartpregnancy.ACTION_INVALID_BBT");

        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        LogUtils.logWarn(logTag, "onClick ************************ " + bindState);
        switch (v.getId()){
            case R.id.button_exit:
                // guideAnimation is assigned only in initData when launchedFromHome is true. Exit
                // hides the cover but keeps its space (INVISIBLE); the seek button removes it
                // (GONE) and starts a search.
                guideAnimation.stop();
                topButton.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.button_guide_seek:
                guideAnimation.stop();
                topButton.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.GONE);
                checkAndStartSearch();
                break;

            case R.id.btn_base_title_left:
                if (launchedFromHome) {
                    openActivity(HomeActivity.class);
                }
                finishActivity();
                break;

            case R.id.tv_active_device1:
                PromptDialogs.showDeviceGuide(MyDeviceActivity.this);
                break;

            // The meaning of the bottom button depends on state. On the device page it unbinds;
            // with nothing stored and NOT_BOUND it opens the about page; on the binding page or
            // the device list it leaves the page. With a stored device in BOUNDING it does
            // nothing.
            case R.id.tv_bottom:
                if (isDeviceBound()) {
                    if (bindState == BindState.MY_DEVICE || bindState == BindState.BOUND_SEARCH_FAILED) {
                        showUnbindDialog(MyDeviceActivity.this);
                    }
                } else {
                    if (bindState == BindState.NOT_BOUND) {
                        openAboutWellarix();
                    } else {
                        if (launchedFromHome) {
                            openActivity(HomeActivity.class);
                        }
                        // Leaving without a stored device lets onDestroy clear any half-finished
                        // pairing.
                        finishActivity();
                    }
                }
                break;

            case R.id.tv_top:
                // 绑定设备
                if (isDeviceBound()) {
                    // 手动同步
                    if (bleService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                        // Connected: a manual sync. Any pending sync timeout is dropped and the
                        // overlay is shown; the sync-start broadcast re-arms the timeout when it
                        // arrives.
                        syncHandler.removeCallbacks(syncTimeoutTask);
                        syncChecked = true;
                        bleService.scheduleRssiRead(10);
                        setSyncingView(true, true);
                    }
                    // 重新连接
                    else {
                        // Not connected: reconnect to the stored device. Clearing bindTimedOut
                        // lets onStatusChanged handle this attempt's events again, and the 60
                        // second timeout guards the attempt.
                        SmartDevice lastDevice = bleDeviceStore.getDevice();
                        String address = lastDevice.getDeviceAddress();
                        String name = lastDevice.getDeviceName();

                        syncChecked = true;
                        remainingBindRetries = MAX_BIND_RETRIES;
                        bindTimedOut = false;
                        bindHandler.postDelayed(bindTimeoutTask, 60000L);
                        bleService.connectDevice(name, address);
                        setSyncingView(false, true);
                    }
                }

                // 搜索设备
                else {
                    checkAndStartSearch();
                }
                break;

            default:
                break;
        }
    }

    private void initData() {
        // The store must exist before updateViewByBindState, which reads it through isDeviceBound.
        bleDeviceStore = PrefsDeviceStore.getInstance(this);

        SmartPregnancyApplication.bleService.addListener(this);
        DataSyncManager.addListener(this);

        updateViewByBindState();
        // The animated guide cover is shown only when started with extras; the top button stays
        // hidden until the cover is closed.
        if (launchedFromHome) {
            topButton.setVisibility(View.INVISIBLE);
            coverLayout.setVisibility(View.VISIBLE);
            guideAnimation = (AnimationDrawable) guideImage.getDrawable();
            guideAnimation.start();
        } else {
            coverLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        findViewById(R.id.btn_base_title_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_base_title_content);

        syncProgressBar = (ProgressBar) findViewById(R.id.pb_syncing);
        boundSearchLayout = (RelativeLayout) findViewById(R.id.rl_bound_search);

        activeDeviceLayout = (RelativeLayout) findViewById(R.id.rl_active_device);
        activeDeviceText = (TextView) findViewById(R.id.tv_active_device1);
        activeDeviceText.setOnClickListener(this);

        batteryLevelLayout = (RelativeLayout) findViewById(R.id.rl_battery_level);
        batteryProgressBar = (RoundProgressBar) findViewById(R.id.pb_battery_level);
        versionText = (TextView) findViewById(R.id.tv_version);
        syncTimeText = (TextView) findViewById(R.id.tv_sync_time);

        deviceListView = (ListView) findViewById(R.id.lv_device_list);
        // The adapter is built on the application-wide foundDevices list.
        deviceAdapter = new DeviceListAdapter(this, foundDevices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);

        topButton = (TextView) findViewById(R.id.tv_top);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);

        doingLayout = (RelativeLayout) findViewById(R.id.rl_doing);
        doingText = (TextView) findViewById(R.id.tv_doing);

        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        coverLayout.setOnClickListener(this);
        findViewById(R.id.button_exit).setOnClickListener(this);
        findViewById(R.id.button_guide_seek).setOnClickListener(this);
        guideImage = (ImageView)findViewById(R.id.imageView_guide);
    }

    /**
     * 是否已经绑定设备
     */
    private boolean isDeviceBound() {
        // Bound means that the stored address is non-null, non-empty and not the text
        // "cancelBound"; a null address or "cancelBound" both give false. The result follows the
        // store, so it changes as soon as bindSelectedDevice or an unbind writes it.
        SmartDevice savedDevice = bleDeviceStore.getDevice();
        String savedDeviceAddress = savedDevice.getDeviceAddress();

        if ((savedDeviceAddress != null) &&
                (savedDeviceAddress.length() > 0) &&
                (!savedDeviceAddress.equals("cancelBound")) &&
                (!savedDeviceAddress.equals("")))
        {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Fetches the about-page URL off the main thread, then opens KnowAboutWellarixActivity with
     * either that URL or "failed".
     */
    private void openAboutWellarix() {
        new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object response = null;
                UserLoginInfo loginInfo = UserInfoStore.getLoginInfo(MyDeviceActivity.this);
                String loginId = loginInfo.id;

                // Without a login id no request is made, and the null result leads to the failed
                // path.
                if (TextUtils.isEmpty(loginId)) {
                    return null;
                }

                List<BasicNameValuePair> infoParams = CommonUtils.createParamList();
                infoParams.add(new BasicNameValuePair("uid", loginId));
                response = WellarixApi.getAboutWellarixUrl(infoParams, MyDeviceActivity.this);

                return response;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Success needs a KnowAboutWellarixUrl whose return_code is "0" and whose
                // return_data is present; any other result opens the page with "failed".
                if ((result == null) || !(result instanceof KnowAboutWellarixUrl)) {
                    LogUtils.logWarn(logTag, "return type error");
                    openAboutWellarixFailed();
                    return;
                }

                KnowAboutWellarixUrl responseData = (KnowAboutWellarixUrl) result;
                if (responseData.return_code.equals("0")) {
                    KnowAboutWellarixUrlBean returnData = responseData.return_data;
                    if (returnData != null) {

                        Intent intent = new Intent(MyDeviceActivity.this, KnowAboutWellarixActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString(SHOP_URL_KEY, returnData.about_wellarix_url);
                        intent.putExtras(mBundle);
                        startActivity(intent);

                    } else {
                        openAboutWellarixFailed();
                    }
                } else {
                    LogUtils.logWarn(logTag, "return_code error");
                    openAboutWellarixFailed();
                }
            }
        }.execute();
    }

    /**
     * Connection events from bleService. The work is moved to the UI thread because it redraws
     * views. Whether a device is stored selects between reconnect handling and first-time pairing.
     */
    @Override
    public void onStatusChanged(final int newState){
        LogUtils.logWarn(logTag, "bleStateChange() " + newState + " - " + isDeviceBound());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 已绑定的设备连接状态变化
                if (isDeviceBound()) {
                    // After a reconnect timed out, events are dropped until the top button starts
                    // a new reconnect.
                    if (bindTimedOut) {
                        return;
                    }

                    // 连接成功
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // A pending refresh request re-arms the one-time battery handling for this
                        // connection.
                        if (refreshRequested) {
                            batteryLevelReceived = false;
                            refreshRequested = false;
                        }
                        bindState = BindState.MY_DEVICE;
                        // Sends the same type 11 frame as goToMyDevice2. The page layout is not
                        // redrawn here; only the overlay is hidden and the bind timeout cancelled.
                        byte[] cmd = BleDataParser.buildType11();
                        bleService.sendFrame(cmd, true);
                        setSyncingView(false, false);
                        bindHandler.removeCallbacks(bindTimeoutTask);
                        bindTimedOut = false;
                    }

                    // 等待连接
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A pending sync timeout is dropped when the link goes down during a sync.
                        if (syncState == SyncState.SYNCING) {
                            syncHandler.removeCallbacks(syncTimeoutTask);
                        }
                        bindState = BindState.BOUND_SEARCH_FAILED;
                        showBoundView(false);
                        setSyncingView(false, false);
                    }

                    else if (newState == 1002) {
                        // State 1002 is handled like a disconnect plus a toast, but leaves any
                        // sync timeout pending.
                        showToast("信号弱");
                        bindState = BindState.BOUND_SEARCH_FAILED;
                        showBoundView(false);
                        setSyncingView(false, false);
                    }

                    else if (newState == 1001) {
                        // State 1001 is handled like a disconnect without the toast and without
                        // touching the sync timeout.
                        bindState = BindState.BOUND_SEARCH_FAILED;
                        showBoundView(false);
                        setSyncingView(false, false);
                    }
                }

                // 未绑定的设备连接状态变化
                else {
                    // No stored device yet: a connect completes the pairing of selectedDevice.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        bindSelectedDevice();
                    }

                    // 等待连接
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Post-decrement: starting from 3, the checks see 3, 2, 1 and 0. The first
                        // three disconnects are tolerated, and the fourth gives up with the
                        // counter at -1. cancelAllCallbacks stops the bind timeout so it cannot
                        // fire afterwards.
                        if (remainingBindRetries-- <= 0) {
                            cancelAllCallbacks();
                            showToast("请重新绑定");
                            bindState = BindState.BOUND_SEARCH_FAILED;
                            showBindingView();
                            setSyncingView(false, false);
                        }
                    }

                    else if (newState == 1002) {
                        // State 1002 gives up at once without using the retry count.
                        cancelAllCallbacks();
                        showToast("信号弱, 请重新绑定");
                        bindState = BindState.BOUND_SEARCH_FAILED;
                        showBindingView();
                        setSyncingView(false, false);
                    }
                }

            }
        });

    }

    /**
     * 记录要连接的设备
     */
    public void bindSelectedDevice() {
        // With no device chosen in this activity there is nothing to save, and the connect event
        // is ignored.
        if (selectedDevice == null) {
            return;
        }

        SmartDevice device = new SmartDevice();
        device.setDeviceAddress(selectedDevice.getAddress());
        device.setDeviceName(selectedDevice.getName());
        // Saving the device makes isDeviceBound true, so later connection events take the bound
        // branch and leaving the page keeps the binding.
        bleDeviceStore.setDevice(device);

        // 成功连接才算绑定成功
        bindHandler.removeCallbacks(bindTimeoutTask);
        bindState = BindState.MY_DEVICE;
        SmartPregnancyApplication.bleService.device = device;

        // With bindState at MY_DEVICE this draws the device page and sends the type 11 frame.
        goToMyDevice2();
    }

    /**
     * Empty: raw frames are not handled on this page.
     */
    @Override
    public void onDataReceived(byte[] frameType, byte[] framePayload) {
    }

    /**
     * Progress from DataSyncManager. The bar's max is half the reported max, and progress is
     * clamped to it; count 7 of max 20 shows 7 of 10, and count 25 shows 10 of 10. The timeout is
     * removed first and re-armed for 30 seconds only when max is positive, so a zero max leaves no
     * timeout pending.
     */
    @Override
    public void onSyncProgress(int count, int max) {
        syncHandler.removeCallbacks(syncTimeoutTask);

        int progressMax = max / 2;
        syncTargetCount = progressMax;
        syncProgressBar.setMax(progressMax);
        if (count < progressMax) {
            syncProgressBar.setProgress(count);
        } else {
            syncProgressBar.setProgress(progressMax);
        }

        if (max <= 0) {
            return;
        }
        syncHandler.postDelayed(syncTimeoutTask, 30000L);
        LogUtils.logWarn(logTag, "progress = " + count + " / " + progressMax);
    }

    /**
     * Draws the page for no stored device. It also cancels the bind timeout and, through
     * setButtonEnabled, restores the dimmed top button.
     */
    private void showUnboundView() {
        titleText.setText("绑定设备");

        setButtonEnabled(topButton, true);

        bindHandler.removeCallbacks(bindTimeoutTask);
        syncProgressBar.setVisibility(View.GONE);
        boundSearchLayout.setVisibility(View.VISIBLE);
        activeDeviceLayout.setVisibility(View.VISIBLE);

        batteryProgressBar.setVisibility(View.GONE);
        batteryLevelLayout.setVisibility(View.GONE);
        versionText.setVisibility(View.GONE);
        syncTimeText.setVisibility(View.GONE);

        deviceListView.setVisibility(View.GONE);

        topButton.setText("开始绑定");
        bottomButton.setText("了解Himama智能备孕仪");

        doingLayout.setVisibility(View.GONE);
        topButton.setEnabled(true);
        bottomButton.setEnabled(true);
    }

    /**
     * 设置当前搜索状态
     * @param searchState true-搜索  false-停止搜索
     */
    private void setSearching(boolean searchState) {
        // Starting clears the old results, drops any GATT connection before the LE scan and posts
        // the 12 second stop; stopping undoes these steps and marks the search finished.
        // bluetoothAdapter must already be set by checkBluetoothAvailable.
        if (searchState) {
            setButtonEnabled(topButton, false);

            deviceAdapter.clearDevices();
            bleService.disconnectGatt();
            bluetoothAdapter.startLeScan(scanCallback);

            // 设定一定时间后自动停止搜索
            scanHandler.postDelayed(scanTimeoutTask, SCAN_TIMEOUT_MS);
        } else {
            setButtonEnabled(topButton, true);

            scanHandler.removeCallbacks(scanTimeoutTask);
            bluetoothAdapter.stopLeScan(scanCallback);
            bindState = BindState.SEARCH_FINISHED;
        }
    }

    /**
     * Scan results can arrive off the main thread, so each one is moved to the UI thread before it
     * touches the adapter.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only devices whose name contains "wellarix" (case-sensitive) are listed.
                    // Nameless devices are skipped, and so are records that HexUtils.isAckResponse
                    // accepts.
                    if (device.getName() == null || device.getName().indexOf("wellarix") < 0) {
                        return;
                    }

                    if (HexUtils.isAckResponse(scanRecord)) {
                        return;
                    }

                    deviceAdapter.addDevice(device);
                }
            });

        }
    };

    /**
     * isSyncing toggles the busy overlay and both buttons, and isBound toggles the sync progress
     * bar. It uses plain setEnabled, so the alpha set by setButtonEnabled is left as it is.
     */
    private void setSyncingView(boolean isBound, boolean isSyncing) {
        if (isSyncing) {
            doingLayout.setVisibility(View.VISIBLE);
            doingText.setText("同步数据");
            topButton.setEnabled(false);
            bottomButton.setEnabled(false);
        } else {
            doingLayout.setVisibility(View.GONE);
            topButton.setEnabled(true);
            bottomButton.setEnabled(true);
        }

        if (isBound) {
            syncProgressBar.setVisibility(View.VISIBLE);
        } else {
            syncProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示绑定设备的状态, 按钮不可用
     */
    private void showBindingView() {
        // The buttons stay disabled until a caller runs setSyncingView(false, false), as
        // bindTimeoutTask and the failure branches of onStatusChanged do; the low-battery
        // broadcast does not.
        titleText.setText("绑定设备");

        syncProgressBar.setVisibility(View.GONE);
        boundSearchLayout.setVisibility(View.VISIBLE);
        activeDeviceLayout.setVisibility(View.GONE);

        batteryProgressBar.setVisibility(View.GONE);
        batteryLevelLayout.setVisibility(View.GONE);
        versionText.setVisibility(View.GONE);
        syncTimeText.setVisibility(View.GONE);

        deviceListView.setVisibility(View.GONE);

        topButton.setText("继续绑定");
        bottomButton.setText("暂不绑定");

        doingLayout.setVisibility(View.VISIBLE);
        doingText.setText("绑定设备");
        topButton.setEnabled(false);
        bottomButton.setEnabled(false);
    }

    /**
     * 我的设备页面基本状态
     * @param isBleDeviceUsable true-搜索到此设备 false-尚未搜索到此设备
     */
    private void showBoundView(boolean isBleDeviceUsable) {
        // The overlay and the buttons' enabled state are left to setSyncingView.
        titleText.setText("我的设备");

        // Because the bind timeout is cancelled here, goToMyDevice2 posts it again only after this
        // call.
        bindHandler.removeCallbacks(bindTimeoutTask);
        syncProgressBar.setVisibility(View.GONE);
        boundSearchLayout.setVisibility(View.GONE);
        activeDeviceLayout.setVisibility(View.GONE);

        batteryProgressBar.setVisibility(View.VISIBLE);
        batteryLevelLayout.setVisibility(View.VISIBLE);
        versionText.setVisibility(View.VISIBLE);
        syncTimeText.setVisibility(View.VISIBLE);
        // Without a usable device, the battery, version and sync time are reset to placeholders
        // instead of keeping values from an earlier connection.
        if (isBleDeviceUsable) {
            batteryProgressBar.setShowPercent(true);
        } else {
            batteryProgressBar.setShowPercent(false);
            batteryProgressBar.setProgress(0);
            versionText.setText("固件设备");
            syncTimeText.setText("");
        }

        deviceListView.setVisibility(View.GONE);

        topButton.setText("手动同步");
        bottomButton.setText("解除绑定");
    }

    /**
     * Shown when a scan starts. The top button then restarts the scan and the bottom one leaves
     * the page.
     */
    private void showDeviceListView() {
        titleText.setText("设备列表");

        syncProgressBar.setVisibility(View.GONE);
        boundSearchLayout.setVisibility(View.GONE);
        activeDeviceLayout.setVisibility(View.GONE);

        batteryProgressBar.setVisibility(View.GONE);
        batteryLevelLayout.setVisibility(View.GONE);
        versionText.setVisibility(View.GONE);
        syncTimeText.setVisibility(View.GONE);

        deviceListView.setVisibility(View.VISIBLE);

        topButton.setText("重新搜索");
        bottomButton.setText("暂不绑定");

        doingLayout.setVisibility(View.GONE);
        topButton.setEnabled(true);
        bottomButton.setEnabled(true);
    }

    /**
     * Disabled buttons are also dimmed to 30% opacity.
     */
    private void setButtonEnabled(TextView button, boolean enable) {
        if (!enable) {
            button.setEnabled(false);
            button.setAlpha(0.3f);
        } else {
            button.setEnabled(true);
            button.setAlpha(1);
        }
    }

    /**
     * Opens the about page with "failed" in place of a URL.
     */
    private void openAboutWellarixFailed() {
        Intent intent = new Intent(MyDeviceActivity.this, KnowAboutWellarixActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString(SHOP_URL_KEY, "failed");
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Explains the permission first. Only the confirm button goes on to request it; cancel just
     * closes the dialog.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.string_access_requirements)
                .setMessage(R.string.string_ble_hint_msg)
                .setNeutralButton(R.string.string_cancel, null)
                .setPositiveButton(R.string.string_affirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestBlePermission();
                    }
                }).create().show();
    }

    /**
     * Bottom-aligned, full-width confirmation dialog. Button ids and labels are crossed:
     * btn_device_ok is labelled cancel and only dismisses, while btn_device_cancel is labelled
     * unbind and does the unbinding.
     */
    private void showUnbindDialog(Context context) {
        Dialog unbindDialog = new Dialog(context, R.style.smart_dialog);
        View layout = View.inflate(context, R.layout.view_dialog_device_info, null);

        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        TextView content = (TextView) layout.findViewById(R.id.tv_content);
        Button btnOk = (Button) layout.findViewById(R.id.btn_device_ok);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_device_cancel);
        btnOk.setText("取消");
        btnCancel.setText("解绑");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unbindDialog != null && unbindDialog.isShowing()) {
                    unbindDialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unbindDialog != null && unbindDialog.isShowing()) {
                    unbindDialog.dismiss();
                }

                // Unbinding stops any scan and removes this listener before clearing the store and
                // the service binding. It then cancels the bind timeout and resets both shared
                // states. If onDestroy then runs, it finds no stored device and repeats its
                // unbound cleanup.
                if (bindState == BindState.SEARCHING) {
                    setSearching(false);
                }
                bleService.removeListener(MyDeviceActivity.this);
                bleDeviceStore.clearDevice();
                bleService.unbindDevice();
                bindHandler.removeCallbacks(bindTimeoutTask);

                bindState = BindState.NOT_BOUND;
                syncState = SyncState.SYNC_SUCCEED;

                if (launchedFromHome) {
                    openActivity(HomeActivity.class);
                }
                finishActivity();
            }
        });

        title.setText("解除绑定");
        content.setText("解除绑定后,可以使用其它手机连接设备, 或者更换新设备.");

        Window dialogWindow = unbindDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        unbindDialog.setContentView(layout);
        WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is set to the screen width, and the attributes are applied after show().
        localLayoutParams.width = dm.widthPixels;
        unbindDialog.setCanceledOnTouchOutside(true);
        unbindDialog.show();
        dialogWindow.setAttributes(localLayoutParams);
    }
}

/*
 * Runs the screen for a device firmware update over Bluetooth, moving between three panels: a
 * request prompt, a start confirmation and an in-progress view with a progress bar. onCreate binds
 * views first. initData then fills in version text from the intent, sets the shared appReady flag
 * and registers this activity with BleOtaUpdater, the BLE service and a broadcast receiver, and
 * onDestroy undoes each of these. Starting the update sends a broadcast and arms a five-minute
 * timeout. From then on the screen is driven by broadcasts for signal strength, restart, success
 * and error, and by progress and status callbacks.
 */
package com.wellarix.thermometer.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.BleDataListener;
import com.wellarix.thermometer.ble.BleOtaUpdater;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.utils.LogUtils;
import com.wellarix.thermometer.utils.StatusBarUtils;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;

public class MyDeviceOtaActivity extends BaseActivity implements BleOtaUpdater.ProgressListener, BleDataListener {

    /**
     * Same action string that the timeout broadcasts as a literal.
     */
    public static final String OTA_RESTART_ACTION = "com.wellarix.smartpregnancy.ACTION_OTA_REQUEST_RESTART";

    private TextView currentVersionView;

    private TextView newVersionView;

    private TextView otaInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_device_ota_activity);
        bindViews();
        StatusBarUtils.setStatusBarColor2(this, Color.parseColor("#FF94A3"), 40);
        initData();

    }

    private final BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        // Every received action is logged under this tag before it is handled.
        private String tag = "MyDeviceOtaActivity";
        // Success counts only after a restart broadcast has set this flag; each success clears it,
        // so a second success needs another restart.
        private boolean onRestart = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String str = intent.getStringExtra("com.wellarix.thermometer.EXTRA_DATA");
            LogUtils.logWarn(tag, action);

            if ("com.wellarix.smartpregnancy.ACTION_OTA_ERROR".equals(action)) {
                showToast("升级失败: " + str);
                // Errors end the screen at once, whatever panel is showing.
                ActivityStackManager.getInstance().finishActivity(MyDeviceOtaActivity.this);
            } else if ("com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED".equals(action)) {
                if (onRestart) {
                    onRestart = false;
                    // The refresh broadcast goes out only while the application's otaRunning flag
                    // is set; the toast and finish happen either way.
                    if(SmartPregnancyApplication.otaRunning){
                        sendBroadcast(new Intent("com.wellarix.thermometer.ACTION_REFRESH_MYDEVICE_ACTIVITY"));
                    }
                    showToast("升级成功");
                    ActivityStackManager.getInstance().finishActivity(MyDeviceOtaActivity.this);
                }
            } else if ("com.wellarix.smartpregnancy.ACTION_OTA_RSSI_ENOUGH".equals(action)) {
                // This is the only place that shows the in-progress panel; pressing start does not
                // switch to it.
                showStateLayout(R.id.ll_otaing);
            } else if ("com.wellarix.smartpregnancy.ACTION_RESTART_DEVICE".equals(action)) {
                onRestart = true;
            } else if("com.wellarix.smartpregnancy.ACTION_OTA_LOW_RSSI".equals(action)) {
                // Low signal only shows a toast; the screen stays open, and the timeout keeps
                // running if it was armed.
                showToast("升级失败: " + str);
            }
        }
    };

    private RelativeLayout requestOtaLayout;

    private RelativeLayout startOtaLayout;

    private LinearLayout otaingLayout;

    private ProgressBar otaProgress;

    private Button requestOtaButton;

    private Button cancelRequestButton;

    private Button startOtaButton;

    private Button cancelStartButton;

    /**
     * Shows exactly one of the three panels for a known id, and leaves all visibility unchanged
     * for any other id.
     */
    private void showStateLayout(int layoutId) {
        switch (layoutId) {
            case R.id.rl_request_ota:
                otaingLayout.setVisibility(View.GONE);
                requestOtaLayout.setVisibility(View.VISIBLE);
                startOtaLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_otaing:
                otaingLayout.setVisibility(View.VISIBLE);
                requestOtaLayout.setVisibility(View.GONE);
                startOtaLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_start_ota:
                otaingLayout.setVisibility(View.GONE);
                requestOtaLayout.setVisibility(View.GONE);
                startOtaLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initData() {
        SmartPregnancyApplication.appReady = true;
        // Views must already be bound, which is why onCreate calls bindViews before this.
        showStateLayout(R.id.rl_request_ota);

        Bundle b = getIntent().getExtras();
        ArrayList<String> str = b.getStringArrayList("com.wellarix.smartpregnancy.DEVICE_IMG_V");

        // Entry 0 is the new version, entry 1 the current one and entry 2 the description; a list
        // that is missing or shorter than three leaves the layout's default text.
        if (str != null && str.size() >= 3) {
            currentVersionView.setText("当前版本: " + str.get(1));
            newVersionView.setText("V" + str.get(0));
            otaInfoView.setText(str.get(2));
        }

        BleOtaUpdater.setProgressListener(this);
        SmartPregnancyApplication.bleService.addDataListener(this);
        // Registered last, after the listeners, and removed in onDestroy by unregisterReceiver.
        CommonUtils.registerReceiver(this, otaReceiver, buildReceiverFilter());
    }

    private void bindViews() {
        otaingLayout = (LinearLayout) findViewById(R.id.ll_otaing);
        requestOtaLayout = (RelativeLayout) findViewById(R.id.rl_request_ota);
        startOtaLayout = (RelativeLayout) findViewById(R.id.rl_start_ota);

        otaProgress = (ProgressBar) findViewById(R.id.pb_otaing);
        // Replaced by the first onProgress call, which sets the maximum to half the image count.
        otaProgress.setMax(100);
        requestOtaButton = (Button) findViewById(R.id.btn_request_ota);
        cancelStartButton = (Button) findViewById(R.id.btn_cancel_start_ota);
        cancelRequestButton = (Button) findViewById(R.id.btn_cancel_request_ota);
        startOtaButton = (Button) findViewById(R.id.btn_start_ota);

        // All four buttons route to onClick in this activity.
        requestOtaButton.setOnClickListener(this);
        cancelRequestButton.setOnClickListener(this);
        cancelStartButton.setOnClickListener(this);
        startOtaButton.setOnClickListener(this);

        currentVersionView = (TextView) findViewById(R.id.tv_current_version);
        newVersionView = (TextView) findViewById(R.id.tv_new_version);
        otaInfoView = (TextView) findViewById(R.id.tv_ota_info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in initData; appReady goes back to false along with it.
        unregisterReceiver(otaReceiver);
        SmartPregnancyApplication.appReady = false;
        // Removing the timeout stops it from sending a restart request and finishing after the
        // screen is gone. A successful update relies on this, because the timeout is not cancelled
        // on success.
        handler3.removeCallbacks(timeoutRunnable);
        SmartPregnancyApplication.bleService.removeDataListener(this);
        BleOtaUpdater.setProgressListener(null);
    }

    private IntentFilter buildReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_ERROR");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_SUCCEED");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_RESTART_DEVICE");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_RSSI_ENOUGH");
        filter.addAction("com.wellarix.smartpregnancy.ACTION_OTA_LOW_RSSI");
        return filter;
    }

    /**
     * Created on the main thread, so timeoutRunnable runs there and can show a toast and finish
     * the activity.
     */
    private Handler handler3 = new Handler();

    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Broadcasts the restart-request action before reporting failure and closing.
            sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST_RESTART"));
            showToast("升级失败, 超时");
            ActivityStackManager.getInstance().finishActivity(MyDeviceOtaActivity.this);

        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_request_ota:
                showStateLayout(R.id.rl_start_ota);
                break;
            case R.id.btn_cancel_start_ota:
            case R.id.btn_cancel_request_ota:
                ActivityStackManager.getInstance().finishActivity(this);
                break;
            case R.id.btn_start_ota:
                startOta();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused while the in-progress panel is visible; otherwise the screen closes
        // through ActivityStackManager instead of super.onBackPressed.
        if (otaingLayout.getVisibility() == View.VISIBLE) {
            showToast("设备升级中, 请耐心等待");
        } else {
            ActivityStackManager.getInstance().finishActivity(this);
        }
    }

    private void startOta() {
        sendBroadcast(new Intent("com.wellarix.smartpregnancy.ACTION_OTA_START"));
        // Removing first keeps repeated taps from stacking timeouts; 5*60*1000 is 300000 ms, five
        // minutes counted from the latest tap.
        handler3.removeCallbacks(timeoutRunnable);
        handler3.postDelayed(timeoutRunnable, 5*60*1000);
    }

    @Override
    public void onProgress(int progress, int imageCount) {
        // The bar's maximum is half of imageCount by integer division, and progress is clamped to
        // it: imageCount 401 gives a maximum of 200, and progress 250 shows as 200.
        int size = imageCount/2;
        otaProgress.setMax(size);
        if (progress < size) {
            otaProgress.setProgress(progress);
        }else{
            otaProgress.setProgress(size);
        }
    
        LogUtils.logWarn("MyDeviceOtaActivity", "progress = " + progress + " / " + size);
    }

    @Override
    public void onStatusChanged(int status) {
        // 1001: 设备不回数据
        if (status == 1001) {
            // Only this status ends the screen; any other value is ignored.
            showToast("升级失败, 设备不回数据");
            ActivityStackManager.getInstance().finishActivity(this);
        }
    }

    /**
     * Incoming data is not used; the screen follows broadcasts and the progress listener instead.
     */
    @Override
    public void onDataReceived(byte[] serviceUuid, byte[] characterUuid) {

    }
}

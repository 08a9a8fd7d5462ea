/*
 * Shows live temperature readings from the bound BLE thermometer and plots recent readings on a
 * curve until the shown value settles or about five minutes pass. pollTask runs on handler4 every
 * pollIntervalMs: it sets waiting, asks the service's sync controller for device time, and counts
 * how many polls in a row found the displayed text unchanged. The broadcast receiver takes only
 * the first temperature broadcast after each poll, writes it to contentText and adds a clamped
 * copy to a 20-entry history. Low battery, weak signal and disconnection stop polling and show a
 * placeholder instead.
 */
package com.wellarix.thermometer.activity.device;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.activity.BaseActivity;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.BleDataListener;
import com.wellarix.thermometer.ble.PrefsDeviceStore;
import com.wellarix.thermometer.preferences.BluetoothChecker;
import com.wellarix.thermometer.utils.ActivityStackManager;
import com.wellarix.thermometer.widget.customhome.RtdDynamicCurve;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a BleDataListener only to learn connection status changes; readings themselves
 * arrive by broadcast.
 */
public class MyDeviceRtdActivity extends BaseActivity implements BleDataListener, View.OnClickListener {

    private LinearLayout notBoundLayout;
    private TextView notBoundLabel, boundLabel;
    private LinearLayout boundLayout;
    public TextView titleText, contentText, statusText;
    public RtdDynamicCurve curve;
    private Button refreshButton, closeButton;
    /**
     * Also used as a marker: pollTask compares statusText with this text to tell that the last
     * reading was outside 35 to 42.
     */
    public String batteryWarning = "此功能会使设备电量消耗过快, 建议不要长时间连接";
    /**
     * With timeoutMs at 300000, a run checks for stability for up to about 100 polls, roughly five
     * minutes.
     */
    private int pollIntervalMs = 3000;
    private int timeoutMs = 300000;
    private int elapsedMs = 0;
    /**
     * stableCount must reach this many matches in a row, so the first poll that sets lastValue
     * plus five matching polls after it end the run.
     */
    private int stableThreshold = 5;
    /**
     * Displayed text at the previous poll; null after resetState, so the first poll of a run
     * always sets stableCount to 0.
     */
    private String lastValue;
    private int stableCount = 0;
    /**
     * Rolling history handed to the curve; it is not cleared by resetState, so earlier points stay
     * on the curve after a refresh.
     */
    private List<Float> temperatures = new ArrayList<Float>();
    public Handler handler4 = new Handler();
    public Runnable pollTask;
    /**
     * Set by each poll and cleared by the first accepted reading, so extra temperature broadcasts
     * between polls are dropped.
     */
    private boolean waiting = false;
    /**
     * Original text colors, captured in bindViews and restored on each reading after an error
     * state has recolored the text.
     */
    private ColorStateList contentColors;

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        String extraData;
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            extraData = intent.getStringExtra("com.wellarix.thermometer.EXTRA_DATA");
            if("com.wellarix.thermometer.ACTION_RTD_T".equals(action)) {
                if(!waiting) return;
                waiting =false;
                // Both the ASCII and the full-width comma are turned into a dot so
                // Float.parseFloat accepts a reading such as "36,5" as 36.5.
                extraData = extraData.replace(",", ".");
                extraData = extraData.replace("，", ".");
                Float temp = Float.parseFloat(extraData);
                contentText.setTextColor(contentColors);
                // Readings from 35 to 42 inclusive clear the status line; any other reading shows
                // batteryWarning, which the next poll detects.
                if(temp >= 35 && temp <= 42) {
                    titleText.setText("实时温度");
                    contentText.setText(extraData + "℃");
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("");
                } else {
                    titleText.setText("温度校正中");
                    contentText.setText(extraData + "℃");
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(batteryWarning);
                }
                // Clamping changes only the plotted value: a reading of 40.2 is shown as "40.2℃"
                // but plotted as 38.5.
                if(temp < 33) {
                    temp = 33f;
                } else if(temp > 38.5) {
                    temp = 38.5f;
                }
                // Once 20 entries exist, the oldest is removed before each add, so the list never
                // grows past 20.
                if(temperatures.size() < 20) {
                    temperatures.add(temp);
                } else {
                    temperatures.remove(0);
                    temperatures.add(temp);
                }
                curve.setTemperatures(temperatures);
            } else if("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4".equals(action)) {
                // A battery-level broadcast is handled whether or not a poll is waiting.
                showLowBattery();
            }

        }
    };

    /**
     * Must run before initDeviceState, because pollTask and the receiver use these views and
     * contentColors.
     */
    private void bindViews() {
        notBoundLayout =  (LinearLayout)findViewById(R.id.ll_rtd_device_not_bound);
        boundLabel = (TextView)findViewById(R.id.tv_device_bound);
        notBoundLabel = (TextView)findViewById(R.id.tv_device_not_bound);
        boundLabel.setOnClickListener(this);
        notBoundLabel.setOnClickListener(this);

        boundLayout = (LinearLayout)findViewById(R.id.ll_rtd_device_bounded);
        titleText = (TextView)findViewById(R.id.tv_title);

        curve = (RtdDynamicCurve)findViewById(R.id.rtd_curve);
        contentText = (TextView)findViewById(R.id.tv_content);
        contentColors = contentText.getTextColors();
        statusText = (TextView)findViewById(R.id.tv_content_status);
        statusText.setVisibility(View.VISIBLE);
        refreshButton = (Button)findViewById(R.id.btn_device_refresh);
        closeButton = (Button)findViewById(R.id.btn_device_close);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private boolean isBluetoothReady() {
        return BluetoothChecker.check(this);
    }

    /**
     * Stops polling and clears the counters before replacing the reading with a placeholder.
     */
    private void showLowBattery() {
        stopMeasure();
        titleText.setText("设备电量不足");
        contentText.setTextColor(getResources().getColor(R.color.today_frame_color));
        contentText.setText("__ __");
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("请将Lumi设备充电后, 重新刷新数据");
    }

    private void showWeakSignal() {
        stopMeasure();
        titleText.setText("设备信号太弱");
        contentText.setText("__ __");
        contentText.setTextColor(getResources().getColor(R.color.today_frame_color));
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("请将Lumi设备靠近手机, 重新刷新数据");
    }

    /**
     * Matches only the two actions the receiver handles.
     */
    private static IntentFilter buildFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellarix.thermometer.ACTION_RTD_T");
        filter.addAction("com.wellarix.thermometer.ACTION_RTD_BATTERY_LEVEL4");
        return filter;
    }


    private void stopPolling() {
        handler4.removeCallbacks(pollTask);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Refresh clears elapsed time and the previous value, then starts a new run at once.
            case R.id.btn_device_refresh:
                resetMeasure();
                startPolling();
                break;
            case R.id.btn_device_close:
                ActivityStackManager.getInstance().finishActivity(this);
                break;
            case R.id.tv_device_bound:
                // The bound label opens MyDeviceActivity before closing this screen.
                openActivity(MyDeviceActivity.class);
                ActivityStackManager.getInstance().finishActivity(this);
                break;
            case R.id.tv_device_not_bound:
                ActivityStackManager.getInstance().finishActivity(this);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device_rtd);
        // Gives the window the dialog animation style and stretches it to the full display width.
        getWindow().setWindowAnimations(R.style.dialog_style);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (d.getWidth());
        getWindow().setAttributes(p);
        bindViews();
        initDeviceState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here removes any pending pollTask so it does not run against this destroyed
        // activity.
        stopMeasure();
        unregisterReceiver(dataReceiver);
        SmartPregnancyApplication.bleService.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume; unregistered in onDestroy.
        CommonUtils.registerReceiver(this, dataReceiver, buildFilter());
    }

    private void resetState() {
        elapsedMs = 0;
        stableCount = 0;
        lastValue = null;
    }

    private void showDisconnected() {
        stopMeasure();
        titleText.setText("设备断开连接");
        contentText.setText("__ __");
        contentText.setTextColor(getResources().getColor(R.color.today_frame_color));
        statusText.setVisibility(View.VISIBLE);
        statusText.setText("请连接Lumi设备后, 再测量实时温度");
    }

    /**
     * Adds this activity as a service listener, builds pollTask, then chooses the bound or unbound
     * layout from the stored device address.
     */
    private void initDeviceState() {
        SmartPregnancyApplication.bleService.addListener(this);
        pollTask = new Runnable() {
            @Override
            public void run() {
                // Set at the start of every run, even if the run then stops, so the next broadcast
                // is always accepted.
                waiting = true;
                if (SmartPregnancyApplication.bleService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                    // When the last reading was out of range, the counters are reset and the
                    // device is asked again without counting toward the timeout.
                    if (batteryWarning.equals(statusText.getText().toString())) {
                        resetState();
                        SmartPregnancyApplication.bleService.syncController.requestDeviceTime();
                        handler4.postDelayed(this, pollIntervalMs);
                        return;
                    }
                    if (elapsedMs <= timeoutMs) {
                        // Any poll whose displayed text differs from lastValue, or is empty, sets
                        // the count back to 0.
                        if (null != lastValue && lastValue.equals(contentText.getText()) && !contentText.getText().equals("")) {
                            stableCount++;
                        } else {
                            stableCount = 0;
                        }
                        if (stableCount >= stableThreshold) {
                            // A stable run gets its title before onStable, and stopMeasure then
                            // clears the counters for the next refresh.
                            titleText.setText("平稳温度");
                            onStable();
                            stopMeasure();
                        } else {
                            // elapsedMs grows only on this path, by one interval for each poll
                            // that is rescheduled.
                            lastValue = contentText.getText().toString();
                            SmartPregnancyApplication.bleService.syncController.requestDeviceTime();
                            handler4.postDelayed(this, pollIntervalMs);
                            elapsedMs += pollIntervalMs;
                        }
                    } else {
                        // Once elapsedMs passes timeoutMs, the run ends with a different title but
                        // the same onStable and stop steps.
                        titleText.setText("测温结束");
                        onStable();
                        stopMeasure();
                    }

                } else {
                    // A lost connection found at poll time shows the disconnected state and does
                    // not reschedule.
                    showDisconnected();
                }
            }
        };
        String address = PrefsDeviceStore.getInstance(MyDeviceRtdActivity.this).getDevice().getDeviceAddress();
        // An empty address or the "cancelBound" marker counts as no bound device.
        if(address != null && address.length() > 0 && !address.equals("cancelBound") && !address.equals("")) {
            notBoundLayout.setVisibility(View.GONE);
            boundLayout.setVisibility(View.VISIBLE);
            // Polling starts only if the service is connected at this moment; otherwise the
            // disconnected state is shown.
            if(SmartPregnancyApplication.bleService.connectionState == BluetoothProfile.STATE_CONNECTED) {
                startPolling();
            } else {
                showDisconnected();
            }
        } else {
            notBoundLayout.setVisibility(View.VISIBLE);
            boundLayout.setVisibility(View.GONE);
        }
    }

    public void resetMeasure() {
        // The pending poll is removed only while a run is in progress inside the time window; the
        // counters are cleared in every case.
        if(elapsedMs <= timeoutMs && elapsedMs > 0) {
            stopPolling();
        }
        resetState();
    }

    public void startPolling() {
        // A zero delay runs the first poll on the next pass of handler4's looper.
        handler4.postDelayed(pollTask, 0);
    }

    /**
     * Empty hook called when a run ends by stability or timeout, before stopMeasure.
     */
    public void onStable() {

    }

    public void stopMeasure() {
        if(handler4 != null) stopPolling();
        resetState();
    }


    @Override
    public void onDataReceived(byte[] name, byte[] value) {

    }

    @Override
    public void onStatusChanged(final int status) {
        // The view updates go through runOnUiThread; code 1001 is handled like disconnection and
        // 1002 as a weak signal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                    case 1001:
                        showDisconnected();
                        break;
                    case 1002:
                        showWeakSignal();
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        break;

                    default:
                        break;
                }
            }
        });
    }

}

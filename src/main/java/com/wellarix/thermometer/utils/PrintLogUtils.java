/*
 * Gathers diagnostic details about the phone, the app, the user and the bound device into the
 * shared SmartPregnancyApplication.printLog object, logs them, and uploads them to the server.
 * fillPrintLog first clears the object through resetPrintLog and then fills the fields it can read
 * from settings and the system. uploadPrintLog sends the current object as JSON on a background
 * thread, and when a response arrives it dumps the fields through logPrintLog. Filling, resetting
 * and dumping act only when debugEnabled is true; the upload does not check it.
 */
package com.wellarix.thermometer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.ble.PrefsDeviceStore;
import com.wellarix.thermometer.entity.PrintLogBean;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.DeviceStatus;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class PrintLogUtils {

    public static String TAG = "PrintLog";
    /**
     * Gates fillPrintLog, resetPrintLog and logPrintLog. It starts false, so those three do
     * nothing until some caller sets it.
     */
    public static boolean debugEnabled = false;

    /**
     * These are shared static buffers. StringBuilder is not synchronized, so appends from more
     * than one thread need outside locking.
     */
    static public StringBuilder traceLog = new StringBuilder();
    static public StringBuilder errorLog = new StringBuilder();
    static public StringBuilder pendingLog = new StringBuilder();
    /**
     * 获取应用版本号
     */
    public static String getAppVersionName(Context context) {
        // Starts as an empty string, so a failed package lookup, which is only logged, still
        // returns "" rather than null.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "VersionInfo" + e);
        }
        return versionName;
    }

    /**
     * 获取绑定状态
     */
    public static String getBoundStateText() {
        // The stored status code maps 1 to notBound, 2 to bound and 3 to cancelBound; any other
        // value yields an empty string.
        int status = PrefsDeviceStore.getInstance(SmartPregnancyApplication.appContext).getStatus();
        String boundStateText = "";
        if (status == 3) {
            boundStateText = "cancelBound";
        } else if (status == 1) {
            boundStateText = "notBound";
        } else if (status == 2) {
            boundStateText = "bound";
        }
        return boundStateText;
    }

    /**
     * 获取绑定时间
     */
    public static String getBoundTimeText() {
        String currentTime = "";
        // The bound time is read only while the device is bound; otherwise the result stays empty.
        if (getBoundStateText() != null && getBoundStateText().equals("bound")) {
            long unixTime = PreferenceStore.getBoundTime(SmartPregnancyApplication.appContext);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
            // format receives a long, which SimpleDateFormat treats as milliseconds since the
            // epoch, and the pattern yields fixed-width local time text of the form
            // yyyyMMdd-HHmmss.
            currentTime = formatter.format(unixTime);
        }
        return currentTime;
    }

    /**
     * 获取Android系统版本信息
     */
    public static String getSdkVersion() {
        // SDK_INT is the API level as an integer, so API 28 becomes "28".
        String version = String.valueOf(android.os.Build.VERSION.SDK_INT);
        return version;
    }

    /**
     * 获取Android手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获取当前系统时间
     */
    public static String getCurrentTimeText() {
        // Uses the same pattern as getBoundTimeText; the zero-padded, fixed-width form sorts as
        // text in time order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        java.util.Calendar c = java.util.Calendar.getInstance();
        String currentTime = formatter.format(c.getTime());
        return currentTime;
    }

    /**
     * 获取设备号
     */
    public static String getDeviceIdentifier() {
        String deviceIdentifier = UserInfoStore.getDeviceIdentifier(SmartPregnancyApplication.appContext);
        return deviceIdentifier;
    }

    /**
     * Writes each field of the shared log object as one warning line of the form [field]:value, in
     * a fixed order.
     */
    public static void logPrintLog() {
        if (debugEnabled) {
            LogUtils.logWarn(TAG, "[mCurrentTime]:" + SmartPregnancyApplication.printLog.mCurrentTime);
            LogUtils.logWarn(TAG, "[mPhoneType]:" + SmartPregnancyApplication.printLog.mPhoneType);
            LogUtils.logWarn(TAG, "[mOsVersion]:" + SmartPregnancyApplication.printLog.mOsVersion);
            LogUtils.logWarn(TAG, "[mSoftwareVersion]:" + SmartPregnancyApplication.printLog.mSoftwareVersion);
            LogUtils.logWarn(TAG, "[mUser]:" + SmartPregnancyApplication.printLog.mUser);
            LogUtils.logWarn(TAG, "[mBoundState]:" + SmartPregnancyApplication.printLog.mBoundState);
            LogUtils.logWarn(TAG, "[mLastSyncTime]:" + SmartPregnancyApplication.printLog.mLastSyncTime);
            LogUtils.logWarn(TAG, "[mSystemBleState]:" + SmartPregnancyApplication.printLog.mSystemBleState);
            LogUtils.logWarn(TAG, "[mProgramProgress]:" + SmartPregnancyApplication.printLog.mProgramProgress);
            LogUtils.logWarn(TAG, "[mDeviceAddress]:" + SmartPregnancyApplication.printLog.mDeviceAddress);
            LogUtils.logWarn(TAG, "[mDeviceBL]:" + SmartPregnancyApplication.printLog.mDeviceBL);
            LogUtils.logWarn(TAG, "[mDeviceRssi]:" + SmartPregnancyApplication.printLog.mDeviceRssi);
            LogUtils.logWarn(TAG, "[mDeviceVersion]:" + SmartPregnancyApplication.printLog.mDeviceVersion);
            LogUtils.logWarn(TAG, "[mScanState]:" + SmartPregnancyApplication.printLog.mScanState);
            LogUtils.logWarn(TAG, "[mBoundState]:" + SmartPregnancyApplication.printLog.mBoundState);
            LogUtils.logWarn(TAG, "[mConnectState]:" + SmartPregnancyApplication.printLog.mConnectState);
            LogUtils.logWarn(TAG, "[mDiscoverServiceState]:" + SmartPregnancyApplication.printLog.mDiscoverServiceState);
            LogUtils.logWarn(TAG, "[mSetChara]:" + SmartPregnancyApplication.printLog.mSetChara);
            LogUtils.logWarn(TAG, "[mIs133Occured]:" + SmartPregnancyApplication.printLog.mIs133Occured);
            LogUtils.logWarn(TAG, "[mIsWriteOk]:" + SmartPregnancyApplication.printLog.mIsWriteOk);
            LogUtils.logWarn(TAG, "[mSyncState]:" + SmartPregnancyApplication.printLog.mSyncState);
            LogUtils.logWarn(TAG, "[mBBTState]:" + SmartPregnancyApplication.printLog.mBBTState);
            LogUtils.logWarn(TAG, "[mSleepState]:" + SmartPregnancyApplication.printLog.mSleepState);
            LogUtils.logWarn(TAG, "[mOtaState]:" + SmartPregnancyApplication.printLog.mOtaState);
            LogUtils.logWarn(TAG, "[mOtaFailedReason]:" + SmartPregnancyApplication.printLog.mOtaFailedReason);
        }
    }

    public static void fillPrintLog() {

        if (debugEnabled) {
            // Resetting first blanks every field this method does not set, such as the BLE, sync
            // and OTA states, so values from an earlier run are not carried into the new snapshot.
            PrintLogUtils.resetPrintLog();
            SmartPregnancyApplication.printLog.mCurrentTime = PrintLogUtils.getCurrentTimeText();
            SmartPregnancyApplication.printLog.mPhoneType = PrintLogUtils.getPhoneModel();
            SmartPregnancyApplication.printLog.mOsVersion = PrintLogUtils.getSdkVersion();
            // An empty string here means the version name could not be read.
            SmartPregnancyApplication.printLog.mSoftwareVersion = PrintLogUtils.getAppVersionName(SmartPregnancyApplication.appContext);
            UserLoginInfo userLoginInfo = UserInfoStore.getUserLoginInfo(SmartPregnancyApplication.appContext);

            SmartPregnancyApplication.printLog.mUser = userLoginInfo.userName;
            SmartPregnancyApplication.printLog.mDeviceBoundState = PrintLogUtils.getBoundStateText();
            SmartPregnancyApplication.printLog.mLastSyncTime = PrintLogUtils.getBoundTimeText();
        }
    }

    public static void uploadPrintLog() {

        // The network call runs in doInBackground, off the main thread; onPostExecute runs back on
        // the main thread once the call returns.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // The parameter list starts from CommonUtils.createParamList and then gains a type
                // of "1" and the JSON log under print_log.
                List nameValueList = CommonUtils.createParamList();
                nameValueList.add(new BasicNameValuePair("type", "1"));
                // The whole shared log object is serialized to JSON when the background work runs,
                // so changes made after execute() but before that point are included.
                nameValueList.add(new BasicNameValuePair("print_log", JSON.toJSONString(SmartPregnancyApplication.printLog)));
                return WellarixApi.addPrintLog(nameValueList,SmartPregnancyApplication.appContext);
            }

            @Override
            protected void onPostExecute(Object responsValue) {
                super.onPostExecute(responsValue);
                // Only a BaseResponsBean result is reported. A return code of "0" counts as
                // success and any other code, null included, as failure; a null or other result
                // logs nothing.
                if (responsValue != null && responsValue instanceof BaseResponsBean) {
                    BaseResponsBean responsBean = (BaseResponsBean) responsValue;
                    if (responsBean.return_code != null && responsBean.return_code.equals("0")) {
                        LogUtils.logWarn(TAG, "upload succeed");
                    } else {
                        LogUtils.logWarn(TAG, "upload failed = " + responsBean.return_code);
                    }
                    // The field dump runs after every reported response, success or failure, and
                    // prints only when debugEnabled is true.
                    PrintLogUtils.logPrintLog();
                }
            }
        }.execute();
    }

    /**
     * Brings the shared log object back to its blank state: every text field becomes an empty
     * string, the progress value becomes -1, and the device list is emptied.
     */
    public static void resetPrintLog() {
        if (debugEnabled) {
            SmartPregnancyApplication.printLog.mCurrentTime = "";
            SmartPregnancyApplication.printLog.mPhoneType = "";
            SmartPregnancyApplication.printLog.mOsVersion = "";
            SmartPregnancyApplication.printLog.mSoftwareVersion = "";
            SmartPregnancyApplication.printLog.mUser = "";
            SmartPregnancyApplication.printLog.mBoundState = "";
            SmartPregnancyApplication.printLog.mLastSyncTime = "";
            SmartPregnancyApplication.printLog.mSystemBleState = "";
            SmartPregnancyApplication.printLog.mProgramProgress = -1;
            SmartPregnancyApplication.printLog.mDeviceAddress = "";
            SmartPregnancyApplication.printLog.mDeviceBL = "";
            SmartPregnancyApplication.printLog.mDeviceRssi = "";
            SmartPregnancyApplication.printLog.mDeviceVersion = "";
            SmartPregnancyApplication.printLog.mScanState = "";
            SmartPregnancyApplication.printLog.deviceList.clear();
            SmartPregnancyApplication.printLog.mBoundState = "";
            SmartPregnancyApplication.printLog.mConnectState = "";
            SmartPregnancyApplication.printLog.mDiscoverServiceState = "";
            SmartPregnancyApplication.printLog.mSetChara = "";
            SmartPregnancyApplication.printLog.mIs133Occured = "";
            SmartPregnancyApplication.printLog.mIsWriteOk = "";
            SmartPregnancyApplication.printLog.mSyncState = "";
            SmartPregnancyApplication.printLog.mBBTState = "";
            SmartPregnancyApplication.printLog.mSleepState = "";
            SmartPregnancyApplication.printLog.mOtaState = "";
            SmartPregnancyApplication.printLog.mOtaFailedReason = "";
        }
    }

    /**
     * Maps each listed DeviceStatus.State constant to its own name. A constant not listed yields
     * "", and a null state throws NullPointerException at the switch.
     */
    public static String stateToString(DeviceStatus.State state){
        String stateString = "";
        switch (state){
            case DISABLE:
                stateString = "DISABLE";
                break;
            case ENABLE:
                stateString = "ENABLE";
                break;
            case START:
                stateString = "START";
                break;
            case SUCCEED:
                stateString = "SUCCEED";
                break;
            case FAILED:
                stateString = "FAILED";
                break;
            case DOING:
                stateString = "DOING";
                break;
        }
        return stateString;
    }

    public static void logEvent(String tag, String event){
    }
}

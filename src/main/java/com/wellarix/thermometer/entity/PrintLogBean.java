/*
 * Mutable collection of diagnostic strings about the phone, app, device binding, connection, sync
 * and OTA status, plus a list of device strings. The string fields start empty rather than null.
 */
package com.wellarix.thermometer.entity;

import java.util.ArrayList;
import java.util.List;

public class PrintLogBean {

    public String mCurrentTime = "";

    public String mUser = "";
    public String mPhoneType = "";
    public String mOsVersion = "";
    public String mSoftwareVersion = "";

    public String mDeviceBoundState = "";
    public String mLastSyncTime = "";

    public String mSystemBleState = "";

    /**
     * Starts at -1 rather than 0, so an unset value differs from zero progress.
     */
    public int mProgramProgress = -1;

    public String mDeviceAddress = "";
    public String mDeviceBL = "";

    public String mDeviceRssi = "";
    public String mDeviceVersion = "";
    public String mScanState = "";
    /**
     * Created empty for each instance, so callers can add entries right away.
     */
    public List<String> deviceList = new ArrayList<>();

    public String mBoundState = "";
    public String mConnectState = "";
    public String mDiscoverServiceState = "";
    public String mSetChara = "";
    public String mIs133Occured = "";
    public String mIsWriteOk = "";

    public String mSyncState = "";
    public String mBBTState = "";
    public String mSleepState = "";

    public String mOtaState = "";
    public String mOtaFailedReason = "";

}

/*
 * Keeps the bound device in two preferences, deviceName and deviceAddress. Clearing writes the
 * marker cancelBound into both instead of removing them, which lets getStatus tell a store that
 * was never written from a cancelled binding.
 */
package com.wellarix.thermometer.ble;

import android.content.Context;

import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.preferences.PreferenceStore;

public class PrefsDeviceStore implements DeviceStore {
    private static PrefsDeviceStore instance;
    private Context context;

    private PrefsDeviceStore(Context context) {
        this.context = context;
    }

    /**
     * The singleton is created lazily; the Context from the first call is kept and later ones are
     * ignored.
     */
    public static PrefsDeviceStore getInstance(Context context) {
        if (instance == null)
            instance = new PrefsDeviceStore(context);
        return instance;
    }

    @Override
    public void clearDevice() {
        PreferenceStore.putString(context, "deviceAddress", "cancelBound");
        PreferenceStore.putString(context, "deviceName", "cancelBound");
    }


    @Override
    public SmartDevice getDevice() {
        SmartDevice device = new SmartDevice();
        device.setDeviceName(PreferenceStore.getString(context, "deviceName"));
        device.setDeviceAddress(PreferenceStore.getString(context, "deviceAddress"));
        return device;
    }

    // 1: no device, 3: binding cancelled, 2: device bound
    @Override
    public int getStatus() {
        // Only the name is checked for the marker; an empty name with a saved address still
        // reports 2.
        String mDeviceName = PreferenceStore.getString(context, "deviceName");
        String mDeviceAddress = PreferenceStore.getString(context, "deviceAddress");
        if (mDeviceName.equals("") && mDeviceAddress.equals(""))
            return 1;
        if (mDeviceName.equals("cancelBound"))
            return 3;
        else
            return 2;
    }

    @Override
    public void setDevice(SmartDevice device) {
        // Writes whatever the device holds, so a device whose name is cancelBound reads back as
        // cancelled.
        PreferenceStore.putString(context, "deviceAddress", device.getDeviceAddress());
        PreferenceStore.putString(context, "deviceName", device.getDeviceName());
    }

}

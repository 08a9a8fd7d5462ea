package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.ble.PrefsDeviceStore;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.utils.OtaUpdater;

/**
 * The bound device: name and address through PrefsDeviceStore, the other fields as JSON in this
 * file. The firmware image path is OtaUpdater's slot, so every writer reaches the one value.
 */
public class DeviceStore {
    private static final String prefsName = "device_store";
    private static final String deviceKey = "device";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    // null unless a device is bound.
    public static SmartDevice getDevice(Context context) {
        PrefsDeviceStore store = PrefsDeviceStore.getInstance(context);
        if (store.getStatus() != 2) {
            return null;
        }
        SmartDevice device = JSON.parseObject(prefs(context).getString(deviceKey, "{}"), SmartDevice.class);
        SmartDevice bound = store.getDevice();
        device.setDeviceName(bound.getDeviceName());
        device.setDeviceAddress(bound.getDeviceAddress());
        return device;
    }

    public static SmartDevice getSmartDevice(Context context) {
        return getDevice(context);
    }

    public static void saveDevice(Context context, SmartDevice device) {
        PrefsDeviceStore.getInstance(context).setDevice(device);
        prefs(context).edit().putString(deviceKey, JSON.toJSONString(device)).apply();
    }

    public static void saveOtaPath(Context context, String path) {
        OtaUpdater.getPrefs(context).edit().putString(OtaUpdater.PATH_KEY, path).apply();
    }

    public static void saveOtaImagePath(Context context, String path) {
        saveOtaPath(context, path);
    }

    // null when no image was downloaded.
    public static String getFirmwarePath(Context context) {
        return OtaUpdater.getImagePath(context);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}

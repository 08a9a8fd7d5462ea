/*
 * Wraps one general preferences file with generic accessors plus named flags and times. put and
 * get always store and return text: put(ctx, "k", 5) saves "5", and get returns that String, never
 * an Integer. get also turns its default into text, so a null default reads as "null".
 * isDisconnectRecorded and isThermometerInUse share one flag, and isDataSynced and hasSyncedData
 * share another.
 */
package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general key-value file. Values are kept as text except the flags and times below;
 * absent strings read as "" and absent ints as 0.
 */
public class PreferenceStore {
    private static final String prefsName = "preference_store";
    // One flag that suppresses the next power-interrupt check, under two names.
    private static final String thermometerInUseKey = "thermometer_in_use";
    private static final String syncSucceededKey = "sync_device_succeed";
    private static final String lastSyncTimeKey = "last_history_data_time";
    private static final String boundTimeKey = "bound_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // String.valueOf turns a boolean true into "true" and a null value into "null".
        putString(context, key, String.valueOf(value));
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // The result is always a String, so a caller that casts it to Integer or Boolean fails.
        return prefs(context).getString(key, String.valueOf(defaultValue));
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static String getString(Context context, String key) {
        // A key written with putInt holds an int, and reading it here throws ClassCastException,
        // as SharedPreferences does for a type mismatch.
        return prefs(context).getString(key, "");
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // An unset key reads as 0, which looks the same as a stored 0.
        return prefs(context).getInt(key, 0);
    }

    public static boolean isThermometerInUse(Context context) {
        return prefs(context).getBoolean(thermometerInUseKey, false);
    }

    public static void setThermometerInUse(Context context, boolean inUse) {
        prefs(context).edit().putBoolean(thermometerInUseKey, inUse).apply();
    }

    public static boolean isDisconnectRecorded(Context context) {
        return isThermometerInUse(context);
    }

    public static void setDisconnectRecorded(Context context, boolean recorded) {
        // Writes the thermometerInUseKey flag, so it changes what isThermometerInUse reports as
        // well.
        setThermometerInUse(context, recorded);
    }

    public static void setSyncSucceeded(Context context, boolean succeeded) {
        prefs(context).edit().putBoolean(syncSucceededKey, succeeded).apply();
    }

    public static boolean isDataSynced(Context context) {
        // false until setSyncSucceeded(true) is called, and false again after clear.
        return prefs(context).getBoolean(syncSucceededKey, false);
    }

    public static boolean hasSyncedData(Context context) {
        return isDataSynced(context);
    }

    public static void setLastSyncTime(Context context, long millis) {
        // Stored as a long and read back as text by getLastSyncTime, so 12345L reads as "12345".
        prefs(context).edit().putLong(lastSyncTimeKey, millis).apply();
    }

    // Epoch millis as text; "0" when never synced.
    public static String getLastSyncTime(Context context) {
        return String.valueOf(prefs(context).getLong(lastSyncTimeKey, 0));
    }

    public static long getBoundTime(Context context) {
        // 0 when no bound time is stored.
        return prefs(context).getLong(boundTimeKey, 0);
    }

    public static void clear(Context context) {
        // Wipes every key, including the flags and the times.
        prefs(context).edit().clear().apply();
    }
}

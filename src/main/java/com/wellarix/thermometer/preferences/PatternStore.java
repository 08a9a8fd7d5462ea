/*
 * Keeps the gesture pattern and two boolean settings in one private file, and each key is read
 * with its own default. hasStoredPattern is worked out from the stored text, so saving "" counts
 * as having no pattern. clear drops every key, which turns prediction back on and the reminder
 * off.
 */
package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;

// The gesture password (fastjson text, "" when unset) and the settings toggles.
public class PatternStore {
    private static final String prefsName = "pattern_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getGesturePassword(Context context) {
        return prefs(context).getString("gesture_password", "");
    }

    public static void saveGesturePassword(Context context, String pattern) {
        prefs(context).edit().putString("gesture_password", pattern).apply();
    }

    public static boolean hasStoredPattern(Context context) {
        // An absent key reads as "", so a missing pattern and a saved blank one both give false.
        return !getGesturePassword(context).equals("");
    }

    // On by default: cycle predictions are always calculated.
    public static boolean isPeriodicPredictionOn(Context context) {
        return prefs(context).getBoolean("periodic_prediction", true);
    }

    public static void setPeriodicPredictionOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("periodic_prediction", on).apply();
    }

    public static boolean isReminderOn(Context context) {
        // Off until the user turns it on.
        return prefs(context).getBoolean("reminder", false);
    }

    public static void setReminderOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("reminder", on).apply();
    }

    public static void clear(Context context) {
        // Removes the pattern and both toggles together.
        prefs(context).edit().clear().apply();
    }
}

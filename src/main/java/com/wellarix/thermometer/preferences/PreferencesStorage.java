package com.wellarix.thermometer.preferences;

import android.content.Context;

public class PreferencesStorage {

    // false once the user has seen the start guide.
    public static void setShowStartGuide(Context context, boolean show) {
        context.getSharedPreferences("preferences_storage", Context.MODE_PRIVATE).edit()
                .putBoolean("show_start_guide", show).apply();
    }
}

package com.wellarix.thermometer.preferences;

import android.content.Context;

// Only cleared (on logout); nothing in the app writes this file yet.
public class CycleStore {

    public static void clear(Context context) {
        context.getSharedPreferences("cycle_store", Context.MODE_PRIVATE).edit().clear().apply();
    }
}

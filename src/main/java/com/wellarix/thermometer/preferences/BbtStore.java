package com.wellarix.thermometer.preferences;

import android.content.Context;

// Only cleared (on logout); nothing in the app writes this file yet.
public class BbtStore {

    public static void clear(Context context) {
        context.getSharedPreferences("bbt_store", Context.MODE_PRIVATE).edit().clear().apply();
    }
}

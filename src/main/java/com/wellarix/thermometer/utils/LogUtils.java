/*
 * Thin wrappers over android.util.Log at warn, error, debug and verbose levels; each passes the
 * message through String.valueOf, so a null message is logged as the text "null". logDebug only
 * forwards to debug.
 */
package com.wellarix.thermometer.utils;

import android.util.Log;

// Messages may be null (e.g. a SharedPreferences string), which android.util.Log rejects.
public class LogUtils {

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}

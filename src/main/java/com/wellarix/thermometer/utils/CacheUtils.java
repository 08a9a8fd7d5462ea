package com.wellarix.thermometer.utils;

import android.content.Context;

import java.io.File;

public class CacheUtils {

    // Empties the internal cache dir and, when the SD card is mounted, the external one.
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (CommonUtils.isExternalStorageMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}

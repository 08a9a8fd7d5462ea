package com.wellarix.thermometer.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The shared background executor for uploads and fetches.
public class ThreadPool {
    private static ExecutorService defaultInstance;

    /**
     * Synchronized so concurrent first callers share one executor; the cached pool starts threads
     * on demand and reuses idle ones.
     */
    public static synchronized ExecutorService getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = Executors.newCachedThreadPool();
        }
        return defaultInstance;
    }
}

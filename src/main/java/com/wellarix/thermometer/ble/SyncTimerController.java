/*
 * Drives a periodic sync broadcast from transfer callbacks. onProgress starts a CountDownTimer
 * that runs for totalRecords milliseconds and ticks every batchSize milliseconds. onComplete
 * cancels the timer and drops the reference. The inner timer reads the outer firstTick flag, which
 * onProgress resets before each start, so each run skips its first tick.
 */
package com.wellarix.thermometer.ble;

import android.content.Intent;
import android.os.CountDownTimer;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;
import com.wellarix.thermometer.utils.LogUtils;

public class SyncTimerController implements TransferObserver {
    /**
     * Instance
     */
    public static SyncTimerController instance;
    /**
     * Class name
     */
    private final String tag = SyncTimerController.class.getSimpleName();
    /**
     * Sync timer
     */
    private SyncTimer timer;
    /**
     * Set until the first tick has passed
     */
    private boolean firstTick = true;

    public static SyncTimerController getInstance() {
        if (instance == null) {
            instance = new SyncTimerController();
        }
        return instance;
    }

    @Override
    public void onComplete() {
        if (timer != null) {
            LogUtils.logWarn(tag, "handleTimerStop()...");
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onProgress(long totalRecords, long batchSize) {
        // The division by 1000 is only for the log: 60000 and 10000 log as 60 10, giving ticks
        // about ten seconds apart for a minute.
        LogUtils.logWarn(tag, "handleTimerStart()..." + (totalRecords / 1000) + " " + (batchSize / 1000));
        firstTick = true;
        timer = new SyncTimer(totalRecords, batchSize);
        timer.start();
    }

    /**
     * Sends a sync broadcast on every tick but the first
     */
    public class SyncTimer extends CountDownTimer {

        public SyncTimer(long totalRecords,
                         long batchTickMillis) {
            super(totalRecords, batchTickMillis);
        }

        @Override
        public void onFinish() {
            LogUtils.logWarn(tag, "onFinish()...");
        }

        @Override
        public void onTick(long elapsedTime) {
            // The logged value is the time left until finish, in milliseconds, as CountDownTimer
            // passes it.
            LogUtils.logWarn(tag, "onTick..." + elapsedTime + " " + firstTick);
            // do not sync the very first time
            if (firstTick) {
                firstTick = false;
                return;
            }
            // The broadcast carries only the action and no extras.
            Intent intent = new Intent();
            intent.setAction("com.wellarix.thermometer.broadcast.SYNC");
            SmartPregnancyApplication.appContext.sendBroadcast(intent);
        }
    }
}

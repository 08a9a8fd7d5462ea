/*
 * Listener for upgrade start, progress, failure and abort stages.
 */
package com.wellarix.thermometer.ble;

public interface OtaStageListener {
    void onStarted();

    void onDoing();

    void onFailed();

    void onAbort();
}

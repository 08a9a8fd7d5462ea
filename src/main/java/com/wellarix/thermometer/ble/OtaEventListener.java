/*
 * Listener for upgrade start, progress, success and failure events.
 */
package com.wellarix.thermometer.ble;

public interface OtaEventListener {
    void onStart();

    void onDoing();

    void onSucceed();

    void onFailed();
}

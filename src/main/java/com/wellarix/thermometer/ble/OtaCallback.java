/*
 * Four lifecycle callbacks an updater implements to move through upgrade states.
 */
package com.wellarix.thermometer.ble;

public interface OtaCallback {
    void onStart();

    void onDoing();

    void onSucceed();

    void onFailed();
}

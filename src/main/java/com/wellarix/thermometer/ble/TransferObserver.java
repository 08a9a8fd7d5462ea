/*
 * Observer for long-valued transfer progress and its completion signal.
 */
package com.wellarix.thermometer.ble;

public interface TransferObserver {
    void onProgress(long progress, long total);

    void onComplete();
}

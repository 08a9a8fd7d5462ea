/*
 * Receives OTA progress, which BleHelper.startOta reports as whole percentages.
 */
package com.wellarix.thermometer.parser;

public interface ProgressCallback {
    void onProgress(float progress);
}

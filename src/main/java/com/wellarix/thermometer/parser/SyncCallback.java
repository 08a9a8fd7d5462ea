/*
 * Receives sync percentages, then the final code, JSON data and message.
 */
package com.wellarix.thermometer.parser;

//同步
public interface SyncCallback {
    void onProgress(float progress);
    void  onComplete(String return_code, String weeklyTemperature,  String return_message);
}

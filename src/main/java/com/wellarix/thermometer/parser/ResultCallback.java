/*
 * Receives the update check outcome: success flag, code and texts.
 */
package com.wellarix.thermometer.parser;

public interface ResultCallback {
    void onResult(Boolean success, String code, String message, String description);
}

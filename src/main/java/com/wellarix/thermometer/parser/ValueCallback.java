/*
 * Receives one decoded device value with the key it was requested under.
 */
package com.wellarix.thermometer.parser;

public interface ValueCallback {
    void onValue(String key, String value);
}

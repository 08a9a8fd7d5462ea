/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.wellarix.thermometer.callback;

/**
 * 完成时的回调。
 */
public interface Completion {
    void onDone();
}

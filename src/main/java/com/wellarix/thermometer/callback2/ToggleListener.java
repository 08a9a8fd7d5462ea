/*
 * Callback that reports a switch's new on or off state.
 */
package com.wellarix.thermometer.callback2;

public interface ToggleListener {
    void onToggle(boolean on);
}

/*
 * Contract with one method for components that check for available updates.
 */
package com.wellarix.thermometer.activity.device.update;

public interface UpdateChecker {
    /**
     * 检测有没更新
     */
    void check();
}

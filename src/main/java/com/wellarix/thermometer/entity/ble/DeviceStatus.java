/*
 * Holds one OTA upgrade state per instance, starting at DISABLE until code assigns another State.
 */
package com.wellarix.thermometer.entity.ble;

public class DeviceStatus {
    /*OTA升级状态*/
    public static enum State {
        DISABLE, ENABLE, START, SUCCEED, FAILED, DOING
    }

    public State otaState = State.DISABLE;
}
